/*
 * Only the height spec is replaced; null layout params or any other height pass the parent's spec
 * through unchanged.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 自定义的ListView，高度为wrap_content时按全部内容测量高度
 */
public class AutoHeightListView extends ListView {

    public AutoHeightListView(Context context) {
        super(context);
    }

    public AutoHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightMeasureSpec = heightMeasureSpec;
        if (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The bound, Integer.MAX_VALUE >> 2, stays within the bits a MeasureSpec leaves beside
            // its two mode bits, and it is too large for the list's rows to reach.
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
