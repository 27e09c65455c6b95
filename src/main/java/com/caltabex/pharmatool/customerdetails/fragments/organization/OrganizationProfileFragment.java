/*
 * Shows an organization's profile as a read-only list of label and value rows. onCreateView
 * inflates the layout, and onActivityCreated then calls initList, which loads the organization
 * named by the intent's OrganizationID extra and maps string-resource ids to field values. A
 * LinkedHashMap keeps the rows in insertion order, and the funding-type row is added only for
 * hospitals.
 */
package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.EntInfoAdapter;
import com.caltabex.pharmatool.DAL.ClassificationDAL;
import com.caltabex.pharmatool.DAL.HospitalFundingTypeDAL;
import com.caltabex.pharmatool.DAL.Objects.HospitalFundingType;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.OrganizationBusiness;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrganizationProfileFragment extends Fragment {

    /**
     * Returns an empty string when no funding type matches the organization's id.
     */
    private String getFundingTypeName(Organization organization) {
        HospitalFundingType hft =
                HospitalFundingTypeDAL.getHospitalFundingTypeByID(organization.FKHospitalFundingTypeId);
        return hft != null ? hft.HospitalFundingTypeName : "";
    }

    private void initList() {
        LinkedHashMap<Integer, Object> map = new LinkedHashMap<>();
        // A failed lookup gives null and the first field read throws; the -1 default applies when
        // the intent has no OrganizationID.
        Organization org = OrganizationDAL.getOrganizationByOrganizationID(getActivity().getIntent().getIntExtra("OrganizationID", -1));

        map.put(R.string.classification, ClassificationDAL.getClassificationName(org.FK_ClassificationID));

        // Non-hospital organizations get no funding-type row, so every later row moves up one
        // place.
        if (OrganizationBusiness.OrgTypeEnum.orgToEnum(org) == OrganizationBusiness.OrgTypeEnum.HOSPITALS) {
            map.put(R.string.HospitalFundingType, getFundingTypeName(org));
        }

        map.put(R.string.PhysicalSizeCategory, org.getPhysicalSizeCategory());

        OrganizationBusiness.OrgTypeEnum.orgToEnum(org);
        map.put(R.string.PracticeLicenseNumber, org.PracticeLicenseNumber);


        map.put(R.string.PracticeLicenseIssueDate, org.PracticeLicenseIssueDate);
        map.put(R.string.PracticeLicenseExpiryDate, org.PracticeLicenseExpiryDate);
        map.put(R.string.Accreditation, org.Accreditation);
        map.put(R.string.AccreditationAgency, org.AccreditationAgency);
        map.put(R.string.AccreditationDate, org.AccreditationIssueDate);
        map.put(R.string.AccreditationExpirationDate, org.AccreditationExpiryDate);
        map.put(R.string.EstablishmentDate, org.EstablishmentDate);
        map.put(R.string.Notes, org.Notes);

        // The map is built even without a view; only the binding needs one.
        if (getView() == null) return;

        ListView lv = ((ListView) getView().findViewById(R.id.lvOrgProfile));
        // Copying the entries keeps the map's insertion order as the row order.
        EntInfoAdapter adapter = new EntInfoAdapter(getActivity(), R.layout.listviewrow, new ArrayList<>(map.entrySet()));
        lv.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run by this point, so getView returns the inflated layout.
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.organizationprofile, container, false);
    }

}
