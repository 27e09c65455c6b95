package com.caltabex.pharmatool.DAL.Objects;

import com.caltabex.pharmatool.DAL.ShiftDAL;

import java.io.Serializable;
import java.util.Date;

/**
 * A leave or non-field activity of an employee, from a start shift to an end shift.
 */
public class EmployeeLeave extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EmployeeLeaveID")
    @PK
    public String EmployeeLeaveID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FKEmployeeID;
    @DBName(dbname = "FK_LeaveType")
    public Integer FKLeaveType;
    @DBName(dbname = "StartDate")
    public Date StartDate;
    @DBName(dbname = "EndDate")
    public Date EndDate;
    @DBName(dbname = "FK_StartShiftID")
    public Integer FKStartShiftID;
    @DBName(dbname = "FK_EndShiftID")
    public Integer FKEndShiftID;
    @DBName(dbname = "LeaveDescription")
    public String LeaveDescription;
    @DBName(dbname = "Status")
    public Integer Status;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "FK_AddedByID")
    public Integer FKAddedByID;
    @DBName(dbname = "DateCancelled")
    public Date DateCancelled;
    @DBName(dbname = "FK_CanceledByID")
    public Integer FK_CanceledByID;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    public EmployeeLeave() {
        super();
    }

    // Loads the leave with the given key.
    public EmployeeLeave(String employeeLeaveID) {
        super(employeeLeaveID);
    }

    public Shift getStartShift() {
        return ShiftDAL.getShiftByID(FKStartShiftID);
    }

    public Shift getEndShift() {
        return ShiftDAL.getShiftByID(FKEndShiftID);
    }

    @Override
    public String getTableName() {
        return "EmployeeLeave";
    }
}
