package com.tordato.cabtreasure.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tordato.cabtreasure.ActivityMenu;
import com.tordato.cabtreasure.BackBaseActivity;
import com.tordato.cabtreasure.R;

/**
 * Home screen of a logged-in driver: shows the server's last warning (warningMsg) and opens the
 * driver menu. Logout closes it with the broadcast com.tordato.cabtreasure.ActivityHome.
 */
public class ActivityHome extends BackBaseActivity {
    /**
     * Set by SignalRService from the warningMsg push.
     */
    public static String warningMsg;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        registerReceiver(finishReceiver, new IntentFilter("com.tordato.cabtreasure.ActivityHome"));
        findViewById(R.id.home_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityMenu's home button opens a new home screen, so this one closes.
                startActivity(new Intent(ActivityHome.this, ActivityMenu.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView warning = (TextView) findViewById(R.id.home_warning);
        warning.setText(warningMsg);
        warning.setVisibility(warningMsg == null || warningMsg.equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
