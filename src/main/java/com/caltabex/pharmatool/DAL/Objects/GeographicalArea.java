package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class GeographicalArea extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "GeographicalAreaID")
    @PK
    public Integer GeographicalAreaID;
    @DBName(dbname = "GeographicalAreaCode")
    public String GeographicalAreaCode;
    @DBName(dbname = "GeographicalAreaName")
    public String GeographicalAreaName;
    @DBName(dbname = "FK_ParentID")
    public Integer FKParentID;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return GeographicalAreaName;
    }

    @Override
    public String getTableName() {
        return "GeographicalArea";
    }
}
