package com.caltabex.pharmatool.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CurrentRepStockWithLot;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.activities.StockActivity;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.util.ArrayList;

/**
 * The rep's current stock: one row per product lot still held, with its expiry date and quantity.
 * Tapping a row opens the stock movement of that product and lot in the same container; Back
 * returns here.
 */
public class StockBalanceFragment extends Fragment {

	protected String[] getFields() {
		return new String[] { "ProductName", "LotNumber", "ExpiryDate", "Quantity" };
	}

	protected Integer[] getHeaderTitles() {
		return new Integer[] { R.string.product, R.string.LotNumber, R.string.exipry_date, R.string.Quantity };
	}

	protected void initStockBalanceList() {
		if (getView() == null) {
			return;
		}
		// Lots whose balance came back to zero are left out; they are still in the movement list.
		ArrayList<VW_CurrentRepStockWithLot> stock = new VW_CurrentRepStockWithLot().loadByQuery("Quantity <> 0", null,
				"ProductName, LotNumber");

		DynamicEntListView listView = (DynamicEntListView) getView().findViewById(R.id.lvBalance);
		View noStockText = getView().findViewById(R.id.noStockText);
		listView.setVisibility(stock.isEmpty() ? View.GONE : View.VISIBLE);
		noStockText.setVisibility(stock.isEmpty() ? View.VISIBLE : View.GONE);

		DynamicEntAdapter<VW_CurrentRepStockWithLot> adapter = new DynamicEntAdapter<VW_CurrentRepStockWithLot>(stock,
				R.layout.list_item_1_col, getFields(), getActivity());
		listView.setAdapter(adapter, R.layout.list_header, getHeaderTitles());
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row gives no item.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof VW_CurrentRepStockWithLot) {
					showMovement((VW_CurrentRepStockWithLot) item);
				}
			}
		});
	}

	private void showMovement(VW_CurrentRepStockWithLot stock) {
		StockMovementFragment movement = new StockMovementFragment();
		movement.product = stock.ProductName;
		movement.lotNumber = stock.LotNumber;
		getFragmentManager().beginTransaction()
				.replace(getId(), movement)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stock_balance, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof StockActivity) {
			getActivity().setTitle(R.string.stockBalance);
		}
		initStockBalanceList();
	}
}
