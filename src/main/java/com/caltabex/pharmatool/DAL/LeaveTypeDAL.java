package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.LeaveType;
import com.caltabex.pharmatool.DAL.Objects.SmartList;

/**
 * Leave types are the non-working-time kinds (annual or sick leave); activity types are the
 * non-field activities done in working time (training, meetings).
 */
public class LeaveTypeDAL {

    public static SmartList<LeaveType> getAllLeaveTypes() {
        return new LeaveType().loadByQuery("IsNonWorkingTime = 1", null, "LeaveTypeName");
    }

    public static SmartList<LeaveType> getAllActivityTypes() {
        return new LeaveType().loadByQuery("coalesce(IsNonWorkingTime, 0) = 0", null, "LeaveTypeName");
    }

    public static LeaveType getLeaveTypeByID(Integer leaveTypeID) {
        return (LeaveType) new LeaveType().loadByPrimaryKey2(leaveTypeID);
    }

    public static LeaveType getLeaveTypeByID(String leaveTypeID) {
        return (LeaveType) new LeaveType().loadByPrimaryKey2(leaveTypeID);
    }
}
