/*
 * Presents a job offer that belongs to a group. It counts down the offer timeout on screen, loops
 * an offer sound, fills the pickup and destination from the shared current job in CommonObjects,
 * and lists one field of each group job. Accepting marks the shared job as taken and opens
 * CurrentJourney. Rejecting asks for confirmation; a background thread then sends a reject request
 * over a short-lived socket and reports back through the handle Handler. If the countdown reaches
 * zero while the offer flag is still 0 and no action was taken, a missed-job notice is sent the
 * same way and a dialog closes the screen. The UI thread, the timer tasks and the socket threads
 * all share the fields timing, isreject, isrejectauth, timertime and IsActionPerformed, as well as
 * the static state in CommonObjects.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows an offered group job with its pickup and destination and the list of
 * jobs in the group. The driver can accept the job or reject it; a rejection
 * or a missed offer is sent to the server.
 */

public class GroupPushNotification extends Activity {

    /**
     * CurrJobId keeps the offered job's id after the shared job is cleared, so the missed-job
     * socket thread can still build its request.
     */
    String fDialogMode, CurrJobId;
    JobModel job;
    TextView dest_text, job_text;
    Connection conn;
    Button accept, reject;
    /**
     * True from a confirmed rejection until the handler resets it on failure or timeout. While it
     * is true, tapping reject opens no second dialog.
     */
    Boolean isreject = false;
    /**
     * Seconds left in the offer countdown. It is decremented once per timer tick and is seeded
     * from the job timeout setting.
     */
    int timing = 0;
    /**
     * jobTimer drives the offer countdown. authTimer polls the authorization result after a
     * rejection has been sent.
     */
    Timer jobTimer, authTimer;
    TimerTask task;
    ListView lstgroup;
    long timerleft;
    TextView timertext, showpickup, showdestination;
    /**
     * A single field is shared by the missed-job thread and the reject thread, and each of them
     * replaces it when it opens a socket.
     */
    BufferedReader socketReadStream = null;
    Socket clientsocket;
    DatabaseHandler db;
    /**
     * Set by writeToServer and closed by the missed-job thread after it reads the reply. The
     * reject thread uses its own local stream instead.
     */
    DataOutputStream dos = null;
    String jobid = "";
    String jd_driver = "net.sourceforge.jtds.jdbc.Driver";
    /**
     * True while a rejection waits for authorization. The countdown stops decrementing during that
     * time, so the offer cannot expire as missed.
     */
    Boolean isrejectauth = false;
    /**
     * A static reference to the most recently created instance, assigned in onCreate, so other
     * classes can reach this screen.
     */
    public static Activity push;
    MediaPlayer mPlay = null;
    LinearLayout table;
    /**
     * Seconds counted by the authorization poll. It is reset to 0 only by handler codes 22 and 23,
     * because timerforauth does not reset it when it starts.
     */
    long timertime = 0;

    /**
     * Created while the activity is constructed on the main thread, so it runs there. Socket
     * threads and timers post result codes to it so that views are only touched on that thread.
     * Every code first hides any progress dialog.
     */
    Handler handle = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            CommonObjects.hideProgress();
            if (msg.what == 1) {
                try {
                    startActivity(new Intent(GroupPushNotification.this,
                            NotificationDetail.class));
                    finish();
                } catch (Exception ex) {
                }
            }
            if (msg.what == 2) {
                try {
                    // Marking the action as performed stops the countdown from also treating the
                    // offer as missed before finish takes effect.
                    IsActionPerformed = true;
                    CommonObjects.objCurrentJob = null;
                    finish();
                } catch (Exception ex) {
                }
            }
            // Code 22 means the rejection failed or was refused. Clearing isrejectauth resumes the
            // countdown, clearing isreject re-enables the dialog, and the button image is restored
            // so the driver can act again.
            if (msg.what == 22) {
                try {
                    isrejectauth = false;
                    timertime = 0;
                    isreject = false;
                    reject.setBackgroundResource(R.drawable.reject);
                    if (CommonObjects.getLogoutreject().equals("1")) {
                        Toast.makeText(GroupPushNotification.this,
                                "Please Try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        // In authorization mode, isauth goes back to 0 so a later poll does not
                        // see the old refusal.
                        CommonObjects.isauth = 0;
                        Toast.makeText(GroupPushNotification.this,
                                "Authorization denied!", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception ex) {
                }
            }
            // for authorization timer
            if (msg.what == 23) {
                // This is the same reset as code 22; only the toast text differs in authorization
                // mode.
                try {
                    isrejectauth = false;
                    timertime = 0;
                    isreject = false;
                    reject.setBackgroundResource(R.drawable.reject);
                    if (CommonObjects.getLogoutreject().equals("1")) {
                        Toast.makeText(GroupPushNotification.this,
                                "Please Try Again", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonObjects.isauth = 0;
                        Toast.makeText(GroupPushNotification.this,
                                "Authorization timeout!", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception ex) {
                }
            }
        }
    };
    /**
     * Set when the offer is accepted or a rejection completes. The countdown treats the offer as
     * missed only while this is false.
     */
    boolean IsActionPerformed = false;

    /**
     * Sets up the offer screen, the countdown timer, the offer sound and the
     * accept and reject buttons.
     */

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupnotification);

        // The intent may carry no extras, in which case fDialogMode stays null.
        Bundle fExtra = getIntent().getExtras();
        if (fExtra != null) {
            fDialogMode = (String) fExtra.get("jobtype");
        }

        // The timeout setting must be an integer string. A value of "30" gives a 30 second offer,
        // and "0" falls back to 60 seconds.
        timing = Integer.parseInt(CommonObjects.getJobtimeout());

        if (timing == 0) {
            timing = 60;
        }

        lstgroup = (ListView) findViewById(R.id.lstgroup);

        // accept button
        accept = (Button) findViewById(R.id.acceptJob);
        // reject button
        reject = (Button) findViewById(R.id.rejectJob);
        timertext = (TextView) findViewById(R.id.timerstext);
        table = (LinearLayout) findViewById(R.id.toptabfields);

        // A hide-address value of "1" hides the top block at first; the pickup and destination
        // handling below may show it again.
        if (CommonObjects.getHideadd().equals("1")) {
            table.setVisibility(View.INVISIBLE);
        }

        // When OurPersonalSettingsSound is false or absent, the music stream is set to 90% of its
        // maximum so the offer sound is heard. For example, a maximum of 15 gives (int) 13.5 = 13.
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean setting = sharedPref.getBoolean("OurPersonalSettingsSound",
                false);

        if (!setting) {
            AudioManager amanager = (AudioManager) this
                    .getSystemService(Context.AUDIO_SERVICE);
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.9F), 0);
        }

        // Each tick runs on a timer thread and posts its work to the UI thread. With timing 60,
        // the first tick shows 60 at once and the tick about 60 s later shows 0. That same tick
        // takes the missed branch unless the offer was acted on.
        jobTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                GroupPushNotification.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            timertext.setText("" + timing);
                            // While isrejectauth is true, timing stays above zero, so the missed
                            // branch cannot run during authorization.
                            if (timing > 0 && isrejectauth == false) {
                                timing--;
                            } else if (timing == 0 && IsActionPerformed == false) {
                                // call thread for missedCall job
                                if (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getOffer() == 0) {
                                    // Only an offer still marked 0 counts as missed. The sound and
                                    // both the task and the timer are stopped first so that no
                                    // later tick repeats this branch.
                                    mPlay.stop();
                                    task.cancel();
                                    jobTimer.purge();
                                    jobTimer.cancel();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            GroupPushNotification.this);
                                    try {
                                        // The id is copied before the shared job is cleared. With
                                        // the job cleared, a later tap on reject only closes the
                                        // screen.
                                        CurrJobId = CommonObjects.objCurrentJob.getJob_Id();
                                        CommonObjects.objCurrentJob = null;
                                        // The network work runs off the UI thread. Connect and
                                        // read each time out after 5 s, and a timeout lands in the
                                        // catch, which closes the socket.
                                        Thread t = new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    clientsocket = new Socket();
                                                    clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(),
                                                            CommonObjects.REDIRECTED_SERVERPORT), 5000);
                                                    clientsocket.setSoTimeout(5000);
                                                    // The request is the job id and driver id joined
                                                    // with "=" and followed by fixed fields.
                                                    // writeToServer sends it with no line terminator.
                                                    String requestSocket = "action button=" + CurrJobId
                                                            + "=" + CommonObjects
                                                            .getDriverId()
                                                            + "=12=1";
                                                    writeToServer(requestSocket);
                                                    socketReadStream = new BufferedReader(
                                                            new InputStreamReader(clientsocket.getInputStream()));

                                                    String response;
                                                    // readLine returns null only when the server closes
                                                    // the stream, so the loop runs until then or until
                                                    // the 5 s read timeout. Any "true" line finishes the
                                                    // activity.
                                                    while ((response = socketReadStream.readLine()) != null) {
                                                        if (response.equalsIgnoreCase("true")) {
                                                            finish();
                                                        }
                                                    }
                                                    // dos is the field that writeToServer set, so
                                                    // writeToServer must have run before this close.
                                                    dos.close();
                                                    clientsocket.close();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    try {
                                                        clientsocket.close();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        });
                                        t.setPriority(Thread.MAX_PRIORITY);
                                        t.start();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The dialog appears at once while the request is still in
                                    // flight. OK finishes the screen whatever the server answers.
                                    builder.setTitle("One Job missed");
                                    builder.setCancelable(false).setPositiveButton(
                                            "OK", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    finish();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };
        // No initial delay, one-second period.
        jobTimer.schedule(task, 0, 1000);

        push = this;
        // The sound is created after the timer is scheduled. This still works because each tick is
        // posted to the UI thread, which is busy in onCreate, so mPlay exists before any tick uses
        // it.
        mPlay = MediaPlayer.create(this, R.raw.joboffer);
        mPlay.setLooping(true);
        mPlay.start();

        /**
         * Get Job Information from custom job model is object and set it in
         * TextBox
         */
        try {
            // Any exception in this block, such as a null shared job, is swallowed, and the texts
            // stay as the layout defines them.
            job = new JobModel();
            job_text = (TextView) findViewById(R.id.jobnoti_text);
            dest_text = (TextView) findViewById(R.id.dest_text);

            showpickup = (TextView) findViewById(R.id.pickuppointplot);
            showdestination = (TextView) findViewById(R.id.Destinationpointplot);

            // The pickup text may carry a second part after "<<<". Part 0 is the address, and part
            // 1 is shown according to the plot and hide address settings; it is empty when
            // nothing follows "<<<".
            if (CommonObjects.objCurrentJob.getPikup().contains("<<<")) {
                List<String> items = new ArrayList<String>(Arrays
                        .asList(CommonObjects.objCurrentJob.getPikup().split(
                                "<<<", -1)));
                job_text.setText(items.get(0));
                // With plot "1" and hide "1", the second part replaces the address. With plot "1"
                // and hide "0", the address stays and the second part goes to showpickup. With
                // hide "1" and plot "0", the whole block is hidden. Values other than "0" or "1"
                // keep part 0. Parts after a second "<<<" are ignored.
                if (CommonObjects.getShowJobPlot_JobOffer().equals("1")
                        && CommonObjects.getHideadd().equals("1")) {
                    table.setVisibility(View.VISIBLE);
                    showpickup.setText("");
                    job_text.setVisibility(View.VISIBLE);
                    job_text.setText(items.get(1));

                }
                if (CommonObjects.getHideadd().equals("0")
                        && CommonObjects.getShowJobPlot_JobOffer().equals("0")) {
                    showpickup.setText("");
                    job_text.setText(items.get(0));
                }

                if (CommonObjects.getShowJobPlot_JobOffer().equals("1")
                        && CommonObjects.getHideadd().equals("0")) {
                    showpickup.setText(items.get(1));
                    table.setVisibility(View.VISIBLE);
                    job_text.setText(items.get(0));
                }
                if (CommonObjects.getHideadd().equals("1")
                        && CommonObjects.getShowJobPlot_JobOffer().equals("0")) {
                    showpickup.setVisibility(View.GONE);
                    job_text.setVisibility(View.GONE);
                    table.setVisibility(View.GONE);

                }
            } else {
                // Without "<<<", the whole pickup text is shown whatever the plot and hide
                // settings are.
                job_text.setText(CommonObjects.objCurrentJob.getPikup());
            }

            // The destination follows the same four setting combinations, using dest_text and
            // showdestination. The -1 split limit keeps a trailing empty part, so get(1) exists
            // even when "<<<" ends the text.
            if (CommonObjects.objCurrentJob.getDest().contains("<<<")) {
                List<String> items1 = new ArrayList<String>(Arrays
                        .asList(CommonObjects.objCurrentJob.getDest()
                                .split("<<<", -1)));
                dest_text.setText(items1.get(0));
                if (CommonObjects.getShowJobPlot_JobOffer().equals("1")
                        && CommonObjects.getHideadd().equals("1")) {
                    table.setVisibility(View.VISIBLE);
                    showdestination.setText("");
                    dest_text.setVisibility(View.VISIBLE);
                    dest_text.setText(items1.get(1));

                }
                if (CommonObjects.getHideadd().equals("0")
                        && CommonObjects.getShowJobPlot_JobOffer().equals("0")) {
                    showdestination.setText("");
                    dest_text.setText(items1.get(0));
                }
                if (CommonObjects.getShowJobPlot_JobOffer().equals("1")
                        && CommonObjects.getHideadd().equals("0")) {
                    table.setVisibility(View.VISIBLE);
                    showdestination.setText(items1.get(1));
                    dest_text.setText(items1.get(0));
                }
                if (CommonObjects.getShowJobPlot_JobOffer().equals("0")
                        && CommonObjects.getHideadd().equals("1")) {
                    showdestination.setVisibility(View.GONE);
                    table.setVisibility(View.GONE);
                    dest_text.setVisibility(View.GONE);

                }
            } else {
                dest_text.setText(CommonObjects.objCurrentJob.getDest());
            }

        } catch (Exception e) {
        }
        // The list is made tall enough for every row without scrolling, at 50 pixels per group
        // job. Four jobs give 200 and an empty group gives 0.
        int size = CommonObjects.groupjobs.size();
        int lineheight = (size * 50);
        lstgroup.getLayoutParams().height = lineheight;

        // Accept Button
        accept.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                try {
                    // The flag is set before anything else so that a countdown tick between here
                    // and finish cannot report the offer as missed. If the shared job is null, the
                    // exception is caught and the screen stays open.
                    IsActionPerformed = true;
                    CommonObjects.objCurrentJob.setOffer(1);
                    mPlay.stop();
                    Intent fCurrentJourney = new Intent(
                            GroupPushNotification.this, CurrentJourney.class);
                    fCurrentJourney.putExtra("fname", "click");
                    fCurrentJourney.putExtra("groupName",
                            CommonObjects.objCurrentJob.getGroupName());
                    startActivity(fCurrentJourney);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Reject Button
        reject.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                // A null shared job, for example after a missed offer cleared it, just stops the
                // sound and closes the screen.
                if (CommonObjects.objCurrentJob != null) {
                    if (!isreject) {
                        // The button is greyed and the sound stopped before confirmation. Choosing
                        // No restores the image but not the sound.
                        reject.setBackgroundResource(R.drawable.reject_disable);
                        mPlay.stop();

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                GroupPushNotification.this);
                        builder.setTitle("Are You Sure? You want to reject job");
                        builder.setMessage("Click yes to Reject!")
                                .setCancelable(false)
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The job id is read on the UI thread before the
                                                // shared job can change. In authorization mode, the
                                                // countdown freezes and a progress dialog waits for
                                                // the result.
                                                isreject = true;
                                                jobid = CommonObjects.objCurrentJob
                                                        .getJob_Id();
                                                if (!CommonObjects
                                                        .getLogoutreject()
                                                        .equals("1")) {
                                                    isrejectauth = true;
                                                    CommonObjects
                                                            .showProgress(
                                                                    GroupPushNotification.this,
                                                                    "Waiting for authorizaton");
                                                }

                                                // Each confirmed rejection opens its own socket with
                                                // 5 s connect and read timeouts and reads a single
                                                // reply line.
                                                new Thread() {
                                                    public void run() {
                                                        Socket socket = new Socket();
                                                        try {
                                                            mPlay.setLooping(false);
                                                            socket.connect(
                                                                    new InetSocketAddress(
                                                                            CommonObjects
                                                                                    .getServerIp(),
                                                                            CommonObjects.REDIRECTED_SERVERPORT),
                                                                    5000);
                                                            socket.setSoTimeout(5000);

                                                            // In logout-reject mode, a "true" reply marks the
                                                            // driver as logged out, clears the shared job and
                                                            // turns off auto login, and code 2 then closes the
                                                            // screen. Any other reply, or a closed stream, sends
                                                            // code 22.
                                                            if (CommonObjects
                                                                    .getLogoutreject()
                                                                    .equals("1")) {
                                                                String requestSocket = "request reject/logout="
                                                                        + jobid
                                                                        + "="
                                                                        + CommonObjects
                                                                        .getDriverId();
                                                                DataOutputStream dos = new DataOutputStream(
                                                                        socket.getOutputStream());
                                                                dos.write(requestSocket
                                                                        .getBytes());
                                                                socketReadStream = new BufferedReader(
                                                                        new InputStreamReader(
                                                                                socket.getInputStream()));
                                                                String response;

                                                                response = socketReadStream
                                                                        .readLine();

                                                                if (response != null) {
                                                                    if (response
                                                                            .equals("true")) {
                                                                        CommonObjects.logout = true;
                                                                        CommonObjects.objCurrentJob = null;
                                                                        // commit writes the preference synchronously, which
                                                                        // is acceptable here because this runs on the
                                                                        // background thread.
                                                                        PreferenceManager
                                                                                .getDefaultSharedPreferences(
                                                                                        getApplicationContext())
                                                                                .edit()
                                                                                .putBoolean(
                                                                                        "keyAutoLoginRequest",
                                                                                        false)
                                                                                .commit();
                                                                        Message msg = new Message();
                                                                        msg.what = 2;
                                                                        handle.sendMessage(msg);
                                                                    } else {
                                                                        handle.sendEmptyMessage(22);
                                                                    }
                                                                } else {
                                                                    handle.sendEmptyMessage(22);
                                                                }
                                                                dos.close();
                                                                socket.close();
                                                            } else {
                                                                // In authorization mode, "true" only means the
                                                                // request was taken. The real answer arrives later
                                                                // through CommonObjects.isauth, which timerforauth
                                                                // polls.
                                                                String requestSocket = "request auth="
                                                                        + jobid
                                                                        + "="
                                                                        + CommonObjects
                                                                        .getDriverId()
                                                                        + "=11=1";
                                                                DataOutputStream dos = new DataOutputStream(
                                                                        socket.getOutputStream());
                                                                dos.write(requestSocket
                                                                        .getBytes());

                                                                socketReadStream = new BufferedReader(
                                                                        new InputStreamReader(
                                                                                socket.getInputStream()));
                                                                String response;

                                                                response = socketReadStream
                                                                        .readLine();

                                                                if (response != null) {
                                                                    if (response
                                                                            .equals("true")) {
                                                                        timerforauth();
                                                                    } else {
                                                                        handle.sendEmptyMessage(22);
                                                                    }
                                                                } else {
                                                                    handle.sendEmptyMessage(22);
                                                                }
                                                                dos.close();
                                                                socket.close();
                                                            }
                                                        } catch (Exception ex) {
                                                            try {
                                                                socket.close();
                                                            } catch (Exception e) {
                                                            }
                                                            Message msg = new Message();
                                                            msg.what = 22;
                                                            handle.sendMessage(msg);
                                                        }
                                                    }
                                                }.start();
                                            }
                                        })
                                .setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // No re-enables the reject button; the sound stays
                                                // stopped.
                                                isreject = false;
                                                reject.setBackgroundResource(R.drawable.reject);
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    mPlay.stop();
                    finish();
                }
            }
        });
        // Each group record is a colon-tagged string. After the id prefix is removed, every known
        // tag becomes ">" and the second field is listed. For example,
        // "GroupJobId:7:Pickup:Station:Destination:Airport" becomes "7>Station>Airport", which
        // lists "Station". A record with no tag after the id has no field 1 and throws.
        List<String> listproductname = new ArrayList<String>();
        int i = CommonObjects.groupjobs.size();
        for (i = 0; i < CommonObjects.groupjobs.size(); i++) {
            String j = CommonObjects.groupjobs.get(i)
                    .replace("GroupJobId:", "");
            j = j.replace(":Pickup:", ">");
            j = j.replace(":Destination:", ">");
            j = j.replace(":PickupDateTime:", ">");
            j = j.replace(":Cust:", ">");
            j = j.replace(":Mob:", ">");
            j = j.replace(":Fare:", ">");
            j = j.replace(":Vehicle:", ">");
            j = j.replace(":Lug:", ">");
            j = j.replace(":Passengers:", ">");
            j = j.replace(":Journey:", ">");
            j = j.replace(":Payment:", ">");
            j = j.replace(":Account:", ">");
            j = j.replace(":Special:", ">");
            j = j.replace(":Extra:", ">");
            j = j.replace(":Via:", ">");
            j = j.replace(":Did:", ">");
            j = j.replace(":NoOfChilds:", ">");
            j = j.replace(":DepartureDateTime:", ">");
            j = j.replace(":GroupNo:", ">");

            List<String> items = new ArrayList<String>(Arrays.asList(j.split(">")));
            String strItem = items.get(1).toString();
            listproductname.add(strItem);
        }

        // Each list row uses the listtxtrow layout to show one extracted string.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.listtxtrow, listproductname);

        lstgroup.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled so that no tick touches the finished activity, and then the
        // player is released. mPlay must not be used after this.
        jobTimer.cancel();
        mPlay.release();
        super.onDestroy();
    }

    /**
     * Wraps the clientsocket stream in a new stream stored in dos and writes the text in the
     * default charset without a line end. clientsocket must already be connected; an IOException
     * is only logged.
     */
    public void writeToServer(String value) {
        try {
            dos = new DataOutputStream(clientsocket.getOutputStream());
            dos.write(value.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the authorization state once a second and gives up after 60
     * seconds.
     */

    private void timerforauth() {
        TimerTask task;
        // The timer is stored in a field so that the task can cancel its own timer from inside
        // run.
        authTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                GroupPushNotification.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // timertime goes up before the check, so the first tick counts as 1.
                            // Ticks 1 to 60 poll isauth, and tick 61, about 60 s later, sends code
                            // 23.
                            timertime++;
                            if (timertime <= 60) {
                                // An isauth of 1 closes the offer through code 2, 2 reports a
                                // refusal through code 22, and any other value keeps waiting.
                                if (CommonObjects.isauth == 1) {
                                    authTimer.purge();
                                    authTimer.cancel();
                                    Message msg = new Message();
                                    msg.what = 2;
                                    handle.sendMessage(msg);
                                } else if (CommonObjects.isauth == 2) {
                                    authTimer.purge();
                                    authTimer.cancel();
                                    Message msg = new Message();
                                    msg.what = 22;
                                    handle.sendMessage(msg);
                                }
                            } else {
                                authTimer.purge();
                                authTimer.cancel();
                                Message msg = new Message();
                                msg.what = 23;
                                handle.sendMessage(msg);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };
        authTimer.schedule(task, 0, 1000);
    }
}
