package com.garsaza.superdupermms;

public class StringUtils {
    /**
     * Returns the first maxLength characters of s, or s itself when it is no longer.
     */
    public static String truncate(String s, int maxLength) {
        return s.length() > maxLength ? s.substring(0, maxLength) : s;
    }

    public static String convertNullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
