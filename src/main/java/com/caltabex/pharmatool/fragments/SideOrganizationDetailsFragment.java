package com.caltabex.pharmatool.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsFragment;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationBranchFragment;

/**
 * Organization variant: it reuses the side menu with organization tabs and builds its tab
 * fragments itself.
 */
public class SideOrganizationDetailsFragment extends SideDoctorDetailsFragment {

	/**
	 * Shadows the parent's array; only this class's handleItemSelection reads it, and the order
	 * must match sideOrganizationTabsIndicators.
	 */
	private final Class<?>[] fragmentArr = {

			OrganizationAboutFragment.class,
			OrganizationBranchFragment.class,

	};

	public SideOrganizationDetailsFragment() {
		super();

		menuItems = R.array.sideOrganizationTabsIndicators;
	}

	public SideOrganizationDetailsFragment(Integer containderId) {
		super(containderId);

		// Set in both constructors, so a fragment recreated through the no-argument one also shows
		// the organization tabs.
		menuItems = R.array.sideOrganizationTabsIndicators;
	}

	@Override
	protected void handleItemSelection(int position) {
		Fragment f = null;
		try {
			// Each class needs a public no-argument constructor; if creation fails, the selection
			// is ignored.
			f = (Fragment) fragmentArr[position].newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.hide(getVisibleFragment());
		// Uses the same tag as the doctor tabs, so either kind replaces the other.
		Fragment oldFragment = fm.findFragmentByTag(DoctorDetailsFragment.class.getName());
		if (oldFragment != null) {
			ft.remove(oldFragment);
		}

		ft.add(containerId, f, DoctorDetailsFragment.class.getName());
		ft.show(f);
		ft.commit();
	}
}
