package com.caltabex.pharmatool.DAL;

import android.text.TextUtils;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.EventAttendee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventAttendeeDAL {

    /**
     * The invitations of the call's customer (the doctor, or the organization when the call has
     * no doctor) to the given events. Empty when there are no events or no customer.
     */
    public static ArrayList<EventAttendee> getByCallAndEvents(List<Integer> eventIDs, Call call) {
        if (eventIDs == null || eventIDs.isEmpty() || call == null)
            return new ArrayList<>();

        List<Object> args = new ArrayList<>(eventIDs);
        String query = "FK_EventId IN (" + TextUtils.join(",", Collections.nCopies(eventIDs.size(), "?")) + ")";
        if (call.FKDoctorID != null) {
            query += " AND FK_DoctorID = ?";
            args.add(call.FKDoctorID);
        } else if (call.FKOrganizationID != null) {
            query += " AND FK_OrganizationID = ?";
            args.add(call.FKOrganizationID);
        } else {
            return new ArrayList<>();
        }

        return new EventAttendee().loadByQuery(query, args.toArray(), "FK_EventId");
    }
}
