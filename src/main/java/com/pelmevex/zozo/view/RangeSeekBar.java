package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar over 0 to 100 with one thumb (setValue(value)) or two thumbs bounding a range
 * (setValue(left, right)). A caption can be drawn above each thumb.
 */
public class RangeSeekBar extends View {

    private static final float MIN = 0f;
    private static final float MAX = 100f;

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

        void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

        void onStopTrackingTouch(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private boolean mRangeMode = false;
    private float mLeftValue = MIN;
    private float mRightValue = MAX;
    private String mLeftDescription;
    private String mRightDescription;
    private OnRangeChangedListener mListener;
    /** The thumb being dragged: 0 none, 1 left (or the single thumb), 2 right. */
    private int mDragging = 0;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTrackPaint.setStrokeWidth(3 * mDensity);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * One thumb at the given value.
     */
    public void setValue(float value) {
        mRangeMode = false;
        mLeftValue = clamp(value);
        notifyChanged(false);
        invalidate();
    }

    /**
     * Two thumbs bounding [left, right].
     */
    public void setValue(float left, float right) {
        mRangeMode = true;
        mLeftValue = clamp(Math.min(left, right));
        mRightValue = clamp(Math.max(left, right));
        notifyChanged(false);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    /** Caption above the single thumb. */
    public void setProgressDescription(String description) {
        mLeftDescription = description;
        invalidate();
    }

    public void setLeftProgressDescription(String description) {
        mLeftDescription = description;
        invalidate();
    }

    public void setRightProgressDescription(String description) {
        mRightDescription = description;
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(MIN, Math.min(MAX, value));
    }

    private void notifyChanged(boolean fromUser) {
        if (mListener != null) {
            mListener.onRangeChanged(this, mLeftValue, mRangeMode ? mRightValue : mLeftValue, fromUser);
        }
    }

    private float thumbRadius() {
        return 10 * mDensity;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius() + mDensity;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius() - mDensity;
    }

    private float xOf(float value) {
        return trackLeft() + (trackRight() - trackLeft()) * (value - MIN) / (MAX - MIN);
    }

    private float valueAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return MIN;
        }
        return clamp(MIN + (x - trackLeft()) / width * (MAX - MIN));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius() * 2 + mTextPaint.getTextSize() + 10 * mDensity)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() - getPaddingBottom() - thumbRadius() - mDensity;
        float textY = cy - thumbRadius() - 4 * mDensity;
        float leftX = xOf(mLeftValue);

        mTrackPaint.setColor(Color.rgb(0xd7, 0xd7, 0xd7));
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, mTrackPaint);
        mTrackPaint.setColor(Color.rgb(0x2c, 0xb7, 0xf6));
        if (mRangeMode) {
            canvas.drawLine(leftX, cy, xOf(mRightValue), cy, mTrackPaint);
        } else {
            canvas.drawLine(trackLeft(), cy, leftX, cy, mTrackPaint);
        }

        drawThumb(canvas, leftX, cy);
        if (mLeftDescription != null) {
            canvas.drawText(mLeftDescription, leftX, textY, mTextPaint);
        }
        if (mRangeMode) {
            float rightX = xOf(mRightValue);
            drawThumb(canvas, rightX, cy);
            if (mRightDescription != null) {
                canvas.drawText(mRightDescription, rightX, textY, mTextPaint);
            }
        }
    }

    private void drawThumb(Canvas canvas, float x, float cy) {
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbRadius(), mThumbPaint);
        mThumbPaint.setStyle(Paint.Style.STROKE);
        mThumbPaint.setStrokeWidth(mDensity);
        mThumbPaint.setColor(Color.rgb(0xc0, 0xc0, 0xc0));
        canvas.drawCircle(x, cy, thumbRadius(), mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mRangeMode && Math.abs(x - xOf(mRightValue)) < Math.abs(x - xOf(mLeftValue))) {
                    mDragging = 2;
                } else {
                    mDragging = 1;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this, mDragging == 1);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(x);
                mDragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this, mLeftValue, mRangeMode ? mRightValue : mLeftValue, true);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        float value = valueAt(x);
        if (mDragging == 1) {
            mLeftValue = mRangeMode ? Math.min(value, mRightValue) : value;
        } else if (mDragging == 2) {
            mRightValue = Math.max(value, mLeftValue);
        } else {
            return;
        }
        notifyChanged(true);
        invalidate();
    }
}
