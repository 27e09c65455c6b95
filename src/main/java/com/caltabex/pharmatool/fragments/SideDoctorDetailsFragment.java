/*
 * Side menu for the call screen, listing the doctor-detail tabs. Tapping a row hides the fragment
 * in mainBodyRelativeLayout and removes the previous details fragment, found by tag. It then adds
 * a new DoctorDetailsFragment for the current call's doctor and the tab's class to containerId.
 * containerId comes from the constructor and is kept across recreation through saved instance
 * state. menuItems and handleItemSelection are package-visible, so a subclass can swap the menu
 * resource and the selection behavior.
 */
package com.caltabex.pharmatool.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorAboutFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorClinicsFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsCallFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsCommentsFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsEventsFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsGiveawaysFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsPrescriptionFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsSurveyFragment;
import com.caltabex.pharmatool.util.KeyboardUtil;
import com.caltabex.pharmatool.util.ListViewUtil;

import java.util.Locale;

public class SideDoctorDetailsFragment extends Fragment {

	private static final String CONTAINER_ID = "containerId";

	/**
	 * Array resource used for the menu rows. It is not final, so subclass constructors can replace
	 * it before the list is built.
	 */
	int menuItems = R.array.sideDoctorTabsIndicators;
	private ListView lvMenu;
	Integer containerId;

	/**
	 * Order follows the rows of sideDoctorTabsIndicators; position is used as an index into this
	 * array.
	 */
	private final Class<?>[] fragmentArr = {

			DoctorAboutFragment.class,
			DoctorClinicsFragment.class,
			DoctorDetailsCallFragment.class,
			DoctorDetailsPrescriptionFragment.class,
			DoctorDetailsGiveawaysFragment.class,
			DoctorDetailsEventsFragment.class,
			DoctorDetailsSurveyFragment.class,
			DoctorDetailsCommentsFragment.class

	};


	/**
	 * Returns the fragment currently in the main body layout, which is the one each selection
	 * hides.
	 */
	Fragment getVisibleFragment() {
		return getFragmentManager().findFragmentById(R.id.mainBodyRelativeLayout);

	}

	/**
	 * The host must be a CallActivity. position indexes fragmentArr, so a menu with more rows than
	 * the array has entries (8) throws ArrayIndexOutOfBoundsException.
	 */
	void handleItemSelection(int position) {
		final CallActivity ca = (CallActivity) getActivity();

		DoctorDetailsFragment df = DoctorDetailsFragment.createInstance(ca.getCurrentCall().FKDoctorID, fragmentArr[position]);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.hide(getVisibleFragment());
		// The tag is the DoctorDetailsFragment class name, so each selection replaces the previous
		// details fragment rather than stacking another.
		Fragment oldFragment = fm.findFragmentByTag(DoctorDetailsFragment.class.getName());
		if (oldFragment != null) {
			ft.remove(oldFragment);
		}

		// add takes an int, so containerId must be set by the constructor or restored state; a
		// null Integer would throw on unboxing.
		ft.add(containerId, df, DoctorDetailsFragment.class.getName());
		ft.show(df);
		ft.commit();
	}

	private void initListView()

	{
		if (getView() == null) {
			return;
		}
		lvMenu = (ListView) getView().findViewById(R.id.lvMenu);

		ArrayAdapter<String> aaMenu = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, getActivity().getResources().getStringArray(menuItems));
		lvMenu.setAdapter(aaMenu);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KeyboardUtil.hideKeyboard2(getActivity());

				handleItemSelection(position);

			}

		});

		// Marks the first row checked without running handleItemSelection. onResume clicks the
		// first row only when the list reports no checked row.
		lvMenu.setItemChecked(0, true);
	}

	/**
	 * The framework recreates fragments through this constructor. containerId is then null until
	 * onActivityCreated reads it from saved state.
	 */
	public SideDoctorDetailsFragment() {
	}

	public SideDoctorDetailsFragment(Integer containerId) {
		this.containerId = containerId;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only on recreation: restores containerId and hides this fragment again.
		if (savedInstanceState != null) {
			containerId = savedInstanceState.getInt(CONTAINER_ID);
			getFragmentManager().beginTransaction().hide(this).commit();
		}

		initListView();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.side_call_fragment, container, false);
		// Sets the process-wide default locale, not just this fragment's, every time the view is
		// created.
		Locale.setDefault(Locale.US);
		setHasOptionsMenu(true);
		return v;
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem itemVisitDetails = menu.findItem(R.id.itemVisitDetails);
		itemVisitDetails.setVisible(true);

		MenuItem itemDoctorDetails = menu.findItem(R.id.itemDoctorDetails);
		itemDoctorDetails.setVisible(false);

		MenuItem itemBack = menu.findItem(R.id.itemBack);
		itemBack.setVisible(true);

		menu.findItem(R.id.itemNext).setVisible(false);
	}


	@Override
	public void onResume() {
		super.onResume();

		// lvMenu is assigned in initListView during onActivityCreated, which runs before onResume.
		if (lvMenu.getCheckedItemPosition() == ListView.INVALID_POSITION) {
			ListViewUtil.clickFirstRow(lvMenu);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putInt unboxes containerId, so it must be non-null by the time state is saved; it is
		// read back in onActivityCreated.
		outState.putInt(CONTAINER_ID, containerId);
	}
}
