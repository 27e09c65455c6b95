/*
 * Hosts one child fragment per call of the owning CallActivity, so a group call gets a separate
 * page per doctor inside a single container. Children are tagged "<this class name>.<index>" and
 * added in one transaction, with only index 0 left visible. notifyDoctorChanged hides the child at
 * currentPosition and shows the requested one. After a restore, currentPosition comes back from
 * the saved state and the children are found again by tag rather than recreated. Subclasses
 * override createFragments() to pick the child class and its extra arguments.
 */
package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.call.details.CallDetailsActivity;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallActivityFragment extends Fragment {
	// this is a very abstract class that can be used for call fragments. 
	private int currentPosition = 0;
	/**
	 * Kept in the same order as the calls list, so position i matches tag index i.
	 */
	private ArrayList<Fragment> singleFragments = new ArrayList<Fragment>();
	
	/**
	 * False when there are no calls; otherwise true when the first call is a draft or the host is
	 * any activity other than CallDetailsActivity.
	 */
	protected boolean callIsDraft() { 
		if (getCalls().size() == 0)
			return false;
		return getCalls().get(0).IsDraft() || !(getActivity() instanceof CallDetailsActivity);
	}
	
	private <T extends Fragment> void createFragment(Class<T> fragmenClass, HashMap<String, Serializable> parameters, boolean isHidden, FragmentTransaction ft, ArrayList<Call> calls, int i) {
		// Each child gets its call under "Call", then the extra parameters are copied into the
		// same Bundle, so a parameter with key "Call" would replace it.
		Fragment f = (Fragment)newInstance(calls.get(i), fragmenClass);
		for (Map.Entry<String, Serializable> es : parameters.entrySet()) 
			f.getArguments().putSerializable(es.getKey(), es.getValue());
		// Example: for class a.B and i = 2 the tag is "a.B.2".
		ft.add(getSingleFragmentContainer(), f, MessageFormat.format(getFragmentNameFormat(), i));
		singleFragments.add(f);
		// Only the first child starts visible.
		if (i > 0 || isHidden)
    		ft.hide(f);
	}
	
	/**
	 * Convenience form with no extra arguments for the children.
	 */
	protected <T extends Fragment> void createFragments(Class<T> fragmentClass) {
		createFragments(fragmentClass, new HashMap<String, Serializable>());
	}
	
	protected <T extends Fragment> void createFragments(Class<T> fragmenClass, HashMap<String, Serializable> parameters) {
		FragmentManager fragmentManager = getChildFragmentManager();
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    ArrayList<Call> calls = getCalls();	    
    	for (int i = 0; i < calls.size(); i++) 
        	createFragment(fragmenClass, parameters, false, ft, calls, i);
    	// All children are added in this one transaction.
    	ft.commit();
	}
	
	private CallActivity getCallActivity() { 
		try { 
			return (CallActivity)getActivity();
		} catch (Exception e) {
			return null;
		}
	}
	
	protected ArrayList<Call> getCalls() { 
		CallActivity ca = getCallActivity();
		// Without a CallActivity host an empty list is returned, so loops over calls simply do
		// nothing.
		return ca == null ? new ArrayList<Call>() : ca.calls;
	}
	
	protected Call getCurrentCall() { 
		CallActivity ca = getCallActivity();
		return ca == null ? null : ca.getCurrentCall();
	}
	
	private String getFragmentNameFormat() {
		// The quoted braces come out as a literal "{0}", giving the pattern "a.B.{0}", which is
		// then formatted again with an index.
		return MessageFormat.format("{0}.'{'0'}'", this.getClass().getName());
	}
	
	private int getSingleFragmentContainer() {
		// The container is the first child of this fragment's inflated root; 0 is returned before
		// the view exists.
		return getView() != null ? ((ViewGroup)getView()).getChildAt(0).getId() : 0;
	}
	
	protected <T extends Fragment> ArrayList<T> getSingleFragments() {
		// Unchecked cast: the element type the caller asks for must match the class the children
		// were created with, or iterating fails with ClassCastException.
		return (ArrayList<T>)singleFragments;
	}
	
	protected void hideFragment() {
		FragmentManager fm = stubbornGetFragmentManager();
		if (fm != null) 
			fm.beginTransaction().hide(this).commit();
	}
	
	<T extends Fragment> T newInstance(Call call, Class<?> fragmentClass) {
        T f = null;
        try {
            // Any failure to instantiate the class, such as a missing no-argument constructor,
            // returns null.
            f = (T)fragmentClass.newInstance();
        } catch (Exception e1) {
            return null;
        }
        Bundle args = new Bundle();
        args.putSerializable("Call", call);
        f.setArguments(args); 
        return f;
    }
	
	/**
	 * Exceptions, such as a tag with no matching fragment, are printed, and currentPosition is
	 * updated even then.
	 */
	public void notifyDoctorChanged(int position) {
	   try { 
			FragmentManager fragmentManager = stubbornGetFragmentManager();
			if (fragmentManager != null) { 
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.hide(fragmentManager.findFragmentByTag(
						MessageFormat.format(getFragmentNameFormat(), currentPosition)));
				ft.show(fragmentManager.findFragmentByTag(MessageFormat.format(getFragmentNameFormat(), position)));
				ft.commit();
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		currentPosition = position;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);    
	    // The restored children are looked up by tag for each current call index, so the calls
	    // list must have the same size as before.
	    if(savedInstanceState != null) { 
	        currentPosition = savedInstanceState.getInt("currentPosition");
	        singleFragments = new ArrayList<Fragment>();
	        FragmentManager fm = stubbornGetFragmentManager();
	        if (fm != null) {
	        	for (int i = 0; i < getCalls().size(); i++) 
	        		singleFragments.add(fm.findFragmentByTag(
	        				MessageFormat.format(getFragmentNameFormat(), i)));
	        }
	        hideFragment();
	    } 
		else 
			createFragments();
	}
	
	/**
	 * Default hook does nothing; subclasses call createFragments(Class) from it.
	 */
	protected void createFragments() { }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Needed so onPrepareOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
        return inflater.inflate(R.layout.single_fragment_container, container, false);
    }
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// A non-draft call with several doctors leaves the menu untouched.
		if (getCalls().size() > 1 && !getCalls().get(0).IsDraft())
	        return;
		if (menu.findItem(R.id.itemNext) == null)
			return; // menu is not ready
		menu.findItem(R.id.itemNext).setVisible(true);
		menu.findItem(R.id.itemBack).setVisible(true);
		menu.findItem(R.id.itemDone).setVisible(true);
		menu.findItem(R.id.itemVisitDetails).setVisible(false);
		// The intent extra "isOrganization" is read as a String; the value "1", matched ignoring
		// case, hides the organization details item.
		String IsOrganization = (String) this.getActivity().getIntent().getSerializableExtra("isOrganization");
		if(IsOrganization !=null)
			if(IsOrganization.equalsIgnoreCase("1"))
				menu.findItem(R.id.itemOrganizationDetails).setVisible(false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPosition", currentPosition);
	}
	
	protected void showCurrentFragment() {
		FragmentManager fragmentManager = getChildFragmentManager(); 
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    Fragment f = fragmentManager.findFragmentByTag(MessageFormat.format(
	            getFragmentNameFormat(), currentPosition));
	    // Shows the child only when it exists and is not already visible.
	    if (f != null && !f.isVisible()) { 
	    	ft.show(f);
	    	ft.commit();
	    }
	}
	
	private FragmentManager stubbornGetFragmentManager() {
		FragmentManager fm = getChildFragmentManager();
		int i = 0;
		// Retries at most 9 times with a 100 ms sleep each, about 0.9 s in all; an interrupt ends
		// the wait and returns whatever was found.
		while (fm == null && ++i < 10) { 
			try {
				fm = null;
				Thread.sleep(100);
				fm = getChildFragmentManager();
			} catch (InterruptedException e) { 
				break;
			}
		}
		return fm;
	}
}
