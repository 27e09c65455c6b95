package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * Size category of a customer site; Radius is the distance allowed for the location check.
 */
public class PhysicalSizeCategory extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "PhysicalSizeCategoryID")
    @PK
    public Integer PhysicalSizeCategoryID;
    @DBName(dbname = "PhysicalSizeCategoryName")
    public String PhysicalSizeCategoryName;
    @DBName(dbname = "Radius")
    public Double Radius;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "PhysicalSizeCategory";
    }
}
