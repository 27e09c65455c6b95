/*
 * Shows the customer comments of each call through one shared comment/objective fragment per call
 * and saves them in order.
 */
package com.caltabex.pharmatool.call.fragments;

import android.view.Menu;
import android.view.MenuInflater;

import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerReqCommentObjFragment;
import com.caltabex.pharmatool.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomerCommentFragment extends CallActivityFragment {
	
	@Override
	protected void createFragments() {
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		// Every child gets FK_EntityID 9 and a Fragment_Place of 0 for a draft call or 1
		// otherwise.
		params.put("FK_EntityID", 9);
		if (callIsDraft())
		    params.put("Fragment_Place", 0);
		else 
		    params.put("Fragment_Place", 1);
		createFragments(CustomerReqCommentObjFragment.class, params);
	}
	
	/**
	 * Does not call the base version; for a non-draft call it hides the navigation and
	 * visit-details items.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) { 
		if (callIsDraft())
	        return;
		if (menu.findItem(R.id.itemNext) == null)
			return; // menu is not ready
        menu.findItem(R.id.itemNext).setVisible(false);
        menu.findItem(R.id.itemBack).setVisible(false);
        menu.findItem(R.id.itemDone).setVisible(false);
        menu.findItem(R.id.itemVisitDetails).setVisible(false);
	}
	
	/**
	 * Left empty so this fragment adds no menu items of its own.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 
	}
	
	/**
	 * Stops at the first child that fails to save and returns false.
	 */
	public boolean saveData(Boolean isSaveButtonClicked) {
	    ArrayList<CustomerReqCommentObjFragment> fragments = getSingleFragments();
	    for (CustomerReqCommentObjFragment f : fragments)
	        if (!f.saveForCall(isSaveButtonClicked))
	            return false;
	    return true;
    }
}
