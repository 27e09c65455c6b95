package com.caltabex.pharmatool.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.standin.PharmaServer;
import com.caltabex.pharmatool.util.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * SV4: when connectivity comes back, pending local changes are synced back to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncBackBroadcastReceiverTest {

    private PharmaServer server;

    @Before
    public void setUp() throws Exception {
        Field single = DBAdapter.class.getDeclaredField("singleInstance");
        single.setAccessible(true);
        single.set(null, null);
        DBAdapter.runningTask = null;
        MyApplication.InitAPP(RuntimeEnvironment.getApplication());
        server = PharmaServer.start(0, Path.of("stubs/server/seed.json"));
        MyApplication.syncURL = server.url();
        Globals.userName = "rep1";
        Globals.encodedPassword = Base64.encodeToString("pass123".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean serverHasNote(String id) {
        for (Map<String, Object> row : server.rows("DoctorNote"))
            if (id.equals(String.valueOf(row.get("DoctorNoteID"))))
                return true;
        return false;
    }

    @Test
    public void connectivityBackSyncsPendingChanges() throws Exception {
        SyncBackBroadcastReceiver receiver = new SyncBackBroadcastReceiver();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // nothing pending: no sync starts
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        assertNull(DBAdapter.runningTask);

        DoctorNote note = new DoctorNote();
        note.DoctorNoteID = "note-offline";
        note.FKDoctorID = 1;
        note.FKEmployeeID = 1;
        note.Note = "Written while offline";
        assertTrue(note.save());

        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        SyncTask task = DBAdapter.runningTask;
        assertNotNull(task);
        task.get(120, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        assertTrue(serverHasNote("note-offline"));
        DoctorNote local = new DoctorNote().loadByPrimaryKey2("note-offline");
        assertEquals(Integer.valueOf(MyApplication.ROW_STATE.SyncedBack.convert()), local.ROW_STATE);
    }
}
