package com.caltabex.pharmatool.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Selects list rows from code as if the user had tapped them.
 */
public class ListViewUtil {

    public static void clickFirstRow(ListView listView) {
        clickRow(listView, 0);
    }

    /**
     * Runs the list's item click for the row at once. A row not laid out yet is clicked without
     * its view. Nothing happens when the list is empty or the position is out of range.
     */
    public static void clickRow(ListView listView, int position) {
        if (listView == null)
            return;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount())
            return;
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        listView.performItemClick(row, position, adapter.getItemId(position));
    }
}
