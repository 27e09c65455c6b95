package com.caltabex.pharmatool.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.caltabex.pharmatool.Adapters.EntAdapter;
import com.caltabex.pharmatool.DAL.Objects.EntObject;

import java.util.ArrayList;

/**
 * A ListView over an EntAdapter that can page its rows from the database: the pager counts the
 * rows matching its query and loads them a page at a time, the next page when the user scrolls
 * near the end of what is loaded.
 */
public class EntListView extends ListView implements AbsListView.OnScrollListener {

    private static final int PAGE_SIZE = 50;

    protected Context context;
    private boolean loadImmediately = true;
    private Pager pager;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The query of a paged list, its row count and how many rows are loaded so far.
     */
    public static class Pager {
        public Long totalCount = 0L;
        int loadedCount = 0;
        final EntAdapter adapter;
        final Class<? extends EntObject> clazz;
        String where;
        String[] whereArgs;
        String orderBy;
        boolean loading = false;
        volatile int generation = 0;

        Pager(EntAdapter<?> adapter, Class<? extends EntObject> clazz, String where, String[] whereArgs, String orderBy) {
            this.adapter = adapter;
            this.clazz = clazz;
            this.where = where;
            this.whereArgs = whereArgs;
            this.orderBy = orderBy;
        }

        boolean hasMore() {
            return loadedCount < totalCount;
        }

        EntObject newEntity() {
            try {
                return clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        long count() {
            return newEntity().countByQuery(where, whereArgs);
        }

        ArrayList<EntObject> loadPage(int offset) {
            return newEntity().loadByQuery(where, whereArgs, orderBy, offset + ", " + PAGE_SIZE);
        }
    }

    public EntListView(Context context) {
        super(context);
        this.context = context;
    }

    public EntListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EntListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * When false, setPager only binds the adapter; rows are loaded by the next applyDBFilter.
     */
    public void setLoadImmediately(boolean loadImmediately) {
        this.loadImmediately = loadImmediately;
    }

    public Pager getPager() {
        return pager;
    }

    public void setPager(EntAdapter<?> adapter, Class<? extends EntObject> clazz, String where, String[] whereArgs, String orderBy) {
        pager = new Pager(adapter, clazz, where, whereArgs, orderBy);
        setAdapter(adapter);
        setOnScrollListener(this);
        if (loadImmediately)
            reload(pager);
    }

    public void applyDBFilter(String where) {
        applyDBFilter(where, null, pager.orderBy);
    }

    /**
     * Replaces the pager's query and loads its first page. It may run on a background thread:
     * the count is known when it returns and the rows reach the adapter on the UI thread.
     */
    public void applyDBFilter(String where, String[] whereArgs, String orderBy) {
        pager.where = where;
        pager.whereArgs = whereArgs;
        pager.orderBy = orderBy;
        reload(pager);
    }

    private void reload(final Pager p) {
        p.loading = true;
        p.generation++;
        p.totalCount = p.count();
        final ArrayList<EntObject> firstPage = p.totalCount > 0 ? p.loadPage(0) : new ArrayList<EntObject>();
        p.loadedCount = firstPage.size();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                p.adapter.clearObjects();
                p.adapter.addObjects(firstPage);
                p.loading = false;
            }
        });
    }

    private void loadNextPage(final Pager p) {
        p.loading = true;
        final int offset = p.loadedCount;
        final int generation = p.generation;
        new AsyncTask<Void, Void, ArrayList<EntObject>>() {
            @Override
            protected ArrayList<EntObject> doInBackground(Void... voids) {
                return p.loadPage(offset);
            }

            @Override
            protected void onPostExecute(ArrayList<EntObject> page) {
                // A newer query replaced this pager or its query meanwhile: drop the stale page.
                if (p != pager || generation != p.generation || offset != p.loadedCount) {
                    p.loading = false;
                    return;
                }
                p.loadedCount += page.size();
                // An empty page means the table shrank since it was counted.
                if (page.isEmpty())
                    p.totalCount = (long) p.loadedCount;
                p.adapter.addObjects(page);
                p.loading = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            uiHandler.post(r);
    }

    /**
     * Called by subclasses when the adapter's data changed, before they rebuild their own parts
     * (headers) of the list.
     */
    protected void refreshList(EntAdapter<?> adapter, LayoutInflater inflater) {
        invalidateViews();
    }

    public EntAdapter<?> getEntAdapter() {
        if (pager != null)
            return pager.adapter;
        ListAdapter a = getAdapter();
        if (a instanceof WrapperListAdapter)
            a = ((WrapperListAdapter) a).getWrappedAdapter();
        return a instanceof EntAdapter ? (EntAdapter<?>) a : null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Pager p = pager;
        if (p == null || p.loading || !p.hasMore())
            return;
        // The next page is fetched once the last loaded rows come into view.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - PAGE_SIZE / 5)
            loadNextPage(p);
    }
}
