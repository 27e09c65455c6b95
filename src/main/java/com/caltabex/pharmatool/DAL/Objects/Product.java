package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class Product extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ProductID")
    @PK
    public Integer ProductID;
    @DBName(dbname = "ProductName")
    public String ProductName;
    @DBName(dbname = "IsActive")
    public Boolean IsActive;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;
    public Integer SortOrder;

    @Override
    public String toString() {
        return ProductName;
    }

    @Override
    public String getTableName() {
        return "Product";
    }
}
