package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.EmployeeRequest;
import com.caltabex.pharmatool.DAL.Objects.FileDownloadManagment;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.account.MyAccountActivity;
import com.caltabex.pharmatool.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Leaves, activities, employee requests and my account, from home
 * tile 11 and the side list of the account screen.
 */
@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    /** A new full name is saved and synced back as SystemUser. */
    @Test
    public void editMyNameSyncsBack() throws Exception {
        Activity screen = openAccountRow(0);
        EditText name = screen.findViewById(R.id.myAccountFullNameEditText);
        assertEquals("Rami Haddad", name.getText().toString());
        name.setText("Rami K. Haddad");
        screen.findViewById(R.id.savePersonalInfoBtn).performClick();
        assertEquals("Info Changed Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> "Rami K. Haddad".equals(
                Host.row("SystemUser", "UserID", "1").get("FullName")), 30_000));
    }

    /** A camera picture becomes the avatar, is synced and uploaded; removing it deletes it and its URL there. */
    @Test
    public void changeAndRemoveAvatar() throws Exception {
        Activity screen = openAccountRow(0);
        screen.findViewById(R.id.change_avatar).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0); // from camera
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, photo);
        java.io.File avatar = new java.io.File(com.caltabex.pharmatool.util.UploadUtil.uploadFolderPath, "Uploads/UserAvatars/1.png");
        byte[] seeded = Host.server().file("Uploads/UserAvatars/1.png");
        // and the upload service has worked through its queue (else it marks the files kept again after the removal below)
        assertTrue(Host.waitFor(() -> Host.uploaded("Uploads/UserAvatars/1.png")
                && !java.util.Arrays.equals(seeded, Host.server().file("Uploads/UserAvatars/1.png"))
                && new FileDownloadManagment().loadByQuery("ToUpload = ?", new Object[]{1}).isEmpty(), 90_000));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(avatar.toPath()), Host.server().file("Uploads/UserAvatars/1.png")));

        screen.findViewById(R.id.remove_avatar).performClick();
        assertTrue(Host.waitFor(() -> !Host.uploaded("Uploads/UserAvatars/1.png")
                && Host.row("SystemUser", "UserID", "1").get("ProfilePhotoUrl") == null, 90_000));
    }

    /** The new password is synced back; the back-end then authenticates with it. */
    @Test
    public void changePasswordThenBackEndAcceptsIt() throws Exception {
        Activity screen = openAccountRow(1);
        fillPassword(screen, "pass123", "newpass9", "newpass9");
        assertTrue(Host.waitFor(() -> "Password Changed Successfully".equals(ShadowToast.getTextOfLatestToast()), 30_000));
        // the next login, offline against the local DB or at the back-end, takes only the new one
        assertTrue(SystemUserDAL.isCorrectPwd("newpass9"));
        assertTrue(authenticates("rep1", "newpass9"));
        assertFalse(authenticates("rep1", "pass123"));
    }

    /** Password rules: length, current password, confirmation; a failed sync puts the old password back. */
    @Test
    public void passwordRulesAndFailedSync() throws Exception {
        Activity screen = openAccountRow(1);
        fillPassword(screen, "pass123", "abc", "abc");
        assertEquals(screen.getString(R.string.password_too_short), ShadowToast.getTextOfLatestToast());
        fillPassword(screen, "wrong12", "newpass9", "newpass9");
        assertEquals(screen.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        fillPassword(screen, "pass123", "newpass9", "newpass8");
        assertEquals(screen.getString(R.string.confirmation_does_not_match), ShadowToast.getTextOfLatestToast());
        assertTrue(SystemUserDAL.isCorrectPwd("pass123"));

        Host.stop(); // the back-end is unreachable: the sync back fails
        fillPassword(screen, "pass123", "newpass9", "newpass9");
        assertTrue(Host.waitFor(() -> "Password Change Unsuccessful".equals(ShadowToast.getTextOfLatestToast()), 60_000));
        assertTrue(SystemUserDAL.isCorrectPwd("pass123"));
        assertFalse(SystemUserDAL.isCorrectPwd("newpass9"));
    }

    /** The about page shows the app, its version, the company and the copyright. */
    @Test
    public void aboutShowsVersionAndCompany() throws Exception {
        Activity screen = openAccountRow(5);
        assertTrue(Host.visibleTexts(screen).contains("Version " + screen.getString(R.string.VersionBuildNumber)));
        assertTrue(Host.visibleTexts(screen).contains("Demo Pharma"));
        assertTrue(Host.visibleTexts(screen).stream().anyMatch(t -> t.contains("All rights reserved")));
    }

    /** My leaves and my activities list the synced rows of their kind. */
    @Test
    public void leavesAndActivitiesLists() throws Exception {
        Activity screen = openAccountRow(2);
        assertTrue(Host.waitFor(() -> Host.visibleTexts(screen).contains("Annual leave"), 10_000));
        assertFalse(Host.visibleTexts(screen).contains("Training"));
        clickRow(screen.findViewById(R.id.myAccountListView), 3);
        assertTrue(Host.waitFor(() -> Host.visibleTexts(screen).contains("Training"), 10_000));
        assertFalse(Host.visibleTexts(screen).contains("Annual leave"));
    }

    /** A leave is submitted (synced back as EmployeeLeave, status 1), then cancelled (status 4). */
    @Test
    public void submitAndCancelLeave() throws Exception {
        Activity screen = openAccountRow(2);
        Dialog editor = newLeave(screen);
        String day = fillLeave(editor, "Annual leave", 40, 40, "Cousin's wedding");
        editor.findViewById(R.id.submitButton).performClick();
        assertEquals(screen.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> leaveStatus("Cousin's wedding") == 1, 30_000));

        ListView list = screen.findViewById(R.id.lvNFA);
        assertTrue(Host.waitFor(() -> Host.visibleTexts(screen).contains(day), 10_000));
        for (int i = 1; i < list.getCount(); i++) {
            if ("Cousin's wedding".equals(((EmployeeLeave) list.getItemAtPosition(i)).LeaveDescription)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelNFAButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> leaveStatus("Cousin's wedding") == 4, 30_000));
    }

    /** Leave rules: start after end is refused, an overlapping leave is refused, a draft stays local and can be deleted. */
    @Test
    public void leaveRulesAndDrafts() throws Exception {
        Activity screen = openAccountRow(2);
        Dialog editor = newLeave(screen);
        fillLeave(editor, "Annual leave", 41, 40, "Reversed");
        editor.findViewById(R.id.submitButton).performClick();
        assertEquals(screen.getString(R.string.invalid_dates), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isShowing());

        fillLeave(editor, "Annual leave", 40, 40, "Draft trip");
        editor.findViewById(R.id.saveButton).performClick();
        assertEquals(screen.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        Dialog second = newLeave(screen);
        fillLeave(second, "Annual leave", 40, 40, "Overlapping trip");
        second.findViewById(R.id.submitButton).performClick();
        assertEquals(screen.getString(R.string.ConflictEmployeeLeaves), ShadowToast.getTextOfLatestToast());
        second.findViewById(R.id.cancelButton).performClick();
        Host.waitFor(() -> false, 2000);
        assertEquals(-1, leaveStatus("Draft trip")); // drafts stay on the device

        ListView list = screen.findViewById(R.id.lvNFA);
        for (int i = 1; i < list.getCount(); i++) {
            if ("Draft trip".equals(((EmployeeLeave) list.getItemAtPosition(i)).LeaveDescription)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton).performClick();
        assertEquals(screen.getString(R.string.nfa_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> {
            for (int i = 1; i < list.getCount(); i++) {
                if ("Draft trip".equals(((EmployeeLeave) list.getItemAtPosition(i)).LeaveDescription)) return false;
            }
            return true;
        }, 10_000));
    }

    /** The employee requests list; a new request is added and synced back; a pending one is cancelled (the card's delete) and synced back. */
    @Test
    public void addAndCancelEmployeeRequestSyncBack() throws Exception {
        Activity screen = openAccountRow(4);
        assertTrue(Host.waitFor(() -> Host.visibleTexts(screen).contains("Laptop battery replacement"), 10_000));
        Host.clickMenu(screen, R.id.itemNewEmpReq);
        Dialog editor = Host.dialogWith(R.id.spinnerType);
        Host.select(editor.findViewById(R.id.spinnerType), "Car service");
        ((EditText) editor.findViewById(R.id.textViewDesc)).setText("Winter tyres");
        editor.findViewById(R.id.submitButton).performClick();
        assertTrue(Host.waitFor(() -> {
            for (Map<String, Object> row : Host.server().rows("EmployeeRequest")) {
                if ("Winter tyres".equals(row.get("RequestDescription"))) return true;
            }
            return false;
        }, 30_000));
        assertTrue(Host.waitFor(() -> Host.visibleTexts(screen).contains("Winter tyres"), 10_000));
        // that sync ends by marking every changed row of the table synced: cancel after it
        assertTrue(Host.waitFor(() -> new EmployeeRequest().loadByQuery("ROW_STATE in (1, 2)").isEmpty(), 30_000));

        assertTrue(Host.waitFor(() -> "Pending".equals(status(requestCard(screen, "Laptop battery replacement"))), 10_000));
        requestCard(screen, "Laptop battery replacement").findViewById(R.id.cancelBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> new EmployeeRequest().<EmployeeRequest>loadByPrimaryKey2("ereq-0001").ApprovalStatus == 1, 5_000));
        assertTrue(Host.waitFor(() -> "1".equals(String.valueOf(Host.row("EmployeeRequest", "EmployeeRequestID", "ereq-0001").get("ApprovalStatus"))), 30_000));
        assertTrue(Host.waitFor(() -> "Cancelled".equals(status(requestCard(screen, "Laptop battery replacement"))), 10_000));
        assertEquals(View.GONE, requestCard(screen, "Laptop battery replacement").findViewById(R.id.delete).getVisibility());
    }

    /** The employee requests list filtered by type and sorted by request date; the filter dialog outlives a rotation. */
    @Test
    public void employeeRequestsFilterAndSort() throws Exception {
        Activity screen = openAccountRow(4);
        assertTrue(Host.waitFor(() -> requestDescriptions(screen).equals(List.of("Laptop battery replacement", "Oil change")), 10_000));

        Host.clickMenu(screen, R.id.itemSortEmpReq);
        Dialog sort = Host.dialogWith(R.id.sortBySpinner);
        ((android.widget.RadioGroup) sort.findViewById(R.id.sortDirectionGroup)).check(R.id.sortAscending);
        sort.findViewById(R.id.applyButton).performClick();
        assertTrue(Host.waitFor(() -> requestDescriptions(screen).equals(List.of("Oil change", "Laptop battery replacement")), 10_000));

        Host.clickMenu(screen, R.id.ItemEmpReqFilter);
        Dialog filter = Host.dialogWith(R.id.typeSpinner);
        Host.select(filter.findViewById(R.id.typeSpinner), "Laptop repair");
        filter.findViewById(R.id.applyButton).performClick();
        assertTrue(Host.waitFor(() -> requestDescriptions(screen).equals(List.of("Laptop battery replacement")), 10_000));

        // the filter dialog is shown again after a rotation
        Host.clickMenu(screen, R.id.ItemEmpReqFilter);
        Dialog beforeRotation = Host.dialogWith(R.id.typeSpinner);
        screen.recreate();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != beforeRotation
                && ShadowDialog.getLatestDialog().findViewById(R.id.typeSpinner) != null, 5_000));
    }

    // ------------------------------------------------------------------ helpers

    /** The request's card in the list, or null. */
    private static View requestCard(Activity screen, String description) {
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.RV);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((android.widget.TextView) card.findViewById(R.id.desc)).getText().toString().equals(description)) return card;
        }
        return null;
    }

    private static String status(View card) {
        return card == null ? null : ((android.widget.TextView) card.findViewById(R.id.statusText)).getText().toString();
    }

    private static List<String> requestDescriptions(Activity screen) {
        List<String> texts = new java.util.ArrayList<>();
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.RV);
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            texts.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.desc)).getText().toString());
        }
        return texts;
    }

    private static Activity openAccountRow(int row) throws Exception {
        Activity screen = Host.openTile(Host.loggedIn(), 11);
        assertTrue(screen instanceof MyAccountActivity);
        clickRow(screen.findViewById(R.id.myAccountListView), row);
        return screen;
    }

    private static void clickRow(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Host.waitFor(() -> false, 500);
    }

    private static void fillPassword(Activity screen, String current, String next, String confirm) {
        ((EditText) screen.findViewById(R.id.myAccountCurrentPassword)).setText(current);
        ((EditText) screen.findViewById(R.id.myAccountNewPassword)).setText(next);
        ((EditText) screen.findViewById(R.id.myAccountConfirmPassword)).setText(confirm);
        screen.findViewById(R.id.savePasswordBtn).performClick();
    }

    private static Dialog newLeave(Activity screen) {
        Host.clickMenu(screen, R.id.itemNewLeave);
        Host.waitFor(() -> false, 300);
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the leave editor: type, start and end a whole number of weeks-ish ahead (on a Wednesday), description. */
    private static String fillLeave(Dialog editor, String type, int startDays, int endDays, String description) {
        Host.select(editor.findViewById(R.id.spinnerLeaveTypeEditLeave), type);
        String start = DateUtil.formatUIDate(wednesdayAfter(startDays));
        ((Button) editor.findViewById(R.id.pickStartDayEditLeave)).setText(start);
        ((Button) editor.findViewById(R.id.pickEndDayEditLeave)).setText(DateUtil.formatUIDate(wednesdayAfter(endDays)));
        ((EditText) editor.findViewById(R.id.etDesc)).setText(description);
        return start;
    }

    /** A Wednesday some days ahead (a working day, clear of month-start holidays); a day later when days is odd. */
    private static Calendar wednesdayAfter(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 40);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY || day.get(Calendar.DAY_OF_MONTH) <= 3) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        day.add(Calendar.DAY_OF_MONTH, days - 40);
        return day;
    }

    private static int leaveStatus(String description) {
        for (Map<String, Object> row : Host.server().rows("EmployeeLeave")) {
            if (description.equals(row.get("LeaveDescription"))) return ((Number) row.get("Status")).intValue();
        }
        return -1;
    }

    /** Asks the back-end's /Authenticate as the login screen does. */
    private static boolean authenticates(String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Host.server().url() + "/Authenticate").openConnection(java.net.Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        String body = "{\"username\":\"" + user + "\",\"password\":\""
                + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)) + "\",\"sID\":\"t\"}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return answer.replace(" ", "").contains("\"Res\":true");
    }
}
