package com.caltabex.pharmatool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A screen without UI that restarts the app at the login screen after the language was changed:
 * every open screen is closed and MainActivity is created again, so all text is loaded in the new
 * locale.
 */
public class MagicAppRestart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
