/*
 * Builds SQL condition text, not full statements, for picking employee customers that can still be
 * planned for a given shift and date. constCustomerQuery starts from getBaseCustomerQuery. That
 * base excludes doctors already in the date's call plans and organizations already in that shift's
 * plans for the day, and it keeps rows whose period range covers the date's period.
 * constCustomerQuery then appends one " AND ..." filter per chosen criterion. The area filter
 * expands an area into itself plus its sub-areas through GeographicalAreaDAL.
 */
package com.caltabex.pharmatool.DAL;

import android.text.TextUtils;

import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class EmployeeCustomersDAL {

	/**
	 * Written for String.format: %% becomes a literal % for strftime, %1$s takes the database
	 * date, and %2$s is the comparison placed after each monthly call-plan count, such as "> 0 "
	 * or ">= Frequency ".
	 */
	private static final String COVERAGE_CONDITION = " AND (FK_DoctorID is not null and (select count(*) from callplan where FK_DoctorID = VW_ActiveEmployeeCustomers .FK_DoctorID AND FK_DoctorClinic = VW_ActiveEmployeeCustomers .FK_DoctorClinicID AND strftime('%%Y-%%m', CallDate) = strftime('%%Y-%%m',date('%1$s'))) %2$s OR FK_OrganizationID is not null and  (select count(*) from callplan where FK_OrganizationID = VW_ActiveEmployeeCustomers .FK_OrganizationID AND strftime('%%Y-%%m', CallDate) = strftime('%%Y-%%m',date('%1$s'))) %2$s)";
	
	public final static int NOT_CHOSEN = 0;
	public final static int YES = 1;

	/**
	 * Any working value other than NOT_CHOSEN or YES filters for not working, with a null WorkingN
	 * column counted as 0. An orgTypeID above zero filters by organization type, zero keeps only
	 * doctors, and a negative value adds no filter. A null object argument skips its filter.
	 */
	public static String constCustomerQuery(Shift shift, Date callDate, String shiftID, int working, GeographicalArea fk_GeographicalAreaID, int orgTypeID, String customerName, 
			Integer specialityID, Boolean hasCalls,Boolean meetFrequency, Integer cLabelClassification, Integer frequency, Integer sstyle){
		String basequery = EmployeeCustomersDAL.getBaseCustomerQuery(shift, callDate);
		if (working != NOT_CHOSEN)
			basequery += String.format(" AND coalesce(Working%s, 0) = %s", shiftID, working == YES ? 1:0);
		if (fk_GeographicalAreaID != null){
			basequery += constructAreaClause(fk_GeographicalAreaID.GeographicalAreaID);
		}
		if (orgTypeID > 0)
			basequery += " AND OrganizationTypeID = " + orgTypeID;
		if (orgTypeID == 0)
			basequery += " AND FK_DoctorID is not null"; 
		// Single quotes are doubled, so a name like a'b becomes the literal a''b inside the LIKE
		// pattern.
		if (!StringUtil.IsNullOrEmpty(customerName))
			basequery += " AND CustomerName like '%" + customerName.replace("'", "''") +"%'";
		if (specialityID != null){
			basequery += " AND SpecialityID = " + specialityID;
		}
		if(cLabelClassification!=null){
			basequery += " AND ClassificationID = "+cLabelClassification;
		}
		if(frequency!=null){
			basequery += " AND Frequency = "+frequency;
		}
		if(sstyle!=null){
			basequery += " AND  SocialStyleId = "+ sstyle;
		}
		// hasCalls and meetFrequency each append the same coverage block, so setting both applies
		// both conditions together.
		if (hasCalls != null) {
			basequery += String.format(COVERAGE_CONDITION, DateUtil.formatDBDate(callDate) ,hasCalls ? "> 0 " : " = 0 ");
		}
		if (meetFrequency != null) {
			basequery += String.format(COVERAGE_CONDITION, DateUtil.formatDBDate(callDate) ,meetFrequency ? ">= Frequency " : " < Frequency ");
		}
		return  basequery;
	}
	
	private static String constructAreaClause(Integer parentID) {
		
		// With parent 5 and sub-areas 7 and 9 this yields " AND fk_geographicalareaid in (5,7,9)".
		return String.format(" AND fk_geographicalareaid in (%s)", TextUtils.join(",", getAllSubAreaIDs(parentID)));
	}

	private static ArrayList<Integer> getAllSubAreaIDs(Integer parenAreaID) {
		SmartList<GeographicalArea> subAreas = GeographicalAreaDAL.getAllSubAreas(parenAreaID);
		
		ArrayList<Integer> result = new ArrayList<Integer>();
		result.add(parenAreaID);
		for (GeographicalArea geographicalArea : subAreas) {
			result.add(geographicalArea.GeographicalAreaID);
		}
		
		return result;
	}
	
	public static String getBaseCustomerQuery(Shift shift, Date callDate){
		HashSet<Integer> excludeDoctor = new HashSet<Integer>();
		HashSet<Integer> excludeOrgs = new HashSet<Integer>();
		for (CallPlan callPlan : CallPlanDAL.getDayCallPlanByShiftID(shift.ShiftID.toString(), DateUtil.formatDBDate(callDate))){
			if (callPlan.FKOrganizationID != null)
				excludeOrgs.add(callPlan.FKOrganizationID);			
		}
		for (CallPlan callPlan : CallPlanDAL.getCallPlans(DateUtil.formatDBDate(callDate))){
			if (callPlan.FKDoctorID != null)
				excludeDoctor.add(callPlan.FKDoctorID);			
		}
		
		// The IDs are joined into strings before MessageFormat sees them, so they are not
		// locale-formatted. The text has no leading AND and must come first. An open FK_PeriodTo
		// falls back to 1<<31, which SQLite evaluates as 2147483648, leaving the range open-ended.
		return MessageFormat.format(" coalesce(FK_DoctorId,-1) not in ({0}) AND coalesce(FK_OrganizationId,-1) not in ({1})", TextUtils.join(",", excludeDoctor), TextUtils.join(",", excludeOrgs)) + " AND " + PeriodDAL.getPeriodFromDate(callDate).PeriodID + " between FK_PeriodFrom and coalesce(FK_PeriodTo,1<<31)" ;
	}
}
