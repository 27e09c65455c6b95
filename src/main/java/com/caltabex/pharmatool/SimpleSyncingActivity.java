/*
 * Base activity for screens that run sync tasks. Each failure is reported in an alert that cannot
 * be cancelled, and each success as a toast, followed by a warning alert when the server left a
 * message. Both paths read the shared WebServiceUtil.resultString, so it must hold the text of the
 * task being reported.
 */
package com.caltabex.pharmatool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.activities.AutoKeyboardHideActivity;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

/**
 * Shows the outcome of sync tasks to the user.
 */
public abstract class SimpleSyncingActivity extends AutoKeyboardHideActivity implements SyncingActivity {

    @Override
    public void handleSyncResult() {

    }

    @Override
    public void handleSyncFailure(final SyncTask.TaskType taskTag) {

        // The reason is chosen in the order Authenticate, back sync, forward sync; a tag that
        // matches none gives an empty reason, so the message reads ". Reasons:\n" followed by the
        // trimmed server text.
        AlertDialog dialog = new AlertDialog.Builder(SimpleSyncingActivity.this)
                .create();
        dialog.setTitle("Sync Failure");
        dialog.setMessage(String
                .format("%s. Reasons:\n%s",
                        taskTag == SyncTask.TaskType.Authenticate ? getString(R.string.incorrect_credentials)
                                : taskTag.isBackSync() ? getString(R.string.syncingBackErrorMessage)
                                : taskTag.isForwardSync() ? getString(R.string.syncingForwardErrorMessage) : "", WebServiceUtil.resultString.trim()));
        dialog.setCancelable(false);
        // The listener does nothing, so pressing OK only dismisses the dialog; because the dialog
        // cannot be cancelled, this button is the only way to close it.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();

    }

    @Override
    public void handleSyncSuccess(final SyncTask.TaskType taskTag) {

        // Checks run in order and the first match wins; a tag that is none of the three shows no
        // toast but still reaches the warning check below.
        if (taskTag == SyncTask.TaskType.Authenticate)
            Toast.makeText(SimpleSyncingActivity.this,
                    "Authentication Successful", Toast.LENGTH_LONG).show();
        else if (taskTag.isBackSync())
            Toast.makeText(SimpleSyncingActivity.this,
                    "Sync Back Successful", Toast.LENGTH_LONG).show();
        else if (taskTag.isForwardSync())
            Toast.makeText(SimpleSyncingActivity.this,
                    "Sync Successful", Toast.LENGTH_LONG).show();


        // A success with no server text ends after the toast; otherwise the trimmed text is shown
        // as a warning that needs OK to close.
        if (StringUtil.IsNullOrEmpty(WebServiceUtil.resultString))
            return;
        AlertDialog dialog = new AlertDialog.Builder(SimpleSyncingActivity.this)
                .create();
        dialog.setTitle("Warning");
        dialog.setMessage(WebServiceUtil.resultString.trim());
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();

    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
