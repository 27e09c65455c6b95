// Stand-in for Telerik UI for Android's EventRenderer: how a calendar draws its events.
package com.telerik.widget.calendar.events;

public class EventRenderer {

    public EventRenderer() {
    }

    public void setEventRenderMode(EventRenderMode mode) {
    }

    public void setEventTextSize(float size) {
    }
}
