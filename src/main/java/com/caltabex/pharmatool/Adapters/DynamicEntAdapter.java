/*
 * Shows entities as rows with one child view per column. Each column is a dotted path of public
 * fields, resolved by reflection. The constructors turn every source string into a field chain and
 * store it at the column's index in fields. A newly inflated row gets one column view per source
 * entry, chosen by the last field's type. Each bind then gathers the row's TextView and ImageView
 * leaves and fills them, in tree order, with the value reached by walking each chain. sort
 * reorders liveList by one column and flips that column's direction on each call.
 */
package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.ControlUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DynamicEntAdapter<T extends EntObject> extends EntAdapter<T>
{
	/**
	 * One direction flag per column; sort flips it before use, so a column's first sort is
	 * ascending.
	 */
	public final boolean[] sortDir;
	public int currentSortIndex=-1;
	final int fixedWidth = -1;
	/**
	 * Layout weight per column index; columns past the end of the array get weight 1.
	 */
	Double[] weights = new Double[]{};
	final private SmartList<SmartList<Field>> fields;
	/**
	 * Stays null when the list constructor gets an empty list; no chains are then built and sort
	 * returns at once.
	 */
	private Class<? extends EntObject> cls = null;

	private DynamicEntAdapter(Class<T> cls, int resource, String[] source, Context context)
	{
		super(new ArrayList<T>(), resource, source, null, context);
		this.cls = cls;
		sortDir = new boolean[source == null ? 0 : source.length];
		fields = new SmartList<SmartList<Field>>();

		if (cls != null && source != null)
			for (String col : source)
			{
				try
				{
					// A null or unresolvable path gives null, which is still added, so later
					// columns keep their index.
					fields.add(StringToFields(col, cls));
				}
				catch (final NullPointerException e)
				{
				}
			}
	}

	public DynamicEntAdapter(List<T> list, int resource, String[] source, Context context)
	{
		super(list, resource, source, null, context);
		sortDir = new boolean[source == null ? 0 : source.length];

		// Paths are resolved against the first item's runtime class.
		if (list.size() > 0)
			this.cls = list.get(0).getClass();

		fields = new SmartList<SmartList<Field>>();

		if (cls != null && source != null)
			for (String col : source)
			{
				try
				{
					fields.add(StringToFields(col, cls));
				}
				catch (final NullPointerException e)
				{
				}
			}
	}

	DynamicEntAdapter(Class<T> cls, int resource, String[] source, Context context, Double[] weights){
		this(cls, resource, source,context);
		this.weights =weights;
	}

	public DynamicEntAdapter(List<T> list, int resource, String[] source, Context context, Double[] weights){
		this(list,resource,source,context);
		this.weights=weights;
	}

	public DynamicEntAdapter(List<T> list, String[] source, Context context){
		this(list, R.layout.list_item_1_col, source, context);}

	public DynamicEntAdapter(List<T> list, String[] source, Context context, Double[] weights){
		this(list, R.layout.list_item_1_col, source, context, weights);}

	void addViews(LayoutInflater inflater, final ViewGroup parent)
	{
		int i = 0;
		for (final String label : getSourceMembers())
		{
			final View newView = createViewOfColumn(inflater, parent, i);

			((LinearLayout.LayoutParams) newView.getLayoutParams()).weight = i < weights.length ? weights[i].floatValue() : 1;

			parent.addView(newView);
			i++;
		}
	}

	View createViewOfColumn(LayoutInflater inflater, final ViewGroup parent, int i)
	{
		// Drawable fields get an image view and Bitmap fields a thumbnail view; anything else,
		// including an unresolved column, gets a text view.
		return fields.get(i) == null || fields.get(i).last().getType() != Drawable.class ? fields.get(i) != null && fields.get(i).last().getType() == Bitmap.class ? inflater.inflate(R.layout.single_thumbnail_view, parent, false) : inflater.inflate(R.layout.single_text_view, parent, false) : inflater.inflate(R.layout.single_image_view, parent, false);
	}

	/**
	 * Reads each field of the chain from the previous value, so a path "a.b" yields o.a.b. A null
	 * along the way, or an unresolved column, returns null.
	 */
	Object getActualValue(EntObject o, int i)
	{
		Object item = o;

		if (fields.get(i) == null)
			return null;
		else
		{
			for (Field fie : fields.get(i))
			{
				if (item == null)
					break;
				try
				{
					item = fie.get(item);
				}
				catch (IllegalAccessException | IllegalArgumentException e)
				{
					e.printStackTrace();
				}
			}
		}

		return item;
	}

	public ArrayList<T> getObjects()
	{
		ArrayList<T> result = new SmartList<>();
		for (int i = 0; i < getCount(); i++)
			result.add((T) getItem(i));

		return result;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newView = view;

		if (newView == null)
		{
			newView = inflater.inflate(resourceId, parent, false);
			addViews(inflater,(ViewGroup)newView);
		}
		// Set on every bind so the listener records this row's position, not the one a recycled
		// view was first bound to.
		initCB(position, newView);

		final ArrayList<View> subViews = getViewsInRow((ViewGroup) newView);
		final T item = (T) getItem(position);

		setValues(item, subViews);

		// Re-applied from selPositions because a recycled row may still show another row's check
		// state.
		ControlUtil.setControlValue(newView.findViewById(R.id.lvCheckBox), selPositions.contains(position), false);

		return newView;
	}

	public View getViewCustomForMessage(final int position, View view, final ViewGroup parent)
	{
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newView = view;

		if (newView == null)
		{
			newView = inflater.inflate(resourceId, parent, false);
			addViews(inflater,(ViewGroup)newView);
		}
		initCB(position, newView);

		final ArrayList<View> subViews = getViewsInRow((ViewGroup) newView);
		final T item = (T) getItem(position);

		setValuesCustomForMessage(item, subViews);

		ControlUtil.setControlValue(newView.findViewById(R.id.lvCheckBox), selPositions.contains(position), false);

		return newView;
	}

	/**
	 * Depth-first in child order; a CheckBox is a TextView, so one inside the row is collected at
	 * its place in the tree.
	 */
	private void getViewsInRow(final View view, ArrayList<View> list)
	{
		if (view instanceof TextView || view instanceof ImageView)
			list.add(view);
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				getViewsInRow(((ViewGroup) view).getChildAt(i), list);
		}
	}

	ArrayList<View> getViewsInRow(ViewGroup newView)
	{
		ArrayList<View> subViews = new ArrayList<View>();
		getViewsInRow(newView, subViews);

		return subViews;
	}

	public Double[] getWeights(){
		return weights;
	}

	protected void initCB(final int position, View newView)
	{
		View checkBox = newView.findViewById(R.id.lvCheckBox);
		if(checkBox!=null)
		checkBox.setOnClickListener((v) -> {
			if(((CheckBox)v).isChecked())
				selPositions.add(position);
			else
				selPositions.remove(position);

		});
	}

	void setValue(EntObject object, int viewNo, View view)
	{
		ControlUtil.setControlValue(view, getActualValue(object,viewNo), true);
	}

	void setValueCustomForMessage(EntObject object, int viewNo, View view)
	{
		ControlUtil.setControlValueCustomForMessages(view, getActualValue(object,viewNo), true);
	}

	protected void setValues(final EntObject object, final ArrayList<View> views)
	{
		int j = 0;
		// Stops at the shorter of the columns and the leaf views.
		for (int i = 0; i < getSourceMembers().length && i< views.size(); i++)
			setValue(object, i, views.get(j++));
	}

	protected void setValuesCustomForMessage(final EntObject object, final ArrayList<View> views)
	{
		int j = 0;
		for (int i = 0; i < getSourceMembers().length && i< views.size(); i++)
			setValueCustomForMessage(object, i, views.get(j++));
	}

	/**
	 * Sorts liveList in place; the order lasts until applyFilter or addObjects rebuilds liveList
	 * from origList.
	 */
	public void sort(final int colIndex)
	{
		if (cls == null)
			return;

		sortDir[colIndex] = !sortDir[colIndex];
		Collections.sort(liveList, new Comparator<EntObject>()
		{

			@Override
			public int compare(EntObject lhs, EntObject rhs)
			{
				try
				{
					// The whole path is walked from each list item; the last field's type picks
					// the comparison.
					final Field field = fields.get(colIndex).last();
					if (field == null)
						return 0;

					final Object lVal = getActualValue(lhs, colIndex);
					final Object rVal = getActualValue(rhs, colIndex);

					// Two nulls are equal and a null comes before a value. Strings compare
					// lowercased, other Comparable types by compareTo, and the rest by lowercased
					// toString, so "b" and "A" put "A" first.
					final int result = lVal == null && rVal == null ? 0 : lVal != null && rVal != null ? String.class.isAssignableFrom(field.getType()) ? lVal.toString().toLowerCase().compareTo(rVal.toString().toLowerCase()) : Comparable.class.isAssignableFrom(field.getType()) ? ((Comparable) lVal).compareTo(rVal) : lVal.toString().toLowerCase().compareTo(rVal.toString().toLowerCase()) : lVal == null ? -1 : 1;

					return sortDir[colIndex] ? result : -result;
				}
				catch (Exception e)
				{
					// A failure, such as a null chain for an unresolved column, leaves the pair
					// equal.
					e.printStackTrace();
				}

				return 0;
			}
		});
		currentSortIndex = colIndex;
		notifyDataSetChanged();
	}

	/**
	 * Resolves "a.b" to public field a on cls, then field b on a's declared type. Returns null for
	 * a null path or any missing segment. The dot is escaped because split takes a regular
	 * expression.
	 */
	private SmartList<Field> StringToFields(String col, Class<?> cls)
	{
		final SmartList<Field> list = new SmartList<Field>();

		if (col == null)
			return null;

		for (String colSplit : col.split("\\."))
		{
			try
			{
				list.add(cls.getField(colSplit));
				cls = cls.getField(colSplit).getType();
			}
			catch (final NoSuchFieldException e)
			{
				return null;
			}
		}
		return list;
	}
}
