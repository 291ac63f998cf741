package com.pelmevex.zozo.activity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts an untyped value (a Number, a String, a Date...) to the wanted type. A null value or
 * text that does not parse gives the default, so callers can feed it raw map and JSON values.
 */
public class DataUtil {

	public static int getInt(Object value) {
		return getInt(value, 0);
	}

	public static int getInt(Object value, int defValue) {
		if (value == null) {
			return defValue;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String s = value.toString().trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// "12.0" or a value past the int range still gives its integer part
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return defValue;
			}
		}
	}

	public static long getLong(Object value, long defValue) {
		if (value == null) {
			return defValue;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String s = value.toString().trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return defValue;
			}
		}
	}

	public static short getShort(Object value, short defValue) {
		if (value == null) {
			return defValue;
		}
		if (value instanceof Number) {
			return ((Number) value).shortValue();
		}
		try {
			return Short.parseShort(value.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static float getFloat(Object value, float defValue) {
		if (value == null) {
			return defValue;
		}
		if (value instanceof Number) {
			return ((Number) value).floatValue();
		}
		try {
			return Float.parseFloat(value.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public static double getDouble(Object value, double defValue) {
		if (value == null) {
			return defValue;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * A Date is returned as is, a number is taken as epoch milliseconds, and text is read as
	 * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd".
	 */
	public static Date getDate(Object value, Date defValue) {
		if (value == null) {
			return defValue;
		}
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String s = value.toString().trim();
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(s);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return defValue;
	}

	public static String getString(Object value, String defValue) {
		if (value == null) {
			return defValue;
		}
		return value.toString();
	}
}
