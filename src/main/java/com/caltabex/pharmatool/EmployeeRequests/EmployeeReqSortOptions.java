package com.caltabex.pharmatool.EmployeeRequests;

import java.io.Serializable;

/**
 * Sort of the employee request list. sortBy indexes fields (in the order of the
 * EmployeeReqSortFields labels); sortDirection 0 is ascending, anything else descending.
 */
public class EmployeeReqSortOptions implements Serializable {

    public static final String[] fields = {"DateAdded", "TargetDate", "TypeName", "ApprovalStatus"};

    public int sortBy = 0;
    // newest first until the user picks another order
    public int sortDirection = 1;
}
