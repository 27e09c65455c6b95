package com.caltabex.pharmatool.business;

import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;

/**
 * The working hours of a clinic on one weekday, 0 being Sunday and 6 Saturday. The clinic keeps
 * day i at hours[i + 1].
 */
public class WorkingHourInfo {

    private final int day;
    private final DoctorClinic clinic;

    public WorkingHourInfo(int day, DoctorClinic clinic) {
        this.day = day;
        this.clinic = clinic;
    }

    /**
     * "from - to" in the UI time format, or the day-off text when the clinic does not work that
     * day.
     */
    @Override
    public String toString() {
        DoctorClinic.WorkingDayHours hours = clinic == null ? null : clinic.hours[day + 1];
        if (hours == null)
            return MyApplication.getStringRes(R.string.day_off);
        return DateUtil.formatUITime(hours.times[0]) + " - " + DateUtil.formatUITime(hours.times[1]);
    }
}
