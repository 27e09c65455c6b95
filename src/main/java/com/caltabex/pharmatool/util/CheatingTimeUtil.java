package com.caltabex.pharmatool.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.caltabex.pharmatool.MyApplication;

import java.util.concurrent.TimeUnit;

/**
 * Checks that the device clock is plausible, so visits, plans and sync data are not stamped with a
 * time the user set by hand. The device time (System.currentTimeMillis) is compared with:
 * <ul>
 * <li>the time of the latest location fix, carried forward by the time elapsed since the fix
 * (elapsed real time does not move when the user changes the clock);</li>
 * <li>the system's GNSS and network clocks, where the platform has them;</li>
 * <li>times already seen that the clock cannot be earlier than: the newest GPS time
 * (MyApplication.TimeFromGPS, kept in pharmaPrefs "TimeFromGPS"), the last network time
 * (MyApplication.TimeFromNW) and the last sync (ApplicationSetting.LastSyncDate).</li>
 * </ul>
 * A difference above MAX_CLOCK_DIFFERENCE_MS is cheating. There is no switch to turn the check
 * off.
 */
public class CheatingTimeUtil {

    /**
     * Largest accepted difference between the device clock and a reference time.
     */
    public static final long MAX_CLOCK_DIFFERENCE_MS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Reference readings before 2015-01-01 UTC come from a clock that was never set (for example
     * a network clock before its first sync), not from a real time source, and are ignored.
     */
    private static final long MIN_VALID_TIME_MS = 1420070400000L;

    private static final String PREF_TIME_FROM_GPS = "TimeFromGPS";

    private final cheatingTimeInterface listener;

    public CheatingTimeUtil(cheatingTimeInterface listener) {
        this.listener = listener;
    }

    /**
     * Reads the newest GPS fix the system has, runs the check and gives the result to the listener
     * on the UI thread, after the caller (e.g. onResume) has returned.
     */
    public void isThereTimecheatingAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                recordLastKnownGpsFix(MyApplication.getAppContext());
                boolean cheating = isThereTimeCheating_quick();
                if (listener != null)
                    listener.checkDone(cheating);
            }
        });
    }

    /**
     * The check on the values already at hand; cheap enough to run before every server request.
     */
    public static boolean isThereTimeCheating_quick() {
        long deviceTime = System.currentTimeMillis();

        Location fix = MyApplication.userCurrentLocation;
        if (fix != null) {
            recordGpsTime(fix);
            Long fixNow = timeNowFromFix(fix);
            if (fixNow != null && differs(deviceTime, fixNow))
                return true;
        }

        Long gnssTime = gnssTime();
        if (gnssTime != null && differs(deviceTime, gnssTime))
            return true;

        Long networkTime = networkTime();
        if (networkTime != null) {
            MyApplication.TimeFromNW = networkTime;
            if (differs(deviceTime, networkTime))
                return true;
        }

        // times already seen: the clock cannot be set back before them
        if (isBefore(deviceTime, DistanceUtil.getTimefromLocation()))
            return true;
        if (isBefore(deviceTime, MyApplication.TimeFromNW))
            return true;
        if (MyApplication.setting != null && MyApplication.setting.LastSyncDate != null
                && isBefore(deviceTime, MyApplication.setting.LastSyncDate.getTime()))
            return true;

        return false;
    }

    private static boolean differs(long deviceTime, long referenceTime) {
        return Math.abs(deviceTime - referenceTime) > MAX_CLOCK_DIFFERENCE_MS;
    }

    private static boolean isBefore(long deviceTime, Long seenTime) {
        return seenTime != null && seenTime >= MIN_VALID_TIME_MS
                && deviceTime < seenTime - MAX_CLOCK_DIFFERENCE_MS;
    }

    /**
     * The present time according to the fix: its time plus the real time elapsed since it was
     * taken. Null when the fix has no usable time or was taken before the last reboot.
     */
    private static Long timeNowFromFix(Location fix) {
        long fixTime = fix.getTime();
        long fixElapsedNanos = fix.getElapsedRealtimeNanos();
        long elapsedNanos = SystemClock.elapsedRealtimeNanos();
        if (fixTime < MIN_VALID_TIME_MS || fixElapsedNanos <= 0 || fixElapsedNanos > elapsedNanos)
            return null;
        return fixTime + TimeUnit.NANOSECONDS.toMillis(elapsedNanos - fixElapsedNanos);
    }

    private static Long gnssTime() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return null;
        try {
            long time = SystemClock.currentGnssTimeClock().millis();
            return time >= MIN_VALID_TIME_MS ? time : null;
        } catch (Throwable e) {
            // no GNSS time yet
            return null;
        }
    }

    private static Long networkTime() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return null;
        try {
            long time = SystemClock.currentNetworkTimeClock().millis();
            return time >= MIN_VALID_TIME_MS ? time : null;
        } catch (Throwable e) {
            // no network time yet
            return null;
        }
    }

    /**
     * Reads the system's newest fix from the GPS provider, when location permission is held.
     */
    private static void recordLastKnownGpsFix(Context context) {
        if (context == null)
            return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null)
                recordGpsTime(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (Exception e) {
            // no GPS provider
        }
    }

    /**
     * Keeps the newest time given by a GPS fix (satellite time, not the device clock) in
     * MyApplication.TimeFromGPS and in pharmaPrefs, where DistanceUtil.getTimefromLocation reads
     * it back.
     */
    private static void recordGpsTime(Location fix) {
        if (fix == null || !LocationManager.GPS_PROVIDER.equals(fix.getProvider()) || fix.getTime() < MIN_VALID_TIME_MS)
            return;
        Long known = DistanceUtil.getTimefromLocation();
        if (known != null && known >= fix.getTime())
            return;
        MyApplication.TimeFromGPS = fix.getTime();
        Context context = MyApplication.getAppContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(MyApplication.PREFS_NAME, Context.MODE_PRIVATE);
            preferences.edit().putLong(PREF_TIME_FROM_GPS, fix.getTime()).apply();
        }
    }
}
