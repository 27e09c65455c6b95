/*
 * Builds a raw SELECT on VW_EmployeeRequest from the filter and sort options and maps the rows to
 * VW_EmployeeRequest objects. getWhereClause adds one condition for each filter that is set, and
 * getSortOrderQuery appends the ordering. The cursor is converted to a list before the adapter is
 * closed.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeRequest;
import com.caltabex.pharmatool.EmployeeRequests.EmployeeReqFilterOptions;
import com.caltabex.pharmatool.EmployeeRequests.EmployeeReqSortOptions;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;

public class EmployeeRequestDAL {
	/**
	 * sortOptions must not be null, because getSortOrderQuery reads its fields. filterOptions may
	 * be null, which produces no WHERE clause.
	 */
	public static ArrayList<VW_EmployeeRequest> getAllEmployeeReq(
			EmployeeReqSortOptions sortOptions,
			EmployeeReqFilterOptions filterOptions) {

		String sqlQuery = "select * from VW_EmployeeRequest "
				+ getWhereClause(filterOptions) + getSortOrderQuery(sortOptions);

		Cursor curEntrys = DBAdapter.getDatabase().rawQuery(sqlQuery, null);
		Log.i("resssss", sqlQuery);
		// The list is built before DBAdapter is closed, so the cursor's rows are read first.
		SmartList<VW_EmployeeRequest> result = EntObject.cursorToList(curEntrys,
				VW_EmployeeRequest.class);

		DBAdapter.getInstance().close();

		return result;
	}

	/**
	 * Each condition is prefixed with " where " until the text contains "where", and with " and "
	 * after that. For example, with only a type of 7 and an approval status of 1 set, the result
	 * is, apart from spacing, " where FK_TypeID = 7 and ApprovalStatus = 1". Dates go through
	 * DateUtil.formatDBDate and are compared by day using date().
	 */
	private static String getWhereClause(EmployeeReqFilterOptions filterOptions) {
		String whereClause = "";

		if (filterOptions == null)
			return "";

		if (filterOptions.description != null
				&& !filterOptions.description.isEmpty()) {
			
			// quotes are doubled so the text stays inside the SQL literal
			whereClause = " where RequestDescription like '%"
					+ filterOptions.description.replace("'", "''") + "%' ";
		}

	
		String condition = (whereClause.contains("where") ? " and " : " where ");
		if (filterOptions.typeLookup != null) {
			whereClause += condition + "  FK_TypeID = "
					+ filterOptions.typeLookup.TypeID;
		}

		condition = (whereClause.contains("where") ? " and " : " where ");
		if (filterOptions.reqDateFrom != null) {
			whereClause += condition + " date(DateAdded) >= date('"
					+ DateUtil.formatDBDate(filterOptions.reqDateFrom) + "')";
		}

		condition = (whereClause.contains("where") ? " and " : " where ");
		if (filterOptions.reqDateTo != null) {
			whereClause += condition + " date(DateAdded) <= date('"
					+ DateUtil.formatDBDate(filterOptions.reqDateTo) + "')";
		}

		condition = (whereClause.contains("where") ? " and " : " where ");
		if (filterOptions.targetDelviryDateFrom != null) {
			whereClause += condition + " date(TargetDate) >= date('"
					+ DateUtil.formatDBDate(filterOptions.targetDelviryDateFrom)
					+ "')";
		}

		condition = (whereClause.contains("where") ? " and " : " where ");
		if (filterOptions.targetDelviryDateTo != null) {
			whereClause += condition + " date(TargetDate) <= date('"
					+ DateUtil.formatDBDate(filterOptions.targetDelviryDateTo)
					+ "')";
		}

		condition = (whereClause.contains("where") ? " and " : " where ");
		if (filterOptions.approvalStatus != null) {
			whereClause += condition + " ApprovalStatus = "
					+ filterOptions.approvalStatus;
		}

		return whereClause;
	}

	/**
	 * A sortDirection of 0 sorts ascending and any other value sorts descending. sortBy indexes
	 * EmployeeReqSortOptions.fields, so it must be a valid index into that array. For example,
	 * sortBy 1 with direction 1 gives " order by " + fields[1] + " desc ".
	 */
	private static String getSortOrderQuery(EmployeeReqSortOptions sortOptions) {
		String sortQuery;
		String orderDir = sortOptions.sortDirection == 0 ? " asc "
				: " desc ";

		sortQuery = " order by "
				+ EmployeeReqSortOptions.fields[sortOptions.sortBy] + orderDir;

		return sortQuery;
	}
}
