package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class ExpenseType extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ExpenseTypeID")
    @PK
    public Integer ExpenseTypeID;
    @DBName(dbname = "ExpenseTypeName")
    public String ExpenseTypeName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "ExpenseType";
    }
}
