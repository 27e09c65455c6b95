/*
 * Application class that keeps process-wide state in static fields: reflection caches of database
 * columns, a SQL fragment for row states, the stored service URL, the saved language and the last
 * known device location. InitAPP must run before the helpers that go through instance, such as
 * getServiceURL, userLocationTaken, updateUserLocationTaken and getStorageDirectory, because
 * instance is assigned only there. onCreate sets appContext, forces English resources, starts
 * fused location updates whose callback keeps userCurrentLocation current, and sets Remote Config
 * defaults. Preferences live in two files: pharmaPrefs for the URL and language, and
 * LOCATION_PERMISSIONS for the permission flag.
 */
package com.caltabex.pharmatool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.caltabex.pharmatool.DAL.Objects.ApplicationSetting;
import com.caltabex.pharmatool.util.ActivityLifeCycleHandler;
import com.caltabex.pharmatool.util.EnumUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.LocaleUtil;
import com.caltabex.pharmatool.util.Utility;
import com.caltabex.pharmatool.util.file.FileUtil;
import com.caltabex.pharmatool.util.gps.GoogleGPSApiWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is design to have all the required context or reference related
 * with this application. Provide all the required information for either
 * additional static or non-static related information.
 */
public class MyApplication extends MultiDexApplication {

    public enum AppState {
        DBExists, NoDB
    }

    /**
     * used to in-build column name
     */
    public final static HashMap<Class<?>, HashMap<String, Field>> allDBFields = new HashMap<Class<?>, HashMap<String, Field>>();
    public final static HashMap<Class<?>, HashMap<String, Field>> allHeavyDBFields = new HashMap<Class<?>, HashMap<String, Field>>();
    public final static HashMap<Class<?>, Field[]> allPKFields = new HashMap<Class<?>, Field[]>();
    public final static HashMap<Class<?>, Field> allRSFields = new HashMap<Class<?>, Field>();
    /**
     * SQL expression that keeps ROW_STATE at 0 (UNCHANGED) and maps every other state to 4
     * (SyncedBack); a row in state 2 (UPDATED) yields 4, and a row in state 0 yields 0. The
     * numbers come from ROW_STATE.convert when the class is initialised.
     */
    public final static String dbsyncedBackRowState = " (  CASE  WHEN ROW_STATE = "
            + ROW_STATE.UNCHANGED.convert()
            + " THEN   ROW_STATE  ELSE "
            + ROW_STATE.SyncedBack.convert() + " END) ";

    public final static HashMap<Class<?>, Boolean> isRowState = new HashMap<Class<?>, Boolean>();
    /**
     * Assigned only in InitAPP, not in onCreate, so it stays null until InitAPP has been called.
     */
    private static MyApplication instance = null;
    private static Context appContext = null; // this context is used to set the
    // language every time

    public static FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    /**
     * Used both as the name of the preferences file and as the key of the boolean stored inside
     * it.
     */
    public static final String LOCATION_PERMISSIONS = "LOCATION_PERMISSIONS";
    private LocationRequest mLocationRequest;
    /**
     * Both intervals are in milliseconds, so updates are asked for about once per second.
     */
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 1000;
    private FusedLocationProviderClient locationClient;

    public static ApplicationSetting setting = null;

    /**
     * Written by the fused location callback and by the getLastLocation success listener; it stays
     * null until one of them delivers a fix, and stays null while location permission is missing.
     */
    public static Location userCurrentLocation = null;
    public static Long TimeFromGPS = null;
    public static Long TimeFromNW = null;
    public static JSONObject apkJson = new JSONObject();

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the value stored under "URL" in pharmaPrefs, or an empty string when nothing has
     * been saved; it needs instance to have been set by InitAPP.
     */
    public static String getServiceURL() {

        SharedPreferences SP = instance.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        String URL = SP.getString("URL", "");
        return URL;

    }

    public static void adjustScreenOrientaion(Activity activity) {

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    public static File getStorageDirectory() {
        return FileUtil.getAvailableDirectory(MyApplication.getInstance());
    }

    /**
     * Returns the literal "error" instead of throwing when appContext is not set yet or the
     * resource id is not found.
     */
    public static String getStringRes(int resId) {
        try {
            return getAppContext().getString(resId);
        } catch (Exception e) {
            return "error";
        }

    }

    /**
     * Reads the flag with false as the default; when the flag is false, false is written back with
     * commit so the key exists in the file afterwards. Returns true only after
     * updateUserLocationTaken, or after updateUserLocationTakenWithSpecificValue with true.
     */
    public static boolean userLocationTaken() {
        SharedPreferences mainPref = instance.getSharedPreferences(LOCATION_PERMISSIONS, Context.MODE_PRIVATE);
        boolean isUserLocationTaken = mainPref.getBoolean(LOCATION_PERMISSIONS, false);
        if (!isUserLocationTaken) {
            SharedPreferences.Editor editor = mainPref.edit();
            editor.putBoolean(LOCATION_PERMISSIONS, false);
            editor.commit();
        }
        return isUserLocationTaken;
    }

    public  static void updateUserLocationTaken()
    {
        // commit writes synchronously, so the flag is saved before LocationPermissionsActivity
        // finishes.
        SharedPreferences mainPref = instance.getSharedPreferences(LOCATION_PERMISSIONS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mainPref.edit();
        editor.putBoolean(LOCATION_PERMISSIONS, true);
        editor.commit();
    }

    public static void updateUserLocationTakenWithSpecificValue(boolean value)
    {
        SharedPreferences mainPref = instance.getSharedPreferences(LOCATION_PERMISSIONS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mainPref.edit();
        editor.putBoolean(LOCATION_PERMISSIONS, value);
        editor.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so that classes in secondary dex files can
        // be loaded afterwards.
        MultiDex.install(this);
    }

    /**
     * this function is responsible to initiate all the required static members
     * of this class.
     *
     * @param context The current activity or service view.
     */
    public static void InitAPP(Context context) {
        // instance is taken from the application context, so any Activity or Service context may
        // be passed in.
        instance = (MyApplication) context.getApplicationContext();

        if (context != null && appContext == null) {
            // appContext keeps the first value it receives, whether that comes from onCreate or
            // from here.
            appContext = context.getApplicationContext();
        }
        // Order matters here: resetSyncURLs reads preferences through instance, and isTablet and
        // setSavedLocale read through appContext, so both must be set first.
        configuration = instance.getResources().getConfiguration();
        locale = configuration.locale;
        resetSyncURLs();
        isTablet = appContext.getResources()
                .getBoolean(R.bool.device_is_tablet);
        // Loads all ApplicationSetting rows and keeps only the first one.
        setting = new ApplicationSetting().loadAll().first();
        setSavedLocale();
    }

    public static Configuration configuration;
    public static Locale locale;

    /**
     * Chooses English when Globals.language is 0 and Arabic for any other value. It then applies
     * the language from LocaleUtil.getLanguage to the default Locale and to the given activity's
     * resources, and reports any exception to Crashlytics.
     */
    public static void adjustLanguage(Activity act) {

        try {
            if (Globals.language == 0) {
                LocaleUtil.switchAppLocale(LocaleUtil.ENGLISH);
            } else {
                LocaleUtil.switchAppLocale(LocaleUtil.ARABIC);
            }
            String lang = LocaleUtil.getLanguage();
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Resources res = act.getResources();
            Configuration conf = res.getConfiguration();
            conf.setLocale(locale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } catch (Exception exp) {
            FirebaseCrashlytics.getInstance().recordException(exp);
        }

    }

    /**
     * Loads the stored language (0 when absent) into Globals.language and switches the locale to
     * match. Only if that throws is 0 written back, and apply makes that write finish in the
     * background.
     */
    private static void setSavedLocale() {
        boolean done = false;
        try {

            // The language is read from pharmaPrefs, and the fallback below writes its default to
            // the same file.
            Globals.language = appContext.getSharedPreferences(PREFS_NAME, 0)
                    .getInt("language", 0);

            if (Globals.language == 0) {
                LocaleUtil.switchAppLocale(LocaleUtil.ENGLISH);
            } else {
                LocaleUtil.switchAppLocale(LocaleUtil.ARABIC);
            }
            done = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            done = false;
        }

        if (!done) {
            try {
                if (appContext == null)
                    Log.i("appcontext", "appcont is null");

                SharedPreferences pref = appContext.getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = pref.edit();

                editor.putInt("language", 0);
                editor.apply();

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    /**
     * Both sync URLs get the same stored value; when nothing is stored, both become empty strings.
     */
    public static void resetSyncURLs() {
        syncURL = GPRSURL = getServiceURL();
    }

    public static String DATABASE_FILE_NAME = "PharmaTools.db";

    public static final String PREFS_NAME = "pharmaPrefs";
    /**
     * Starts as true and is replaced in InitAPP by the device_is_tablet resource.
     */
    public static boolean isTablet = true;

    public static boolean isAddCustomCall = false;

    public static String GPRSURL = "";
    public static String syncURL = "";

    public static String KEY_APPLICATION_VERSION_NUMBER = "APPLICATION_VERSION_NUMBER";


    public GoogleGPSApiWrapper googleGPSApiWrapper;

    public void initGoogleGPSWrapper() {
        googleGPSApiWrapper = new GoogleGPSApiWrapper(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This compares references, so a configuration whose locale is an equal but separate
        // object still takes this branch and is rewritten to Utility.APP_LOCALE before super sees
        // it.
        if (newConfig.locale != Utility.APP_LOCALE) {
            Configuration locConfig = new Configuration(newConfig);
            locConfig.setLocale(Utility.APP_LOCALE);

            super.onConfigurationChanged(locConfig);

            Locale.setDefault(locConfig.locale);
            getBaseContext().getResources().updateConfiguration(locConfig,
                    getBaseContext().getResources().getDisplayMetrics());

        }
        // Runs on every configuration change, so Globals.language and the LocaleUtil locale are
        // reloaded from preferences even when the locale branch is skipped.
        setSavedLocale();
    }

    private void inteFirebaseRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are kept for at least 300 seconds (5 * 60) between fetches.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(5 * 60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        Map<String, Object> defaultsMap = new HashMap<>();
        // Until a fetch succeeds, the version number read from Remote Config is the string "0".
        defaultsMap.put(KEY_APPLICATION_VERSION_NUMBER, "0");
        mFirebaseRemoteConfig.setDefaultsAsync(defaultsMap);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (appContext == null) {
            appContext = this.getApplicationContext();
        }

        // Resources start in English; the saved language is applied later, when InitAPP calls
        // setSavedLocale.
        LocaleUtil.switchAppLocale(LocaleUtil.ENGLISH,
                getApplicationContext().getResources());

        // Because this is called from onCreate, Looper.myLooper ties the location callback to the
        // main thread.
        startLocationUpdates();

        setExceptionHandler();

        inteFirebaseRemoteConfig();
        registerActivityLifecycleCallbacks(new ActivityLifeCycleHandler());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Leaves a breadcrumb in the Crashlytics log, which is attached to later reports.
        FirebaseCrashlytics.getInstance().log("VeryLowMemoryyyyyyyyyyyyyyyyyyyyyy");
    }

    private void setExceptionHandler() {
    }

    public enum ROW_STATE implements EnumUtil.EnumConverter {

        /**
         * These codes are what convert returns and what dbsyncedBackRowState embeds in SQL, so
         * changing one changes the values stored and queried.
         */
        DELETED(3), INSERTED(1), SyncedBack(4), UNCHANGED(0), UPDATED(2);

        final int code;

        ROW_STATE(int code) {
            this.code = code;
        }

        @Override
        public int convert() {
            return code;
        }
    }

    public void startLocationUpdates() {
        // The request asks for high accuracy at one-second intervals, and the same request is
        // passed to the location settings check.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        // Returns early only when both permissions are missing; either fine or coarse location
        // alone is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        // kept local so the callback can log its location availability
        final FusedLocationProviderClient FLPC = LocationServices.getFusedLocationProviderClient(this);
        FLPC.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        Log.i("LocationStatus", "begin");
                        Log.i("LocationStatusERRor", FLPC.getLocationAvailability().toString());
                        // getLastLocation() on the result may be null, in which case this log line
                        // is skipped and the fallback below is used.
                        if (locationResult.getLastLocation() != null)
                            Log.i("LocationStatusAccurcy", locationResult.getLastLocation().getAltitude() + "");

                        // This call and the assignment after it both set userCurrentLocation to
                        // the same value, which may be null.
                        onLocationChanged(locationResult.getLastLocation());
                        userCurrentLocation = locationResult.getLastLocation();
                        if (userCurrentLocation == null)
                            getLastLocation();

                    }
                },
                Looper.myLooper());
        // Covers the time before the first callback arrives by asking for the cached last fix.
        if (userCurrentLocation == null)
            getLastLocation();
    }


    public void onLocationChanged(Location location) {
        userCurrentLocation = location;
    }

    /**
     * Returns whatever userCurrentLocation holds at call time, not the result of this lookup. The
     * success listener runs later and only then overwrites the field, and only with a non-null
     * location. Returns null without touching the field when neither location permission is
     * granted.
     */
    public Location getLastLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        locationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            userCurrentLocation = location;
                            onLocationChanged(location);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failures are only printed, and userCurrentLocation keeps its previous
                        // value.
                        e.printStackTrace();
                    }
                });
        return userCurrentLocation;
    }
}
