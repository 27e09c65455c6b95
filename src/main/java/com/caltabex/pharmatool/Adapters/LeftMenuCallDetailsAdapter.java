package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.R;

import java.util.ArrayList;

/**
 * Rows of the visit's left menu: an icon and a title per page. The comments and objectives rows
 * also show how many comments and objectives the doctor's last visit left.
 */
public class LeftMenuCallDetailsAdapter extends ArrayAdapter<String> {
    private final int objectivesCount;
    private final int commentsCount;
    /**
     * Same order as the titles; hidden rows are already squeezed out by the caller.
     */
    private final int[] icons;

    public LeftMenuCallDetailsAdapter(Context context, ArrayList<String> titles, int objectivesCount, int commentsCount, int[] icons) {
        super(context, R.layout.left_callmenu_row, R.id.tvCallMenuTitle, titles);
        this.objectivesCount = objectivesCount;
        this.commentsCount = commentsCount;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.left_callmenu_row, parent, false);
        }
        ((TextView) row.findViewById(R.id.tvCallMenuTitle)).setText(getItem(position));

        ImageView iconView = (ImageView) row.findViewById(R.id.ivCallMenuIcon);
        int icon = position < icons.length ? icons[position] : -1;
        if (icon != -1) {
            iconView.setImageResource(icon);
        }

        // The count rows are found by their icon, which stays with its title when rows are hidden.
        int count = 0;
        if (icon == R.drawable.objective_black) {
            count = objectivesCount;
        } else if (icon == R.drawable.comments_black) {
            count = commentsCount;
        }
        TextView countView = (TextView) row.findViewById(R.id.tvCallMenuCount);
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
