package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipped to a rounded rectangle; a radius of half the size or more gives a circle.
 */
public class RoundAvaterView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mRound = 0;

    public RoundAvaterView(Context context) {
        super(context);
    }

    public RoundAvaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Corner radius in pixels.
     */
    public void setRound(int round) {
        mRound = round;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(mRound, Math.min(getWidth(), getHeight()) / 2f);
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
