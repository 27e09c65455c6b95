// Stand-in for Telerik UI for Android's RadCalendarView enum CalendarSelectionMode: how dates are selected.
package com.telerik.widget.calendar;

public enum CalendarSelectionMode {
    None, Single, Multiple, Range
}
