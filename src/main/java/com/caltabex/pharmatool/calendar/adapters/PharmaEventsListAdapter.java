/*
 * Expandable list of one day's calendar entries: each group is a PharmaEvent obtained from the
 * calendar's PharmaEventsAdapter and each child is one of its call plans. Groups are sorted once
 * at construction and kept in the events list. The delete button edits that list directly, then
 * removes the matching entry from the calendar's own event list. The group last expanded is drawn
 * highlighted, and drawing it copies its event, shift and times into the static fields so code
 * outside the adapter can read the current selection.
 */
package com.caltabex.pharmatool.calendar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallPlan;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.calendar.CalendarEventType;
import com.caltabex.pharmatool.calendar.PharmaEvent;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.calendar.events.Event;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PharmaEventsListAdapter extends BaseExpandableListAdapter {
    /**
     * Static, so the selection from the last highlighted group drawn is shared by all adapter
     * instances and outlives this one.
     */
    public static PharmaEvent selectedEvent;
    public static Date currentDate;
    public static int chosenShift;
    public static Date startDate;
    public static Date endDate;
    private final long date;
    private final RadCalendarView calendarView;
    private final ArrayList<PharmaEvent> events;
    private final Context context;
    /**
     * Index of the highlighted group; it starts at 0, so the first group is highlighted until
     * another is expanded.
     */
    private int mSelectedItem;

    public PharmaEventsListAdapter(final Context context, long date, RadCalendarView calendarView) {
        this.context = context;
        this.date = date;
        final PharmaEventsAdapter mAdapter = (PharmaEventsAdapter) calendarView.getEventAdapter();
        events = new ArrayList<>();
        events.addAll(mAdapter.getPharmaEventsForDate(date));
        // Entries of the same type are ordered by start time; a plain Event is placed after any
        // entry of another type.
        Collections.sort(events, (lhs, rhs) -> lhs.type == rhs.type ? Long.compare(lhs.getStartDate(), rhs.getStartDate()) : (rhs.type == CalendarEventType.Event ? -1 : 1));
        this.calendarView = calendarView;
    }

    @Override
    public VW_CallPlan getChild(int groupPosition, int childPosititon) {
        PharmaEvent event = getGroup(groupPosition);
        return event.callPlans.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Deleting is offered only while the month's plan is Draft or Rejected; the status is read
     * from the database on every call.
     */
    private boolean callPlanIsEditable() {
        return CallPlanDAL.getMonthStatus(date) == CallBusiness.CallPlanStatus.Draft ||
                (CallPlanDAL.getMonthStatus(date) == CallBusiness.CallPlanStatus.Rejected);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final VW_CallPlan callPlan = getChild(groupPosition, childPosition);
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated for every child, so convertView is never reused.
        convertView = infalInflater.inflate(R.layout.daily_plan_child_item, null);

        try {
            CallPlan callPlan1 = new CallPlan();
            callPlan1 = (CallPlan) callPlan1.loadByQuery("CallPlanID = ?", new Object[]{callPlan.CallPlanID}).first();

            DoctorClinic doctorClinic = new DoctorClinic();
            doctorClinic = (DoctorClinic) doctorClinic.loadByQuery("DoctorClinicID = ?", new Object[]{callPlan1.FKDoctorClinic}).first();

            Doctor doctor = new Doctor();
            doctor = (Doctor) doctor.loadByQuery("DoctorID = ?", new Object[]{doctorClinic.FKDoctorID}).first();

            TextView name = ((TextView) convertView.findViewById(R.id.textViewName));
            name.setText(doctor.DoctorName);
        } catch (Exception e) {
            e.toString();
        }
        TextView name = (TextView) convertView.findViewById(R.id.textViewName);
        name.setText(callPlan.getName());
        ControlUtil.setControlValue(convertView.findViewById(R.id.textViewAddress), callPlan.getAddress(), false);
        ImageButton deleteItem = (ImageButton) convertView.findViewById(R.id.ibDeleteClient);
        setWorkingHours(callPlan, (TextView) convertView.findViewById(R.id.txtStart), (TextView) convertView.findViewById(R.id.txtEnd));

        if (!callPlanIsEditable()) {
            deleteItem.setVisibility(View.INVISIBLE);
        } else {
            // Deletes the stored plan, drops it from this group, then removes the calendar event
            // carrying the same call plan ID. groupPosition and childPosition are the values
            // captured when this row was drawn; notifyDataSetChanged redraws the rows so later
            // clicks capture fresh positions.
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallPlanDAL.getCallPlanByID(callPlan.CallPlanID).Delete();
                    PharmaEvent event = events.get(groupPosition);
                    event.callPlans.remove(childPosition);
                    // Once its last plan is removed, the group is recoloured navy.
                    if (event.callPlans.size() <= 0) {
                        event.setEventColor(context.getResources().getColor(R.color.Navy));
                    }
                    notifyDataSetChanged();
                    this.refreshCalendar(callPlan);
                }

                private void refreshCalendar(VW_CallPlan plan) {
                    // The ID comparison ignores case, and only the first matching event is
                    // removed.
                    final List<Event> events = calendarView.getEventAdapter().getEvents();
                    Iterator<Event> iter = events.iterator();
                    while (iter.hasNext()) {
                        final PharmaEvent item = (PharmaEvent) iter.next();
                        if (plan != null && item != null && item.callPlan != null)
                            if (item.callPlan.CallPlanID.equalsIgnoreCase(plan.CallPlanID)) {
                                iter.remove();
                                break;
                            }
                    }
                    calendarView.notifyDataChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).callPlans.size();
    }

    @Override
    public PharmaEvent getGroup(int groupPosition) {
        return events.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return events.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Non-shift entries have no shift ID and report -1, so several groups can share that ID.
        return (getGroup(groupPosition).shiftId != null ? getGroup(groupPosition).shiftId : -1);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PharmaEvent event = events.get(groupPosition);
        // All-day entries get a layout coloured in full with no times; timed entries get a colour
        // strip plus their start and end times.
        if (event.isAllDay()) {
            convertView = View.inflate(context, R.layout.calendar_main_event_list_allday_item, null);
            convertView.setBackgroundColor(events.get(groupPosition).getEventColor());
        } else {
            convertView = View.inflate(context, R.layout.calendar_main_event_list_item, null);
            setEventColour(groupPosition, convertView);
            setClinicWorkingHours(convertView, event);
        }

        // Drawing the highlighted group is what updates the static selection fields, so they
        // reflect it only after it has been drawn.
        if (groupPosition == mSelectedItem) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.LightGrey));
            selectedEvent = event;
            currentDate = new Date(date);
            chosenShift = event.shiftId != null ? event.shiftId : -1;
            startDate = new Date(event.startDate);
            endDate = new Date(event.endDate);
        } else if (!event.isAllDay()) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        TextView textView = (TextView) convertView.findViewById(R.id.txtEventTitle);
        String text = event.getTitle();
        if (event.type == CalendarEventType.Shift && !event.isNFA) {
            // Shows the shift name and plan count, such as 'Morning  [3]'; the # pattern prints
            // the count without grouping separators, so 1234 stays '1234'.
            text = MessageFormat.format("{0}  [{1,number,#}]", event.shiftName, event.callPlans.size());
        }
        textView.setSingleLine(false);
        textView.setSingleLine(true);
        textView.setText(text);
        return convertView;
    }

    private void setClinicWorkingHours(View convertView, PharmaEvent event) {
        TextView start = (TextView) convertView.findViewById(R.id.txtStart);
        TextView end = (TextView) convertView.findViewById(R.id.txtEnd);
        Calendar cal = Calendar.getInstance();
        // Uses the base event's times, so for an event created with no end, or an end equal to its
        // start, the end shown is one millisecond after the start.
        cal.setTimeInMillis(event.getStartDate());
        start.setText(DateUtil.formatUITime(cal));
        cal.setTimeInMillis(event.getEndDate());
        end.setText(DateUtil.formatUITime(cal));
    }

    private void setEventColour(int groupPosition, View convertView) {
        View eventColor = convertView.findViewById(R.id.eventColor);
        eventColor.setBackgroundColor(events.get(groupPosition).getEventColor());
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int j) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only records the index; the highlight and static fields change when the group is next
        // drawn.
        mSelectedItem = groupPosition;
    }

    private void setWorkingHours(VW_CallPlan callPlan, TextView startWorking, TextView endWorking) {
        // Times appear in US 12-hour form, such as 9:05 AM.
        final SimpleDateFormat time2 = new SimpleDateFormat("h:mm a", Locale.US);

        DoctorClinic clinic = new DoctorClinic();
        clinic = (DoctorClinic) clinic.loadByPrimaryKey2(callPlan.FKDoctorClinic);

        // If DateUtil.toCal cannot turn the call date into a calendar, both time fields keep their
        // inflated text.
        Calendar cal = DateUtil.toCal(callPlan.CallDate);
        if (cal == null)
            return;
        final int day = cal.get(Calendar.DAY_OF_WEEK);
        cal = Calendar.getInstance();

        // clinic.hours is indexed by Calendar.DAY_OF_WEEK, running from 1 for Sunday to 7 for
        // Saturday; times[0] holds the opening time and times[1] the closing time. A clinic
        // without hours for that weekday leaves the fields unchanged.
        if ((clinic != null) && (clinic.hours[day] != null)) {
            cal.setTimeInMillis(clinic.hours[day].times[0].getTime());
            startWorking.setText(time2.format(cal.getTime()));
            cal.setTimeInMillis(clinic.hours[day].times[1].getTime());
            endWorking.setText(time2.format(cal.getTime()));
        }
    }
}
