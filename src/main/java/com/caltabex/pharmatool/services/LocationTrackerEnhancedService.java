package com.caltabex.pharmatool.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.caltabex.pharmatool.DAL.UserLocationDAL;
import com.caltabex.pharmatool.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Movement tracking, started by LandingActivity when ShowAllMovement is set and stopped by
 * MainActivity. Runs in the foreground with an ongoing notification and stores every location fix
 * as a UserLocation row, which later syncs back and is drawn in the movement log.
 */
public class LocationTrackerEnhancedService extends Service {

    private static final String CHANNEL_ID = "movement_tracking";
    private static final int NOTIFICATION_ID = 7301;
    private static final long UPDATE_INTERVAL = 60 * 1000;
    private static final long FASTEST_INTERVAL = 30 * 1000;

    private FusedLocationProviderClient locationClient;
    // The location client offers no way to remove the callback, so fixes arriving after the
    // service is destroyed are dropped here.
    private volatile boolean tracking = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            else
                startForeground(NOTIFICATION_ID, buildNotification());
        } catch (SecurityException e) {
            // no location permission: a location service may not run in the foreground
            stopSelf();
            return START_NOT_STICKY;
        }

        if (locationClient == null)
            startLocationUpdates();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        tracking = false;
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.movement_tracking_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.movement_tracking_running))
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setOngoing(true)
                .build();
    }

    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(UPDATE_INTERVAL);
        request.setFastestInterval(FASTEST_INTERVAL);

        tracking = true;
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (!tracking || locationResult == null)
                    return;
                for (Location location : locationResult.getLocations()) {
                    if (location != null)
                        UserLocationDAL.insertCurrentUserLocation(location);
                }
            }
        }, Looper.getMainLooper());
    }
}
