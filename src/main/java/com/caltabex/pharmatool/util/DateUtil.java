/*
 * Converts between Date, Calendar and strings in two kinds of format: a fixed US-locale database
 * form such as "yyyy-MM-dd HH:mm:ss", and display forms that follow the locale of the app's
 * resource configuration. It also puts the date of one value together with the time of another,
 * shifts dates by days or minutes, and compares values by day or by clock time. The formatters in
 * dateFormats are static and shared, so parseDBDate locks each one while parsing; most other
 * formatters are built fresh on every call.
 */
package com.caltabex.pharmatool.util;

import android.widget.DatePicker;

import com.caltabex.pharmatool.MyApplication;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final SimpleDateFormat SIMPLE_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss",
            Locale.US);
    /**
     * parseDBDate tries these in order and takes the first that parses. DateFormat.parse(String)
     * may stop before the end of the text, so "dd/MM/yyyy hh:mm:ss a" must come before
     * "dd/MM/yyyy", and the dash pair likewise, or a full timestamp would lose its time.
     */
    public static final SimpleDateFormat[] dateFormats = new SimpleDateFormat[]{
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US),
            new SimpleDateFormat("dd/MM/yyyy", Locale.US),
            new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.US),
            new SimpleDateFormat("dd-MM-yyyy", Locale.US),
            SIMPLE_TIME_FORMAT, new SimpleDateFormat("HH:mm:ss a", Locale.US)};



    // clears date time. Keep only the date info
    public static Date removeTime(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    /**
     * Moves to day 1 of the same month and keeps the time of day.
     */
    public static Date getMonthFirstDay(Date date){
        Calendar cal = Calendar.getInstance();
        cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * getActualMaximum gives the real length of that month, for example 29 for a leap-year
     * February, so the result never rolls into the next month; the time of day is kept.
     */
    public static Date getMonthLastDay(Date date){
        Calendar cal = Calendar.getInstance();
        cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }


    /**
     * Changes the given calendar in place, unlike removeTime, which returns a new Date.
     */
    public static void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static Calendar dateToCal(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static String formatDBDate(Calendar calendar) {
        return formatDBDate(calendar.getTime());
    }

    public static String formatDBDate(Date date) {
        if (date == null)
            return null;
        return getDBDateFormatter().format(date);
    }

    /**
     * Compares whole days only: an earlier time today gives false, any previous day gives true,
     * and null gives null rather than false.
     */
    public static Boolean isPastDate(Date date) {

        if (date == null)
            return null;
        Date columnDate = DateUtil.removeTime(date);
        Date currentDate = DateUtil.getCurrentDateWithoutTime();

        if (columnDate.getTime() < currentDate.getTime())
            return true;
        else
            return false;
    }

    public static String formatDBDateHours(Date date) {
        if (date == null)
            return null;
        return getDBDateFormatterHours().format(date);
    }

    /**
     * month is 1-based here and is turned into Calendar's 0-based field, so 3 becomes 2; the hour,
     * minute and second come from the current moment, so the result is not midnight.
     */
    public static String formatDBDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        return formatDBDate(cal);
    }

    public static String formatUIDate(Calendar calendar) {
        return formatUIDate(calendar.getTime());
    }

    /**
     * A null date or any other formatting exception yields an empty string instead of an
     * exception.
     */
    public static String formatUIDate(Date date) {
        try {
            return getUIDateFormatter().format(date);
        } catch (Exception e) {
            return "";
        }
    }
    public static String formatUITimePortion(Date date) {
        try {
            return new SimpleDateFormat("HH:mm").format(date);
        } catch (Exception e) {
            return "";
        }
    }
    public static String formatUIDateFull(Date date) {
        try {
            return new SimpleDateFormat("EEE, d MMM yyyy HH:mm").format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatUIDateFullWithNoTime(Date date) {
        try {
            return new SimpleDateFormat("EEE, d MMM yyyy").format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatUIDateForDatabase(Date date) {
        try {
            return getUIDateFormatter().format(date);
        } catch (Exception e) {
            return "";
        }
    }


    public static String formatUIDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        return formatUIDate(cal);
    }

    public static String formatUIDateTime(Calendar cal) {
        return formatUIDateTime(cal.getTime());
    }

    /**
     * Joins the medium date and the short time with one space; it has no catch, so a null date
     * throws.
     */
    public static String formatUIDateTime(Date date) {
        return MessageFormat.format("{0} {1}", getUIDateFormatter().format(date), getUITimeFormatter()
                .format(date));
    }

    public static String formatUIMonth(Date date) {
        return getUIMonthFormatter().format(date);
    }

    public static String formatUITime(Calendar cal) {
        return (cal == null) ? "" : formatUITime(cal.getTime());
    }

    public static String formatUITime(Date date) {
        return (date == null) ? "" : getUITimeFormatter().format(date);
    }
    /**
     * Format the given millisecond into hour:minute:sec format
     *
     * @param duration duration in millisecond
     * */
    public static String convertDurationInMeliSeconds(Integer duration) {

        // Integer division truncates at each step: 3,725,000 ms gives 3725 s, 62 min and 1 h, then
        // the remainders give 2 min and 5 s, printed "1:02:05". Hours are not capped at 24, and a
        // null duration fails on unboxing.
        int seconds = duration / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;

        return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Sets calRet to the day of startDate with the hour, minute and second of endTime, using
     * tempCalendar as scratch, so both passed calendars change. Calendar.set leaves the
     * millisecond field alone, so milliseconds come from startDate.
     */
    public static Calendar getCal(Calendar calRet, Calendar tempCalendar, Date startDate, Date endTime) {
        calRet.setTime(startDate);
        tempCalendar.setTime(endTime);

        calRet.set(calRet.get(Calendar.YEAR), calRet.get(Calendar.MONTH), calRet
                        .get(Calendar.DAY_OF_MONTH), tempCalendar.get(Calendar.HOUR_OF_DAY),
                tempCalendar.get(Calendar.MINUTE), tempCalendar.get(Calendar.SECOND));
        return calRet;
    }

    /**
     * Same as the four-argument form but with fresh calendars, so no caller object changes.
     */
    public static Calendar getCal(Date startDate, Date endTime) {
        Calendar tempCalendar = Calendar.getInstance();
        Calendar calRet = Calendar.getInstance();
        calRet.setTime(startDate);
        tempCalendar.setTime(endTime);

        calRet.set(calRet.get(Calendar.YEAR), calRet.get(Calendar.MONTH), calRet
                        .get(Calendar.DAY_OF_MONTH), tempCalendar.get(Calendar.HOUR_OF_DAY),
                tempCalendar.get(Calendar.MINUTE), tempCalendar.get(Calendar.SECOND));
        return calRet;
    }

    public static Calendar getCal2(Date aDate, Date time) {
        Calendar tempCalendar = Calendar.getInstance();
        Calendar calRet = Calendar.getInstance();
        calRet.setTime(aDate);
        tempCalendar.setTime(time);

        calRet.set(calRet.get(Calendar.YEAR), calRet.get(Calendar.MONTH), calRet
                        .get(Calendar.DAY_OF_MONTH), tempCalendar.get(Calendar.HOUR_OF_DAY),
                tempCalendar.get(Calendar.MINUTE), tempCalendar.get(Calendar.SECOND));
        return calRet;
    }

    /**
     * The argument is used as epoch milliseconds.
     */
    public static Calendar getCalendarInstance(Long seconds) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(seconds);
        return now;
    }


    /**
     * DatePicker months are 0-based like Calendar's, so no adjustment is needed; the time of day
     * stays at the current moment.
     */
    public static Calendar getDateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar;
    }

    public static DateFormat getDBDateFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
    public static DateFormat getDBDateFormatterHours() {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

    /**
     * Formatting and re-parsing drops the milliseconds, so 10:15:30.456 becomes 10:15:30.000.
     */
    public static Date getCurrentDate() {

        DateFormat df = getDBDateFormatter();
        try {
            return df.parse(df.format(new Date()));
        } catch (ParseException e) {
            return null;
        }
    }


    public static Date getCurrentDateWithoutTime() {
        DateFormat df = getDBDateFormatter();
        try {
            return df.parse(df.format(removeTime(new Date())));
        } catch (ParseException e) {
            return null;
        }
    }


    public static DateFormat getUIDateFormatter() {
        return getUIDateFormatter(DateFormat.MEDIUM);
    }

    public static DateFormat getUIDateFormatterFull() {
        return getUIDateFormatterFull(DateFormat.FULL);
    }




    public static DateFormat getUIDateFormatter(int style) {
        return DateFormat.getDateInstance(style, getLocale());
    }

    public static DateFormat getUIDateFormatterFull(int style) {
        return DateFormat.getDateInstance(DateFormat.FULL, getLocale());
    }

    /**
     * The display formatters follow this configuration locale, not the JVM default.
     */
    public static Locale getLocale() {
        return MyApplication.getInstance().getResources().getConfiguration().locale;
    }

    private static SimpleDateFormat getUIMonthFormatter() {
        return new SimpleDateFormat("MMMM yyyy", getLocale());
    }

    public static DateFormat getUITimeFormatter() {
        return DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());
    }

    /**
     * Changes the given Date in place by a fixed 86,400,000 ms, which still fits in an int.
     */
    public static void incrementDay(Date date) {
        date.setTime(date.getTime() + 24 * 60 * 60 * 1000);
    }

    public static Date incrementMinutes(Date date, int min) {
        long time = date.getTime();
        // The long constants make the product long, so large minute counts do not overflow int
        // arithmetic.
        return new Date(time + min * 60L * 1000L);
    }

    public static Date decrementMinutes(Date date, int min) {
        long time = date.getTime();
        return new Date(time - min * 60L * 1000L);
    }

    /**
     * Null or blank input gives null, and so does text that no pattern in dateFormats accepts.
     */
    public static Date parseDBDate(String datestr) {
        if (datestr == null || datestr.trim().length() == 0) {
            return null;
        }

        for (SimpleDateFormat dateFormat : dateFormats) {
            // day-first text is not yyyy-MM-dd, which the lenient first pattern would still take
            if (dateFormat == dateFormats[0] && datestr.indexOf('-') != 4) continue;
            try {
                // SimpleDateFormat keeps parse state in the instance, and these instances are
                // static and shared.
                synchronized (dateFormat) {
                    return dateFormat.parse(datestr);
                }
            } catch (Exception e) {
                // not in this format, try the next one
            }
        }
        return null;

    }

    /**
     * Setting AM with HOUR 0 reaches midnight through the 12-hour fields, the same instant
     * clearTime produces.
     */
    public static void moveToDayStart(Calendar date) {
        date.set(Calendar.AM_PM, Calendar.AM);
        date.set(Calendar.HOUR, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }

    public static Date parseDBDate(String datestr, SimpleDateFormat dateFormat) {
        if (datestr == null || datestr.trim().length() == 0) {
            return null;
        }

        try {
            return dateFormat.parse(datestr);
        } catch (ParseException e) {
            // unparsable input yields null
        }
        return null;
    }

    /**
     * Null or blank gives null, text that does not match the locale's medium date format throws
     * ParseException, and the parsed time of day is midnight.
     */
    public static Calendar parseUIDateToCalendar(String datestr) throws ParseException {
        Calendar c = Calendar.getInstance();
        if (datestr == null || datestr.trim().length() == 0) {
            return null;
        }

        c.setTime(getUIDateFormatter().parse(datestr));
        return c;

    }

    public static Date parseStringToDate(String datestr) throws ParseException {

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return format.parse(datestr);


    }

    /**
     * Any failure, including null input, becomes null, so the declared ParseException never leaves
     * this method.
     */
    public static Date parseUIDateToDate(String datestr) throws ParseException {
        try {
            return getUIDateFormatter().parse(datestr);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Date parseUIDateToDateFull(String datestr) throws ParseException {
        return getUIDateFormatterFull().parse(datestr);
    }

    public static boolean sameDay(Calendar c1, Calendar c2) {
        // need to clone these since calendar entries may be set to different
        // times depending on construction and passing by reference would cause
        // these modifications to be applied to these objects.
        c1 = (Calendar) c1.clone();
        c2 = (Calendar) c2.clone();
        DateUtil.clearTime(c1);
        DateUtil.clearTime(c2);
        // Neither being before the other means the cleared instants are equal, that is, the same
        // day.
        return !c1.before(c2) && !c2.before(c1);
    }

    /**
     * The times are cleared here and again inside sameDay(Calendar, Calendar), which works on
     * clones.
     */
    public static boolean sameDay(Date d1, Date d2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);
        DateUtil.clearTime(cal1);
        DateUtil.clearTime(cal2);
        return DateUtil.sameDay(cal1, cal2);
    }

    /**
     * Compares hour and minute only, so seconds and the date are ignored: 10:15:59 on one day
     * matches 10:15:00 on another.
     */
    public static boolean sameTime(Calendar c1, Calendar c2) {
        return c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)
                && c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE);
    }


    public static boolean sameTime(Date d1, Date d2) {

        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);
        return DateUtil.sameTime(cal1, cal2);
    }

    public static boolean differentTime(Date d1, Date d2) {
        return !sameTime(d1, d2);
    }

    /**
     * Zero-padded 24-hour strings sort in clock order, so comparing the text compares time of day
     * and ignores the date: "09:05:00.000" is before "13:00:00.000", and equal times give false.
     */
    public static boolean timeIsBefore(Date d1, Date d2) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        String time1 = f.format(d1);
        String time2 = f.format(d2);
        int compare = time1.compareTo(time2);
        if (compare < 0) {
            return true;
        } else {
            return false;
        }
    }

    public static Calendar toCal(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        } else {
            cal = null;
        }
        return cal;
    }

    /**
     * Uses the JVM default locale rather than getLocale().
     */
    public static String toTimeString(Date date) {
        if (date == null)
            return null;
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
        return df.format(date);
    }
}
