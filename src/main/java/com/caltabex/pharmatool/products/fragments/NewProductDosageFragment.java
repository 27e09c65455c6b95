/*
 * Shows a product's active dosage forms as an expandable list, with one group per form and rows
 * for code, form, strength, packing, dosing and price. It reuses the lazy loading of its base
 * sample fragment. The first time the tab becomes visible while resumed, the rows are built and
 * the adapter is created on a thread-pool task. The adapter is then attached on the UI thread, and
 * a message replaces the list when there are no forms. Only the data query, the extra price row
 * and the empty-list text differ from the base.
 */
package com.caltabex.pharmatool.products.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.caltabex.pharmatool.Adapters.ExpandableListAdapter;
import com.caltabex.pharmatool.DAL.DosageFormDAL;
import com.caltabex.pharmatool.DAL.Objects.DosageForm;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewProductDosageFragment extends ProductSampleFragment {

    @Override
    protected void initList() {

        if (getView() == null) {
            return;
        }
        // prepareListData and the adapter construction both run off the UI thread; the fields they
        // set are read in onPostExecute, which AsyncTask runs after doInBackground completes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {


                prepareListData();
                listAdapter = new ExpandableListAdapter(context, listDataHeader, listDataChild);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // The view went away while loading, so first is restored and the next
                // visible-and-resumed hint loads again.
                if (getView() == null) {
                    first = true;
                    return;
                }
                // setting list adapter
                expListView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
                if (listAdapter.getGroupCount() <= 0) {
                    getView().findViewById(R.id.tvNoComp).setVisibility(View.VISIBLE);
                    ((TextView) getView().findViewById(R.id.tvNoComp)).setText("No dosage forms defined for this product");
                    getView().findViewById(R.id.list).setVisibility(View.GONE);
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
    @Override
    protected void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        List<DosageForm> dosageForms = DosageFormDAL.getActiveDosageFormsByProductId(product.ProductID);

        // Adding child data
        for (int i = 0; i < dosageForms.size(); ++i) {
            DosageForm form = dosageForms.get(i);
            // Each header is also the key into listDataChild, so a repeated name gets a numbered
            // suffix and every form keeps its own rows.
            String header = form.DosageFormName;
            // Three forms named "Tablet" get the headers "Tablet", "Tablet (2)" and "Tablet (3)";
            // the third first tries "Tablet (2)", finds it taken, and moves on to n = 3.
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
            String sCurrency = "Price";
            // The currency suffix is added only when a setting and its currency code both exist,
            // giving for example "Price (USD)"; otherwise the label stays plain "Price".
            if (MyApplication.setting != null && MyApplication.setting.CurrencyCode != null)
                sCurrency += " (" + MyApplication.setting.CurrencyCode + ")";
            children.add(sCurrency + " %%% " + form.Price);
            // listDataHeader gains exactly one entry per pass, so index i is the header just made
            // unique above.
            listDataChild.put(listDataHeader.get(i), children);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A recreated activity gets a fresh load on the next visibility hint.
        first = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_sample_fragment, container, false);
        setHasOptionsMenu(true);
        context = getActivity();
        // The Product arrives in the arguments under "Product", as the pager adapter puts it
        // there.
        product = (Product) getArguments().getSerializable("Product");
        expListView = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed() && first) {
            first = false;
            initList();
        }
    }

}
