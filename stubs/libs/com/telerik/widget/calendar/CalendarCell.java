// Stand-in for Telerik UI for Android's CalendarCell: one cell of a RadCalendarView.
package com.telerik.widget.calendar;

public class CalendarCell {

    private final long date;

    public CalendarCell(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setBackgroundColor(int color, int pressedColor) {
    }
}
