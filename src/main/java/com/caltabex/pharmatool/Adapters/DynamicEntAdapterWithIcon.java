package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.EntObjectWithIcon;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A DynamicEntAdapter that adds an icon column right after the column iconColumn; the icon is the
 * item's EntObjectWithIcon.getIcon(). The weights count the icon column too.
 */
public class DynamicEntAdapterWithIcon<T extends EntObject> extends DynamicEntAdapter<T> {

    private final int iconColumn;

    public DynamicEntAdapterWithIcon(List<T> list, int resource, String[] source, Context context, Double[] weights, int iconColumn) {
        super(list, resource, source, context, weights);
        this.iconColumn = iconColumn;
    }

    @Override
    void addViews(LayoutInflater inflater, ViewGroup parent) {
        int weightIndex = 0;
        for (int i = 0; i < getSourceMembers().length; i++) {
            View column = createViewOfColumn(inflater, parent, i);
            setWeight(column, weightIndex++);
            parent.addView(column);
            if (i == iconColumn) {
                View icon = inflater.inflate(R.layout.single_image_view, parent, false);
                setWeight(icon, weightIndex++);
                parent.addView(icon);
            }
        }
    }

    private void setWeight(View view, int index) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = index < weights.length ? weights[index].floatValue() : 1;
    }

    @Override
    protected void setValues(EntObject object, ArrayList<View> views) {
        int j = 0;
        for (int i = 0; i < getSourceMembers().length && j < views.size(); i++) {
            setValue(object, i, views.get(j++));
            if (i == iconColumn && j < views.size()) {
                View icon = views.get(j++);
                if (icon instanceof ImageView && object instanceof EntObjectWithIcon)
                    ((ImageView) icon).setImageResource(((EntObjectWithIcon) object).getIcon());
            }
        }
    }
}
