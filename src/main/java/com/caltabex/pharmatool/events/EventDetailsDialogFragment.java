package com.caltabex.pharmatool.events;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Event;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.events.fragments.OutsideEventsFragment;

/**
 * Dialog showing the details of one event of a visit, the same details the events screen shows.
 */
public class EventDetailsDialogFragment extends DialogFragment {

    private Call call;
    private Event event;

    public EventDetailsDialogFragment() {
    }

    public EventDetailsDialogFragment(Call call, Event event) {
        this.call = call;
        this.event = event;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            call = (Call) savedInstanceState.getSerializable("Call");
            event = (Event) savedInstanceState.getSerializable("Event");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_details_dialog, container, false);
        if (getDialog() != null && event != null)
            getDialog().setTitle(event.EventName);
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction()
                    .add(R.id.flEventDetails, OutsideEventsFragment.newInstance(event, call))
                    .commit();
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Call", call);
        outState.putSerializable("Event", event);
    }
}
