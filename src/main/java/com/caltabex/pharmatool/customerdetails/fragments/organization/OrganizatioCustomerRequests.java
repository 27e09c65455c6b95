package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerReqCommentObjFragment;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.R;

/**
 * The organization's customer requests (entity 8), listed by the shared request/comment/objective
 * fragment in its organization-details place.
 */
public class OrganizatioCustomerRequests extends Fragment {

    /**
     * 8 = request, 9 = comment, 10 = objective.
     */
    protected int getEntityID() {
        return 8;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_field_container, container, false);
        if (savedInstanceState == null) {
            CustomerReqCommentObjFragment fragment = new CustomerReqCommentObjFragment();
            Bundle args = new Bundle();
            args.putInt("FK_EntityID", getEntityID());
            args.putInt("Fragment_Place", CustomerReqCommentObjFragment.InsideOrganizationDetails);
            args.putSerializable("organization", OrganizationDAL.getOrganizationByOrganizationID(getActivity().getIntent().getIntExtra("OrganizationID", -1)));
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.customerFieldContainer, fragment).commit();
        }
        return view;
    }
}
