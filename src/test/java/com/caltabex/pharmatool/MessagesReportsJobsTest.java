package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.MessageDAL;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MessagesModule.MessagesActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.reports.ReportsActivity;
import com.caltabex.pharmatool.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The message centre, with the home badge, and the reports; the message service is in HomeServicesJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class MessagesReportsJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    /** The number a chart or counter shows after "label: " (or in "label [n]"). */
    private static float number(Activity screen, String label) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Pattern p = Pattern.compile(Pattern.quote(label) + "(?:: | \\[)(-?[0-9.]+)");
        for (String text : Host.visibleTexts(screen)) {
            Matcher m = p.matcher(text);
            if (m.lookingAt()) return Float.parseFloat(m.group(1));
        }
        throw new AssertionError(label + " not shown in " + Host.visibleTexts(screen));
    }

    /** A finished visit today by the rep, stored as the visit screens store it. */
    private static void addVisitToday(String id, String groupId, int spot, int planned) {
        String now = DateUtil.formatDBDate(new Date());
        // the visit's day at midnight, so it falls inside the period on its last day too
        String day = now.substring(0, 10) + " 00:00:00";
        DBAdapter.getDatabase().execSQL("INSERT INTO Call (CallID, GroupCallID, CallDate, StartTime, EndTime, FK_DoctorID,"
                        + " FK_DoctorClinic, FK_EmployeeID, FK_PeriodID, IsPlanned, IsSpotCall, Status, ROW_STATE)"
                        + " VALUES (?, ?, ?, ?, ?, 1, 11, ?, ?, ?, ?, 1, 1)",
                new Object[]{id, groupId, day, now, now, SystemUserDAL.getEmployeeID(), PeriodDAL.getCurrentPeriod().PeriodID, planned, spot});
    }

    @Test
    public void messageCentreReadsAMessageAndSendsOneToAUser() throws Exception {
        Host.loggedIn();
        // home as the system drives it: paused under the message centre, resumed when the user comes back
        ActivityController<LandingActivity> home = Robolectric.buildActivity(LandingActivity.class).setup();
        GridView grid = (GridView) home.get().findViewById(R.id.gridview);
        assertEquals("1", badge(grid));
        Activity messages = Host.openTile(home.get(), 7);
        home.pause().stop();
        assertTrue(messages instanceof MessagesActivity);
        assertTrue(Host.shows(messages, "Monthly targets"));
        ListView list = (ListView) messages.findViewById(R.id.lvMessages);
        Host.clickRow(list, 0);
        AlertDialog opened = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please focus on cardiology this month.",
                ((TextView) opened.findViewById(R.id.tvMessageBody)).getText().toString());
        assertEquals(0, MessageDAL.getUnreadCount());
        opened.dismiss();

        Host.clickMenu(messages, R.id.itemNewMessage);
        AlertDialog compose = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.select((Spinner) compose.findViewById(R.id.spinnerRecipient), "Maya Saleh");
        ((EditText) compose.findViewById(R.id.etSubject)).setText("Samples needed");
        ((EditText) compose.findViewById(R.id.etBody)).setText("Please send 20 boxes.");
        compose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(compose.isShowing());

        assertTrue(Host.waitFor(() -> Host.server().rows("Message").stream().anyMatch(r -> "Samples needed".equals(r.get("Subject"))), 20_000));
        Object id = Host.server().rows("Message").stream().filter(r -> "Samples needed".equals(r.get("Subject"))).findFirst().get().get("MessageId");
        assertTrue(Host.waitFor(() -> Host.server().rows("MessageRecipient").stream()
                .anyMatch(r -> String.valueOf(id).equalsIgnoreCase(String.valueOf(r.get("FK_MessageId")))
                        && "2".equals(String.valueOf(r.get("FK_RecipientId")))), 20_000));
        // the sent folder lists it, with its recipient
        Host.clickRow((ListView) messages.findViewById(R.id.lvMessageFolders), 1);
        assertTrue(Host.shows(messages, "Samples needed"));
        assertTrue(Host.shows(messages, "Maya Saleh"));

        // back on home, the badge no longer counts the message read
        messages.onBackPressed();
        assertTrue(messages.isFinishing());
        home.restart().resume();
        assertEquals("", badge(grid));
    }

    /** The badge the messages tile shows. */
    private static String badge(GridView grid) {
        View tile = grid.getAdapter().getView(7, null, grid);
        TextView badge = (TextView) tile.findViewById(R.id.tvTileBadge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void inboxFilterSeparatesReadFromUnreadMessages() throws Exception {
        Activity messages = Host.openTile(Host.loggedIn(), 7);
        filterInbox(messages, "Read");
        assertFalse(Host.shows(messages, "Monthly targets"));
        filterInbox(messages, "Unread");
        assertTrue(Host.shows(messages, "Monthly targets"));
        Host.clickRow((ListView) messages.findViewById(R.id.lvMessages), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
        // once read, it leaves the unread list and joins the read one
        assertFalse(Host.shows(messages, "Monthly targets"));
        filterInbox(messages, "Read");
        assertTrue(Host.shows(messages, "Monthly targets"));
    }

    private static void filterInbox(Activity messages, String readStatus) {
        Host.clickMenu(messages, R.id.itemMessageFilter);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.select((Spinner) filter.findViewById(R.id.spinnerReadStatus), readStatus);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsScreenOpensTheDailyReportAndHostsTheOtherReports() throws Exception {
        Activity reports = Host.openTile(Host.loggedIn(), 8);
        assertTrue(reports instanceof ReportsActivity);
        ListView side = (ListView) reports.findViewById(R.id.lvReportsMenu);
        Host.clickRow(side, 1);
        Host.waitFor(() -> false, 300);
        assertTrue(Host.shows(reports, "Planning Days"));
        Host.clickRow(side, 2);
        Host.waitFor(() -> Host.shows(reports, "Target Visits"), 5_000);
        assertTrue(Host.shows(reports, "Total Visits"));

        // the screen is re-created while the performance chart is still loading
        Host.clickRow(side, 0);
        Host.clickRow(side, 2);
        reports.recreate();
        Host.waitFor(() -> false, 1_000);
    }

    @Test
    public void dailyReportCountsGroupVisitsOnceAndFiltersByVisitType() throws Exception {
        Activity home = Host.loggedIn();
        addVisitToday("c0000000-0000-4000-8000-0000000000a1", "c0000000-0000-4000-8000-0000000000b1", 0, 1);
        addVisitToday("c0000000-0000-4000-8000-0000000000a2", "c0000000-0000-4000-8000-0000000000b1", 0, 1);
        addVisitToday("c0000000-0000-4000-8000-0000000000a3", null, 1, 0);
        Activity reports = Host.openTile(home, 8);
        float all = number(reports, "Visits");
        assertTrue(all >= 2);

        Host.clickMenu(reports, R.id.itemFilter);
        // the filter dialog comes back when the screen is re-created, and filters its report
        AlertDialog filter = (AlertDialog) Host.recreateWith(reports, ShadowDialog.getLatestDialog());
        Activity report = filter.getOwnerActivity();
        Host.select((Spinner) filter.findViewById(R.id.visitTypeSpinner), "Check");
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1f, number(report, "Visits"), 0);

        Host.clickMenu(report, R.id.itemFilter);
        filter = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.select((Spinner) filter.findViewById(R.id.visitTypeSpinner), "All");
        Host.select((Spinner) filter.findViewById(R.id.planningStatusSpinner), "Planned");
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the two rows of the group visit count once
        assertEquals(1f, number(report, "Visits"), 0);
    }

    @Test
    public void dayAnalysisCountsTheVisitDaysOfThePeriod() throws Exception {
        Activity home = Host.loggedIn();
        Activity reports = Host.openTile(home, 8);
        Host.clickRow((ListView) reports.findViewById(R.id.lvReportsMenu), 1);
        Host.waitFor(() -> Host.shows(reports, "Working Days"), 5_000);
        float visitDays = number(reports, "Actual Visit Days");

        addVisitToday("c0000000-0000-4000-8000-0000000000d1", null, 0, 0);
        Menu menu = Host.optionsMenu(reports);
        Spinner period = menu.findItem(R.id.period).getActionView().findViewById(R.id.spinnerGiveawayType);
        AdapterView.OnItemSelectedListener choose = period.getOnItemSelectedListener();
        choose.onItemSelected(period, null, 1, 1);
        Host.waitFor(() -> false, 1_000);
        choose.onItemSelected(period, null, 0, 0);
        // a visit on a new day adds one visit day and takes one from the missing days
        assertTrue(Host.waitFor(() -> number(reports, "Actual Visit Days") == visitDays + 1, 5_000));
    }

    @Test
    public void performanceShowsAchievementAgainstTargetsAndUnplannedVisits() throws Exception {
        Activity home = Host.loggedIn();
        Activity reports = Host.openTile(home, 8);
        Host.clickRow((ListView) reports.findViewById(R.id.lvReportsMenu), 2);
        Host.waitFor(() -> Host.shows(reports, "Total Visits"), 5_000);
        float total = number(reports, "Total Visits");
        float achieved = number(reports, "Target Visits – Achieved");
        float remaining = number(reports, "Target Visits – Remaining");
        float unplanned = number(reports, "Unplanned Visits");
        float target = number(reports, "Target Visits");
        assertEquals(target, achieved + remaining, 0);

        // an unplanned visit to a target doctor today
        addVisitToday("c0000000-0000-4000-8000-0000000000c1", null, 0, 0);
        Menu menu = Host.optionsMenu(reports);
        Spinner period = menu.findItem(R.id.period).getActionView().findViewById(R.id.spinnerGiveawayType);
        AdapterView.OnItemSelectedListener choose = period.getOnItemSelectedListener();
        choose.onItemSelected(period, null, 1, 1);
        Host.waitFor(() -> false, 1_000);
        choose.onItemSelected(period, null, 0, 0);
        assertTrue(Host.waitFor(() -> number(reports, "Total Visits") == total + 1, 5_000));
        assertEquals(unplanned + 1, number(reports, "Unplanned Visits"), 0);
        assertEquals(achieved + 1, number(reports, "Target Visits – Achieved"), 0);
        assertEquals(remaining - 1, number(reports, "Target Visits – Remaining"), 0);
    }
}
