package com.caltabex.pharmatool.events;

import com.caltabex.pharmatool.DAL.Objects.Event;

/**
 * Implemented by the screen that hosts the event tabs; the tab lists report the chosen event here.
 */
public interface EventsTabsI {

    /**
     * A null event means the current tab has no selection, so the details are cleared.
     */
    void onEventSelected(Event selectedEvent);

    Integer getSelectedTabPos();
}
