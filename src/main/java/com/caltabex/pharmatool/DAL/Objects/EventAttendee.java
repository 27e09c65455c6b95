package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A doctor's or organization's invitation to an event, and the response collected in a call.
 */
public class EventAttendee extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EventAttendeeID")
    @PK
    public Integer EventAttendeeID;
    @DBName(dbname = "FK_EventId")
    public Integer FKEventId;
    @DBName(dbname = "FK_DoctorID")
    public Integer FK_DoctorID;
    @DBName(dbname = "FK_OrganizationID")
    public Integer FK_OrganizationID;
    @DBName(dbname = "CollectResponse")
    public Boolean CollectResponse;
    @DBName(dbname = "Planned")
    public Boolean Planned;
    @DBName(dbname = "FK_InvitedById")
    public Integer FKInvitedById;
    @DBName(dbname = "FK_InvitedInCallId")
    public UUID FKInvitedInCallId;
    @DBName(dbname = "InvitationDate")
    public Date InvitationDate;
    @DBName(dbname = "InvitationResponse")
    public Integer InvitationResponse;
    @DBName(dbname = "InvitationComment")
    public String InvitationComment;
    @DBName(dbname = "InvitedAdult")
    public Integer InvitedAdult;
    @DBName(dbname = "InvitedChildren")
    public Integer InvitedChildren;
    @DBName(dbname = "RegistrationDate")
    public Date RegistrationDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;
    public boolean adultNoError;
    public boolean childrenNoError;

    @Override
    public String getTableName() {
        return "EventAttendee";
    }
}
