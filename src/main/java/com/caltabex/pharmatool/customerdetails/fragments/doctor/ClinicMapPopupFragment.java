package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caltabex.pharmatool.R;

/**
 * Popup with a map centred on one clinic, marked with its address. Without coordinates only the
 * address and a "no location" note are shown.
 */
public class ClinicMapPopupFragment extends DialogFragment {

    private String address;
    private Double latitude;
    private Double longitude;

    public ClinicMapPopupFragment() {
    }

    public ClinicMapPopupFragment(String address, Double latitude, Double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            address = savedInstanceState.getString("address");
            latitude = (Double) savedInstanceState.getSerializable("latitude");
            longitude = (Double) savedInstanceState.getSerializable("longitude");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clinic_map_popup, container, false);
        if (getDialog() != null)
            getDialog().setTitle(R.string.Location);
        ((TextView) view.findViewById(R.id.tvClinicAddress)).setText(address);
        if (latitude == null || longitude == null) {
            view.findViewById(R.id.mapLocationText).setVisibility(View.VISIBLE);
            return view;
        }
        MapFragment mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag(MapFragment.class.getSimpleName());
        if (mapFragment == null) {
            mapFragment = new MapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.llMap, mapFragment, MapFragment.class.getSimpleName()).commit();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng clinicLocation = new LatLng(latitude, longitude);
                googleMap.addMarker(new MarkerOptions().position(clinicLocation).title(address));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clinicLocation, 15));
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("address", address);
        outState.putSerializable("latitude", latitude);
        outState.putSerializable("longitude", longitude);
    }
}
