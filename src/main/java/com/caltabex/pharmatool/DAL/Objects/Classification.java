package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class Classification extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ClassificationID")
    @PK
    public Integer ClassificationID;
    @DBName(dbname = "ClassificationCode")
    public String ClassificationCode;
    @DBName(dbname = "ClassificationName")
    public String ClassificationName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return ClassificationCode;
    }

    @Override
    public String getTableName() {
        return "Classification";
    }
}
