package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_DoctorEvent;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
import com.caltabex.pharmatool.views.DynamicEntListView;

/**
 * The events the doctor was invited to, with who invited them, when, and the doctor's response.
 */
public class DoctorDetailsEventsFragment extends DoctorDetailsFragment {

    public DoctorDetailsEventsFragment() {
    }

    public DoctorDetailsEventsFragment(Doctor doctor) {
        super(doctor);
    }

    private void initList() {
        if (getView() == null || doctor == null)
            return;
        SmartList<VW_DoctorEvent> records = DoctorDetailsCallBusiness.getDoctorDetailsEventsData(doctor.DoctorID.toString());
        DynamicEntListView lvEvents = (DynamicEntListView) getView().findViewById(R.id.lvDoctorEvents);
        boolean empty = records == null || records.isEmpty();
        getView().findViewById(R.id.doctorDetailsNoEventsTextView).setVisibility(empty ? View.VISIBLE : View.GONE);
        lvEvents.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty)
            return;
        String[] responses = getResources().getStringArray(R.array.invitationResponses);
        for (VW_DoctorEvent record : records)
            if (record.InvitationResponse != null)
                record.InvitationResponseName = responses[record.InvitationResponse + 1];
        DynamicEntAdapter<VW_DoctorEvent> adapter = new DynamicEntAdapter<>(records,
                new String[]{"EventName", "StartDate", "EmployeeName", "InvitationDate", "InvitationResponseName", "InvitationComment", "RegistrationDate"},
                getActivity());
        lvEvents.setAdapter(adapter, new Integer[]{R.string.eventName, R.string.eventStartDate, R.string.invitedBy,
                R.string.invitationDate, R.string.invitationResponse, R.string.comments, R.string.registrationDate});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.doctordetailseventsfragment, container, false);
    }
}
