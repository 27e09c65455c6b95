package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class Speciality extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "SpecialityID")
    @PK
    public Integer SpecialityID;
    @DBName(dbname = "SpecialityCode")
    public String SpecialityCode;
    @DBName(dbname = "SpecialityName")
    public String SpecialityName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return SpecialityName;
    }

    @Override
    public String getTableName() {
        return "Speciality";
    }
}
