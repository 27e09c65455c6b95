/*
 * Provides the shared setup for the app's plain Activity screens. On create it applies the stored
 * theme, sets the language, registers a connectivity broadcast receiver and warns when GPS is off.
 * On resume it fixes orientation and starts an asynchronous clock check whose answer comes back
 * through checkDone. Menu selections are mapped to target screens that replace the current one. A
 * UserSession JSON string in the "pharmaPrefs" preferences is read and rewritten to change its
 * flags, and Firebase Remote Config's APPLICATION_VERSION_NUMBER is compared with the installed
 * versionCode to offer an update.
 */
package com.caltabex.pharmatool.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.caltabex.pharmatool.DAL.Objects.ApplicationSetting;
import com.caltabex.pharmatool.DAL.Objects.UserSession;
import com.caltabex.pharmatool.MainActivity;
import com.caltabex.pharmatool.MessagesModule.MessagesActivity;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.account.MyAccountActivity;
import com.caltabex.pharmatool.calendar.CalendarActivity;
import com.caltabex.pharmatool.events.OutsideEventsActivity;
import com.caltabex.pharmatool.reports.ReportsActivity;
import com.caltabex.pharmatool.services.SyncBackBroadcastReceiver;
import com.caltabex.pharmatool.util.CheatingTimeUtil;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.LocaleUtil;
import com.caltabex.pharmatool.util.cheatingTimeInterface;

import java.util.concurrent.TimeUnit;

/**
 * Subclasses inherit the lifecycle setup, menu navigation, session-flag persistence and version
 * checks; checkDone is the callback that the time check reports to.
 */
public abstract class BaseActivity extends Activity implements cheatingTimeInterface {

    /**
     * Indexed by the stored ApplicationSetting.Theme value in resetTheme: 1 selects PTBlue and 5
     * selects PTBaseThemeWhite, while 6 or more leaves the manifest theme in place.
     */
    private final int[] themes = {R.style.PTBaseTheme, R.style.PTBlue, R.style.PTGreen, R.style.PTOrange, R.style.PTPurple, R.style.PTBaseThemeWhite};

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so each activity instance
     * holds its own receiver.
     */
    private SyncBackBroadcastReceiver syncBroadCastReceiver;

    @Override
    protected void onDestroy() {
        // Runs before the base teardown so the receiver registered in onCreate is released while
        // this context is still usable.
        unregisterReceiver(syncBroadCastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The process locale is switched from the saved preference first, and then
        // MyApplication.adjustLanguage applies it to this activity, so the saved choice is
        // reapplied after every configuration change.
        setSavedLocale();
        MyApplication.adjustLanguage(this);
    }

    private static void setSavedLocale() {

        SharedPreferences sharedPref = MyApplication.getAppContext().getSharedPreferences("pharmaPrefs", Context.MODE_PRIVATE);
        // A stored 0, or a missing key, selects English; any other value, such as 1, selects
        // Arabic.
        int language = sharedPref.getInt("language", 0);
        if (language == 0)
            LocaleUtil.switchAppLocale(LocaleUtil.ENGLISH);
        else
            LocaleUtil.switchAppLocale(LocaleUtil.ARABIC);
    }


    /**
     * Maps a menu item to the screen it opens. A null result tells onOptionsItemSelected to fall
     * back to the default handling. Log out and unknown items return null, and log out shows a
     * confirmation dialog instead of returning an intent.
     */
    private Intent createIntent(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.itemDashboard: {
                Intent i = null;
                i = new Intent(BaseActivity.this, ReportsActivity.class);
                return i;
            }
            case R.id.itemDoctors: {
                return new Intent(BaseActivity.this, CustomerListActivity.class);
            }
            case R.id.itemStock: {
                return new Intent(BaseActivity.this, StockActivity.class);
            }
            case R.id.itemExpenses: {
                return new Intent(BaseActivity.this, ExpensesActivity.class);
            }
            case R.id.itemAccount:
                return new Intent(this, MyAccountActivity.class);
            case R.id.itemLogOut: {
                new AlertDialog.Builder(BaseActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Logging Out")
                        .setMessage("Are you sure you want to log out?")
                        .setPositiveButton("Yes", (dialog, which) -> {

                            // Clears the global employee identifiers before the stored session is
                            // marked logged out and the main screen replaces this one.
                            Globals.currentEmployeeId = "0";
                            Globals.EmployeeId = Globals.userID = "";
                            markUserLogging(false);
                            Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
            }

            case R.id.itemMessages: {
                Intent intent = new Intent(BaseActivity.this, MessagesActivity.class);
                return intent;

            }

            case R.id.itemCalendar:
                Intent iCal = new Intent(BaseActivity.this, CalendarActivity.class);
                return iCal;

            case R.id.itemMovementLog: {
                Intent i = new Intent(this, MovementLogActivity.class);
                // Passes on the Doctor extra this screen was started with; it is null when that
                // extra is absent.
                i.putExtra("Doctor", getIntent().getSerializableExtra("Doctor"));
                return i;
            }

            case R.id.itemEvents:
                return new Intent(this, OutsideEventsActivity.class);
            case R.id.itemProducts:
                return new Intent(this, OutsideProductsActivity.class);

            // Up/home closes this screen; control then falls into the default break and null is
            // returned.
            case android.R.id.home:
                finish();
            default:
                break;
        }

        return null;
    }

    /**
     * Reads the stored session, sets its logged-in flag and writes the whole object back as JSON
     * under the same key. When no session can be read, nothing is written.
     */
    protected void markUserLogging(boolean logged) {

        UserSession userSession = getUserSession();
        if (userSession != null) {
            userSession.setLoggedIn(logged);
            Gson gson = new Gson();
            String str = gson.toJson(userSession);
            SharedPreferences preferences = getSharedPreferences("pharmaPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("UserSession", str);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }


    }


    /**
     * Same read-modify-write as markUserLogging, but for the sync-success flag; both rewrite the
     * full UserSession JSON, so its other fields keep their stored values.
     */
    protected void saveSyncStatus(boolean status) {

        UserSession userSession = getUserSession();
        if (userSession != null) {
            userSession.setSyncedSuccessful(status);
            Gson gson = new Gson();
            String str = gson.toJson(userSession);
            SharedPreferences preferences = getSharedPreferences("pharmaPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("UserSession", str);
            editor.apply();
        }


    }

    /**
     * Returns the parsed session, or null when the key is missing (Gson returns null for null
     * input) or the stored JSON fails to parse.
     */
    private UserSession getUserSession() {

        SharedPreferences prefs = getSharedPreferences("pharmaPrefs", MODE_PRIVATE);
        Gson gson = new Gson();

        String userJson = prefs.getString("UserSession", null);

        UserSession userSession;
        try {
            userSession = gson.fromJson(userJson, UserSession.class);
            return userSession;
        } catch (Exception e) {

            return null;
        }
    }

    private void noGps() {
        // Uses the application context so the toast holds no reference to this activity.
        final Toast toast = Toast.makeText(getApplicationContext(), R.string.no_gps, Toast.LENGTH_LONG);

        toast.show();
        // The toast is shown and its cancel is scheduled after 1,000,000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();

            }
        }, 1000000L);
    }


    /**
     * Time of the last accepted menu click, taken from the elapsed-realtime clock so that
     * wall-clock changes do not affect the one-second debounce.
     */
    private long mLastClickTime = 0;
    /**
     * Result returned by noNeedUpdate; only retIsFalse assigns it, setting it to false.
     */
    boolean ret = true;

    /**
     * Returns true when the permission is already granted. Otherwise it requests the permission
     * and returns false, and the user's answer is delivered later to onRequestPermissionsResult
     * with the same requestCode.
     */
    protected boolean loadPermissions(String perm, int requestCode) {

        if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED)
            return true;
        else if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {perm}, requestCode);
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation is reapplied on every resume, not only on create.
        MyApplication.adjustScreenOrientaion(this);
        //Always checking for cheating time
        new CheatingTimeUtil(this).isThereTimecheatingAsync();
    }

    /**
     * Fetches Remote Config, and in the completion listener calls retIsFalse when the remote
     * version number is greater than the installed versionCode; the method returns the current
     * value of the ret field.
     */
    protected boolean noNeedUpdate() {

        // Get Remote Config instance.
        MyApplication.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(5))
                .build();
        MyApplication.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        MyApplication.mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                MyApplication.mFirebaseRemoteConfig.fetchAndActivate();
            }

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            String str = mFirebaseRemoteConfig.getString("APPLICATION_VERSION_NUMBER");
            PackageInfo packageInfo = null;

            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int versionCode = packageInfo.versionCode;

            if (versionCode != 0) {
                int str2int;
                try {
                    str2int = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    str2int = 0;
                }

                // Example: a remote value of "42" against an installed 40 gives 42 > 40, so ret
                // becomes false; "40", "abc" or an empty value leave ret unchanged.
                if (str2int != 0 && str2int > versionCode) {

                    retIsFalse();

                }
            }

        });


        return ret;

    }

    /**
     * Convenience overload that runs the shared update prompt with this activity.
     */
    protected void updateAndroidVersion() {
        updateAndroidVersion(this);
    }

    /**
     * The update prompt of any screen, the AppCompat ones (UpdateVersionBaseActitvity) included.
     */
    public static void updateAndroidVersion(final Activity activity) {

        // Get Remote Config instance.
        MyApplication.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(5))
                .build();
        MyApplication.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // fetch(0) requests fresh values, and onSuccessTask activates them before the listener
        // reads the version number. Binding the listener to the activity removes it when the
        // activity stops.
        MyApplication.mFirebaseRemoteConfig.fetch(0).onSuccessTask(v -> MyApplication.mFirebaseRemoteConfig.activate()).addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) {
                MyApplication.mFirebaseRemoteConfig.fetchAndActivate();
            }

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


            String str = mFirebaseRemoteConfig.getString("APPLICATION_VERSION_NUMBER");
            PackageInfo packageInfo = null;


            try {
                packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int versionCode = packageInfo.versionCode;


            if (versionCode != 0) {
                // A remote value that is empty or not a plain integer is treated as 0.
                int str2int;
                try {
                    str2int = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    str2int = 0;
                }

                if (str2int != 0 && str2int > versionCode) {


                    // Example: a remote value of 42 over an installed 40 shows the update text
                    // followed by 42, with %S upper-casing both parts. setCancelable(false) blocks
                    // back-press and outside-touch dismissal, so only the two buttons close the
                    // dialog.
                    new AlertDialog.Builder(activity)
                            .setMessage(String.format("%S %S", activity.getResources().getString(R.string.update_text), str2int))
                            .setPositiveButton(R.string.update, (dialog, which) -> {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.caltabex.pharmatool"));
                                // Restricting the intent to the Play Store package opens the
                                // listing in that app rather than in a browser.
                                i.setPackage("com.android.vending");
                                activity.startActivity(i);
                            })
                            .setCancelable(false)
                            .setNegativeButton("skip", null)
                            .show();
                }
            }

        });

    }

    private void retIsFalse() {

        ret = false;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and before any view is inflated, because a theme
        // set after inflation does not take effect.
        resetTheme();

        super.onCreate(savedInstanceState);
        MyApplication.adjustLanguage(this);

        // Connectivity broadcasts reach the receiver for as long as this activity lives.
        IntentFilter syncIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        syncBroadCastReceiver = new SyncBackBroadcastReceiver();
        registerReceiver(syncBroadCastReceiver, syncIntentFilter);

        try {
            // An exception from the GPS check is reported to Crashlytics instead of aborting
            // onCreate.
            if (DistanceUtil.gpsNotEnabled()) {
                noGps();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items that open submenus are left to the platform.
        if (item.hasSubMenu()) {
            return false;
        }

        // Prevent double click menu issue
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // When an intent is produced, the target screen replaces this one. Log out, home and
        // unknown items yield null and go to the base handler; home has already called finish.
        Intent i = createIntent(item);
        if (i != null) {
            startActivity(i);
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);

    }


    protected void resetTheme() {
        try {
            ApplicationSetting setting;

            // Takes the first stored ApplicationSetting row. Any exception while loading or
            // casting only prints a stack trace and keeps the default theme.
            setting = (ApplicationSetting) new ApplicationSetting().loadAll().first();

            // A null or negative Theme is ignored; together with the length check below, only
            // indices 0 to 5 are applied.
            if (setting != null && setting.Theme != null && setting.Theme >= 0
            ) {
                if (setting.Theme < themes.length) {
                    setTheme(themes[setting.Theme]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void checkDone(Boolean timeIsOatOfSync) {

        // Called back by CheatingTimeUtil after the check started in onResume; a true result opens
        // AdjustTimeActivity on top of this screen.
        if (timeIsOatOfSync) {
            startActivity(new Intent(BaseActivity.this, AdjustTimeActivity.class));
        }

    }
}
