/*
 * Loads a hospital funding type by its primary key, and returns null without querying when the ID
 * is null.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.HospitalFundingType;

public class HospitalFundingTypeDAL {

	public static HospitalFundingType getHospitalFundingTypeByID(
			Integer hospitalFundingTypeID) {
		if (hospitalFundingTypeID == null)
			return null;

		HospitalFundingType fundingType = new HospitalFundingType();
		fundingType.loadByPrimaryKey(hospitalFundingTypeID);
		return fundingType;
	}

}
