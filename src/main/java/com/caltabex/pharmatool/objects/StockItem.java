package com.caltabex.pharmatool.objects;

import com.caltabex.pharmatool.DAL.Objects.Views.VW_CurrentRepStockWithLot;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of the rep's stock offered in a visit's samples page: a sample dosage form (per lot)
 * or a promotional item, with the quantity still available.
 */
public class StockItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The dosage form id for samples, the promotional material id otherwise.
     */
    public String ID;
    public Integer DosageFormLotId;
    public String LotNumber;
    public Date ExpiryDate;
    public int quantity;
    private final boolean sample;
    private final String name;

    public StockItem(VW_CurrentRepStockWithLot stock) {
        sample = stock.IsSample != null && stock.IsSample;
        Integer id = sample ? stock.FK_DosageFormId : stock.FK_PromotionalMaterialID;
        ID = id == null ? null : String.valueOf(id);
        DosageFormLotId = stock.DosageFormLotId;
        LotNumber = stock.LotNumber;
        ExpiryDate = stock.ExpiryDate;
        quantity = stock.Quantity == null ? 0 : stock.Quantity;
        if (sample && stock.DosageFormName != null)
            name = (stock.ProductName == null ? "" : stock.ProductName + " ") + stock.DosageFormName;
        else
            name = stock.ProductName == null ? "" : stock.ProductName;
    }

    /**
     * "S" plus the dosage form id for samples, "P" plus the promotional material id otherwise: the
     * same key as VW_GiveawayItem.ID.
     */
    public String getUID() {
        return (sample ? "S" : "P") + ID;
    }

    public boolean isSample() {
        return sample;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }
}
