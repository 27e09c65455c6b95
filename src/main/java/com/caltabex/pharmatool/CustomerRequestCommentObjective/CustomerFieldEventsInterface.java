/*
 * Callbacks a customer request, comment or objective screen receives for item actions, saving as
 * draft, and filter and sort changes, with one onApplyFilter overload for each filter options
 * type.
 */
package com.caltabex.pharmatool.CustomerRequestCommentObjective;

public interface CustomerFieldEventsInterface {
    void onCustomerFieldAdded();
    void onCustomerFieldSavedAsDraft();
    void onEditClick(CustomerReqCommentObjectiveModel cm);
    void onDeleteClick(CustomerReqCommentObjectiveModel cm);
    void onCancelClick(CustomerReqCommentObjectiveModel cm);
    void onCompleteButtonClick(CustomerReqCommentObjectiveModel cm);
    void onOpenReqButonClick(CustomerReqCommentObjectiveModel cm);

    /**
     * The overload is chosen at compile time from the declared type of the options argument.
     */
    void onApplyFilter(CustomerReqFilterOptions options);
    void onApplyFilter(CustomerCommentFilterOptions options);
    void onApplyFilter(CustomerObjectiveFilterOptions options);
    void onApplySort(CustomerSortOptions options);
    void onClearSort();
    void onClearFilter();
    void onStatuschanged(int statuschange);
}
