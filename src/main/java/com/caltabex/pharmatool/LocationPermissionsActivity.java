/*
 * Asks for location access when the turnOn click handler runs, and after a grant on API 29 and up
 * also asks for background location. A grant is recorded through
 * MyApplication.updateUserLocationTaken and the screen closes. A denial opens this app's page in
 * system settings instead. The isChecked flag stops the background request from being sent again
 * when its own result comes back on the same request code.
 */
package com.caltabex.pharmatool;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.activities.UpdateVersionBaseActitvity;

public class LocationPermissionsActivity extends UpdateVersionBaseActitvity {
    /**
     * One request code serves both the foreground and the background requests, so
     * onRequestPermissionsResult tells them apart only through isChecked.
     */
    private final int MY_PERMISSIONS_REQUESTS = 303;
    /**
     * Set to true once the background request has been sent; turnOn resets it so that each new
     * attempt may ask again.
     */
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permissions);
        setTitle("Location Permission");
        // getSupportActionBar can return null when the theme has no action bar; the exception is
        // reported to Crashlytics instead of crashing the screen.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.d("BaseActivity", "Check the activity " + this.getClass().getSimpleName());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUESTS) {

            // Only the first result is checked: fine location for the first request, background
            // location for the second. An empty array, as from a cancelled dialog, takes the
            // denied branch.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On the first grant isChecked is false, so API 29+ sends the background request;
                // the flag is still recorded and the activity finishes right after sending it.
                if (!isChecked && Build.VERSION.SDK_INT >= 29)
                    requestBackgroundLocation();
                MyApplication.updateUserLocationTaken();
                finish();
            } else {
                Toast.makeText(this, "Permission denied ", Toast.LENGTH_SHORT).show();
                openSettings();
            }
            return;
        }
    }


    public void turnOn(View view) {
        isChecked = false;
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; for example, fine granted and coarse denied gives -1 and triggers the request.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) + ContextCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist from API 23 (M); below that the user is sent to
            // the settings page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                        .ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUESTS);
            } else
                openSettings();

        } else {
            //Permission is already granted
            MyApplication.updateUserLocationTaken();
            finish();
        }

    }

    private void requestBackgroundLocation() {
        isChecked = true;
        // If background access is already granted, no request is sent and so no second callback
        // arrives.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    MY_PERMISSIONS_REQUESTS);
        }
    }

    private void openSettings() {
        // Opens this app's details page in system settings, found by a package URI built from
        // getPackageName, where the user can grant the permission by hand.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
