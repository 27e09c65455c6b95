package com.caltabex.pharmatool.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * A date picker dialog shown in the app's language (Utility.APP_LOCALE) rather than the system's.
 */
public class AppLocaleDatePickerDialog extends DatePickerDialog {

    public AppLocaleDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(applyAppLocale(context), listener, year, month, dayOfMonth);
    }

    /**
     * Puts the app locale into the context's resources before the picker reads them; month and
     * day names then follow the app language.
     */
    private static Context applyAppLocale(Context context) {
        Locale locale = Utility.APP_LOCALE;
        if (context == null || locale == null)
            return context;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (!locale.equals(configuration.locale)) {
            Configuration localized = new Configuration(configuration);
            localized.setLocale(locale);
            resources.updateConfiguration(localized, resources.getDisplayMetrics());
        }
        return context;
    }
}
