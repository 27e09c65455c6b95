/*
 * Maps one DosageForm row, a form of the product in FKProductId, with DosageFormId as the @PK key
 * and Price held as BigDecimal2. toString lists every mapped field in a fixed order.
 */
package com.caltabex.pharmatool.DAL.Objects;

import com.caltabex.pharmatool.objects.BigDecimal2;

import java.io.Serializable;
import java.util.Date;

public class DosageForm extends EntObject implements Serializable {

	/**
	 * A fixed id keeps older serialized objects readable. Changing it makes Java reject them.
	 */
	private static final long serialVersionUID = 7722652307755478712L;

	@DBName(dbname="Code")
    public String Code;
	@DBName(dbname="DateAdded")
	public Date DateAdded;
	@DBName(dbname="DateModified")
	public Date DateModified;
	@DBName(dbname="Dosage")
    public String Dosage;
	@DBName(dbname="DosageFormId")
    @PK
    public Integer DosageFormId;
	@DBName(dbname="DosageFormName")
    public String DosageFormName;
	@DBName(dbname="Dosing")
    public String Dosing;
	@DBName(dbname="FK_AddedById")
    public Integer FKAddedById;
	@DBName(dbname="FK_ModifiedById")
    public Integer FKModifiedById;
	@DBName(dbname="FK_ProductId")
    public Integer FKProductId;
	@DBName(dbname="Form")
    public String Form;
	@DBName(dbname="IsActive")
    public Boolean IsActive;
	@DBName(dbname="Packing")
    public String Packing;
	/**
	 * The column is Sample but the Java field is IsSample, so Java code uses IsSample and queries
	 * use Sample.
	 */
	@DBName(dbname="Sample")
    public Boolean IsSample;
	@DBName(dbname="Price")
    public BigDecimal2 Price;
	@DBName(dbname="ROW_STATE")
    public Integer ROW_STATE;
	@DBName(dbname="Strength")
    public String Strength;

	@Override
	public String toString() {
		// Strings appear in single quotes and other values appear bare, so a null Code prints as
		// Code='null' and a null Price as Price=null.
		return "DosageForm{" +
				"Code='" + Code + '\'' +
				", DateAdded=" + DateAdded +
				", DateModified=" + DateModified +
				", Dosage='" + Dosage + '\'' +
				", DosageFormId=" + DosageFormId +
				", DosageFormName='" + DosageFormName + '\'' +
				", Dosing='" + Dosing + '\'' +
				", FKAddedById=" + FKAddedById +
				", FKModifiedById=" + FKModifiedById +
				", FKProductId=" + FKProductId +
				", Form='" + Form + '\'' +
				", IsActive=" + IsActive +
				", IsSample=" + IsSample +
				", Packing='" + Packing + '\'' +
				", Price=" + Price +
				", ROW_STATE=" + ROW_STATE +
				", Strength='" + Strength + '\'' +
				'}';
	}

	@Override
	public String getTableName() {
		return "DosageForm";
	}
}
