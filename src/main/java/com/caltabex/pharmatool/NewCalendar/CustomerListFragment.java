/*
 * Shows the customers that can still be planned for a calendar period, with a count badge, a row
 * of filter spinners and a name search. The host activity must implement filtersInterface, and
 * every filter change is stored in a field, forwarded to that interface and followed by
 * refreshFromQuery. The activity pushes new data through the refreshList overloads, which replace
 * tempCustomersPerDay, rebuild or notify the CalendarCustomerListAdapter and rewrite the count.
 * constructQuery turns the stored filter fields into a Query over the target view. The static date
 * and period fields are shared by every instance and set outside this class.
 */
package com.caltabex.pharmatool.NewCalendar;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.Adapters.CalendarCustomerListAdapter;
import com.caltabex.pharmatool.Adapters.IRefreshList;
import com.caltabex.pharmatool.DAL.ClassificationDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.GeographicalAreaDAL;
import com.caltabex.pharmatool.DAL.Objects.Classification;
import com.caltabex.pharmatool.DAL.Objects.ClinicGroup;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Speciality;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_TargetEmployeeCustomerPeriod;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.SpecialityDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.calendar.IAddEventCalendar;
import com.caltabex.pharmatool.calendar.filtersInterface;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.SpinnerUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.views.EntListView;
import com.tiper.MaterialSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class CustomerListFragment extends Fragment implements IRefreshList {

    /**
     * Period the list belongs to; read from the "period" argument and overwritten by each
     * refreshList call.
     */
    public int periodId;
    public CallBusiness.CallPlanStatus status_;

    public IAddEventCalendar iAddEventCalendar;

    private EntListView customerList;
    TextView customerCount;

    /**
     * Employees for the employee spinner; with one entry or fewer the spinner is hidden and
     * constructQuery adds no employee condition.
     */
    private SmartList<EmployeeCustomers> employeeList;
    /**
     * Spinner position of the chosen employee; refreshList compares it with
     * defaultEmployeePosition to pick the adapter's boolean flag.
     */
    private int empFilterSelection = 0;
    private Integer defaultEmployeePosition = null;
    private CalendarCustomerListAdapter<VW_TargetEmployeeCustomerPeriod> adapter;
    private String custNameFilter;
    private MaterialSpinner empFilter;

    private MaterialSpinner classificationFilter;
    /**
     * Null while position 0 is chosen, and then constructQuery adds no classification condition;
     * the clinic, area and speciality selections below follow the same rule.
     */
    private Classification classificationFilterSelection = null;

    private MaterialSpinner clinicSpinner;
    private ClinicGroup clinicSelection = null;

    /**
     * Position in the state filter: 0 adds no condition, 1 keeps rows with a clinic link, higher
     * positions map to a TypeID in constructQuery.
     */
    private int typeFilterSelection = 0;
    private MaterialSpinner typeFilter;

    private MaterialSpinner areaFilter;
    private GeographicalArea areaFilterSelection = null;
    private MaterialSpinner specialityFilter;
    private Speciality specialityFilterSelection = null;
    filtersInterface filtersInterface;
    public boolean isReset = false;
    /**
     * Created by initCustomerAsync and kept in this field after it is dismissed.
     */
    private ProgressDialog progressDialog = null;

    SearchView searchView = null;

    /**
     * Static, so every instance sees the same date; when set, constructQuery drops customers
     * already planned on that day, and each new adapter receives it.
     */
    public static Date selectedDate;
    /**
     * Must be set before a ForceRefresh reaches refreshList, which dereferences it to find the
     * period of the previously chosen day.
     */
    public static DateTime previousSelectedDate;
    public static Period previousSelectedPeriod;
    public static Period selectedPeriod;

    /**
     * Rows currently shown; handed to every adapter created here and counted for the badge.
     */
    ArrayList<VW_TargetEmployeeCustomerPeriod> tempCustomersPerDay;

    public CustomerListFragment() {}

    /**
     * Lets the caller supply the initial rows, which initializeCustomerList hands to the first
     * adapter.
     */
    public CustomerListFragment(ArrayList<VW_TargetEmployeeCustomerPeriod> tempCustomersPerDay) {
        this.tempCustomersPerDay = tempCustomersPerDay;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if the host activity does not implement
        // filtersInterface; every listener below calls through this reference.
        filtersInterface = (filtersInterface) this.getActivity();

        // Must run before initializeCustomerList, because it finds the customerCount view that
        // updateCounter writes to.
        initializeFilters();

        initializeCustomerList();
    }

    private void initializeFilters() {

        // Runs first because setDefaultFilters, at the end of this method, calls methods on
        // searchView.
        prepareSearchView();


        typeFilter = (MaterialSpinner) getView().findViewById(R.id.customerListTypeFilterSpinner);
        areaFilter = (MaterialSpinner) getView().findViewById(R.id.areaSpinner);
        customerCount = (TextView) getView().findViewById(R.id.customer_count);

        empFilter = (MaterialSpinner) getView().findViewById(R.id.employeeSpinner);

        classificationFilter = (MaterialSpinner) getView().findViewById(R.id.customerListClassificationSpinner);
        specialityFilter = (MaterialSpinner) getView().findViewById(R.id.specialitySpinner);

        clinicSpinner = (MaterialSpinner) getView().findViewById(R.id.clinicSpinner);

        employeeList = EmployeeDAL.getDistinctEmployee();
        defaultEmployeePosition = EmployeeDAL.getDefaultPos(employeeList);
        // With zero or one employee there is nothing to choose, so the spinner is hidden.
        if (employeeList.size() <= 1)
            empFilter.setVisibility(View.GONE);
        else
            empFilter.setVisibility(View.VISIBLE);

        SpinnerUtil.initSimpleSpinner(empFilter, employeeList);

        SpinnerUtil.initSimpleSpinner(typeFilter, getResources().getStringArray(R.array.stateFilterSpinner));

        SpinnerUtil.initSimpleSpinner(areaFilter, GeographicalAreaDAL.getGeographicalArea());
        SpinnerUtil.initSimpleSpinner(specialityFilter, SpecialityDAL.getSpecialitySpinner());
        SpinnerUtil.initSimpleSpinner(clinicSpinner, DoctorClinicDAL.getSpinnerList());

        SpinnerUtil.initSimpleSpinner(classificationFilter, ClassificationDAL.getSpinnerList());


        empFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {

                // Only a real change of position is forwarded and refreshed, so picking the
                // current employee again does nothing.
                if (empFilterSelection != position) {
                    empFilterSelection = position;
                    filtersInterface.empFilterSelection(position);
                    refreshFromQuery();

                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }

        });


        classificationFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {
                // Skips the refresh when position 0 is chosen while nothing is stored, as with the
                // setSelection(0) in setDefaultFilters; position 0 clears the selection, any other
                // position stores the spinner's item.
                if (classificationFilterSelection != null || position != 0) {
                    classificationFilterSelection = position == 0 ? null : (Classification) materialSpinner.getSelectedItem();

                    filtersInterface.classificationFilterSelection(classificationFilterSelection);
                    refreshFromQuery();
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });

        typeFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {
                // Only the position is kept, since constructQuery derives the type condition from
                // the number.
                if (typeFilterSelection != position) {
                    typeFilterSelection = position;

                    filtersInterface.typeFilterSelection(typeFilterSelection);
                    refreshFromQuery();
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });

        areaFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {
                // Same null-or-nonzero guard as the classification spinner, so choosing the first
                // entry again does not refresh.
                if (areaFilterSelection != null || position != 0) {
                    areaFilterSelection = position == 0 ? null : (GeographicalArea) materialSpinner.getSelectedItem();
                    if (areaFilter != null) {

                        filtersInterface.areaFilterSelection(areaFilterSelection);

                    }

                    refreshFromQuery();
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });

        specialityFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {
                if (specialityFilterSelection != null || position != 0) {
                    specialityFilterSelection = position == 0 ? null : (Speciality) materialSpinner.getSelectedItem();
                    filtersInterface.specialityFilterSelection(specialityFilterSelection);

                    refreshFromQuery();
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });

        clinicSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {
                if (clinicSelection != null || position != 0) {
                    clinicSelection = position == 0 ? null : (ClinicGroup) materialSpinner.getSelectedItem();
                    filtersInterface.clinicSelection(clinicSelection);
                    refreshFromQuery();
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {
            }
        });
        // Runs after all listeners are attached, so the reset selections pass through the same
        // guards.
        setDefaultFilters();
    }

    /**
     * Puts every filter back to its first entry, the employee spinner to the default employee, and
     * empties the search text; called at startup and by a ForceRefresh that moves to another
     * period.
     */
    private void setDefaultFilters() {
        // Fields are reset before the spinners, so a listener fired by setSelection finds the
        // stored value unchanged and skips its refresh.
        empFilterSelection = defaultEmployeePosition;
        classificationFilterSelection = null;
        clinicSelection = null;
        typeFilterSelection = 0;
        areaFilterSelection = null;
        specialityFilterSelection = null;
        custNameFilter = null;

        typeFilter.setSelection(0);
        classificationFilter.setSelection(0);
        clinicSpinner.setSelection(0);
        areaFilter.setSelection(0);
        specialityFilter.setSelection(0);
        empFilter.setSelection(0);
        empFilter.setSelection(defaultEmployeePosition);

        if (employeeList.size() <= 1)
            empFilter.setVisibility(View.GONE);

        // Passing false sets the empty text without submitting it.
        searchView.setQuery("", false);
        searchView.clearFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final Bundle data = getArguments();
        // Arguments are optional; without them periodId stays 0 and status_ stays null, and a
        // bundle lacking "period" also reads as 0.
        if (data != null) {
            periodId = data.getInt("period");
            status_ = (CallBusiness.CallPlanStatus) data.getSerializable("status");

        }

        View rootView = inflater.inflate(R.layout.cutomer_list_item, container, false);


        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    /**
     * Builds the filter for the customer view from the stored fields; each condition is added only
     * when its filter is set, and the period condition always.
     */
    private Query constructQuery() {
        Query q = new Query();

        q.add("FK_PeriodID", periodId);

        if (!StringUtil.IsNullOrEmpty(custNameFilter)) {
            // Single quotes are doubled because the text goes inside a quoted LIKE pattern, e.g.
            // O'Neil becomes O''Neil; the pattern matches the name or the address anywhere.
            String nameFilter = custNameFilter.replace("'", "''");
            q.addRaw(" (CustomerName like '%" + nameFilter + "%'  OR Address like '%" + nameFilter + "%')");
        }


        // Position 0 adds no employee condition; the position indexes employeeList directly, so
        // spinner order and list order must match.
        if (empFilterSelection != 0 && employeeList.size() > 1) {
            q.add("FK_EmployeeID", employeeList.get(empFilterSelection).FK_EmployeeID);
        }

        if (classificationFilterSelection != null)
            q.add("ClassificationName", classificationFilterSelection.ClassificationName);

        if (areaFilterSelection != null)
            q.add("GeographicalAreaName", areaFilterSelection.GeographicalAreaName);

        if (specialityFilterSelection != null)
            q.add("SpecialityName", specialityFilterSelection.SpecialityName);

        if (clinicSelection != null)
            q.add(" ClinicGroupName ", clinicSelection.ClinicGroupName);

        String yearFilter = "";

        if (!StringUtil.IsNullOrEmpty(yearFilter))
            q.addLike("Name", yearFilter);


        // Example: position 1 keeps rows with a clinic link; position 3 keeps rows without one
        // whose TypeID is 2.
        if (typeFilterSelection == 1) {
            q.addRaw(" FK_DoctorClinicID IS NOt NULL ");
        } else if (typeFilterSelection > 1) {
            q.addRaw(" FK_DoctorClinicID IS NULL");
            q.add("TypeID", typeFilterSelection - 1);
        }

        // Keeps customers whose plan count is still below their frequency, e.g. Frequency 4 allows
        // PlanCount 0 to 3.
        q.addRaw(" PlanCount between 0 and Frequency-1 ");

        // On both sides the organisation id is used when present, otherwise the clinic id; plans
        // with row_state 3 are ignored and only the date part of CallDate is compared.
        if (selectedDate != null) {

            // exclude customers that already have a call plan on the selected date
            q.addRaw("((case when FK_OrganizationId is null then FK_DoctorClinicID else FK_OrganizationId end)  " +
                    " NOT IN(select case when c.FK_OrganizationId is null then c.FK_DoctorClinic else c.FK_OrganizationId  end from CallPlan  c where " +
                    "  row_state <> 3  and   date(CallDate) = date('" + DateUtil.formatDBDate(selectedDate) + "')" +
                    ")  ) ");
        }

        return q;
    }

    /**
     * Builds the adapter only when none exists; a later call keeps the existing adapter and only
     * notifies it before attaching it again.
     */
    private void initializeCustomerList() {
        customerList = (EntListView) getView().findViewById(R.id.customerListListView);
        customerList.setLoadImmediately(false);

        if (adapter == null)
            adapter = new CalendarCustomerListAdapter<VW_TargetEmployeeCustomerPeriod>(tempCustomersPerDay, getActivity(), this, (IAddEventCalendar) getActivity(), status_, true, selectedDate);

        else
            adapter.notifyDataSetChanged();
        customerList.setAdapter(adapter);
        updateCounter();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores Globals.currentEmployeeId under the key "UID" in the saved state.
        outState.putString("UID", Globals.currentEmployeeId);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the adapter field with a new one over tempCustomersPerDay and runs a task that
     * shows a progress dialog and updates the count when done; any exception is recorded with
     * Crashlytics instead of thrown.
     */
    public void initCustomerAsync() {

        try {
            adapter = new CalendarCustomerListAdapter<VW_TargetEmployeeCustomerPeriod>(tempCustomersPerDay, getActivity(), this, (IAddEventCalendar) getActivity(), status_, true, selectedDate);
            if (customerList != null)
                customerList.setAdapter(adapter);

            AsyncTask<Void, Void, Void> initCustomers = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    // A dialog is shown only while no dialog reference is stored.
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
                    }
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the UI thread, so the count view and the dialog can be
                    // touched here.
                    updateCounter();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }

                @Override
                protected Void doInBackground(Void... params) {

                    return null;
                }

            };
            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
            // queueing it on the default serial executor.
            initCustomers.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Rewrites the badge from the list size, e.g. 12 rows give "[12]"; a null list shows "[0]".
     */
    private void updateCounter() {
        if (tempCustomersPerDay == null)
            customerCount.setText("[0]");
        else
            customerCount.setText("[" + tempCustomersPerDay.size() + "]");
    }

    /**
     * Adjusts the shown number without recounting: "[12]" is stripped to "12", and delta -1 then
     * gives "[11]". If the text cannot be parsed the exception is swallowed and the badge stays as
     * it was.
     */
    private void updateCounter(int delta) {
        try {
            int currentCount = Integer.parseInt(customerCount.getText().toString().replaceAll("[^a-zA-Z0-9]", ""));

            currentCount = currentCount + delta;
            customerCount.setText("[" + currentCount + "]");
        } catch (Exception e) {

        }
    }

    private void prepareSearchView() {

        searchView = (SearchView) getView().findViewById(R.id.svCustName);

        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {

            // Submitting and every text change both store the text, forward it and refresh, so the
            // list follows typing.
            @Override
            public boolean onQueryTextSubmit(String query) {
                custNameFilter = query;
                filtersInterface.custNameFilter(custNameFilter);
                refreshFromQuery();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text returns false, leaving the SearchView's default handling in place;
                // other text is reported as handled.
                if (newText.isEmpty()) {

                    custNameFilter = "";
                    filtersInterface.custNameFilter(custNameFilter);
                    refreshFromQuery();
                    return false;

                } else {
                    custNameFilter = newText;
                    filtersInterface.custNameFilter(custNameFilter);

                    refreshFromQuery();
                    return true;
                }

            }
        });

        // Returning false lets the SearchView go on with its own close handling after the filter
        // is cleared.
        searchView.setOnCloseListener(() -> {
            custNameFilter = "";

            filtersInterface.custNameFilter(custNameFilter);

            refreshFromQuery();
            return false;
        });

        int w = searchView.getMeasuredWidth();
        searchView.setMaxWidth(w);
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);

    }

    public void refreshFromQuery() {

    }

    /**
     * Receives new rows from the activity; the steps run in order: counter, period check, store
     * the data, then either notify the adapter or build a new one.
     */
    @Override
    public void refreshList(int periodId, CallBusiness.CallPlanStatus status_, CallBusiness.RefreshCutomerList refreshType, Calendar refreshDate, ArrayList<VW_TargetEmployeeCustomerPeriod> customers) {


        // After adding a call plan the counter is left as it is, since that path returns before
        // the later updates.
        if (refreshType != CallBusiness.RefreshCutomerList.AfterAddCallPlan && customerCount != null)
            updateCounter();

        if (refreshType == CallBusiness.RefreshCutomerList.ForceRefresh) {
            // The previous date is cut to midnight before its period is looked up; if that period
            // differs from the new periodId, e.g. 7 against 8, all filters are reset. A failed
            // lookup is swallowed and the filters stay.
            Calendar previousDate = previousSelectedDate.toCalendar(Locale.getDefault());
            int period1 = periodId, curPeriod;
            previousDate.set(Calendar.HOUR_OF_DAY, 0);
            previousDate.set(Calendar.MINUTE, 0);
            previousDate.set(Calendar.SECOND, 0);
            previousDate.set(Calendar.MILLISECOND, 0);


            try {
                curPeriod = PeriodDAL.getPeriodFromDate(previousDate.getTime()).PeriodID;
                Log.i("previousDate", previousDate.toString() + "period1" + period1 + "curPeriod" + curPeriod);

                if (curPeriod != period1)
                    setDefaultFilters();
            } catch (Exception e) {

            }

        }
        this.periodId = periodId;
        this.status_ = status_;
        // Data is stored before the early returns, so a call that arrives before the list view
        // exists is kept, and initializeCustomerList later builds its adapter from these rows when
        // none exists yet.
        tempCustomersPerDay = customers;

        // Only the existing adapter is notified; no adapter is built and the counter is not
        // rewritten.
        if (refreshType == CallBusiness.RefreshCutomerList.AfterAddCallPlan) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return;
        }

        if (customerList == null)
            return;

        // The adapter's boolean flag is true only while the selected employee is the default one.
        if (empFilterSelection == defaultEmployeePosition)
            adapter = new CalendarCustomerListAdapter<VW_TargetEmployeeCustomerPeriod>(tempCustomersPerDay, getActivity(), this, (IAddEventCalendar) getActivity(), this.status_, true, selectedDate);
        else
            adapter = new CalendarCustomerListAdapter<VW_TargetEmployeeCustomerPeriod>(tempCustomersPerDay, getActivity(), this, (IAddEventCalendar) getActivity(), this.status_, false, selectedDate);

        customerList.setAdapter(adapter);

        if (refreshType == CallBusiness.RefreshCutomerList.AfterFilterSelection) {

            updateCounter();
        }
        if (refreshType != CallBusiness.RefreshCutomerList.AfterAddCallPlan)
            updateCounter();

    }

    /**
     * Variant without rows: the list is reloaded through refreshFromQuery, except after adding a
     * call plan, where the current adapter is only notified; the counter is rewritten before and
     * after.
     */
    @Override
    public void refreshList(final int periodId, CallBusiness.CallPlanStatus status_, CallBusiness.RefreshCutomerList refreshType, Calendar refreshDate) {


        updateCounter();
        if (refreshType == CallBusiness.RefreshCutomerList.ForceRefresh) {
            // Here the period of the previous day is only looked up and logged; unlike the
            // overload with rows, the filters are not reset.
            Calendar previousDate = previousSelectedDate.toCalendar(Locale.getDefault());
            int period1 = periodId, curPeriod;
            previousDate.set(Calendar.HOUR_OF_DAY, 0);
            previousDate.set(Calendar.MINUTE, 0);
            previousDate.set(Calendar.SECOND, 0);
            previousDate.set(Calendar.MILLISECOND, 0);


            try {
                curPeriod = PeriodDAL.getPeriodFromDate(previousDate.getTime()).PeriodID;
                Log.i("previousDate", previousDate.toString() + "period1" + period1 + "curPeriod" + curPeriod);

            } catch (Exception e) {

            }


        }


        this.periodId = periodId;
        this.status_ = status_;

        if (refreshType == CallBusiness.RefreshCutomerList.AfterAddCallPlan) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else
            refreshFromQuery();

        updateCounter();
    }

    @Override
    public void refreshList(int periodId, CallBusiness.CallPlanStatus status_, CallBusiness.RefreshCutomerList refreshType) {

    }

    /**
     * Adds one to the shown count without recounting, then refreshes.
     */
    @Override
    public void refreshListAfterDelete() {

        updateCounter(1);
        refreshFromQuery();
    }

    /**
     * Treats count as a delta added to the badge, not as a new total.
     */
    @Override
    public void updateListCount(int count) {
        updateCounter(count);
    }

}
