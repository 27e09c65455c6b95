/*
 * Maps one sample transaction: a document with a transaction date, a direction type, a comment and
 * references to the call, doctor, employee and warehouse involved, keyed by a String
 * SampleTransactionID. Its line items are SampleTransactionItem rows, which point back through
 * FKSampleTransactionID.
 */
package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class SampleTransaction extends EntObject implements Serializable {
	
	
	private static final long serialVersionUID = 1379683931946779759L;
	@DBName(dbname="Comment")
	public  String Comment;
	@DBName(dbname="DateAdded")
	public  Date DateAdded;
	@DBName(dbname="DateModified")
	public  Date DateModified;
	@DBName(dbname="DirectionType")
	public  Integer DirectionType;
	@DBName(dbname="DocumentID")
	public  String DocumentID;
	@DBName(dbname="FK_AddedByID")
	public  Integer FKAddedByID;
	/**
	 * FKCallID and the primary key are Strings, while the doctor, employee and warehouse keys are
	 * Integers.
	 */
	@DBName(dbname="FK_CallID")
	public  String FKCallID;
	@DBName(dbname="FK_DoctorID")
	public  Integer FKDoctorID;
	@DBName(dbname="FK_EmployeeID")
	public  Integer FKEmployeeID;
	@DBName(dbname="FK_ModifiedByID")
	public  Integer FKModifiedByID;
	@DBName(dbname="FK_WarehouseID")
	public  Integer FKWarehouseID;
	/**
	 * IsDeleted, IsInserted and IsUpdated are separate nullable Boolean columns kept alongside
	 * ROW_STATE.
	 */
	@DBName(dbname="IsDeleted")
	public  Boolean IsDeleted;
	@DBName(dbname="IsInserted")
	public  Boolean IsInserted;
	@DBName(dbname="IsUpdated")
	public  Boolean IsUpdated;
	@DBName(dbname="ROW_STATE")
	public  Integer ROW_STATE;
	@DBName(dbname="SampleTransactionID")
	@PK
	public  String SampleTransactionID;
	@DBName(dbname="Status")
	public  Boolean Status;
	@DBName(dbname="TransactionDate")
	public  Date TransactionDate;
	
}
