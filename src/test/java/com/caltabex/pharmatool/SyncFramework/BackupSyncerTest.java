package com.caltabex.pharmatool.SyncFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.Base64;

import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.db.BackupDBAdapter;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.standin.PharmaServer;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.file.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

/**
 * L12: rows left unsynced in the backup of an outdated database (the ".old" file) are sent with
 * SyncBack and then marked synced in the backup, so the "Backup found" check clears.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSyncerTest {

    private PharmaServer server;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{DBAdapter.class, BackupDBAdapter.class}) {
            Field single = c.getDeclaredField(c == DBAdapter.class ? "singleInstance" : "backupInstance");
            single.setAccessible(true);
            single.set(null, null);
        }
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
    public void pushesTheBackupRows() {
        // a note written before the app update, never synced back
        DoctorNote note = new DoctorNote();
        note.DoctorNoteID = "note-from-backup";
        note.FKDoctorID = 1;
        note.FKEmployeeID = 1;
        note.Note = "Written before the update";
        assertTrue(note.save());
        File main = new File(DBAdapter.DB_PATH);
        DBAdapter.getInstance().close();
        assertTrue(FileUtil.copy(main, new File(main.getPath() + ".old")));

        BackupDBAdapter backup = BackupDBAdapter.getInstance();
        assertTrue(backup.needsSyncBack("DoctorNote", "CallPlan"));

        PharmaSyncTask task = new PharmaSyncTask(null);
        task.url = server.url();
        assertTrue(task.authenticate(Globals.userName, Globals.encodedPassword, "sid"));
        assertTrue(new BackupSyncer(task).syncBackwardDeletion(new String[]{"DoctorNote"}));
        assertTrue(new BackupSyncer(task).syncBackward(new String[]{"DoctorNote"}));

        boolean found = false;
        for (Map<String, Object> row : server.rows("DoctorNote"))
            found |= "note-from-backup".equals(String.valueOf(row.get("DoctorNoteID")));
        assertTrue(found);
        assertFalse(backup.needsSyncBack("DoctorNote", "CallPlan"));

        Cursor c = backup.getReadableDatabase().rawQuery("SELECT ROW_STATE FROM DoctorNote WHERE DoctorNoteID = ?", new String[]{"note-from-backup"});
        assertTrue(c.moveToFirst());
        assertEquals(MyApplication.ROW_STATE.SyncedBack.convert(), c.getInt(0));
        c.close();
        backup.close();
    }
}
