package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;

/**
 * One row per doctor clinic or organization for the customer list, read from the VW_CustomerList
 * view. ID is the doctor or organization key; TypeID is the organization type.
 */
public class VW_CustomerList extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ID")
    public Integer ID;
    @DBName(dbname = "Name")
    public String Name;
    @DBName(dbname = "Address")
    public String Address;
    @DBName(dbname = "Phone")
    public String Phone;
    @DBName(dbname = "IsDoctor")
    public Boolean IsDoctor;
    @DBName(dbname = "DoctorClinicID")
    public Integer DoctorClinicID;
    @DBName(dbname = "TypeID")
    public Integer TypeID;
    @DBName(dbname = "SpecialityName")
    public String SpecialityName;
    @DBName(dbname = "ClassificationName")
    public String ClassificationName;
    @DBName(dbname = "Frequency")
    public Integer Frequency;
    @DBName(dbname = "SocialStyleId")
    public Integer SocialStyleId;

    @Override
    public String getTableName() {
        return "VW_CustomerList";
    }
}
