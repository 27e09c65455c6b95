package com.caltabex.pharmatool.interfaces;

import com.caltabex.pharmatool.activities.DailyReportFilterOptions;

/**
 * The daily report, as the filter dialog sees it.
 */
public interface DailyReportFilterInterface {

    /**
     * The filter options were changed; reload with them.
     */
    void applyFilter();

    /**
     * Go back to the default options and reload.
     */
    void clearFilter();

    /**
     * The options the report is filtered by, which the dialog edits.
     */
    DailyReportFilterOptions getFilterOptions();
}
