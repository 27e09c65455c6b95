package com.caltabex.pharmatool.SyncFramework;

/**
 * Told by APKVesionChecker whether the newer APK was downloaded, and where it was saved.
 */
public interface DownloadNewAPK {

    void handleDownloadSuccess(String path);

    void handleDownloadFailure();
}
