package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class Holiday extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "HolidayID")
    @PK
    public Integer HolidayID;
    @DBName(dbname = "HolidayName")
    public String HolidayName;
    @DBName(dbname = "StartDate")
    public Date StartDate;
    @DBName(dbname = "EndDate")
    public Date EndDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "Holiday";
    }
}
