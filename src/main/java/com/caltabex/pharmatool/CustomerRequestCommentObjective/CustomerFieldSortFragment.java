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

    private CustomerFieldEventsInterface hoster;
    private CustomerSortOptions sortOptions;
    private Integer FK_EntityID;

    public CustomerFieldSortFragment(CustomerFieldEventsInterface hoster, CustomerSortOptions sortOptions, Integer FK_EntityID) {
        this.hoster = hoster;
        this.sortOptions = sortOptions == null ? new CustomerSortOptions() : sortOptions;
        this.FK_EntityID = FK_EntityID;
    }

    public CustomerFieldSortFragment() {
    }

    /**
     * A dialog the framework re-creates takes its target fragment as the hoster, and its entity
     * and options from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hoster == null && savedInstanceState != null) {
            hoster = (CustomerFieldEventsInterface) getTargetFragment();
            FK_EntityID = savedInstanceState.getInt("FK_EntityID");
            sortOptions = (CustomerSortOptions) savedInstanceState.getSerializable("sortOptions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("FK_EntityID", FK_EntityID);
        outState.putSerializable("sortOptions", sortOptions);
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
        initSortView(this, view, getFieldLabels(), sortOptions.sortBy, sortOptions.sortDirection, new SortChoice() {
            @Override
            public void apply(int sortBy, int sortDirection) {
                CustomerSortOptions options = new CustomerSortOptions();
                options.sortBy = sortBy;
                options.sortDirection = sortDirection;
                hoster.onApplySort(options);
            }
        }, new Runnable() {
            @Override
            public void run() {
                hoster.onClearSort();
            }
        });
    }

    /**
     * What Apply hands on: the position of the chosen label and the direction (0 ascending, 1
     * descending).
     */
    public interface SortChoice {
        void apply(int sortBy, int sortDirection);
    }

    /**
     * Fills a dialog_sort view with the labels and the current choice; Apply hands the new choice to
     * choice, Clear runs clear, and each closes the dialog, as Close does.
     */
    public static void initSortView(final DialogFragment dialog, View view, int labels, int sortBy, int sortDirection,
                                    final SortChoice choice, Runnable clear) {
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.sort);
        final Spinner sortBySpinner = view.findViewById(R.id.sortBySpinner);
        final RadioGroup sortDirectionGroup = view.findViewById(R.id.sortDirectionGroup);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(dialog.getActivity(), android.R.layout.simple_spinner_item,
                dialog.getResources().getStringArray(labels));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortBySpinner.setAdapter(adapter);
        if (sortBy < adapter.getCount())
            sortBySpinner.setSelection(sortBy);
        sortDirectionGroup.check(sortDirection == 0 ? R.id.sortAscending : R.id.sortDescending);

        view.findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice.apply(sortBySpinner.getSelectedItemPosition(),
                        sortDirectionGroup.getCheckedRadioButtonId() == R.id.sortAscending ? 0 : 1);
                dialog.dismiss();
            }
        });
        CustomerFieldFilterDialog.initClearAndClose(dialog, view, clear);
    }
}
