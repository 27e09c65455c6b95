package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A request raised for a customer; its products are in CustomerRequestProduct.
 */
public class CustomerRequest extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CustomerRequestID")
    @PK
    public String CustomerRequestID;
    @DBName(dbname = "RequestDescription")
    public String RequestDescription;
    @DBName(dbname = "RequestedByCustomer")
    public Boolean RequestedByCustomer;
    @DBName(dbname = "ApprovalStatus")
    public Integer ApprovalStatus;
    @DBName(dbname = "BudgetaryCost")
    public Double BudgetaryCost;
    @DBName(dbname = "ActualCost")
    public Double ActualCost;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "TargetDate")
    public Date TargetDate;
    @DBName(dbname = "FK_AddedByID")
    public Integer FK_AddedByID;
    @DBName(dbname = "FK_CallID")
    public String FK_CallID;
    @DBName(dbname = "FK_DoctorClinicID")
    public Integer FK_DoctorClinicID;
    @DBName(dbname = "FK_DoctorID")
    public Integer FK_DoctorID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FK_EmployeeID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FK_OrganizationID;
    @DBName(dbname = "FK_TypeID")
    public Integer FK_TypeID;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "CustomerRequest";
    }
}
