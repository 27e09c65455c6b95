package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.NextObjectivesAdapter;
import com.caltabex.pharmatool.DAL.CallObjectiveDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallObjective;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The objectives one call sets for the doctor's next visit: the objectives stored on this call and
 * a field to add more while the visit runs.
 */
public class NextCallObjectivesByDoctorFragment extends Fragment {
    private Call mCall;
    private ArrayList<CallObjective> callObjectiveList = new ArrayList<>();
    private final ArrayList<String> newObjectiveIds = new ArrayList<>();
    private NextObjectivesAdapter adapter;
    private EditText newObjectiveEditText;

    private void addObjective() {
        String text = newObjectiveEditText.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        CallObjective objective = new CallObjective();
        objective.CallObjectiveID = UUID.randomUUID().toString();
        objective.ObjectiveText = text;
        objective.FKCallID = mCall.CallID;
        objective.DateAdded = DateUtil.getCurrentDate();
        objective.save();
        callObjectiveList.add(objective);
        newObjectiveIds.add(objective.CallObjectiveID);
        adapter.notifyDataSetChanged();
        newObjectiveEditText.setText("");
        getView().findViewById(R.id.nonextObjectives).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCall = (Call) getArguments().getSerializable("Call");
        if (getView() == null) {
            return;
        }
        ArrayList<CallObjective> stored = CallObjectiveDAL.getCallObjectives(mCall);
        if (stored != null) {
            callObjectiveList = stored;
        }
        // Only the list of this call's objectives is used; the last-call list stays empty.
        getView().findViewById(R.id.objectivesListView).setVisibility(View.GONE);
        adapter = new NextObjectivesAdapter(getActivity(), R.layout.edit_next_objective_dialog, callObjectiveList, newObjectiveIds);
        ((ListView) getView().findViewById(R.id.newObjectivesListView)).setAdapter(adapter);
        if (callObjectiveList.isEmpty()) {
            getView().findViewById(R.id.nonextObjectives).setVisibility(View.VISIBLE);
        }

        newObjectiveEditText = (EditText) getView().findViewById(R.id.newObjectivesEditText);
        getView().findViewById(R.id.addObjectivesLinearLayout).setVisibility(mCall.IsDraft() ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.newObjectivesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addObjective();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_last_call_objectives, container, false);
    }
}
