package com.caltabex.pharmatool.util.MultiCheckSpinner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.BarChart.chartFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner adapter for picking several rows at once. The first row is the title the closed
 * spinner shows ("-1"), the last row is Apply ("-2"); the rows between carry a check box. Checking
 * a row tells the filter through optionItemSelected; Apply calls its applyFilter, which reads
 * getSelectedItems.
 */
public class CustomMultiCheckSpinnerAdapter extends ArrayAdapter<SpinnerHolder> {

    public static final String TITLE_ID = "-1";
    public static final String APPLY_ID = "-2";

    private final Activity activity;
    private final chartFilter filter;
    private final int resource;
    private final List<SpinnerHolder> items;

    public CustomMultiCheckSpinnerAdapter(Activity activity, chartFilter filter, int resource, ArrayList<SpinnerHolder> items) {
        super(activity, resource, items);
        this.activity = activity;
        this.filter = filter;
        this.resource = resource;
        this.items = items;
    }

    /**
     * The checked rows, title and Apply rows excluded, in list order.
     */
    public ArrayList<SpinnerHolder> getSelectedItems() {
        ArrayList<SpinnerHolder> selected = new ArrayList<>();
        for (SpinnerHolder item : items) {
            if (item.isChecked() && !isSpecial(item))
                selected.add(item);
        }
        return selected;
    }

    private static boolean isSpecial(SpinnerHolder item) {
        return TITLE_ID.equals(item.getID()) || APPLY_ID.equals(item.getID());
    }

    /**
     * The closed spinner always shows the title row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflateRow(convertView, parent);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        TextView text = (TextView) view.findViewById(R.id.text);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(View.GONE);
        text.setText(items.isEmpty() ? "" : items.get(0).getName());
        text.setOnClickListener(null);
        text.setClickable(false);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = inflateRow(convertView, parent);
        final SpinnerHolder item = items.get(position);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(item.getName());
        checkBox.setOnCheckedChangeListener(null);

        if (APPLY_ID.equals(item.getID())) {
            checkBox.setVisibility(View.GONE);
            text.setClickable(true);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter.applyFilter();
                }
            });
        } else if (TITLE_ID.equals(item.getID())) {
            checkBox.setVisibility(View.GONE);
            text.setOnClickListener(null);
            text.setClickable(false);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isChecked());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                    filter.optionItemSelected(isChecked);
                }
            });
            // tapping the name toggles the box, so the list stays open for more choices
            text.setClickable(true);
            final CheckBox box = checkBox;
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    box.setChecked(!box.isChecked());
                }
            });
        }
        return view;
    }

    private View inflateRow(View convertView, ViewGroup parent) {
        if (convertView != null && convertView.findViewById(R.id.checkbox) != null)
            return convertView;
        return LayoutInflater.from(activity).inflate(resource, parent, false);
    }
}
