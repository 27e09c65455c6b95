package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * A kind of leave or non-field activity and the rules for requesting it.
 */
public class LeaveType extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "LeaveTypeID")
    @PK
    public Integer LeaveTypeID;
    @DBName(dbname = "LeaveTypeName")
    public String LeaveTypeName;
    @DBName(dbname = "AllowFuture")
    public Boolean AllowFuture;
    @DBName(dbname = "AllowPast")
    public Boolean AllowPast;
    @DBName(dbname = "AllowShifts")
    public Boolean AllowShifts;
    @DBName(dbname = "AttachmentMandatory")
    public Boolean AttachmentMandatory;
    @DBName(dbname = "IncludeHolidays")
    public Boolean IncludeHolidays;
    @DBName(dbname = "IncludeWeekends")
    public Boolean IncludeWeekends;
    @DBName(dbname = "IsNonWorkingTime")
    public Boolean IsNonWorkingTime;
    @DBName(dbname = "MaxDays")
    public Integer MaxDays;
    @DBName(dbname = "MaxShifts")
    public Integer MaxShifts;
    @DBName(dbname = "MinFutureDate")
    public Integer MinFutureDate;
    @DBName(dbname = "MaxFutureDate")
    public Integer MaxFutureDate;
    @DBName(dbname = "MinPastDate")
    public Integer MinPastDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return LeaveTypeName;
    }

    @Override
    public String getTableName() {
        return "LeaveType";
    }
}
