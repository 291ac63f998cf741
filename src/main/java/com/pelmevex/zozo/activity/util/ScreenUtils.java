package com.pelmevex.zozo.activity.util;

import android.content.Context;

public class ScreenUtils {

	/**
	 * Screen height in pixels.
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
