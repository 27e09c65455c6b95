package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltabex.pharmatool.R;

/**
 * Sort dialog of the customer request (8), comment (9) and objective (10) lists: a column and a
 * direction, handed to the hoster as new CustomerSortOptions.
 */
public class CustomerFieldSortFragment extends DialogFragment {

    private final CustomerFieldEventsInterface hoster;
    private final CustomerSortOptions sortOptions;
    private final Integer FK_EntityID;
    private Spinner sortBySpinner;
    private RadioGroup sortDirectionGroup;

    public CustomerFieldSortFragment(CustomerFieldEventsInterface hoster, CustomerSortOptions sortOptions, Integer FK_EntityID) {
        this.hoster = hoster;
        this.sortOptions = sortOptions == null ? new CustomerSortOptions() : sortOptions;
        this.FK_EntityID = FK_EntityID;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_sort, null);
        initUI(dialogView);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The labels of each entity's sort array follow the order of its CustomerSortOptions column
     * array.
     */
    private int getFieldLabels() {
        switch (FK_EntityID) {
            case 8:
                return R.array.CustReqSortFields;
            case 10:
                return R.array.ObjectiveSortFields;
            default:
                return R.array.CommentSortFields;
        }
    }

    private void initUI(View view) {
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.sort);
        sortBySpinner = view.findViewById(R.id.sortBySpinner);
        sortDirectionGroup = view.findViewById(R.id.sortDirectionGroup);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(getFieldLabels()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortBySpinner.setAdapter(adapter);
        if (sortOptions.sortBy < adapter.getCount())
            sortBySpinner.setSelection(sortOptions.sortBy);
        sortDirectionGroup.check(sortOptions.sortDirection == 0 ? R.id.sortAscending : R.id.sortDescending);

        view.findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerSortOptions options = new CustomerSortOptions();
                options.sortBy = sortBySpinner.getSelectedItemPosition();
                options.sortDirection = sortDirectionGroup.getCheckedRadioButtonId() == R.id.sortAscending ? 0 : 1;
                hoster.onApplySort(options);
                dismiss();
            }
        });
        view.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoster.onClearSort();
                dismiss();
            }
        });
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
