package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class WeekEnd extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "WeekEndID")
    @PK
    public Integer WeekEndID;
    @DBName(dbname = "WeekEndDay")
    public Integer WeekEndDay;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "WeekEnd";
    }
}
