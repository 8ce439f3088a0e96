package com.evbetor.iapp.util;

/**
 * Null-safe equals under the three names the callers use: two nulls are equal.
 */
public final class EqualityUtils {

    private EqualityUtils() {
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean eq(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean checkEqual(Object a, Object b) {
        return isEqual(a, b);
    }
}
