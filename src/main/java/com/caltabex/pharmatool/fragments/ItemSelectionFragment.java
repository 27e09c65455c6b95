package com.caltabex.pharmatool.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallProduct;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.customerdetails.FilterSelectionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for picking products from a list (all ticked at first, with a select-all box) and, for a
 * doctor, one of the places the doctor was visited at. OK hands the ticks, keyed by position in
 * the given list, and the chosen clinic ID (null for all places) to the handler.
 */
public class ItemSelectionFragment extends DialogFragment {

    private FilterSelectionHandler handler;
    private List<Product> items;
    private Doctor doctor;
    private String locationChosen;
    private boolean showLocations;
    /**
     * The ticks of the last OK, restored when the dialog is shown again.
     */
    private SparseBooleanArray selection;
    /**
     * Clinic IDs in spinner order; index 0 (all places) is null.
     */
    private final List<String> locationIDs = new ArrayList<>();

    public ItemSelectionFragment() {
    }

    public ItemSelectionFragment(FilterSelectionHandler handler, List<Product> items, Doctor doctor, String locationChosen) {
        this(handler, items, doctor, locationChosen, true);
    }

    public ItemSelectionFragment(FilterSelectionHandler handler, List<Product> items, Doctor doctor, String locationChosen, boolean showLocations) {
        this.handler = handler;
        this.items = items;
        this.doctor = doctor;
        this.locationChosen = locationChosen;
        this.showLocations = showLocations;
    }

    private void initLocations(View view) {
        Spinner spinner = (Spinner) view.findViewById(R.id.spinnerLocation);
        boolean visible = showLocations && doctor != null;
        view.findViewById(R.id.llLocation).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible)
            return;
        List<String> names = new ArrayList<>();
        locationIDs.clear();
        names.add(getString(R.string.allLocations));
        locationIDs.add(null);
        for (VW_CallProduct location : CallProductDAL.getAllLocationsSpinner(doctor.DoctorID.toString())) {
            names.add(location.Location);
            locationIDs.add(location.ClinicID == null ? null : location.ClinicID.toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int selected = locationIDs.indexOf(locationChosen);
        spinner.setSelection(selected < 0 ? 0 : selected);
    }

    private void initList(View view) {
        final ListView lvItems = (ListView) view.findViewById(R.id.lvItems);
        lvItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvItems.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, items));
        for (int i = 0; i < items.size(); i++)
            lvItems.setItemChecked(i, selection == null || selection.get(i));

        CheckBox selectAll = (CheckBox) view.findViewById(R.id.cbSelectAll);
        selectAll.setChecked(lvItems.getCheckedItemCount() == items.size());
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < items.size(); i++)
                    lvItems.setItemChecked(i, isChecked);
            }
        });
    }

    private void onOK(View view) {
        ListView lvItems = (ListView) view.findViewById(R.id.lvItems);
        SparseBooleanArray checked = lvItems.getCheckedItemPositions();
        selection = new SparseBooleanArray();
        for (int i = 0; i < items.size(); i++)
            selection.append(i, checked.get(i));
        Spinner spinner = (Spinner) view.findViewById(R.id.spinnerLocation);
        if (showLocations && doctor != null && spinner.getSelectedItemPosition() >= 0)
            locationChosen = locationIDs.get(spinner.getSelectedItemPosition());
        handler.processFilterSelectionEnhanced(selection, locationChosen);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.item_selection_fragment, container, false);
        if (getDialog() != null)
            getDialog().setTitle(R.string.selectProducts);
        if (items == null) {
            dismiss();
            return view;
        }
        initList(view);
        initLocations(view);
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOK(view);
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
