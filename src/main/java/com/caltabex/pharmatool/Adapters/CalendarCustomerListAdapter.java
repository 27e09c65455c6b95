/*
 * Binds rows of a calendar plan list of target customers, each row with a button that adds the
 * customer as a calendar event. getView takes the entity at the position from the inherited
 * liveList, reuses or inflates a row, and writes name, address, speciality, classification code
 * and area, plus working hours for selectedDate and a plan/frequency ratio when enabled. A click
 * on the add button calls IAddEventCalendar, and on success the adapter tells IRefreshList the
 * count dropped by one, removes the entity from liveList and redraws. The first constructor
 * supplies the list, showComparison and selectedDate; the second leaves showComparison true and
 * selectedDate null, so working hours never show.
 */
package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_TargetEmployeeCustomerPeriod;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.OrganizationBusiness;
import com.caltabex.pharmatool.business.WorkingHourInfo;
import com.caltabex.pharmatool.calendar.IAddEventCalendar;
import com.caltabex.pharmatool.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class CalendarCustomerListAdapter<T extends VW_TargetEmployeeCustomerPeriod>
		extends EntAdapter<T> {

	private final LayoutInflater layoutInflater;
	/**
	 * Label text is read from string resources once, at construction.
	 */
	private final Object telLabel;
	private final Object specialtyLabel;
	private final Object classificationLabel;
	IRefreshList iRefreshList;
	Context context;
	CallBusiness.CallPlanStatus status;
	IAddEventCalendar iAddEventCalendar;
	/**
	 * When true each row shows "( PlanCount / Frequency )"; when false that view is hidden.
	 */
	private boolean showComparison=true;

	public CalendarCustomerListAdapter(ArrayList<T> liveList, Context context , IRefreshList iRefreshList , IAddEventCalendar iAddEventCalendar , CallBusiness.CallPlanStatus status,boolean showComparison ,Date selectedDate) {
		super(liveList, 0, null, null, context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iRefreshList = iRefreshList;
		this.context = context;
		Resources resources = context.getResources();
		this.telLabel = resources.getString(R.string.tel);
		this.status = status;
		this.iAddEventCalendar = iAddEventCalendar;
		this.specialtyLabel = resources.getString(R.string.speciality);
		this.classificationLabel = resources.getString(R.string.Classification);
		
		this.showComparison = showComparison;
		this.selectedDate = selectedDate;
	}

	public CalendarCustomerListAdapter(Context context , IRefreshList iRefreshList , IAddEventCalendar iAddEventCalendar , CallBusiness.CallPlanStatus status) {
		super(0, null, null, context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iRefreshList = iRefreshList;
		this.context = context;
		Resources resources = context.getResources();
		this.telLabel = resources.getString(R.string.tel);
		this.status = status;
		this.iAddEventCalendar = iAddEventCalendar;
		this.specialtyLabel = resources.getString(R.string.speciality);
		this.classificationLabel = resources.getString(R.string.Classification);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		VW_TargetEmployeeCustomerPeriod entity = liveList.get(position);
		View rowView = convertView;

		// A recycled row keeps its old contents, so every view below is set or reset on each call
		// to avoid showing a previous customer's data.
		if (rowView == null) {
			rowView = layoutInflater.inflate(R.layout.customer_list_listview_item_plan, null);
		}

		final ImageView customerListViewItemImageView = (ImageView)rowView.findViewById(R.id.customerListViewItemImageView);
		final TextView customerListItemCustomerNameTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerNameTextView);
		final TextView customerListItemCustomerAddressTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerAddressTextView);
		final TextView customerListItemGeoArea = (TextView)rowView.findViewById(R.id.customerListItemGeoArea);
		final TextView customerListItemComparison = (TextView)rowView.findViewById(R.id.customerListItemComparison);
		final TextView customerListItemClassification = (TextView)rowView.findViewById(R.id.customerListItemClassification);
		final TextView customerListItemSpeciality = (TextView)rowView.findViewById(R.id.customerListItemSpeciality);
		TextView customerWorkingHours = (TextView)rowView.findViewById(R.id.customerWorkingHours);
		LinearLayout customerWorkingHoursContainner = (LinearLayout)rowView.findViewById(R.id.customerWorkingHoursContainner); 

		customerListItemCustomerNameTextView.setText(entity.CustomerName);
		customerListItemCustomerAddressTextView.setText(entity.Address == null ? "" : entity.Address);
		customerListItemSpeciality.setText(entity.SpecialityName);

		// An empty result, the case the check below treats as a missing code, makes the row read
		// "No classification".
		String classficationStr = StringUtil.nullToString(entity.ClassificationCode);
		customerListItemClassification.setText(classficationStr.equals("") ? "No classification" : classficationStr);
		
		// Cleared first so a recycled row never keeps the last customer's area when this one has
		// none.
		customerListItemGeoArea.setText("");
		if(entity.GeographicalAreaName != null)
			customerListItemGeoArea.setText(entity.GeographicalAreaName);

		// With a clinic group the name becomes "CustomerName @ ClinicGroupName", replacing the
		// text set above.
		if(entity.ClinicGroupName != null) {
			customerListItemCustomerNameTextView.setText(entity.CustomerName + " @ " + entity.ClinicGroupName);
		}
		// Hours show only for entries that report having them and only when a date was given.
		// Date.getDay yields the weekday, 0 for Sunday to 6 for Saturday, and together with the
		// clinic loaded by FK_DoctorClinicID it builds the WorkingHourInfo whose toString is
		// shown.
		if(entity.hasWorkingHours() && selectedDate != null){
			customerWorkingHoursContainner.setVisibility(View.VISIBLE);
			WorkingHourInfo wHours = new WorkingHourInfo(selectedDate.getDay(),(DoctorClinic)new DoctorClinic().loadByPrimaryKey2(entity.FK_DoctorClinicID));
			customerWorkingHours.setText(wHours.toString());
		}else {
			customerWorkingHoursContainner.setVisibility(View.GONE);
		}
			
		if(showComparison){
			customerListItemComparison.setVisibility(View.VISIBLE);
			// %S prints each value as an upper-cased string, so PlanCount 2 and Frequency 4 give
			// "( 2 / 4 )".
			customerListItemComparison.setText(String.format("( %S / %S )",   entity.PlanCount , entity.Frequency));
		}else{
			customerListItemComparison.setVisibility(View.GONE);
		}

		setRowIcon(customerListViewItemImageView,entity);

		final ImageButton addCallPlan =  (ImageButton) rowView.findViewById(R.id.add_call_plan);

		// The listener is set again on every bind, so a recycled button always acts on the
		// customer now in the row.
		addCallPlan.setOnClickListener(v->{
			// Only on success is the count decremented, the customer removed from liveList and
			// the list redrawn. Otherwise the row stays and a toast is shown.
			if(iAddEventCalendar.addEvent(entity)){
				if(iRefreshList != null){
					iRefreshList.updateListCount(-1);
				}
				liveList.remove(entity);
				notifyDataSetChanged();
			}else{
				Toast.makeText(context, "No available slots", Toast.LENGTH_LONG).show();
			}
		});

		return rowView;
	}

	/**
	 * No-op; getView in this class does not call it.
	 */
	protected void applyNewChanges(int position, View convertView) {
		;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Any entry with a doctor clinic id gets the doctor icon. Others map TypeID through
	 * OrgTypeEnum.fromInt to the distributor, hospital, pharmacy or contractor icon, and every
	 * other type falls back to the doctor icon.
	 */
	private void setRowIcon(ImageView customerListViewItemImageView, VW_TargetEmployeeCustomerPeriod entity) {
		if(entity.FK_DoctorClinicID != null) {
			customerListViewItemImageView.setImageResource(R.drawable.doctor);
		}else {
			OrganizationBusiness.OrgTypeEnum orgType =  OrganizationBusiness.OrgTypeEnum.fromInt(entity.TypeID);
			switch (orgType){
			case DISTRIBUTORS:
				customerListViewItemImageView.setImageResource(R.drawable.distributor);
				break;
			case HOSPITALS:
				customerListViewItemImageView.setImageResource(R.drawable.hospital);
				break;
			case PHARMACIES:
				customerListViewItemImageView.setImageResource(R.drawable.pharmacy);
				break;
			case CONTRACTORS:
				customerListViewItemImageView.setImageResource(R.drawable.contractor);
				break;
				default:
					customerListViewItemImageView.setImageResource(R.drawable.doctor);
					break;
				}
		}
	}
	/**
	 * Its weekday selects the working hours; it is set only by the first constructor and stays
	 * null otherwise.
	 */
	private Date selectedDate;
}
