// Stand-in for Telerik UI for Android's calendar Event: a titled, colored time span [start, end).
package com.telerik.widget.calendar.events;

import android.graphics.Color;

public class Event {

    private String title;
    private final long startDate;
    private final long endDate;
    private int eventColor = Color.BLUE;
    private boolean allDay;

    public Event(String title, long startDate, long endDate) {
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getEventColor() {
        return eventColor;
    }

    public void setEventColor(int eventColor) {
        this.eventColor = eventColor;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
}
