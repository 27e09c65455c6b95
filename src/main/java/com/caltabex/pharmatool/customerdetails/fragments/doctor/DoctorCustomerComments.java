package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import com.caltabex.pharmatool.DAL.Objects.Doctor;

/**
 * The doctor's customer comments (entity 9).
 */
public class DoctorCustomerComments extends DoctorCustomerRequests {

    public DoctorCustomerComments() {
    }

    public DoctorCustomerComments(Doctor doctor) {
        super(doctor);
    }

    @Override
    protected int getEntityID() {
        return 9;
    }
}
