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
     * no doctor) to the given events.
     */
    public static ArrayList<EventAttendee> getByCallAndEvents(List<Integer> eventIDs, Call call) {
        List<Object> args = new ArrayList<>(eventIDs);
        String query = "FK_EventId IN (" + TextUtils.join(",", Collections.nCopies(eventIDs.size(), "?")) + ")";
        if (call.FKDoctorID != null) {
            query += " AND FK_DoctorID = ?";
            args.add(call.FKDoctorID);
        } else {
            query += " AND FK_OrganizationID = ?";
            args.add(call.FKOrganizationID);
        }

        return new EventAttendee().loadByQuery(query, args.toArray(), "FK_EventId");
    }
}
