package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.R;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * An EntAdapter whose rows carry a check box (R.id.lvCheckBox). Checked rows are kept by their
 * item id (getItemId), so they stay checked when the list is filtered or paged.
 */
public class CheckableEntAdapter<T extends EntObject> extends EntAdapter<T> implements ICheckableEntAdapter {

    private final LinkedHashSet<Object> checkedItems = new LinkedHashSet<>();

    public CheckableEntAdapter(int resource, String[] source, int[] to, Context context) {
        super(resource, source, to, context);
    }

    @Override
    public Collection<Object> getCheckedItems() {
        return checkedItems;
    }

    /**
     * Binds the row's check box to the checked state of the item at position.
     */
    protected void initCheckableListItem(View listItem, int position) {
        CheckBox checkBox = (CheckBox) listItem.findViewById(R.id.lvCheckBox);
        if (checkBox == null)
            return;
        final Object id = getItemId(position);
        checkBox.setOnClickListener(null);
        checkBox.setChecked(checkedItems.contains(id));
        checkBox.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked())
                checkedItems.add(id);
            else
                checkedItems.remove(id);
        });
    }
}
