/*
 * Binds rows of a general customer list, one VW_CustomerList per row, taken from the inherited
 * liveList. getView reuses or inflates a row and writes name, address, a labelled phone line, a
 * labelled speciality for doctors only and a labelled classification name. It then calls the
 * applyNewChanges hook and picks an icon. The label prefixes come from string resources read once
 * in the constructor.
 */
package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerList;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.OrganizationBusiness;
import com.caltabex.pharmatool.util.StringUtil;

public class CustomerListAdapter<T extends VW_CustomerList>
		extends EntAdapter<T> {

	private final LayoutInflater layoutInflater;
	/**
	 * Prefixes joined with ": " in front of the phone, speciality and classification values.
	 */
	private final Object telLabel;
	private final Object specialtyLabel;
	private final Object classificationLabel;

	public CustomerListAdapter(Context context) {
		super(0, null, null, context);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resources = context.getResources();
		this.telLabel = resources.getString(R.string.tel);
		this.specialtyLabel = resources.getString(R.string.speciality);
		this.classificationLabel = resources.getString(R.string.Classification);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		VW_CustomerList entity = liveList.get(position);
		View rowView = convertView;

		// Recycled rows are reused; every text view below is overwritten on each call, so no
		// earlier customer's text remains.
		if (rowView == null) {
			rowView = layoutInflater.inflate(R.layout.customer_list_listview_item, null);
		}

		final ImageView customerListViewItemImageView = (ImageView)rowView.findViewById(R.id.customerListViewItemImageView);
		final TextView customerListItemCustomerNameTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerNameTextView);
		final TextView customerListItemCustomerAddressTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerAddressTextView);
		final TextView customerListItemCustomerTelephoneTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerTelephoneTextView);
		final TextView customerListItemCustomerSpecialityTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerSpecialityTextView);
		final TextView customerListItemCustomerClassificationTextView = (TextView) rowView.findViewById(R.id.customerListItemCustomerClassificationTextView);

		customerListItemCustomerNameTextView.setText(entity.Name);
		customerListItemCustomerAddressTextView.setText(entity.Address == null ? "" : entity.Address);
		// A null phone still prints the label, followed by ": " and nothing.
		customerListItemCustomerTelephoneTextView.setText(telLabel + ": " + (entity.Phone == null ? "" : entity.Phone));
		// Non-doctors get an empty string rather than a bare label, which also clears speciality
		// text left by a recycled doctor row.
		customerListItemCustomerSpecialityTextView.setText(entity.IsDoctor ? (specialtyLabel + ": " + StringUtil.nullToString(entity.SpecialityName)) : "");
		String classficationStr = StringUtil.nullToString(entity.ClassificationName);
		// A classification that comes back empty shows as "No classification" after the label.
		customerListItemCustomerClassificationTextView.setText(classificationLabel + ": " + (classficationStr.equals("") ? "No classification" : classficationStr));

		// The hook runs after the text is bound and before the icon is set, so an override sees a
		// filled row.
		applyNewChanges(position, rowView);
		setRowIcon(customerListViewItemImageView,entity);
		return rowView;
	}

	/**
	 * No-op here, which leaves the bound row unchanged.
	 */
	protected void applyNewChanges(int position, View convertView) {
		;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Here the doctor icon depends on IsDoctor. Otherwise TypeID is mapped to an organisation
	 * icon, and any unmatched type falls back to the doctor icon.
	 */
	private void setRowIcon(ImageView customerListViewItemImageView, VW_CustomerList entity) {
		if(entity.IsDoctor) {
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
