package com.caltabex.pharmatool.DAL.Objects.Views;

import java.io.Serializable;

/**
 * Same as VW_EmployeeCustomerPeriod over the local TargetEmployeeCustomers copy, read from the
 * VW_TargetEmployeeCustomerPeriod view.
 */
public class VW_TargetEmployeeCustomerPeriod extends VW_EmployeeCustomerPeriod implements Serializable {

    private static final long serialVersionUID = 1L;


    // Only doctor clinics have working hours.
    public boolean hasWorkingHours() {
        return FK_DoctorClinicID != null;
    }

    @Override
    public String getTableName() {
        return "VW_TargetEmployeeCustomerPeriod";
    }
}
