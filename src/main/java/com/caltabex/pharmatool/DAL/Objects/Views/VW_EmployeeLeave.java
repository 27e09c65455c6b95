package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;

import java.io.Serializable;
import java.util.Date;

/**
 * A leave with its type and the exact start and end times of its shifts, read from the
 * VW_EmployeeLeave view.
 */
public class VW_EmployeeLeave extends EmployeeLeave implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "LeaveTypeName")
    public String LeaveTypeName;
    @DBName(dbname = "IsNonWorkingTime")
    public Boolean IsNonWorkingTime;
    @DBName(dbname = "StartTime")
    public Date StartTime;
    @DBName(dbname = "EndTime")
    public Date EndTime;

    @Override
    public String getTableName() {
        return "VW_EmployeeLeave";
    }
}
