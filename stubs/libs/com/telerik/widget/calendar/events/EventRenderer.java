// Stand-in for Telerik UI for Android's EventRenderer: how a calendar draws its events.
package com.telerik.widget.calendar.events;

public class EventRenderer {

    private EventRenderMode eventRenderMode = EventRenderMode.Shape;
    private float eventTextSize;

    public EventRenderer() {
    }

    public void setEventRenderMode(EventRenderMode mode) {
        this.eventRenderMode = mode;
    }

    public EventRenderMode getEventRenderMode() {
        return eventRenderMode;
    }

    public void setEventTextSize(float size) {
        this.eventTextSize = size;
    }

    public float getEventTextSize() {
        return eventTextSize;
    }
}
