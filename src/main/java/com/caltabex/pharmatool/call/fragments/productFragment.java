/*
 * Creates newProductFragment children through the base class only when the call is a draft. On
 * resume it reports the current doctor position, taken from CallActivity. Saving stops at the
 * first child that fails. getCheckedProducts maps each child's position, in order, to its checked
 * products.
 */
package com.caltabex.pharmatool.call.fragments;

import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.products.fragments.newProductFragment;

import java.util.HashMap;
import java.util.List;

public class productFragment extends CallActivityFragment {

    HashMap<Integer,List<Integer>> allCheckedProductsForAllDoctors;
    @Override
    protected void createFragments() {

        if (callIsDraft()) {

            createFragments(newProductFragment.class);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be a CallActivity.
        notifyDoctorChanged(((CallActivity)getActivity()).getCurrentCallPosition());
    }

    public boolean saveCallProducts() {
        for (Object fragment : getSingleFragments()) {
            newProductFragment newProductFragment = (newProductFragment) fragment;
            if (!newProductFragment.saveCallProducts()) {
                return false;
            }
        }
        return true;
    }

    public HashMap<Integer, List<Integer>> getCheckedProducts() {
        getSingleFragments();
        // A fresh map is built on every call, keyed from 0 in the order getSingleFragments returns
        // the children.
        allCheckedProductsForAllDoctors = new HashMap<Integer, List<Integer>>();
        int doctorPosition = 0;
        for (Object fragment : getSingleFragments()) {
            newProductFragment newProductFragment = (newProductFragment) fragment;

            allCheckedProductsForAllDoctors.put(doctorPosition++, newProductFragment.getCheckedProductsForDoctor());
        }

        return allCheckedProductsForAllDoctors;

    }
}
