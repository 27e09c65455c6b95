package com.caltabex.pharmatool.business;

import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Organization;

public class CustomerBusiness {

    /**
     * The customer's display name: the organization's name when there is one, otherwise the
     * doctor's name with " @ " and the clinic group when the clinic belongs to one. Returns ""
     * when nothing is found.
     */
    public static String getCustName(Integer organizationID, Integer doctorClinicID, Integer doctorID) {
        if (organizationID != null) {
            Organization organization = new Organization().loadByPrimaryKey2(organizationID);
            return organization == null || organization.OrganizationName == null ? "" : organization.OrganizationName;
        }

        DoctorClinic clinic = doctorClinicID == null ? null : (DoctorClinic) new DoctorClinic().loadByPrimaryKey2(doctorClinicID);
        if (doctorID == null && clinic != null)
            doctorID = clinic.FKDoctorID;
        Doctor doctor = doctorID == null ? null : (Doctor) new Doctor().loadByPrimaryKey2(doctorID);
        if (doctor == null || doctor.DoctorName == null)
            return "";

        String clinicGroupName = clinic == null ? null : DoctorClinicDAL.getClinicGroupName(clinic.FK_ClinicGroupID);
        return clinicGroupName == null ? doctor.DoctorName : doctor.DoctorName + " @ " + clinicGroupName;
    }
}
