/*
 * Typed lookups on a raw Map. Each returns the given default for a null map, and otherwise passes
 * map.get(key) and the default to the matching DataUtil converter. The two-argument overloads
 * default to 0, 0L, 0, 0.0, or null for Date and String.
 */
package com.pelmevex.zozo.activity.util;

import java.util.Date;
import java.util.Map;

public class MapUtil {
	public static int getInt(Map map, String key, int defValue) {
		if (map == null) {
			return defValue;
		}
		return DataUtil.getInt(map.get(key), defValue);
	}

	public static int getInt(Map map, String key) {
		return MapUtil.getInt(map, key, 0);
	}

	public static long getLong(Map map, String key, long defValue) {
		if (map == null) {
			return defValue;
		}
		return DataUtil.getLong(map.get(key), defValue);
	}

	public static long getLong(Map map, String key) {
		return MapUtil.getLong(map, key, 0L);
	}

	public static float getFloat(Map map, String key, float defValue) {
		if (map == null) {
			return defValue;
		}
		return DataUtil.getFloat(map.get(key), defValue);
	}

	public static float getFloat(Map map, String key) {
		return MapUtil.getFloat(map, key, 0);
	}

	public static double getDouble(Map map, String key, double defValue) {
		if (map == null) {
			return defValue;
		}
		return DataUtil.getDouble(map.get(key), defValue);
	}

	public static double getDouble(Map map, String key) {
		return MapUtil.getDouble(map, key, 0.0);
	}

	public static Date getDate(Map map, String key, Date defValue) {
		if (map == null) {
			return defValue;
		}
		return DataUtil.getDate(map.get(key), defValue);
	}

	public static Date getDate(Map map, String key) {
		return MapUtil.getDate(map, key, null);
	}

	public static String getString(Map map, String key, String defValue) {
		if (map == null) {
			return defValue;
		}
		return DataUtil.getString(map.get(key), defValue);
	}

	public static String getString(Map map, String key) {
		return MapUtil.getString(map, key, null);
	}

	/**
	 * A null map gives an empty array. Otherwise the string value, which is null when absent, is
	 * split on sep by StringUtil.toStringArray.
	 */
	public static String[] getStringArray(Map map, String key, char sep) {
		if (map == null) {
			return new String[0];
		}
		return StringUtil.toStringArray(MapUtil.getString(map, key), sep);
	}

	public static String[] getStringArray(Map map, String key) {
		// The default separator is ';', so "a;b" splits into "a" and "b".
		return MapUtil.getStringArray(map, key, ';');
	}
}
