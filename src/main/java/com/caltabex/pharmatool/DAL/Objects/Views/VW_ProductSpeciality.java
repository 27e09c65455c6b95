package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;

/**
 * A speciality a product is detailed to, with its order, read from the VW_ProductSpeciality view.
 */
public class VW_ProductSpeciality extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "FK_ProductID")
    public Integer FKProductID;
    @DBName(dbname = "FK_SpecialityID")
    public Integer FKSpecialityID;
    @DBName(dbname = "SortOrder")
    public Integer SortOrder;
    @DBName(dbname = "SpecialityName")
    public String SpecialityName;

    @Override
    public String getTableName() {
        return "VW_ProductSpeciality";
    }
}
