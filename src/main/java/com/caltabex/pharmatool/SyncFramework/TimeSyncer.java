/*
 * Checks whether the device clock agrees with the server clock to within one minute by posting an
 * empty JSON body, with the shared user token, to the sync task's time endpoint. The reply text is
 * searched for a value wrapped as {0:...}, which is parsed as the server date and compared with
 * the current device time. Every failed or mismatched check appends a message to the shared
 * WebServiceUtil.resultString and returns false, and the stream is closed in the finally block.
 */
package com.caltabex.pharmatool.SyncFramework;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class TimeSyncer {

    private final SyncTask syncTask;

    public TimeSyncer(SyncTask syncTask) {
        this.syncTask = syncTask;
    }

    boolean timeSynced() {
        InputStream IS = null;
        try {
            IS = WebServiceUtil.PostRequest(syncTask.getSyncTimeEndpoint(), new JSONObject(), SyncTask.userToken);
            if (IS == null) {
                WebServiceUtil.resultString += "\nCannot obtain current time from server";
                return false;
            }
            String resultText = WebServiceUtil.convertStreamToString(IS);
            // The greedy group takes everything between "{0:" and the last "}" in the reply.
            Matcher matcher = Pattern.compile("[{]0:(.*)[}]").matcher(resultText);
            if (!matcher.find()) {
                WebServiceUtil.resultString += "\nCannot obtain current time from server";
                return false;
            }
            Date serverDate = DateUtil.parseDBDate(matcher.group(1));
            Date deviceDate = new Date();
            long diff = Math.abs(serverDate.getTime() - deviceDate.getTime());
            // Integer division truncates, so a gap of 59,999 ms gives 0 minutes and counts as
            // synced, while 60,000 ms gives 1.
            long diffMinutes = diff / (60 * 1000);
            boolean synced = diffMinutes == 0;
            if (!synced)
                WebServiceUtil.resultString += "\n" + MyApplication.getInstance().getString(R.string.client_server_time_mismatch) + "\n"
                        + MyApplication.getInstance().getString(R.string.time_at_server_) + DateUtil.formatUIDateTime(serverDate);
            return synced;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            WebServiceUtil.resultString += "\n " + MyApplication.getInstance().getString(R.string.time_check_unsuccessful);
            return false;
        }
        finally {
            if (IS != null)
                try {
                    IS.close();
                } catch (IOException ignored) {}
        }
    }

}
