/*
 * Shows a filterable, paged list of the customers assigned to the current user's employees, in one
 * of two modes: a period view or a single-day view. onCreate wires the date picker, mode switch
 * and search box first, then the filter spinners, then the list, and finally clicks the switch
 * once so the screen opens in day mode. Every filter, search, date or mode change updates a
 * selection field and calls refreshList. refreshList builds a Query from those fields on a
 * background thread, hands it to the EntListView pager, and then updates the count label.
 * Separately, the activity requests location updates and stores each fix in
 * MyApplication.userCurrentLocation.
 */
package com.caltabex.pharmatool.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.Adapters.CustomerListAdapter2;
import com.caltabex.pharmatool.DAL.ClassificationDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.GeographicalAreaDAL;
import com.caltabex.pharmatool.DAL.Objects.Classification;
import com.caltabex.pharmatool.DAL.Objects.ClinicGroup;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.Frequency;
import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Speciality;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerDay;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeCustomerPeriod;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.SpecialityDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.customerdetails.CustomerDetailsActivity;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.dialogs.DatePickerFragment;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.SpinnerUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.Utility;
import com.caltabex.pharmatool.views.EntListView;
import com.tiper.MaterialSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CustomerListActivity2 extends UpdateVersionBaseActitvity implements DatePickerDialog.OnDateSetListener {
    private MaterialSpinner typeFilter, classificationFilter,
            areaFilter, empFilter, periodFilter, specialityFilter ,stateFilter , clinicSpinner ;
    /**
     * Index into employeeList of the chosen employee. It is only used as a filter when more than
     * one employee exists.
     */
    private int empFilterSelection = 0;
    private Classification classificationFilterSelection = null;
    private ClinicGroup clinicSelection = null;
    private Frequency frequencyFilterSelection = null;
    private Period periodSelection = null;
    /**
     * Spinner position for the status filter. constructQuery reads it through StatusFilter.fromInt
     * in period mode and through StatusFilterDay.fromInt in day mode, so the same number means
     * different statuses in each mode.
     */
    private int stateFilterSelection = 0;
    /**
     * 0 means no type filter, 1 means doctor-clinic rows, and higher values select organization
     * rows by TypeID (see constructQuery).
     */
    private int typeFilterSelection = 0;
    private GeographicalArea areaFilterSelection = null;
    private Speciality specialityFilterSelection = null;
    /**
     * Free-text search from the SearchView. It is matched against both customer name and address.
     */
    private String custNameFilter = "" ;
    private Context context;
    private EntListView customerList;
    private TextView noCustomers;
    private SearchView searchView;
    private SmartList<EmployeeCustomers> employeeList;

    //Date Picker
    private Button mPickDate;
    /**
     * Selected day for day mode, in Calendar field form. mMonth is zero-based, as both Calendar
     * and DatePicker use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Created lazily in refreshList and reused for later refreshes.
     */
    ProgressDialog progressDialog = null;
    private Switch switchPeriod;
    /**
     * True for the period view and false for the day view. It selects the status enum, the date or
     * period clauses and the list's row class.
     */
    private boolean periodFlag = true;
    private ArrayList<Period> periodSmartList;
    /**
     * ORDER BY column for the next refresh. Day-mode status clauses overwrite it, and refreshList
     * puts it back to customer name after every query.
     */
    private String sortByColumn = " CustomerName ";
    private LocationCallback mLocationCallback;
    /** Runs the list refreshes one after another, apart from the sync tasks on AsyncTask's own queue. */
    private static final Executor REFRESH_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Adds the period-mode status conditions as separate raw clauses. Every case except VISITED
     * also requires Frequency > 0, so customers with no target frequency drop out of them.
     * Example: with Frequency 4 and CallCount 2, PARTIALLY_COVERED matches. With CallCount 4,
     * FULLY_COVERED matches instead.
     */
    private void addStatusClause(Query clause, CallBusiness.StatusFilter status) {
        switch (status) {
            case NOT_PLANNED:
                clause.addRaw("PlanCount = 0 " );
                clause.addRaw(" Frequency > 0 ");
                break;
            case PLANNED:
                clause.addRaw(" PlanCount > 0 " );
                clause.addRaw( "Frequency > 0");
                break;
            case VISITED:
                clause.addRaw(" CallCount > 0 ");
                break;
            case NOT_VISITED:
                clause.addRaw("CallCount = 0 " );
                clause.addRaw("Frequency > 0");
                break;
            case FULLY_COVERED:
                clause.addRaw(" CallCount >=  Frequency " );
                clause.addRaw(" Frequency > 0 ");
                break;
            case PARTIALLY_COVERED:
                clause.addRaw(" CallCount <  Frequency");
                clause.addRaw(" Frequency > 0 ");
                clause.addRaw(" CallCount > 0 ");
                break;
            case Target:
                clause.addRaw(" Frequency > 0 ");
                 break;
        }
    }

    /**
     * Day-mode status conditions on the IsPlanned and IsCalled flags. This overload also picks the
     * sort column: plan date for planned and remaining rows, call date for visited rows. REMAINING
     * matches when IsPlanned exceeds IsCalled, for example planned 1 and called 0.
     */
    private void addStatusClause(Query clause, CallBusiness.StatusFilterDay status) {
        switch (status) {
            case PLANNED:
                clause.addRaw(" IsPlanned > 0 ");
                sortByColumn = "PlanDate";
                break;
            case VISITED:
                clause.addRaw(" IsCalled > 0 ");
                clause.addRaw(" IsPlanned = 0 ");
                sortByColumn = "CallDate";
                break;
            case REMAINING:
                clause.addRaw(" IsPlanned > IsCalled ");
                sortByColumn = "PlanDate";
                break;
        }
    }

    /**
     * Turns the current selection fields into one Query. Status and date or period clauses come
     * first, then optional equality filters for employee, classification, clinic group, area and
     * speciality, then the search text and the type filter. Each optional filter is added only
     * when its selection is set, so an all-defaults period query still carries the status and
     * period conditions.
     */
    private Query constructQuery() {
        Query clause = new Query();
        if (periodFlag) {
            CallBusiness.StatusFilter statusFilter = CallBusiness.StatusFilter.fromInt(stateFilterSelection);
            addStatusClause(clause, statusFilter);
            // With no period chosen yet, this falls back to the current period and caches it in
            // periodSelection for later queries.
            if (periodSelection == null) {
                periodSelection = PeriodDAL.getCurrentPeriod();
            }
            clause.add("FK_PeriodID", periodSelection.PeriodID);
        } else {
            CallBusiness.StatusFilterDay statusFilterDay = CallBusiness.StatusFilterDay.fromInt(stateFilterSelection);
            addStatusClause(clause, statusFilterDay);
            // Matches rows whose call date or plan date falls on the selected day. Both sides go
            // through date() so the time of day is ignored.
            clause.addRaw(" (date(CallDate) = date( '" + DateUtil.formatDBDate(getSelectedDate()) + "' )  or date(PlanDate) = date ( '" + DateUtil.formatDBDate(getSelectedDate()) + "' )) ");
            // Restricts rows to the period that contains the selected day, so a day query never
            // mixes in rows from other periods.
            clause.addRaw( " FK_PeriodID = " +  PeriodDAL.getPeriodFromDate(getSelectedDate().getTime()).PeriodID );
        }
        // With a single employee the spinner is hidden and no employee clause is added.
        if (employeeList.size() > 1) {
            clause.add("FK_EmployeeID", employeeList.get(empFilterSelection).FK_EmployeeID);
        }
        if (classificationFilterSelection != null) {
            clause.add("ClassificationCode", classificationFilterSelection.ClassificationCode);
        }
        if (clinicSelection != null) {
            clause.add(" ClinicGroupName ", clinicSelection.ClinicGroupName); }
        if (areaFilterSelection != null) {
            clause.add("GeographicalAreaName", areaFilterSelection.GeographicalAreaName);
        }
        if (specialityFilterSelection != null) {
            clause.add("SpecialityName", specialityFilterSelection.SpecialityName);
        }
        if(!StringUtil.IsNullOrEmpty(custNameFilter)) {
            // The search text is passed through handelApostropheForQuery before it is placed
            // inside the quoted LIKE patterns.
            String currentString = StringUtil.handelApostropheForQuery(custNameFilter);
            // The doubled %% in the format produces literal SQL wildcards. For input ab, both
            // CustomerName and Address are tested against '%ab%'.
            clause.addRaw(String.format("(  CustomerName Like '%%%s%%' or Address Like '%%%s%%')", currentString , currentString));
        }
        // Example: typeFilterSelection 3 adds FK_DoctorClinicID IS NULL and TypeID = 2. Selection
        // 1 keeps only rows linked to a doctor clinic.
        if (typeFilterSelection == 1) {
            clause.addRaw(" FK_DoctorClinicID IS NOt NULL ");
        } else if (typeFilterSelection > 1) {
            clause.addRaw(" FK_DoctorClinicID IS NULL");
            clause.add("TypeID", typeFilterSelection - 1);
        }
        return clause;
    }

    /**
     * Opens CustomerDetailsActivity for the tapped row, passing its period and employee IDs. It
     * then passes either the DoctorClinicID or, when the row has no clinic, the OrganizationID.
     */
    private AdapterView.OnItemClickListener createListListener() {
        return (parent, view, position, id) -> {
            VW_EmployeeCustomerPeriod customer = (VW_EmployeeCustomerPeriod) parent.getItemAtPosition(position);

            Intent customerDetails = new Intent(context, CustomerDetailsActivity.class);
            customerDetails.putExtra("PeriodID", customer.FK_PeriodID);
            customerDetails.putExtra("EmployeeID", customer.FK_EmployeeID);

            if (customer.FK_DoctorClinicID != null)
                customerDetails.putExtra("DoctorClinicID", customer.FK_DoctorClinicID);
            else
                customerDetails.putExtra("OrganizationID", customer.FK_OrganizationID);
            startActivity(customerDetails);
        };
    }

    /**
     * Builds a Calendar for the chosen day from mYear, mMonth and mDay. The time of day is the
     * current one, which the date() comparisons in constructQuery ignore.
     */
    private Calendar getSelectedDate() {
        Calendar DateID = Calendar.getInstance();
        DateID.set(Calendar.YEAR, mYear);
        DateID.set(Calendar.MONTH, mMonth);
        DateID.set(Calendar.DATE, mDay);
        return DateID;
    }

    /**
     * Binds the list to a new CustomerListAdapter2 over period rows, with loading deferred. Rows
     * are loaded later by refreshList through applyDBFilter.
     */
    private void initializeCustomerList() {
        customerList = (EntListView) findViewById(R.id.customerListListView);
        customerList.setLoadImmediately(false);
        
        CustomerListAdapter2 myAdapter = new CustomerListAdapter2(this);
        customerList.setPager(myAdapter, VW_EmployeeCustomerPeriod.class, null, null , null);
        customerList.setOnItemClickListener(createListListener());
    }

    /**
     * Finds every filter spinner, fills it from string resources or DAL lookups, and attaches
     * listeners that store the choice and refresh the list. Defaults are applied at the end.
     * employeeList and periodSmartList are loaded here, and constructQuery and setDefaultFilters
     * depend on both.
     */
    private void initializeFilters() {
        typeFilter = (MaterialSpinner) findViewById(R.id.customerListTypeFilterSpinner);
        stateFilter = (MaterialSpinner) findViewById(R.id.customerListStateFilterSpinner);
        areaFilter = (MaterialSpinner) findViewById(R.id.areaSpinner);
        empFilter = (MaterialSpinner) findViewById(R.id.employeeSpinner);
        classificationFilter = (MaterialSpinner) findViewById(R.id.customerListClassificationSpinner);
        periodFilter = (MaterialSpinner) findViewById(R.id.frequencyFilter);
        specialityFilter = (MaterialSpinner) findViewById(R.id.specialitySpinner);
        clinicSpinner = (MaterialSpinner) findViewById(R.id.clinicSpinner);

        SpinnerUtil.initSimpleSpinner(typeFilter, getResources().getStringArray(R.array.stateFilterSpinner));
        SpinnerUtil.initSimpleSpinner(stateFilter, getResources().getStringArray(R.array.customerFilterSpinner));
        SpinnerUtil.initSimpleSpinner(areaFilter, GeographicalAreaDAL.getGeographicalArea());
        SpinnerUtil.initSimpleSpinner(specialityFilter, SpecialityDAL.getSpecialitySpinner());
        SpinnerUtil.initSimpleSpinner(clinicSpinner, DoctorClinicDAL.getSpinnerList());
        employeeList = EmployeeDAL.getDistinctEmployee();

        SpinnerUtil.initSimpleSpinner(empFilter, employeeList);
        SpinnerUtil.initSimpleSpinner(classificationFilter, ClassificationDAL.getSpinnerList());
        periodSmartList = ClassificationDAL.getPeriods();
        // Sorting here keeps the spinner order consistent with the position that
        // getCurrentPeriodPos computes from this same list.
        Collections.sort(periodSmartList);
        SpinnerUtil.initSimpleSpinner(periodFilter, periodSmartList);

        classificationFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View arg1, int arg2, long arg3) {
                // Position 0 means no classification filter. Skipping when it is already cleared
                // avoids a redundant reload.
                if (classificationFilterSelection == null && arg2 == 0) return;
                classificationFilterSelection = (arg2 == 0) ? null : (Classification) view.getSelectedItem();
                refreshList();
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {
            }
        });

        periodFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View arg1, int arg2, long arg3) {
                // Any position, including 0, is taken as a concrete Period. There is no "all"
                // entry handled here.
                periodSelection = (Period) view.getSelectedItem();
                refreshList();
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {
            }
        });

        empFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View arg1, int arg2, long arg3) {
                // The employee, type and state listeners compare positions so that re-selecting
                // the same entry does not reload.
                if (empFilterSelection == arg2) return;
                empFilterSelection = arg2;
                refreshList();
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {
            }
        });

        typeFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View arg1, int arg2, long arg3) {
                if (typeFilterSelection == arg2) return;
                typeFilterSelection = arg2;
                refreshList();
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {
            }
        });

        stateFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View arg1, int arg2, long arg3) {
                if (stateFilterSelection == arg2) return;
                stateFilterSelection = arg2;
                refreshList();
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {
            }
        });

        areaFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View arg1, int arg2, long arg3) {
                // Unlike classification and clinic, the area and speciality listeners refresh even
                // when position 0 is chosen again.
                areaFilterSelection = (arg2 == 0) ? null : (GeographicalArea) view.getSelectedItem();
                refreshList();
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {
            }
        });

        specialityFilter.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View arg1, int arg2, long arg3) {
                specialityFilterSelection = (arg2 == 0) ? null : (Speciality) view.getSelectedItem();
                refreshList();
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {
            }
        });
        clinicSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View arg1, int arg2, long arg3) {
                // Same no-change guard as the classification filter. Position 0 clears the clinic
                // group filter.
                if (clinicSelection == null && arg2 == 0) return;
                clinicSelection = (arg2 == 0) ? null : (ClinicGroup) view.getSelectedItem();
                refreshList();
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {
            }
        });

        setDefaultFilters();
    }


    /**
     * Selects the current period, status position 7, the first entry in the other filters and the
     * default employee. It hides the employee spinner when one employee or none is listed.
     * periodSelection is then reset to the current period.
     */
    private void setDefaultFilters() {
        periodFilter.setSelection(getCurrentPeriodPosition());
        stateFilter.setSelection(7);
        typeFilter.setSelection(0);
        classificationFilter.setSelection(0);
        clinicSpinner.setSelection(0);
        areaFilter.setSelection(0);
        specialityFilter.setSelection(0);
        empFilter.setSelection(EmployeeDAL.getDefaultPos(employeeList));
        if (employeeList.size() <= 1) {
            empFilter.setVisibility(View.GONE);
        }
        initPeriod();
    }

    /**
     * Position of the current period within the sorted periodSmartList, used as the initial period
     * selection.
     */
    private int getCurrentPeriodPosition() {
        return PeriodDAL.getCurrentPeriodPos(periodSmartList);
    }

    /**
     * Sets up the date button, the search view and the period/day switch, then resets the date to
     * today. It runs before initializeFilters, so the switch listener refers to spinner fields
     * that are assigned afterwards.
     */
    private void initializeVariables() {
        mPickDate = (Button) findViewById(R.id.customerListDatePicker);
        mPickDate.setBackgroundColor(getResources().getColor(R.color.gray));
        mPickDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment's result arrives in onDateSet, which this activity implements.
                new DatePickerFragment().show(getSupportFragmentManager(), "date picker");
            }
        });

        initSearchView();
        switchPeriod = (Switch) findViewById(R.id.switchPeriod);
        // Toggles between period and day mode. Each branch flips periodFlag, swaps the status
        // spinner's entries to that mode's list and resets the selection to 0. It shows either the
        // period spinner or the date button, then re-anchors the employee spinner and search box
        // beside whichever control is visible. The list is always reloaded afterwards.
        switchPeriod.setOnClickListener(view -> {
            if (periodFlag) {
                periodFlag = false;
                switchPeriod.setText("Day ");
                periodFilter.setVisibility(View.GONE);
                SpinnerUtil.initSimpleSpinner(stateFilter, getResources().getStringArray(R.array.customerFilterSpinnerDay));
                stateFilter.setSelection(0);
                mPickDate.setVisibility(View.VISIBLE);
                // The employee spinner only takes part in the layout chain when it is visible,
                // meaning more than one employee. Otherwise the search box attaches directly to
                // the date button.
                if( employeeList.size() > 1 ) {
                    handelDynamicViewPosition(empFilter.getId() , mPickDate.getId() );
                    handelDynamicViewPosition( searchView.getId() , empFilter.getId() );
                } else {
                    handelDynamicViewPosition( searchView.getId() , mPickDate.getId() );
                }
            } else {
                periodFlag = true;
                switchPeriod.setText("Period ");
                periodFilter.setVisibility(View.VISIBLE);
                SpinnerUtil.initSimpleSpinner(stateFilter, getResources().getStringArray(R.array.customerFilterSpinner));
                stateFilter.setSelection(0);
                mPickDate.setVisibility(View.GONE);
                if( employeeList.size() > 1 ) {
                    handelDynamicViewPosition(empFilter.getId() , periodFilter.getId() );
                    handelDynamicViewPosition( searchView.getId() , empFilter.getId() );
                } else {
                    handelDynamicViewPosition( searchView.getId() , periodFilter.getId() );
                }
            }
            // Below Lollipop the switch text is cleared after every toggle, just as it is at
            // setup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                switchPeriod.setText("");
            }
            refreshList();
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switchPeriod.setText("");
        }
        resetDateSelection();
    }

    /**
     * Adds an END_OF rule to the existing RelativeLayout params of view belowID, placing it after
     * leftViewId. The params object is changed in place rather than replaced.
     */
    private void handelDynamicViewPosition(int belowID , int leftViewId) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(belowID).getLayoutParams();
        params.addRule(RelativeLayout.END_OF, leftViewId);
    }

    private void initPeriod() {
        periodSelection = PeriodDAL.getCurrentPeriod();
    }


    /**
     * Typing re-filters on every keystroke through onQueryTextChange, so submit has nothing left
     * to do. Closing clears the filter and reloads.
     */
    private void initSearchView() {
        searchView = (SearchView) findViewById(R.id.svCust);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String arg0) {
                custNameFilter = arg0;
                refreshList();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                custNameFilter = "";
                refreshList();
                // Returning false leaves the SearchView's default close behaviour in place.
                return false;
            }
        });
        searchView.setIconifiedByDefault(false);
    }

    /**
     * Keeps the current employee ID across recreation. onCreate prefers this saved value over the
     * database lookup.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("UID", Globals.currentEmployeeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.adjustLanguage(this);

        setContentView(R.layout.activity_customer_list2);
        noCustomers = (TextView) findViewById(R.id.CustomerListNoEntries);

        // An empty global ID is filled from the stored system user, if one exists. A saved
        // instance value below then overrides it.
        if (Globals.currentEmployeeId.equals("")) {
            SystemUser currentUser = EmployeeDAL.getCurrentUserID();
            if (currentUser != null)
                Globals.currentEmployeeId = String.valueOf(currentUser.FKEmployeeID);
        }
        this.context = this;
        if (savedInstanceState != null && savedInstanceState.getString("UID") != null)
            Globals.currentEmployeeId = savedInstanceState.getString("UID");

        // The order matters. The switch and search views must exist before the filters, and
        // refreshList does nothing until initializeCustomerList assigns customerList.
        initializeVariables();
        initializeFilters();
        initializeCustomerList();

        // The activity starts with periodFlag true, so this single click moves it to day mode.
        switchPeriodFlag();
        checkLocationAccuracy();
        if(DistanceUtil.getCurrentLocation() == null ){
            startLocationUpdates();
        }
    }

    /**
     * performClick runs the switch's click listener, so the toggle logic lives in one place.
     */
    private void switchPeriodFlag() {
       switchPeriod.performClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.custlistmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Resume brings an existing CallActivity to the front through REORDER_TO_FRONT instead of
     * stacking a new copy. Home closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemResume:
                Intent intent = new Intent(this, CallActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Resume is offered only while CallActivity.isActive is true. onResume invalidates the
        // menu so this check is re-run.
        menu.findItem(R.id.itemResume).setVisible(CallActivity.isActive);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return from this method, so the menu refresh and list reload below
        // still run.
        if (Utility.IsNullOrEmpty(Globals.currentEmployeeId))
            finish();
        invalidateOptionsMenu();
        refreshList();
    }

    /**
     * Requests high-accuracy fused location updates every 10 seconds, accepting them as often as
     * every 2 seconds. Each result is stored in MyApplication.userCurrentLocation. The settings
     * check is issued but its result is not read. Without fine or coarse permission it returns
     * before requesting anything.
     */
    public void startLocationUpdates() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient mFuseLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (mLocationCallback == null) {
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                   onLocationChanged(locationResult.getLastLocation());
                   MyApplication.userCurrentLocation = locationResult.getLastLocation();
                }
            };
        }
        mFuseLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        // Until the first update arrives, the last known location is asked for as a quicker seed.
        if (MyApplication.userCurrentLocation == null) {
            getLastLocation();
        }
    }

    /**
     * Returns whatever MyApplication.userCurrentLocation holds at call time. The last-known fix
     * requested here arrives later in the success listener, so it is not part of this return
     * value. Returns null when neither location permission is granted.
     */
    public Location getLastLocation() {
        FusedLocationProviderClient mFuseLocationClient =
                LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        mFuseLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    MyApplication.userCurrentLocation = location;
                    onLocationChanged(location);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
            }
        });
        return MyApplication.userCurrentLocation;
    }

    /**
     * Sets the day-mode date to today and shows it on the date button. mMonth keeps Calendar's
     * zero-based month.
     */
    private void resetDateSelection() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mPickDate.setText(DateUtil.formatUIDate(c));
        mPickDate.setEnabled(true);
    }

    /**
     * Posts to the UI thread because it may be called from a background context. It shows the
     * pager's total count and shows the empty-list label exactly when that count is 0.
     */
    private void updateCounter() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Long totalCount = customerList.getPager().totalCount;
                ControlUtil.setControlValue(CustomerListActivity2.this, R.id.tvCount, totalCount);
                if (totalCount == 0) {
                    noCustomers.setVisibility(View.VISIBLE);

                } else {
                    noCustomers.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Rebuilds the pager with a new adapter, using day rows or period rows according to
     * periodFlag. The query is then built and applied off the main thread. The guard stops calls
     * made during filter setup, before initializeCustomerList has assigned customerList.
     */
    private void refreshList() {
        if(customerList == null ) return;
        try {
            if (periodFlag) {
                customerList.setPager(new CustomerListAdapter2(this), VW_EmployeeCustomerPeriod.class, null , null , null );
            } else {
                customerList.setPager(new CustomerListAdapter2(this), VW_EmployeeCustomerDay.class, null , null ,  null);
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    // The dialog is created while the field is null and shown again on later
                    // refreshes. Dismissing it below leaves the field set.
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(CustomerListActivity2.this, null, getString(R.string.please_wait));
                    } else if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
                @Override
                protected Void doInBackground(Void... params) {
                    Query query = constructQuery();
                    Log.v("customer", query.toString());
                    // A query with no clauses is passed as a null filter. Otherwise its text is
                    // applied with the current sort column.
                    customerList.applyDBFilter(query.clauseCount() == 0 ? null : query.toString(), null, sortByColumn);
                    // Resetting here means a day-mode status sort applies to this one query only.
                    sortByColumn = " CustomerName ";
                    return null;
                }
                @Override
                protected void onPostExecute(Void Void) {
                    super.onPostExecute(Void);
                    updateCounter();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }.executeOnExecutor(REFRESH_EXECUTOR);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
          }
    }

    @Override
    protected void onDestroy() {
        if (mLocationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Stores the newest fix globally so other screens can read it.
     */
    public void onLocationChanged(Location location) {
        MyApplication.userCurrentLocation = location;
    }

    /**
     * Calls startLocationUpdates up to three times. It stops early once the stored fix reports an
     * accuracy under 25 meters, as given by Location.getAccuracy.
     */
    void checkLocationAccuracy()
    {
        for (int i=0;i<3;i++)
        {
            startLocationUpdates();
            if(MyApplication.userCurrentLocation != null)
            {
                if(MyApplication.userCurrentLocation.getAccuracy() < 25)
                {

                    return;
                }
            }
        }
    }

    /**
     * Stores the picked date and shows it with a one-based month, since DatePicker supplies
     * zero-based months. It then reloads, which only affects results in day mode.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        mPickDate.setText(DateUtil.formatUIDate(year, monthOfYear + 1, dayOfMonth));
        refreshList();
    }
}
