package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLog;

import java.io.Serializable;
import java.util.Date;

/**
 * An employee log with the dates of its periods, read from the VW_EmployeeLog view.
 */
public class VW_EmployeeLog extends EmployeeLog implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "FromDate")
    public Date FromDate;
    @DBName(dbname = "ToDate")
    public Date ToDate;

    @Override
    public String getTableName() {
        return "VW_EmployeeLog";
    }
}
