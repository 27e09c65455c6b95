/*
 * Turns a row of the daily call listing into a ready-to-display entry. After the base conversion,
 * convToEnt fills formatted start and end times, an unplanned flag, a call-type label, a customer
 * icon, newline-separated product names, the customer account name, a duration and the call's
 * status text. Several of these values come from further lookups of the same call through CallDAL,
 * DoctorClinicDAL and OrganizationDAL, and from app resources through MyApplication, so each
 * converted row costs extra queries. Duration and status are computed inside try blocks; if those
 * fail, the fields are left unset.
 */
package com.caltabex.pharmatool.DAL.Objects.Views;

import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.util.DateUtil;

public class VW_Daily extends Call {


	private static final long serialVersionUID = 5595322143862221505L;
	@DBName(dbname="DoctorName")
	public  String DoctorName;

	@DBName(dbname="DoctorNames")
	public  String DoctorNames;

	@DBName(dbname="OrganizationName")
	public  String OrganizationName;


	@DBName(dbname="OrganizationTypeName")
	public String OrganizationTypeName;



	@DBName(dbname="FK_OrganizationTypeID")
	public Integer FKOrganizationTypeID;

	@DBName(dbname="ProductNames")
	public  String ProductNames;

	@DBName(dbname="SpotEmployeeName")
	public  String SpotEmployeeName;


	@DBName(dbname="SpecialityName")
	public  String SpecialityName;

	@DBName(dbname="CallIsPlanned")
	public  Boolean CallIsPlanned;

	/**
	 * Unplanned and the fields below have no DBName column; convToEnt computes them.
	 */
	public  Boolean Unplanned;

	public  String StartTimeFormatted;



	public  String EndTimeFormatted;


	public Bitmap customerICon;

	public String CallType;

	public String CallStatus;

	public Long CallDurationInMeliSecs;

	public String durationUI;

	/**
	 * Starts false, and nothing in this class sets it.
	 */
	public boolean hideFields = false;

	@Override
	public VW_Daily convToEnt(ContentValues values) {
		VW_Daily dn = (VW_Daily)super.convToEnt(values);

		customerICon = getCustomerIcon();
		// adjustProducsNames rewrites the ProductNames field it reads and also returns the new
		// value.
		dn.ProductNames = adjustProducsNames();
		dn.StartTimeFormatted = DateUtil.formatUITime(dn.StartTime);
		dn.OrganizationName = getCustomerAccount();
		dn.EndTimeFormatted = DateUtil.formatUITime(dn.EndTime);
		// True when CallIsPlanned is null or false; only an explicit true makes it false.
		dn.Unplanned  = CallIsPlanned == null || !CallIsPlanned?true:false;
		Resources r = MyApplication.getInstance().getResources();
		// A null IsSpotCall counts as an own call.
		if(IsSpotCall != null && IsSpotCall.equals(PharmaConstants.MangerCallTypes.SpotCall.code))
			dn.CallType = r.getString(R.string.check);
		else if(IsSpotCall != null && IsSpotCall.equals(PharmaConstants.MangerCallTypes.CoachingCall.code))
			dn.CallType = r.getString(R.string.coach);
		else
			dn.CallType = r.getString(R.string.own);

		try {
			// Example: a 10:00:00 start and a 10:30:00 end give 1,800,000 ms, which is passed on
			// as an int. A null start or end time throws, and both duration fields stay unset.
			CallDurationInMeliSecs = EndTime.getTime() - StartTime.getTime();
			durationUI = DateUtil.convertDurationInMeliSeconds(CallDurationInMeliSecs.intValue());
		} catch(Exception exp) {

		}

		try {
			// The status is reread from the stored call through CallDAL; if the lookup or the
			// conversion throws, CallStatus stays unset.
			Call ca = CallDAL.getCallByID(this.CallID);
			this.CallStatus =  CallBusiness.getCallStatusAsString(ca.Status);

		} catch (Exception e) {

		}

		return dn;
	}

	/**
	 * Chooses the icon by organization type: no type gives the doctor drawable, type 1 the
	 * hospital drawable and any other type the pharmacy drawable.
	 */
	private Bitmap getCustomerIcon() {
		if (FKOrganizationTypeID==null){
			return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),R.drawable.doctor);
		}
		else if (FKOrganizationTypeID==1){
			return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.hospital);
		}
		else{
			return BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.pharmacy );
		}
	}


	private String adjustProducsNames() {
		if (ProductNames!=null && !ProductNames.isEmpty()){
			// Example: "A,B,C" becomes "A\nB\nC"; a single name, null or an empty string is
			// returned unchanged.
			String[] productsNames=ProductNames.split(",");
			if (productsNames.length==1)
				return ProductNames;
			ProductNames="";
			for (int i=0;i<productsNames.length;i++){
				if (i==productsNames.length-1)
					ProductNames+=productsNames[i];
				else
					ProductNames+=productsNames[i]+"\n";
			}
			return ProductNames;
		}
		return ProductNames;
	}


	private String getCustomerAccount() {

		// Works from the stored call rather than this row's columns. With a doctor clinic, the
		// clinic group name wins and the clinic address is the fallback; otherwise the
		// organization's name is used. An empty string is returned when the call is not found or
		// it has neither a clinic nor an organization.
		Call call = CallDAL.getCallByID(CallID);
		String retStr = new String();
		if(call!= null) {
			if(call.FKDoctorClinic != null) {
				retStr = DoctorClinicDAL.getClinicGroupName(DoctorClinicDAL.getDoctorClinicByID(call.FKDoctorClinic).FK_ClinicGroupID);
				if(retStr == null)
					retStr = DoctorClinicDAL.getDoctorClinicByID(call.FKDoctorClinic).Address;

			} else {
				if(call.FKOrganizationID != null) {
					if(call.FKDoctorID !=null) {
						retStr = OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID).OrganizationName;

					} else {
						retStr = OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID).OrganizationName;
					}
				}
			}

		}

		return retStr;
	}
}
