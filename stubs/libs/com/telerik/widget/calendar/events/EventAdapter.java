// Stand-in for Telerik UI for Android's EventAdapter: holds a calendar's events (the very list it
// is given) and finds those overlapping a day.
package com.telerik.widget.calendar.events;

import com.telerik.widget.calendar.CalendarTools;
import com.telerik.widget.calendar.RadCalendarView;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter {

    private final RadCalendarView owner;
    private final EventRenderer renderer;
    private List<Event> events = new ArrayList<>();

    public EventAdapter(RadCalendarView owner) {
        this.owner = owner;
        this.renderer = new EventRenderer();
    }

    public RadCalendarView getOwner() {
        return owner;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
        owner.notifyDataChanged();
    }

    public EventRenderer getRenderer() {
        return renderer;
    }

    /** The events overlapping the local day holding the given instant, or null when there are none. */
    public List<Event> getEventsForDate(long date) {
        if (events == null) {
            return null;
        }
        long dayStart = CalendarTools.getDateStart(date);
        long dayEnd = CalendarTools.getNextDayStart(date);
        List<Event> result = null;
        for (Event event : new ArrayList<>(events)) {
            if (event.getStartDate() < dayEnd && event.getEndDate() > dayStart) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(event);
            }
        }
        return result;
    }
}
