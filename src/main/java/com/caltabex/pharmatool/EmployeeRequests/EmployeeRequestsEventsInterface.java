/*
 * Callbacks a host implements to react to employee-request screens: row cancel and edit taps, a
 * newly saved request, and applying or clearing filter and sort options.
 */
package com.caltabex.pharmatool.EmployeeRequests;

import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeRequest;

public interface EmployeeRequestsEventsInterface {
    public void onDeleteClick(VW_EmployeeRequest employeeRequest);
    public void onEditClick(VW_EmployeeRequest employeeRequest);
    public void onEmployeeReqAdded();
    public void onApplyFilter(EmployeeReqFilterOptions filterOptions);
    public void onApplySort(EmployeeReqSortOptions filterOptions);
    public void onClearFilter();
    public void onClearSort();
}
