/*
 * Binds employee-customer rows in one of two modes fixed at construction. In plan mode rows use
 * the plan layout and show "( PlanCount / Frequency )", with an add button visible only while
 * status is Draft. A click adds the customer through IAddEventCalendar, and on success it raises
 * PlanCount, reports one fewer to IRefreshList and drops the row from liveList. Otherwise rows use
 * the plain layout and show visit, plan and frequency counts with last and next visit dates.
 * Entities that are VW_EmployeeCustomerDay show their planned and actual call times instead,
 * whatever the mode.
 */
package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerDay;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPeriod;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.OrganizationBusiness;
import com.caltabex.pharmatool.calendar.IAddEventCalendar;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.util.Date;

public class CustomerListAdapter2<T extends VW_EmployeeCustomerPeriod>
		extends EntAdapter<T> {

	private final LayoutInflater layoutInflater;
	private final Object telLabel;
	private final Object specialtyLabel;
	private final Object classificationLabel;
	IRefreshList iRefreshList;
	Context context;
	CallBusiness.CallPlanStatus status;
	IAddEventCalendar iAddEventCalendar;

	/**
	 * Picks the layout new rows are inflated from and which texts and button getView binds.
	 */
	boolean planMode = false;

	/**
	 * Leaves planMode false, so the add button is never bound and the refresh, calendar and status
	 * fields go unused.
	 */
	public CustomerListAdapter2(Context context) {
		super(0, null, null, context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		Resources resources = context.getResources();
		this.telLabel = resources.getString(R.string.tel);
		this.iAddEventCalendar = iAddEventCalendar;
		this.specialtyLabel = resources.getString(R.string.speciality);
		this.classificationLabel = resources.getString(R.string.Classification);
	}

	/**
	 * plan sets planMode; iRefreshList may be null, and the click handler checks for that.
	 */
	public CustomerListAdapter2(Context context,boolean plan , IRefreshList iRefreshList , IAddEventCalendar iAddEventCalendar , CallBusiness.CallPlanStatus status) {
		super(0, null, null, context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.planMode = plan;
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
		VW_EmployeeCustomerPeriod entity = liveList.get(position);
		View rowView = convertView;

		// planMode never changes after construction, so a recycled view always comes from the same
		// layout as one inflated here.
		if (rowView == null) {
			if(planMode){
				rowView = layoutInflater.inflate(R.layout.customer_list_listview_item_plan, null);
			}else{
				rowView = layoutInflater.inflate(R.layout.customer_list_listview_item, null);
			}
		}

		final ImageView customerListViewItemImageView = (ImageView)rowView.findViewById(R.id.customerListViewItemImageView);
		final TextView customerListItemCustomerNameTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerNameTextView);
		final TextView customerListItemCustomerAddressTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerAddressTextView);
		final TextView customerListItemGeoArea = (TextView)rowView.findViewById(R.id.customerListItemGeoArea);
		final TextView customerListItemComparison = (TextView)rowView.findViewById(R.id.customerListItemComparison);
		final TextView customerListItemClassification = (TextView)rowView.findViewById(R.id.customerListItemClassification);
		final TextView customerListItemSpeciality = (TextView)rowView.findViewById(R.id.customerListItemSpeciality);

		customerListItemCustomerNameTextView.setText(entity.CustomerName);
		customerListItemCustomerAddressTextView.setText(entity.Address == null ? "" : entity.Address);
		customerListItemSpeciality.setText(entity.SpecialityName);

		String classficationStr = StringUtil.nullToString(entity.ClassificationCode);
		customerListItemClassification.setText(classficationStr.equals("") ? "No classification" : classficationStr);


		customerListItemGeoArea.setText("");
		if(entity.GeographicalAreaName != null)
			customerListItemGeoArea.setText(entity.GeographicalAreaName);

		// With a clinic group the name reads "CustomerName @ ClinicGroupName".
		if(entity.ClinicGroupName != null ) {
			customerListItemCustomerNameTextView.setText(entity.CustomerName + " @ " + entity.ClinicGroupName);
		}

		// For day rows the two date views hold times: the "last" view shows the planned time and
		// the "next" view shows the visit time. Both are cleared first, so a missing time leaves
		// that view blank.
		if(entity instanceof VW_EmployeeCustomerDay){

			final TextView customerListItemLastVisitDate = (TextView) rowView.findViewById(R.id.customerListItemLastVisitDate);
			final TextView customerListItemNextVisitDate = (TextView) rowView.findViewById(R.id.customerListItemNextVisitDate);

			customerListItemLastVisitDate.setText("");
			customerListItemNextVisitDate.setText("");

			VW_EmployeeCustomerDay day = (VW_EmployeeCustomerDay) entity;
			Date visitDate = day.CallDate;
			Date planDate = day.PlanDate;

			if(visitDate!= null) {
				customerListItemNextVisitDate.setText("Visit Time: " +  DateUtil.formatUITime(visitDate));
			}
			if(planDate != null) {
				customerListItemLastVisitDate.setText("Planned Time: " + DateUtil.formatUITime(planDate));
			}

		}else if(!planMode){

			// Non-plan rows without a day entity: CallCount 1, PlanCount 2 and Frequency 3 give "
			// ( V / P / F ) : ( 1 / 2 / 3 )". Each date shows only when present and is cleared
			// otherwise.
			final TextView customerListItemLastVisitDate = (TextView) rowView.findViewById(R.id.customerListItemLastVisitDate);
			final TextView customerListItemNextVisitDate = (TextView) rowView.findViewById(R.id.customerListItemNextVisitDate);

			customerListItemLastVisitDate.setText("");
			customerListItemNextVisitDate.setText("");
			customerListItemComparison.setText(String.format(" ( V / P / F ) : ( %S / %S / %S )",  entity.CallCount , entity.PlanCount , entity.Frequency));

			if(entity.LastCallDate != null) {
				customerListItemLastVisitDate.setText("Last Visit: " + DateUtil.formatUIDate(entity.LastCallDate));
			}
			if(entity.NextCallDate != null) {
				customerListItemNextVisitDate.setText("Next Visit: " + DateUtil.formatUIDate(entity.NextCallDate));
			}
		}else{
			// In plan mode PlanCount 2 and Frequency 4 give "( 2 / 4 )".
			customerListItemComparison.setText(String.format("( %S / %S )",  entity.PlanCount , entity.Frequency));

		}

		// The hook sees the row after its text is bound and before the icon is set.
		applyNewChanges(position, rowView);
		setRowIcon(customerListViewItemImageView,entity);



		if(planMode){
			final ImageButton addCallPlan =  (ImageButton) rowView.findViewById(R.id.add_call_plan);

			// INVISIBLE keeps the button's space in the row, so the row layout stays the same
			// whatever the status.
			if(status == CallBusiness.CallPlanStatus.Draft){
				addCallPlan.setVisibility(View.VISIBLE);
			}else{
				addCallPlan.setVisibility(View.INVISIBLE);
			}

			addCallPlan.setOnClickListener(v->{
				// On success the count is decremented, the entity's own PlanCount goes up by one
				// and the entity leaves liveList, so its row leaves the list.
				if(iAddEventCalendar.addEvent(entity)){
					if(iRefreshList != null){
						iRefreshList.updateListCount(-1);
					}
					// The count is raised on the entity object itself, so any other holder of that
					// same object sees the new value.
					++entity.PlanCount;
					liveList.remove(entity);
					notifyDataSetChanged();
				}else{
					Toast.makeText(context, "No available slots", Toast.LENGTH_LONG).show();
				}
			});
		}

		return rowView;
	}





	/**
	 * No-op here; the bound row is left unchanged.
	 */
	protected void applyNewChanges(int position, View convertView) {
		;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Entries with a doctor clinic id get the doctor icon. Others map TypeID to an organisation
	 * icon, with the doctor icon as the fallback.
	 */
	private void setRowIcon(ImageView customerListViewItemImageView, VW_EmployeeCustomerPeriod entity) {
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
}
