package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class ProductImage extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ProductImageID")
    @PK
    public String ProductImageID;
    @DBName(dbname = "FK_ProductID")
    public Integer FKProductID;
    @DBName(dbname = "ImageFileName")
    public String ImageFileName;
    @DBName(dbname = "PathUrl")
    public String PathUrl;
    @DBName(dbname = "IsActive")
    public Boolean IsActive;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "ProductImage";
    }
}
