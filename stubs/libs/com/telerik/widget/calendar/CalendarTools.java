// Stand-in for Telerik UI for Android's CalendarTools: date arithmetic on a shared work calendar
// (the private static workCalendar, whose first day of week callers may change by reflection).
package com.telerik.widget.calendar;

import java.util.Calendar;

public final class CalendarTools {

    private static Calendar workCalendar = Calendar.getInstance();

    private CalendarTools() {
    }

    /** The start (00:00 local time) of the day holding the given instant. */
    public static long getDateStart(long date) {
        synchronized (CalendarTools.class) {
            workCalendar.setTimeInMillis(date);
            workCalendar.set(Calendar.HOUR_OF_DAY, 0);
            workCalendar.set(Calendar.MINUTE, 0);
            workCalendar.set(Calendar.SECOND, 0);
            workCalendar.set(Calendar.MILLISECOND, 0);
            return workCalendar.getTimeInMillis();
        }
    }

    /** The start of the day after the one holding the given instant. */
    public static long getNextDayStart(long date) {
        synchronized (CalendarTools.class) {
            workCalendar.setTimeInMillis(getDateStart(date));
            workCalendar.add(Calendar.DATE, 1);
            return workCalendar.getTimeInMillis();
        }
    }
}
