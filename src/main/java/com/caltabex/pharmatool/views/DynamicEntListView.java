/*
 * A list view that keeps a header row of column labels above its rows, driven by a
 * DynamicEntAdapter. setAdapter and setPager resolve the header strings, register one data
 * observer on the adapter, and on every data change refreshList rebuilds the header: one weighted,
 * optionally clickable TextView per label, with an up or down arrow on the sorted column sized to
 * the height of the header that was just removed. Clicking a header label calls adapter.sort with
 * its column index, and the adapter's change notification brings control back to refreshList. Only
 * one observer is tracked; it is unregistered before the next one is registered.
 */
package com.caltabex.pharmatool.views;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.Adapters.EntAdapter;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicEntListView extends EntListView  {

    /**
     * Read only when header views are built, so setHeaderClickable affects only headers created
     * afterwards.
     */
    private boolean headerClickable = true;
    private DynamicEntAdapter<?> adapter;
    private View headerRow;
    private String[] headers;
    /**
     * Per-column layout weights from the adapter; columns past its length get weight 1.0.
     */
    private Double[] weights;
    private int headerResourceId;
    /**
     * The observer currently registered on adapter, kept so it can be unregistered when a new
     * adapter or pager is set.
     */
    private DataSetObserver dataObserver;

    public DynamicEntListView(Context context) {
        super(context);
        // Stores the context in the inherited field used here for inflation, resources and
        // drawables.
        this.context = context;
    }

    public DynamicEntListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DynamicEntListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Adds one TextView per header label; with weights {2.0} and three headers the columns get
     * weights 2, 1 and 1, and when headers are not clickable the listener is null, so no click
     * handler is attached.
     */
    private void addHeaderTextViews(LayoutInflater inflater, ViewGroup header) {
        weights = adapter.getWeights();
        for (int i = 0; i < headers.length; i++) {
            TextView v = (TextView) inflater.inflate(R.layout.single_header_text_view, header, false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.weight = i < weights.length ? weights[i].floatValue() : 1.0f;
            v.setOnClickListener(setHeaderListener(i));
            header.addView(v);
        }
    }


    /**
     * Collects only direct TextView children in layout order; that order is what maps label i and
     * the sort arrow to column i.
     */
    private List<TextView> getTextViewsInRow(ViewGroup vg) {
        List<TextView> textViews = new ArrayList<TextView>();
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof TextView) {
                textViews.add((TextView) vg.getChildAt(i));
            }
        }
        return textViews;
    }

    private void refreshList(final DynamicEntAdapter<?> adapter, final LayoutInflater inflater) {
        super.refreshList(adapter, inflater);
        int h = 0;

        // The first child's height is read before the row is removed so the arrow on the new row
        // matches the old row; h stays 0 when the row has no children.
        View w = ((ViewGroup) headerRow).getChildAt(0);

        if (w != null)
            h = w.getHeight();

        // The header is removed on every change and added back only when the adapter has items, so
        // an empty list shows no header.
        removeHeaderView(headerRow);
        if (adapter.getCount() > 0) {
            createHeaderView(headerResourceId, inflater);
            // A negative currentSortIndex means no column is sorted, so no arrow is drawn.
            if (adapter.currentSortIndex >= 0) {
                setSortIcons(getTextViewsInRow((ViewGroup) headerRow), adapter.currentSortIndex,
                        adapter.sortDir[adapter.currentSortIndex], h);
            }
        }
    }


    @Override
    public EntAdapter<?> getEntAdapter() {
        return adapter;
    }

    /**
     * Removes the previous row first so repeated rebuilds do not stack header rows; the new row is
     * inflated with no parent before being added.
     */
    private void createHeaderView(int headerResourceId2, LayoutInflater inflater) {
        removeHeaderViews();
        headerRow = inflater.inflate(headerResourceId2, null);

        addHeaderTextViews(inflater, (ViewGroup)headerRow);
        setHeaderLabels(getTextViewsInRow((ViewGroup)headerRow));
        addHeaderView(headerRow);
    }


    /**
     * Any failure while removing the header is ignored.
     */
    void removeHeaderViews() {
        if (headerRow != null) {
            try {
                removeHeaderView(headerRow);
            } catch (Exception e) {
            }
        }
    }

    private void unregisterDataObserver() {
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        dataObserver = null;
    }

    public void setAdapter(DynamicEntAdapter<?> adapter,Integer[] headers) {
        setAdapter(adapter, R.layout.list_header, headers);
    }

    /**
     * A null resource id becomes an empty label, keeping every later label in its own column.
     */
    public void setAdapter(EntAdapter<?> adapter, int header_layoutId, Integer[] headers) {
        headerResourceId = header_layoutId;
        this.headers = new String[headers.length];
        for(int i=0;i < headers.length;i++) {
            this.headers[i] = headers[i] == null ? "" : context.getResources().getString(headers[i]);
        }
        setAdapter(adapter, header_layoutId, this.headers);
    }

    /**
     * The adapter must be a DynamicEntAdapter or the cast fails; the header is built and the
     * observer registered before the list itself receives the adapter.
     */
    public void setAdapter(EntAdapter<?> adapter, int headerResourceId2, String[] headers) {
        this.headerResourceId = headerResourceId2;
        unregisterDataObserver();
        this.adapter = (DynamicEntAdapter<?>) adapter;
        this.headers = headers;
        weights = this.adapter.getWeights();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        createHeaderView(headerResourceId2, inflater);
        // The observer from a previous call is unregistered before a new one is registered.
        DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshList(DynamicEntListView.this.adapter, inflater);
            }
        };
        this.adapter.registerDataSetObserver(mObserver);
        dataObserver = mObserver;
        setAdapter(adapter);
    }

    public void setHeaderClickable(boolean headerClickable) {
        this.headerClickable = headerClickable;
    }

    private void setHeaderLabels(List<TextView> headerTextLabels) {
        for (int i = 0; i < headers.length; i++) {
            if (i < headerTextLabels.size()) {
                headerTextLabels.get(i).setText(headers[i]);
            }else
                break;
        }
    }

    /**
     * Evaluated when the header is built; when headers are not clickable it returns null.
     */
    private OnClickListener setHeaderListener(final int colIndex) {
        OnClickListener listener = null;
        if (headerClickable) {
            listener = new OnClickListener() {
                public void onClick(View v) {
                    adapter.sort(colIndex);
                }
            };
        }
        return listener;
    }

    private void setHeaders(int headerResourceId, Integer[] headers) {
        this.headerResourceId = headerResourceId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerRow = inflater.inflate(headerResourceId, null);
        this.headers = new String[headers.length];
        for(int i=0;i < headers.length;i++) {
            this.headers[i] = headers[i] == null ? "" : context.getResources().getString(headers[i]);
        }
    }

    private void setHeaders(Integer[] headers) {
        setHeaders(R.layout.list_header, headers);
    }

    /**
     * setHeaders only inflates the header row without adding it, so the header first appears on
     * the first data change that leaves the adapter with items.
     */
    public void setPager(EntAdapter<?> adapter, Integer[] headers, Class<? extends EntObject> clazz, String where,String[] whereArgs,String orderBy) {
        setHeaders(headers);
        unregisterDataObserver();
        this.adapter = (DynamicEntAdapter<?>)adapter;
        DataSetObserver pagerObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshList(DynamicEntListView.this.adapter, (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            }
        };
        this.adapter.registerDataSetObserver(pagerObserver);
        dataObserver = pagerObserver;
        setAdapter(adapter);
        setPager(adapter, clazz,where,whereArgs,orderBy);
    }

    /**
     * Clears the drawables from every header label, then puts the up arrow on the column at index
     * when dir is true and the down arrow otherwise, each with height h; with h of 0 the arrow has
     * no height.
     */
    private void setSortIcons(List<TextView> textViews, int index, boolean dir, int h) {
        Resources r = context.getResources();
        Drawable arrowUp = r.getDrawable(R.drawable.arrow_up_icon);
        Drawable arrowDown = r.getDrawable(R.drawable.arrow_down_icon);
        for (TextView t : textViews) {
            t.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        arrowUp.setBounds(0, 0, arrowUp.getIntrinsicWidth(), h);
        arrowDown.setBounds(0, 0, arrowUp.getIntrinsicWidth(), h);
        textViews.get(index).setCompoundDrawables(null, null, dir ? arrowUp : arrowDown, null);
    }
}
