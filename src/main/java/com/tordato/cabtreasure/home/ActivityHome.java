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
import com.tordato.cabtreasure.BidSchemaAlert;
import com.tordato.cabtreasure.DataUseByCabtreasure;
import com.tordato.cabtreasure.ErrorDetails;
import com.tordato.cabtreasure.FutureJobs.FutureJobTabs;
import com.tordato.cabtreasure.NotificationList;
import com.tordato.cabtreasure.OnRoadJob;
import com.tordato.cabtreasure.OurPersonalSettings;
import com.tordato.cabtreasure.Plots;
import com.tordato.cabtreasure.R;
import com.tordato.cabtreasure.Updateversion;

/**
 * Home screen of a logged-in driver: shows the server's last warning (warningMsg) and opens the
 * driver menu and the screens that no other screen opens. Logout closes it with the broadcast
 * com.tordato.cabtreasure.ActivityHome.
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

    /**
     * android:onClick of the buttons below the menu in activity_home: opens the screen the button names.
     */
    public void open(View v) {
        switch (v.getId()) {
            case R.id.home_onroad: startActivity(new Intent(this, OnRoadJob.class)); break;
            case R.id.home_plots: startActivity(new Intent(this, Plots.class)); break;
            case R.id.home_bids: startActivity(new Intent(this, BidSchemaAlert.class)); break;
            case R.id.home_prebooked: startActivity(new Intent(this, FutureJobTabs.class)); break;
            case R.id.home_notifications: startActivity(new Intent(this, NotificationList.class)); break;
            case R.id.home_sound: startActivity(new Intent(this, OurPersonalSettings.class)); break;
            case R.id.home_datause: startActivity(new Intent(this, DataUseByCabtreasure.class)); break;
            case R.id.home_errors: startActivity(new Intent(this, ErrorDetails.class)); break;
            case R.id.home_update: startActivity(new Intent(this, Updateversion.class)); break;
        }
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
