package com.caltabex.pharmatool.customerdetails;

import android.util.SparseBooleanArray;

/**
 * Receives the choice made in a selection dialog. The keys of the array are positions in the list
 * the dialog was built from, and a true value means that item is selected.
 */
public interface FilterSelectionHandler {

    void processFilterSelection(SparseBooleanArray selectedSet);

    /**
     * Same as processFilterSelection, with the extra filter value the dialog offers (for the
     * prescription dialog, the chosen clinic ID, or null for all locations).
     */
    void processFilterSelectionEnhanced(SparseBooleanArray selectedSet, String filterValue);
}
