/*
 * Pushes locally modified and deleted rows to the server in pages of 2500 and, after the server
 * accepts a page, resets those rows through DBAdapter. syncBackward(String[]) walks modified
 * records of the given tables, syncBackwardDeletion walks deleted records of a fixed table list,
 * and both report progress through syncTask.publish and hand each page to the private
 * syncBackward(table, data). That method posts the page, returns the server's verdict and stores
 * its message in syncTask.ErrorMSG, which the loops then append to the static
 * WebServiceUtil.resultString as a warning or an error. Failed pages are also logged to
 * Crashlytics and CallBusiness.logDataError together with their payload.
 */
package com.caltabex.pharmatool.SyncFramework;

import android.database.Cursor;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

import java.io.InputStream;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

class BackSyncer {
    /**
     * Localized message prefixes, read once in the constructor, so MyApplication.getInstance()
     * must already be available when a BackSyncer is built.
     */
    private final String syncBackServerError;
    private final String syncBackServerWarning;
    private final String syncBackTableError;
    private final SyncTask syncTask;
    /**
     * Order matters: syncBackwardDeletion sends CustomerRequestProduct deletions before
     * CustomerRequest deletions.
     */
    private final String[] tablesToBeDeleted = {"CustomerRequestProduct", "CustomerRequest"};

    public BackSyncer(SyncTask syncTask) {
        syncBackServerError = MyApplication.getInstance().getString(R.string.server_error);
        syncBackServerWarning = MyApplication.getInstance().getString(R.string.server_warning);
        syncBackTableError = MyApplication.getInstance().getString(R.string.error_syncing_back_table);
        this.syncTask = syncTask;
    }

    /**
     * Appends only when the last server response carried a non-empty ErrorMsg, so a clean reply
     * adds nothing to resultString.
     */
    private void appendServerWarning() {
        if (!StringUtil.IsNullOrEmpty(syncTask.ErrorMSG)) {
            WebServiceUtil.resultString += MessageFormat.format("\n{0}{1}", syncBackServerWarning, syncTask.ErrorMSG);
        }
    }

    private void appendServerError() {
        if (!StringUtil.IsNullOrEmpty(syncTask.ErrorMSG)) {
            WebServiceUtil.resultString += MessageFormat.format("\n{0}{1}", syncBackServerError, syncTask.ErrorMSG);
        }
    }

    private void appendTableError(String table) {
        WebServiceUtil.resultString += MessageFormat.format("\n{0}{1}", syncBackTableError, table);
    }

    DBAdapter getDBAdapterInstance() {
        return DBAdapter.getInstance();
    }

    /**
     * Posts {"tblName": table, "clientRecords": data} to the SyncTask endpoint with
     * SyncTask.userToken and returns the response's "Res" flag. It returns false on a null stream
     * or any exception, and on a successful parse overwrites syncTask.ErrorMSG with the reply's
     * "ErrorMsg".
     */
    private boolean syncBackward(String table, JsonArray data) {
        boolean isSuccess = true;
        InputStream res = null;
        try {
            JSONObject region = new JSONObject();
            region.put("tblName", table);
            region.put("clientRecords", data);

            // Any table whose name contains "Call" has its payload logged through
            // CallBusiness.logCalls before it is sent.
            if (table.contains("Call")) {
                JSONObject callObjClient = new JSONObject();
                callObjClient.put(table, data);
                CallBusiness.logCalls(callObjClient.toString());
            }

            res = WebServiceUtil.PostRequest(syncTask.getSyncBackEndpoint(), region, SyncTask.userToken);
            // A null stream returns false without touching syncTask.ErrorMSG, so the caller's
            // appended error shows the previous message.
            if (res == null) {
                return false;
            }
            String userLocationResponse = WebServiceUtil.convertStreamToString(res);
            JSONObject resp = new JSONObject(userLocationResponse);
            // A reply missing "Res" or "ErrorMsg" makes getBoolean or getString throw, which lands
            // in the catch block and returns false.
            isSuccess = resp.getBoolean("Res");
            Log.i("UserLocaionnnn", resp.toString());
            syncTask.ErrorMSG = resp.getString("ErrorMsg");

        } catch (Exception e) {
            // Logs the stack trace and the rejected payload, then adds a generic line to
            // resultString before returning false.
            JSONObject errorObjClient = new JSONObject();
            try {
                errorObjClient.put("CrashInApp", e.getStackTrace());
                errorObjClient.put(table, data);
                FirebaseCrashlytics.getInstance().log("crashInSyncBack" + table);
                FirebaseCrashlytics.getInstance().log("crashInSyncBack" + table + errorObjClient);
                CallBusiness.logDataError(errorObjClient.toString());
            } catch (JSONException exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
            e.printStackTrace();
            WebServiceUtil.resultString += "\n Sync Back unsuccessful";
            Log.i("UserLocaionnnn", e.toString());
            return false;
        } finally {
            // Runs on every path, including the early return, so the response stream is always
            // closed when one was opened.
            if (res != null) {
                try {
                    res.close();
                } catch (Exception ignored) {
                }
            }
        }

        // The server rejected the page: its message and the payload are logged, while the caller
        // still appends the error text itself.
        if (!isSuccess) {
            JSONObject errorObjClient = new JSONObject();
            try {
                errorObjClient.put("errorFromServer", syncTask.ErrorMSG);
                errorObjClient.put(table, data);
                CallBusiness.logDataError(errorObjClient.toString());
                FirebaseCrashlytics.getInstance().log("errorInSyncBack" + table);
                FirebaseCrashlytics.getInstance().log("errorInSyncBack" + table + errorObjClient);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return isSuccess;
    }

    boolean syncBackwardDeletion(String[] tables) {
        // The tables argument is overwritten with tablesToBeDeleted, so each call processes the
        // same two tables whatever array is passed.
        tables = this.tablesToBeDeleted;
        boolean isSuccess = true;
        int size = tables.length;

        DBAdapter db = getDBAdapterInstance();
        String syncingBack = MyApplication.getInstance().getResources().getString(R.string.syncing_back);
        // keeps the last known page size when a query returns no cursor
        int count = 0;
        try {
            for (int i = 0; i < size; i++) {
                String table = tables[i];
                try {
                    int page = 0;
                    do {
                        // page is used before it is incremented: page 0 gives "ROWID LIMIT 2500
                        // offset 0", page 1 gives offset 2500, and the same clause is passed to
                        // ResetAfterDeletion so it targets the page that was sent.
                        String rowLimit = "ROWID LIMIT 2500 offset " + (page++ * 2500);
                        Cursor cursor = db.getDeletedRecords(table, rowLimit);
                        try {
                            if (cursor != null) {
                                count = cursor.getCount();
                            }
                            if (cursor != null && cursor.getCount() > 0) {
                                String currentTableSyncMessageSync = syncingBack + "Deletion of"
                                        + table + "...";
                                // Progress is per table with integer division: with two tables,
                                // the first reports 50 and the second 100.
                                syncTask.publish(currentTableSyncMessageSync, String.valueOf((i + 1) * 100 / size));
                                if (cursor.moveToFirst()) {
                                    // Short-circuit order means rows are reset only after the
                                    // server accepted them; on failure the break leaves this
                                    // table's page loop, closing the cursor in finally, and the
                                    // next table is still tried.
                                    if (!syncBackward(table, toJsonArray(cursor)) || !db.ResetAfterDeletion(table, rowLimit)) {
                                        appendTableError(table);
                                        appendServerError();
                                        isSuccess = false;
                                        break;
                                    } else {
                                        // sent rows are no longer pending: the next page starts at offset 0
                                        page = 0;
                                        appendServerWarning();
                                    }
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } while (count > 0);
                    db.close();
                } catch (Exception tableEx) {
                    appendTableError(table);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Same paging scheme as syncBackwardDeletion, but over getModifiedRecords and Reset for the
     * tables the caller passes, in that order.
     */
    boolean syncBackward(String[] tables) {
        boolean isSuccess = true;

        DBAdapter db = getDBAdapterInstance();
        String syncingBack = MyApplication.getInstance().getResources().getString(R.string.syncing_back);
        // keeps the last known page size when a query returns no cursor
        int count = 0;
        try {
            int size = tables.length;
            for (int i = 0; i < size; i++) {
                String table = tables[i];
                try {
                    int page = 0;
                    do {
                        String rowLimit = "ROWID LIMIT 2500 offset " + (page++ * 2500);
                        Cursor cursor = db.getModifiedRecords(table, rowLimit);
                        try {
                            if (cursor != null) {
                                count = cursor.getCount();
                            }
                            if (cursor != null && cursor.getCount() > 0) {
                                String currentTableSyncMessageSync = syncingBack + table + "...";
                                syncTask.publish(currentTableSyncMessageSync, String.valueOf((i + 1) * 100 / size));
                                if (cursor.moveToFirst()) {
                                    if (!syncBackward(table, toJsonArray(cursor)) || !db.Reset(table, rowLimit)) {
                                        appendTableError(table);
                                        appendServerError();
                                        // a failed UserLocation page does not stop the table sync
                                        if (!table.contains("UserLocation")) {
                                            // For UserLocation tables the loop goes on: page was
                                            // already incremented, so after a failure at offset 0
                                            // the next query reads offset 2500, and the failed
                                            // rows stay modified for a later run.
                                            isSuccess = false;
                                            break;
                                        }
                                    } else {
                                        // sent rows are no longer modified: the next page starts at offset 0
                                        page = 0;
                                    }
                                    // Runs after a success and after a tolerated UserLocation
                                    // failure, so in the latter case the same ErrorMSG can be
                                    // appended both as an error and as a warning.
                                    appendServerWarning();
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } while (count > 0);
                    db.close();
                } catch (Exception tableEx) {
                    appendTableError(table);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Expects the cursor already on its first row, as both callers ensure with moveToFirst, and
     * leaves it past the last row. Each row becomes an object keyed by column name with values
     * read through getString, so numbers arrive as strings and SQL NULL becomes JSON null.
     */
    private JsonArray toJsonArray(Cursor cursor) {
        JsonArray jsonArray = new JsonArray();
        do {
            JsonObject object = new JsonObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                object.addProperty(cursor.getColumnName(i), cursor.getString(i));
            }
            jsonArray.add(object);
        } while (cursor.moveToNext());
        return jsonArray;
    }
}
