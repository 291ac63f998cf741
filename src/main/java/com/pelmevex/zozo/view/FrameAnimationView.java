package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that plays its frame animation (an animation-list drawable) while it is on screen.
 */
public class FrameAnimationView extends ImageView {

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable d = getDrawable();
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Drawable d = getDrawable();
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }
        super.onDetachedFromWindow();
    }
}
