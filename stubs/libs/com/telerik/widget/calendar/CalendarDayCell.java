// Stand-in for Telerik UI for Android's CalendarDayCell: the cell of one day (as opposed to
// title or day-name cells).
package com.telerik.widget.calendar;

public class CalendarDayCell extends CalendarCell {

    public CalendarDayCell(long date) {
        super(date);
    }
}
