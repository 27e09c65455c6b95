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

/** Jobs L1, L2 and H1: login with a company code and a full sync, auto-login, the home grid. */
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
