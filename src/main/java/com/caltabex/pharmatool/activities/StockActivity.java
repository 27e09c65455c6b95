/*
 * Hosts a stock screen whose side list swaps a balance fragment or a movement fragment into one
 * container. onCreate stores the activity as context before initSideList, which needs it for the
 * adapter, and then the first list row is clicked so a fragment appears at startup. The product
 * row in the layout is hidden both on creation and on every resume.
 */
package com.caltabex.pharmatool.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.fragments.StockBalanceFragment;
import com.caltabex.pharmatool.fragments.StockMovementFragment;
import com.caltabex.pharmatool.util.ListViewUtil;

public class StockActivity extends AutoKeyboardHideActivity {
	private Context context;

	private void initSideList() {
		String[] stockMenuItems = this.getResources().getStringArray(R.array.outsideStockMenuItems);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1, stockMenuItems);
		ListView lv = (ListView) findViewById(R.id.myStockListView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fragment frg = null;
				// Row 0 is balance and row 1 is movement; any other row leaves frg null and the
				// container is unchanged.
				switch (position) {
				case 0:
					frg = new StockBalanceFragment();
					break;

				case 1:
					frg = new StockMovementFragment();
					break;

				}

				if (frg != null)
					showFragment(frg);
			}

		});

		// Starts the screen with the first entry selected rather than an empty container.
		ListViewUtil.clickFirstRow(lv);

	}

	private void showFragment(Fragment frg) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// replace removes the fragment shown before, so only one is in the container at a time.
		ft.replace(R.id.llStockFragmentContainer, frg);
		ft.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystock_activity);
		this.findViewById(R.id.productRow).setVisibility(View.GONE);
		context = this;
		initSideList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hidden again here so it stays hidden each time the activity returns to the foreground.
		this.findViewById(R.id.productRow).setVisibility(View.GONE);
	}

}
