package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.customerdetails.adapters.ClinicAdapter;

import java.util.ArrayList;

/**
 * The doctor's clinics, primary clinic first, each as a card with its details, working hours and
 * map.
 */
public class DoctorClinicsFragment extends DoctorDetailsFragment {

    public DoctorClinicsFragment() {
    }

    public DoctorClinicsFragment(Doctor doctor) {
        super(doctor);
    }

    private void initList() {
        if (getView() == null || doctor == null)
            return;
        ArrayList<DoctorClinic> clinics = DoctorClinicDAL.getDoctorClinicsByDoctorID(doctor.DoctorID.toString());
        ListView lvClinics = (ListView) getView().findViewById(R.id.lvClinics);
        lvClinics.setAdapter(new ClinicAdapter(getActivity(), clinics, doctor.DoctorID));
        getView().findViewById(R.id.doctorDetailsNoClinicsTextView).setVisibility(clinics.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.doctor_clinics_fragment, container, false);
    }
}
