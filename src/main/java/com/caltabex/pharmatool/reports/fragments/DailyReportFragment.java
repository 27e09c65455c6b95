/*
 * Shows completed, non-cancelled calls for an employee, or calls they coached, over a date range,
 * filtered by the options held in filterOptions. initList builds SQL with createQuery and binds
 * the employee id twice and then the date range. It loads VW_Daily rows and merges adjacent rows
 * of the same group call unless DOCTOR_TYPE is selected. It then binds the rows to the list with a
 * visit count. The filter dialog from the options menu shares filterOptions and calls back through
 * applyFilter or clearFilter, and handleChildSelection changes the selection; each of these
 * reloads the list.
 */
package com.caltabex.pharmatool.reports.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caltabex.pharmatool.Adapters.DailyEntAdapter;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.OrganizationType;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_Daily;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.activities.DailyReportFilter;
import com.caltabex.pharmatool.activities.DailyReportFilterOptions;
import com.caltabex.pharmatool.call.details.CallDetailsActivity;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.interfaces.ChildSelectionHandler;
import com.caltabex.pharmatool.interfaces.DailyReportFilterInterface;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.views.DailyReportEntListView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyReportFragment extends Fragment implements ChildSelectionHandler, DailyReportFilterInterface {
    /**
     * Selection type for which group-call rows are never merged; curSel starts at 1, so merging is
     * on by default.
     */
    private static final int DOCTOR_TYPE = 0;
    /**
     * start and end feed only the supervisor check in initList; the list's own date range comes
     * from filterOptions.
     */
    private Calendar start;
    private Calendar end;
    private int curSel = 1;
    private List<OrganizationType> orgTypes;
    private DailyReportFilterOptions filterOptions = new DailyReportFilterOptions();

    /**
     * For each option, -1 means no filter; customerType also treats null as only calls with no
     * organization type. The four ? placeholders (employee id twice, then from and to date) must
     * stay in the order initList binds them.
     */
    private Query createQuery() {
        Query query = new Query();
        // Matches calls owned by the employee or calls the employee coached.
        query.addRaw("(fk_employeeid = ? OR exists( select * from callcoach where fk_callid = callid and fk_coachid = ?))");
        // Only finished calls (end time set) that have no cancel reason are listed.
        query.addRaw("CallDate between date(?) and date(?) and endtime is not null and fk_cancelcallreasonid is null");
        if (filterOptions.visitType != -1) {
            query.addRaw(String.format(Locale.US, "IsSpotCall = %d", filterOptions.visitType));
        }
        if (filterOptions.visitStatus != -1) {
            query.addRaw(String.format(Locale.US, "Status = %d", filterOptions.visitStatus));
        }
        if (filterOptions.customerType != null) {
            if (filterOptions.customerType != -1) {
                query.addRaw(String.format(Locale.US, "FK_OrganizationTypeID = %d", filterOptions.customerType));
            }
        } else {
            query.addIsNull("FK_OrganizationTypeID");
        }
        if (filterOptions.planningStatus != -1)
            query.addRaw(String.format(Locale.US, "CallIsPlanned = %d", filterOptions.planningStatus));
        return query;
    }

    @Override
    public void handleChildSelection(int type) {
        curSel = type;
        initList();
    }

    private void initList() {
        SmartList<VW_Daily> sl;
        VW_Daily vw = new VW_Daily();

        Calendar tempEnd = Calendar.getInstance();
        if (filterOptions != null && filterOptions.toDate != null) {
            tempEnd.setTime(filterOptions.toDate);
        }

        // the upper bound is exclusive of the next day, so include the whole "to" day
        tempEnd.add(Calendar.DAY_OF_YEAR, 1);

        sl = vw.loadByQuery(createQuery().toString(), new Object[]
                {
                        filterOptions.EmployeeId,
                        filterOptions.EmployeeId,
                        DateUtil.formatDBDate(filterOptions.fromDate),
                        DateUtil.formatDBDate(tempEnd),
                }, "CallDate Desc, StartTime Desc, EndTime, DoctorName", null, null);

        // consecutive entries of the same group call are counted once
        int count = 1;
        // Each row after the first adds one to count, but a row whose GroupCallID equals the
        // previous row's is hidden and not counted. Only adjacent rows merge, so this relies on
        // the sort order above. Example with GroupCallIDs 5, 5, 7: count starts at 1, row two
        // matches and stays at 1, row three differs and becomes 2, giving "Visits [2]".
        for (int i = 1; i < sl.size(); i++) {
            VW_Daily tmp = sl.get(i);
            count++;
            if (curSel != DOCTOR_TYPE && sl.get(i - 1).GroupCallID != null &&
                    sl.get(i - 1).GroupCallID.equals(tmp.GroupCallID)) {
                tmp.hideFields = true;
                count--;
            }
        }

        // List binding is skipped while the fragment has no view.
        if (getView() != null) {
            DailyReportEntListView rl = (DailyReportEntListView) getView().findViewById(R.id.lvDaily);
            // Supervisor status is checked for the logged-in employee over start to end, not over
            // the filter's dates.
            boolean isSupervisor = EmployeeDAL.IsSupervisor(Integer.parseInt(Globals.currentEmployeeId), start, end);
            DailyEntAdapter adapter = new DailyEntAdapter(sl, getActivity(), curSel, isSupervisor);
            rl.setAdapter(adapter, curSel, isSupervisor);
            rl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i;
                    i = new Intent(getActivity(), CallDetailsActivity.class);

                    VW_Daily data = (VW_Daily) parent.getItemAtPosition(position);
                    // A position with no item does nothing.
                    if (data == null)
                        return;

                    // The full Call is reloaded by its primary key and passed as a Serializable
                    // extra; onActivityResult does not act on request code 0.
                    i.putExtra("Call", (Serializable) new Call().loadByPrimaryKey2(data.CallID));
                    startActivityForResult(i, 0);

                }
            });
        }

        // An empty result hides the count and shows the no-visits message instead.
        if (sl != null&&sl.size()==0) {
            ((TextView) getView().findViewById(R.id.noOfVisits)).setVisibility(View.GONE);
            getView().findViewById(R.id.noVisits).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.noVisits).setVisibility(View.GONE);
            ((TextView) getView().findViewById(R.id.noOfVisits)).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.noOfVisits)).setText("Visits [" + count + "]");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // start and end are initialised whenever they are not yet set, including on a restored
        // instance.
        if (start == null || end == null) {
            // Default range runs from the first day of the current month up to now.
            start = Calendar.getInstance();
            start.set(Calendar.DAY_OF_MONTH, 1);
            end = Calendar.getInstance();
        }

        OrganizationType orgType = new OrganizationType();
        orgTypes = orgType.loadAllNamesOnly();



        this.initList();

        // Needed for onCreateOptionsMenu to run so the filter item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only request code 78245 replaces start and end and reloads; data must carry Calendar
        // extras FromDate and ToDate.
        if (requestCode == 78245) {
            start = (Calendar) data.getSerializableExtra("FromDate");
            end = (Calendar) data.getSerializableExtra("ToDate");
            initList();
        }
    }

    private void showFilterPopup() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // An existing filter dialog found by tag is removed in the same transaction, so only one
        // is shown.
        Fragment prevFragment = getFragmentManager().findFragmentByTag(DailyReportFilter.class.getSimpleName());

        if (prevFragment != null)
            fragmentTransaction.remove(prevFragment);

        // Back-stacked so that Back closes the dialog.
        fragmentTransaction.addToBackStack(null);

        // The dialog gets this fragment as its callback and the same filterOptions instance that
        // createQuery reads.
        DailyReportFilter newFragment = new DailyReportFilter(this, filterOptions);
        newFragment.setTargetFragment(this, 0);
        newFragment.show(fragmentTransaction, DailyReportFilter.class.getSimpleName());


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.daily_filter, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daily_report, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemFilter) {
            this.showFilterPopup();
        }

        // Super is still called for every item, including the filter item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyFilter() {
        this.initList();
    }

    @Override
    public void clearFilter() {
        // A fresh options object resets every filter to the defaults of DailyReportFilterOptions
        // before the reload.
        this.filterOptions = new DailyReportFilterOptions();
        this.initList();
    }

    @Override
    public DailyReportFilterOptions getFilterOptions() {
        return filterOptions;
    }
}
