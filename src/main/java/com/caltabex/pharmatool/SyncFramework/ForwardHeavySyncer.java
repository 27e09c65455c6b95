package com.caltabex.pharmatool.SyncFramework;

import android.database.sqlite.SQLiteDatabase;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.JSONResponse;
import com.caltabex.pharmatool.util.DBUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second sync phase: fetches the tables again through SyncForwardPagedTemp, which carries the
 * heavy columns. Rows were already filled by the first phase, so nothing is cleared; each page
 * replaces the rows it holds. Each table is saved in its own transaction.
 */
class ForwardHeavySyncer extends ForwardSyncer {

    private final SyncTask syncTask;

    public ForwardHeavySyncer(SyncTask task) {
        super(task);
        this.syncTask = task;
    }

    @Override
    boolean syncForwardPagedWrapper(String tableName, JSONObject connectionParams) {
        boolean res;
        try {
            SQLiteDatabase db = DBAdapter.getDatabaseForWrite();
            db.beginTransaction();
            try {
                res = syncForwardPaged(tableName, connectionParams);
                if (res)
                    db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            DBAdapter.getInstance().close();
        }
        return res;
    }

    @Override
    boolean syncForwardPaged(String tableName, JSONObject connectionParams) {
        int page = 0;
        boolean more;
        do {
            InputStream results = null;
            try {
                JSONObject request = new JSONObject();
                request.put("tableName", tableName);
                request.put("page", page++);
                request.put("parameters", connectionParams == null ? "" : connectionParams.toString());
                results = WebServiceUtil.PostRequest(syncTask.getSyncForwardPagedEndpointTemp(), request, SyncTask.userToken);
                if (WebServiceUtil.statusCode != 200 || results == null) {
                    WebServiceUtil.resultString += "\n" + tableName + " - " + MyApplication.getInstance().getString(R.string.syncerror);
                    return false;
                }

                JSONResponse result = parse(results, tableName);
                results = null;
                if (result != null && !StringUtil.IsNullOrEmpty(result.Error_MSG)) {
                    appendTableForwardError(tableName, result);
                    return true;
                }
                more = DBUtil.CopyTable(result, tableName);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (results != null) {
                    try {
                        results.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } while (more);

        return true;
    }
}
