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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPeriod;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.call.details.CallDetailsActivity;
import com.caltabex.pharmatool.call.details.CallDetailsProductFragment;
import com.caltabex.pharmatool.call.fragments.productFragment;
import com.caltabex.pharmatool.callProducts.ChildRecyclerViewrForCompetionAdapter;
import com.caltabex.pharmatool.callProducts.productsRecyclerViewAdapter;
import com.caltabex.pharmatool.fragments.CallDetailsFragment;
import com.caltabex.pharmatool.objects.StockItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The visit, from a customer's details screen to Done, Cancel and the read-only view. */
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
        Host.clickMenu(visit, R.id.itemNext);
        assertTrue(visit.getFragmentManager().findFragmentByTag(productFragment.class.getName()).isVisible());
    }

    @Test
    public void doneRefusesATickedProductWithoutFeedback() throws Exception {
        CallActivity visit = startVisit();
        RecyclerView products = productsPage(visit);
        productsRecyclerViewAdapter.callProductViewHolder first =
                (productsRecyclerViewAdapter.callProductViewHolder) products.findViewHolderForAdapterPosition(0);
        first.productCheckingContatniner.performClick();
        Host.clickMenu(visit, R.id.itemDone);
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
        first.moreTextView.performClick();
        RecyclerView competitors = first.childRecyclerViewForCompettion;
        Host.waitFor(() -> competitors.findViewHolderForAdapterPosition(0) != null, 5_000);
        ((ChildRecyclerViewrForCompetionAdapter.CompetitionHolder) competitors.findViewHolderForAdapterPosition(0)).competitionCheckBox.setChecked(true);
        Host.waitFor(() -> false, 300);
        answerSurvey(visit);
        Host.clickMenu(visit, R.id.itemDone);
        // CallProduct goes up after Call
        assertTrue("the call did not reach the back-end: " + ShadowToast.getTextOfLatestToast(),
                Host.waitFor(() -> row("CallProduct", "FK_CallID", callId) != null, 20_000));
        Map<String, Object> call = row("Call", "CallID", callId);
        assertNotNull(call.get("EndTime"));
        assertEquals(CallBusiness.CallStatus.Approved.code, ((Number) call.get("Status")).intValue());
        assertNotNull(row("CallProduct", "FK_CallID", callId).get("FK_LoyaltyLevelID"));
        Object callProduct = row("CallProduct", "FK_CallID", callId).get("CallProductID");
        assertTrue(Host.waitFor(() -> row("CallCompetitionProduct", "FK_CallProductID", callProduct) != null, 20_000));
        assertNotNull(row("CallCompetitionProduct", "FK_CallProductID", callProduct).get("CallCompetitionProductID"));
    }

    @Test
    public void cancelWithAReasonMarksTheVisitCancelled() throws Exception {
        CallActivity visit = startVisit();
        String callId = visit.getCurrentCall().CallID;
        Host.clickMenu(visit, R.id.itemCancel);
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
        Host.clickMenu(visit, R.id.itemDone);
        assertEquals(visit.getString(R.string.surveyError), ShadowToast.getTextOfLatestToast());
        assertFalse(visit.isFinishing());
        answerSurvey(visit);
        Host.clickMenu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> row("SurveyQuestionResponseHistory", "FK_CallID", callId) != null, 20_000));
    }

    @Test
    public void sampleFromStockIsLimitedToStockAndLotExpiryAndSyncedAtDone() throws Exception {
        // lots expiring within 30 days are locked: Dermasoft's only stocked lot expires in 20
        Activity home = Host.loggedIn();
        Host.setSetting(home, "LotExpiryLock", 30);
        try {
            CallActivity visit = start(openCustomer(home, false, row -> row.FK_DoctorClinicID != null));
            String callId = visit.getCurrentCall().CallID;
            page(visit, "Samples");
            Spinner items = visit.findViewById(R.id.samplesNameSpinner);
            List<String> offered = new ArrayList<>();
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                offered.add(((Map.Entry<String, StockItem>) items.getAdapter().getItem(i)).getValue().getName());
            }
            assertTrue(offered.toString(), offered.stream().anyMatch(name -> name.startsWith("Cardiovex")));
            assertFalse(offered.toString(), offered.stream().anyMatch(name -> name.startsWith("Dermasoft")));

            EditText quantity = visit.findViewById(R.id.samplesQuantityEditText);
            quantity.setText("99999");
            visit.findViewById(R.id.samplesAddButton).performClick();
            assertEquals(visit.getString(R.string.unablevalue), ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < offered.size(); i++) if (offered.get(i).startsWith("Cardiovex")) items.setSelection(i);
            Host.waitFor(() -> false, 300);
            assertTrue(Host.shows(visit, "LOT-101"));
            quantity.setText("2");
            visit.findViewById(R.id.samplesAddButton).performClick();
            answerSurvey(visit);
            Host.clickMenu(visit, R.id.itemDone);
            // the items go up after their transaction
            assertTrue(Host.waitFor(() -> row("SampleTransaction", "FK_CallID", callId) != null
                    && row("SampleTransactionItem", "FK_SampleTransactionID",
                    row("SampleTransaction", "FK_CallID", callId).get("SampleTransactionID")) != null, 20_000));
            Object transaction = row("SampleTransaction", "FK_CallID", callId).get("SampleTransactionID");
            assertEquals(2, ((Number) row("SampleTransactionItem", "FK_SampleTransactionID", transaction).get("Quantity")).intValue());
        } finally {
            Host.setSetting(home, "LotExpiryLock", 0);
        }
    }

    @Test
    public void doctorAndAccountSurveysOfAHospitalVisitAreRequiredAndBothSyncedAtDone() throws Exception {
        // City Hospital with its doctor picked: the survey is due for her and on the account
        Activity details = openCustomer(Host.loggedIn(), true, row -> Integer.valueOf(21).equals(row.FK_OrganizationID));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        CallActivity visit = startWithFirstDoctor(details);
        String callId = visit.getCurrentCall().CallID;
        Host.clickMenu(visit, R.id.itemDone);
        assertEquals(visit.getString(R.string.surveyError), ShadowToast.getTextOfLatestToast());
        assertFalse(visit.isFinishing());
        answerSurvey(visit);
        answerSurvey(visit, "Survey on account", "34");
        Host.clickMenu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> row("SurveyQuestionResponseHistory", "FK_CallID", callId) != null, 20_000));
        List<String> about = new ArrayList<>();
        for (Map<String, Object> answer : Host.server().rows("SurveyQuestionResponseHistory")) {
            if (callId.equals(answer.get("FK_CallID"))) about.add(answer.get("FK_DoctorID") + "/" + answer.get("FK_OrganizationID"));
        }
        about.sort(null);
        // two questions each for Dr. Lina Khoury and for the hospital
        assertEquals(List.of("1/null", "1/null", "null/21", "null/21"), about);
        assertTrue(Host.waitFor(() -> Host.server().rows("SurveyQuestionResponse").stream().filter(r -> callId.equals(r.get("FK_CallID"))).count() == 4, 20_000));
        // the next visit starts each survey from its own last answers
        CallActivity next = startWithFirstDoctor(details);
        for (EditText answer : surveyFields(next, "Survey")) assertEquals("12", answer.getText().toString());
        for (EditText answer : surveyFields(next, "Survey on account")) assertEquals("34", answer.getText().toString());
    }

    /** Start on a hospital's details screen, with the first of its doctors picked: the visit. */
    private static CallActivity startWithFirstDoctor(Activity details) throws Exception {
        Host.clickMenu(details, R.id.itemStart);
        Intent pick = StartApp.nextScreen(details, 5_000);
        Activity doctors = StartApp.open(pick);
        ListView list = doctors.findViewById(R.id.lvBranchDoctors);
        list.getAdapter().getView(0, null, list).findViewById(R.id.lvCheckBox).performClick();
        doctors.findViewById(R.id.okBtn).performClick();
        shadowOf(details).receiveResult(pick, shadowOf(doctors).getResultCode(), shadowOf(doctors).getResultIntent());
        return (CallActivity) StartApp.open(StartApp.nextScreen(details, 5_000));
    }

    @Test
    public void commentAddedInAVisitReachesTheBackEndWithTheVisitAtDone() throws Exception {
        CallActivity visit = startVisit();
        String callId = visit.getCurrentCall().CallID;
        page(visit, "Comments");
        Host.clickMenu(visit, R.id.itemNewEmpReq);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewDesc) != null, 5_000);
        android.app.Dialog editor = ShadowDialog.getLatestDialog();
        Spinner types = editor.findViewById(R.id.spinnerType);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equals("Complaint")) types.setSelection(i);
        }
        ((EditText) editor.findViewById(R.id.textViewDesc)).setText("Asks for patient leaflets");
        editor.findViewById(R.id.submitButton).performClick();
        assertTrue(Host.waitFor(() -> Host.visibleTexts(visit).contains("Asks for patient leaflets"), 5_000));
        // kept with the visit: nothing goes up before Done
        assertFalse(Host.waitFor(() -> row("CustomerComment", "FK_CallID", callId) != null, 2_000));
        answerSurvey(visit);
        Host.clickMenu(visit, R.id.itemDone);
        assertTrue(Host.waitFor(() -> row("CustomerComment", "FK_CallID", callId) != null, 20_000));
        Map<String, Object> comment = row("CustomerComment", "FK_CallID", callId);
        assertEquals("Asks for patient leaflets", comment.get("CommentText"));
        assertEquals(6, ((Number) comment.get("FK_TypeID")).intValue());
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
        Host.clickMenu(visit, R.id.itemSetClinicLocation);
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
        Host.clickMenu(visit, R.id.itemDone);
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
        Host.clickMenu(visit, R.id.itemDone);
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
    static void answerSurvey(CallActivity visit) {
        answerSurvey(visit, "Survey", "12");
    }

    /** Fills every question of the survey on the visit page with this title. */
    private static void answerSurvey(CallActivity visit, String title, String text) {
        for (EditText answer : surveyFields(visit, title)) answer.setText(text);
    }

    /** The answer fields of the survey on the visit page with this title. */
    private static List<EditText> surveyFields(CallActivity visit, String title) {
        page(visit, title);
        List<EditText> answers = new ArrayList<>();
        collect(visit.findViewById(R.id.mainBodyRelativeLayout), EditText.class, answers);
        assertFalse(answers.isEmpty());
        return answers;
    }

    /** The views of the type that are shown (hidden pages left out). */
    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (view.getVisibility() != View.VISIBLE) return;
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

    /**
     * Home tile 0 -> the customer list row that passes the test: the customer's details screen.
     * The list opens on today's customers; allCustomers flips it to the day view of every one.
     */
    private static Activity openCustomer(Activity home, boolean allCustomers,
            Predicate<VW_EmployeeCustomerPeriod> which) throws Exception {
        Activity list = Host.openTile(home, 0);
        ListView rows = Host.find(list.getWindow().getDecorView(), ListView.class);
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10_000);
        if (allCustomers) list.findViewById(R.id.switchPeriod).performClick();
        int[] at = {-1};
        Host.waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object row = rows.getAdapter().getItem(i);
                if (row instanceof VW_EmployeeCustomerPeriod && which.test((VW_EmployeeCustomerPeriod) row)) return (at[0] = i) >= 0;
            }
            return false;
        }, 10_000);
        assertTrue("no such customer in the list", at[0] >= 0);
        rows.performItemClick(null, at[0], at[0]);
        return StartApp.open(StartApp.nextScreen(list, 5_000));
    }

    /** Home tile 0 -> the first doctor row of the customer list: the doctor's details screen. */
    private static Activity openDoctor() throws Exception {
        return openCustomer(Host.loggedIn(), false, row -> row.FK_DoctorClinicID != null);
    }

    /** Home tile 0 -> the first doctor row -> details -> Start: the visit screen. */
    private static CallActivity startVisit() throws Exception {
        return start(openDoctor());
    }

    /** Start on a customer's details screen: the visit screen. */
    private static CallActivity start(Activity details) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.clickMenu(details, R.id.itemStart);
        Intent next = StartApp.nextScreen(details, 5_000);
        assertNotNull("Start did not open the visit: " + ShadowToast.getTextOfLatestToast() + " "
                + (ShadowDialog.getLatestDialog() == null ? ""
                : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())), next);
        return (CallActivity) StartApp.open(next);
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof android.widget.TextView) into.add(String.valueOf(((android.widget.TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
