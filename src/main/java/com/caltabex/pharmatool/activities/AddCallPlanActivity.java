/*
 * Lets the user pick customers for one date and shift and turns each picked customer into a draft
 * call plan. onCreate reads the date and shift from the launching intent and derives the weekday
 * field. onStart builds the paged customer list and wires up the filter spinners and the search
 * box; each one stores its choice in a field and calls refreshList. refreshList folds all those
 * fields into one query and hands it to MyTask, which applies it to the list off the main thread
 * and then updates the counter. The submit menu item reloads the checked rows, saves one CallPlan
 * per customer and marks the day's plan as draft.
 */
package com.caltabex.pharmatool.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import com.caltabex.pharmatool.Adapters.EmployeeCustomersAdapter;
import com.caltabex.pharmatool.DAL.ApplicationFeatureDAL;
import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.ClassificationDAL;
import com.caltabex.pharmatool.DAL.EmployeeCustomersDAL;
import com.caltabex.pharmatool.DAL.Objects.ApplicationFeature;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.Classification;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.Frequency;
import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.SocialStyle;
import com.caltabex.pharmatool.DAL.Objects.Speciality;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_ActiveEmployeeCustomers;
import com.caltabex.pharmatool.DAL.SocialStyleDAL;
import com.caltabex.pharmatool.DAL.SpecialityDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.dialogs.AreaFilterDialog;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.SpinnerUtil;
import com.caltabex.pharmatool.views.EntListView;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class AddCallPlanActivity extends BaseActivity {

    private Shift chosenShift;
    private Date currentDate;
    private ArrayList<EmployeeCustomers> chosenEmployeeCustomers;
    /**
     * Null means no area filter, and refreshList then shows the all-areas label instead of an area
     * name.
     */
    public GeographicalArea currentArea = null;
    /**
     * Spinner position: 0 passes no coverage filter, 1 passes true and any other position passes
     * false to the query.
     */
    private int chosenCoverage = 0;
    /**
     * Spinner position with the same mapping as chosenCoverage: 0 gives null, 1 gives true, others
     * give false.
     */
    private int chosenFrequency = 0;
    private Speciality chosenSpeciality = null;
    private String custNameFilter = "";
    private EmployeeCustomersAdapter customersAdapter;
    private EntListView employeeCustomersListView;
    /**
     * Spinner position; refreshList passes it minus one, so position 0 reaches the query as -1.
     */
    private int customerType;
    /**
     * Entry of DoctorClinic.days for the weekday of the plan date, set once in onCreate.
     */
    private String workingField;
    /**
     * Spinner position passed unchanged to the query; 0 is also the starting value that the
     * listener guard compares against.
     */
    private int workingStatus = 0;
    private Classification chosenClassification;
    private SocialStyle chosenSocialStyle = null;
    /**
     * Null means the first spinner entry is selected and no frequency-count filter is applied.
     */
    private Frequency frequencyFilterSelection = null;

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_call_plan);

        employeeCustomersListView = (EntListView) findViewById(R.id.lvCustomers);
        chosenEmployeeCustomers = new ArrayList<>();

        currentDate = (Date) getIntent().getSerializableExtra("CurrentDate");
        chosenShift = (Shift) getIntent().getSerializableExtra("Shift");

        ControlUtil.setControlValue(this, R.id.shiftTextView, getString(R.string.all_areas));

        Calendar cal = DateUtil.toCal(currentDate);
        if (cal != null) {
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one
            // indexes DoctorClinic.days from 0; a Monday gives 2 and so index 1.
            workingField = DoctorClinic.days[cal.get(Calendar.DAY_OF_WEEK) - 1];
        } else {
            // The weekday filter and every call time depend on the date, so without one the screen
            // reports an error and closes.
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_call_plan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base activity consumes never reach the switch below.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menu_area:
                new AreaFilterDialog().show(getFragmentManager(), AreaFilterDialog.class.getSimpleName());
                break;

            case R.id.menu_submit:
                // The chosen list is rebuilt from the adapter's checked IDs on every submit, so it
                // matches the checks as they are now.
                getSelectedRows();


                if (chosenEmployeeCustomers.size() > 0) {
                    boolean isSuccess = true;
                    // A failed save does not stop the loop; the remaining customers are still
                    // saved, and only the final message reports the failure.
                    for (EmployeeCustomers c : chosenEmployeeCustomers) {
                        CallPlan p = createCallPlan(c);
                        if (!p.save()) {
                            isSuccess = false;
                        }
                    }

                    // Runs whether or not every save succeeded, so the date is marked as draft
                    // even after a partial save.
                    CallPlanDAL.setCallPlanStatus(DateUtil.toCal(currentDate), CallBusiness.CallPlanStatus.Draft);

                    if (isSuccess) {
                        Toast.makeText(getBaseContext(), R.string.saved_successfully, Toast.LENGTH_LONG).show();
                        // RESULT_OK is set only when every plan saved; after any failure the
                        // screen stays open with the selection intact.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), R.string.failed_to_save, Toast.LENGTH_LONG).show();
                    }

                    break;
                } else {
                    Toast.makeText(getBaseContext(), R.string.at_least_one_customer_must_be_selected, Toast.LENGTH_LONG).show();
                }
        }

        // True is returned for every item, whether or not the switch handled it.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each time the menu is prepared the area filter item is shown and the submit item is
        // retitled as save.
        MenuItem save = menu.findItem(R.id.menu_area);
        save.setVisible(true);
        MenuItem savedItem = menu.findItem(R.id.menu_submit);
        savedItem.setTitle(R.string.save);
        return true;
    }

    @Override
    protected void onStart() {
        // Runs on every start, so coming back to the screen builds a fresh adapter and pager and
        // rewires every listener; initList comes first so the pager exists when spinner callbacks
        // start a refresh.
        super.onStart();
        initList();
        initSpinners();
    }
    //endregion

    private void getSelectedRows() {
        // Checked IDs are joined into an SQL IN clause; checked IDs 4 and 9 give
        // "EmployeeCustomerID in (4,9)", and the matching rows replace chosenEmployeeCustomers.
        String inClause = TextUtils.join(",", customersAdapter.getCheckedItems());
        chosenEmployeeCustomers = new VW_ActiveEmployeeCustomers().loadByQuery(String.format("EmployeeCustomerID in (%s)", inClause));
    }

    public void refreshList() {
        // Unset filters pass null: speciality, classification, frequency count and social style
        // pass their ID or null, customerType is shifted down by one, and coverage and frequency
        // map position 0 to null, 1 to true and others to false; with coverage at position 2 the
        // query receives false.
        String query = EmployeeCustomersDAL.constCustomerQuery(chosenShift, currentDate, workingField, workingStatus, currentArea, customerType - 1, custNameFilter, chosenSpeciality == null ? null : chosenSpeciality.SpecialityID, chosenCoverage == 0 ? null : chosenCoverage == 1, chosenFrequency == 0 ? null : chosenFrequency == 1, chosenClassification == null ? null : chosenClassification.ClassificationID, frequencyFilterSelection == null ? null : frequencyFilterSelection.frequency, chosenSocialStyle == null ? null : chosenSocialStyle.SocialStyleId);
        // The label follows the current area filter, falling back to the all-areas text when none
        // is set.
        ControlUtil.setControlValue(this, R.id.shiftTextView, MessageFormat.format("{0}", currentArea == null ? getString(R.string.all_areas) : currentArea.GeographicalAreaName));
        // Each call starts a new task with its own progress dialog, so rapid filter changes run
        // several queries.
        new MyTask(this).execute(query);
    }

    private void initList() {
        customersAdapter = new EmployeeCustomersAdapter(this, currentDate);
        // The pager starts from the base query for this shift and date, sorted by CustomerName,
        // without loading at once; the first filtered refresh supplies the rows.
        employeeCustomersListView.setLoadImmediately(false);
        employeeCustomersListView.setPager(customersAdapter, VW_ActiveEmployeeCustomers.class, EmployeeCustomersDAL.getBaseCustomerQuery(chosenShift, currentDate), null, "CustomerName");
    }

    private CallPlan createCallPlan(EmployeeCustomers customer) {
        CallPlan callPlan = new CallPlan();
        // Start and end times come from the shift reloaded by its key, not from the intent extra;
        // only its ID is taken from the extra.
        Shift shift = (Shift) new Shift().loadByPrimaryKey2(chosenShift.ShiftID);

        // A random UUID string serves as the plan ID, so no server round trip is needed to create
        // one.
        callPlan.CallPlanID = UUID.randomUUID().toString();
        callPlan.FKDoctorID = customer.FKDoctorID;
        callPlan.CallDate = currentDate;
        callPlan.DateAdded = new Date();
        // parseInt throws NumberFormatException if currentEmployeeId is not a decimal integer; the
        // adder comes from Globals while the assignee comes from SystemUserDAL.
        callPlan.FKAddedByID = Integer.parseInt(Globals.currentEmployeeId);
        callPlan.FKPlanAssignedToID = SystemUserDAL.getEmployeeID();
        callPlan.FKOrganizationID = customer.FKOrganizationID;

        // The clinic is copied only for customers that have a doctor ID.
        if (customer.FKDoctorID != null) {
            callPlan.FKDoctorClinic = customer.FKDoctorClinicID;
        }
        callPlan.FKShiftID = chosenShift.ShiftID;
        // Each time combines the plan date with the shift's time of day, so a shift starting in
        // the morning gives a start timestamp on that same calendar date.
        callPlan.StartTime = DateUtil.getCal(currentDate, shift.StartTime).getTime();
        callPlan.EndTime = DateUtil.getCal(currentDate, shift.EndTime).getTime();

        // Every plan is created as a normal (non-spot) call in draft status with ROWSTATE 1.
        callPlan.IsSpotCall = PharmaConstants.MangerCallTypes.Normal.code;
        callPlan.ROWSTATE = 1;

        callPlan.Status = CallBusiness.CallPlanStatus.Draft.code;

        return callPlan;
    }

    //region init Spinners
    private void initSpinners() {
        // Each prepare method attaches a listener, so refreshes can start as the spinners report
        // their initial selections.
        prepareCoverageSpinner();
        prepareFrequencySpinner();
        prepareSpecialitySpinner();
        prepareWorkingStatusSpinner();
        prepareSocialStyleSpinner();
        prepareCustomerTypeSpinner();
        prepareClassificationSpinner();
        prepareFrequencyCountSpinner();
        prepareSearchView();
    }

    private void prepareSocialStyleSpinner() {
        Spinner socialStyleSpinner = (Spinner) this.findViewById(R.id.SocialStyleSpinner);
        // The spinner is shown only when the social style feature is active, but its data is
        // loaded either way.
        if (ApplicationFeatureDAL.isActive(ApplicationFeature.FeatureType.SocialStyleFilter)) {
            socialStyleSpinner.setVisibility(View.VISIBLE);
        } else {
            socialStyleSpinner.setVisibility(View.GONE);
        }

        try {
            SmartList<SocialStyle> socialStyles = SocialStyleDAL.getSocialStyles();
            // A null or empty list leaves the spinner without items from this method, though the
            // listener is still attached.
            if (socialStyles != null && socialStyles.size() > 0) {
                SpinnerUtil.initSimpleSpinner(socialStyleSpinner, socialStyles);
            }

            socialStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    chosenSocialStyle = (SocialStyle) parent.getItemAtPosition(position);
                    // The entry with ID -1 stands for all styles and is stored as null so no
                    // filter is passed; with no guard here, the first reported selection already
                    // triggers a refresh.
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
            // Any failure while loading or wiring the styles hides the spinner rather than failing
            // the screen.
            socialStyleSpinner.setVisibility(View.GONE);
        }
    }

    private void prepareFrequencyCountSpinner() {
        Spinner freqFilterSpinner = (Spinner) this.findViewById(R.id.FrequencyFilterCount);
        SmartList<Frequency> frequencies = ClassificationDAL.getCustomerFrequencies();
        SpinnerUtil.initSimpleSpinner(freqFilterSpinner, frequencies);
        freqFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the refresh when the first entry is reported while no filter is set;
                // otherwise position 0 clears the filter and any other position selects that
                // frequency.
                if (frequencyFilterSelection == null && position == 0) {
                    return;
                }
                frequencyFilterSelection = position == 0 ? null : (Frequency) parent.getItemAtPosition(position);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void prepareCustomerTypeSpinner() {
        Spinner customerTypeSpinner = (Spinner) this.findViewById(R.id.CustomerTypeSpinner);
        customerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Avoids a refresh when position 0 is reported while the type is still at its
                // default.
                if (position == 0 && customerType == 0) {
                    return;
                }
                customerType = position;
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void prepareCoverageSpinner() {
        Spinner coverageSpinner = (Spinner) this.findViewById(R.id.CoverageSpinner);
        // Position 2 is set before the listener is attached; when that selection is reported the
        // guard does not apply, so chosenCoverage becomes 2 and the query receives false.
        coverageSpinner.setSelection(2);
        coverageSpinner
            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0 && chosenCoverage == 0) {
                        return;
                    }
                    chosenCoverage = position;
                    if (firstRefresh) {
                        firstRefresh = false;
                    }
                    refreshList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
    }

    private void prepareClassificationSpinner() {
        Spinner classificationSpinner = (Spinner) this.findViewById(R.id.ClassificationSpinner);
        SpinnerUtil.initSimpleSpinner(classificationSpinner, ClassificationDAL.getSpinnerList());
        classificationSpinner
            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The guard skips an initial report of position 0; afterwards the entry with
                    // ID -1 means all classifications and is stored as null.
                    if (position == 0 && chosenClassification == null) {
                        return;
                    }
                    chosenClassification = (Classification) parent.getItemAtPosition(position);
                    if (chosenClassification.ClassificationID == -1) {
                        chosenClassification = null;
                    }
                    refreshList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
    }

    private void prepareFrequencySpinner() {
        Spinner frequencySpinner = (Spinner) this.findViewById(R.id.FrequencySpinner);
        // Starts at position 2 like coverage, so the first reported selection sets chosenFrequency
        // to 2 and the query receives false.
        frequencySpinner.setSelection(2);
        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && chosenFrequency == 0) {
                    return;
                }
                chosenFrequency = position;
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void prepareSearchView() {
        SearchView search = (SearchView) this.findViewById(R.id.svCustName);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The filter changes only on submit; typing alone stores nothing, because
                // onQueryTextChange returns false and leaves the default handling.
                custNameFilter = query;
                refreshList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search clears the name filter and reloads, and returning false lets
                // the SearchView carry out its default close.
                custNameFilter = "";
                refreshList();
                return false;
            }
        });

        search.setMaxWidth(search.getMeasuredWidth());
    }

    private void prepareSpecialitySpinner() {
        Spinner specSpinner = (Spinner) AddCallPlanActivity.this.findViewById(R.id.SpecialitySpinner);
        // The adapter shows the speciality list with the platform's spinner layouts; the listener
        // is attached before the adapter is set.
        ArrayAdapter<Speciality> adapter = new ArrayAdapter<Speciality>(this, android.R.layout.simple_spinner_item, SpecialityDAL.getAllSpecialities());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        specSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && chosenSpeciality == null) {
                    return;
                }
                chosenSpeciality = (Speciality) parent.getItemAtPosition(position);
                // The entry with ID -1 means all specialities and is stored as null, so no
                // speciality ID is passed.
                if (chosenSpeciality.SpecialityID == -1) {
                    chosenSpeciality = null;
                }
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        specSpinner.setAdapter(adapter);
    }

    private void prepareWorkingStatusSpinner() {
        Spinner workingSpinner = (Spinner) this.findViewById(R.id.WorkingSpinner);

        // The working spinner is shown only when the social style feature is off, the reverse of
        // the social style spinner.
        if (ApplicationFeatureDAL.isActive(ApplicationFeature.FeatureType.SocialStyleFilter)) {
            workingSpinner.setVisibility(View.GONE);
        } else {
            workingSpinner.setVisibility(View.VISIBLE);
        }

        workingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && workingStatus == 0) {
                    return;
                }
                workingStatus = position;
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    //endregion

    //region  Counters
    private void updateCounter() {
        // The view must be updated on the main thread; totalCount is read from the pager filled by
        // the last applied filter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControlUtil.setControlValue(AddCallPlanActivity.this, R.id.tvCount, employeeCustomersListView.getPager().totalCount);
            }
        });
    }
    //endregion

    //region Background task
    private class MyTask extends AsyncTask<String, Void, Void> {
        /**
         * A dialog is created with each task, so every refresh shows and dismisses its own.
         */
        final ProgressDialog dialog = new ProgressDialog(AddCallPlanActivity.this);
        private WeakReference<AddCallPlanActivity> activityReference;

        MyTask(AddCallPlanActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.please_wait));
            dialog.show();
        }

        @Override
        protected Void doInBackground(String... param) {
            String query = param[0];
            // The list view applies the query, ordered by CustomerName, on the background thread
            // so the database work stays off the main thread.
            employeeCustomersListView.applyDBFilter(query, null, "CustomerName");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread; the counter is updated before the progress
            // dialog is dismissed.
            updateUI();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
    //endregion

    //region Methods for fragments
    private void updateUI() {
        updateCounter();
    }
    //endregion

    private boolean firstRefresh = true;
}
