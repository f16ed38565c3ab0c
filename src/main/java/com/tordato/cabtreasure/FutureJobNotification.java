/*
 * Shows a driver an offer for a future job and reports the driver's answer to the dispatch server.
 * onCreate binds to SignalRService, starts a one-second countdown and a looping offer sound, then
 * parses the "message" extra into a 25-field list that fills a FututreJObModel and the screen. The
 * extra is either JSON after "PreJobId:" or a tagged text form. Accept and Reject send a "prejob
 * action button" line through the bound service on a worker thread, and a countdown that reaches
 * zero with no accept sends a separate timeout status. The service's replies arrive through the
 * three listener methods, which only post codes to the handler; the handler closes the screen,
 * resets the alert or stores an accepted job in the local database.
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
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Becomes the bound service's listener for pre-job accept replies, reject replies and not-accepted
 * notices only once onServiceConnected runs.
 */
public class FutureJobNotification extends BackBaseActivity implements
        SignalRService.driverPreJobAcceptListner,
        SignalRService.driverPreJobRejectListner,
        SignalRService.driverJobNotAcceptedListner {
    TextView Txt_Destinationpointplot, Txt_pickuppointplot, Txt_Destinationpoint, Txt_pickuppointAddress, Txt_JobDateTime, Txt_timertext;
    /**
     * Raw offer text from the "message" extra. It stays "" when the intent has no extras, which
     * makes the text parser throw and the outer catch close the screen.
     */
    String Message = "";
    /**
     * Looping offer sound. Accept, Reject, the timeout branch and onDestroy stop it; only
     * onDestroy releases it.
     */
    MediaPlayer mPlay = null;
    String CurrJobId;
    Button btn_AcceptJob, btn_RejecttJob;
    ImageButton btn_setsound;
    /**
     * Accept sets its offer flag to 1, and the countdown sends the timeout status only while
     * getOffer() returns 0.
     */
    FututreJObModel objfjJob;
    /**
     * While true, the countdown holds its current value instead of decreasing.
     */
    Boolean isrejectauth = false;
    /**
     * Seconds left on the countdown, loaded from CommonObjects.getJobtimeout() and decreased once
     * per timer tick.
     */
    int timing = 0;
    DataOutputStream dos = null;
    boolean IsActionPerformed = false;
    SharedPreferencesObj spobj;
    SharedPreferences sp;
    /**
     * Null until onServiceConnected. The Accept and Reject threads check it; the timeout thread
     * does not, and a null there lands in that thread's catch, which posts 10 and closes the
     * screen.
     */
    private SignalRService mService;

    Socket clientsocket;
    Timer t;
    TimerTask task;

    /**
     * Binds the view fields, then hides the hideDest view when the showDestAfterPob preference is
     * "1" (default "0"). Creates sp itself if onCreate has not set it yet; a failure reading the
     * preference is only printed.
     */
    private void Views() {
        Txt_pickuppointplot = (TextView) findViewById(R.id.pickuppointplot);
        Txt_pickuppointAddress = (TextView) findViewById(R.id.jobnoti_text);
        Txt_Destinationpointplot = (TextView) findViewById(R.id.Destinationpointplot);
        Txt_Destinationpoint = (TextView) findViewById(R.id.dest_text);
        Txt_JobDateTime = (TextView) findViewById(R.id.JobDateTime);
        btn_AcceptJob = (Button) findViewById(R.id.acceptJob);
        Txt_timertext = (TextView) findViewById(R.id.timerstext);
        btn_RejecttJob = (Button) findViewById(R.id.rejectJob);
        btn_setsound = (ImageButton) findViewById(R.id.btn_setsound);
        try {
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(this);
            }
            if (sp.getString(SharedPreferencesObj.showDestAfterPob, "0")
                    .equals("1")) {
                findViewById(R.id.hideDest).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes msg's bytes, in the platform default charset, to clientsocket through a new
     * DataOutputStream on each call. Only IOException is caught and printed, so the caller gets no
     * sign of failure.
     */
    public void writeToServer(String msg) {
        try {

            dos = new DataOutputStream(clientsocket.getOutputStream());
            dos.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.futurejobnotification);
        Bundle extras = getIntent().getExtras();
        try {
            if (extras != null) {
                Message = (String) extras.get("message");
            }

            sp = PreferenceManager.getDefaultSharedPreferences(this);


            // Binding is asynchronous, so mService is still null for the rest of onCreate and for
            // any tap that comes before onServiceConnected.
            startAlarmWithSignalRStart();
            Views();
            timing = Integer.parseInt(CommonObjects.getJobtimeout());
            // Unless the OurPersonalSettingsSound preference is true, the music stream is set to
            // 90% of its maximum, cut to an int: a maximum of 15 gives 13. Flag 0 shows no volume
            // UI.
            if (!sp.getBoolean("OurPersonalSettingsSound", false)) {
                AudioManager audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.9F), 0);
            }
            spobj = new SharedPreferencesObj(this);
            // With the disable_rejectjob setting on, Reject is made INVISIBLE rather than GONE, so
            // it still takes its place in the layout.
            if (spobj.GetNotificationSetting(SharedPreferencesObj.disable_rejectjob, false)) {
                btn_RejecttJob.setVisibility(View.INVISIBLE);
            }
            // A timeout of 0 from settings falls back to 30 seconds. A non-numeric value throws
            // earlier and lands in the outer catch, which closes the screen.
            if (timing == 0) {
                timing = 30;
            }
            // The timer thread runs task at once and then every 1000 ms. Each run only posts to
            // the UI thread, so the tick body runs after onCreate returns and sees objfjJob and
            // mPlay already set.
            t = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions in a tick are swallowed, so one bad tick does not stop
                            // the countdown.
                            try {
                                // Trace with timing 30: the ticks show 30 down to 1 and decrease
                                // each time, so the 31st tick, about 30 seconds in, shows 0 and
                                // takes the timeout branch.
                                Txt_timertext.setText(timing + "");
                                if (timing > 0 && isrejectauth != true) {
                                    timing--;

                                } else if (timing == 0 && objfjJob != null && objfjJob.getOffer() == 0) {
                                    mPlay.stop();
                                    task.cancel();
                                    t.purge();
                                    t.cancel();
                                    try {
                                        CurrJobId = objfjJob.getJob_Id();

                                        // The send runs on its own thread, so the UI-thread tick
                                        // does not wait on the network call.
                                        Thread td = new Thread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Timeout status line: job id, driver id, then the
                                                            // fixed fields 12 and 1, joined by "=".
                                                            String msg = "action button=" + CurrJobId + "=" + CommonObjects.getDriverId() + "=12=1";


                                                            mService.sendDriverStatus(msg,"");


                                                        } catch (Exception io) {
                                                            // Any failure while sending posts 10, which closes
                                                            // the screen.
                                                            Message m = new Message();
                                                            m.what = 10;
                                                            handle.sendMessage(m);

                                                        }
                                                    }
                                                });
                                        td.setPriority(Thread.MAX_PRIORITY);
                                        td.start();
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            t.schedule(task, 0, 1000);
            mPlay = MediaPlayer.create(FutureJobNotification.this, R.raw.joboffer);
            mPlay.setLooping(true);
            mPlay.start();

            objfjJob = new FututreJObModel();

            if (objfjJob != null) {

                List<String> messageslist = null;
                JSONObject jobt = null;
                // Both the JSON and the text forms fill messageslist. Every later step reads fixed
                // indexes from it (0 to 24), so the list order built below must match the key
                // order listed here.
                if (Message.startsWith("PreJobId:")) {
                    try {
                        // Everything after the prefix must be one JSON object. optString turns any
                        // missing key into "", so the JSON form always yields 25 entries.
                        String readytoUse = Message.replace("PreJobId:", "");
                        jobt = new JSONObject(readytoUse);
                        messageslist = new ArrayList<String>();
                        // The add order fixes each index: 0 JobId, 1 Pickup, 2 Destination, 3
                        // PickupDateTime, 16 Did for the driver check, and 17 to 24 for the
                        // optional fields read only under the size checks below.
                        messageslist.add(jobt.optString("JobId"));
                        messageslist.add(jobt.optString("Pickup"));
                        messageslist.add(jobt.optString("Destination"));
                        messageslist.add(jobt.optString("PickupDateTime"));
                        messageslist.add(jobt.optString("Cust"));
                        messageslist.add(jobt.optString("Mob"));
                        messageslist.add(jobt.optString("Fare"));
                        messageslist.add(jobt.optString("Vehicle"));
                        messageslist.add(jobt.optString("Account"));
                        messageslist.add(jobt.optString("Lug"));
                        messageslist.add(jobt.optString("Passengers"));
                        messageslist.add(jobt.optString("Journey"));
                        messageslist.add(jobt.optString("Payment"));
                        messageslist.add(jobt.optString("Special"));
                        messageslist.add(jobt.optString("Extra"));
                        messageslist.add(jobt.optString("Via"));
                        messageslist.add(jobt.optString("Did"));
                        messageslist.add(jobt.optString("BabySeats"));
                        messageslist.add(jobt.optString("ShowFares"));
                        messageslist.add(jobt.optString("JobCode"));
                        messageslist.add(jobt.optString("DriverFares"));
                        messageslist.add(jobt.optString("Waiting"));
                        messageslist.add(jobt.optString("Parking"));
                        messageslist.add(jobt.optString("AgentFees"));
                        messageslist.add(jobt.optString("ShowSummary"));

                    } catch (Exception e) {
                        // On a JSON parse failure the text form is read: each tag becomes '>'
                        // and the fields are split into the same list.
                        messageslist = null;
                        jobt = null;
                        String m;
                        m = Message.replace("PreJobId:", "");
                        // Tags are replaced one by one. ":Pickup:" does not match inside
                        // ":PickupDateTime:", because no ':' follows "Pickup" there.
                        m = m.replace(":Pickup:", ">");
                        m = m.replace(":Destination:", ">");
                        m = m.replace(":PickupDateTime:", ">");
                        m = m.replace(":Cust:", ">");
                        m = m.replace(":Mob:", ">");
                        m = m.replace(":Fare:", ">");
                        m = m.replace(":Vehicle:", ">");
                        m = m.replace(":Lug:", ">");
                        m = m.replace(":Passengers:", ">");
                        m = m.replace(":Journey:", ">");
                        m = m.replace(":Payment:", ">");
                        m = m.replace(":Account:", ">");
                        m = m.replace(":Special:", ">");
                        m = m.replace(":Extra:", ">");
                        m = m.replace(":Via:", ">");
                        m = m.replace(":Did:", ">");
                        m = m.replace(":BabySeats:", ">");
                        messageslist = textList(m);
                        // In the text form jobt carries only Via. Coordinates therefore come out
                        // as "", CompanyId, SubCompanyId and QuotedPrice fall back to "0", and
                        // ViaCoordinates is absent.
                        jobt = new JSONObject().put("Via", messageslist.get(15));
                    }


                } else {
                    // Non-JSON form, read as in the catch above.
                    String m;
                    // Only the "AlertPreJobId:" prefix is removed here; a message with neither
                    // prefix is parsed as it stands. One with fewer than 17 '>'-separated fields
                    // throws in textList, and the outer catch closes the screen.
                    m = Message.replace("AlertPreJobId:", "");
                    m = m.replace(":Pickup:", ">");
                    m = m.replace(":Destination:", ">");
                    m = m.replace(":PickupDateTime:", ">");
                    m = m.replace(":Cust:", ">");
                    m = m.replace(":Mob:", ">");
                    m = m.replace(":Fare:", ">");
                    m = m.replace(":Vehicle:", ">");
                    m = m.replace(":Lug:", ">");
                    m = m.replace(":Passengers:", ">");
                    m = m.replace(":Journey:", ">");
                    m = m.replace(":Payment:", ">");
                    m = m.replace(":Account:", ">");
                    m = m.replace(":Special:", ">");
                    m = m.replace(":Extra:", ">");
                    m = m.replace(":Via:", ">");
                    m = m.replace(":Did:", ">");
                    m = m.replace(":BabySeats:", ">");
                    messageslist = textList(m);
                    // As in the fallback above, jobt here holds only Via.
                    jobt = new JSONObject().put("Via", messageslist.get(15));
                }

                // The offer is handled only when the driver id at index 16 ("Did") matches this
                // driver; otherwise the screen is closed, which stops the timer and the sound, and
                // the "alertstatus" preference is left unchanged.
                if (!messageslist.get(16).equals(CommonObjects.getDriverId())) {
                    finish();
                    return;
                }

                // The job id is saved as "alertstatus" before the model is filled. The outer catch
                // resets it to "" and closes the screen when setup fails.
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("alertstatus", messageslist.get(0));
                ed.commit();

                objfjJob.setJob_Id(messageslist.get(0));
                objfjJob.setPikup(messageslist.get(1));
                objfjJob.setDest(messageslist.get(2));
                try {
                    // optString does not throw and returns "" for a missing key, so a JSON offer
                    // without coordinates stores "", not "0,0".
                    objfjJob.setpickupCoordinates(jobt
                            .optString("pickupCoordinates"));
                    objfjJob.setdestinationCoordinates(jobt
                            .optString("destinationCoordinates"));
                } catch (Exception ec) {
                    objfjJob.setpickupCoordinates("0,0");
                    objfjJob.setdestinationCoordinates("0,0");
                }

                String pickupdate = messageslist.get(3);
                objfjJob.setPickupdate(pickupdate);
                objfjJob.setCust(messageslist.get(4));
                objfjJob.setMob(messageslist.get(5));
                objfjJob.setFare(messageslist.get(6));
                // Vehicle is stored in upper case and Special trimmed; the other early fields are
                // kept as received.
                objfjJob.setVehicle(messageslist.get(7).toUpperCase());
                objfjJob.setAccount(messageslist.get(8));
                objfjJob.setLug(messageslist.get(9));
                objfjJob.setPassengers(messageslist.get(10));
                objfjJob.setJourney(messageslist.get(11));
                objfjJob.setPayment(messageslist.get(12));

                objfjJob.setSpecial(messageslist.get(13).trim());

                // These set lower-cased, trimmed copies of entries 20 to 22. Both forms build 25
                // entries, so the size checks below hold and the raw values then replace these
                // copies.
                objfjJob.setDriverFares(messageslist.get(20)
                        .toLowerCase()
                        .trim());
                objfjJob.setWaiting(messageslist.get(21)
                        .toLowerCase()
                        .trim());
                objfjJob.setParking(messageslist.get(22)
                        .toLowerCase()
                        .trim());

                if (messageslist.size() >= 18) {
                    objfjJob.setBabySeats(messageslist.get(17)
                            .toString()
                            .trim());
                }
                if (messageslist.size() >= 19) {

                    objfjJob.setShowFares(messageslist.get(18)
                            .toString()
                            .trim());
                    objfjJob.setDriverFares(messageslist.get(20)
                            .toString());
                    objfjJob.setWaiting(messageslist
                            .get(21)
                            .toString());
                    objfjJob.setParking(messageslist
                            .get(22)
                            .toString());
                    objfjJob.setAgentfees(messageslist
                            .get(23)
                            .toString());
                    objfjJob.setSummary(messageslist
                            .get(24)
                            .toString());
                    // These three are read from jobt, not the list, and default to "0" when
                    // absent.
                    objfjJob.setCompanyId(jobt
                            .optString("CompanyId", "0"));
                    objfjJob.setSubCompanyId(jobt
                            .optString("SubCompanyId", "0"));
                    objfjJob.setQuotedPrice(jobt
                            .optString(
                                    "QuotedPrice",
                                    "0"));

                }

                // A global extra flag of "1" overrides the offer's own Extra field at index 14.
                if (CommonObjects.getIsextra().equals("1")) {
                    objfjJob.setIsExtra("1");
                } else {
                    objfjJob.setIsExtra(messageslist.get(14));
                }


                try {
                    // ViaCoordinates is a JSON array sent as a string. Each entry becomes "(n)" +
                    // location + "{" + latlng. Entries are followed by "*" only when there is more
                    // than one, e.g. two vias give "(1)A{x*(2)B{y*". The result is appended at
                    // index 25 and becomes the job's via.
                    if (jobt.has("ViaCoordinates")) {

                        // The add comes after the loop. A failure inside the loop therefore adds
                        // nothing here, and the catch adds the Via fallback once, which leaves
                        // exactly one entry at index 25.
                        JSONArray jsonArray = new JSONArray(jobt.getString("ViaCoordinates"));
                        String ViaData = "";
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject viaobj = jsonArray.getJSONObject(k);
                            String ViaLocation = viaobj.getString("ViaLocation");
                            String ViaLatLng = "{" + viaobj.getString("ViaLatLng");
                            if (jsonArray.length() > 1)
                                ViaData += "(" + (k + 1) + ")" + ViaLocation + ViaLatLng + "*";
                            else
                                ViaData += "(" + (k + 1) + ")" + ViaLocation + ViaLatLng;

                        }
                        messageslist.add(ViaData);
                    } else
                        messageslist.add(jobt.optString("Via"));
                } catch (Exception ex) {
                    messageslist.add(jobt.optString("Via"));
                }
                objfjJob.setVia(messageslist.get(25));
                // The job is stored later with this status if the accept is confirmed.
                objfjJob.setStatus(0);

                Txt_JobDateTime.setText(pickupdate);
                // The plot labels get fixed text and are then hidden, so only the date, pickup and
                // destination texts show.
                Txt_pickuppointplot.setText("pickup plot");
                Txt_pickuppointAddress.setText(messageslist.get(1));
                Txt_Destinationpointplot.setText("Destination plot");
                Txt_Destinationpoint.setText(messageslist.get(2));

                Txt_pickuppointplot.setVisibility(View.GONE);
                Txt_Destinationpointplot.setVisibility(View.GONE);
            }

            btn_AcceptJob.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Stopping the sound and setting the offer flag first keeps the timeout
                        // branch from sending while the driver waits for an answer.
                        mPlay.stop();
                        objfjJob.setOffer(1);
                        if (objfjJob != null) {


                            Thread td = new Thread() {
                                public void run() {

                                    try {


                                        // Accept line: job id and driver id, followed by the fixed
                                        // code 17. Reject sends the same shape with 11.
                                        String msg = "prejob action button=" + objfjJob.getJob_Id() + "=" + CommonObjects.getDriverId() + "=17";


                                        // Sending needs an active connected network, a bound
                                        // service and a Connected hub. Each failure, and any
                                        // exception, posts 22 and leaves the offer on screen.
                                        if (isNetworkAvailable()) {

                                            if (mService != null) {

                                                if (mService.gethubState() == ConnectionState.Connected) {

                                                    // Nothing here waits for a reply; the screen changes
                                                    // only when a code is posted to the handler.
                                                    mService.sendDriverPreJobStatus(msg);

                                                } else {
                                                    Message m = new Message();
                                                    m.what = 22;
                                                    handle.sendMessage(m);
                                                }


                                            } else {
                                                Message m = new Message();
                                                m.what = 22;
                                                handle.sendMessage(m);
                                            }


                                        } else {
                                            Message m = new Message();
                                            m.what = 22;
                                            handle.sendMessage(m);
                                        }


                                    } catch (Exception io) {

                                        io.printStackTrace();
                                        Message m = new Message();
                                        m.what = 22;
                                        handle.sendMessage(m);

                                    }
                                }
                            };
                            td.start();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btn_RejecttJob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sound stops at the first tap, before the confirm dialog, and stays
                    // stopped if the driver picks No.
                    mPlay.stop();
                    if (objfjJob != null) {
                        {
                            if (objfjJob != null) {
                                btn_RejecttJob.setBackgroundResource(R.drawable.reject_disable);

                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FutureJobNotification.this);
                                dialogBuilder.setTitle("Are You Sure? You want to reject job");
                                // Because the dialog is not cancelable, back and outside taps do
                                // nothing; only Yes or No closes it.
                                dialogBuilder.setMessage("Click yes to Reject!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {


                                        Thread td = new Thread() {
                                            public void run() {
                                                try {


                                                    String msg = "prejob action button=" + objfjJob.getJob_Id() + "=" + CommonObjects.getDriverId() + "=11";


                                                    // Same checks as Accept, with the same failure code
                                                    // 22.
                                                    if (isNetworkAvailable()) {

                                                        if (mService != null) {

                                                            if (mService.gethubState() == ConnectionState.Connected) {

                                                                mService.sendDriverPreJobStatus(msg);

                                                            } else {
                                                                Message m = new Message();
                                                                m.what = 22;
                                                                handle.sendMessage(m);
                                                            }


                                                        } else {
                                                            Message m = new Message();
                                                            m.what = 22;
                                                            handle.sendMessage(m);
                                                        }


                                                    } else {
                                                        Message m = new Message();
                                                        m.what = 22;
                                                        handle.sendMessage(m);
                                                    }


                                                } catch (Exception io) {

                                                    Message m = new Message();
                                                    m.what = 22;
                                                    handle.sendMessage(m);

                                                }
                                            }
                                        };
                                        td.start();
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // No only closes the dialog. The offer flag is still 0, so
                                        // the countdown keeps running and can still send the
                                        // timeout status.
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alertDialog = dialogBuilder.create();
                                alertDialog.show();
                            }
                        }
                    } else {
                        // Without a parsed job, Reject just closes the screen.
                        finish();
                    }
                }
            });

            // Sets the music stream to 90% of its maximum and shows the system volume UI, whatever
            // the sound preference says.
            btn_setsound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (.9 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), AudioManager.FLAG_SHOW_UI);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("alertstatus", "");
            ed.commit();
            // finish still leads to onDestroy, which cancels the timer and stops the sound if they
            // were created before the failure.
            finish();
        }
    }

    /**
     * Created on the thread that builds the activity, so service callbacks and worker threads
     * reach the UI only by posting codes here. Code 3 resets the job alert, 10 closes the screen,
     * 2 closes then resets, and 100 stores the accepted job and closes; other codes, such as 22,
     * do nothing.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                try {
                    CommonJobMethods.ResetJobAlert(FutureJobNotification.this);
                } catch (Exception ex) {
                }
            }
            if (msg.what == 10) {
                try {
                    finish();
                } catch (Exception ex) {
                }
            }

            if (msg.what == 2) {
                try {
                    // finish only schedules the close, so ResetJobAlert still runs with this
                    // activity as its context.
                    finish();
                    CommonJobMethods.ResetJobAlert(FutureJobNotification.this);
                } catch (Exception ex) {
                }
            }

            if (msg.what == 100) {
                try {
                    // The pickup date must read as day/month/year with 24-hour time; double spaces
                    // are collapsed first. The alert time is 60 minutes earlier, so 14:30 gives
                    // 13:30, and Calendar moves 00:30 back to 23:30 of the day before. If parsing
                    // fails, alertdate stays "" and the job is still stored.
                    SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    Date preDate = new Date();
                    String alertdate = "";

                    try {
                        preDate = mdformat.parse(objfjJob.getPickupdate().replace("  ", " "));
                        Calendar c = Calendar.getInstance();
                        c.setTime(preDate);
                        c.add(Calendar.MINUTE, -60);
                        // The alert time is kept as Date.toString() text, not in the pickup date's
                        // pattern.
                        alertdate = c.getTime().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DatabaseHandler dh = new DatabaseHandler(getApplicationContext());

                    // The job is stored with type "future"; via is passed twice, and alertdate
                    // fills both alert arguments. If storing throws, the catch drops the error and
                    // the screen stays open.
                    dh.addFUTUREJOBS(
                            objfjJob.getPikup(),
                            objfjJob.getDest(),
                            objfjJob.getPickupdate(),
                            objfjJob.getCust(),
                            objfjJob.getMob(),
                            objfjJob.getAccount(), objfjJob.getPayment(),
                            objfjJob.getJourney(), objfjJob.getPassengers(),
                            objfjJob.getLug(), objfjJob.getFare(),
                            objfjJob.getSpecial(), objfjJob.getStatus(),
                            objfjJob.getJob_Id(), objfjJob.getVehicle(),
                            objfjJob.getorderno(), objfjJob.getVia(),
                            objfjJob.getVia(), "future", alertdate, alertdate
                            , objfjJob.getBabySeats(), objfjJob.getShowFares(), objfjJob
                                    .getDriverFares()
                            , objfjJob.getWaiting(), objfjJob.getParking(), objfjJob
                                    .getAgentfees(), objfjJob.getSummary()
                            , objfjJob.getCompanyId(), objfjJob
                                    .getSubCompanyId(), objfjJob
                                    .getQuotedPrice(), objfjJob
                                    .getpickupCoordinates(), objfjJob
                                    .getdestinationCoordinates());
                    finish();
                } catch (Exception ex) {
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A closed offer reports nothing more: the countdown stops with the screen.
            t.cancel();
            mPlay.stop();
            if (mPlay != null)
                mPlay.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // mBound is set by onServiceConnected and cleared by onServiceDisconnected; while it
            // is false no unbind is tried.
            if (mBound) {
                unbindService(mConnection);
            }
        } catch (Exception ex) {

        }
    }

    BufferedReader socketReadStream = null;

    @Override
    public void getDriverPreJobAcceptStatus(String data) {
        try {
            if (data != null) {
                if (data.equals("true")) {
                    Message m = new Message();
                    m.what = 100;
                    handle.sendMessage(m);
                } else {
                    Message m = new Message();
                    m.what = 3;
                    handle.sendMessage(m);
                }

            } else {
                Message m = new Message();
                m.what = 3;
                handle.sendMessage(m);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            Message m = new Message();
            m.what = 3;
            handle.sendMessage(m);
        }

    }

    @Override
    public void getDriverPreJobRejectStatus(String data) {
        try {
            if (data != null) {
                if (data.equals("true") || data.equals("false")) {
                    Message m = new Message();
                    m.what = 2;
                    handle.sendMessage(m);
                }

            } else {
                Message m = new Message();
                m.what = 3;
                handle.sendMessage(m);
            }

        } catch (Exception ex) {
            Message m = new Message();
            m.what = 3;
            handle.sendMessage(m);
        }
    }

    @Override
    public void getDriverJobNotAcceptedListner(String jobId) {
        Message m = new Message();
        m.what = 10;
        handle.sendMessage(m);
    }

    private boolean mBound = false;
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get
            // LocalService instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            // The service is also published in CommonObjects, where code outside this screen can
            // read it.
            CommonObjects.signalRService = mService;
            mBound = true;
            // This screen becomes the service's listener for all three reply kinds only here;
            // hideProgress follows.
            mService
                    .setOndriverPreJobAcceptListner(FutureJobNotification.this);
            mService
                    .setOndriverPreJobRejectListner(FutureJobNotification.this);
            mService
                    .setOndriverJobNotAcceptedListner(FutureJobNotification.this);
            CommonObjects.hideProgress();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. mService keeps the old reference, so Accept and Reject
            // still pass their null check and rely on gethubState.
            mBound = false;
        }
    };

    /**
     * will start signalr client
     */
    private void startAlarmWithSignalRStart() {

        // An explicit intent for SignalRService. BIND_AUTO_CREATE creates the service if it is not
        // running; the call returns at once, and the binder arrives in onServiceConnected.
        Intent intent = new Intent();
        intent.setClass(FutureJobNotification.this, SignalRService.class);

        bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * The text form's fields (tags replaced by '>') in the JSON form's index order: the text
     * carries Lug, Passengers, Journey, Payment, Account at 8 to 12. Missing fields are "".
     */
    private List<String> textList(String m) {
        // The -1 limit keeps trailing empty fields, so "a>b>" gives three pieces, the last "".
        // Pieces 0 to 16 must exist or this throws, while BabySeats at 17 is optional. Slots 18 to
        // 24 (ShowFares to ShowSummary) are always "", and a '>' inside any field's text shifts
        // every later index.
        String[] t = m.split(">", -1);
        return new ArrayList<String>(Arrays.asList(t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7], t[12], t[8], t[9],
                t[10], t[11], t[13], t[14], t[15], t[16], t.length > 17 ? t[17] : "", "", "", "", "", "", "", ""));
    }

    /**
     * True only when an active network exists and reports connected. A missing system service, or
     * any other exception, counts as offline.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            return activeNetworkInfo != null
                    && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            return false;
        }
    }
}
