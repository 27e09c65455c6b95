package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DoctorOrganizationDAL {

    /**
     * Every doctor link of the organization, sorted by doctor name.
     */
    public static ArrayList<DoctorOrganization> getByOrganizationID(Integer organizationID) {
        return new DoctorOrganization().loadByQuery("FK_OrganizationID = ?", new Object[]{organizationID}, "DoctorName");
    }

    /**
     * Keeps the first link of each department, in list order, so every department appears once.
     */
    public static List<DoctorOrganization> unique(List<DoctorOrganization> doctorOrganizations) {
        List<DoctorOrganization> departments = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (DoctorOrganization doctorOrganization : doctorOrganizations) {
            if (seen.add(doctorOrganization.Department))
                departments.add(doctorOrganization);
        }
        return departments;
    }
}
