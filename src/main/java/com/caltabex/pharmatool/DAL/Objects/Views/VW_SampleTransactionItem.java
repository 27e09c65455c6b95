/*
 * Represents a row of the VW_SampleTransactionItem view, which joins three sets of columns: the
 * item's own columns from SampleTransactionItem, the parent transaction's columns, and product
 * details such as lot number, expiry date and product name. The row also carries the other party
 * and a FromEmployee flag. After the base conversion, convToEnt turns DirectionType into a
 * localized label by indexing a fixed array of string resources. DirectionTypeName, OtherPartyName
 * and RemainingQuantity have no column mapping, and only DirectionTypeName is filled in this
 * class.
 */
package com.caltabex.pharmatool.DAL.Objects.Views;

import android.content.ContentValues;
import android.content.res.Resources;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.SampleTransactionItem;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

import java.util.Date;

public class VW_SampleTransactionItem extends SampleTransactionItem {

	private static final long serialVersionUID = 633088140504859677L;

	//SampleTransaction
	@DBName(dbname="Comment")
	public String Comment;
	@DBName(dbname="DateAdded")
	public Date DateAdded;
	@DBName(dbname="DateModified")
	public Date DateModified;
	@DBName(dbname="DirectionType")
	public Integer DirectionType;


	@DBName(dbname="DocumentID")
	public String DocumentID;

	@DBName(dbname="FK_AddedByID")
	public Integer FKAddedByID;
	@DBName(dbname="FK_CallID")
	public String FKCallID;
	@DBName(dbname="FK_DoctorID")
	public Integer FKDoctorID;
	@DBName(dbname="FK_EmployeeID")
	public Integer FKEmployeeID;
	@DBName(dbname="FK_ModifiedByID")
	public Integer FKModifiedByID;
	@DBName(dbname="FK_WarehouseID")
	public Integer FKWarehouseID;
	@DBName(dbname="IsDeleted")
	public Boolean IsDeleted;
	@DBName(dbname="IsInserted")
	public Boolean IsInserted;
	@DBName(dbname="IsUpdated")
	public Boolean IsUpdated;

	@DBName(dbname="Status")
	public Boolean Status;
	@DBName(dbname="TransactionDate")
	public Date TransactionDate;




	/**
	 * OtherParty and FromEmployee are columns of the view that appear in neither SampleTransaction
	 * nor SampleTransactionItem.
	 */
	@DBName(dbname="OtherParty")
	public String OtherParty;

	@DBName(dbname="FromEmployee")
	public Boolean FromEmployee;

	public String DirectionTypeName;
	public String OtherPartyName;
	public Integer RemainingQuantity;

	//Product

	@DBName(dbname = "LotNumber")
	public String LotNumber;

	@DBName(dbname = "ExpiryDate")
	public Date ExpiryDate;

	@DBName(dbname = "ProductName")
	public String ProductName;


	@Override
	public VW_SampleTransactionItem convToEnt(ContentValues values) {

		Resources r = MyApplication.getInstance().getResources();
		VW_SampleTransactionItem loc = (VW_SampleTransactionItem) super
				.convToEnt(values);

		// The array position is the DirectionType code: 0 selects person_client, 1
		// person_warehouse, 2 warehouse_person and 3 fromCustomer, so reordering the entries
		// changes every label.
		int resourceIds[] = new int[]{
				R.string.person_client,

				R.string.person_warehouse,

				R.string.warehouse_person,

				R.string.fromCustomer
		};


		// Codes outside 0 to 3 leave DirectionTypeName null instead of indexing past the array;
		// for example, DirectionType 4 gets no label.
		if(loc.DirectionType>=0 && loc.DirectionType<resourceIds.length)
			loc.DirectionTypeName = r.getString(resourceIds[loc.DirectionType]);

		return loc;
	}

	/**
	 * Reads from the view rather than from the SampleTransactionItem table named by the parent
	 * class.
	 */
	@Override
	public String getTableName() {
		return "VW_SampleTransactionItem";
	}
}
