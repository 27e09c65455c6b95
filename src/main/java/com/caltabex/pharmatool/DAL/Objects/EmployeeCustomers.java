package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * A customer (doctor at a clinic, or organization) assigned to an employee for a period, with a
 * target visit frequency.
 */
public class EmployeeCustomers extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EmployeeCustomerID")
    @PK
    public Integer EmployeeCustomerID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FK_EmployeeID;
    @DBName(dbname = "EmployeeName")
    public String EmployeeName;
    @DBName(dbname = "FK_DoctorID")
    public Integer FKDoctorID;
    @DBName(dbname = "FK_DoctorClinicID")
    public Integer FKDoctorClinicID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FKOrganizationID;
    @DBName(dbname = "FK_PeriodID")
    public Integer FK_PeriodID;
    @DBName(dbname = "Frequency")
    public Integer Frequency;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return EmployeeName;
    }

    @Override
    public String getTableName() {
        return "EmployeeCustomers";
    }
}
