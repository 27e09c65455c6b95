// Stand-in for Google Play services' LocationSettingsResponse: the result of a SettingsClient
// check whose settings were satisfied.
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
