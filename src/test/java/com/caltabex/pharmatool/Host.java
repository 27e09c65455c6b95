package com.caltabex.pharmatool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltabex.pharmatool.standin.PharmaServer;
import com.caltabex.pharmatool.db.BackupDBAdapter;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.services.UploadFilesService;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.util.file.FileUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the stand-in back-end on 127.0.0.1, the company code
 * that Remote Config resolves to it, the HTTP proxy for outside hosts, and the DownloadManager's
 * fetching, which Robolectric only records.
 */
public final class Host {

    public static final String COMPANY_CODE = "DEMO";

    private static PharmaServer server;
    private static final Set<Long> fetched = new HashSet<>();

    private Host() {
    }

    /**
     * Starts a fresh back-end from the seed and points the company code at it. It also gives the
     * app what a device has: mounted external storage with the app's folder on it, and state that
     * a new process would have (Robolectric keeps static fields from one test to the next).
     */
    public static PharmaServer start() throws Exception {
        stop();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = Environment.getExternalStorageDirectory();
        new File(external, "Android/data/" + BuildConfig.APPLICATION_ID + "/files").mkdirs();
        UploadUtil.uploadFolderPath = external + "/Android/data/" + BuildConfig.APPLICATION_ID + "/files/";
        java.lang.reflect.Field db = DBAdapter.class.getDeclaredField("singleInstance");
        db.setAccessible(true);
        db.set(null, null);
        // a new install: no preferences kept from an earlier test
        Context app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field appContext = MyApplication.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(null, app);
        for (String name : new String[]{MyApplication.PREFS_NAME, "LOCATION_PERMISSIONS", app.getPackageName() + "_preferences"}) {
            app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        MyApplication.userCurrentLocation = null;
        MyApplication.TimeFromGPS = MyApplication.TimeFromNW = null;
        MainActivity.TimeFromGPS = MainActivity.TimeFromNW = null;
        com.caltabex.pharmatool.SyncFramework.SyncTask.userToken = "";
        Globals.encodedPassword = Globals.plainPassword = Globals.userName = Globals.companyCode = "";
        Globals.userID = Globals.currentEmployeeId = Globals.EmployeeName = Globals.EmployeeId = "";
        Globals.language = 0;
        // the Google Maps app, as a device has it
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
        GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS);
        FirebaseRemoteConfig.setFetchFails(false);
        java.lang.reflect.Field backup = BackupDBAdapter.class.getDeclaredField("backupInstance");
        backup.setAccessible(true);
        backup.set(null, null);
        // FileProvider keeps the folders of the first app it served in a static cache
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        server = PharmaServer.start(0, Path.of("stubs/server/seed.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        FirebaseRemoteConfig.clearStore();
        FirebaseRemoteConfig.setStoreValue(COMPANY_CODE, server.url());
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activate();
        fetched.clear();
        return server;
    }

    public static PharmaServer server() {
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static File snapshot;
    private static Map<String, Map<String, ?>> snapshotPrefs;

    /**
     * Brings the app to a logged-in state after a first login and full sync from the stand-in
     * back-end. The first call does it for real through the login screen; later calls (each test
     * runs in a fresh app) put back that state (database, files and preferences) and start the
     * app, which then logs in by itself from the stored session. Returns the home screen.
     */
    public static Activity loggedIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (snapshot == null) {
            Activity home = StartApp.login(COMPANY_CODE, StartApp.USER, StartApp.PASSWORD);
            File storage = FileUtil.getAvailableDirectory(context);
            if (!(home instanceof LandingActivity)) {
                throw new AssertionError("login did not reach home: " + home);
            }
            File copy = Files.createTempDirectory("pharma-snapshot").toFile();
            copyTree(storage, new File(copy, "storage"));
            copyTree(new File(UploadUtil.uploadFolderPath), new File(copy, "uploads"));
            snapshotPrefs = new HashMap<>();
            String[] names = new File(context.getDataDir(), "shared_prefs").list();
            for (String name : names == null ? new String[0] : names) {
                name = name.replace(".xml", "");
                snapshotPrefs.put(name, new HashMap<>(context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
            }
            snapshot = copy;
            return home;
        }
        start();
        File storage = FileUtil.getAvailableDirectory(context);
        copyTree(new File(snapshot, "storage"), storage);
        copyTree(new File(snapshot, "uploads"), new File(UploadUtil.uploadFolderPath));
        for (Map.Entry<String, Map<String, ?>> prefs : snapshotPrefs.entrySet()) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefs.getKey(), Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, ?> entry : prefs.getValue().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) editor.putString(entry.getKey(), (String) value);
                else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
                else if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
                else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
                else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
                else if (value instanceof Set) editor.putStringSet(entry.getKey(), (Set<String>) value);
            }
            editor.commit();
        }
        // the stored session points at the first run's back-end: point it at this one
        String session = context.getSharedPreferences("pharmaPrefs", Context.MODE_PRIVATE).getString("UserSession", "");
        String url = String.valueOf(snapshotPrefs.get("pharmaPrefs").get("URL"));
        context.getSharedPreferences("pharmaPrefs", Context.MODE_PRIVATE).edit()
                .putString("URL", server.url())
                .putString("UserSession", session.replace(url, server.url())).commit();
        MyApplication.resetSyncURLs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = StartApp.nextScreen(main, 30_000);
        if (next == null) {
            throw new AssertionError("the app did not log in by itself");
        }
        return StartApp.open(next);
    }

    /** Taps home tile i as the user does (the screen opens when the tile's zoom animation ends). */
    public static Activity openTile(Activity home, int i) throws Exception {
        android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.gridview);
        grid.setSelection(i);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        View tile = grid.getChildAt(i - grid.getFirstVisiblePosition());
        grid.performItemClick(tile, i, i);
        android.view.animation.Animation zoom = tile.getAnimation();
        zoom.getTransformation(0, new android.view.animation.Transformation());
        zoom.getTransformation(zoom.getDuration() + 1, new android.view.animation.Transformation());
        Intent next = StartApp.nextScreen(home, 5_000);
        if (next == null) {
            throw new AssertionError("tile " + i + " opened nothing");
        }
        return StartApp.open(next);
    }

    private static void copyTree(File from, File to) throws java.io.IOException {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyTree(child, target);
            } else {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Runs the main looper and background work until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            fetchDownloads();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Fetches every request enqueued with the DownloadManager into its destination. */
    public static void fetchDownloads() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        for (long id = 0; id < shadow.getRequestCount(); id++) {
            if (fetched.contains(id)) {
                continue;
            }
            DownloadManager.Request request = shadow.getRequest(id);
            fetched.add(id);
            Uri from = shadowOf(request).getUri();
            Uri to = shadowOf(request).getDestination();
            try (InputStream in = new URL(from.toString()).openStream()) {
                File target = new File(to.getPath());
                target.getParentFile().mkdirs();
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                System.out.println("download failed: " + from + " " + e);
            }
        }
    }

    /** Picks a menu item as a user does, past the screens' one-second guard against double taps. */
    public static void clickMenu(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        shadowOf(screen).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the back-end holds the file, after running the upload services the app started (as the system would). */
    public static boolean uploaded(String path) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(UploadFilesService.class.getName())) {
                Robolectric.buildService(UploadFilesService.class, started).create().startCommand(0, 1);
            }
        }
        return server.file(path) != null;
    }

    /** Adds a photo through an attachments grid: its add cell, "from camera", and the camera's answer written where the app asked. */
    public static void addPhoto(Activity screen, android.widget.GridView attachments) throws Exception {
        int add = attachments.getAdapter().getCount() - 1;
        attachments.performItemClick(null, add, add);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(48, 32, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        // the app's file provider: "external" is the storage root
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = new java.io.FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        if (attachments.getAdapter().getCount() != add + 2) {
            throw new AssertionError("the photo was not added");
        }
    }

    /** The texts of every text view in the tree, shown or not. */
    public static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view instanceof TextView) {
            all.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** Whether a text the screen shows holds text, once the screen has laid out its lists again. */
    public static boolean shows(Activity screen, String text) {
        // frames wait for the clock
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return visibleTexts(screen).stream().anyMatch(t -> t.contains(text));
    }

    /** Taps the list's row as the user does. */
    public static void clickRow(android.widget.ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Picks the spinner's item that reads text. */
    public static void select(android.widget.Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the spinner");
    }

    /** The dialog showing that holds the view id (dialog fragments show after the looper runs). */
    public static android.app.Dialog dialogWith(int id) {
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id) != null, 5_000);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Re-creates the screen while the dialog shown is open, and returns the dialog showing after
     * that in its place, or null when there is none.
     */
    public static android.app.Dialog recreateWith(Activity screen, android.app.Dialog shown) {
        screen.recreate();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != shown
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 2_000);
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return latest != shown && latest.isShowing() ? latest : null;
    }

    /** The back-end's row of the table whose column holds value, or null. */
    public static Map<String, Object> row(String table, String column, String value) {
        for (Map<String, Object> row : server.rows(table)) {
            if (value.equals(String.valueOf(row.get(column)))) {
                return row;
            }
        }
        return null;
    }

    /** The action bar's menu as the system builds it (the reports put spinners in it). */
    public static android.view.Menu optionsMenu(Activity screen) {
        com.android.internal.view.menu.MenuBuilder menu = new com.android.internal.view.menu.MenuBuilder(screen);
        screen.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        screen.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Sets an ApplicationSetting value in the back-end and brings it down with home's partial sync. */
    public static void setSetting(Activity home, String column, Object value) {
        Map<String, Object> setting = server.rows("ApplicationSetting").get(0);
        setting.put(column, value);
        server.putRow("ApplicationSetting", setting);
        org.robolectric.shadows.ShadowToast.reset();
        clickMenu(home, R.id.itemSyncPartial);
        if (!waitFor(() -> "Sync Successful".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 120_000))
            throw new AssertionError("the sync did not end");
    }

    /** The app's preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MyApplication.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The texts the screen shows. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
