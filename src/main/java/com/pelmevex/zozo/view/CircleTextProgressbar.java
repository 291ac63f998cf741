package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text in a ring: a thin outline circle with an arc over it for the progress (0 to 100), drawn
 * clockwise from the top.
 */
public class CircleTextProgressbar extends TextView {

    /**
     * Which way the arc grows. COUNT fills it clockwise as the progress rises.
     */
    public enum ProgressType {
        COUNT
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mOutLineColor = Color.LTGRAY;
    private int mProgressColor = Color.BLUE;
    private int mProgress = 0;
    private ProgressType mProgressType = ProgressType.COUNT;
    private float mLineWidth;

    public CircleTextProgressbar(Context context) {
        super(context);
        init();
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        mLineWidth = 3 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressType(ProgressType type) {
        mProgressType = type;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setOutLineColor(int color) {
        mOutLineColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - mLineWidth;

        mPaint.setStrokeWidth(1);
        mPaint.setColor(mOutLineColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setColor(mProgressColor);
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f * mProgress / 100f;
        if (mProgressType == ProgressType.COUNT) {
            canvas.drawArc(mArcRect, -90, sweep, false, mPaint);
        }
        super.onDraw(canvas);
    }
}
