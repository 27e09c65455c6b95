package com.caltabex.pharmatool.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The visit's products pop-up menu. It lists the products of the call and keeps the set of marked
 * product positions of the doctor currently selected; the marks are kept in the call's
 * ProductCheckListNum so that a reopened visit gets them back.
 */
public class CallProductsMenuFragment extends Fragment {
    private static final String PRODUCTS_KEY = "products";
    private static final String CALL_KEY = "call";
    private static final String MARKED_KEY = "marked";

    private ArrayList<Product> products = new ArrayList<>();
    private Call call;
    private HashSet<Integer> marked = new HashSet<>();
    private ListView lvProducts;

    public CallProductsMenuFragment() {
    }

    public CallProductsMenuFragment(ArrayList<Product> products, Call call) {
        this.products = products != null ? products : new ArrayList<Product>();
        this.call = call;
    }

    public HashSet<Integer> getMarkedHashSet() {
        return new HashSet<>(marked);
    }

    public void setMarkedHashSet(HashSet<Integer> markedSet) {
        marked = markedSet != null ? new HashSet<>(markedSet) : new HashSet<Integer>();
        refreshChecks();
    }

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Marks or unmarks the product at the given position.
     */
    public void highlight(int position, boolean flag) {
        if (flag) {
            marked.add(position);
        } else {
            marked.remove(position);
        }
        storeMarks();
        refreshChecks();
    }

    private void storeMarks() {
        if (call != null) {
            call.ProductCheckListNum = TextUtils.join(",", marked);
        }
    }

    private void refreshChecks() {
        if (lvProducts == null) {
            return;
        }
        for (int i = 0; i < products.size(); i++) {
            lvProducts.setItemChecked(i, marked.contains(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_products_menu, container, false);
        if (savedInstanceState != null) {
            products = (ArrayList<Product>) savedInstanceState.getSerializable(PRODUCTS_KEY);
            call = (Call) savedInstanceState.getSerializable(CALL_KEY);
            marked = (HashSet<Integer>) savedInstanceState.getSerializable(MARKED_KEY);
        }
        ArrayList<String> names = new ArrayList<>();
        for (Product product : products) {
            names.add(product.ProductName);
        }
        lvProducts = (ListView) view.findViewById(R.id.lvCallProductsMenu);
        lvProducts.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                highlight(position, lvProducts.isItemChecked(position));
            }
        });
        refreshChecks();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PRODUCTS_KEY, products);
        outState.putSerializable(CALL_KEY, call);
        outState.putSerializable(MARKED_KEY, marked);
    }
}
