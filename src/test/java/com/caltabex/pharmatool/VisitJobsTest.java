package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.call.details.CallDetailsActivity;
import com.caltabex.pharmatool.call.details.CallDetailsProductFragment;
import com.caltabex.pharmatool.call.fragments.productFragment;
import com.caltabex.pharmatool.callProducts.productsRecyclerViewAdapter;
import com.caltabex.pharmatool.fragments.CallDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs V0-V13: the visit, from a doctor's details screen to Done, Cancel and the read-only view. */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void startVisitShowsTheLeftMenuAndTheInfoPage() throws Exception {
        CallActivity visit = startVisit();
        assertTrue(visit.getTitle().toString().startsWith("Visit [Dr. Lina Khoury]"));
        ListView menu = visit.findViewById(R.id.lvCallMenu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(String.valueOf(menu.getAdapter().getItem(i)));
        // the optional pages due for this doctor: stock, a survey, an invitation, signatures on
        assertEquals(List.of("Info", "Products", "Samples", "Survey", "Events", "Signature",
                "Customer requests", "Comments", "Objectives"), titles);
        assertTrue(visit.getFragmentManager().findFragmentByTag(CallDetailsFragment.class.getName()).isVisible());
        menu(visit, R.id.itemNext);
        assertTrue(visit.getFragmentManager().findFragmentByTag(productFragment.class.getName()).isVisible());
    }

    @Test
    public void doneRefusesATickedProductWithoutFeedback() throws Exception {
        CallActivity visit = startVisit();
        RecyclerView products = productsPage(visit);
        productsRecyclerViewAdapter.callProductViewHolder first =
                (productsRecyclerViewAdapter.callProductViewHolder) products.findViewHolderForAdapterPosition(0);
        first.productCheckingContatniner.performClick();
        menu(visit, R.id.itemDone);
        assertEquals(first.productName.getText() + " is missing feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(visit.isFinishing());
    }

    @Test
    public void doneSavesTheVisitAndSyncsItToTheBackEnd() throws Exception {
        CallActivity visit = startVisit();
        String callId = visit.getCurrentCall().CallID;
        RecyclerView products = productsPage(visit);
        productsRecyclerViewAdapter.callProductViewHolder first =
                (productsRecyclerViewAdapter.callProductViewHolder) products.findViewHolderForAdapterPosition(0);
        first.productCheckingContatniner.performClick();
        first.feedBackSpinner.setSelection(2);
        Host.waitFor(() -> false, 300);
        answerSurvey(visit);
        menu(visit, R.id.itemDone);
        assertTrue("the call did not reach the back-end: " + ShadowToast.getTextOfLatestToast(),
                Host.waitFor(() -> row("Call", "CallID", callId) != null, 20_000));
        Map<String, Object> call = row("Call", "CallID", callId);
        assertNotNull(call.get("EndTime"));
        assertEquals(CallBusiness.CallStatus.Approved.code, ((Number) call.get("Status")).intValue());
        Map<String, Object> product = row("CallProduct", "FK_CallID", callId);
        assertNotNull(product);
        assertNotNull(product.get("FK_LoyaltyLevelID"));
    }

    @Test
    public void cancelWithAReasonMarksTheVisitCancelled() throws Exception {
        CallActivity visit = startVisit();
        String callId = visit.getCurrentCall().CallID;
        menu(visit, R.id.itemCancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent choose = StartApp.nextScreen(visit, 5_000);
        Activity reasons = StartApp.open(choose);
        RadioGroup group = reasons.findViewById(R.id.rgReasons);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        reasons.findViewById(R.id.okBtn).performClick();
        shadowOf(visit).receiveResult(choose, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        assertTrue(Host.waitFor(() -> row("Call", "CallID", callId) != null, 20_000));
        Map<String, Object> call = row("Call", "CallID", callId);
        assertEquals(CallBusiness.CallStatus.Cancelled.code, ((Number) call.get("Status")).intValue());
        assertEquals(group.getChildAt(1).getTag(), ((Number) call.get("FK_CancelCallReasonID")).intValue());
    }

    @Test
    public void doneIsBlockedUntilTheSurveyIsAnswered() throws Exception {
        CallActivity visit = startVisit();
        String callId = visit.getCurrentCall().CallID;
        menu(visit, R.id.itemDone);
        assertEquals(visit.getString(R.string.surveyError), ShadowToast.getTextOfLatestToast());
        assertFalse(visit.isFinishing());
        answerSurvey(visit);
        menu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> row("SurveyQuestionResponseHistory", "FK_CallID", callId) != null, 20_000));
    }

    @Test
    public void sampleFromStockIsLimitedToStockAndSyncedAtDone() throws Exception {
        CallActivity visit = startVisit();
        String callId = visit.getCurrentCall().CallID;
        page(visit, "Samples");
        EditText quantity = visit.findViewById(R.id.samplesQuantityEditText);
        quantity.setText("99999");
        visit.findViewById(R.id.samplesAddButton).performClick();
        assertEquals(visit.getString(R.string.unablevalue), ShadowToast.getTextOfLatestToast());
        quantity.setText("2");
        visit.findViewById(R.id.samplesAddButton).performClick();
        answerSurvey(visit);
        menu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> row("SampleTransactionItem", "Quantity", 2) != null, 20_000));
        assertNotNull(row("SampleTransaction", "FK_CallID", callId));
    }

    @Test
    public void setClinicLocationStoresTheFixOnTheClinic() throws Exception {
        CallActivity visit = startVisit();
        shadowOf((LocationManager) visit.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.5);
        fix.setLongitude(35.25);
        fix.setTime(System.currentTimeMillis());
        MyApplication.userCurrentLocation = fix;
        menu(visit, R.id.itemSetClinicLocation);
        assertEquals("Location Set", ShadowToast.getTextOfLatestToast());
        android.database.Cursor c = DBAdapter.getDatabase().rawQuery(
                "select Latitude, Longitude from DoctorClinic where DoctorClinicID = ?",
                new String[]{String.valueOf(visit.getCurrentCall().FKDoctorClinic)});
        assertTrue(c.moveToFirst());
        assertEquals(32.5, c.getDouble(0), 1e-9);
        assertEquals(35.25, c.getDouble(1), 1e-9);
        c.close();
    }

    @Test
    public void openingAPresentationMarksItAndOpensAViewer() throws Exception {
        CallActivity visit = startVisit();
        RecyclerView products = productsPage(visit);
        productsRecyclerViewAdapter.callProductViewHolder first =
                (productsRecyclerViewAdapter.callProductViewHolder) products.findViewHolderForAdapterPosition(0);
        RecyclerView presentations = first.childRecyclerViewForPresentation;
        Host.waitFor(() -> presentations.findViewHolderForAdapterPosition(0) != null, 5_000);
        presentations.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(visit).getNextStartedActivity();
        assertNotNull("no viewer opened: " + ShadowToast.getTextOfLatestToast(), viewer);
        assertEquals(1, count("select count(*) from CallProductPresentation where FK_CallProductID in "
                + "(select CallProductID from CallProduct where FK_CallID = ?)", visit.getCurrentCall().CallID));
    }

    @Test
    public void signatureIsStoredOnTheCallAndQueuedForUpload() throws Exception {
        CallActivity visit = startVisit();
        String callId = visit.getCurrentCall().CallID;
        page(visit, "Signature");
        View pad = visit.findViewById(R.id.mySignature);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 30, 0));
        answerSurvey(visit);
        menu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> row("Call", "CallID", callId) != null, 20_000));
        Object url = row("Call", "CallID", callId).get("PathUrl");
        assertNotNull(url);
        assertEquals(1, count("select count(*) from FileDownloadManagment where URL = ?", String.valueOf(url)));
    }

    @Test
    public void eventInvitationResponseIsSavedAtDone() throws Exception {
        CallActivity visit = startVisit();
        page(visit, "Events");
        RecyclerView events = visit.findViewById(R.id.eventsRecyclerViewer);
        Host.waitFor(() -> events.findViewHolderForAdapterPosition(0) != null, 5_000);
        android.widget.Spinner response = events.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.spEventResponse);
        response.setSelection(1);
        Host.waitFor(() -> false, 300);
        answerSurvey(visit);
        menu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> {
            Map<String, Object> invitation = row("EventAttendee", "EventAttendeeID", 2);
            return invitation != null && invitation.get("InvitationResponse") != null
                    && ((Number) invitation.get("InvitationResponse")).intValue() == 0;
        }, 20_000));
    }

    @Test
    public void finishedVisitOpensReadOnlyFromTheDoctorsCalls() throws Exception {
        Activity details = openDoctor();
        ListView tabs = details.findViewById(R.id.sideTabs);
        tabs.performItemClick(null, 2, 2);
        Host.waitFor(() -> false, 300);
        ListView calls = details.findViewById(R.id.lvDoctorCalls);
        int first = calls.getHeaderViewsCount();
        Host.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() > first, 5_000);
        calls.performItemClick(null, first, first);
        Activity visit = StartApp.open(StartApp.nextScreen(details, 5_000));
        assertTrue(visit instanceof CallDetailsActivity);
        assertTrue(visit.getTitle().toString().startsWith("Visit [Dr. Lina Khoury]"));
        assertNotNull(visit.getFragmentManager().findFragmentByTag(CallDetailsProductFragment.class.getName()));
        assertNull(visit.getFragmentManager().findFragmentByTag(productFragment.class.getName()));
        assertTrue(visit.getFragmentManager().findFragmentByTag(CallDetailsFragment.class.getName()).isVisible());
    }

    /** Opens the visit page whose left menu row has this title. */
    private static void page(CallActivity visit, String title) {
        ListView menu = visit.findViewById(R.id.lvCallMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
                Host.waitFor(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("no page " + title);
    }

    /** Fills every question of the visit's survey page. */
    private static void answerSurvey(CallActivity visit) {
        page(visit, "Survey");
        ViewGroup questions = visit.findViewById(R.id.llSurveyQuestions);
        List<EditText> answers = new ArrayList<>();
        collect(questions, EditText.class, answers);
        assertFalse(answers.isEmpty());
        for (EditText answer : answers) answer.setText("12");
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, into);
        }
    }

    /** The Products page of the left menu, with its product cards laid out. */
    private static RecyclerView productsPage(CallActivity visit) {
        page(visit, "Products");
        RecyclerView[] list = new RecyclerView[1];
        Host.waitFor(() -> (list[0] = visit.findViewById(R.id.parentRecyclerViewer)) != null
                && list[0].findViewHolderForAdapterPosition(0) != null, 5_000);
        assertNotNull("no product cards", list[0].findViewHolderForAdapterPosition(0));
        return list[0];
    }

    private static int count(String sql, String arg) {
        android.database.Cursor c = DBAdapter.getDatabase().rawQuery(sql, new String[]{arg});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private static Map<String, Object> row(String table, String column, Object value) {
        for (Map<String, Object> row : Host.server().rows(table)) {
            if (String.valueOf(value).equalsIgnoreCase(String.valueOf(row.get(column)))) return row;
        }
        return null;
    }

    /** Home tile 0 -> the first doctor row of the customer list: the doctor's details screen. */
    private static Activity openDoctor() throws Exception {
        Activity home = Host.loggedIn();
        GridView grid = find(home.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity list = StartApp.open(StartApp.nextScreen(home, 5_000));
        ListView rows = find(list.getWindow().getDecorView(), ListView.class);
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10_000);
        int doctorRow = -1;
        for (int i = 0; i < rows.getAdapter().getCount() && doctorRow < 0; i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPeriod
                    && ((com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPeriod) row).FK_DoctorClinicID != null) {
                doctorRow = i;
            }
        }
        assertTrue("no doctor row in the customer list", doctorRow >= 0);
        rows.performItemClick(null, doctorRow, doctorRow);
        return StartApp.open(StartApp.nextScreen(list, 5_000));
    }

    /** Home tile 0 -> the first doctor row -> details -> Start: the visit screen. */
    private static CallActivity startVisit() throws Exception {
        Activity details = openDoctor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        menu(details, R.id.itemStart);
        Intent next = StartApp.nextScreen(details, 5_000);
        assertNotNull("Start did not open the visit: " + ShadowToast.getTextOfLatestToast() + " "
                + (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null ? ""
                : texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())), next);
        CallActivity visit = (CallActivity) StartApp.open(next);
        return visit;
    }

    /** Taps a menu item, a second after any earlier tap (the screens ignore double taps). */
    private static void menu(Activity screen, int id) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1100));
        shadowOf(screen).clickMenuItem(id);
        Host.waitFor(() -> false, 200);
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof android.widget.TextView) into.add(String.valueOf(((android.widget.TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
