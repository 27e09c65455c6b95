/*
 * Shows the movement history of sample stock as a table with a running balance, filtered by
 * product name, lot number and an item type picked from an action-bar spinner.
 * initStockMovementList joins the clauses from getQuery with AND and loads matching rows ordered
 * by date. fillTable then negates outgoing quantities, computes the running balance, fills in
 * other-party labels and binds the rows to the list. The list is reloaded on activity creation, on
 * each spinner selection (which first updates itemType) and on each filter selection. product and
 * lotNumber are public and must be set before onActivityCreated to affect the title and the first
 * load.
 */
package com.caltabex.pharmatool.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_SampleTransactionItem;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.activities.StockActivity;
import com.caltabex.pharmatool.customerdetails.FilterSelectionHandler;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class StockMovementFragment extends Fragment implements FilterSelectionHandler {
	/**
	 * Null or empty means no restriction on product name; a non-empty value is also appended to
	 * the title.
	 */
	public String product;
	public String lotNumber;

	private Spinner spinnerGiveawayType;
	/**
	 * Spinner position used by getQuery: 0 adds no type clause, 1 selects promotional material
	 * without a dosage form, 2 selects items with a dosage form.
	 */
	private int itemType = 0;

	// Negates outgoing quantities (direction 0 and 1) and computes the running balance
	public ArrayList<VW_SampleTransactionItem> adjustRemaingQuantity_transactions(
			ArrayList<VW_SampleTransactionItem> array_ureplineitem) {
		// Mutates the rows in place. Example: quantities 10 (direction 2), 3 (direction 0) and 4
		// (direction 1) become 10, -3 and -4, giving balances of 10, 7 and 3. The balance
		// therefore depends on the list already being in query order.
		for (VW_SampleTransactionItem sampleTransactionItem : array_ureplineitem) {
			if (sampleTransactionItem.DirectionType == 0 || sampleTransactionItem.DirectionType == 1)
				sampleTransactionItem.Quantity = sampleTransactionItem.Quantity * -1;
		}

		// i indexes the row being processed so the previous row's balance can be read; the first
		// row's balance is its own quantity, and an empty list is returned unchanged.
		int i = 0;

		for (VW_SampleTransactionItem sampleTransactionItem : array_ureplineitem) {
			if (i == 0)
				sampleTransactionItem.RemainingQuantity = sampleTransactionItem.Quantity;
			else
				sampleTransactionItem.RemainingQuantity = array_ureplineitem.get(i - 1).RemainingQuantity
						+ sampleTransactionItem.Quantity;

			i++;
		}
		return array_ureplineitem;

	}

	protected void fillTable(ArrayList<VW_SampleTransactionItem> data) {

		// Returns without loading when the view is gone; the balance is computed before labels
		// because both mutate the same list.
		if (getView() == null) {
			return;
		}
		data = adjustRemaingQuantity_transactions(data);
		data = fillOtherPartyName(data);
		DynamicEntListView listView = (DynamicEntListView) getView().findViewById(R.id.lvMovement);
		DynamicEntAdapter<VW_SampleTransactionItem> adapter = new DynamicEntAdapter<VW_SampleTransactionItem>(data,
				R.layout.list_item_1_col, getFields(), getActivity());
		listView.setAdapter(adapter, R.layout.list_header, getHeaderTitles());
		adapter.notifyDataSetChanged();

	}

	/**
	 * Index-aligned with getHeaderTitles (seven entries each), so the two arrays must be reordered
	 * together.
	 */
	protected String[] getFields() {

		return new String[] { "TransactionDate", "DirectionTypeName", "OtherPartyName", "LotNumber", "ExpiryDate",
				"Quantity", "RemainingQuantity" };
	}

	/**
	 * Each label starts as OtherParty. For non-direction-2 rows without a warehouse but with a
	 * call, the label is built from the call. With a clinic it becomes "party @ group", or "party
	 * @ address" when the clinic has no group name; for example, "Smith" with group "North" gives
	 * "Smith @ North". With an organization and a doctor it becomes "party @ organization";
	 * without a doctor it is the organization name alone.
	 */
	public ArrayList<VW_SampleTransactionItem> fillOtherPartyName(
			ArrayList<VW_SampleTransactionItem> array_ureplineitem) {
		for (VW_SampleTransactionItem sampleTransactionItem : array_ureplineitem) {
			String otherPartyName = sampleTransactionItem.OtherParty;
			sampleTransactionItem.OtherPartyName = otherPartyName;
			if (sampleTransactionItem.DirectionType != 2)
				if (sampleTransactionItem.FKWarehouseID == null) {

					if (sampleTransactionItem.FKCallID != null) {

						Call call = CallDAL.getCallByID(sampleTransactionItem.FKCallID);
						if (call != null)
							if (call.FKDoctorClinic != null) {

								String clinicGroupName = DoctorClinicDAL.getClinicGroupName(DoctorClinicDAL
										.getDoctorClinicByID(call.FKDoctorClinic).FK_ClinicGroupID);
								if (clinicGroupName == null)
									otherPartyName = sampleTransactionItem.OtherParty + " @ "
											+ DoctorClinicDAL.getDoctorClinicByID(call.FKDoctorClinic).Address;
								else
									otherPartyName = sampleTransactionItem.OtherParty + " @ " + clinicGroupName;
							} else if (call.FKOrganizationID != null)

							{
								if (call.FKDoctorID != null)
									otherPartyName = sampleTransactionItem.OtherParty
											+ " @ "
											+ OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID).OrganizationName;
								else
									otherPartyName = OrganizationDAL.getOrganizationByOrganizationID(
											call.FKOrganizationID).OrganizationName;
							}
					}

					// This block only runs for rows whose DirectionType is not 2, so each fallback
					// sets "customer". That covers a null label, a label containing "null" (such
					// as "null @ North" from a null OtherParty) and a label containing
					// "warehouse".
					sampleTransactionItem.OtherPartyName = otherPartyName;
					if (sampleTransactionItem.OtherPartyName == null)
						if (sampleTransactionItem.DirectionType == 2)
							sampleTransactionItem.OtherPartyName = "warehouse";
						else
							sampleTransactionItem.OtherPartyName = "customer";

					if (sampleTransactionItem.OtherPartyName.contains("null"))

						if (sampleTransactionItem.DirectionType == 2)
							sampleTransactionItem.OtherPartyName = "warehouse";
						else
							sampleTransactionItem.OtherPartyName = "customer";
					else if (sampleTransactionItem.OtherPartyName.contains("warehouse"))
						if (sampleTransactionItem.DirectionType == 2)
							sampleTransactionItem.OtherPartyName = "warehouse";
						else
							sampleTransactionItem.OtherPartyName = "customer";
				}

		}
		return array_ureplineitem;

	}

	/**
	 * String resource IDs in the same order as getFields, so the header columns line up with the
	 * row fields.
	 */
	protected Integer[] getHeaderTitles() {
		return new Integer[] { R.string.date, R.string.direction, R.string.other_party, R.string.LotNumber,
				R.string.exipry_date, R.string.Quantity, R.string.balance };
	}

	/**
	 * Single quotes are doubled so a name such as O'Neil becomes the SQL literal 'O''Neil'. With
	 * no filters the list is empty and the joined clause is an empty string.
	 */
	protected ArrayList<String> getQuery(SparseBooleanArray selectedFilters) {
		SmartList<VW_SampleTransactionItem> items = new SmartList<VW_SampleTransactionItem>();
		ArrayList<String> list = new ArrayList<String>();
		if (itemType == 1)
			list.add("FK_PromotionalMaterialID is not null AND FK_DosageFormId IS NULL");
		if (itemType == 2)
			list.add("FK_DosageFormId is not null");
		if (product != null && !product.isEmpty())
			list.add("ProductName = '" + String.valueOf(product).replace("'", "''") + "'");
		if (lotNumber != null && !lotNumber.isEmpty())
			list.add("LotNumber = '" + lotNumber.replace("'", "''") + "'");

		return list;
	}

	protected void initStockMovementList(SparseBooleanArray query) {
		VW_SampleTransactionItem t = new VW_SampleTransactionItem();
		// On the same date, rows with a higher DirectionType come first, which decides the order
		// in which the running balance accumulates.
		ArrayList<VW_SampleTransactionItem> list = t.loadByQuery(TextUtils.join(" AND ", getQuery(query)), null,
				"TransactionDate asc , DirectionType desc");

		fillTable(list);
	}

	private void initTypeSpinner(Menu menu) {
		// Set up the dropdown list navigation in the action bar.

		MenuItem item = menu.findItem(R.id.itemType);
		// The spinner lives in the menu item's action view. Its listener reloads the list with
		// null filters after storing the chosen position as itemType.
		View view = item.getActionView();

		spinnerGiveawayType = (Spinner) view.findViewById(R.id.spinnerGiveawayType);
		spinnerGiveawayType.setSelection(0);
		spinnerGiveawayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int type, long id) {
				itemType = type;
				initStockMovementList(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	protected List<String> productNames;

	protected void loadProductNames(){
		// TreeSet removes duplicate product names and sorts them; rows with a null ProductName are
		// skipped.
		TreeSet<String> itemNames = new TreeSet<String>();
		VW_SampleTransactionItem item = new VW_SampleTransactionItem();
		ArrayList<VW_SampleTransactionItem> itemList = item.loadAll("TransactionDate");
		for (VW_SampleTransactionItem treplineitem : itemList) {
			if(treplineitem.ProductName!=null)
				itemNames.add(treplineitem.ProductName);

		}
		productNames= new ArrayList<String>(itemNames);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title is only set when the host is a StockActivity.
		if (getActivity() instanceof StockActivity) {
			getActivity().setTitle(getTitle());
		}
		initStockMovementList(null);
		loadProductNames();
	}

	/**
	 * Result looks like "<stockMovement text> - product - lot", with each suffix added only when
	 * that filter is non-empty.
	 */
	private String getTitle() {
		String res = getActivity().getResources().getString(R.string.stockMovement);
		if (product != null && !product.isEmpty())
			res += " - " + product;
		if (lotNumber != null && !lotNumber.isEmpty())
			res += " - " + lotNumber;
		return res;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.stock_movement, container, false);
		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.stock_movement, menu);
		initTypeSpinner(menu);
	}

	@Override
	public void processFilterSelection(SparseBooleanArray s) {
		initStockMovementList(s);
	}

	@Override
	public void processFilterSelectionEnhanced(SparseBooleanArray selectedFilters, String searchQeury) {

	}

}
