package com.caltabex.pharmatool.events.EventsRVAdapter;

import android.app.FragmentManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Event;
import com.caltabex.pharmatool.DAL.Objects.EventAttendee;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.events.EventDetailsDialogFragment;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One card per event of a visit: name and date, a details button, and when the doctor's invitation
 * asks for a response (and the visit is still a draft) the response, counts and comment, which are
 * written into the matching EventAttendee record.
 */
public class EventRVAdapter extends RecyclerView.Adapter<EventRVAdapter.EventViewHolder> {

    private final FragmentManager fragmentManager;
    private final List<Event> events;
    private final ArrayList<EventDetailsDialogFragment> detailsDialogs;
    private final ArrayList<EventAttendee> attendees;
    private final Context context;
    private final Call call;

    public EventRVAdapter(FragmentManager fragmentManager, List<Event> events, ArrayList<EventDetailsDialogFragment> detailsDialogs,
                          ArrayList<EventAttendee> attendees, Context context, Call call) {
        this.fragmentManager = fragmentManager;
        this.events = events;
        this.detailsDialogs = detailsDialogs;
        this.attendees = attendees;
        this.context = context;
        this.call = call;
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;
        final View details;
        final View responseLayout;
        final Spinner response;
        final EditText adults;
        final EditText children;
        final EditText comment;
        final ArrayList<TextWatcher> watchers = new ArrayList<>();

        EventViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvEventName);
            date = itemView.findViewById(R.id.tvEventDate);
            details = itemView.findViewById(R.id.btnEventDetails);
            responseLayout = itemView.findViewById(R.id.llEventResponse);
            response = itemView.findViewById(R.id.spEventResponse);
            adults = itemView.findViewById(R.id.etInvitedAdult);
            children = itemView.findViewById(R.id.etInvitedChildren);
            comment = itemView.findViewById(R.id.etEventComment);
        }
    }

    /**
     * The attendee record of the visit's customer for this event, or null.
     */
    private EventAttendee getAttendee(Event event) {
        if (attendees == null)
            return null;
        for (EventAttendee attendee : attendees) {
            if (attendee.FKEventId != null && attendee.FKEventId.equals(event.EventId))
                return attendee;
        }
        return null;
    }

    /**
     * Parses a count; an empty field is no count, anything that is not a whole number of 0 or
     * more is an error.
     */
    private static boolean isCountError(String text) {
        if (text.trim().isEmpty())
            return false;
        try {
            return Integer.parseInt(text.trim()) < 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static Integer parseCount(String text) {
        return text.trim().isEmpty() || isCountError(text) ? null : Integer.parseInt(text.trim());
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.event_rv_row, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, int position) {
        final Event event = events.get(position);
        final EventDetailsDialogFragment dialog = detailsDialogs.get(position);
        holder.name.setText(event.EventName);
        holder.date.setText(event.StartDate == null ? "" : DateUtil.formatUIDate(event.StartDate));
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dialog.isAdded())
                    dialog.show(fragmentManager, EventDetailsDialogFragment.class.getSimpleName());
            }
        });

        final EventAttendee attendee = getAttendee(event);
        boolean editable = attendee != null && call != null && call.FKDoctorID != null
                && Boolean.TRUE.equals(attendee.CollectResponse) && call.IsDraft();
        holder.responseLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (!editable)
            return;

        ArrayAdapter<CharSequence> responses = ArrayAdapter.createFromResource(context, R.array.invitationResponses, android.R.layout.simple_list_item_1);
        holder.response.setAdapter(responses);
        // Position 0 is "no response"; a stored response r sits at position r + 1.
        holder.response.setSelection(attendee.InvitationResponse == null ? 0 : attendee.InvitationResponse + 1);
        holder.response.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                attendee.InvitationResponse = pos - 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A recycled card still carries the watchers of the event it showed before.
        holder.adults.removeTextChangedListener(holder.watchers.size() > 0 ? holder.watchers.get(0) : null);
        holder.children.removeTextChangedListener(holder.watchers.size() > 1 ? holder.watchers.get(1) : null);
        holder.comment.removeTextChangedListener(holder.watchers.size() > 2 ? holder.watchers.get(2) : null);
        holder.watchers.clear();
        holder.adults.setText(attendee.InvitedAdult == null ? "" : String.valueOf(attendee.InvitedAdult));
        holder.children.setText(attendee.InvitedChildren == null ? "" : String.valueOf(attendee.InvitedChildren));
        holder.comment.setText(attendee.InvitationComment);

        holder.watchers.add(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                attendee.adultNoError = isCountError(s.toString());
                holder.adults.setError(attendee.adultNoError ? context.getString(R.string.invalid_number) : null);
                attendee.InvitedAdult = parseCount(s.toString());
            }
        });
        holder.watchers.add(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                attendee.childrenNoError = isCountError(s.toString());
                holder.children.setError(attendee.childrenNoError ? context.getString(R.string.invalid_number) : null);
                attendee.InvitedChildren = parseCount(s.toString());
            }
        });
        holder.watchers.add(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                attendee.InvitationComment = s.toString();
            }
        });
        holder.adults.addTextChangedListener(holder.watchers.get(0));
        holder.children.addTextChangedListener(holder.watchers.get(1));
        holder.comment.addTextChangedListener(holder.watchers.get(2));
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    private abstract static class AfterTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
