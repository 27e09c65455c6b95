package com.caltabex.pharmatool.events.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.EntInfoAdapter;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Event;
import com.caltabex.pharmatool.R;

import java.util.LinkedHashMap;

/**
 * Details of one event as label/value rows. The call is null outside a visit.
 */
public class OutsideEventsFragment extends Fragment {

    private static final String EVENT_KEY = "Event";
    private static final String CALL_KEY = "Call";

    private Event event;
    private Call call;

    public OutsideEventsFragment() {
    }

    public static OutsideEventsFragment newInstance(Event event, Call call) {
        OutsideEventsFragment fragment = new OutsideEventsFragment();
        Bundle args = new Bundle();
        args.putSerializable(EVENT_KEY, event);
        args.putSerializable(CALL_KEY, call);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            event = (Event) getArguments().getSerializable(EVENT_KEY);
            call = (Call) getArguments().getSerializable(CALL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.outside_events_fragment, container, false);
        if (event == null)
            return view;
        LinkedHashMap<Integer, Object> info = new LinkedHashMap<>();
        info.put(R.string.eventName, event.EventName);
        info.put(R.string.eventStartDate, event.StartDate);
        info.put(R.string.eventEndDate, event.EndDate);
        info.put(R.string.invitationStartDate, event.InvitationStartDate);
        info.put(R.string.invitationEndDate, event.InvitationEndDate);
        ((ListView) view.findViewById(R.id.lvEventInfo)).setAdapter(new EntInfoAdapter(getActivity(), info));
        return view;
    }
}
