package com.caltabex.pharmatool.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the doctors of an organization, headed by "all doctors". Picking a row hands the
 * doctor's ID (null for all) to the listener and closes the dialog.
 */
public class FilterOrganizationDoctors extends DialogFragment {

    public interface doctorFltersDone {
        void refreshList(Integer selectedID);
    }

    private Integer organizationID;
    private doctorFltersDone listener;
    private Integer selectedID = null;

    public FilterOrganizationDoctors() {
    }

    public FilterOrganizationDoctors(Integer organizationID, doctorFltersDone listener) {
        this.organizationID = organizationID;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_organization_doctors, container, false);
        if (getDialog() != null)
            getDialog().setTitle(R.string.filterDoctors);
        if (listener == null) {
            dismiss();
            return view;
        }
        SmartList<DoctorOrganization> doctors = DoctorDAL.getDoctorsInOrganization(organizationID, "");
        final List<Integer> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        ids.add(null);
        names.add(getString(R.string.allDoctors));
        if (doctors != null) {
            for (DoctorOrganization doctor : doctors) {
                ids.add(doctor.FKDoctorID);
                names.add(doctor.getDoctorName());
            }
        }
        ListView lvDoctors = (ListView) view.findViewById(R.id.lvFilterDoctors);
        lvDoctors.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvDoctors.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        lvDoctors.setItemChecked(Math.max(0, ids.indexOf(selectedID)), true);
        lvDoctors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectedID = ids.get(position);
                listener.refreshList(selectedID);
                dismiss();
            }
        });
        return view;
    }
}
