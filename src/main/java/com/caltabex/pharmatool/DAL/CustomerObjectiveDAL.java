/*
 * Loads customer objectives from the VW_CustomerObjective view by the same path as the comment
 * loader. getCustomerObjectives maps a role index to a scope column, and getAllObjectivesInnerUse
 * joins a generated where clause and order-by clause into raw SQL, runs it, maps the cursor rows
 * to view objects and closes the shared adapter. Besides the text, type and added-date filters,
 * objectives can be filtered by target date and by Status.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.util.Log;

import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerObjectiveFilterOptions;
import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerSortOptions;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerObjective;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;

public class CustomerObjectiveDAL {

    public static ArrayList<VW_CustomerObjective> getCustomerObjectives(CustomerSortOptions sortOptions, CustomerObjectiveFilterOptions objectiveFilterOptions,
                                                                        String id, Integer doctorClinicId, int userRoleIndex) {
        // Roles 0 and 1 scope by FK_CallID, 2 by FK_DoctorID and the clinic, and 3 by
        // FK_OrganizationID. Role 5 passes no column, ID or clinic, so only the user's filters
        // apply. Role 4 and any other index return an empty list.
        switch (userRoleIndex) {

            case 0:
                return getAllObjectivesInnerUse(sortOptions, objectiveFilterOptions, "FK_CallID", id, null);

            case 1:
                return getAllObjectivesInnerUse(sortOptions, objectiveFilterOptions, "FK_CallID", id, null);

            case 2:

                return getAllObjectivesInnerUse(sortOptions, objectiveFilterOptions, "FK_DoctorID", id, doctorClinicId);

            case 3:

                return getAllObjectivesInnerUse(sortOptions, objectiveFilterOptions, "FK_OrganizationID", id, null);

            case 5:
                return getAllObjectivesInnerUse(sortOptions, objectiveFilterOptions, null, null, null);

            default:
                return new ArrayList<>();
        }
    }

    private static ArrayList<VW_CustomerObjective> getAllObjectivesInnerUse(CustomerSortOptions customerSortOptions, CustomerObjectiveFilterOptions objectiveFilterOptions, String centerID, String charityID, Integer clinicID) {

        // The sort options are always dereferenced when the order-by part is built, so they must
        // not be null even when no filter is set.
        String mainQueryText = "select * from " + "VW_CustomerObjective " + getWhereClause(objectiveFilterOptions, centerID, charityID, clinicID) + getSortOrderQuery(customerSortOptions);

        Cursor cursor = DBAdapter.getDatabase().rawQuery(mainQueryText, null);

        Log.i("resssss", mainQueryText);
        SmartList<VW_CustomerObjective> questions = EntObject.cursorToList(cursor, VW_CustomerObjective.class);

        // Rows are copied out of the cursor before the shared adapter is closed.
        DBAdapter.getInstance().close();

        return questions;
    }

    private static String getWhereClause(CustomerObjectiveFilterOptions objectiveFilterOptions, String centerID, String organizationID, Integer clinicID) {
        String mainQueryWhereClause = "";

        // A null filter object yields no where clause, which also drops the ID and clinic scope.
        if (objectiveFilterOptions == null)
            return "";

        // single quotes are doubled so the text stays inside the SQL literal
        if (objectiveFilterOptions.description != null && !objectiveFilterOptions.description.isEmpty())
            mainQueryWhereClause = " where " + "ObjectiveText" + " like '%" + objectiveFilterOptions.description.replace("'", "''") + "%' ";

        String Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // The type ID is written unquoted, so it is compared as a number.
        if (objectiveFilterOptions.typeLookup != null)
            mainQueryWhereClause += (Symbol + "  FK_TypeID" + " = " + objectiveFilterOptions.typeLookup.TypeID);

    // From Date

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (objectiveFilterOptions.reqDateFrom != null)
            mainQueryWhereClause += (Symbol + " date(DateAdded) >= date('" + DateUtil.formatDBDate(objectiveFilterOptions.reqDateFrom) + "')");


    // To Date

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (objectiveFilterOptions.reqDateTo != null)
            mainQueryWhereClause += (Symbol + " date(DateAdded) <= date('" + DateUtil.formatDBDate(objectiveFilterOptions.reqDateTo) + "')");

    //Target Date

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // The target-date bounds compare TargetDate by calendar day through SQLite date(). They
        // are independent of the DateAdded bounds, and both pairs can be combined.
        if (objectiveFilterOptions.targetDelviryDateFrom != null)
            mainQueryWhereClause += (Symbol + " date(TargetDate) >= date('" + DateUtil.formatDBDate(objectiveFilterOptions.targetDelviryDateFrom) + "')");


        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (objectiveFilterOptions.targetDelviryDateTo != null)
            mainQueryWhereClause += (Symbol + " date(TargetDate) <= date('" + DateUtil.formatDBDate(objectiveFilterOptions.targetDelviryDateTo) + "')");

        //approvalStatus

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // approvalStatus is written unquoted against the Status column and is only checked for
        // null.
        if (objectiveFilterOptions.approvalStatus != null)
            mainQueryWhereClause += (Symbol + " Status" + " = " + objectiveFilterOptions.approvalStatus);


        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // The ID condition stands alone here, with no parenthesis. Role 5 passes null for both
        // centerID and the ID, so this step is skipped.
        if (organizationID != null) {
            mainQueryWhereClause += (Symbol + " " + centerID + "  = '" + organizationID.replace("'", "''") + "'");
        }

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // When an ID is present, a parenthesis is opened before the clinic test and closed by the
        // next step, giving "col = 'x' and ( FK_DoctorClinicID = '7' or ( FK_DoctorClinicID is
        // null and col = 'x'))".
        if (clinicID != null) {
            mainQueryWhereClause += (Symbol + (organizationID != null ? " ( " : " ") + "FK_DoctorClinicID  = '" + clinicID + "'");
        }

        // Joined with " or " inside the clinic group, so clinic-less rows matching the ID also pass the scope.
        Symbol = mainQueryWhereClause.contains("where") ? " or " : " where ";

        // This step runs only when both values are set, the same condition that opened the
        // parenthesis, so the brackets stay balanced.
        if (organizationID != null && clinicID != null) {
            mainQueryWhereClause += (Symbol + "( FK_DoctorClinicID  is null and " + centerID + "  = '" + organizationID.replace("'", "''") + "'))");
        }
        return mainQueryWhereClause;
    }

    private static String getSortOrderQuery(CustomerSortOptions customerSortOptions) {

        String orderQueryPart = " order by ";

        String ascDesc = para(customerSortOptions);

        // sortBy indexes CustomerSortOptions.fieldsCustomerObjective and must be within its
        // bounds. The direction word follows the column name.
        orderQueryPart += (CustomerSortOptions.fieldsCustomerObjective[customerSortOptions.sortBy] + ascDesc);

        return orderQueryPart;
    }

    private static String para(CustomerSortOptions customerSortOptions) {
        return customerSortOptions.sortDirection == 0 ? " asc " : " desc ";
    }

}
