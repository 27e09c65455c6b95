package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.activities.CustomerReqObjecActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Customer requests and objectives outside visits, from the home tiles. */
// a tall screen, so that every card of a list is laid out
@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner.class)
public class RequestsJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Tile 2 lists the requests of the status picked in the left menu. */
    @Test
    public void requestsTileListsRequestsByStatus() throws Exception {
        Activity screen = Host.openTile(Host.loggedIn(), 2);
        assertTrue(screen instanceof CustomerReqObjecActivity);
        pickStatus(screen, 1); // Pending
        assertTrue(shows(screen, "Sponsor a seat at the symposium"));
        assertFalse(Host.visibleTexts(screen).contains("Samples for the ward"));
        pickStatus(screen, 2); // Approved
        assertTrue(shows(screen, "Samples for the ward"));
        assertFalse(Host.visibleTexts(screen).contains("Sponsor a seat at the symposium"));
    }

    /** Tile 3 lists the objectives of the status picked. */
    @Test
    public void objectivesTileListsObjectivesByStatus() throws Exception {
        Activity screen = Host.openTile(Host.loggedIn(), 3);
        assertTrue(shows(screen, "Raise Pedicalm prescriptions")); // Open, the first row
        assertFalse(Host.visibleTexts(screen).contains("Place Dermasoft on the shelf"));
        pickStatus(screen, 1); // Completed
        assertTrue(shows(screen, "Place Dermasoft on the shelf"));
        assertFalse(Host.visibleTexts(screen).contains("Raise Pedicalm prescriptions"));
    }

    /** The filter menu narrows the list to one type; the sort menu orders by request date. */
    @Test
    public void filterByTypeAndSortByDate() throws Exception {
        Activity screen = Host.openTile(Host.loggedIn(), 2);
        pickStatus(screen, 1); // Pending: a Sponsorship (4 days old) and a Medical samples one (1 day)
        assertTrue(shows(screen, "Posters for the waiting room"));
        assertEquals(List.of("Posters for the waiting room", "Sponsor a seat at the symposium"), descriptions(screen));

        // the sort and filter dialogs come back when the screen is re-created, and act on its list
        Host.clickMenu(screen, R.id.itemSortEmpReq);
        Dialog sort = Host.recreateWith(screen, Host.dialogWith(R.id.sortBySpinner));
        Activity sorted = sort.getOwnerActivity();
        ((Spinner) sort.findViewById(R.id.sortBySpinner)).setSelection(0); // request date
        ((android.widget.RadioGroup) sort.findViewById(R.id.sortDirectionGroup)).check(R.id.sortAscending);
        sort.findViewById(R.id.applyButton).performClick();
        pickStatus(sorted, 1); // the re-created screen starts on Draft
        assertTrue(Host.waitFor(() -> descriptions(sorted).equals(
                List.of("Sponsor a seat at the symposium", "Posters for the waiting room")), 10_000));

        Host.clickMenu(sorted, R.id.ItemEmpReqFilter);
        Dialog filter = Host.recreateWith(sorted, Host.dialogWith(R.id.typeSpinner));
        Activity filtered = filter.getOwnerActivity();
        Spinner types = filter.findViewById(R.id.typeSpinner);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equals("Sponsorship")) types.setSelection(i);
        }
        filter.findViewById(R.id.applyButton).performClick();
        pickStatus(filtered, 1);
        assertTrue(Host.waitFor(() -> descriptions(filtered).equals(List.of("Sponsor a seat at the symposium")), 10_000));
    }

    /** A draft request is edited, saved and submitted from the list; the back-end receives the draft, then the pending request. */
    @Test
    public void editAndSubmitDraftRequestReachesBackEnd() throws Exception {
        Activity screen = Host.openTile(Host.loggedIn(), 2); // Draft is the first status
        assertTrue(shows(screen, "Detail aids for the clinic"));
        card(screen, "Detail aids for the clinic").findViewById(R.id.edit).performClick();
        // the editor comes back when the screen is re-created
        Dialog editor = Host.recreateWith(screen, Host.dialogWith(R.id.textViewDesc));
        Activity edited = editor.getOwnerActivity();
        ((EditText) editor.findViewById(R.id.textViewDesc)).setText("Detail aids and leaflets");
        editor.findViewById(R.id.submitButton).performClick(); // refused: a request needs a product
        assertEquals(edited.getString(R.string.checkOnMandatoryFields), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing());
        ((android.widget.CheckBox) editor.findViewById(R.id.allProductsCB)).setChecked(true);
        editor.findViewById(R.id.saveButton).performClick(); // the draft reaches the back-end too
        assertTrue(Host.waitFor(() -> Host.row("CustomerRequest", "RequestDescription", "Detail aids and leaflets") != null
                && Host.row("CustomerRequestProduct", "FK_CustomerRequestID", "creq-0003") != null, 30_000));
        assertTrue(shows(edited, "Detail aids and leaflets"));
        card(edited, "Detail aids and leaflets").findViewById(R.id.edit).performClick();
        Host.dialogWith(R.id.submitButton).findViewById(R.id.submitButton).performClick();
        assertTrue(Host.waitFor(() -> {
            Map<String, Object> row = Host.row("CustomerRequest", "CustomerRequestID", "creq-0003");
            return row != null && ((Number) row.get("ApprovalStatus")).intValue() == 1;
        }, 30_000));
        pickStatus(edited, 1);
        assertTrue(shows(edited, "Detail aids and leaflets"));
    }

    /** A request with its products and a target date is added from a doctor's requests tab and reaches the back-end. */
    @Test
    public void addRequestFromDoctorDetailsReachesBackEnd() throws Exception {
        Activity home = Host.loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity list = Host.openTile(home, 0);
        ListView rows = list.findViewById(R.id.customerListListView);
        assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10_000));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (String.join("|", Host.texts(row)).contains("Dr. Lina Khoury")) {
                rows.performItemClick(row, i, i);
                break;
            }
        }
        Activity details = StartApp.open(StartApp.nextScreen(list, 5_000));
        ListView tabs = details.findViewById(R.id.sideTabs);
        tabs.performItemClick(tabs.getChildAt(7), 7, 7); // requests
        Host.waitFor(() -> false, 500);

        Host.clickMenu(details, R.id.itemNewEmpReq);
        Dialog editor = Host.dialogWith(R.id.textViewDesc);
        Spinner types = editor.findViewById(R.id.spinnerType);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equals("Sponsorship")) types.setSelection(i);
        }
        ((EditText) editor.findViewById(R.id.textViewDesc)).setText("Lunch and learn");
        ((EditText) editor.findViewById(R.id.budgetryCostEditText)).setText("120");
        editor.findViewById(R.id.targetDelvDate).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.add(java.util.Calendar.DAY_OF_MONTH, 20);
        picker.updateDate(due.get(java.util.Calendar.YEAR), due.get(java.util.Calendar.MONTH), due.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !picker.isShowing(), 2_000);
        ((android.widget.CheckBox) editor.findViewById(R.id.allProductsCB)).setChecked(true);
        Host.addPhoto(details, editor.findViewById(R.id.attachmentsControllerView));
        editor.findViewById(R.id.submitButton).performClick();

        assertTrue(Host.waitFor(() -> Host.row("CustomerRequest", "RequestDescription", "Lunch and learn") != null, 30_000));
        Map<String, Object> added = Host.row("CustomerRequest", "RequestDescription", "Lunch and learn");
        String id = String.valueOf(added.get("CustomerRequestID"));
        assertEquals(1, ((Number) added.get("ApprovalStatus")).intValue());
        assertEquals(1, ((Number) added.get("FK_DoctorID")).intValue());
        assertTrue(Host.waitFor(() -> Host.row("CustomerRequestProduct", "FK_CustomerRequestID", id) != null, 10_000));
        // the photo: its attachment row and, through the upload service, its file
        assertTrue(Host.waitFor(() -> Host.row("EntityAttachment", "FK_InstanceID", id) != null, 10_000));
        Map<String, Object> attachment = Host.row("EntityAttachment", "FK_InstanceID", id);
        assertEquals(8, ((Number) attachment.get("FK_EntityID")).intValue());
        String url = String.valueOf(attachment.get("PathUrl"));
        assertTrue(url.contains("Uploads/CustomerRequests/" + id + "/"));
        assertTrue(Host.waitFor(() -> Host.uploaded(url.substring(url.indexOf("Uploads"))), 30_000));
    }

    /** Complete, re-open and cancel an objective; each change reaches the back-end. A draft request is deleted there too, with its products. */
    @Test
    public void statusChangesReachBackEnd() throws Exception {
        Activity screen = Host.openTile(Host.loggedIn(), 3);
        assertTrue(shows(screen, "Raise Pedicalm prescriptions"));
        card(screen, "Raise Pedicalm prescriptions").findViewById(R.id.complete).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> status("cobj-1001") == 1, 30_000));

        pickStatus(screen, 1); // Completed
        assertTrue(shows(screen, "Raise Pedicalm prescriptions"));
        card(screen, "Raise Pedicalm prescriptions").findViewById(R.id.open).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> status("cobj-1001") == 0, 30_000));

        pickStatus(screen, 0);
        assertTrue(shows(screen, "Raise Pedicalm prescriptions"));
        card(screen, "Raise Pedicalm prescriptions").findViewById(R.id.cancel).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> status("cobj-1001") == 2, 30_000));

        screen.finish();
        Activity requests = Host.openTile(Host.loggedIn(), 2);
        assertTrue(shows(requests, "Congress registration"));
        card(requests, "Congress registration").findViewById(R.id.edit).performClick(); // give it products first
        Dialog editor = Host.dialogWith(R.id.allProductsCB);
        ((android.widget.CheckBox) editor.findViewById(R.id.allProductsCB)).setChecked(true);
        editor.findViewById(R.id.saveButton).performClick();
        assertTrue(Host.waitFor(() -> Host.row("CustomerRequestProduct", "FK_CustomerRequestID", "creq-0004") != null, 30_000));
        card(requests, "Congress registration").findViewById(R.id.delete).performClick();
        confirm();
        assertTrue(Host.waitFor(() -> Host.row("CustomerRequest", "CustomerRequestID", "creq-0004") == null
                && Host.row("CustomerRequestProduct", "FK_CustomerRequestID", "creq-0004") == null, 30_000));
        assertFalse(Host.visibleTexts(requests).contains("Congress registration"));
    }

    private static int status(String objectiveId) {
        Map<String, Object> row = Host.row("CustomerObjective", "CustomerObjectiveID", objectiveId);
        return row == null ? -1 : ((Number) row.get("Status")).intValue();
    }

    /** Presses OK on the confirm dialog showing. */
    static void confirm() {
        Host.waitFor(() -> false, 200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickStatus(Activity screen, int position) {
        ListView menu = screen.findViewById(R.id.leftMenu);
        menu.performItemClick(menu.getChildAt(position), position, menu.getItemIdAtPosition(position));
        Host.waitFor(() -> false, 500);
    }

    private static boolean shows(Activity screen, String text) {
        return Host.waitFor(() -> Host.visibleTexts(screen).contains(text), 10_000);
    }

    /** The descriptions of the cards, top to bottom. */
    private static List<String> descriptions(Activity screen) {
        List<String> texts = new java.util.ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.RV);
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.desc)).getText().toString());
        }
        return texts;
    }

    private static View card(Activity screen, String description) {
        RecyclerView list = screen.findViewById(R.id.RV);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((TextView) card.findViewById(R.id.desc)).getText().toString().equals(description)) return card;
        }
        throw new AssertionError("no card " + description);
    }
}
