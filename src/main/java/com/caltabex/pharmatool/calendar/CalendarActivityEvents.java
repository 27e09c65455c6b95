package com.caltabex.pharmatool.calendar;

import java.util.Date;

/**
 * Callbacks of the plan calendar screen used by its dialogs.
 */
public interface CalendarActivityEvents {
    /**
     * Offers camera or gallery to attach a photo to the open leave/activity dialog.
     */
    void AddPhoto();

    /**
     * Called by SubmitDialogCalendar with the chosen range; both days are included.
     */
    void onApplySubmit(Date from, Date to);
}
