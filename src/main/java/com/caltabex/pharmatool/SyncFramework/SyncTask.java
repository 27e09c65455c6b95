/*
 * Base background task for syncing local data with the server. A run connects with retries, then
 * authenticates to get a token kept in the static userToken. performSync then picks back, backup,
 * forward or heavy syncers by TaskType and records the outcome in success. UI work happens in the
 * AsyncTask callbacks: onPreExecute shows a progress dialog whose button cancels the task,
 * onProgressUpdate shows messages sent through publish, and onPostExecute reports the accumulated
 * WebServiceUtil.resultString through the SyncingActivity success or failure handler. taskType
 * must be set before the run reaches attemptConnection, which PharmaSyncTask does from its
 * arguments.
 */
package com.caltabex.pharmatool.SyncFramework;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.DAL.Objects.ApplicationSetting;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.NetworkController;
import com.caltabex.pharmatool.services.UploadFilesService;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONObject;

public class SyncTask extends AsyncTask<Object, String, Integer> {

    /**
     * Both heavy-sync notifications use this id, so the completion notice replaces the ongoing
     * in-progress one.
     */
    private static final int NOTIFICATION_ID = 555;
    /**
     * Static, so the session id and auth token are shared by every task instance and survive
     * between runs; authenticate overwrites userToken on each success.
     */
    public static String SID = "";
    public static String userToken="";
    /**
     * Each type's text is the value sent as "type" when asking the server for table names, and
     * several types share "sync". The GPRS variants differ in the base URL that attemptConnection
     * picks.
     */
    public enum TaskType {Authenticate("sync"),
        SyncBack("syncBack"), SyncBackGPRS("syncBack"), SyncBoth("sync"), SyncBothGPRS("sync"),
        SyncForward("sync"), SyncForwardGPRS("sync"), LogAndBackup("LogAndBackup"), SyncHeavy("sync");

        private String text;

        TaskType(String text) {
            this.text = text;
        }

        public String getValue() {
            return this.text;
        }

        public boolean isBackSync() {
            return Arrays.asList(SyncBack, SyncBackGPRS).contains(this);
        }

        public boolean isForwardOnlySync() {
            return Arrays.asList(SyncForward, SyncForwardGPRS).contains(this);
        }

        /**
         * True for the both-direction and forward-only types, GPRS or not; PharmaSyncTask uses it
         * to decide whether the last sync date is touched.
         */
        public boolean isForwardSync() {
            return Arrays.asList(SyncBoth, SyncBothGPRS, SyncForward, SyncForwardGPRS).contains(this);
        }

        public boolean isGPRS() {
            return this == SyncBackGPRS || this == SyncForwardGPRS || this == SyncBothGPRS;
        }
    }

    protected SyncingActivity activity = null;

    protected ProgressDialog pDialog;

    protected String url;

    /**
     * Cleared by the dialog's cancel button on the UI thread and read on the background thread,
     * hence volatile.
     */
    private volatile boolean running = true;

    TaskType taskType;

    /**
     * Set true at the start of a run and cleared by any failing step; onPostExecute picks the
     * success or failure handler from it.
     */
    boolean success = false;

    /**
     * Used as the enabled state of the cancel button on every progress update: true until
     * disableCancellation sets it false once the network connects.
     */
    private boolean disableProcess = true;

    private final NetworkController network;
    String ErrorMSG;

    SyncTask(SyncingActivity activity) {
        this.activity = activity;
        this.network = new NetworkController();
    }

    /**
     * Chooses the GPRS or regular base URL, connects, then probes the service up to three times,
     * passing 20000 for both timeout arguments of canAccessNetwork. Returns true on the first
     * successful probe. No network, cancellation or three failed probes leave success false; the
     * first and last of these append an explanation to resultString, a cancellation does not.
     */
    protected boolean attemptConnection(TaskType taskType) {
        boolean connected;
        if (taskType.isGPRS()) {
            url = MyApplication.GPRSURL;
            connected = this.network.connect();
        } else {
            url = MyApplication.syncURL;
            connected = this.network.connect();
        }

        if (!connected) {
            Context ctx = DBAdapter.getContext();
            if (ctx != null) {
                WebServiceUtil.resultString = WebServiceUtil.resultString + "\n " + ctx.getResources().getString(R.string.canNotEstablishORconnectNetwork);
            }
        }

        if (connected && !isCancelled() && running) {
            //disable the cancel button during sync
            disableCancellation();
            if(activity!=null) {
                publishProgress(activity.getActivity().getString(R.string.connecting_to_service));
            }

            // attempt Connecting to the Service 3 times
            for (int i = 1; i < 4; i++) {
                if (this.network.canAccessNetwork(url,20000, 20000)) {
                    return true;
                } else {
                    if(activity!=null) {
                        publishProgress(activity.getActivity().getString(R.string.connecting_to_service)
                                + activity.getActivity().getString(R.string._attempt_number) + i);
                    }
                }
            }

            WebServiceUtil.resultString = WebServiceUtil.resultString + "\n " + DBAdapter.getContext().getResources().getString(R.string.canNotConnectServer);
            success = false;
            return false;
        } else {
            success = false;
            return false;
        }

    }

    /**
     * Posts username, password and sID to url + /Authenticate without a token. On HTTP 200 with
     * Res true it stores the returned token in the static userToken and returns true, while Res
     * false appends ErrorMsg to resultString. Any other status, a missing body or a parse error
     * returns false.
     */
    protected boolean authenticate(String userName, String pass, String SID) {
        // Authenticating with service
        publish("Authenticating user…");
        InputStream inputStream = null;
        boolean result = false;
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", userName);
            jsonObject.put("password", pass);
            jsonObject.put("sID", SID);

            inputStream = WebServiceUtil.PostRequest(getAuthenticationEndpoint(), jsonObject);
            if (inputStream != null && WebServiceUtil.statusCode == 200) {
                String res = WebServiceUtil.convertStreamToString(inputStream);

                JSONObject jsonObject_ = new JSONObject(res);
                if (jsonObject_.getBoolean(("Res"))) {
                    userToken = jsonObject_.getString("token");
                    result = true;
                } else {
                    WebServiceUtil.resultString = WebServiceUtil.resultString + "\n" + jsonObject_.getString("ErrorMsg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
        }
        return result;
    }

    /**
     * Publishing right away applies the disabled button state, since onProgressUpdate reads
     * disableProcess.
     */
    private void disableCancellation() {
        disableProcess = false;
        publishProgress(MyApplication.getInstance().getString(R.string.cancellation_disabled));
    }

    /**
     * Expects the table-name arrays at p1[1]. taskType is not read from p1, so it must be set
     * beforehand because attemptConnection calls taskType.isGPRS(). Authenticates with the current
     * static SID, which may still be empty. Index 1 for SyncBoth types gives the forward list its
     * own slot; optional arrays that are missing stay empty.
     */
    protected Integer doInBackground(Object... p1) {
        String[] backUpTableNames=new String[0];
        String[] backTableNames=new String[0];
        String[]forwardTableNames=new String[0];
        String[][] parameterArrayList = (String[][]) p1[1];
        success=true;
        url = MyApplication.syncURL;
        if (!attemptConnection(taskType)) {
            success = false;
            return R.string.service_unavailable;
        }

        if (!authenticate(Globals.userName, Globals.encodedPassword, SID)) {
            success = false;
            return R.string.authentication_failed;
        }
        int index = 0;
        if (taskType == TaskType.SyncBoth || taskType == TaskType.SyncBothGPRS) {
            index =1;
        }
        String[] syncBackTableNames = parameterArrayList[0];

        String[] syncForwardTableNames = parameterArrayList[index];
        if (parameterArrayList.length >= index+2) {
            backUpTableNames = parameterArrayList[index + 1];
        }
        if (parameterArrayList.length >= index+3) {
            backTableNames = parameterArrayList[index+2];
        }
        if (parameterArrayList.length >= index+4) {
            forwardTableNames = parameterArrayList[index+3];
        }
        performSync( syncBackTableNames,  syncForwardTableNames,  backUpTableNames,  backTableNames,  forwardTableNames);

        return null;
    }

    private String getAuthenticationEndpoint() {
        return url + "/Authenticate";
    }

    String getSyncBackEndpoint() {
        return url + "/SyncBack";
    }

    String getSyncDeletesEndpoint() {
        return url + "/GetDeletedRecords";
    }

    String getSyncForwardPagedEndpoint() {
        return url + "/SyncForwardPaged";
    }

    String getSyncForwardPagedEndpointTemp() {
        return url + "/SyncForwardPagedTemp";
    }

    String getSyncTimeEndpoint() {
        return url + "/GetCurrentDateTime";
    }

    /**
     * Disconnects and waits for it, then runs onPostExecute with no error id, so the dialog is
     * dismissed and the handler chosen by the current success value runs.
     */
    protected void onCancelled() {
        NetworkController.disconnect();
        NetworkController.sleepUntilDisconnect();
        onPostExecute(null);
    }

    /**
     * Appends the text for stringId, posts the heavy-sync completion notice, dismisses the dialog
     * and calls the activity handler, which can still read resultString before it is cleared. The
     * settings are then reloaded from the first stored ApplicationSetting. With no activity it
     * returns right after the notification, leaving resultString as is. Any exception goes to
     * Crashlytics.
     */
    @Override
    protected void onPostExecute(final Integer stringId) {
        try {
            // Append the failure message, if any, to the sync result
            if (stringId != null) {
                WebServiceUtil.resultString = WebServiceUtil.resultString + "\n" + MyApplication.getInstance().getString(stringId);
            }
            if (taskType == TaskType.SyncHeavy) {
                showHeavyConclusionNotificationMessage();
            }
            if (activity == null) {
                return;
            }

            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                WebServiceUtil.resultString = WebServiceUtil.resultString + msg;
            }

            if (success) {
                activity.handleSyncSuccess(taskType);
            } else {
                activity.handleSyncFailure(taskType);
            }
            WebServiceUtil.resultString ="";
            MyApplication.setting=(ApplicationSetting) new ApplicationSetting().loadAll().first();
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    protected Activity getActivity() {
        return activity.getActivity();
    }

    @Override
    protected void onPreExecute() {
        // Registered before the activity check, so runs without an activity are recorded as the
        // running task too.
        DBAdapter.runningTask = this;
        if (activity == null) {
            return;
        }
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        pDialog = new ProgressDialog(activity.getActivity());
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMessage(activity.getActivity().getResources().getString(R.string.sync_initiated));
        pDialog.setMessage(activity.getActivity().getResources().getString(R.string.please_wait));
        // Back press and outside touches cannot dismiss it; only the negative button below
        // cancels.
        pDialog.setCancelable(false);

        pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, MyApplication.getInstance().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // running=false stops attemptConnection from going on if it has not checked yet,
                // and cancel(true) also interrupts the background thread.
                running = false;
                SyncTask.this.cancel(true);
            }
        });

        pDialog.show();

        if (taskType == TaskType.SyncHeavy) {
            showHeavyNotification();
        }
    }

    /**
     * progress[0] is the message. An optional progress[1] is parsed as the bar position out of the
     * maximum of 100, so it must be a decimal integer or parseInt throws NumberFormatException.
     * pDialog is set whenever activity is non-null, since onPreExecute creates it.
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        if (activity == null) {
            return;
        }
        //disable/enable the cancel button during sync
        pDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setEnabled(disableProcess);
        pDialog.setMessage(progress[0]);
        if (progress.length > 1) {
            pDialog.setProgress(Integer.parseInt(progress[1]));
        }
    }

    /**
     * These endpoints always use the regular sync URL, not the GPRS one that attemptConnection may
     * choose.
     */
    protected String CallNewServiceurl() {
        return MyApplication.syncURL + "/GetFileInfo";
    }

    protected String getServerTableNamesEndpoint() {
        return MyApplication.syncURL + "/GetTableNames";
    }

    protected String getAPKEndpoint() {
        return MyApplication.syncURL + "/GetApkDownloadUrl";
    }

    /**
     * Posts an empty body with the token and returns the parsed reply, or an empty JSON object
     * when there is no body or any step fails.
     */
    protected JSONObject getAPK() {
        InputStream inputStream = null;
        JSONObject jsonObject_ = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();

            inputStream = WebServiceUtil.PostRequest(getAPKEndpoint(), jsonObject, userToken);
            if (inputStream != null) {
                String res = WebServiceUtil.convertStreamToString(inputStream);

                jsonObject_ = new JSONObject(res);

            }
        } catch (Exception e) {
        }
        return jsonObject_;
    }

    /**
     * Reads TableNames as a string, drops its first two and last two characters and splits on
     * "\",\"". Example: ["A","B"] becomes A","B, then {A, B}. Returns null when there is no body,
     * TableNames is missing, or the string is shorter than four characters: for [] the substring
     * call throws.
     */
    protected String[] getTableNamesFromServer(String methodType) {
        try {
            InputStream inputStream = null;
            String tablesMerged;
            JSONObject jsonObject = new JSONObject();
            String[] result = null;

            jsonObject.put("type", methodType);
            inputStream = WebServiceUtil.PostRequest(getServerTableNamesEndpoint(), jsonObject, userToken);
            if (inputStream != null) {
                try {
                    String res = WebServiceUtil.convertStreamToString(inputStream);
                    JSONObject jsonTables = new JSONObject(res);
                    tablesMerged = jsonTables.getString("TableNames");

                    //remove leading and tailing trash
                    tablesMerged = tablesMerged.substring(2, tablesMerged.length() - 2);

                    //splitting by delimiter to array of strings
                    result = tablesMerged.split("\",\"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                return null;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Arguments bind by position, so the names here differ from the caller's: the first receives
     * doInBackground's syncBack list, the second its syncForward list, the third its backUp list,
     * then its back and forward lists.
     */
    protected void performSync(String[] backUpTableNames, String[] forwardTableNames, String[] tableNamesForAutoDeletion,
                               String[] backTableNames, String[] forwardTableLinkedNames) {

        switch (taskType) {
            case Authenticate:
                break;
            case SyncBackGPRS:
            case SyncBack: {
                // For back-only types index is 0, so this is the same first array the caller took
                // as its back list.
                success = syncBack( forwardTableNames);
                if (activity != null && activity.getActivity() != null) {
                    activity.getActivity().startService(new Intent(activity.getActivity(), UploadFilesService.class));
                }
                break;
            }
            case SyncBothGPRS:
            case SyncBoth:

                CallBusiness.logInsertion( "Start syncBack to Server");
                // Backup sync runs first, and && skips the back sync if it fails; both use the
                // first positional list.
                success = syncBackUp(backUpTableNames) && syncBack( backUpTableNames);
                CallBusiness.logInsertion( "End  syncBack to Server");

                if (activity != null && activity.getActivity() != null) {
                    activity.getActivity().startService(new Intent(activity.getActivity(), UploadFilesService.class));
                }
            // SyncBoth falls through to here. For forward-only types success is still true from
            // doInBackground, so forward sync runs.
            case SyncForwardGPRS:
            case SyncForward:
                if (success) {
                    // Arguments pass on in order, so syncForward's third parameter receives this
                    // method's forwardTableNames.
                    success = syncForward( backTableNames,  tableNamesForAutoDeletion,  forwardTableNames,  forwardTableLinkedNames);
                }

                break;
            case SyncHeavy:
                // Falls into the LogAndBackup case, which only breaks.
                success = syncForwardHeavy(forwardTableNames);
            case LogAndBackup:
                break;
        }
    }

    /**
     * Public wrapper so the syncers can post progress, since AsyncTask's publishProgress is
     * protected.
     */
    public void publish(String... message) {
        publishProgress(message);
    }

    private void showHeavyConclusionNotificationMessage() {
        final MyApplication context = MyApplication.getInstance();

        // Build intent for notification content
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        // Build notification
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.sync))
                .setContentText(context.getString(R.string.sync_complete))
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void showHeavyNotification() {
        final MyApplication context = MyApplication.getInstance();

        // Build intent for notification content
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        // Build notification
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.sync))
                .setContentText(context.getString(R.string.syncing_second_phase_in_progress))
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setOngoing(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Deletions are sent first, then records, each through a new BackSyncer; the record sync is
     * skipped when the deletion sync fails.
     */
    private boolean syncBack( String[] backTableNames) {
        return  new BackSyncer(this).syncBackwardDeletion(backTableNames)
                && new BackSyncer(this).syncBackward(backTableNames);
    }

    /**
     * Same order and short-circuit as syncBack, using BackupSyncer.
     */
    private boolean syncBackUp(String[] tableNamesForAutoDeletion) {
        return new BackupSyncer(this).syncBackwardDeletion(tableNamesForAutoDeletion)
                && new BackupSyncer(this).syncBackward(tableNamesForAutoDeletion);
    }

    private boolean syncForward(String[]  backTableNames,String[] tableNamesForAutoDeletion,String[] backUpTableNames,String[] forwardTableLinkedNames) {
        return new ForwardSyncer(this).syncForward( backTableNames,  tableNamesForAutoDeletion,  backUpTableNames,  forwardTableLinkedNames);
    }

    private boolean syncForwardHeavy(String[] currentTables) {
        return new ForwardHeavySyncer(this).syncForward(currentTables);
    }

    /**
     * Returns null here; PharmaSyncTask overrides it with its request body.
     */
    JSONObject getParameters() {
        return null;
    }
}
