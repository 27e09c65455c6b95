package com.caltabex.pharmatool.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.NetworkController;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.util.DBUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.StringUtil;

/**
 * Registered by every BaseActivity for CONNECTIVITY_ACTION. When the network comes back and a
 * user is known, local changes still waiting are synced back, reported to the screen when it is
 * a SyncingActivity. The state delivered at registration, and a change while another sync task
 * runs, start nothing.
 */
public class SyncBackBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast() || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            return;
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) || !new NetworkController().connect())
            return;
        if (StringUtil.IsNullOrEmpty(Globals.userName))
            return;
        if (DBAdapter.runningTask != null && DBAdapter.runningTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        if (!hasChangesToSyncBack())
            return;

        RequestHandler.syncBack(true, context instanceof SyncingActivity ? (SyncingActivity) context : null);
    }

    private boolean hasChangesToSyncBack() {
        try {
            return DBUtil.needsSyncBack(DBAdapter.getDatabase(), RequestHandler.backTableNames);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DBAdapter.getInstance().close();
        }
    }
}
