package com.caltabex.pharmatool.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayDeque;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.GeographicalAreaDAL;
import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.activities.AddCallPlanActivity;
import com.caltabex.pharmatool.views.EntListView;

/**
 * Lets the user browse geographical areas from the top level down. OK writes the chosen area back
 * to AddCallPlanActivity.
 */
public class AreaFilterDialog extends DialogFragment {
	// -----------------Class Members ------------
	// -----------------Objects ------------------
	private GeographicalArea curArea;
	private EntListView lvAreas;
	private final ArrayDeque<GeographicalArea> selectedAreas = new ArrayDeque<GeographicalArea>();

	// -----------------Events -------------
	private DialogInterface.OnClickListener createCancelListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		};
	}

	private DialogInterface.OnClickListener createOKListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((AddCallPlanActivity) getActivity()).currentArea = curArea;
				((AddCallPlanActivity) getActivity()).refreshList();
				dismiss();
			}
		};
	}

	// -------------------Functions ---------------
	private void initList(View view) {
		// A null parent is passed to get the top-level areas.
		SmartList areas = GeographicalAreaDAL.getSubAreas(null);

		lvAreas = (EntListView) view.findViewById(R.id.lvAreas);
		DynamicEntAdapter areasAdapter = new DynamicEntAdapter(areas,
				new String[] { "GeographicalAreaName" },
				getActivity());
		lvAreas.setAdapter(areasAdapter);

		lvAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * Get details of an area and refresh the list.
			 * @param parent
			 * @param itemView - A view object of an area.
			 * @param position
			 * @param id
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The tapped area becomes the selection even when it has no sub-areas. In that
				// case the list does not change.
				if (curArea != null) {
					selectedAreas.push(curArea);
				}
				curArea = (GeographicalArea) parent.getItemAtPosition(position);
				refreshList(lvAreas, curArea.GeographicalAreaID);
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_area, null);
		
		initList(view);
		
		builder.setView(view).setTitle(R.string.set_geographical_area);
		builder.setPositiveButton(getString(R.string.OK), createOKListener());
		builder.setNegativeButton(getString(R.string.cancel),
				createCancelListener());

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume because getDialog() exists only after onCreateDialog. It is set again on
		// each resume.
		this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			/**
			 * Be able to navigate to the
			 * parent geographical area of the current area.
			 * @param dialog
			 * @param keyCode
			 * @param event
			 * @return true if the event was handled, false otherwise.
			 */
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// Trap back key here.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() != KeyEvent.ACTION_UP) {
						return true;
					}
					// Back with no selection closes the dialog.
					if (curArea == null){
						dismiss();
					}
					else{
						// Back shows the siblings of the current area and curArea moves up to
						// its parent, or to no selection at the top level.
						Integer parentID = curArea.FKParentID;
						refreshList(lvAreas, parentID);
						GeographicalArea parentArea = null;
						while (parentArea == null && !selectedAreas.isEmpty()) {
							GeographicalArea area = selectedAreas.pop();
							if (parentID != null && parentID.equals(area.GeographicalAreaID)) {
								parentArea = area;
							}
						}
						curArea = parentArea;
					}
					return true;
				} // end if
				return false;// pass on to be processed as normal
			}// end onKey
		});
	}

	private void refreshList(EntListView listView, Integer uniqueID) {
	    // only switch to the sub-areas if there are any
	    SmartList areas = GeographicalAreaDAL.getSubAreas(uniqueID);
	    // When there are no sub-areas the current list stays as it is, so a leaf area stays
	    // visible as the selection.
	    if(areas.size() > 0) {
	        DynamicEntAdapter areasAdapter = new DynamicEntAdapter(areas,
					new String[] { "GeographicalAreaName" },
					getActivity());
	        listView.setAdapter(areasAdapter);
	    }
	}

}
