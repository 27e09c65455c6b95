/*
 * Shows an organization's two contact persons as two separate label and value lists. The
 * organization is loaded from the intent extra "OrganizationID", and each person's name, title,
 * mobile and email go into their own insertion-ordered map under the same four string resource
 * keys. Each map backs one ListView through EntInfoAdapter. Filling happens in onActivityCreated,
 * after onCreateView has inflated the layout with both lists.
 */
package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.EntInfoAdapter;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrganizationContactPersonInfoFragment extends Fragment {
    private void initList() {
        // Two maps are needed because both persons use the same resource keys; a single map would
        // let person 2 overwrite person 1.
        LinkedHashMap<Integer, String> contactPersonInfo1 = new LinkedHashMap<>();
        LinkedHashMap<Integer, String> contactPersonInfo2 = new LinkedHashMap<>();
        Organization organization = OrganizationDAL.getOrganizationByOrganizationID(getActivity().getIntent().getIntExtra("OrganizationID", -1));
        contactPersonInfo1.put(R.string.name1, organization.ContactPerson1Name);
        contactPersonInfo1.put(R.string.Title, organization.ContactPerson1Title);
        contactPersonInfo1.put(R.string.mobile, organization.ContactPerson1Mobile);
        contactPersonInfo1.put(R.string.contactPersonEmail, organization.ContactPerson1Email);
        contactPersonInfo2.put(R.string.name1, organization.ContactPerson2Name);
        contactPersonInfo2.put(R.string.Title, organization.ContactPerson2Title);
        contactPersonInfo2.put(R.string.mobile, organization.ContactPerson2Mobile);
        contactPersonInfo2.put(R.string.contactPersonEmail, organization.ContactPerson2Email);
        // Without a view there are no lists to fill, so the loaded data is dropped.
        if(getView() == null)
            return;
        ((ListView) getView().findViewById(R.id.lvOrgContactPerson1List)).setAdapter(new EntInfoAdapter(getActivity(), R.layout.listviewrow, new ArrayList<>(contactPersonInfo1.entrySet()), true));
        ((ListView) getView().findViewById(R.id.lvOrgContactPerson2List)).setAdapter(new EntInfoAdapter(getActivity(), R.layout.listviewrow, new ArrayList<>(contactPersonInfo2.entrySet()), true));
    }

    /**
     * Called after onCreateView, so both ListViews exist when initList looks them up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.organizationcontactpersoninfo, container, false);
    }
}
