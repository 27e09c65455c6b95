/*
 * Static helpers that read the Shift table and related schedule data for the current employee's
 * calendar. They answer four kinds of question: whether a time range lies inside a shift, which
 * out-of-shift ranges to draw as grey events, how many days lie between two dates once weekends or
 * holidays are removed, and where the next free slot is. Most slot searches start from
 * getAllShiftsOrderedByTime, which rewrites the date part of every stored StartTime and then loads
 * the shifts sorted by StartTime. Each search then combines the shift times with the requested
 * date through DateUtil.getCal2 and steps forward by slotDuration minutes until EmployeeLeaveDAL
 * and CallPlanDAL report no clash. getNextAvailableHour also reads and writes the static
 * CalendarDetailsActivity.availableSlot, so successive calls continue from the slot after the last
 * one returned.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.AvailableSlot;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.OutOfShift;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_NFASlot;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.calendar.CalendarDetailsActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ShiftDAL {
    /**
     * Length in minutes of one slot; getEndTime and every slot-search loop advance by this value,
     * while getDatesDifference, the event length in getOutOfShiftSlots and the slot cached by
     * getNextAvailableHour use a literal 30.
     */
    public static int slotDuration = 30;

    /**
     * Returns false only when some shift, combined with currentDate, starts strictly before
     * startTime and ends strictly after endTime. A range that touches a shift boundary, e.g.
     * 09:00-09:30 against a 09:00-17:00 shift, counts as out of shift unless another shift covers
     * it. With no shifts it returns true.
     */
    public static boolean isOutOfShift(Date currentDate, Date startTime, Date endTime) {
        ArrayList<Shift> shiftList = getAllShiftsOrderedByTime();
        for (Shift shift : shiftList) {
            // The loaded Shift objects are overwritten in place so that both bounds are built from
            // currentDate before the comparison.
            shift.StartTime = DateUtil.getCal2(currentDate, shift.StartTime).getTime();
            shift.EndTime = DateUtil.getCal2(currentDate, shift.EndTime).getTime();
            if (shift.StartTime.before(startTime) && shift.EndTime.after(endTime))
                return false;
        }

        return true;
    }

    /**
     * Builds one grey calendar event per stored OutOfShift range. A range is skipped when it lies
     * strictly inside an NFA slot of the current employee on that day (see
     * checkConflictsNfaandEmptySlots).
     */
    public static ArrayList<CalendarDetailsActivity.Event> getOutOfShiftSlots(Date currentDate) {
        ArrayList<CalendarDetailsActivity.Event> list = new ArrayList<>();
        OutOfShift outOfShift = new OutOfShift();

        ArrayList<OutOfShift> shiftList = outOfShift.loadAll();
        for (OutOfShift shift : shiftList) {
            Date startD = DateUtil.getCal2(currentDate, shift.From).getTime();
            Date endD = DateUtil.getCal2(currentDate, shift.To).getTime();
            Calendar startTimeCal = Calendar.getInstance();
            startTimeCal.setTime(startD);

            // The number of 30-minute steps, capped at 48. A To that is earlier than From, or is
            // not on From's 30-minute grid, yields 48.
            int diff =getDatesDifference(startD, endD);

            if (checkConflictsNfaandEmptySlots(currentDate, startD, endD)==false) {
                // Event length is steps times 30 minutes, so a 13:00-14:30 range gives diff 3 and
                // a 90-minute event starting at hour 13, minute 0.
                CalendarDetailsActivity.Event  event =  new CalendarDetailsActivity.Event("", "", startTimeCal.get(Calendar.HOUR_OF_DAY), startTimeCal.get(Calendar.MINUTE), diff * 30, R.color.LightGrey, null, startTimeCal.getTime(), -1, 0, null, 5);

                list.add(event);
            }
        }

        return list;
    }

    /**
     * Day count between two dates, optionally reduced by weekend counts from WeekEndDAL and
     * holiday counts from HolidayDAL.
     */
    public static Long getNoOfDaysCustomizedForPharmaBetweenTwoDates(Date startDate, Date endDate, boolean isCountFestivaldays, boolean isCountWeekends) {
        //Calculate difference between the two dates ex Oct 4 - Oct 6 = 2 days
        TimeZone timeZone = TimeZone.getDefault();
        // Each instant is shifted by its own default-zone offset before subtracting, so a
        // daylight-saving change between the dates does not lose an hour. TimeUnit.convert
        // truncates, so 4 Oct 00:00 to 6 Oct 23:00 gives 2.
        Long regularDateDiff = TimeUnit.DAYS.convert((endDate.getTime() + timeZone.getOffset(endDate.getTime()))
                - (startDate.getTime() + timeZone.getOffset(startDate.getTime())), TimeUnit.MILLISECONDS);
        Long publicHolidaysBetweenDates = Long.valueOf(0L);
        Long weekendsBetweenDates = Long.valueOf(0L);

        // If ALL weekends and festivals are included in calculation return the regular date difference
        if (isCountFestivaldays && isCountWeekends)
            return regularDateDiff;

            // If no holidays or weekends included get counts for both holidays and weekends and take off them all
        else if (!isCountWeekends && !isCountFestivaldays) {
            weekendsBetweenDates = WeekEndDAL.getNoOfWeekendsBetweenTwoDates(startDate, endDate);
            publicHolidaysBetweenDates = HolidayDAL.getNoOfHolidaysBetweenTwoDates(startDate, endDate);
            return regularDateDiff - publicHolidaysBetweenDates - weekendsBetweenDates;
        }

        // If ALL weekends are NOT included in calculation take off weekends from regular date difference
        else if (!isCountWeekends) {
            weekendsBetweenDates = WeekEndDAL.getNoOfWeekendsBetweenTwoDates(startDate, endDate);
            return regularDateDiff - weekendsBetweenDates;
        }

        // Reached only when weekends are counted but holidays are not.
        publicHolidaysBetweenDates = HolidayDAL.getNoOfHolidaysBetweenTwoDates(startDate, endDate);
        return regularDateDiff - publicHolidaysBetweenDates;
    }

    /**
     * Counts shifts whose StartTime is at or after the given shift's, including that shift. With
     * shifts at 08:00, 12:00 and 16:00 and the 12:00 id it returns 2. An unknown or null id makes
     * the subquery NULL and the count 0. The text comparison includes the date part, which
     * getAllShiftsOrderedByTime makes equal across all rows.
     */
    public static int getShiftsCountAfter(Integer shiftID) {
        String sql = " select count(*) from Shift where StartTime >=  (SELECT StartTime from Shift where ShiftID = " + shiftID + ")";
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), sql, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }

    /**
     * Mirror of getShiftsCountAfter: counts shifts starting at or before the given one, the shift
     * itself included; the shared connection is closed afterwards.
     */
    public static int getShiftsCountBefore(Integer shiftID) {
        String sql = " select count(*) from Shift where StartTime <= (SELECT StartTime from Shift where ShiftID = " + shiftID + ")";
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), sql, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }

    /**
     * Inclusive count of shifts between the two start times. If lastShiftID starts earlier than
     * firstShiftID, the BETWEEN bounds are reversed and the count is 0.
     */
    public static int getshiftsCount(Integer firstShiftID, Integer lastShiftID) {
        String sql = " select count(*) from Shift where StartTime BETWEEN (SELECT StartTime from Shift where ShiftID = " + firstShiftID + ") and (SELECT StartTime from Shift where ShiftID = " + lastShiftID + ")";
        long count = DatabaseUtils.longForQuery(DBAdapter.getDatabase(), sql, null);
        DBAdapter.getInstance().close();
        return (int) count;
    }

    //get number of 30 minute steps between the two dates (at most 48)
    public static int getDatesDifference(Date fromDate, Date toDate) {
        // Steps fromDate forward by 30 minutes until it equals toDate exactly, so equal dates give
        // 0 and 09:00 to 10:30 gives 3.
        int count = 0;
        while (fromDate.getTime() != toDate.getTime()) {
            if (count>=48) break;
            count  = count + 1;
            Calendar current = Calendar.getInstance();
            current.setTime(fromDate);
            fromDate = DateUtil.incrementMinutes(fromDate, 30);
        }
        return count;
    }
    /**
     * Returns true when an NFA slot of Globals.currentEmployeeId on startDate's day, with Status
     * other than 3 or 4, strictly contains fromDate..toDate. A slot that shares either boundary
     * with the range does not count.
     */
    public static boolean checkConflictsNfaandEmptySlots(Date startDate,Date fromDate, Date toDate) {
        VW_NFASlot nfaSlot = new VW_NFASlot();
        // SQLite date() is applied to both sides, so only the calendar day of startDate matters.
        ArrayList<VW_NFASlot> sList = nfaSlot.loadByQuery("Status not in (3,4) AND date(DayInBetween) = date('" + DateUtil.formatDBDate(startDate) + "') AND FK_EmployeeID = " + Globals.currentEmployeeId);

        for(VW_NFASlot slot : sList ){
                  if(slot.StartTime.getTime() < fromDate.getTime() && toDate.getTime() < slot.EndTime.getTime()){
                      return true;
                  }
        }

        return false;
    }
    public static ArrayList<Shift> getAllShiftNames() {
        Shift shift = new Shift();
        return shift.loadAllNamesOnly();
    }

    /**
     * Same query as getAllShiftsByTime: every shift ordered by StartTime.
     */
    public static ArrayList<Shift> getAllShifts() {
        Shift shift = new Shift();
        return shift.loadAll("StartTime");
    }

    public static ArrayList<Shift> getAllShiftsByTime() {
        Shift shift = new Shift();
        return shift.loadAll("StartTime");
    }

    /**
     * Rewrites the date part of every stored StartTime before loading, so that the StartTime
     * ordering and comparisons elsewhere depend only on time of day. EndTime is left as stored.
     */
    public static ArrayList<Shift> getAllShiftsOrderedByTime() {
        SQLiteDatabase db = DBAdapter.getDatabaseForWrite();
        // 'now' in SQLite is UTC, so the date written can differ from the local date near
        // midnight. Each row keeps its own %H:%M:%S.
        db.execSQL("update Shift set StartTime = datetime(strftime('%Y-%m-%d','now')  || ' '||strftime('%H:%M:%S',Shift.StartTime)) ");
        DBAdapter.getInstance().close();
        return getAllShiftsByTime();
    }

    /**
     * Finds the first shift whose time-of-day range contains both date and date plus 30 minutes,
     * comparing HH:MM:SS strings with inclusive bounds. For example, 16:30 matches an 08:00-17:00
     * shift because 17:00 is inside the range. A shift crossing midnight, such as 22:00-06:00,
     * never matches because its start string is greater than its end.
     */
    public static Shift selectCustomShift(Date date) {

        Date startDate = date;
        Date endDate = DateUtil.incrementMinutes(date, 30);
        String startStr = DateUtil.formatDBDate(startDate);
        String endStr = DateUtil.formatDBDate(endDate);

        Shift shift = new Shift();
        Shift foundShift = (Shift) shift.loadByQuery("( strftime('%H:%M:%S','" + startStr + "') between  strftime('%H:%M:%S',Shift.StartTime) and strftime('%H:%M:%S',Shift.EndTime) )  AND ( strftime('%H:%M:%S','" + endStr + "') between  strftime('%H:%M:%S',Shift.StartTime) and strftime('%H:%M:%S',Shift.EndTime)  )").first();
        if (foundShift != null) Log.i("Time Query", foundShift.toString());
        else
            Log.i("Time Query", DateUtil.formatDBDate(date) + " No shift found");

        return foundShift;
    }

    /**
     * Tests only the time of date itself, with inclusive bounds. With no match it returns a new
     * empty Shift instead of null, so a null check does not detect that case.
     */
    public static Shift selectCustomShift2(Date date) {
        Date endDate = DateUtil.incrementMinutes(date, 30);
        String sql = String.format("select * from shift where time('%s') between time(StartTime) and time(EndTime)",
                DateUtil.formatDBDateHours(date));
        SQLiteDatabase db = DBAdapter.getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        SmartList<Shift> shifts = EntObject.cursorToList(cursor, Shift.class);
        Shift shift = new Shift();
        if (shifts != null && shifts.size() > 0)
            shift = shifts.get(0);

        DBAdapter.getInstance().close();
        if (shift != null) Log.i("Time Query", shift.toString());
        else
            Log.i("Time Query", DateUtil.formatDBDate(date) + " No shift found");

        return shift;
    }

    /**
     * Returns the first shift, in StartTime order, whose start hour is at or after the hour of
     * startTime. Minutes are ignored, so 09:45 matches a 09:00 shift. Returns null if every shift
     * starts at an earlier hour.
     */
    public static Shift getNeareatShift(Date startTime) {
        ArrayList<Shift> shiftList = getAllShiftsOrderedByTime();
        for (Shift shift : shiftList) {

            Calendar startTimeCal = Calendar.getInstance();
            Calendar endTimeCal = Calendar.getInstance();

            {
                startTimeCal.setTime(startTime);
                endTimeCal.setTime(shift.StartTime);
            }
            if (startTimeCal.get(Calendar.HOUR_OF_DAY)<=endTimeCal.get(Calendar.HOUR_OF_DAY))
                return shift;
        }

        return null;
    }

    /**
     * Whole hours between the two times, truncated and then taken modulo 24. For example,
     * 08:00-16:30 gives 8 and a 24-hour span gives 0. Java's % keeps the sign, so an end before
     * the start gives a negative or zero value.
     */
    public static long getDiffinHours(Date start, Date end) {

        long diff = end.getTime() - start.getTime();
        long hours = diff / (60 * 60 * 1000) % 24;

        return hours;
    }

    /**
     * Walks slotDuration-minute slots from endTime, which is the first candidate start, up to the
     * shift's end. It returns the first slot where EmployeeLeaveDAL.isBusySlot reports 0 and
     * CallPlanDAL finds no call plan, or null if the shift has none.
     */
    public static AvailableSlot getCUSTOMNextAvailableHour2(Date startTime, Date endTime, Shift shift) {
        Date shiftEndTime = DateUtil.getCal2(startTime, shift.EndTime).getTime();

        // A candidate must start before the shift end, so with a 17:00 end the last slot tried is
        // 16:30-17:00.
        while (endTime.before(shiftEndTime)) {
            Date endTime_ = getEndTime(endTime);
            Date startTime_ = DateUtil.getCal2(startTime, endTime).getTime();
            Date endTime2_ = DateUtil.getCal2(startTime, endTime_).getTime();
            Log.i("startTime_", "----------------"+shift.ShiftID+"--------------------------------");
            Log.i("shiftEndTime", DateUtil.formatDBDate(startTime_));
            Log.i("startTime_", DateUtil.formatDBDate(startTime_));
            Log.i("endTime_", DateUtil.formatDBDate(endTime2_));

            Log.i("startTime_", "------------------------------------------------");
            //TODO Check for NFA, Calls, Lock
            if ((EmployeeLeaveDAL.isBusySlot(Globals.currentEmployeeId, startTime_, endTime2_) == 0
                    && !CallPlanDAL.hasCallPlanInSameSlot(startTime, startTime_, endTime_))) {
                return new AvailableSlot(shift, startTime_, endTime2_);
            }

            // endTime is both the loop cursor and the next candidate start.
            endTime = DateUtil.incrementMinutes(endTime, slotDuration);
        }

        return null;
    }

    /**
     * Same search as the three-argument overload, except that callplanNgeneralTaskTmpid is
     * forwarded to CallPlanDAL.hasCallPlanInSameSlot.
     */
    public static AvailableSlot getCUSTOMNextAvailableHour2(Date startTime, Date endTime, Shift shift, String callplanNgeneralTaskTmpid) {
        Date shiftEndTime = DateUtil.getCal2(startTime, shift.EndTime).getTime();

        while (endTime.before(shiftEndTime)) {
            Date endTime_ = getEndTime(endTime);
            Date startTime_ = DateUtil.getCal2(startTime, endTime).getTime();
            Date endTime2_ = DateUtil.getCal2(startTime, endTime_).getTime();
            Log.i("startTime_", "----------------"+shift.ShiftID+"--------------------------------");
            Log.i("shiftEndTime", DateUtil.formatDBDate(startTime_));
            Log.i("startTime_", DateUtil.formatDBDate(startTime_));
            Log.i("endTime_", DateUtil.formatDBDate(endTime2_));

            Log.i("startTime_", "------------------------------------------------");
            //TODO Check for NFA, Calls, Lock
            if ((EmployeeLeaveDAL.isBusySlot(Globals.currentEmployeeId, startTime_, endTime2_) == 0
                    && !CallPlanDAL.hasCallPlanInSameSlot(startTime, startTime_, endTime_,callplanNgeneralTaskTmpid))) {
                return new AvailableSlot(shift, startTime_, endTime2_);
            }

            endTime = DateUtil.incrementMinutes(endTime, slotDuration);
        }

        return null;
    }

    /**
     * Tries each shift in StartTime order and returns the first free slot of the earliest shift
     * that has one, or null when no shift that day has a free slot.
     */
    public static AvailableSlot getNextAvailableHour2(Date currentDate) {
        ArrayList<Shift> shiftList = getAllShiftsOrderedByTime();
        // custom shift compatible

        for (Shift shift : shiftList) {


             // Both shift bounds are rebuilt from currentDate so that the search start and the
             // shift end share its date.
             shift.StartTime = DateUtil.getCal2(currentDate, shift.StartTime).getTime();
             shift.EndTime = DateUtil.getCal2(currentDate, shift.EndTime).getTime();

            AvailableSlot availableSlot =  getCUSTOMNextAvailableHour2(currentDate, shift.StartTime, shift);
            if (availableSlot != null) {
                return availableSlot;
            }
        }

        return null;
    }

    /**
     * Same as the one-argument getNextAvailableHour2, but the id is passed on to the call-plan
     * check.
     */
    public static AvailableSlot getNextAvailableHour2(Date currentDate, String callplanNgeneralTaskTmpid) {
        ArrayList<Shift> shiftList = getAllShiftsOrderedByTime();
        // custom shift compatible

        for (Shift shift : shiftList) {


            shift.StartTime = DateUtil.getCal2(currentDate, shift.StartTime).getTime();
            shift.EndTime = DateUtil.getCal2(currentDate, shift.EndTime).getTime();

            AvailableSlot availableSlot =  getCUSTOMNextAvailableHour2(currentDate, shift.StartTime, shift,callplanNgeneralTaskTmpid);
            if (availableSlot != null) {
                return availableSlot;
            }

        }

        return null;
    }

    /**
     * Same steps and result as the one-argument getNextAvailableHour2.
     */
    public static AvailableSlot getNextAvailableHour3(Date currentDate) {
        ArrayList<Shift> shiftList = getAllShiftsOrderedByTime();

        for (Shift shift : shiftList) {

            shift.StartTime = DateUtil.getCal2(currentDate, shift.StartTime).getTime();
            shift.EndTime = DateUtil.getCal2(currentDate, shift.EndTime).getTime();

            AvailableSlot availableSlot =  getCUSTOMNextAvailableHour2(currentDate, shift.StartTime, shift);
            if (availableSlot != null) {
                return availableSlot;
            }

        }

        return null;
    }

    /**
     * Searches a single shift for a free slot. That shift comes from the static
     * CalendarDetailsActivity.availableSlot when it is set, otherwise from
     * getNeareatShift(currentDate). On success the following 30-minute slot is stored back into
     * that field, so repeated calls hand out consecutive slots.
     */
    public static AvailableSlot getNextAvailableHour(Date currentDate) {
        Shift previousShift = null;
        // if available slot in available shifts dont compare shift
        if (CalendarDetailsActivity.availableSlot != null) {
            previousShift = CalendarDetailsActivity.availableSlot.shift;

        } else {
            previousShift = getNeareatShift(currentDate);

        }

        ArrayList<Shift> shiftList = getAllShiftsOrderedByTime();

        for (Shift shift : shiftList) {

            // Tune the startTime to shift
            if (previousShift == null || previousShift.ShiftID.equals(shift.ShiftID)) {
                 if(CalendarDetailsActivity.availableSlot != null) {
                     // Resumes from the cached slot's start instead of the shift's own start.
                     shift.StartTime = CalendarDetailsActivity.availableSlot.startDate;
                     shift.EndTime  = DateUtil.getCal2(currentDate,shift.EndTime).getTime();
                 }else{
                     shift.StartTime = DateUtil.getCal2(currentDate,shift.StartTime).getTime();
                     shift.EndTime = DateUtil.getCal2(currentDate,shift.EndTime).getTime();
                 }
                Date shiftEndTime = shift.EndTime;
                Date startTime = shift.StartTime;

                while (startTime.before(shiftEndTime)) {
                    Date endTime = getEndTime(startTime);

                    Date startTime_ = DateUtil.getCal2(currentDate, startTime).getTime();
                    Date endTime_ = DateUtil.getCal2(currentDate, endTime).getTime();

                    Log.i("startTime_", "----------------" + shift.ShiftID + "--------------------------------");
                    Log.i("shiftEndTime", DateUtil.formatDBDate(startTime_));
                    Log.i("startTime_", DateUtil.formatDBDate(startTime_));
                    Log.i("endTime_", DateUtil.formatDBDate(endTime_));

                    Log.i("startTime_", "------------------------------------------------");

                    //TODO Check for NFA, Calls, Lock
                    if (EmployeeLeaveDAL.isBusySlot(Globals.currentEmployeeId, startTime_, endTime_) == 0 && !CallPlanDAL.hasCallPlanInSameSlot(currentDate, startTime_, endTime)) {

                        // Caches the slot that starts where this one ends (returning 10:00-10:30
                        // caches 10:30-11:00), tagged with the shift found by getNeareatShift. If
                        // no shift starts at or after that hour, the cached shift is null and the
                        // next call searches all shifts.
                        CalendarDetailsActivity.availableSlot = new AvailableSlot(getNeareatShift(endTime_), endTime_, DateUtil.incrementMinutes(endTime_,30));
                        return new AvailableSlot(shift, startTime_, endTime_);
                    }

                    startTime = DateUtil.incrementMinutes(startTime, slotDuration);
                }
            }
        }

        return null;
    }

    /**
     * startTime plus slotDuration minutes; with the default, 09:30 gives 10:00.
     */
    public static Date getEndTime(Date startTime) {
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(startTime);
        endTime.add(Calendar.MINUTE, slotDuration);

        return endTime.getTime();
    }

    /**
     * Splits each shift into one-hour Shift copies that keep its ShiftID and ShiftName. The hour
     * count comes from getDiffinHours, so 08:00-16:30 yields eight entries ending at 16:00, and a
     * shift ending before it starts yields none.
     */
    public static ArrayList<Shift> getAllShiftsCustom() {
        ArrayList<Shift> sList = new ArrayList<>();
        ArrayList<Shift> shiftList = getAllShifts();

        for (Shift shift : shiftList) {

            long diff = getDiffinHours(shift.StartTime, shift.EndTime);
            // Add one entry per hour of the shift
            for (int i = 0; i < diff; i++) {
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(shift.StartTime);
                startTime.add(Calendar.HOUR_OF_DAY, i);
                Date hourStart = startTime.getTime();

                Calendar endTime = Calendar.getInstance();
                endTime.setTime(shift.StartTime);
                endTime.add(Calendar.HOUR_OF_DAY, i + 1);
                Date hourEnd = endTime.getTime();
                Shift temp = new Shift();
                temp.ShiftID = shift.ShiftID;
                temp.StartTime = hourStart;
                temp.EndTime = hourEnd;
                temp.ShiftName = shift.ShiftName;
                sList.add(temp);
            }
        }

        return sList;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text.
     */
    public static Shift getShiftByID(String shiftID) {
        return getShiftByID(Integer.valueOf(Integer.parseInt(shiftID)));
    }

    /**
     * A null id returns null without querying.
     */
    public static Shift getShiftByID(Integer shiftID) {
        if (shiftID == null) {
            return null;
        }

        Shift shift = new Shift();
        return (Shift) shift.loadByPrimaryKey2(shiftID);
    }

    /**
     * Returns the first shift whose time of day is strictly after the given shift's start, or null
     * when the given shift starts last. Ordering uses the full StartTime value, which follows time
     * of day once getAllShiftsOrderedByTime has put every row on one date.
     */
    public static Shift getNextShift(Shift shift){
        String sql = String.format("select * from shift where time(StartTime) > time('%s') order by StartTime ASC ",
                DateUtil.formatDBDateHours(shift.StartTime));
        SQLiteDatabase db = DBAdapter.getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        SmartList<Shift> shifts = EntObject.cursorToList(cursor, Shift.class);
        if (shifts != null && shifts.size() > 0)
            return shifts.get(0);
        return null;
    }
}
