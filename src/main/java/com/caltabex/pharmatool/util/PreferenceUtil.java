package com.caltabex.pharmatool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.caltabex.pharmatool.MyApplication;

/**
 * String values kept in the app's preference file (pharmaPrefs) across sessions.
 */
public class PreferenceUtil {

    private static SharedPreferences getPreferences() {
        Context context = MyApplication.getAppContext();
        if (context == null)
            context = MyApplication.getInstance();
        return context == null ? null : context.getSharedPreferences(MyApplication.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setValue(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null)
            return;
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns an empty string when nothing is stored under the key.
     */
    public static String getValue(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null)
            return "";
        return preferences.getString(key, "");
    }
}
