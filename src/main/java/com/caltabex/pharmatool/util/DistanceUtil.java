/*
 * Resolves the device's current location and measures distances to a target for GPS-based visit
 * checks. Location lookups cascade from platform provider fixes, through the process-wide
 * MyApplication.userCurrentLocation cache, to the location stored by UserLocationDAL. isRecent,
 * which accepts fixes under one minute old, gates which fixes count. The fused-provider lookup
 * only refreshes the shared cache asynchronously, so callers see its result on a later read. Alert
 * helpers send the user to the system location settings, and showRetryMessage drives a GPSActivity
 * through retry or continue after a failed range check, reporting outcomes through
 * LocationCalcResult.
 */
package com.caltabex.pharmatool.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.DAL.UserLocationDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.LocationObject;
import com.caltabex.pharmatool.dialogActivities.GPSActivity;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

public class DistanceUtil {
    public static final Double validRangeDistance = 0.0d;
    public static final float REF_LOCATION_MISSING = -2f;
    /**
     * The -1 here matches the value getDistanceToTarget returns when it cannot measure a distance.
     */
    public static final int DISTANCE_CALC_ERROR = -1;

    /**
     * Non-cancelable prompt: back or an outside tap cannot dismiss it, so the user must choose.
     * Yes opens the system location settings screen and No only closes the dialog.
     */
    public static void enablePermission(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.gps_service_is_disabled_would_you_like_to_enable_it)
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same prompt as enablePermission, with Yes opening location settings and No closing the
     * dialog.
     */
    public static void buildAlertMessageNoGps(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.gps_service_is_disabled_would_you_like_to_enable_it)
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Its single OK button launches location settings through startActivityForResult with request
     * code 1, so the activity gets a result callback when the user comes back. The dialog has no
     * negative button and is non-cancelable, so going to settings is the only way out.
     */
    public static void buildAlertMessageNoGps(final GPSActivity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.gps_service_is_disabled_would_you_like_to_enable_it)
                .setCancelable(false)
                .setPositiveButton(R.string.OK, (dialog, id) -> {
                    activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                    dialog.cancel();
                }).create().show();
    }

    /**
     * Tries three sources in order and returns the first usable one: a recent provider fix, then
     * the cached app location if it is under a minute old, then the location stored by
     * UserLocationDAL.
     */
    public static Location getCurrentLocation(LocationManager locationManager, Context context) {
        Location location = getLastKnownLocationOpt(locationManager, context);
        if (location != null)
            return location;

        if (MyApplication.userCurrentLocation != null) {
            if (isRecent(MyApplication.userCurrentLocation))
                return MyApplication.userCurrentLocation;
        }
        location = UserLocationDAL.getLastLocation();
        // The stored location is dropped only when it sits exactly at latitude 0, longitude 0 and
        // is not recent. A stale fix at any other point is still returned, and a null passes
        // through as null.
        if (location != null && location.getLatitude() == 0 && location.getLongitude() == 0 && !isRecent(location))
            return null;
        return location;
    }

    /**
     * Wraps the destination coordinates in a providerless Location so that Location.distanceTo can
     * compute the distance in meters. A null coordinate throws on unboxing, and the caller catches
     * it.
     */
    private static float getDistance(final Location currentUserLocation, final Double destinationLatitude,
                                     final Double destinationLongitude) {
        final Location requiredLocation = new Location("");
        requiredLocation.setLatitude(destinationLatitude);
        requiredLocation.setLongitude(destinationLongitude);
        return currentUserLocation.distanceTo(requiredLocation);

    }

    /**
     * Falls back to the cached app location when no current location is passed. Returns -1 both
     * when no location is available and when measuring throws, for example on a null destination
     * or null coordinates.
     */
    public static float getDistanceToTarget(final Location currentUserLocation, final LocationObject destinationLocation) {
        {
            if (currentUserLocation == null && MyApplication.userCurrentLocation == null)
                return -1f;


            float distance =
                    0f;
            try {
                Location locationTouse = currentUserLocation != null ? currentUserLocation : MyApplication.userCurrentLocation;
                distance = getDistance(locationTouse,
                        destinationLocation.getLatitude(), destinationLocation.getLongitude());
            } catch (Exception exc) {
                return -1f;
            }

            return distance;
        }
    }


    /**
     * Cache-only lookup: returns the app-wide location just when isRecent accepts it, otherwise
     * null, and queries no provider.
     */
    public static Location getCurrentLocation() {
        if (MyApplication.userCurrentLocation != null) {
            if (isRecent(MyApplication.userCurrentLocation))
                return MyApplication.userCurrentLocation;
        }
        return null;
    }

    /**
     * Lazily loads the GPS time from the pharmaPrefs shared preferences into
     * MyApplication.TimeFromGPS. A stored -1 marks that no time was ever saved and is reported as
     * null. Once the field is loaded, later calls read only the field.
     */
    public static Long getTimefromLocation() {
        try {
            if (MyApplication.TimeFromGPS == null)
            {
                if (MyApplication.getAppContext() != null) {
                    MyApplication.TimeFromGPS = MyApplication.getAppContext().getSharedPreferences("pharmaPrefs",
                            Context.MODE_PRIVATE).getLong("TimeFromGPS", -1l);
                }}
            if (MyApplication.TimeFromGPS == -1l) {
                return null;
            }
        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
            return null;
        }

        return MyApplication.TimeFromGPS;
    }

    public static Location getLastKnownLocation() {
        MyApplication instance = MyApplication.getInstance();
        if (instance != null) {
            // Returns null when an application instance exists and neither fine nor coarse
            // location permission is granted.
            if (ActivityCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

        // The fused lookup completes asynchronously and writes only a non-null fix into
        // MyApplication.userCurrentLocation. The value returned below is therefore whatever was
        // cached before this request, and the new fix shows up on a later call.
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(instance);
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener((Executor) instance, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            MyApplication.userCurrentLocation = location;
                        }
                    }
                });
        return MyApplication.userCurrentLocation;
    }

    /**
     * Among enabled providers, picks the fix with the smallest accuracy radius and returns it only
     * if isRecent accepts it. Returns null when no LocationManager can be obtained or the GPS
     * provider is off, even if the network provider is on.
     */
    private static Location getLastKnownLocationOpt(LocationManager locationManager, Context context) {
        Location bestLocation = null;
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null)
            return null;

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return null;


        else {
            Location l = null;
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {

                // From API 23 runtime permissions apply, so both fine and coarse must be granted
                // before a provider is read; otherwise a toast is shown for that provider.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        l = locationManager.getLastKnownLocation(provider);

                    } else {
                        Toast.makeText(context, "Permission is missing", Toast.LENGTH_LONG).show();
                    }
                } else {
                    l = locationManager.getLastKnownLocation(provider);

                }


                if (l == null) {
                    continue;
                }
                // A lower getAccuracy means a tighter radius: a 5 m fix replaces a 30 m one, and
                // on a tie the earlier provider is kept.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            if (isRecent(bestLocation))
                return bestLocation;
            else
                return null;
        }
    }

    /**
     * Returns the same recent best fix as getLastKnownLocationOpt, using the activity as the
     * Context.
     */
    public static Location getDistanceOptimized(LocationManager locationManager, final Activity activity) {
        return getLastKnownLocationOpt(locationManager, activity);
    }


    /**
     * True only when both the GPS and the network providers are disabled. If either is on, or the
     * lookup throws, it returns false after reporting the exception to Crashlytics.
     */
    public static boolean gpsNotEnabled() {
        try {
            LocationManager lm = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!gps_enabled && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return true;

            }
        }catch (Exception exc)
        {
            exc.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
        return false;
    }

    /**
     * Age is measured in whole minutes by long division, so only fixes less than 60,000 ms old
     * pass: 59,999 ms gives 0 and passes, 60,000 ms gives 1 and fails. A fix timestamped in the
     * future gives a negative age and also passes.
     */
    public static boolean isRecent(Location m_location) {
        return m_location != null && (((Calendar.getInstance().getTimeInMillis() - m_location.getTime()) / (1000 * 60)) < 1);

    }

    /**
     * Offers Continue and Retry after a failed range check, and both buttons restart location
     * updates first. Continue then reports RepError, while Retry re-runs handleDistanceAttempt
     * with a freshly computed distance. Choosing a button dismisses the dialog, so the dismiss
     * listener also runs after either choice and finishes the activity when isPhrama is set.
     */
    public static void showRetryMessage(final GPSActivity activity, final int errorMsgId) {
        final DialogInterface.OnClickListener continueMessage = (dialogInterface, which) -> {
            Toast.makeText(activity, R.string.the_visit_is_outside_the_valid_boundary, Toast.LENGTH_SHORT).show();
            activity.startLocationUpdates();
            activity.handleGPSresult(LocationCalcResult.RepError);
        };

        final DialogInterface.OnClickListener retryMessage = (dialogInterface, which) -> {
            activity.startLocationUpdates();
            activity.handleDistanceAttempt(activity.getDistanceToDestination());
        };
        new AlertDialog.Builder(activity)
                .setMessage(errorMsgId)
                .setOnDismissListener(dialog -> {
                    if (activity.isPhrama) {
                        activity.finish();
                    }
                }).setPositiveButton(activity.getResources().getString(R.string.Continue), continueMessage)
                .setNegativeButton(activity.getResources().getString(R.string.Retry), retryMessage)
                .create()
                .show();
    }


    /**
     * Same best-accuracy selection as getLastKnownLocationOpt but without the recency filter, so
     * an old fix can be returned. Unlike that method, it does not check whether the system service
     * gave a null LocationManager.
     */
    public static Location getLastKnownLocation(LocationManager locationManager, Context context) {

        Location bestLocation = null;
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsEnabled)
            return null;
        else {
            Location l = null;
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {

                        l = locationManager.getLastKnownLocation(provider);

                    } else {
                        Toast.makeText(context, "Permission is missing", Toast.LENGTH_LONG).show();
                    }
                } else {
                    l = locationManager.getLastKnownLocation(provider);

                }


                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            return bestLocation;
        }
    }

    /**
     * Outcome of a distance check, passed to GPSActivity.handleGPSresult by showRetryMessage.
     */
    public enum LocationCalcResult {
        RefLocationMissing, // Reference Location is missing

        OutOfRange, // Distance between customer/prospect to the visitor is out of range

        PropertyWithinRange, // Distance between customer/prospect to the visitor is within the allowed range

        RepError,

        Error;

        /**
         * Maps a stored ordinal back to a constant's label: 0 gives "Customer has no Location" and
         * 1 gives "Out of range". A null id yields null, and an id outside 0 to 4 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static String getLabel(Integer id) {
            if (id != null) {
                return values()[id].getLabel();

            } else {
                return null;
            }
        }

        public String getLabel() {
            switch (this) {
                case RefLocationMissing:
                    return "Customer has no Location";
                case OutOfRange:
                    return "Out of range";
                case PropertyWithinRange:
                    return "Within range";
                // Error and RepError share one label. Every constant has its own case, so the
                // empty default is not reached for any current value.
                case Error:
                case RepError:
                    return "Error";
                default:
                    return "";
            }
        }
    }
}
