/*
 * Shows a doctor's or organization's details as side tabs and starts a visit (a Call record) for
 * that customer. The launching intent decides which customer it is: a DoctorClinicID extra makes
 * it a doctor, otherwise the OrganizationID extra is used, and each side tab swaps a fragment into
 * the main container. Starting a visit runs a chain of steps (clock and assignment checks, an
 * optional spot/coaching choice, plan lookup, then a GPS range check) before a Call is built and
 * passed to CallActivity; organizations with doctors first go through a doctor-picking screen. A
 * dialog that pauses the chain records its stage in startCallStatues, so handleYesBtn can resume
 * at the matching step. Device location flows from a fused-provider callback into
 * MyApplication.userCurrentLocation, which the range check reads.
 */
package com.caltabex.pharmatool.customerdetails;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.caltabex.pharmatool.Adapters.CustomArrayAddapterTextAndImage;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.CoachPlanDal;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SimpleSyncingActivity;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.OrganizationBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorAboutFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorClinicsFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorCustomerComments;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorCustomerObjectives;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorCustomerRequests;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsCallFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsEventsFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsGiveawaysFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsPrescriptionFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsSurveyFragment;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.OrganizationDetailsCallFragment;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizatioCustomerComments;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizatioCustomerObjectives;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizatioCustomerRequests;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationBranchFragment;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationDetailsSurveyFragment;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationGiveAwaysFragment;
import com.caltabex.pharmatool.customerdetails.fragments.organization.OrganizationPrescriptionLevelFragment;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.dialogActivities.PharmacyCall;
import com.caltabex.pharmatool.fragments.OrganizationAboutFragment;
import com.caltabex.pharmatool.util.DialogCreator;
import com.caltabex.pharmatool.util.DialogsCreatorListener;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.ListViewUtil;
import com.caltabex.pharmatool.util.androidOsVersionUtil;
import com.caltabex.pharmatool.util.network.IPAddress;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements DialogsCreatorListener so the yes/ok buttons of the DialogCreator dialogs raised
 * during the start-visit chain come back to handleYesBtn and HandleOkBtn.
 */
public class CustomerDetailsActivity extends SimpleSyncingActivity implements DialogsCreatorListener {

    private static final int CLINIC_VISIT = 0;
    private static final int ORGANIZATION_VISIT = 1;
    private static final int PHARMACY_VISIT = 2;

    private String[] sideTabNames;
    /**
     * Launching intent, set in onCreate before anything reads it. Every customer lookup below
     * reads its extras again rather than caching the ids.
     */
    private Intent mIntent;
    private Context context;
    /**
     * The visit being started. initCall builds it, and it is passed to CallActivity either
     * directly or after the doctor picker returns in onActivityResult.
     */
    private Call currentCall;
    /**
     * Filled from the PeriodID extra, or -1 when absent. The assignment check uses the database's
     * current period, not this value.
     */
    private Integer periodID;
    private Integer employeeID;
    private Doctor doctor;
    private Organization organization;
    /**
     * organization and doctorClinic are loaded in onCreate by customerHasVisitNotEnded and are
     * later read by the assignment check, plan lookups and range check, so that call must keep
     * running first.
     */
    private DoctorClinic doctorClinic;
    private CallPlan callPlan;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    private long UPDATE_INTERVAL = 10 * 1000;
    private long FASTEST_INTERVAL = 2000;
    private CallPlan callPlanSpot;
    /**
     * True when CallBusiness reports the passed employee as one whose visits are spot or coaching
     * calls. initCall then copies isSpotCall and that employee id into the Call.
     */
    private boolean coachOrSpotCall;

    private CoachPlan coachPlan;
    /**
     * Range-check outcome, set in startCallAfterCallPlan. initCall stores its ordinal, so it must
     * be set before initCall runs.
     */
    private DistanceUtil.LocationCalcResult locationResult;
    /**
     * Stage that the last paused dialog belongs to. handleYesBtn switches on it to decide where to
     * resume.
     */
    private CallBusiness.StartCallStatues startCallStatues;
    private Call prevCall;


    /**
     * Doctor mode depends only on whether the DoctorClinicID extra exists, not on its value.
     */
    private boolean custIsDoctor() {
        return mIntent.hasExtra("DoctorClinicID");
    }

    private Doctor getDoctor() {
        // A missing extra passes -1 to the lookup. startCallAfterGeoChecking treats a null doctor
        // as an organization visit.
        return DoctorDAL.getDoctorByDoctorClinc(mIntent.getIntExtra("DoctorClinicID", -1));
    }


    public DoctorClinic getDoctorClinic() {
        return DoctorClinicDAL.getDoctorClinicByID(mIntent.getIntExtra("DoctorClinicID", -1));
    }

    private Organization getOrganization() {
        return OrganizationDAL.getOrganizationByOrganizationID(mIntent.getIntExtra("OrganizationID", -1));
    }

    /**
     * Builds the Call that CallActivity receives. Status starts as Cancelled, and
     * Globals.currentEmployeeId must hold a numeric id, which onCreate fills from the current user
     * when it is empty. The doctor and organization parameters are not read here.
     */
    private void initCall(Doctor doctor, Organization organization) {
        currentCall = new Call();
        currentCall.FKEmployeeID = Integer.parseInt(Globals.currentEmployeeId);
        currentCall.FKAddedByID = SystemUserDAL.getSystemUserByEmployeeId(currentCall.FKEmployeeID).UserID;
        currentCall.Status = CallBusiness.CallStatus.Cancelled.code;
        currentCall.FKPeriodID = PeriodDAL.getCurrentPeriod().PeriodID;
        currentCall.PlatformType = 2;
        currentCall.BuildNumber = getResources().getString(R.string.VersionBuildNumber);
        currentCall.PlatformDescription = androidOsVersionUtil.getAndroidVersion() + "  " + androidOsVersionUtil.getDeviceName();
        currentCall.IPAddress = IPAddress.getIPAddress(true);
        // Stores the enum ordinal, so the saved number depends on the declaration order of
        // LocationCalcResult, and reordering that enum changes what stored rows mean.
        currentCall.LocationStatus = locationResult.ordinal();

        // A manager visit takes the type chosen in the visit-type dialog and records the visited
        // employee. Any other visit is always stored as Normal, whatever isSpotCall holds.
        if (coachOrSpotCall) {
            currentCall.IsSpotCall = isSpotCall;
            currentCall.FKSpotEmployeeID = employeeID;
        } else {
            currentCall.IsSpotCall = PharmaConstants.MangerCallTypes.Normal.code;
        }
        if (currentCall.LocationStatus.intValue() ==DistanceUtil.LocationCalcResult.RepError.ordinal()) { // error in calc
            // MessageFormat treats a doubled single quote as a literal quote, so the pattern wraps
            // the error text in single quotes.
            currentCall.LocationStatusError = MessageFormat.format("''{0}''" ,getResources().getString(R.string.dist_calc_error));
        }
        initCallDate();
        // The plan link depends on the call type: coaching calls link to a coach plan, spot calls
        // to a spot plan, and everything else (including a null type) to the ordinary call plan.
        if(currentCall.IsSpotCall !=null && currentCall.IsSpotCall.equals(PharmaConstants.MangerCallTypes.CoachingCall.code))
            initCoachPlanID();
        else if(currentCall.IsSpotCall !=null && currentCall.IsSpotCall.equals(PharmaConstants.MangerCallTypes.SpotCall.code))
            initSpotPlanID();
        else
            initCallPlanID();
    }

    /**
     * The call date, added date and start time all come from separate Date objects, so they may
     * differ by a few milliseconds. The end time is left unset.
     */
    private void initCallDate() {
        currentCall.CallDate = new Date();
        currentCall.DateAdded = new Date();
        currentCall.StartTime = new Date();
    }

    private void initCallPlanID() {
        // The visit counts as planned only when a plan was found and it is not Rejected. Otherwise
        // FK_CallPlanID is left unset.
        if (callPlan != null && callPlan.Status != CallBusiness.CallPlanStatus.Rejected.code) {
            currentCall.FK_CallPlanID = callPlan.CallPlanID;
            currentCall.IsPlanned = true;
        } else {
            currentCall.IsPlanned = false;
        }
    }

    private void initCoachPlanID() {
        if (coachPlan != null && coachPlan.Status != CallBusiness.CallPlanStatus.Rejected.code) {
            Log.i("CoachPlanID",coachPlan.CoachPlanID);
            currentCall.FK_CoachPlanID = coachPlan.CoachPlanID;
            currentCall.IsPlanned = true;
        } else {
            currentCall.IsPlanned = false;
        }
    }

    private void initSpotPlanID() {
        if (callPlanSpot != null && callPlanSpot.Status != CallBusiness.CallPlanStatus.Rejected.code) {
            Log.i("callPlanSpot",callPlanSpot.CallPlanID);
            currentCall.FK_CallPlanID = callPlanSpot.CallPlanID;
            currentCall.IsPlanned = true;
        } else {
            currentCall.IsPlanned = false;
        }
    }


    /**
     * The side list picks the doctor or organization tab set once, in onCreate. Each set uses its
     * own ListView, and only that one is made visible.
     */
    private void initializeSideTabs() throws InstantiationException, IllegalAccessException {

        if (custIsDoctor()) {
            initDoctorTabs();
        } else {
            initOrganizationTabs();
        }
    }

    /**
     * Index-aligned with the doctorTabsIndicators names and the icon array in initDoctorTabs (ten
     * entries each). A clicked row position selects the fragment class here, so the three must
     * stay in the same order and length.
     */
    private final Class<?>[] doctorFragmentArr = {
            DoctorAboutFragment.class,
            DoctorClinicsFragment.class,
            DoctorDetailsCallFragment.class,
            DoctorDetailsPrescriptionFragment.class,
            DoctorDetailsGiveawaysFragment.class,
            DoctorDetailsEventsFragment.class,
            DoctorDetailsSurveyFragment.class,
            DoctorCustomerRequests.class,
            DoctorCustomerComments.class,
            DoctorCustomerObjectives.class
    };

    private void initDoctorTabs() {

        final ListView indicatorsListView = findViewById(R.id.sideTabs);
        indicatorsListView.setVisibility(View.VISIBLE);
        sideTabNames = getResources().getStringArray(R.array.doctorTabsIndicators);
        CustomArrayAddapterTextAndImage adapter = new CustomArrayAddapterTextAndImage(this, sideTabNames, new int[]{R.drawable.info, R.drawable.accounts_black, R.drawable.visits_doctor_black, R.drawable.prescription_black,
                R.drawable.giveways_black, R.drawable.events_black, R.drawable.surveys_black , R.drawable.customer_req, R.drawable.comments_black, R.drawable.objective_black});
        indicatorsListView.setAdapter(adapter);

        indicatorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each click builds a new fragment and replaces whatever is in mainContainer.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> fragmentClass;
                if (custIsDoctor()) {
                    fragmentClass = doctorFragmentArr[position];
                } else {
                    fragmentClass = organizationFragmentArr[position];
                }

                android.app.FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                try {
                    // Doctor fragments must have a public constructor taking a Doctor, and
                    // organization fragments a no-argument constructor. If reflection fails, the
                    // error is printed and the empty transaction still commits, so the previous
                    // tab stays on screen.
                    Fragment newFragment = (custIsDoctor() ? (Fragment) fragmentClass.getConstructor(Doctor.class).newInstance(getDoctor()) : (Fragment) fragmentClass.newInstance());
                    fragmentTransaction
                            .replace(R.id.mainContainer, newFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragmentTransaction.commit();
            }
        });
        // Triggers the first row so the About tab loads without a user tap.
        ListViewUtil.clickFirstRow(indicatorsListView);
    }

    /**
     * Index-aligned with organizationTabsIndicators and the nine icons in initOrganizationTabs.
     * Adding a tab means adding to all three in the same position.
     */
    private final Class<?>[] organizationFragmentArr = {
            OrganizationAboutFragment.class,
            OrganizationBranchFragment.class,
            OrganizationDetailsCallFragment.class,
            OrganizationPrescriptionLevelFragment.class,
            OrganizationGiveAwaysFragment.class,
            OrganizationDetailsSurveyFragment.class,
            OrganizatioCustomerRequests.class,
            OrganizatioCustomerComments.class,
            OrganizatioCustomerObjectives.class,
    };

    private void initOrganizationTabs() throws InstantiationException, IllegalAccessException {
        final ListView organizationIndicatorsListView = findViewById(R.id.sideOrgTabs);
        organizationIndicatorsListView.setVisibility(View.VISIBLE);
        sideTabNames = getResources().getStringArray(R.array.organizationTabsIndicators);
        CustomArrayAddapterTextAndImage organizationAdapter = new CustomArrayAddapterTextAndImage(this, sideTabNames, new int[]{R.drawable.info, R.drawable.doctors_black, R.drawable.visit_org,
                R.drawable.prescription_black, R.drawable.giveways_black, R.drawable.surveys_black, R.drawable.customer_req, R.drawable.comments_black, R.drawable.objective_black});
        organizationIndicatorsListView.setAdapter(organizationAdapter);

        organizationIndicatorsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Same dispatch as the doctor list. In organization mode custIsDoctor is false, so the
            // organization array and its no-argument constructors are used.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> fragmentClass;
                if (custIsDoctor()) {
                    fragmentClass = doctorFragmentArr[position];
                } else {
                    fragmentClass = organizationFragmentArr[position];
                }

                android.app.FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                try {
                    Fragment newFragment = (custIsDoctor() ? (Fragment) fragmentClass.getConstructor(Doctor.class).newInstance(getDoctor()) : (Fragment) fragmentClass.newInstance());
                    fragmentTransaction.replace(R.id.mainContainer, newFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragmentTransaction.commit();
            }
        });
        ListViewUtil.clickFirstRow(organizationIndicatorsListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the doctor picker started by startOrganizationCall(Organization). A
        // cancel leaves no call started, and currentCall is the one initCall built before the
        // picker opened.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Organization org = getOrganization();
                // The picker must return an ArrayList of Doctor under the Doctors extra. That list
                // becomes CallDoctors for CallActivity.
                ArrayList<Doctor> doctors = (ArrayList<Doctor>) data.getSerializableExtra("Doctors");
                startOrganizationCall(currentCall, org, doctors);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.adjustLanguage(this);
        setContentView(R.layout.activity_customer_details);
        // Recovers the employee id from the stored current user when the global is empty, because
        // initCall parses it. If no user is found, the global stays empty.
        if (Globals.currentEmployeeId.equals("")){
            SystemUser user = EmployeeDAL.getCurrentUserID();
            if (user!=null)
                Globals.currentEmployeeId = String.valueOf(user.FKEmployeeID);
            }
        context = this;
        mIntent = getIntent();
        // The update is not filtered by customer: it closes every call row with no end time by
        // setting its end time to its start time. ROW_STATE becomes 2 unless it is already 1, so a
        // row marked 1 keeps that value.
        if (customerHasVisitNotEnded()) {
            DBAdapter.getDatabase().execSQL("update call set endtime = starttime,ROW_STATE = case when ROW_STATE <> 1 then  2 else 1 end  where endtime is null");
        }

        try {
            initializeSideTabs();
        } catch (InstantiationException | IllegalAccessException e1) {
            e1.printStackTrace();
        }
        setActivityTitle();
        // Registers location updates early so a fix may already be stored by the time the user
        // starts a visit.
        checkLocationAccuracy();
        if(DistanceUtil.getCurrentLocation() == null)
            startLocationUpdates();
    }

    /**
     * Also loads the organization and doctorClinic fields that the start-visit chain relies on, so
     * it is called for its side effects as well as its result.
     */
    private boolean customerHasVisitNotEnded() {
        organization = getOrganization();
        doctorClinic =  getDoctorClinic();
        prevCall = CallDAL.getNotEndedCall(organization, doctorClinic);
        return prevCall != null;
    }

    /**
     * Calls startLocationUpdates up to three times and stops early once the shared location
     * reports an accuracy under 25 metres. Fixes arrive through callbacks, so the stored value may
     * not change between passes.
     */
    void checkLocationAccuracy() {
        for (int i = 0; i < 3; i++) {
            startLocationUpdates();
            if (MyApplication.userCurrentLocation != null && MyApplication .userCurrentLocation.getAccuracy()< 25) {
                break;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (super.onOptionsItemSelected(item))
            return true;
        // Home closes the screen. Add Call starts a visit straight away, while Start first needs a
        // location permission. If neither fine nor coarse location is granted, it only asks for
        // them with request code 100, and the user must tap Start again after granting.
        switch (item.getItemId()) {
            case android.R.id.home:// home
                finish();
                return true;


            case R.id.itemAddCall:
                // The flag is a global on MyApplication and tells later screens whether this visit
                // was added by hand or started normally.
                MyApplication.isAddCustomCall=true;
                startCall();
                return true;
            case R.id.itemStart:
                MyApplication.isAddCustomCall=false;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                } else {

                    startLocationUpdates();
                    startCall();
                }
                return true;

            default:
                return false;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Both start actions are always shown for either customer type. onResume calls
        // invalidateOptionsMenu so this runs again on every return.
        MenuItem add = menu.findItem(R.id.itemStart);
        add.setVisible(true);
        menu.findItem(R.id.itemAddCall).setVisible(true);
        return true;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, the first tab of whichever list matches the customer type is triggered
        // again so the detail pane is rebuilt.
        if (savedInstanceState != null) {
            if (custIsDoctor())
                ListViewUtil.clickFirstRow((ListView) findViewById(R.id.sideTabs));
            else
                ListViewUtil.clickFirstRow((ListView) findViewById(R.id.sideOrgTabs));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // All requests share one callback object, and a fused-provider request made again with the
        // same callback replaces the earlier one, so this single removal stops them.
        if (mLocationCallback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }

    private boolean orgMustHaveBranches(Organization organization) {
        OrganizationBusiness.OrgTypeEnum orgType = OrganizationBusiness.OrgTypeEnum.orgToEnum(organization);
        return orgType == OrganizationBusiness.OrgTypeEnum.HOSPITALS || orgType == OrganizationBusiness.OrgTypeEnum.CONTRACTORS;
    }


    /**
     * Appends the customer's name in brackets, for example "Title [DoctorName]". When there is no
     * doctor, it uses the organization name. Any failure is printed and the title stays as it was.
     */
    private void setActivityTitle() {
        Doctor selectedDoctor = getDoctor();
        try {
            setTitle(MessageFormat.format("{0} [{1}]", getTitle(),
                    (selectedDoctor != null ? selectedDoctor.DoctorName : getOrganization().OrganizationName)));
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showFragment(Fragment fragmentArr[], int index) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentArr) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.show(fragmentArr[index]).commit();

    }

    boolean isProceedWithoutDept = false;
    /**
     * First stage of the start-visit chain. Each stage either stops with a message, pauses on a
     * dialog that handleYesBtn can resume, or calls the next stage. Exceptions thrown along the
     * synchronous path are shown as a toast.
     */
    private void startCall() {
        try{
            if(MyApplication.setting!=null && MyApplication.setting.LastSyncDate!=null) {
                // A device clock earlier than the last sync time blocks the visit, so visit
                // timestamps are never older than data already synced.
                if (new Date().getTime() < MyApplication.setting.LastSyncDate.getTime()) {
                    Toast.makeText(this, R.string.incorrect_time_settings, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        doctor = getDoctor();
        periodID = getPeriod();
        employeeID = getEmployeeIDPassed();
        // The customer must be assigned for the database's current period. employeeID is the
        // passed EmployeeID extra, or -1 when the intent has none.
        boolean flag = CallBusiness.CustomerIsAssign(doctorClinic, organization, PeriodDAL.getCurrentPeriod().PeriodID, employeeID);
        if(!flag) {
            this.startCallStatues = CallBusiness.StartCallStatues.STOP;
            new DialogCreator(getActivity(), "Period validation", "You cannot start visit for a customer not assigned in current period", R.drawable.location_not_detected, 1);
            return;
        }
            coachOrSpotCall = CallBusiness.isSpotOrCheckCall(employeeID);
        // For a manager visit, the type is chosen in a dialog and the chain continues from its OK
        // button. Cancel ends the chain without starting anything.
        if (coachOrSpotCall) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Select Visit Type");
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.visit_type_dialog, null);
            final RadioButton spotVisitRB = view.findViewById(R.id.spotVisit);
            final RadioButton coachingVisitRB = view.findViewById(R.id.coachVisit);
            alertDialog.setView(view);
            alertDialog.setPositiveButton("Ok", null);
            alertDialog.setNegativeButton(R.string.cancel, null);
            final AlertDialog dialog = alertDialog.create();


            // The positive button is wired after showing so the dialog stays open until a type is chosen
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!spotVisitRB.isChecked() && !coachingVisitRB.isChecked()) {
                                Toast.makeText(getActivity(), "select visit type", Toast.LENGTH_LONG).show();

                            } else {
                                // Spot takes priority if both buttons were somehow checked. The
                                // chosen code stays in isSpotCall for later starts made from this
                                // screen.
                                if (spotVisitRB.isChecked()) {
                                    isSpotCall = CallBusiness.MangerCallTypes.SpotCall.code;
                                } else {
                                    isSpotCall = CallBusiness.MangerCallTypes.CoachingCall.code;
                                }
                                startCallAfterSpotCall();
                                dialog.dismiss();

                            }
                        }
                    });

                }
            });
            dialog.show();
            // Set after show() returns, since the chain waits on the user's choice.
            this.startCallStatues = CallBusiness.StartCallStatues.SPOTCALL;
        } else startCallAfterSpotCall();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    private void startCallAfterSpotCall() {
        // Only the plan that matches the current type is loaded. The other plan fields keep
        // whatever they held before.
        if(isSpotCall != null && isSpotCall.equals(PharmaConstants.MangerCallTypes.Normal.code))
            callPlan = CallPlanDAL.getPlanOfDateNotRejected(organization, doctorClinic);
        if(isSpotCall != null && isSpotCall.equals(PharmaConstants.MangerCallTypes.CoachingCall.code))
            coachPlan = CoachPlanDal.getPlanOfDateNotRejected(employeeID);
        if(isSpotCall != null && isSpotCall.equals(PharmaConstants.MangerCallTypes.SpotCall.code))
            callPlanSpot = CallPlanDAL.getPlanSpotOfDateNotRejected(organization, doctorClinic, employeeID);
        startCallAfterCallPlan();
    }

    /**
     * Range-check stage. With GPS turned off, the result is RepError and the visit continues with
     * that status rather than stopping.
     */
    private void startCallAfterCallPlan() {
        locationResult = DistanceUtil.LocationCalcResult.RefLocationMissing;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationResult = DistanceUtil.LocationCalcResult.RepError;
        }else {
            // Checks the position against the clinic when it has an id, otherwise against the
            // organization. MyApplication.userCurrentLocation may still be null if no fix has
            // arrived.
            locationResult = CallBusiness.getLocationStatus(doctorClinic.DoctorClinicID!=null ? doctorClinic : organization, MyApplication.userCurrentLocation);
            CallBusiness.GeoCheckingCallStatues geoCheckingStat = CallBusiness.checkGeoCheckingStat(locationResult);
            if (locationResult != DistanceUtil.LocationCalcResult.PropertyWithinRange) {
                // Only out-of-range results reach this switch. STOP blocks the visit; WARN shows a
                // dialog whose yes button resumes at startCallAfterGeoChecking. Any other verdict
                // falls through to start the visit.
                switch (geoCheckingStat) {
                    case STOP:
                        String stopMSG = CallBusiness.getGeoStopMSG(locationResult);
                        this.startCallStatues = CallBusiness.StartCallStatues.STOP;
                        new DialogCreator(getActivity(), "Location error", stopMSG, R.drawable.location_not_detected, 1);
                        return;
                    case WARN:
                        String warnMSG = CallBusiness.getGeoWarnMSG(locationResult);
                        this.startCallStatues = CallBusiness.StartCallStatues.WARNGEOCHECKING;
                        new DialogCreator(getActivity(), "Location error", warnMSG, R.drawable.warning, 2);
                        return;
                }
            }
        }
        startCallAfterGeoChecking();
    }
    /**
     * Final stage: builds the Call, then routes by customer type. A null doctor means the intent
     * had no usable DoctorClinicID, so the visit goes to the organization.
     */
    private void startCallAfterGeoChecking(){

        initCall(doctor, organization);
        if (doctor == null) {
            startOrganizationCall(organization);
        } else
            startDoctorCall();
    }

    private int getPeriod() {
        return mIntent.getIntExtra("PeriodID", -1);
    }

    private int getEmployeeIDPassed() {
        return mIntent.getIntExtra("EmployeeID", -1);
    }

    /**
     * Doctor visits send the string "0" for isOrganization and for Organization, so CallActivity
     * can tell them apart from organization visits, which send "1" and a real Organization.
     */
    private void startDoctorCall(Call call, Doctor doctor, int doctorClinicId) {

        Intent callIntent = new Intent(context, CallActivity.class);
        callIntent.putExtra("Doctor", doctor);
        callIntent.putExtra("ClinicId", doctorClinicId);
        callIntent.putExtra("isOrganization", "0");
        callIntent.putExtra("Organization", "0");
        callIntent.putExtra("Call", call);
        startActivity(callIntent);

    }

    private void startDoctorCall() {

        // Passes the raw clinic extra, which is -1 if absent.
        int clinicId = mIntent.getIntExtra("DoctorClinicID", -1);
        startDoctorCall(currentCall, doctor, clinicId);
    }

    private void startOrganizationCall(Call call, Organization organization, ArrayList<Doctor> doctors) {
        Intent callIntent = new Intent(context, CallActivity.class);
        callIntent.putExtra("CallDoctors", doctors);
        callIntent.putExtra("isOrganization", "1");
        callIntent.putExtra("Organization", organization);
        // The organization tabs of the in-visit details panel read this extra.
        callIntent.putExtra("OrganizationID", organization.OrganizationID);
        callIntent.putExtra("Call", call);
        startActivity(callIntent);

    }

    private void startOrganizationCall(Organization organization) {
        // When the organization lists doctors, the picker opens first and the visit starts in
        // onActivityResult. Otherwise CallActivity opens at once with an empty doctor list.
        ArrayList<? extends Doctor> doctors = DoctorDAL.getDoctorsInOrganization(organization.OrganizationID, "");
        if (doctors.size() > 0) {
            Intent callIntent = new Intent(this, PharmacyCall.class);
            callIntent.putExtra("DoctorOrganization", organization.OrganizationID);
            callIntent.putExtra("Organization", organization);
            startActivityForResult(callIntent, 1);
        } else
            startOrganizationCall(currentCall, organization, new ArrayList<Doctor>());
    }


    /**
     * Asks for high-accuracy fixes every 10 seconds, accepting them as often as every 2 seconds.
     * Without a location permission it returns before registering. The callback is created once
     * and reused, so repeated calls only re-register the same request.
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
        if (mLocationCallback == null)
            mLocationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Both lines write the same location into the shared field read by the range
                // check.
                onLocationChanged(locationResult.getLastLocation());
                MyApplication.userCurrentLocation =locationResult.getLastLocation();
            }
        };
        // Looper.myLooper() is the calling thread's looper. From the UI thread it delivers fixes
        // there.
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        if (MyApplication.userCurrentLocation == null)
            getLastLocation();
    }

    public void onLocationChanged(Location location) {
        MyApplication.userCurrentLocation = location;
    }


    /**
     * Starts an asynchronous last-known-location lookup but returns the shared value as it stands
     * before that lookup finishes, so the result can be null or older. A successful non-null
     * lookup updates the shared field later.
     */
    public Location getLastLocation() {
        FusedLocationProviderClient locationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        locationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    MyApplication.userCurrentLocation = location;
                    onLocationChanged(location);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
        return MyApplication.userCurrentLocation;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only denial has an effect here, a toast. A grant does not resume the visit, so the user
        // must tap Start again.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted
            return;
        } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // permission was granted
        } else {
            Toast.makeText(this,"Required permissions missing",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Visit type used by the plan lookup and, for managers, stored on the Call. It starts as
     * Normal and is changed only by the visit-type dialog.
     */
    private Integer isSpotCall = PharmaConstants.MangerCallTypes.Normal.code;

    @Override
    public void HandleOkBtn() {
        CallBusiness.StartCallStatues statues = CallBusiness.StartCallStatues.STOP;
    }

    /**
     * Resumes the start-visit chain at the stage recorded when the dialog was raised.
     * WARNGEOCHECKING skips the range check, while STOP, set for the assignment and GPS-stop
     * messages, does nothing.
     */
    @Override
    public void handleYesBtn() {
        switch (startCallStatues){
            case STOP:
                break;
            case WARNGEOCHECKING:
                startCallAfterGeoChecking();
                break;
            case NOTAPPROVEDPLAN:
                startCallAfterCallPlan();
                break;
            case SPOTCALL:
                startCallAfterSpotCall();
                break;
        }
    }
}
