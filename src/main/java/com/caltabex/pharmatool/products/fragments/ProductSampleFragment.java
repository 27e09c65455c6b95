/*
 * Shows a product's active sample dosage forms as an expandable list, with rows for code, form,
 * strength, packing and dosing. It also serves as the base for the dosage tab, which overrides the
 * loading and list building. Loading is lazy and runs once: setUserVisibleHint starts initList
 * when the tab is visible and resumed and first is set. A thread-pool task builds the headers,
 * rows and adapter, and onPostExecute either attaches the adapter on the UI thread or shows a
 * message when there are no groups. The protected fields are the state shared with subclasses.
 */
package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltabex.pharmatool.Adapters.ExpandableListAdapter;
import com.caltabex.pharmatool.DAL.DosageFormDAL;
import com.caltabex.pharmatool.DAL.Objects.DosageForm;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductSampleFragment extends Fragment {

    protected ExpandableListAdapter listAdapter;
    protected Product product;
    protected ExpandableListView expListView;
    protected List<String> listDataHeader;
    protected HashMap<String, List<String>> listDataChild;
    protected final ArrayList<TableRow> competitorLayouts = new ArrayList<>();
    protected Context context;

    /**
     * True until a load has started; onActivityCreated resets it, and so does a load that finishes
     * after the view is gone.
     */
    protected boolean first = true;

    protected void initList() {

        if (getView() == null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {


                // Builds listDataHeader and listDataChild; subclasses change the query through
                // this override, and the adapter is built from whatever they set.
                prepareListData();
                listAdapter = new ExpandableListAdapter(context, listDataHeader, listDataChild);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // The view was destroyed meanwhile; allow a reload on the next visibility change.
                if (getView() == null) {
                    first = true;
                    return;
                }
                // setting list adapter
                expListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                // Zero groups swaps the list for the tvNoComp message; otherwise the message is
                // hidden in case an earlier load showed it.
                if (listAdapter.getGroupCount() <= 0) {
                    getView().findViewById(R.id.tvNoComp).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.list).setVisibility(View.GONE);
                    ((TextView) getView().findViewById(R.id.tvNoComp)).setText("No samples available for this product");
                } else {
                    getView().findViewById(R.id.tvNoComp).setVisibility(View.GONE);
                    getView().findViewById(R.id.list).setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
       * Preparing the list data
       */
    protected void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Uses the sample query, where the dosage tab uses the plain active-forms query.
        List<DosageForm> dosageForms = DosageFormDAL.getSampleActiveDosageFormsByProductId(product.ProductID);

        // Adding child data
        for (int i = 0; i < dosageForms.size(); ++i) {
            DosageForm form = dosageForms.get(i);
            // Group names double as map keys, so a repeated name gets a numbered suffix and every
            // form keeps its own rows.
            String header = form.DosageFormName;
            // Suffixes start at 2: the first "Capsule" stays plain and the next becomes "Capsule
            // (2)".
            int n = 2;
            while (listDataChild.containsKey(header)) {
                header = form.DosageFormName + " (" + n++ + ")";
            }
            listDataHeader.add(header);

            List<String> children = new ArrayList<>();
            children.add("Code %%% " + form.Code);
            children.add("Form %%% " + form.Form);
            children.add("Strength %%% " + form.Strength);
            children.add("Packing %%% " + form.Packing);
            children.add("Dosing %%% " + form.Dosing);
            // listDataHeader.get(i) is the header added in this pass, since exactly one header is
            // added per form.
            listDataChild.put(listDataHeader.get(i), children);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the tab load again after its activity is recreated.
        first = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_sample_fragment, container, false);
        setHasOptionsMenu(true);
        context = getActivity();
        // The Product comes from the "Product" argument set by the pager adapter; context is the
        // host activity, which the adapter is built with.
        product = (Product) getArguments().getSerializable("Product");
        expListView = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // first is cleared before initList, so repeated visible hints don't start a second load.
        if (isVisibleToUser && isResumed() && first) {
            first = false;
            initList();
        }
    }

}
