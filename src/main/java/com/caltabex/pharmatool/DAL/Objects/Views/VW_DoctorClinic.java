package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.Doctor;

import java.io.Serializable;

/**
 * A doctor with the address of the clinic, read through a join of Doctor and DoctorClinic.
 */
public class VW_DoctorClinic extends Doctor implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "Address")
    public String Address;

    @Override
    public String getTableName() {
        return "Doctor JOIN DoctorClinic ON DoctorClinic.FK_DoctorID = Doctor.DoctorID";
    }
}
