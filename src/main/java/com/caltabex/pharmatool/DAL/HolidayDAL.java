package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.Holiday;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class HolidayDAL {

    public static SmartList<Holiday> getAllHolidays() {
        return new Holiday().loadAll("StartDate");
    }

    /**
     * Counts the days of the range that fall in a holiday. The days counted are the ones the whole
     * day difference of the two dates spans, starting at startDate: Oct 4 to Oct 6 looks at Oct 4
     * and Oct 5.
     */
    public static Long getNoOfHolidaysBetweenTwoDates(Date startDate, Date endDate) {
        TimeZone timeZone = TimeZone.getDefault();
        long days = TimeUnit.DAYS.convert((endDate.getTime() + timeZone.getOffset(endDate.getTime()))
                - (startDate.getTime() + timeZone.getOffset(startDate.getTime())), TimeUnit.MILLISECONDS);
        SmartList<Holiday> holidays = new Holiday().loadByQuery("date(StartDate) <= date(?) AND date(EndDate) >= date(?)",
                new Object[]{DateUtil.formatDBDate(endDate), DateUtil.formatDBDate(startDate)});

        Calendar day = Calendar.getInstance();
        day.setTime(startDate);
        DateUtil.clearTime(day);
        long count = 0;
        for (long i = 0; i < days; i++) {
            for (Holiday holiday : holidays) {
                if (isInHoliday(day, holiday)) {
                    count++;
                    break;
                }
            }
            day.add(Calendar.DATE, 1);
        }
        return count;
    }

    private static boolean isInHoliday(Calendar day, Holiday holiday) {
        Calendar from = Calendar.getInstance();
        from.setTime(holiday.StartDate);
        DateUtil.clearTime(from);
        Calendar to = Calendar.getInstance();
        to.setTime(holiday.EndDate);
        DateUtil.clearTime(to);
        return !day.before(from) && !day.after(to);
    }
}
