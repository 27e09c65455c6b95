/*
 * Shows the objectives saved on the call before the current one and lets the user add objectives
 * to that earlier call. onCreateView reads the current call from the "Call" argument.
 * onActivityCreated then finds the previous call, binds the views, loads its objectives into the
 * adapter and wires the add button, in that order. Each new objective is saved at once and
 * appended to the shared objective list and to the ID list the adapter reads.
 */
package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.Adapters.NextObjectivesAdapter;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.CallObjectiveDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallObjective;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class LastCallObjectivesByDoctorFragment extends Fragment
{
    /**
     * The current call. The previous call, whose objectives are shown and extended, is looked up
     * from it.
     */
    protected Call mCall;
    protected ListView objectivesListView;
    protected ListView newObjectivesListView;
    protected Context context;
    private Call lastCall;
    protected ArrayList<CallObjective> callObjectiveList;
    private EditText newObjectiveEditText;
    private Button newObjectiveButton;
    protected TextView noNextObjectives;
    /**
     * IDs of objectives added on this screen. The same list object is handed to the adapter, so it
     * is created before the adapter in displayObjectivesList.
     */
    protected ArrayList<String> newObjectiveTextList;
    NextObjectivesAdapter objectiveAdapter ;

    private void initAddButton()
    {
        newObjectiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty field is ignored, but text made only of spaces still gets saved.
                if (newObjectiveEditText.getText().toString().isEmpty()) {
                    return;
                }
                // The objective is stored first and then appended to both lists the adapter reads,
                // so the new row and its ID show up together after the notify.
                CallObjective author = saveObjective();
                callObjectiveList.add(author);
                newObjectiveTextList.add(author.CallObjectiveID);
                objectiveAdapter.notifyDataSetChanged();
                newObjectivesListView.invalidate();
                newObjectiveEditText.setText("");
            }

            CallObjective saveObjective()
            {
                CallObjective callObj = new CallObjective();
                // A random UUID is the key, so repeated clicks with the same text make separate
                // objectives. Each one is tied to the previous call, not the current one.
                callObj.CallObjectiveID = UUID.randomUUID().toString();
                callObj.ObjectiveText = newObjectiveEditText.getText().toString();
                callObj.FKCallID = lastCall.CallID;
                callObj.DateAdded = DateUtil.getCurrentDate();
                callObj.save();
                return callObj;
            }
        });
    }

    private void initFields()
    {
        if(getView()==null) {
            return;
        }
        objectivesListView = (ListView) getView().findViewById(R.id.objectivesListView);
        newObjectivesListView = (ListView) getView().findViewById(R.id.newObjectivesListView);
        noNextObjectives = (TextView) getView().findViewById(R.id.nonextObjectives);
        newObjectiveEditText = (EditText) getView().findViewById(R.id.newObjectivesEditText);
        newObjectiveButton = (Button) getView().findViewById(R.id.newObjectivesButton);
    }

    private void initLists()
    {
        initObjectives();
        displayObjectivesList();
    }

    protected void displayObjectivesList()
    {
        try
        {
            ArrayList<String> arrayList = new ArrayList<String>();
            // The ID list is recreated before the null check, so it is non-null after this runs
            // even when no objectives were loaded.
            newObjectiveTextList = new ArrayList<String>();
            if (callObjectiveList == null)
                return;
            for (CallObjective objective : callObjectiveList)
            {
                arrayList.add(objective.ObjectiveText);
            }
            objectiveAdapter = new NextObjectivesAdapter(context, R.layout.edit_next_objective_dialog, callObjectiveList, newObjectiveTextList);
            newObjectivesListView.setAdapter(objectiveAdapter);
            objectiveAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            // A failure while building the adapter is sent to Crashlytics and logged, and the list
            // is left without an adapter.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    protected void initObjectives()
    {
        callObjectiveList = CallObjectiveDAL.getCallObjectives(lastCall);
        // With no earlier objectives, the empty-state text is shown. The adapter is still built
        // over the empty list.
        if (callObjectiveList.size() == 0)
            getView().findViewById(R.id.tvNoObjective).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        getActivity().getIntent();
        initFields();
        lastCall = CallDAL.getLastCall(mCall);
        // Adding is hidden when there is no previous call to attach objectives to, or when the
        // current call is not a draft.
        if (lastCall == null || !mCall.IsDraft()) {
            if (getView() != null)
                getView().findViewById(R.id.addObjectivesLinearLayout).setVisibility(View.GONE);
        }
        initLists();
        // Runs after initLists, because the click handler uses objectiveAdapter and
        // newObjectiveTextList, which that step creates.
        initAddButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_last_call_objectives, container, false);
        view.findViewById(R.id.addObjectivesLinearLayout).setVisibility(View.GONE);
        setHasOptionsMenu(true);
        // Changes the default locale for the whole process, not just this screen.
        Locale.setDefault(Locale.US);
        mCall = (Call) getArguments().getSerializable("Call");
        return view;
    }
}
