/*
 * Shows an organization's location as a marker on a Google map inside a child MapFragment.
 * onActivityCreated reads the intent, loads the organization and, when both coordinates exist,
 * adds the map fragment; otherwise it shows a text view in place of the map. onResume gets the map
 * asynchronously and animateToLocation reloads the organization, checks the coordinate format,
 * drops a marker and zooms to it. onSaveInstanceState removes the map fragment and the next
 * onResume adds a new one. The fields intent, currentOrganization and map carry state between
 * these callbacks, so onActivityCreated must run before animateToLocation.
 */
package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.R;

import java.util.Locale;
import java.util.regex.Pattern;

public class OrganizationLocationFragment extends Fragment {

    //region Member Variables.
    private GoogleMap map;
    /**
     * Set only when the intent carries an organization ID; onResume uses it to decide whether a
     * removed map fragment should be added again.
     */
    private Organization currentOrganization;
    /**
     * Cached in onActivityCreated; animateToLocation reads it, so it depends on that call having
     * run.
     */
    private Intent intent;
    //endregion

    //region Private Methods.
    private void animateToLocation() {
        // The organization is loaded again here rather than taken from currentOrganization.
        if(!intent.hasExtra("OrganizationID"))
            return;
        Organization organization = OrganizationDAL.getOrganizationByOrganizationID(intent.getIntExtra("OrganizationID", -1));
        if(organization.Latitude == null || organization.Longitude == null)
            return;
        // Only plain decimals such as "31.95" or "-31.95" pass; values in scientific notation
        // skip the marker and the camera move.
        boolean isLatatitueValid = Pattern.matches("-?([0-9]*)\\.([0-9]*)", organization.Latitude.toString());
        boolean isLongatitueValid = Pattern.matches("-?([0-9]*)\\.([0-9]*)", organization.Longitude.toString());
        if(isLatatitueValid && isLongatitueValid) {
            //Adding marker ..
            map.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            MarkerOptions mo = markerOptions.position(new LatLng(organization.Latitude, organization.Longitude)).title(organization.OrganizationName);
            map.addMarker(mo);
            //Move camera to marker.
            LatLng orgLocation = new LatLng(organization.Latitude, organization.Longitude);
            // Zoom 15 is a Google Maps level at roughly street scale.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(orgLocation, 15);
            map.animateCamera(cameraUpdate);
        }
    }
    //endregion

    //region Overriding Methods.
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        intent = getActivity().getIntent();
        if(!intent.hasExtra("OrganizationID"))
            return;
        Organization organization = OrganizationDAL.getOrganizationByOrganizationID(intent.getIntExtra("OrganizationID", -1));
        currentOrganization = organization;
        // Without coordinates no map fragment is added, so onResume finds none and, with map still
        // null, does nothing.
        if(organization.Latitude == null || organization.Longitude == null) {
            // Looked up through the activity, so mapLocationText must be in the activity's view
            // hierarchy, which includes this fragment's attached view.
            getActivity().findViewById(R.id.mapLocationText).setVisibility(View.VISIBLE);
            return;
        }
        try {
            MapFragment mapFragment = new MapFragment();
            FragmentManager fragmentManager = getChildFragmentManager();
            // The tag lets onResume and onSaveInstanceState find this fragment again.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().add(R.id.llMap, mapFragment, MapFragment.class.getSimpleName()).show(mapFragment);
            fragmentTransaction.commit();
            // Runs the add at once, so the findFragmentByTag in the following onResume already
            // sees the fragment.
            fragmentManager.executePendingTransactions();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // If inflation throws, the exception is logged and null is returned, leaving the fragment
        // with no layout.
        View view = null;
        try {
            view = inflater.inflate(R.layout.organizationlocation, container, false);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Sets the default locale for the whole process, so every later locale-dependent
        // formatting call uses US rules, not only those in this fragment.
        Locale.setDefault(Locale.US);
        // Opts this fragment into options menu callbacks.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fragmentManager = getChildFragmentManager();
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentByTag(MapFragment.class.getSimpleName());
        // The map fragment removed when state was saved is added again here.
        if(mapFragment == null && currentOrganization != null && currentOrganization.Latitude != null && currentOrganization.Longitude != null) {
            mapFragment = new MapFragment();
            fragmentManager.beginTransaction().add(R.id.llMap, mapFragment, MapFragment.class.getSimpleName()).commit();
            fragmentManager.executePendingTransactions();
        }
        if(mapFragment != null) {
            // The map arrives asynchronously; it is cached in map and the marker is placed only
            // once it is ready.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    animateToLocation();
                }
            });
        }
        // Without a map fragment the cached map is used directly; animateToLocation clears
        // earlier markers before adding one.
        else if(map != null)
            animateToLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fragmentManager = getChildFragmentManager();
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentByTag(MapFragment.class.getSimpleName());
        // The map fragment is not kept in saved state; a new one is added on the next onResume if
        // coordinates exist.
        if(mapFragment != null)
            fragmentManager.beginTransaction().remove(mapFragment).commit();
    }
    //endregion
}
