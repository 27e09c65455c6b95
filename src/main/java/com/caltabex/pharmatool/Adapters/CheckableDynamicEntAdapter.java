package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.R;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A DynamicEntAdapter whose first column is a check box. Checked rows are kept by the primary key
 * of their item, so they stay checked when the list is sorted, filtered or paged.
 */
public class CheckableDynamicEntAdapter<T extends EntObject> extends DynamicEntAdapter<T> implements ICheckableEntAdapter {

    private final LinkedHashSet<Object> checkedItems = new LinkedHashSet<>();

    public CheckableDynamicEntAdapter(List<T> list, String[] source, Context context, Double[] weights) {
        super(list, R.layout.list_item_1_col, source, context, weights);
    }

    public CheckableDynamicEntAdapter(Class<T> cls, String[] source, Context context, Double[] weights) {
        super(cls, R.layout.list_item_1_col, source, context, weights);
    }

    @Override
    public Collection<Object> getCheckedItems() {
        return checkedItems;
    }

    @Override
    View createViewOfColumn(LayoutInflater inflater, ViewGroup parent, int i) {
        if (i == 0)
            return inflater.inflate(R.layout.single_check_box, parent, false);
        return super.createViewOfColumn(inflater, parent, i);
    }

    @Override
    protected void initCB(int position, View newView) {
        // The check box is bound per item in setValue, since rows are recycled.
    }

    @Override
    void setValue(EntObject object, int viewNo, View view) {
        if (viewNo == 0 && view instanceof CheckBox) {
            final Object key = keyOf(object);
            CheckBox checkBox = (CheckBox) view;
            checkBox.setOnClickListener(null);
            checkBox.setChecked(checkedItems.contains(key));
            checkBox.setOnClickListener(v -> {
                if (((CheckBox) v).isChecked())
                    checkedItems.add(key);
                else
                    checkedItems.remove(key);
            });
            return;
        }
        super.setValue(object, viewNo, view);
    }

    private Object keyOf(EntObject object) {
        return object.getPKString();
    }
}
