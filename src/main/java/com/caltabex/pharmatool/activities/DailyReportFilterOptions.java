/*
 * Holds the daily report filter state shared with the filter dialog: chosen ids, where -1 means no
 * filter; the spinner rows to reselect; and a date range that starts at the current period's start
 * and ends today. The employee filter starts as the signed-in employee, because the later
 * assignment replaces -1.
 */
package com.caltabex.pharmatool.activities;

import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.Date;

public class DailyReportFilterOptions {

    public int sortBy;
    public int readStatus;
    public int sortByDirection;
    public int userPositionSpinner;
    public Integer EmployeeId;
    public Integer visitType;
    public Integer visitStatus;
    public Integer customerType;
    public Integer planningStatus;

    public Integer EmployeeIdPos ;
    public Integer visitTypePos ;
    public Integer visitStatusPos ;
    public Integer customerTypePos ;
    public Integer planningStatusPos ;
    public Date fromDate = null, toDate = null;

    public String senderName, subject, body;
    public Integer user;
    public DailyReportFilterOptions(){
        sortBy = 0;
        readStatus = 0;
        sortByDirection = 0;
        userPositionSpinner=0;
        EmployeeId=-1;
        visitType=-1;
        visitStatus=-1;
        customerType=-1;
        planningStatus=-1;
        // A position of -1 tells the dialog to select the signed-in employee's row on its first
        // open; the other positions start at row 0.
        EmployeeIdPos=-1;
        visitTypePos=0;
        visitStatusPos=0;
        customerTypePos=0;
        planningStatusPos=0;
        fromDate= PeriodDAL.getCurrentPeriod().FromDate;
        toDate= DateUtil.getCurrentDate();
        EmployeeId = SystemUserDAL.getEmployeeID();
    }
}
