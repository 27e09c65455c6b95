/*
 * Supplies the calendar view with one summary event per configured shift on each day, plus the
 * plain events and holidays stored for that day. getPharmaEventsForDate reads the stored events
 * for the day, builds each shift summary on a thread pool through processShiftPharmaEvent, and
 * waits for all of them before returning. Each summary collects the call plans of stored shift
 * events with the same shift ID. A summary is instead marked as non-field activity when a leave,
 * coaching or activity event overlaps it, and this sets its colour and title.
 */
package com.caltabex.pharmatool.calendar.adapters;

import android.content.Context;

import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.calendar.CalendarEventType;
import com.caltabex.pharmatool.calendar.PharmaEvent;
import com.caltabex.pharmatool.util.DateUtil;
import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.calendar.events.Event;
import com.telerik.widget.calendar.events.EventAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PharmaEventsAdapter extends EventAdapter{
    /**
     * Scratch calendars shared by every worker thread; processShiftPharmaEvent uses them only
     * while holding the calDate lock.
     */
    private final Calendar                         calDate                     = Calendar.getInstance();
    private final Calendar                         calTime                     = Calendar.getInstance();
    private final ArrayList<Shift>                 allShifts;
    private final int                              red;
    private final int                              green;
    private final int                              navy;

    private final int                              shiftWithPlansColor;
    private final int                              defaultColor;
    private final int                              leaveColor;
    private final int                              coachPlanColor;
    private final int                              activityColor;

    @SuppressWarnings("deprecation")
    public PharmaEventsAdapter(RadCalendarView view) {
        super(view);
        // Shifts are read once here, so shifts added later do not appear until a new adapter is
        // made.
        allShifts = ShiftDAL.getAllShifts();
        Context c = view.getContext();

        red = c.getResources().getColor(R.color.Red);
        green = c.getResources().getColor(R.color.Green);
        navy = c.getResources().getColor(R.color.Navy);

        shiftWithPlansColor = c.getResources().getColor(R.color.Green);
        defaultColor = c.getResources().getColor(R.color.Red);
        leaveColor = c.getResources().getColor(R.color.Orange);
        coachPlanColor = c.getResources().getColor(R.color.Green);
        activityColor = c.getResources().getColor(R.color.LightBlue);
    }

    @Override
    public List<Event> getEventsForDate(long epochTime) {
        final List<Event>                                   ret                         =   new ArrayList<>();
        for (PharmaEvent item : getPharmaEventsForDate(epochTime))
            ret.add(item);
        return ret;
    }

    public List<PharmaEvent> getPharmaEventsForDate(final Long epochTime){
        // Every stored event is cast to PharmaEvent below, so the adapter must only be given
        // PharmaEvent instances.
        final List<Event>                                   parEvents                   =   super.getEventsForDate(epochTime);
        // Synchronized because worker threads and this thread add to it at the same time; the
        // order of results therefore varies between calls.
        final List<PharmaEvent>                             ret                         =   Collections.synchronizedList(new SmartList<PharmaEvent>());
        final Calendar                                      calendar                    =   DateUtil.getCalendarInstance(epochTime);
        final ExecutorService                               executor                    =   Executors.newCachedThreadPool();

        // One shift event per shift is built in parallel; plain events and holidays are added directly.
        for (final Shift shift : allShifts){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ret.add(processShiftPharmaEvent(parEvents, shift, calendar));
                }
            });
        }
        if (parEvents != null){
            for (Event e : parEvents){
                PharmaEvent pharmaEvent = (PharmaEvent) e;
                if ((pharmaEvent.type == CalendarEventType.Event) || (pharmaEvent.type == CalendarEventType.Holiday)){
                    ret.add(pharmaEvent);
                }
            }
        }
        executor.shutdown();
        try{
            // Blocks the caller until every shift task has finished; if interrupted, the list is
            // returned with whichever shift events were done.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e){
            e.printStackTrace();
        }
        return ret ;
    }

    private PharmaEvent processShiftPharmaEvent(List<Event> parEvents, Shift shift, Calendar calendar){
        long                                startTime, endTime;
        // DateUtil.getCal receives the shared scratch calendars, and the results are read out as
        // longs inside the lock so another task cannot change them in between.
        synchronized (calDate){
            startTime              =  DateUtil.getCal(calDate, calTime, calendar.getTime(), shift.StartTime).getTimeInMillis();
            endTime                 =  DateUtil.getCal(calDate, calTime, calendar.getTime(), shift.EndTime).getTimeInMillis();
        }
        PharmaEvent             shiftPharmaEvent            =   new PharmaEvent(shift.ShiftName, startTime, endTime, CalendarEventType.Shift, shift.ShiftID);
        if (parEvents  != null){
            for (Event parEvent : parEvents){
                PharmaEvent e = (PharmaEvent) parEvent;
                // Intervals are half-open: a shift from 9:00 to 13:00 and a leave from 13:00 to
                // 17:00 do not overlap, because 13:00 < 13:00 is false. The first overlapping
                // activity, coaching or leave event in list order wins and ends the scan, so shift
                // events listed after it add no call plans.
                if (e.type == CalendarEventType.NFA_Activity && (e.getStartDate() < endTime && startTime < e.getEndDate())){
                    shiftPharmaEvent.isNFA = true;
                    shiftPharmaEvent.setEventColor(activityColor);
                    shiftPharmaEvent.setTitle(MessageFormat.format("{0}[{1}]", shiftPharmaEvent.getTitle(), e.getTitle()));
                    break;
                }
                else if (e.type == CalendarEventType.CoachPlan && (e.getStartDate() < endTime && startTime < e.getEndDate())){
                    shiftPharmaEvent.isNFA                      =   true;
                    shiftPharmaEvent.setEventColor(coachPlanColor);
                    shiftPharmaEvent.setTitle(MessageFormat.format("{0}[{1}]", shiftPharmaEvent.getTitle(), e.getTitle()));
                    break;
                }
                else if (e.type == CalendarEventType.NFA_Leave && (e.getStartDate() < endTime && startTime < e.getEndDate())){
                    shiftPharmaEvent.isNFA = true;
                    shiftPharmaEvent.setEventColor(leaveColor);
                    shiftPharmaEvent.setTitle(MessageFormat.format("{0}[{1}]", shiftPharmaEvent.getTitle(), e.getTitle()));
                    break;

                }
                else if (e.shiftId != null && e.shiftId.equals(shift.ShiftID) && e.type == CalendarEventType.Shift){
                    shiftPharmaEvent.callPlans.add(e.callPlan);
                }
            }
        }

        // Runs for ordinary shifts and for non-field shifts that gathered plans before the scan
        // stopped. For example, 'Morning' with three plans becomes 'Morning[3]' in green, and with
        // none it becomes 'Morning[0]' in the default colour. 'Morning[Training]' with two earlier
        // plans becomes 'Morning[Training][2]' and turns green.
        if (!shiftPharmaEvent.isNFA || shiftPharmaEvent.callPlans.size() > 0){
            shiftPharmaEvent.setEventColor((shiftPharmaEvent.callPlans.size() > 0 ? shiftWithPlansColor : defaultColor));
            shiftPharmaEvent.setTitle(shiftPharmaEvent.getTitle() + "[" +  +shiftPharmaEvent.callPlans.size() + "]");
        }
        return shiftPharmaEvent;
    }
}
