// Stand-in for Telerik UI for Android's RadCalendarView enum ScrollMode: how the calendar scrolls between periods.
package com.telerik.widget.calendar;

public enum ScrollMode {
    None, Plain, Freeze, Overlap, Stack, Combo
}
