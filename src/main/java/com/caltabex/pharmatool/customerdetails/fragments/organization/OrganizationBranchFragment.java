package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.views.DynamicEntListView;

/**
 * The doctors working in the organization in the current period, with their department and title.
 */
public class OrganizationBranchFragment extends Fragment {

    private void initList() {
        if (getView() == null)
            return;
        int organizationID = getActivity().getIntent().getIntExtra("OrganizationID", -1);
        SmartList<DoctorOrganization> doctors = DoctorDAL.getDoctorsInOrganization(organizationID, "");
        boolean empty = doctors == null || doctors.isEmpty();
        DynamicEntListView lvDoctors = (DynamicEntListView) getView().findViewById(R.id.lvOrganizationDoctors);
        getView().findViewById(R.id.organizationNoDoctorsTextView).setVisibility(empty ? View.VISIBLE : View.GONE);
        lvDoctors.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty)
            return;
        DynamicEntAdapter<DoctorOrganization> adapter = new DynamicEntAdapter<>(doctors,
                new String[]{"DoctorName", "Department", "DoctorTitle"}, getActivity());
        lvDoctors.setAdapter(adapter, new Integer[]{R.string.doctor, R.string.department, R.string.Title});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.organization_branch_fragment, container, false);
    }
}
