// Stand-in for the ipaynow payment SDK's StringUtils (not served by any registry): the blank
// check the search screen uses.
package com.ipaynow.plugin.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
