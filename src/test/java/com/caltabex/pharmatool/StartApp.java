package com.caltabex.pharmatool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host: the stand-in back-end on 127.0.0.1, the launcher activity, a login
 * the way a user does it (company code, user name, password), then prints what the screen shows.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static final String USER = "rep1";
    public static final String PASSWORD = "pass123";

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Logs in from the launcher screen and returns the screen the app goes to. */
    public static Activity login(String company, String user, String password) throws Exception {
        Host.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        print(main);
        ((EditText) main.findViewById(R.id.company_code)).setText(company);
        ((EditText) main.findViewById(R.id.username)).setText(user);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.itemLogin).performClick();
        Intent next = nextScreen(main, 180_000);
        if (next == null) {
            return main;
        }
        Activity screen = open(next);
        if (screen instanceof LocationPermissionsActivity) {
            // first run: the user allows location, and the app goes on to the home screen
            print(screen);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            screen.findViewById(R.id.btnTurnOnLocation).performClick();
            shadowOf(main).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            next = nextScreen(main, 10_000);
            if (next != null) {
                screen = open(next);
            }
        }
        return screen;
    }

    /** Opens the screen an intent names, as the system does. */
    public static Activity open(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        Host.waitFor(() -> false, 300);
        return screen;
    }

    /** Waits for the screen the activity starts next (system screens such as permission requests are skipped). */
    public static Intent nextScreen(Activity from, long timeoutMillis) {
        Intent[] next = new Intent[1];
        String[] progress = new String[1];
        Host.waitFor(() -> {
            Intent started;
            while ((started = shadowOf(from).getNextStartedActivity()) != null) {
                if (started.getComponent() != null
                        && started.getComponent().getPackageName().equals(from.getPackageName())) {
                    next[0] = started;
                }
            }
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                String message = String.valueOf(shadowOf((android.app.ProgressDialog) dialog).getMessage());
                if (!message.equals(progress[0])) {
                    System.out.println("  progress: " + message);
                    progress[0] = message;
                }
            }
            return next[0] != null;
        }, timeoutMillis);
        return next[0];
    }

    public static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        for (String text : Host.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = login(Host.COMPANY_CODE, USER, PASSWORD);
        print(screen);
        System.out.println("App: " + RuntimeEnvironment.getApplication().getClass().getName());
    }
}
