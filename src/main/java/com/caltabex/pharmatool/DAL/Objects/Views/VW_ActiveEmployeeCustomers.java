package com.caltabex.pharmatool.DAL.Objects.Views;

import android.content.ContentValues;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;

import java.io.Serializable;

/**
 * The employee's customers with their names, contacts, classification, speciality and the clinic
 * working days, read from the VW_ActiveEmployeeCustomers view.
 */
public class VW_ActiveEmployeeCustomers extends EmployeeCustomers implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "FK_PeriodFrom")
    public Integer FK_PeriodFrom;
    @DBName(dbname = "FK_PeriodTo")
    public Integer FK_PeriodTo;
    @DBName(dbname = "CustomerName")
    public String CustomerName;
    @DBName(dbname = "CustomerAddress")
    public String CustomerAddress;
    @DBName(dbname = "CustomerPhone")
    public String CustomerPhone;
    @DBName(dbname = "ClassificationID")
    public Integer ClassificationID;
    @DBName(dbname = "ClassificationCode")
    public String ClassificationCode;
    @DBName(dbname = "SpecialityID")
    public Integer SpecialityID;
    @DBName(dbname = "SpecialtyName")
    public String SpecialtyName;
    @DBName(dbname = "OrganizationTypeID")
    public Integer OrganizationTypeID;
    @DBName(dbname = "OrganizationTypeCode")
    public String OrganizationTypeCode;
    @DBName(dbname = "SocialStyleId")
    public Integer SocialStyleId;
    @DBName(dbname = "FK_GeographicalAreaID")
    public Integer FK_GeographicalAreaID;
    @DBName(dbname = "WorkingSun")
    public Boolean WorkingSun;
    @DBName(dbname = "WorkingMon")
    public Boolean WorkingMon;
    @DBName(dbname = "WorkingTues")
    public Boolean WorkingTues;
    @DBName(dbname = "WorkingWed")
    public Boolean WorkingWed;
    @DBName(dbname = "WorkingThurs")
    public Boolean WorkingThurs;
    @DBName(dbname = "WorkingFri")
    public Boolean WorkingFri;
    @DBName(dbname = "WorkingSat")
    public Boolean WorkingSat;
    public DoctorClinic doctorClinic;

    /**
     * Maps the row and loads the customer's clinic, whose working hours the list shows.
     */
    @Override
    public VW_ActiveEmployeeCustomers convToEnt(ContentValues values) {
        VW_ActiveEmployeeCustomers customer = super.convToEnt(values);
        if (customer.FKDoctorClinicID != null)
            customer.doctorClinic = new DoctorClinic().loadByPrimaryKey2(customer.FKDoctorClinicID);
        return customer;
    }

    @Override
    public String getTableName() {
        return "VW_ActiveEmployeeCustomers";
    }
}
