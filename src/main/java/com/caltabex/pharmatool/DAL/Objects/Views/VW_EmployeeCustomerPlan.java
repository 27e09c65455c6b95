package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;

/**
 * Monthly plan counts of each assigned customer, read from the VW_EmployeeCustomerPlan view.
 */
public class VW_EmployeeCustomerPlan extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "EmployeeCustomerID")
    public Integer EmployeeCustomerID;
    @DBName(dbname = "Frequency")
    public Integer Frequency;
    @DBName(dbname = "CallYear")
    public Integer CallYear;
    @DBName(dbname = "CallMonth")
    public Integer CallMonth;
    @DBName(dbname = "CallCount")
    public Integer CallCount;

    @Override
    public String getTableName() {
        return "VW_EmployeeCustomerPlan";
    }
}
