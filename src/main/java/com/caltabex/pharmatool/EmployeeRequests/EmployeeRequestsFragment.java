package com.caltabex.pharmatool.EmployeeRequests;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.EmployeeRequestDAL;
import com.caltabex.pharmatool.DAL.Objects.EmployeeRequest;
import com.caltabex.pharmatool.DAL.Objects.TypeLookup;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeRequest;
import com.caltabex.pharmatool.DAL.TypeLookupDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * My account page listing the employee's own requests (VW_EmployeeRequest) with new, filter and
 * sort in the menu. New and cancelled requests are synced back at once (RequestHandler.EmployeeRequest).
 */
public class EmployeeRequestsFragment extends Fragment implements EmployeeRequestsEventsInterface {

    private RecyclerView recyclerView;
    private TextView noData;
    private EmployeeReqSortOptions sortOptions = new EmployeeReqSortOptions();
    private EmployeeReqFilterOptions filterOptions = new EmployeeReqFilterOptions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employee_requests, container, false);
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.RV);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        noData = view.findViewById(R.id.noData);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.customer, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.itemNewEmpReq).setVisible(true).setTitle(R.string.newEmpReq);
        menu.findItem(R.id.ItemEmpReqFilter).setVisible(true);
        menu.findItem(R.id.itemSortEmpReq).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemNewEmpReq:
                showDialog(new AddEmployeeReqDialogFragment(this), AddEmployeeReqDialogFragment.class.getSimpleName());
                return true;
            case R.id.ItemEmpReqFilter:
                showDialog(new FilterDialog(this, filterOptions), FilterDialog.class.getSimpleName());
                return true;
            case R.id.itemSortEmpReq:
                showDialog(new SortDialog(this, sortOptions), SortDialog.class.getSimpleName());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDialog(DialogFragment dialog, String tag) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);
        dialog.show(ft, tag);
    }

    public void refreshList() {
        if (getView() == null)
            return;
        ArrayList<VW_EmployeeRequest> requests = EmployeeRequestDAL.getAllEmployeeReq(sortOptions, filterOptions);
        recyclerView.setAdapter(new EmployeeRequestsAdapter(getActivity(), this, requests));
        recyclerView.setVisibility(requests.isEmpty() ? View.GONE : View.VISIBLE);
        noData.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void syncBack() {
        RequestHandler.syncBack(false, (SyncingActivity) getActivity(), RequestHandler.EmployeeRequest);
    }

    /**
     * The list's cancel action: after confirmation the request becomes Cancelled and is synced
     * back.
     */
    @Override
    public void onDeleteClick(final VW_EmployeeRequest employeeRequest) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.cancel_Request)
                .setMessage(R.string.cancelEmpReqConfirm)
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EmployeeRequest request = new EmployeeRequest().loadByPrimaryKey2(employeeRequest.EmployeeRequestID);
                        if (request == null)
                            return;
                        request.ApprovalStatus = PharmaConstants.EmployeeReqStatus.Cancelled.code;
                        if (request.save()) {
                            Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_LONG).show();
                            refreshList();
                            syncBack();
                        } else {
                            Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_LONG).show();
                        }
                    }
                }).show();
    }

    /**
     * Nothing raises it: the list has no edit action and AddEmployeeReqDialogFragment only creates
     * requests.
     */
    @Override
    public void onEditClick(VW_EmployeeRequest employeeRequest) {
    }

    @Override
    public void onEmployeeReqAdded() {
        refreshList();
        syncBack();
    }

    @Override
    public void onApplyFilter(EmployeeReqFilterOptions filterOptions) {
        this.filterOptions = filterOptions;
        refreshList();
    }

    @Override
    public void onApplySort(EmployeeReqSortOptions sortOptions) {
        this.sortOptions = sortOptions;
        refreshList();
    }

    @Override
    public void onClearFilter() {
        filterOptions = new EmployeeReqFilterOptions();
        refreshList();
    }

    @Override
    public void onClearSort() {
        sortOptions = new EmployeeReqSortOptions();
        refreshList();
    }

    /**
     * Filter of the request list: description, type, request and target date ranges, status.
     */
    public static class FilterDialog extends DialogFragment {

        private final EmployeeRequestsEventsInterface hoster;
        private final EmployeeReqFilterOptions current;
        private EditText descEditText;
        private Spinner typeSpinner;
        private Spinner statusSpinner;
        private final Button[] dateButtons = new Button[4];
        private final Date[] dates = new Date[4];
        private ArrayList<TypeLookup> types;

        public FilterDialog(EmployeeRequestsEventsInterface hoster, EmployeeReqFilterOptions current) {
            this.hoster = hoster;
            this.current = current == null ? new EmployeeReqFilterOptions() : current;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_customer_field_filter, null);
            ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.filter);
            view.findViewById(R.id.costRow).setVisibility(View.GONE);
            view.findViewById(R.id.reqByCustomerRow).setVisibility(View.GONE);
            descEditText = view.findViewById(R.id.descEditText);
            typeSpinner = view.findViewById(R.id.typeSpinner);
            statusSpinner = view.findViewById(R.id.statusSpinner);
            dateButtons[0] = view.findViewById(R.id.reqDateFrom);
            dateButtons[1] = view.findViewById(R.id.reqDateTo);
            dateButtons[2] = view.findViewById(R.id.targetDateFrom);
            dateButtons[3] = view.findViewById(R.id.targetDateTo);

            types = TypeLookupDAL.getByEntityID(PharmaConstants.EmployeeReqEntityID);
            TypeLookup allTypes = new TypeLookup();
            allTypes.TypeName = getString(R.string.all_types);
            allTypes.TypeID = -1;
            types.add(0, allTypes);
            ArrayAdapter<TypeLookup> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, types);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinner.setAdapter(typeAdapter);

            // Item i + 1 is status code i (EmployeeReqStatus codes in array order).
            ArrayList<String> statuses = new ArrayList<>();
            statuses.add(getString(R.string.AllStatuses));
            statuses.addAll(Arrays.asList(getResources().getStringArray(R.array.EmployeeReqStatus)));
            ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, statuses);
            statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            statusSpinner.setAdapter(statusAdapter);

            descEditText.setText(current.description);
            if (current.typeLookup != null)
                for (int i = 1; i < types.size(); i++)
                    if (types.get(i).TypeID.equals(current.typeLookup.TypeID))
                        typeSpinner.setSelection(i);
            if (current.approvalStatus != null && current.approvalStatus + 1 < statuses.size())
                statusSpinner.setSelection(current.approvalStatus + 1);
            dates[0] = current.reqDateFrom;
            dates[1] = current.reqDateTo;
            dates[2] = current.targetDelviryDateFrom;
            dates[3] = current.targetDelviryDateTo;
            for (int i = 0; i < dateButtons.length; i++)
                initDateButton(i);

            view.findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((dates[0] != null && dates[1] != null && dates[0].after(dates[1]))
                            || (dates[2] != null && dates[3] != null && dates[2].after(dates[3]))) {
                        Toast.makeText(getActivity(), R.string.fromDateAfterToDate, Toast.LENGTH_LONG).show();
                        return;
                    }
                    EmployeeReqFilterOptions options = new EmployeeReqFilterOptions();
                    String description = descEditText.getText().toString().trim();
                    options.description = description.isEmpty() ? null : description;
                    options.typeLookup = typeSpinner.getSelectedItemPosition() > 0 ? (TypeLookup) typeSpinner.getSelectedItem() : null;
                    options.approvalStatus = statusSpinner.getSelectedItemPosition() > 0 ? statusSpinner.getSelectedItemPosition() - 1 : null;
                    options.reqDateFrom = dates[0];
                    options.reqDateTo = dates[1];
                    options.targetDelviryDateFrom = dates[2];
                    options.targetDelviryDateTo = dates[3];
                    hoster.onApplyFilter(options);
                    dismiss();
                }
            });
            view.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hoster.onClearFilter();
                    dismiss();
                }
            });
            view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        private void initDateButton(final int index) {
            showDate(index);
            dateButtons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    if (dates[index] != null)
                        calendar.setTime(dates[index]);
                    DatePickerDialog picker = new DatePickerDialog(getActivity(), (datePicker, year, month, day) -> {
                        Calendar selected = Calendar.getInstance();
                        selected.set(year, month, day);
                        dates[index] = DateUtil.removeTime(selected.getTime());
                        showDate(index);
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    picker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.clear), (dialog, which) -> {
                        dates[index] = null;
                        showDate(index);
                    });
                    picker.show();
                }
            });
        }

        private void showDate(int index) {
            if (dates[index] == null)
                dateButtons[index].setText(index % 2 == 0 ? R.string.fromDate : R.string.toDate);
            else
                dateButtons[index].setText(DateUtil.formatUIDate(dates[index]));
        }
    }

    /**
     * Sort of the request list: a column of EmployeeReqSortOptions.fields and a direction.
     */
    public static class SortDialog extends DialogFragment {

        private final EmployeeRequestsEventsInterface hoster;
        private final EmployeeReqSortOptions current;

        public SortDialog(EmployeeRequestsEventsInterface hoster, EmployeeReqSortOptions current) {
            this.hoster = hoster;
            this.current = current == null ? new EmployeeReqSortOptions() : current;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort, null);
            ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.sort);
            final Spinner sortBySpinner = view.findViewById(R.id.sortBySpinner);
            final RadioGroup sortDirectionGroup = view.findViewById(R.id.sortDirectionGroup);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.EmployeeReqSortFields));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortBySpinner.setAdapter(adapter);
            if (current.sortBy < adapter.getCount())
                sortBySpinner.setSelection(current.sortBy);
            sortDirectionGroup.check(current.sortDirection == 0 ? R.id.sortAscending : R.id.sortDescending);

            view.findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmployeeReqSortOptions options = new EmployeeReqSortOptions();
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
            Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
