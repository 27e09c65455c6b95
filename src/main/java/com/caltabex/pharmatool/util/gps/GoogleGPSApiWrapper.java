package com.caltabex.pharmatool.util.gps;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

/**
 * Holds the app's connection to Google's fused location provider.
 */
public class GoogleGPSApiWrapper {

    private final FusedLocationProviderClient locationClient;

    public GoogleGPSApiWrapper(Context context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public FusedLocationProviderClient getLocationClient() {
        return locationClient;
    }
}
