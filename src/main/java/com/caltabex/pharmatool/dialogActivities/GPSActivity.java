package com.caltabex.pharmatool.dialogActivities;

import com.caltabex.pharmatool.activities.BaseActivity;
import com.caltabex.pharmatool.util.DistanceUtil;

/**
 * A screen that checks the user's distance to a destination from GPS fixes; DistanceUtil's
 * "no GPS" and "retry" dialogs drive it through these members.
 */
public abstract class GPSActivity extends BaseActivity {

    /**
     * When set, dismissing the retry dialog also closes the screen.
     */
    public boolean isPhrama = false;

    public abstract void startLocationUpdates();

    public abstract float getDistanceToDestination();

    public abstract void handleDistanceAttempt(float distance);

    public abstract void handleGPSresult(DistanceUtil.LocationCalcResult result);
}
