package com.caltabex.pharmatool.DAL.Objects.Views;

import android.content.ContentValues;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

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
    @DBName(dbname = "StartShiftName")
    public String StartShiftName;
    @DBName(dbname = "EndShiftName")
    public String EndShiftName;
    public String StatusString;

    /**
     * Maps the row and names its status from the EmployeeLeaveStatus array, whose position is the
     * status code.
     */
    @Override
    public VW_EmployeeLeave convToEnt(ContentValues values) {
        VW_EmployeeLeave leave = super.convToEnt(values);
        String[] statuses = MyApplication.getInstance().getResources().getStringArray(R.array.EmployeeLeaveStatus);
        if (leave.Status != null && leave.Status >= 0 && leave.Status < statuses.length)
            leave.StatusString = statuses[leave.Status];
        return leave;
    }

    @Override
    public String getTableName() {
        return "VW_EmployeeLeave";
    }
}
