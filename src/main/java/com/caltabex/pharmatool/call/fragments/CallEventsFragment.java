/*
 * Shows each call's events, using an editable child for draft calls and a details child otherwise,
 * and saves them child by child.
 */
package com.caltabex.pharmatool.call.fragments;

import android.view.Menu;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.fragments.SingleCallDetailsEventsFragment;

import java.util.ArrayList;

public class CallEventsFragment extends CallActivityFragment {
        
    @Override
    protected void createFragments() {
        // Picks the child class once, when the children are first created.
        if (callIsDraft())
            createFragments(SingleCallEventsFragment.class);
        else 
            createFragments(SingleCallDetailsEventsFragment.class);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) { 
        super.onPrepareOptionsMenu(menu);
        try { 
            // Only for drafts: hides doctor details, and organization details as well when the
            // first call has an organization; a missing menu item is swallowed by the catch.
            if (!callIsDraft())
                return;
            menu.findItem(R.id.itemDoctorDetails).setVisible(false);
            if (getCalls().size() >0 && getCalls().get(0).FKOrganizationID != null)
            	menu.findItem(R.id.itemOrganizationDetails).setVisible(false);
        } catch (Exception e) {} 
    }
    
    /**
     * Stops at the first child whose save fails; an exception is logged and counts as
     * failure.
     */
    public boolean saveEvents() {
        try { 
            ArrayList<SingleCallEventsFragment> fragments = getSingleFragments();
            for (SingleCallEventsFragment f : fragments)
                if (!f.saveEvents())
                    return false;
        } catch (Exception e) { 
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
