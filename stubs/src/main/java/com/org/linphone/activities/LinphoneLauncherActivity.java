// Stand-in for the launcher screen of the Linphone phone app (com.org.linphone, a host program
// that no registry serves): starts the phone service and closes.
package com.org.linphone.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.org.linphone.LinphoneService;

public class LinphoneLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, LinphoneService.class));
        finish();
    }
}
