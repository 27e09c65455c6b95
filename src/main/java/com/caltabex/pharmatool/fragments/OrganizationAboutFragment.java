package com.caltabex.pharmatool.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.customerdetails.adapters.OrganizationAboutPagerAdapter;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.views.slidingtabs.SlidingTabLayout;

/**
 * About tab of an organization: contact info, profile, contact persons and location pages under
 * sliding tabs, for the organization of the host's "OrganizationID" extra.
 */
public class OrganizationAboutFragment extends Fragment {

    private void initViewPager() {
        if (getView() == null)
            return;
        Organization organization = OrganizationDAL.getOrganizationByOrganizationID(getActivity().getIntent().getIntExtra("OrganizationID", -1));
        ViewPager pager = (ViewPager) getView().findViewById(R.id.vpOrganizationAbout);
        pager.setAdapter(new OrganizationAboutPagerAdapter(getChildFragmentManager(), getActivity(), organization));
        // Every page stays alive, so the map page is not rebuilt while the tabs are switched.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        SlidingTabLayout tabs = (SlidingTabLayout) getView().findViewById(R.id.sliding_tabs);
        tabs.setViewPager(pager);
        ControlUtil.stretchSlidingTabs(tabs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.organization_about_fragment, container, false);
    }
}
