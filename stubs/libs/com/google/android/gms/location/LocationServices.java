// Stand-in for Google Play services' LocationServices (play-services-location): hands out the
// fused-location and settings clients, which here sit on the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

import java.util.Objects;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(Objects.requireNonNull(context, "Null context is not permitted."));
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(Objects.requireNonNull(context, "Null context is not permitted."));
    }
}
