package com.caltabex.pharmatool.EmployeeRequests;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerFieldFilterDialog;
import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerFieldSortFragment;
import com.caltabex.pharmatool.DAL.EmployeeRequestDAL;
import com.caltabex.pharmatool.DAL.Objects.EmployeeRequest;
import com.caltabex.pharmatool.DAL.Objects.TypeLookup;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeRequest;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.db.RequestHandler;

import java.util.ArrayList;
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
        dialog.setTargetFragment(this, 0);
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

        private EmployeeRequestsEventsInterface hoster;
        private final EmployeeReqFilterOptions current;
        private EditText descEditText;
        private Spinner typeSpinner;
        private Spinner statusSpinner;
        private final Button[] dateButtons = new Button[4];
        private final Date[] dates = new Date[4];
        private ArrayList<TypeLookup> types;

        public FilterDialog() {
            this(null, null);
        }

        public FilterDialog(EmployeeRequestsEventsInterface hoster, EmployeeReqFilterOptions current) {
            this.hoster = hoster;
            this.current = current == null ? new EmployeeReqFilterOptions() : current;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (hoster == null)
                hoster = (EmployeeRequestsEventsInterface) getTargetFragment();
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

            types = CustomerFieldFilterDialog.initTypeSpinner(getActivity(), typeSpinner, PharmaConstants.EmployeeReqEntityID);
            // Item i + 1 is status code i (EmployeeReqStatus codes in array order).
            CustomerFieldFilterDialog.initStatusSpinner(getActivity(), statusSpinner, R.array.EmployeeReqStatus);

            descEditText.setText(current.description);
            CustomerFieldFilterDialog.select(typeSpinner, types, current.typeLookup, statusSpinner, current.approvalStatus);
            dates[0] = current.reqDateFrom;
            dates[1] = current.reqDateTo;
            dates[2] = current.targetDelviryDateFrom;
            dates[3] = current.targetDelviryDateTo;
            CustomerFieldFilterDialog.initDateButtons(getActivity(), dateButtons, dates);

            view.findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CustomerFieldFilterDialog.datesInOrder(getActivity(), dates))
                        return;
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
            CustomerFieldFilterDialog.initClearAndClose(this, view, new Runnable() {
                @Override
                public void run() {
                    hoster.onClearFilter();
                }
            });
            Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    /**
     * Sort of the request list: a column of EmployeeReqSortOptions.fields and a direction.
     */
    public static class SortDialog extends DialogFragment {

        private EmployeeRequestsEventsInterface hoster;
        private final EmployeeReqSortOptions current;

        public SortDialog() {
            this(null, null);
        }

        public SortDialog(EmployeeRequestsEventsInterface hoster, EmployeeReqSortOptions current) {
            this.hoster = hoster;
            this.current = current == null ? new EmployeeReqSortOptions() : current;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (hoster == null)
                hoster = (EmployeeRequestsEventsInterface) getTargetFragment();
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort, null);
            CustomerFieldSortFragment.initSortView(this, view, R.array.EmployeeReqSortFields, current.sortBy, current.sortDirection,
                    new CustomerFieldSortFragment.SortChoice() {
                        @Override
                        public void apply(int sortBy, int sortDirection) {
                            EmployeeReqSortOptions options = new EmployeeReqSortOptions();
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
            Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
