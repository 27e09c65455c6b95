package com.caltabex.pharmatool.events;

/**
 * Row events of an event list.
 */
public interface EventsListAdapterEventsI {

    void onItemClick(int pos);
}
