/*
 * Maps one line of a sample transaction: a quantity of a dosage form, lot number or promotional
 * material, linked to its parent by the String FKSampleTransactionID.
 */
package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;


public class SampleTransactionItem extends EntObject  implements Serializable{
	
	
	private static final long serialVersionUID = -1929067488400829275L;
	@DBName(dbname="FK_DosageFormId")
	public  Integer FKDosageFormId;
	@DBName(dbname="FK_PromotionalMaterialID")
	public  Integer FKPromotionalMaterialID;
	@DBName(dbname="FK_SampleTransactionID")
	public  String FKSampleTransactionID;
	@DBName(dbname="FK_DosageFormLotNumberId")
	public  Integer FK_DosageFormLotNumberId;
	@DBName(dbname="Quantity")
	public  Integer Quantity;
	@DBName(dbname="ROW_STATE")
	public  Integer ROW_STATE;
	/**
	 * This key field is mapped to the column named SampleTransactionID and carries the PK marker.
	 */
	@DBName(dbname="SampleTransactionID")
	@PK
	public  String SampleTransactionItemID;

	@Override
	public String getTableName() {
		return "SampleTransactionItem";
	}

	
	
	

}
