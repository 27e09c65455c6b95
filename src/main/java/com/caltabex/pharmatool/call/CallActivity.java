/*
 * Runs one sales visit screen. It builds one call for a doctor, or one call per doctor for an
 * organization, from the launching intent, then stacks the visit pages as hidden fragments in one
 * container and shows one at a time. The tag list allFragments sets the page order and
 * currentPosition indexes it; the action-bar doctor spinner moves currentDoctorsSpinnerPosition,
 * which picks the current call and that doctor's set in listCheckProduct. Finishing or cancelling
 * runs concludeCall, which asks each page fragment to validate and save, stamps every call with
 * its final status, then syncs back and closes on the sync result. GPS updates are requested on
 * creation when no location is known, and each fix is stored in MyApplication.userCurrentLocation.
 */
package com.caltabex.pharmatool.call;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.EventDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.DAL.ProductDAL;
import com.caltabex.pharmatool.DAL.SurveyDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SimpleSyncingActivity;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.call.details.CallDetailsActivity;
import com.caltabex.pharmatool.call.fragments.CallActivityFragment;
import com.caltabex.pharmatool.call.fragments.CallEventsFragment;
import com.caltabex.pharmatool.call.fragments.CustomerCommentFragment;
import com.caltabex.pharmatool.call.fragments.CustomerObjectiveFragment;
import com.caltabex.pharmatool.call.fragments.CustomerRequestFragment;
import com.caltabex.pharmatool.call.fragments.LeftCallMenuFragment;
import com.caltabex.pharmatool.call.fragments.NextCallCommentFragment;
import com.caltabex.pharmatool.call.fragments.NextCallObjectivesFragment;
import com.caltabex.pharmatool.call.fragments.SamplesFragment;
import com.caltabex.pharmatool.call.fragments.SurveyFragment;
import com.caltabex.pharmatool.call.fragments.SurveyOnAccountFragment;
import com.caltabex.pharmatool.call.fragments.productFragment;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.dialogActivities.ChooseCallCancelReason;
import com.caltabex.pharmatool.fragments.CallDetailsFragment;
import com.caltabex.pharmatool.fragments.CallProductsMenuFragment;
import com.caltabex.pharmatool.fragments.CallSignatureFragment;
import com.caltabex.pharmatool.fragments.SideDoctorDetailsFragment;
import com.caltabex.pharmatool.fragments.SideOrganizationDetailsFragment;
import com.caltabex.pharmatool.products.fragments.newProductFragment;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Implements the product page change callback so the products pop-up menu closes whenever the
 * product fragment changes page.
 */
public class CallActivity extends SimpleSyncingActivity implements newProductFragment.onChangePagePerProduct {
    /**
     * Set true in onStart and false once a call is concluded or cancelled; being static, it is
     * shared by every instance of this activity.
     */
    public static boolean isActive;
    /**
     * Global variable to set UPDATE INTERVAL FOR GPS REFRESH.
     */
    private long UPDATE_INTERVAL = 10 * 1000;

    /**
     * GPS UPDATE QUICKEST INTERVAL.
     */
    private long FASTEST_INTERVAL = 2000;
    private LocationRequest mLocationRequest;
    /**
     * Kept so the previous registration can be removed before a new one is made, and again in
     * onDestroy.
     */
    private LocationCallback mLocationCallback;
    /**
     * Obtained when the instance is constructed; every fragment lookup by tag in this class goes
     * through it.
     */
    private final FragmentManager fragmentManager = getFragmentManager();
    /**
     * The doctors list in this call.
     */
    public ArrayList<Doctor> callDoctors = new ArrayList<Doctor>();
    /**
     * The calls list.
     */
    public ArrayList<Call> calls = new ArrayList<Call>();
    /**
     * The objective taken flag.
     **/
    public boolean objectiveTaken = false;
    /**
     * The presentation opened flag.
     **/
    public boolean presentationOpened = false;
    /**
     * The checked product IDs, keyed by doctor position.
     */
    public HashMap<Integer, List<Integer>> allCheckedProductsForAllDoctors;
    /**
     * Set by preInit from the intent or restored from saved state; it decides whether the current
     * call follows the spinner and which location menu item is shown.
     */
    protected boolean isOrganization;
    /**
     * Looked up again by tag in saveProducts on each save.
     */
    private productFragment newProductFragment;
    /**
     * Restored from saved state; used to map product-tab offsets to products and to treat
     * positions 1 to products.size() as product pages in the detail views.
     */
    private ArrayList<Product> products = new ArrayList<Product>();
    private Animation slideLeftAnimation;
    private Animation slideRightAnimation;
    /**
     * Its visibility flags are cleared while pages are added, so it must exist before
     * addMainFragments runs.
     */
    private LeftCallMenuFragment leftListFragment;
    private CallProductsMenuFragment callProductsMenuFragment;
    private LinearLayout productsMenuLayout;
    /**
     * Tags of the main pages in display order; currentPosition indexes into it, and it is saved
     * and restored with the instance.
     */
    private ArrayList<String> allFragments = new ArrayList<String>();
    /**
     * Index into calls and listCheckProduct for the doctor chosen in the spinner; stays 0 for a
     * single-doctor visit.
     */
    private int currentDoctorsSpinnerPosition = 0;
    /**
     * Kept from onCreateOptionsMenu so flipToFragment can disable and re-enable group 0 while
     * pages switch.
     */
    private Menu currentMenu;

    /**
     * One marked-product set per call, in call order. Only the current doctor's set lives in the
     * products menu fragment; the other doctors' sets are parked here.
     */
    List<HashSet<Integer>> listCheckProduct = new ArrayList<>();
    /**
     * The on navigation listener used to detect doctor spinner changes.
     */
    private final ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // Reselecting the same doctor is ignored. Order matters: the outgoing doctor's marks
            // are stored at the old index before the index moves, then the incoming doctor's set
            // and call are handed to the products menu.
            if (itemPosition != currentDoctorsSpinnerPosition) {
                notifyAllFragmentsDoctorChange(itemPosition);
                listCheckProduct.set(currentDoctorsSpinnerPosition, callProductsMenuFragment.getMarkedHashSet());
                currentDoctorsSpinnerPosition = itemPosition;
                callProductsMenuFragment.setMarkedHashSet(listCheckProduct.get(currentDoctorsSpinnerPosition));
                callProductsMenuFragment.setCall(getCurrentCall());

                // getActivity() comes from the superclass. The int overload is empty in this
                // class, so the title changes here only when it is overridden.
                if (getActivity() instanceof CallDetailsActivity) {
                    setActionBarTitle(itemPosition);
                } else
                    setActionBarTitle();
            }
            // Returning true tells the action bar the selection was handled.
            return true;
        }
    };
    /**
     * Cached in onCreate before preInit and initUI, which read their extras through it.
     */
    private Intent intent;
    /**
     * Index into allFragments of the page being shown; on a product page it is the product tab
     * position plus the product offset.
     */
    private int currentPosition = 0;
    /**
     * Shared by the add, hide and show helpers. setFragments and the navigation methods begin and
     * commit it, so a helper that uses it must run between those two steps.
     */
    private FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    /**
     * Adds the events page only when any call has future events; otherwise it hides the events tab
     * in the left menu.
     */
    private void addEventsFragment() {
        if (callHasEvents()) {
            addMainFragment(new CallEventsFragment());
        } else {
            leftListFragment.eventsVisible = false;
        }
    }

    /**
     * Adds the left menu list Fragment
     */
    private void addListFragment() {
        // Added to the shared transaction without a commit; setFragments commits it together with
        // the pages.
        leftListFragment = new LeftCallMenuFragment();
        fragmentTransaction.add(R.id.leftStatusMenu, leftListFragment, LeftCallMenuFragment.class.getName());
    }

    /**
     * Tags each page with its class name, so a class can be added only once and is found again
     * with findFragmentByTag. Pages start hidden, and their order in allFragments is the order in
     * which they are added.
     */
    protected void addMainFragment(Fragment fragment) {
        String name = fragment.getClass().getName();
        fragmentTransaction.add(R.id.mainBodyRelativeLayout, fragment, name);
        fragmentTransaction.hide(fragment);

        allFragments.add(name);
    }

    /**
     * Page order: details, product, samples, survey, survey on account, events, signature, then
     * request, comment and objective. Five pages are always added and the rest depend on data and
     * settings. For example, with no sample stock, no surveys, no events and signatures off, the
     * pages are 0 details, 1 product, 2 request, 3 comment, 4 objective.
     */
    private void addMainFragments() {
        addMainFragment(new CallDetailsFragment());
        addnewProductUiFragment();
        addSampleAndSurveyFragments();
        addEventsFragment();
        addSignatureFragment();
        addCustomerFiledFragment();

    }

    /**
     * Passes 9 under FK_EntityID; the sibling request and objective pages pass 8 and 10 under the
     * same key.
     */
    private void addCustomerCommentFragment() {
        CustomerCommentFragment f = new CustomerCommentFragment();
        Bundle b = new Bundle();
        b.putInt("FK_EntityID", 9);
        f.setArguments(b);
        addMainFragment(f);
    }

    private void addCustomerObjeciveFragment() {

        CustomerObjectiveFragment f = new CustomerObjectiveFragment();
        Bundle b = new Bundle();
        b.putInt("FK_EntityID", 10);
        f.setArguments(b);
        addMainFragment(f);
    }

    private void addCustomerReqFragment() {
        CustomerRequestFragment f = new CustomerRequestFragment();
        Bundle b = new Bundle();
        b.putInt("FK_EntityID", 8);
        f.setArguments(b);
        addMainFragment(f);
    }

    /**
     * Adds the request, comment and objective pages in that order; concludeCall later finds each
     * one by its class tag.
     */
    private void addCustomerFiledFragment() {
        addCustomerReqFragment();
        addCustomerCommentFragment();
        addCustomerObjeciveFragment();
    }

    private void addNextCallCommentFragment() {
        addMainFragment(new NextCallCommentFragment());
    }

    /**
     * Protected, so a subclass may replace it; saveProducts still looks up the productFragment
     * class tag.
     */
    protected void addnewProductUiFragment() {
        addMainFragment(new productFragment());
    }

    /**
     * Adds the next call objectives fragment
     */
    private void addNextCallObjectivesFragment() {
        addMainFragment(new NextCallObjectivesFragment());
    }

    /**
     * Registers a page name for each product of the call.
     */
    protected void addProductFragments() {
        // Registers page names only; this method adds no fragment under these tags, so getFragment
        // returns null for them. When the call has no products, the products tab is hidden.
        products = getProducts();
        for (Product product : products) {
            allFragments.add(product.ProductName + "ProductFragment");
        }

        if (products.isEmpty()) {
            leftListFragment.productsVisible = false;
        }

    }

    /**
     * Adds the products sub-menu fragment.
     */
    private void addProductsSubMenuFragment() {
        // For a pre-call, createCalls(list) has already filled listCheckProduct from the saved
        // calls; otherwise one empty set is added per call so each doctor position has a slot.
        if (!getIntent().getBooleanExtra("isPreCall", false)) {
            for (int i = 0; i < calls.size(); i++) {
                listCheckProduct.add(new HashSet<Integer>());
            }
        }

        // Receives the current products list and the current call; the spinner listener swaps its
        // marked set each time the doctor changes.
        callProductsMenuFragment = new CallProductsMenuFragment(products, getCurrentCall());
        fragmentTransaction.add(R.id.productListMenu, callProductsMenuFragment, CallProductsMenuFragment.class.getName());
    }

    private void addSampleAndSurveyFragments() {
        // The samples page is skipped, and its tab hidden, when there is no sample stock.
        if (DoctorDetailsCallBusiness.NoStockForSamples()) {
            leftListFragment.samplesVisible = false;
        } else {
            addMainFragment(new SamplesFragment());
        }

        addSurveyFragment();
        addSurveyOnAccountFragment();
    }

    /**
     * Adds a hidden side menu fragment.
     *
     * @param fragment the fragment
     */
    protected void addSideMenuFragment(Fragment fragment) {
        String name = fragment.getClass().getName();
        fragmentTransaction.add(R.id.leftStatusMenu, fragment, name);
        fragmentTransaction.hide(fragment);
    }

    private void addSignatureFragment() {
        // The signature page exists only when the AllowSignature setting is on, the same test
        // saveSignatures uses.
        if (!MyApplication.setting.AllowSignature) {
            leftListFragment.signatureVisible = false;
        } else {
            addMainFragment(new CallSignatureFragment());
        }
    }

    /**
     * Adds the survey fragment.
     */
    private void addSurveyFragment() {
        if (callHasSurveys()) {
            addMainFragment(new SurveyFragment());
        } else {
            leftListFragment.surveysVisible = false;
        }
    }

    private void addSurveyOnAccountFragment() {

        // The fragment is built with type=true before the check, but it is added only when any
        // call has a pending survey on account.
        SurveyOnAccountFragment f = new SurveyOnAccountFragment();
        Bundle b = new Bundle();
        b.putBoolean("type", true);
        f.setArguments(b);
        if (callHasSurveysOnAccount()) {
            addMainFragment(f);
        } else {
            leftListFragment.surveysForAccountVisible = false;
        }
    }

    /**
     * True as soon as any call has at least one future event; false for an empty calls list.
     */
    protected boolean callHasEvents() {
        for (Call call : calls) {
            if (EventDAL.getFutureCallEvents(call).size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same any-call test, using CallDAL.getLastCall.
     */
    private boolean callHasPreviousCall() {
        for (Call call : calls) {
            if (CallDAL.getLastCall(call) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the last call for the first call only, because the loop returns on its first pass;
     * null when calls is empty.
     */
    private Call getLastCall() {
        for (Call call : calls) {
            return CallDAL.getLastCall(call);
        }

        return null;
    }

    /**
     * True when any call has a next survey.
     */
    protected boolean callHasSurveys() {
        for (Call call : calls) {
            if (SurveyDAL.getNextSurvey(call) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when any call has a next survey on account.
     */
    protected boolean callHasSurveysOnAccount() {
        for (Call call : calls) {
            if (SurveyDAL.getNextSurveyOnAccount(call) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Saves all call data then concludes this call with the given call status.
     *
     * @param callStatus       the call status
     * @param cancelReasonID   the cancel reason ID( relevant to
     *                         CallStatus.Cancelled)
     * @param ignoreSavingData flag to ignore saving (a flag to True in case of call cancel)
     * @return 0 in case of successful save otherwise error msg id.
     */
    private int concludeCall(int callStatus, Integer cancelReasonID, boolean ignoreSavingData) {
        // Each step returns an error string id only when saving is enforced. With ignoreSavingData
        // true (a cancel), every step still runs and its failures are passed over. saveProducts
        // runs first, so its own toast can appear even during a cancel.
        if (!saveProducts() && !ignoreSavingData) {
            return R.string.error_in_saving_products;
        }

        // Remove call products without a loyalty level and their dependent rows
        DBAdapter.getDatabase().execSQL("delete from CallProductPresentation where FK_CallProductID in ( select CallProductID from CallProduct where FK_LoyaltyLevelID IS NULL )");
        // Child rows are removed before CallProduct itself, because these subqueries select the
        // products that the last statement deletes. The CLM slide cleanup then drops slides whose
        // presentation no longer exists. None of these statements is limited to this visit's
        // calls.
        DBAdapter.getDatabase().execSQL("delete from CallCompetitionProduct where FK_CallProductID in ( select CallProductID from CallProduct where FK_LoyaltyLevelID IS NULL )");
        DBAdapter.getDatabase().execSQL("delete from CallCLMSlide where FK_CallProductPresentationID NOT IN (select CallProductPresentationID from CallProductPresentation )");
        DBAdapter.getDatabase().execSQL("delete from CallProduct where FK_LoyaltyLevelID IS NULL");

        // On invalid answers this returns surveyError; surveysFulfilled has already shown its own
        // toast.
        if (!surveysFulfilled(ignoreSavingData) && !ignoreSavingData) {
            return R.string.surveyError;
        }

        if (!surveysOnAccountFulfilled(ignoreSavingData) && !ignoreSavingData) {
            return R.string.surveyError;
        }

        if (!saveEvents() && !ignoreSavingData) {
            return R.string.error_in_saving_events;
        }

        if (!saveSamples() && !ignoreSavingData) {
            return R.string.call_error_in_saving_samples;
        }

        if (!saveSurveys(ignoreSavingData) && !ignoreSavingData) {
            return R.string.call_error_in_saving_surveys;
        }
        if (!saveSurveysOnAccount(ignoreSavingData) && !ignoreSavingData) {
            return R.string.call_error_in_saving_surveys;
        }

        if (!saveCustomerComments(ignoreSavingData) && !ignoreSavingData) {
            return R.string.error_in_saving_customer_comments;
        }

        if (!saveCustomerReq(ignoreSavingData) && !ignoreSavingData) {
            return R.string.error_in_saving_customer_req;
        }
        if (!saveCustomerObj(ignoreSavingData) && !ignoreSavingData) {
            return R.string.error_in_saving_customer_obj;
        }

        // Signatures and call marking run whatever ignoreSavingData is and have no error return;
        // markCalls writes the final status to every call.
        saveSignatures();
        markCalls(callStatus, cancelReasonID);
        // RESULT_OK tells the launching screen that the visit was concluded.
        setResult(RESULT_OK);

        isActive = false;
        // 0 means success; the callers then call syncBackCall.
        return 0;
    }

    /**
     * Validates product feedback for every call. If the productFragment is missing, or its map has
     * no entry 0, an exception is thrown; the catch shows the generic products error and returns
     * false.
     */
    private boolean saveProducts() {
        try {
            allCheckedProductsForAllDoctors = new HashMap<>();
            newProductFragment = (productFragment) fragmentManager
                    .findFragmentByTag(productFragment.class
                            .getName());
            allCheckedProductsForAllDoctors = newProductFragment.getCheckedProducts();
            Log.i("ChecheedProductsSize", allCheckedProductsForAllDoctors.get(0).size() + "");
            // Products are loaded for the first call only, so pos indexes this list whichever call
            // is being checked.
            List<Product> allProducts = ProductDAL.getProductsForCall(CallDAL.getCallByID(calls.get(0).CallID));
            for (int i = 0; i < calls.size(); i++) {
                // Moves the spinner and every page to doctor i before validating, so after a
                // failure the screen stays on the doctor whose products lack feedback.
                notifyAllFragmentsDoctorChange(i);
                int pos = CallBusiness.validateProductFeedbackSaving(calls.get(i).CallID,
                        new HashSet<>(allCheckedProductsForAllDoctors.get(i)));
                // -1 means every checked product has feedback. Otherwise pos indexes allProducts:
                // pos 2 puts allProducts.get(2).ProductName in the toast.
                if (pos != -1) {
                    String string = allProducts.get(pos).ProductName + " is missing feedback";
                    showToast(string);
                    return false;
                }
            }
        } catch (Exception xe) {
            showToast(getString(R.string.error_in_saving_products));
            return false;
        }
        return true;
    }

    /**
     * Creates the calls for the customer then adds its doctors.
     */
    protected void createCalls() {
        // The Call extra is the template for every created call; createSingleCall receives the
        // organization, doctor and clinic ids that apply.
        Call call = (Call) intent.getSerializableExtra("Call");
        if (isOrganization) {
            Organization organization = getOrganization();
            //In case of single call
            if (callDoctors.size() <= 1) {
                Call singleCall = CallBusiness.createSingleCall(call, organization.OrganizationID,
                        callDoctors.size() == 1 ? ((DoctorOrganization) callDoctors.get(0)).FKDoctorID : null, null);
                calls.add(singleCall);
            } else {
                //Creates a group of calls (one for each doctor)
                for (int i = 0; i < callDoctors.size(); i++) {
                    Call singleCall = CallBusiness.createSingleCall(call, organization.OrganizationID,
                            ((DoctorOrganization) callDoctors.get(i)).FKDoctorID, null);
                    // The first call's own id becomes the group id and is written onto the
                    // template before the later calls are created from it. UUID.fromString throws
                    // if CallID is not in UUID form, and initUI handles that by finishing.
                    if (i == 0) {
                        //Sets the call group ID to the first call ID
                        singleCall.GroupCallID = UUID.fromString(
                                singleCall.CallID);
                        call.GroupCallID = singleCall.GroupCallID;
                        // Only the first call of a group is saved here.
                        singleCall.save();
                    }

                    calls.add(singleCall);
                }
            }
        } else {
            Doctor doctor = getDoctor();
            // getIntExtra returns -1 when the ClinicId extra is absent, so fkClinicId is never
            // null in this branch.
            Integer fkClinicId = getIntent().getIntExtra("ClinicId", -1);
            Call singleCall = CallBusiness.createSingleCall(call, null, doctor.DoctorID, fkClinicId);
            calls.add(singleCall);
        }

        // Every branch adds at least one call, so index 0 exists; only the first call's location
        // is saved.
        CallDAL.saveCallLocation(this, calls.get(0));
    }

    /**
     * Uses the given existing calls and restores their checked products.
     *
     * @param callsList the calls
     */
    private void createCalls(ArrayList<Call> callsList) {
        // Each call's ProductCheckListNum string is converted into its marked set, keeping
        // listCheckProduct aligned with calls by index.
        calls.addAll(callsList);
        for (int i = 0; i < callsList.size(); i++) {
            listCheckProduct.add(CallBusiness.convertStringToListInt(callsList.get(i).ProductCheckListNum));
        }
    }

    /**
     * True only for an organization visit whose doctor list is null or empty.
     */
    public boolean customerIsOrgWithoutDoctors() {
        boolean result = false;
        if (isOrganization)
            if (callDoctors == null || callDoctors.size() <= 0)
                result = true;
        return result;
    }

    @Override
    public void onBackPressed() {
        closeMenu();
    }

    private void closeMenu() {
    }

    /**
     * Flips to the given the fragment(by position in the page flip view)
     *
     * @param position the position
     */
    private void flipToFragment(int position, boolean fromLeftMenu) {
        // A fresh transaction is begun before hideCurrentFragment, which reads the shared field.
        // currentPosition must still hold the old page at that point, so the right page is hidden.
        fragmentTransaction = fragmentManager.beginTransaction();
        showNormalPageFragment(position);
        currentPosition = position;

        fragmentTransaction.commit();
        // Options group 0 is disabled around the switch. When the flag is true, the transaction
        // runs at once and the left menu highlights the new page; next and back pass true,
        // tabClicked passes false.
        if (currentMenu != null)
            currentMenu.setGroupEnabled(0, false);

        if (fromLeftMenu) {
            highlightTab(position);
            getFragmentManager().executePendingTransactions();
        }
        if (currentMenu != null)
            currentMenu.setGroupEnabled(0, true);
    }

    /**
     * For a single-doctor visit this is the first call; for an organization it is the call at the
     * spinner position, with a negative position treated as 0. Throws if calls is empty.
     */
    public Call getCurrentCall() {
        if (!isOrganization) {
            return calls.get(0);
        } else {
            return calls.get(currentDoctorsSpinnerPosition >= 0 ? currentDoctorsSpinnerPosition : 0);
        }
    }

    /**
     * Same index rule as getCurrentCall, returned as the index itself.
     */
    public int getCurrentCallPosition() {
        int pos = 0;
        if (isOrganization) {
            pos = Math.max(currentDoctorsSpinnerPosition, 0);
        }

        return pos;
    }

    public Doctor getDoctor() {
        // May be null for an organization visit, which setActionBarTitle allows for.
        return (Doctor) getIntent().getSerializableExtra("Doctor");
    }

    /**
     * Gets the fragment with the given name
     *
     * @param fragmentName the fragment name
     * @return the fragment (returns result of getFragmentManager().findFragmentByTag)
     */
    private Fragment getFragment(String fragmentName) {
        return fragmentManager.findFragmentByTag(fragmentName);
    }

    private Organization getOrganization() {
        return (Organization) intent.getSerializableExtra("Organization");
    }

    /**
     * Gets the products for this call.
     *
     * @return the products list
     */
    protected ArrayList<Product> getProducts() {
        return ProductDAL.getProductsForCall(getCurrentCall());
    }

    private Fragment getVisibleFragment() {
        // Returns the fragment most recently added to the main body container, whether hidden or
        // not.
        return getFragmentManager().findFragmentById(R.id.mainBodyRelativeLayout);
    }

    @Override
    public void handleSyncFailure(SyncTask.TaskType task) {
        // Both sync outcomes close the activity; on failure an error toast is shown first.
        Toast.makeText(this, R.string.syncingBackErrorMessage, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void handleSyncSuccess(SyncTask.TaskType task) {
        super.handleSyncSuccess(task);
        finish();
    }

    /**
     * Indicates whether or not the product with the given page position shows
     * its menu button
     *
     * @param position the product position
     * @return true if and only if it does
     */
    protected boolean hasProductsPopupMenu(int position) {
        return position == leftListFragment.getProductFragmentPosition()
                && leftListFragment.productsVisible;
    }

    /**
     * Uses the shared transaction, so a transaction must already be begun; throws if
     * currentPosition lies outside allFragments.
     */
    private void hideCurrentFragment() {
        fragmentTransaction.hide(fragmentManager.findFragmentByTag(allFragments.get(currentPosition)));
    }

    /**
     * Sets the child views visibility(specifically to make this layout hidden).
     */
    private void hideProductsLayout() {
        findViewById(R.id.productsRelativeLayout).setVisibility(View.GONE);
        findViewById(R.id.mainBodyRelativeLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the class position.
     *
     * @param classPosition the class position
     */
    private void highlightTab(int classPosition) {
        leftListFragment.setSelectedTab(classPosition);
    }

    /**
     * Initializes the list of the call doctors and sorts it.
     */
    protected void initCallDoctorList() {
        // The extra is cast to ArrayList, and an empty SmartList is used when it is missing.
        // Sorting uses Doctor's natural order, and that order decides which call each spinner
        // position maps to.
        callDoctors = (ArrayList<Doctor>) intent.getSerializableExtra("CallDoctors");
        if (callDoctors == null) {
            callDoctors = new SmartList<Doctor>();
        }

        Collections.sort(callDoctors);
    }

    /**
     * Initializes the call doctors spinner(used to iterate the doctors for this
     * call).
     */
    private void initCallDoctorsSpinner() {
        // Does nothing without an action bar. List mode is switched on only when there is at least
        // one doctor, so a visit launched without CallDoctors keeps a plain title.
        ActionBar actionbar = getActionBar();
        if (actionbar == null) return;
        Context actionBarContext = actionbar.getThemedContext();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                actionBarContext,
                R.layout.simple_custom_spinner_item,
                DoctorDAL.getDoctorsNames(callDoctors));

        if (callDoctors.size() > 0) {
            actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionbar.setListNavigationCallbacks(adapter, navigationListener);
        }
    }

    private void initUI() {
        // Order matters: doctors are loaded before calls are created, and calls must exist before
        // the title and the fragments read the current call. Any exception is recorded with
        // Crashlytics and the activity finishes.
        try {
            initCallDoctorList();
            initCallDoctorsSpinner();

            // A pre-call supplies its existing calls in the Calls extra instead of creating new
            // ones.
            if (getIntent().hasExtra("isPreCall") && getIntent().getBooleanExtra("isPreCall", false))
                createCalls((ArrayList<Call>) getIntent().getSerializableExtra("Calls"));
            else
                createCalls();

            setActionBarTitle();

            setFragments();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            finish();
        }

    }

    public void setActionBarTitle() {
        // Builds "Visit [doctor] @ [place]". With a clinic, the place is the clinic group name, or
        // the clinic address when that name is null. For an organization it is "[doctor] @
        // [organization]", or just "[organization]" without a doctor; with neither, the title
        // stays "Visit ".
        Call call = getCurrentCall();
        String doctorName = "";
        if (getDoctor() != null)
            doctorName = "[" + getDoctor().DoctorName + "]";
        String title = "Visit ";
        if (call.FKDoctorClinic != null) {
            String clinicName = DoctorClinicDAL.getClinicGroupName(DoctorClinicDAL.getDoctorClinicByID(call.FKDoctorClinic).FK_ClinicGroupID);
            if (clinicName != null) {
                title = title + doctorName + " @ [" + clinicName + "]";
            } else
                title = title + doctorName + " @ [" + DoctorClinicDAL.getDoctorClinicByID(call.FKDoctorClinic).Address + "]";

        } else if (call.FKOrganizationID != null) {
            if (call.FKDoctorID != null) {
                // Here the doctor name comes from the call's FKDoctorID and replaces any name
                // taken from the intent.
                doctorName = "[" + DoctorDAL.getDoctorByID(call.FKDoctorID + "").DoctorName + "]";
                title = title + doctorName + " @ [" + OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID).OrganizationName + "]";
            } else {
                title = title + "[" + OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID).OrganizationName + "]";
            }
        }
        setTitle(title);
    }

    /**
     * Ends all calls with the given status and cancel reason, then saves them.
     *
     * @param callStatus     the call status
     * @param cancelReasonID the cancel reason ID
     */
    private void markCalls(int callStatus, Integer cancelReasonID) {
        for (Call call : calls) {
            // DateModified is set to the same Date instance as EndTime.
            call.EndTime = new Date();
            // If the lookup returns null, reading UserID throws here.
            call.FKModifiedByID = SystemUserDAL.getSystemUserByEmployeeId(call.FKEmployeeID).UserID;
            call.DateModified = call.EndTime;
            call.Status = callStatus;
            // Cancelled calls are detached from any call plan and coach plan and marked unplanned.
            if (call.Status.intValue() == PharmaConstants.CallStatus.Cancelled.code) {
                call.IsPlanned = false;
                call.FK_CallPlanID = null;
                call.FK_CoachPlanID = null;
            }
            // Pending calls are approved directly when no approval is required
            if (call.Status.intValue() == CallBusiness.CallStatus.Pending.code
                    && !MyApplication.setting.CallRequireApproval) {
                call.Status = CallBusiness.CallStatus.Approved.code;
            }
            // Null for a finished visit, which clears any earlier reason.
            call.FKCancelCallReasonID = cancelReasonID;
            call.save();
            // After the save, ROW_STATE is set to the INSERTED value.
            CallDAL.UpdateCall(call, "ROW_STATE", String.valueOf(MyApplication.ROW_STATE.INSERTED.convert()));
        }
    }

    /**
     * Notifies the action bar, the left menu and all call fragments that the
     * selected doctor changed.
     *
     * @param position the doctor position
     */
    private void notifyAllFragmentsDoctorChange(int position) {
        // Each step has its own try, so a failure with the action bar or the left menu does not
        // stop the page fragments from being told. Tags with no attached fragment give null, which
        // fails the instanceof test.
        try {
            getActionBar().setSelectedNavigationItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            leftListFragment.notifyDoctorChanged(CallDAL.getLastCall(calls.get(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String fragmentName : allFragments) {
            Fragment fragment = getFragment(fragmentName);
            if (fragment instanceof CallActivityFragment) {
                ((CallActivityFragment) fragment).notifyDoctorChanged(position);
            }
        }
    }

    /**
     * Handles the activity results(returns to this activity after a startActivityForResult)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK result is treated as a cancel reason; the only request started here is the
        // ChooseCallCancelReason screen. getInt returns 0 when ReasonId is missing, and a null
        // data or extras would throw.
        if (resultCode == RESULT_OK) {
            Integer reasonId = data.getExtras().getInt("ReasonId");
            isActive = false;
            // The cancel skips validation through ignoreSavingData and then syncs back; the sync
            // callbacks finish the activity.
            concludeCall(CallBusiness.CallStatus.Cancelled.code, reasonId, true);
            CallBusiness.syncBackCall(this);
        }

    }

    /**
     * Initializes the call or restores it from the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.adjustLanguage(this);
        setContentView(R.layout.empty_activity);
        setAnimations();
        try {

            // Fills the global employee id from the current user while it is still empty; it stays
            // empty when no current user is found.
            if (Globals.currentEmployeeId.equals("")) {
                SystemUser currentUser = EmployeeDAL.getCurrentUserID();
                if (currentUser != null)
                    Globals.currentEmployeeId = currentUser.FKEmployeeID + "";
            }
            intent = getIntent();
            // A fresh start builds everything. On re-creation the framework has already reattached
            // the fragments, so only references and field values are restored, using the keys
            // written in onSaveInstanceState.
            if (savedInstanceState == null) {
                preInit();

                initUI();
            } else {
                callDoctors = (ArrayList<Doctor>) savedInstanceState.getSerializable("callDoctors");
                calls = (ArrayList<Call>) savedInstanceState.getSerializable("calls");
                objectiveTaken = savedInstanceState.getBoolean("objectiveTaken");
                presentationOpened = savedInstanceState.getBoolean("presentationOpened");
                isOrganization = savedInstanceState.getBoolean("isOrganization");
                allFragments = (ArrayList<String>) savedInstanceState.getSerializable("allFragments");
                currentDoctorsSpinnerPosition = savedInstanceState.getInt("currentDoctorsSpinnerPosition");
                currentPosition = savedInstanceState.getInt("currentPosition");
                leftListFragment = (LeftCallMenuFragment) fragmentManager.findFragmentByTag(LeftCallMenuFragment.class.getName());
                callProductsMenuFragment = (CallProductsMenuFragment) fragmentManager.findFragmentByTag(CallProductsMenuFragment.class.getName());
                products = (ArrayList<Product>) savedInstanceState.getSerializable("products");
                listCheckProduct = (List<HashSet<Integer>>) savedInstanceState.getSerializable("listCheckProduct");
                // The products menu gets back the marked set for the restored doctor position.
                callProductsMenuFragment.setMarkedHashSet(listCheckProduct.get(currentDoctorsSpinnerPosition));
                initCallDoctorsSpinner();
                if (getActionBar() != null && callDoctors.size() > 0)
                    getActionBar().setSelectedNavigationItem(currentDoctorsSpinnerPosition);
                leftListFragment.eventsVisible = savedInstanceState.getBoolean("eventsVisible");
                leftListFragment.lastCallPagesVisible = savedInstanceState.getBoolean("lastCallPagesVisible");
                leftListFragment.productsVisible = savedInstanceState.getBoolean("productsVisible");
                leftListFragment.samplesVisible = savedInstanceState.getBoolean("samplesVisible");
                leftListFragment.signatureVisible = savedInstanceState.getBoolean("signatureVisible");
                leftListFragment.surveysVisible = savedInstanceState.getBoolean("surveysVisible");
                leftListFragment.surveysForAccountVisible = savedInstanceState.getBoolean("surveysForAccountVisible");
            }

            // Location updates are requested only when DistanceUtil has no current location.
            if (DistanceUtil.getCurrentLocation() == null)
                checkLocationAccuracy();
        } catch (Exception ex) {
            // Exceptions here are recorded but, unlike initUI's handler, do not finish the
            // activity.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    void checkLocationAccuracy() {
        // Stops early once a stored fix is more accurate than 25 metres, since getAccuracy is in
        // metres. Fixes arrive through callbacks, so this loop only sees fixes stored before it
        // ran; each pass re-registers updates, for at most three passes.
        int i = 0;
        // Try to get location again if the required accuracy is not achieved
        while (i < 3) {
            if (MyApplication.userCurrentLocation != null && MyApplication.userCurrentLocation.getAccuracy() < 25)
                break;
            startLocationUpdates();
            i++;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customer, menu);

        // For an organization, the organization location item is shown and organization details is
        // hidden; the clinic location item shows only for doctor visits.
        if (isOrganization) {
            menu.findItem(R.id.itemSetOrganizationLocation).setVisible(true);
            menu.findItem(R.id.itemOrganizationDetails).setVisible(false);
        }
        menu.findItem(R.id.itemSetClinicLocation).setVisible(!isOrganization);

        // Back shows after the first page and Next before the last, judged from currentPosition
        // when the menu is created; with 5 pages at position 4, Next is hidden.
        if (currentPosition > 0) {
            menu.findItem(R.id.itemBack).setVisible(true);
        } else {
            menu.findItem(R.id.itemBack).setVisible(false);
        }

        if (currentPosition < allFragments.size() - 1) {
            menu.findItem(R.id.itemNext).setVisible(true);
        } else {
            menu.findItem(R.id.itemNext).setVisible(false);
        }

        menu.findItem(R.id.itemDoctorDetails).setVisible(false);
        menu.findItem(R.id.itemVisitDetails).setVisible(false);
        menu.findItem(R.id.itemExpenses).setVisible(false);
        menu.findItem(R.id.itemMessages).setVisible(false);
        menu.findItem(R.id.itemMovementLog).setVisible(false);
        menu.findItem(R.id.itemDone).setVisible(true);
        menu.findItem(R.id.itemDashboard).setVisible(false);
        menu.findItem(R.id.itemLogOut).setVisible(false);
        menu.findItem(R.id.itemCancel).setVisible(true);
        currentMenu = menu;
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes this activity's location callback so updates stop when the screen is destroyed.
        if (mLocationCallback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }

    /**
     * Handles the Menu options click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item first. Otherwise the keyboard is hidden and focus moves
        // to the left menu before any action.
        if (super.onOptionsItemSelected(item)) return true;

        int id = item.getItemId();
        KeyboardUtil.hideKeyboard2(this);
        findViewById(R.id.leftStatusMenu).requestFocus();
        switch (id) {
            case R.id.itemNext:
                showNextFragment();
                return true;
            case R.id.itemBack:
                showPrevFragment();
                return true;
            case R.id.itemDoctorDetails:
                showDoctorDetails();
                return true;
            case R.id.itemOrganizationDetails:
                showOrganizationDetails();
                return true;
            case R.id.itemSetOrganizationLocation:
                setOrganizationLocation();
                return true;
            case R.id.itemSetClinicLocation:
                setClinicLocation();
                return true;
            case R.id.itemVisitDetails:
                showVisitDetails();
                return true;
            case R.id.itemCancel:
                showCancellationDialog();
                return true;
            case R.id.itemDone:
                // Done concludes with Pending status, which markCalls turns into Approved when
                // approval is not required. On success the calls are synced back; otherwise the
                // error is shown, except the products error, which saveProducts has already
                // toasted.
                int result = concludeCall(CallBusiness.CallStatus.Pending.code, null,
                        false);
                if (result == 0) {
                    CallBusiness.syncBackCall(this);
                } else {
                    if (result != R.string.error_in_saving_products)
                        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.itemLogOut:
                Toast.makeText(getBaseContext(),
                        getString(R.string.cannot_logout_during_calls),
                        Toast.LENGTH_LONG).show();
                return true;
            default:
                return false;
        }
    }

    /**
     * Saves the call state so that it can be restored when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("callDoctors", callDoctors);
        outState.putSerializable("calls", calls);
        outState.putBoolean("objectiveTaken", objectiveTaken);
        outState.putBoolean("presentationOpened", presentationOpened);
        outState.putBoolean("isOrganization", isOrganization);
        outState.putSerializable("allFragments", allFragments);
        outState.putInt("currentDoctorsSpinnerPosition",
                currentDoctorsSpinnerPosition);
        outState.putInt("currentPosition", currentPosition);
        outState.putSerializable("products", products);
        // The current doctor's marks live in the products menu fragment, so they are copied into
        // the list first. The list is wrapped in an ArrayList because putSerializable needs a
        // Serializable value.
        listCheckProduct.set(currentDoctorsSpinnerPosition, callProductsMenuFragment.getMarkedHashSet());
        outState.putSerializable("listCheckProduct", new ArrayList<>(listCheckProduct));
        outState.putBoolean("eventsVisible", leftListFragment.eventsVisible);
        outState.putBoolean("lastCallPagesVisible",
                leftListFragment.lastCallPagesVisible);
        outState.putBoolean("productsVisible", leftListFragment.productsVisible);
        outState.putBoolean("samplesVisible", leftListFragment.samplesVisible);
        outState.putBoolean("signatureVisible",
                leftListFragment.signatureVisible);
        outState.putBoolean("surveysVisible", leftListFragment.surveysVisible);
        outState.putBoolean("surveysForAccountVisible",
                leftListFragment.surveysForAccountVisible);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start marks a call as active, including a return from the cancel-reason screen.
        setIsActiveFlag();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard for touches that no view consumed.
        KeyboardUtil.hideKeyboard2(this);
        return super.onTouchEvent(event);
    }

    /**
     * Called before the basic(common) initialization of this activity in order
     * to support the class specific initializations that will occur at the
     * start of the initialization.
     */
    protected void preInit() {
        // isOrganization is true only when the extra equals "1", ignoring case. A missing extra
        // throws, and onCreate's handler records it.
        isOrganization = intent.getStringExtra("isOrganization").equalsIgnoreCase("1");
    }

    protected void processNormalBack() {
        // Gives access to the default back behaviour, which onBackPressed here does not call.
        super.onBackPressed();
    }

    /**
     * Empty here; the spinner listener calls it when getActivity() is a CallDetailsActivity.
     */
    public void setActionBarTitle(int itemPosition) {
    }

    /**
     * Handler when the products tab is clicked.
     *
     * @param positionAfterProductsNavigationButton the position after products navigation button
     */
    public void productsTabClicked(int positionAfterProductsNavigationButton) {
        // The target page is the product tab position plus the offset: with the product tab at 1
        // and offset 2, it is page 3. currentPosition is updated after showProduct, so the
        // previous page is the one hidden.
        fragmentTransaction = fragmentManager.beginTransaction();
        showProduct(leftListFragment.getProductFragmentPosition()
                + positionAfterProductsNavigationButton);
        currentPosition = positionAfterProductsNavigationButton
                + leftListFragment.getProductFragmentPosition();

        fragmentTransaction.commit();
    }

    private void saveCoaches() {
        // Delegates to the details page found by its class tag, which throws if that page is
        // absent.
        CallDetailsFragment callDetailsFragment = (CallDetailsFragment) fragmentManager
                .findFragmentByTag(CallDetailsFragment.class.getName());
        callDetailsFragment.saveCoaches();
    }

    private boolean saveComments() {
        NextCallCommentFragment fragment = (NextCallCommentFragment) fragmentManager
                .findFragmentByTag(NextCallCommentFragment.class.getName());
        return fragment.saveComments();
    }

    private boolean saveCustomerComments(Boolean ignoreSavingData) {
        // Each customer-field save finds its page by class tag and passes the ignore flag to
        // saveData; addCustomerFiledFragment always adds these pages during setup.
        CustomerCommentFragment fragment = (CustomerCommentFragment) fragmentManager
                .findFragmentByTag(CustomerCommentFragment.class.getName());
        return fragment.saveData(ignoreSavingData);
    }

    private boolean saveCustomerObj(Boolean ignoreSavingData) {
        CustomerObjectiveFragment fragment = (CustomerObjectiveFragment) fragmentManager
                .findFragmentByTag(CustomerObjectiveFragment.class.getName());
        return fragment.saveData(ignoreSavingData);
    }

    private boolean saveCustomerReq(Boolean ignoreSavingData) {

        CustomerRequestFragment fragment = (CustomerRequestFragment) fragmentManager
                .findFragmentByTag(CustomerRequestFragment.class.getName());
        return fragment.saveData(ignoreSavingData);
    }

    private boolean saveEvents() {
        CallEventsFragment fragment = (CallEventsFragment) fragmentManager
                .findFragmentByTag(CallEventsFragment.class.getName());
        // A missing events page counts as success, since it is added only when events exist.
        return fragment == null || fragment.saveEvents();
    }

    private boolean saveSamples() {
        SamplesFragment fragment = (SamplesFragment) fragmentManager
                .findFragmentByTag(SamplesFragment.class.getName());
        // Succeeds without saving when the samples tab is hidden or the page is absent.
        return !leftListFragment.samplesVisible || fragment == null
                || fragment.saveSamples();
    }

    private void saveSignatures() {
        // Runs only when signatures are allowed, the same condition under which the signature page
        // is added.
        if (MyApplication.setting.AllowSignature) {
            CallSignatureFragment fragment = (CallSignatureFragment) fragmentManager
                    .findFragmentByTag(CallSignatureFragment.class.getName());
            fragment.saveSignatures();
        }
    }

    private boolean saveSurveys(boolean ignoreSavingData) {
        SurveyFragment fragment = (SurveyFragment) fragmentManager
                .findFragmentByTag(SurveyFragment.class.getName());
        // An absent survey page counts as saved; the flag is passed through to the page's own
        // save.
        return fragment == null || fragment.saveSurveys(ignoreSavingData);
    }

    private boolean saveSurveysOnAccount(boolean ignoreSavingData) {
        SurveyOnAccountFragment fragment = (SurveyOnAccountFragment) fragmentManager
                .findFragmentByTag(SurveyOnAccountFragment.class.getName());
        return fragment == null || fragment.saveSurveys(ignoreSavingData);
    }

    /**
     * Sets the slide right and slide left animation for the menu pop-up.
     */
    private void setAnimations() {
        // Must run after setContentView, since it looks up the productListMenu view. Slide-left
        // hides the menu when it ends and slide-right shows it when it starts, so the menu stays
        // visible for the whole slide in either direction.
        slideLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        slideRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        productsMenuLayout = (LinearLayout) findViewById(R.id.productListMenu);
        slideLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                productsMenuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });

        slideRightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                productsMenuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setClinicLocation() {
        // Prompts to enable GPS when it is off; otherwise stores the current fix on the current
        // call's clinic. FKDoctorClinic must be set, because toString is called on it.
        if (DistanceUtil.gpsNotEnabled()) {
            DistanceUtil.buildAlertMessageNoGps(this);
        } else {
            Location loc = DistanceUtil.getCurrentLocation();
            if (loc == null) {
                Toast.makeText(this, "Location is not detected",
                        Toast.LENGTH_SHORT).show();
            } else {
                DoctorClinicDAL.updateDoctorClinicLocation(
                        getCurrentCall().FKDoctorClinic.toString(),
                        loc.getLatitude(), loc.getLongitude());

                Toast.makeText(this, "Location Set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setFragments() {
        // The left menu is added first because the page helpers clear its flags, and the products
        // menu after the pages. The two side panels start hidden in the left menu container, and
        // everything is committed in one transaction.
        addListFragment();
        addMainFragments();
        addProductsSubMenuFragment();
        addSideMenuFragment(new SideDoctorDetailsFragment(R.id.mainBodyRelativeLayout));
        addSideMenuFragment(new SideOrganizationDetailsFragment(R.id.mainBodyRelativeLayout));
        fragmentTransaction.commit();
    }

    /**
     * Marks the call as active.
     */
    protected void setIsActiveFlag() {
        isActive = true;
    }

    /**
     * Sets the call location if the GPS enabled and the location is detected.
     */
    private void setOrganizationLocation() {
        // Same flow as setClinicLocation for the organization; FKOrganizationID must be non-null,
        // and the menu item is shown only for organization visits.
        if (DistanceUtil.gpsNotEnabled()) {
            DistanceUtil.buildAlertMessageNoGps(this);
        } else {

            Location loc = DistanceUtil.getCurrentLocation();

            if (loc == null) {
                Toast.makeText(this, "Location is not detected",
                        Toast.LENGTH_SHORT).show();
            } else {
                OrganizationDAL.updateOrganizationLocation(
                        getCurrentCall().FKOrganizationID.toString(), loc.getLatitude(),
                        loc.getLongitude());
                Toast.makeText(this, "Location Set", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showCancellationDialog() {
        // OK opens the cancel reason picker with request code 0; onActivityResult handles its
        // RESULT_OK reply by cancelling the calls.
        final AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(
                this);
        AlertDialogBuilder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        startActivityForResult(new Intent(CallActivity.this,
                                ChooseCallCancelReason.class), 0);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        AlertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        AlertDialogBuilder.setMessage(R.string.ok_to_cancel_the_call_);
        AlertDialogBuilder.setTitle(R.string.Warnning);
        AlertDialogBuilder.show();
    }

    /**
     * Shows the doctor details.
     */
    private void showDoctorDetails() {
        closeMenu();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Positions 1 to products.size() count as product pages, so the products layout is hidden
        // and the main body shown. The doctor panel then replaces the left menu and the
        // organization panel, and the current page is hidden; currentPosition is kept so
        // showVisitDetails can bring the page back.
        if (currentPosition > 0 && currentPosition <= products.size()) {
            hideProductsLayout();
        }
        fragmentTransaction.hide(fragmentManager
                .findFragmentByTag(LeftCallMenuFragment.class.getName()));
        fragmentTransaction
                .hide(fragmentManager
                        .findFragmentByTag(SideOrganizationDetailsFragment.class
                                .getName()));
        fragmentTransaction.show(fragmentManager
                .findFragmentByTag(SideDoctorDetailsFragment.class.getName()));
        hideCurrentFragment();
        fragmentTransaction.commit();
    }

    private void showFragment(int position) {
        // Positions at or past the end of allFragments are ignored.
        if (allFragments != null && position < allFragments.size()) {
            fragmentTransaction.show(getFragment(allFragments.get(position)));
        }
    }

    private void showNextFragment() {
        // Wraps to the first page from the last: 5 pages at position 4 go to 0.
        flipToFragment(((currentPosition + 1) % allFragments.size()), true);
    }

    /**
     * Shows the fragment pointed by the given position.
     *
     * @param position the position
     */

    private void showNormalPageFragment(int position) {
        hideCurrentFragment();
        showFragment(position);
        closeMenu();
    }

    private void showOrganizationDetails() {
        closeMenu();
        // Mirror of showDoctorDetails, with the organization panel shown and the doctor panel
        // hidden.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (currentPosition > 0 && currentPosition <= products.size()) {
            hideProductsLayout();
        }
        fragmentTransaction.hide(fragmentManager
                .findFragmentByTag(LeftCallMenuFragment.class.getName()));
        fragmentTransaction.hide(fragmentManager
                .findFragmentByTag(SideDoctorDetailsFragment.class.getName()));
        fragmentTransaction
                .show(fragmentManager
                        .findFragmentByTag(SideOrganizationDetailsFragment.class
                                .getName()));
        hideCurrentFragment();
        fragmentTransaction.commit();
    }

    private void showPrevFragment() {
        // Precondition: currentPosition is above 0; onCreateOptionsMenu shows Back only then.
        flipToFragment(currentPosition - 1, true);
    }

    private void showProduct(int position) {
        // Switches the screen to the products layout and hides the current page. position minus
        // the product tab position must index products, or get throws.
        productsMenuLayout.setVisibility(View.GONE);
        showProductsLayout();
        hideCurrentFragment();
        Product product = products.get(position - leftListFragment.getProductFragmentPosition());
        closeMenu();
    }

    public void highlightProduct(int position, boolean flag) {
        // Highlights the entry in the products menu, then navigates to that product offset through
        // productsTabClicked.
        callProductsMenuFragment.highlight(position, flag);
        productsTabClicked(position);
    }

    /**
     * Sets the child views visibility(specifically to make the products layout
     * visible).
     */
    private void showProductsLayout() {
        findViewById(R.id.productsRelativeLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.mainBodyRelativeLayout).setVisibility(View.GONE);
    }

    /**
     * Shows the visit details.
     */
    private void showVisitDetails() {
        closeMenu();
        // Undoes the detail panels: it restores the products layout on product pages, hides the
        // fragment the framework reports for the main body, shows the left menu, hides both side
        // panels and shows the page at currentPosition again.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (currentPosition > 0 && currentPosition <= products.size()) {
            showProductsLayout();
        }
        Fragment fragment = getVisibleFragment();
        fragmentTransaction.hide(fragment);
        fragmentTransaction.show(fragmentManager
                .findFragmentByTag(LeftCallMenuFragment.class.getName()));
        fragmentTransaction
                .hide(fragmentManager
                        .findFragmentByTag(SideOrganizationDetailsFragment.class
                                .getName()));
        fragmentTransaction
                .hide(fragmentManager
                        .findFragmentByTag(SideDoctorDetailsFragment.class
                                .getName()));
        fragmentTransaction.show(fragmentManager.findFragmentByTag(allFragments
                .get(currentPosition)));
        fragmentTransaction.commit();
    }

    private boolean surveysFulfilled(boolean force) {

        // force skips validation, and a missing survey page counts as fulfilled. Invalid answers
        // show surveyError here and return false.
        if (force) {
            return true;
        }

        SurveyFragment fragment = (SurveyFragment) fragmentManager.findFragmentByTag(SurveyFragment.class.getName());

        if (fragment == null) {
            return true;
        }

        boolean flag = fragment.areQuestionsAnsweresValid(force);

        if (!flag && !force) {
            Toast.makeText(this, R.string.surveyError, Toast.LENGTH_LONG).show();
        }

        return flag;
    }

    private boolean surveysOnAccountFulfilled(boolean force) {
        // Same rules as surveysFulfilled, applied to the survey on account page.
        if (force) {
            return true;
        }

        SurveyOnAccountFragment fragment = (SurveyOnAccountFragment) fragmentManager.findFragmentByTag(SurveyOnAccountFragment.class.getName());

        if (fragment == null) {
            return true;
        }

        boolean flag = fragment.areQuestionsAnsweresValid(force);

        if (!flag && !force) {
            Toast.makeText(this, R.string.surveyError, Toast.LENGTH_LONG).show();
        }

        return flag;
    }

    /**
     * Handles the tab clicks that are after products menu tab.
     *
     * @param determinedPageNumberFromClickedTab is the page number to go to from the clicked tab
     */
    public void tabClicked(int determinedPageNumberFromClickedTab) {
        int pageNumber = determinedPageNumberFromClickedTab;
        // Tabs at or after the products tab are shifted by max(1, products.size()) - 1 pages, as
        // if each product took one page. With the products tab at 1 and 3 products, tab 2 maps to
        // page 4; with 0 or 1 product there is no shift.
        if (determinedPageNumberFromClickedTab >= leftListFragment.getProductFragmentPosition()) {
            pageNumber = determinedPageNumberFromClickedTab + Math.max(1, products.size()) - 1;
        }

        flipToFragment(pageNumber, false);
    }

    /**
     * Toggles the products pop-up menu.
     */
    private void toggleProductsPopupMenu() {
        // Slides the menu out when visible and in otherwise; the visibility itself is changed by
        // the listeners set in setAnimations.
        if (productsMenuLayout.getVisibility() == View.VISIBLE) {
            productsMenuLayout.startAnimation(slideLeftAnimation);
        } else {
            productsMenuLayout.startAnimation(slideRightAnimation);
        }
    }

    public void startLocationUpdates() {
        // Create the location request
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // Request location updates
        FusedLocationProviderClient fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this);
        if (mLocationCallback != null)
            fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        mLocationCallback = new LocationCallback(){
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        onLocationChanged(locationResult.getLastLocation());
                        MyApplication.userCurrentLocation = locationResult.getLastLocation();
                    }
                };
        // Callbacks run on the calling thread's looper; from onCreate that is the main thread.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                Looper.myLooper());
        // Asks for the last known fix only when none is stored yet.
        if(MyApplication.userCurrentLocation == null)
            getLastLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void onLocationChanged(Location location) {
        // Stores the fix globally; the callers in this class also set the same field directly.
        MyApplication.userCurrentLocation = location;
    }

    // Get last known location
    public Location getLastLocation() {
        // Returns whatever fix is stored at call time. The last-known result arrives later through
        // the success listener, so it is not the returned value. Returns null without location
        // permission, and a null last location leaves the stored fix unchanged.
        FusedLocationProviderClient fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(this);

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Task<Location> task = fusedLocationProviderClient.getLastLocation();
        task.addOnSuccessListener(new OnSuccessListener<Location>() {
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

    public void showToast(String message) {
        // Uses getActivity() from the superclass as the context for a long toast.
        Toast.makeText(getActivity(),
                message,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageChangedPerProduct() {
        // Hides the products pop-up menu whenever the product fragment changes page.
        productsMenuLayout.setVisibility(View.GONE);
    }
}
