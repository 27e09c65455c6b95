package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.io.Serializable;
import java.util.Date;

/**
 * The rep's current stock per sample lot or promotional item, read from the
 * VW_CurrentRepStockWithLot view. Sample rows carry the product, dosage form and lot; promotional
 * rows carry the promotional material, with its name as ProductName.
 */
public class VW_CurrentRepStockWithLot extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ProductName")
    public String ProductName;
    @DBName(dbname = "IsSample")
    public Boolean IsSample;
    @DBName(dbname = "FK_DosageFormId")
    public Integer FK_DosageFormId;
    @DBName(dbname = "DosageFormName")
    public String DosageFormName;
    @DBName(dbname = "FK_PromotionalMaterialID")
    public Integer FK_PromotionalMaterialID;
    @DBName(dbname = "DosageFormLotId")
    public Integer DosageFormLotId;
    @DBName(dbname = "LotNumber")
    public String LotNumber;
    @DBName(dbname = "ExpiryDate")
    public Date ExpiryDate;
    @DBName(dbname = "Quantity")
    public Integer Quantity;
    @DBName(dbname = "ProductActive")
    public Boolean ProductActive;

    @Override
    public String getTableName() {
        return "VW_CurrentRepStockWithLot";
    }
}
