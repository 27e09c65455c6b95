package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A lot of a dosage form with its expiry date.
 */
public class DosageFormLot extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "DosageFormLotId")
    @PK
    public Integer DosageFormLotId;
    @DBName(dbname = "FK_DosageFormId")
    public Integer FKDosageFormId;
    @DBName(dbname = "LotNumber")
    public String LotNumber;
    @DBName(dbname = "ExpiryDate")
    public Date ExpiryDate;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String toString() {
        return LotNumber;
    }

    @Override
    public String getTableName() {
        return "DosageFormLot";
    }
}
