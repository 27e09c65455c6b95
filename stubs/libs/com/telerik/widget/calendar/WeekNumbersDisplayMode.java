// Stand-in for Telerik UI for Android's RadCalendarView enum WeekNumbersDisplayMode: where week numbers are shown.
package com.telerik.widget.calendar;

public enum WeekNumbersDisplayMode {
    None, Inline, Block
}
