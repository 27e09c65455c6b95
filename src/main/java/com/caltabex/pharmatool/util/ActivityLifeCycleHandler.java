package com.caltabex.pharmatool.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Registered by MyApplication: leaves a trail of the screens opened and closed in the crash log,
 * so a report shows which screen was in use.
 */
public class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    private static void log(Activity activity, String event) {
        try {
            FirebaseCrashlytics.getInstance().log(activity.getClass().getSimpleName() + " " + event);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, savedInstanceState == null ? "created" : "re-created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
