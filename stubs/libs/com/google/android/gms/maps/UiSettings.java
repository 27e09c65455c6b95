// Stand-in for the Google Maps SDK's UiSettings: the gesture settings of a map.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
