package com.caltabex.pharmatool.SyncFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.standin.PharmaServer;
import com.caltabex.pharmatool.util.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Sync back with more than one page: 2600 changed rows go back in two SyncBack pages of at most 2500
 * rows, and every row ends up on the server and marked synced back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackSyncerPagingTest {

    private PharmaServer server;

    @Before
    public void setUp() throws Exception {
        Field single = DBAdapter.class.getDeclaredField("singleInstance");
        single.setAccessible(true);
        single.set(null, null);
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

    @Test
    public void sendsEveryPage() {
        int before = server.rows("DoctorNote").size();
        SQLiteDatabase db = DBAdapter.getDatabaseForWrite();
        db.beginTransaction();
        for (int i = 0; i < 2600; i++)
            db.execSQL("INSERT INTO DoctorNote (DoctorNoteID, FK_DoctorID, FK_EmployeeID, Note, ROW_STATE) VALUES (?,?,?,?,?)",
                    new Object[]{"bulk-" + i, 1, 1, "note " + i, 1});
        db.setTransactionSuccessful();
        db.endTransaction();
        DBAdapter.getInstance().close();

        PharmaSyncTask task = new PharmaSyncTask(null);
        task.url = server.url();
        assertTrue(task.authenticate(Globals.userName, Globals.encodedPassword, "sid"));
        assertTrue(new BackSyncer(task).syncBackward(new String[]{"DoctorNote"}));

        assertEquals(before + 2600, server.rows("DoctorNote").size());
        assertEquals(0, DatabaseUtils.queryNumEntries(DBAdapter.getDatabase(), "DoctorNote", "ROW_STATE = 1", null));
        DBAdapter.getInstance().close();
    }
}
