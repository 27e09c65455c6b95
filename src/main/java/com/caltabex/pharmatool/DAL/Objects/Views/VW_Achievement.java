package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;

/**
 * Planned versus actual call counts per month, read from the VW_Achievement view.
 */
public class VW_Achievement extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "Year")
    public Integer Year;
    @DBName(dbname = "Month")
    public Integer Month;
    @DBName(dbname = "Planned")
    public Integer Planned;
    @DBName(dbname = "Actual")
    public Integer Actual;

    public VW_Achievement() {
        super();
    }

    // An empty month: both counts start at zero.
    public VW_Achievement(Integer year, Integer month) {
        this();
        Year = year;
        Month = month;
        Planned = 0;
        Actual = 0;
    }

    @Override
    public String getTableName() {
        return "VW_Achievement";
    }
}
