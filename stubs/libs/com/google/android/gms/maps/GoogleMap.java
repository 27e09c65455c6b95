// Stand-in for the Google Maps SDK's GoogleMap: a map without tiles that records what is put on
// it (markers with ids "m0", "m1", ..., polylines, the camera) so that screens and tests can read
// it back. Camera moves are applied at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final MapFragment owner;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextMarkerId = 0;
    private int nextPolylineId = 0;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = MIN_ZOOM;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            if (infoWindowMarker == marker) {
                hideInfoWindow();
            }
        }
    };

    GoogleMap(MapFragment owner) {
        this.owner = owner;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, "m" + (nextMarkerId++), options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + (nextPolylineId++), options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline; marker ids keep counting on. */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        polylines.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void moveCamera(CameraUpdate update) {
        switch (update.kind) {
            case LAT_LNG:
                cameraTarget = update.target;
                break;
            case LAT_LNG_ZOOM:
                cameraTarget = update.target;
                cameraZoom = clampZoom(update.zoom);
                break;
            case ZOOM_TO:
                cameraZoom = clampZoom(update.zoom);
                break;
            case LAT_LNG_BOUNDS:
                fitBounds(update.bounds, update.padding);
                break;
        }
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        View view = owner.getView();
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double dx = lngSpan / 360.0;
        double dy = Math.abs(Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude));
        double base = Projection.worldSize(0f, density());
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double zoomX = dx == 0 ? MAX_ZOOM : Math.log(availableWidth / (base * dx)) / Math.log(2);
        double zoomY = dy == 0 ? MAX_ZOOM : Math.log(availableHeight / (base * dy)) / Math.log(2);
        cameraZoom = clampZoom((float) Math.min(zoomX, zoomY));
        double centerY = (Projection.mercatorY(bounds.southwest.latitude) + Projection.mercatorY(bounds.northeast.latitude)) / 2;
        double centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
        cameraTarget = new LatLng(centerLat, bounds.getCenter().longitude);
    }

    private float density() {
        View view = owner.getView();
        return view == null ? 1f : view.getResources().getDisplayMetrics().density;
    }

    public Projection getProjection() {
        View view = owner.getView();
        return new Projection(cameraTarget, cameraZoom, view == null ? 0 : view.getWidth(),
                view == null ? 0 : view.getHeight(), density());
    }

    /**
     * Shows the marker's info window as the map does: the adapter's window, else its contents,
     * else a default window with the title (none when the marker has no title). The view is laid
     * out at its own size, as the map does before drawing it.
     */
    void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && marker.getTitle() != null && owner.getActivity() != null) {
            Context context = owner.getActivity();
            TextView title = new TextView(context);
            title.setText(marker.getTitle());
            view = title;
        }
        if (view == null) {
            return;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        infoWindowMarker = marker;
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }
}
