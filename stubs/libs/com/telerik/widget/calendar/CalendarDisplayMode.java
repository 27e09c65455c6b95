// Stand-in for Telerik UI for Android's RadCalendarView enum CalendarDisplayMode: the calendar's display modes.
package com.telerik.widget.calendar;

public enum CalendarDisplayMode {
    Week, Month, Year
}
