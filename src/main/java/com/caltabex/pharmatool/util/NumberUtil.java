package com.caltabex.pharmatool.util;

/**
 * Number helpers.
 */
public class NumberUtil {

    /**
     * Null-safe equality: two nulls are equal, a null and a value are not.
     */
    public static boolean areEquals(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }
}
