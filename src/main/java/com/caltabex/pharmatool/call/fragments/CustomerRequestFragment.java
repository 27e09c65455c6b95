/*
 * Shows the customer requests of each call through the shared comment/objective fragment, one per
 * call, with entity id 8, and saves them child by child.
 */
package com.caltabex.pharmatool.call.fragments;

import android.view.Menu;
import android.view.MenuInflater;

import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerReqCommentObjFragment;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomerRequestFragment extends CallActivityFragment {

	Call call;
	
	@Override
	protected void createFragments() {
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		// Same arguments as the comment and objective screens except the entity id; Fragment_Place
		// is 0 for drafts and 1 otherwise.
		params.put("FK_EntityID", 8);
		if (callIsDraft())
		    params.put("Fragment_Place", 0);
		else 
		    params.put("Fragment_Place", 1);
		createFragments(CustomerReqCommentObjFragment.class, params);
	}
	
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
	 * Empty override, so this fragment contributes no menu items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 
	}
	
	public boolean saveComments() {
	    // The children are created as CustomerReqCommentObjFragment, so only children that are
	    // NextCallCommentsByDoctorFragment are saved here; the others are saved through saveData.
	    ArrayList<?> fragments = getSingleFragments();
	    // The instanceof check lets children of any type pass through without a cast failure.
	    for (Object f : fragments)
	        if (f instanceof NextCallCommentsByDoctorFragment
	                && !((NextCallCommentsByDoctorFragment) f).saveComments())
	            return false;
	    return true;
    }
	
	/**
	 * Every child is cast to CustomerReqCommentObjFragment; the first save that returns false ends
	 * the loop with false, and an empty list gives true.
	 */
	public boolean saveData(Boolean isSaveButtonClicked) {
	    ArrayList<CustomerReqCommentObjFragment> fragments = getSingleFragments();
	    for (CustomerReqCommentObjFragment f : fragments)
	        if (!f.saveForCall(isSaveButtonClicked))
	            return false;
	    return true;
    }
}
