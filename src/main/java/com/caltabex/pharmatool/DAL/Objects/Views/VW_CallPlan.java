package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;

/**
 * A call plan with its customer's display name and address, read from the VW_CallPlan view.
 */
public class VW_CallPlan extends CallPlan implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CustomerName")
    public String CustomerName;
    @DBName(dbname = "CustomerAddress")
    public String CustomerAddress;

    public String getName() {
        return CustomerName;
    }

    public String getAddress() {
        return CustomerAddress;
    }

    @Override
    public String getTableName() {
        return "VW_CallPlan";
    }
}
