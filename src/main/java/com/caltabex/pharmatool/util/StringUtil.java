package com.caltabex.pharmatool.util;

import java.util.Calendar;
import java.util.Date;

/**
 * String helpers used across screens, DALs and sync code.
 */
public class StringUtil {

    public static boolean IsNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String nullToString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a value are not.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for the texts a boolean column or value turns into: "true"/"false" in any case, or
     * SQLite's "1"/"0".
     */
    public static boolean IsBoolean(String value) {
        if (value == null)
            return false;
        String v = value.trim();
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false") || v.equals("1") || v.equals("0");
    }

    public static boolean convToBoolean(String value) {
        if (value == null)
            return false;
        String v = value.trim();
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    /**
     * Turns query arguments into SQLite selection arguments. Dates use the database format; a
     * null array gives null and a null element stays null.
     */
    public static String[] stringArray(Object... values) {
        if (values == null)
            return null;
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value == null)
                result[i] = null;
            else if (value instanceof Date)
                result[i] = DateUtil.formatDBDate((Date) value);
            else
                result[i] = String.valueOf(value);
        }
        return result;
    }

    /**
     * Doubles every single quote so the text can sit inside a quoted SQL literal.
     */
    public static String handelApostropheForQuery(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The copyright line of the login screen, with the current year.
     */
    public static String getCopyRight() {
        return "\u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + " All rights reserved.";
    }
}
