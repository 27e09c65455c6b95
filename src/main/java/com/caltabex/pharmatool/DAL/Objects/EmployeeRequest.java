package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A request an employee raises, with a target date and an approval status.
 */
public class EmployeeRequest extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EmployeeRequestID")
    @PK
    public String EmployeeRequestID;
    @DBName(dbname = "RequestDescription")
    public String RequestDescription;
    @DBName(dbname = "ApprovalStatus")
    public Integer ApprovalStatus;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "TargetDate")
    public Date TargetDate;
    @DBName(dbname = "FK_AddedByID")
    public Integer FK_AddedByID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FK_EmployeeID;
    @DBName(dbname = "FK_TypeID")
    public Integer FK_TypeID;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "EmployeeRequest";
    }
}
