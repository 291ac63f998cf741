/*
 * Scroll view whose wrap_content height is measured against a very large AT_MOST bound rather than
 * the limit the parent offers, so it can grow to its content's height; other heights keep the
 * parent's spec.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class AutoHeightScrollView extends ScrollView {

	public AutoHeightScrollView(Context context) {
		super(context);
	}

	public AutoHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightSpec = heightMeasureSpec;

        if (getLayoutParams() != null &&
                getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Shifted right by two so the value fits in the size bits of a MeasureSpec.
            int newHeight = Integer.MAX_VALUE >> 2;
            newHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }
	
	
}
