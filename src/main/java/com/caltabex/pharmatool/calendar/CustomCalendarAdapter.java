package com.caltabex.pharmatool.calendar;

import com.telerik.widget.calendar.CalendarAdapter;
import com.telerik.widget.calendar.RadCalendarView;

/**
 * Cell adapter of the plan calendar. Cell colours come from the day cell styles and the
 * customization rule that CalendarActivity installs, so the adapter keeps the view's defaults.
 */
public class CustomCalendarAdapter extends CalendarAdapter {

    public CustomCalendarAdapter(RadCalendarView owner) {
        super(owner);
    }
}
