package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import com.caltabex.pharmatool.DAL.Objects.Doctor;

/**
 * The doctor's customer objectives (entity 10).
 */
public class DoctorCustomerObjectives extends DoctorCustomerRequests {

    public DoctorCustomerObjectives() {
    }

    public DoctorCustomerObjectives(Doctor doctor) {
        super(doctor);
    }

    @Override
    protected int getEntityID() {
        return 10;
    }
}
