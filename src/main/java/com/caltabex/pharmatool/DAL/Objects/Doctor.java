package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class Doctor extends EntObject implements Serializable, Comparable<Doctor> {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "DoctorID")
    @PK
    public Integer DoctorID;
    @DBName(dbname = "DoctorName")
    public String DoctorName;
    @DBName(dbname = "Email")
    public String Email;
    @DBName(dbname = "FK_ClassificationID")
    public Integer FKClassificationID;
    @DBName(dbname = "FK_SpecialityID")
    public Integer FKSpecialityID;
    @DBName(dbname = "FK_DoctorTypeID")
    public Integer FKDoctorTypeID;
    @DBName(dbname = "FK_SocialStyleID")
    public Integer FKSocialStyleID;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    // Doctors sort by name, unnamed ones first.
    @Override
    public int compareTo(Doctor other) {
        if (DoctorName == null)
            return other.DoctorName == null ? 0 : -1;
        if (other.DoctorName == null)
            return 1;
        return DoctorName.compareToIgnoreCase(other.DoctorName);
    }

    @Override
    public String getTableName() {
        return "Doctor";
    }
}
