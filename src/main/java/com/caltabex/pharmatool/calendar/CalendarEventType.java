package com.caltabex.pharmatool.calendar;

/**
 * Kind of an item drawn on the plan calendar; PharmaEventsAdapter groups and colours by it.
 */
public enum CalendarEventType {
    Shift,
    Event,
    Holiday,
    NFA_Leave,
    NFA_Activity,
    CoachPlan
}
