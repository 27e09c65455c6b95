/*
 * Extends Call with the CustomerName and FK_DoctorClinic columns of a joined query, and builds a
 * display name for the call's customer. getCustName loads the organization, or the doctor when
 * there is no organization, by primary key, then appends the doctor clinic's group name when there
 * is one. Any exception during these lookups makes it return an empty string.
 */
package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

public class VW_Call extends Call {


	private static final long serialVersionUID = -2805584235559198040L;

	@DBName(dbname="CustomerName")
	public  String CustomerName;

	@DBName(dbname="FK_DoctorClinic")
	public Integer FK_DoctorClinic ;



	@Override
	public String getCustName() {

		try{
			String retString = null;

			if(FKOrganizationID !=null) {
				// An organization on the call wins over the doctor; the doctor is loaded only when
				// FKOrganizationID is null.
				Organization org = (Organization) new Organization().loadByPrimaryKey2(FKOrganizationID);
				retString = org.OrganizationName;
			} else {
				Doctor doc = (Doctor) new Doctor().loadByPrimaryKey2(FKDoctorID);
				retString = doc.DoctorName;
			}

			if(FK_DoctorClinic != null) {
				String clinicgroupName = DoctorClinicDAL.getClinicGroupName(DoctorClinicDAL.getDoctorClinicByID(FK_DoctorClinic).FK_ClinicGroupID);
				if(clinicgroupName != null) {
					// Example: organization name Alpha with clinic group North gives "Alpha @
					// North".
					retString += " @ " + clinicgroupName;
				}
			}

			// retString can still be null here only when the loaded name was null and no clinic
			// group was appended.
			if (retString == null)
				retString = MyApplication.getInstance().getString(R.string.unspecified);

			return retString;
		}catch (Exception ex){
			return "";
		}
	}

	@Override
	public String getTableName() {
		// The left joins keep calls that have no matching doctor or organization row.
		return "call left join doctor on fk_doctorid = doctorid left join organization on  fk_organizationid = organizationid";
	}

}
