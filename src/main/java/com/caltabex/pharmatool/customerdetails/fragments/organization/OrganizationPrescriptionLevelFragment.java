package com.caltabex.pharmatool.customerdetails.fragments.organization;

import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsPrescriptionFragment;

/**
 * The prescription tab without a doctor: the parent then loads the call products, chart and table
 * of the organization named by the host's "OrganizationID" extra.
 */
public class OrganizationPrescriptionLevelFragment extends DoctorDetailsPrescriptionFragment {

    public OrganizationPrescriptionLevelFragment() {
        super();
    }
}
