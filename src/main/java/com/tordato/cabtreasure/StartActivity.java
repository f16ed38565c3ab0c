/*
 * Launch screen that decides where a driver goes next. onCreate sends the user to Authorize when
 * DatabaseHandler has no company info, sizes the start button and posts the activity itself to a
 * Handler. That lets run() check the auto-login preference after onCreate returns. A start-button
 * click applies a one-time preference migration, then opens DriverLogin when stored info exists,
 * or otherwise AdminMenu marked as a first launch. onRestart re-enables the button and stops the
 * location and SignalR services; onResume shows a controller logout notice.
 */
package com.tordato.cabtreasure;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.tordato.cabtreasure.admin.LoginInterface;
import com.tordato.cabtreasure.home.ActivityHome;

import java.util.List;

/**
 * Runnable is implemented so onCreate can queue this activity on a Handler; run() then executes on
 * the main thread.
 */
public class StartActivity extends BackBaseActivity implements Runnable {
    /**
     * True only when the startlayout view exists and is visible; in that case the start button
     * keeps its layout size.
     */
    boolean mDualPane;
    Button start;
    DatabaseHandler info;
    /**
     * Last result of DatabaseHandler.getinfo(); run() and the click handler both overwrite it. If
     * the handler's own read throws, it falls back to whatever value was already here.
     */
    String data;
    public static boolean isLoggedOut = false;
    public static boolean isFirstLaunch = false;
    SharedPreferencesObj spobj = null;

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // The button is looked up again if it was never assigned, then re-enabled because a
            // click disabled it before navigating away.
            if (start == null)
                start = (Button) findViewById(R.id.start);
            start.setEnabled(true);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent1 = new Intent(StartActivity.this, LatlongService.class);
            // A PendingIntent built with an equal intent and request code 0 matches one scheduled
            // earlier, so am.cancel removes that alarm before the service is stopped. If this step
            // throws, the method returns and the delayed SignalRService stop below is skipped.
            PendingIntent pintent1 = PendingIntent.getService(this, 0, intent1, 0);
            am.cancel(pintent1);
            stopService(intent1);

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            // The Handler is created on the main thread, so the SignalRService alarm is cancelled
            // and the service stopped there 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(StartActivity.this, SignalRService.class);
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    PendingIntent pintent = PendingIntent.getService(StartActivity.this, 0, intent, 0);
                    am.cancel(pintent);
                    stopService(intent);

                }
            }, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() != null && getIntent().hasExtra("isLoggedOut")) {
            // Only the string "1" shows the notice. Removing the extra from the activity's own
            // intent keeps it from appearing again on a later onResume.
            if (getIntent().getStringExtra("isLoggedOut").equals("1")) {
                showCustomPopupMenu("You have been forcefully logged out by controller", this);
                getIntent().removeExtra("isLoggedOut");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHandler dbhand = new DatabaseHandler(getApplicationContext());
        // A null company record sends the user to Authorize and finishes this activity; finish()
        // does not end onCreate, so the lines below still run.
        if (dbhand.getcompanyinfo() == null) {
            startActivity(new Intent(StartActivity.this, Authorize.class));
            finish();
        }
        setContentView(R.layout.start_activity);
        spobj = new SharedPreferencesObj(this);
        start = (Button) findViewById(R.id.start);

        // calculate button size according to window size
        View detailsFrame = findViewById(R.id.startlayout);
        mDualPane = detailsFrame != null
                && detailsFrame.getVisibility() == View.VISIBLE;
        if (!mDualPane) {
            ViewGroup.LayoutParams layoutParameters = start.getLayoutParams();
            // Integer percentages of the inherited height and width truncate: for 1920 by 1080 the
            // button becomes 441 px high (44160/100) and 648 px wide.
            layoutParameters.height = (height * 23) / 100;
            layoutParameters.width = (width * 60) / 100;
            start.setLayoutParams(layoutParameters);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Queues run() on this thread's looper, so the auto-login check happens after onCreate
        // returns rather than inside it.
        new Handler().post(this);
        start.setOnClickListener(new View.OnClickListener() {
            // start Login activity if app is not started first time else start
            // appmenu activity
            @Override
            public void onClick(View v) {
                try {
                    // Disabled so repeated taps cannot launch two screens; onRestart enables it
                    // again, as does a failure in the migration below.
                    start.setEnabled(false);
                    // One-time migration: while IsVersion75 is true, seven disable flags are set
                    // to true. IsVersion75 is cleared last, so if any earlier write throws, the
                    // whole migration is retried on the next click.
                    if (spobj.GetSPTRUE(SharedPreferencesObj.IsVersion75)) {
                        spobj.SetSP(SharedPreferencesObj.DisableNoPickUP, true);
                        spobj.SetSP(SharedPreferencesObj.DisableSetFutureJobAlaram, true);
                        spobj.SetSP(SharedPreferencesObj.disable_change_destination, true);
                        spobj.SetSP(SharedPreferencesObj.disable_rejectjob, true);
                        spobj.SetSP(SharedPreferencesObj.Disable_FOJ_Button, true);
                        spobj.SetSP("Disable_Base_Button", true);
                        spobj.SetSP("Disable_break_Button", true);
                        spobj.SetSP(SharedPreferencesObj.IsVersion75, false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    start.setEnabled(true);
                }
                try {
                    // this activity starts app menu, if app is starting first time
                    info = new DatabaseHandler(StartActivity.this);
                    data = info.getinfo();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally so a screen opens even if getinfo() throws. Non-empty data
                    // not starting with "null" opens DriverLogin; null, "" or a value such as
                    // "null,..." opens AdminMenu with keyCheckFirstLaunch true.
                    if ((data != null) && !(data.equals("")) && !(data.startsWith("null"))) {
                        startActivity(DriverLogin.class);
                    } else {
                        Intent int1 = new Intent(StartActivity.this, AdminMenu.class);
                        int1.putExtra("keyCheckFirstLaunch", true);
                        startActivity(int1);

                    }
                }
            }
        });
    }

    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void run() {
        try {
            info = new DatabaseHandler(this);
            data = info.getinfo();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When keyAutoLoginRequest is true in the default preferences, login starts through
            // LoginInterface and ActivityHome opens with bypass "1", without waiting for the start
            // button.
            if (PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("keyAutoLoginRequest", false)) {
                Boolean isStart = PreferenceManager
                        .getDefaultSharedPreferences(this).getBoolean("isServiceStop", false);
                new LoginInterface(this).startLogin();
                Toast.makeText(this, "Application Restarted, Bypassing Login", Toast.LENGTH_SHORT).show();
                Intent int1 = new Intent(this, ActivityHome.class);
                int1.putExtra("bypass", "1");
                StartActivity.this.startActivity(int1);
            }
        }
    }

    private static void showCustomPopupMenu(String msg, Context context) {
        try {
            Intent intent = new Intent("intent.my.action");
            intent.putExtra("msg", msg);
            intent.putExtra("isSetting", true);
            // The explicit component picks NewMessage whatever the action string says.
            // FLAG_ACTIVITY_NEW_TASK lets the call work from any Context, and failures are caught
            // so they do not escape into onResume.
            intent.setComponent(new ComponentName(context, NewMessage.class.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            try {
                ex.getStackTrace();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    public boolean isServiceRunning() {
        // Walks the running services reported by ActivityManager and returns true at the first
        // whose class name equals SignalRService's.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            if (runningServiceInfo.service.getClassName().equals(SignalRService.class.getName())) {
                return true;
            }
        }
        return false;
    }

}
