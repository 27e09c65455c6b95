// Stand-in for Telerik UI for Android's CalendarAdapter: the base of the adapters that make a
// RadCalendarView's cells.
package com.telerik.widget.calendar;

public class CalendarAdapter {

    protected final RadCalendarView owner;

    public CalendarAdapter(RadCalendarView owner) {
        this.owner = owner;
    }

    public RadCalendarView getOwner() {
        return owner;
    }
}
