package com.pelmevex.zozo.view.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots under the emotion pages; the dot of the current page is drawn darker.
 */
public class EmotionsIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount = 0;
    private int mSelected = 0;

    public EmotionsIndicatorView(Context context) {
        super(context);
    }

    public EmotionsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionsIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows count dots with the first one selected.
     */
    public void init(int count) {
        mCount = count;
        mSelected = 0;
        invalidate();
    }

    public void setIndicatorCount(int count) {
        mCount = count;
        if (mSelected >= count) {
            mSelected = 0;
        }
        invalidate();
    }

    public void playTo(int position) {
        mSelected = position;
        invalidate();
    }

    public void playBy(int startPosition, int nextPosition) {
        mSelected = nextPosition;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 1) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float gap = 10 * density;
        float totalWidth = (mCount - 1) * gap;
        float startX = (getWidth() - totalWidth) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? Color.rgb(0x88, 0x88, 0x88) : Color.rgb(0xdd, 0xdd, 0xdd));
            canvas.drawCircle(startX + i * gap, cy, radius, mPaint);
        }
    }
}
