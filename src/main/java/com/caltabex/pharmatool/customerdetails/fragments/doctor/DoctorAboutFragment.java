package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.EntInfoAdapter;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.DoctorTypeDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorType;
import com.caltabex.pharmatool.DAL.Objects.Speciality;
import com.caltabex.pharmatool.DAL.SocialStyleDAL;
import com.caltabex.pharmatool.DAL.SpecialityDAL;
import com.caltabex.pharmatool.R;

import java.util.LinkedHashMap;

/**
 * The doctor's profile: name, type, speciality, classification, social style and e-mail, shown
 * as label/value rows.
 */
public class DoctorAboutFragment extends DoctorDetailsFragment {

    public DoctorAboutFragment() {
    }

    public DoctorAboutFragment(Doctor doctor) {
        super(doctor);
    }

    private String getDoctorTypeName() {
        DoctorType type = DoctorTypeDAL.getDoctorTypeByID(doctor.FKDoctorTypeID == null ? null : doctor.FKDoctorTypeID.toString());
        return type == null ? "" : type.DoctorTypeName;
    }

    private String getSpecialityName() {
        Speciality speciality = SpecialityDAL.getSpecialityByID(doctor.FKSpecialityID == null ? null : doctor.FKSpecialityID.toString());
        return speciality == null ? "" : speciality.SpecialityName;
    }

    private void initList() {
        if (getView() == null || doctor == null)
            return;
        LinkedHashMap<Integer, Object> info = new LinkedHashMap<>();
        info.put(R.string.name, doctor.DoctorName);
        info.put(R.string.doctorType, getDoctorTypeName());
        info.put(R.string.speciality, getSpecialityName());
        info.put(R.string.classification, DoctorDAL.getCurrentDoctorClassification(doctor));
        info.put(R.string.socialStyle, doctor.FKSocialStyleID == null ? "" : SocialStyleDAL.getSocialStyle(doctor.FKSocialStyleID));
        info.put(R.string.email, doctor.Email);
        ((ListView) getView().findViewById(R.id.lvDoctorInfo)).setAdapter(new EntInfoAdapter(getActivity(), info));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.doctor_about_fragment, container, false);
    }
}
