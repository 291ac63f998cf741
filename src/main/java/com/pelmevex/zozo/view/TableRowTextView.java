package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of a report table: a cell of equal width per text, with grid lines drawn around the
 * cells. A cell's background comes from the colour map, keyed by column index.
 */
public class TableRowTextView extends LinearLayout {

    private final Paint mLinePaint = new Paint();
    private Map<Integer, Integer> mBgColorMap = new HashMap<Integer, Integer>();

    public TableRowTextView(Context context) {
        super(context);
        init();
    }

    public TableRowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void setBgColorMap(Map<Integer, Integer> bgMap) {
        mBgColorMap = bgMap;
        applyBackgrounds();
    }

    /**
     * Replaces the cells with one per text, in order.
     */
    public void setTextList(List<? extends CharSequence> textList) {
        removeAllViews();
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (CharSequence text : textList) {
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            cell.setTextColor(Color.DKGRAY);
            cell.setPadding(padding, padding, padding, padding);
            cell.setText(text);
            addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        applyBackgrounds();
    }

    private void applyBackgrounds() {
        for (int i = 0; i < getChildCount(); i++) {
            Integer color = mBgColorMap.get(i);
            getChildAt(i).setBackgroundColor(color == null ? Color.TRANSPARENT : color);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        canvas.drawRect(0, 0, getWidth() - 1, height - 1, mLinePaint);
        for (int i = 1; i < getChildCount(); i++) {
            float x = getChildAt(i).getLeft();
            canvas.drawLine(x, 0, x, height, mLinePaint);
        }
    }
}
