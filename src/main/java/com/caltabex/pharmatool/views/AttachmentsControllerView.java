package com.caltabex.pharmatool.views;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.caltabex.pharmatool.Controllers.AttachmentsController.AttchmentsControllerGridviewAdapter;
import com.caltabex.pharmatool.DAL.EntityAttachmentDAL;
import com.caltabex.pharmatool.DAL.Objects.Entity;

import java.util.ArrayList;

/*
 * Attachments controller gridview class implementation 
 */
public class AttachmentsControllerView extends GridView {
	public AttchmentsControllerGridviewAdapter adapter;

	public AttachmentsControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/** 
	 * Overrides method: onMeasure 
	*/
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Init the measure
		super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

		// Change the height
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// Pinning the layout height to the measured height makes the grid show every row instead
		// of scrolling inside its parent.
		layoutParams.height = getMeasuredHeight();
	}
	
	/**
	 * Method of Controller - initAttachmentsController
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void initAttachmentsController(int mode, Integer entityPK, String sAttachmentsData, Activity activity, Fragment fragment) {
		// initialize variables
		ArrayList attachmentsData = new ArrayList<>();

		// Get the data from DB
		if ((sAttachmentsData != null) && (sAttachmentsData.isEmpty() == false))
			attachmentsData = EntityAttachmentDAL.loadDataAsAttachmentItems(sAttachmentsData);
		// If the entity is not found, adapter stays null. insertAttachments and onActivtyRes then
		// require a later successful initialisation.
		Entity entity = (Entity) new Entity().loadByPrimaryKey2(entityPK);
		if (entity == null)
			return;
		// In mode 2 the view is hidden when the entity does not support attachments
		if ((mode == 2) && (entity.Attachments == false)) {
			this.setVisibility(View.GONE);
			return;
		}
		// Create the adapter
		adapter = new AttchmentsControllerGridviewAdapter(activity, fragment, getContext(), android.R.layout.simple_gallery_item,
				mode, entity.EntityID, attachmentsData);
		// Set an item click event handler
		this.setOnItemClickListener((gridview, view, position, id) -> adapter.itemClicked(position));
		// Set the adapter
		this.setAdapter(adapter);
	}
	
	/**
	 * method to insert attachments
	 */
	public void insertAttachments(String sAttachmentsData) {
		// Requires initAttachmentsController to have created the adapter.
		adapter.insertAttachments(sAttachmentsData);
	}
	
    /**
     * Method of Controller - onActivtyRes
     * This method is used by the controller to report to the controller adapter that an activity has finished.
     * The controller's adapter that initiated the activity can handle the result appropriately
     */
	public void onActivtyRes(int requestCode, int resultCode, Intent data) {
		// Call the adapter method to handle the result of the activity
		adapter.onActivtyRes(requestCode, resultCode, data);
		
	}
	
	/**
     * Method of Controller - isThereAttachments
     * This method returns true if there is some attachment items
     */
    public boolean isThereAttachments() {
    	// Check if the adapter is initialized
		if (adapter == null)
			return false;
		// return true if there are attachments more than 1
		return this.getCount()>1 ? true : false;
	}
}
