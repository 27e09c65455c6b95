/*
 * Shows the account screen as a side list of six rows, where each row's position picks a fragment
 * from a fixed array and swaps it into the main layout. The fragment array, the myaccountSideMenu
 * string array and the icon array must all keep the same order and length. When the activity is
 * created it clicks the first row, so a fragment is always on screen.
 */
package com.caltabex.pharmatool.account;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.CustomArrayAddapterTextAndImage;
import com.caltabex.pharmatool.EmployeeRequests.EmployeeRequestsFragment;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SimpleSyncingActivity;
import com.caltabex.pharmatool.account.fragments.NonFieldFragment;
import com.caltabex.pharmatool.fragments.MyAccountPasswordFragment;
import com.caltabex.pharmatool.fragments.MyAccountPersonalInfoFragment;
import com.caltabex.pharmatool.util.ListViewUtil;

public class MyAccountActivity extends SimpleSyncingActivity {


	/**
	 * Each fragment is built once per activity instance and reused on every click, and its
	 * position must match its menu row.
	 */
	private final Fragment[] fragments = new Fragment[] {
			new MyAccountPersonalInfoFragment(),
			new MyAccountPasswordFragment(),
			new NonFieldFragment(this, true),
			new NonFieldFragment(this, false),
			new EmployeeRequestsFragment(),
			new MyAccountAboutFragment()
	};

	/**
	 * This is an ordinary method that returns this activity, not a constructor.
	 */
	public Activity MyAccountActivity() {
		return this;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initList();
	}


	/**
	 * This method initializes the side menu list.
	 * It loads images and menu items,
	 * and when a menu element is clicked
	 * it shows the matching fragment.
	 */

	private void initList() {

		// If there are more labels than fragments, clicking an extra row would index past the end
		// of the fragments array.
		String[] values = getResources().getStringArray(R.array.myaccountSideMenu);

		// Establishes a list adapter to load our menu items and their icons
		CustomArrayAddapterTextAndImage mainMenuAdapter = new CustomArrayAddapterTextAndImage(this,
				values,
				new int[]{R.drawable.man_user_myaccount,
							R.drawable.changepassword,
							R.drawable.holiday,
							R.drawable.activity,
							R.drawable.employee_req,
							R.drawable.info});
		ListView mainOptionsListView = (ListView) findViewById(R.id.myAccountListView);

		mainOptionsListView.setAdapter(mainMenuAdapter);

		// On click listener to show the fragment of the clicked item
		mainOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int index, long arg3) {

				// The tag is the simple class name, so both NonFieldFragment entries get the same
				// tag.
				showFragment(fragments[index], fragments[index].getClass().getSimpleName());
			}
		});

		// This shows the first fragment, personal info, as soon as the screen opens.
		ListViewUtil.clickFirstRow(mainOptionsListView);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home/up button closes the activity instead of moving to a parent screen.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so this activity adds no option items.
		return true;
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);

	}


	/**
	 * time to change the fragment
	 * @param fragment a new fragment object to be show in the fragment layout
	 * @param tag a name
	 */
	private void showFragment(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replace removes the fragment currently in the container before adding the new one, so
		// only one fragment is shown at a time.
		transaction.replace(R.id.myAccountMainLayout, fragment, tag);
		transaction.commit();

	}
}
