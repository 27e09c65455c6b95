/*
 * Lets a user record sample and promotional giveaways for a call. A name spinner lists each stock
 * key of the parent SamplesFragment. Under the TransOnLot feature, a lot spinner narrows a sample
 * to one lot. The add button then moves the typed quantity from that stock entry into the giveaway
 * list. Each add or removal writes or deletes the matching item of the call's sample transaction
 * and adjusts the in-memory stock quantity, which keeps the stock label and the list in step. On
 * creation, saved state or the database supplies the existing giveaways before the controls are
 * built.
 */
package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.Adapters.CustomSamplesSpinnerAdapter;
import com.caltabex.pharmatool.Adapters.SampleTransactionsListAdapter;
import com.caltabex.pharmatool.DAL.ApplicationFeatureDAL;
import com.caltabex.pharmatool.DAL.DosageFormDAL;
import com.caltabex.pharmatool.DAL.Objects.ApplicationFeature;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.DosageFormLot;
import com.caltabex.pharmatool.DAL.Objects.SampleTransaction;
import com.caltabex.pharmatool.DAL.Objects.SampleTransactionItem;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_GiveawayItem;
import com.caltabex.pharmatool.DAL.SampleTransactionDAL;
import com.caltabex.pharmatool.DAL.SampleTransactionItemDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.details.CallDetailsActivity;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.objects.StockItem;
import com.caltabex.pharmatool.util.SerializableSparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleSamplesFragment extends Fragment implements Serializable {
    private static final long serialVersionUID = 2197836423881482477L;
    private static final String PARENT_SAMPLES_FRAGMENT = "parentSamplesFragment";
    /**
     * Owner of stocks, a map from an item's UID to its stock entries keyed by lot id, with key 0
     * for stock that has no lot; this class reads and changes those entries directly.
     */
    public SamplesFragment parentSamplesFragment;
    private Spinner nameSpinner;
    private Spinner spinnerLot;
    private TextView stockTextView;
    private EditText quantityEditText;
    private SampleTransactionsListAdapter adapter;
    private Call call = null;
    /**
     * Giveaways already taken on this call, shared with the list adapter; replaced from saved
     * state, or filled from the database when still empty.
     */
    private ArrayList<VW_GiveawayItem> giveaways = new SmartList<>();
    /**
     * Set from the TransOnLot feature in onActivityCreated; when true, giveaways and stock are
     * matched per lot and a sample needs a lot before it can be added.
     */
    private boolean transFeatureActive;

    /**
     * False while no call is loaded; otherwise true for a draft call or for any host other than
     * CallDetailsActivity. The result is handed to the list adapter in initList.
     */
    protected boolean callIsDraft() {
        if (this.call == null)
            return false;

        return this.call.IsDraft() || !(getActivity() instanceof CallDetailsActivity);
    }

    public void saveItems() {

    }

    /**
     * Checks the typed quantity against the selected stock entry before adding. An empty or
     * non-numeric field makes parseInt throw, which lands in the catch and shows the same
     * invalid-value toast as a zero or negative entry; asking for 5 with 3 in stock shows the
     * unable-value toast instead.
     */
    private void addSample() {
        try {
            if (getRequestedQuantity() <= 0) {
                Toast.makeText(getActivity(), R.string.selected_value_is_invalid, Toast.LENGTH_SHORT).show();
            } else if (getSelectedItemQuantity() < getRequestedQuantity()) {
                Toast.makeText(getActivity(), R.string.unablevalue, Toast.LENGTH_SHORT).show();
            } else {
                StockItem item = getSelectedItem();
                addSample(item);
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), R.string.selected_value_is_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Merges into an existing giveaway for the same item and lot, or creates a new one. Example
     * with an existing giveaway of 2 and stock now 8: stock is restored to 10, the stored item is
     * deleted, the giveaway grows by the typed 3 to 5 and is saved again, and stock then becomes
     * 10 - 5 = 5.
     */
    private void addSample(StockItem item) {
        VW_GiveawayItem giveaway = getGiveAway(item.getUID(), item.DosageFormLotId);
        if (giveaway == null) {
            giveaway = new VW_GiveawayItem();
            DosageFormLot lot = null;
            if (item.isSample()) {
                // Only samples take a lot; for other items lot stays null and the lot check below
                // never returns early.
                lot = (DosageFormLot) spinnerLot.getSelectedItem();
            }
            giveaway.ID = item.getUID();
            giveaway.OrganizationName = item.getName();
            giveaway.TransactionDate = Calendar.getInstance().getTime();
            if (transFeatureActive) {
                if (lot != null) {
                    giveaway.DosageFormLotId = lot.DosageFormLotId;
                    giveaway.LotNumber = lot.LotNumber;
                    giveaway.ExpiryDate = lot.ExpiryDate;
                } else {
                    if (item.isSample()) {
                        // Returning here, before the giveaway is added or saved, leaves the list,
                        // the database and the stock unchanged.
                        Toast.makeText(getActivity(), R.string.a_lot_must_be_selected, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            giveaway.Quantity = Integer.parseInt(quantityEditText.getText().toString());

            giveaway.isSample = item.isSample();
            giveaways.add(giveaway);
            // Persists the new giveaway as an item of the call's sample transaction.
            giveaway.createSampleTransactionItem(SampleTransactionDAL.getSampleTransactionByCallId(call)).save();
        } else {
            // give back the previously taken quantity before the new total is subtracted below
            item.quantity = item.getQuantity() + giveaway.Quantity;

            // The stored item is deleted and then re-created from the merged giveaway in update,
            // not changed in place.
            removeSample(giveaway);
            giveaway.Quantity += Integer.parseInt(quantityEditText.getText().toString());
            update(giveaway);
        }
        adapter.notifyDataSetChanged();
        quantityEditText.setText("");
        // For a new giveaway this subtracts just the typed quantity; after a merge it subtracts
        // the new total from the restored stock.
        item.quantity = item.getQuantity() - giveaway.Quantity;
        updateQuantityText();

    }

    private void save(VW_GiveawayItem giveaway, SampleTransactionItem transactionItem) {
        giveaway.createSampleTransactionItem(SampleTransactionDAL.getSampleTransactionByCallId(call)).save();
    }

    private void update(VW_GiveawayItem giveaway) {
        giveaway.createSampleTransactionItem(SampleTransactionDAL.getSampleTransactionByCallId(call)).save();
    }

    private void removeSample(VW_GiveawayItem item) {
        item.deleteSampleTransactionItem(SampleTransactionDAL.getSampleTransactionByCallId(call));
    }

    /**
     * Deletes the stored transaction item of the giveaway at this list position and drops it from
     * the list. It then returns the quantity to the stock entry found by ID and lot. If no stock
     * entry matches, the list change still stands but the label is not refreshed.
     */
    public void removeSample(int position, VW_GiveawayItem item) {
        removeSample(giveaways.get(position));
        giveaways.remove(position);
        adapter.notifyDataSetChanged();

        StockItem stockItem = getStockItemById(item.ID, item.DosageFormLotId);
        if (stockItem == null) {
            return;
        }
        stockItem.quantity = stockItem.getQuantity() + item.Quantity;

        updateQuantityText();
    }

    /**
     * A null lot is compared as 0. With lot tracking on, an entry whose own lot is null matches
     * only a lookup for lot 0 of the same ID. IDs compare case-insensitively.
     */
    private VW_GiveawayItem getGiveAway(String id, Integer dosageFormLotId) {
        if (dosageFormLotId == null) {
            dosageFormLotId = 0;
        }
        for (VW_GiveawayItem giveaway : giveaways) {
            // Without lot tracking, the first entry with the same ID matches whatever its lot.
            if (!transFeatureActive && giveaway.ID.equalsIgnoreCase(id)) {
                return giveaway;
            } else if (transFeatureActive && giveaway.ID.equalsIgnoreCase(id)
                    && giveaway.DosageFormLotId == null && dosageFormLotId == 0) {
                return giveaway;
            } else if (transFeatureActive && giveaway.ID.equalsIgnoreCase(id)
                    && giveaway.DosageFormLotId != null
                    && giveaway.DosageFormLotId.equals(dosageFormLotId)) {
                return giveaway;
            }
        }
        return null;
    }

    /**
     * Joins the keys of a sparse array in ascending key order with commas, e.g. keys 0, 12 and 15
     * give "0,12,15".
     */
    private String getKeys(SparseArray<?> array) {
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            keys.add(array.keyAt(i));
        }
        return TextUtils.join(",", keys);
    }

    /**
     * Non-samples get an empty list without any query; matching lots are loaded soonest expiry
     * first.
     */
    private SmartList<DosageFormLot> getLotsOfItem(final StockItem item, Query query) {
        if (!item.isSample()) {
            return new SmartList<>();
        }
        SmartList<DosageFormLot> lots = new DosageFormLot().loadByQuery(query.toString(),
                null, "ExpiryDate asc");
        SparseArray<StockItem> thisItemVariations = parentSamplesFragment.stocks
                .get(item.getUID());
        // Sparse array keys are kept ascending, so key 0 sits at index 0 when it exists and no key
        // is negative. That key means stock with no lot, so it is offered first as an unspecified
        // entry whose null lot id maps back to key 0 in getSelectedItem.
        if (thisItemVariations.indexOfKey(0) == 0) {
            lots.add(0, new DosageFormLot() {{
                DosageFormLotId = null;
                LotNumber = SingleSamplesFragment.this.getString(R.string.unspecified);
            }});
        }
        return lots;
    }

    /**
     * Throws NumberFormatException for empty or non-numeric text; addSample relies on its catch
     * for that.
     */
    private int getRequestedQuantity() {
        return Integer.parseInt(quantityEditText.getText().toString());
    }

    /**
     * Resolves the name spinner choice to a stock entry. Without lot tracking, or for a
     * non-sample, the key's first entry is used. For a tracked sample, the chosen lot id, or 0 for
     * the unspecified lot, picks the entry, and having no chosen lot gives null.
     */
    private StockItem getSelectedItem() {
        if (parentSamplesFragment == null
                || parentSamplesFragment.stocks == null
                || nameSpinner == null
                || nameSpinner.getAdapter().getCount() <= 0) {
            return null;
        }
        String key = ((HashMap.Entry<String, StockItem>) nameSpinner
                .getSelectedItem()).getKey();

        if (!transFeatureActive) {
            return parentSamplesFragment.stocks.get(key).valueAt(0);
        }
        StockItem selectedItem = ((HashMap.Entry<String, StockItem>) nameSpinner
                .getSelectedItem()).getValue();
        if (key == null) {
            return null;
        }

        if (selectedItem.isSample()) {
            DosageFormLot lot = (DosageFormLot) spinnerLot.getSelectedItem();
            if (lot == null) {
                return null;
            }
            return parentSamplesFragment.stocks.get(key).get(
                    lot.DosageFormLotId == null ? 0 : lot.DosageFormLotId);
        } else {
            return parentSamplesFragment.stocks.get(key).valueAt(0);
        }
    }

    /**
     * A null selection counts as zero stock, so addSample then rejects any positive request.
     */
    private double getSelectedItemQuantity() {
        return getSelectedItem() == null ? 0.0 : getSelectedItem().getQuantity();
    }

    /**
     * A null lot maps to key 0, as in getLotsOfItem; returns null when the item has no stock map
     * or no entry for that lot.
     */
    private StockItem getStockItemById(String id, Integer itemLot) {
        if (parentSamplesFragment.stocks == null
                || parentSamplesFragment.stocks.get(id) == null) {
            return null;
        }
        return parentSamplesFragment.stocks.get(id)
                .get(itemLot == null ? 0 : itemLot);
    }

    /**
     * Needs the inflated view, so it runs from onActivityCreated. The label is looked up before
     * initSpinners so that the selection listeners that write to it find it assigned.
     */
    private void initControls() {
        if (getView() == null)
            return;
        initList();
        stockTextView = (TextView) getView().findViewById(R.id.samplesStockTextView);
        initSpinners();
        getView().findViewById(R.id.samplesAddButton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addSample();
                    }
                });
    }

    private void initList() {
        if (getView() == null)
            return;

        // The same giveaways list is passed to the adapter, and later changes to it are followed
        // by notifyDataSetChanged.
        adapter = new SampleTransactionsListAdapter(this, giveaways, callIsDraft());

        ((ListView) getView().findViewById(R.id.samplesTransactionsListView))
                .setAdapter(adapter);
    }

    /**
     * Rebuilds the lot spinner for a sample. It offers lots of this dosage form that are not yet
     * expired, are at least LotExpiryLock days from expiry, and have an id among the item's stock
     * keys or no id. For example, with a setting of 30, a lot expiring in 20 days is left out.
     */
    private void initLotSpinner(final StockItem item) {
        Query query = new Query();
        if (item == null)
            return;
        if (!item.isSample())
            return;
        query.add("FK_DosageFormId", item.ID);
        query.addRaw("julianday(expirydate) - julianday() >= "
                + MyApplication.setting.LotExpiryLock);
        query.addRaw("datetime('now') < ExpiryDate");
        query.addRaw(String.format(
                "DosageFormLotId in (%s) OR DosageFormLotId IS NULL",
                getKeys(parentSamplesFragment.stocks.get(item.getUID()))));
        SmartList<DosageFormLot> lotList = getLotsOfItem(item, query);
        ArrayAdapter<DosageFormLot> lotArrayAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, lotList);
        lotArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Picking a lot changes which stock entry is selected, so the label is refreshed.
        spinnerLot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (transFeatureActive) {
                    updateQuantityText();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerLot.setVisibility(item.isSample() ? View.VISIBLE
                : View.INVISIBLE);
        spinnerLot.setAdapter(lotArrayAdapter);
    }

    private void initSpinners() {
        if (getView() == null)
            return;
        nameSpinner = (Spinner) getView().findViewById(R.id.samplesNameSpinner);
        spinnerLot = (Spinner) getView().findViewById(R.id.spinnerLot);
        quantityEditText = (EditText) getView().findViewById(
                R.id.samplesQuantityEditText);

        // Without lot tracking, the lot spinner takes no space; the name listener only ever hides
        // it as INVISIBLE.
        if (!transFeatureActive) {
            spinnerLot.setVisibility(View.GONE);
        }

        // One entry per stock key, carrying that key's first stock entry as its representative in
        // the name list.
        HashMap<String, StockItem> dic = new HashMap<>();
        for (HashMap.Entry<String, SerializableSparseArray<StockItem>> entry : parentSamplesFragment.stocks
                .entrySet()) {
            if (!dic.containsKey(entry.getKey())) {
                dic.put(entry.getKey(), entry.getValue().valueAt(0));
            }
        }

        CustomSamplesSpinnerAdapter itemNameAdapter = new CustomSamplesSpinnerAdapter(
                getActivity(), new ArrayList<>(dic.entrySet()));
        // Sorted by item name so the spinner order does not follow HashMap order.
        itemNameAdapter.sort(new Comparator<HashMap.Entry<String, StockItem>>() {

            @Override
            public int compare(HashMap.Entry<String, StockItem> lhs,
                               HashMap.Entry<String, StockItem> rhs) {
                return lhs.getValue().getName().compareTo(rhs.getValue().getName());
            }
        });
        nameSpinner.setAdapter(itemNameAdapter);
        nameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                StockItem item = ((HashMap.Entry<String, StockItem>) parent
                        .getItemAtPosition(position)).getValue();
                // Only tracked samples get a lot list; anything else hides the lot spinner, and
                // getSelectedItem then takes the key's first entry.
                if (transFeatureActive && item.isSample()) {
                    initLotSpinner(item);
                } else {
                    spinnerLot.setVisibility(View.INVISIBLE);
                }
                updateQuantityText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored state replaces the parent reference and the giveaway list, so the database load
        // below is skipped whenever the restored list is not empty.
        if (savedInstanceState != null) {
            this.parentSamplesFragment = (SamplesFragment) savedInstanceState
                    .getSerializable(PARENT_SAMPLES_FRAGMENT);
            this.giveaways = (ArrayList) savedInstanceState.getSerializable("giveaways");
        }
        // The call is read from the "Call" argument on every creation, restored or not.
        this.call = (Call) getArguments().get("Call");

        transFeatureActive = ApplicationFeatureDAL
                .isActive(ApplicationFeature.FeatureType.TransOnLot);

        //region Load giveaways
        if (giveaways.size() == 0 && SampleTransactionDAL.haveSampleTransactionByCallId(call)) {
            // Runs only when no giveaways are held and the call has a stored sample transaction.
            // Items without a dosage form become promotional giveaways with ID "P" plus the
            // material id; the others become samples with "S" plus the dosage form id and their
            // lot.
            SampleTransaction sampleTransaction = SampleTransactionDAL.getSampleTransactionByCallId(call);
            ArrayList<SampleTransactionItem> sampleTransactionItems = SampleTransactionItemDAL.getSampleTransactionItemsByHeaderID(sampleTransaction.SampleTransactionID);

            for (int i = 0; i < sampleTransactionItems.size(); i++) {
                VW_GiveawayItem vw_giveawayItem = new VW_GiveawayItem();
                if (sampleTransactionItems.get(i).FKDosageFormId == null) {
                    vw_giveawayItem.ID = "P" + sampleTransactionItems.get(i).FKPromotionalMaterialID;
                    vw_giveawayItem.isSample = false;
                    vw_giveawayItem.OrganizationName = DosageFormDAL.promotionalMaterial(sampleTransactionItems.get(i).FKPromotionalMaterialID).PromotionName;
                } else {
                    vw_giveawayItem.ID = "S" + sampleTransactionItems.get(i).FKDosageFormId;
                    vw_giveawayItem.isSample = true;
                    vw_giveawayItem.OrganizationName = DosageFormDAL.dosageForm(sampleTransactionItems.get(i).FKDosageFormId);
                    vw_giveawayItem.DosageFormLotId = sampleTransactionItems.get(i).FK_DosageFormLotNumberId;
                    DosageFormLot dosageFormLot = DosageFormDAL.dosageFormLot(vw_giveawayItem.DosageFormLotId);
                    // Any failure here, such as a null lot from the lookup, leaves lot number and
                    // expiry unset but still keeps the giveaway.
                    try{
                        vw_giveawayItem.LotNumber = dosageFormLot.LotNumber;
                        vw_giveawayItem.ExpiryDate = dosageFormLot.ExpiryDate;
                    }catch (Exception e){

                    }

                }
                // All loaded giveaways take the header's transaction date.
                vw_giveawayItem.TransactionDate = sampleTransaction.TransactionDate;
                vw_giveawayItem.Quantity = sampleTransactionItems.get(i).Quantity;
                giveaways.add(vw_giveawayItem);
            }
        }
        //endregion
        initControls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.samples_fragment, container, false);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The label exists only after initControls has run with a view.
        if (stockTextView != null) {
            updateQuantityText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateQuantityText();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values go into the bundle as Serializable and are read back in onActivityCreated.
        outState.putSerializable(PARENT_SAMPLES_FRAGMENT, parentSamplesFragment);
        outState.putSerializable("giveaways", this.giveaways);
    }

    /**
     * Shows the R.string.Of text, a space and the selected stock as a double, e.g. a stock of 12
     * shows as "12.0".
     */
    private void updateQuantityText() {
        stockTextView.setText(getString(R.string.Of) + " "
                + getSelectedItemQuantity());
    }

}
