package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.caltabex.pharmatool.DAL.SystemUserDAL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs L1, L2, L7 and H1: login with a company code and a full sync, auto-login, the home grid, the login screen's Sync. */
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
    }

    /** L7: the login screen's menu "Sync" signs in with the typed account as the Login button does. */
    @Test
    public void syncMenuOnTheLoginScreenLogsIn() throws Exception {
        Host.start();
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.EditText) main.findViewById(R.id.company_code)).setText(Host.COMPANY_CODE);
        ((android.widget.EditText) main.findViewById(R.id.username)).setText(StartApp.USER);
        ((android.widget.EditText) main.findViewById(R.id.password)).setText(StartApp.PASSWORD);
        Host.clickMenu(main, R.id.itemSync);
        assertTrue(StartApp.nextScreen(main, 180_000) != null);
        assertEquals("Rami Haddad", SystemUserDAL.getSystemUserFullName());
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
