/*
 * Lists the objectives recorded on a past call, reusing the by-doctor objectives fragment but
 * loading from the call itself and showing a placeholder when there are none.
 */
package com.caltabex.pharmatool.call.details.fragments;

import android.view.View;

import com.caltabex.pharmatool.Adapters.NextObjectivesAdapter;
import com.caltabex.pharmatool.DAL.CallObjectiveDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.fragments.LastCallObjectivesByDoctorFragment;

import java.util.ArrayList;

public class NextCallDetailsObjectivesByDoctorFragment extends LastCallObjectivesByDoctorFragment {
   
    @Override
    protected void initObjectives() {
        // Objectives are read for mCall, the call this fragment was given.
        callObjectiveList = CallObjectiveDAL.getCallObjectives(mCall);
    }
     
    @Override
    protected void displayObjectivesList() {
        // A fresh list is handed to the adapter alongside the stored objectives, so edits start
        // empty on each display.
        newObjectiveTextList = new ArrayList<>();
        NextObjectivesAdapter adapter = new NextObjectivesAdapter(
                context, R.layout.edit_next_objective_dialog, 
                callObjectiveList, newObjectiveTextList);
        objectivesListView.setAdapter(adapter);
        // The placeholder is only made visible here, never hidden again.
        if (adapter.getCount() == 0) 
            noNextObjectives.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
