/*
 * Looks up doctors by ID, by clinic, by organization and by call, using the Doctor and
 * DoctorOrganization entity objects and raw SQL where a join is needed. Clinic-based lookups go
 * through DoctorClinicDAL, and the organization listing depends on the current period from
 * PeriodDAL.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.db.DBAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DoctorDAL {
	
	public static Doctor getDoctorByID(String docID) {
		return (Doctor) new Doctor().loadByPrimaryKey2(docID);
	}

	public static Doctor getDoctorByDoctorClinc(Integer docCLinicID) {
		// docCLinicID must not be null, since comparing it with -1 unboxes it. A value of -1
		// returns null without a query.
		if (docCLinicID == -1)
			return null;
		Doctor doc = new Doctor();
		// Resolves the clinic first, then loads the doctor from the clinic's FKDoctorID.
		doc.loadByPrimaryKey(DoctorClinicDAL.getDoctorClinicByID(docCLinicID).FKDoctorID);
		return doc;
	}

	public static String getCurrentDoctorClassification(Doctor doc) {
		if (doc == null)
            return "";
        return ClassificationDAL.getClassificationName(doc.FKClassificationID);
    }

    public static SmartList<DoctorOrganization> getDoctorsInOrganization(Integer organID, String key) {

        // Starts with links that are active (Status = 1) in the organization. The department
        // filter and the period range are appended to this text.
        String whereClouse = "FK_OrganizationID = ? AND Status = 1 ";

        Object[] args = new Object[]{organID};

        // the department key is bound as a parameter instead of being written into the SQL
        if (key != null && !key.isEmpty()) {
            whereClouse += " AND Department Like ? ";
            args = new Object[]{organID, "%" + key + "%"};
        }

        // {0} is replaced below with the current period ID. An empty FK_ToPeriodID counts as 1 <<
        // 31, which SQLite evaluates to 2147483648, so open-ended links cover every later period.
        whereClouse += "AND "
                + "{0} BETWEEN "
                + "FK_FromPeriodID"
                + " AND coalesce("
                + "FK_ToPeriodID"
                + ", 1 << 31)";
		Period period = PeriodDAL.getCurrentPeriod();

        // Without a current period the method returns null rather than an empty list.
        if (period == null)
            return null;

        // Passed as text: MessageFormat would write a number with a locale grouping separator.
        whereClouse = MessageFormat.format(whereClouse, String.valueOf(period.PeriodID));

        return new DoctorOrganization().loadByQuery(whereClouse, args, "DoctorName");
    }
	public static List<String> getDoctorsNames(ArrayList<Doctor> mDoctors) {
		List<String> docNames=new ArrayList<String>();
		for(int i=0;i<mDoctors.size();i++){
			docNames.add(mDoctors.get(i).DoctorName);
		}
		return docNames;
	}

	public static ArrayList<Doctor> getDoctorOfCall(ArrayList<Call> selectedCalls) {

		// selectedCalls must hold at least one call, since every branch reads the first element. A
		// single call without a doctor gives an empty list.
		if (selectedCalls.size() == 1 && selectedCalls.get(0).FKDoctorID == null) {

			return new ArrayList<>();
		}

		else if (selectedCalls.size() == 1) {

			ArrayList<Doctor> doctors = new ArrayList<>();
			doctors.add(getDoctorByID(String.valueOf(selectedCalls.get(0).FKDoctorID)));

			return doctors;

		} else {

			String groupCallID = String.valueOf(selectedCalls.get(0).GroupCallID);

            // With several calls, the doctors come from every call that shares the first call's
            // GroupCallID, one row per matching call.
            String mainQueryText = "Select Doctor.* from Doctor join call on FK_DoctorID = DoctorID  AND GroupCallID = ?";

            Cursor cursor = DBAdapter.getDatabase().rawQuery(mainQueryText, new String[]{groupCallID});

            SmartList<Doctor> doctors = EntObject.cursorToList(cursor, Doctor.class);

            return doctors;

        }

    }

}
