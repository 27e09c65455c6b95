package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.caltabex.pharmatool.activities.AdjustTimeActivity;
import com.caltabex.pharmatool.activities.NetworkConfigActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The login screen's settings and the checks every screen makes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @After
    public void tearDown() {
        GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS);
        MyApplication.userCurrentLocation = null;
        Host.stop();
    }

    private static MainActivity loginScreen() throws Exception {
        Host.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> false, 200);
        return main;
    }

    /** A menu tap as a user makes it: not within a second of the screen's last one. */
    private static void tap(Activity activity, int itemId) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shadowOf(activity).clickMenuItem(itemId);
    }

    @Test
    public void loginScreenAsksEachPermissionInTurnAndRecordsLocation() throws Exception {
        MainActivity main = loginScreen();
        java.util.List<String> asked = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request;
        while ((request = shadowOf(main).getLastRequestedPermission()) != null
                && !asked.contains(request.requestedPermissions[0])) {
            asked.add(request.requestedPermissions[0]);
            // the system answers the request: it is no longer pending
            java.lang.reflect.Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            pending.setAccessible(true);
            pending.set(main, false);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[0]);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertEquals(java.util.Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), asked);
        assertTrue(MyApplication.userLocationTaken());
    }

    @Test
    public void languageMenuSavesArabicAndRestartsTheApp() throws Exception {
        MainActivity main = loginScreen();
        tap(main, R.id.Language_Arabic);
        Intent next = StartApp.nextScreen(main, 5_000);
        assertNotNull(next);
        assertEquals(MagicAppRestart.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Host.prefs().getInt("language", 0));
        Activity restart = StartApp.open(next);
        Intent relaunch = shadowOf(restart).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("ar", java.util.Locale.getDefault().getLanguage());
        Activity arabic = StartApp.open(relaunch);
        assertTrue(Host.shows(arabic, "تسجيل الدخول"));
        assertEquals(android.view.View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());

        tap(arabic, R.id.Language_English);
        assertEquals(0, Host.prefs().getInt("language", 1));
        Activity english = StartApp.open(shadowOf(StartApp.open(StartApp.nextScreen(arabic, 5_000))).getNextStartedActivity());
        assertTrue(Host.shows(english, "Login"));
        assertEquals(android.view.View.LAYOUT_DIRECTION_LTR, english.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void networkConfigurationSavesTheTypedUrl() throws Exception {
        MainActivity main = loginScreen();
        tap(main, R.id.itemConfig);
        Intent next = StartApp.nextScreen(main, 5_000);
        assertEquals(NetworkConfigActivity.class.getName(), next.getComponent().getClassName());
        Activity config = StartApp.open(next);
        String url = Host.server().url();
        ((EditText) config.findViewById(R.id.etServiceUrl)).setText(" " + url + " ");
        config.findViewById(R.id.btnSave).performClick();
        assertEquals(url, Host.prefs().getString("URL", null));
        assertTrue(Host.prefs().getStringSet("URLs", null).contains(url));
        assertEquals(url, MyApplication.getServiceURL());
        assertTrue(config.isFinishing());

        // an empty URL is refused and nothing is saved
        Activity again = StartApp.open(new Intent(main, NetworkConfigActivity.class));
        EditText field = again.findViewById(R.id.etServiceUrl);
        field.setText("");
        again.findViewById(R.id.btnSave).performClick();
        assertNotNull(field.getError());
        assertFalse(again.isFinishing());
        assertEquals(url, Host.prefs().getString("URL", null));

        // the back-end's host on another port is not reachable
        field.setText(url.replace(":" + Host.server().port() + "/", ":" + (Host.server().port() + 1) + "/"));
        again.findViewById(R.id.btnSave).performClick();
        assertFalse(new com.caltabex.pharmatool.db.NetworkController().canAccessNetwork(MyApplication.getServiceURL(), 5_000, 5_000));
    }

    @Test
    public void themeFollowsTheApplicationSetting() throws Exception {
        Activity home = Host.loggedIn();
        assertEquals(R.style.PTBaseTheme, themeOf(home));
        Host.setSetting(home, "Theme", 2);
        // the next start of the app logs in by itself and opens home in the setting's theme
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = StartApp.open(StartApp.nextScreen(main, 10_000));
        assertEquals(R.style.PTGreen, themeOf(home));
    }

    private static int themeOf(Activity activity) throws Exception {
        java.lang.reflect.Method method = ContextThemeWrapper.class.getDeclaredMethod("getThemeResId");
        method.setAccessible(true);
        return (Integer) method.invoke(activity);
    }

    @Test
    public void newerVersionInRemoteConfigPromptsForUpdate() throws Exception {
        Host.start();
        FirebaseRemoteConfig.setStoreValue("APPLICATION_VERSION_NUMBER", "0");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitFor(() -> false, 200);
        assertFalse(updatePromptShowing());

        int versionCode = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(BuildConfig.APPLICATION_ID, 0).versionCode;
        FirebaseRemoteConfig.setStoreValue("APPLICATION_VERSION_NUMBER", String.valueOf(versionCode + 1));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.waitFor(SettingsJobsTest::updatePromptShowing, 5_000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
    }

    private static boolean updatePromptShowing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        String update = RuntimeEnvironment.getApplication().getString(R.string.update);
        return update.equals(String.valueOf(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()));
    }

    @Test
    public void deviceClockBehindTheLocationFixOpensAdjustTime() throws Exception {
        Host.start();
        // a fix that agrees with the clock lets the screen be
        Location fix = new Location("gps");
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        MyApplication.userCurrentLocation = fix;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(StartApp.nextScreen(main, 1_000));

        // a fix two hours ahead of the device clock: the clock was set back
        fix = new Location("gps");
        fix.setTime(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        MyApplication.userCurrentLocation = fix;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = StartApp.nextScreen(main, 5_000);
        assertNotNull(next);
        assertEquals(AdjustTimeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void databaseIsCreatedFromTheSchemaScript() throws Exception {
        Host.start();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("PharmaTools_struct.txt")) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("CREATE\\s+TABLE\\s+\\[?(\\w+)", Pattern.CASE_INSENSITIVE).matcher(script);
            SQLiteDatabase db = DBAdapter.getDatabase();
            int tables = 0;
            while (m.find()) {
                tables++;
                try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{m.group(1)})) {
                    assertTrue("missing table " + m.group(1), c.moveToFirst());
                }
            }
            assertTrue(tables > 50);
        }
        assertEquals(MyApplication.AppState.NoDB, com.caltabex.pharmatool.util.DBUtil.getCurrentState());
    }

    @Test
    public void playServicesProblemShowsTheFixDialogOrClosesTheApp() throws Exception {
        Host.start();
        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        Robolectric.buildActivity(MainActivity.class).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(shadowOf((AlertDialog) dialog).getMessage().toString().contains("update Google Play services"));

        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_INVALID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
    }
}
