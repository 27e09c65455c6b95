package com.caltabex.pharmatool.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.caltabex.pharmatool.MyApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the device's network link and whether the sync service answers. The probe running at
 * the moment is kept so a cancelled sync can cut it off.
 */
public class NetworkController {

    private static volatile HttpURLConnection currentConnection = null;

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    public static void disconnect() {
        HttpURLConnection connection = currentConnection;
        if (connection != null)
            connection.disconnect();
    }

    // Waits until the probe that was cut off has let go of its connection.
    public static void sleepUntilDisconnect() {
        while (currentConnection != null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // True when the device has a network link up (Wi-Fi or mobile data).
    public boolean connect() {
        Context context = MyApplication.getInstance() != null ? MyApplication.getInstance().getApplicationContext() : null;
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // True when a GET on the url answers 200 within the given timeouts (milliseconds).
    public boolean canAccessNetwork(String url, int connectTimeout, int readTimeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            currentConnection = connection;
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
            currentConnection = null;
        }
    }
}
