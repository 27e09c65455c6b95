package com.caltabex.pharmatool.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.caltabex.pharmatool.MyApplication;

import java.util.Locale;

/**
 * Switches the language the app shows between English and Arabic, independently of the system
 * language.
 */
public class LocaleUtil {

    /**
     * The same instance as Locale.ENGLISH: callers compare with == against it.
     */
    public static final Locale ENGLISH = Locale.ENGLISH;
    public static final Locale ARABIC = new Locale("ar");

    /**
     * Applies the locale to the application's resources.
     */
    public static void switchAppLocale(Locale locale) {
        Context context = MyApplication.getAppContext();
        switchAppLocale(locale, context == null ? null : context.getResources());
    }

    /**
     * Makes the locale the app locale and the default locale, and applies it to the given
     * resources when there are any.
     */
    public static void switchAppLocale(Locale locale, Resources resources) {
        if (locale == null)
            return;
        Utility.APP_LOCALE = locale;
        Locale.setDefault(locale);
        if (resources == null)
            return;
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The language code of the app locale, e.g. "en" or "ar".
     */
    public static String getLanguage() {
        Locale locale = Utility.APP_LOCALE != null ? Utility.APP_LOCALE : Locale.getDefault();
        return locale.getLanguage();
    }
}
