/*
 * Reads and updates doctor clinic rows through the DoctorClinic and ClinicGroup entity objects,
 * which build queries from a where fragment, bound arguments and an order-by string. The
 * availability lookups keep only clinics that have an EmployeeCustomers row for the current period
 * from PeriodDAL, so a current period must exist. The location update writes coordinates with
 * direct SQL and closes the shared adapter. The clinic-group list gains a synthetic "All" entry.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ClinicGroup;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.db.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DoctorClinicDAL {
	
	/**
	 * A null ID returns null; otherwise a new object is filled by primary key.
	 */
	public static DoctorClinic getDoctorClinicByID(Integer docClinicID) {
		if (docClinicID == null)
			return null;

		DoctorClinic docClinic = new DoctorClinic();
		docClinic.loadByPrimaryKey(docClinicID);
		return docClinic;
	}

    public static DoctorClinic getDoctorClinicByID(String docClinicID) {

        if (docClinicID == null)

            return null;

        DoctorClinic docClinic = new DoctorClinic();

        docClinic.loadByPrimaryKey(docClinicID);

        return docClinic;

    }

	public static ArrayList<DoctorClinic> getDoctorClinicsAvailableByDoctorID(
			String docID) {

		DoctorClinic dc = new DoctorClinic();

		// The period ID is concatenated into the subquery while the doctor ID is bound. The EXISTS
		// test keeps a clinic when any EmployeeCustomers row for it exists in the current period.
		return dc
				.loadByQuery(
						"FK_DoctorID = ? AND EXISTS (Select * from EmployeeCustomers WHERE FK_DoctorClinicID = DoctorClinicID AND FK_PeriodID = "
								+ PeriodDAL.getCurrentPeriod().PeriodID + ")",
						new Object[] { docID }, "Address");
	}

    /**
     * The doctor's clinics assigned in the current period under the organization orgId.
     */
    public static ArrayList<DoctorClinic> getDoctorClinicsAvailableByDoctorID(String docID, Integer orgId) {

        DoctorClinic dc = new DoctorClinic();

        // Bound values follow placeholder order: doctor ID, current period ID, then orgId.
        return dc
                .loadByQuery(
                        "FK_DoctorID = ? AND EXISTS (Select * from EmployeeCustomers  WHERE FK_DoctorClinicID = DoctorClinicID AND "

                                + "FK_PeriodID = ? AND FK_OrganizationID = ? ) "

                        , new Object[]{docID, PeriodDAL.getCurrentPeriod().PeriodID, orgId}, "Address");
    }


	public static ArrayList<DoctorClinic> getDoctorClinicsByDoctorID(
			String docID) {

		DoctorClinic dc = new DoctorClinic();

		// Primary clinics sort first because PrimaryClinic is ordered descending; ties are then
		// ordered by Address.
		return dc.loadByQuery("FK_DoctorID = ?", new Object[] { docID }, "PrimaryClinic desc , Address");
	}

	public static void updateDoctorClinicLocation(String docId, double lat,
			double lng) {

        // Sets IsUpdated to 1 and stamps DateModified with the current time. The coordinates are
        // written as Java double text, and docId is matched against DoctorClinicID.
        String SQL_UPDATE =
                "UPDATE DoctorClinic SET "
                        + "IsUpdated" + " = 1"
                        + ", Longitude" + " = " + lng
                        + ", Latitude" + " = " + lat
                        + ", DateModified" + " = " + "'" + com.caltabex.pharmatool.util.DateUtil.formatDBDate(Calendar.getInstance()) + "'"
                        + " WHERE "
                        + " DoctorClinicID" + " = ?";

        DBAdapter.getDatabaseForWrite().execSQL(SQL_UPDATE, new Object[]{docId});

        DBAdapter.getInstance().close();

	}

	public static SmartList<ClinicGroup> getSpinnerList() {

		ClinicGroup clinicGroups = new ClinicGroup();

        // Groups are sorted by name without regard to letter case.
        SmartList<ClinicGroup> clinicGroups1=clinicGroups.loadAll("ClinicGroupName  COLLATE NOCASE");




        // The "All" entry with ID -1 is inserted at index 0, so it comes before the name-sorted
        // groups.
        clinicGroups1.add(0,new ClinicGroup() {

			private static final long serialVersionUID = -547632176662316347L;

			{

				this.ClinicGroupID = -1;
				this.ClinicGroupCode = "All";
				this.ClinicGroupName = "All";

			}
		});

		return clinicGroups1;

	}

	public static String getClinicGroupName(Integer FKClinicGroupID) {

		// A null ID, or a lookup that returns null, gives a null name.
		ClinicGroup group = FKClinicGroupID == null ? null : (ClinicGroup) new ClinicGroup().loadByPrimaryKey2(FKClinicGroupID);
		String name = group == null ? null : group.ClinicGroupName;
		
		return name;
	}

}
