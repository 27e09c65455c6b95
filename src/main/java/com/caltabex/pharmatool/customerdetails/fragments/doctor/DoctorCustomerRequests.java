package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerReqCommentObjFragment;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.R;

/**
 * The doctor's customer requests (entity 8), listed by the shared request/comment/objective
 * fragment in its doctor-details place.
 */
public class DoctorCustomerRequests extends DoctorDetailsFragment {

    public DoctorCustomerRequests() {
    }

    public DoctorCustomerRequests(Doctor doctor) {
        super(doctor);
    }

    /**
     * 8 = request, 9 = comment, 10 = objective.
     */
    protected int getEntityID() {
        return 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_field_container, container, false);
        if (savedInstanceState == null) {
            CustomerReqCommentObjFragment fragment = new CustomerReqCommentObjFragment();
            Bundle args = new Bundle();
            args.putInt("FK_EntityID", getEntityID());
            args.putInt("Fragment_Place", CustomerReqCommentObjFragment.InsideDoctorDetails);
            args.putSerializable("doctor", doctor);
            args.putInt("DoctorClinicID", getActivity().getIntent().getIntExtra("DoctorClinicID", -1));
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.customerFieldContainer, fragment).commit();
        }
        return view;
    }
}
