/*
 * Calendar event carrying pharma data: a shift or other typed entry whose start and end are epoch
 * milliseconds, and which holds the call plans that fall in it when it is a shift entry.
 */
package com.caltabex.pharmatool.calendar;

import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallPlan;
import com.telerik.widget.calendar.events.Event;

import java.util.Date;
import java.util.List;

public class PharmaEvent extends Event {
    public VW_CallPlan callPlan = null;
    /**
     * Filled by the events adapter with the call plan of each matching stored shift event; the
     * list adapter shows these plans as children.
     */
    public final List<VW_CallPlan> callPlans = new SmartList<>();
    public boolean isNFA = false;
    public Integer shiftId = null;
    public String shiftName = null;
    public CalendarEventType type = null;
    public long startDate;
    public long endDate;

    private PharmaEvent(String title, long startDate, Long endDate, CalendarEventType type) {
        super(title, startDate, (endDate == null ? startDate + 1 : endDate));
        this.type = type;
        this.shiftName = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public PharmaEvent(String title, long startDate, Long endDate, CalendarEventType type, Integer shiftId) {
        // A null end, or one equal to the start, is replaced by start + 1 before it reaches the
        // base event, so the event spans at least one millisecond; start 5000 with end 5000 passes
        // 5000 to 5001.
        this(title, startDate, endDate == null || endDate == startDate ? (startDate + 1) : endDate, type);
        this.shiftId = shiftId;
        this.startDate = startDate; try{this.endDate = endDate;}catch (Exception e){e.printStackTrace();}}

    @Override
    public String toString() {
        return "PharmaEvent{" +
                "callPlan=" + callPlan +
                ", callPlans=" + callPlans +
                ", isNFA=" + isNFA +
                ", shiftId=" + shiftId +
                ", shiftName='" + shiftName + '\'' +
                ", type=" + type +
                ", startDate=" + new Date(startDate) +
                ", endDate=" + new Date(endDate) +
                '}';
    }
}
