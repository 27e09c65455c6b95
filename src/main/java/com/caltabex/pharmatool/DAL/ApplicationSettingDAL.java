/*
 * Reads and updates values from the first ApplicationSetting row: company logo, currency code and
 * the last sync time. The last sync time is cached in a static field that is filled once when the
 * class loads. updateLastSyncDate refreshes both the row and that cache, while getLastSyncDate
 * returns only the cached value.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ApplicationSetting;

import java.util.Date;

public class ApplicationSettingDAL {

    private static Date lastSyncDate = getLastSyncDateFromDB();

    public static String getCompanyLogo() {
        ApplicationSetting setting = (ApplicationSetting) new ApplicationSetting().loadAll().first();
        return setting.CompanyLogo;
    }

    public static void clearLastSyncDate(boolean clearTransactionData) {
        ApplicationSetting setting = (ApplicationSetting) new ApplicationSetting().loadAll().first();
    }

    public static String getCurrencyCode() {
        ApplicationSetting setting = (ApplicationSetting) new ApplicationSetting().loadAll().first();
        String currency = setting.CurrencyCode;
        if (currency == null)
            currency = "";

        return currency;
    }

    /**
     * Yields null when there is no setting row or the row has no sync date.
     */
    private static Date getLastSyncDateFromDB() {
        Date date = null;
        ApplicationSetting setting = (ApplicationSetting) new ApplicationSetting().loadAll().first();
        if (setting != null) {
            date = setting.LastSyncDate;
        }
        return date;
    }

    public static Date getLastSyncDate() {
        return lastSyncDate;
    }

    public static void updateLastSyncDate() {
        ApplicationSetting setting = (ApplicationSetting) new ApplicationSetting().loadAll().first();
        // With no setting row nothing is stored and the cached value is left unchanged.
        if (setting != null) {
            setting.LastSyncDate = new Date();
            lastSyncDate = new Date();
            setting.save();
        }
    }

}
