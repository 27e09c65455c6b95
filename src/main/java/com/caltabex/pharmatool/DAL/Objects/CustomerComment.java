package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment about a customer, optionally made during a call.
 */
public class CustomerComment extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CustomerCommentID")
    @PK
    public String CustomerCommentID;
    @DBName(dbname = "CommentText")
    public String CommentText;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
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
        return "CustomerComment";
    }
}
