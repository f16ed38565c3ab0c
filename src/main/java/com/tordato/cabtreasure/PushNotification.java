/*
 * Shows an incoming job offer with a looping alert sound and a once-a-second countdown, and lets
 * the driver accept or reject it. onCreate binds SignalRService, lays out the pickup, destination
 * and vehicle fields of CommonObjects.objCurrentJob according to CommonObjects.getHideadd() and
 * the preferences, and starts the countdown. Accepting saves the job through DatabaseHandler and
 * opens NotificationDetail. Rejecting sends a message through the bound service, either directly
 * or as an authorization request whose answer timerforauth polls from CommonObjects.isauth. Timer
 * ticks, worker threads and service callbacks report outcomes by posting codes to handle, and they
 * share the flags isreject, isrejectauth and IsActionPerformed.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.github.signalr4j.client.ConnectionState;

public class PushNotification extends BackBaseActivity implements SignalRService.driverJobRejection,
        SignalRService.driverJobNotAcceptedListner,
        SignalRService.rejectJobAuthFromPDA{
    TextView job_text;
    TextView dest_text, timertext, showpickup, showdestination;
    TextView veh_text;
    Button accept;
    Button reject;
    ImageButton btn_setsound;
    /**
     * True from the moment the driver confirms a rejection until handle resets it on failure;
     * while it is true, further taps on reject do not open another dialog.
     */
    Boolean isreject = false;

    /**
     * Seconds left in the offer countdown, loaded from the job timeout in onCreate and decremented
     * once per tick of t.
     */
    int timing = 0;

    BufferedReader socketReadStream = null;
    DataOutputStream dos = null;
    Socket clientsocket;
    Connection conn;
    /**
     * Job id captured when the driver confirms a rejection, so the worker thread still has it
     * after CommonObjects.objCurrentJob changes.
     */
    String jobid = "";
    String jd_driver = "net.sourceforge.jtds.jdbc.Driver";
    /**
     * Job id captured by the missed-job path before CommonObjects.objCurrentJob is set to null,
     * for use by the thread that reports it.
     */
    String CurrJobId;
    /**
     * True while a rejection waits for authorization; the countdown tick does not decrement timing
     * while this is set.
     */
    Boolean isrejectauth = false;
    TableLayout table;
    TableRow tableRow1, tableRow2, vehRow, vehRow2;

    DatabaseHandler db;

    MediaPlayer mPlay = null;
    /**
     * timertime counts the ticks of the authorization poll in timerforauth and is reset to 0
     * whenever a rejection attempt fails or times out.
     */
    long timertime = 0, timerleft;
    /**
     * t drives the offer countdown and t1 drives the authorization poll; t1 stays null until
     * timerforauth runs.
     */
    Timer t, t1;
    TimerTask task;
    JobModel job;
    SharedPreferencesObj spobj;

    // 1: open job details, 2: rejection accepted, 22: rejection failed/denied, 23: authorization timed out
    Handler handle = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message code first hides the general progress indicator, whichever path posted
            // it.
            CommonObjects.hideProgress();
            if (msg.what == 1) {
                try {
                    // Opens the job detail screen and closes the offer screen.
                    Intent i = new Intent(PushNotification.this, NotificationDetail.class);
                    startActivity(i);
                    finish();
                } catch (Exception ee) {
                }
            }
            if (msg.what == 2) {
                try {
                    // Code 2 means the rejection went through. Setting IsActionPerformed stops the
                    // countdown from treating the job as missed, and clearing objCurrentJob and
                    // isauth leaves no pending job or authorization state behind.
                    IsActionPerformed = true;
                    CommonObjects.objCurrentJob = null;
                    CommonObjects.isauth = 0;
                    CommonObjects.hideProgressAuth();
                    finish();
                } catch (Exception ee) {
                }
            }
            if (msg.what == 22) {
                try {

                    // Clearing these flags restarts the countdown and lets the driver try
                    // rejecting again, and resetting timertime gives the next authorization poll a
                    // full 60 ticks.
                    isrejectauth = false;
                    timertime = 0;
                    isreject = false;
                    reject.setBackgroundResource(R.drawable.reject);
                    // When logoutreject is "1" no authorization was requested, so there is no auth
                    // state or auth progress to clear and only a retry message is shown.
                    if (CommonObjects.getLogoutreject().equals("1")) {
                        Toast.makeText(PushNotification.this, "Please Try Again", Toast.LENGTH_SHORT).show();

                    } else {
                        CommonObjects.isauth = 0;
                        Toast.makeText(PushNotification.this, "Authorization denied!", Toast.LENGTH_SHORT).show();
                        CommonObjects.hideProgressAuth();
                    }
                } catch (Exception ee) {
                }

            }
            if (msg.what == 23) {

                try {
                    // Same reset as code 22, but the message tells the driver that authorization
                    // was not answered within the poll window.
                    isrejectauth = false;
                    timertime = 0;
                    isreject = false;
                    reject.setBackgroundResource(R.drawable.reject);
                    if (CommonObjects.getLogoutreject().equals("1")) {
                        Toast.makeText(PushNotification.this, "Please Try Again", Toast.LENGTH_SHORT).show();

                    } else {
                        CommonObjects.isauth = 0;
                        Toast.makeText(PushNotification.this, "Authorization timeout!", Toast.LENGTH_SHORT).show();
                        CommonObjects.hideProgressAuth();
                    }

                } catch (Exception ex) {
                }
            }
        }

        ;
    };

    /**
     * Set once the driver accepts or a rejection succeeds; the countdown checks it so a handled
     * job is never reported as missed.
     */
    boolean IsActionPerformed = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        veh_text = (TextView) findViewById(R.id.veh_text);
        // The timeout is parsed as a decimal integer, and a non-numeric value throws
        // NumberFormatException out of onCreate. A value of 0 falls back to 60 seconds.
        timing = Integer.parseInt(CommonObjects.getJobtimeout());
        if (timing == 0)
            timing = 60;
        accept = (Button) findViewById(R.id.acceptJob);
        reject = (Button) findViewById(R.id.rejectJob);
        btn_setsound = (ImageButton) findViewById(R.id.btn_setsound);
        // Binding starts here, but mService stays null until mConnection receives the binder, so
        // the later send paths test it before use.
        startAlarmWithSignalRStart();

        timertext = (TextView) findViewById(R.id.timerstext);
        table = (TableLayout) findViewById(R.id.toptabfields);

        tableRow1 = (TableRow) findViewById(R.id.destRow1);
        tableRow2 = (TableRow) findViewById(R.id.destRow2);
        vehRow = (TableRow) findViewById(R.id.vehRow);
        vehRow2 = (TableRow) findViewById(R.id.vehRow2);

        // hideadd "1" hides the whole field table but keeps its space (INVISIBLE). "2" removes
        // tableRow1, tableRow2 and both vehicle rows. "3" keeps only the vehicle rows and "4"
        // keeps only tableRow1 and tableRow2. Any other value shows the vehicle rows and leaves
        // the other rows as the layout defines them.
        if (CommonObjects.getHideadd().equals("1")) {
            table.setVisibility(View.INVISIBLE);
        } else if (CommonObjects.getHideadd().equals("2")) {
            tableRow1.setVisibility(View.GONE);
            tableRow2.setVisibility(View.GONE);
            vehRow.setVisibility(View.GONE);
            vehRow2.setVisibility(View.GONE);
        } else if (CommonObjects.getHideadd().equals("3")) {
            tableRow1.setVisibility(View.GONE);
            tableRow2.setVisibility(View.GONE);
            vehRow.setVisibility(View.VISIBLE);
            vehRow2.setVisibility(View.VISIBLE);

        } else if (CommonObjects.getHideadd().equals("4")) {
            tableRow1.setVisibility(View.VISIBLE);
            tableRow2.setVisibility(View.VISIBLE);
            vehRow.setVisibility(View.GONE);
            vehRow2.setVisibility(View.GONE);
        } else {
            vehRow.setVisibility(View.VISIBLE);
            vehRow2.setVisibility(View.VISIBLE);
        }

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);


        try {
            // This runs after the hideadd choice, so "1" here hides tableRow1 and tableRow2 even
            // when hideadd would show them. getString throws ClassCastException if the key holds a
            // non-string value, and the catch keeps onCreate going.
            String showDestinationAfterPOBString = preferences.getString(SharedPreferencesObj.showDestAfterPob, "0");
            if(showDestinationAfterPOBString.equals("1"))
            {
                tableRow1.setVisibility(View.GONE);
                tableRow2.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // By default (preference unset or false) the music stream is raised to 90% of its maximum
        // without showing a volume panel. For example, a maximum of 15 gives (int) 13.5 = 13.
        if (!preferences.getBoolean("OurPersonalSettingsSound", false)) {
            AudioManager amanager = (AudioManager) getSystemService(AUDIO_SERVICE);
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.9f), 0);
        }

        spobj = new SharedPreferencesObj(this);
        if (spobj.GetNotificationSetting(SharedPreferencesObj.disable_rejectjob, false)) {
            // INVISIBLE keeps the button's space in the layout, so accept does not move.
            reject.setVisibility(View.INVISIBLE);
        }

        t = new Timer();

        // Each tick hops to the UI thread, because it touches views and the same flags that the
        // click handlers and handle change there.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // The value is shown before it is decremented. Starting at 60, the
                            // display runs 60 down to 0 and the missed-job branch fires on the
                            // tick after 0 is shown.
                            timertext.setText(timing + "");
                            if (timing > 0 && !isrejectauth)
                                timing--;
                            else if (timing == 0 && !IsActionPerformed && CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getOffer() == 0) {
                                // Stopping the sound and both timer objects first means later
                                // ticks do not run this branch again.
                                mPlay.stop();
                                task.cancel();
                                t.purge();
                                t.cancel();

                                AlertDialog.Builder builder = new AlertDialog.Builder(PushNotification.this);

                                try {
                                    // The id is copied before objCurrentJob is cleared, because
                                    // the worker thread below reads CurrJobId rather than the
                                    // shared job.
                                    CurrJobId = CommonObjects.objCurrentJob.getJob_Id();
                                    CommonObjects.objCurrentJob = null;


                                    Thread thre = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Same "action button=<job>=<driver>=..." layout as
                                                // the reject acknowledgement, but with 12 in place
                                                // of 11 and no ACK suffix.
                                                String msg = "action button=" + CurrJobId + "=" + CommonObjects.getDriverId() + "=12=1";
                                                if (isNetworkAvailable()) {
                                                    if(mService!=null){
                                                        if(mService.gethubState()== ConnectionState.Connected){
                                                            mService.sendDriverStatus(msg,"");
                                                        }
                                                        else{
                                                            // Any send that cannot happen (hub not connected, no
                                                            // service, no network, or an exception) posts code
                                                            // 22, so handle clears the reject and authorization
                                                            // state.
                                                            Message message1 = new Message();
                                                            message1.what = 22;
                                                            handle.sendMessage(message1);
                                                        }
                                                    }
                                                    else {
                                                        Message message1 = new Message();
                                                        message1.what = 22;
                                                        handle.sendMessage(message1);
                                                    }
                                                } else {
                                                    Message message1 = new Message();
                                                    message1.what = 22;
                                                    handle.sendMessage(message1);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Message message1 = new Message();
                                                message1.what = 22;
                                                handle.sendMessage(message1);
                                            }
                                        }
                                    });



                                    thre.setPriority(Thread.MAX_PRIORITY);
                                    thre.start();

                                } catch (Exception r) {
                                    r.printStackTrace();
                                }
                                // set title
                                builder.setTitle("One Job missed");


                                // set dialog message
                                builder
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // if this button is clicked, close
                                                // current activity

                                                finish();
                                            }
                                        });

                                // create alert dialog
                                AlertDialog alertDialog = builder.create();

                                // show it
                                alertDialog.show();
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }

        };
        // Delay 0 and period 1000 ms. The first tick is posted to the UI thread from the timer
        // thread, so it runs only after onCreate returns, when mPlay has been assigned.
        t.schedule(task, 0, 1000);
        mPlay = MediaPlayer.create(PushNotification.this, R.raw.joboffer);
        // The offer sound loops until accept, reject, the missed-job path or onDestroy stops it.
        mPlay.setLooping(true);
        mPlay.start();

        try {


            job = new JobModel();

            job_text = (TextView) findViewById(R.id.jobnoti_text);
            dest_text = (TextView) findViewById(R.id.dest_text);
            showpickup = (TextView) findViewById(R.id.pickuppointplot);
            showdestination = (TextView) findViewById(R.id.Destinationpointplot);
            // If objCurrentJob is null, this throws and the catch at the end skips all text setup,
            // leaving the layout's default texts.
            veh_text.setText(CommonObjects.objCurrentJob.getVehicle());

            // Pickup text can hold two parts split by "<<<". Part 0 is the address and part 1 is
            // the plot. ShowPlotOnJobOffer together with hideadd chooses which part is shown. For
            // example, "A<<<P" with hideadd "1" and plots on shows "P" in job_text. A value with
            // nothing after "<<<" gives an empty part 1.
            if (CommonObjects.objCurrentJob.getPikup().contains("<<<")) {
                String pickupFields[] = CommonObjects.objCurrentJob.getPikup().split("<<<", -1);
                List<String> pickupParts = new ArrayList<String>(Arrays.asList(pickupFields));
                job_text.setText(pickupParts.get(0));
                if (preferences.getBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, false) && CommonObjects.getHideadd().equals("1")) {
                    table.setVisibility(View.VISIBLE);
                    showpickup.setText("");
                    job_text.setVisibility(View.VISIBLE);
                    job_text.setText(pickupParts.get(1));
                }
                if (CommonObjects.getHideadd().equals("0") &&
                        !preferences.getBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, false)) {
                    showpickup.setText("");
                    job_text.setText(pickupParts.get(0));
                }
                if (preferences.getBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, false) && CommonObjects.getHideadd().equals("0")) {
                    showpickup.setText(pickupParts.get(1));
                    table.setVisibility(View.VISIBLE);
                    job_text.setText(pickupParts.get(0));
                }
                if (CommonObjects.getHideadd().equals("1") && !preferences.getBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, false)) {
                    showpickup.setVisibility(View.GONE);
                    job_text.setVisibility(View.GONE);
                    table.setVisibility(View.GONE);
                }


            } else {
                job_text.setText(CommonObjects.objCurrentJob.getPikup());
            }

            // Destination text follows the same split and hideadd/ShowPlotOnJobOffer rules as the
            // pickup, applied to dest_text and showdestination. Containing "<<<" guarantees at
            // least two parts, so get(1) is always in range.
            if (CommonObjects.objCurrentJob.getDest().contains("<<<")) {
                String destFields[] = CommonObjects.objCurrentJob.getDest().split("<<<", -1);
                List<String> destParts = new ArrayList<String>(Arrays.asList(destFields));
                dest_text.setText(destParts.get(0));
                if (preferences.getBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, false) && CommonObjects.getHideadd().equals("1")) {
                    table.setVisibility(View.VISIBLE);
                    showdestination.setText("");
                    dest_text.setVisibility(View.VISIBLE);
                    dest_text.setText(destParts.get(1));
                }
                if (CommonObjects.getHideadd().equals("0") &&
                        !preferences.getBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, false)) {
                    showdestination.setText("");
                    dest_text.setText(destParts.get(0));
                }
                if (preferences.getBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, false) && CommonObjects.getHideadd().equals("0")) {
                    table.setVisibility(View.VISIBLE);
                    showdestination.setText(destParts.get(1));
                    dest_text.setText(destParts.get(0));
                }
                if (!preferences.getBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, false) && CommonObjects.getHideadd().equals("1")) {
                    showdestination.setVisibility(View.GONE);
                    table.setVisibility(View.GONE);
                    dest_text.setVisibility(View.GONE);
                }

            } else {
                dest_text.setText(CommonObjects.objCurrentJob.getDest());
            }
        } catch (Exception e) {
        }

        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The job may already have been cleared by the missed-job path or by a
                    // successful rejection, and in that case the tap does nothing.
                    if (CommonObjects.objCurrentJob != null) {

                        // Flag and offer are set before anything else, so a countdown tick that
                        // runs during this handler cannot report the job as missed.
                        IsActionPerformed = true;
                        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(PushNotification.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        // commit writes synchronously, so the empty value is stored before the
                        // detail screen opens.
                        editor.putString("accwaitingChargers", "");
                        editor.commit();
                        CommonObjects.objCurrentJob.setOffer(1);
                        mPlay.stop();
                        db = new DatabaseHandler(PushNotification.this);
                        // Copies the offered job into the local database; the detail screen opened
                        // below is started without extras.
                        db.addCurrentJobs(CommonObjects.objCurrentJob.getPikup(),
                                CommonObjects.objCurrentJob.getDest(),
                                CommonObjects.objCurrentJob.getPickupdate(),
                                CommonObjects.objCurrentJob.getCust(),
                                CommonObjects.objCurrentJob.getMob(),
                                CommonObjects.objCurrentJob.getAccount(),
                                CommonObjects.objCurrentJob.getPayment(),
                                CommonObjects.objCurrentJob.getJourney(),
                                CommonObjects.objCurrentJob.getPassengers(),
                                CommonObjects.objCurrentJob.getLug(),
                                CommonObjects.objCurrentJob.getFare(),
                                CommonObjects.objCurrentJob.getSpecial(),
                                CommonObjects.objCurrentJob.getStatus(),
                                CommonObjects.objCurrentJob.getJob_Id(),
                                CommonObjects.objCurrentJob.getVehicle(),
                                CommonObjects.objCurrentJob.getVia(),
                                "",
                                CommonObjects.objCurrentJob.getBabySeats(),
                                CommonObjects.objCurrentJob.getShowfares(),
                                CommonObjects.objCurrentJob.getJob_code(),
                                CommonObjects.objCurrentJob.getDriverFares(),
                                CommonObjects.objCurrentJob.getWaiting(),
                                CommonObjects.objCurrentJob.getParking(),
                                CommonObjects.objCurrentJob.getAgentfess(),
                                CommonObjects.objCurrentJob.getSummery(),
                                CommonObjects.objCurrentJob.getCompanyId(),
                                CommonObjects.objCurrentJob.getSubCompanyId(),
                                CommonObjects.objCurrentJob.getQuotedPrice(),
                                CommonObjects.objCurrentJob.getpickupCoordinates(),
                                CommonObjects.objCurrentJob.getdestinationCoordinates()
                        );

                        // A detail screen already open from an earlier job is closed through its
                        // static reference, leaving one instance after the new one starts.
                        if (NotificationDetail.not_detail != null) {
                            NotificationDetail.not_detail.finish();
                            NotificationDetail.not_detail = null;
                        }
                        Intent intent = new Intent(PushNotification.this, NotificationDetail.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });


        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CommonObjects.objCurrentJob != null) {
                    // isreject guards against a second confirmation dialog while a rejection is
                    // being processed.
                    if (!isreject) {
                        // The greyed drawable shows the reject is in progress; handle code 22/23
                        // and the No button restore the normal one.
                        reject.setBackgroundResource(R.drawable.reject_disable);


                        // The sound stops as soon as reject is tapped and is not restarted if the
                        // driver then picks No.
                        mPlay.stop();
                        AlertDialog.Builder builder = new AlertDialog.Builder(PushNotification.this);


                        // set title
                        builder.setTitle("Are You Sure? You want to reject job");


                        builder.setMessage("Click yes to Reject!")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {


                                        // The connection is checked before any state changes. If
                                        // the check fails, only a toast appears and isreject stays
                                        // false, so the driver can try again.
                                        if (isNetworkAvailable() && mService != null && mService.gethubState()== ConnectionState.Connected) {

                                            isreject = true;
                                            jobid = CommonObjects.objCurrentJob.getJob_Id();

                                            // Authorization is needed unless logoutreject is "1"
                                            // or job authorization is disabled. In that case the
                                            // countdown is frozen through isrejectauth and a
                                            // blocking progress dialog is shown.
                                            if (!CommonObjects.getLogoutreject().equals("1") && !spobj.GetSPFALSE(SharedPreferencesObj.DisableJobAuth)) {
                                                isrejectauth = true;
                                                CommonObjects.showProgressAuth(PushNotification.this, "Waiting for authorizaton");
                                            }
                                            // Sending happens on a worker thread. Results come
                                            // back through the listener methods that mConnection
                                            // registers, and failures are posted to handle as code
                                            // 22.
                                            new Thread() {
                                                public void run() {
                                                    try {
                                                        mPlay.setLooping(false);

                                                        // This repeats the condition from the dialog in
                                                        // inverted form, so a direct acknowledgement goes
                                                        // out only when no authorization was requested.
                                                        if (CommonObjects.getLogoutreject().equals("1") || spobj.GetSPFALSE(SharedPreferencesObj.DisableJobAuth)) {
                                                            // Fields are joined with "=". For job "J1" and
                                                            // driver "D7" this yields "action
                                                            // button=J1=D7=11=1=ACK".
                                                            String message = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=11=1=ACK";
                                                            if (isNetworkAvailable()) {

                                                                if (mService != null) {
                                                                    if (mService.gethubState() == ConnectionState.Connected) {
                                                                        mService.sendDriverStatus(message, "");
                                                                    } else {
                                                                        Message message1 = new Message();
                                                                        message1.what = 22;
                                                                        handle.sendMessage(message1);
                                                                    }

                                                                } else {
                                                                    Message message1 = new Message();
                                                                    message1.what = 22;
                                                                    handle.sendMessage(message1);
                                                                }

                                                            } else {
                                                                Message message1 = new Message();
                                                                message1.what = 22;
                                                                handle.sendMessage(message1);
                                                            }

                                                        } else {

                                                            // For job "J1" and driver "D7" this yields "request
                                                            // auth=J1=D7=11=1", sent through the service's
                                                            // authorization call instead of the status call.
                                                            String message = "request auth=" + jobid + "=" + CommonObjects.getDriverId() + "=11=1";
                                                            if (isNetworkAvailable()) {

                                                                if (mService != null) {
                                                                    if (mService.gethubState() == ConnectionState.Connected) {
                                                                        mService.sendDriverRejectJobAuth(message);
                                                                    } else {
                                                                        Message message1 = new Message();
                                                                        message1.what = 22;
                                                                        handle.sendMessage(message1);
                                                                    }
                                                                } else {
                                                                    Message message1 = new Message();
                                                                    message1.what = 22;
                                                                    handle.sendMessage(message1);
                                                                }
                                                            } else {
                                                                Message message1 = new Message();
                                                                message1.what = 22;
                                                                handle.sendMessage(message1);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        // Any exception in the worker thread is turned into
                                                        // code 22, so the button and flags are reset on the
                                                        // main thread.
                                                        Message message1 = new Message();
                                                        message1.what = 22;
                                                        handle.sendMessage(message1);
                                                    }
                                                }
                                            }.start();

                                        } else {
                                            Toast.makeText(PushNotification.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling restores the button and clears isreject, but
                                        // the countdown keeps running and the job can still be
                                        // missed.
                                        isreject = false;
                                        reject.setBackgroundResource(R.drawable.reject);
                                        dialog.cancel();
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = builder.create();

                        // show it
                        alertDialog.show();
                    }
                } else {
                    // With no current job left there is nothing to reject, so the screen just
                    // silences and closes.
                    mPlay.stop();
                    finish();
                }

            }
        });

        btn_setsound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager amanager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Flag 1 is AudioManager.FLAG_SHOW_UI, so unlike the automatic raise in onCreate
                // this shows the system volume panel while setting 90% of the maximum.
                amanager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.9), 1);
            }
        });


    }

    /**
     * Writes the message's bytes in the platform default charset to clientsocket, which must
     * already be connected. Only IOException is caught, so a null socket throws out of this
     * method.
     */
    public void writeToServer(String message) {
        try {
            dos = new DataOutputStream(
                    clientsocket.getOutputStream());
            dos.write(message.getBytes());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls CommonObjects.isauth once a second on the UI thread, for up to 60 ticks, after an
     * authorization request was acknowledged. Each call starts a new Timer in t1.
     */
    private void timerforauth() {
        t1 = new Timer();
        TimerTask task1 = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            // The first tick runs at once and makes timertime 1. Ticks 1 to 60
                            // check the answer, and tick 61 (about 60 seconds later) posts the
                            // timeout code 23.
                            timertime = timertime + 1;
                            if (timertime <= 60) {
                                // isauth 1 means approved and becomes handle code 2; isauth 2
                                // means denied and becomes code 22. Any other value keeps polling.
                                // Each outcome cancels t1 first, so it is posted only once.
                                if (CommonObjects.isauth == 1) {
                                    t1.purge();
                                    t1.cancel();
                                    Message message1 = new Message();
                                    message1.what = 2;
                                    handle.sendMessage(message1);
                                } else if (CommonObjects.isauth == 2) {
                                    t1.purge();
                                    t1.cancel();
                                    Message message1 = new Message();
                                    message1.what = 22;
                                    handle.sendMessage(message1);
                                }
                            } else {
                                t1.purge();
                                t1.cancel();
                                Message message1 = new Message();
                                message1.what = 23;
                                handle.sendMessage(message1);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

        };
        t1.schedule(task1, 0, 1000);

    }


    @Override
    protected void onDestroy() {
        try {
            // t1 only exists if an authorization poll was started.
            if (t1 != null) {
                t1.cancel();
            }
            // The player is stopped before it is released; after release it cannot be used again.
            mPlay.stop();
            task.cancel();
            t.purge();
            t.cancel();
            if (mPlay != null) {
                mPlay.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // mBound is set only in onServiceConnected, so a bind that never connected is not
            // unbound here.
            if (mBound) {
                unbindService(mConnection);
            }
        } catch (Exception exe) {

        }
        super.onDestroy();
    }

    private SignalRService mService;
    private boolean mBound = false;

    /**
     * Binds SignalRService with BIND_AUTO_CREATE, which creates the service if it is not running.
     * The binder arrives asynchronously in mConnection.
     */
    private void startAlarmWithSignalRStart() {
        Intent intentService = new Intent();
        intentService.setClass(this, SignalRService.class);
        bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast requires the service to return its LocalBinder, which holds only when it
            // runs in this process.
            SignalRService.LocalBinder localBinder = (SignalRService.LocalBinder) binder;
            mService = localBinder.getService();
            // The service is also published through CommonObjects.signalRService for code outside
            // this activity.
            CommonObjects.signalRService = mService;
            mBound = true;
            // The activity registers itself for all three service callbacks, which then reach
            // getDriverJobRejection, getDriverJobNotAcceptedListner and getrejectJobListner.
            mService.setOnDriverJobRejectListner(PushNotification.this);
            mService.setOndriverJobNotAcceptedListner(PushNotification.this);
            mService.setOndriverRejectAuthListner(PushNotification.this);
            CommonObjects.hideProgress();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only mBound is cleared; mService keeps its reference, and the send paths also check
            // the hub's connection state.
            mBound = false;

        }


    };

    @Override
    public void getDriverJobRejection(String isJobRejected) {
        if (isJobRejected != null) {
            if (isJobRejected.equals("true")) {
                Message message1 = new Message();
                message1.what = 2;
                handle.sendMessage(message1);
            } else {
                Message message1 = new Message();
                message1.what = 22;
                handle.sendMessage(message1);
            }
        } else {
            Message message1 = new Message();
            message1.what = 22;
            handle.sendMessage(message1);
        }
    }


    /**
     * Returns true only when an active network exists and reports connected; a missing network or
     * any exception gives false.
     */
    public boolean isNetworkAvailable() {

        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Exception ex) {
        }
        return false;
    }


    @Override
    public void getDriverJobNotAcceptedListner(String jobNotAccepted) {

        if (jobNotAccepted.equalsIgnoreCase("true"))
            this.finish();
    }

    @Override
    public void getrejectJobListner(String isJobRejected) {

        if (isJobRejected != null && isJobRejected.equals("true")) {

            timerforauth();
        } else {
            Message message1 = new Message();
            message1.what = 22;
            handle.sendMessage(message1);
        }

    }


}
