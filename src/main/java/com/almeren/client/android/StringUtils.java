package com.almeren.client.android;

import android.text.TextUtils;

class StringUtils {

	/**
	 * Returns true if a string is Null or Empty. Uses TextUtils
	 * when possible, but falls back to a plain null or empty check
	 * when TextUtils fails.
	 */
	public static boolean isNullOrEmpty(String s) {
		boolean result;
		try {
			result = TextUtils.isEmpty(s);
		} catch (RuntimeException e) {
			result = s == null || s.isEmpty();
		}
		return result;
	}
}
