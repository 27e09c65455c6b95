/*
 * Loads customer requests from the VW_CustomerRequest view in the same three steps as the comment
 * and objective loaders. A role index picks the scope column, a where clause and an order-by
 * clause are generated as SQL text, and the query result is mapped to view objects before the
 * shared adapter is closed. Requests add filters on budgetary cost and on whether the customer
 * made the request. The clinic is scoped with a nullable-clinic test inside a parenthesis instead
 * of a nested or.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.util.Log;

import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerReqFilterOptions;
import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerSortOptions;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequest;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;

public class CustomerRequestDAL {

    public static ArrayList<VW_CustomerRequest> getCustomerRequests(CustomerSortOptions customerSortOptions, CustomerReqFilterOptions customerReqFilterOptions,
                                                                    String id, Integer doctorClinicId, int userRoleIndex) {

        // Role index 0 and 1 use FK_CallID, 2 uses FK_DoctorID plus the clinic, 3 uses
        // FK_OrganizationID and 5 applies no scope. Every other index gives an empty list.
        switch (userRoleIndex) {

            case 0:
                return getAllCustomerRequestsInnerUse(customerSortOptions, customerReqFilterOptions, "FK_CallID", id, null);

            case 1:
                return getAllCustomerRequestsInnerUse(customerSortOptions, customerReqFilterOptions, "FK_CallID", id, null);

            case 2:
                return getAllCustomerRequestsInnerUse(customerSortOptions, customerReqFilterOptions, "FK_DoctorID", id, doctorClinicId);

            case 3:
                return getAllCustomerRequestsInnerUse(customerSortOptions, customerReqFilterOptions, "FK_OrganizationID", id, null);

            case 5:
                return getAllCustomerRequestsInnerUse(customerSortOptions, customerReqFilterOptions, null, null, null);

            default:
                return new ArrayList<>();
        }
    }

    /**
     * customerRequestID receives the scope column name and customerRequestedID the value it must
     * match. They are passed on as centerID and organizationID.
     */
    private static ArrayList<VW_CustomerRequest> getAllCustomerRequestsInnerUse(CustomerSortOptions customerSortOptions, CustomerReqFilterOptions customerReqFilterOptions, String customerRequestID, String customerRequestedID, Integer doctorClinicId) {

        String mainQueryText = "select * from " +  "VW_CustomerRequest " + getWhereClause(customerReqFilterOptions, customerRequestID, customerRequestedID, doctorClinicId) + getSortOrderQuery(customerSortOptions);

        Cursor cursor = DBAdapter.getDatabase().rawQuery(mainQueryText, null);

        Log.i("resssss", mainQueryText);
        SmartList<VW_CustomerRequest> questions = EntObject.cursorToList(cursor, VW_CustomerRequest.class);

        // The list is built from the cursor before the adapter is closed.
        DBAdapter.getInstance().close();

        return questions;
    }

    private static String getWhereClause(CustomerReqFilterOptions customerReqFilterOptions, String centerID, String organizationID, Integer clinicID) {

        String mainQueryWhereClause = "";

        // With no filter object the where clause is empty, and the role scope is dropped with it.
        if (customerReqFilterOptions == null)
            return "";

        // single quotes are doubled so the text stays inside the SQL literal
        if (customerReqFilterOptions.description != null && !customerReqFilterOptions.description.isEmpty())
            mainQueryWhereClause = " where " + "RequestDescription" + " like '%" + customerReqFilterOptions.description.replace("'", "''") + "%' ";

        String Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (customerReqFilterOptions.typeLookup != null)
            mainQueryWhereClause += (Symbol + "  FK_TypeID" + " = " + customerReqFilterOptions.typeLookup.TypeID);


    // Cost

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";


        // The cost is matched for exact equality, written into the SQL through its string form.
        if (customerReqFilterOptions.budgetryCost != null)
            mainQueryWhereClause += (Symbol + " BudgetaryCost" + " = " + customerReqFilterOptions.budgetryCost + " ");

    // IsRequested

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // The Boolean is written as 1 for true and 0 for false; null leaves the filter off.
        if (customerReqFilterOptions.isRequestedByCustomer != null)
            mainQueryWhereClause += (Symbol + " RequestedByCustomer" + " = " + (customerReqFilterOptions.isRequestedByCustomer ? "1" : "0") + " ");


    // From Date
        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // The DateAdded bounds compare by calendar day through SQLite date(), and both ends are
        // inclusive.
        if (customerReqFilterOptions.reqDateFrom != null)
            mainQueryWhereClause += (Symbol + " date(DateAdded) >= date('" + DateUtil.formatDBDate(customerReqFilterOptions.reqDateFrom) + "')");


    // To Date
        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (customerReqFilterOptions.reqDateTo != null)
            mainQueryWhereClause += (Symbol + " date(DateAdded) <= date('" + DateUtil.formatDBDate(customerReqFilterOptions.reqDateTo) + "')");

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // The TargetDate bounds work the same way and can be combined with the DateAdded bounds.
        if (customerReqFilterOptions.targetDelviryDateFrom != null)
            mainQueryWhereClause += (Symbol + " date(TargetDate) >= date('" + DateUtil.formatDBDate(customerReqFilterOptions.targetDelviryDateFrom) + "')");


        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (customerReqFilterOptions.targetDelviryDateTo != null)
            mainQueryWhereClause += (Symbol + " date(TargetDate) <= date('" + DateUtil.formatDBDate(customerReqFilterOptions.targetDelviryDateTo) + "')");

        //approvalstatus

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // approvalStatus is compared unquoted against ApprovalStatus.
        if (customerReqFilterOptions.approvalStatus != null)
            mainQueryWhereClause += (Symbol + " ApprovalStatus" + " = " + customerReqFilterOptions.approvalStatus);

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // The scope column is matched to the quoted ID, with single quotes in the ID doubled.
        if (organizationID != null) {
            mainQueryWhereClause += (Symbol + " " + centerID + "  = '" + organizationID.replace("'", "''") + "'");
        }

        // With ID 'x' and clinic 7 the clause reads "col = 'x' and ( FK_DoctorClinicID is null or
        // FK_DoctorClinicID = '7')".
        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (clinicID != null && organizationID != null) {
            mainQueryWhereClause += (Symbol + "( FK_DoctorClinicID  is null or FK_DoctorClinicID  = '" + clinicID + "')");
        }

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // When only a clinic is known, rows must match it exactly; rows without a clinic are not
        // included in this case.
        if (clinicID != null && organizationID == null) {
            mainQueryWhereClause += (Symbol + " FK_DoctorClinicID  = '" + clinicID + "'");
        }
        return mainQueryWhereClause;
    }

    private static String getSortOrderQuery(CustomerSortOptions customerSortOptions) {

        String orderQueryPart = " order by ";

        String ascDesc = para(customerSortOptions);

        // sortBy must index CustomerSortOptions.fieldsCustomerReq; a value past its end throws
        // ArrayIndexOutOfBoundsException.
        orderQueryPart += (CustomerSortOptions.fieldsCustomerReq[customerSortOptions.sortBy] + ascDesc);

        return orderQueryPart;
    }

    private static String para(CustomerSortOptions customerSortOptions) {
        // 0 sorts ascending, anything else descending.
        return customerSortOptions.sortDirection == 0 ? " asc " : " desc ";
    }

}
