// Stand-in for com.github.mikephil.charting.charts.PieChart of MPAndroidChart (not served).
// Draws the data set's slices, each sized by its share of the total, writes each share on its
// slice (as a percentage when percent values are on), draws the legend, and reports taps on
// slices to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
    private static final float LEGEND_FORM_SIZE_DP = 8f;
    private static final float LEGEND_TEXT_SIZE_DP = 10f;
    private static final float LEGEND_FORM_TO_TEXT_DP = 5f;
    private static final float LEGEND_X_OFFSET_DP = 5f;

    private PieData mData;
    private String mDescription = "";
    private boolean mUsePercentValues;
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private Typeface mCenterTextTypeface;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTap = true;
    private OnChartValueSelectedListener mListener;
    private final Legend mLegend = new Legend();
    private int mEntryLabelColor = Color.WHITE;
    private Typeface mEntryLabelTypeface;
    private float mEntryLabelTextSize = 13f;
    private boolean mDrawSliceText = true;

    /** Index of the highlighted slice, -1 for none. */
    private int mHighlighted = -1;
    /** Animation phase, 0..1: the share of each slice's angle that is drawn. */
    private float mPhaseY = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBox = new RectF();
    private float mCenterX, mCenterY, mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /**
     * Extra room around the chart, in dp.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setCenterTextTypeface(Typeface tf) {
        mCenterTextTypeface = tf;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /**
     * Radius of the hole, in percent of the pie's radius.
     */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /**
     * Radius of the see-through ring around the hole, in percent of the pie's radius.
     */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /**
     * Angle in degrees, clockwise from 3 o'clock, where the first slice starts.
     */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mListener = l;
    }

    /**
     * Grows the slices from nothing to their full angle over durationMillis.
     */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(Easing.getEasingFunctionFromOption(option));
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    public void setEntryLabelTypeface(Typeface tf) {
        mEntryLabelTypeface = tf;
    }

    /**
     * Size of the slice labels, in dp.
     */
    public void setEntryLabelTextSize(float size) {
        mEntryLabelTextSize = size;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setData(PieData data) {
        mData = data;
        mHighlighted = -1;
        invalidate();
    }

    /**
     * Highlights the slices given, or none when highs is null or empty. Tells no listener.
     */
    public void highlightValues(Highlight[] highs) {
        if (highs == null || highs.length == 0) {
            mHighlighted = -1;
        } else {
            mHighlighted = (int) highs[0].getX();
        }
        invalidate();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private float total(List<PieEntry> entries) {
        float sum = 0;
        for (PieEntry e : entries) {
            sum += e.getValue();
        }
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = total(entries);

        float left = getPaddingLeft() + dp(mOffsetLeft);
        float top = getPaddingTop() + dp(mOffsetTop);
        float right = getWidth() - getPaddingRight() - dp(mOffsetRight);
        float bottom = getHeight() - getPaddingBottom() - dp(mOffsetBottom);

        // The legend takes its room first unless it is drawn inside the chart.
        RectF legendBox = measureLegend(entries, right - left);
        placeLegend(legendBox, left, top, right, bottom);
        if (!mLegend.isDrawInsideEnabled() && entries.size() > 0) {
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL
                    && mLegend.getHorizontalAlignment() != Legend.LegendHorizontalAlignment.CENTER) {
                if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                    right = legendBox.left;
                } else {
                    left = legendBox.right;
                }
            } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top = legendBox.bottom;
            } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                bottom = legendBox.top;
            }
        }

        float shift = dp(set.getSelectionShift());
        mCenterX = (left + right) / 2f;
        mCenterY = (top + bottom) / 2f;
        mRadius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shift);

        if (sum > 0 && mRadius > 0) {
            float angle = mRotationAngle;
            float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / mRadius);
            for (int i = 0; i < entries.size(); i++) {
                float sweep = entries.get(i).getValue() / sum * 360f * mPhaseY;
                float r = i == mHighlighted ? mRadius + shift : mRadius;
                mBox.set(mCenterX - r, mCenterY - r, mCenterX + r, mCenterY + r);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                float drawn = sweep > gap ? sweep - gap : sweep;
                canvas.drawArc(mBox, angle + (sweep - drawn) / 2f, drawn, true, mPaint);
                angle += sweep;
            }

            if (mDrawHole) {
                mPaint.setColor(mTransparentCircleColor);
                mPaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadiusPercent / 100f, mPaint);
                mPaint.setColor(mHoleColor);
                canvas.drawCircle(mCenterX, mCenterY, mRadius * mHoleRadiusPercent / 100f, mPaint);
            }

            drawValues(canvas, set, entries, sum);
        }

        drawLegend(canvas, set, entries, legendBox);

        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setTypeface(null);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(dp(8f));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(5f),
                    getHeight() - getPaddingBottom() - dp(5f), mTextPaint);
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set, List<PieEntry> entries, float sum) {
        float ring = mDrawHole ? (1f + mHoleRadiusPercent / 100f) / 2f : 0.65f;
        float angle = mRotationAngle;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getValue() / sum * 360f * mPhaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            float r = mRadius * ring + (i == mHighlighted ? dp(set.getSelectionShift()) : 0f);
            float x = mCenterX + (float) (r * Math.cos(mid));
            float y = mCenterY + (float) (r * Math.sin(mid));
            angle += sweep;
            if (e.getValue() == 0) {
                continue;
            }

            float shown = mUsePercentValues ? e.getValue() / sum * 100f : e.getValue();
            mTextPaint.setTypeface(mData.getValueTypeface());
            mTextPaint.setColor(mData.getValueTextColor());
            mTextPaint.setTextSize(dp(mData.getValueTextSize()));
            canvas.drawText(mData.formatValue(shown), x, y, mTextPaint);

            if (mDrawSliceText && e.getLabel() != null) {
                float lineHeight = mTextPaint.getTextSize();
                mTextPaint.setTypeface(mEntryLabelTypeface);
                mTextPaint.setColor(mEntryLabelColor);
                mTextPaint.setTextSize(dp(mEntryLabelTextSize));
                canvas.drawText(e.getLabel(), x, y + lineHeight, mTextPaint);
            }
        }
    }

    /**
     * Size of the legend (position still 0,0). A horizontal legend wraps to new lines within
     * maxWidth when word wrap is on.
     */
    private RectF measureLegend(List<PieEntry> entries, float maxWidth) {
        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(dp(LEGEND_TEXT_SIZE_DP));
        float lineHeight = Math.max(dp(LEGEND_FORM_SIZE_DP), mTextPaint.getTextSize());
        float width = 0, height = 0;
        if (entries.isEmpty()) {
            return new RectF(0, 0, 0, 0);
        }
        if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            for (PieEntry e : entries) {
                width = Math.max(width, entryWidth(e));
            }
            height = entries.size() * lineHeight + (entries.size() - 1) * dp(mLegend.getYEntrySpace());
        } else {
            float lineWidth = 0;
            height = lineHeight;
            for (PieEntry e : entries) {
                float w = entryWidth(e);
                if (lineWidth > 0 && mLegend.isWordWrapEnabled() && lineWidth + w > maxWidth) {
                    width = Math.max(width, lineWidth);
                    lineWidth = 0;
                    height += lineHeight + dp(mLegend.getYEntrySpace());
                }
                lineWidth += (lineWidth > 0 ? dp(mLegend.getXEntrySpace()) : 0) + w;
            }
            width = Math.max(width, lineWidth);
        }
        return new RectF(0, 0, width + 2 * dp(LEGEND_X_OFFSET_DP), height + 2 * dp(mLegend.getYOffset()));
    }

    private float entryWidth(PieEntry e) {
        String label = e.getLabel() == null ? "" : e.getLabel();
        return dp(LEGEND_FORM_SIZE_DP) + dp(LEGEND_FORM_TO_TEXT_DP) + mTextPaint.measureText(label);
    }

    private void placeLegend(RectF box, float left, float top, float right, float bottom) {
        float w = box.width(), h = box.height();
        float x, y;
        switch (mLegend.getHorizontalAlignment()) {
            case RIGHT:
                x = right - w;
                break;
            case CENTER:
                x = (left + right - w) / 2f;
                break;
            default:
                x = left;
        }
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                y = top;
                break;
            case CENTER:
                y = (top + bottom - h) / 2f;
                break;
            default:
                y = bottom - h;
        }
        box.set(x, y, x + w, y + h);
    }

    private void drawLegend(Canvas canvas, PieDataSet set, List<PieEntry> entries, RectF box) {
        if (entries.isEmpty()) {
            return;
        }
        mTextPaint.setTypeface(null);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(LEGEND_TEXT_SIZE_DP));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float form = dp(LEGEND_FORM_SIZE_DP);
        float lineHeight = Math.max(form, mTextPaint.getTextSize());
        float startX = box.left + dp(LEGEND_X_OFFSET_DP);
        float x = startX;
        float y = box.top + dp(mLegend.getYOffset());
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float maxRight = box.right - dp(LEGEND_X_OFFSET_DP);
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float w = entryWidth(e);
            if (!vertical && x > startX && mLegend.isWordWrapEnabled() && x + w > maxRight + 0.5f) {
                x = startX;
                y += lineHeight + dp(mLegend.getYEntrySpace());
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            float formTop = y + (lineHeight - form) / 2f;
            canvas.drawRect(x, formTop, x + form, formTop + form, mPaint);
            if (e.getLabel() != null) {
                canvas.drawText(e.getLabel(), x + form + dp(LEGEND_FORM_TO_TEXT_DP),
                        y + lineHeight - mTextPaint.descent(), mTextPaint);
            }
            if (vertical) {
                y += lineHeight + dp(mLegend.getYEntrySpace());
            } else {
                x += w + dp(mLegend.getXEntrySpace());
            }
        }
    }

    /**
     * A tap on a slice highlights it and reports it; a tap on the highlighted slice, the hole or
     * outside the pie clears the highlight and reports nothing selected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHighlightPerTap || mData == null || mData.getDataSet() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        performClick();
        List<PieEntry> entries = mData.getDataSet().getEntries();
        int index = indexAt(event.getX(), event.getY(), entries);
        if (index < 0 || index == mHighlighted) {
            mHighlighted = -1;
            invalidate();
            if (mListener != null) {
                mListener.onNothingSelected();
            }
        } else {
            mHighlighted = index;
            invalidate();
            if (mListener != null) {
                mListener.onValueSelected(entries.get(index), new Highlight(index, 0));
            }
        }
        return true;
    }

    private int indexAt(float x, float y, List<PieEntry> entries) {
        float dx = x - mCenterX, dy = y - mCenterY;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist > mRadius || (mDrawHole && dist < mRadius * mHoleRadiusPercent / 100f)) {
            return -1;
        }
        float sum = total(entries);
        if (sum <= 0) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
        angle = ((angle % 360) + 360) % 360;
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360f;
            if (angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }
}
