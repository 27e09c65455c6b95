/*
 * Finds, deletes and updates coaching plans held by the current employee or a given coaching
 * employee. Conflict checks turn a leave, or a plan plus its shift, into a start and end time and
 * return at most one plan whose span overlaps it. Plans can be selected by calendar month, by
 * today's date or by a date range. The status setters save each plan in turn and report whether
 * all saves succeeded. Deletion depends on whether calls still point at the plan and on the plan's
 * row state.
 */
package com.caltabex.pharmatool.DAL;

import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CoachPlanDal {
    /**
     * Joins the leave's start date with its start shift's start time, and its end date with its
     * end shift's end time. Returns at most one plan, coached by that employee, whose span
     * overlaps this window. Both comparisons are strict, so a plan ending exactly at the leave's
     * start does not conflict.
     */
    public static List<CoachPlan> getConflictingCoachPlanesWithEmployeeNFA(EmployeeLeave employeeNFA) {

        Shift shiftStart = ShiftDAL.getShiftByID(employeeNFA.FKStartShiftID);
        Shift shiftEnd = ShiftDAL.getShiftByID(employeeNFA.FKEndShiftID);

        Calendar nfaStart = DateUtil.getCal(employeeNFA.StartDate, shiftStart.StartTime);
        Calendar nfaEnd = DateUtil.getCal(employeeNFA.EndDate, shiftEnd.EndTime);

        Object[] objs = new Object[]{DateUtil.formatDBDate(nfaStart.getTime()),
                DateUtil.formatDBDate(nfaEnd.getTime()),
                employeeNFA.FKEmployeeID};
        return new CoachPlan().loadByQuery("datetime(?) < datetime(endtime) and datetime(starttime) < datetime(?)  AND FK_CoachingEmployeeID = ?", objs, null, "1");

    }

    /**
     * Both shift times come from the plan's single FKShiftID. The start is the plan's StartTime
     * date at the shift's start time, and the end is its EndTime date at the shift's end time.
     */
    public static List<CoachPlan> getConflictingCoachPlans(CoachPlan currentCoachPlan, Integer coachingEmployeeID) {
        Shift shiftStart = ShiftDAL.getShiftByID(currentCoachPlan.FKShiftID);
        Shift shiftEnd = ShiftDAL.getShiftByID(currentCoachPlan.FKShiftID);
        Calendar leaveStart = DateUtil.getCal(currentCoachPlan.StartTime, shiftStart.StartTime);
        Calendar leaveEnd = DateUtil.getCal(currentCoachPlan.EndTime, shiftEnd.EndTime);

        Object[] objs = new Object[]{DateUtil.formatDBDate(leaveStart.getTime()),
                DateUtil.formatDBDate(leaveEnd.getTime()),
                coachingEmployeeID};

        return new CoachPlan().loadByQuery("datetime(?) < datetime(endtime) and datetime(starttime) < datetime(?)  AND FK_CoachingEmployeeID = ?", objs, null, "1");

    }

    /**
     * Returns null without changes when any call still references the plan or when an exception
     * occurs. A loaded plan with ROWSTATE 1 is deleted from the table and returned. Otherwise the
     * row is marked ROW_STATE 3 by SQL, and the loaded plan, or null if none was found, is
     * returned.
     */
    public static CoachPlan deleteCoachPlanByID(String coachPlanID) {
        CoachPlan coachPlan = null;
        try {
            Log.i("AAAAAAAAAAAA", coachPlanID + "");
            int oldSize = new Call().loadByQuery(" FK_CoachPlanID = ?  ", new String[]{coachPlanID}).size();
            if (oldSize > 0) {
                Log.i("AAAAAAAAAAAA", oldSize + "");
                return null;
            }
            coachPlan = (CoachPlan) new CoachPlan().loadByPrimaryKey2(coachPlanID);

            if (coachPlan == null)
                Log.i("AAAAAAAAAAAA", "IS NULL");
            else
                Log.i("AAAAAAAAAAAA", "IS NOT NULL");

            new CoachPlan();
            if (coachPlan != null && coachPlan.ROWSTATE == 1) {
                coachPlan.Delete();
                return coachPlan;
            } else {
                String sqlQry = "UPDATE CoachPlan SET ROW_STATE = 3 where  CoachPlanID = ?";
                DBAdapter.getDatabaseForWrite().execSQL(sqlQry, new Object[]{coachPlanID});
                DBAdapter.getInstance().close();
            }
        } catch (Exception e) {
            Log.e("AAAAAAAAAAAA", e.toString());
            return null;
        }

        if (coachPlan != null)
            return coachPlan;
        return null;


    }

    /**
     * Returns the first plan dated today in local time where the current employee is the coach,
     * not Rejected, and, when given, for that coached employee; null when none match.
     */
    public static CoachPlan getPlanOfDateNotRejected(Integer coachedEmployeeID) {

        CoachPlan coachPlan = new CoachPlan();
        Query query = new Query();
        query.add("FK_CoachingEmployeeID", SystemUserDAL.getEmployeeID());
        if (coachedEmployeeID != null)
            query.add("FK_CoachedEmployeeID", coachedEmployeeID);

        query.addRaw(" Date('now','localTime') = Date(PlanDate) AND Status <> "
                + CallBusiness.CallPlanStatus.Rejected.code);

        SmartList<CoachPlan> plans = coachPlan.loadByQuery(query.toString());
        coachPlan = (CoachPlan) plans.first();
        return coachPlan;
    }

    private static SmartList<CoachPlan> getCoachPlansInMonth(Calendar selectedDate) {
        return getCoachPlansInMonth(selectedDate, false);
    }

    /**
     * Sets and saves the status on every plan of that month. A failed save does not stop the loop;
     * the result is false if any save failed and true for a month with no plans.
     */
    public static boolean setCoachPlanStatus(Calendar monthCalendar, CallBusiness.CallPlanStatus status) {

        int statusCode = status.convert();
        boolean success = true;
        SmartList<CoachPlan> coachPlans = getCoachPlansInMonth(monthCalendar);
        for (CoachPlan callPlan : coachPlans) {
            callPlan.Status = statusCode;
            success &= callPlan.save();
        }
        return success;
    }


    /**
     * The Integer status is unboxed, so a null status throws before any plan changes.
     */
    public static boolean setCoachPlanStatus(ArrayList<CoachPlan> coachPlans, Integer status) {


        int statusCode = status;
        boolean success = true;
        for (CoachPlan callPlan : coachPlans) {
            callPlan.Status = statusCode;
            success &= callPlan.save();
        }
        return success;
    }


    /**
     * Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, which matches strftime('%m') of '03'
     * once cast to int. With getOne the result is limited to one row.
     */
    public static SmartList<CoachPlan> getCoachPlansInMonth(Calendar selectedDate, boolean getOne) {
        int month = selectedDate.get(Calendar.MONTH) + 1;
        int year = selectedDate.get(Calendar.YEAR);

        SmartList<CoachPlan> coachPlans = new CoachPlan().loadByQuery("cast(strftime('%m',PlanDate) as int) = ? " +
                "and cast(strftime('%Y',PlanDate) as int) = ? and FK_CoachingEmployeeID=?", new Object[]{month, year, SystemUserDAL.getEmployeeID()}, null, getOne ? "1" : null);


        return coachPlans;
    }

    /**
     * Dates, employee ID and status are written into the clause text rather than bound. Two dates
     * give an inclusive range, one date gives an open-ended bound, and no dates leave only the
     * employee filter and the optional status filter. A null coachingEmployeeID becomes the text
     * null, and = null matches no row.
     */
    public static ArrayList<CoachPlan> getCoachPlansInDateRange(Date start, Date end, Integer coachingEmployeeID, Integer status) {


        String startDate = null, endDate = null;

        if (start != null) {

            startDate = DateUtil.formatDBDate(start);
        }

        if (end != null) {


            endDate = DateUtil.formatDBDate(end);

        }

        String pattern = String.format("FK_CoachingEmployeeID = %s", coachingEmployeeID);

        if (start != null && end != null) {
            pattern += String.format(" and Date(PlanDate) between Date('%s') and Date('%s')  ", startDate, endDate);
        } else if (start != null && end == null) {

            pattern += String.format(" and Date(PlanDate) >= Date('%s')  ", startDate);
        } else if (end != null) {

            pattern += String.format(" and Date(PlanDate) <= Date('%s')  ", endDate);

        }

        if (status != null) {
            pattern += String.format(" and Status = %s  ", (status));
        }
        ArrayList<CoachPlan> items = new CoachPlan().loadByQuery(pattern);
        if (items != null)
            Log.i("callplanssss", items.size() + "query" + pattern);

        return items;
    }


}
