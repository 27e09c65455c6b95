package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.R;

/**
 * Product tab holding the feedback (prescription level and comment) of the product, shown by SingleProductFeedbackFragment with the
 * same Product, Call and inCall arguments.
 */
public class ProductFeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_tab_container, container, false);
        if (savedInstanceState == null) {
            Fragment child = new SingleProductFeedbackFragment();
            child.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.productTabContainer, child).commit();
        }
        return view;
    }
}
