package com.nornera.android.ads.util;

/**
 * String checks for ad content.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** A string with something besides whitespace in it. */
    public static boolean isValid(String value) {
        // trim only strips characters up to U+0020, so other whitespace counts as content.
        return value != null && !value.trim().isEmpty();
    }
}
