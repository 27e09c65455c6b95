/*
 * Looks up the employee log rows that are valid for a period and follows their keys to the
 * employee's manager or rep team. Every lookup goes through one of the two period queries, which
 * return an empty list when the period is null. Callers take .first() and treat a null result as
 * no match.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.Employee;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLog;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLogManagers;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.RepTeam;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.util.Globals;

import java.util.Date;

class EmployeeLogDAL {

	public static EmployeeLog getCurrentEmployeeLog() {
		return getEmployeeLogByEmployeeIDAndPeriod(Globals.currentEmployeeId, PeriodDAL.getCurrentPeriod()).first();
	}
	
	/**
	 * Finds the manager through the current period's EmployeeLog. Returns null when the employee
	 * has no log for that period.
	 */
	public static Employee getCurrentManager(int empId) {
		EmployeeLog empLog = getEmployeeLogByEmployeeIDAndPeriod(String.valueOf(empId), PeriodDAL.getCurrentPeriod()).first();
		if(empLog == null)
			return null;
		else{
			Employee emp = new Employee();
			
			return (Employee) emp.loadByPrimaryKey2(empLog.FKManagerID);
		}
	}

	/**
	 * Works the same way as getCurrentManager, but reads EmployeeLogManagers rows.
	 */
	public static Employee getCurrentManagerForCoaches(int empId) {
		EmployeeLogManagers empLog = getEmployeeLogByEmployeeIDAndPeriodForCoaches(String.valueOf(empId), PeriodDAL.getCurrentPeriod()).first();
		if(empLog == null)
			return null;
		else{
			Employee emp = new Employee();
			
			return (Employee) emp.loadByPrimaryKey2(empLog.FKManagerID);
		}
	}
	
	/**
	 * Unlike the no-argument overload, this one returns an EmployeeLogManagers row for the given
	 * employee.
	 */
	public static EmployeeLogManagers getCurrentEmployeeLog(int empId) {
		return getEmployeeLogByEmployeeIDAndPeriodForCoaches(String.valueOf(empId), PeriodDAL.getCurrentPeriod()).first();
	}
	
	public static SmartList<EmployeeLog> getEmployeeLogByEmployeeIDAndPeriod(String employeeID, Period period) {
		if (period == null)
			return new SmartList<EmployeeLog>();
		
		// Formats the period ID into the SQL and checks it against the log's from/to period range.
		// A null FK_ToPeriodID becomes 1 << 31 (2147483648 in SQLite's 64-bit integers), which
		// leaves the range open-ended. For example, a log that starts at period 5 with no end
		// matches period 9.
		return (SmartList<EmployeeLog>) new EmployeeLog().<EmployeeLog>loadByQuery(String.format(
						"FK_EmployeeID = ? AND %s BETWEEN FK_FromPeriodID AND coalesce(FK_ToPeriodID, 1 << 31) ",
						period.PeriodID), new Object[] { employeeID });
}
	
	public static SmartList<EmployeeLogManagers> getEmployeeLogByEmployeeIDAndPeriodForCoaches(String employeeID, Period period) {
		if (period == null)
			return new SmartList<EmployeeLogManagers>();
		
		return (SmartList<EmployeeLogManagers>) new EmployeeLogManagers().<EmployeeLogManagers>loadByQuery(String.format(
						"FK_EmployeeID = ? AND %s BETWEEN FK_FromPeriodID AND coalesce(FK_ToPeriodID, 1 << 31) ",
						period.PeriodID), new Object[] { employeeID });
	}

	/**
	 * Returns null when the date has no matching log or the log has no rep team.
	 */
	public static RepTeam getEmployeeTeam(String empId, Date date) {
		EmployeeLog empLog = getEmployeeLogByEmployeeIDAndPeriod(empId,
				PeriodDAL.getPeriodFromDate(date)).first();

		if (empLog != null && empLog.FKRepTeamID != null) {
			return (RepTeam) new RepTeam().loadByPrimaryKey2(empLog.FKRepTeamID);
		} else
			return null;
	}

}
