/*
 * Supplies four organization detail pages to a view pager. Each page is a new fragment created by
 * reflection from the class array, and it receives the organization as a serializable argument
 * under "Organization". Page titles come from a resource list kept in the same order.
 */
package com.caltabex.pharmatool.customerdetails.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationContactInfoFragment;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationContactPersonInfoFragment;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationLocationFragment;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationProfileFragment;

public class OrganizationAboutPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final Organization organization;
    /**
     * The order here sets the page order and must match titleRes in getPageTitle.
     */
    private final Class<?>[] fragmentClasses = {OrganizationContactInfoFragment.class,
            OrganizationProfileFragment.class, OrganizationContactPersonInfoFragment.class, OrganizationLocationFragment.class};

    public OrganizationAboutPagerAdapter(FragmentManager fm, Context context, Organization organization) {
        super(fm);
        this.context = context;
        this.organization = organization;
    }

    @Override
    public int getCount() {
        return fragmentClasses.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;
        try {
            // newInstance needs a public no-argument constructor; if creation fails, the page is
            // returned as null.
            result = (Fragment) fragmentClasses[position].newInstance();
        } catch (Exception ex) {
            return null;
        }

        /* Prepare parameters for the fragment and pass it */
        Bundle params = new Bundle();
        params.putSerializable("Organization", this.organization);
        result.setArguments(params);

        /* Return the result  */
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int[] titleRes = {
            R.string.ContactInfo,
            R.string.Profile,
            R.string.ContactPersons,
            R.string.Location
        };
        // A position outside 0 to 3 throws an index exception.
        return context.getResources().getString(titleRes[position]);
    }
}
