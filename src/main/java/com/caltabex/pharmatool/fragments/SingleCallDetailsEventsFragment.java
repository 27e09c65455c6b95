package com.caltabex.pharmatool.fragments;

import com.caltabex.pharmatool.call.fragments.SingleCallEventsFragment;

/**
 * The events page of a finished visit. The call is not a draft, so the invitation panel is read
 * only and shows the response recorded in the visit.
 */
public class SingleCallDetailsEventsFragment extends SingleCallEventsFragment {

    /**
     * A finished visit is not edited, so there is nothing to save.
     */
    @Override
    public boolean saveEvents() {
        return true;
    }
}
