/*
 * Base list adapter that keeps every entity in origList but shows only liveList, which is origList
 * passed through the last filter predicate. Selection is a set of positions in liveList, toggled
 * by an optional checkbox in each row. The generic getView copies entity members named in from
 * into the views whose ids sit at the same index in to.
 */
package com.caltabex.pharmatool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.ControlUtil;
import com.telerik.widget.chart.engine.elementTree.ChartElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

public class EntAdapter<T extends EntObject> extends BaseAdapter
{
	final String[] from;
	final private int[] to;
	final int resourceId;
	final HashSet<Integer> selPositions;
	final Context mContext;
	List<T> origList;
	List<T> liveList;
	/**
	 * Accepts everything until applyFilter is called; addObjects reuses it so new items face the
	 * same filter.
	 */
	private ChartElement.Predicate<T> lastUsedPredicate = new ChartElement.Predicate<T>()
	{
		@Override
		public boolean apply(T entity)
		{
			return true;
		}
	};

	EntAdapter(int resource, String[] source, int[] to, Context sourceActivity)
	{
		this(new ArrayList<T>(), resource, source, to, sourceActivity);
	}

	public EntAdapter(List<T> list, int resource, String[] source, int[] to, Context sourceActivity)
	{
		// The caller's list is kept by reference, while liveList is a separate copy.
		origList = list;
		from = source;
		resourceId = resource;
		this.to = to;
		mContext = sourceActivity;
		selPositions = new HashSet<Integer>();
		liveList = new ArrayList<T>(list);
	}

	public void addObjects(ArrayList<T> list)
	{
		// Builds a new list instead of appending, so the list passed to the constructor is not
		// changed here.
		final ArrayList<T> newList = new ArrayList<T>();
		for (T item : origList)
			newList.add(item);
		newList.addAll(list);
		origList = newList;
		applyFilter(lastUsedPredicate, true);
	}

	public void applyFilter(ChartElement.Predicate<T> predicate)
	{
		applyFilter(predicate, true);
	}

	public void applyFilter(ChartElement.Predicate<T> predicate, boolean notify)
	{
		lastUsedPredicate = predicate;

		// Always rebuilt from origList, so filters do not stack and any sort applied to liveList
		// is dropped.
		liveList = new ArrayList<T>(origList);

		final ListIterator<T> iterator = liveList.listIterator();
		while (iterator.hasNext())
			if (!predicate.apply(iterator.next()))
				iterator.remove();

		// The refresh is posted to the UI thread, and only when the context is an Activity;
		// otherwise no change is announced.
		if (notify && mContext instanceof Activity)
			((Activity) mContext).runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					notifyDataSetChanged();
				}
			});
	}

	/**
	 * Neither notifies nor clears selPositions.
	 */
	public void clearObjects()
	{
		origList = new ArrayList<T>();
		liveList = new ArrayList<T>();
	}

	@Override
	public int getCount()
	{
		return liveList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// A position past the end gives null rather than an exception.
		return position < liveList.size() ? liveList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public ArrayList<EntObject> getSelectedItems()
	{
		ArrayList<EntObject> items = new ArrayList<EntObject>();

		// HashSet order is unspecified, so the items do not come back in list order.
		for (Integer i : selPositions)
			items.add(liveList.get(i));

		return items;
	}

	String[] getSourceMembers()
	{
		return from;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newView = view;

		if (newView == null)
			newView = inflater.inflate(resourceId, parent, false);

		final View cb = newView.findViewById(R.id.lvCheckBox);
		if (cb != null)
			cb.setOnClickListener((v) -> {
				if(((CheckBox)v).isChecked())
					selPositions.add(position);
				else
					selPositions.remove(position);

			});

		// Reads from liveList, the same list that getCount counts.
		final EntObject item = liveList.get(position);

		// Populate input values into layouts
		for (int i = 0; from != null && to != null && i < from.length && i < to.length; i++)
		{
			// from and to are paired by index up to the shorter array; nothing is bound when
			// either is null.
			final View vw = newView.findViewById(to[i]);
			ControlUtil.setControlValue(vw, item.get(from[i]), false);
		}

		ControlUtil.setControlValue(newView.findViewById(R.id.lvCheckBox), selPositions.contains(position), false);

		return newView;
	}
}
