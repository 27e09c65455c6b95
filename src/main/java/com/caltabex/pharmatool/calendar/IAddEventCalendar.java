package com.caltabex.pharmatool.calendar;

import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPeriod;

/**
 * Implemented by the day screen: puts the given target customer into the next free slot of the
 * day. Returns false when no slot is free.
 */
public interface IAddEventCalendar {
    boolean addEvent(VW_EmployeeCustomerPeriod entity);
}
