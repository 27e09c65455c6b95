package com.caltabex.pharmatool.SyncFramework;

import android.app.Activity;

/**
 * Implemented by whatever starts a sync task: the task reaches the screen through getActivity
 * and reports the outcome of each task type back to it.
 */
public interface SyncingActivity {

    Activity getActivity();

    void handleSyncResult();

    void handleSyncSuccess(SyncTask.TaskType taskType);

    void handleSyncFailure(SyncTask.TaskType taskType);
}
