package com.caltabex.pharmatool.SyncFramework;

import com.caltabex.pharmatool.DAL.Objects.RoadAPIRequest;
import com.caltabex.pharmatool.DAL.UserLocationDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.activities.MovementLogActivity;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.network.WebServiceUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Snaps a day's movement to the roads through the service. The parameters are the path
 * ("lat,lng|lat,lng"), an unused second value and the day (DB date format). The raw reply, a JSON
 * string "lat,lng|lat,lng|" as UserLocationDAL.setLatLongList reads it, is stored as a
 * RoadAPIRequest of that day. Runs quietly behind the map: no progress dialog. On success the
 * day's locations are marked snapped and the snapped route is drawn; otherwise the raw points are
 * drawn.
 */
public class RoadAPISyncer extends SyncTask {

    private final MovementLogActivity movementLogActivity;
    private String snappedPath;

    public RoadAPISyncer(MovementLogActivity activity) {
        super(activity);
        this.movementLogActivity = activity;
    }

    String getSnapToRoadsEndpoint() {
        return url + "/SnapToRoads";
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected Integer doInBackground(Object... params) {
        String path = (String) params[0];
        String date = (String) params[2];
        url = MyApplication.syncURL;
        // The token of an earlier sync is reused; a login is made when there is none.
        if (userToken.trim().isEmpty() && !authenticate(Globals.userName, Globals.encodedPassword, SID)) {
            return R.string.authentication_failed;
        }
        try {
            String response = requestSnappedPath(path, date);
            if (response == null) {
                return R.string.service_unavailable;
            }
            RoadAPIRequest roadAPIRequest = new RoadAPIRequest();
            roadAPIRequest.RoadAPIRequestID = UUID.randomUUID().toString();
            roadAPIRequest.APIRequestDate = DateUtil.parseDBDate(date);
            roadAPIRequest.DateAdded = new Date();
            roadAPIRequest.APIRequestResponse = response;
            roadAPIRequest.save();
            snappedPath = response;
            return null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return R.string.service_unavailable;
        }
    }

    /**
     * Posts the path and returns the raw reply when it is a snapped path (a JSON string), or null
     * for no reply or the service's error object.
     */
    private String requestSnappedPath(String path, String date) throws Exception {
        JSONObject request = new JSONObject();
        request.put("path", path);
        request.put("date", date);
        InputStream inputStream = WebServiceUtil.PostRequest(getSnapToRoadsEndpoint(), request, userToken);
        if (inputStream == null) {
            return null;
        }
        try {
            String response = WebServiceUtil.convertStreamToString(inputStream);
            return response != null && response.startsWith("\"") ? response : null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Integer stringId) {
        if (movementLogActivity.isFinishing()) {
            return;
        }
        if (snappedPath != null) {
            movementLogActivity.updateUserLocationIsSnapped();
            List<LatLng> snapped = new ArrayList<>();
            UserLocationDAL.setLatLongList(snappedPath, snapped);
            movementLogActivity.drawPolyLine(snapped);
        } else {
            movementLogActivity.drawPolyLineOffline();
        }
    }
}
