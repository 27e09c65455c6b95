// Stand-in for Google Play services' FusedLocationProviderClient: answers from the platform's
// android.location.LocationManager (Robolectric's ShadowLocationManager can feed it). The last
// location is the newest last-known fix of the providers; updates come from LocationListeners
// registered on every provider and are forwarded to the LocationCallback.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private final Context context;
    /** Shared by all clients, as the real service is: a callback can be removed through another client. */
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The providers the fused provider draws on: all but the passive one. */
    private static List<String> usableProviders(LocationManager manager) {
        List<String> providers = new ArrayList<>(manager.getAllProviders());
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    private static Location newestLastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : usableProviders(manager)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = getLocationManager();
        if (manager == null) {
            return Tasks.forResult(null);
        }
        try {
            return Tasks.forResult(newestLastKnown(manager));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = getLocationManager();
        if (manager == null) {
            return Tasks.forException(new IllegalStateException("No location service"));
        }
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        // A new request for the same callback replaces the old one.
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        try {
            for (String provider : usableProviders(manager)) {
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper);
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        LocationManager manager = getLocationManager();
        if (listener != null && manager != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    public Task<LocationAvailability> getLocationAvailability() {
        LocationManager manager = getLocationManager();
        boolean available = false;
        if (manager != null) {
            for (String provider : usableProviders(manager)) {
                if (manager.isProviderEnabled(provider)) {
                    available = true;
                    break;
                }
            }
        }
        return Tasks.forResult(new LocationAvailability(available));
    }
}
