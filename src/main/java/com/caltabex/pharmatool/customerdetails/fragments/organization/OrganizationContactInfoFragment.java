/*
 * Shows an organization's contact details as a two-column list of label and value. The
 * organization ID comes from the hosting activity's intent extra "OrganizationID" (default -1),
 * and the record is loaded through OrganizationDAL. Each field is put into an insertion-ordered
 * map keyed by string resource IDs, which is then handed to EntInfoAdapter. Type and geographical
 * area names come from helper lookups that fall back to an empty string. The list is filled in
 * onActivityCreated, after onCreateView has inflated the layout that holds the ListView.
 */
package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.EntInfoAdapter;
import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.OrganizationChainDAL;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.DAL.OrganizationTypeDAL;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrganizationContactInfoFragment extends Fragment {
    private void initList() {
        // LinkedHashMap keeps insertion order, so rows appear in the order of the put calls below;
        // reusing a resource key would replace the earlier value but keep its original position.
        LinkedHashMap<Integer, String> contactChunk = new LinkedHashMap<>();
        Organization organization = OrganizationDAL.getOrganizationByOrganizationID(getActivity().getIntent().getIntExtra("OrganizationID", -1));
        contactChunk.put(R.string.OrganizationCode, organization.OrganizationCode);
        contactChunk.put(R.string.name, organization.OrganizationName);
        contactChunk.put(R.string.OrganizationType, getTypeName(organization));
        contactChunk.put(R.string.chain, OrganizationChainDAL.getOrganizationChainName(organization.FK_CustomerID));
        contactChunk.put(R.string.GeographicalArea, getArea(organization));
        contactChunk.put(R.string.email, organization.Email);
        contactChunk.put(R.string.Address, organization.Address);
        contactChunk.put(R.string.City, organization.City);
        contactChunk.put(R.string.PostalCode, organization.PostalCode);
        contactChunk.put(R.string.Telephone1, organization.Telephone1);
        contactChunk.put(R.string.Telephone2, organization.Telephone2);
        contactChunk.put(R.string.fax, organization.Fax);
        contactChunk.put(R.string.webAddress, organization.WebAddress);
        contactChunk.put(R.string.facebook, organization.Facebook);
        contactChunk.put(R.string.twitter, organization.Twitter);
        contactChunk.put(R.string.linkedin, organization.LinkedIn);
        // The record and lookups are loaded before this check, so without a view the work is done
        // but nothing is shown.
        if(getView() ==null)
            return;
        ((ListView) getView().findViewById(R.id.lvOrgInfo)).setAdapter(new EntInfoAdapter(getActivity(), R.layout.listviewrow, new ArrayList<>(contactChunk.entrySet()), true));
    }

    /**
     * Any exception from the type lookup or from reading its name, such as when no type matches
     * the ID, yields "" so the row still appears.
     */
    private String getTypeName(Organization organization) {
        try {
            return OrganizationTypeDAL.getOrganizationTypeByID(organization.FKOrganizationTypeID).OrganizationTypeName;
        } catch(Exception e) {
            //no type for this organization
            return "";
        }
    }

    /**
     * loadByPrimaryKey2 is called on a fresh instance and its result is cast back; a null result
     * gives an empty area name.
     */
    private String getArea(Organization organization) {
        GeographicalArea area = new GeographicalArea();
        area = (GeographicalArea) area.loadByPrimaryKey2(organization.FKGeographicalAreaID);
        if(area != null)
        {
            return area.GeographicalAreaName;
        }
        else
        {
            return "";
        }
    }

    /**
     * Runs after onCreateView, so getView returns the inflated layout and initList can find
     * lvOrgInfo.
     */
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.organizationcontactinfo, container, false);
    }
}
