package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.WeekEnd;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WeekEndDAL {

    /**
     * The weekend days; WeekEndDay holds a Calendar.DAY_OF_WEEK value (1 Sunday to 7 Saturday).
     */
    public static SmartList<WeekEnd> getAllWeekEnds() {
        return new WeekEnd().loadAll("WeekEndDay");
    }

    /**
     * Counts the weekend days among the days the whole day difference of the two dates spans,
     * starting at startDate, the same days HolidayDAL counts.
     */
    public static Long getNoOfWeekendsBetweenTwoDates(Date startDate, Date endDate) {
        TimeZone timeZone = TimeZone.getDefault();
        long days = TimeUnit.DAYS.convert((endDate.getTime() + timeZone.getOffset(endDate.getTime()))
                - (startDate.getTime() + timeZone.getOffset(startDate.getTime())), TimeUnit.MILLISECONDS);
        HashSet<Integer> weekEndDays = new HashSet<>();
        for (WeekEnd weekEnd : getAllWeekEnds())
            weekEndDays.add(weekEnd.WeekEndDay);

        Calendar day = Calendar.getInstance();
        day.setTime(startDate);
        long count = 0;
        for (long i = 0; i < days; i++) {
            if (weekEndDays.contains(day.get(Calendar.DAY_OF_WEEK)))
                count++;
            day.add(Calendar.DATE, 1);
        }
        return count;
    }
}
