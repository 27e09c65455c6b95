package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class DoctorType extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "DoctorTypeID")
    @PK
    public Integer DoctorTypeID;
    @DBName(dbname = "DoctorTypeName")
    public String DoctorTypeName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "DoctorType";
    }
}
