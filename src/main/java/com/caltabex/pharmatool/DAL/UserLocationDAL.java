/*
 * Stores and reads device locations. It saves the current position as a UserLocation row, fetches
 * the latest row from the current hour, lists a day's locations and saved road API requests, and
 * parses a pipe-separated coordinate string into LatLng points. It also checks whether a call's
 * customer has coordinates. Day filters compare only the date() part, so any time on the given day
 * matches.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Employee;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.RoadAPIRequest;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.UserLocation;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_UserLocation;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.Globals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserLocationDAL {

    public static ArrayList<UserLocation> getUserLocationsWithCall(String today, boolean isPrivileged) {
        // Non-privileged users see only locations tied to a call; privileged users see every
        // location of the day, ordered by UserLocationDate.
        String query = !isPrivileged ? "date(UserLocationDate) = date(?) " +
                " AND CallID is not null" : "date(UserLocationDate) = date(?) ";
        return new VW_UserLocation().loadByQuery(query, new String[]{today}, "UserLocationDate", "",
                new String[]{"UserLocation.*"});
    }

    public static ArrayList<RoadAPIRequest> getRoadAPISavedRequest(String today) {
        return new RoadAPIRequest().loadByQuery("date(APIRequestDate) = date(?) ", new String[]{today},
                "DateAdded", "", new String[]{"RoadAPIRequest.*"});
    }

    public static void setLatLongList(String str, List<LatLng> latLongList) {

        // The input needs at least two characters, since charAt throws on shorter input. A leading
        // quote is dropped, and when the second-to-last character is a quote, the last three
        // characters are cut.
        if (str.charAt(0) == '"') {
            str = str.substring(1);
        }
        if (str.charAt(str.length() - 2) == '"') {
            str = str.substring(0, str.length() - 3);
        }
        // Points are separated by "|" and each holds "latitude,longitude"; a point is kept only if
        // neither value is zero, so "0,31.2" is skipped.
        String[] splitStr = str.split("\\|");
        for (int i = 0; i < splitStr.length; i++) {
            String[] splitStr2 = splitStr[i].split(",");
            if (Double.valueOf(splitStr2[0]) != 0 && Double.valueOf(splitStr2[1]) != 0) {
                latLongList.add(new LatLng(Double.valueOf(splitStr2[0]), Double.valueOf(splitStr2[1])));
            }
        }
    }

    public static Location getLastLocation() {
        try {
            // Keeps rows whose year, month, day and hour all equal those of the current local
            // time, each compared by subtracting the strftime parts, and takes the newest such
            // row; any exception makes the method return null.
            String query = "SELECT  * from UserLocation " +
                    "where strftime('%H',datetime('now', 'localtime'))  - strftime('%H',UserLocationDate) =0" +
                    " AND strftime('%d',datetime('now', 'localtime'))  - strftime('%d',UserLocationDate) =0" +
                    " AND strftime('%m',datetime('now', 'localtime'))  - strftime('%m',UserLocationDate) =0" +
                    " AND strftime('%Y',datetime('now', 'localtime'))  - strftime('%Y',UserLocationDate) =0" +
                    " order by UserLocationDate desc limit 1";

            Cursor cursor = DBAdapter.getDatabase().rawQuery(query, null);
            SmartList<UserLocation> userLocationSmartList = EntObject.cursorToList(cursor, UserLocation.class);
            DBAdapter.getInstance().close();
            UserLocation userLocation = userLocationSmartList.first();
            if (userLocation == null)
                return null;
            // Only latitude and longitude are set, with an empty provider name.
            Location lastLocation = new Location("");
            lastLocation.setLatitude(userLocation.Latitude);
            lastLocation.setLongitude(userLocation.Longitude);


            return lastLocation;
        } catch (Exception ex) {
        }

        return null;
    }

    public static void insertCurrentUserLocation(Location location) {
        UserLocation userLocation = new UserLocation();
        Employee employee = new Employee();
        try {

            // A non-empty currentEmployeeId wins; otherwise the ID comes from SystemUserDAL, which
            // may be null and is then stored as an empty string.
            if (!Globals.currentEmployeeId.equals("")) {
                employee.EmployeeID = Integer.parseInt(Globals.currentEmployeeId);
            } else {
                employee.EmployeeID = SystemUserDAL.getEmployeeID();
            }

            // A null location is saved as 0,0.
            Double latitude = (location != null) ? location.getLatitude() : 0;
            Double longitude = (location != null) ? location.getLongitude() : 0;

            userLocation.FKEmployeeID = (employee.EmployeeID != null) ? employee.EmployeeID.toString() : "";
            userLocation.Latitude = latitude;
            userLocation.Longitude = longitude;
            userLocation.UserLocationDate = new Date();
            userLocation.IsSnapped = false;
            // Exceptions, including a null currentEmployeeId, are swallowed, and then no row is
            // saved.
            userLocation.save();

        } catch (Exception e) {

        }
    }

    public static boolean customerHasLocation(Call call) {
        boolean hasLocation = true;

        // The organization is checked first, so a call carrying both an organization and a clinic
        // is judged by the organization's coordinates; a call with neither has no location.
        if (call.FKOrganizationID != null) {
            Organization organization = OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID);

            if (organization.Latitude == null || organization.Longitude == null)
                hasLocation = false;
        } else if (call.FKDoctorClinic != null) {
            DoctorClinic doctorClinic = DoctorClinicDAL.getDoctorClinicByID(call.FKDoctorClinic);

            if (doctorClinic.Latitude == null || doctorClinic.Longitude == null)
                hasLocation = false;
        } else
            hasLocation = false;

        return hasLocation;
    }
}
