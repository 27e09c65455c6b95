/*
 * Holds the single row of the ApplicationSetting table, with each public field bound to a column
 * by @DBName and ApplicationSettingID as the @PK key. Loading goes through convToEnt, which lets
 * EntObject fill the fields from ContentValues and then gives GeoChecking a default.
 */
package com.caltabex.pharmatool.DAL.Objects;

import android.content.ContentValues;

import java.util.Date;

public class ApplicationSetting extends EntObject{
	
	
	@DBName(dbname="ApplicationSettingID")
	@PK
	public Integer ApplicationSettingID;
	@DBName(dbname="CompanyName")
	public String CompanyName;
	@DBName(dbname="CompanyLogo")
	public String CompanyLogo;
	@DBName(dbname="Theme")
	public Integer Theme;
	@DBName(dbname="CallRequireApproval")
	public Boolean CallRequireApproval;
	@DBName(dbname="DeleteCancelledCalls")
	public Boolean DeleteCancelledCalls;
	@DBName(dbname="AllowSignature")
	public Boolean AllowSignature;
	@DBName(dbname="ShowAllMovement")
	public Boolean ShowAllMovement;
	@DBName(dbname="ServerUrl")
	public String ServerUrl;
	@DBName(dbname="UploadServerPath")
	public String UploadServerPath;
	
	@DBName(dbname="PPKHost")
	public String PPKHost;
	@DBName(dbname="PPKUserName")
	public String PPKUserName;
	@DBName(dbname="PPKPassword")
	public String PPKPassword;
	
	@DBName(dbname="LastSyncDate")
	public Date LastSyncDate;
	
	@DBName(dbname="isDeleted")
	public Boolean isDeleted;
	@DBName(dbname="isInserted")
	public Boolean isInserted;
	@DBName(dbname="isUpdated")	
	public Boolean isUpdated;
	/**
	 * The field name differs from the column ROW_STATE, and the annotation picks the column.
	 */
	@DBName(dbname="ROW_STATE")
	public Integer ROWSTATE;
	@DBName(dbname="CurrencyCode")
	public String CurrencyCode;
	@DBName(dbname="LotExpiryLock")
	public Integer LotExpiryLock;
	
	@DBName(dbname="PhysicalCategory")
	public Integer PhysicalCategory;
	@DBName(dbname="GeoChecking")
	public Integer GeoChecking;
	
	@DBName(dbname="LogPastCallsWindow_Period")
	public Integer LogPastCallsWindow_Period;

	@Override
	public ApplicationSetting convToEnt(ContentValues cVal){
		// The cast requires the base convToEnt to return an ApplicationSetting. A GeoChecking that
		// is absent or null comes back as -1, so callers always read a number.
		ApplicationSetting setting= (ApplicationSetting) super.convToEnt(cVal);
		if(setting.GeoChecking==null)
			setting.GeoChecking=-1;
		return setting;
	}
	
	@Override
	public String getTableName() {
		return "ApplicationSetting";
	}
	
	
}
