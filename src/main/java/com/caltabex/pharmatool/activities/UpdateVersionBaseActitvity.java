package com.caltabex.pharmatool.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the AppCompat screens: on every resume it offers the update when Remote Config names a
 * newer version than the installed one, through BaseActivity.updateAndroidVersion.
 */
public abstract class UpdateVersionBaseActitvity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.updateAndroidVersion(this);
    }
}
