package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.UserLocation;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.services.LocationTrackerEnhancedService;
import com.caltabex.pharmatool.services.MessageService;
import com.caltabex.pharmatool.services.UploadFilesService;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.views.EntListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Home and background jobs, and the paging of lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeServicesJobsTest {

    private ServiceController<?> running;

    @After
    public void tearDown() {
        if (running != null)
            running.destroy();
        Host.stop();
    }

    @Test
    public void unfinishedVisitReopensFromHome() throws Exception {
        Host.loggedIn();
        // a visit started today and never ended (the app was closed during the visit)
        Call call = new Call();
        call.CallID = "call-open";
        call.CallDate = new Date();
        call.StartTime = new Date();
        call.FKDoctorID = 1;
        call.FKDoctorClinic = 11;
        call.FKEmployeeID = 1;
        assertTrue(call.save());

        Activity home = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = StartApp.nextScreen(home, 10_000);
        assertNotNull(next);
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isPreCall", false));
        assertEquals(Integer.valueOf(1), ((Doctor) next.getSerializableExtra("Doctor")).DoctorID);
        assertEquals(11, next.getIntExtra("ClinicId", 0));
        assertEquals("0", next.getStringExtra("isOrganization"));
        assertEquals("call-open", ((Call) ((java.util.List<?>) next.getSerializableExtra("Calls")).get(0)).CallID);
    }

    @Test
    public void newMessageOnServerNotifiesAndUpdatesTheBadge() throws Exception {
        Activity home = Host.loggedIn();
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        assertEquals("1", badge(grid));

        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("MessageId", "6f1c2a3e-0002-4a5b-9c7d-000000000002");
        message.put("FK_SenderId", 2);
        message.put("EmployeeName", "Maya Saleh");
        message.put("Subject", "Visit plan changed");
        message.put("Body", "See the new plan.");
        message.put("DateSent", now);
        message.put("ROW_STATE", 0);
        Host.server().putRow("Message", message);
        Map<String, Object> recipient = new LinkedHashMap<>();
        recipient.put("MessageRecipientID", 2);
        recipient.put("FK_MessageId", "6f1c2a3e-0002-4a5b-9c7d-000000000002");
        recipient.put("FK_RecipientId", 1);
        recipient.put("DeliverDate", now);
        recipient.put("ReadDate", null);
        recipient.put("ROW_STATE", 0);
        Host.server().putRow("MessageRecipient", recipient);
        // a moment later the rep sends a message from the message centre
        Activity messages = Host.openTile(home, 7);
        Host.clickMenu(messages, R.id.itemNewMessage);
        AlertDialog compose = (AlertDialog) ShadowDialog.getLatestDialog();
        Host.select((Spinner) compose.findViewById(R.id.spinnerRecipient), "Maya Saleh");
        ((EditText) compose.findViewById(R.id.etSubject)).setText("Samples needed");
        compose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> Host.row("Message", "Subject", "Samples needed") != null, 20_000));

        // the home screen started the polling service
        running = runStartedService(MessageService.class);

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Host.waitFor(() -> shadowOf(manager).getAllNotifications().size() > 0, 60_000));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Visit plan changed", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(Host.waitFor(() -> "2".equals(badge(grid)), 10_000));
    }

    @Test
    public void movementTrackingStoresEachFix() throws Exception {
        Host.setSetting(Host.loggedIn(), "ShowAllMovement", 1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        clearStartedServices();

        Robolectric.buildActivity(LandingActivity.class).setup();
        running = runStartedService(LocationTrackerEnhancedService.class);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.95);
        fix.setLongitude(35.91);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(Host.waitFor(() -> new UserLocation().loadByQuery("Latitude = ?", new Object[]{31.95}).size() == 1, 10_000));
        UserLocation stored = (UserLocation) new UserLocation().loadByQuery("Latitude = ?", new Object[]{31.95}).first();
        assertEquals("1", stored.FKEmployeeID);
        assertEquals(35.91, stored.Longitude, 1e-9);
    }

    @Test
    public void syncBackUploadsQueuedFiles() throws Exception {
        Activity home = Host.loggedIn();
        File photo = new File(UploadUtil.uploadFolderPath + "Uploads/DoctorNotes/note-1/photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "photo-bytes".getBytes(StandardCharsets.UTF_8));
        FileDownloadManagmentDAL.insertUplaodFile(UploadUtil.buildDownloadableUrl(UploadUtil.getFileServerPath(photo.getPath())));
        clearStartedServices();

        Host.clickMenu(home, R.id.itemSyncBack);
        running = runStartedService(UploadFilesService.class);
        assertTrue(Host.waitFor(() -> Host.server().file("Uploads/DoctorNotes/note-1/photo.jpg") != null, 30_000));
        assertEquals("photo-bytes", new String(Host.server().file("Uploads/DoctorNotes/note-1/photo.jpg"), StandardCharsets.UTF_8));
    }

    @Test
    public void connectivityBackSyncsPendingChanges() throws Exception {
        Host.loggedIn();
        DoctorNote note = new DoctorNote();
        note.DoctorNoteID = "note-offline";
        note.FKDoctorID = 1;
        note.FKEmployeeID = 1;
        note.Note = "Written while offline";
        assertTrue(note.save());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Host.waitFor(() -> Host.server().rows("DoctorNote").stream()
                .anyMatch(r -> "note-offline".equals(String.valueOf(r.get("DoctorNoteID")))), 60_000));
    }

    @Test
    public void firstHomeSeedsTargetsFromEmployeeCustomers() throws Exception {
        Host.loggedIn();
        long targets = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), "SELECT count(*) FROM TargetEmployeeCustomers", null);
        long planned = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), "SELECT count(*) FROM EmployeeCustomers WHERE Frequency > 0", null);
        DBAdapter.getInstance().close();
        assertTrue(planned > 0);
        assertEquals(planned, targets);
    }

    @Test
    public void customerListLoadsTheNextPageWhenScrolledToTheEnd() throws Exception {
        Activity home = Host.loggedIn();
        // the rep is assigned 60 more customers this period
        EmployeeCustomers assigned = (EmployeeCustomers) new EmployeeCustomers().loadByQuery("EmployeeCustomerID = ?", new Object[]{7}).first();
        for (int i = 0; i < 60; i++) {
            assigned.EmployeeCustomerID = 100 + i;
            assertTrue(assigned.save());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity list = Host.openTile(home, 0);
        EntListView rows = (EntListView) list.findViewById(R.id.customerListListView);
        Host.waitFor(() -> rows.getEntAdapter() != null && rows.getEntAdapter().getCount() > 0, 10_000);
        list.findViewById(R.id.switchPeriod).performClick(); // the customers of the whole period
        assertTrue(Host.waitFor(() -> rows.getEntAdapter().getCount() == 50, 10_000));
        long total = rows.getPager().totalCount;
        assertTrue(String.valueOf(total), total > 60);

        // the user scrolls to the last loaded rows
        rows.onScroll(rows, 40, 10, 50);
        assertTrue(Host.waitFor(() -> rows.getEntAdapter().getCount() == total, 10_000));
    }

    /** The badge the messages tile shows. */
    private static String badge(GridView grid) {
        View tile = grid.getAdapter().getView(7, null, grid);
        TextView badge = (TextView) tile.findViewById(R.id.tvTileBadge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static void clearStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    /** Runs, as the system would, the service of the given class that the app started. */
    private static <T extends Service> ServiceController<T> runStartedService(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName()))
                    found[0] = started;
            }
            return found[0] != null;
        }, 30_000);
        assertNotNull(type.getSimpleName() + " was not started", found[0]);
        return Robolectric.buildService(type, found[0]).create().startCommand(0, 1);
    }
}
