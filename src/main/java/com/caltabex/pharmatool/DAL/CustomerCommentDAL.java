/*
 * Loads customer comments from the VW_CustomerComment view, limited to the record that the user
 * role points at. getCustomerComments maps the role index to a key column. getAllCommentsInnerUse
 * joins a generated where clause and an order-by clause into raw SQL, runs it, turns the cursor
 * rows into view objects and closes the shared database adapter. Filter values, the scope ID and
 * the clinic are written into the SQL text and not bound, so single quotes in text values are
 * doubled.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.util.Log;

import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerCommentFilterOptions;
import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerSortOptions;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerComment;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;

public class CustomerCommentDAL {

    /**
     * Roles 0 and 1 scope by FK_CallID, role 2 by FK_DoctorID plus the doctor's clinic, and role 3
     * by FK_OrganizationID. Any other index returns an empty list without touching the database.
     * ID is the value compared with that column.
     */
    public static ArrayList<VW_CustomerComment> getCustomerComments(CustomerSortOptions sortOptions, CustomerCommentFilterOptions customerCommentFilterOptions,
                                                                    String ID, Integer doctoClinicId, int userRoleIndex) {

        switch (userRoleIndex) {

            case 0:
                return getAllCommentsInnerUse(sortOptions, customerCommentFilterOptions, "FK_CallID", ID, null);

            case 1:
                return getAllCommentsInnerUse(sortOptions, customerCommentFilterOptions, "FK_CallID", ID, null);

            case 2:
                return getAllCommentsInnerUse(sortOptions, customerCommentFilterOptions, "FK_DoctorID", ID, doctoClinicId);

            case 3:
                return getAllCommentsInnerUse(sortOptions, customerCommentFilterOptions, "FK_OrganizationID", ID, null);

            default:
                return new ArrayList<>();
        }
    }

    // get all customer comments
    public static ArrayList<VW_CustomerComment> getAllCommentsInnerUse(CustomerSortOptions customerSortOptions, CustomerCommentFilterOptions customerCommentFilterOptions, String centerID, String organizationID, Integer clinicID) {

        // centerID carries the column name and organizationID the value it must equal. The where
        // clause comes first and the order-by part is always appended, so customerSortOptions must
        // not be null.
        String mainQueryText = "select * from " + "VW_CustomerComment " + getWhereClause(customerCommentFilterOptions, centerID, organizationID, clinicID) + getSortOrderQuery(customerSortOptions);

        Cursor cursor = DBAdapter.getDatabase().rawQuery(mainQueryText, null);

        Log.i("resssss", mainQueryText);
        SmartList<VW_CustomerComment> questions = EntObject.cursorToList(cursor, VW_CustomerComment.class);

        // The cursor is fully read into the list before the adapter is closed, so the returned
        // objects stay usable afterwards.
        DBAdapter.getInstance().close();

        return questions;
    }

    private static String getWhereClause(CustomerCommentFilterOptions customerCommentFilterOptions, String centerID, String organizationID, Integer clinicID) {

        String mainQueryWhereClause = "";

        // Without filter options no where clause is built at all, so the ID and clinic scope are
        // not applied either.
        if (customerCommentFilterOptions == null)
            return "";

        // single quotes are doubled so the text stays inside the SQL literal
        if (customerCommentFilterOptions.CommentText != null && !customerCommentFilterOptions.CommentText.isEmpty())
            mainQueryWhereClause = " where " + "CommentText" + " like '%" + customerCommentFilterOptions.CommentText.replace("'", "''") + "%' ";

        // Each condition picks its joiner by checking whether the text built so far contains
        // "where". The first condition present opens the clause and later ones are joined with "
        // and ".
        String Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";


        if (customerCommentFilterOptions.typeLookup != null)
            mainQueryWhereClause += (Symbol + "  FK_TypeID" + " = " + customerCommentFilterOptions.typeLookup.TypeID);

        // From Date
        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // Both sides go through SQLite date(), which drops the time of day, so the bounds compare
        // whole days and include the end days.
        if (customerCommentFilterOptions.reqDateFrom != null)
            mainQueryWhereClause += (Symbol + " date(DateAdded) >= date('" + DateUtil.formatDBDate(customerCommentFilterOptions.reqDateFrom) + "')");

        // To Date
        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (customerCommentFilterOptions.reqDateTo != null)
            mainQueryWhereClause += (Symbol + " date(DateAdded) <= date('" + DateUtil.formatDBDate(customerCommentFilterOptions.reqDateTo) + "')");

        // When both the ID and the clinic are given, this adds "(column = ID and FK_DoctorClinicID
        // = clinic".
        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        if (organizationID != null) {
            mainQueryWhereClause += (Symbol + " (" + centerID + "  = '" + organizationID.replace("'", "''") + "'");
        }

        Symbol = mainQueryWhereClause.contains("where") ? " and " : " where ";

        // The clinic ID is written as a quoted string, e.g. FK_DoctorClinicID = '7'. When an ID
        // condition is present, it lands inside the parenthesis that condition opened.
        if (clinicID != null) {
            mainQueryWhereClause += (Symbol + " FK_DoctorClinicID  = '" + clinicID + "'");
        }

        // This joiner is " or " inside the parenthesis opened with the ID, so clinic-less rows for
        // the same ID are added to the scope only; with ID 'x' and clinic 7 the tail reads "...
        // FK_DoctorClinicID = '7' or ( FK_DoctorClinicID is null and col = 'x'))".
        Symbol = mainQueryWhereClause.contains("where") ? " or " : " where ";

        if (organizationID != null) {
            mainQueryWhereClause += (Symbol + "( FK_DoctorClinicID  is null and " + centerID + "  = '" + organizationID.replace("'", "''") + "'))");
        }

        return mainQueryWhereClause;
    }

    /**
     * Picks the column name at index sortBy of CustomerSortOptions.fieldsCustomerComment, so
     * sortBy must be a valid index of that array or an ArrayIndexOutOfBoundsException is thrown.
     * With sortBy 0 and direction 0 the result is " order by <first column> asc ".
     */
    private static String getSortOrderQuery(CustomerSortOptions customerSortOptions) {

        String orderQueryPart = " order by ";

        String ascDesc = para(customerSortOptions);

        orderQueryPart += (CustomerSortOptions.fieldsCustomerComment[customerSortOptions.sortBy] + ascDesc);

        return orderQueryPart;
    }

    private static String para(CustomerSortOptions customerSortOptions) {
        // Direction 0 means ascending; any other value, negative ones included, means descending.
        return customerSortOptions.sortDirection == 0 ? " asc " : " desc ";
    }

}
