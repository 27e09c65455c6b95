package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;
import java.util.Date;

/**
 * An assigned customer on one day, with whether it was planned or called that day, read from the
 * VW_EmployeeCustomerDay view.
 */
public class VW_EmployeeCustomerDay extends VW_EmployeeCustomerPeriod implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CallDate")
    public Date CallDate;
    @DBName(dbname = "PlanDate")
    public Date PlanDate;
    @DBName(dbname = "IsPlanned")
    public Integer IsPlanned;
    @DBName(dbname = "IsCalled")
    public Integer IsCalled;

    @Override
    public String getTableName() {
        return "VW_EmployeeCustomerDay";
    }
}
