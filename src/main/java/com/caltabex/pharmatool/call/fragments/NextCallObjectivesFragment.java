/*
 * Chooses the objectives child fragment by call state: an editable one for a draft call, a details
 * view for any other call.
 */
package com.caltabex.pharmatool.call.fragments;

import android.view.Menu;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.details.fragments.NextCallDetailsObjectivesByDoctorFragment;

public class NextCallObjectivesFragment extends CallActivityFragment
{
    @Override
    protected void createFragments()
    {
        if (callIsDraft())
        {
            createFragments(NextCallObjectivesByDoctorFragment.class);
        }
        else
        {
            createFragments(NextCallDetailsObjectivesByDoctorFragment.class);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // In draft mode the menu offers Done instead of doctor details and Next.
        if (callIsDraft())
        {
            menu.findItem(R.id.itemDoctorDetails).setVisible(false);
            menu.findItem(R.id.itemDone).setVisible(true);
            menu.findItem(R.id.itemNext).setVisible(false);
        }
    }
}
