package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.MessageDAL;
import com.caltabex.pharmatool.R;

/**
 * The tiles of the home grid. Their order must match LandingActivity.activityArr, which opens the
 * screen of the tapped position. The messages tile carries the count of unread messages.
 */
public class LandingActivityImageAdapter extends BaseAdapter {

    private static final int MESSAGES_TILE = 7;

    private static final int[] TILE_ICONS = {
            R.drawable.landing_customers,
            R.drawable.landing_calendar,
            R.drawable.landing_requests,
            R.drawable.landing_objectives,
            R.drawable.landing_movement,
            R.drawable.landing_stock,
            R.drawable.landing_expenses,
            R.drawable.landing_messages,
            R.drawable.landing_reports,
            R.drawable.landing_events,
            R.drawable.landing_products,
            R.drawable.landing_account
    };

    private static final int[] TILE_LABELS = {
            R.string.landing_customers,
            R.string.landing_calendar,
            R.string.landing_requests,
            R.string.landing_objectives,
            R.string.landing_movement,
            R.string.landing_stock,
            R.string.landing_expenses,
            R.string.landing_messages,
            R.string.landing_reports,
            R.string.landing_events,
            R.string.landing_products,
            R.string.landing_account
    };

    private final Context context;
    private long unreadCount = 0;

    /**
     * @param refresh when true the unread count is read from the database for this first build
     *                of the grid; later it is read again on every notifyDataSetChanged.
     */
    public LandingActivityImageAdapter(Context context, boolean refresh) {
        this.context = context;
        if (refresh)
            unreadCount = MessageDAL.getUnreadCount();
    }

    @Override
    public void notifyDataSetChanged() {
        unreadCount = MessageDAL.getUnreadCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return TILE_ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(TILE_LABELS[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View tile = convertView;
        if (tile == null)
            tile = LayoutInflater.from(context).inflate(R.layout.landing_grid_item, parent, false);

        ((ImageView) tile.findViewById(R.id.ivTileIcon)).setImageResource(TILE_ICONS[position]);
        ((TextView) tile.findViewById(R.id.tvTileLabel)).setText(TILE_LABELS[position]);

        TextView badge = (TextView) tile.findViewById(R.id.tvTileBadge);
        if (position == MESSAGES_TILE && unreadCount > 0) {
            badge.setText(String.valueOf(unreadCount));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
        return tile;
    }
}
