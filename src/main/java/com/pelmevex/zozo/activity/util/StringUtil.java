package com.pelmevex.zozo.activity.util;

import java.util.ArrayList;

public class StringUtil {

	/**
	 * False for null, for "" and for text made only of whitespace.
	 */
	public static boolean isValid(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Splits on sep and drops empty parts, so "a;;b;" gives {"a", "b"}. null gives an empty array.
	 */
	public static String[] toStringArray(String str, char sep) {
		ArrayList<String> list = new ArrayList<String>();
		if (str != null) {
			int start = 0;
			for (int i = 0; i <= str.length(); i++) {
				if (i == str.length() || str.charAt(i) == sep) {
					if (i > start) {
						list.add(str.substring(start, i));
					}
					start = i + 1;
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
