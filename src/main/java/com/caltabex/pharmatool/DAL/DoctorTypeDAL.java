/*
 * Loads a DoctorType by its primary key, returning null when no ID is given.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.DoctorType;

public class DoctorTypeDAL {

	public static DoctorType getDoctorTypeByID(String doctorTypeID) {

		if (doctorTypeID == null)

			return null;

		DoctorType doctorType = new DoctorType();

		doctorType.loadByPrimaryKey(doctorTypeID);

		return doctorType;

	}
}
