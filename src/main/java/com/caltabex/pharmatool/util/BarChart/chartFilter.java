package com.caltabex.pharmatool.util.BarChart;

/**
 * A report screen whose charts follow the employees picked in a multi-check spinner.
 */
public interface chartFilter {

    /**
     * An employee row was checked (true) or unchecked (false); nothing is reloaded yet.
     */
    void optionItemSelected(Boolean checked);

    /**
     * The Apply row was pressed: reload the charts for the checked employees.
     */
    void applyFilter();
}
