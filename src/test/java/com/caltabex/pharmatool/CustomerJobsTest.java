package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.telerik.widget.calendar.RadCalendarView;
import com.tiper.MaterialSpinner;

import com.caltabex.pharmatool.activities.CustomerListActivity;
import com.caltabex.pharmatool.activities.CustomerListActivity2;
import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.calendar.CalendarActivity;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.customerdetails.CustomerDetailsActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The customer lists, doctor and organization details with their tabs, starting a visit. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    private static CustomerListActivity2 openList() throws Exception {
        return openList(Host.loggedIn());
    }

    private static CustomerListActivity2 openList(Activity home) throws Exception {
        // the user allowed location on the first run
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity list = Host.openTile(home, 0);
        assertTrue(list instanceof CustomerListActivity2);
        Host.waitFor(() -> counter(list) > 0, 10_000);
        return (CustomerListActivity2) list;
    }

    /** Switches the list to the customers of the whole period and opens the named one. */
    private static CustomerDetailsActivity openFromPeriod(Activity list, String name) throws Exception {
        list.findViewById(R.id.switchPeriod).performClick();
        Host.waitFor(() -> String.join("|", Host.texts(list.findViewById(R.id.customerListListView))).contains(name), 5_000);
        return openCustomer(list, name);
    }

    private static long counter(Activity list) {
        CharSequence text = ((TextView) list.findViewById(R.id.tvCount)).getText();
        return text.length() == 0 ? 0 : Long.parseLong(text.toString());
    }

    /** Taps the list row whose text holds name and opens the details screen it starts. */
    private static CustomerDetailsActivity openCustomer(Activity list, String name) throws Exception {
        ListView rows = list.findViewById(R.id.customerListListView);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (String.join("|", Host.texts(row)).contains(name)) {
                rows.performItemClick(row, i, i);
                Intent next = StartApp.nextScreen(list, 5_000);
                return (CustomerDetailsActivity) StartApp.open(next);
            }
        }
        throw new AssertionError(name + " not in the list: " + rowTexts(list));
    }

    /** The texts of every row the list's adapter holds. */
    private static String rowTexts(Activity list) {
        ListView rows = list.findViewById(R.id.customerListListView);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            all.append(String.join("|", Host.texts(rows.getAdapter().getView(i, null, rows)))).append('\n');
        }
        return all.toString();
    }

    /** Clicks every side tab and checks it puts a fragment with a view in the container. */
    private static void walkTabs(CustomerDetailsActivity details, int listId, int count) {
        ListView tabs = details.findViewById(listId);
        assertEquals(count, tabs.getAdapter().getCount());
        for (int i = 0; i < count; i++) {
            tabs.performItemClick(tabs.getChildAt(i), i, i);
            Host.waitFor(() -> false, 200);
            android.app.Fragment shown = details.getFragmentManager().findFragmentById(R.id.mainContainer);
            assertNotNull("tab " + i, shown);
            assertNotNull("tab " + i + " has no view", shown.getView());
        }
    }

    /** The last message dialog shown (progress dialogs left out). */
    private static AlertDialog latest() {
        AlertDialog last = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) last = (AlertDialog) d;
        }
        return last;
    }

    private static String latestTitle() {
        return latest() == null ? null : String.valueOf(shadowOf(latest()).getTitle());
    }

    @Test
    public void customerListShowsTodaysCustomersAndOpensADoctorWithEveryTab() throws Exception {
        CustomerListActivity2 list = openList();
        assertTrue(counter(list) > 0);
        CustomerDetailsActivity details = openCustomer(list, "Dr. Lina Khoury");
        assertTrue(Host.visibleTexts(details).contains("Dr. Lina Khoury"));
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream logged = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(logged, true));
        try {
            walkTabs(details, R.id.sideTabs, 10);
        } finally {
            System.setErr(err);
        }
        // the Events tab reads its view
        assertFalse(logged.toString().contains("no such table: VW_DoctorEvent"));
        // and names the response as the visit's event page does
        CustomerDetailsActivity samir = openFromPeriod(list, "Dr. Samir Aziz");
        ListView tabs = samir.findViewById(R.id.sideTabs);
        tabs.performItemClick(tabs.getChildAt(5), 5, 5);
        assertTrue(Host.waitFor(() -> samir.findViewById(R.id.lvDoctorEvents) != null, 5_000));
        ListView events = samir.findViewById(R.id.lvDoctorEvents);
        assertTrue(Host.texts(events.getAdapter().getView(events.getHeaderViewsCount(), null, events)).contains("Accepted"));
    }

    /** Waits for the list to settle on the expected count, with the named customer among the rows. */
    private static void assertCount(Activity list, long expected, String name) {
        Host.waitFor(() -> counter(list) == expected && rowTexts(list).contains(name), 5_000);
        assertEquals(rowTexts(list), expected, counter(list));
        assertTrue(rowTexts(list), rowTexts(list).contains(name));
    }

    private static void choose(MaterialSpinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).equals(text)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    @Test
    public void customerListFiltersByTypeSpecialityAndName() throws Exception {
        CustomerListActivity2 list = openList();
        list.findViewById(R.id.switchPeriod).performClick();
        assertCount(list, 4, "Green Pharmacy");
        MaterialSpinner type = list.findViewById(R.id.customerListTypeFilterSpinner);
        choose(type, "Doctors");
        assertCount(list, 2, "Dr. Samir Aziz");
        choose(type, "Hospitals");
        assertCount(list, 1, "City Hospital");
        choose(type, "All customers");
        assertCount(list, 4, "Green Pharmacy");
        choose(list.findViewById(R.id.specialitySpinner), "Pediatrics");
        assertCount(list, 1, "Dr. Samir Aziz");
        ((MaterialSpinner) list.findViewById(R.id.specialitySpinner)).setSelection(0);
        assertCount(list, 4, "Green Pharmacy");
        ((SearchView) list.findViewById(R.id.svCust)).setQuery("Lina", false);
        assertCount(list, 1, "Dr. Lina Khoury");
    }

    @Test
    public void olderListFromTheMenuOpensTheChosenDoctor() throws Exception {
        Activity home = Host.loggedIn();
        // past the screen's one-second guard against double taps on the menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(home).clickMenuItem(R.id.itemDoctors);
        Intent next = StartApp.nextScreen(home, 5_000);
        assertEquals(CustomerListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = StartApp.open(next);
        // the screen opens on the customers visited today: the user picks "All"
        android.widget.Spinner status = list.findViewById(R.id.customerListStateFilterSpinner);
        status.setSelection(0);
        assertTrue(Host.visibleTexts(list).toString(), Host.waitFor(() -> counter(list) > 0, 10_000));
        CustomerDetailsActivity details = openCustomer(list, "Dr. Lina Khoury");
        assertEquals(11, details.getDoctorClinic().DoctorClinicID.intValue());
        assertTrue(Host.visibleTexts(details).contains("Dr. Lina Khoury"));
    }

    @Test
    public void organizationDetailsOpenEveryTab() throws Exception {
        CustomerListActivity2 list = openList();
        CustomerDetailsActivity details = openFromPeriod(list, "City Hospital");
        walkTabs(details, R.id.sideOrgTabs, 9);
    }

    /** An organization's objectives follow the filter's type. */
    @Test
    public void organizationObjectivesFollowTheFilter() throws Exception {
        CustomerListActivity2 list = openList();
        CustomerDetailsActivity details = openFromPeriod(list, "Green Pharmacy");
        ListView tabs = details.findViewById(R.id.sideOrgTabs);
        tabs.performItemClick(tabs.getChildAt(8), 8, 8);
        assertTrue(Host.waitFor(() -> Host.visibleTexts(details).contains("Place Dermasoft on the shelf"), 10_000));
        Host.clickMenu(details, R.id.ItemEmpReqFilter);
        android.app.Dialog filter = Host.dialogWith(R.id.typeSpinner);
        Host.select(filter.findViewById(R.id.typeSpinner), "Prescription growth");
        filter.findViewById(R.id.applyButton).performClick();
        assertTrue(Host.waitFor(() -> !Host.visibleTexts(details).contains("Place Dermasoft on the shelf"), 10_000));
        // the screen is re-created with the filter dialog open, and comes back on its first tab
        Host.clickMenu(details, R.id.ItemEmpReqFilter);
        Host.recreateWith(details, Host.dialogWith(R.id.typeSpinner));
    }

    /** A comment on an organization, made without a doctor, is edited and submitted again. */
    @Test
    public void organizationCommentWithoutDoctorIsEditedAndSubmitted() throws Exception {
        CustomerListActivity2 list = openList();
        CustomerDetailsActivity details = openFromPeriod(list, "Green Pharmacy");
        ListView tabs = details.findViewById(R.id.sideOrgTabs);
        tabs.performItemClick(tabs.getChildAt(7), 7, 7);
        Host.waitFor(() -> false, 500);
        Host.clickMenu(details, R.id.itemNewEmpReq);
        android.app.Dialog editor = Host.dialogWith(R.id.textViewDesc);
        Host.select(editor.findViewById(R.id.spinnerType), "Complaint");
        ((android.widget.EditText) editor.findViewById(R.id.textViewDesc)).setText("Shelf space is short");
        editor.findViewById(R.id.submitButton).performClick();
        assertTrue(Host.waitFor(() -> Host.row("CustomerComment", "CommentText", "Shelf space is short") != null, 30_000));

        assertTrue(Host.waitFor(() -> Host.visibleTexts(details).contains("Shelf space is short"), 10_000));
        androidx.recyclerview.widget.RecyclerView cards = details.findViewById(R.id.RV);
        cards.getChildAt(0).findViewById(R.id.edit).performClick();
        editor = Host.dialogWith(R.id.textViewDesc);
        ((android.widget.EditText) editor.findViewById(R.id.textViewDesc)).setText("Shelf space is still short");
        editor.findViewById(R.id.submitButton).performClick();
        assertTrue(Host.waitFor(() -> Host.row("CustomerComment", "CommentText", "Shelf space is still short") != null, 30_000));
        // the screen is re-created with the comment's dialog open, and comes back on its first tab
        cards.getChildAt(0).findViewById(R.id.edit).performClick();
        Host.recreateWith(details, Host.dialogWith(R.id.textViewDesc));
    }

    @Test
    public void startVisitOpensTheCallScreenWithTheDoctor() throws Exception {
        CustomerDetailsActivity details = openCustomer(openList(), "Dr. Lina Khoury");
        Host.clickMenu(details, R.id.itemStart);
        Intent call = StartApp.nextScreen(details, 5_000);
        assertNotNull(call);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("0", call.getStringExtra("isOrganization"));
        assertEquals(11, call.getIntExtra("ClinicId", -1));
        assertNotNull(call.getSerializableExtra("Call"));
    }

    @Test
    public void addCallLogsAPastVisitOnThePickedDayAndStartStaysToday() throws Exception {
        CustomerDetailsActivity details = openCustomer(openList(), "Dr. Lina Khoury");
        CallActivity visit = addCall(details);
        String callId = visit.getCurrentCall().CallID;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        visit.findViewById(R.id.textViewVisitDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // the seed's window is 7 days: the 8th day back is not offered
        assertTrue(picker.getDatePicker().getMinDate() > System.currentTimeMillis() - 8 * 86_400_000L);
        // the day picked takes that day's plan: today's, then none 3 days back
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("plan-0001", visit.getCurrentCall().FK_CallPlanID);
        pick(visit, day);
        assertEquals(DateUtil.formatUIDate(day), ((TextView) visit.findViewById(R.id.textViewVisitDate)).getText().toString());

        VisitJobsTest.answerSurvey(visit);
        Host.clickMenu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> Host.row("Call", "CallID", callId) != null, 20_000));
        String day3 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        assertTrue(String.valueOf(Host.row("Call", "CallID", callId).get("CallDate")).startsWith(day3));
        // that day has no plan: the visit is not linked to today's
        assertNull(Host.row("Call", "CallID", callId).get("FK_CallPlanID"));
        ListView tabs = details.findViewById(R.id.sideTabs);
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        assertTrue(Host.waitFor(() -> Host.shows(details, DateUtil.formatUIDate(day)), 5_000));
        ListView calls = details.findViewById(R.id.lvDoctorCalls);
        int row = calls.getHeaderViewsCount();
        while (!Host.texts(calls.getAdapter().getView(row, null, calls)).contains(DateUtil.formatUIDate(day))) row++;
        assertTrue(Host.texts(calls.getAdapter().getView(row, null, calls)).contains("No"));
        calls.performItemClick(null, row, row);
        Activity info = StartApp.open(StartApp.nextScreen(details, 5_000));
        assertEquals(DateUtil.formatUIDate(day), ((TextView) info.findViewById(R.id.textViewVisitDate)).getText().toString());

        Host.clickMenu(details, R.id.itemStart);
        CallActivity today = (CallActivity) StartApp.open(StartApp.nextScreen(details, 5_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.reset();
        today.findViewById(R.id.textViewVisitDate).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(DateUtil.formatUIDate(new java.util.Date()), DateUtil.formatUIDate(today.getCurrentCall().CallDate));
        assertEquals("plan-0001", today.getCurrentCall().FK_CallPlanID);
    }

    /** Opens Add call from the customer's menu. */
    private static CallActivity addCall(CustomerDetailsActivity details) throws Exception {
        Host.clickMenu(details, R.id.itemAddCall);
        CallActivity visit = (CallActivity) StartApp.open(StartApp.nextScreen(details, 5_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return visit;
    }

    /** Picks the day in the visit's date dialog. */
    private static void pick(CallActivity visit, Calendar day) {
        visit.findViewById(R.id.textViewVisitDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Info page's planned label and icon. */
    private static void assertPlanned(CallActivity visit, boolean planned) {
        assertEquals(visit.getString(planned ? R.string.Planned : R.string.not_planned),
                ((TextView) visit.findViewById(R.id.textViewPlannedDate)).getText().toString());
        GradientDrawable icon = (GradientDrawable) ((ImageView) visit.findViewById(R.id.panedIconId)).getDrawable();
        GradientDrawable expected = (GradientDrawable) visit.getDrawable(planned ? R.drawable.green : R.drawable.unplanned);
        assertEquals(expected.getColor(), icon.getColor());
    }

    @Test
    public void addCallLinksThePlanMadeInTheCalendarAndTheInfoPageFollowsEachPick() throws Exception {
        Activity home = Host.loggedIn();
        CalendarActivity calendar = (CalendarActivity) Host.openTile(home, 1);
        RadCalendarView month = calendar.findViewById(R.id.calendarView);
        assertTrue(Host.waitFor(() -> !month.getEventAdapter().getEvents().isEmpty(), 30_000));
        shadowOf(calendar).clickMenuItem(R.id.menu_replan);
        month.performCellClick(DateUtil.removeTime(new java.util.Date()).getTime());
        Activity today = StartApp.open(StartApp.nextScreen(calendar, 5_000));
        ListView customers = today.findViewById(R.id.customerListListView);
        assertTrue(Host.waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0, 5_000));
        int row = 0;
        while (!String.join("|", Host.texts(customers.getAdapter().getView(row, null, customers))).contains("Samir")) row++;
        customers.getAdapter().getView(row, null, customers).findViewById(R.id.add_call_plan).performClick();
        String planId = CallPlanDAL.getCallPlans(DateUtil.formatDBDate(new java.util.Date())).stream()
                .filter(plan -> Integer.valueOf(2).equals(plan.FKDoctorID)).findFirst().get().CallPlanID;

        CustomerDetailsActivity details = openCustomer(openList(home), "Dr. Samir Aziz");
        CallActivity visit = addCall(details);
        String callId = visit.getCurrentCall().CallID;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        pick(visit, day);
        assertPlanned(visit, false);
        pick(visit, Calendar.getInstance());
        assertPlanned(visit, true);

        VisitJobsTest.answerSurvey(visit);
        Host.clickMenu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> Host.row("Call", "CallID", callId) != null, 20_000));
        assertEquals(planId, Host.row("Call", "CallID", callId).get("FK_CallPlanID"));
        assertEquals(1, ((Number) Host.row("Call", "CallID", callId).get("IsPlanned")).intValue());
        ListView tabs = details.findViewById(R.id.sideTabs);
        tabs.performItemClick(tabs.getChildAt(2), 2, 2);
        assertTrue(Host.waitFor(() -> Host.shows(details, DateUtil.formatUIDate(new java.util.Date())), 5_000));
        ListView calls = details.findViewById(R.id.lvDoctorCalls);
        assertTrue(Host.texts(calls.getAdapter().getView(calls.getHeaderViewsCount(), null, calls)).contains("Yes"));
    }

    @Test
    public void startVisitRefusesUnassignedCustomersAndFarLocationsPerGeoChecking() throws Exception {
        CustomerDetailsActivity details = openCustomer(openList(), "Dr. Lina Khoury");
        // the back-end sets GeoChecking; home's sync brings it down
        Activity home = Robolectric.buildActivity(LandingActivity.class).setup().get();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(32.5);
        far.setLongitude(36.5);
        MyApplication.userCurrentLocation = far;

        // a device clock behind the last sync: refused
        java.util.Date lastSync = MyApplication.setting.LastSyncDate;
        MyApplication.setting.LastSyncDate = new java.util.Date(System.currentTimeMillis() + 3_600_000);
        Host.clickMenu(details, R.id.itemStart);
        assertEquals(details.getString(R.string.incorrect_time_settings), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(StartApp.nextScreen(details, 500));
        MyApplication.setting.LastSyncDate = lastSync;

        // GeoChecking 0: too far stops the visit
        Host.setSetting(home, "GeoChecking", 0);
        Host.clickMenu(details, R.id.itemStart);
        assertEquals("Location error", latestTitle());
        assertNull(StartApp.nextScreen(details, 500));

        // GeoChecking 1: a warning, and Yes goes on to the visit
        Host.setSetting(home, "GeoChecking", 1);
        Host.clickMenu(details, R.id.itemStart);
        assertEquals("Location error", latestTitle());
        AlertDialog warn = latest();
        warn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(StartApp.nextScreen(details, 2_000));

        // GeoChecking 2: no question
        Host.setSetting(home, "GeoChecking", 2);
        ShadowDialog.reset();
        Host.clickMenu(details, R.id.itemStart);
        assertNotNull(StartApp.nextScreen(details, 2_000));
        assertNull(latest());

        // not assigned in the current period: refused before any location check
        DBAdapter.getDatabase().execSQL("delete from EmployeeCustomers where FK_DoctorClinicID = ?", new Object[]{11});
        Host.clickMenu(details, R.id.itemStart);
        assertEquals("Period validation", latestTitle());
        assertNull(StartApp.nextScreen(details, 500));
    }

    @Test
    public void resumeIsOfferedOnlyDuringAVisitAndBringsItBack() throws Exception {
        CustomerListActivity2 list = openList();
        android.view.Menu menu = shadowOf(list).getOptionsMenu();
        assertTrue(menu == null || !menu.findItem(R.id.itemResume).isVisible());
        CallActivity.isActive = true;
        try {
            list.invalidateOptionsMenu();
            Host.waitFor(() -> false, 100);
            assertTrue(shadowOf(list).getOptionsMenu().findItem(R.id.itemResume).isVisible());
            shadowOf(list).clickMenuItem(R.id.itemResume);
            Intent resume = StartApp.nextScreen(list, 2_000);
            assertEquals(CallActivity.class.getName(), resume.getComponent().getClassName());
            assertTrue((resume.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        } finally {
            CallActivity.isActive = false;
        }
    }

    @Test
    public void visitPanelOpensEveryTabAndADoctorNoteWithAPhotoReachesTheBackEnd() throws Exception {
        CustomerDetailsActivity details = openCustomer(openList(), "Dr. Lina Khoury");
        Host.clickMenu(details, R.id.itemStart);
        CallActivity visit = (CallActivity) StartApp.open(StartApp.nextScreen(details, 5_000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // CallActivity keeps this item hidden during a visit, as written; the click reaches its handler
        shadowOf(visit).clickMenuItem(R.id.itemDoctorDetails);
        Host.waitFor(() -> visit.findViewById(R.id.lvMenu) != null, 2_000);
        ListView tabs = visit.findViewById(R.id.lvMenu);
        // Every row the panel lists opens its tab; the last is the notes
        assertEquals(8, tabs.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            tabs.performItemClick(null, i, i);
            Host.waitFor(() -> false, 300);
            android.app.Fragment tab = visit.getFragmentManager().findFragmentByTag(
                    com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsFragment.class.getName());
            assertTrue("row " + i, tab != null && tab.getView() != null);
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(visit).clickMenuItem(R.id.itemAddComment);
        Host.waitFor(() -> false, 200);
        AlertDialog add = latest();
        assertEquals("Add Note", String.valueOf(shadowOf(add).getTitle()));
        ((android.widget.EditText) add.findViewById(R.id.etNote)).setText("Prefers morning visits");
        // the camera returns a thumbnail
        Intent capture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        add.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent started = shadowOf(visit).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        shadowOf(visit).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data",
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(Host.waitFor(() -> Host.server().rows("DoctorNote").stream()
                .anyMatch(r -> "Prefers morning visits".equals(r.get("Note")) && r.get("PhotoUrl") != null), 30_000));
    }
}
