package com.caltabex.pharmatool.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.CallObjective;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;

/**
 * Objectives of a visit with their dates. Objectives added during this screen's session (their IDs
 * are in newObjectiveIds) can still be edited in place; the edit is saved when the field is left.
 */
public class NextObjectivesAdapter extends ArrayAdapter<CallObjective> {
    private final int resource;
    private final ArrayList<String> newObjectiveIds;

    public NextObjectivesAdapter(Context context, int resource, ArrayList<CallObjective> objectives, ArrayList<String> newObjectiveIds) {
        super(context, resource, objectives);
        this.resource = resource;
        this.newObjectiveIds = newObjectiveIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final CallObjective objective = getItem(position);
        TextView textView = (TextView) row.findViewById(R.id.tvObjectiveText);
        final EditText editText = (EditText) row.findViewById(R.id.etObjectiveText);
        ((TextView) row.findViewById(R.id.tvObjectiveDate)).setText(objective.DateAdded != null ? DateUtil.formatUIDate(objective.DateAdded) : "");

        boolean editable = newObjectiveIds != null && newObjectiveIds.contains(objective.CallObjectiveID);
        textView.setText(objective.ObjectiveText);
        textView.setVisibility(editable ? View.GONE : View.VISIBLE);
        editText.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            editText.setText(objective.ObjectiveText);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String text = editText.getText().toString();
                    if (!hasFocus && !text.isEmpty() && !text.equals(objective.ObjectiveText)) {
                        objective.ObjectiveText = text;
                        objective.save();
                    }
                }
            });
        }
        return row;
    }
}
