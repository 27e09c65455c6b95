package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;
import java.util.Date;

/**
 * An assigned customer in a period, with display details and the plan and call counts of the
 * period, read from the VW_EmployeeCustomerPeriod view.
 */
public class VW_EmployeeCustomerPeriod extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "FK_PeriodID")
    public Integer FK_PeriodID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FK_EmployeeID;
    @DBName(dbname = "FK_DoctorID")
    public Integer FK_DoctorID;
    @DBName(dbname = "FK_DoctorClinicID")
    public Integer FK_DoctorClinicID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FK_OrganizationID;
    @DBName(dbname = "TypeID")
    public Integer TypeID;
    @DBName(dbname = "CustomerName")
    public String CustomerName;
    @DBName(dbname = "Address")
    public String Address;
    @DBName(dbname = "SpecialityName")
    public String SpecialityName;
    @DBName(dbname = "ClassificationCode")
    public String ClassificationCode;
    @DBName(dbname = "ClassificationName")
    public String ClassificationName;
    @DBName(dbname = "ClinicGroupName")
    public String ClinicGroupName;
    @DBName(dbname = "GeographicalAreaName")
    public String GeographicalAreaName;
    @DBName(dbname = "Frequency")
    public Integer Frequency;
    @DBName(dbname = "PlanCount")
    public Integer PlanCount;
    @DBName(dbname = "CallCount")
    public Integer CallCount;
    @DBName(dbname = "LastCallDate")
    public Date LastCallDate;
    @DBName(dbname = "NextCallDate")
    public Date NextCallDate;

    @Override
    public String getTableName() {
        return "VW_EmployeeCustomerPeriod";
    }
}
