package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class Period extends EntObject implements Serializable, Comparable<Period> {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "PeriodID")
    @PK
    public Integer PeriodID;
    @DBName(dbname = "PeriodName")
    public String PeriodName;
    @DBName(dbname = "FromDate")
    public Date FromDate;
    @DBName(dbname = "ToDate")
    public Date ToDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return PeriodName;
    }

    // Periods sort by start date, undated ones first.
    @Override
    public int compareTo(Period other) {
        if (FromDate == null)
            return other.FromDate == null ? 0 : -1;
        if (other.FromDate == null)
            return 1;
        return FromDate.compareTo(other.FromDate);
    }

    @Override
    public String getTableName() {
        return "Period";
    }
}
