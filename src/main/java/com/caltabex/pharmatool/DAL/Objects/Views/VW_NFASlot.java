package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;
import java.util.Date;

/**
 * One row per day of a leave (DayInBetween), read from the VW_NFASlot view.
 */
public class VW_NFASlot extends VW_EmployeeLeave implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "DayInBetween")
    public Date DayInBetween;

    @Override
    public String getTableName() {
        return "VW_NFASlot";
    }
}
