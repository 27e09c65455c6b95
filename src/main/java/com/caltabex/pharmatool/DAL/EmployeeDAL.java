/*
 * Employee data access on the local SQLite database: name lookups, employee pick lists drawn from
 * EmployeeCustomers, subordinate lists built from manager links in EmployeeLog, name and email
 * updates, supervisor checks, and login. A successful logIn stores the employee id in
 * Globals.currentEmployeeId and in preferences. getSubEmp, getCustomerOwners and the no-argument
 * IsSupervisor read that global, so they depend on a login having happened. Elsewhere the current
 * user is taken as the first SystemUser row.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Employee;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLog;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeLog;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.interfaces.StringAndIdInterface;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.PreferenceUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

public  class EmployeeDAL {
	/**
	 * Invalid covers an unknown user, an inactive account or an empty password; Inactive means the
	 * account passed those checks but has no employee log in the current period.
	 */
	public static enum CredentialCheckResult{
		Inactive, Invalid, Valid;
	}

	/**
	 * Preference key under which logIn saves the logged-in employee id.
	 */
	private static final String CURRENT_USER_ID = "UID";

	/**
	 * Reads the name from the first EmployeeCustomers row for the employee rather than from
	 * Employee.
	 */
	public static String getEmployeeNameForVisit(Integer empID) {
		String name = "" ;
		EmployeeCustomers emp = new EmployeeCustomers();
		Query q = new Query();
		q.add(" FK_EmployeeId ", empID);
		emp  = (EmployeeCustomers) emp.loadByQuery(q.toString()).first();
		name = emp.EmployeeName;
		return name;
	}
	
	/**
	 * A null id gives an empty string, as does any exception thrown while loading or reading the
	 * row.
	 */
	public static String getEmployeeName(Integer empID){
		String name = "" ;
		try {
			if (empID != null) {
				Employee emp = new Employee();
				Query q = new Query();
				q.add(" EmployeeID ", empID);
				emp  = (Employee) emp.loadByQuery(q.toString()).first();
				name = emp.EmployeeName;
			}			
		} catch (Exception e) {
			return "";
		}

		return name;
	}
	
	/**
	 * Grouping by id and name yields one row per pair, sorted by name. If the logged-in user is
	 * absent, they are appended last with FullName, outside that order.
	 */
	public static SmartList<EmployeeCustomers> getDistinctEmployee()
	{
		SmartList<EmployeeCustomers> employeeList = new SmartList<EmployeeCustomers>();
	
		 SQLiteDatabase db = DBAdapter.getDatabase();
	
		 //get all employees in employees customers table   
		
		 Cursor c = db.rawQuery("Select * from EmployeeCustomers Group by FK_EmployeeID,EmployeeName order by EmployeeName", null);
    		
         employeeList = EntObject.cursorToList(
				c, EmployeeCustomers.class);
		 
		 //get the logged in user
		 SystemUser currentUser = (SystemUser) new SystemUser().loadAll().first();
		 
		 //check if the login user exist in emplloyees customers table or not
		 boolean isUserExist = false;
		  for (EmployeeCustomers employeeCustomers : employeeList) {
		 	if(employeeCustomers.FK_EmployeeID.equals(currentUser.FKEmployeeID)){
		 		isUserExist = true;
		 		break;
		 	}
		 }
		  // if it does not exist, add the logged in user with his employee ID and name
		   
		  if(isUserExist == false){
		 	
		 	EmployeeCustomers customerlist = new EmployeeCustomers();
		 	customerlist.FK_EmployeeID = currentUser.FKEmployeeID;
		 	customerlist.EmployeeName = currentUser.FullName;
		 	
		     employeeList.add(customerlist);
		 }
		
		return employeeList;
	}
	
	
	/**
	 * Same list as getDistinctEmployee but with the logged-in user taken out.
	 */
	public static SmartList<EmployeeCustomers> getSubDistinctEmployee() {
		SmartList<EmployeeCustomers> employeeList = new SmartList<EmployeeCustomers>();
	
		 SQLiteDatabase db = DBAdapter.getDatabase();
	
		 //get all employees in employees customers table   
		
		 Cursor c = db.rawQuery("Select * from EmployeeCustomers Group by FK_EmployeeID,EmployeeName order by EmployeeName", null);
    		
         employeeList = EntObject.cursorToList(
				c, EmployeeCustomers.class);
		 
		 //get the logged in user
		 SystemUser currentUser = (SystemUser) new SystemUser().loadAll().first();
		 
		 //check if the login user exist in emplloyees customers table or not
		 int index = 0;
		 boolean isUserExist = false;
		 
		 for(index = 0;index < employeeList.size(); index++){
			 
			 if(employeeList.get(index).FK_EmployeeID.equals(currentUser.FKEmployeeID)){
				 isUserExist = true;
				 break;
			 }
		 }
		 // index is an int, so remove(int) drops that position. After the break it points at the
		 // first match; with no match the flag stays false and nothing is removed.
		 if(isUserExist){
			 employeeList.remove(index);
		 }
		
		return employeeList;
	
	}
	
	/**
	 * Returns the logged-in employee's position, or 0 when absent, so the first entry is the
	 * default either way.
	 */
	public static int getDefaultPos(SmartList<EmployeeCustomers> employeCustomerList)
	{
		int index = 0;
		Integer empID = SystemUserDAL.getEmployeeID();
		
		for(index = 0;index < employeCustomerList.size(); index++){
			 
			 if(employeCustomerList.get(index).FK_EmployeeID.equals(empID))
				 return index;
		}
		
		return 0;
		
	}
	 public static ArrayList<? extends StringAndIdInterface> getAll(){
		 return new Employee().loadAll("Lower(EmployeeName) asc");
	 }
	 
	 public static Employee getEmployeeUsingUserID(Integer userID)
	 {

			Employee emp = new Employee();
			emp = (Employee) emp.loadByQuery(" UserId = ? ", new Object[]{userID}).first();
			return emp;
		
	 }
	 /**
	  * Name and email are bound as parameters while ID is placed into the SQL text, so it has to
	  * be a plain numeric id. The adapter is closed after the write.
	  */
	 public static void changeEmailAndFullNameByID(String ID,String Email , String FullName){
		 SQLiteDatabase db = DBAdapter.getDatabaseForWrite();
		 db.execSQL("UPDATE Employee SET EmployeeName = ?, Email = ? WHERE EmployeeID = "+ID, new Object[]{FullName, Email});

		 DBAdapter.getInstance().close();
	 }
	 public static void changeFullNameByID(String ID,String FullName){
		 SQLiteDatabase db = DBAdapter.getDatabaseForWrite();
		 db.execSQL("UPDATE Employee SET EmployeeName = ? WHERE EmployeeID = "+ID, new Object[]{FullName});

		 DBAdapter.getInstance().close();
	 }
	 
	 /**
	  * Starts from the current employee's subordinates and keeps only those with an
	  * EmployeeCustomers row for the call's customer, using the column named by getCustTypeDBName.
	  * A failed subordinate load passes null through.
	  */
	 public static SmartList<Employee> getCustomerOwners(Call call){
		 final HashSet<Integer> modifiedList = new HashSet<Integer>();
		 SmartList<Employee> result =  getSubEmp(false, false);
		 if(result == null){
			 return null;
		 }
		 for (EmployeeCustomers strAndId : new EmployeeCustomers().<EmployeeCustomers>loadByQuery(String.format("%s = ?", call.getCustTypeDBName()), new Object[]{call.getCustID()})) {
			 modifiedList.add(strAndId.FK_EmployeeID);
		 }
		 
		 // Removing through the iterator avoids a ConcurrentModificationException while filtering
		 // the list in place.
		 Iterator<Employee> itr = result.iterator();
		 while (itr.hasNext()) {
			if (!modifiedList.contains(itr.next().EmployeeID))
				itr.remove();			
		}
		return result;
	 }
	/**
	 * Collects employees whose EmployeeLog names the current employee as manager, plus the current
	 * employee when addMe is set, and loads them ordered by name. addAll then puts a placeholder
	 * first. Any exception is logged and null is returned.
	 */
	public static SmartList<Employee> getSubEmp(boolean addAll, boolean addMe) {
		try {
			final ArrayList<Integer> empIDs = new ArrayList<Integer>();
			SmartList<EmployeeLog> all = new EmployeeLog().loadByQuery("FK_ManagerID = ?", new String[]{Globals.currentEmployeeId});
			if (addMe){
				empIDs.add(Integer.parseInt(Globals.currentEmployeeId));
			}
			for (EmployeeLog empLog : all) {
				empIDs.add(empLog.FKEmployeeID);
			}
			SmartList<Employee> subEmp = new Employee().loadByQuery(String.format("EmployeeID in (%s)",TextUtils.join(",", empIDs)), null, "EmployeeName");
			if (addAll){
				subEmp.add(0, new Employee(){
					
					private static final long serialVersionUID = 2352967444288359293L;

					{
						// -1 marks the placeholder as the "all" choice rather than a real
						// employee; its label comes from the string resources.
						this.EmployeeID = -1;
						this.EmployeeName = MyApplication.getInstance().getResources().getString(R.string.all);
					}
				});
			}
			return subEmp;
		} catch (Exception e) {
			Log.e("EmployeeDAL", "Failed to load subordinate employees", e);
		}
		return null;
	}


	/**
	 * Active means at least one employee log exists for the current period.
	 */
	private static boolean isActiveInCurrentPeriod(SystemUser sysUser) {
		
		return EmployeeLogDAL.getEmployeeLogByEmployeeIDAndPeriod(sysUser.FKEmployeeID.toString(), PeriodDAL.getCurrentPeriod()).size() > 0;
		
	}
	
	/**
	 * True when any VW_EmployeeLog row has the current employee as manager, whatever its dates.
	 */
	public static boolean IsSupervisor(){
		return new VW_EmployeeLog().loadByQuery("fk_managerid = ?", new Object[]{Globals.currentEmployeeId}).size() > 0;
	}
	/**
	 * Needs one log row whose span covers both ends, with FromDate on or before from and ToDate on
	 * or after to. A row from day 1 to day 30 matches a check for days 5 to 10, but not one for
	 * days 25 to 40.
	 */
	public static boolean IsSupervisor(int csmEmpId, Calendar from, Calendar to){
		return new VW_EmployeeLog().loadByQuery("fk_managerid = ? and date(FromDate) <= date(?) and date(?) <= date(ToDate)", new Object[]{csmEmpId, DateUtil.formatDBDate(from), DateUtil.formatDBDate(to)}).size() > 0;
	}

	/**
	 * Returns the whole first SystemUser row, not an id, or null when first() yields null.
	 */
	public static SystemUser getCurrentUserID() {
		SystemUser list = (SystemUser)new SystemUser().loadAll().first();
		 if(list != null){
			 return list;
		 }
		 return null;
	}
	/**
	 * The password match is done in the query, and an empty password is still rejected. Invalid is
	 * checked before Inactive, and only a Valid result sets the global and saved employee id.
	 */
	public static CredentialCheckResult logIn(String UserName, String Password) {
		
		SystemUser sysUser = (SystemUser)new SystemUser().loadByQuery("UserName = ? AND Password = ?", 
				new Object[]{UserName, Password}).first();
		
		if (StringUtil.IsNullOrEmpty(Password) || sysUser == null || !sysUser.Active)
			return CredentialCheckResult.Invalid;
		else if (!isActiveInCurrentPeriod(sysUser)){
			return CredentialCheckResult.Inactive;
		}
			
		Globals.currentEmployeeId = String.valueOf(sysUser.FKEmployeeID);
		PreferenceUtil.setValue(CURRENT_USER_ID, Globals.currentEmployeeId);
		return CredentialCheckResult.Valid;
	}
	
	/**
	 * Same as the two-argument logIn but matches by user name alone, with no password check.
	 */
	public static CredentialCheckResult logIn(String UserName) {
		
		SystemUser sysUser = (SystemUser)new SystemUser().loadByQuery("UserName = ? ", 
				new Object[]{UserName}).first();
		
		if ( sysUser == null || !sysUser.Active)
			return CredentialCheckResult.Invalid;
		else if (!isActiveInCurrentPeriod(sysUser)){
			return CredentialCheckResult.Inactive;
		}
			
		Globals.currentEmployeeId = String.valueOf(sysUser.FKEmployeeID);
		PreferenceUtil.setValue(CURRENT_USER_ID, Globals.currentEmployeeId);
		return CredentialCheckResult.Valid;
	}
	
}
