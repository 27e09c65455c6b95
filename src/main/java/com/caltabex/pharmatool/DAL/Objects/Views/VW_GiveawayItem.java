package com.caltabex.pharmatool.DAL.Objects.Views;

import android.content.ContentValues;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SampleTransaction;
import com.caltabex.pharmatool.DAL.Objects.SampleTransactionItem;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A sample or promotional item given away, filled by raw queries over the sample transactions or
 * built in a call. ID is "S" plus the dosage form id for samples and "P" plus the promotional
 * material id for promotional items.
 */
public class VW_GiveawayItem extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "TransactionDate")
    public Date TransactionDate;
    @DBName(dbname = "Quantity")
    public Integer Quantity;
    @DBName(dbname = "LotNumber")
    public String LotNumber;
    @DBName(dbname = "DosageFormName")
    public String DosageFormName;
    @DBName(dbname = "ExpiryDate")
    public Date ExpiryDate;
    @DBName(dbname = "PromotionName")
    public String PromotionName;
    @DBName(dbname = "FK_CallID")
    public String FKCallID;
    @DBName(dbname = "DirectionType")
    public Integer DirectionType;
    @DBName(dbname = "Address")
    public String Address;
    @DBName(dbname = "OrganizationName")
    public String OrganizationName;
    @DBName(dbname = "EmployeeName")
    public String EmployeeName;
    @DBName(dbname = "FK_DoctorID")
    public Integer FKDoctorID;
    @DBName(dbname = "DoctorName")
    public String DoctorName;

    public String ID;
    public String ItemName;
    public String Location;
    public boolean isSample;
    public Integer DosageFormLotId;
    public String SampleTransactionItemID;

    /**
     * Maps the row; the item name is the dosage form name for samples, otherwise the promotion
     * name.
     */
    @Override
    public VW_GiveawayItem convToEnt(ContentValues values) {
        VW_GiveawayItem item = super.convToEnt(values);
        item.isSample = item.DosageFormName != null;
        item.ItemName = item.isSample ? item.DosageFormName : item.PromotionName;
        if (item.DoctorName == null && item.FKDoctorID != null) {
            Doctor doctor = new Doctor().loadByPrimaryKey2(item.FKDoctorID);
            if (doctor != null)
                item.DoctorName = doctor.DoctorName;
        }
        return item;
    }

    /**
     * A new line of the given transaction for this item; its key is kept so later changes reach
     * the same line.
     */
    public SampleTransactionItem createSampleTransactionItem(SampleTransaction sampleTransaction) {
        SampleTransactionItem item = new SampleTransactionItem();
        SampleTransactionItemID = UUID.randomUUID().toString();
        item.SampleTransactionItemID = SampleTransactionItemID;
        item.FKSampleTransactionID = sampleTransaction.SampleTransactionID;
        item.Quantity = Quantity;
        Integer id = Integer.valueOf(ID.substring(1));
        if (isSample) {
            item.FKDosageFormId = id;
            item.FK_DosageFormLotNumberId = DosageFormLotId;
        } else {
            item.FKPromotionalMaterialID = id;
        }
        return item;
    }

    /**
     * Deletes this item's lines from the given transaction: the line created for it when its key
     * is known, otherwise every line of the same dosage form and lot, or promotional material.
     */
    public void deleteSampleTransactionItem(SampleTransaction sampleTransaction) {
        if (SampleTransactionItemID != null) {
            SampleTransactionItem item = new SampleTransactionItem().loadByPrimaryKey2(SampleTransactionItemID);
            if (item != null)
                item.Delete();
            return;
        }
        Integer id = Integer.valueOf(ID.substring(1));
        String query;
        Object[] args;
        if (!isSample) {
            query = "FK_SampleTransactionID = ? AND FK_PromotionalMaterialID = ?";
            args = new Object[]{sampleTransaction.SampleTransactionID, id};
        } else if (DosageFormLotId == null) {
            query = "FK_SampleTransactionID = ? AND FK_DosageFormId = ? AND FK_DosageFormLotNumberId IS NULL";
            args = new Object[]{sampleTransaction.SampleTransactionID, id};
        } else {
            query = "FK_SampleTransactionID = ? AND FK_DosageFormId = ? AND FK_DosageFormLotNumberId = ?";
            args = new Object[]{sampleTransaction.SampleTransactionID, id, DosageFormLotId};
        }
        for (EntObject item : new SampleTransactionItem().loadByQuery(query, args))
            item.Delete();
    }
}
