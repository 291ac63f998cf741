package com.pelmevex.zozo.activity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App-wide values in the default shared preferences file.
 */
public class PreferencesUtil {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void put(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void put(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}
}
