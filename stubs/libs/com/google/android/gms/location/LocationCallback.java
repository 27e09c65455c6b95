// Stand-in for Google Play services' LocationCallback: receives the locations that
// FusedLocationProviderClient forwards from the platform's LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
