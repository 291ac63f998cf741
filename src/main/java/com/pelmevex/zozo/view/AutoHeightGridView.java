/*
 * Grid view that, when its layout height is wrap_content, measures tall enough for every row
 * instead of within the parent's limit; this suits a grid placed inside a scrolling parent. Any
 * other height, or missing layout params, keeps the parent's spec.
 */
package com.pelmevex.zozo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class AutoHeightGridView extends GridView {

    public AutoHeightGridView(Context context) {
        super(context);
    }

    public AutoHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoHeightGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightMeasureSpec = heightMeasureSpec;
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The size is shifted right by two so it fits in the size bits of a MeasureSpec, whose
            // top two bits hold the mode; an AT_MOST bound this large is never reached, so the
            // grid takes its content height.
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
