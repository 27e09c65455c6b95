/*
 * Base for the doctor detail tabs. It holds the Doctor being shown, saves it in the instance state
 * and restores it in onActivityCreated. When hosted by CustomerDetailsActivity it also reads the
 * doctor clinic ID. createInstance builds any subclass by reflection from a doctor ID.
 */
package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.app.Fragment;
import android.os.Bundle;

import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.customerdetails.CustomerDetailsActivity;

public class DoctorDetailsFragment extends Fragment{
    private static final String DOCTOR_KEY = "Doctor";

    /**
     * Loads the Doctor by ID and calls clazz's public constructor that takes a Doctor. Any
     * failure, such as a missing constructor, is printed and null is returned, so callers must
     * handle null.
     */
    public static DoctorDetailsFragment createInstance(Integer doctorID, Class<?> clazz){
        try {
            return (DoctorDetailsFragment) clazz.getConstructor(Doctor.class).newInstance(new Doctor().loadByPrimaryKey2( doctorID ));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Used when the system recreates the fragment; doctor is then restored from the saved state in
     * onActivityCreated.
     */
    public DoctorDetailsFragment() {
    }

    public DoctorDetailsFragment(Doctor doctor) {
        this.doctor = doctor;
    }

    /**
     * Stays null unless the host is a CustomerDetailsActivity and reading its doctor clinic
     * succeeds.
     */
    Integer DoctorClinicID;

    Doctor doctor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restore the doctor saved by onSaveInstanceState().
        if (savedInstanceState != null) {
            doctor = (Doctor) savedInstanceState.getSerializable(DOCTOR_KEY);
        }
        if(getActivity() instanceof CustomerDetailsActivity){
            try {
                DoctorClinicID = ((CustomerDetailsActivity) getActivity()).getDoctorClinic().DoctorClinicID;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Doctor is stored as a Serializable under DOCTOR_KEY, which onActivityCreated reads back.
        outState.putSerializable(DOCTOR_KEY, doctor);
    }


}
