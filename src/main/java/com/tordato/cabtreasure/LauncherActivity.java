package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Opened after the account check: a device Authorize marked as verified goes on to StartActivity,
 * any other back to Authorize.
 */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean authorized = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(Authorize.KEY_AUTHORIZED, false);
        startActivity(new Intent(this, authorized ? StartActivity.class : Authorize.class));
        finish();
    }
}
