package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class Event extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EventId")
    @PK
    public Integer EventId;
    @DBName(dbname = "EventName")
    public String EventName;
    @DBName(dbname = "StartDate")
    public Date StartDate;
    @DBName(dbname = "EndDate")
    public Date EndDate;
    @DBName(dbname = "InvitationStartDate")
    public Date InvitationStartDate;
    @DBName(dbname = "InvitationEndDate")
    public Date InvitationEndDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "Event";
    }
}
