package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A working shift; only the time of day of StartTime and EndTime counts.
 */
public class Shift extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ShiftID")
    @PK
    public Integer ShiftID;
    @DBName(dbname = "ShiftName")
    public String ShiftName;
    @DBName(dbname = "StartTime")
    public Date StartTime;
    @DBName(dbname = "EndTime")
    public Date EndTime;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    private static int minuteOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    // True when this shift starts later in the day than the other.
    public boolean after(Shift other) {
        return minuteOfDay(StartTime) > minuteOfDay(other.StartTime);
    }

    // True when this shift starts earlier in the day than the other.
    public boolean before(Shift other) {
        return minuteOfDay(StartTime) < minuteOfDay(other.StartTime);
    }

    @Override
    public String toString() {
        return ShiftName;
    }

    @Override
    public String getTableName() {
        return "Shift";
    }
}
