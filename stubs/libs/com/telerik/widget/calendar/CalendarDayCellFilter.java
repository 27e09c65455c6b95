// Stand-in for Telerik UI for Android's CalendarDayCellFilter: which day cells a
// CalendarDayCellStyle applies to. Every condition that is set must hold.
package com.telerik.widget.calendar;

import com.telerik.android.common.Function;

import java.util.Calendar;

public class CalendarDayCellFilter {

    private Boolean isWeekend;
    private Boolean isToday;
    private Function<CalendarCell, Boolean> custom;

    public CalendarDayCellFilter() {
    }

    public void setIsWeekend(Boolean isWeekend) {
        this.isWeekend = isWeekend;
    }

    public Boolean getIsWeekend() {
        return isWeekend;
    }

    public void setIsToday(Boolean isToday) {
        this.isToday = isToday;
    }

    public Boolean getIsToday() {
        return isToday;
    }

    public void setCustom(Function<CalendarCell, Boolean> custom) {
        this.custom = custom;
    }

    public Function<CalendarCell, Boolean> getCustom() {
        return custom;
    }

    /** Whether the cell passes the filter; calendar gives the week and today's date. */
    public boolean matches(CalendarDayCell cell, Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.setTimeInMillis(cell.getDate());
        if (isWeekend != null) {
            int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
            boolean weekend = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
            if (weekend != isWeekend) {
                return false;
            }
        }
        if (isToday != null) {
            boolean today = CalendarTools.getDateStart(cell.getDate()) == CalendarTools.getDateStart(System.currentTimeMillis());
            if (today != isToday) {
                return false;
            }
        }
        if (custom != null) {
            Boolean result = custom.apply(cell);
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }
}
