/*
 * Shows the upcoming events of one call and records the doctor's invitation response to each.
 * onActivityCreated reads the call from the arguments and loads its future events and their
 * attendee records. It then builds one details dialog per event and a list adapter that gets the
 * events, dialogs and records together. The response spinner and comment box write into the
 * attendee record of the selected event, and the records survive recreation through the saved
 * state. saveEvents writes back only the records that differ from their stored rows.
 */
package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.EventAttendeeDAL;
import com.caltabex.pharmatool.DAL.EventDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Event;
import com.caltabex.pharmatool.DAL.Objects.EventAttendee;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.events.EventDetailsDialogFragment;
import com.caltabex.pharmatool.events.EventsRVAdapter.EventRVAdapter;
import com.caltabex.pharmatool.events.fragments.OutsideEventsFragment;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.NumberUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SingleCallEventsFragment extends Fragment {
    private Spinner responseSpinner;
    private EditText invitationComment;
    private Call currentCall;
    private List<Event> curEvents;
    private Event currentEvent;
    /**
     * Attendee record of currentEvent. It is set by showEventAttendeeResponse and stays null when
     * the event has no record for this call.
     */
    private EventAttendee eventAttendee;
    ArrayList<EventDetailsDialogFragment> eventsDetailsDialogs;
    /**
     * Attendee rows for this call across curEvents. They are either loaded from the database or
     * restored from the saved state.
     */
    private ArrayList<EventAttendee> eventAttendeeRecords;
    RecyclerView eventsRecyclerViewer;
    private Spinner eventSpinner;

    private boolean canCollectResponse()
    {
        // The left-to-right evaluation lets eventIsForDoctor confirm eventAttendee is non-null
        // before CollectResponse is read.
        return eventIsForDoctor() && eventAttendee.CollectResponse && currentCall.IsDraft();
    }

    private boolean eventIsForDoctor() {
        return currentCall != null && currentCall.FKDoctorID != null && eventAttendee != null;
    }

    /**
     * Builds one dialog per event in curEvents order, so dialog i belongs to event i when both
     * lists go to the adapter.
     */
    private void initEventsDetailsDialogs() {
        eventsDetailsDialogs = new ArrayList<>();
        for(int i = 0; i < curEvents.size(); i++)
        {
            eventsDetailsDialogs.add(new EventDetailsDialogFragment(currentCall, curEvents.get(i)));
        }
    }

    private EventAttendee getEventAttendee(final ArrayList<EventAttendee> records, Integer eventId) {
        for(int i = 0; i < records.size(); i++)
        {
            // Compares unboxed int values, so equal ids held in different objects still match. The
            // first match wins, and null means no record.
            if(records.get(i).FKEventId.intValue() == eventId.intValue())
                return records.get(i);
        }
        return null;
    }

    private void initAttendeeList() {
        ArrayList<Integer> eventIds = new ArrayList<>();
        for(Event e : curEvents)
            eventIds.add(e.EventId);
        // One query covers every shown event; an empty event list yields an empty id list.
        eventAttendeeRecords = EventAttendeeDAL.getByCallAndEvents(eventIds, currentCall);
    }

    /**
     * Stacks one event fragment per event in flEvent, tagged with the class name plus its index.
     * All but the first are hidden, and one commit applies them. showEvent finds the fragments by
     * these tags.
     */
    private void initEventPanel() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < curEvents.size(); i++) {
            Fragment fr = OutsideEventsFragment.newInstance(curEvents.get(i), currentCall);
            ft.add(R.id.flEvent, fr, OutsideEventsFragment.class.getName() + i);
            if (i > 0)
                ft.hide(fr);
        }
        ft.commit();
    }

    private void initEventSpinner() {
        if (getView() == null) return;
        ArrayAdapter<Event> adapter = new ArrayAdapter<Event>(getActivity(), android.R.layout.simple_list_item_1, curEvents);
        eventSpinner = (Spinner) getView().findViewById(R.id.eventsEventSelectSpinner);
        // On a new selection, eventAttendee still refers to the previous event. Calling
        // updateCurrentEventResponse before showEvent therefore stores pending edits on the event
        // being left.
        eventSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateCurrentEventResponse();
                showEvent(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        eventSpinner.setAdapter(adapter);
    }

    private void initFields() {
        currentCall = (Call)getArguments().getSerializable("Call");
        curEvents = EventDAL.getFutureCallEvents(currentCall);
        // currentEvent stays null when there are no future events, which makes
        // updateCurrentEventResponse do nothing.
        if(curEvents.size() > 0)
            currentEvent = curEvents.get(0);
    }

    private void initInvitationModule() {
        if (getView() == null) return;
        int visibility = canCollectResponse() ? View.VISIBLE : View.GONE;
        getView().findViewById(R.id.llEventsInvitation).setVisibility(visibility);
        // The read-only panel shows only for a doctor's event whose editable panel is hidden and
        // that already has a response.
        getView().findViewById(R.id.llEventsInvitationReadOnly).setVisibility(
                (!eventIsForDoctor() || visibility != View.GONE || eventAttendee.InvitationResponse == null) ?
                        View.GONE : View.VISIBLE);
    }

    private void initResponseSpinner() {
        if (getView() == null) return;
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getActivity(), R.array.invitationResponses, android.R.layout.simple_list_item_1);
        // This local looks up the same view id as the responseSpinner field, so both refer to one
        // widget.
        Spinner responseSpinner = (Spinner) getView().findViewById(R.id.eventsInvitationResponseSpinner);
        responseSpinner.setVisibility(View.VISIBLE);
        responseSpinner.setAdapter(adapter);
        getView().findViewById(R.id.tvInvResponse).setVisibility(View.VISIBLE);
    }

    private void initUI() {
        if (getView() == null) return;
        if (curEvents.size() <= 0) {
            getView().findViewById(R.id.tvNoEvents).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.llEventData).setVisibility(View.GONE);
        }
        eventsRecyclerViewer = (RecyclerView) getView().findViewById(R.id.eventsRecyclerViewer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFields();
        initUI();
        // The listeners are attached before any attendee is known. Until one is selected,
        // updateCurrentEventResponse returns at its eventAttendee check.
        setCurrentResponseControls();
        initResponseSpinner();
        // On recreation the records come from the bundle rather than the database, so edits made
        // before recreation are kept. The events themselves are queried again in initFields.
        if(savedInstanceState == null)
            initAttendeeList();
        else{
            eventAttendee = (EventAttendee) savedInstanceState.getSerializable("eventAttendee");
            eventAttendeeRecords = (ArrayList<EventAttendee>) savedInstanceState.getSerializable("eventAttendeeRecords");
        }
        initEventsDetailsDialogs();
        initEventsRecyclerViewer();
    }

    private void initEventsRecyclerViewer() {
        EventRVAdapter adapter = new EventRVAdapter(getFragmentManager(),curEvents,eventsDetailsDialogs,eventAttendeeRecords,getActivity(),currentCall);
        eventsRecyclerViewer.setAdapter(adapter);
        eventsRecyclerViewer.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views built rather than rebinding them while scrolling.
        eventsRecyclerViewer.setItemViewCacheSize(20);
        eventsRecyclerViewer.setDrawingCacheEnabled(true);
        eventsRecyclerViewer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        eventsRecyclerViewer.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.call_events_fragment, container, false);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values must be Serializable to go into the bundle; onActivityCreated reads them
        // back under the same keys.
        outState.putSerializable("eventAttendee",eventAttendee);
        outState.putSerializable("eventAttendeeRecords",eventAttendeeRecords);
    }

    /**
     * Returns false at the first record that is flagged or fails to save. Records saved earlier in
     * the loop stay saved. A response of -1 (the spinner's first entry) is skipped, as is any
     * record not collecting a response.
     */
    public boolean saveEvents() {
        for(EventAttendee eventAttendee : eventAttendeeRecords){
            if (eventAttendee.CollectResponse && eventAttendee.InvitationResponse != null &&
                eventAttendee.InvitationResponse >= 0) {
                EventAttendee oldAttendee = (EventAttendee) new EventAttendee().loadByQuery("EventAttendeeID = ?",new Integer[]{eventAttendee.EventAttendeeID}).first();
                if (eventAttendee.adultNoError || eventAttendee.childrenNoError) {
                    try {
                        // Any exception from showing the toast is swallowed, so the false result
                        // is still returned.
                        Toast.makeText(getActivity(), "Check on events' responses", Toast.LENGTH_LONG).show();
                    }
                    catch (Exception ex) {}
                    return false;
                }

                // Unchanged records are not written, and they keep their earlier invitation date
                // and inviter.
                if(!needSave(eventAttendee,oldAttendee))
                    continue;

                eventAttendee.InvitationDate = new Date();
                // CallID is parsed as a UUID string; a malformed id throws
                // IllegalArgumentException here.
                eventAttendee.FKInvitedInCallId = UUID.fromString(currentCall.CallID);
                eventAttendee.FKInvitedById = SystemUserDAL.getSystemUserID();
                if (!eventAttendee.save())
                    return false;
            }
        }

        return true;
    }

    private boolean needSave(EventAttendee newAttendee, EventAttendee oldAttendee) {
        // The caller has already checked that newAttendee.InvitationResponse is non-null. Its
        // equals call therefore works even when the stored response is null.
        return !newAttendee.InvitationResponse.equals(oldAttendee.InvitationResponse) ||
                !StringUtil.areEqual(newAttendee.InvitationComment, oldAttendee.InvitationComment) ||
                !NumberUtil.areEquals(newAttendee.InvitedChildren, oldAttendee.InvitedChildren) ||
                !NumberUtil.areEquals(newAttendee.InvitedAdult, oldAttendee.InvitedAdult);
    }

    private void setCurrentResponseControls() {
        if (getView() == null) return;
        invitationComment = (EditText) getView().findViewById(R.id.eventsInvitationCommentEditText);
        responseSpinner = (Spinner) getView().findViewById(R.id.eventsInvitationResponseSpinner);
        responseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateCurrentEventResponse();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Returning false leaves the keyboard's own handling of the Done action in place.
        invitationComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    updateCurrentEventResponse();
                }
                return false;
            }
        });
        // This runs on both gaining and losing focus, so the comment is also copied when the user
        // leaves the box.
        invitationComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                updateCurrentEventResponse();
            }
        });
    }

    /**
     * Needs the tags added by initEventPanel and the eventSpinner set by initEventSpinner.
     * findFragmentByTag returns null for a tag that was never added.
     */
    private void showEvent(int index) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // hide every event fragment, stepping over the selected one
        for (int i = 0; i < eventSpinner.getCount(); i += (i == index - 1) ? 2 : 1) {
            ft.hide(fm.findFragmentByTag(OutsideEventsFragment.class.getName() + i));
        }
        ft.show(fm.findFragmentByTag(OutsideEventsFragment.class.getName() + index));
        ft.commit();
        // Runs the transaction at once, so the fragment's visibility is settled before the
        // response controls are refreshed.
        fm.executePendingTransactions();
        currentEvent = curEvents.get(index);
        showEventAttendeeResponse(currentEvent);
        // Runs after showEventAttendeeResponse because canCollectResponse depends on the
        // eventAttendee it just selected.
        initInvitationModule();
    }

    private void showEventAttendeeResponse(Event event) {
        if (event == null) return;
        eventAttendee = getEventAttendee(eventAttendeeRecords,event.EventId);
        if(eventAttendee == null)
            return;
        if(eventAttendee.InvitationResponse != null){
            // Spinner position is response + 1, and position 0 stands for no response. A stored
            // response of 2 selects position 3.
            responseSpinner.setSelection(eventAttendee.InvitationResponse + 1);
        }
        else {
            responseSpinner.setSelection(0);
        }
        invitationComment.setText(eventAttendee.InvitationComment);
        if(eventAttendee.InvitationResponse != null) {
            // Uses the same +1 offset into the invitationResponses array that feeds the spinner.
            ControlUtil.setControlValue(this, R.id.tvInvResponseReadOnly,
                    getResources().getStringArray(R.array.invitationResponses)[eventAttendee.InvitationResponse + 1]);
        }
    }

    private void updateCurrentEventResponse() {
        if (currentEvent == null
                || responseSpinner == null || invitationComment == null || eventAttendee == null
                || !canCollectResponse())
            return;
        // Reverses the +1 offset: position 3 gives response 2, and position 0 gives -1, which
        // saveEvents skips.
        eventAttendee.InvitationResponse = responseSpinner.getSelectedItemPosition() - 1;
        eventAttendee.InvitationComment = invitationComment.getText().toString();
    }
}
