package com.pelmevex.zozo.activity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in the named private preferences file. The type of the default (or
 * of the value put) picks the typed getter or setter.
 */
public class SharedPreferenceUtils {

	private static SharedPreferences prefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getValue(Context context, String fileName, String key, T defValue) {
		SharedPreferences sp = prefs(context, fileName);
		Object value;
		if (defValue instanceof Boolean) {
			value = sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			value = sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Long) {
			value = sp.getLong(key, (Long) defValue);
		} else {
			value = sp.getString(key, (String) defValue);
		}
		return (T) value;
	}

	public static void putValue(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context, fileName).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.apply();
	}
}
