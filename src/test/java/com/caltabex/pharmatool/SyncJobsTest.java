package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.db.BackupDBAdapter;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.MultiCheckSpinner.SpinnerHolder;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.util.file.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Offline login and its refusals, log out, and the syncs from home. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    private static void setSessionLoggedIn(boolean loggedIn) {
        String session = Host.prefs().getString("UserSession", "");
        Host.prefs().edit().putString("UserSession", session.replace("\"loggedIn\":" + !loggedIn, "\"loggedIn\":" + loggedIn)).commit();
    }

    /** The login screen with the user name and password typed and Login pressed. */
    private static MainActivity typeAndLogin(String user, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(user);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.itemLogin).performClick();
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        if (wifi != null && wifi.isShowing()) {
            wifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return main;
    }

    /** The login screen shows the authentication failure and opens nothing. */
    static void assertRefused(MainActivity main) {
        String authFailed = RuntimeEnvironment.getApplication().getString(R.string.authentication_failed);
        assertTrue(Host.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(authFailed);
        }, 60_000));
        assertNull(StartApp.nextScreen(main, 500));
    }

    private static boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String saveNote(String text) {
        DoctorNote note = new DoctorNote();
        note.DoctorNoteID = UUID.randomUUID().toString();
        note.FKDoctorID = 1;
        note.FKEmployeeID = 1;
        note.Note = text;
        note.DateAdded = new Date();
        note.ROW_STATE = MyApplication.ROW_STATE.INSERTED.convert();
        assertTrue(note.save());
        return note.DoctorNoteID;
    }

    private static boolean serverHas(String table, String column, String value) {
        return Host.server().rows(table).stream().anyMatch(r -> value.equals(String.valueOf(r.get(column))));
    }

    @Test
    public void logOutAsksThenReturnsToLoginAndMarksTheSession() throws Exception {
        Activity home = Host.loggedIn();
        Host.clickMenu(home, R.id.itemLogOut);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = StartApp.nextScreen(home, 5_000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(Host.prefs().getString("UserSession", "").contains("\"loggedIn\":false"));

        // the login screen now stays put until the user logs in
        MainActivity main = (MainActivity) StartApp.open(next);
        assertNull(StartApp.nextScreen(main, 1_000));

        // the manager logs in in the same process: the screens take his ids
        Activity managerHome = StartApp.open(StartApp.nextScreen(typeAndLogin("man1", StartApp.PASSWORD), 180_000));
        Activity messages = Host.openTile(managerHome, 7);
        Host.clickRow((android.widget.ListView) messages.findViewById(R.id.lvMessageFolders), 1);
        assertTrue(Host.shows(messages, "Monthly targets"));
        Activity reports = Host.openTile(managerHome, 8);
        Host.clickRow((android.widget.ListView) reports.findViewById(R.id.lvReportsMenu), 2);
        Host.waitFor(() -> Host.shows(reports, "Total Visits"), 5_000);
        android.widget.Spinner employees = Host.optionsMenu(reports).findItem(R.id.employee).getActionView().findViewById(R.id.spinnerGiveawayType);
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < employees.getCount(); i++) {
            SpinnerHolder employee = (SpinnerHolder) employees.getItemAtPosition(i);
            if (employee.isChecked()) chosen.add(employee.getName());
        }
        assertEquals(List.of("Maya Saleh"), chosen);
    }

    @Test
    public void offlineLoginWithTheLocalDbOpensHomeWithoutTheServer() throws Exception {
        Host.loggedIn();
        setSessionLoggedIn(false);
        Host.stop();
        MainActivity main = typeAndLogin(StartApp.USER, StartApp.PASSWORD);
        Intent next = StartApp.nextScreen(main, 10_000);
        assertNotNull(next);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Host.prefs().getString("UserSession", "").contains("\"loggedIn\":true"));
    }

    @Test
    public void loginRefusesWrongPasswordAndUsersInactiveInThePeriod() throws Exception {
        Host.loggedIn();
        setSessionLoggedIn(false);
        // wrong password: the local check fails, then the server refuses it too
        MainActivity main = typeAndLogin(StartApp.USER, "wrong-password");
        assertRefused(main);

        // a stored session whose user has no EmployeeLog in the current period stays on the login screen
        setSessionLoggedIn(true);
        DBAdapter.getDatabase().execSQL("DELETE FROM EmployeeLog");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(StartApp.nextScreen(main, 1_000));
        assertTrue(toastIs(RuntimeEnvironment.getApplication().getString(R.string.user_is_inactive_the_current_period)));

        // an inactive SystemUser is refused as invalid
        DBAdapter.getDatabase().execSQL("UPDATE SystemUser SET Active = 0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(StartApp.nextScreen(main, 1_000));
        assertTrue(toastIs(RuntimeEnvironment.getApplication().getString(R.string.incorrect_credentials)));
    }

    @Test
    public void syncAllFromHomeBringsServerChangesAndPushesLocalOnes() throws Exception {
        Activity home = Host.loggedIn();
        Map<String, Object> row = new HashMap<>(Host.server().rows("DoctorNote").get(0));
        row.put("DoctorNoteID", "dnote-from-server");
        row.put("Note", "Written on the server");
        Host.server().putRow("DoctorNote", row);
        String local = saveNote("Written on the tablet");
        // a file that the device lacks comes down too (the sync asks for it first)
        File avatar = new File(UploadUtil.uploadFolderPath, "Uploads/UserAvatars/1.png");
        assertTrue(avatar.delete());

        Host.clickMenu(home, R.id.itemSyncAll);
        assertTrue(Host.waitFor(() -> toastIs("Sync Successful"), 120_000));
        assertTrue(serverHas("DoctorNote", "DoctorNoteID", local));
        assertEquals(1, new DoctorNote().loadByQuery("DoctorNoteID = ?", new Object[]{"dnote-from-server"}).size());
        assertTrue(Host.waitFor(avatar::exists, 5_000));
    }

    @Test
    public void syncBackFromHomeUploadsTheLocalChange() throws Exception {
        Activity home = Host.loggedIn();
        String local = saveNote("Synced back");
        // a finished visit
        Call call = new Call();
        call.CallID = UUID.randomUUID().toString();
        call.CallDate = call.StartTime = call.EndTime = new Date();
        call.FKDoctorID = 1;
        call.FKDoctorClinic = 11;
        call.FKEmployeeID = 1;
        call.ROW_STATE = MyApplication.ROW_STATE.INSERTED.convert();
        assertTrue(call.save());
        File storage = FileUtil.getAvailableDirectory(RuntimeEnvironment.getApplication());
        File syncLog = new File(storage, "SyncLog.txt");
        long logged = syncLog.length();

        Host.clickMenu(home, R.id.itemSyncBack);
        assertTrue(Host.waitFor(() -> toastIs("Sync Back Successful"), 60_000));
        assertTrue(serverHas("DoctorNote", "DoctorNoteID", local));
        assertTrue(serverHas("Call", "CallID", call.CallID));
        // the diagnostics: the sync's trace and the visits it sent, kept in app storage
        assertTrue(Files.readString(syncLog.toPath()).substring((int) logged).contains("$$$ Start sync with SyncBack$$$"));
        assertTrue(Files.readString(new File(storage, "calls.json").toPath()).contains("\"CallID\":\"" + call.CallID + "\""));
        try (Cursor c = DBAdapter.getDatabase().rawQuery("SELECT ROW_STATE FROM DoctorNote WHERE DoctorNoteID = ?", new String[]{local})) {
            assertTrue(c.moveToFirst());
            assertEquals(MyApplication.ROW_STATE.SyncedBack.convert(), c.getInt(0));
        }
    }

    @Test
    public void partialSyncFromHomeExchangesOnlyItsTables() throws Exception {
        Activity home = Host.loggedIn();
        Map<String, Object> note = new HashMap<>(Host.server().rows("DoctorNote").get(0));
        note.put("DoctorNoteID", "dnote-partial");
        Host.server().putRow("DoctorNote", note);
        Map<String, Object> event = new HashMap<>(Host.server().rows("Event").get(0));
        Object eventId = event.keySet().stream().filter(k -> k.equalsIgnoreCase("EventID")).findFirst().get();
        event.put((String) eventId, 990001);
        Host.server().putRow("Event", event);
        String local = saveNote("Partial");

        Host.clickMenu(home, R.id.itemSyncPartial);
        assertTrue(Host.waitFor(() -> toastIs("Sync Successful"), 120_000));
        assertTrue(serverHas("DoctorNote", "DoctorNoteID", local));
        assertEquals(1, new DoctorNote().loadByQuery("DoctorNoteID = ?", new Object[]{"dnote-partial"}).size());
        try (Cursor c = DBAdapter.getDatabase().rawQuery("SELECT COUNT(*) FROM Event WHERE " + eventId + " = 990001", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void backupDbRowsArePushedByTheNextSync() throws Exception {
        Activity home = Host.loggedIn();
        String kept = saveNote("Only in the backup");
        File main = new File(DBAdapter.DB_PATH);
        File backup = new File(main.getPath() + ".old");
        DBAdapter.getDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null).close();
        Files.copy(main.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DBAdapter.getDatabase().execSQL("DELETE FROM DoctorNote WHERE DoctorNoteID = ?", new Object[]{kept});
        assertTrue(BackupDBAdapter.getInstance().needsSyncBack(com.caltabex.pharmatool.db.RequestHandler.backTableNames));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(toastIs("Backup found"));

        Host.clickMenu(home, R.id.itemSyncAll);
        assertTrue(Host.waitFor(() -> toastIs("Sync Successful"), 120_000));
        assertTrue(serverHas("DoctorNote", "DoctorNoteID", kept));
        assertFalse(BackupDBAdapter.getInstance().needsSyncBack(com.caltabex.pharmatool.db.RequestHandler.backTableNames));
    }
}
