package com.caltabex.pharmatool.interfaces;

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
}
