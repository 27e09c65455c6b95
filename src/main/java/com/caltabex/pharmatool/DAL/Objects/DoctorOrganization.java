/*
 * Extends Doctor with the columns of a doctor-to-organization link row: department, title, status,
 * weekday availability and from/to period keys. Each field is bound by @DBName, with
 * DoctorOrganizationID as the @PK key. toString shows only the department, and equals and hashCode
 * compare the organization key.
 */
package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class DoctorOrganization extends Doctor implements Serializable  {
	
	@DBName(dbname="DoctorOrganizationID")
	@PK
	public Integer DoctorOrganizationID;             
	@DBName(dbname="Department")
	public String Department;              
	@DBName(dbname="DoctorTitle")
	public String DoctorTitle; 
	@DBName(dbname="Notes")
	public String Notes;              
	@DBName(dbname="DateAdded")
	public Date DateAdded;                   
	@DBName(dbname="DateModified")
	public Date DateModified;             
	@DBName(dbname="FK_AddedByID")
	public Integer FKAddedByID;               
	@DBName(dbname="FK_ModifiedByID")
	public Integer FKModifiedByID;
	@DBName(dbname="ROW_STATE")
	public Integer ROW_STATE;
	@DBName(dbname="FK_OrganizationID")
	public Integer FK_OrganizationID;            
	
	@DBName(dbname="Status")
	public Boolean Status; 
	@DBName(dbname="FK_DoctorID")
	public Integer FKDoctorID;               
   
	/**
	 * AppointmentOnly and the Working flags are Boolean here but Integer in DoctorClinic, so
	 * values can't be copied between the two without conversion.
	 */
	@DBName(dbname="AppointmentOnly")
	public Boolean AppointmentOnly;        
 
	@DBName(dbname="WorkingSun")
	public Boolean WorkingSun;               
	@DBName(dbname="WorkingMon")
	public Boolean WorkingMon;               
	@DBName(dbname="WorkingTues")
	public Boolean WorkingTues ;               
	@DBName(dbname="WorkingWed")
	public Boolean WorkingWed;               
	@DBName(dbname="WorkingThurs")
	public Boolean WorkingThurs  ;       
	@DBName(dbname="WorkingFri")
	public Boolean WorkingFri ;               
	@DBName(dbname="WorkingSat")
	public Boolean WorkingSat ;               
   
	@DBName(dbname="WorkingFromTimeSun")
	public Date WorkingFromTimeSun ;          
	@DBName(dbname="WorkingFromTimeMon")
	public Date WorkingFromTimeMon ;         
	@DBName(dbname="WorkingFromTimeTues")
	public Date WorkingFromTimeTues; 
	@DBName(dbname="WorkingFromTimeWed")
	public Date WorkingFromTimeWed ;         
	@DBName(dbname="WorkingFromTimeThurs")
	public Date WorkingFromTimeThurs ;    
	@DBName(dbname="WorkingFromTimeFri")
	public Date WorkingFromTimeFri ;         
	@DBName(dbname="WorkingFromTimeSat")
	public Date WorkingFromTimeSat ;            
	
	@DBName(dbname="WorkingToTimeSun")
	public Date WorkingToTimeSun ;       
	@DBName(dbname="WorkingToTimeMon")
	public Date WorkingToTimeMon ; 
	@DBName(dbname="WorkingToTimeTues")
	public Date WorkingToTimeTues ; 
	@DBName(dbname="WorkingToTimeWed")
	public Date WorkingToTimeWed ; 
	@DBName(dbname="WorkingToTimeThurs")
	public Date WorkingToTimeThurs ;
	@DBName(dbname="WorkingToTimeFri")
	public Date WorkingToTimeFri ; 
	@DBName(dbname="WorkingToTimeSat")
	public Date WorkingToTimeSat ;       
	
	@DBName(dbname="FK_FromPeriodID")
	public Integer FKFromPeriodID ;       
	@DBName(dbname="FK_ToPeriodID")
	public Integer FKToPeriodID ;
	
	/**
	 * Returns Department as it is, so it can be null.
	 */
	@Override
	public String toString(){
		
		return Department;
	}
	
	/**
	 * Two links are equal when they name the same organization, even for different doctors or
	 * rows; two with null FK_OrganizationID are equal. hashCode follows the same rule, so
	 * hashed collections treat such links as one.
	 */
	@Override
	public boolean equals(Object o) {
	   if (this == o) return true;
	   // Compares getClass rather than using instanceof, so a subclass instance never equals a
	   // DoctorOrganization, even for the same organization.
	   if (o == null || getClass() != o.getClass()) return false;

	   DoctorOrganization that = (DoctorOrganization) o;

	   if (FK_OrganizationID == null ? that.FK_OrganizationID != null : !FK_OrganizationID.equals(that.FK_OrganizationID)) return false;

	   return true;
	}

	@Override
	public int hashCode() {
	   // Integer.hashCode returns the value itself, so organization 42 hashes to 42.
	   return FK_OrganizationID != null ? FK_OrganizationID.hashCode() : 0;
	}
	
	/**
	 * Returns the DoctorName field inherited from Doctor, not a column of this class.
	 */
	public String getDoctorName(){
		return super.DoctorName;
	}

	@Override
	public String getTableName() {
		return "DoctorOrganization";
	}
}
