package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;
import java.util.Date;

/**
 * An event a doctor is invited to, with the invitation details; filled by a raw query.
 */
public class VW_DoctorEvent extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EventName")
    public String EventName;
    @DBName(dbname = "StartDate")
    public Date StartDate;
    @DBName(dbname = "EmployeeName")
    public String EmployeeName;
    @DBName(dbname = "InvitationDate")
    public Date InvitationDate;
    @DBName(dbname = "InvitationResponse")
    public Integer InvitationResponse;
    // The response's name from R.array.invitationResponses, for display; not a column.
    public String InvitationResponseName;
    @DBName(dbname = "InvitationComment")
    public String InvitationComment;
    @DBName(dbname = "RegistrationDate")
    public Date RegistrationDate;
}
