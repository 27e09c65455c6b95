package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltabex.pharmatool.R;

import java.util.ArrayList;

/**
 * Shows a list of names (e.g. the products of a customer request) as tags in a GridView.
 */
public class TagesGridViewAdapter extends BaseAdapter {

    private final ArrayList<String> tags;
    private final Context context;

    public TagesGridViewAdapter(ArrayList<String> tags, Context context) {
        this.tags = tags;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tag = (TextView) convertView;
        if (tag == null)
            tag = (TextView) LayoutInflater.from(context).inflate(R.layout.grid_item_tag, parent, false);
        tag.setText(tags.get(position));
        return tag;
    }
}
