package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelmevex.zozo.view.emoji.EmotionsToolBarView;

/**
 * The emotion set tool bar of the dream answer screen: the same view as
 * view.emoji.EmotionsToolBarView, under the name that screen and its layout use.
 */
public class EmotionsToolBarView2 extends EmotionsToolBarView {

    public EmotionsToolBarView2(Context context) {
        super(context);
    }

    public EmotionsToolBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
