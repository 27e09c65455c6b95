/*
 * Shows one chosen day of a user's recorded movement on a Google map: numbered, colour-coded
 * markers where locations tied to calls were recorded, blue numbered markers for that day's call
 * plans, a blue path with direction arrows and Start/End markers, and a side list of the calls.
 * onCreate checks Google Play services and the Google Maps app, then setFields requests the map,
 * and its ready callback runs initMap, initCallList and refreshMap in that order. refreshMap loads
 * locations and calls on a background thread (prepareData), then on the UI thread places call
 * markers, fills the list, draws the path and places plan markers. Picking a date clears the map
 * and runs refreshMap again. The drawing methods share mutable state (markerCalls, calls,
 * allUserLocations, orderOfVisit, drawStart, drawEnd, previousArrow), which refreshMap partly
 * resets before each redraw.
 */
package com.caltabex.pharmatool.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.DoctorClinicDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.RoadAPIRequest;
import com.caltabex.pharmatool.DAL.Objects.UserLocation;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_Call;
import com.caltabex.pharmatool.DAL.UserLocationDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.util.AppLocaleDatePickerDialog;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.ListViewUtil;
import com.caltabex.pharmatool.util.MapWrapperLayout;
import com.caltabex.pharmatool.util.OnInfoWindowElemTouchListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MovementLogActivity extends AutoKeyboardHideActivity implements SyncingActivity {

    /**
     * Null until the getMapAsync callback in setFields assigns it, so every drawing method and the
     * date listener depend on that callback having run.
     */
    private GoogleMap map;
    /**
     * Replaced on each refresh by prepareData on a background thread, then read on the UI thread
     * by the marker and path drawing that follows in onPostExecute.
     */
    private ArrayList<UserLocation> allUserLocations;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Position of the most recently placed direction arrow; checkDistanceBetweenArrow uses it to
     * keep arrows more than 200 m apart, and refreshMap does not reset it.
     */
    private LatLng previousArrow;
    /**
     * Set as a side effect of getPos(Call) and shown by the customer info window, so it always
     * describes the last call whose position was resolved.
     */
    private String customerName;
    private String customerAddress;

    // Layout variables
    private Button btCustomerInfo;

    private View tvName, tvTime;
    private ListView callsListView;
    private ViewGroup infoWindow;
    /**
     * Icons inside the shared visit info window; setIcon toggles their visibility for each marker
     * before the window is drawn.
     */
    private ImageView imState, imPlan, imNotPlan, imSpot, imCoach;
    private OnInfoWindowElemTouchListener infoButtonListener;

    /**
     * Keyed by marker id, so the info window adapter can tell a plan marker from a call marker,
     * which is looked up in markerCalls instead.
     */
    private final HashMap<String, CallPlan> markerPlanLocations = new HashMap<>();
    private Marker customerLocationMarker;
    /**
     * Maps each visit marker to its call; rebuilt in setUserLocationsOnMap and also read by
     * recenter to fit the camera.
     */
    private HashMap<Marker, VW_Call> markerCalls = new HashMap<>();
    /**
     * CallID to call, kept in the StartTime order the query returns.
     */
    private LinkedHashMap<String, VW_Call> calls;
    private Context context;
    private Button mPickDate;
    /**
     * mMonth is 1-based (January is 1); the date picker and Calendar.set calls subtract 1, and the
     * date listener adds it back.
     */
    private int mYear, mMonth, mDay;
    /**
     * Created during field initialisation, but its body reads map and the date fields only when a
     * date is picked.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = createDateSelectedListener();
    /**
     * Next number printed on a call marker; refreshMap resets it to 1 and setUserLocationOnMap
     * increments it only when a marker is added.
     */
    private int orderOfVisit = 1;
    /**
     * Together with drawEnd, keeps at most one Start and one End marker per refresh, even though
     * several drawPolyLine passes can run.
     */
    private boolean drawStart = false;
    private boolean drawEnd = false;
    /**
     * Snapped path points parsed from the saved road responses for the chosen date;
     * handleAlreadySnnapedPoint builds it and drawPolyLineOffline reads it.
     */
    private List<LatLng> latLngListRoadAPIRequest;

    /**
     * Returns true only when Play services report SUCCESS; otherwise it shows the library's own
     * error dialog, made non-cancelable, and returns false so onCreate can finish the activity.
     */
    private boolean checkGooglePlayServicesAvailability()
    {
        boolean result = false;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int connectionStatus = googleAPI.isGooglePlayServicesAvailable(this);
        if (connectionStatus != ConnectionResult.SUCCESS)
        {
            Dialog dialog = googleAPI.getErrorDialog(this, connectionStatus, 69);
            dialog.setCancelable(false);
            dialog.show();
        } else
        {
            result = true;
        }
        return result;
    }

    /**
     * Reuses the customer menu and forces its recenter item visible for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.customer, menu);
        MenuItem recenterItem = menu.findItem(R.id.recenterMovement);
        recenterItem.setVisible(true);
        return true;
    }


    /**
     * The parent class gets the first chance at the item; only the recenter item is handled here
     * and any other item reports false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (super.onOptionsItemSelected(item))
        {
            return true;
        }

        if (item.getItemId() == R.id.recenterMovement)
        {
            recenter();
            return true;


        } else
        {
            return false;
        }
    }

    /**
     * Labels the button with today's date; the dialog opens on the stored date, converting the
     * 1-based month back to the picker's 0-based one.
     */
    private void initDatePicker()
    {
        mPickDate.setText(DateUtil.formatUIDate(Calendar.getInstance()));

        mPickDate.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v)
            {
                // mYear, mMonth and mDay are read at click time, so initDate running after this
                // method in onCreate is enough to fill them.
                DatePickerDialog dpd = new AppLocaleDatePickerDialog(mPickDate.getContext(), mDateSetListener, mYear, mMonth - 1,
                        mDay);
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis()); // can't select future date
                dpd.show();
            }
        });
    }

    /**
     * Seeds the selected date with today, storing the month 1-based; for example a March date
     * stores mMonth 3.
     */
    private void initDate()
    {
        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The picker reports a 0-based month: choosing March gives monthOfYear 2, stored as mMonth 3,
     * and the map is cleared before refreshMap redraws that day.
     */
    private DatePickerDialog.OnDateSetListener createDateSelectedListener()
    {
        return new DatePickerDialog.OnDateSetListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                map.clear();
                mYear = year;
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                updateDateBtnDisplay();
                refreshMap();

            }
        };
    }

    /**
     * Calendar.set expects a 0-based month, hence mMonth - 1; with mMonth 3 the calendar is set to
     * March.
     */
    private void updateDateBtnDisplay()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(mYear, mMonth - 1, mDay);
        mPickDate.setText(DateUtil.formatUIDate(calendar));
    }

    /**
     * Prepares the map once after it is ready: rotation off, one reusable info window layout
     * inflated and its views cached, and the custom adapter installed.
     */
    private void initMap()
    {
        // The wrapper receives the map and 59 dp converted to pixels by getPixelsFromDp.
        mapWrapperLayout.init(map, getPixelsFromDp(this, 59));

        UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        map.clear();

        infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.mapinfotextview, null);
        tvTime = infoWindow.findViewById(R.id.timeTV);
        tvName = infoWindow.findViewById(R.id.nameTV);
        imState = infoWindow.findViewById(R.id.state_icon);
        imPlan = infoWindow.findViewById(R.id.plan_icon);
        imNotPlan = infoWindow.findViewById(R.id.unplanned_icon);
        imSpot = infoWindow.findViewById(R.id.spot_icon);
        imCoach = infoWindow.findViewById(R.id.coach_icon);

        btCustomerInfo = (Button) infoWindow.findViewById(R.id.customerLocation);
        // The button is wired through OnInfoWindowElemTouchListener, which calls onClickConfirmed
        // with the marker whose window is showing; that marker is supplied later through setMarker
        // in getInfoContents.
        infoButtonListener = new OnInfoWindowElemTouchListener(btCustomerInfo, null, null) {
            @Override
            protected void onClickConfirmed(View v, Marker marker)
            {
                handleInfoButtonClick(marker);
            }
        };

        btCustomerInfo.setOnTouchListener(infoButtonListener);
        map.setInfoWindowAdapter(createInfoWindowAdapter());
        map.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Places a single customer marker at the selected call's organization or clinic, removing any
     * earlier one first so only one is ever on the map.
     */
    private void handleInfoButtonClick(Marker marker)
    {
        if (customerLocationMarker != null) {
            customerLocationMarker.remove();
        }

        Call call = markerCalls.get(marker);
        if (call != null)
        {
            // getPos also fills customerName and customerAddress, which the customer info window
            // opened below then shows.
            LatLng pos = getPos(call);

            if (pos == null)
            {
                // With no resolvable position the button text is changed and no marker is added.
                btCustomerInfo.setText(getResources().getString(R.string.no_location));
                return;
            }

            // The marker is hidden when either coordinate is within 1e-9 of zero, so a stored 0,0
            // location is never shown.
            MarkerOptions markerOption = new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.placeholder)).visible(Math.abs(pos.latitude) > 0.000000001 && Math.abs(pos.longitude) > 0.000000001);

            // The map will have a custom info window adapter
            customerLocationMarker = map.addMarker(markerOption);
            // This tag makes the info window adapter render the customer window instead of the
            // visit window.
            customerLocationMarker.setTag("customerInfo");
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
            customerLocationMarker.showInfoWindow();

        }
    }

    /**
     * Returning null from getInfoWindow keeps the default window frame and lets getInfoContents
     * supply only the inner view.
     */
    private GoogleMap.InfoWindowAdapter createInfoWindowAdapter()
    {
        return new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker)
            {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker)
            {
                // The tag strings match the literals passed to setTag elsewhere; Start/End and
                // arrow markers set no tag, so they fall through to null and get the default
                // contents.
                if (marker.getTag() == "customerInfo") {
                    return customerInfoWindow(marker);
                }

                if (marker.getTag() != "VisitLocation") {
                    return null;
                }
                marker.getPosition();
                try {
                    // A call marker is looked up first; plan markers are only registered in
                    // markerPlanLocations, so at most one of the two branches matches.
                    Call call = markerCalls.get(marker);
                    CallPlan plan = markerPlanLocations.get(marker.getId());
                    if (call != null) {
                        btCustomerInfo.setVisibility(View.VISIBLE);
                        setInfoWindowLabels(DateUtil.formatUITime(call.StartTime), call.getCustName(), DateUtil.formatUITime(call.EndTime));
                        // The planned icon shows when the call links to either a call plan or a
                        // coach plan.
                        setIcon(call.FK_CallPlanID != null || call.FK_CoachPlanID != null, call.IsSpotCall, call.Status, true);
                    } else if (plan != null) {
                        // Plan markers hide the customer button and are shown as unplanned,
                        // normal-type items with the plan's own status icon.
                        btCustomerInfo.setVisibility(View.GONE);
                        setInfoWindowLabels(DateUtil.formatUITime(plan.StartTime), plan.getCustName(), DateUtil.formatUITime(plan.EndTime));
                        setIcon(false, PharmaConstants.MangerCallTypes.Normal.code, plan.Status, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both the touch listener and the wrapper must know which marker owns the shared
                // window, so a button touch resolves to this marker.
                infoButtonListener.setMarker(marker);
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

                return infoWindow;
            }

            // Inflates a new layout on each call and shows the name and address captured by the
            // last getPos(Call); the address view keeps its layout default when no address was
            // found.
            private View customerInfoWindow(Marker marker)
            {
                ViewGroup customerInfoWindowLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.mapinfocustomerlocation, null);
                TextView tvName = (TextView) customerInfoWindowLayout.findViewById(R.id.nameTV);
                tvName.setText(customerName);
                if (customerAddress != null) {
                    TextView tvAddress = (TextView) customerInfoWindowLayout.findViewById(R.id.addressTV);
                    tvAddress.setText(customerAddress);

                }
                return customerInfoWindowLayout;
            }

            // With an end time the label reads start, the to string, then end, for example 09:00,
            // to, 09:30 joined with no separators added; without one it shows only the start time.
            private void setInfoWindowLabels(String st, String nt, String et)
            {

                ControlUtil.setControlValue(tvTime, et != null ? MessageFormat.format("{0}{1}{2}", st, getString(R.string.to), et) : st, false);
                ControlUtil.setControlValue(tvName, nt, false);
            }
        };
    }

    /**
     * Planned and unplanned icons are mutually exclusive, spot and coaching icons show at most
     * one, and the state icon comes from call or plan status depending on isCall. CallType must be
     * non-null because equals is called on it.
     */
    private void setIcon(boolean hasPlan, Integer CallType, Integer Status, boolean isCall)
    {
        if (hasPlan) {
            imPlan.setVisibility(View.VISIBLE);
            imNotPlan.setVisibility(View.GONE);
        } else {
            imPlan.setVisibility(View.GONE);
            imNotPlan.setVisibility(View.VISIBLE);
        }

        if (CallType.equals(PharmaConstants.MangerCallTypes.SpotCall.code)) {
            imSpot.setVisibility(View.VISIBLE);
            imCoach.setVisibility(View.GONE);
        } else if (CallType.equals(PharmaConstants.MangerCallTypes.CoachingCall.code)) {
            imCoach.setVisibility(View.VISIBLE);
            imSpot.setVisibility(View.GONE);
        } else {
            imCoach.setVisibility(View.GONE);
            imSpot.setVisibility(View.GONE);
        }
        imState.setVisibility(View.VISIBLE);
        if (isCall) {
            imState.setImageResource(CallBusiness.getIconCall(Status));
        } else {
            imState.setImageResource(CallBusiness.getIconPlan(Status));
        }
    }

    /**
     * Detects the Google Maps app by looking its package up; a NameNotFoundException means it is
     * not installed.
     */
    private boolean isGoogleMapsInstalled()
    {
        try
        {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before the checks, and each failing check finishes the activity and
        // returns so no fields or map are initialised.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movement_log);

        if (!checkGooglePlayServicesAvailability())
        {
            Toast.makeText(getApplicationContext(), R.string.NoGooglePlayServices, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!isGoogleMapsInstalled())
        {
            Toast.makeText(getApplicationContext(), R.string.NoGoogleMaps, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setFields();
        initDatePicker();
        initDate();

        // On phones the legend labels are shrunk to the small text appearance.
        if (!MyApplication.isTablet) {
            legendLabelSize();
        }
    }


    /**
     * Applies the platform's small text appearance to each of the five legend labels; every id
     * must exist in the layout or findViewById returns null.
     */
    private void legendLabelSize()
    {
        int[] ids = new int[] {R.id.redMapLabel, R.id.greenMapLabel, R.id.orangeMapLabel, R.id.blueMapLabel, R.id.customerLocationLabel};

        for (int id : ids) {
            TextView label = (TextView) findViewById(id);
            label.setTextAppearance(this, android.R.style.TextAppearance_Small);
        }
    }


    /**
     * Runs on the background thread: loads the chosen day's locations, collects their distinct
     * call IDs, and loads those calls ordered by StartTime into calls.
     */
    private void prepareData() {
        allUserLocations = new ArrayList<>();

        allUserLocations = getSelectedDateLocations();

        Set<String> callIDs = new HashSet<>();

        for (UserLocation userLocation : allUserLocations) {
            if (userLocation.FKCallID != null) {
                // Each ID is wrapped in single quotes so the joined set forms an SQL IN list; IDs
                // A and B give CallID in ('A','B').
                callIDs.add("'" + userLocation.FKCallID + "'");

            }
        }


        calls = new LinkedHashMap<>();
        List<String> customerNames = new ArrayList<>();

        try {
            VW_Call vwCall = new VW_Call();
            // Only the listed columns are loaded; CustomerName takes the organization name and
            // falls back to the doctor name via Coalesce.
            List<VW_Call> vw_calls = vwCall.loadByQuery



                    (String.format("CallID in (%s) ", TextUtils.join(",", callIDs)), null, "Call.StartTime", null, new String[]{"CallID", "StartTime", "EndTime", "FK_DoctorID", "FK_DoctorClinic", "FK_OrganizationID", "LocationStatus", "Coalesce(organizationname, doctorname) CustomerName", "FK_CallPlanID", "IsPlanned", "FK_CoachPlanID", "FK_SpotEmployeeID", "IsSpotCall", "Call.Status"});

            for (VW_Call call : vw_calls) {
                customerNames.add(call.CustomerName);
                calls.put(call.CallID, call);
            }
        } catch (Exception ex) {
            // On failure the error is reported to Crashlytics and calls keeps whatever entries
            // were added before the failure.
            FirebaseCrashlytics.getInstance().recordException(ex);

        }
    }

    /**
     * Redraws everything for the selected date: clears the map and plan markers, shows a progress
     * dialog, loads data off the UI thread, then draws on the UI thread.
     */
    private void refreshMap()
    {

        map.clear();
        markerPlanLocations.clear();
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.loading));



        AsyncTask<Void, Void, List<Map.Entry<Marker, VW_Call>>> task = new AsyncTask<Void, Void, List<Map.Entry<Marker, VW_Call>>>() {
            @Override
            protected List<Map.Entry<Marker, VW_Call>> doInBackground(Void[] params) {

                // The background step only fills allUserLocations and calls; it returns null, and
                // the markers are built in onPostExecute because map calls must run on the UI
                // thread.
                prepareData();
                return null;
            }

            @Override
            protected void onPostExecute(List<Map.Entry<Marker, VW_Call>> entries) {
                super.onPostExecute(entries);
                // Counters and flags are reset so numbering restarts at 1 and new Start/End
                // markers can be placed for this date.
                orderOfVisit = 1;
                drawEnd = false;
                drawStart = false;
                // Call markers are created here, before the path and plan markers, and the sorted
                // marker entries become the list rows.
                MovementLogAdapter movementLogAdapter = new MovementLogAdapter(context, setUserLocationsOnMap());
                callsListView.setAdapter(movementLogAdapter);
                movementLogAdapter.notifyDataSetChanged();
                drawPolyLine();
                setCallPlansOnMap();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Selecting the first row opens its marker's info window and pans to it, or shows
                // the no-location toast when that marker is hidden.
                ListViewUtil.clickFirstRow(callsListView);
            }


        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Adds a blue numbered marker for each of the day's call plans that has a resolvable position,
     * running its database lookups on the UI thread.
     */
    private void setCallPlansOnMap()
    {
        List<LatLng> positions = new ArrayList<>();

        String
                date = DateUtil.formatDBDate(mYear, mMonth, mDay);
        List<CallPlan> callPlans = CallPlanDAL.getCallPlansSortedByStartTime(date);

        IconGenerator iconFactory = new IconGenerator(this);
        iconFactory.setStyle(IconGenerator.STYLE_BLUE);

        for (int i = 0; i < callPlans.size(); i++) {
            CallPlan callPlan = callPlans.get(i);

            LatLng pos = getPos(callPlan);
            if (pos == null) {
                continue;
            }
            MarkerOptions markerOptions = new MarkerOptions().position(pos);

            // The number is the count of plan markers already added plus one, so plans without a
            // position use no number; with plans 1 and 3 resolvable they are labelled 1 and 2.
            markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(String.valueOf(markerPlanLocations.size() + 1)))).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

            markerOptions = markerOptions.visible(Math.abs(pos.latitude) > 0.000000001 && Math.abs(pos.longitude) > 0.000000001);
            positions.add(pos);

            Marker marker = map.addMarker(markerOptions);
            marker.setTag("VisitLocation");
            markerPlanLocations.put(marker.getId(), callPlan);
        }
    }

    /**
     * Caches the views and requests the map; the map is usable only after the async callback below
     * has run.
     */
    private void setFields()
    {
        context = this;
        allUserLocations = new ArrayList<>();
        mPickDate = (Button) findViewById(R.id.pickDate);
        mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
        callsListView = (ListView) findViewById(R.id.listViewCalls);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapMovement);
        mapFragment.getMapAsync(googleMap ->
        {
            map = googleMap;
            initMap();
            initCallList();
            refreshMap();
        });
    }

    /**
     * Rounds to the nearest pixel: 59 dp at density 1.5 gives 59 * 1.5 + 0.5 = 89.0, so 89 px.
     */
    public static int getPixelsFromDp(Context context, float dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Adds one numbered marker for a location that belongs to a loaded call; locations without a
     * call, or whose call was not loaded, add nothing and consume no number.
     */
    private void setUserLocationOnMap(UserLocation userLocation, int orderVisit)
    {
        if (userLocation.FKCallID == null) {
            return;
        }

        LatLng coordinates = new LatLng(userLocation.Latitude, userLocation.Longitude);

        VW_Call call = calls.get(userLocation.FKCallID);
        if (call == null) {
            return;
        }

        // OutOfRange gives a red marker and a null or any other status a green one;
        // RefLocationMissing then overrides the colour to orange.
        boolean locationError = call.LocationStatus != null && call.LocationStatus == DistanceUtil.LocationCalcResult.OutOfRange.ordinal();
        IconGenerator iconFactory = new IconGenerator(this);

        iconFactory.setStyle(locationError ? IconGenerator.STYLE_RED : IconGenerator.STYLE_GREEN);
        // call.LocationStatus is null-guarded here too, like the check above.
        if (call.LocationStatus != null && call.LocationStatus == DistanceUtil.LocationCalcResult.RefLocationMissing.ordinal()) {
            iconFactory.setStyle(IconGenerator.STYLE_ORANGE);

    }
        // A location at 0,0 still gets a number but its marker is hidden; several locations of the
        // same call each get their own marker mapped to that call.
        MarkerOptions markerOptions = new MarkerOptions().position(coordinates).icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon("" + orderVisit))).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()).visible(Math.abs(coordinates.latitude) > 0.000000001 && Math.abs(coordinates.longitude) > 0.000000001);
        Marker marker = map.addMarker(markerOptions);
        marker.setTag("VisitLocation");
        if (marker != null) {
            markerCalls.put(marker, call);
        }
        orderOfVisit = orderOfVisit + 1;

    }

    /**
     * Rebuilds markerCalls from allUserLocations, then returns its entries sorted by call
     * StartTime, with null entries, values or start times placed first.
     */
    private List<Map.Entry<Marker, VW_Call>> setUserLocationsOnMap()
    {
        markerCalls = new HashMap<>();
        for (int i = 0; i < allUserLocations.size(); i++) {
            setUserLocationOnMap(allUserLocations.get(i), orderOfVisit);

        }

        // A HashMap has no useful order, so the sort sets the list order; list rows are numbered
        // by position while marker labels follow allUserLocations order.
        List<Map.Entry<Marker, VW_Call>> sorted = new ArrayList<>(markerCalls.entrySet());
        // Sorting the list based on values
        Collections.sort(sorted, (o1, o2) ->
                o1 == null || o2 == null ? (o1 == o2 ? 0 : o1 != null ? 1 : -1) :
                        o1.getValue() == null || o2.getValue() == null ? (o1.getValue() == o2.getValue() ? 0 : o1.getValue() != null ? 1 : -1) :
                                (o1.getValue().StartTime == null || o2.getValue().StartTime == null ? (o1.getValue().StartTime == o2.getValue().StartTime ? 0 : o1.getValue().StartTime != null ? 1 : -1) : o1.getValue().StartTime.compareTo(o2.getValue().StartTime)));

        return sorted;
    }

    /**
     * Clears any existing list children and installs the row click handler, which opens the row's
     * marker and pans the camera to it.
     */
    private void initCallList()
    {
        for (int i = 0; i < callsListView.getChildCount(); i++) {
            callsListView.removeView(callsListView.getChildAt(i));
        }

        callsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The shared button text is reset on each selection and then changed to
                // no_location when the customer has no stored location.
                btCustomerInfo.setText(getString(R.string.navigate_to_location));
                @SuppressWarnings("unchecked")
                Map.Entry<Marker, VW_Call> selectedEntry = (Map.Entry<Marker, VW_Call>) parent.getItemAtPosition(position);

                if (selectedEntry == null) {
                    return;
                }

                Marker marker = selectedEntry.getKey();
                // check customer has location
                if (!UserLocationDAL.customerHasLocation(selectedEntry.getValue())) {
                    btCustomerInfo.setText(getString(R.string.no_location));
                }

                // Hidden markers are the ones placed at 0,0, so a toast is shown instead of an
                // info window.
                if (marker.isVisible()) {
                    marker.showInfoWindow();
                    map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                } else {
                    Toast.makeText(MovementLogActivity.this, R.string.no_valid_location_was_saved_for_this_call, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Draws the already saved snapped path first and requests new snapping only when more than two
     * locations were loaded.
     */
    private void drawPolyLine()
    {
        handleAlreadySnnapedPoint();

        if (allUserLocations.size() > 2) {
            handleRoadApiRequest();
        }
    }

    /**
     * Parses every saved road response for the date into one point list, in the order the DAL
     * returns them, and draws it as the path.
     */
    private void handleAlreadySnnapedPoint()
    {
        List<RoadAPIRequest> roadAPISavedRequests = UserLocationDAL.getRoadAPISavedRequest(DateUtil.formatDBDate(mYear, mMonth, mDay));
        latLngListRoadAPIRequest = new ArrayList<>();


        for (int i = 0; i < roadAPISavedRequests.size(); i++) {
            UserLocationDAL.setLatLongList(roadAPISavedRequests.get(i).APIRequestResponse, latLngListRoadAPIRequest);
        }
        drawPolyLine(latLngListRoadAPIRequest);

        if (latLngListRoadAPIRequest.size() > 0 && !drawStart) {
            addStartEndMarker(0, latLngListRoadAPIRequest.get(0));
            drawStart = true;
        }
    }

    /**
     * Builds a LatLng straight from the stored coordinates, with no zero check.
     */
    protected LatLng getLatLong(UserLocation meetingPoint)
    {
        return new LatLng(meetingPoint.Latitude, meetingPoint.Longitude);
    }

    /**
     * Sends one road request for the day's locations not yet snapped, skipping any with a zero
     * latitude or longitude.
     */
    private void handleRoadApiRequest()
    {
        Set<LatLng> latLngList = new HashSet<>();

        // pipe-separated list of the distinct unsnapped points
        String apiBigString = "";
        // LatLng compares by value, so a point already in the set leaves its size unchanged and is
        // not appended twice; points 1,2 then 1,2 then 3,4 give 1.0,2.0|3.0,4.0.
        int lastSize = 0;
        for (int i = 0; i < allUserLocations.size(); i++) {
            UserLocation meetingPoint = allUserLocations.get(i);
            if (!meetingPoint.IsSnapped && meetingPoint.Latitude != 0 && meetingPoint.Longitude != 0) {
                LatLng latLng = getLatLong(meetingPoint);
                latLngList.add(latLng);
                if (lastSize != latLngList.size()) {
                    apiBigString = apiBigString + latLng.latitude + "," + latLng.longitude + "|";
                    lastSize = latLngList.size();
                }
            }
        }

        // Drops the trailing pipe added after the last point.
        if (apiBigString.length() > 0 && apiBigString.charAt(apiBigString.length() - 1) == '|') {
            apiBigString = apiBigString.substring(0, apiBigString.length() - 1);
        }

        // With no qualifying points no request is sent.
        if (apiBigString.length() > 0) {
            RequestHandler.roadAPIRequest(this, apiBigString, "", DateUtil.formatDBDate(mYear, mMonth, mDay));
        }
    }

    /**
     * Draws a path through the given points, adding Start/End markers if not yet placed and
     * direction arrows along the way, then zooms to the last point.
     */
    public void drawPolyLine(List<LatLng> latLngList)
    {
        // draw s and e

        int startIndex = 0;
        // For an empty list endIndex is -1, but the size check below keeps it from being used.
        int endIndex = latLngList.size() - 1;

        // Start and End go on the first and last points with a non-zero latitude; if none exists
        // they stay on the first and last points.
        for (int i = 0; i < latLngList.size(); i++) {
            if (latLngList.get(i).latitude != 0) {
                startIndex = i;
                break;
            }
        }

        for (int i = latLngList.size() - 1; i >= 0; i--) {
            if (latLngList.get(i).latitude != 0) {
                endIndex = i;
                break;
            }

        }

        if (latLngList.size() > 0) {

            if (!drawStart) {
                addStartEndMarker(0, latLngList.get(startIndex));
                drawStart = true;
            }

            if (!drawEnd) {
                addStartEndMarker(1, latLngList.get(endIndex));
                drawEnd = true;
            }

        }

        // draw s and e


        PolylineOptions polyLine = new PolylineOptions().width(3).color(Color.BLUE).geodesic(true);
        LatLng currentPosition = null;

        // An arrow is added at the previous point when it is more than 200 m from the last arrow,
        // or no arrow exists yet, and the heading to the next point is not exactly 0.
        for (int i = 0; i < latLngList.size(); i++) {
            if (i != 0) {
                if (checkDistanceBetweenArrow(currentPosition)) {
                    Double heading = SphericalUtil.computeHeading(currentPosition, latLngList.get(i));

                    if (heading != 0) {
                        previousArrow = addArrowMarker(currentPosition, latLngList.get(i));
                    }
                }
            }

            // Points with a zero coordinate still count for arrow placement, but are left out of
            // the polyline.
            currentPosition = latLngList.get(i);
            if (currentPosition.latitude != 0 && currentPosition.longitude != 0) {
                polyLine.add(currentPosition);
            }

        }

        // The polyline is added even when empty; the camera then zooms to the last point of the
        // list, whatever its coordinates.
        map.addPolyline(polyLine);
        if (currentPosition != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15));
        }
    }

    /**
     * Returns true when there is no earlier arrow or no point, otherwise only when the two are
     * more than 200 metres apart.
     */
    private boolean checkDistanceBetweenArrow(LatLng latLng)
    {
        if (latLng != null && previousArrow != null) {
            float[] distance = new float[2];

            // distanceBetween writes the distance in metres into distance[0] and the initial
            // bearing into distance[1].
            Location.distanceBetween(latLng.latitude, latLng.longitude, previousArrow.latitude, previousArrow.longitude, distance);

            return distance[0] > 200;
        }

        return true;
    }

    /**
     * Adds a flat up-arrow marker rotated by the heading from source to dest, in degrees clockwise
     * from north, and returns source so the caller can store it as previousArrow.
     */
    private LatLng addArrowMarker(LatLng source, LatLng dest)
    {
        Double heading = SphericalUtil.computeHeading(source, dest);
        map.addMarker(new MarkerOptions()
                .position(source)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.uparrow))
                .rotation(Float.valueOf(String.valueOf(heading))).flat(true));
        return source;
    }

    /**
     * Resolves a plan's position from its organization first, then its clinic; returns null when
     * neither has both coordinates.
     */
    private LatLng getPos(CallPlan callPlan)
    {
        if (callPlan == null) {
            return null;
        }

        if (callPlan.FKOrganizationID != null) {
            Organization org = new Organization();
            org = (Organization) org.loadByPrimaryKey2(callPlan.FKOrganizationID);

            if (org != null && org.Latitude != null && org.Longitude != null) {
                return new LatLng(org.Latitude, org.Longitude);
            }
        }

        if (callPlan.FKDoctorClinic != null) {

            DoctorClinic docClinic = new DoctorClinic();
            docClinic = (DoctorClinic) docClinic.loadByPrimaryKey2(callPlan.FKDoctorClinic);

            if (docClinic != null && docClinic.Latitude != null && docClinic.Longitude != null) {
                return new LatLng(docClinic.Latitude, docClinic.Longitude);
            }

        }
        return null;
    }

    /**
     * Same lookup order as the plan version, but a successful lookup also stores the call's
     * customer name and address for the customer info window.
     */
    private LatLng getPos(Call call)
    {
        if (call == null) {
            return null;

        }

        if (call.FKOrganizationID != null) {
            Organization org = new Organization();
            org = (Organization) org.loadByPrimaryKey2(call.FKOrganizationID);

            if (org != null && org.Latitude != null && org.Longitude != null) {
                // The name and address are set only when a position is found. A null address
                // clears the previous customer's address.
                customerName = call.getCustName();
                if (org.Address != null) {
                    customerAddress = org.Address;
                } else {
                    customerAddress = null;
                }
                return new LatLng(org.Latitude, org.Longitude);
            }
        }

        if (call.FKDoctorClinic != null) {


            DoctorClinic docClinic = new DoctorClinic();
            docClinic = (DoctorClinic) docClinic.loadByPrimaryKey2(call.FKDoctorClinic);

            if (docClinic != null && docClinic.Latitude != null && docClinic.Longitude != null) {
                customerName = call.getCustName();
                if (docClinic.Address != null) {
                    customerAddress = docClinic.Address;
                } else {
                    customerAddress = null;
                }
                return new LatLng(docClinic.Latitude, docClinic.Longitude);
            }

        }

        return null;
    }

    /**
     * Type 0 labels the marker Start and any other value End, using the icon generator's default
     * style.
     */
    private void addStartEndMarker(int type, LatLng pos)
    {
        String text = "End";
        if (type == 0) {
            text = "Start";
        }
        IconGenerator iconFactory = new IconGenerator(this);
        map.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text))).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));
    }

    /**
     * Includes all movement only when the ShowAllMovement setting exists and is true; a missing
     * setting or flag means false.
     */
    private ArrayList<UserLocation> getSelectedDateLocations()
    {
        boolean hasAllVisit = MyApplication.setting != null && MyApplication.setting.ShowAllMovement != null ? MyApplication.setting.ShowAllMovement : false;
        return UserLocationDAL.getUserLocationsWithCall(DateUtil.formatDBDate(mYear, mMonth, mDay), hasAllVisit);
    }

    /**
     * Draws the raw recorded points, unsnapped, as the path; the snapped list must already have
     * been built by handleAlreadySnnapedPoint during a refresh.
     */
    public void drawPolyLineOffline()
    {
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < allUserLocations.size(); i++) {
            latLngList.add(getLatLong(allUserLocations.get(i)));
        }

        drawPolyLine(latLngList);

        // The End marker goes on the last snapped point only if no End marker was placed yet.
        if (latLngListRoadAPIRequest.size() > 0 && !drawEnd) {
            addStartEndMarker(1, latLngListRoadAPIRequest.get(latLngListRoadAPIRequest.size() - 1));
            drawEnd = true;
        }
    }

    /**
     * Marks every loaded location as snapped in memory and in the database, one UPDATE per
     * location, on the calling thread.
     */
    public void updateUserLocationIsSnapped()
    {
        for (int i = 0; i < allUserLocations.size(); i++) {
            allUserLocations.get(i).IsSnapped = true;
            // Only rows still at IsSnapped 0 change; ROW_STATE stays 1 when it is 1 and becomes 2
            // otherwise.
            DBAdapter.getDatabase().execSQL("UPDATE UserLocation set  IsSnapped = 1 , ROW_STATE = case when ROW_STATE = 1 then 1 else 2 end where UserLocationId =" + allUserLocations.get(i).UserLocationID + " And IsSnapped = 0");
        }
    }

    /**
     * Supplies this activity to the sync framework; the three sync callbacks below do nothing on
     * this screen.
     */
    @Override
    public Activity getActivity()
    {
        return this;
    }

    @Override
    public void handleSyncResult() {

    }

    @Override
    public void handleSyncSuccess(SyncTask.TaskType taskType) {

    }

    @Override
    public void handleSyncFailure(SyncTask.TaskType taskType) {

    }


    /**
     * Renders one list row per sorted marker entry: customer name, 1-based row number and a
     * coloured location-status icon.
     */
    class MovementLogAdapter extends ArrayAdapter<Map.Entry<Marker, VW_Call>> {
        List<Map.Entry<Marker, VW_Call>> objects;

        public MovementLogAdapter(Context context, List<Map.Entry<Marker, VW_Call>> objects)
        {
            super(context, R.layout.movement_logleft_menu_list_item, objects);
            this.objects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Map.Entry<Marker, VW_Call> entry = objects.get(position);

            // When the call has a clinic, its group name is looked up per row render and appended,
            // for example Dr X @ Central Group; with no group name the plain customer name is
            // kept.
            String customername = entry.getValue().CustomerName;
            if (entry.getValue().FK_DoctorClinic != null) {

                String clinicGroupName = DoctorClinicDAL.getClinicGroupName(DoctorClinicDAL.getDoctorClinicByID
                        (entry.getValue().FK_DoctorClinic).FK_ClinicGroupID);
                if (clinicGroupName != null) {
                    customername = entry.getValue().CustomerName + " @ " + clinicGroupName;
                } else {
                    customername = entry.getValue().CustomerName;
                }

            }

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.movement_logleft_menu_list_item, null);
                // Newly inflated rows are disabled; recycled rows keep that state.
                convertView.setEnabled(false);
            }

            // A null customer name shows the unspecified string.
            ControlUtil.setControlValue(convertView, R.id.tv_title, entry == null || customername == null ? getString(R.string.unspecified) : customername);
            ControlUtil.setControlValue(convertView, R.id.movementNumber, position + 1);
            ImageView trafficLightImageView = convertView.findViewById(R.id.customerLocation);

            // LocationStatus is compared against each ordinal in turn. RepError and Error share one
            // icon, and any unmatched or null status falls through to blue.
            if (entry != null && entry.getValue().LocationStatus == null) {
                // The null status is tested first, so the later ordinal comparisons unbox a
                // non-null LocationStatus.
                trafficLightImageView.setImageDrawable(getResources().getDrawable(R.drawable.blue));
            } else if (entry != null && (DistanceUtil.LocationCalcResult.RepError.ordinal() == entry.getValue().LocationStatus || DistanceUtil.LocationCalcResult.Error.ordinal() == entry.getValue().LocationStatus)) {
                trafficLightImageView.setImageDrawable(getResources().getDrawable(R.drawable.location_not_detected));

            } else if (entry != null && DistanceUtil.LocationCalcResult.OutOfRange.ordinal() == entry.getValue().LocationStatus) {

                trafficLightImageView.setImageDrawable(getResources().getDrawable(R.drawable.red));
            } else if (entry != null && DistanceUtil.LocationCalcResult.RefLocationMissing.ordinal() == entry.getValue().LocationStatus) {
                trafficLightImageView.setImageDrawable(getResources().getDrawable(R.drawable.orange_pin));
            } else if (entry != null && DistanceUtil.LocationCalcResult.PropertyWithinRange.ordinal() == entry.getValue().LocationStatus) {
                trafficLightImageView.setImageDrawable(getResources().getDrawable(R.drawable.green));
            } else {
                trafficLightImageView.setImageDrawable(getResources().getDrawable(R.drawable.blue));
            }

            return convertView;
        }
    }

    /**
     * Same as recenter(), with a View parameter so it can serve as a click handler; the view is
     * not used.
     */
    public void recenter(View view)
    {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markerCalls.keySet()) {
                builder.include(marker.getPosition());
            }
            // With no call markers build throws IllegalStateException, which is caught and
            // reported to Crashlytics, leaving the camera unchanged.
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 25);
            map.animateCamera(cu);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

        }
    }

    /**
     * Fits the camera to every call marker, hidden ones included, with 25 px padding; called from
     * the recenter menu item.
     */
    public void recenter()
    {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markerCalls.keySet()) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 25);
            map.animateCamera(cu);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);

        }
    }
}
