package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.R;

/**
 * A side menu list: each row shows the text at its position with the icon at the same position.
 */
public class CustomArrayAddapterTextAndImage extends ArrayAdapter<String> {

    private final String[] values;
    private final int[] icons;

    public CustomArrayAddapterTextAndImage(Context context, String[] values, int[] icons) {
        super(context, R.layout.list_item_text_image, values);
        this.values = values;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_text_image, parent, false);
        ((TextView) row.findViewById(R.id.tvMenuText)).setText(values[position]);
        ImageView icon = (ImageView) row.findViewById(R.id.ivMenuIcon);
        if (icons != null && position < icons.length) {
            icon.setImageResource(icons[position]);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
