/*
 * Shows the events of one time slice in a list, picked by a tab index passed at creation: 0 for
 * past, 1 for current and 2 for future events. The index is read back in onCreate, and the load
 * starts in onActivityCreated on an AsyncTask. The task queries EventDAL against the current date,
 * fills the list with event names and automatically clicks the first row. Row clicks and
 * visibility changes pass an Event, or null, to the hoster, which shows the event's details.
 */
package com.caltabex.pharmatool.events;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltabex.pharmatool.DAL.EventDAL;
import com.caltabex.pharmatool.DAL.Objects.Event;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.ListViewUtil;

import java.util.Date;
import java.util.List;

public class ListOfEventsFragment extends Fragment implements EventsListAdapterEventsI {

	private List<Event> events;
	private EventsTabsI hoster;
	EventsListAdapterEventsI adapterEventsI;
	/**
	 * Tab index chosen by the switch in the load task; it stays 0 (past) when no arguments are
	 * set.
	 */
	private Integer selectedTab = 0;
	private ArrayAdapter eventsAdapter;
	private ListView eventsListView;
	List<Event> futureEvents;
	List<Event> pastEvents;
	List<Event> currentEvents;
	private ProgressDialog progressDialog;

	
	public ListOfEventsFragment() {
		
	}
	
	
	/**
	 * The hoster is kept only in a field, not in the arguments; a fragment recreated by the
	 * framework through the empty constructor takes its activity as the hoster.
	 */
	public ListOfEventsFragment(EventsTabsI hoster) {
		this.hoster = hoster;
	}


	public static ListOfEventsFragment createInstance(EventsTabsI hoster, int  selectedTab) {
		ListOfEventsFragment frag = new ListOfEventsFragment(hoster);
		 Bundle args = new Bundle();
		
		 // The boxed int is stored as a Serializable, and getInt in onCreate still reads it
		 // because the stored value is an Integer.
		 args.putSerializable("selectedTab", selectedTab);
		 
	   frag.setArguments(args);
		return frag;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapterEventsI = this;
		// Covers the framework recreating the fragment through the empty constructor, where no
		// hoster was passed in.
		if (hoster == null) {
			hoster = (EventsTabsI) getActivity();
		}

		if (getArguments()!= null) {
			this.selectedTab = (Integer)getArguments().getInt("selectedTab");
		}
		
		if (events!= null) {
			Log.i("events","" + events.size());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run at this point, so eventsListView is set, and getActivity()
		// is non-null for the progress dialog.
		initEventsList();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_of_events,
				container, false);
		
		eventsListView = (ListView)view.findViewById(R.id.outsideSideEventsListView);
		
		return view;
	}
	
	public void initEventsList() {
		
	 AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
		  @Override
			 protected void onPreExecute() {
				  // A dialog is created only while the field is null, and dismissing it does not
				  // clear the field.
				  if (progressDialog == null) {
					  progressDialog = 	ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
				  }
			 }

		 @Override
		 protected Void doInBackground(Void... params){
				// One timestamp per load, so the slice boundary is the moment the load started.
				Date currentDate = new Date();
				// A tab value other than 0, 1 or 2 leaves events as it was.
				switch(selectedTab) {
				
				case 0: {
					events = EventDAL.getAllPastEvents(currentDate);
					break;
				}
				case 1: {
					events = EventDAL.getAllCurrentEvents(currentDate);
					break;
				}
				case 2: {
					events = EventDAL.getAllFutureEvents(currentDate);
					break;
				}
				}
				
				if (events!=null) {
					Log.i("events","" + events.size());
				}
			// events is written here on a worker thread and read in onPostExecute on the main
			// thread.
			return null;
		}

			 @Override
		protected void onPostExecute(Void result){
		  super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
				}
			// The screen was left during the load; its re-created fragment loads again.
			if (getView() == null) {
				return;
			}
			
			// Names keep the list order, so a clicked position indexes the same Event in events at
			// the click handler below.
			String[] itemsNames = new String[events.size()];
			
			for (int i=0; i < events.size(); i++) {
				itemsNames[i] = events.get(i).EventName;
			}
			
			eventsListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_activated_1, itemsNames));
	
			eventsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					hoster.onEventSelected(events.get(position));
				}});
		
			// Only a non-empty list gets its first row passed to ListViewUtil.clickFirstRow.
			if (events != null && events.size() > 0) {
				ListViewUtil.clickFirstRow(eventsListView);
			}
		  }			 
	  };
  
	  // The thread pool lets loads from several tab fragments run side by side instead of queuing
	  // on the default serial executor.
	  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog before the fragment goes away, even if a load is still running.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(int pos) {
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		  // Becoming visible before any load has finished sends nothing, because events is still
		  // null; becoming hidden always sends null, which makes the hoster show its empty-state
		  // text.
		  if (isVisibleToUser) {
			  if (events != null && events.size() > 0) {
				  hoster.onEventSelected(events.get(0));
			  }
	        } else {
	        	hoster.onEventSelected(null);
	        }
		}
	
	 /**
	  * The activated list-item layout draws the checked row as highlighted.
	  */
	 private void highlightRow(int pos) {
		 eventsListView.setItemChecked(pos, true);
	    }
}
