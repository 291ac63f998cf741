package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check mark that changes only when code checks or toggles it; a tap is just a click, so
 * the screen decides what a tap does to it.
 */
public class MyCustomedCheckBox extends View implements Checkable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private boolean mChecked = false;

    public MyCustomedCheckBox(Context context) {
        super(context);
    }

    public MyCustomedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - density;
        if (mChecked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(0x2c, 0xb7, 0xf6));
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setColor(Color.WHITE);
            mTick.reset();
            mTick.moveTo(cx - r * 0.5f, cy);
            mTick.lineTo(cx - r * 0.1f, cy + r * 0.4f);
            mTick.lineTo(cx + r * 0.5f, cy - r * 0.35f);
            canvas.drawPath(mTick, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.argb(0x66, 0, 0, 0));
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1.5f * density);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r, mPaint);
        }
    }
}
