/*
 * Reads and writes Call records and the monthly achievement and planned-versus-unplanned views.
 * Most access goes through the entity loaders loadByQuery, loadByPrimaryKey2 and save; a few
 * writes run raw SQL on DBAdapter's writable database and then close the adapter instance. Leave
 * and shift data feed a time-overlap check against an employee's calls, and other lookups find the
 * latest earlier call to the same place or a call that has not ended. Raw status and plan-link
 * updates set the ROW_STATE marker according to the row's current state.
 */
package com.caltabex.pharmatool.DAL;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.UserLocation;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_Achievement;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_PlannedVsUnplanned;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.Globals;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CallDAL {

    /**
     * Returns twelve entries for the current year, one per month, so months without a view row
     * still appear. View rows are matched by position; for example, a row with Month 3 fills index
     * 2.
     */
    public static SmartList<VW_Achievement> getAchievement() {
        SmartList<VW_Achievement> achievements = new SmartList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);

        for (int month = 1; month <= 12; month++) {
            achievements.add(new VW_Achievement(year, month));
        }

        SmartList<VW_Achievement> cList = new VW_Achievement().loadByQuery("Year = ?", new Object[]{year}, "Month");
        for (VW_Achievement date : cList) {
            VW_Achievement v = achievements.get(date.Month - 1);
            v.Planned = date.Planned;
            v.Actual = date.Actual;
        }

        return achievements;
    }

    /**
     * Builds a single entry for one month. Calendar.MONTH is zero-based, so in May it gives 4:
     * with canDisplayNextMonth false the view is queried for month 4, and with true for month 5.
     */
    public static SmartList<VW_Achievement> getAchievement(Boolean canDisplayNextMonth) {
        SmartList<VW_Achievement> achievements = new SmartList<>();
        Integer year = Calendar.getInstance().get(Calendar.YEAR);
        Integer month = Calendar.getInstance().get(Calendar.MONTH);
        if (canDisplayNextMonth) {
            month += 1;
        }
        // In January the raw zero-based value is 0, which names December of the previous year.
        if (!canDisplayNextMonth && month == 0) {
            year -= 1;
            month = 12;
        }
        achievements.add(new VW_Achievement(year, month));

        // Year and month are written into the clause as quoted strings, with the month padded to
        // two digits, e.g. 4 becomes '04'.
        SmartList<VW_Achievement> cList = new VW_Achievement().loadByQuery("Year = "
                + "'" + year + "'"
                + " and Month = "
                + " '" + new DecimalFormat("00").format(month) + "'");

        // Every returned row writes into the one entry, so if several rows match, the last row's
        // values remain.
        for (VW_Achievement date : cList) {
            VW_Achievement v = achievements.get(0);
            v.Planned = date.Planned;
            v.Actual = date.Actual;
        }

        return achievements;
    }


    /**
     * Leave start is StartDate at the start shift's start time, and leave end is EndDate at the
     * end shift's end time. A call conflicts when its start-to-end span overlaps that window;
     * touching edges count as overlap because both tests use <=.
     */
    public static ArrayList<Call> getConflictingCalls(EmployeeLeave leave) {

        Shift startShift = ShiftDAL.getShiftByID(leave.FKStartShiftID);
        Shift endShift = ShiftDAL.getShiftByID(leave.FKEndShiftID);
        Calendar newLeaveStartTime = DateUtil.getCal(leave.StartDate, startShift.StartTime);
        Calendar newLeaveEndTime = DateUtil.getCal(leave.EndDate, endShift.EndTime);

        String query = "datetime(?) <= datetime(endtime) and datetime(starttime) <= datetime(?) and FK_EmployeeID = ? and status not in (-2,-1)  ";
        Object[] objs = new Object[]{DateUtil.formatDBDate(newLeaveStartTime.getTime()),
                DateUtil.formatDBDate(newLeaveEndTime.getTime()),
                leave.FKEmployeeID.toString()
        };
        return new Call().loadByQuery(query, objs, "CallDate ASC");

    }

    public static Call getCallByID(String id) {
        return (Call) new Call().loadByPrimaryKey2(id);
    }

    /**
     * Finds the newest call, other than the given one, by the current employee to the same doctor
     * (or with no doctor) at the same place, skipping rejected and cancelled calls. The place is
     * the clinic when the call has no organization, otherwise the organization.
     */
    public static Call getLastCall(Call currentCall) {
        String s = "";
        if (currentCall.FKDoctorID != null) {
            // Only CallID is a bound parameter; the doctor, clinic, organization, status codes,
            // employee ID and date are written into the clause text.
            s += " CallID <> ? AND Call.FK_DoctorID = " + currentCall.FKDoctorID;
        } else {
            s += " CallID <> ?AND Call.FK_DoctorID IS NULL ";
        }
        if (currentCall.FKOrganizationID == null) {
            s += " AND FK_DoctorClinic = " + currentCall.FKDoctorClinic;
        } else {
            s += " AND Call.FK_OrganizationID = " + currentCall.FKOrganizationID;
        }

        s += " AND status  <> " + CallBusiness.CallStatus.Rejected.code + " AND status <> " + CallBusiness.CallStatus.Cancelled.code;
        s += " AND FK_EmployeeID = " + SystemUserDAL.getEmployeeID();
        // Without a CallDate the date limit is dropped, so a call of any date can match.
        if (currentCall.CallDate != null) {
            s += " AND callDate <= '" + DateUtil.formatDBDate(currentCall.CallDate) + "' ";
        }
        // Sorting by CallDate DESC makes the first row the most recent one on or before the
        // current call's date.
        SmartList<Call> conflicting = new Call().loadByQuery(s, new Object[]{currentCall.CallID}, "CallDate DESC");
        if (conflicting.first() != null) {
            return (Call) conflicting.first();
        }
        return null;

    }

    /**
     * Returns only the months that have view rows for the current year, ordered by month; unlike
     * getAchievement it does not pad to twelve entries.
     */
    public static SmartList<VW_PlannedVsUnplanned> getPlannedVsUnplanned() {

        SmartList<VW_PlannedVsUnplanned> cList = new VW_PlannedVsUnplanned().loadByQuery("Year = ?", new Object[]{Calendar.getInstance().get(Calendar.YEAR)}, "Month");
        return cList;
    }

    /**
     * Picks the month the same way as getAchievement(Boolean), including the January rollback to
     * December of the previous year, and returns the matching rows as loaded.
     */
    public static SmartList<VW_PlannedVsUnplanned> getPlannedVsUnplanned(Boolean canDisplayNextMonth) {
        Integer year = Calendar.getInstance().get(Calendar.YEAR);
        Integer month = Calendar.getInstance().get(Calendar.MONTH);
        if (canDisplayNextMonth) {
            month += 1;
        }
        if (!canDisplayNextMonth && month == 0) {
            year -= 1;
            month = 12;
        }

        SmartList<VW_PlannedVsUnplanned> cList = new VW_PlannedVsUnplanned().loadByQuery("Year = "
                + "'" + year + "'"
                + " and Month = "
                + " '" + new DecimalFormat("00").format(month) + "'");

        return cList;
    }


    /**
     * Any CallID already on the object is replaced by a new random UUID before saving.
     */
    public static void insertCall(Call call) {
        call.CallID = UUID.randomUUID().toString();
        call.save();
    }

    /**
     * Collects PathUrl from every call that has one; the list is empty when no call does.
     */
    public static ArrayList<String> getCallURLs() {
        ArrayList<String> callURLs = new ArrayList<String>();
        String query = "PathUrl IS NOT NULL";

        ArrayList<Call> calls = new Call().loadByQuery(query);

        for (Call call : calls) {
            callURLs.add(call.PathUrl);
        }

        return callURLs;
    }

    /**
     * Writes a UserLocation for the call from the last known device location, unless the call's
     * LocationStatus already equals the Error ordinal. Any exception in that path, including one
     * from a null LocationStatus, marks the call as Error with a message and stores a location of
     * 0,0. These status fields change only on the object; this method does not save the call.
     */
    public static void saveCallLocation(Activity activity, Call call) {
        Location LastKnownLocation;
        try {
            LastKnownLocation = DistanceUtil.getLastKnownLocation(null, activity);
            if (call.LocationStatus.intValue() != DistanceUtil.LocationCalcResult.Error.ordinal()) {
                saveGPSLongitudeAndLatitudeInDatabase(LastKnownLocation, call);
            }
        } catch (Exception ex) {
            String err = MessageFormat.format("{0}{1}", ex.getMessage(), ex.getStackTrace().toString());
            Log.e("", err);
            LastKnownLocation = new Location("");
            call.LocationStatus = DistanceUtil.LocationCalcResult.Error.ordinal();
            call.LocationStatusError = "can not get location";
            LastKnownLocation.setAltitude(0);
            LastKnownLocation.setLatitude(0);
            saveGPSLongitudeAndLatitudeInDatabase(null, call);
        }
    }

    /**
     * A null location is stored as latitude and longitude 0.0. The row is stamped with the current
     * time and Globals.currentEmployeeId, with IsInserted 1 and IsSnapped false.
     */
    private static void saveGPSLongitudeAndLatitudeInDatabase(Location location, Call call) {

        Double robot_latitude;
        Double robot_longitude;
        if (location == null) {
            robot_latitude = 0.0;
            robot_longitude = 0.0;
        } else {
            robot_latitude = location.getLatitude();
            robot_longitude = location.getLongitude();
        }

        UserLocation userLocation = new UserLocation();
        userLocation.Latitude = robot_latitude;
        userLocation.Longitude = robot_longitude;
        userLocation.FKCallID = call.CallID;
        userLocation.UserLocationDate = new Date();
        userLocation.FKEmployeeID = Globals.currentEmployeeId;
        userLocation.IsInserted = 1;
        userLocation.IsSnapped = false;
        userLocation.save();
    }

    /**
     * Sets one column of the call and stamps DateModified with the current time. The column name
     * and value are joined into the SQL text, so attrValue must already be a valid SQL literal,
     * e.g. a quoted string; only the date and CallID are bound.
     */
    public static void UpdateCall(Call call, String callAttributeName,
                                  String attrValue) {
        Date now = new Date();
        String callDate = DateUtil.formatDBDate(now);
        String sqlQry = "";

        // The call is reloaded so that the branch below depends on the stored ROW_STATE rather
        // than on the caller's copy.
        Call callToUpdate = CallDAL.getCallByID(call.CallID);
        // A row still in the INSERTED state keeps that state; any other row is set to ROW_STATE 2
        // in the same statement.
        if (callToUpdate.ROW_STATE == MyApplication.ROW_STATE.INSERTED.convert()) {

            sqlQry = "UPDATE Call SET " + callAttributeName + " = " + attrValue
                    + " , DateModified = ?"
                    + " WHERE  CallID = ?";
            DBAdapter.getDatabaseForWrite().execSQL(sqlQry, new Object[]{callDate, call.CallID});
            DBAdapter.getInstance().close();
        } else {
            callToUpdate.ROW_STATE = MyApplication.ROW_STATE.UPDATED.convert();
            sqlQry = "UPDATE Call SET " + callAttributeName + " = " + attrValue
                    + " , ROW_STATE = 2, DateModified = ?"
                    + " WHERE  CallID = ?";
            DBAdapter.getDatabaseForWrite().execSQL(sqlQry, new Object[]{callDate, call.CallID});
            DBAdapter.getInstance().close();
        }
    }

    /**
     * Returns the call with no EndTime that started most recently at the given clinic, or at the
     * organization when the clinic has no ID, or null when none exists. doctorClinic must be
     * non-null; organization is read only in the second case.
     */
    public static Call getNotEndedCall(Organization organization,
                                       DoctorClinic doctorClinic) {

        List<String> checkCalls = new ArrayList<>();
        List<Call> calls = null;
        Call call = new Call();

        Query query = new Query();
        if (doctorClinic.DoctorClinicID != null)
            query.add(" FK_DoctorClinic ", doctorClinic.DoctorClinicID);
        else
            query.add(" FK_OrganizationID ", organization.OrganizationID);

        query.addRaw(" EndTime IS NULL ");


        calls = call.loadByQuery(query.toString(), new Object[]{}, "StartTime DESC");

        if (calls.size() > 0) {
            return calls.get(0);
        }

        return null;
    }

    /**
     * True when the current employee has no ended, non-cancelled call at this clinic dated today.
     * The query is limited to one row because only existence matters. SQLite's date('now') gives
     * the UTC date.
     */
    public static boolean isFirstVisitInDay(int doctorClinicId) {
        List<Call> calls = new Call().loadByQuery("fk_doctorclinic = ? and " +
                        "date(calldate) = date('now') and endtime is not null and "
                        + "FK_CancelCallReasonID is null and fk_employeeid = ?",
                new Object[]{doctorClinicId, Globals.currentEmployeeId}, null, "1");
        if (calls.size() <= 0)
            return true;
        return false;
    }

    /**
     * Stops at the first call whose Status is Approved or Pending; an empty list gives false. Each
     * Status must be non-null because equals is called on it.
     */
    public static boolean isAnyVisitApprovedOrPending(ArrayList<Call> calls) {
        for (Call call : calls) {
            if (call.Status.equals(PharmaConstants.CallStatus.Approved.code) || call.Status.equals(PharmaConstants.CallStatus.Pending.code))
                return true;
        }
        return false;

    }


    public static ArrayList<Call> getCallsByCallPlanID(String callPlanID) {

        return new Call().loadByQuery(" FK_CallPlanID = ?  ", new String[]{callPlanID});
    }

    /**
     * True only when the plan has at least one linked call; a null result also gives false.
     */
    public static boolean isThereCallsAssociatedToThisCallPlan(String callPlanID) {
        ArrayList<Call> calls = getCallsByCallPlanID(callPlanID);

        return calls != null && calls.size() > 0;
    }

    /**
     * Clears the call's plan link. Rows in the DELETED state are left untouched. SyncedBack and
     * UNCHANGED rows are also moved to UPDATED, and rows in any other state keep their ROW_STATE.
     */
    public static void unlinkCallToCallPlan(Call call) {
        if (call.ROW_STATE == MyApplication.ROW_STATE.DELETED.convert())
            return;

        String sqlQry = "update call set FK_CallPlanID = null ";
        if (call.ROW_STATE == MyApplication.ROW_STATE.SyncedBack.convert() ||
                call.ROW_STATE == MyApplication.ROW_STATE.UNCHANGED.convert())
            sqlQry += ", ROW_STATE = " + MyApplication.ROW_STATE.UPDATED.convert();

        sqlQry += " where Callid = ?";
        DBAdapter.getDatabaseForWrite().execSQL(sqlQry, new Object[]{call.CallID});
        DBAdapter.getInstance().close();
    }
}
