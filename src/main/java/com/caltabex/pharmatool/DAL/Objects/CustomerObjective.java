package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * An objective set for a customer, with a target date and a status.
 */
public class CustomerObjective extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CustomerObjectiveID")
    @PK
    public String CustomerObjectiveID;
    @DBName(dbname = "ObjectiveText")
    public String ObjectiveText;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "TargetDate")
    public Date TargetDate;
    @DBName(dbname = "Status")
    public Integer Status;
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
        return "CustomerObjective";
    }
}
