/*
 * Copies rows fetched from the web service into local SQLite tables and checks those tables for
 * sync and startup decisions. CopyTable writes one page of EntObject rows and reports whether
 * another page may follow, so callers keep calling it until it returns false. getModifiedRecords
 * and getDeletedRecords select rows by their ROW_STATE column, and needsSyncBack uses the first of
 * these to tell whether any local change still has to be sent up.
 */
package com.caltabex.pharmatool.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.JSONResponse;
import com.caltabex.pharmatool.util.file.FileUtil;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class DBUtil {

    /**
     * Inserts every row of the response into tableName. It returns true only for a full page: 2500
     * rows gives true so the caller asks for more, while 2499 rows or a null response gives false.
     * A row that throws is logged and skipped, so one bad row does not stop the rest of the page.
     */
    public static boolean CopyTable(JSONResponse jsonResponse, String tableName) {
        if (tableName.contains("SurveyQuestionResponse"))
            Log.i("asas", "asaas");
        // a full page of 2500 rows means more rows may be waiting on the server
        boolean isMoreAvailable = jsonResponse != null && jsonResponse.d.size() == 2500;
        // The same map goes to FileUtil for every inserted row and then once to removeHeavyFields
        // after the loop, so whatever is gathered per row reaches that final step.
        HashMap<String, Field> fieldsHashMap = new HashMap<>();

        if (jsonResponse == null) {
            WebServiceUtil.resultString += "\n Parsing Issue";
            Log.i("copyTableJsonResponse", tableName + "json response is null");
            return false;
        }


        Log.i("Sync CopyTable clm", tableName + " - size: " + jsonResponse.d.size());
        Log.i("copyTableJsonResponse", tableName + " - size: " + jsonResponse.d.size());

        if (jsonResponse.d != null && jsonResponse.d.size() > 0) {
            try {
                SQLiteDatabase db = DBAdapter.getInstance().getWritableDatabase();
                for (EntObject p : jsonResponse.d) {
                    long id = 0;
                    try {
                        ContentValues cv = p.getCV();
                        // CONFLICT_REPLACE makes a row whose key already exists overwrite the
                        // local copy instead of failing, so a downloaded page updates existing
                        // rows rather than erroring; the returned row id is passed on to FileUtil.
                        id = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                        FileUtil.extractHeavyFieldsToFiles(tableName, fieldsHashMap, id);
                    } catch (Exception e) {
                        Log.i("copyTableError", tableName + e.toString());
                        e.printStackTrace();
                    }
                }
            } finally {
                // Closing in finally releases the connection even if something throws outside the
                // per-row catch.
                DBAdapter.getInstance().close();
            }

            FileUtil.removeHeavyFields(tableName, fieldsHashMap);

        }

        return isMoreAvailable;
    }



    /**
     * Copies every column of the cursor's current row under its column name, reading each through
     * getString so numbers arrive as text; the cursor must already sit on a row.
     */
    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
        String[] colNames = cursor.getColumnNames();
        int colCount = colNames.length;
        for (int i = 0; i < colCount; i++) {
            values.put(colNames[i], cursor.getString(i));
        }
    }

    public static HashSet<String> GetColNames(String tableName) {
        try {
            Cursor c = null;
            try {
                // The limit "1" fetches at most one row, and the cursor still carries the column
                // names when the table is empty; a missing table raises SQLException and yields an
                // empty set.
                c = DBAdapter.getDatabase().query(tableName, null, "1 = 1", null, null, null, null, "1");
            } catch (SQLException e) {

                e.printStackTrace();
                return new HashSet<>();
            }
            HashSet<String> col = new HashSet<>(Arrays.asList(c.getColumnNames()));
            c.close();
            return col;
        } finally {
            DBAdapter.getInstance().close();
        }
    }


    /**
     * Returns NoDB when SystemUser has no rows and DBExists otherwise; any exception, including a
     * missing SystemUser table, yields null, so callers face three outcomes.
     */
    public static MyApplication.AppState getCurrentState() {
        SQLiteDatabase db = DBAdapter.getDatabase();
        Cursor cursor = null;

        try {
            MyApplication.AppState state;
            try {
                boolean noDB = true;
                cursor = db.rawQuery("SELECT * FROM SystemUser", null);
                if(cursor.getCount() > 0) {
                    noDB = false;
                }

                state = noDB?MyApplication.AppState.NoDB:MyApplication.AppState.DBExists;
            } finally {
                DBAdapter.getInstance().close();
            }
            return state;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }

            db.close();
        }
    }

    /**
     * Selects rows whose ROW_STATE is neither UNCHANGED nor SyncedBack, ordered by primaryName
     * (unordered when it is null). Returns null if the query fails; the caller owns the cursor and
     * must close it.
     */
    public static Cursor getModifiedRecords(SQLiteDatabase database, String tableName, String primaryName) {
        Cursor cursor;
        try {
            cursor = database.query(tableName,
                    null, ("ROW_STATE not in(?,?)"), new String[]{
                            String.valueOf(MyApplication.ROW_STATE.UNCHANGED.convert()),
                            String.valueOf(MyApplication.ROW_STATE.SyncedBack.convert())}, null, null, primaryName);
        } catch (Exception e) {

            return null;
        }

        return cursor;
    }

    /**
     * Same contract as getModifiedRecords, but keeps only rows marked DELETED.
     */
    public static Cursor getDeletedRecords(SQLiteDatabase database, String tableName, String primaryName) {
        Cursor cursor;
        try {
            cursor = database.query(tableName,
                    null, ("ROW_STATE = ? "), new String[]{
                            String.valueOf(MyApplication.ROW_STATE.DELETED.convert())}, null, null,
                    primaryName);
        } catch (Exception e) {

            return null;
        }

        return cursor;
    }


    /**
     * A failed query counts as having no modified rows.
     */
    private static boolean hasModifiedRecords(SQLiteDatabase db, String tableName) {
        Cursor cursor = getModifiedRecords(db, tableName, null);
        if (cursor == null) {
            return false;
        } else {
            int count = cursor.getCount();

            cursor.close();
            return count > 0;
        }
    }

    /**
     * Stops at the first table with pending changes; with no tables it returns false.
     */
    public static boolean needsSyncBack(SQLiteDatabase database, String... tables) {
        for (String table: tables) {
            if (hasModifiedRecords(database, table)) return true;
        }
        return false;
    }

}
