/*
 * Wraps one SQLite database behind a single shared SQLiteOpenHelper whose handles are counted.
 * Each getReadableDatabase or getWritableDatabase call adds one to mOpenCounter and each close
 * subtracts one, and the real connection closes only when the count reaches zero. A stored schema
 * version that differs from DATABASE_VERSION makes onUpgrade or onDowngrade throw. The open
 * methods catch that, delete the file and reopen it, so onCreate rebuilds the schema from a SQL
 * script in the assets. The static transaction helpers depend on this counting: openTransaction,
 * then optionally commitTransaction, then endTransaction leaves the count where it started.
 */
package com.caltabex.pharmatool.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.util.DBUtil;
import com.caltabex.pharmatool.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class DBAdapter extends SQLiteOpenHelper {

    /**
     * Raising this value makes every existing database with a lower stored version be deleted and
     * rebuilt by onCreate, because onUpgrade performs no migration.
     */
    private static final int DATABASE_VERSION = 517;
    /**
     * The constructor replaces this with the full path the helper opens, built from FileUtil's
     * available directory and the file name.
     */
    public static String DB_PATH = "PharmaTools.db";
    private static final String DB_SQL_NAME = "PharmaTools_struct.txt";
    public static SyncTask runningTask;
    private final Integer lock = 0;
    /**
     * Counts handles handed out and not yet closed; it is changed under lock so that the count
     * change and the real open or close happen as one step.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();
    HashSet<String> callers = new HashSet<String>();
    private File dbFile = null;

    private static DBAdapter singleInstance;

    protected DBAdapter(Context context, String dbname) {
        super(context, FileUtil.getAvailableDirectory(context).getPath() + "/" + dbname,
                new SQLiteCursorFactory(), DATABASE_VERSION);
        DBAdapter.DB_PATH = this.getDatabaseName();
        dbFile = context.getDatabasePath(DB_PATH);
    }

    /**
     * Marks the current transaction successful; getDatabaseForWrite adds one to the count and the
     * close removes it, so the net count is unchanged.
     */
    public static void commitTransaction() {
        getDatabaseForWrite().setTransactionSuccessful();
        getInstance().close();
    }
    /**
     * Forcing the count to 1 makes the following close reach zero and close the real connection
     * however many handles are still counted, so the file can be deleted.
     */
    public static void deleteDatabase() {
        DBAdapter db = getInstance();
        db.mOpenCounter.set(1);
        db.close();
        SQLiteDatabase.deleteDatabase(db.dbFile);

    }

    /**
     * Closes twice because getDatabaseForWrite here adds one and openTransaction added one
     * earlier. Trace: count 0, openTransaction gives 1, commitTransaction gives 2 then 1,
     * endTransaction gives 2 then 0 and the connection closes.
     */
    public static void endTransaction() {
        getDatabaseForWrite().endTransaction();
        getInstance().close();
        getInstance().close();
    }

    public static Context getContext() {
        if (MyApplication.getInstance() != null) {
            return MyApplication.getInstance().getApplicationContext();
        } else {
            return null;
        }

    }

    public static SQLiteDatabase getDatabase() throws SQLException {

        return getInstance().getReadableDatabase();
    }

    /**
     * Returns the writable handle even after the wait limit passes; the caller owns the added
     * count and must close once.
     */
    public static SQLiteDatabase getDatabaseForWrite() {
        DBAdapter inst = getInstance();
        SQLiteDatabase db = inst.getWritableDatabase();
        Date d = new Date();
        // Spins without sleeping while another thread holds the lock; the limit is 2,000,000
        // ms, about 33 minutes.
        while (db.isDbLockedByOtherThreads()) {
            Log.i("LockDB", "isIntran :" + db.inTransaction() + " isOpen" + db.isOpen() + " ");
            if (new Date().getTime() - d.getTime() > 2000000)
                break;
        }
        return db;

    }

    /**
     * Returns null and caches nothing while MyApplication has no instance; a later call tries
     * again.
     */
    public synchronized static DBAdapter getInstance() {
        if (singleInstance == null) {
            singleInstance = (MyApplication.getInstance() != null) ? new DBAdapter(MyApplication.getInstance().getApplicationContext(), "PharmaTools.db") : null;
        }
        return singleInstance;
    }

    /**
     * Opens a throwaway in-memory database only to ask the SQLite library for its version; returns
     * an empty string if the query yields no row.
     */
    public static String getVersion() {
        SQLiteDatabase mDb = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
        Cursor cursor = mDb.rawQuery("select sqlite_version() AS sqlite_version", null);
        String sqliteVersion = "";
        if (cursor.moveToNext()) {
            sqliteVersion = cursor.getString(0);
        }
        cursor.close();
        mDb.close();
        return sqliteVersion;
    }

    public static void openTransaction() {
        getDatabaseForWrite().beginTransaction();
    }

    /**
     * Deletes every row; the close balances the count added by getWritableDatabase. The table name
     * is inserted into the SQL text as given.
     */
    public void ClearTable(String TableName) {


        SQLiteDatabase sqlLiteDb = this.getWritableDatabase();

        sqlLiteDb.execSQL("delete from " + TableName);
        close();
    }

    @Override
    public synchronized void close() {
        synchronized (lock) {

            // A close while the count is already zero does nothing, so extra closes cannot drive
            // the count negative.
            if (mOpenCounter.get() > 0) {
                if (mOpenCounter.decrementAndGet() == 0) {
                    super.close();

                }
            }

        }
    }

    /**
     * Null or blank pieces, such as the text after the script's last semicolon, are skipped.
     * SQLExceptions never propagate; their stack trace is printed unless the message contains
     * "already".
     */
    private void execSQL(SQLiteDatabase database, String sql) {
        try {
            if (sql != null && !sql.trim().equalsIgnoreCase("")) {
                database.execSQL(sql);
            }

        } catch (SQLException e) {
            if (!e.getMessage().contains("already"))
                e.printStackTrace();
        }

    }

    /**
     * Returns false instead of throwing when the statement fails; the finally block closes in both
     * cases to undo the count added by getWritableDatabase.
     */
    public boolean executeSQL(String query) {
        boolean rslt = true;
        try {
            SQLiteDatabase sqlLiteDb = this.getWritableDatabase();
            sqlLiteDb.execSQL(query);
        } catch (SQLException e) {
            e.printStackTrace();
            rslt = false;
        } finally {
            close();
        }

        return rslt;

    }

    /**
     * The read handle opened here adds to the count and is not closed, since the returned cursor
     * still uses it; balancing it is left to the caller.
     */
    public Cursor getModifiedRecords(String TableName, String ec) {
        return DBUtil.getModifiedRecords(getReadableDatabase(), TableName, ec);
    }

    public Cursor getDeletedRecords(String TableName, String ec) {
        return DBUtil.getDeletedRecords(getReadableDatabase(), TableName, ec);
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        synchronized (lock) {
            SQLiteDatabase db;
            try {
                // Incremented before the open so that a later close matches this call.
                mOpenCounter.incrementAndGet();
                db = super.getReadableDatabase();
            } catch (SQLiteUpgradeRequiredException e1) {
                // keep a copy of the outdated database before recreating it
                FileUtil.copy(dbFile, new File(dbFile.getPath() + ".old"));
                dbFile.delete();
                // The count restarts at zero, and the handle from the retry is returned without a
                // further increment.
                mOpenCounter.set(0);
                return super.getReadableDatabase();
            } catch (SQLiteDowngradeFailedException e1) {
                FileUtil.copy(dbFile, new File(dbFile.getPath() + ".old"));
                dbFile.delete();
                mOpenCounter.set(0);
                return super.getReadableDatabase();
            }
            return db;
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        synchronized (lock) {
            SQLiteDatabase db = null;
            try {
                mOpenCounter.incrementAndGet();
                db = super.getWritableDatabase();
            } catch (SQLiteUpgradeRequiredException e) {
                // Unlike the readable path, the file is removed without a .old copy, and the count
                // keeps this call's increment before the retry.
                dbFile.delete();
                return super.getWritableDatabase();
            } catch (SQLiteDowngradeFailedException ex) {

                dbFile.delete();
                return super.getWritableDatabase();
            }
            return db;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {


            // Reads the whole script with its lines joined by newlines; singleLoop later cuts it
            // at semicolons.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContext()
                    .getAssets().open(DB_SQL_NAME)));

            StringBuilder statements = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                statements.append(line);
                statements.append('\n');
            }
            reader.close();

            // repeated passes so statements depending on later ones succeed eventually
            for (int i = 0; i < 5; i++) {
                singleLoop(db, statements);
            }

        } catch (IOException e) {
            if (!e.getMessage().contains("already"))
                e.printStackTrace();
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion)
            throw new SQLiteDowngradeFailedException();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // Any increase, for example from a stored 516 to 517 in code, throws, so the data is
        // discarded and rebuilt by onCreate rather than migrated.
        if (oldVersion < newVersion) {
            throw new SQLiteUpgradeRequiredException();
        }
    }

    /**
     * Works in two steps, each opening and closing its own handle. First, rows in the DELETED
     * state are removed. Then every row whose state is set and is neither SyncedBack nor UNCHANGED
     * gets MyApplication.dbsyncedBackRowState. If the delete fails, the update is not attempted
     * and false is returned.
     */
    public boolean Reset(String TableName, String PrimaryKey) {

        if (!executeSQL("delete from " + TableName + " where ROW_STATE =  " + MyApplication.ROW_STATE.DELETED.convert()))
            return false;

        String ForUpdation =
                " ROW_STATE  is not Null AND ROW_STATE <> " + MyApplication.ROW_STATE.SyncedBack.convert() + " AND ROW_STATE <> " + MyApplication.ROW_STATE.UNCHANGED.convert();
        return executeSQL("Update " + TableName + " set ROW_STATE =  " + MyApplication.dbsyncedBackRowState +
                " WHERE ROWID IN  ( " +
                " SELECT ROWID FROM " + TableName +
                " WHERE " + ForUpdation +
                " ORDER BY " + PrimaryKey +
                " ) "
        );
    }



    /**
     * Performs only the delete step of Reset.
     */
    public boolean ResetAfterDeletion(String TableName, String PrimaryKey) {

        if (!executeSQL("delete from " + TableName + " where ROW_STATE =  " + MyApplication.ROW_STATE.DELETED.convert()))
            return false;

        return true;
    }

    private void singleLoop(SQLiteDatabase db, StringBuilder statements) {
        // Splitting at every semicolon means a semicolon inside a string literal or a trigger body
        // breaks that statement into invalid pieces.
        String[] statementsToBeExecuted = statements.toString().split(";");
        for (String stm : statementsToBeExecuted) {
            try {

                execSQL(db, stm);
            } catch (SQLException e) {
                if (!e.getMessage().contains("already"))
                    e.printStackTrace();
            }
        }
    }

}
