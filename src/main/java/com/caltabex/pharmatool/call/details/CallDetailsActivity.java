/*
 * Shows an already-recorded call, passed in the intent under "Call", on the shared CallActivity
 * screen, with details-only product fragments and no side menu, options menu, product popup or
 * active-flag change. preInit stores the call in selCall, and the other overrides read that field.
 * For a group call, initCallDoctorList and createCalls load every doctor and every call that
 * shares its GroupCallID; otherwise they load just the one doctor and call. setActionBarTitle then
 * builds a "Visit" title from the doctor name and either the clinic (group name or address) or the
 * organization.
 */
package com.caltabex.pharmatool.call.details;

import android.app.Fragment;
import android.database.Cursor;
import android.view.Menu;

import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.DAL.ProductDAL;
import com.caltabex.pharmatool.DAL.SurveyDAL;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

public class CallDetailsActivity extends CallActivity {
	/**
	 * Set once in preInit from the intent; every query below keys off its GroupCallID, CallID or
	 * foreign keys.
	 */
	private Call selCall;
	@Override
	protected void initCallDoctorList() {
		// A group call lists the doctor of every call in the group; a single call lists only its
		// own doctor.
		if (selCall.GroupCallID != null) {
			  callDoctors = new Doctor().loadByQuery(
					  "DoctorId in (select fk_DoctorId from call where groupcallid = ?)", 
					  new Object[] { selCall.GroupCallID });
		} else { 
			callDoctors = new Doctor().loadByQuery(
					"DoctorId in (select fk_DoctorId from call where callid = ?)",
					new Object[] { selCall.CallID });
		}
	    // A null result is swapped for an empty list so the sort here and the indexing in
	    // setActionBarTitle work on an empty list instead of null.
	    callDoctors = callDoctors == null ? new SmartList<Doctor>() : callDoctors;

		// Uses Doctor's natural ordering; setActionBarTitle indexes into this sorted list by
		// fragment number.
		Collections.sort(callDoctors);
	}
	@Override 
	protected void createCalls() {
		if (selCall.GroupCallID != null) { 
			String[] groupArr = StringUtil.stringArray(selCall.GroupCallID);
			// The join with Doctor is there to order the group's calls by DoctorName; the
			// GroupCallID filter is part of the join condition and takes the single bound
			// argument.
			Cursor c = DBAdapter.getDatabase().rawQuery(
					"select call.* "
							+ "from call join Doctor on DoctorID = FK_DoctorID AND GroupCallID = ? "
							+ "order by DoctorName", groupArr);
			calls = EntObject.cursorToList(c, Call.class); 
		} else
			calls = new  SmartList<Call>(new Call[] { selCall });
	}
	@Override
	protected void addProductFragments() {
		  addMainFragment(new CallDetailsProductFragment());
	}	
	@Override
	protected void preInit() {
		selCall = (Call)getIntent().getSerializableExtra("Call"); 
		// The call is treated as an organization visit whenever it carries an organization id,
		// whether or not it also has a doctor.
		isOrganization = selCall.FKOrganizationID != null;
	}
	@Override
	protected ArrayList<Product> getProducts() {
		return ProductDAL.getProductsOfCall(selCall);
	}
	@Override
	protected void setIsActiveFlag() { }
	@Override
	protected void addSideMenuFragment(Fragment fragment) { }
	@Override
	protected void addnewProductUiFragment() {
		  addMainFragment(new CallDetailsProductFragment());
	}	
	@Override
	protected boolean callHasSurveys() { 
		boolean hasSurvey = false;
		// Stops at the first call that has a survey of its own or one assigned on its date; an
		// empty calls list gives false.
		for (Call c : calls) { 
			if (SurveyDAL.getSurvey(c) != null || SurveyDAL.getSurveyAssignedAtDate(c) != null) {
				hasSurvey = true;
				break;
			}
		}
		return hasSurvey;
	}
	@Override
	protected boolean hasProductsPopupMenu(int fragmentNbr) {
		return false;
	}
	@Override
	public void onBackPressed() {
		processNormalBack();
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { return true; } // to hide all	
	@Override
	public Doctor getDoctor() { 
		try {
			// The id is turned into a string by concatenation, so a null id is looked up as
			// "null"; any lookup exception yields null.
			return DoctorDAL.getDoctorByID(selCall.FKDoctorID + ""); 
		} catch (Exception e1) {
			return null;
		}
	}
	@Override
	public void setActionBarTitle(int fragmentNbr) {
		Call c = selCall;
		String docName = callDoctors.get(fragmentNbr).DoctorName;
		String h;
		// Example: DoctorName "Smith" gives "[Smith]"; a null name gives an empty string.
		h = (docName != null ? "[" + docName + "]" : "");
		String newtitle = "Visit ";
		// Clinic visit: "Visit [Smith] @ [GroupName]", falling back to the clinic address when the
		// clinic has no group name.
		if (c.FKDoctorClinic != null) {  
			String groupName = DoctorClinicDAL.getClinicGroupName(DoctorClinicDAL.getDoctorClinicByID(c.FKDoctorClinic).FK_ClinicGroupID);
			if (groupName == null)
				newtitle += h + " @ [" + DoctorClinicDAL.getDoctorClinicByID(c.FKDoctorClinic).Address + "]";
			else
				newtitle += h + " @ [" + groupName + "]";
		} else { 
			// With neither clinic nor organization the title stays "Visit ".
			if (c.FKOrganizationID != null) {
				newtitle = "Visit ";
				if (c.FKDoctorID != null) 
					newtitle +=  "[" + docName  + "]"
							+ " @ [" + OrganizationDAL.getOrganizationByOrganizationID(c.FKOrganizationID).OrganizationName + "]";
				else 
					newtitle +=  "[" + OrganizationDAL.getOrganizationByOrganizationID(c.FKOrganizationID).OrganizationName + "]";
			}
		}
		setTitle(newtitle);
	}
}
