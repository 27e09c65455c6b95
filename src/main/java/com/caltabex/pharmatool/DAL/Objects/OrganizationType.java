/*
 * Maps one row of the OrganizationType table, a code and a name keyed by OrganizationTypeID,
 * together with who added or last modified it and when.
 */
package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class OrganizationType extends EntObject implements Serializable{
	
	private static final long serialVersionUID = -9047761329038871181L;
	@DBName(dbname="DateAdded")
	public  Date DateAdded;
	@DBName(dbname="DateModified")
	public  Date DateModified;
	@DBName(dbname="FK_AddedByID")
	public  Integer FKAddedByID;
	@DBName(dbname="FK_ModifiedByID")
	public  Integer FKModifiedByID;
	@DBName(dbname="OrganizationTypeCode")
	public  String OrganizationTypeCode;
	@DBName(dbname="OrganizationTypeID")
	@PK
	public  Integer OrganizationTypeID;
	@DBName(dbname="OrganizationTypeName")
	public  String OrganizationTypeName;
	@DBName(dbname="ROW_STATE")
	public  Integer ROW_STATE;

	
	/**
	 * Returns the table name that the DBName columns above belong to.
	 */
	@Override
	public String getTableName() {
		return "OrganizationType";
	}

}
