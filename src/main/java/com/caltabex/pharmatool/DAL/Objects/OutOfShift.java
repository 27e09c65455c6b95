package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A time range outside the working shifts.
 */
public class OutOfShift extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "FromTime")
    public Date From;
    @DBName(dbname = "ToTime")
    public Date To;

    @Override
    public String getTableName() {
        return "OutOfShift";
    }
}
