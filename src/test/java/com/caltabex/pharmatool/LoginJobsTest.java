package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.DAL.SystemUserDAL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Login with a company code and a full sync, auto-login, the home grid, the login screen's Sync. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void firstLoginSyncsAndOpensHome() throws Exception {
        Activity home = Host.loggedIn();
        assertTrue(home instanceof LandingActivity);
        assertTrue(SystemUserDAL.getSystemUserFullName().length() > 0);
    }

    @Test
    public void storedSessionLogsInByItselfToTheHomeGrid() throws Exception {
        Host.loggedIn();
        Activity home = Host.loggedIn();
        assertTrue(home instanceof LandingActivity);
        GridView grid = findGrid(home.getWindow().getDecorView());
        assertEquals(12, grid.getAdapter().getCount());
        assertTrue(Host.visibleTexts(home).stream().anyMatch(t -> t.startsWith("Welcome")));
        // started again, the app opens home once, not twice
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        int homes = 0;
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(LandingActivity.class.getName())) homes++;
        assertEquals("home screens started", 1, homes);
    }

    /** The login screen's menu "Sync" signs in with the typed account as the Login button does, and syncs the user the device holds. */
    @Test
    public void syncMenuOnTheLoginScreenLogsIn() throws Exception {
        Host.start();
        MainActivity main = syncFromLoginScreen(StartApp.PASSWORD);
        assertTrue(StartApp.nextScreen(main, 180_000) != null);
        assertEquals("Rami Haddad", SystemUserDAL.getSystemUserFullName());

        // the user the device holds: Sync brings down a note added in the back-end, and a wrong password is refused
        Map<String, Object> note = new HashMap<>(Host.server().rows("DoctorNote").get(0));
        note.put("DoctorNoteID", "dnote-from-server");
        Host.server().putRow("DoctorNote", note);
        main = syncFromLoginScreen(StartApp.PASSWORD);
        assertTrue(StartApp.nextScreen(main, 180_000) != null);
        assertEquals(1, new DoctorNote().loadByQuery("DoctorNoteID = ?", new Object[]{"dnote-from-server"}).size());
        SyncJobsTest.assertRefused(syncFromLoginScreen("wrong-password"));
    }

    /** The login screen (after a log out, where a session is kept) with the account typed and the menu's Sync pressed. */
    private static MainActivity syncFromLoginScreen(String password) {
        Host.prefs().edit().putString("UserSession", Host.prefs().getString("UserSession", "").replace("\"loggedIn\":true", "\"loggedIn\":false")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText code = main.findViewById(R.id.company_code);
        if (code.getVisibility() == View.VISIBLE) code.setText(Host.COMPANY_CODE);
        ((EditText) main.findViewById(R.id.username)).setText(StartApp.USER);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        Host.clickMenu(main, R.id.itemSync);
        return main;
    }

    private static GridView findGrid(android.view.View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
