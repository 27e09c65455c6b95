package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class ClinicGroup extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ClinicGroupID")
    @PK
    public Integer ClinicGroupID;
    @DBName(dbname = "ClinicGroupCode")
    public String ClinicGroupCode;
    @DBName(dbname = "ClinicGroupName")
    public String ClinicGroupName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return ClinicGroupName;
    }

    @Override
    public String getTableName() {
        return "ClinicGroup";
    }
}
