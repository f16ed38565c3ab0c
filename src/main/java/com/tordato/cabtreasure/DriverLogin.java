package com.tordato.cabtreasure;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.signalr4j.client.ConnectionState;
import com.tordato.cabtreasure.admin.LoginInterface;
import com.tordato.cabtreasure.home.ActivityHome;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Driver login. It starts and binds SignalRService as the driver's hub client and sends
 * "request shift login=<driverId>=<driverNo>=<password>=<app version>" (hub requestShiftLogin).
 * The shiftLogin reply "true" or "true<<<JobShifts" ("true|false>>Name,HH:mm,HH:mm>>...") logs the
 * driver in; a refusal for the shift ("false<<<JobShifts") opens ShiftTimeOut with those shifts; any
 * other reply is shown as the reason for the refusal.
 */
public class DriverLogin extends BackBaseActivity implements SignalRService.driverLoginListner {
    TextView status;
    EditText password;
    private SignalRService mService;

    /**
     * True where permissions are granted at run time (Android 6 and later).
     */
    public static boolean shouldAskPermission() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_login);
        status = (TextView) findViewById(R.id.login_status);
        password = (EditText) findViewById(R.id.login_password);
        status.setText("Driver " + CommonObjects.getDriverNo() + " " + CommonObjects.getDriverName());
        // GPSTracker needs the location permission; nothing else asks for it.
        if (shouldAskPermission() && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 130);
        // Without isAdmin the hub connection carries the driver id.
        Intent sIntent = new Intent(this, SignalRService.class);
        sIntent.putExtra("isAdmin", false);
        startService(sIntent);
        bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonObjects.showProgress(DriverLogin.this, "Logging in");
                final String message = "request shift login=" + CommonObjects.getDriverId() + "=" + CommonObjects.getDriverNo()
                        + "=" + password.getText().toString() + "=" + CommonObjects.Appverison;
                // gethubState may reconnect, which blocks, so it runs off the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        if (mService != null && mService.gethubState() == ConnectionState.Connected)
                            mService.sendDriverLogin(message);
                        else
                            getDriverLogin(null);
                    }
                }.start();
            }
        });
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((SignalRService.LocalBinder) service).getService();
            mService.setOndriverLoginListner(DriverLogin.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    /**
     * Called with the shiftLogin reply, or null when the request could not be sent.
     */
    @Override
    public void getDriverLogin(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonObjects.hideProgress();
                if (result == null) {
                    status.setText("Not connected to the server, please try again");
                } else if (!result.startsWith("true") && result.contains("<<<")) {
                    PreferenceManager.getDefaultSharedPreferences(DriverLogin.this).edit()
                            .putString("JobShifts", result.split("<<<", 2)[1]).commit();
                    startActivity(new Intent(DriverLogin.this, ShiftTimeOut.class));
                } else if (!result.startsWith("true")) {
                    status.setText(result);
                } else {
                    String[] parts = result.split("<<<", 2);
                    PreferenceManager.getDefaultSharedPreferences(DriverLogin.this).edit()
                            .putBoolean("keyAutoLoginRequest", true)
                            .putString("keyLoginTimeRequest", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Calendar.getInstance().getTime()))
                            .putString("JobShifts", parts.length > 1 ? parts[1] : "false")
                            .commit();
                    new LoginInterface(DriverLogin.this).startLogin();
                    startActivity(new Intent(DriverLogin.this, ActivityHome.class));
                    // pre-booked jobs due within the next hours wait for the driver
                    CustomParcelable.listofJobs = new DatabaseHandler(DriverLogin.this).gettodaysjobByTwoHour(1);
                    if (!CustomParcelable.listofJobs.isEmpty())
                        startActivity(new Intent(DriverLogin.this, LoginjobsAwaiting.class).putExtra("key", new CustomParcelable(Parcel.obtain(), CustomParcelable.listofJobs)));
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        unbindService(mConnection);
        super.onDestroy();
    }
}
