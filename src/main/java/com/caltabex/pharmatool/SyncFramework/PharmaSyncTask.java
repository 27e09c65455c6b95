/*
 * Runs the app's server sync on a background thread. It logs who is syncing, checks the connection
 * and authenticates, then opens a server sync session. It then picks the table-name arrays for the
 * task type, runs the shared sync steps, clears the server's temporary session data and ends the
 * session. Connection, authentication and the syncers come from the base class; only the request
 * parameters and the post-run handling are overridden here. SID and userToken are static fields of
 * the base class, so session state carries between runs, and WebServiceUtil.resultString collects
 * the messages reported afterwards.
 */
package com.caltabex.pharmatool.SyncFramework;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PharmaSyncTask extends SyncTask {
    /**
     * When true, onPostExecute leaves the stored last sync date untouched even for a forward sync,
     * whatever the outcome.
     */
    public boolean skipDateUpdate=false;

    public PharmaSyncTask(SyncingActivity activity) {
        super(activity);
    }

    /**
     * Expects p1 as [Boolean refreshServerTables, TaskType, String[][] table-name arrays]. Returns
     * a string resource id naming the failure, or null once every step was attempted; a null
     * return alone does not mean success, since performSync can clear the success flag.
     */
    protected Integer doInBackground(Object... p1) {
        String[] backUpTableNames=new String[0];
        String[] backTableNames=new String[0];
        String[]forwardTableNames=new String[0];
        boolean refreshServerTables = (boolean) p1[0];
        taskType = (TaskType) p1[1];
        String[][] parameterArrayList = (String[][])p1[2];
        success=true;
        // Starts the message buffer empty so only this run's messages accumulate for
        // onPostExecute.
        WebServiceUtil.resultString = "";
        url = MyApplication.syncURL;
        CallBusiness.logInsertion( "\n$$$ Start sync with "+taskType+"$$$\n");
try {
    // Picks the most specific identity for the log header; if reading the employee ID throws, the
    // user name is logged instead, even when it is null.
    Integer employeeID = SystemUserDAL.getEmployeeID();
    if (employeeID != null) {
        CallBusiness. logInsertion( "\n-------Start"+ employeeID +"---------\n");
    } else if (Globals.userName != null && !Globals.userName.isEmpty()) {
        CallBusiness. logInsertion( "\n-------Start"+ Globals.userName +"---------\n");
    }else {
        CallBusiness. logInsertion( "\n-------Start without user name or employeeID ---------\n");
    }

}catch (Exception e){
    CallBusiness. logInsertion( "\n-------Start"+ Globals.userName +"---------\n");
}

        CallBusiness.logInsertion( "Start  Attempt Connection to Server");
        // A failed connection ends the run before any authentication; onPostExecute appends the
        // service_unavailable text to the messages.
        if (!attemptConnection(taskType)) {
            CallBusiness.logInsertion( "Failed Attempt Connection to Server");
            success = false;
            return R.string.service_unavailable;
        }
        CallBusiness.logInsertion( "End  Attempt Connection to Server");

        // With no stored token, a fresh SID is generated and used for the first authenticate call.
        if (userToken.isEmpty()) {
            SID = UUID.randomUUID().toString();
            CallBusiness.logInsertion( "Start  Authenticate");
            if (!authenticate(Globals.userName, Globals.encodedPassword, SID)) {
                success = false;
                CallBusiness.logInsertion( "Failed  Authenticate");
                return R.string.authentication_failed;
            }
            CallBusiness.logInsertion( "End  Authenticate");

        }
        // A successful authenticate stores a non-empty userToken, so after the block above this
        // block also runs and authenticates again with the same SID; it also runs when a token was
        // already stored or the last request returned 401.
        if(!userToken.isEmpty() || WebServiceUtil.statusCode==401) {
            if (SID.isEmpty()) {
                SID = UUID.randomUUID().toString();
            }
            CallBusiness.logInsertion( "Start  Authenticate");
            if (!authenticate(Globals.userName, Globals.encodedPassword, SID)) {
                success = false;
                CallBusiness.logInsertion( "Failed  Authenticate");
                return R.string.authentication_failed;
            }
            CallBusiness.logInsertion( "End  Authenticate");
        }
        // A new SID is generated for the sync session, so the session, clearing and end requests
        // use a different id than authentication did.
        SID = UUID.randomUUID().toString();
        // A failed session start is reported with the same authentication_failed message.
        if (!createSyncSession()) {
            success = false;
            return R.string.authentication_failed;
        }
        // SyncBoth types give the forward list its own slot at position 1, shifting the optional
        // arrays by one: with five arrays, syncBack=[0], syncForward=[1], backUp=[2], back=[3],
        // forward=[4]. With index 0 the first array serves as both back and forward list, and any
        // optional array that is absent stays empty.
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
        // Replaces both lists with the server's lists, requested with the types "syncBack" and
        // "sync"; either can become null when the request or its parsing fails.
        if(refreshServerTables) {
            CallBusiness.logInsertion( "Start SyncBack get Table Names From Server");
            syncBackTableNames = getTableNamesFromServer(TaskType.SyncBack.getValue());
            CallBusiness.logInsertion( "End  SyncBack get Table Names From Server");

            CallBusiness.logInsertion( "Start SyncForward get Table Names From Server");
            syncForwardTableNames = getTableNamesFromServer(TaskType.SyncForward.getValue());
            CallBusiness.logInsertion( "End  SyncForward get Table Names From Server");
        }
        performSync( syncBackTableNames,  syncForwardTableNames,  backUpTableNames,  backTableNames,  forwardTableNames);
        // Session clearing and ending run whatever performSync did, and their results change
        // neither success nor the returned value.
        clearSessionTables();
        EndSyncSession();
        return null;
    }

    /**
     * Posts UID/EmployeeID (or -1 without an employee) and the current SID under both "SID" and
     * "SessionID" to url + Url. Returns false for HTTP 200 with no body, or with a body whose Res
     * is false (its ErrorMsg is appended to resultString). Returns true when the body cannot be
     * parsed, and false for any other status.
     */
    protected boolean genericSyncSession(String Url) {
        publish(MyApplication.getStringRes(R.string.startSyncSession));
        InputStream inputStream = null;
        boolean result = true;
        Integer UID;
        JSONObject jsonObject = new JSONObject();
        // A failure reading the employee ID goes to Crashlytics and is treated as having no
        // employee.
        try {
            UID = SystemUserDAL.getEmployeeID();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            UID = null;
        }
        try {
            if (UID != null) {
                jsonObject.put("UID", UID);
            } else {
                jsonObject.put("UID", -1);
            }
            jsonObject.put("SID", SID);
            if (UID != null) {
                jsonObject.put("EmployeeID", UID);
            } else {
                jsonObject.put("UID", -1);
            }

            jsonObject.put("SessionID", SID);

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        inputStream = WebServiceUtil.PostRequest(url + Url, jsonObject, userToken);
        if (inputStream == null && WebServiceUtil.statusCode == 200) {
            return false;
        }
        if (inputStream != null && WebServiceUtil.statusCode == 200) {
            try {
                String res = WebServiceUtil.convertStreamToString(inputStream);

                JSONObject jsonObject_ = new JSONObject(res);
                // A missing or non-boolean Res throws and lands in the catch below, which returns
                // true.
                boolean result_ = (boolean) jsonObject_.get("Res");
                if (!result_) {
                    WebServiceUtil.resultString = WebServiceUtil.resultString+(String) jsonObject_.get("ErrorMsg");
                }
                return (boolean) jsonObject_.get("Res");
            } catch (Exception ex) {
                ex.printStackTrace();
                return true;
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return WebServiceUtil.statusCode == 200 && result;
    }

    /**
     * Ends the session opened by createSyncSession; each call sends the SID current at that
     * moment.
     */
    protected boolean EndSyncSession() {
        publish(MyApplication.getStringRes(R.string.endSyncSession));
        return genericSyncSession("/SyncEndSyncSession");
    }

    protected boolean createSyncSession() {
        publish(MyApplication.getStringRes(R.string.startSyncSession));
        return genericSyncSession("/SyncStartSyncSession");

    }

    /**
     * Builds the common request body: credentials, the SID (created here if still empty, so later
     * calls share it), the last sync date in database format and the employee ID when known. A
     * JSONException is only printed, and the partly filled object is returned.
     */
    @Override
    protected JSONObject getParameters() {
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();


            jsonParam.put("UN", Globals.userName);
            jsonParam.put("PWD", Globals.encodedPassword);
            SID = SID.isEmpty() ? UUID.randomUUID().toString() : SID;
            jsonParam.put("SID", SID);
            jsonParam.put("SessionID", SID);
            // Last sync date, epoch start when never synced
            Date lastSyncDate = ApplicationSettingDAL.getLastSyncDate();
            if (lastSyncDate == null) {
                lastSyncDate = new Date(0);
            }
            jsonParam.put("LastSyncDate", DateUtil.formatDBDate(lastSyncDate));

            Integer UID = SystemUserDAL.getEmployeeID();
            if (UID != null) {
                jsonParam.put("UID", UID);
                jsonParam.put("EmployeeID", UID);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParam;
    }

    /**
     * The base handling runs first: it dismisses the dialog and calls the success or failure
     * callback. For forward sync types, unless skipDateUpdate is set, the last sync date advances
     * only when success holds and no error id was returned; otherwise it is cleared.
     */
    protected void onPostExecute(Integer stringId) {
        super.onPostExecute(stringId);

        try {
            if (taskType.isForwardSync() && !skipDateUpdate) {
                if (success && stringId == null) {
                    ApplicationSettingDAL.updateLastSyncDate();

                } else {
                    ApplicationSettingDAL.clearLastSyncDate(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to drop this session's temporary data under the current SID. Returns true
     * only for HTTP 200 with a response body, and closes the stream when one was returned.
     */
    private boolean clearSessionTables() {

        publish( "Then Clearing user temp data…");
        JSONObject jsonParam = new JSONObject();
        boolean result = false;
        InputStream stream=null;
        try {
            jsonParam.put("SID", SID);
            jsonParam.put("SessionID", SID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        stream = WebServiceUtil.PostRequest(url + "/ClearUserSession", jsonParam, userToken);
        if (stream == null && WebServiceUtil.statusCode == 200) {
            return false;
        } else if (stream != null && WebServiceUtil.statusCode == 200) {
            result=true;
        }else if ( WebServiceUtil.statusCode == 200) {
            result=true;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  result;

    }
}
