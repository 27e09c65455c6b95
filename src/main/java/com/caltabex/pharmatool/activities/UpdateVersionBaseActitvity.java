package com.caltabex.pharmatool.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.TimeUnit;

/**
 * Base of the AppCompat screens: on every resume it offers the update when Remote Config names a
 * newer version than the installed one, as BaseActivity.updateAndroidVersion does.
 */
public abstract class UpdateVersionBaseActitvity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        updateAndroidVersion();
    }

    protected void updateAndroidVersion() {
        MyApplication.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.MINUTES.toSeconds(5))
                .build();
        MyApplication.mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        MyApplication.mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                MyApplication.mFirebaseRemoteConfig.fetchAndActivate();
            }

            String str = FirebaseRemoteConfig.getInstance().getString(MyApplication.KEY_APPLICATION_VERSION_NUMBER);
            int remoteVersion;
            int versionCode;
            try {
                remoteVersion = Integer.parseInt(str.trim());
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
                return;
            }

            if (versionCode != 0 && remoteVersion != 0 && remoteVersion > versionCode) {
                new AlertDialog.Builder(this)
                        .setMessage(String.format("%S %S", getResources().getString(R.string.update_text), remoteVersion))
                        .setPositiveButton(R.string.update, (dialog, which) -> {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            i.setPackage("com.android.vending");
                            startActivity(i);
                        })
                        .setCancelable(false)
                        .setNegativeButton(R.string.skip, null)
                        .show();
            }
        });
    }
}
