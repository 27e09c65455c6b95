/*
 * Lists label-value pairs: each entry's key is a string resource id shown as the label, and its
 * value is shown beside it. In icon mode, the row at position 2 also gets an organization icon,
 * chosen from the text just written into its value view. Every other row hides the icon.
 */
package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.ControlUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntInfoAdapter extends ArrayAdapter<Map.Entry<Integer, Object>>
{
	private final Context context;
	private final List<Map.Entry<Integer, Object>> objects;
	/**
	 * Selects the icon layout in getView; set by the four-argument constructor or directly.
	 */
	public boolean icon=false;

	public EntInfoAdapter(Context context, int textViewResourceId, List<? extends Map.Entry<Integer, ?>> objects)
	{
		// The unchecked cast lets a list of entries with any value type back the adapter without
		// copying.
		super(context, textViewResourceId, (List<Map.Entry<Integer, Object>>) objects);
		this.context = context;
		this.objects = (List<Map.Entry<Integer, Object>>) objects;
	}
	public EntInfoAdapter(Context context, int textViewResourceId, List<? extends Map.Entry<Integer, ?>> objects,boolean withImage)
	{
		super(context, textViewResourceId, (List<Map.Entry<Integer, Object>>) objects);
		this.context = context;
		this.objects = (List<Map.Entry<Integer, Object>>) objects;
		this.icon=withImage;
	}
	public EntInfoAdapter(Context context, LinkedHashMap<Integer, Object> obj)
	{
		// Copies the map's entries in insertion order, so rows follow the order the map was filled
		// in.
		this(context, R.layout.listviewrow, new ArrayList<Map.Entry<Integer, Object>>(obj.entrySet()));
	}

	private void setRowIcon(ImageView ivRowIcon, String orgType){
		// Compared in lower case, so "Pharmacy" and "PHARMACY" both match; unknown types hide the
		// icon.
		orgType=orgType.toLowerCase();
		if(orgType.equals("contract"))
			ivRowIcon.setImageResource(R.drawable.contractor);

		else if(orgType.equals("distributor"))
			ivRowIcon.setImageResource(R.drawable.distributor);

		else if(orgType.equals("hospital"))
			ivRowIcon.setImageResource(R.drawable.hospital);

		else if(orgType.equals("pharmacy"))
			ivRowIcon.setImageResource(R.drawable.pharmacy);

		else
			ivRowIcon.setVisibility(View.GONE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(!this.icon) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View newView = convertView;

			if (newView == null)
				newView = inflater.inflate(R.layout.listviewrow, parent, false);

			final Map.Entry<Integer, Object> valueToDisplay = objects.get(position);

			// Throws if the key is not a valid string resource id.
			final String label = context.getResources().getString(valueToDisplay.getKey());

			ControlUtil.setControlValue(newView.findViewById(R.id.textViewLabel), label, false);
			ControlUtil.setControlValue(newView.findViewById(R.id.textViewData), valueToDisplay.getValue(), false);
			return newView;
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View newView = convertView;

			if (newView == null) {
				newView = inflater.inflate(R.layout.listviewrow_icon, parent, false);
				// Hidden on fresh inflation; each bind below sets its visibility again anyway.
				newView.findViewById(R.id.infoIcon).setVisibility(View.GONE);
			}

			final Map.Entry<Integer, Object> valueToDisplay = objects.get(position);

			final String label = context.getResources().getString(valueToDisplay.getKey());

			ControlUtil.setControlValue(newView.findViewById(R.id.textViewLabel), label, false);
			ControlUtil.setControlValue(newView.findViewById(R.id.textViewData), valueToDisplay.getValue(), false);

			ImageView ivRowIcon = (ImageView) newView.findViewById(R.id.infoIcon);

			// The third row's displayed value is read back as the organization type.
			if(position == 2)
			{
				final String orgType = ((TextView)newView.findViewById(R.id.textViewData)).getText().toString();

				// Made visible first; setRowIcon hides it again when the type matches none of the
				// four icons.
				ivRowIcon.setVisibility(View.VISIBLE);
				setRowIcon(ivRowIcon, orgType);
			} else
				ivRowIcon.setVisibility(View.GONE);

			return newView;
		}

	}

}
