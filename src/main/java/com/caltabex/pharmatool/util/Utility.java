package com.caltabex.pharmatool.util;

import java.util.Locale;

/**
 * App-wide values and small helpers.
 */
public class Utility {

    /**
     * The locale the app shows, whatever the system locale is; LocaleUtil.switchAppLocale sets it.
     */
    public static Locale APP_LOCALE = Locale.ENGLISH;

    public static boolean IsNullOrEmpty(String value) {
        return StringUtil.IsNullOrEmpty(value);
    }
}
