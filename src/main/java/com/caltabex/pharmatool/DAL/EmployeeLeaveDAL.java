/*
 * Queries employee leave records, mostly through the VW_EmployeeLeave view. It finds time ranges
 * that collide with a leave or a coaching plan, filters an employee's leaves for listing, tests
 * whether a shift, month or slot is occupied, and stamps new leaves before saving them. The
 * conflict methods share one pattern: look up the shift or shifts, build start and end Calendars
 * with DateUtil.getCal, then run an overlap query that skips statuses 3 and 4. Rows with
 * IsNonWorkingTime = 1 are treated as leaves and rows with 0 as activities, so each leave check
 * has an activity twin that differs only in that flag.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.LeaveType;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeLeave;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EmployeeLeaveDAL {
	
	/**
	 * Checks the current user's records (Globals.currentEmployeeId), not those of the leave's own
	 * employee. The range runs from the start date at the start shift's StartTime to the end date
	 * at the end shift's EndTime. Both shift IDs must resolve to a Shift, because their times are
	 * read directly.
	 */
	public static List<VW_EmployeeLeave> getConflictingEmployeeLeaves(EmployeeLeave employeeLeave) {

		Shift startShift = ShiftDAL.getShiftByID(employeeLeave.FKStartShiftID);
		Shift endShift = ShiftDAL.getShiftByID(employeeLeave.FKEndShiftID);
		
		Calendar startDate = (Calendar) DateUtil.getCal(employeeLeave.StartDate, startShift.StartTime);
		Calendar endDate = (Calendar) DateUtil.getCal(employeeLeave.EndDate , endShift.EndTime);		
		
		// Arguments bind in placeholder order: status 3, range start, range end, the leave's own
		// ID, status 4, then the employee. Excluding the leave's own ID stops an edited leave from
		// conflicting with itself. A null ID is bound as an empty string so the number of
		// arguments still matches the placeholders.
		Object[] conditionArgs = new Object[] { "3",
				DateUtil.formatDBDate(startDate.getTime()),
				DateUtil.formatDBDate(endDate.getTime()),
				(employeeLeave.EmployeeLeaveID == null ? "" : employeeLeave.EmployeeLeaveID),
				4,
				Globals.currentEmployeeId
		};
		
		// Overlap is strict on both sides. For a new range of 08:00–12:00 against an existing
		// 12:00–16:00, 08:00 < 16:00 is true but 12:00 < 12:00 is false, so ranges that only touch
		// do not conflict.
		return new VW_EmployeeLeave().loadByQuery("Status <> ? and datetime(?) < datetime(endtime) and datetime(starttime) < datetime(?) "+
				"AND EmployeeLeaveID <> ? AND Status <> ? AND FK_EmployeeID = ? And IsNonWorkingTime = 1", 
				conditionArgs, null , "1");
 	}

	/**
	 * Uses the same range, arguments and filters as the leave check above, but matches only
	 * IsNonWorkingTime = 0 rows.
	 */
	public static List<VW_EmployeeLeave> getConflictingEmployeeActivities(
			EmployeeLeave employeeLeave) {
		
		Shift startShift = ShiftDAL.getShiftByID(employeeLeave.FKStartShiftID);
		Shift endShift = ShiftDAL.getShiftByID(employeeLeave.FKEndShiftID);
		
		Calendar startDate = (Calendar) DateUtil.getCal(employeeLeave.StartDate, startShift.StartTime);
		Calendar endDate = (Calendar) DateUtil.getCal(employeeLeave.EndDate , endShift.EndTime);		
		
		Object[] conditionArgs = new Object[] { "3",
				DateUtil.formatDBDate(startDate.getTime()),
				DateUtil.formatDBDate(endDate.getTime()),
				(employeeLeave.EmployeeLeaveID == null ? "" : employeeLeave.EmployeeLeaveID),
				4,
				Globals.currentEmployeeId
		};
		
		return new VW_EmployeeLeave().loadByQuery("Status <> ? and datetime(?) < datetime(endtime) and datetime(starttime) < datetime(?) "+
				"AND EmployeeLeaveID <> ? AND Status <> ? AND FK_EmployeeID = ? and IsNonWorkingTime = 0 ", 
				conditionArgs, null , "1");
	}
	
	/**
	 * Checks a coaching plan against the coaching employee. Both shift lookups use the plan's
	 * single FKShiftID, so the range runs from the StartTime day at that shift's start to the
	 * EndTime day at its end. There is no own-ID exclusion here, so the argument list has five
	 * entries.
	 */
	public static List<VW_EmployeeLeave> getConflictingEmployeeLeaves(CoachPlan coachPlan) {
		
		Shift startShift = ShiftDAL.getShiftByID(coachPlan.FKShiftID);
		Shift endShift = ShiftDAL.getShiftByID(coachPlan.FKShiftID);
		
		Calendar startDate = (Calendar) DateUtil.getCal(coachPlan.StartTime, startShift.StartTime);
		Calendar endDate = (Calendar) DateUtil.getCal(coachPlan.EndTime , endShift.EndTime);		
		
		Object[] conditionArgs = new Object[] { "3",
				DateUtil.formatDBDate(startDate.getTime()),
				DateUtil.formatDBDate(endDate.getTime()),
				4,
				coachPlan.FK_CoachingEmployeeID
		};
		
		return new VW_EmployeeLeave().loadByQuery("Status <> ? and datetime(?) < datetime(endtime) and datetime(starttime) < datetime(?) "+
				" AND Status <> ? AND FK_EmployeeID = ? And IsNonWorkingTime = 1", 
				conditionArgs, null , "1");
	}
	
	/**
	 * Activity counterpart of the coaching-employee leave check; the only difference is
	 * IsNonWorkingTime = 0.
	 */
	public static List<VW_EmployeeLeave> getConflictingEmployeeActivities(CoachPlan coachPlan) {
		
		Shift startShift = ShiftDAL.getShiftByID(coachPlan.FKShiftID);
		Shift endShift = ShiftDAL.getShiftByID(coachPlan.FKShiftID);
		
		Calendar startDate = (Calendar) DateUtil.getCal(coachPlan.StartTime, startShift.StartTime);
		Calendar endDate = (Calendar) DateUtil.getCal(coachPlan.EndTime , endShift.EndTime);		
		
		Object[] conditionArgs = new Object[] { "3",
				DateUtil.formatDBDate(startDate.getTime()),
				DateUtil.formatDBDate(endDate.getTime()),
				4,
				coachPlan.FK_CoachingEmployeeID
		};
		
		return new VW_EmployeeLeave().loadByQuery("Status <> ? and datetime(?) < datetime(endtime) and datetime(starttime) < datetime(?) "+
				" AND Status <> ? AND FK_EmployeeID = ? And IsNonWorkingTime = 0", 
				conditionArgs, null , "1");
	}
	
	/**
	 * Works like the coaching-plan checks, but against FK_CoachedEmployeeID instead of the
	 * coaching employee, and it looks at leave rows (IsNonWorkingTime = 1).
	 */
	public static List<VW_EmployeeLeave> getConflictingSubEmployeeLeaves(CoachPlan coachPlan) {
		
		Shift startShift = ShiftDAL.getShiftByID(coachPlan.FKShiftID);
		Shift endShift = ShiftDAL.getShiftByID(coachPlan.FKShiftID);
		
		Calendar startDate = (Calendar) DateUtil.getCal(coachPlan.StartTime, startShift.StartTime);
		Calendar endDate = (Calendar) DateUtil.getCal(coachPlan.EndTime , endShift.EndTime);		
		
		Object[] conditionArgs = new Object[] { "3",
				DateUtil.formatDBDate(startDate.getTime()),
				DateUtil.formatDBDate(endDate.getTime()),
				4,
				coachPlan.FK_CoachedEmployeeID
		};
		
		return new VW_EmployeeLeave().loadByQuery("Status <> ? and datetime(?) < datetime(endtime) and datetime(starttime) < datetime(?) "+
				" AND Status <> ? AND FK_EmployeeID = ? And IsNonWorkingTime = 1", 
				conditionArgs, null , "1");
	}
	
	/**
	 * Coached-employee counterpart for activities (IsNonWorkingTime = 0).
	 */
	public static List<VW_EmployeeLeave> getConflictingSubEmployeeActivities(CoachPlan coachPlan) {
		
		Shift startShift = ShiftDAL.getShiftByID(coachPlan.FKShiftID);
		Shift endShift = ShiftDAL.getShiftByID(coachPlan.FKShiftID);
		
		Calendar startDate = (Calendar) DateUtil.getCal(coachPlan.StartTime, startShift.StartTime);
		Calendar endDate = (Calendar) DateUtil.getCal(coachPlan.EndTime , endShift.EndTime);		
		
		Object[] conditionArgs = new Object[] { "3",
				DateUtil.formatDBDate(startDate.getTime()),
				DateUtil.formatDBDate(endDate.getTime()),
				4,
				coachPlan.FK_CoachedEmployeeID
		};
		
		return new VW_EmployeeLeave().loadByQuery("Status <> ? and datetime(?) < datetime(endtime) and datetime(starttime) < datetime(?) "+
				" AND Status <> ? AND FK_EmployeeID = ? And IsNonWorkingTime = 0", 
				conditionArgs, null , "1");
	}
	
	/**
	 * Builds the WHERE clause piece by piece and adds each value right after its placeholder, so
	 * conditionArgs stays in the same order as the question marks. approvalStatus, fromDate and
	 * toDate must not be null, because compareTo is called on them. A missing filter is signalled
	 * by the strings "-1" and "null" instead. nonWorkingTime chooses leaves (true) or activities
	 * (false).
	 */
	public static List<VW_EmployeeLeave> getEmployeeLeaveCustomized(String employeeId, LeaveType leaveType, String approvalStatus, String fromDate, 
			String toDate, Shift startShift, Shift endShift,boolean nonWorkingTime) {
		
		ArrayList<String> conditionArgs = new ArrayList<String>();
		conditionArgs.add(employeeId);
		String conditionString = "";
		if (leaveType != null) {
			conditionArgs.add(leaveType.LeaveTypeID.toString());
			conditionString = "FK_EmployeeID = ? AND FK_LeaveType = ? ";
		} else {
			conditionString = "FK_EmployeeID = ? ";
		}
		
		if(nonWorkingTime){
			conditionString += "AND IsNonWorkingTime = 1 ";
		}else{
			conditionString += "AND IsNonWorkingTime = 0 ";
		}
		
		if (approvalStatus.compareTo("-1") != 0){
			conditionString += "AND Status = ? ";
			conditionArgs.add(approvalStatus);
		}
		
		// When only one date bound is given, the other is filled with today. fromDate alone also
		// requires EndDate on or before today, and toDate alone requires StartDate on or after
		// today. The strftime calls compare calendar days only, so the time of day is ignored.
		if (fromDate.compareTo("null")  != 0){
			conditionString += "AND strftime('%Y-%m-%d',StartDate) >= strftime('%Y-%m-%d', ?) ";
			conditionArgs.add(fromDate);
			if (toDate.compareTo("null") == 0){
				conditionString += "AND strftime('%Y-%m-%d',EndDate) <= strftime('%Y-%m-%d', ? ) ";
				conditionArgs.add(String.valueOf(DateUtil.formatDBDate(Calendar.getInstance())));
			}
		}
		
		if (toDate.compareTo("null")!=0){
			conditionString += "AND strftime('%Y-%m-%d',EndDate) <= strftime('%Y-%m-%d', ? ) ";
			conditionArgs.add(toDate);
			
			if (fromDate.compareTo("null") == 0){
				conditionString += "AND strftime('%Y-%m-%d',StartDate) >= strftime('%Y-%m-%d', ?) ";
				conditionArgs.add(String.valueOf(DateUtil.formatDBDate(Calendar.getInstance())));
			}
		}
		
		if (startShift != null){
			conditionString += "AND FK_StartShiftID = ? ";
			conditionArgs.add(startShift.ShiftID.toString());
		}
		
		if (endShift != null){
			conditionString += "AND FK_EndShiftID = ? ";
			conditionArgs.add(endShift.ShiftID.toString());
		}
		
		// Copies the collected values into an array, keeping the same order as the placeholders.
		String[] conditionValues = new String[conditionArgs.size()];
		for(int i=0;i<conditionArgs.size();i++)
			conditionValues[i] = conditionArgs.get(i);
		
		List<VW_EmployeeLeave> employeeLeaves = new VW_EmployeeLeave().loadByQuery(conditionString, conditionValues,"DateAdded desc");
		
		return employeeLeaves;
	}

	/**
	 * Returns true when any leave, from any employee and with any status, starts or ends on the
	 * given shift and covers the given moment. The datetime comparison uses the full date and
	 * time, so a leave that ended earlier on the same day does not count.
	 */
	public static boolean containsLeaves(Integer shiftid, Date date) {
		List<EmployeeLeave> employeeLeaves = new EmployeeLeave().loadByQuery("(FK_StartShiftID = ? OR FK_EndShiftID =? ) AND datetime(StartDate) <= datetime(?) AND datetime(EndDate) >= datetime(?)",
				new String[] {String.valueOf(shiftid), DateUtil.formatDBDate(date), DateUtil.formatDBDate(date)});
		if(employeeLeaves.size() > 0)
			return true;
		
		return false;
	}

	/**
	 * Returns the employee's status-2 leaves that overlap the month containing date. The Calendar
	 * is cloned so the DAY_OF_MONTH changes below do not alter the caller's Calendar.
	 */
	public static List<VW_EmployeeLeave> getEmployeesLeaveInMonth(final String employeeId, final Calendar date) {
        Calendar firstDayOfMonth = (Calendar) date.clone();
        Calendar lastDayOfMonth = (Calendar) date.clone();
		
        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // getActualMaximum gives the month's real length, for example 28 or 29 for February and 31
        // for a 31-day month. A leave matches when it starts on or before the last day and ends on
        // or after the first, so a leave that began in the previous month and ends in this one is
        // included.
        lastDayOfMonth.set(Calendar.DAY_OF_MONTH, lastDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		List<VW_EmployeeLeave> employeeLeaves =
				new VW_EmployeeLeave().loadByQuery("FK_EmployeeID = ? and StartDate<= date(?) and EndDate>=date(?) and Status = ?",
						new Object[] { employeeId,
									   DateUtil.formatDBDate(lastDayOfMonth),
									   DateUtil.formatDBDate(firstDayOfMonth),
									   Integer.valueOf(2)});
		
		return employeeLeaves; 
	}

	// Leaves of the employee starting on the given day, excluding statuses 3 and 4
	public static List<VW_EmployeeLeave> getEmployeesLeaveInMonth2(String employeeId,Date date) {
		List<VW_EmployeeLeave> employeeLeaves =
				new VW_EmployeeLeave().loadByQuery("Status not in (3,4) AND FK_EmployeeID = ? and date(StartDate) = date(?) ",
						new Object[] { employeeId, DateUtil.formatDBDate(date)});

		return (List<VW_EmployeeLeave>) employeeLeaves;
	}

	/**
	 * Counts records that fully contain the slot from fromTime to toTime. It adds the employee's
	 * leaves (StartDate/EndDate) to the coaching plans the employee leads (StartTime/EndTime),
	 * skipping statuses 3 and 4 in both. It tests containment, not overlap: with a leave from
	 * 09:00 to 17:00, a 10:00–11:00 slot counts one, while a 16:00–18:00 slot counts none. Returns
	 * 0 when nothing matches.
	 */
	public static int isBusySlot(String employeeId, Date fromTime,
			Date toTime) {
		int count = 0;
		List<VW_EmployeeLeave> employeeLeaves =
				new VW_EmployeeLeave().loadByQuery("Status not in (3,4) AND FK_EmployeeID = ? and ( datetime(?) >= datetime(StartDate) AND  datetime(?) <= datetime(EndDate) )",
						new Object[] { employeeId, DateUtil.formatDBDate(fromTime), DateUtil.formatDBDate(toTime)});
		
		List<CoachPlan> coachPlans= 
				new CoachPlan().loadByQuery("Status not in (3,4) AND FK_CoachingEmployeeID = ? and ( datetime(?) >= datetime(StartTime) AND  datetime(?) <= datetime(EndTime) )",
						new Object[] { employeeId, DateUtil.formatDBDate(fromTime), DateUtil.formatDBDate(toTime)});
		
		if(employeeLeaves != null && employeeLeaves.size() > 0)
			count += employeeLeaves.size();
		
		if(coachPlans != null && coachPlans.size() > 0)
			count += coachPlans.size();
		
		return count;
	}
	
	/**
	 * Only a leave without an ID is treated as new: it gets a random UUID, the current time as
	 * DateAdded and the system user as FKAddedByID. A leave that already has an ID keeps its audit
	 * fields and is simply saved again.
	 */
	public static void insertEmployeeLeave(EmployeeLeave emp){
		if(emp.EmployeeLeaveID == null){
			emp.EmployeeLeaveID = UUID.randomUUID().toString();
			emp.DateAdded = new Date();
			emp.FKAddedByID = SystemUserDAL.getSystemUserID();
		}
		emp.save();
	}
}
