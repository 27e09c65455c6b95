/*
 * Maps one application user account from the SystemUser table: user name, full name, e-mail,
 * credential columns, role, admin and active flags, profile photo location, and a secure token
 * with its expiry, keyed by UserID. FKEmployeeID links the account to an employee, and the audit
 * columns record who created or last changed it.
 */
package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

public class SystemUser extends EntObject implements Serializable {
	
	private static final long serialVersionUID = -6630358296042465516L;
	@DBName(dbname="Active")
	public  Boolean Active;
	@DBName(dbname="CreationDate")
	public  Date CreationDate;
	@DBName(dbname="Email")
	public  String Email;
	@DBName(dbname="FK_AddedBy")
	public  Integer FKAddedBy;
	@DBName(dbname="FK_EmployeeID")
	public  Integer FKEmployeeID;
	@DBName(dbname="FK_LastModifiedBy")
	public  Integer FKLastModifiedBy;
	@DBName(dbname="FK_RoleId")
	public  Integer FKRoleId;
	@DBName(dbname="FullName")
	public  String FullName;
	@DBName(dbname="IsAdmin")
	public  Boolean IsAdmin;
	@DBName(dbname="LastModifiedDate")
	public  Date LastModifiedDate;
	/**
	 * Password and PasswordKey are stored as separate String columns; this class only holds them
	 * and performs no hashing or checking.
	 */
	@DBName(dbname="Password")
	public  String Password;
	@DBName(dbname="PasswordKey")
	public  String PasswordKey;
	@DBName(dbname="PathUrl")
	public  String PathUrl;
	@DBName(dbname="ProfilePhotoExtension")
	public  String ProfilePhotoExtension;
	@DBName(dbname="ProfilePhotoUrl")
	public  String ProfilePhotoUrl;
	@DBName(dbname="ROW_STATE")
	public  Integer ROW_STATE;
	/**
	 * SecureToken is paired with SecureTokenExpiryTime below; this class stores both and never
	 * compares the expiry with the current time.
	 */
	@DBName(dbname="SecureToken")
	public  String SecureToken;
	@DBName(dbname="SecureTokenExpiryTime")
	public  Date SecureTokenExpiryTime;
	@DBName(dbname="UserID")
	@PK
	public  Integer UserID;
	@DBName(dbname="UserName")
	public  String UserName;

	@Override
	public String getTableName() {
		return "SystemUser";
	}
}
