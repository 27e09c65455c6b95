/*
 * Binds doctor-organization rows, each with a checkbox for multi-select, and records the picks by
 * row position in the inherited selPositions. getView builds a "DoctorName - Department - Title"
 * line from doctorOrganizations. That list starts as the SmartList given to the constructor and
 * can be replaced with setDoctorOrganizations. Any exception while binding is logged, and the row
 * is reset to blank text and an unchecked checkbox with no listener.
 */
package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.R;

import java.util.List;

public class DoctorsAdapter extends EntAdapter<DoctorOrganization> {

    /**
     * Rows are read from this list rather than from the base class.
     */
    private List<DoctorOrganization> doctorOrganizations;
    private final Context context;

    /**
     * Replaces the source used by later getView calls; nothing here triggers a redraw.
     */
    public void setDoctorOrganizations(List<DoctorOrganization> doctorOrganizations){
        this.doctorOrganizations = doctorOrganizations;
    }
    public DoctorsAdapter(Context context, SmartList<DoctorOrganization> entity) {
        super(entity, R.layout.listview_checkbox_row,
                new String[] { "Department" }, new int[] { R.id.lvCheckBox },
                context);
        this.context = context;
        this.doctorOrganizations = entity;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view == null) {
            view = inflater.inflate(R.layout.listview_checkbox_row, null);
        }
        DoctorOrganization entity = null;
        try {
            entity = doctorOrganizations.get(position);
            TextView title = (TextView)view.findViewById(R.id.doctor_name);
            String name = entity.getDoctorName();

            if(entity.Department != null) {
                name += " - " + entity.Department;
            }
            if(entity.DoctorTitle != null && !entity.DoctorTitle.isEmpty()) {
                name += " - " + entity.DoctorTitle;
            }

            title.setText(name);

            // The checked state is restored from selPositions because recycled views keep their
            // last state. The listener is replaced on each bind, so a click records this row's
            // position.
            final View checkBox = view.findViewById(R.id.lvCheckBox);
            if (checkBox != null) {
                ((CheckBox) checkBox)
                        .setChecked(selPositions.contains(position));
                checkBox.setOnClickListener(v -> {
                    CheckBox cb = (CheckBox) v;
                    if (cb.isChecked())
                        selPositions.add(position);
                    else
                        selPositions.remove(position);
                });
            }
        } catch (Exception e) {
            // On failure the row is blanked and its listener removed, so a recycled view neither
            // shows nor changes a previous row's selection.
            Log.e("DoctorsAdapter", "Failed to bind row " + position, e);
            TextView title = (TextView) view.findViewById(R.id.doctor_name);
            if (title != null) {
                title.setText("");
            }
            View checkBox = view.findViewById(R.id.lvCheckBox);
            if (checkBox instanceof CheckBox) {
                ((CheckBox) checkBox).setChecked(false);
                checkBox.setOnClickListener(null);
            }
        }
        return view;

    }
}
