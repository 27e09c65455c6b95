package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.caltabex.pharmatool.objects.ImageItem;

import java.util.ArrayList;

/**
 * A grid of photo thumbnails, one square cell per ImageItem of the list it was given; changes to
 * that list show after notifyDataSetChanged.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {

    private static final int THUMBNAIL_DP = 70;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMBNAIL_DP, getContext().getResources().getDisplayMetrics());
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageItem item = getItem(position);
        imageView.setImageBitmap(item == null ? null : item.getImage());
        return imageView;
    }
}
