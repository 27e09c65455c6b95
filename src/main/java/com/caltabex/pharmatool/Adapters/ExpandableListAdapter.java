package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.caltabex.pharmatool.R;

import java.util.HashMap;
import java.util.List;

/**
 * Groups of text rows: the headers are the groups and each header keys its rows in the child
 * map. A row "label %%% value" shows as a label and a value column.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String LABEL_VALUE_SEPARATOR = "%%%";

    private final Context context;
    private final List<String> listDataHeader;
    private final HashMap<String, List<String>> listDataChild;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader == null ? 0 : listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_expandable, parent, false);
        String childText = (String) getChild(groupPosition, childPosition);
        TextView label = (TextView) convertView.findViewById(R.id.lblListItem);
        TextView value = (TextView) convertView.findViewById(R.id.lblListItemValue);
        int separator = childText == null ? -1 : childText.indexOf(LABEL_VALUE_SEPARATOR);
        if (separator >= 0) {
            label.setText(childText.substring(0, separator).trim());
            value.setText(childText.substring(separator + LABEL_VALUE_SEPARATOR.length()).trim());
            value.setVisibility(View.VISIBLE);
        } else {
            label.setText(childText);
            value.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
