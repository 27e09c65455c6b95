package com.caltabex.pharmatool.util;

import android.content.ContentValues;

/**
 * Reads boolean columns, which arrive as Boolean, as numbers (SQLite 0/1) or as text.
 */
public class BooleanUtil {

    /**
     * Returns null when the key is missing or null. Numbers are true when not 0; text is true for
     * "true" (any case) or a number other than 0.
     */
    public static Boolean parse(ContentValues cv, String key) {
        Object value = cv.get(key);
        if (value == null)
            return null;
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        String text = value.toString().trim();
        if (text.isEmpty())
            return null;
        if (text.equalsIgnoreCase("true"))
            return true;
        if (text.equalsIgnoreCase("false"))
            return false;
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
