package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A free time range within a shift.
 */
public class AvailableSlot implements Serializable {

    private static final long serialVersionUID = 1L;
    public Shift shift;
    public Date startDate;
    public Date endDate;

    public AvailableSlot(Shift shift, Date startDate, Date endDate) {
        this.shift = shift;
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
