/*
 * Runs the login screen: it reads a username, password and company code, checks them against the
 * local database or syncs first, and then opens the landing screen. When no database or no stored
 * sync URL exists, it fetches Firebase Remote Config, reads the sync URL stored under the key
 * equal to the company code, saves it, and starts RequestHandler.syncBoth. The result of that sync
 * comes back through handleSyncSuccess or handleSyncFailure. The steps share state through the
 * static Globals and MyApplication fields and through a JSON UserSession kept in the "pharmaPrefs"
 * preferences, which allows later launches to log in automatically. It also asks for runtime
 * permissions one at a time, and it routes to LocationPermissionsActivity first when no user
 * location has been recorded.
 */
package com.caltabex.pharmatool;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.SystemUserFirebaseToken;
import com.caltabex.pharmatool.DAL.Objects.UserSession;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.activities.NetworkConfigActivity;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.db.BackupDBAdapter;
import com.caltabex.pharmatool.db.NetworkController;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.services.LocationTrackerEnhancedService;
import com.caltabex.pharmatool.services.MessageService;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.CrashlyticsHelper;
import com.caltabex.pharmatool.util.DBUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.LocaleUtil;
import com.caltabex.pharmatool.util.PreferenceUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.views.TextDrawable;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Implements SyncingActivity so it can pass itself to RequestHandler.syncBoth and syncBack and
 * receive their outcomes in handleSyncSuccess and handleSyncFailure.
 */
public class MainActivity extends SimpleSyncingActivity implements
        SyncingActivity {

    // Update frequency in milliseconds
    private long UPDATE_INTERVAL = 10000;
    // A fast frequency ceiling in milliseconds
    private long FASTEST_INTERVAL = 2000;
    /**
     * Preference key for the last username entered; goHomePage and loginButton write it, and
     * initUI reads it back into the username field.
     */
    private static final String USERNAME_KEY = "UN";
    /**
     * Request code for starting LocationPermissionsActivity; onActivityResult matches it and opens
     * LandingActivity whatever result code comes back.
     */
    private static final int LOCATION_PERMISSIONS = 0x12f;
    /**
     * Built anew on each startLocationUpdates call and handed to the fused provider and to the
     * settings check.
     */
    private LocationRequest mLocationRequest;
    public static Long TimeFromNW, TimeFromGPS;
    /**
     * Set from the text fields by isUser(boolean), Login and sync; handleSyncSuccess reads
     * username and password after a forward sync.
     */
    private String username;
    private String password;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText companyCode;

    /**
     * Assigned only in onCreateOptionsMenu; the password field's Done action looks up itemLogin in
     * it.
     */
    private Menu menu;

    /**
     * Filled by initPermissions; this array and permissionIndex form a cursor that the permission
     * request callback advances, so only one prompt is pending at a time.
     */
    private String[] permissions;
    /**
     * Single request code used for every one-permission request, so onRequestPermissionsResult can
     * recognise the chain.
     */
    private final int MY_PERMISSIONS_REQUESTS = 100;
    /**
     * Position of the permission being requested now; it only moves forward and is never reset in
     * this class.
     */
    private int permissionIndex = 0;


    private static final int REQUEST_FINE_LOCATION = 0;
    private TextView tvCompanyCode;
///////////////////////////////////// Sync Methods /////////////////////////////////////////
    public void updateLastSynchView() {
        ((TextView) findViewById(R.id.lastSynchTime)).setText(DateUtil.formatUIDateFull(new Date()));
    }

    @Override
    public void handleSyncSuccess(SyncTask.TaskType taskType) {
        // The inherited handling runs first, and then forward syncs get extra handling here.
        super.handleSyncSuccess(taskType);
        if (taskType.isForwardSync()) {
            // Checks the entered credentials against the freshly synced database without showing
            // an error; if they do not match, nothing further happens on success.
            if (isUser()) {
                EmployeeDAL.logIn(username, password);
                saveUserSessionInfo();
                goHomePage();
                // Records success only after navigation has started; the failure path records
                // false.
                saveSyncStatus(true);
            }
        }
    }


    @Override
    public void handleSyncFailure(SyncTask.TaskType taskType) {
        // Any failed task type marks the sync status false and asks the user to retry; no
        // navigation happens.
        super.handleSyncFailure(taskType);
        saveSyncStatus(false);
        Toast.makeText(this,"Try Sync data again due to network errors.", Toast.LENGTH_LONG ).show();
    }
///////////////////////////////////// home page and User session checking methods/////////////////////////////////////////

    private void goHomePage() {
        // Writes the session from the current Globals values before leaving, so the next launch
        // can restore it in determineLoginStatus.
        saveUserSessionInfo();

        // mkdir creates only the last path segment and returns false if the directory already
        // exists; the result is ignored.
        new File(Globals.ExpenseImagesDirectory).mkdir();

        PreferenceUtil.setValue(USERNAME_KEY, usernameEditText.getText().toString());

        // Both branches end at LandingActivity; the permissions activity returns through
        // onActivityResult, which then opens it.
        if (!MyApplication.userLocationTaken()) {
            Intent locationIntent = new Intent(this, LocationPermissionsActivity.class);
            startActivityForResult(locationIntent, LOCATION_PERMISSIONS);
        } else {
            Intent i = new Intent(this, LandingActivity.class);
            startActivity(i);
        }
    }

    private void saveUserSessionInfo() {
        // Captures MyApplication.syncURL and the Globals credentials at call time; the last
        // constructor argument is passed as true.
        UserSession session = new UserSession(MyApplication.syncURL, Globals.userName, Globals.companyCode, Globals.encodedPassword, true);
        session.setPasswordPlain(Globals.plainPassword);

        Gson gson = new Gson();
        // Serialised with Gson and stored as a single string under "UserSession"; getUserSession
        // reads that same key.
        String userSessionJson = gson.toJson(session);
        SharedPreferences prefs = getSharedPreferences("pharmaPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("UserSession", userSessionJson);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getUserSession already sees the new value.
        editor.apply();
    }


    /**
     * Returns null both when no session was stored, because Gson returns null for null input, and
     * when the stored JSON fails to parse; every caller tests for null.
     */
    private UserSession getUserSession() {
        SharedPreferences prefs = getSharedPreferences("pharmaPrefs", MODE_PRIVATE);
        Gson gson = new Gson();
        String userSessionJson = prefs.getString("UserSession", null);
        UserSession obj;
        try {
            obj = gson.fromJson(userSessionJson, UserSession.class);
        } catch (Exception e) {
            return null;
        }
        return obj;
    }

///////////////////////////////////// UI & other initialization methods/////////////////////////////////////////

    private void refreshActionBarLogo() {
        //add custom drawable for action bar.


        TextDrawable d1 = new TextDrawable(this);
        // Builds a two-part title: part 1 in white and part 2 in the theme's mainColour, both at
        // 36sp.
        d1.setText(getString(R.string.app_name_part1));
        d1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        d1.setTextColor(getResources().getColor(android.R.color.white));

        TextDrawable d2 = new TextDrawable(this);
        d2.setText(getString(R.string.app_name_part2));
        d2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);

        TypedArray a = MainActivity.this.obtainStyledAttributes(new int[]{R.attr.mainColour});
        // Falls back to 0, a fully transparent colour, when the theme does not define mainColour.
        int colorMainTextColor = a.getColor(0, 0);
        d2.setTextColor(colorMainTextColor);


        // The second layer is inset by the first layer's width, so part 2 starts where part 1
        // ends; for example, a 120px-wide part 1 puts part 2 at x=120.
        int inset = d1
                .getIntrinsicWidth();

        Drawable[] layers = new Drawable[2];
        layers[0] = d1;
        layers[1] = d2;


        LayerDrawable icon = new LayerDrawable(layers);
        icon.setLayerInset(1, inset, 0, 0, 0);


        // getActionBar returns null when the theme has no framework action bar, so the icon is
        // only set when one exists.
        if (getActionBar() != null) {
            getActionBar().setIcon(icon);
        }
    }

    /**
     * Shows the version as "name:code", for example versionName "2.1" with versionCode 57 gives
     * "2.1:57"; any failure, including a missing view, is swallowed so startup continues.
     */
    private void initBuildDate() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pinfo.versionCode;
            String versionNumber = pinfo.versionName;
            String versionCodeWithNumber = versionNumber + ":" + versionCode;
            ControlUtil.setControlValue(this, R.id.tvVersion, versionCodeWithNumber);

            TextView signature = (TextView) findViewById(R.id.signature);
            signature.setText(StringUtil.getCopyRight());

        } catch (Exception e) {
            //Ignore
        }
    }

    /**
     * Binds the three inputs and restores the last username; it must run before
     * determineLoginStatus, which uses the company code field.
     */
    private void initUI() {


        usernameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
        companyCode = (EditText) findViewById(R.id.company_code);

        passwordEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView view, int actionId,
                                                  KeyEvent event) {
                        // Pressing Done on the keyboard follows the same path as the login menu
                        // item, which leads to Login(); returning false leaves the editor's
                        // default Done handling in place.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            onOptionsItemSelected(menu.findItem(R.id.itemLogin));
                        }

                        return false;
                    }
                });

        initRadioBtnGroup();


        usernameEditText.setText(PreferenceUtil.getValue(USERNAME_KEY));

        initBuildDate();
    }

    /**
     * Same check as isUser(boolean), with error messages suppressed.
     */
    private boolean isUser() {
        return isUser(false);
    }

    /**
     * Validates only the stored username, with no password, against the local database; on success
     * it restores the sync URL and all Globals credentials from the session and then starts
     * Crashlytics.
     */
    private boolean isUser(UserSession session) {
        EmployeeDAL.CredentialCheckResult result = EmployeeDAL.logIn(session.getUserName());
        if (result != EmployeeDAL.CredentialCheckResult.Valid) {
            // Shows the failure reason, and Globals stays untouched, so a rejected session leaves
            // earlier values in place.
            showResultMessage(result);
            return false;
        }

        MyApplication.syncURL = session.getSyncUrl();
        Globals.companyCode = session.getCompanyName();
        Globals.plainPassword = session.getPasswordPlain();
        Globals.encodedPassword = session.getPassword();
        Globals.userName = session.getUserName();

        CrashlyticsHelper.initCrashlytics();

        return true;
    }

    /**
     * Each call overwrites Globals and the username and password fields with the current text,
     * even when the check fails, so callers that build arguments with it also refresh the Globals
     * values.
     */
    private boolean isUser(boolean showError) {
        Globals.userName = username = StringUtil.nullToString(usernameEditText.getText().toString()).trim();
        // Unlike Login, sync and loginSync, the password here is not trimmed; Base64.DEFAULT adds
        // a trailing newline, for example "abc" becomes "YWJj\n".
        Globals.encodedPassword = Base64.encodeToString(passwordEditText.getText().toString().getBytes(), Base64.DEFAULT);
        Globals.plainPassword = password = passwordEditText.getText().toString();

        // The local check receives the password after it passes through SystemUserDAL.Hash, never
        // the plain text.
        EmployeeDAL.CredentialCheckResult result =
                EmployeeDAL.logIn(username,
                        SystemUserDAL.Hash(password));

        if (result != EmployeeDAL.CredentialCheckResult.Valid) {
            if (showError) {
                showResultMessage(result);
            }
            return false;
        }

        return true;
    }

    ////////////////////////////////////// Sync after Login ////////////////////////////////////////

    private void getSyncUrl() {
         // Remote Config keeps fetched values cached for at least 300 seconds by default, while
         // fetch(0) below asks for fresh values for this call.
         MyApplication.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(5 * 60)
                .build();

        MyApplication.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);


        // The listener is tied to this activity, so it runs on the main thread and is removed if
        // the activity stops before the fetch finishes.
        MyApplication.mFirebaseRemoteConfig.fetch(0)
                // After config data is fetched, it must be activated before newly fetched
                // values are returned.
                .continueWithTask(fetchTask -> MyApplication.mFirebaseRemoteConfig.activate())
                .addOnCompleteListener(this, task -> {
                    // The company code is the remote config key holding the sync URL
                    String companyCodeString =  companyCode.getText().toString().trim();
                    // Reads from the same singleton as mFirebaseRemoteConfig; a key that does not
                    // exist yields an empty string.
                    String syncUrl = FirebaseRemoteConfig.getInstance().getString(companyCodeString);

                    // An empty result means the company code matched no configured key, so the
                    // user is asked to re-enter it and no sync starts.
                    if (syncUrl == null || syncUrl.equals("")) {
                        showErrorMessage("Please enter your valid company code");
                    } else {
                        setURL(syncUrl);

                        CallBusiness.logInsertion("++++++++++ sync from getSyncUrl function start +++++++++++");
                        // isUser(false) is evaluated while the arguments are built, so Globals is
                        // refreshed from the fields and the flag passed is true when local
                        // credentials do not validate, for example when there is no database yet.
                        RequestHandler.syncBoth(true, this, !isUser(false), false);
                    }
                });
    };

    private void showErrorMessage(String msg )
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The neutral button's empty handler just dismisses the dialog.
        alertDialogBuilder.setTitle("Warning").setMessage(msg).setNeutralButton(getString(R.string.OK), (dialogInterface, i) -> {
        }).show();
    }
    /**
     * Stores the active URL under "URL", adds it to the "URLs" history in the same edit, and then
     * calls MyApplication.resetSyncURLs after apply, when the new values are already visible in
     * memory.
     */
    private void setURL (String url) {
        SharedPreferences prefs = getSharedPreferences("pharmaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("URL", url);
        updateURLList(url, prefs, editor);
        editor.apply();

        MyApplication.resetSyncURLs();
    }

    private void updateURLList(String url, SharedPreferences prefs, SharedPreferences.Editor editor) {
        // Copies into a new TreeSet because the set returned by getStringSet must not be modified
        // in place; the TreeSet keeps entries sorted and ignores a URL that is already present.
        TreeSet<String> urls = new TreeSet<>(prefs.getStringSet("URLs", new TreeSet<>()));
        urls.add(url);
        editor.putStringSet("URLs", urls);
    }

    private void Login() {
        UserSession session = getUserSession();
        // A shortcut applies only when a stored session recorded a successful sync and the typed
        // credentials match the local database; otherwise the app syncs first.
        if (session != null && session.isSyncedSuccessful() && isUser(false)) {
            goHomePage();
        } else {
            // Globals is filled from the trimmed fields before syncing; handleSyncSuccess then
            // completes the login.
            Globals.userName = username = StringUtil.nullToString(usernameEditText.getText().toString()).trim();
            Globals.encodedPassword = Base64.encodeToString(passwordEditText.getText().toString().trim().getBytes(), Base64.DEFAULT);
            Globals.plainPassword = passwordEditText.getText().toString().trim();

            CallBusiness.logInsertion("++++++ sync from Login function start ++++++");
            // Calling isUser(false) here writes Globals again from the fields, and this time the
            // encoded password is not trimmed.
            RequestHandler.syncBoth(true, this, !isUser(false), false);
        }
    }

    @Override
    public void onBackPressed() {
        // Ends this activity after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * Registers a messaging token only when no SystemUserFirebaseToken rows exist: it saves one
     * row for the current user and then syncs that single table back.
     */
    public void InitFCMToken() {
        // Register a Firebase token only if none is stored yet
        if (new SystemUserFirebaseToken().loadAll().size() == 0) {
            Log.i("tokenFirebase", "" + new SystemUserFirebaseToken().loadAll().size());
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult().getToken();

                                SystemUserFirebaseToken userToken = new SystemUserFirebaseToken();
                                // Needs a logged-in user, because the row's user ID comes from
                                // EmployeeDAL.getCurrentUserID().
                                userToken.FK_UserId = EmployeeDAL.getCurrentUserID().UserID;
                                userToken.CreationDate = DateUtil.getCurrentDate();
                                // Each saved row gets a fresh random UUID as its ID.
                                userToken.UserFirebaseTokenId = UUID.randomUUID().toString();
                                userToken.Token = token;
                                userToken.save();

                                RequestHandler.syncBack(false, MainActivity.this, new String[]{"SystemUserFirebaseToken"});
                            }
                        }
                    });
        }
    }

    ////////////////////////////////////// Main ////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Application setup runs before the inherited onCreate.
        MyApplication.InitAPP(this);


        super.onCreate(savedInstanceState);
        // The language is adjusted before setContentView, so the layout is inflated after that
        // adjustment.
        MyApplication.adjustLanguage(this);

        setContentView(R.layout.activity_main);

        initUI();

        // Can log in automatically and start the next screen straight from onCreate.
        determineLoginStatus();
        //Check for missing records:
        BackupDBAdapter backupDb = BackupDBAdapter.getInstance();


        // Only a toast reports pending backup rows; this screen does nothing else about them.
        if (backupDb.needsSyncBack(RequestHandler.backTableNames))
        {
            Toast.makeText(this, "Backup found", Toast.LENGTH_LONG).show();
        }


        //to request runtime permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission prompts exist from API 23 on, and requestPermissions is only
            // available there.
            allPermission();
        }

        ((TextView) findViewById(R.id.copyRight)).setText
                (getActivity().getResources().getString(R.string.app_name) + " " +
                        getActivity().getResources().getString(R.string.VersionBuildNumber));

        ((Button) findViewById(R.id.itemLogin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button goes through loginButton, which branches on database state, while the
                // menu item and keyboard Done go through Login().
                loginButton();
            }
        });


        handleDirection(LocaleUtil.ENGLISH);
    }

    /**
     * When a company logo is set, the image is shown instead of the two text title parts; any
     * decoding or view error is only reported to Crashlytics.
     */
    private void setComapnyLogo() {
        try {
            if (MyApplication.setting.CompanyLogo != null) {
                ImageView imageView = (ImageView) findViewById(R.id.company_logo);
                imageView.setVisibility(ImageView.VISIBLE);
                TextView edllo = (TextView) findViewById(R.id.part1);
                TextView edllo2 = (TextView) findViewById(R.id.part2);
                edllo.setVisibility(TextView.GONE);
                edllo2.setVisibility(TextView.GONE);
                imageView.setImageBitmap(UploadUtil.getBitmap(MyApplication.setting.CompanyLogo));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * With no database, login syncs first. When a database exists and the credentials match, it
     * repeats goHomePage's saving steps but opens LandingActivity directly, skipping the location
     * permission check. Credentials that do not match go to the sync path. A null state or any
     * other state does nothing.
     */
    private void loginButton() {
        MyApplication.AppState currentState = DBUtil.getCurrentState();
        if( currentState != null) {
            switch (currentState) {
                case NoDB:
                    preSyncLogin();
                    break;
                case DBExists:
                    if (isUser(false)) {
                        saveUserSessionInfo();
                        new File(Globals.ExpenseImagesDirectory).mkdir();
                        PreferenceUtil.setValue(USERNAME_KEY, usernameEditText.getText().toString());
                        startActivity(new Intent(getActivity(), LandingActivity.class));
                    } else {
                        preSyncLogin();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With a database and a stored session, the company code field is hidden but keeps its layout
     * space; a session marked logged in triggers an automatic login.
     */
    private void determineLoginStatus() {
        if (DBUtil.getCurrentState() == MyApplication.AppState.DBExists) {
            UserSession session = getUserSession();
            if( session != null  ) companyCode.setVisibility(View.INVISIBLE);
            if (session != null && session.isLoggedIn()) {
                customLogin(session);
            }
        } else {
            companyCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Continues to the home page only when the stored username validates; otherwise
     * isUser(session) has already shown why.
     */
    private void customLogin(UserSession session) {
        if (isUser(session)) {
            goHomePage();
        }
    }

    /**
     * Requests high-accuracy updates every 10 seconds, accepting them as often as every 2 seconds,
     * and delivers them on the calling thread's looper.
     */
    protected void startLocationUpdates() {

        // Create the location request
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // The returned Task is not observed, so updates are requested whether or not the settings
        // check passes.
        settingsClient.checkLocationSettings(locationSettingsRequest);

        // Returns without requesting updates only when neither fine nor coarse location is
        // granted; either one is enough.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());

                MyApplication.userCurrentLocation = locationResult.getLastLocation();

                // Falls back to the provider's last known location when the result carries no
                // location.
                if (MyApplication.userCurrentLocation == null)
                    getLastLocation();

            }
        }, Looper.myLooper());
    }

    /**
     * Store the new location and show it to the user
     */
    public void onLocationChanged(Location location) {
        MyApplication.userCurrentLocation = location;

        // Shows the coordinates through Double.toString, for example "Updated Location:
        // 30.05,31.23".
        Toast.makeText(this,
                "Updated Location: " +
                        Double.toString(location.getLatitude()) + "," +
                        Double.toString(location.getLongitude()),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Fallback that reads the last known location when no update delivered one
     */
    public void getLastLocation() {
        // Uses the same permission guard as startLocationUpdates; a null success result is ignored
        // and a failure is only logged.
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
        {
            return;
        }


        locationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    // GPS location can be null if GPS is switched off
                    if (location != null) {
                        MyApplication.userCurrentLocation = location;
                        onLocationChanged(location);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("MapDemoActivity", "Error trying to get last GPS location");
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.login_menu, menu);
        // Kept so the password field's Done action can find the login item.
        this.menu = menu;
        return true;
    }


    /**
     * Stores 0 only when the argument is the Locale.ENGLISH instance itself, because the
     * comparison uses ==; any other locale stores 1.
     */
    private void saveInSharedPreference( Locale language )
    {
        MyApplication pharmaToolApplication = MyApplication.getInstance();



        // Goes through the application context, so it reaches the same "pharmaPrefs" file that the
        // activity methods use.
        SharedPreferences pharmaToolApplicationPref = pharmaToolApplication
                .getSharedPreferences("pharmaPrefs",
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pharmaToolApplicationPref.edit();

        if( language == Locale.ENGLISH)
        {
            editor.putInt("language", 0);
        }
        else
        {
            editor.putInt("language", 1);
        }

        editor.apply();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            //////////////////////////////////////////////
            case R.id.Language_Arabic:
                // setLocale only starts the restart activity, which returns at once, so the
                // preference write below still runs in this call.
                setLocale(LocaleUtil.ARABIC);
                saveInSharedPreference(LocaleUtil.ARABIC);
                break;
            case R.id.Language_English:
                setLocale(LocaleUtil.ENGLISH);
                saveInSharedPreference(LocaleUtil.ENGLISH);
                break;
            //////////////////////////////////////////////
            case R.id.itemConfig: {
                Intent intent = new Intent(this, NetworkConfigActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.itemLogin: {
                // Also reached from the password field's Done key.
                Login();
            }

            break;
            case R.id.itemSync: {
                // Runs sync() after the Wi-Fi prompt.
                preSync_Old();
            }
            ;
            break;
        }
        return false;
    }

    /*
     * requests the runtime permissions one at a time
     * */

    private void allPermission() {
        // Starts the chain at the current permissionIndex, which is 0 on first creation.
        permissions = initPermissions();
        getSpecificPermission(permissionIndex);

    }

    /**
     * Five permissions, asked in this order; the location pair comes last.
     */
    private String[] initPermissions() {
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,

                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    /**
     * Skips permissions that are already granted by recursing to the next index, with a depth of
     * at most five, and stops at the first missing one to prompt for it.
     */
    private void getSpecificPermission(int permissionIndex) {
        if (permissionIndex >= permissions.length) return;
        String permissionName = permissions[permissionIndex];
        int permission = ContextCompat.checkSelfPermission(this, permissionName);

        if (permission != PackageManager.PERMISSION_GRANTED) {

            // We don't have permission so prompt the user

            String[] array = {permissionName};
            requestPermissions(array,
                    // call back
                    MY_PERMISSIONS_REQUESTS);
        } else {
            // The parameter has the same name as the field, so this.permissionIndex is what the
            // result callback later reads.
            this.permissionIndex += 1;
            if (this.permissionIndex >= permissions.length) return;
            getSpecificPermission(this.permissionIndex);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUESTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The index still points at the permission just answered, because it only
                    // advances below. Both location entries write the flag, so coarse, the last
                    // one asked, decides the final value: fine granted and coarse denied leaves
                    // false.
                    if (this.permissions[this.permissionIndex] == Manifest.permission.ACCESS_FINE_LOCATION || this.permissions[this.permissionIndex] == Manifest.permission.ACCESS_COARSE_LOCATION) {
                        MyApplication.updateUserLocationTakenWithSpecificValue(true);
                    }
                } else {
                    if (this.permissions[this.permissionIndex] == Manifest.permission.ACCESS_FINE_LOCATION || this.permissions[this.permissionIndex] == Manifest.permission.ACCESS_COARSE_LOCATION) {
                        MyApplication.updateUserLocationTakenWithSpecificValue(false);
                    }
                }

                // Advancing only after each answer keeps one prompt open at a time until the array
                // is exhausted.
                this.permissionIndex += 1;
                if (this.permissionIndex < this.permissions.length) {
                    getSpecificPermission(this.permissionIndex);
                }
            }
            break;
            default: {
                // Ignore all other requests.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores resultCode, so LandingActivity opens whether or not the user granted location
        // access.
        switch (requestCode) {
            case LOCATION_PERMISSIONS:
                Intent i = new Intent(this, LandingActivity.class);
                startActivity(i);
                break;
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // When the result is not SUCCESS, a resolvable problem shows the library's dialog with
        // request code 100, and an unresolvable one closes this activity; both cases return false.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode,
                        100).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, both background services are stopped while the login screen is visible;
        // stopping a service that is not running has no effect.
        updateAndroidVersion();
        stopService(new Intent(getApplicationContext(), MessageService.class));
        stopService(new Intent(getApplicationContext(), LocationTrackerEnhancedService.class));
        checkPlayServices();



        handleDirection(LocaleUtil.ARABIC);
    }

    private void handleDirection(Locale language) {
        TextView edllo = (TextView) findViewById(R.id.part1);
        TextView edllo2 = (TextView) findViewById(R.id.part2);
        // The swap depends on MyApplication.locale. A locale "ar" swaps the two title parts and
        // their colours; "en_US" contains "en" and leaves them as laid out.
        if (!MyApplication.locale.equals(Locale.ENGLISH) && !MyApplication.locale.toString().contains("en")) {

            edllo2.setText(getString(R.string.app_name_part1));
            edllo.setText(getString(R.string.app_name_part2));
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            // With resolveRefs true, resourceId holds the colour resource behind mainColour, which
            // getColor then reads.
            theme.resolveAttribute(R.attr.mainColour, typedValue, true);
            edllo.setTextColor(ContextCompat.getColor(this, typedValue.resourceId));
            edllo2.setTextColor(getResources().getColor(R.color.black));

        }
    }

    /**
     * If NetworkController reports Wi-Fi disabled, the user is warned but can still continue with
     * OK; Cancel stops the login.
     */
    private void preSyncLogin() {
        if (!NetworkController.isWifiEnabled(this)) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.sync_title))
                    .setMessage(getString(R.string.internet_connection_error_msg))
                    .setPositiveButton(R.string.OK, (dialog, which) -> loginSync())
                    .setNegativeButton(R.string.cancel, null).create().show();
        } else {
            loginSync();
        }
    }

    /**
     * Same prompt as preSyncLogin, but it continues with sync().
     */
    private void preSync_Old() {

        if (!NetworkController.isWifiEnabled(this)) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.sync_title))
                    .setMessage(getString(R.string.internet_connection_error_msg))
                    .setPositiveButton(R.string.OK, (dialog, which) -> sync())
                    .setNegativeButton(R.string.cancel, null).create().show();
        } else {
            sync();
        }
    }

    /**
     * CLEAR_TOP together with NEW_TASK starts MagicAppRestart above a cleared stack.
     */
    private void restart() {
        Intent intent = new Intent(this, MagicAppRestart.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    private void setLocale(Locale locale) {

        // Switches the app locale and then restarts, so screens are rebuilt in the new language.
        LocaleUtil.switchAppLocale(locale);

        restart();
    }

    private void showResultMessage(EmployeeDAL.CredentialCheckResult result) {
        // Invalid shows the wrong-credentials message; any other failed result shows the
        // inactive-period message.
        Toast.makeText(getActivity(),
                (result == EmployeeDAL.CredentialCheckResult.Invalid) ?
                        R.string.incorrect_credentials :
                        R.string.user_is_inactive_the_current_period,
                Toast.LENGTH_LONG).show();

    }

    private void initRadioBtnGroup() {
    }

    /**
     * Fills Globals only where it is still empty, which keeps values restored from a session, and
     * takes the company code only if one was typed; Globals.userName and encodedPassword must be
     * non-null here.
     */
    private void loginSync() {
        if (Globals.userName.equals("")) {
            Globals.userName = username = StringUtil.nullToString(usernameEditText.getText().toString()).trim();
        }

        if (Globals.encodedPassword.equals("")) {
            Globals.encodedPassword = Base64.encodeToString(passwordEditText.getText().toString().trim().getBytes(), Base64.DEFAULT);
        }

        String enteredCompanyCode = companyCode.getText().toString().trim();
        if (!enteredCompanyCode.equals("")) {
            Globals.companyCode = enteredCompanyCode;
        }

        // The plain password is always replaced with the trimmed field text.
        Globals.plainPassword = passwordEditText.getText().toString().trim();

        UserSession session = getUserSession();
        MyApplication.AppState currentState = DBUtil.getCurrentState();
        // No session, no stored URL or no database means the URL must come from Remote Config;
        // otherwise Login() runs with the URL already set.
        if (session == null || session.getSyncUrl() == null || session.getSyncUrl().equals("") || currentState != MyApplication.AppState.DBExists) {
            getSyncUrl();
        } else {
            Login();
        }

    }

    /**
     * Unlike loginSync, this method overwrites every Globals value, including an empty company
     * code, before deciding how to sync.
     */
    private void sync() {
        Globals.userName = username = StringUtil.nullToString(usernameEditText.getText().toString()).trim();
        Globals.encodedPassword = Base64.encodeToString(passwordEditText.getText().toString().trim().getBytes(), Base64.DEFAULT);
        Globals.companyCode = companyCode.getText().toString().trim();
        Globals.plainPassword = passwordEditText.getText().toString().trim();
        UserSession session = getUserSession();
        // Syncs directly with the existing URL only after a previously successful sync while a
        // database exists; otherwise it falls back to loginSync.
        if (session != null && session.isSyncedSuccessful() && DBUtil.getCurrentState() == MyApplication.AppState.DBExists) {
            RequestHandler.syncBoth(true, this, !isUser(false), false);
        } else {
            loginSync();
        }
    }

    private void trimUserNameTextBox() {
        // nullToString lets a null username become an empty field instead of failing.
        usernameEditText.setText(StringUtil.nullToString(username).trim());
    }
}
