// Stand-in for Telerik UI for Android's CalendarDayCellFilter: which day cells a
// CalendarDayCellStyle applies to. Every condition that is set must hold.
package com.telerik.widget.calendar;

import com.telerik.android.common.Function;

public class CalendarDayCellFilter {

    public CalendarDayCellFilter() {
    }

    public void setIsWeekend(Boolean isWeekend) {
    }

    public void setIsToday(Boolean isToday) {
    }

    public void setCustom(Function<CalendarCell, Boolean> custom) {
    }
}
