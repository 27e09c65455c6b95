package com.caltabex.pharmatool.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.caltabex.pharmatool.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The database is built from the schema script on first open; a file left by an older app
 * version is kept as the ".old" backup and the database is rebuilt empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterRebuildTest {

    private static void resetAdapter() throws Exception {
        Field single = DBAdapter.class.getDeclaredField("singleInstance");
        single.setAccessible(true);
        single.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetAdapter();
        MyApplication.InitAPP(RuntimeEnvironment.getApplication());
    }

    @Test
    public void olderFileIsKeptAndRebuilt() throws Exception {
        SQLiteDatabase db = DBAdapter.getDatabaseForWrite();
        db.execSQL("INSERT INTO SystemUser (UserID, UserName, Active) VALUES (?,?,?)", new Object[]{7, "old", 1});
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "SystemUser"));
        assertTrue(DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'view'", null) > 0);
        db.setVersion(516);
        String path = DBAdapter.DB_PATH;
        DBAdapter.getInstance().close();

        resetAdapter();
        SQLiteDatabase rebuilt = DBAdapter.getDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(rebuilt, "SystemUser"));
        assertEquals(517, rebuilt.getVersion());
        DBAdapter.getInstance().close();

        File backup = new File(path + ".old");
        assertTrue(backup.exists());
        SQLiteDatabase old = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(old, "SystemUser"));
        old.close();
    }
}
