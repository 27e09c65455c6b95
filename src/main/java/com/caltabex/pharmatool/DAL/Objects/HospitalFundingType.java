/*
 * Maps a HospitalFundingType row, which holds its id (@PK), name, audit dates, added and modified
 * user keys and ROW_STATE, each bound to its column by @DBName. getTableName names the table for
 * EntObject.
 */
package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class HospitalFundingType extends EntObject implements Serializable {
	private static final long serialVersionUID = 4941642057067393869L;

	@DBName(dbname="HospitalFundingTypeId")
	@PK
	public Integer HospitalFundingTypeId;
	@DBName(dbname="HospitalFundingTypeName")
	public String HospitalFundingTypeName;
	@DBName(dbname="DateAdded")
	public Date DateAdded;
	@DBName(dbname="DateModified")
	public Date DateModified;
	@DBName(dbname="FK_AddedByID")
	public Integer FKAddedByID;
	@DBName(dbname="FK_ModifiedByID")
	public Integer FKModifiedByID;
	@DBName(dbname="ROW_STATE")
	public Integer ROW_STATE;
	
	
	@Override
	public String getTableName() {
		return "HospitalFundingType";
	}

}
