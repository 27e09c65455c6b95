/*
 * Shows DoctorOrganization entries in Android's single-line list item, one department name per
 * row. The constructor keeps its own reference to the list passed in, and getView and getCount
 * read from that field.
 */
package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;

import java.util.List;

public class DoctorOrganizationAdapter extends ArrayAdapter<DoctorOrganization> {

	public DoctorOrganizationAdapter(Context context, int resource, List<DoctorOrganization> objects) {
		super(context, resource, objects);

		this.objects = objects;
		this.context = context;
	}

	List<DoctorOrganization> objects;
	Context context;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The root of simple_list_item_1 is itself a TextView, which is why the row view is
			// cast directly below.
			v = vi.inflate(android.R.layout.simple_list_item_1, null);
		}
		
		DoctorOrganization doctorOrg = objects.get(position);
		// A null entry skips binding, so the view keeps whatever text it already had.
		if(doctorOrg != null)
		{
			if(doctorOrg.Department == null || doctorOrg.Department.isEmpty())
			{
				TextView tt = (TextView) v;

				if (tt != null) {
					tt.setText(objects.get(position).Department);
					
				}
			}
			else{
				TextView tt = (TextView) v;

				if (tt != null) {
					tt.setText(objects.get(position).Department);
					
				}
			}
		}
		return v;

	}
	
	@Override
	public int getCount(){
		// The count comes from the list held here.
		return objects.size();
	}

}
