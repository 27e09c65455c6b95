/*
 * Reads and writes rows of the local CallPlan table and related views through DBAdapter, SQLite
 * queries and the loadByQuery helpers on entity objects. Lookups select plans by day, month, date
 * range, customer, shift or assignee. Deletion either removes a row or sets its row state to 3,
 * and may first check or detach linked Call rows. getCallPlanDetails builds monthly statistics
 * from VW_EmployeeCustomerPlan and from the available days computed out of week ends, holidays and
 * leave shifts. Many methods call DBAdapter.getInstance().close() after their queries, so each
 * helper gets its database again rather than reusing one handle.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Holiday;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.RepTeam;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallPlan;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPlan;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.WeekEnd;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.objects.CallPlanDetails;
import com.caltabex.pharmatool.util.BooleanAndString;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Holds only static methods and no fields, so all state lives in the database and in globals such
 * as Globals.currentEmployeeId.
 */
public class CallPlanDAL {


    /**
     * Returns true if at least one duplicate row was deleted in either pass. Each grouped query
     * returns one row per group whose count exceeds one, and only the first of those is deleted
     * before querying again. Example: three plans for the same clinic, date and shift give a group
     * of three, then a group of two, then no group, so two rows are deleted.
     */
    public static boolean removeDuplicates() {
        try {
            String userId = SystemUserDAL.getEmployeeID().toString();
            String sql;

            CallPlan cp;

            boolean res = false;
            SmartList<CallPlan> callPlans;

            // Deletes one duplicate at a time until no duplicate group is left
            do {
                // Rows already marked with row_state 3 are left out of the clinic grouping, so
                // they neither form nor join a duplicate group.
                sql = "row_state <> 3 " +
                        " and FK_PlanAssignedToID = ?";

                // The group-by columns define a duplicate: same clinic, call date and shift; the
                // HAVING clause also drops groups whose clinic is null.
                callPlans = EntObject.cursorToList(DBAdapter.getInstance().getReadableDatabase().query("CallPlan", null,
                        sql, new String[]{userId}, "fk_doctorclinic,calldate,fk_shiftid",
                        "count(*) > 1 " +
                                " and fk_doctorclinic is not null",null)

                        , CallPlan.class);

                if (callPlans.size() > 0) {
                    cp = callPlans.first();
                    cp.Delete();
                    res = true;
                }
            } while (callPlans.size() > 0);


            // Second pass does the same for organization visits, grouped by organization, date and
            // shift; this filter has no row_state condition, so rows in any row state are counted.
            do {
                sql = " FK_PlanAssignedToID = ? ";

                callPlans = EntObject.cursorToList(DBAdapter.getInstance().getReadableDatabase().query("CallPlan", null
                        , sql, new String[]{userId},
                        "fk_organizationid,calldate,fk_shiftid",
                        "count(*) > 1" +
                                " and fk_organizationid is not null",null)
                        , CallPlan.class);

                if (callPlans.size() > 0) {
                    cp = callPlans.first();
                    cp.Delete();
                    res = true;
                }
            } while (callPlans.size() > 0);


            return res;

        } catch (Exception ex) {
            // Any exception returns false, even when some duplicates were already deleted before
            // it was thrown.
            return false;
        }
    }

    /**
     * Adds to leaveShifts the number of shifts one leave covers on each of its days, keyed by the
     * day's millis after DateUtil.clearTime. The leave's start and end dates are moved into the
     * year of currentDate before counting.
     */
    private static void addLeaveShiftsPerDay(Calendar currentDate, SmartList<Shift> allShifts, int numShifts, LongSparseArray<Integer> leaveShifts, VW_EmployeeLeave empLeave) {
        int countLeaveShifts;
        int numLeaveShifts;

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        startDate.setTime(empLeave.StartDate);
        startDate.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));

        endDate.setTime(empLeave.EndDate);
        endDate.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));

        DateUtil.clearTime(startDate);
        DateUtil.clearTime(endDate);

        Shift leaveStartShift = empLeave.getStartShift();
        Shift leaveEndShift = empLeave.getEndShift();

        // Single-day leave: one for the start shift, one more if the end shift differs, plus every
        // shift for which after(start) and before(end) both hold. Example: start shift A, end
        // shift C and one shift B between them gives 1 + 1 + 1 = 3.
        if (DateUtil.sameDay(startDate, endDate)) {
            countLeaveShifts = 1;

            if (empLeave.FKStartShiftID != empLeave.FKEndShiftID) {
                countLeaveShifts++;
            }

            for (Shift shift : allShifts) {
                if (shift.after(leaveStartShift) && shift.before(leaveEndShift)) {
                    countLeaveShifts++;
                }
            }

            addLeaveShiftsPerDay(leaveShifts, startDate, countLeaveShifts);
            return;
        }

        // Multi-day leave, first day: the start shift plus every shift that is after it.
        numLeaveShifts = 1;
        for (Shift shift : allShifts) {
            if (shift.after(leaveStartShift)) {
                numLeaveShifts++;
            }
        }
        // The first day is stored with put, which replaces any count already held for that day
        // instead of adding to it as the other days do.
        leaveShifts.put(startDate.getTimeInMillis(), numLeaveShifts);
        startDate.add(Calendar.DATE, 1);

        // Days strictly between start and end count all numShifts shifts; when the loop ends
        // startDate equals the end day.
        while (startDate.before(endDate)) {
            addLeaveShiftsPerDay(leaveShifts, startDate, numShifts);
            startDate.add(Calendar.DATE, 1);
        }

        // Last day: the end shift plus every shift that is before it. Example with three shifts,
        // leave from the second shift of one day to the first shift two days later: 2, then 3,
        // then 1.
        countLeaveShifts = 1;
        for (Shift shift : allShifts) {
            if (shift.before(leaveEndShift)) {
                countLeaveShifts++;
            }
        }
        addLeaveShiftsPerDay(leaveShifts, startDate, countLeaveShifts);
    }

    /**
     * Adds countLeaveShifts to the value already stored for the day; a missing key counts as 0, so
     * overlapping leaves sum up.
     */
    private static void addLeaveShiftsPerDay(LongSparseArray<Integer> leaveShifts, Calendar date, int countLeaveShifts) {
        int currentCount;
        Long key = date.getTimeInMillis();
        currentCount = leaveShifts.get(key) != null ? leaveShifts.get(key) : 0;
        leaveShifts.put(key, countLeaveShifts + currentCount);
    }


    public static List<VW_CallPlan> getAllCallPlans() {
        return new VW_CallPlan().loadAll();
    }

    /**
     * Same view as the overload above, restricted to plans assigned to the given employee.
     */
    public static List<VW_CallPlan> getAllCallPlans(String employeeID) {
        return new VW_CallPlan().loadByQuery("FK_PlanAssignedToID = ? ", new Object[]{employeeID});
    }



    /**
     * Returns every plan dated on or after the given day, not only that day; date() drops the time
     * part on both sides.
     */
    public static List<CallPlan> getPlanOfDate(Date date) {
        CallPlan plan = new CallPlan();
        return plan.loadByQuery("date(CallDate) >= date(?)", new String[]{DateUtil.formatDBDate(date)});

    }

    /**
     * Finds at most one plan for the doctor dated today with Status 2; a null doctorID skips the
     * query and returns null. SQLite's Date('now') is UTC, unlike the 'localTime' form used
     * further down.
     */
    public static CallPlan getApprovedCallPlanByDoctorID(Integer doctorID) {
        CallPlan plan = null;

        if (doctorID != null) {
            plan = (CallPlan) new CallPlan().loadByQuery("FK_DoctorID = ? " +
                            "AND Date('now') = Date(CallDate) " +
                            "AND Status = 2"
                    , new String[]{String.valueOf(doctorID)}, null, "1").first();
        }

        return plan;
    }

    /**
     * Same lookup as the doctor variant, keyed by organization.
     */
    public static CallPlan getApprovedPlanByOrganizationID(Integer organizationID) {
        CallPlan plan = null;

        if (organizationID != null) {
            plan = (CallPlan) new CallPlan().loadByQuery("FK_OrganizationID = ? " +
                            "AND Date('now') = Date(CallDate) " +
                            "AND Status = 2"
                    , new String[]{String.valueOf(organizationID)}, null, "1").first();
        }
        return plan;
    }

    public static boolean conflctingCallPlansWithNFAs(Date startTime, Date endTime) {
        CallPlan plan = new CallPlan();
        return plan.loadByQuery("datetime(StartTime) >= datetime(CallDate) " +
                "AND datetime(EndTime) >= datetime(?)", new String[]{DateUtil.formatDBDate(startTime), DateUtil.formatDBDate(endTime)}).size() > 0;
    }

    /**
     * The slot is built by DateUtil.getCal2 from the selected day and the start and end times. A
     * match needs an existing plan that spans the whole slot: with a plan from 09:00 to 11:00,
     * 10:00–10:30 matches but 10:30–12:00 does not because 11:00 < 12:00. Rows of every assignee
     * and row state are checked.
     */
    public static boolean hasCallPlanInSameSlot(Date selectedDate, Date startTime, Date endTime) {
        Date cp_startDate = DateUtil.getCal2(selectedDate, startTime).getTime();
        Date cp_endDate = DateUtil.getCal2(selectedDate, endTime).getTime();

        CallPlan plan = new CallPlan();
        return plan.loadByQuery("datetime(StartTime) <= datetime(?) " +
                "AND datetime(EndTime) >= datetime(?)", new String[]{DateUtil.formatDBDate(cp_startDate), DateUtil.formatDBDate(cp_endDate)}).size() > 0;
    }

    /**
     * Same span check, limited to plans assigned to rep_code.
     */
    public static boolean hasCallPlanInSameSlot(Date selectedDate, Date startTime, Date endTime, String rep_code) {
        Date cp_startDate = DateUtil.getCal2(selectedDate, startTime).getTime();
        Date cp_endDate = DateUtil.getCal2(selectedDate, endTime).getTime();

        CallPlan plan = new CallPlan();
        return plan.loadByQuery("datetime(StartTime) <= datetime(?) " +
                "AND datetime(EndTime) >= datetime(?) And FK_PlanAssignedToID = ?", new String[]{DateUtil.formatDBDate(cp_startDate), DateUtil.formatDBDate(cp_endDate), rep_code}).size() > 0;
    }

    /**
     * Returns null both when any Call row references the plan and when an exception occurs, so
     * callers cannot tell these cases apart; otherwise the plan is deleted without a further
     * check.
     */
    public static CallPlan deleteCallPlanByID(String callPlanID) {

        try {
            Log.i("AAAAAAAAAAAA", callPlanID + "");
            List<Call> linkedCalls = new Call().loadByQuery(" FK_CallPlanID = ?  ", new String[]{callPlanID});
            if (linkedCalls.size() > 0) {
                Log.i("AAAAAAAAAAAA", linkedCalls.size() + "");
                return null;
            }
            return deleteCallPlanWitoutCheckOnCalls(callPlanID);

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the CallPlan object loaded before the change in both branches. In the update branch
     * the returned fields still show the row state from before the update. It returns null only
     * for a null id or an exception.
     */
    public static CallPlan deleteCallPlanWitoutCheckOnCalls(String callPlanID) {
        CallPlan callPlan = null;
        try {
            callPlan = getCallPlanByID(callPlanID);
            if (callPlan == null) Log.i("AAAAAAAAAAAA", "IS NULL");
            else Log.i("AAAAAAAAAAAA", "IS NOT NULL");

            new CallPlan();
            // Plans never synced are removed, others are only marked as deleted
            if (callPlan != null && callPlan.ROWSTATE == 1) {
                callPlan.Delete();
                return callPlan;
            } else {
                // Sets row state 3 directly in SQL, using the id argument rather than the loaded
                // object, and then closes the shared adapter.
                String sql = "UPDATE CallPlan SET ROW_STATE = 3 where  CallPlanID = ?";
                DBAdapter.getDatabaseForWrite().execSQL(sql, new Object[]{callPlanID});
                DBAdapter.getInstance().close();
            }
        } catch (Exception ex) {
            Log.e("AAAAAAAAAAAA", ex.toString());
            return null;
        }
        if (callPlan != null)
            return callPlan;
        return null;
    }

    /**
     * The organization takes precedence: when it has an id the doctor is ignored, and organization
     * itself must not be null because its field is read. Here the day is compared in local time,
     * and rejected plans are excluded.
     */
    public static CallPlan getPlanOfDateNotRejected(Organization organization, Doctor doctor) {
        CallPlan plan = new CallPlan();
        Query query = new Query();

        if (organization.OrganizationID != null) query.add("FK_OrganizationID", organization.OrganizationID);
        else query.add("FK_DoctorID", doctor.DoctorID);

        query.addRaw(" Date('now','localTime') = Date(CallDate) AND Status <> " + CallBusiness.CallPlanStatus.Rejected.code);

        return (CallPlan) plan.loadByQuery(query.toString()).first();
    }


    /**
     * Clinic variant of the same lookup, also restricted to Globals.currentEmployeeId.
     */
    public static CallPlan getPlanOfDateNotRejected(Organization organization, DoctorClinic clinic) {
        CallPlan plan = new CallPlan();
        Query query = new Query();

        if (organization.OrganizationID != null)
            query.add("FK_OrganizationID", organization.OrganizationID);
        else query.add("FK_DoctorClinic", clinic.DoctorClinicID);

        query.add("FK_PlanAssignedToID",Globals.currentEmployeeId);

        query.addRaw(" Date('now','localTime') = Date(CallDate) AND Status <> " + CallBusiness.CallPlanStatus.Rejected.code);
         Log.i("callplanquery",query+"");
        return (CallPlan) plan.loadByQuery(query.toString()).first();
    }
    /**
     * Adds a spot-employee filter on top of the clinic or organization, today's date, non-rejected
     * status and current employee.
     */
    public static CallPlan getPlanSpotOfDateNotRejected(Organization organization, DoctorClinic clinic,Integer FK_SpotEmployeeID) {
        CallPlan plan = new CallPlan();
        Query query = new Query();

        if (organization.OrganizationID != null)
            query.add("FK_OrganizationID", organization.OrganizationID);
        else query.add("FK_DoctorClinic", clinic.DoctorClinicID);


        query.addRaw(" Date('now','localTime') = Date(CallDate) AND Status <> " + CallBusiness.CallPlanStatus.Rejected.code);
        query.add("FK_SpotEmployeeID", FK_SpotEmployeeID);
        query.add("FK_PlanAssignedToID",Globals.currentEmployeeId);

        return (CallPlan) plan.loadByQuery(query.toString()).first();
    }


    /**
     * Counts free shift slots over the month and converts them to days. Each day that is not off
     * gives numShifts minus the leave shifts recorded for it. Example: 21 working days, 2 shifts
     * and one leave shift gives 42 − 1 = 41 slots, and 41 / 2 = 20.5 days. With no Shift rows the
     * division is floating-point by zero, so it yields NaN or an infinity rather than throwing.
     */
    private static double getAvailableDays(Calendar selectedMonth) {
        HashSet<Long> daysOff = getDaysOffInMonth(selectedMonth);
        SmartList<Shift> shifts = new Shift().loadAll();
        int numShifts = shifts.size();
        LongSparseArray<Integer> leaveShifts = getLeaveShiftsPerDay(selectedMonth, shifts, numShifts);

        int numDaysPerShift;
        long currentDate;
        int availableDays = 0;
        Calendar calendar = Calendar.getInstance();

        // The walk starts on day 1 with time cleared so that its millis match the keys in daysOff
        // and leaveShifts.
        calendar.setTime(selectedMonth.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        DateUtil.clearTime(calendar);

        while (calendar.get(Calendar.MONTH) == selectedMonth.get(Calendar.MONTH)) {
            currentDate = calendar.getTimeInMillis();
            if (!daysOff.contains(currentDate)) {
                numDaysPerShift = numShifts;
                numDaysPerShift -= leaveShifts.get(currentDate) == null ? 0 : leaveShifts.get(currentDate);
                availableDays += numDaysPerShift;
            }
            calendar.add(Calendar.DATE, 1);
        }

        return availableDays * 1.0 / numShifts;
    }


    /**
     * A null organization returns null; otherwise today's plan with Status 2 for that
     * organization.
     */
    public static CallPlan getCallPlan(Organization organization) {
        CallPlan callPlan = null;
        if (organization != null) {
            return getApprovedPlanByOrganizationID(organization.OrganizationID);
        }

        return callPlan;
    }

    /**
     * Returns whatever loadByPrimaryKey left in a new object; null is returned only for a null id.
     */
    public static CallPlan getCallPlanByID(String callPlanID) {
        if (callPlanID == null) return null;

        CallPlan plan = new CallPlan();
        plan.loadByPrimaryKey(callPlanID);

        return plan;
    }

    /**
     * Sums CallCount in VW_EmployeeCustomerPlan; whereClause is appended after "where" and its
     * placeholders are bound from whereArgs.
     */
    private static long getCallPlanCount(String whereClause, String[] whereArgs) {
        String sql;
        SQLiteDatabase database;
        long result;
        sql = "select SUM(CallCount) from " + new VW_EmployeeCustomerPlan().getTableName() + " where " + whereClause;
        database = DBAdapter.getDatabase();
        result = DatabaseUtils.longForQuery(database, sql, whereArgs);
        DBAdapter.getInstance().close();
        return result;
    }

    
    /**
     * Collects monthly statistics for the selected month. Customer counts and call counts come
     * from the plan view. Available days, matching days and missing days are computed inside the
     * initializer of the returned object.
     */
    public static CallPlanDetails getCallPlanDetails(final Date selectedMonth) {
        final long custCount;
        final long validCustCount;
        final long matchCount;
        final long coveredCustCount;
        final long aboveCount;
        final long belowCount;
        final long callPlanCount;
        final double coverage;

        Calendar calendar = Calendar.getInstance();

        // curMonth refers to the same Calendar object as calendar, so the setTime below also sets
        // curMonth to selectedMonth.
        final Calendar curMonth = calendar;

        SQLiteDatabase database = DBAdapter.getDatabase();
        String table = new VW_EmployeeCustomerPlan().getTableName();
        calendar.setTime(selectedMonth);
        // Calendar.MONTH is zero-based, hence +1 to match CallMonth. The same day is bound twice
        // so that fromdate ≤ day ≤ todate holds, and a null todate is treated as '9999-01-01'.
        // Example: 15 March binds the year, "3" and the formatted date twice.
        final String[] whereArgs = new String[]{
                String.valueOf(calendar.get(Calendar.YEAR)),
                String.valueOf(calendar.get(Calendar.MONTH) + 1),
                DateUtil.formatDBDate(calendar),
                DateUtil.formatDBDate(calendar)
        };
        // Both counts come from the same call, and getCustomerCount ignores its arguments, so they
        // are always equal.
        custCount = getCustomerCount("", null);
        validCustCount = getCustomerCount("", null);
        coveredCustCount = DatabaseUtils.queryNumEntries(database, table,
                "CallYear = ? and CallMonth = ? and fromdate<= date(?) and date(?) <= coalesce(todate,'9999-01-01') AND Frequency > 0",
                whereArgs);
        // Customers split by planned CallCount against Frequency: below when fewer calls are
        // planned, above when more and at least one, match when equal.
        belowCount = DatabaseUtils.queryNumEntries(database, table,
                "CallYear = ? and CallMonth = ? and fromdate<= date(?) and date(?) <= coalesce(todate,'9999-01-01') AND Frequency > 0" +
                        " AND Frequency > CallCount",
                whereArgs);
        aboveCount = DatabaseUtils.queryNumEntries(database, table,
                "CallYear = ? and CallMonth = ? and fromdate<= date(?) and date(?) <= coalesce(todate,'9999-01-01') AND Frequency > 0" +
                        " AND   CallCount > 0 AND Frequency < CallCount",
                whereArgs);
        matchCount = DatabaseUtils.queryNumEntries(database, table,
                "CallYear = ? and CallMonth = ? and fromdate<= date(?) and date(?) <= coalesce(todate,'9999-01-01') AND Frequency > 0" +
                        " AND Frequency = CallCount",
                whereArgs);

        callPlanCount = getCallPlanCount("CallYear = ? and CallMonth = ? and fromdate<= date(?) and date(?) <= coalesce(todate,'9999-01-01') AND Frequency > 0",
                whereArgs);
        // The divisor is at least 1 here. MatchFrequency below divides by validCustCount directly,
        // which gives NaN or an infinity when there are no customers.
        coverage = coveredCustCount * 1.0 / Math.max(1, validCustCount);

        final RepTeam employeeTeam = EmployeeLogDAL.getEmployeeTeam(Globals.currentEmployeeId, selectedMonth);
        // Only the first plan of the month is fetched; its Status stands for the whole month, and
        // Draft is used when there is none.
        final CallPlan callplan = getCallPlansInMonth(calendar, true).first();
        DBAdapter.getInstance().close();

        // The double-brace initializer runs when the object is built, so getAvailableDays and the
        // other helpers query the database after the close above. AvailableDays must be set before
        // MissingDays, which reads it. Example: 20.5 available days and 19 planned day-equivalents
        // give MissingDays 1.5.
        return new CallPlanDetails() {{
            AboveCount = aboveCount;
            AvailableDays = getAvailableDays(curMonth);
            BelowCount = belowCount;
            CallPlanCount = callPlanCount;
            Coverage = coverage;
            CustCount = custCount;
            ValidCustCount = validCustCount;
            MatchCount = matchCount;
            MatchFrequency = 1.0 * (matchCount + aboveCount) / validCustCount;
            MatchingDaysPercentage = getCountOfCallPlansMatchingHoursInMonth(curMonth) * 1.0 / Math.max(callPlanCount, 1);
            MissingDays = AvailableDays - getNonHolidayCallPlans(curMonth);
            Status = callplan == null ? CallBusiness.CallPlanStatus.Draft.convert() : callplan.Status;
            Period = DateUtil.formatUIMonth(selectedMonth);
            Team = employeeTeam == null ? "" : employeeTeam.TeamName;
        }};
    }


    /**
     * Rows marked with row state 3 are skipped; the day is matched with date() and results are
     * ordered by CallDate.
     */
    public static ArrayList<CallPlan> getCallPlans(String callDate) {
        CallPlan plan = new CallPlan();

        return plan.loadByQuery("ROW_STATE <> 3 AND date(CallDate) = date(?)", new String[]{callDate}, "CallDate ASC");
    }

    public static ArrayList<CallPlan> getCallPlans(String callDate, String rep) {
        CallPlan plan = new CallPlan();

        return plan.loadByQuery("ROW_STATE <> 3 AND date(CallDate) = date(?) And FK_PlanAssignedToID = ?", new String[]{callDate, rep}, "CallDate ASC");
    }

    /**
     * Also excludes rejected plans and orders by StartTime.
     */
    public static ArrayList<CallPlan> getCallPlansSortedByStartTime(String callDate) {
        CallPlan plan = new CallPlan();

        return plan.loadByQuery("ROW_STATE <> 3 AND date(CallDate) = date(?) AND Status <> " + CallBusiness.CallPlanStatus.Rejected.convert(),
                new String[]{callDate}, "StartTime ASC");
    }

    /**
     * A row matches when either its clinic or its organization equals the given id.
     */
    public static ArrayList<CallPlan> getCallPlans(String callDate, int clinic_id,
                                                   int organization_id) {
        CallPlan plan = new CallPlan();
        return plan.loadByQuery("ROW_STATE <> 3 AND date(CallDate) = date(?) AND ( FK_DoctorClinic = ? OR " +
                " FK_OrganizationID = ?) ", new Object[]{callDate, clinic_id, organization_id}, "");
    }

    /**
     * Normal (non-spot) plans only, for one assignee.
     */
    public static ArrayList<CallPlan> getCallPlansNormal(String callDate, int clinic_id,
                                                   int organization_id,String rep) {
        CallPlan plan = new CallPlan();
        return plan.loadByQuery("ROW_STATE <> 3 AND date(CallDate) = date(?) AND ( FK_DoctorClinic = ? OR " +
                " FK_OrganizationID = ?) And FK_PlanAssignedToID = ?  and IsSpotCall = ?    "
                , new Object[]{callDate, clinic_id, organization_id,rep, PharmaConstants.MangerCallTypes.Normal.code}, "");
    }


    /**
     * Spot plans only, for one assignee and one spot manager.
     */
    public static ArrayList<CallPlan> getCallPlansSpot(String callDate, int clinic_id,
                                                   int organization_id,String rep,String mangarCode) {
        CallPlan plan = new CallPlan();
        return plan.loadByQuery("ROW_STATE <> 3 AND date(CallDate) = date(?) AND ( FK_DoctorClinic = ? OR " +
                " FK_OrganizationID = ?) And FK_PlanAssignedToID = ?  and IsSpotCall = ? and FK_SpotEmployeeID = ? "
                , new Object[]{callDate, clinic_id, organization_id,rep, PharmaConstants.MangerCallTypes.SpotCall.code, mangarCode}, "");
    }

    private static SmartList<CallPlan> getCallPlansInMonth(Calendar calendar) {
        return getCallPlansInMonth(calendar, false);
    }
    /**
     * The month from strftime is cast to int so that "03" compares equal to 3. Passing true
     * supplies "1" as the fourth loadByQuery argument, as in the single-plan lookups, and callers
     * then take only first(). Row state is not filtered.
     */
    private static SmartList<CallPlan> getCallPlansInMonth(Calendar calendar, boolean join1) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        return new CallPlan().loadByQuery("cast(strftime('%m',CallDate) as int) = ? and cast(strftime('%Y',CallDate) as int) = ?" +
                        " and FK_PlanAssignedToID = ?",
                new Object[]{month, year, SystemUserDAL.getEmployeeID()}, null, join1 ? "1" : null);
    }



    /**
     * Values are formatted into the SQL text instead of being bound. A null RepCodeID gives "=
     * null", which matches no row. Both bounds are inclusive by day, and each bound and the status
     * filter is optional.
     */
    public static ArrayList<CallPlan> getCallPlansInDateRange(Date from, Date till, Integer RepCodeID,Integer status)
    {
        String start = null,end=null;
                if(from!=null)        start =   DateUtil.formatDBDate(from);
                if(till!=null)        end =   DateUtil.formatDBDate(till);

        String query = String.format("FK_PlanAssignedToID = %s",RepCodeID);

        if(from!=null && till!=null ) query+=String.format(" and Date(CallDate) between Date('%s') and Date('%s')  ",start,end);
        else if(from!=null) query+=String.format(" and Date(CallDate) >= Date('%s')  ",start);
        else if(till!=null) query+=String.format(" and Date(CallDate) <= Date('%s')  ",end);



        if(status!=null)   query+=String.format(" and Status = %s  ",status);

        ArrayList<CallPlan>list = new CallPlan().loadByQuery(query);

        if(list!=null)
        {
            Log.i("callplanssss",list.size()+ "query" + query);
        }
        return list;
    }

    /**
     * Plans whose CallDate falls inside the inclusive range, excluding statuses 3 and 4, ordered
     * by date.
     */
    public static ArrayList<CallPlan> getConflictingCallPlansWithEmpLeave(Date startDate, Date endDate) {
        CallPlan plan = new CallPlan();
        return plan.loadByQuery("datetime(?) <= datetime(CallDate) and datetime(CallDate) <= datetime(?) " + "AND Status not in (3, 4)"
                , new String[]{DateUtil.formatDBDate(startDate), DateUtil.formatDBDate(endDate)}, "CallDate ASC");
    }
    public static ArrayList<CallPlan>  getConflictingCallPlansWithEmpLeave(Date startDate, Date endDate, String empCode) {
        CallPlan plan = new CallPlan();
        return plan.loadByQuery("datetime(?) <= datetime(CallDate) and datetime(CallDate) <= datetime(?) and FK_PlanAssignedToID = ?  " + "AND Status not in (3, 4)"
                , new String[]{DateUtil.formatDBDate(startDate), DateUtil.formatDBDate(endDate),empCode}, "CallDate ASC");
    }

    /**
     * Counts Call rows that reference any non-rejected plan of the employee starting in the range.
     * Deletion is allowed only when that count is zero; example: 2 linked calls give false and
     * "2".
     */
    public static BooleanAndString checkIfCallPlansCanBeDeleted(Date fromDate, Date toDate, String empCode) {
        String sql = "select count (*) from Call where FK_CallPlanID in \n(" + getQueryOfGetCallPlansIDSBetween2Dates(fromDate, toDate, empCode) + ")";

        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), sql,null);
        DBAdapter.getInstance().close();
        BooleanAndString res = new BooleanAndString();
        res.res_boolean = !(count > 0);
        res.res_string = count + "";
        Log.i("qassadadasd" , res.res_string);

        return res;
    }

    /**
     * Loads full CallPlan rows for the same id set used by checkIfCallPlansCanBeDeleted, so both
     * agree on which plans are in the range.
     */
    public static ArrayList<CallPlan> getCallPlansInDateRange(Date from, Date till, String RepCodeID)
    {
        String sql = "SELECT * from Callplan where CallPlanID in  \n(" + getQueryOfGetCallPlansIDSBetween2Dates(from, till, RepCodeID) + ")";
        SQLiteDatabase db = DBAdapter.getInstance().getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        SmartList<CallPlan> list = EntObject.cursorToList(cursor, CallPlan.class);
        DBAdapter.getInstance().close();

        Log.i("qasdasd",sql);

        Log.i("asdasdasd",""+list.size());
        return list;
    }

    /**
     * A null or empty list does nothing; each plan is deleted without checking for linked calls.
     */
    public static void deleteBulkOfCallplans(ArrayList<CallPlan>arr)
    {
        if(arr==null || arr.size()==0) return;
        for(CallPlan c : arr)
        {
            CallPlanDAL.deleteCallPlanWitoutCheckOnCalls(c.CallPlanID);
        }
    }

    /**
     * Builds subquery text selecting ids by inclusive StartTime range, assignee and non-rejected
     * status; employeeID is inserted unquoted.
     */
    private static String getQueryOfGetCallPlansIDSBetween2Dates(Date fromDate, Date toDate, String employeeID) {
        String sql = String.format("select CallPlanID from CallPlan where  StartTime between datetime('%s') and datetime('%s') " +
                " and FK_PlanAssignedToID = %s " +
                " and status not in (%s) ",DateUtil.formatDBDate(fromDate),DateUtil.formatDBDate(toDate),employeeID,CallBusiness.CallPlanStatus.Rejected.code)  ;

        Log.i("there are con",sql);
        return sql;

    }



    /**
     * Same range and status filter as the leave-conflict query, for a given employee.
     */
    public static ArrayList<CallPlan> getConflictingCallPlansWithCoachPlan(Date startDate, Date endDate,String employeeId)
    {
        CallPlan plan = new CallPlan();
        return plan.loadByQuery("datetime(?) <= datetime(CallDate) and datetime(CallDate) <= datetime(?) and FK_PlanAssignedToID = ?  "+ "AND Status not in (3, 4)"
                , new String[]{DateUtil.formatDBDate(startDate), DateUtil.formatDBDate(endDate),employeeId}, "CallDate ASC");
    }

    /**
     * Counts rows of VW_CallPlansMatchingHours in the month; the month and year come from the
     * Calendar in the same way as getCallPlansInMonth.
     */
    private static  Integer getCountOfCallPlansMatchingHoursInMonth(Calendar selectedMonth) {
        int count;
        int month = selectedMonth.get(Calendar.MONTH) + 1;
        int year = selectedMonth.get(Calendar.YEAR);
        SQLiteDatabase database = DBAdapter.getDatabase();

        count = (int) DatabaseUtils.queryNumEntries(database, "VW_CallPlansMatchingHours",
                "cast(strftime('%m',CallDate) as int) = ? and cast(strftime('%Y',CallDate) as int) = ?",
                new String[]{String.valueOf(month), String.valueOf(year)});
        DBAdapter.getInstance().close();
        return count;
    }

    /**
     * whereClause is not used; the count of distinct EmployeeCustomerID covers the whole view.
     */
    private static long getCustomerCount(String whereClause, String[] whereArgs) {
        String sql;
        SQLiteDatabase database;
        long result;

        sql = "select count(distinct EmployeeCustomerID) from " + new VW_EmployeeCustomerPlan().getTableName();

        database = DBAdapter.getDatabase();
        result = DatabaseUtils.longForQuery(database, sql, whereArgs);
        DBAdapter.getInstance().close();

        return result;
    }

    public static List<VW_CallPlan> getDayCallPlanByShiftID(String shiftID, String callDate)
    {
        return new VW_CallPlan().loadByQuery("FK_ShiftID = ? AND date(CallDate) = date(?)", new String[]{shiftID, callDate});
    }

    /**
     * Returns the set of off days as midnight millis. The month's week-end days are included, and
     * so is every day of every holiday, even days outside the month.
     */
    private static HashSet<Long> getDaysOffInMonth(Calendar calendar) {
        SmartList<Holiday> holidays = new Holiday().loadAll();
        HashSet<Long> daysOff = new HashSet<>();
        SmartList<WeekEnd> weekEnds = new WeekEnd().loadAll();

        Calendar cal1, cal2;
        // Clones keep the caller's Calendar unchanged.
        cal1 = (Calendar) calendar.clone();
        cal2 = (Calendar) calendar.clone();

        DateUtil.clearTime(cal1);
        DateUtil.clearTime(cal2);

        cal1.set(Calendar.DAY_OF_MONTH, 1);
        cal2.set(Calendar.DAY_OF_MONTH, 1);
        cal2.add(Calendar.MONTH, 1);

        // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday); a
        // WeekEndDay of 6 marks every Friday. A value outside 0–9 would throw
        // ArrayIndexOutOfBoundsException.
        boolean[] weekEndDays = new boolean[10];
        for (int i = 0; i < weekEndDays.length; i++) {
            weekEndDays[i] = false;
        }

        for (WeekEnd weekEnd : weekEnds) {
            weekEndDays[weekEnd.WeekEndDay] = true;
        }

        while (cal1.before(cal2)) {
            if (weekEndDays[cal1.get(Calendar.DAY_OF_WEEK)]) {
                daysOff.add(cal1.getTimeInMillis());
            }
            cal1.add(Calendar.DATE, 1);
        }

        for (Holiday holiday : holidays) {
            cal1.setTime(holiday.StartDate);
            DateUtil.clearTime(cal1);
            cal2.setTime(holiday.EndDate);
            DateUtil.clearTime(cal2);
            // The condition means cal1 ≤ cal2, so both the start and end days of a holiday are
            // included.
            while (cal1.before(cal2) || (!cal1.before(cal2) && !cal2.before(cal1))) {
                daysOff.add(cal1.getTimeInMillis());
                cal1.add(Calendar.DATE, 1);
            }
        }
        return daysOff;
    }

    /**
     * Sums leave shifts per day over all leaves of the current employee in the month.
     */
    private static LongSparseArray<Integer> getLeaveShiftsPerDay(Calendar selectedMonth, SmartList<Shift> shifts, int numShifts) {
        LongSparseArray<Integer> leaveShifts = new LongSparseArray<>();
        List<VW_EmployeeLeave> empLeaves = EmployeeLeaveDAL.getEmployeesLeaveInMonth(Globals.currentEmployeeId, selectedMonth);

        for (VW_EmployeeLeave empLeave : empLeaves) {
            addLeaveShiftsPerDay(selectedMonth, shifts, numShifts, leaveShifts, empLeave);
        }

        return leaveShifts;
    }

    /**
     * Uses the first call plan's status when it is a valid index into CallPlanStatus; this check
     * requires codes from 0 to values().length − 1. Otherwise it uses the first coach plan's
     * status under the same check, and otherwise Draft. Example: code 5 with four statuses falls
     * through to the coach plan.
     */
    public static CallBusiness.CallPlanStatus getMonthStatus(Calendar calendar) {
        CallPlan callPlan = getCallPlansInMonth(calendar, true).first();

        if (callPlan == null || callPlan.Status == null || callPlan.Status >= CallBusiness.CallPlanStatus.values().length) {
            CoachPlan coachPlan = CoachPlanDal.getCoachPlansInMonth(calendar, true).first();
            if (coachPlan != null && coachPlan.Status != null && coachPlan.Status < CallBusiness.CallPlanStatus.values().length){
                return (new com.caltabex.pharmatool.util.ReverseEnumMap<CallBusiness.CallPlanStatus>(CallBusiness.CallPlanStatus.class).get(coachPlan.Status));
            }
            return CallBusiness.CallPlanStatus.Draft;
        } else {
            return (new com.caltabex.pharmatool.util.ReverseEnumMap<CallBusiness.CallPlanStatus>(CallBusiness.CallPlanStatus.class).get(callPlan.Status));
        }
    }

    /**
     * Takes the month as epoch millis and converts it to a Calendar.
     */
    public static CallBusiness.CallPlanStatus getMonthStatus(long month) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(month);
        return getMonthStatus(calendar);
    }

    /**
     * Counts distinct (day, shift) pairs of plans on days that are not off, divided by the number
     * of shifts. Two plans in the same day and shift count once; example: 6 pairs with 3 shifts
     * gives 2.0.
     */
    private static double getNonHolidayCallPlans(Calendar selectedMonth) {
        HashSet<Long> daysOff = getDaysOffInMonth(selectedMonth);
        SmartList<CallPlan> callPlans = getCallPlansInMonth(selectedMonth);
        Calendar cal = Calendar.getInstance();
        HashSet<Pair<Long, Object>> plans = new HashSet<>();

        for (CallPlan callPlan : callPlans) {
            cal.setTime(callPlan.CallDate);
            DateUtil.clearTime(cal);
            if (daysOff.contains(cal.getTimeInMillis())) continue;

            plans.add(new Pair<>(cal.getTimeInMillis(), callPlan.FKShiftID));
        }

        return plans.size() * 1.0 / new Shift().loadAll().size();
    }


    /**
     * True when the month has any call plan not in the deleted row state; otherwise the same check
     * is made on coach plans.
     */
    public static boolean monthHasPlans(Calendar month) {
        int monthNum = month.get(Calendar.MONTH) + 1;
        int year = month.get(Calendar.YEAR);

        if (DatabaseUtils.queryNumEntries(DBAdapter.getDatabase(), new CallPlan().getTableName(),
                "cast(strftime('%m',CallDate) as int) = ? and cast(strftime('%Y',CallDate) as int) = ?" +
                        "AND ROW_STATE != " + MyApplication.ROW_STATE.DELETED.convert(),
                new String[]{String.valueOf(monthNum), String.valueOf(year)}) > 0) {
            return true;
        } else {
            return DatabaseUtils.queryNumEntries(DBAdapter.getDatabase(), new CoachPlan().getTableName(),
                    "cast(strftime('%m',PlanDate) as int) = ? and cast(strftime('%Y',PlanDate) as int) = ?" +
                            "AND ROW_STATE != " + MyApplication.ROW_STATE.DELETED.convert(),
                    new String[]{String.valueOf(monthNum), String.valueOf(year)}) > 0;

        }
    }

    /**
     * &= always evaluates save(), so every plan is saved even after one fails; the result is true
     * only if all saves succeed, and true for a month with no plans.
     */
    public static boolean setCallPlanStatus(Calendar calendar, CallBusiness.CallPlanStatus status) {
        int statusCode = status.convert();
        boolean saved = true;

        for (CallPlan callPlan : getCallPlansInMonth(calendar)) {
            callPlan.Status = statusCode;
            saved &= callPlan.save();
        }

        return saved;
    }

    /**
     * statusCode is unboxed, so a null value throws NullPointerException before any plan is saved.
     */
    public static boolean setCallPlanStatus(ArrayList<CallPlan> callPlans, Integer statusCode) {
        int statusValue = statusCode;
        boolean saved = true;

        for (CallPlan callPlan : callPlans) {
            callPlan.Status = statusValue;
            saved &= callPlan.save();
        }

        return saved;
    }

    /**
     * Each call keeps IsPlanned unless it has no coach plan, then is saved and unlinked; the save
     * result is only logged. The plan is then deleted without the linked-call check of
     * deleteCallPlanByID.
     */
    public static CallPlan deleteCallPlanLinkedWithCalls(String callplanid, ArrayList<Call> calls)
    {
        for(Call c :calls)
        {
            if(c.FK_CoachPlanID == null) c.IsPlanned = false;
            boolean res = c.save();
            CallDAL.unlinkCallToCallPlan(c);
            Log.i("callsplan",res+"");
        }

       return deleteCallPlanWitoutCheckOnCalls(callplanid);



    }



}
