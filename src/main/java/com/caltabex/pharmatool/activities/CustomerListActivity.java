/*
 * Shows a paged list of customers, both doctors and organizations, lets the user narrow it with
 * spinners, a date button and a search box, and opens the details screen for a tapped row.
 * onCreate sets up the date button, then the filters, then the list. Each filter listener stores
 * its choice in a field and calls refreshList. refreshList rebuilds the pager and, on a background
 * task, turns those fields into a Query through constructQuery and applies it as the list's
 * database filter. The activity also starts fused location updates that keep the latest device
 * position in MyApplication.userCurrentLocation.
 */
package com.caltabex.pharmatool.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SearchView;
import android.widget.Spinner;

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
import com.caltabex.pharmatool.Adapters.CustomerListAdapter;
import com.caltabex.pharmatool.DAL.ApplicationFeatureDAL;
import com.caltabex.pharmatool.DAL.ClassificationDAL;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.ApplicationFeature;
import com.caltabex.pharmatool.DAL.Objects.Classification;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.Employee;
import com.caltabex.pharmatool.DAL.Objects.Frequency;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.SocialStyle;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerList;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.SocialStyleDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.customerdetails.CustomerDetailsActivity;
import com.caltabex.pharmatool.db.Query;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.SpinnerUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.Utility;
import com.caltabex.pharmatool.views.EntListView;

import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class CustomerListActivity extends AutoKeyboardHideActivity {
    /**
     * Interval between location updates in milliseconds, so 10 000 ms is ten seconds;
     * startLocationUpdates passes it to the LocationRequest.
     */
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    /**
     * Shortest gap in milliseconds the fused provider may use between updates, here two seconds.
     */
    private long FASTEST_INTERVAL = 2000;
    /**
     * Selected date parts used by getSelectedDate and the date dialog; mMonth is zero-based as in
     * Calendar, so January is 0.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Read once in initializeVariables; it decides whether the employee spinner is visible and
     * which employee clause is built.
     */
    private boolean isSupervisor;
    private Context context;
    private EntListView customerList;
    private Spinner empFilter;
    /**
     * A null value means no employee restriction; addEmployeeClause also skips the clause when the
     * selected EmployeeID is -1.
     */
    private Employee empFilterSelection = null;
    private Classification classificationFilterSelection = null;
    private Frequency frequencyFilterSelection = null;
    /**
     * Spinner positions of the state and type filters. remainingSelection is the state position
     * applied at the end of initializeFilters, so the list starts on position 3 rather than 0.
     */
    private int stateFilterSelection = 0,
        remainingSelection = 3,
        typeFilterSelection = 0;
    private Button mPickDate;
    private String custNameFilter = "";
    /**
     * Created during field initialization, before onCreate, but it only reads mPickDate when a
     * date is chosen, and by then initializeVariables has set the button.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = initDateListener();

    private SocialStyle chosenSocialStyle = null;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    /**
     * Built only when no dialog has been created yet, so a refresh started while one is showing
     * does not stack a second dialog.
     */
    ProgressDialog progressDialog = null;

    /**
     * Adds a raw clause restricting rows to customers linked to the selected employee in
     * employeecustomers. Doctor rows are matched on DoctorClinicID and organization rows on id,
     * with the two joined by OR.
     */
    private void addEmployeeClause(Query query) {
        if (empFilterSelection != null && empFilterSelection.EmployeeID != -1) {
            // When a supervisor selects their own entry, the subqueries have no employee
            // condition, so any customer linked to any employee in employeecustomers passes.
            if (empFilterSelection.EmployeeID == Integer.parseInt(Globals.currentEmployeeId) && isSupervisor) {
                query.addRaw(String.format(Locale.getDefault(),
                        "(isdoctor AND DoctorClinicID in (SELECT FK_DoctorClinicID FROM employeecustomers  ) " +
                                "OR NOT isdoctor AND id in (SELECT fk_organizationid FROM employeecustomers  ))",
                        empFilterSelection.EmployeeID
                ));
            } else {
                // For any other employee, both subqueries keep only rows whose fk_employeeid
                // equals the selection. For example, EmployeeID 42 fills both %1$d placeholders
                // with 42.
                query.addRaw(String.format(Locale.US,
                        "(isdoctor AND DoctorClinicID in (SELECT FK_DoctorClinicID FROM employeecustomers WHERE fk_employeeid = %1$d) " +
                                "OR NOT isdoctor AND id in (SELECT fk_organizationid FROM employeecustomers WHERE fk_employeeid = %1$d))",
                        empFilterSelection.EmployeeID
                ));
            }
        }
    }

    /**
     * Only the VISITED status adds a clause: a CallDate equal to the selected day formatted for
     * the database. Every other status leaves the query unchanged.
     */
    private void addStatusClause(Query query, CallBusiness.StatusFilter statusFilter, Calendar date) {
        switch (statusFilter) {
            case VISITED:
                query.addRaw("CallDate = DATE('" + DateUtil.formatDBDate(date) + "')");
                break;
            default:
                break;
        }
    }

    /**
     * Collects every active filter into one Query. Unset filters add nothing, so with no
     * selections the query has no clauses and refreshList passes a null filter.
     */
    private Query constructQuery() {
        Query query = new Query();

        addStatusClause(query, CallBusiness.StatusFilter.fromInt(stateFilterSelection), getSelectedDate());

        if (classificationFilterSelection != null) {
            query.add("ClassificationName", classificationFilterSelection.ClassificationName);
        }

        if (frequencyFilterSelection != null && frequencyFilterSelection.frequency != -1) {
            query.add("Frequency", frequencyFilterSelection.frequency);
        }

        if (chosenSocialStyle != null && chosenSocialStyle.SocialStyleId != -1) {
            query.add("SocialStyleId", chosenSocialStyle.SocialStyleId);
        }

        if (!StringUtil.IsNullOrEmpty(custNameFilter)) {
            query.addLike("Name", custNameFilter);
        }

        // Type position 0 means no type restriction, and position 1 keeps doctors only.
        if (typeFilterSelection == 1) {
            query.addRaw("IsDoctor");
        }

        // Positions above 1 are organization types whose TypeID is one less than the position. For
        // example, position 3 gives NOT IsDoctor together with TypeID = 2.
        if (typeFilterSelection > 1) {
            query.addRaw("NOT IsDoctor");
            query.add("TypeID", typeFilterSelection - 1);
        }

        addEmployeeClause(query);

        return query;
    }

    private AdapterView.OnItemClickListener createListListener() {

        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's IsDoctor flag chooses which loader runs and which extras are sent. A
                // doctor goes as "Doctor" with isOrganization "0"; an organization goes as
                // "Organization" with isOrganization "1". Both set CustomerDetails to true.
                VW_CustomerList item = (VW_CustomerList) parent.getItemAtPosition(position);
                Intent i = new Intent(context, CustomerDetailsActivity.class);
                i.putExtra("PeriodID", PeriodDAL.getCurrentPeriod().PeriodID);
                i.putExtra("EmployeeID", Integer.parseInt(Globals.currentEmployeeId));
                if (item.IsDoctor)
                {
                    Doctor d = DoctorDAL.getDoctorByID(item.ID.toString());
                    i.putExtra("DoctorClinicID", item.DoctorClinicID);
                    i.putExtra("CustomerDetails", true);
                    i.putExtra("Doctor", d);
                    i.putExtra("isOrganization", "0");
                    i.putExtra("isDoctorOrganization", "0");
                    i.putExtra("isDoctor", true);
                    startActivity(i);
                } else {
                    Organization o = OrganizationDAL.getOrganizationByOrganizationID(item.ID.toString());
                    i.putExtra("OrganizationID", item.ID);
                    i.putExtra("CustomerDetails", true);
                    i.putExtra("isDoctorOrganization", "0");
                    i.putExtra("Organization", o);
                    i.putExtra("isOrganization", "1");
                    i.putExtra("isDoctor", false);
                    startActivity(i);
                }
            }
        };
    }

    /**
     * Starts from the current moment and overwrites year, month and day, so the time of day stays
     * at now. Only the date part is used when formatting the VISITED clause.
     */
    private Calendar getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DAY_OF_MONTH, mDay);
        return calendar;
    }

    private DatePickerDialog.OnDateSetListener initDateListener() {
        return new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based like Calendar, so they are stored as received.
                // They are shifted by one only for the display text, so March arrives as 2 and is
                // shown as month 3.
                mDay = day;
                mMonth = month;
                mYear = year;
                mPickDate.setText(DateUtil.formatUIDate(year, month + 1, day));
                refreshList();
            }
        };
    }

    private void initializeCustomerList() {
        customerList = (EntListView) findViewById(R.id.customerListListView);
        // Loading is deferred so that the list stays empty until refreshList applies a filter.
        customerList.setLoadImmediately(false);
        customerList.setPager(
                new CustomerListAdapter(this),
                VW_CustomerList.class,
                null, null, null);
        customerList.setOnItemClickListener(createListListener());
    }

    /**
     * Shows the social style spinner only when the SocialStyleFilter feature is active, fills it
     * from the DAL, and hides it if loading or wiring throws.
     */
    private void prepareSocialStyleSpinner() {
        Spinner spinner = findViewById(R.id.SocialStyleSpinner);

        if (ApplicationFeatureDAL.isActive(ApplicationFeature.FeatureType.SocialStyleFilter)) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }

        try {
            //list of social styles
            SmartList<SocialStyle> smartListNameId = SocialStyleDAL.getSocialStyles();
            // An empty or null list leaves the spinner without items, and the listener is still
            // attached.
            if (smartListNameId != null && smartListNameId.size() > 0) {
                SpinnerUtil.initSimpleSpinner(spinner, smartListNameId);
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, View view,
                                           int position, long id) {
                    chosenSocialStyle = (SocialStyle) parent.getItemAtPosition(position);
                    // The entry with id -1 stands for no social style, so it is stored as null and
                    // constructQuery skips the clause.
                    if (chosenSocialStyle.SocialStyleId == -1) {
                        chosenSocialStyle = null;
                    }
                    refreshList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            spinner.setVisibility(View.GONE);
        }
    }

    private void initializeFilters() {
        // social styles
        prepareSocialStyleSpinner();

        // TODO: Extract to methods
        Spinner typeFilterSpinner = findViewById(R.id.customerListTypeFilterSpinner);
        Spinner customerFilterSpinner = findViewById(R.id.customerListStateFilterSpinner);
        empFilter = findViewById(R.id.employeeSpinner);
        Spinner classificationFilterSpinner = findViewById(R.id.customerListClassificationSpinner);
        Spinner frequencyFilterSpinner = findViewById(R.id.frequencyFilter);

        // The type spinner uses the stateFilterSpinner array and the state spinner uses
        // customerFilterSpinner. These positions are what typeFilterSelection and
        // stateFilterSelection store.
        SpinnerUtil.initSimpleSpinner(typeFilterSpinner, getResources().getStringArray(R.array.stateFilterSpinner));
        SpinnerUtil.initSimpleSpinner(customerFilterSpinner, getResources().getStringArray(R.array.customerFilterSpinner));

        try {
            // If reading subordinates throws, the employee spinner is hidden, and its listener is
            // still set below.
            SmartList<Employee> smartListEmp = EmployeeDAL.getSubEmp(true, true);
            if (smartListEmp != null && smartListEmp.size() > 0) {
                SpinnerUtil.initSimpleSpinner(empFilter, smartListEmp);
            }
        } catch (Exception e) {
            empFilter.setVisibility(View.GONE);
        }

        // frequencies spinner
        SpinnerUtil.initSimpleSpinner(frequencyFilterSpinner, ClassificationDAL.getCustomerFrequencies());

        frequencyFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners report their initial selection, so re-choosing position 0 while no
                // frequency is stored returns without reloading. Position 0 otherwise clears the
                // filter.
                if (frequencyFilterSelection == null && position == 0) {//All is selected again
                    return;
                }

                frequencyFilterSelection = (position == 0) ? null : (Frequency) parent.getItemAtPosition(position);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // classification list
        SmartList<Classification> smartListClassifications = ClassificationDAL.getSpinnerList();
        SpinnerUtil.initSimpleSpinner(classificationFilterSpinner, smartListClassifications);

        classificationFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as the frequency spinner: position 0 stands for all classifications
                // and stores null.
                if (classificationFilterSelection == null && position == 0) {//All is selected again
                    return;
                }

                classificationFilterSelection = (position == 0) ? null : (Classification) parent.getItemAtPosition(position);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        empFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the employee filter. This listener also carries the refresh
                // when the state listener moves the employee spinner programmatically.
                if (empFilterSelection == null && position == 0) {//All is selected again
                    return;
                }

                empFilterSelection = (position == 0) ? null : (Employee) parent.getItemAtPosition(position);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        typeFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, View view,
                                       int position, long id) {
                // Reselecting the same type, including the initial report of position 0, does
                // nothing, which avoids a reload.
                if (typeFilterSelection == position) return;

                typeFilterSelection = position;
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        customerFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, View view,
                                       int position, long id) {
                // Compared with the stored position, so the programmatic
                // setSelection(remainingSelection) below triggers this body once on the first
                // pass.
                if (stateFilterSelection == position) return;

                stateFilterSelection = position;
                boolean doRefresh = true;
                // Reset Employee filter
                if (stateFilterSelection != 0) {
                    // Any state other than 0 clears the employee choice by moving its spinner to
                    // position 0. That spinner is hidden a few lines below.
                    empFilter.setSelection(0, true);
                } else {
                    // find selected employee logged in and identify it
                    // Using spinner.setSelection(position) will give an error
                    // because it is still not created.
                    for (int i = 0; empFilter.getAdapter() != null && i < empFilter.getAdapter().getCount(); i++) {
                        // Items are cast to Employee, so the loop assumes the employee spinner was
                        // filled from getSubEmp. If the logged-in employee is found and not yet
                        // selected, selecting them lets the employee listener refresh, and this
                        // listener skips its own refresh to avoid loading twice.
                        Employee selectedItemEmployee = (Employee) empFilter.getAdapter().getItem(i);
                        //if the logged user then filter with his id
                        if (selectedItemEmployee.EmployeeID != null) {
                            if (selectedItemEmployee.EmployeeID == Integer.parseInt(Globals.currentEmployeeId)) {
                                // changing the selection refreshes the list through the employee listener
                                if (empFilter.getSelectedItemPosition() != i) {
                                    empFilter.setSelection(i, true);
                                    doRefresh = false;
                                }
                            }
                        }
                    }
                }

                // In state 0 supervisors see the employee spinner, while others get INVISIBLE,
                // which keeps its layout space. In other states the spinner is GONE and the date
                // button is shown instead.
                empFilter.setVisibility(position == 0 ? (isSupervisor ? View.VISIBLE : View.INVISIBLE) : View.GONE);
                mPickDate.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                if (doRefresh) {
                    refreshList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        initSearchView();

        // Applied after all listeners are attached, so the state listener runs for position 3 and
        // triggers the first load.
        customerFilterSpinner.setSelection(remainingSelection);
    }

    /**
     * Must run before initializeFilters, because the state listener reads isSupervisor and changes
     * mPickDate.
     */
    private void initializeVariables() {
        // isSupervisor
        isSupervisor = EmployeeDAL.IsSupervisor();

        mPickDate = (Button) findViewById(R.id.customerListDatePicker);

        mPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the stored date, and choosing a date goes to
                // mDateSetListener, which stores it and refreshes.
                final DatePickerDialog currentDatePicker = new DatePickerDialog(
                        mPickDate.getContext(),
                        mDateSetListener,
                        mYear, mMonth, mDay);

                // The negative button is relabelled as discard. Pressing it resets the stored date
                // and the open dialog to today and reloads the list.
                currentDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.discard),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    resetDateSelection();
                                    resetDatePicker(currentDatePicker);

                                    refreshList();
                                }
                            }

                            private void resetDatePicker(DatePickerDialog currentDatePicker) {
                                Calendar currentDate = Calendar.getInstance();
                                currentDatePicker.updateDate(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

                            }
                        });

                currentDatePicker.show();
            }
        });

        // Seeds the date fields with today before any filter or dialog reads them.
        resetDateSelection();
    }

    private void initSearchView() {
        SearchView svCust = (SearchView) findViewById(R.id.svCust);
        // Only a submitted query changes the name filter. Returning false from text changes leaves
        // typing to the default handling, so no reload happens per keystroke.
        svCust.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                custNameFilter = query;
                refreshList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        svCust.setOnCloseListener(new SearchView.OnCloseListener() {

            // Closing the search clears the name filter and reloads. Returning false lets
            // SearchView carry out its default close behaviour.
            @Override
            public boolean onClose() {
                custNameFilter = "";
                refreshList();
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);

        MyApplication.adjustLanguage(CustomerListActivity.this);

        // An empty employee id is filled from the stored current user. If no user is found it
        // stays empty, and onResume then finishes the activity.
        if (Globals.currentEmployeeId.equals("")) {
            SystemUser u = EmployeeDAL.getCurrentUserID();
            if (u != null)
                Globals.currentEmployeeId = String.valueOf(u.FKEmployeeID);
        }

        context = this;

        // An id saved by onSaveInstanceState wins over the one read above, so the filters keep the
        // same employee after re-creation.
        if (savedInstanceState != null && savedInstanceState.getString("UID") != null)
            Globals.currentEmployeeId = savedInstanceState.getString("UID");

        // The order matters: the date fields and button come before the filter listeners that use
        // them, and the list view is created before the state listener's deferred first refresh
        // reaches refreshList.
        initializeVariables();

        initializeFilters();

        initializeCustomerList();

        //Check Location Accuracy
        checkLocationAccuracy();
        // After the accuracy attempts, a further round of updates is started only if DistanceUtil
        // still reports no location.
        if (DistanceUtil.getCurrentLocation() == null) {
            startLocationUpdates();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("UID", Globals.currentEmployeeId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custlistmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.itemResume:
                // REORDER_TO_FRONT brings an existing CallActivity forward instead of stacking a
                // new one; the item is only visible when CallActivity.isActive.
                startActivity(new Intent(CustomerListActivity.this, CallActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.itemResume);
        // Recomputed each time the menu is prepared; onResume calls invalidateOptionsMenu so the
        // resume item follows CallActivity.isActive.
        item.setVisible(CallActivity.isActive);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an employee id the employee filters cannot be built, so the activity closes. The
        // rest of the method still runs in this pass.
        if (Utility.IsNullOrEmpty(Globals.currentEmployeeId))
            finish();
        invalidateOptionsMenu();
        // Reloading on every resume picks up changes made in screens opened from this list.
        refreshList();
    }

    @Override
    protected void onDestroy() {
        if (mLocationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Installs a fresh adapter, which resets the pager, then applies the filter on a background
     * task and updates the counter when done. Any exception thrown while starting is sent to
     * Crashlytics rather than crashing the screen.
     */
    private void refreshList() {
        try {
            customerList.setPager(
                    new CustomerListAdapter(this),
                    VW_CustomerList.class,
                    null, null, null);

            new AsyncTask<Void, Void, Void>() {

                protected void onPreExecute() {
                    //Show progress dialog
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(CustomerListActivity.this,
                                null, getString(R.string.please_wait));
                    }
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    Query query = constructQuery();
                    // A query with no clauses passes null, which applies no database filter, so
                    // every row is shown.
                    customerList.applyDBFilter(query.clauseCount() == 0 ? null : query.toString());
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    //Refresh counter
                    updateCounter();

                    //Dismiss progress dialog
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }

            }.execute();

            setMonthAndYearDateButton();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public void setMonthAndYearDateButton() {
    }

    /**
     * Sets the stored date to today, writes it on the button and enables the button. Used at
     * start-up and by the dialog's discard button.
     */
    private void resetDateSelection() {
        Calendar date = Calendar.getInstance();
        mYear = date.get(Calendar.YEAR);
        mMonth = date.get(Calendar.MONTH);
        mDay = date.get(Calendar.DAY_OF_MONTH);
        mPickDate.setText(DateUtil.formatUIDate(date));
        mPickDate.setEnabled(true);
    }

    /**
     * Writes the pager's totalCount into tvCount. runOnUiThread makes the call valid from any
     * thread.
     */
    private void updateCounter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControlUtil.setControlValue(CustomerListActivity.this, R.id.tvCount, customerList.getPager().totalCount);
            }
        });
    }


    /**
     * Builds a high-accuracy request with the intervals above, asks the settings client to check
     * it, and subscribes to updates only if fine or coarse location permission is granted. Without
     * permission it returns silently and never requests it.
     */
    public void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Callbacks are delivered on the calling thread's looper, here the main thread from
        // onCreate. Each result replaces MyApplication.userCurrentLocation.
        if (mLocationCallback == null) {
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    onLocationChanged(locationResult.getLastLocation());
                    MyApplication.userCurrentLocation = locationResult.getLastLocation();
                }
            };
        }
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());

        // If no fix is stored yet, asks for the last known location as a quicker first value.
        if (MyApplication.userCurrentLocation == null) {
            getLastLocation();
        }
    }

    public void onLocationChanged(Location location) {
        MyApplication.userCurrentLocation = location;
    }

    /**
     * Returns whatever MyApplication.userCurrentLocation holds when called. The success listener
     * updates the field later, once the provider answers, and a null answer leaves it unchanged.
     * Without permission it returns null.
     */
    public Location getLastLocation() {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            MyApplication.userCurrentLocation = location;
                            onLocationChanged(location);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
        return MyApplication.userCurrentLocation;
    }

    /**
     * Calls startLocationUpdates up to three times, stopping early once the stored location
     * reports an accuracy under 25 metres.
     */
    void checkLocationAccuracy() {
        for (int i = 0; i < 3; i++) {
            startLocationUpdates();
            if (MyApplication.userCurrentLocation != null && MyApplication.userCurrentLocation.getAccuracy() < 25) {
                break;
            }
        }

    }
}
