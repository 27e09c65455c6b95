/*
 * Call page that shows the previous call's objectives through LastCallObjectivesByDoctorFragment.
 */
package com.caltabex.pharmatool.call.fragments;

public class LastCallObjectivesFragment extends CallActivityFragment
{
    @Override
    protected void createFragments()
    {
        createFragments(LastCallObjectivesByDoctorFragment.class);
    }
}
