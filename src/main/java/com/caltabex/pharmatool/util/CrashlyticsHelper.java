package com.caltabex.pharmatool.util;

import com.caltabex.pharmatool.MyApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Tags crash reports with the signed-in session.
 */
public class CrashlyticsHelper {

    /**
     * Call once the session values in Globals are set (after a successful login).
     */
    public static void initCrashlytics() {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setUserId(StringUtil.nullToString(Globals.userName));
            crashlytics.setCustomKey("userName", StringUtil.nullToString(Globals.userName));
            crashlytics.setCustomKey("companyCode", StringUtil.nullToString(Globals.companyCode));
            crashlytics.setCustomKey("syncURL", StringUtil.nullToString(MyApplication.syncURL));
        } catch (Exception e) {
            // crash reporting must never stop the login
        }
    }
}
