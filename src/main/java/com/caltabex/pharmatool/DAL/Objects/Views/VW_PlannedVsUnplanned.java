package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;

/**
 * Planned versus unplanned call counts per month, read from the VW_PlannedVsUnplanned view.
 */
public class VW_PlannedVsUnplanned extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "Year")
    public Integer Year;
    @DBName(dbname = "Month")
    public Integer Month;
    @DBName(dbname = "Planned")
    public Integer Planned;
    @DBName(dbname = "Unplanned")
    public Integer Unplanned;

    @Override
    public String getTableName() {
        return "VW_PlannedVsUnplanned";
    }
}
