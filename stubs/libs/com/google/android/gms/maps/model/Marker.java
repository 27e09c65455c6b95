// Stand-in for the Google Maps SDK's Marker: a marker on the recording GoogleMap stand-in, with
// ids "m0", "m1", ... in the order markers are added to its map.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map side of a marker: what the map does when the marker asks for it. */
    public interface Host {
        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void remove(Marker marker);
    }

    private final Host host;
    private final String id;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final boolean visible;
    private final float rotation;
    private final boolean flat;
    private Object tag;

    public Marker(Host host, String id, MarkerOptions options) {
        this.host = host;
        this.id = id;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.visible = options.isVisible();
        this.rotation = options.getRotation();
        this.flat = options.isFlat();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Shows this marker's info window; no effect when the marker is hidden. */
    public void showInfoWindow() {
        if (visible) {
            host.showInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.remove(this);
    }
}
