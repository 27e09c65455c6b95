package com.caltabex.pharmatool.util;

import android.os.Build;

/**
 * Describes the device a visit was recorded on.
 */
public class androidOsVersionUtil {

    /**
     * E.g. "Android 14 (API 34)".
     */
    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-T505"; the model alone when it already starts
     * with the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = StringUtil.nullToString(Build.MANUFACTURER);
        String model = StringUtil.nullToString(Build.MODEL);
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return capitalize(model);
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty())
            return "";
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
