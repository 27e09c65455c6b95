/*
 * Hosts tabbed lists of events in a ViewPager driven by a SlidingTabLayout. Each page is a
 * ListOfEventsFragment, and selecting a page makes the current fragment reload its list. Fragments
 * report a chosen event through onEventSelected, which hides the old details and shows new details
 * in the main container under one tag. initLists builds a separate spinner-driven layout with
 * future and past name lists and its own click handling. In that layout, the spinner sets inPast,
 * which decides which Event list a clicked row position indexes.
 */
package com.caltabex.pharmatool.events;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.DAL.EventDAL;
import com.caltabex.pharmatool.DAL.Objects.Event;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.activities.AutoKeyboardHideActivity;
import com.caltabex.pharmatool.events.fragments.OutsideEventsFragment;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.views.slidingtabs.SlidingTabLayout;

import java.util.Date;
import java.util.List;

public class OutsideEventsActivity extends AutoKeyboardHideActivity implements EventsTabsI{
	List<Event> futureEvents;
	List<Event> pastEvents;
	/**
	 * Set by the spinner and read on row clicks and in refreshEventList to pick pastEvents or
	 * futureEvents.
	 */
	private boolean inPast;
	/**
	 * Lets hideEventDetailsFragment find the details fragment that constructEvent added.
	 */
	private static final String EVENT_DETAILS_TAG = "outsideEventsFragment";
	private ViewPager vpPager;
	private SlidingTabLayout slidingTabLayout;
	EventsTabsAdapter adapter;
	private int currentSelectedTab;
	private ListOfEventsFragment currentFragment;

	 /**
     * Constructs outside event dynamically
     * 
     * @param event
     */
    private void constructEvent(Event event) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container, so one details fragment is shown
        // at a time.
        ft.replace(R.id.outsideEventsMainLinearLayout, OutsideEventsFragment.newInstance(event, null), EVENT_DETAILS_TAG);
        ft.commit();
    }
    
    private void hideEventDetailsFragment() {
    	FragmentManager fm = getFragmentManager();
    	// The fragment is only hidden here, not removed; the next replace drops it.
    	Fragment frag = fm.findFragmentByTag(EVENT_DETAILS_TAG);
    	
    	if (frag != null) {
    		fm.beginTransaction().hide(frag).commit();
    	}
    }
    
	private void initLists() {
		String[] spinnerItems =  this.getResources().getStringArray(R.array.outsideEventSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinnerItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.outsideSideEventsSpinner);
		spinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		ArrayAdapter eventsAdapter = null;
		
		Date currentTime = new Date();
		// Both queries use the same instant, so the split between past and future is consistent.
		futureEvents = EventDAL.getAllFutureEvents(currentTime);
		Log.i("futureEventsSize", futureEvents.size() + "");
		pastEvents = EventDAL.getAllPastEvents(currentTime);
		Log.i("futureEventsSize", pastEvents.size() + "");
		final String[] futureEventsNames = new String[futureEvents.size()];
		final String[] pastEventsNames = new String[pastEvents.size()];
		
		// The empty-state text appears only when both lists are empty.
		if (pastEvents.size() == 0 && futureEvents.size() == 0) {
			findViewById(R.id.eventText).setVisibility(View.VISIBLE);
		}
		
		for (int i=0; i < futureEvents.size(); i++) {
			futureEventsNames[i] = futureEvents.get(i).EventName;
		}
		
		for (int i=0; i < pastEvents.size(); i++) {
			pastEventsNames[i] = pastEvents.get(i).EventName;
		}
		
		final ListView eventsListView = (ListView)findViewById(R.id.outsideSideEventsListView);
		// The future list is shown first, matching spinner position 0.
		eventsAdapter = new ArrayAdapter(getBaseContext(), android.R.layout.simple_list_item_activated_1, futureEventsNames);
		ListView mainListView = (ListView)findViewById(R.id.outsideSideEventsListView);
		mainListView.setAdapter(eventsAdapter);
		
		final Spinner spinner1 = (Spinner) findViewById(R.id.outsideSideEventsSpinner);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 means future events; any other position means past events.
				if (position==0) {
					inPast = false;
					refreshEventList(futureEventsNames, eventsListView);
				} else {
					inPast = true;
					refreshEventList(pastEventsNames, eventsListView);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		
		eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (inPast == true) {
					constructEvent(pastEvents.get(position));
				} else {
					constructEvent(futureEvents.get(position));
				}
			}});
	}
	
	private void initViewPager() {
	        vpPager = (ViewPager) findViewById(R.id.viewPager);

	        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
	      
	        adapter = new EventsTabsAdapter(getFragmentManager(), this,this);
	    
	        // With the limit equal to the page count, every tab fragment stays alive while swiping
	        // and keeps its loaded list.
	        vpPager.setOffscreenPageLimit(adapter.getCount());

	        vpPager.setAdapter(adapter);
	        
	        slidingTabLayout.setViewPager(vpPager);
	       
	        ControlUtil.stretchSlidingTabs(slidingTabLayout); // stretches the Tabs so that they occupy the whole Activity's width
	 
	        
	        // page changes are listened to on the SlidingTabLayout
	        slidingTabLayout.setOnPageChangeListener(
	                new ViewPager.OnPageChangeListener() {
	                    @Override
	                    public void onPageSelected(int position) {
	             	
	                        OutsideEventsActivity.this.onPageChanged(position);
	                    }
	                    @Override
	                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	                    }
	                    @Override
	                    public void onPageScrollStateChanged(int state) {
	                    }
	                });
	        
	adapter = (EventsTabsAdapter)vpPager.getAdapter();
	// The cast takes the adapter's current page to be a ListOfEventsFragment.
	currentFragment =(ListOfEventsFragment)adapter.getCurrentFragment();
	
	}
	
	 private void onPageChanged(int pos) {
		 currentSelectedTab = pos;
	        refresh();
	    }
	 
	 private void refresh() {
		 currentFragment = getCurrentFragment();
		 // Each page change re-runs the fragment's query, so the slice is recomputed against the
		 // time of the switch.
		 currentFragment.initEventsList();
	 }
	 
	 private ListOfEventsFragment getCurrentFragment() {
			adapter = (EventsTabsAdapter)vpPager.getAdapter();
			currentFragment =(ListOfEventsFragment)adapter.getCurrentFragment();
		 return currentFragment;
	 }
	 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.outside_events_activity_enhanced);
	        // Runs after setContentView because initViewPager looks up its views in that layout.
	        initViewPager();
	        
	    }
	    
	    @Override
	    public View onCreateView(String name, Context context, AttributeSet attrs) {
	        return super.onCreateView(name, context, attrs);
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.customer, menu);
	        return true;
	    }
	    
	    private void refreshEventList(final String[] itemNames, final ListView mainListView) {
	    	// The old details are hidden before the list changes, so they cannot show beside a
	    	// different list.
	    	hideEventDetailsFragment();
		mainListView.setAdapter(new ArrayAdapter(getBaseContext(), android.R.layout.simple_list_item_activated_1, itemNames));
		if (itemNames.length > 0) {
	        // Checking row 0 and showing its event keeps the details pane in step with the
	        // highlighted row.
	        mainListView.setItemChecked(0, true);           
			
			if (inPast ) {
				// The name arrays are built from these lists, so a non-empty itemNames means
				// get(0) exists in the matching list.
				if (pastEvents != null && pastEvents.get(0) != null) {
					constructEvent(pastEvents.get(0));
				}
			} else {
				if (futureEvents != null && futureEvents.get(0) != null) {
					constructEvent(futureEvents.get(0));
				}
			}
		}
			
	    }

		@Override
		public void onEventSelected(Event selectedEvent) {
			// The old details are hidden first; a null event, which fragments send when they lose
			// visibility, leaves only the empty-state text.
			hideEventDetailsFragment();
			if (selectedEvent != null) {
			findViewById(R.id.eventText).setVisibility(View.GONE);
			constructEvent(selectedEvent);
			} else {
				findViewById(R.id.eventText).setVisibility(View.VISIBLE);
				return;
			}
		}

		@Override
		public Integer getSelectedTabPos() {
			return null;
		}
}
