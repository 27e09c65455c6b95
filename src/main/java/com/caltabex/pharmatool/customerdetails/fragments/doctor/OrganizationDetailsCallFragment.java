package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_DoctorCall;

/**
 * Call history of the organization named by the host's "OrganizationID" extra; the list, its
 * columns and the row click are those of the doctor call tab.
 */
public class OrganizationDetailsCallFragment extends DoctorDetailsCallFragment {

    public OrganizationDetailsCallFragment() {
        super();
    }

    @Override
    SmartList<VW_DoctorCall> getData() {
        int organizationID = getActivity().getIntent().getIntExtra("OrganizationID", -1);
        SmartList<VW_DoctorCall> result = new VW_DoctorCall().loadByQuery(" FK_OrganizationID = ? ", new Object[]{organizationID}, "CallDate desc");
        return result == null ? new SmartList<VW_DoctorCall>() : result;
    }
}
