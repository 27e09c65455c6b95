package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltabex.pharmatool.objects.StockItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * The item spinner of a visit's samples page: one entry per stock item (key = stock UID), shown by
 * the item's name.
 */
public class CustomSamplesSpinnerAdapter extends ArrayAdapter<Map.Entry<String, StockItem>> {

    public CustomSamplesSpinnerAdapter(Context context, ArrayList<Map.Entry<String, StockItem>> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getValue().getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getValue().getName());
        return view;
    }
}
