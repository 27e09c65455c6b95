package com.caltabex.pharmatool.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.util.DBUtil;

import java.io.File;

/**
 * The copy DBAdapter keeps of an outdated database (the ".old" file) before rebuilding it. Rows
 * in it that never reached the server are synced back from here before the normal sync back.
 * The file keeps the schema it was made with: it is never built from the script nor upgraded.
 */
public class BackupDBAdapter extends DBAdapter {

    private static BackupDBAdapter backupInstance;

    private final File backupFile;

    protected BackupDBAdapter(Context context, String dbname) {
        super(context, dbname);
        backupFile = new File(getDatabaseName());
    }

    /**
     * Returns null while no application instance exists. The main database path is left as it
     * was, since the base constructor overwrites it.
     */
    public synchronized static BackupDBAdapter getInstance() {
        if (backupInstance == null && MyApplication.getInstance() != null) {
            String mainPath = DBAdapter.DB_PATH;
            backupInstance = new BackupDBAdapter(MyApplication.getInstance().getApplicationContext(),
                    MyApplication.DATABASE_FILE_NAME + ".old");
            DBAdapter.DB_PATH = mainPath;
        }
        return backupInstance;
    }

    public boolean exists() {
        return backupFile.exists();
    }

    /**
     * True when the backup file exists and one of the tables still holds rows not synced back.
     */
    public boolean needsSyncBack(String... tables) {
        if (!exists()) return false;
        try {
            return DBUtil.needsSyncBack(getReadableDatabase(), tables);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
