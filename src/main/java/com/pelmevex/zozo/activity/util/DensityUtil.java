package com.pelmevex.zozo.activity.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp to pixels for the context's screen, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
