/*
 * Runs as a sticky foreground Android service that repeatedly reports the driver's position,
 * speed, current job id and any pending acknowledgement to the dispatch server over a short-lived
 * TCP socket. The first reply line goes to a main-thread Handler. ShowServerMessage then
 * dispatches it by its leading text: new, future, follow-on, group and planned jobs, cancellations
 * and deletions, forced job states, bid alerts, job updates, settings, meter values and free-text
 * messages. Each kind is stored through DatabaseHandler and usually opens an activity. The same
 * polling pass also triggers future-job reminders, the break-length logout and the shift-hours
 * logout, whose server replies come back to the Handler as numbered messages. State is shared
 * through the acknowledge field (appended to the next report), SharedPreferences and static
 * CommonObjects fields.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.tordato.cabtreasure.Models.BookingInfo;
import com.tordato.cabtreasure.admin.AdminSettings;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the polling state (handler, task, destroyed flag), the minute timers for the reminder and
 * shift checks, the break-logout state, the bid popup's overlay views and player, and the latest
 * settings values. The settings fields are filled by an update settings reply and then written to
 * the database together in one addAdmin call, so fields a reply does not set keep their earlier
 * values.
 */
@SuppressLint("SimpleDateFormat")
public class LatlongService extends Service {

    /**
     * The context.
     */
    private Context context = this;

    /**
     * The shiftprev time.
     */
    private Date shiftprevTime;

    /**
     * The prev time.
     */
    private Date prevTime;

    /**
     * The on break time.
     */
    private String onBreakTime = "";

    /**
     * The current time.
     */
    private Date currentTime;

    /**
     * The minutes since the last future job reminder check.
     */
    private long diffMinutes;

    /**
     * Suffix appended to every position report built in GetServerMess, such as "=bidack", "=modj"
     * or "=planack:2". Several ShowServerMessage branches share it. With an empty value they
     * handle the reply and set a suffix. While a suffix is pending, the bid, update-job, plan and
     * alert branches clear it and skip the reply. The settings branch still saves the settings and
     * only skips its notice.
     */
    private String acknowledge = "";
    /**
     * The db.
     */
    private DatabaseHandler db = new DatabaseHandler(this);

    /**
     * The prev_lat.
     */
    private double prev_lat = 0;

    /**
     * The statuslatlong.
     */
    double statuslatlong;

    /**
     * The tracker.
     */
    private GPSTracker_ tracker;

    /**
     * The isshift.
     */
    private Boolean isshift = false;

    /**
     * The logout.
     */
    private Boolean logout = false;

    /**
     * The on break date time.
     */
    private Date OnbreakDateTime = null;

    /**
     * The driver id.
     */
    private int driverId = 0;

    /**
     * Allowed break length in minutes. AddBreakLog reads it from the isBreakTimeDuration
     * preference with spaces removed, when it first loads the break start. It is compared with the
     * elapsed break minutes and is also sent in the over-break logout request.
     */
    private int defaultBreak = 0;

    /**
     * Player for the bid alert sound. Each popup releases the previous player before creating a
     * new one, and the popup buttons release it when they remove the overlay.
     */
    private MediaPlayer mplay = null;
    /**
     * The server IP.
     */
    String serverIP;

    /**
     * The driver id received with the settings.
     */
    String driverID;

    /**
     * The driver name.
     */
    String driverName;

    /**
     * The driver vehicle.
     */
    String driverVehicle;

    /**
     * The GSP interval.
     */
    String GPSInterval;

    /**
     * The Show extra charges.
     */
    String ShowExtraCharges;

    /**
     * The sp.
     */
    private SharedPreferences sp;

    /**
     * The isjob.
     */
    String isjob;

    /**
     * The isbid.
     */
    String isbid;

    /**
     * The isplots.
     */
    String isplots;

    /**
     * The isnavi.
     */
    String isnavi;

    /**
     * The jobtime.
     */
    String jobtime;

    /**
     * The auto.
     */
    String auto;

    /**
     * The issound.
     */
    String issound;

    /**
     * The ismsg.
     */
    String ismsg;

    /**
     * The hascompany.
     */
    String hascompany;

    /**
     * The vehicleno.
     */
    String vehicleno;

    /**
     * The iscourierjob.
     */
    String iscourierjob;

    /**
     * The deviceid.
     */
    String deviceid;

    /**
     * The faremeter.
     */
    String faremeter;

    /**
     * The driver no.
     */
    String driverNo;

    /**
     * The mob.
     */
    String mob;

    /**
     * The hideadd.
     */
    String hideadd;

    /**
     * The logoutrejects.
     */
    String logoutrejects;

    /**
     * The fontsize.
     */
    String fontsize;

    /**
     * The flagdown.
     */
    String flagdown;

    /**
     * The hidemessage.
     */
    String hidemessage;

    /**
     * The Nv_ setting.
     */
    String Nv_Setting;

    /**
     * The disablepanic.
     */
    String disablepanic;

    /**
     * The enableJ15J30jobs.
     */
    String enableJ15J30jobs;

    /**
     * The Disable driver rank.
     */
    String DisableDriverRank;

    /**
     * The Enable voice meter.
     */
    String EnableVoiceMeter;

    /**
     * The Disableplots.
     */
    String Disableplots;

    /**
     * The callcustomer.
     */
    String callcustomer;

    /**
     * The Fare type.
     */
    String FareType;

    /**
     * The Optional faremeter.
     */
    String OptionalFaremeter;

    /**
     * The Driver pass.
     */
    String DriverPass;

    /**
     * The Enb bid.
     */
    String enbiding;

    /**
     * The Enable recover job.
     */
    String enableRecoverJob;

    /**
     * The Enable meter waiting charges.
     */
    String enableMeterWaitingCharges;

    /**
     * The Shift over logout.
     */
    String ShiftOverLogout;

    /**
     * The Disable base.
     */
    String DisableBase;

    /**
     * The Disable on break.
     */
    String DisableOnBreak;

    /**
     * The Logout authorization.
     */
    String LOGOUT_AUTHORIZATION;

    /**
     * The manualfare.
     */
    String manualfare;

    /**
     * The On account job.
     */
    String OnAccountJob;

    /**
     * The Disable reject job.
     */
    String DisableRejectJob;

    /**
     * The disable chnage destination
     */
    String DisableChangeDestination;

    /**
     * The Disable fojbutton
     */
    String DisableFOJButton;

    /**
     * The Disable nopickup
     */
    String DisableNoPickup;

    /**
     * Set only by the JSON form of update settings. A null value is replaced by "0" before use,
     * and the DisableJobAuth preference is stored as true when the value equals "1".
     */
    String DisableJobAuth;

    /**
     * Filled from ShowSpecialReqOnFront, or from comma value 51. Stored under
     * DisplaySpecialInstruction as true when it equals "1".
     */
    String DisplaySpecReq;

    /**
     * Filled from the JSON field of the same name, or from comma value 52. Stored under
     * HideFareOnAccountJobs as true when it equals "1".
     */
    String DisableFareOnAccJob;

    /**
     * Filled from DisableAlarm, or from comma value 50. Stored under DisableSetFutureJobAlaram as
     * true when it equals "1".
     */
    String DisableJobAlarm;


    /**
     * Filled from the JSON field of the same name, or from comma value 53. Stored under Hide_Stc
     * as true when it equals "1".
     */
    String DisableSTC;

    /**
     * Preference helper created on first use by ShowServerMessage or GetServerMess. It answers the
     * Disable_FOJ_Button and RemoveReminder checks and records the isFareSubmit flag per job id
     * for JSON job offers.
     */
    private SharedPreferencesObj spobj=null;

    /**
     * The job details shown when an updated current job is reopened.
     */
    public String[] updateArr = null;

    /**
     * Filled from EnableIgnoreArrive, or from comma value 33. It is passed to addAdmin with the
     * other settings.
     */
    String ignorepob;
    /**
     * Filled from ShowFaresOnExtraCharges, or from comma value 39. It is passed to addAdmin with
     * the other settings.
     */
    String tfonexcharges;
    /**
     * The handle.
     */
    private Handler handle = new Handler() {

        // Runs queued work on the looper of the thread that built this Handler, the service's main
        // thread, because the field is set while the service object is constructed. Socket threads
        // post their results here instead of changing service state or starting activities
        // themselves. Code 1 clears the logout guard, 2 performs the over-break logout, 92 the
        // shift-end or server-forced logout, 93 handles a server reply and 94 shows the bid popup.
        // Other codes do nothing.
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Sent after a refused, failed or timed-out logout request. Resetting logout lets
            // GetServerMess call AddBreakLog again, so an over-break logout is requested again on
            // a later pass.
            if (msg.what == 1) {
                try {
                    logout = false;
                } catch (Exception ex) {
                }
            } else if (msg.what == 2) {
                try {
                    logout = false;
                    // Over-break logout accepted by the server. The menu status becomes "3", so
                    // GetServerMess stops calling AddBreakLog. The parsed break start is dropped,
                    // so a later break is read afresh from preferences.
                    Editor sved = sp.edit();
                    sved.putString("menustatus", "3");
                    sved.commit();
                    OnbreakDateTime = null;
                    // Broadcasts go to six action strings before the service stops, so any
                    // receivers registered for them learn of the logout while the service still
                    // exists.
                    Intent send = new Intent(
                            "com.tordato.cabtreasure.JobSchema");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.ActivityMenu");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.Plots");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.WriteMsg");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.MsgActivity");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.ActivityHome");
                    LatlongService.this.sendBroadcast(send);
                    // AlarmManager.cancel removes alarms whose PendingIntent is equal to this one:
                    // same service component and request code 0. A repeating restart of the
                    // service set with such an intent therefore stops. FLAG_CANCEL_CURRENT gives a
                    // fresh PendingIntent for the comparison.
                    AlarmManager alarmManager = (AlarmManager) LatlongService.this.getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(getApplicationContext(), LatlongService.class);
                    PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmManager.cancel(pi);
                    // stopSelf leads to onDestroy, which removes the queued poll and sets
                    // isDestroyed, so ThreesecTask stops calling GetServerMess.
                    stopSelf();
                    Intent intent = new Intent(getApplicationContext(), StartActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isLoggedOut", "1"
                    );
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context. CLEAR_TOP removes activities above an existing StartActivity. The
                    // break overlay is started after it, carrying the stored break start text.
                    startActivity(intent);
                    // logged out because the break length has passed
                    startActivity(new Intent(getApplicationContext(), BreakTImeOverLayout.class).putExtra("msg", onBreakTime).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception ex) {
                }
            } else if (msg.what == 92) {
                try {
                    // Shift-end or server-forced logout. isshift is set to true. Every "true" in
                    // the JobShifts preference becomes "false", so a string that began with "true"
                    // now begins with "false", and the next ShiftJObs read treats the driver as in
                    // shift instead of requesting another logout.
                    isshift = true;
                    // sp is otherwise set on first use by other methods, so it can still be null
                    // when a forced logout is the first thing handled.
                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    }
                    Editor sved = sp.edit();
                    String rs1 = sp.getString("JobShifts", "").replace("true", "false");
                    sved.putString("JobShifts", rs1);
                    sved.commit();
                    Intent send = new Intent(
                            "com.tordato.cabtreasure.JobSchema");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.ActivityMenu");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.Plots");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.WriteMsg");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.MsgActivity");
                    LatlongService.this.sendBroadcast(send);
                    send = new Intent("com.tordato.cabtreasure.ActivityHome");
                    LatlongService.this.sendBroadcast(send);
                    AlarmManager alarmManager = (AlarmManager) LatlongService.this.getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(getApplicationContext(), LatlongService.class);
                    PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmManager.cancel(pi);
                    stopSelf();
                    Intent intent = new Intent(getApplicationContext(), StartActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isLoggedOut", "1");
                    startActivity(intent);
                } catch (Exception ex) {
                    Log.d("Error92", "Error92");
                    ex.printStackTrace();
                }
            } else if (msg.what == 93) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The reply is handled here, on the handler thread, so ShowServerMessage
                        // can start activities and change CommonObjects without racing the socket
                        // thread that received it. The version check matches the API level that
                        // ShowServerMessage declares.
                        ShowServerMessage(msg.obj.toString());
                    }
                } catch (Exception ex) {
                    Log.d("Error93", "Error93");
                    ex.printStackTrace();
                }
            } else if (msg.what == 94) {
                // The bid popup adds a window and uses a Handler, so it must run on a looper
                // thread. ShowServerMessage queues this code, so the popup is built after the
                // current reply has been handled.
                try {
                    //Popup
                   showCustomPopupMenu();
                }catch (Exception ex){
                    Log.d("Error93",ex.getMessage());
                }

            }


        }
    };

    @Override
    public void onCreate() {
        // threesecHandler is created here on the main thread, so ThreesecTask and each polling
        // pass run on the main looper; only the socket I/O moves to other threads. A failure in
        // this block is printed and the service continues. onStartCommand creates the handler if
        // it is still null.
        try {
            threesecHandler = new Handler();
            tracker = new GPSTracker_(context);
            tracker.getLocation();
            // prev_lat is seeded from CommonObjects.lat after asking the tracker for a location,
            // so the first report's zero-speed check has a previous value to compare with.
            prev_lat = CommonObjects.lat;
            currentTime = Calendar.getInstance().getTime();
            // prevTime starts at creation, but shiftprevTime stays null, so the first
            // GetServerMess pass resets both timers to its own current time.
            prevTime = currentTime;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blink counter of the bid popup. The blink task increments it every three seconds and uses
     * its parity for the colour. A popup button sets it to -1 to ask the task to reset it to 0.
     * showCustomPopupMenu removes the previous overlay first when it is above 0.
     */
    private int count = 0;

    /**
     * The three sec handler.
     */
    private Handler threesecHandler = null;
    /**
     * The three sec task.
     */
    private Runnable ThreesecTask = new Runnable() {

        // GetServerMess posts this task with a 4000 ms delay at the end of each pass. Passes
        // therefore run one after another on the main looper, with a gap after each, rather than
        // at a fixed rate.
        @Override
        public void run() {
            try {

                if (Build.VERSION.SDK_INT >= 21) {
                    // isDestroyed stops a run that was already taken from the queue when onDestroy
                    // removed the callbacks. On API 21 and above this is the only caller of
                    // GetServerMess besides onStartCommand.
                    if (!isDestroyed) {
                        GetServerMess();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The messang m.
     */
    List<String> messang_m;

    /**
     * Shift jobs.
     */
    public void ShiftJObs() {
        // Decides from the JobShifts preference whether the clock time falls within one of the
        // driver's shifts, and requests a logout when it does not and there is no current job.
        // GetServerMess calls it about once a minute, and only while Shift_Logout is set and no
        // job is held. The string is split on ">>". The first piece is a leading flag. Each later
        // piece is a comma list whose second and third entries are the start and end times in
        // HH:mm.
        try {

            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(context);
            }

            // A value starting with "false" is treated as in shift, and nothing else happens. A
            // value starting with "true" is parsed below. Any other value, including the empty
            // default, leaves isshift unchanged and requests nothing.
            String List = sp.getString("JobShifts", "");

            if (List.startsWith("false")) {
                isshift = true;
            }
            if (List.startsWith("true")) {
                isshift = false;
                // The regex "\\>>" matches the two characters ">>". For example,
                // "true>>a,08:30,17:00>>b,22:00,06:00" gives three pieces, and the loop skips the
                // first.
                messang_m = new ArrayList<String>(Arrays.asList(List
                        .split("\\>>")));
                // Without a comma there are no shift entries to test, so neither the loop nor the
                // logout below runs. isshift was just set to false, so the loop starts out of
                // shift until an entry matches.
                if (!isshift && List.contains(",")) {
                    for (int index = 0; index < messang_m.size(); index++) {
                        if (index == 0) {
                            continue;
                        } else {
                            ArrayList<String> shiftParts = new ArrayList<String>(
                                    Arrays.asList(messang_m.get(index).split(",")));
                            // Colons are removed so that times compare as integers. "08:30"
                            // becomes 830 and "17:00" becomes 1700. The HHmm clock is parsed the
                            // same way, so 09:45 gives 945. An entry with fewer than three comma
                            // parts throws into the catch, and this pass ends without a logout
                            // request.
                            int from = Integer.parseInt(shiftParts.get(1).replace(":",
                                    ""));
                            int to = Integer.parseInt(shiftParts.get(2).replace(":", ""));
                            SimpleDateFormat s = new SimpleDateFormat("HHmm");
                            int curretntime = Integer.parseInt(s.format(Calendar
                                    .getInstance().getTime()));

                            // Day shift, both ends included: in shift when from <= now <= to. With
                            // from 830, to 1700 and now 945, the loop stops with isshift true. A
                            // time past the end sets the flag false. A time before the start keeps
                            // the previous value, so a later entry can still match.
                            if (to > from) {
                                if (to >= curretntime) {
                                    if (from <= curretntime) {
                                        isshift = true;
                                        break;
                                    }

                                } else {
                                    isshift = false;
                                }

                            } else if (to < from) {
                                // shift runs over midnight
                                if (to > curretntime || from < curretntime) {
                                    isshift = true;
                                    break;
                                } else {
                                    isshift = false;
                                }
                            }
                        }

                    }
                    // A logout is requested only when no entry matched and no job is current. It
                    // runs on a new thread because it does blocking socket I/O and ShiftJObs runs
                    // on the main looper.
                    if (isshift == false) {
                        if (CommonObjects.objCurrentJob == null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LogouotOnShiftout();
                                }
                            }).start();
                        }
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logouot on shiftout.
     */
    private void LogouotOnShiftout() {
        // Sends "request logout=<driverId>=false=ACK" with a 5 s connect timeout and a 6 s read
        // timeout, then turns each reply line into a handler message. A line starting with "true"
        // turns off keyAutoLoginRequest and posts 92, which logs out. Any other line posts 1,
        // which only clears the logout guard.
        try {
            Socket s = new Socket();
            s
                    .connect(
                            new InetSocketAddress(CommonObjects.getServerIp(),
                                    CommonObjects.REDIRECTED_SERVERPORT),
                            5000);
            s.setSoTimeout(6000);
            String driverid = CommonObjects.getDriverId();
            String message = "request logout=" + driverid
                    + "=false=ACK";
            DataOutputStream stream = new DataOutputStream(
                    s.getOutputStream());
            stream.write(message.getBytes());

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    s.getInputStream()));
            String line;


            // Lines are read until the server closes the connection. A read that waits longer than
            // 6 s throws into the catch, which posts 1 after any 92 already posted. Messages are
            // handled in order, so the logout for 92 still runs first.
            while ((line = br.readLine()) != null) {
                if (line == null && line.equals("")) {
                } else {
                    if (line.startsWith("true")) {
                        // The preference is committed synchronously before 92 is posted, so it is
                        // saved before the handler opens StartActivity.
                        PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("keyAutoLoginRequest", false).commit();
                        Message ms = new Message();
                        ms.what = 92;
                        handle.sendMessage(ms);
                    } else {
                        Message ms = new Message();
                        ms.what = 1;
                        handle.sendMessage(ms);
                    }
                }
            }

            stream.close();
            s.close();

        } catch (Exception iE) {
            // Connection and read failures post 1, so the shift check can request a logout again
            // on a later pass.
            iE.printStackTrace();
            Message ms = new Message();
            ms.what = 1;
            handle.sendMessage(ms);

        }
    }

    /**
     * Future j obs.
     */
    public void FutureJObs() {

        // Runs about once a minute from GetServerMess while RemoveReminder is set. It calls
        // gettodaysjobByHour(1) and then, if CommonObjects.ListofFutureJobDueAlert holds entries,
        // opens FutureJobReminder in a new task. Failures are printed, so a database error only
        // skips this reminder pass.
        try {
            DatabaseHandler db = new DatabaseHandler(getBaseContext());
            db.gettodaysjobByHour(1);
            if (CommonObjects.ListofFutureJobDueAlert != null) {
                if (CommonObjects.ListofFutureJobDueAlert.size() > 0) {
                    Intent intent = new Intent("intent.my.action");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            FutureJobReminder.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the break log.
     */
    private void AddBreakLog() {

        // Works in two phases and runs while menustatus is "4" and no logout is pending. While
        // OnbreakDateTime is null, a call loads the break start and the allowed minutes from
        // preferences. Later calls compare the elapsed minutes with that allowance and request a
        // logout when it is used up.
        if (OnbreakDateTime == null) {

            onBreakTime = sp.getString("OnBreakDateTime", "");

            // An empty OnBreakDateTime leaves OnbreakDateTime null, so the load is tried again on
            // the next pass.
            if (!onBreakTime.equals("")) {
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                try {
                    // The break start is parsed with dd/MM/yyyy HH:mm. Only ParseException is
                    // caught here. A non-numeric duration throws NumberFormatException, which
                    // reaches the catch in GetServerMess and increments ConnectionCounter.
                    OnbreakDateTime = df.parse(onBreakTime);
                    String defbreak = sp.getString("isBreakTimeDuration", "");
                    defaultBreak = Integer.parseInt(defbreak.replace(" ", ""));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        } else {
            //Calculate minutes
            long diff = currentTime.getTime() - OnbreakDateTime.getTime();
            // Elapsed time uses the currentTime field, set by GetServerMess just before this call.
            // Example: a break starting at 10:00 with an allowance of 30 gives 31 minutes at
            // 10:31, so a logout is requested. At 10:29 it gives 29, and nothing happens.
            long diffMinutes = diff / (60 * 1000);
            long diffDays = diff / (24 * 60 * 60 * 1000);
            // diffDays <= 1 accepts starts less than two whole days old, so a stale stored start
            // does not cause a logout. logout is set before the thread starts, so the following
            // passes skip AddBreakLog until the handler clears it.
            if (diffDays <= 1 && diffMinutes >= defaultBreak) {
                logout = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogouotOnTimeout();
                    }
                }).start();


            }

        }
    }

    /**
     * Logouot on timeout.
     */
    private void LogouotOnTimeout() {
        // Works like LogouotOnShiftout, but with 3 s connect and read timeouts and a longer
        // request. A reply starting with "true" posts 2, the over-break logout, instead of 92.
        // Failures post 1 without printing.
        try {
            Socket s = new Socket();
            s
                    .connect(
                            new InetSocketAddress(CommonObjects.getServerIp(),
                                    CommonObjects.REDIRECTED_SERVERPORT),
                            3000);
            s.setSoTimeout(3000);

            String driverid = CommonObjects.getDriverId();
            // Fields are joined by "=". For driver id 15, stored start text S, allowance 30,
            // driver number 7 and app version V, the request is "request
            // logout=15=false=ACK=OverBreak=S=30=7=V".
            String message = "request logout=" + driverid
                    + "=false=ACK=OverBreak=" + onBreakTime
                    + "=" + defaultBreak
                    + "=" + CommonObjects.getDriverNo()
                    + "=" + CommonObjects.Appverison;

            DataOutputStream stream = new DataOutputStream(
                    s.getOutputStream());
            stream.write(message.getBytes());

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    s.getInputStream()));
            String line;


            while ((line = br.readLine()) != null) {
                // process the line.
                if (line == null && line.equals("")) {
                } else {
                    if (line.startsWith("true")) {
                        PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("keyAutoLoginRequest", false).commit();
                        Message ms = new Message();
                        ms.what = 2;
                        handle.sendMessage(ms);
                    } else {
                        Message ms = new Message();
                        ms.what = 1;
                        handle.sendMessage(ms);
                    }
                }
            }

            stream.close();
            s.close();

        } catch (Exception iE) {
            Message ms = new Message();
            ms.what = 1;
            handle.sendMessage(ms);

        }

    }

    /**
     * The handler that makes the bid popup blink.
     */
    private Handler popupBlinkHandler = null;
    /**
     * The blinking task of the bid popup.
     */
    private Runnable popupBlinkTask = null;

    /**
     * Shows the bid alert as a full-width overlay window at the top of the screen and plays the
     * slider1 sound. It then starts a task that switches the panel background between white and
     * green every three seconds. handleMessage code 94 calls it, so it runs on the main looper,
     * which the Handler and window calls need.
     */
    private void showCustomPopupMenu() {

        try
        {

            // A previous popup that is still blinking (count above 0) is taken down first. Its
            // task is cancelled, and the handler and task are dropped so that a new pair is built
            // below for the new panel. getWindowToken is non-null while the view is attached,
            // which keeps an already removed view from being removed again.
            if (count > 0) {
                if (popupBlinkHandler != null) {
                    popupBlinkHandler.removeCallbacks(popupBlinkTask);
                }
                if (view.getWindowToken() != null) {
                    windowManager2.removeView(view);
                }

                popupBlinkTask = null;
                popupBlinkHandler = null;

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            // The earlier player is released before a new one is created, so at most one alert
            // sound is held by the service.
            if (mplay != null) {
                mplay.release();
            }
            mplay = MediaPlayer.create(this, R.raw.slider1);
            mplay.start();

            windowManager2 = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService
                    (LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popup, null);

            // A TYPE_PHONE window is drawn over other apps and needs the overlay permission.
            // FLAG_NOT_FOCUSABLE keeps key input with the window below. TRANSLUCENT allows the
            // layout to use transparency. The window spans the screen width and is as tall as its
            // content.
            final WindowManager.LayoutParams params = new android.view.WindowManager
                    .LayoutParams
                    (android.view.WindowManager.LayoutParams.MATCH_PARENT,
                            android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view
                            .WindowManager.LayoutParams.TYPE_PHONE,
                            android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);

            // Top, horizontally centred, with no offset. The view is added before the listeners
            // are set, and the listeners remove it through windowManager2.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.x = 0;
            params.y = 0;

            windowManager2.addView(view, params);

            Button dismiss = (Button) view.findViewById(R.id.dismiss);
            final LinearLayout lytpopup = (LinearLayout) view.findViewById(R.id.lytpopup);


            // Dismiss sets count to -1 so that the blink task resets the counter. It removes the
            // overlay and releases the sound when the view is still attached.
            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        count=-1;
                        if (view.getWindowToken() != null) {
                            windowManager2.removeView(view);
                            if (mplay!=null){
                                mplay.release();
                            }

                        }
                        Log.d("click", "msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            Button bmessageDialogYes = (Button) view.findViewById(R.id.bmessageDialogYes);
            // The open-bids button is hidden while BidSchema reports itself visible, so the popup
            // then only offers Dismiss.
            if (BidSchema.isBidVissible) {
                bmessageDialogYes.setVisibility(View.GONE);
            }
            // Opens BidSchema in a new task, then removes the overlay if it is attached and
            // releases the sound. count -1 makes the blink task reset the counter.
            bmessageDialogYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    count=-1;

                    Intent intent = new Intent("intent.my.action");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            BidSchema.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    if (view.getWindowToken() != null) {
                        windowManager2.removeView(view);
                    }

                    if (mplay!=null){
                        mplay.release();
                    }


                }
            });


            // A new blink task is built when no handler exists, which is on the first popup or
            // after the teardown above. Otherwise the existing task keeps running with the panel
            // it captured.
            if (popupBlinkHandler == null) {
                popupBlinkHandler = new Handler();
                popupBlinkTask = new Runnable() {

                    @Override
                    public void run() {

                        // count -1, set by a button, resets the counter to 0. Otherwise the
                        // counter is incremented and its parity picks the colour: 1 white, 2
                        // green, 3 white. In both cases the task posts itself again after 3000 ms.
                        if (count == -1) {
                            popupBlinkHandler.removeCallbacks(popupBlinkTask);
                            count=0;
                        } else {
                            count = count + 1;
                            if (count % 2 == 0) {
                                lytpopup.setBackgroundColor(Color.GREEN);
                            } else {
                                lytpopup.setBackgroundColor(Color.WHITE);
                            }
                        }
                        popupBlinkHandler.postDelayed(popupBlinkTask, 3000);
                    }
                };

                popupBlinkHandler.postDelayed(popupBlinkTask, 3000);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Window manager and view of the current bid overlay, kept as fields so that the button
     * listeners and the next showCustomPopupMenu call can remove the view.
     */
    private WindowManager windowManager2;

    /**
     * The inflated popup layout last added through windowManager2. It is replaced by each new
     * popup.
     */
    private View view;

    /**
     * The agentfees.
     */
    private Object agentfees;

    /**
     * Set by onDestroy. ThreesecTask checks it before starting another polling pass.
     */
    private boolean isDestroyed=false;
    /**
     * Dispatches one server reply by its leading text. The checks run in order, and several
     * prefixes overlap, so order matters. "Cancelled Foj Job" and "Cancelled Pre Job" must stay
     * above the generic "Cancelled", and "AlertJobId" and "AlertPreJobId" go to different branches
     * depending on the Disable_FOJ_Button preference. A reply matching no prefix is treated as a
     * free-text message. An exception anywhere is logged by the outer catch, and the rest of that
     * reply is dropped.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void ShowServerMessage(String serverMessage){


        try {
            // isauth is reset to 0 for each reply, so a value set by an auth status reply lasts
            // until the next reply of any kind.
            CommonObjects.isauth = 0;
            // strServerTime stamps the notification records with the device clock in yyyy MM
            // dd_HH:mm:ss form.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy MM dd_HH:mm:ss");
            String strServerTime = sdf.format(new Date());

            AdminSettings.getInstance(context);
            if (spobj==null){
                spobj=new SharedPreferencesObj(context);
            }

            // Immediate job offer, "Job..." or "AlertJobId...", when
            // spobj.GetSPFALSE(Disable_FOJ_Button) returns false. The offer becomes
            // CommonObjects.objCurrentJob and PushNotification opens. When that call returns true,
            // an AlertJobId reply goes to the future-job branch below instead.
            if ((serverMessage.startsWith("Job") || serverMessage.startsWith("AlertJobId"))
                    && !spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
                JSONObject foj_json = null;
                boolean isJsonJob = false;
                String jobdata = null;
                if (serverMessage.startsWith("Job")) {
                    try {
                        // JSON form: the text left after removing "JobId:" is parsed, the
                        // isFareSubmit flag for its JobId is stored as "1", and messang_m is
                        // filled in the fixed order that the indexes below rely on. The order is 0
                        // id, 1 pickup, 2 destination, 3 pickup time, 4 customer, 5 phone, 6 fare,
                        // 7 vehicle, 8 account, 9 luggage, 10 passengers, 11 journey, 12 payment,
                        // 13 special, 14 extra, 15 via and 16 driver id, followed by eight
                        // optional fields.
                        foj_json = new JSONObject(
                                serverMessage.replace("JobId:", ""));
                        //Prefrences for disable job fare
                        spobj.setValue(SharedPreferencesObj.isFareSubmit + foj_json.optString("JobId"), "1");
                        messang_m = new ArrayList<String>();
                        messang_m.add(foj_json.optString("JobId"));
                        messang_m.add(foj_json.optString("Pickup"));
                        messang_m.add(foj_json.optString("Destination"));
                        messang_m.add(foj_json.optString("PickupDateTime"));
                        messang_m.add(foj_json.optString("Cust"));
                        messang_m.add(foj_json.optString("Mob"));
                        messang_m.add(foj_json.optString("Fare"));
                        messang_m.add(foj_json.optString("Vehicle"));
                        messang_m.add(foj_json.optString("Account"));
                        messang_m.add(foj_json.optString("Lug"));
                        messang_m.add(foj_json.optString("Passengers"));
                        messang_m.add(foj_json.optString("Journey"));
                        messang_m.add(foj_json.optString("Payment"));
                        messang_m.add(foj_json.optString("Special"));
                        messang_m.add(foj_json.optString("Extra"));
                        messang_m.add(foj_json.optString("Via"));
                        messang_m.add(foj_json.optString("Did"));
                        messang_m.add(foj_json.optString("BabySeats"));
                        messang_m.add(foj_json.optString("ShowFares"));
                        messang_m.add(foj_json.optString("JobCode"));
                        messang_m.add(foj_json.optString("DriverFares"));
                        messang_m.add(foj_json.optString("Waiting"));
                        messang_m.add(foj_json.optString("Parking"));
                        messang_m.add(foj_json.optString("AgentFees"));
                        messang_m.add(foj_json.optString("ShowSummary"));
                        // isJsonJob records which form was read. A parse failure leaves it false,
                        // and the plain-text path below runs on the same reply.
                        isJsonJob = true;
                    } catch (Exception ex) {

                    }
                    if (!isJsonJob) {
                        // Plain-text form: each known ":Label:" marker becomes ">", and the text
                        // is split on ">" further down.
                        // "JobId:7:Pickup:Station:Destination:Airport" becomes "7>Station>Airport"
                        // and then 7, Station, Airport. Positions therefore follow the order of
                        // the fields in the reply, and a ">" inside a value shifts every later
                        // index.
                        jobdata = serverMessage.replace("JobId:", "").replace(
                                ":Pickup:", ">").replace(
                                ":Destination:", ">").replace(
                                ":PickupDateTime:", ">").replace(
                                ":Cust:", ">").replace(
                                ":Mob:", ">").replace(
                                ":Fare:", ">").replace(
                                ":Vehicle:", ">").replace(
                                ":Lug:", ">").replace(
                                ":Passengers:", ">").replace(
                                ":Journey:", ">").replace(
                                ":Payment:", ">").replace(
                                ":Account:", ">").replace(
                                ":Special:", ">").replace(
                                ":Extra:", ">").replace(
                                ":Via:", ">").replace(
                                ":Did:", ">").replace(
                                ":BabySeats:", ">");
                    }
                } else if (serverMessage.startsWith("AlertJobId")) {
                    jobdata = serverMessage
                            .replace("AlertJobId:", "")
                            .replace(":Pickup:", ">")
                            .replace(":Destination:", ">")
                            .replace(":PickupDateTime:", ">")
                            .replace(":Cust:", ">")
                            .replace(":Mob:", ">")
                            .replace(":Fare:", ">")
                            .replace(":Vehicle:", ">")
                            .replace(":Lug:", ">")
                            .replace(":Passengers:", ">")
                            .replace(":Journey:", ">")
                            .replace(":Payment:", ">")
                            .replace(":Account:", ">")
                            .replace(":Special:", ">")
                            .replace(":Extra:", ">")
                            .replace(":Via:", ">")
                            .replace(":Did:", ">")
                            .replace(":BabySeats:", ">");
                }
                if (!isJsonJob) {
                    messang_m = new ArrayList<String>(Arrays.asList(jobdata.split(">")));
                }

                // Offers whose index 16 differs from this driver's id are ignored. An offer for
                // the job already held as current returns early, so a repeated offer does not
                // reset the meter values below.
                if (messang_m.get(16).equals(CommonObjects.getDriverId())) {

                    if (CommonObjects.objCurrentJob != null) {
                        if (messang_m
                                .get(0)
                                .equals(CommonObjects.objCurrentJob
                                        .getJob_Id())) {
                            return;

                        }

                    }
                    // An open job detail screen for the previous current job is finished before
                    // that job is replaced.
                    if (NotificationDetail.not_detail != null) {

                        if (CommonObjects.objCurrentJob != null) {

                            NotificationDetail.not_detail.FinishJob(true);
                        }
                    }

                    CommonObjects.objCurrentJob = new JobModel();
                    CommonObjects.objCurrentJob.setJob_Id(messang_m.get(0)
                            .toString());
                    CommonObjects.objCurrentJob.setPikup(messang_m.get(1)
                            .toString());
                    CommonObjects.objCurrentJob.setDest(messang_m.get(2)
                            .toString());
                    String pickupdate = messang_m.get(3).toString();
                    CommonObjects.objCurrentJob.setPickupdate(pickupdate);
                    CommonObjects.objCurrentJob.setCust(messang_m.get(4)
                            .toString());
                    CommonObjects.objCurrentJob.setMob(messang_m.get(5)
                            .toString());
                    CommonObjects.objCurrentJob.setFare(messang_m.get(6)
                            .toString());
                    // The vehicle is stored in upper case. The Update Job branch later compares
                    // vehicles without regard to case.
                    CommonObjects.objCurrentJob.setVehicle(messang_m.get(7).toString().toUpperCase());
                    CommonObjects.objCurrentJob.setAccount(messang_m.get(8)
                            .toString());
                    CommonObjects.objCurrentJob.setLug(messang_m.get(9)
                            .toString());
                    CommonObjects.objCurrentJob.setPassengers(messang_m.get(10)
                            .toString());
                    CommonObjects.objCurrentJob.setJourney(messang_m.get(11)
                            .toString());
                    CommonObjects.objCurrentJob.setPayment(messang_m.get(12)
                            .toString());
                    CommonObjects.objCurrentJob.setSpecial(messang_m.get(13)
                            .toString().trim());

                    // A global extra flag of "1" overrides the per-job Extra value at index 14.
                    if (CommonObjects.getIsextra().equals("1")) {
                        CommonObjects.objCurrentJob.setIsExtra("1");
                    } else {
                        CommonObjects.objCurrentJob.setIsExtra(messang_m.get(14)
                                .toString());
                    }

                    CommonObjects.objCurrentJob.setVia(messang_m.get(15)
                            .toString().trim());

                    // Fields 17 to 24 are optional. Each is set only when the list is long enough,
                    // so a short plain-text offer keeps the model's defaults for the rest. The
                    // JSON form adds 25 entries, so with it every one of these is set.
                    if (messang_m.size() >= 18) {
                        CommonObjects.objCurrentJob.setBabySeats(messang_m.get(17)
                                .toString().trim());
                    }
                    if (messang_m.size() >= 19) {
                        CommonObjects.objCurrentJob.setShowfares(messang_m.get(18)
                                .toString().trim());
                    }
                    if (messang_m.size() >= 20) {
                        CommonObjects.objCurrentJob.setJob_code(messang_m.get(19)
                                .toString().trim());
                    }
                    if (messang_m.size() >= 21) {
                        CommonObjects.objCurrentJob.setDriverFares(messang_m.get(20)
                                .toString());
                    }
                    if (messang_m.size() >= 22) {
                        CommonObjects.objCurrentJob.setWaiting(messang_m.get(21)
                                .toString());
                    }
                    if (messang_m.size() >= 23) {
                        CommonObjects.objCurrentJob.setParking(messang_m.get(22)
                                .toString());
                    }
                    if (messang_m.size() >= 24) {
                        CommonObjects.objCurrentJob.setAgentfess(messang_m.get(23)
                                .toString());
                    }
                    if (messang_m.size() >= 25) {
                        CommonObjects.objCurrentJob.setSummery(messang_m.get(24)
                                .toString());
                    }

                    // jobs in the plain text format carry no company data
                    JSONObject obj_qoute = foj_json != null ? foj_json : new JSONObject();
                    // Company and quoted price exist only in the JSON form. For plain text the
                    // empty object gives "0" for each of the three.
                    CommonObjects.objCurrentJob.setCompanyId(obj_qoute.optString("CompanyId", "0"));
                    CommonObjects.objCurrentJob.setSubCompanyId(obj_qoute.optString("SubCompanyId", "0"));
                    CommonObjects.objCurrentJob.setQuotedPrice(obj_qoute.optString("QuotedPrice", "0"));

                    // A new job starts at status 0. The wait timers are reset, stored mileage,
                    // fares and waiting charge are set to 0, and waitingcheck is cleared, so the
                    // meter does not carry values over from the previous job.
                    CommonObjects.objCurrentJob.setStatus(0);
                    CommonObjects.waittimer = 0;
                    CommonObjects.prevwaittimer = 0;

                    if (sp == null) {
                        sp = PreferenceManager
                                .getDefaultSharedPreferences(context);
                    }
                    Editor sved = sp.edit();
                    sved.putFloat("milage", 0);
                    sved.putFloat("fares", 0);
                    sved.putFloat("waitingtimecharge", 0);
                    sved.commit();
                    CommonObjects.waitingcheck = false;
                    Intent intent = new Intent("intent.my.action");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            PushNotification.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // The last argument of the notification record is pickup time, then the fixed
                    // marker "pickupdestiation", then pickup and destination joined by "<<". The
                    // other branches build their records the same way.
                    String pick = messang_m.get(1).toString() + "<<"
                            + messang_m.get(2).toString();
                    new DatabaseHandler(getApplicationContext())
                            .addNotification(
                                    "You Have Recieve A New Job",
                                    serverMessage, strServerTime, "job",
                                    pickupdate + "pickupdestiation"
                                            + pick);
                }
            } else if (serverMessage.startsWith("AlertJobId")
                    && spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
                // Future-job alert while spobj.GetSPFALSE(Disable_FOJ_Button) returns true. The
                // offer is not made the current job; it is stored in the future jobs table, and
                // NewJobNotification opens.
                String jobdata = serverMessage
                        .replace("AlertJobId:", "")
                        .replace(":Pickup:", ">")
                        .replace(":Destination:", ">")
                        .replace(":PickupDateTime:", ">")
                        .replace(":Cust:", ">")
                        .replace(":Mob:", ">")
                        .replace(":Fare:", ">")
                        .replace(":Vehicle:", ">")
                        .replace(":Lug:", ">")
                        .replace(":Passengers:", ">")
                        .replace(":Journey:", ">")
                        .replace(":Payment:", ">")
                        .replace(":Account:", ">")
                        .replace(":Special:", ">")
                        .replace(":Extra:", ">")
                        .replace(":Via:", ">")
                        .replace(":Did:", ">")
                        .replace(":BabySeats:", ">");
                messang_m = new ArrayList<String>(Arrays.asList(jobdata.split(">")));
                // Acknowledgement handshake. With no pending suffix the alert is processed and
                // "=alertjoback" goes out with the next position report. With a pending suffix
                // this alert is skipped and the suffix cleared, so the next alert of this kind is
                // processed again.
                if (acknowledge=="") {
                    acknowledge = "=alertjoback";
                    if (messang_m.get(16).equals(CommonObjects.getDriverId())) {
                        fojModel futurejob_obj = new fojModel();

                        futurejob_obj.setJob_Id(messang_m.get(0).toString());
                        futurejob_obj.setPikup(messang_m.get(1).toString());
                        futurejob_obj.setDest(messang_m.get(2).toString());

                        String pickupdate = messang_m.get(3).toString();
                        futurejob_obj.setPickupdate(pickupdate);
                        futurejob_obj.setCust(messang_m.get(4).toString());
                        futurejob_obj.setMob(messang_m.get(5).toString());
                        futurejob_obj.setFare(messang_m.get(6).toString());
                        // The vehicle is upper-cased here as for a current job, before the model
                        // is stored.
                        futurejob_obj.setVehicle(messang_m.get(7).toString().toUpperCase());
                        futurejob_obj.setAccount(messang_m.get(8).toString());
                        futurejob_obj.setLug(messang_m.get(9).toString());
                        futurejob_obj.setPassengers(messang_m.get(10).toString());
                        futurejob_obj.setJourney(messang_m.get(11).toString());
                        futurejob_obj.setPayment(messang_m.get(12).toString());

                        futurejob_obj.setSpecial(messang_m.get(13).toString()
                        .trim());
                        futurejob_obj.setVia(messang_m.get(15)
                        .toString().trim());
                        if (messang_m.size() >= 21) {
                            futurejob_obj.setDriverFares(messang_m.get(20).toString());
                        }
                        if (messang_m.size() >= 22) {
                            futurejob_obj.setParking(messang_m.get(21).toString());
                        }
                        if (messang_m.size() >= 23) {
                            futurejob_obj.setWaiting(messang_m.get(22).toString());
                        }
                        if (sp == null) {
                            sp = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                        }
                        // alertstatus holds the id of the last job alerted, so a repeat of the
                        // same id is neither stored nor shown. The id is committed before the
                        // database work, so if that work fails the same alert is still not handled
                        // again.
                        String alertstatus = sp.getString("alertstatus", "");
                        if (!messang_m.get(0).toString().equals(alertstatus)) {
                            if (messang_m.get(16).equals(CommonObjects.getDriverId())) {
                                Editor sved = sp.edit();
                                sved.putString("alertstatus", messang_m
                                        .get(0).toString());
                                sved.commit();
                                if (messang_m.size() >= 18) {
                                    futurejob_obj.setBabySeats(messang_m
                                            .get(17).toString().trim());
                                }
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "dd/MM/yyyy HH:mm");
                                String fromdate = "";
                                Date date1 = new Date();
                                try {
                                    // Any stored row with this id is deleted first, so an alert
                                    // for a job already held as a future job replaces that row
                                    // instead of adding a second one.
                                    new DatabaseHandler(
                                            getApplicationContext())
                                            .Delete_futurejJobs(messang_m.get(0)
                                                    .toString());

                                    // fromdate is the pickup time minus 60 minutes, so a 14:30
                                    // pickup gives 13:30 on the same day, kept as Date.toString()
                                    // text. Double spaces are collapsed before parsing with
                                    // dd/MM/yyyy HH:mm. A pickup time in another format throws,
                                    // and the catch skips storing and notifying for this alert.
                                    Date date = format.parse(futurejob_obj
                                            .getPickupdate().replace("  ",
                                                    " "));
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    cal.add(Calendar.MINUTE, -60);
                                    fromdate = cal.getTime().toString();

                                    // The row is typed "future". getVia() fills two argument
                                    // positions and fromdate fills two more. Company, sub-company
                                    // and quoted price come from the model's defaults, because the
                                    // plain-text alert carries none.
                                    new DatabaseHandler(getApplicationContext()).addFUTUREJOBS(futurejob_obj.getPikup(),
                                            futurejob_obj.getDest(), futurejob_obj.getPickupdate(), futurejob_obj.getCust(),
                                            futurejob_obj.getMob(), futurejob_obj.getAccount(), futurejob_obj.getPayment(), futurejob_obj.getJourney(),
                                            futurejob_obj.getPassengers(), futurejob_obj.getLug(), futurejob_obj.getFare(),
                                            futurejob_obj.getSpecial(), futurejob_obj.getStatus(), futurejob_obj.getJob_Id(),
                                            futurejob_obj.getVehicle(), futurejob_obj.getorderno(), futurejob_obj.getVia(),
                                            futurejob_obj.getVia(), "future", fromdate, fromdate, futurejob_obj.getBabySeats(),
                                            futurejob_obj.getShowFares(), futurejob_obj.getDriverFares(), futurejob_obj.getWaiting(),
                                            futurejob_obj.getParking(), futurejob_obj.getAgentfees(), futurejob_obj.getSummary(),
                                            futurejob_obj.getCompanyId(), futurejob_obj.getSubCompanyId(), futurejob_obj.getQuotedPrice(),
                                            "", "");

                                    Intent intent = new Intent("intent.my.action");
                                    intent.putExtra("msg",
                                            "You Have Recieve A New Job");
                                    intent.setComponent(new ComponentName(
                                            getBaseContext(),
                                            NewJobNotification.class
                                                    .getName()));

                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    String pick = messang_m.get(1).toString() + "<<"
                                            + messang_m.get(2).toString();
                                    new DatabaseHandler(getApplicationContext()).addNotification("You Have Recieve A New Job", serverMessage, strServerTime, "job", pickupdate + "pickupdestiation"
                                            + pick);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        }
                    }
                }else {
                    acknowledge="";
                }
            }
            else if (serverMessage.startsWith("fojAlertJobId:")
                    && spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
                // Follow-on alert while GetSPFALSE(Disable_FOJ_Button) returns true. It is stored
                // like the AlertJobId branch above and shares the same acknowledgement suffix and
                // alertstatus check. Indexes 20 to 22 are read without a size check, so a reply
                // with fewer than 23 fields throws into the outer catch after the suffix has been
                // set.
                String jobdata = serverMessage
                        .replace("fojAlertJobId:", "")
                        .replace(":Pickup:", ">")
                        .replace(":Destination:", ">")
                        .replace(":PickupDateTime:", ">")
                        .replace(":Cust:", ">")
                        .replace(":Mob:", ">")
                        .replace(":Fare:", ">")
                        .replace(":Vehicle:", ">")
                        .replace(":Lug:", ">")
                        .replace(":Passengers:", ">")
                        .replace(":Journey:", ">")
                        .replace(":Payment:", ">")
                        .replace(":Account:", ">")
                        .replace(":Special:", ">")
                        .replace(":Extra:", ">")
                        .replace(":Via:", ">")
                        .replace(":Did:", ">")
                        .replace(":BabySeats:", ">");
                messang_m = new ArrayList<String>(Arrays.asList(jobdata.split(">")));
                if (acknowledge=="") {
                    acknowledge = "=alertjoback";
                    if (messang_m.get(16).equals(CommonObjects.getDriverId())) {
                        fojModel futurejob_obj = new fojModel();

                        futurejob_obj.setJob_Id(messang_m.get(0).toString());
                        futurejob_obj.setPikup(messang_m.get(1).toString());
                        futurejob_obj.setDest(messang_m.get(2).toString());

                        String pickupdate = messang_m.get(3).toString();
                        futurejob_obj.setPickupdate(pickupdate);
                        futurejob_obj.setCust(messang_m.get(4).toString());
                        futurejob_obj.setMob(messang_m.get(5).toString());
                        futurejob_obj.setFare(messang_m.get(6).toString());
                        futurejob_obj.setVehicle(messang_m.get(7).toString().toUpperCase());
                        futurejob_obj.setAccount(messang_m.get(8).toString());
                        futurejob_obj.setLug(messang_m.get(9).toString());
                        futurejob_obj.setPassengers(messang_m.get(10).toString());
                        futurejob_obj.setJourney(messang_m.get(11).toString());
                        futurejob_obj.setPayment(messang_m.get(12).toString());

                        futurejob_obj.setSpecial(messang_m.get(13).toString()
                        .trim());
                        futurejob_obj.setVia(messang_m.get(15)
                        .toString().trim());
                        // Here index 21 is stored as parking and index 22 as waiting.
                        futurejob_obj.setParking(messang_m.get(21).toString());
                        futurejob_obj.setDriverFares(messang_m.get(20).toString());
                        futurejob_obj.setWaiting(messang_m.get(22).toString());
                        if (sp == null) {
                            sp = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                        }
                        String alertstatus = sp.getString("alertstatus", "");
                        if (!messang_m.get(0).toString().equals(alertstatus)) {
                            if (messang_m.get(16).equals(CommonObjects.getDriverId())) {
                                Editor sved = sp.edit();
                                sved.putString("alertstatus", messang_m
                                        .get(0).toString());
                                sved.commit();
                                if (messang_m.size() >= 18) {
                                    futurejob_obj.setBabySeats(messang_m
                                            .get(17).toString().trim());
                                }
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "dd/MM/yyyy HH:mm");
                                String fromdate = "";
                                Date date1 = new Date();
                                try {
                                    new DatabaseHandler(
                                            getApplicationContext())
                                            .Delete_futurejJobs(messang_m.get(0)
                                                    .toString());

                                    Date date = format.parse(futurejob_obj
                                            .getPickupdate().replace("  ",
                                                    " "));
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    cal.add(Calendar.MINUTE, -60);
                                    fromdate = cal.getTime().toString();

                                    new DatabaseHandler(getApplicationContext()).addFUTUREJOBS(futurejob_obj.getPikup(),
                                            futurejob_obj.getDest(), futurejob_obj.getPickupdate(), futurejob_obj.getCust(),
                                            futurejob_obj.getMob(), futurejob_obj.getAccount(), futurejob_obj.getPayment(), futurejob_obj.getJourney(),
                                            futurejob_obj.getPassengers(), futurejob_obj.getLug(), futurejob_obj.getFare(),
                                            futurejob_obj.getSpecial(), futurejob_obj.getStatus(), futurejob_obj.getJob_Id(),
                                            futurejob_obj.getVehicle(), futurejob_obj.getorderno(), futurejob_obj.getVia(),
                                            futurejob_obj.getVia(), "future", fromdate, fromdate, futurejob_obj.getBabySeats(),
                                            futurejob_obj.getShowFares(), futurejob_obj.getDriverFares(), futurejob_obj.getWaiting(),
                                            futurejob_obj.getParking(), futurejob_obj.getAgentfees(), futurejob_obj.getSummary(),
                                            futurejob_obj.getCompanyId(), futurejob_obj.getSubCompanyId(), futurejob_obj.getQuotedPrice(),
                                            "", "");

                                    Intent intent = new Intent("intent.my.action");
                                    intent.putExtra("msg",
                                            "You Have Recieve A New Job");
                                    intent.setComponent(new ComponentName(
                                            getBaseContext(),
                                            NewJobNotification.class
                                                    .getName()));

                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    String pick = messang_m.get(1).toString() + "<<"
                                            + messang_m.get(2).toString();
                                    new DatabaseHandler(getApplicationContext()).addNotification("You Have Recieve A New Job", serverMessage, strServerTime, "job", pickupdate + "pickupdestiation"
                                            + pick);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        }
                    }
                }else {
                    acknowledge="";
                }
            }
            else if (serverMessage.startsWith("AlertPreJobId:")
                    && spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
                // Pre-job alert while GetSPFALSE(Disable_FOJ_Button) returns true. It follows the
                // same storing path as the two branches above, except that the notification record
                // is added before NewJobNotification opens.
                String jobdata = serverMessage
                        .replace("AlertPreJobId:", "")
                        .replace(":Pickup:", ">")
                        .replace(":Destination:", ">")
                        .replace(":PickupDateTime:", ">")
                        .replace(":Cust:", ">")
                        .replace(":Mob:", ">")
                        .replace(":Fare:", ">")
                        .replace(":Vehicle:", ">")
                        .replace(":Lug:", ">")
                        .replace(":Passengers:", ">")
                        .replace(":Journey:", ">")
                        .replace(":Payment:", ">")
                        .replace(":Account:", ">")
                        .replace(":Special:", ">")
                        .replace(":Extra:", ">")
                        .replace(":Via:", ">")
                        .replace(":Did:", ">")
                        .replace(":BabySeats:", ">");
                messang_m = new ArrayList<String>(Arrays.asList(jobdata.split(">")));
                if (acknowledge=="") {
                    acknowledge = "=alertjoback";
                    if (messang_m.get(16).equals(CommonObjects.getDriverId())) {
                        fojModel futurejob_obj = new fojModel();

                        futurejob_obj.setJob_Id(messang_m.get(0).toString());
                        futurejob_obj.setPikup(messang_m.get(1).toString());
                        futurejob_obj.setDest(messang_m.get(2).toString());

                        String pickupdate = messang_m.get(3).toString();
                        futurejob_obj.setPickupdate(pickupdate);
                        futurejob_obj.setCust(messang_m.get(4).toString());
                        futurejob_obj.setMob(messang_m.get(5).toString());
                        futurejob_obj.setFare(messang_m.get(6).toString());
                        futurejob_obj.setVehicle(messang_m.get(7).toString().toUpperCase());
                        futurejob_obj.setAccount(messang_m.get(8).toString());
                        futurejob_obj.setLug(messang_m.get(9).toString());
                        futurejob_obj.setPassengers(messang_m.get(10).toString());
                        futurejob_obj.setJourney(messang_m.get(11).toString());
                        futurejob_obj.setPayment(messang_m.get(12).toString());

                        futurejob_obj.setSpecial(messang_m.get(13).toString()
                        .trim());
                        futurejob_obj.setVia(messang_m.get(15)
                        .toString().trim());
                        futurejob_obj.setParking(messang_m.get(21).toString());
                        futurejob_obj.setDriverFares(messang_m.get(20).toString());
                        futurejob_obj.setWaiting(messang_m.get(22).toString());
                        if (sp == null) {
                            sp = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                        }
                        String alertstatus = sp.getString("alertstatus", "");
                        if (!messang_m.get(0).toString().equals(alertstatus)) {
                            if (messang_m.get(16).equals(CommonObjects.getDriverId())) {
                                Editor sved = sp.edit();
                                sved.putString("alertstatus", messang_m
                                        .get(0).toString());
                                sved.commit();
                                if (messang_m.size() >= 18) {
                                    futurejob_obj.setBabySeats(messang_m
                                            .get(17).toString().trim());
                                }
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "dd/MM/yyyy HH:mm");
                                String fromdate = "";
                                Date date1 = new Date();
                                try {
                                    new DatabaseHandler(
                                            getApplicationContext())
                                            .Delete_futurejJobs(messang_m.get(0)
                                                    .toString());

                                    Date date = format.parse(futurejob_obj
                                            .getPickupdate().replace("  ",
                                                    " "));
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    cal.add(Calendar.MINUTE, -60);
                                    fromdate = cal.getTime().toString();

                                    new DatabaseHandler(getApplicationContext()).addFUTUREJOBS(futurejob_obj.getPikup(),
                                            futurejob_obj.getDest(), futurejob_obj.getPickupdate(), futurejob_obj.getCust(),
                                            futurejob_obj.getMob(), futurejob_obj.getAccount(), futurejob_obj.getPayment(), futurejob_obj.getJourney(),
                                            futurejob_obj.getPassengers(), futurejob_obj.getLug(), futurejob_obj.getFare(),
                                            futurejob_obj.getSpecial(), futurejob_obj.getStatus(), futurejob_obj.getJob_Id(),
                                            futurejob_obj.getVehicle(), futurejob_obj.getorderno(), futurejob_obj.getVia(),
                                            futurejob_obj.getVia(), "future", fromdate, fromdate, futurejob_obj.getBabySeats(),
                                            futurejob_obj.getShowFares(), futurejob_obj.getDriverFares(), futurejob_obj.getWaiting(),
                                            futurejob_obj.getParking(), futurejob_obj.getAgentfees(), futurejob_obj.getSummary(),
                                            futurejob_obj.getCompanyId(), futurejob_obj.getSubCompanyId(), futurejob_obj.getQuotedPrice(),
                                            "", "");

                                    String pick = messang_m.get(1).toString() + "<<"
                                            + messang_m.get(2).toString();
                                    new DatabaseHandler(getApplicationContext()).addNotification("You Have Recieve A New Job", serverMessage, strServerTime, "job", pickupdate + "pickupdestiation"
                                            + pick);
                                    Intent intent = new Intent("intent.my.action");
                                    intent.putExtra("msg",
                                            "You Have Recieve A New Job");
                                    intent.setComponent(new ComponentName(
                                            getBaseContext(),
                                            NewJobNotification.class
                                                    .getName()));

                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                        }
                    }
                }else {
                    acknowledge="";
                }
            }
            else if ((serverMessage.startsWith("PreJobId:") || serverMessage.startsWith("AlertPreJobId:"))
                    && !spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
                // Pre-job offer when GetSPFALSE(Disable_FOJ_Button) returns false. The job is not
                // made current. For this driver, FutureJobNotification opens with the raw reply,
                // after any stored future job with the same id is deleted.
                boolean isJsonJob = false;
                String jobdata = null;
                if (serverMessage.startsWith("PreJobId:")) {
                    try {
                        // This JSON has 23 entries, with Parking at 21 and Waiting at 22. A parse
                        // failure falls back to the plain-text replacements, which here do not
                        // include the BabySeats marker.
                        JSONObject foj_json = new JSONObject(serverMessage.replace("PreJobId:", ""));
                        spobj.setValue(SharedPreferencesObj.isFareSubmit + foj_json.optString("JobId"), "1");
                        messang_m = new ArrayList<String>();
                        messang_m.add(foj_json.optString("JobId"));
                        messang_m.add(foj_json.optString("Pickup"));
                        messang_m.add(foj_json.optString("Destination"));
                        messang_m.add(foj_json.optString("PickupDateTime"));
                        messang_m.add(foj_json.optString("Cust"));
                        messang_m.add(foj_json.optString("Mob"));
                        messang_m.add(foj_json.optString("Fare"));
                        messang_m.add(foj_json.optString("Vehicle"));
                        messang_m.add(foj_json.optString("Account"));
                        messang_m.add(foj_json.optString("Lug"));
                        messang_m.add(foj_json.optString("Passengers"));
                        messang_m.add(foj_json.optString("Journey"));
                        messang_m.add(foj_json.optString("Payment"));
                        messang_m.add(foj_json.optString("Special"));
                        messang_m.add(foj_json.optString("Extra"));
                        messang_m.add(foj_json.optString("Via"));
                        messang_m.add(foj_json.optString("Did"));
                        messang_m.add(foj_json.optString("BabySeats"));
                        messang_m.add(foj_json.optString("ShowFares"));
                        messang_m.add(foj_json.optString("JobCode"));
                        messang_m.add(foj_json.optString("DriverFares"));
                        messang_m.add(foj_json.optString("Parking"));
                        messang_m.add(foj_json.optString("Waiting"));
                        isJsonJob = true;
                    } catch (Exception ex) {
                        jobdata = serverMessage.replace("PreJobId:", "")
                                .replace(":Pickup:", ">")
                                .replace(":Destination:", ">")
                                .replace(":PickupDateTime:", ">")
                                .replace(":Cust:", ">")
                                .replace(":Mob:", ">")
                                .replace(":Fare:", ">")
                                .replace(":Vehicle:", ">")
                                .replace(":Lug:", ">")
                                .replace(":Passengers:", ">")
                                .replace(":Journey:", ">")
                                .replace(":Payment:", ">")
                                .replace(":Account:", ">")
                                .replace(":Special:", ">")
                                .replace(":Extra:", ">")
                                .replace(":Via:", ">")
                                .replace(":Did:", ">");
                    }
                } else if (serverMessage.startsWith("AlertPreJobId")) {
                    jobdata = serverMessage.replace("AlertPreJobId:", "")
                            .replace(":Pickup:", ">")
                            .replace(":Destination:", ">")
                            .replace(":PickupDateTime:", ">")
                            .replace(":Cust:", ">")
                            .replace(":Mob:", ">")
                            .replace(":Fare:", ">")
                            .replace(":Vehicle:", ">")
                            .replace(":Lug:", ">")
                            .replace(":Passengers:", ">")
                            .replace(":Journey:", ">")
                            .replace(":Payment:", ">")
                            .replace(":Account:", ">")
                            .replace(":Special:", ">")
                            .replace(":Extra:", ">")
                            .replace(":Via:", ">")
                            .replace(":Did:", ">")
                            .replace(":BabySeats:", ">");
                }
                if (CommonObjects.objCurrentJob != null) {
                    if (messang_m
                            .get(0)
                            .equals(CommonObjects.objCurrentJob
                                    .getJob_Id())) {
                        return;

                    }

                }
                if (!isJsonJob) {
                    messang_m = new ArrayList<String>(Arrays.asList(jobdata.split(">")));
                }

                // Offers for another driver do nothing. For this driver, alertstatus suppresses a
                // repeat of the last alerted id, and a new id is saved before the notice opens.
                if (!messang_m.get(16).equals(
                        CommonObjects.getDriverId())) {
                } else {

                    if (sp == null) {
                        sp = PreferenceManager
                                .getDefaultSharedPreferences(context);
                    }
                    String alertstatus = sp.getString("alertstatus", "");

                    if (messang_m.get(0).toString()
                            .equals(alertstatus)) {

                    } else {
                        new DatabaseHandler(getApplicationContext()).Delete_futurejJobs(messang_m.get(0));
                        if (messang_m.get(16).equals(
                                CommonObjects.getDriverId())) {
                            Editor sved = sp.edit();
                            sved.putString("alertstatus", messang_m
                                    .get(0).toString());
                            sved.commit();
                            String pick = messang_m.get(1).toString() + "<<"
                                    + messang_m.get(2).toString();

                            new DatabaseHandler(getApplicationContext())
                                    .addNotification(
                                            "You Have Recieve A New Job",
                                            serverMessage, strServerTime, "job",
                                            messang_m.get(3) + "pickupdestiation"
                                                    + pick);
                            Intent intent = new Intent("intent.my.action");
                            intent.setComponent(new ComponentName(
                                    getBaseContext(),
                                    FutureJobNotification.class.getName()));
                            intent.putExtra("message", serverMessage);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    }
                }

                return;
            }

            // ~~ GROUP JOBS
            else if (serverMessage.startsWith("GroupJob")) {
                // Group job: the reply holds several jobs separated by "<<<". The whole split list
                // goes to CommonObjects.groupjobs, the stored group job table is cleared, and the
                // first entry becomes the current job.
                try {
                    // groupjobs is created if null and cleared, then replaced with a new list
                    // built from the same split.
                    if (CommonObjects.groupjobs == null)
                        CommonObjects.groupjobs = new ArrayList<String>();
                    CommonObjects.groupjobs.clear();

                    ArrayList<String> Jobs = new ArrayList<String>(
                            Arrays.asList(serverMessage.split("<<<")));
                    CommonObjects.groupjobs = new ArrayList<String>(
                            Arrays.asList(serverMessage.split("<<<")));
                    messang_m = null;
                    new DatabaseHandler(getApplicationContext())
                            .deletegroupjobTable();
                    // The first entry uses the usual markers plus NoOfChilds, DepartureDateTime
                    // and GroupNo, which end up at indexes 17, 18 and 19. Those are read without a
                    // size check, so an entry needs at least 20 fields or the outer catch of this
                    // branch logs the error.
                    String jobdata = Jobs.get(0)
                            .replace("GroupJobId:", "")
                            .replace(":Pickup:", ">")
                            .replace(":Destination:", ">")
                            .replace(":PickupDateTime:", ">")
                            .replace(":Cust:", ">")
                            .replace(":Mob:", ">")
                            .replace(":Fare:", ">")
                            .replace(":Vehicle:", ">")
                            .replace(":Lug:", ">")
                            .replace(":Passengers:", ">")
                            .replace(":Journey:", ">")
                            .replace(":Payment:", ">")
                            .replace(":Account:", ">")
                            .replace(":Special:", ">")
                            .replace(":Extra:", ">")
                            .replace(":Via:", ">")
                            .replace(":Did:", ">")
                            .replace(":NoOfChilds:", ">")
                            .replace(":DepartureDateTime:", ">")
                            .replace(":GroupNo:", ">");
                    messang_m = new ArrayList<String>(
                            Arrays.asList(jobdata.split(">")));

                    // Group jobs for another driver, and a repeat of the current job's id, return
                    // without changing anything.
                    if (messang_m.get(16).equals(
                            CommonObjects.getDriverId())) {
                    } else {
                        return;
                    }
                    if (CommonObjects.objCurrentJob != null) {
                        if (messang_m
                                .get(0)
                                .equals(CommonObjects.objCurrentJob
                                        .getJob_Id())) {
                            return;

                        }

                    }

                    CommonObjects.objCurrentJob = new JobModel();
                    CommonObjects.objCurrentJob.setJob_Id(messang_m.get(0).toString());
                    CommonObjects.objCurrentJob.setPikup(messang_m.get(1).toString());
                    CommonObjects.objCurrentJob.setDest(messang_m.get(2).toString());
                    String pickupdate = messang_m.get(3).toString();
                    CommonObjects.objCurrentJob.setPickupdate(pickupdate);
                    CommonObjects.objCurrentJob.setCust(messang_m.get(4).toString());
                    CommonObjects.objCurrentJob.setMob(messang_m.get(5).toString());
                    CommonObjects.objCurrentJob.setFare(messang_m.get(6).toString());
                    CommonObjects.objCurrentJob.setVehicle(messang_m.get(7).toString().toUpperCase());
                    CommonObjects.objCurrentJob.setAccount(messang_m.get(8).toString());
                    CommonObjects.objCurrentJob.setLug(messang_m.get(9).toString());
                    CommonObjects.objCurrentJob.setPassengers(messang_m.get(10).toString());
                    CommonObjects.objCurrentJob.setJourney(messang_m.get(11).toString());
                    CommonObjects.objCurrentJob.setPayment(messang_m.get(12).toString());
                    CommonObjects.objCurrentJob.setSpecial(messang_m.get(13).toString().trim());
                    // Index 17 holds the child count in this form, where single offers hold baby
                    // seats.
                    CommonObjects.objCurrentJob.setNoOfChild(messang_m.get(17).toString().trim());
                    if (messang_m.size() >= 21) {
                        CommonObjects.objCurrentJob.setDriverFares(messang_m.get(20).toString());
                    }
                    if (messang_m.size() >= 22) {
                        CommonObjects.objCurrentJob.setParking(messang_m.get(21).toString());
                    }
                    if (messang_m.size() >= 23) {
                        CommonObjects.objCurrentJob.setWaiting(messang_m.get(22).toString());
                    }
                    CommonObjects.objCurrentJob.setFlightDepartureDateTime(messang_m.get(18).toString().trim());
                    CommonObjects.objCurrentJob.setGroupName(messang_m.get(19).toString().trim());
                    if (CommonObjects.getIsextra().equals("1")) {
                        CommonObjects.objCurrentJob.setIsExtra("1");
                    } else {
                        CommonObjects.objCurrentJob.setIsExtra(messang_m.get(14).toString());
                    }

                    CommonObjects.objCurrentJob.setVia(messang_m.get(15).toString().trim());
                    CommonObjects.objCurrentJob.setStatus(0);

                    // An open group detail screen is finished after the new model is built. The
                    // meter values are then reset as for a single job.
                    if (GroupNotificationDetail.not_detail != null) {
                        GroupNotificationDetail.not_detail.FinishJob();
                    }
                    CommonObjects.objCurrentJob.setStatus(0);
                    CommonObjects.waittimer = 0;
                    CommonObjects.prevwaittimer = 0;
                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(context);
                    }
                    Editor sved = sp.edit();
                    sved.putFloat("milage", 0);
                    sved.putFloat("fares", 0);
                    sved.putFloat("waitingtimecharge", 0);
                    sved.commit();
                    CommonObjects.waitingcheck = false;
                    // GroupPushNotification opens with jobtype "group".
                    Intent intent = new Intent("intent.my.action");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            GroupPushNotification.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("jobtype", "group");

                    startActivity(intent);
                } catch (Exception ex) {
                    Log.d("error", ex.getMessage());
                }

            }

            // ~~ FOJ JObs
            else if ((serverMessage.toLowerCase().startsWith("fojjobid")  || serverMessage.startsWith("fojAlertJobId:"))
                    && !spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
                // Follow-on offer, "fojJobId" matched without regard to case or "fojAlertJobId:",
                // when GetSPFALSE(Disable_FOJ_Button) returns false. The JSON strip uses the exact
                // "fojJobId:" spelling. Indexes 21 and 22 hold Parking and Waiting.
                boolean isJsonJob = false;
                String jobdata = null;
                if (serverMessage.toLowerCase().startsWith("fojjobid")) {
                    try {
                        JSONObject foj_json = new JSONObject(serverMessage.replace("fojJobId:", ""));
                        spobj.setValue(SharedPreferencesObj.isFareSubmit + foj_json.optString("JobId"), "1");
                        messang_m = new ArrayList<String>();
                        messang_m.add(foj_json.optString("JobId"));
                        messang_m.add(foj_json.optString("Pickup"));
                        messang_m.add(foj_json.optString("Destination"));
                        messang_m.add(foj_json.optString("PickupDateTime"));
                        messang_m.add(foj_json.optString("Cust"));
                        messang_m.add(foj_json.optString("Mob"));
                        messang_m.add(foj_json.optString("Fare"));
                        messang_m.add(foj_json.optString("Vehicle"));
                        messang_m.add(foj_json.optString("Account"));
                        messang_m.add(foj_json.optString("Lug"));
                        messang_m.add(foj_json.optString("Passengers"));
                        messang_m.add(foj_json.optString("Journey"));
                        messang_m.add(foj_json.optString("Payment"));
                        messang_m.add(foj_json.optString("Special"));
                        messang_m.add(foj_json.optString("Extra"));
                        messang_m.add(foj_json.optString("Via"));
                        messang_m.add(foj_json.optString("Did"));
                        messang_m.add(foj_json.optString("BabySeats"));
                        messang_m.add(foj_json.optString("ShowFares"));
                        messang_m.add(foj_json.optString("JobCode"));
                        messang_m.add(foj_json.optString("DriverFares"));
                        messang_m.add(foj_json.optString("Parking"));
                        messang_m.add(foj_json.optString("Waiting"));
                        isJsonJob = true;
                    } catch (Exception ex) {
                        jobdata = serverMessage.replace("fojJobId:", "")
                                .replace(":Pickup:", ">")
                                .replace(":Destination:", ">")
                                .replace(":PickupDateTime:", ">")
                                .replace(":Cust:", ">")
                                .replace(":Mob:", ">")
                                .replace(":Fare:", ">")
                                .replace(":Vehicle:", ">")
                                .replace(":Lug:", ">")
                                .replace(":Passengers:", ">")
                                .replace(":Journey:", ">")
                                .replace(":Payment:", ">")
                                .replace(":Account:", ">")
                                .replace(":Special:", ">")
                                .replace(":Extra:", ">")
                                .replace(":Via:", ">")
                                .replace(":Did:", ">")
                                .replace(":BabySeats:", ">");
                    }
                } else if (serverMessage.startsWith("fojAlertJobId")) {
                    jobdata = serverMessage.replace("fojAlertJobId:", "")
                            .replace(":Pickup:", ">")
                            .replace(":Destination:", ">")
                            .replace(":PickupDateTime:", ">")
                            .replace(":Cust:", ">")
                            .replace(":Mob:", ">")
                            .replace(":Fare:", ">")
                            .replace(":Vehicle:", ">")
                            .replace(":Lug:", ">")
                            .replace(":Passengers:", ">")
                            .replace(":Journey:", ">")
                            .replace(":Payment:", ">")
                            .replace(":Account:", ">")
                            .replace(":Special:", ">")
                            .replace(":Extra:", ">")
                            .replace(":Via:", ">")
                            .replace(":Did:", ">")
                            .replace(":BabySeats:", ">");
                }
                if (!isJsonJob) {
                    messang_m = new ArrayList<String>(Arrays.asList(jobdata.split(">")));
                }

                if (!messang_m.get(16).equals(
                        CommonObjects.getDriverId())) {
                } else {
                    DatabaseHandler db = new DatabaseHandler(
                            getApplicationContext());
                    // For this driver, Foj opens with the raw reply only when db.IsJobExist
                    // reports the id and the id differs from alertstatus. The id is saved as
                    // alertstatus before the notice.
                    boolean valid = db.IsJobExist(messang_m.get(0)
                            .toString());
                    if (valid) {
                        if (sp == null) {
                            sp = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                        }
                        String alertstatus = sp.getString("alertstatus", "");

                        if (messang_m.get(0).toString()
                                .equals(alertstatus)) {

                        } else {
                            Editor sved = sp.edit();
                            sved.putString("alertstatus", messang_m
                                    .get(0).toString());
                            sved.commit();
                            String pick = messang_m.get(1).toString() + "<<"
                                    + messang_m.get(2).toString();

                            new DatabaseHandler(getApplicationContext())
                                    .addNotification(
                                            "You Have Recieve A New Job",
                                            serverMessage, strServerTime, "job",
                                            messang_m.get(3) + "pickupdestiation"
                                                    + pick);
                            Intent intent = new Intent("intent.my.action");
                            intent.setComponent(new ComponentName(
                                    getBaseContext(),
                                    Foj.class.getName()));
                            intent.putExtra("message", serverMessage);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }

                    }
                }

                return;
            }
            // ~~ FOJ cancelled
            else if (serverMessage.startsWith("Cancelled Foj Job")) {
                // "Cancelled Foj Job>>id" is handled only when db.IsJobExist(id) returns false.
                // The stored date-time and pickup/destination are read before the follow-on row is
                // deleted, because the notice needs them afterwards.
                messang_m = new ArrayList<String>(Arrays.asList(serverMessage
                        .split(">>")));

                DatabaseHandler db = new DatabaseHandler(
                        getBaseContext());
                if (!db.IsJobExist(messang_m.get(1).toString())) {
                    String alertjobcurrentdatetime = db.GetFojJobDateTime(messang_m.get(1));

                    String pickupdestination = db.GetFutureJobPickupdestination(messang_m.get(1));
                    db.Delete_fojJobs(messang_m.get(1));

                    String strcancelJob = "Your Follow-on-Job is cancelled by controller";
                    // Stored text "null" means no date is shown. Otherwise the text before the
                    // first space is shown as the date and the rest as the time, inside HTML font
                    // tags, so "D T" gives Date: D and Time: T. A value with no space throws at
                    // split(" ", 2)[1], and the outer catch drops the notice.
                    if (!alertjobcurrentdatetime.equals("null")) {
                        strcancelJob = strcancelJob
                                + "</font> <font color=#FF0000>  <br> Date: "
                                + "\t"
                                + alertjobcurrentdatetime
                                .split(" ")[0]
                                + "<br>Time:"
                                + "\t"
                                + alertjobcurrentdatetime
                                .split(" ", 2)[1]
                                + "</font>";

                        strcancelJob = "<font color=#ffffff>" + strcancelJob;

                    }
                    new DatabaseHandler(getApplicationContext())
                            .addNotification(strcancelJob,
                                    serverMessage, strServerTime, "cancelled",
                                    alertjobcurrentdatetime + "pickupdestiation"
                                            + pickupdestination);


                    // NewMessage receives the text, BtnClearnGone "visible" and looping "1". The
                    // delete branches below leave out looping.
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", strcancelJob);
                    intent.putExtra("BtnClearnGone", "visible");
                    intent.putExtra("looping", "1");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            else if (serverMessage.startsWith("deletedjobid")) {
                // "deletedjobid>>id" uses the db field created with the service. Date-time and
                // pickup/destination are read before the delete. The notice appears only when
                // Delete_futurejJobs reports at least one removed row, so a delete for an unknown
                // id stays silent.
                messang_m = new ArrayList<String>(Arrays.asList(serverMessage
                        .split(">>")));
                String alertjobcurrentdatetime = db
                        .GetFutureJobDateTime(messang_m.get(1));

                String pickupdestination = db
                        .GetFutureJobPickupdestination(messang_m.get(1));

                if (new DatabaseHandler(getBaseContext()).Delete_futurejJobs(messang_m.get(1)) > 0) {

                    // The job's alert status is reset after its row is gone.
                    CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
                            messang_m.get(1));
                    new DatabaseHandler(getApplicationContext())
                            .addNotification("Your Job is Deleted by controller",
                                    serverMessage, strServerTime, "Deleted",
                                    alertjobcurrentdatetime + "pickupdestiation"
                                            + pickupdestination);
                    String strDeleteJob = "Your Job is Deleted by controller";
                    if (!alertjobcurrentdatetime.equals("null")) {
                        strDeleteJob = strDeleteJob
                                + "</font> <font color=#FF0000>  <br> Date: " + "\t"
                                + alertjobcurrentdatetime
                                .split(" ")[0]
                                + "<br>Time:"
                                + "\t"
                                + alertjobcurrentdatetime
                                .split(" ", 2)[1]
                                + "</font>";

                        strDeleteJob = "<font color=#ffffff>" + strDeleteJob;

                    }
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", strDeleteJob);
                    intent.putExtra("BtnClearnGone", "visible");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
            else if (serverMessage.startsWith("deletedfuturejobid")) {
                // Handled the same way as deletedjobid. The two prefixes differ right after
                // "deleted", so neither captures the other.
                messang_m = new ArrayList<String>(Arrays.asList(serverMessage
                        .split(">>")));
                String alertjobcurrentdatetime = db
                        .GetFutureJobDateTime(messang_m.get(1));

                String pickupdestination = db
                        .GetFutureJobPickupdestination(messang_m.get(1));

                if (new DatabaseHandler(getBaseContext()).Delete_futurejJobs(messang_m.get(1)) > 0) {

                    CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
                            messang_m.get(1));
                    new DatabaseHandler(getApplicationContext())
                            .addNotification("Your Job is Deleted by controller",
                                    serverMessage, strServerTime, "Deleted",
                                    alertjobcurrentdatetime + "pickupdestiation"
                                            + pickupdestination);
                    String strDeleteJob = "Your Job is Deleted by controller";
                    if (!alertjobcurrentdatetime.equals("null")) {
                        strDeleteJob = strDeleteJob
                                + "</font> <font color=#FF0000>  <br> Date:" + "\t"
                                + alertjobcurrentdatetime
                                .split(" ")[0]
                                + "<br>Time:"
                                + "\t"
                                + alertjobcurrentdatetime
                                .split(" ", 2)[1]
                                + "</font>";

                        strDeleteJob = "<font color=#ffffff>" + strDeleteJob;

                    }
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", strDeleteJob);
                    intent.putExtra("BtnClearnGone", "visible");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
            // Pre-Job Start
            else if (serverMessage.startsWith("Cancelled Pre Job")) {
                // Future-job cancellation. It must stay above the generic "Cancelled" branch,
                // which would otherwise treat this as a cancellation of the current job.
                messang_m = new ArrayList<String>(Arrays.asList(serverMessage
                        .split(">>")));
                String alertjobcurrentdatetime = db.GetFutureJobDateTime(messang_m.get(1));

                String pickupdestination = db
                        .GetFutureJobPickupdestination(messang_m.get(1));

                if (new DatabaseHandler(getBaseContext()).Delete_futurejJobs(messang_m.get(1)) > 0) {

                    CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
                            messang_m.get(1));
                    new DatabaseHandler(getApplicationContext())
                            .addNotification(
                                    "Your Future Job is cancelled by controller",
                                    serverMessage, strServerTime, "cancelled",
                                    alertjobcurrentdatetime + "pickupdestiation"
                                            + pickupdestination);
                    String strcancelJob = "Your Future Job is cancelled by controller";
                    if (!alertjobcurrentdatetime.equals("null")) {
                        strcancelJob = strcancelJob + "</font> <font color=#FF0000>  <br> Date: " + "\t"
                                + alertjobcurrentdatetime
                                .split(" ")[0]
                                + "<br>Time:"
                                + "\t"
                                + alertjobcurrentdatetime
                                .split(" ", 2)[1]
                                + "</font>";

                        strcancelJob = "<font color=#ffffff>" + strcancelJob;

                    }
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", strcancelJob);
                    intent.putExtra("BtnClearnGone", "visible");
                    intent.putExtra("looping", "1");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
            // Pre-Job End
            else if (serverMessage.startsWith("Message>>test connection from server")) {
                // Answers the server's connection test on a new thread with "request sending
                // message=<id>=1=<name>=Driver <no> Connected=pda". No reply is read, and the
                // socket closes right after writing.
                try {
                    // answer the connection test of the server
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Socket socket = new Socket();
                                socket.connect(
                                        new InetSocketAddress(CommonObjects
                                                .getServerIp(), CommonObjects.REDIRECTED_SERVERPORT),
                                        5000);
                                String message = "request sending message="
                                        + CommonObjects.getDriverId() + "=1="
                                        + CommonObjects.getDriverName() + "=Driver "
                                        + CommonObjects.getDriverNo() + " Connected=pda";
                                DataOutputStream out = new DataOutputStream(
                                        socket.getOutputStream());
                                out.write(message.getBytes());
                                out.close();
                                socket.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (serverMessage.startsWith("auth status")) {
                // The text after "auth status=" starting with "yes" clears the current job and
                // sets isauth to 1. Anything else sets it to 2.
                try {
                    String authStatus = serverMessage
                            .replace("auth status=", "");
                    if (!authStatus.startsWith("yes")) {
                        CommonObjects.isauth = 2;

                    } else {
                        CommonObjects.objCurrentJob = null;
                        CommonObjects.isauth = 1;

                    }
                } catch (Exception e) {

                }
            }
            else if (serverMessage.startsWith("update settings")) {
                // Two forms. "update settings<<<{...}" is JSON read with Gson into
                // DriverPDASettings. Otherwise the part after "<<<" is a comma list of at least 46
                // values read by position. Both forms fill the settings fields, store flags in
                // preferences and rebuild the admin row.
                try{
                    String[] settingsParts = serverMessage.split("<<<");
                    if (serverMessage.startsWith("update settings<<<{")) {

                        Gson gson = new Gson();
                        DriverPDASettings json = gson.fromJson(settingsParts[1], DriverPDASettings.class);
                        serverIP= json.Ip;
                        driverID=json.DrvId;
                        driverNo=json.DrvNo;
                        driverName= json.DrvName;
                        driverVehicle=json.VehType;
                        // DriverPass becomes null in both forms, so the admin row gets no driver
                        // password from this reply.
                        DriverPass=null;
                        GPSInterval=json.GPSInterval;
                        ShowExtraCharges=json.EnableJobExtraCharges;
                        isjob=json.ShowCompletedJobs;
                        isbid=json.EnableBidding;
                        isplots=json.ShowPlots;
                        isnavi=json.ShowNavigation;
                        jobtime=json.JobTimeout;
                        auto= json.ZoneInterval;
                        issound=json.SoundOnZoneChange;
                        ismsg=json.MessageStayOnScreen;
                        hascompany=json.EnableCompanyCars;
                        faremeter=json.EnableFareMeter;
                        mob=json.ShowCustomerNo;
                        hideadd=json.HidePickupAndDest;
                        logoutrejects=json.EnableLogoutOnRejectJob;
                        deviceid="";
                        fontsize=json.FontSize;
                        Nv_Setting=json.NavigationType;
                        flagdown=json.EnableFlagDown;
                        hidemessage=json.MessageStayOnScreen;
                        disablepanic=json.DisablePanic;
                        DisableDriverRank=json.DisableRank;
                        EnableVoiceMeter=json.MeterVoice;
                        Disableplots=json.DisableChangeJobPlot;
                        enableJ15J30jobs=json.EnableJ15Jobs;
                        manualfare=json.ManualFares;

                        LOGOUT_AUTHORIZATION=json.EnableLogoutAuth;
                        ignorepob=json.EnableIgnoreArrive;
                        enbiding=json.EnableBidding;
                        FareType=json.FareMeterType;
                        OptionalFaremeter=json.EnableOptMeter;
                        OnAccountJob=json.DisableMeterForAccJob;
                        iscourierjob=json.Courier;
                        tfonexcharges=json.ShowFaresOnExtraCharges;
                        callcustomer=json.EnableCallCustomer;
                        enableRecoverJob=json.EnableRecoverJob;
                        enableMeterWaitingCharges=json.EnableMeterWaitingCharges;
                        ShiftOverLogout=json.LogoutOnOverShift;
                        DisableBase=json.DisableBase;
                        DisableOnBreak=json.DisableBreak;
                        DisableRejectJob=json.DisableRejectJob;
                        DisableChangeDestination=json.DisableChangeDest;
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(context);
                        }
                        // These flags are staged on one editor and committed together after the
                        // remaining flags.
                        Editor sved = sp.edit();
                        sved.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1"));
                        sved.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1"));
                        ///FOJ CODE
                        DisableFOJButton=json.ShowJobasAlert;
                        DisableNoPickup=json.DisableNoPickup;
                        DisableJobAlarm=json.DisableAlarm;
                        DisplaySpecReq=json.ShowSpecialReqOnFront;
                        DisableFareOnAccJob=json.DisableFareOnAccJob;
                        DisableSTC=json.DisableSTC;
                        DisableJobAuth=json.DisableJobAuth;
                        // DisableJobAuth may be absent from the JSON, so null becomes "0" before
                        // equals is called on it.
                        if(DisableJobAuth==null){
                            DisableJobAuth="0";
                        }
                        sved.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1"));
                        sved.putBoolean(SharedPreferencesObj.DisableJobAuth, DisableJobAuth.equals("1"));
                        sved.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1"));
                        sved.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1"));
                        sved.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1"));
                        sved.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1"));
                        sved.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1"));
                        // ShowPlotOnOffer and ShowAlertOnJobLate are null-checked, so a missing
                        // value is stored as false.
                        sved.putBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, json.ShowPlotOnOffer!=null && json.ShowPlotOnOffer.equals("1"));
                        sved.putBoolean(SharedPreferencesObj.ShowAlertOnJobLate, json.ShowAlertOnJobLate!=null && json.ShowAlertOnJobLate.equals("1"));
                        sved.commit();
                    }else {

                        String[] values = settingsParts[1].split(",");
                        // Fewer than 46 values returns without any change. Positions 5, 17 and 22
                        // are not read: DriverPass becomes null, and vehicleno and deviceid become
                        // empty.
                        if (values.length < 46) {
                            return;
                        }
                        serverIP = values[0];
                        driverID = values[1];
                        driverNo = values[2];
                        driverName = values[3];
                        driverVehicle = values[4];
                        DriverPass = null;
                        GPSInterval = values[6];
                        ShowExtraCharges = values[7];
                        isjob = values[8];
                        isbid = values[9];

                        isplots = values[10];
                        isnavi = values[11];

                        jobtime = values[12];
                        auto = values[13];
                        issound = values[14];

                        ismsg = values[15];
                        hascompany = values[16];
                        vehicleno = "";
                        faremeter = values[18];
                        mob = values[19];
                        hideadd = values[20];
                        logoutrejects = values[21];
                        deviceid="";
                        fontsize = values[23];
                        Nv_Setting = values[24];
                        flagdown = values[25];
                        hidemessage = values[26];
                        disablepanic = values[27];
                        DisableDriverRank = values[28];
                        EnableVoiceMeter = values[29];
                        Disableplots = values[30];
                        enableJ15J30jobs = values[31];
                        LOGOUT_AUTHORIZATION = values[32];
                        ignorepob = values[33];
                        enbiding = values[34];
                        FareType = values[35];
                        OptionalFaremeter = values[36];
                        OnAccountJob = values[37];
                        iscourierjob = values[38];
                        tfonexcharges = values[39];
                        callcustomer = values[40];
                        enableRecoverJob = values[41];
                        enableMeterWaitingCharges = values[42];
                        ShiftOverLogout = values[43];
                        DisableBase = values[44];
                        DisableOnBreak = values[45];

                        // Positions 46 and 47 are read only with at least 48 values, so a list of
                        // exactly 46 or 47 leaves the reject and change-destination flags as they
                        // were. Positions 48 to 53 need at least 54 values.
                        if (values.length > 47) {

                            DisableRejectJob = values[46];
                            DisableChangeDestination = values[47];
                            if (sp == null) {
                                sp = PreferenceManager.getDefaultSharedPreferences(context);
                            }
                            Editor sved = sp.edit();
                            sved.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1"));
                            sved.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1"));

                            if (values.length >= 54) {

                                ///FOJ CODE
                                DisableFOJButton = values[48];
                                DisableNoPickup = values[49];
                                DisableJobAlarm = values[50];
                                DisplaySpecReq = values[51];
                                DisableFareOnAccJob = values[52];
                                DisableSTC = values[53];

                                sved.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1"));
                                sved.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1"));
                                sved.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1"));
                                sved.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1"));
                                sved.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1"));
                                sved.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1"));

                            }
                            sved.commit();

                        }
                    }

                    // The admin row is deleted and rebuilt from the fields. Fields that a form did
                    // not set, such as manualfare in the comma form, keep their previous values.
                    DatabaseHandler db = new DatabaseHandler(
                            getBaseContext());

                    db.deleteadmininfo();


                    // The server IP saved in the admin row is the one currently in use, from
                    // CommonObjects or from the _serverip preference when that is empty, not the
                    // value in the reply. The port is fixed at 1101.
                    serverIP = CommonObjects.getServerIp();
                    if(serverIP.length()==0){
                        serverIP = new SharedPreferencesObj(context).getValue("_serverip");
                    }
                    int serverPort = 1101;

                    db.addAdmin(serverIP, "localhost", serverPort+ "", driverID, driverNo, driverName, driverVehicle, DriverPass, GPSInterval, ShowExtraCharges, isjob, isbid, isplots, isnavi, jobtime, auto, issound, ismsg, hascompany, vehicleno, faremeter, mob, hideadd, logoutrejects, deviceid, fontsize, Nv_Setting, flagdown, hidemessage, EnableVoiceMeter,Disableplots,disablepanic,DisableDriverRank,enableJ15J30jobs,LOGOUT_AUTHORIZATION,ignorepob,enbiding,FareType,OptionalFaremeter,OnAccountJob,iscourierjob,tfonexcharges,callcustomer,enableRecoverJob,enableMeterWaitingCharges,manualfare);

                    SharedPreferences sv = PreferenceManager
                            .getDefaultSharedPreferences(getBaseContext());
                    // Shift_Logout turns on the shift-hours check in GetServerMess.
                    // Disable_Base_Button and Disable_break_Button are stored from DisableBase and
                    // DisableOnBreak.
                    SharedPreferences.Editor prefEditor = sv.edit();
                    // ~~SHIFT OVER LOGOUT
                    if (ShiftOverLogout.equals("1")) {

                        prefEditor.putBoolean("Shift_Logout", true);

                    } else {
                        prefEditor.putBoolean("Shift_Logout", false);

                    }
                    // ~~Base button disable
                    if (DisableBase.equals("1")) {

                        prefEditor.putBoolean("Disable_Base_Button", true);

                    } else {
                        prefEditor.putBoolean("Disable_Base_Button", false);

                    }
                    // ~~Break button disable
                    if (DisableOnBreak.equals("1")) {

                        prefEditor.putBoolean("Disable_break_Button", true);

                    } else {
                        prefEditor.putBoolean("Disable_break_Button", false);

                    }
                    prefEditor.commit();
                    // The settings above are saved in either case. The notice and the reload of
                    // admin info through getinfo happen only when no suffix is pending; otherwise
                    // the suffix is cleared.
                    if(acknowledge=="") {
                        acknowledge = "=updatesettingsack";
                        showCustomPopupMenu("Your settings has been updated by controller",context);
                        try {
                            new DatabaseHandler(context).getinfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        acknowledge="";
                    }

                }
                catch (Exception e){
                    Log.d("error", e.getMessage());
                }

            } else if (serverMessage.startsWith("logout auth status")) {
                // isauthlogout 3 blocks any change. Otherwise text starting with "yes" after the
                // prefix gives 1, and anything else gives 2.
                try {
                    String authStatus = serverMessage
                            .replace("logout auth status>>", "");
                    if (CommonObjects.isauthlogout != 3) {
                        if (!authStatus.startsWith("yes")) {
                            CommonObjects.isauthlogout = 2;

                        } else {

                            CommonObjects.isauthlogout = 1;

                        }
                    }
                } catch (Exception e) {

                }
            } else if (serverMessage.startsWith("Cancelled")) {
                // the current job is cancelled by the controller
                messang_m = new ArrayList<String>(Arrays.asList(serverMessage
                        .split(">>")));
                // Cancellation of the current job, "Cancelled>>id". The pickup time is read from
                // the current job first. The job counts as matched when the reply id ends with the
                // current job id, so "A-345" matches job "345".
                String pickupdate = CommonObjects.objCurrentJob.getPickupdate();
                String pickupdestination = db
                        .GetFutureJobPickupdestination(messang_m.get(1));
                if (messang_m.get(1).endsWith(CommonObjects.objCurrentJob.getJob_Id())) {
                    if (NotificationDetail.not_detail != null) {
                        // The detail screen is finished with FinishJob(true, false) before the
                        // notices are written.
                        NotificationDetail.not_detail.FinishJob(true, false);
                    }
                    String strcancelJob = "Your Job is cancelled by controller";
                    // Two notification records are added: a plain one with "no" as its last field,
                    // and a formatted one with the pickup time and pickup/destination.
                    new DatabaseHandler(getApplicationContext())
                            .addNotification("Your Job is cancelled by controller",
                                    serverMessage, strServerTime, "cancelled", "no");
                    if (pickupdate != null && !pickupdate.equals("null")) {
                        strcancelJob = "<font color=#ffffff>" + strcancelJob
                                + "</font> <font color=#FF0000>  <br> Date: "
                                + "\t"
                                + pickupdate.split(" ")[0]
                                + "<br>Time:"
                                + "\t"
                                + pickupdate.split(" ", 2)[1]
                                + "</font>";
                    }
                    new DatabaseHandler(getApplicationContext())
                            .addNotification(strcancelJob,
                                    serverMessage, strServerTime, "cancelled",
                                    pickupdate + "pickupdestiation"
                                            + pickupdestination);
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", strcancelJob);
                    intent.putExtra("BtnClearnGone", "visible");
                    intent.putExtra("looping", "1");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // After the notice opens, the current job is cleared, the stored current-job
                    // table emptied and the job's alert status reset.
                    CommonObjects.objCurrentJob = null;
                    new DatabaseHandler(getBaseContext()).deleteCurrTable();
                    CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
                            messang_m.get(1));
                }
            } else if (serverMessage.startsWith("<<Cleared Job>>")) {
                // "<<Cleared Job>>123" splits into "<<Cleared Job" and "123". The job is cleared
                // when "123" ends with the current job's id. NewMessage hides its button with
                // BtnClearnGone "gone".
                messang_m = new ArrayList<String>(Arrays.asList(serverMessage
                        .split(">>")));
                if (messang_m.get(1).endsWith(CommonObjects.objCurrentJob.getJob_Id())) {
                    if (NotificationDetail.not_detail != null) {
                        NotificationDetail.not_detail.FinishJob(true);
                    }
                    new DatabaseHandler(getApplicationContext())
                            .addNotification("Your Job is cleared by controller",
                                    serverMessage, strServerTime, "cleared", "no");
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", "Your Job is cleared by controller");
                    intent.putExtra("BtnClearnGone", "gone");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    CommonObjects.objCurrentJob = null;
                    new DatabaseHandler(getBaseContext()).deleteCurrTable();
                }
            } else if (serverMessage.startsWith("<<Arrive Job>>")) {
                messang_m = new ArrayList<String>(Arrays.asList(serverMessage
                        .split(">>")));
                // Forced arrival applies only when the id equals the current job's id, the detail
                // screen exists and the job is at status 4.
                if (CommonObjects.objCurrentJob != null
                        && messang_m.get(1).equals(CommonObjects.objCurrentJob.getJob_Id())
                        && NotificationDetail.not_detail != null
                        && CommonObjects.objCurrentJob.getStatus() == 4) {
                    NotificationDetail.not_detail.ForceArriveJob();
                    new DatabaseHandler(getApplicationContext())
                            .addNotification("Your Job is forcely Arrive by controller",
                                    serverMessage, strServerTime, "Arrive", "no");
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", "Your Job is forcely Arrive by controller");
                    intent.putExtra("BtnClearnGone", "gone");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else if (serverMessage.startsWith("<<POB Job>>")) {
                messang_m = new ArrayList<String>(Arrays.asList(serverMessage
                        .split(">>")));
                // Forced POB applies only at status 6 and only once: the forced flag is set first,
                // so a repeated request does nothing.
                if (CommonObjects.objCurrentJob != null
                        && messang_m.get(1).equals(CommonObjects.objCurrentJob.getJob_Id())
                        && NotificationDetail.not_detail != null
                        && CommonObjects.objCurrentJob.getStatus() == 6
                        && !CommonObjects.objCurrentJob.getWasForcedPob()) {
                    CommonObjects.objCurrentJob.setWasForcedPob(true);
                    String strPob;
                    if (!CommonObjects.getFaresmiles().equals("1")) {
                        // With getFaresmiles "1" the driver is only asked to press POB. Otherwise
                        // the detail screen moves the job to POB itself.
                        NotificationDetail.not_detail.ForcePOBJob();
                        strPob = "Your Job is forcely POB by controller";
                    } else {
                        strPob = "Press POB! request from Controller...";
                    }
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", strPob);
                    intent.putExtra("BtnClearnGone", "gone");
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else if (serverMessage.startsWith("Bid Alert>>")) {
                // The popup is queued as code 94, so it is built after this reply returns. The
                // handshake shows one popup and then clears the suffix on the next Bid Alert.
                if (acknowledge == "") {
                    acknowledge = "=bidack";
                    Message ms = new Message();
                    ms.what = 94;
                    handle.sendMessage(ms);
                } else {
                    acknowledge = "";
                }
            } else if (serverMessage.startsWith("Update Job>>")) {
                // The handshake runs first. With a pending suffix the reply is skipped and the
                // suffix cleared. Otherwise "=modj" is queued and the update is processed.
                try {

                    if (acknowledge != "") {
                        acknowledge = "";
                        return;
                    }else {
                        acknowledge="=modj";
                    }

                    messang_m = new ArrayList<String>(Arrays
                            .asList(serverMessage.split(">>")));
                    db.getcurrentjob();
                    // The text after ">>" is a BookingInfo JSON. db.getcurrentjob() is called
                    // before the job id is compared with CommonObjects.objCurrentJob.
                    String jsonInString = messang_m.get(1);
                    Gson gson = new Gson();
                    BookingInfo json = gson.fromJson(jsonInString,
                            BookingInfo.class);

                    boolean modifydata = false;
                    // An update for a job other than the current one is applied to the stored
                    // follow-on list, or, when no follow-on job matches, to the future jobs list.
                    // The method then returns.
                    if (CommonObjects.objCurrentJob == null
                            || !json.JobId
                            .equals(CommonObjects.objCurrentJob
                                    .getJob_Id())) {
                        DatabaseHandler db2 = new DatabaseHandler(this);
                        List<fojModel> foj = db2.getfojjobs();
                        ArrayList<String> arratupdate = null;
                        for (int i = 0; i < foj.size(); i++) {
                            if (json.JobId.equals(foj.get(i).getJob_Id())) {
                                arratupdate = new ArrayList<String>();

                                // Fields are compared after trimming. Each difference sets
                                // modifydata and adds a "Label : value" line for the change
                                // dialog.
                                if (!json.Pickup.toString().trim()
                                        .equals(foj.get(i).getPikup().toString().trim())) {
                                    modifydata = true;
                                    arratupdate.add("Pickup : "
                                            + json.Pickup);
                                }
                                if (!json.Destination.toString().trim()
                                        .equals(foj.get(i).getDest().trim())) {
                                    modifydata = true;
                                    arratupdate.add("Destination : "
                                            + json.Destination);
                                }

                                if (!json.PickupDateTime.toString().trim()
                                        .equals(foj.get(i).getPickupdate().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" PickupDateTime: "
                                            + json.PickupDateTime);
                                }
                                if (!json.Cust.toString().trim()
                                        .equals(foj.get(i).getCust().trim())) {
                                    modifydata = true;
                                    arratupdate.add("Cust: "
                                            + json.Cust);
                                }
                                if (!json.Mob.toString().trim()
                                        .equals(foj.get(i).getMob().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Mob: "
                                            + json.Mob);
                                }

                                if (!json.Special.toString().trim()
                                        .equals(foj.get(i).getSpecial().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Special: "
                                            + json.Special);
                                }
                                if (!json.Fare.toString().trim()
                                        .equals(foj.get(i).getFare().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Fare: "
                                            + json.Fare);
                                }

                                if (!json.Vehicle.toString().trim()
                                        .equals(foj.get(i).getVehicle().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Vehicle: "
                                            + json.Vehicle);
                                }

                                if (!json.Account.toString().trim()
                                        .equals(foj.get(i).getAccount().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Account: "
                                            + json.Account);
                                }

                                if (!json.Journey.toString().trim()
                                        .equals(foj.get(i).getJourney().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Journey: "
                                            + json.Journey);
                                }

                                if (!json.Payment.toString().trim()
                                        .equals(foj.get(i).getPayment().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Payment: "
                                            + json.Payment);
                                }

                                if (!json.Via.toString().trim()
                                        .equals(foj.get(i).getVia().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Via: "
                                            + json.Via);
                                }

                                if (!json.Passengers.toString().trim()
                                        .equals(foj.get(i).getPassengers().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Passengers: "
                                            + json.Passengers);
                                }

                                if (!json.Lug.toString().trim()
                                        .equals(foj.get(i).getLug().trim())) {
                                    modifydata = true;
                                    arratupdate.add(" Lug: "
                                            + json.Lug);
                                }
                                // Driver fare, waiting, parking and agent fee are compared only
                                // when ShowSummary is "1". An empty incoming value does not count
                                // as a change.
                                if(json.ShowSummary.equals("1")) {
                                    if (json.DriverFares.length() > 0 && !json.DriverFares.toString().trim().equals(foj.get(i).getDriverFares().trim())) {
                                        modifydata = true;
                                        arratupdate.add(" DriverFares: "
                                                + json.DriverFares);
                                    }
                                    if (json.Waiting.length() > 0 && !json.Waiting.toString().trim().equals(foj.get(i).getWaiting().trim())) {
                                        modifydata = true;
                                        arratupdate.add(" Waiting: "
                                                + json.Waiting);
                                    }
                                    if (json.Parking.length() > 0 && !json.Parking.toString().trim().equals(foj.get(i).getParking().trim())) {
                                        modifydata = true;
                                        arratupdate.add(" Parking: "
                                                + json.Parking);
                                    }
                                    if (json.AgentFees.length() > 0 && !json.AgentFees.toString().trim().equals(foj.get(i).getAgentfees().trim())) {
                                        modifydata = true;
                                        arratupdate.add("AgentFees:"
                                                + json.AgentFees);
                                    }
                                }

                                // Company, sub-company and quoted price are compared against the
                                // current job, not the follow-on row, and only when a current job
                                // exists. They add no dialog lines.
                                if(CommonObjects.objCurrentJob != null && !json.CompanyId.toLowerCase().equals(CommonObjects.objCurrentJob.getCompanyId().toLowerCase().trim())){
                                    modifydata = true;
                                }
                                if(CommonObjects.objCurrentJob != null && !json.SubCompanyId.toLowerCase().equals(CommonObjects.objCurrentJob.getSubCompanyId().toLowerCase().trim())){
                                    modifydata = true;
                                }
                                if(CommonObjects.objCurrentJob != null && !json.QuotedPrice.toLowerCase().equals(CommonObjects.objCurrentJob.getQuotedPrice().toLowerCase().trim())){
                                    modifydata = true;
                                }

                                // The follow-on row is rewritten once an id matches, whether or
                                // not a field differs. modifydata is then forced to true, so the
                                // future-job search below is skipped.
                                new DatabaseHandler(getBaseContext()).UPDATE_FOJ_TABLE(json.JobId,
                                        json.Pickup.trim(), json.Destination.trim(), json.PickupDateTime.trim(),
                                        json.Cust.trim(), json.Mob.trim(), json.Fare.trim(), json.Vehicle.trim(),
                                        json.Account.trim(), json.Journey.trim(), json.Payment.trim(), json.Special,
                                        json.Via.trim(), json.Passengers, json.Lug, "", json.DriverFares,
                                        json.Waiting, json.Parking, json.AgentFees, json.ShowSummary,
                                        json.CompanyId, json.SubCompanyId, json.QuotedPrice, "", "");
                                // a matching follow-on job was found, so the future jobs are not searched
                                modifydata = true;

                                break;
                            }


                        }
                        Log.i("log", String.valueOf(arratupdate));
                        // When a field changed, DailogActivity opens with the change lines under
                        // "update".
                        if (arratupdate != null && arratupdate.size() > 0) {
                            try {
                                String[] argupdate = arratupdate
                                        .toArray(new String[arratupdate.size()]);
                                Log.i("log", String.valueOf(argupdate));

                                Bundle args = new Bundle();
                                args.putStringArray("update", argupdate);


                                Intent intent = new Intent(getBaseContext(), DailogActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtras(args);
                                startActivity(intent);
                            } catch (Exception mex) {
                                Log.d("error", mex.getMessage());
                            }


                        }
                        if(modifydata == false) {
                            // Runs only when no follow-on job matched. The first future job with
                            // the same id is compared field by field.
                            List<FututreJObModel> futurejob = new DatabaseHandler(this).getFUTUREJOBS("list");
                            ArrayList<String> arrlist = null;
                            for (int i = 0; i < futurejob.size(); i++) {
                                if (json.JobId.equals(futurejob.get(i).getJob_Id())) {
                                    arrlist = new ArrayList<String>();
                                    if (!json.Destination.trim().equals(futurejob.get(i).getDest().trim())) {
                                        modifydata = true;
                                        arrlist.add("Destination : " + json.Destination);
                                    }
                                    if (!json.Pickup.trim().equals(futurejob.get(i).getPikup().trim())) {
                                        modifydata = true;
                                        arrlist.add("Pickup : " + json.Pickup);
                                    }
                                    if (!json.PickupDateTime.trim().equals(futurejob.get(i).getPickupdate().trim())) {
                                        modifydata = true;
                                        arrlist.add("PickupDateTime : " + json.PickupDateTime);
                                    }
                                    if (!json.Cust.trim().equals(futurejob.get(i).getCust().trim())) {
                                        modifydata = true;
                                        arrlist.add("Cust : " + json.Cust);
                                    }
                                    if (!json.Mob.trim().equals(futurejob.get(i).getMob().trim())) {
                                        modifydata = true;
                                        arrlist.add("Mob : " + json.Mob);
                                    }
                                    if (!json.Special.trim().equals(futurejob.get(i).getSpecial().trim())) {
                                        modifydata = true;
                                        arrlist.add("Special : " + json.Special);
                                    }
                                    if (!json.Fare.trim().equals(futurejob.get(i).getFare().trim())) {
                                        modifydata = true;
                                        arrlist.add("Fare : " + json.Fare);
                                    }
                                    if (!json.Vehicle.trim().equals(futurejob.get(i).getVehicle().trim())) {
                                        modifydata = true;
                                        arrlist.add("Vehicle : " + json.Vehicle);
                                    }
                                    if (!json.Account.trim().equals(futurejob.get(i).getAccount().trim())) {
                                        modifydata = true;
                                        arrlist.add("Account : " + json.Account);
                                    }
                                    if (!json.Journey.trim().equals(futurejob.get(i).getJourney().trim())) {
                                        modifydata = true;
                                        arrlist.add("Journey : " + json.Journey);
                                    }
                                    if (!json.Payment.trim().equals(futurejob.get(i).getPayment().trim())) {
                                        modifydata = true;
                                        arrlist.add("Payment : " + json.Payment);
                                    }
                                    if (!json.Via.trim().equals(futurejob.get(i).getVia().trim())) {
                                        modifydata = true;
                                        arrlist.add("Via : " + json.Via);
                                    }
                                    if (!json.Passengers.trim().equals(futurejob.get(i).getPassengers().trim())) {
                                        modifydata = true;
                                        arrlist.add("Passengers : " + json.Passengers);
                                    }
                                    if (!json.Lug.trim().equals(futurejob.get(i).getLug().trim())) {
                                        modifydata = true;
                                        arrlist.add("Lug : " + json.Lug);
                                    }

                                    if(json.ShowSummary.equals("1")) {
                                        if (json.DriverFares.length() > 0 && !json.DriverFares.toString().trim().equals(futurejob.get(i).getDriverFares().trim())) {
                                            modifydata = true;
                                            arrlist.add("DriverFares : " + json.DriverFares);
                                        }

                                        if (json.Waiting.length() > 0 && !json.Waiting.toString().trim().equals(futurejob.get(i).getWaiting().trim())) {
                                            modifydata = true;
                                            arrlist.add("Waiting : " + json.Waiting);
                                        }

                                        if (json.Parking.length() > 0 && !json.Parking.toString().trim().equals(futurejob.get(i).getParking().trim())) {
                                            modifydata = true;
                                            arrlist.add("Parking : " + json.Parking);
                                        }

                                        if (json.AgentFees.length() > 0 && !json.AgentFees.toString().trim().equals(futurejob.get(i).getAgentfees().trim())) {
                                            modifydata = true;
                                            arrlist.add("AgentFees:"+json.AgentFees);
                                        }
                                        // In this list the company, sub-company and quoted price
                                        // comparisons sit inside the ShowSummary check and add
                                        // dialog lines.
                                        if(!json.CompanyId.toLowerCase().equals(futurejob.get(i).getCompanyId().trim())){
                                            modifydata = true;
                                            arrlist.add("CompanyId : " + json.CompanyId);
                                        }
                                        if(!json.SubCompanyId.toLowerCase().equals(futurejob.get(i).getSubCompanyId().toLowerCase().trim())){
                                            modifydata = true;
                                            arrlist.add("SubCompanyId : " + json.SubCompanyId);
                                        }
                                        if(!json.QuotedPrice.toLowerCase().equals(futurejob.get(i).getQuotedPrice().toLowerCase().trim())){
                                            modifydata = true;
                                            arrlist.add("QuotedPrice : " + json.QuotedPrice);
                                        }
                                    }

                                    // The future-job row is rewritten only when some field
                                    // differs.
                                    if (modifydata) {
                                        new DatabaseHandler(getBaseContext()).Update_TABLE_FUTURE_JOBS(json.JobId,
                                                json.Pickup.trim(), json.Destination.trim(), json.PickupDateTime.trim(),
                                                json.Cust.trim(), json.Mob.trim(), json.Fare.trim(), json.Vehicle.trim(),
                                                json.Account.trim(), json.Journey.trim(), json.Payment.trim(), json.Special,
                                                json.Via.trim(), json.Passengers, json.Lug, "", json.DriverFares,
                                                json.Waiting, json.Parking, json.AgentFees, json.ShowSummary, "", "");
                                    }

                                    break;
                                }
                            }
                            Log.i("log", String.valueOf(arrlist));
                            if (arrlist != null && arrlist.size() > 0) {
                                try {
                                    String[] argfutureupdate = arrlist
                                            .toArray(new String[arrlist.size()]);
                                    Log.i("log", String.valueOf(argfutureupdate));

                                    Bundle args = new Bundle();
                                    // The future-job changes go to DailogFutureactivity under
                                    // "updatefoj".
                                    args.putStringArray("updatefoj", argfutureupdate);
                                    Intent intent = new Intent(getBaseContext(), DailogFutureactivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtras(args);
                                    startActivity(intent);
                                } catch (Exception mex) {
                                    Log.d("error future update :", mex.getMessage());
                                }
                            }
                        }

                        return ;
                    }
                    else if (CommonObjects.objCurrentJob == null) {
                        return;
                    }

                    // Comparison with the current job ignores case. Mobile, vehicle, account and
                    // via are trimmed on both sides, and some fields only on the stored side.
                    // SubCompanyId is not part of this comparison.
                    if (!json.Pickup.toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getPikup()
                                    .toLowerCase())) {
                        modifydata = true;
                    }
                    if (!json.Destination
                            .toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getDest().toLowerCase())) {
                        modifydata = true;
                    }
                    if (!json.PickupDateTime
                            .toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getPickupdate()
                                    .toLowerCase())) {
                        modifydata = true;
                    }
                    if (!json.Cust
                            .toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getCust().toLowerCase())) {
                        modifydata = true;
                    }
                    if (!json.Mob.trim()
                            .toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getMob().trim().toLowerCase())) {
                        modifydata = true;
                    }
                    if (!json.Special
                            .toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getSpecial().toLowerCase())) {
                        modifydata = true;
                    }
                    if (!json.Fare.toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getFare().toLowerCase())) {
                        modifydata = true;
                    }
                    if (!json.Vehicle
                            .toLowerCase().trim()
                            .equals(CommonObjects.objCurrentJob
                                    .getVehicle()
                                    .toLowerCase().trim())) {
                        modifydata = true;
                    }



                    if (!json.Account
                            .toLowerCase().trim()
                            .equals(CommonObjects.objCurrentJob
                                    .getAccount()
                                    .toLowerCase().trim())) {
                        modifydata = true;
                    }
                    if (!json.Journey
                            .toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getJourney()
                                    .toLowerCase().trim())) {
                        modifydata = true;
                    }
                    if (!json.Payment
                            .toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getPayment()
                                    .toLowerCase().trim())) {
                        modifydata = true;
                    }
                    if (!json.Via.toLowerCase().trim()
                            .equals(CommonObjects.objCurrentJob
                                    .getVia()
                                    .toLowerCase().trim())) {
                        modifydata = true;
                    }
                    if (!json.Passengers
                            .toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getPassengers()
                                    .toLowerCase().trim())) {
                        modifydata = true;
                    }
                    if (!json.Lug.toLowerCase()
                            .equals(CommonObjects.objCurrentJob
                                    .getLug()
                                    .toLowerCase().trim())){
                        modifydata = true;
                    }

                    if(json.ShowSummary.equals("1")) {
                        if (json.DriverFares.length() > 0 && !json.DriverFares.toLowerCase().equals(CommonObjects.objCurrentJob.getDriverFares().toLowerCase())) {
                            modifydata = true;
                        }
                        if (json.Waiting.length() > 0 && !json.Waiting.toLowerCase().equals(CommonObjects.objCurrentJob.getWaiting().toLowerCase())) {
                            modifydata = true;
                        }

                        if (json.Parking.length() > 0 && !json.Parking.toLowerCase().equals(CommonObjects.objCurrentJob.getParking().toLowerCase())) {
                            modifydata = true;
                        }

                        if (json.AgentFees.length() > 0 && !json.AgentFees.toLowerCase().equals(CommonObjects.objCurrentJob.getAgentfess().toLowerCase())) {
                            modifydata = true;
                        }
                    }
                    if(!json.CompanyId.toLowerCase().equals(CommonObjects.objCurrentJob.getCompanyId().toLowerCase().trim())){
                        modifydata = true;
                    }
                    if(!json.QuotedPrice.toLowerCase().equals(CommonObjects.objCurrentJob.getQuotedPrice().toLowerCase().trim())){
                        modifydata = true;
                    }

                    // When nothing differs, neither the model, the table nor the screen is
                    // touched.
                    if (!modifydata)
                        return;

                    String PickUP = json.Pickup.trim();
                    String destination = json.Destination.trim();
                    String dateandtime = json.PickupDateTime.trim();

                    String CustName = json.Cust.trim();
                    String CustPhone = json.Mob.trim();

                    String Fair = json.Fare.trim();
                    String Vehicle = json.Vehicle.trim();
                    String Account = json.Account.trim();
                    String Journey = json.Journey.trim();
                    String PaymentType = json.Payment.trim();
                    String Via = json.Via.trim();
                    String TotalPassenger = json.Passengers;
                    String TotalLuggage = json.Lug;
                    String DriverFares = json.DriverFares;
                    String Waiting = json.Waiting;
                    String Parking = json.Parking;
                    String Agentfees = json.AgentFees;
                    String JobCode="";
                    String Special = json.Special;
                    int update_t = 0;
                    // With the detail screen in the foreground, the model and table update without
                    // delay. Otherwise the update runs 1000 ms later, after the screen restart
                    // below has been requested.
                    if (!NotificationDetail.isForeground) {
                        update_t = 1000;
                    }

                    // A one-entry list of the new values is passed to a restarted detail screen as
                    // jobdetails.
                    Map<String, String> prefmapclone = new HashMap<String, String>();
                    prefmapclone.put("pickup", PickUP.trim());
                    prefmapclone.put("dest", destination.trim());
                    prefmapclone.put("picktime", dateandtime.trim());
                    prefmapclone.put("cust", CustName.trim());
                    prefmapclone.put("mob", CustPhone.trim());
                    prefmapclone.put("fare", Fair.trim());
                    prefmapclone.put("vehicle", Vehicle.trim());
                    prefmapclone.put("acc", Account.trim());
                    prefmapclone.put("paymentType", PaymentType.trim());
                    prefmapclone.put("via", Via.trim());
                    prefmapclone.put("passenger", TotalPassenger);
                    prefmapclone.put("lug", TotalLuggage);
                    prefmapclone.put("driverfare", DriverFares);
                    prefmapclone.put("wait", Waiting);
                    prefmapclone.put("park", Parking);
                    prefmapclone.put("agentfees", Agentfees);
                    prefmapclone.put("qoutefare", json.QuotedPrice);
                    ArrayList<Map<String,String>> listprefmapclone=new ArrayList<Map<String,String>>();
                    listprefmapclone.add(prefmapclone);

                    // Special text, journey and an empty job code are passed to the detail screen.
                    final String[] strupdate = new String[] {Special, Journey, JobCode};

                    // The task runs on this thread's looper. It copies the new values into
                    // objCurrentJob as that object is when the task runs, then rewrites the
                    // current-job table.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            CommonObjects.objCurrentJob.setPikup(PickUP);
                            CommonObjects.objCurrentJob.setDest(destination);
                            CommonObjects.objCurrentJob.setPickupdate(dateandtime);
                            CommonObjects.objCurrentJob.setCust(CustName);
                            CommonObjects.objCurrentJob.setMob(CustPhone);
                            CommonObjects.objCurrentJob.setFare(Fair);
                            CommonObjects.objCurrentJob.setVehicle(Vehicle);
                            CommonObjects.objCurrentJob.setAccount(Account);
                            CommonObjects.objCurrentJob.setPayment(PaymentType);
                            CommonObjects.objCurrentJob.setPassengers(TotalPassenger);
                            CommonObjects.objCurrentJob.setVia(Via);
                            CommonObjects.objCurrentJob.setLug(TotalLuggage);
                            CommonObjects.objCurrentJob.setDriverFares(DriverFares);
                            CommonObjects.objCurrentJob.setWaiting(Waiting);
                            CommonObjects.objCurrentJob.setParking(Parking);
                            CommonObjects.objCurrentJob.setAgentfess(Agentfees);
                            CommonObjects.objCurrentJob.setSummery(json.ShowSummary);
                            CommonObjects.objCurrentJob.setCompanyId(json.CompanyId);
                            CommonObjects.objCurrentJob.setSubCompanyId(json.SubCompanyId);
                            CommonObjects.objCurrentJob.setQuotedPrice(json.QuotedPrice);



                            DatabaseHandler db = new DatabaseHandler(
                                    getBaseContext());
                            db.Update_TABLE_CURR_JOBS(PickUP,
                                    destination, dateandtime, CustName,
                                    CustPhone, Fair, Vehicle, Account,
                                    Journey, PaymentType, Special, Via,
                                    TotalPassenger, TotalLuggage, "",
                                    DriverFares, Waiting, Parking, Agentfees,json.ShowSummary,json.CompanyId,json.SubCompanyId,json.QuotedPrice,"","");

                        }
                    }, update_t);

                    try {
                        if (NotificationDetail.not_detail != null) {

                            // A foreground detail screen refreshes in place through Updatejob.
                            // Otherwise the old screen is finished and a new NotificationDetail
                            // starts in a cleared task with the update array and the job details.
                            // With no detail screen, only the stored data changes.
                            if (NotificationDetail.isForeground) {

                                NotificationDetail.not_detail
                                        .Updatejob(strupdate);
                                return;
                            } else {
                                if (NotificationDetail.not_detail != null) {
                                    NotificationDetail.not_detail.finish();
                                    NotificationDetail.not_detail = null;
                                }
                                Intent intent = new Intent(
                                        getBaseContext(),
                                        NotificationDetail.class);
                                // The public updateArr keeps the same array that goes into the
                                // intent.
                                updateArr = strupdate;
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("argArray",
                                        strupdate);

                                intent.putExtra("jobdetails", listprefmapclone);

                                getBaseContext().startActivity(intent);
                            }
                        }

                    } catch (Exception ex) {

                    }

                } catch (Exception e) {
                    Log.d("Error :", e.getMessage());
                }

            } else if (serverMessage.startsWith("force logout")) {
                //Auto logout from server..
                PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("keyAutoLoginRequest", false).commit();
                // Server-forced logout: auto-login is turned off, and code 92 runs the same logout
                // as a shift end.
                Message ms = new Message();
                ms.what = 92;
                handle.sendMessage(ms);
            } else if (serverMessage.startsWith("meter=")) {
                // Fields are taken by position after splitting on "=". "meter=a=12.5=1=b=3.0"
                // gives fares 12.5, waiting on and waiting charge 3.0. A value at position 3 other
                // than "0" or "1" leaves waitingcheck as it was.
                String[] message = serverMessage.split("=");
                if (CommonObjects.waitingcheck == true && "0".equals(message[3])) {
                    CommonObjects.waitingcheck = false;
                } else if (CommonObjects.waitingcheck == false
                        && "1".equals(message[3])) {
                    CommonObjects.waitingcheck = true;
                }

                // Both values are written in one synchronous commit. A non-numeric value throws,
                // and the outer catch logs it.
                PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .putFloat("fares", Float.parseFloat(message[2]))
                        .putFloat("waitingtimecharge",
                                Float.parseFloat(message[5])).commit();
            } else if (serverMessage.startsWith("PlanPreJob:")) {


                try {
                    // The header is the text before the first "[", and the JSON array is the rest.
                    // "PlanPreJob:2:[...]" gives header "PlanPreJob:2:" and type "2", which goes
                    // into the acknowledgement "=planack:2".
                    String messange = serverMessage.substring(0, serverMessage.indexOf("["));
                    String plan_data = serverMessage.replace(messange, "").trim();
                    String[] plan_temp = messange.split(":");

                    String type = plan_temp[1];
                    // The handshake skips the plan and clears the suffix while a suffix is
                    // pending. Otherwise the suffix is set before the plan is stored.
                    if(acknowledge=="") {

                        acknowledge="=planack:"+type;

                    } else {
                        acknowledge="";
                        return;
                    }

                    JSONArray plan_arr = new JSONArray(plan_data);
                    for(int i = 0; i < plan_arr.length(); i++) {

                        FututreJObModel futurejob_obj = new FututreJObModel();
                        JSONObject plan_obj = plan_arr.getJSONObject(i);
                        // messang_m receives 25 entries per job in a fixed order, with Parking at
                        // 21 and Waiting at 22, so both size checks below pass and each optional
                        // field is set.
                        messang_m = new ArrayList<String>();
                        messang_m.add(plan_obj.optString("JobId"));
                        messang_m.add(plan_obj.optString("Pickup"));
                        messang_m.add(plan_obj.optString("Destination"));
                        messang_m.add(plan_obj.optString("PickupDateTime"));
                        messang_m.add(plan_obj.optString("Cust"));
                        messang_m.add(plan_obj.optString("Mob"));
                        messang_m.add(plan_obj.optString("Fare"));
                        messang_m.add(plan_obj.optString("Vehicle"));
                        messang_m.add(plan_obj.optString("Account"));
                        messang_m.add(plan_obj.optString("Lug"));
                        messang_m.add(plan_obj.optString("Passengers"));
                        messang_m.add(plan_obj.optString("Journey"));
                        messang_m.add(plan_obj.optString("Payment"));
                        messang_m.add(plan_obj.optString("Special"));
                        messang_m.add(plan_obj.optString("Extra"));
                        messang_m.add(plan_obj.optString("Via"));
                        messang_m.add(plan_obj.optString("Did"));
                        messang_m.add(plan_obj.optString("BabySeats"));
                        messang_m.add(plan_obj.optString("ShowFares"));
                        messang_m.add(plan_obj.optString("JobCode"));
                        messang_m.add(plan_obj.optString("DriverFares"));
                        messang_m.add(plan_obj.optString("Parking"));
                        messang_m.add(plan_obj.optString("Waiting"));
                        messang_m.add(plan_obj.optString("AgentFees"));
                        messang_m.add(plan_obj.optString("ShowSummary"));

                        futurejob_obj.setJob_Id(messang_m.get(0).toString());
                        futurejob_obj.setPikup(messang_m.get(1).toString());
                        futurejob_obj.setDest(messang_m.get(2).toString());
                        String pickupdate = messang_m.get(3).toString();

                        futurejob_obj.setPickupdate(pickupdate);
                        futurejob_obj.setCust(messang_m.get(4).toString());
                        futurejob_obj.setMob(messang_m.get(5).toString());
                        futurejob_obj.setFare(messang_m.get(6).toString());
                        futurejob_obj.setVehicle(messang_m.get(7).toString().toUpperCase());
                        futurejob_obj.setAccount(messang_m.get(8).toString());
                        futurejob_obj.setLug(messang_m.get(9).toString());
                        futurejob_obj.setPassengers(messang_m.get(10).toString());
                        futurejob_obj.setJourney(messang_m.get(11).toString());
                        futurejob_obj.setPayment(messang_m.get(12).toString());

                        futurejob_obj.setSpecial(messang_m.get(13).toString()
                                .trim());

                        if (messang_m.size() >= 18) {
                            futurejob_obj.setBabySeats(messang_m
                                    .get(17).toString().trim());
                        }
                        if (messang_m.size() >= 19) {
                            futurejob_obj.setShowFares(messang_m
                                    .get(18).toString().trim());
                            futurejob_obj.setDriverFares(messang_m.get(20).toString());
                            futurejob_obj.setParking(messang_m.get(21).toString());
                            futurejob_obj.setWaiting(messang_m.get(22).toString());
                            futurejob_obj.setAgentfees(messang_m.get(23).toString());
                            futurejob_obj.setSummary(messang_m.get(24).toString());

                            // Company, sub-company and quoted price default to "0" when the job
                            // object lacks them.
                            futurejob_obj.setCompanyId(plan_obj.optString("CompanyId", "0"));
                            futurejob_obj.setSubCompanyId(plan_obj.optString("SubCompanyId", "0"));
                            futurejob_obj.setQuotedPrice(plan_obj.optString("QuotedPrice", "0"));
                        }

                        if (CommonObjects.getIsextra().equals("1")) {
                            futurejob_obj.setIsExtra("1");
                        } else {
                            futurejob_obj.setIsExtra(messang_m.get(14).toString());
                        }

                        futurejob_obj.setVia(messang_m.get(15).toString().trim());
                        futurejob_obj.setStatus(0);

                        // Unlike the alert branches, a pickup time that does not parse leaves
                        // fromdate empty, and the job is still stored.
                        SimpleDateFormat format = new SimpleDateFormat(
                                "dd/MM/yyyy HH:mm");
                        String fromdate = "";
                        Date date1 = new Date();
                        try {

                            Date date = format.parse(futurejob_obj.getPickupdate().replace("  ", " "));
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            cal.add(Calendar.MINUTE, -60);
                            fromdate = cal.getTime().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A storing failure for one job is ignored, and the loop goes on to the
                        // next.
                        try {
                            new DatabaseHandler(getApplicationContext()).addFUTUREJOBS(futurejob_obj.getPikup(),
                                    futurejob_obj.getDest(), futurejob_obj.getPickupdate(), futurejob_obj.getCust(),
                                    futurejob_obj.getMob(), futurejob_obj.getAccount(), futurejob_obj.getPayment(), futurejob_obj.getJourney(),
                                    futurejob_obj.getPassengers(), futurejob_obj.getLug(), futurejob_obj.getFare(),
                                    futurejob_obj.getSpecial(), futurejob_obj.getStatus(), futurejob_obj.getJob_Id(),
                                    futurejob_obj.getVehicle(), futurejob_obj.getorderno(), futurejob_obj.getVia(),
                                    futurejob_obj.getVia(), "future", fromdate, fromdate, futurejob_obj.getBabySeats(),
                                    futurejob_obj.getShowFares(), futurejob_obj.getDriverFares(), futurejob_obj.getWaiting(),
                                    futurejob_obj.getParking(), futurejob_obj.getAgentfees(), futurejob_obj.getSummary(),
                                    futurejob_obj.getCompanyId(), futurejob_obj.getSubCompanyId(), futurejob_obj.getQuotedPrice(),
                                    "", "");



                        } catch (Exception ex) {
                        }
                    }

                    // A single notice covers the whole plan, marked with isPlan "1".
                    Intent intent_new = new Intent("intent.my.action");
                    intent_new.putExtra("msg", "New Jobs Received, Check Future Jobs");
                    intent_new.putExtra("isPlan", "1");
                    intent_new.setComponent(new ComponentName(getBaseContext(), NewJobNotification.class.getName()));
                    intent_new.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_new);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {

                // Free-text message: the part after the first ">>" is stored with a dd/MM/yyyy
                // HH:mm timestamp, recorded as a "msg" notification and shown in NewMessage. A
                // reply without ">>" has no second part, so the index error is caught and nothing
                // is shown.
                String[] messang_a = serverMessage.split(">>");
                try {
                    SimpleDateFormat s = new SimpleDateFormat(
                            "dd/MM/yyyy' 'HH:mm");
                    String format = s.format(Calendar.getInstance().getTime());
                    new DatabaseHandler(getBaseContext())
                            .addMsg(messang_a[1], format);


                    // The shown text puts "New Message:" on its own line above the body.
                    String messageText = "New Message: \n" + messang_a[1];

                    new DatabaseHandler(getApplicationContext())
                            .addNotification(messageText, serverMessage, strServerTime, "msg", "no");
                    Intent intent = new Intent("intent.my.action");
                    intent.putExtra("msg", messageText);
                    intent.setComponent(new ComponentName(getBaseContext(),
                            NewMessage.class.getName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);

                } catch (Exception e) {
                    e.getStackTrace();
                    e.toString();
                }

            }

        }catch (Exception e) {
            e.getStackTrace();
            Log.d("error", e.getMessage());

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start cancels a queued poll before polling once now. GetServerMess then queues the
        // next run, so repeated starts do not build parallel loops. startForeground with id 1337
        // keeps the service in the foreground, and START_STICKY asks the system to recreate it
        // after it is killed. The catch path also calls startForeground.
        try {
            if (threesecHandler == null) {
                threesecHandler = new Handler();
            }

            threesecHandler.removeCallbacks(ThreesecTask);
            GetServerMess();
            startForeground(1337, buildForegroundNotification());
            return START_STICKY;
        }catch (Exception ex){
            ex.printStackTrace();
            startForeground(1337, buildForegroundNotification());
            return START_STICKY;
        }
    }

    /**
     * Builds the ongoing notification that a foreground service must show. setOngoing keeps the
     * user from swiping it away.
     */
    private Notification buildForegroundNotification() {
        NotificationCompat.Builder b=new NotificationCompat.Builder(this);

        b.setOngoing(true)
                .setContentTitle("Treasure Mobile")
                .setContentText("Runnning")
                .setSmallIcon(R.drawable.icon);

        return(b.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is used only through start requests.
        return null;
    }

    @Override

    public void onDestroy() {
        // Removes the queued poll and sets isDestroyed, so a ThreesecTask run still in the queue
        // does not start another pass.
        try {
            threesecHandler.removeCallbacks(ThreesecTask);
            isDestroyed=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the position to the server and handles its answer.
     */
    public void GetServerMess() {

        // One polling pass. It sends the position report on a new thread, then runs the
        // minute-based reminder, break and shift checks on the calling thread, and finally queues
        // the next pass after 4000 ms on API 21 and above.
        try {
            if (tracker == null) {
                tracker = new GPSTracker_(context);
            }

            tracker.getLocation();
            double latitude = CommonObjects.lat;

            // jobid_m is 0 when there is no current job. A job id that is not numeric throws,
            // which skips this pass's report and checks and increments ConnectionCounter; the next
            // pass is still queued.
            long jobid_m = 0;
            if (CommonObjects.objCurrentJob != null) {
                jobid_m = Long.parseLong(CommonObjects.objCurrentJob
                        .getJob_Id());
            }
            // With an empty driver id, the admin info is loaded through getinfo before parsing. A
            // non-numeric id throws and counts as a failed pass.
            if (CommonObjects.getDriverId() == "") {
                DatabaseHandler db = new DatabaseHandler(
                        getBaseContext());
                db.getinfo();
                driverId = Integer.parseInt(CommonObjects.getDriverId());

            } else {
                driverId = Integer.parseInt(CommonObjects.getDriverId());
            }

            // Speed is reported as 0 when the latitude equals the previous pass's value.
            if(prev_lat==latitude){
                CommonObjects.speed=0;
            }
            // With lat 10.5, lng 20.25, driver 15, no job and a pending bid acknowledgement, the
            // report is "Lat=10.5=L=20.25=d=15=s=<speed>=j=0=bidack". The suffix sits directly
            // after the job id.
            final String message = "Lat=" + CommonObjects.lat + "=L="
                    + CommonObjects.lng + "=d=" + driverId + "=s="
                    + CommonObjects.speed + "=j=" + jobid_m + acknowledge;


            statuslatlong = CommonObjects.lat + CommonObjects.lng;
            // prev_lat is updated after the report is built, so the zero-speed check compares
            // consecutive passes.
            prev_lat = latitude;
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Connect and read each time out after 3000 ms. Only the first reply line is
                    // read, and it is posted as code 93 so that ShowServerMessage runs on the
                    // handler thread. A timeout or I/O error closes the socket and drops that
                    // report; the next pass opens a new connection.
                    Socket socket = new Socket();
                    try {

                        socket.connect(
                                new InetSocketAddress(CommonObjects
                                        .getServerIp(), CommonObjects.REDIRECTED_SERVERPORT),
                                3000);
                        socket.setSoTimeout(3000);

                        DataOutputStream out = new DataOutputStream(
                                socket.getOutputStream());
                        out.write(message.getBytes());
                        BufferedReader input = new BufferedReader(
                                new InputStreamReader(socket.getInputStream()));
                        String answer;

                        while ((answer = input.readLine()) != null) {
                            Message ms = new Message();
                            ms.what = 93;
                            ms.obj = answer;
                            handle.sendMessage(ms);
                            break;
                        }

                        out.close();
                        input.close();
                        socket.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            socket.close();
                        } catch (IOException ce) {
                            ce.printStackTrace();
                        }
                    }

                }
            }, "threesecondsocket");

            t.start();

            // ConnectionCounter is reset once the report thread has started, not when the report
            // succeeds. The catch below increments it when this pass throws.
            CommonObjects.ConnectionCounter = 0;


            {

                // ~~ SHIFT LOGIN ACCESS

                currentTime = Calendar.getInstance().getTime();
                // Both timers start at the current time when either is unset. onCreate sets only
                // prevTime, so the first pass resets both.
                if (prevTime == null ||  shiftprevTime==null) {
                    shiftprevTime=currentTime;
                    prevTime = currentTime;
                }
                //Calculate minutes
                long diff = currentTime.getTime() - prevTime.getTime();
                // diffMinutes is the number of whole elapsed minutes modulo 60. 75 s gives 1 and
                // 61 min gives 1, while 60 to 60.99 min gives 0. prevTime advances only when the
                // reminder runs.
                diffMinutes = diff / (60 * 1000) % 60;
                if (spobj==null){
                    spobj=new SharedPreferencesObj(context);
                }
                // FutureJObs runs about once a minute while the RemoveReminder preference is true.
                if (diffMinutes >= 1) {
                    if (spobj.GetSPTRUE(SharedPreferencesObj.RemoveReminder)) {

                        prevTime = currentTime;
                        FutureJObs();

                    }
                }

                // ~~ Set break time
                if (sp == null) {
                    sp = PreferenceManager
                            .getDefaultSharedPreferences(context);
                }
                // Break checks run while menustatus, with spaces removed, is "4" and no break
                // logout is pending.
                if (sp.getString("menustatus", "").replace(" ", "").equals(
                        "4")) {

                    if (!logout) {
                        AddBreakLog();

                    }

                }
                // ~~Set break time Ends
                if (jobid_m == 0) {
                    if (sp == null) {
                        sp = PreferenceManager
                                .getDefaultSharedPreferences(context);
                    }
                    // Shift checks run only with no current job and with Shift_Logout set by the
                    // settings reply. They use their own timer, shiftprevTime, which advances when
                    // ShiftJObs runs, so they run about once a minute.
                    if (sp.getBoolean("Shift_Logout", false)) {
                        diff = currentTime.getTime() - shiftprevTime.getTime();
                        diffMinutes = diff / (60 * 1000) % 60;

                        if (diffMinutes >= 1) {

                            shiftprevTime=currentTime;

                            ShiftJObs();

                        }
                    }

                }

                // ~~ SHIFT LOGIN ACCESS END

            }
        } catch (Exception e) {
            CommonObjects.ConnectionCounter++;
            e.printStackTrace();

        }

        // This runs after the try, so a failed pass still queues the next one. Removing first
        // keeps at most one run queued. Below API 21 nothing is queued here, and a pass runs when
        // onStartCommand is called.
        if (Build.VERSION.SDK_INT >= 21) {
            threesecHandler.removeCallbacks(ThreesecTask);
            threesecHandler.postDelayed(ThreesecTask, 4000);
        }

    }


    /**
     * Opens NewMessage with the given text and isSetting true, using the context that is passed
     * in. The settings branch calls it for its notice.
     */
    private static void showCustomPopupMenu(String msg,Context context) {
        try {
            Intent intent_new = new Intent("intent.my.action");
            intent_new.putExtra("msg", msg);
            intent_new.putExtra("isSetting", true);
            intent_new.setComponent(new ComponentName(context, NewMessage.class.getName()));
            intent_new.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_new);

        }catch (Exception ex){
            try {
                ex.getStackTrace();
            }catch (Exception exe){
                exe.printStackTrace();
            }
        }
    }

    public Object getAgentfees() {
        return agentfees;
    }
}
