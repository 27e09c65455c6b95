package com.caltabex.pharmatool.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.CheatingTimeUtil;
import com.caltabex.pharmatool.util.cheatingTimeInterface;

/**
 * Shown when the device clock is wrong. It links to the system date settings and stays on top
 * until the time check passes again; back does not leave it.
 */
public class AdjustTimeActivity extends Activity implements cheatingTimeInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_time);
        setFinishOnTouchOutside(false);
        findViewById(R.id.btnDateSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every return, e.g. from the date settings.
        new CheatingTimeUtil(this).isThereTimecheatingAsync();
    }

    @Override
    public void onBackPressed() {
        // The app cannot be used until the clock is corrected.
        moveTaskToBack(true);
    }

    @Override
    public void checkDone(Boolean timeIsOatOfSync) {
        if (!timeIsOatOfSync) {
            finish();
        }
    }
}
