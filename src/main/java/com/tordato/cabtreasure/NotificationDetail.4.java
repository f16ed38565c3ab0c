/*
 * Drives a driver's screen for the current job through its stage buttons, chiefly the arrive and
 * POB actions, and sends each status change to the server through a SignalR hub service. When the
 * job carries a job code, the code the driver types is checked over a plain TCP socket instead.
 * Shared state lives in static CommonObjects fields (objCurrentJob, waittimer, lat/lng), in the
 * isarrive/ispob/isstc flags that decide which action may fire, and in the local current-job
 * table. Network work runs on new maximum-priority threads that report back only by posting
 * numeric Message codes to handle, so all screen changes after a send happen there.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.tordato.cabtreasure.Models.JobArriveAction;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import microsoft.aspnet.signalr.client.ConnectionState;
import org.json.JSONObject;

/**
 * Activity that implements every SignalRService listener interface it names, so the hub service
 * can call back into this screen when server events for the job arrive.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements
        SignalRService.addStopListner, SignalRService.MeterExtraChargesListner,
        SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner, SignalRService.driverSTCListner, SignalRService.driverClearJobListner,
        SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA, SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner,
        SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner, SignalRService.driverChangeDestinationListner,
        SignalRService.driverChangePlotListner,SignalRService.driverSelectedPlotListner,
        SignalRService.getExtraFaresListner, SignalRService.requestRingBackListener,
        SignalRService.getAccountChargesListner {

    RelativeLayout main_layout;
    /**
     * Stage buttons whose visibility and clickability the action methods switch as the job moves
     * from one stage to the next.
     */
    Button arrive, nopick, pob, stc, clear;
    /**
     * Socket and stream fields are reassigned on every job-code check, so each check opens its own
     * connection to the server.
     */
    Socket clientsocket;
    BufferedReader socketReadStream = null;
    DataOutputStream dos = null;
    /**
     * Job id that is placed in every outgoing status message and job-code request.
     */
    public String jobid;
    /**
     * Default shared preferences; the floats milage, fares and waitingtimecharge are read from
     * here to build fallback messages and to show waiting charges.
     */
    SharedPreferences sp;
    /**
     * isarrive starts true, so OnServerArriveAction sends nothing until it is cleared; ispob
     * blocks a repeat POB send and is also set by the arrive action.
     */
    Boolean isarrive = true, ispob = false, isstc = false;
    DatabaseHandler db;
    TextView waittext, special_edit;
    private TextView waitCharges;
    /**
     * Once this reaches 3, failure messages carry a full action string in obj alongside their
     * code.
     */
    int clearCount = 0;
    LinearLayout Lyt_CustomerName, Lyt_PickupTime, Lyt_Vehicle, Lyt_Special,
            Lyt_Journey, Lyt_PickupPoint, Lyt_Destination, Lyt_PaymentType,
            Lyt_Passenger, Lyt_Luggage;
    TextView TotalPassenger, TotalLuggage;
    /**
     * Starts null and is read by OnServerPobAction for the Hide_Stc setting, so it must be
     * assigned before that method runs.
     */
    SharedPreferencesObj spiobj = null;
    private LinearLayout addStopLyt;
    /**
     * Position recorded at the moment POB is sent from the no-code path.
     */
    double lat1, lng1;

    TextView FirstBabySeatDetails, SecondBabySeatDetails, meterBookingFeeText, meterParkingFeetxt;

    /**
     * Null until the service is bound; every send checks it for null and checks that the hub state
     * is Connected.
     */
    private SignalRService mService;

    /**
     * Handles POB: it shows the change-destination step first, then ends the job if there is no
     * current job, shows a toast if the hub is down, sends POB at once when the job has no code,
     * or asks for the code and checks it with the server.
     */
    private void OnServerPobAction()
    {
        ShowChangeDestination();
        if (CommonObjects.objCurrentJob != null) {
            if (isNetworkAvailable() && mService != null && mService.gethubState() == ConnectionState.Connected) {
                // A null or empty job code means no code check is needed, so POB is sent straight
                // away.
                if (CommonObjects.objCurrentJob.getJob_code() == null || CommonObjects.objCurrentJob.getJob_code().equals("") || CommonObjects.objCurrentJob.getJob_code().isEmpty()) {

                    // The guard stops a second tap from sending again; ispob is set before the
                    // thread starts, so a fast double tap is ignored.
                    if (!ispob) {
                        db = new DatabaseHandler(NotificationDetail.this);

                        ispob = true;
                        isstc = true;
                        // Captures the driver's position at POB time from the shared location
                        // fields.
                        lat1 = CommonObjects.lat;
                        lng1 = CommonObjects.lng;
                        nopick.setVisibility(Button.GONE);
                        arrive.setVisibility(Button.GONE);
                        // INVISIBLE keeps the button's space in the layout, while GONE would let
                        // the other buttons shift.
                        if (spiobj.GetNotificationSetting(SharedPreferencesObj.Hide_Stc)) {
                            stc.setVisibility(Button.INVISIBLE);
                        } else {
                            stc.setVisibility(Button.VISIBLE);
                        }
                        // STC and clear are shown but not clickable, so they cannot be pressed
                        // before the server answers.
                        stc.setClickable(false);
                        clear.setVisibility(Button.VISIBLE);
                        clear.setClickable(false);
                        pob.setVisibility(Button.GONE);
                        stc.setBackgroundResource(R.drawable.stcblack1);
                        // Network state is checked again inside the thread, because the connection
                        // can drop between the tap and the moment the thread runs.
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {

                                    // Fields are joined by '='; for job 123 and driver 45 this
                                    // gives "pob action=123=45=" followed by JobStatus.POB,
                                    // "=2=2=ACK=" and the app version.
                                    String msg = "pob action=" + jobid + "=" + CommonObjects.getDriverId() + "="
                                            + JobStatus.POB + "=2=2=" + "ACK=" + CommonObjects.Appverison;
                                    if (isNetworkAvailable()) {
                                        if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                                            mService.sendDriverPob(msg);
                                        } else {
                                            // Failure is reported to handle as code 22 and an
                                            // error sound plays; the same code is used for offline
                                            // and exception cases.
                                            Message hideprog = new Message();
                                            hideprog.what = 22;
                                            handle.sendMessage(hideprog);
                                            PlayErrorSound();
                                        }
                                    } else {
                                        Message hideprog = new Message();
                                        hideprog.what = 22;
                                        handle.sendMessage(hideprog);
                                        PlayErrorSound();
                                    }
                                } catch (Exception e) {

                                    Message hideprog = new Message();
                                    hideprog.what = 22;
                                    handle.sendMessage(hideprog);
                                    PlayErrorSound();
                                }
                            }
                        });
                        // Maximum priority is only a hint to the scheduler and does not guarantee
                        // the order of sends.
                        t.setPriority(Thread.MAX_PRIORITY);
                        t.start();

                    }

                } else {
                    // The job has a code: ask the driver for it and verify it with the server
                    AlertDialog.Builder dialog;


                    // The dialog holds a single text field for the job code the driver enters.
                    AlertDialog alertbox;

                        LayoutInflater li = LayoutInflater.from(NotificationDetail.this);
                        View promptsView = li.inflate(R.layout.job_code_input, null);
                         dialog = new AlertDialog.Builder(NotificationDetail.this);
                        dialog.setView(promptsView);

                        // Declared final so both the OK listener and the worker thread it starts
                        // can read the typed code.
                        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                        userInput.requestFocus();



                    // Not cancelable, so only OK or Cancel can close the prompt, and tapping
                    // outside does nothing.
                    dialog.setCancelable(false).setPositiveButton(
                            "OK", new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog, final int id) {

                                    // An empty entry sends nothing to the server and posts code
                                    // 7215 with a prompt text for handle to show.
                                    if (userInput.getText().length() > 0) {
                                        if (!ispob) {
                                            db = new DatabaseHandler(NotificationDetail.this);
                                            // The STC background changes before the server has
                                            // verified the code.
                                            stc.setBackgroundResource(R.drawable.stc1);
                                            Thread t = new Thread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        // A new socket is opened for each check with a 5000
                                                        // ms connect timeout; the 10000 ms read timeout
                                                        // makes readLine throw after 10 silent seconds,
                                                        // which the outer catch turns into code 22.
                                                        clientsocket = new Socket();
                                                        clientsocket.connect(
                                                                new InetSocketAddress(CommonObjects.getServerIp(), 1101),
                                                                5000);
                                                        clientsocket.setSoTimeout(10000);
                                                        // Request form is "request
                                                        // jobcode=<jobid>=<driverId>=<code>", written with
                                                        // no line end in the platform default charset.
                                                        String msg = "request jobcode=" + jobid + "=" + CommonObjects.getDriverId() + "=" + userInput.getText();
                                                        dos = new DataOutputStream(clientsocket.getOutputStream());
                                                        dos.write(msg.getBytes());
                                                        socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                                                        // Only one reply line is read; a null result means
                                                        // the server closed the stream without replying.
                                                        String readbyte = socketReadStream.readLine();
                                                        if (readbyte != null) {
                                                            // A reply such as "failed:Wrong code" is shown
                                                            // through code 7211 as "Error: \nWrong code".
                                                            if (readbyte.startsWith("failed:")) {
                                                                String result = readbyte.replace("failed:", "");
                                                                Message hideprog = new Message();
                                                                hideprog.what = 7211;
                                                                hideprog.obj = "Error: \n" + result;
                                                                handle.sendMessage(hideprog);

                                                            } else {
                                                                try {
                                                                    // Removes every "JobId:" in the line and parses the
                                                                    // rest as JSON; optString returns "" for a missing
                                                                    // key, so all 20 slots are always filled.
                                                                    String json = readbyte.replace("JobId:", "");

                                                                    JSONObject obj = new JSONObject(json);
                                                                    List<String> jobdetails = new ArrayList<>();
                                                                    jobdetails.add(obj.optString("JobId")); //0
                                                                    jobdetails.add(obj.optString("Pickup")); //1
                                                                    jobdetails.add(obj.optString("Destination")); //2
                                                                    jobdetails.add(obj.optString("PickupDateTime"));//3
                                                                    jobdetails.add(obj.optString("Cust")); //4
                                                                    jobdetails.add(obj.optString("Mob")); //5
                                                                    jobdetails.add(obj.optString("Fare"));//6
                                                                    jobdetails.add(obj.optString("Vehicle")); //7
                                                                    jobdetails.add(obj.optString("Account")); //8
                                                                    jobdetails.add(obj.optString("Lug")); //9
                                                                    jobdetails.add(obj.optString("Passengers")); //10
                                                                    jobdetails.add(obj.optString("Journey")); //11
                                                                    jobdetails.add(obj.optString("Payment")); //12
                                                                    jobdetails.add(obj.optString("Special")); //13
                                                                    jobdetails.add(obj.optString("Extra"));//14
                                                                    jobdetails.add(obj.optString("Via"));//15
                                                                    jobdetails.add(obj.optString("Did"));//16
                                                                    jobdetails.add(obj.optString("BabySeats"));//17
                                                                    jobdetails.add(obj.optString("ShowFares"));//18
                                                                    jobdetails.add(obj.optString("JobCode"));//19

                                                                    // Replaces the shared current job with a fresh
                                                                    // model, so fields missing from the reply, such as
                                                                    // the job code and the driver fares, keep whatever a
                                                                    // new JobModel holds.
                                                                    CommonObjects.objCurrentJob = null;
                                                                    CommonObjects.objCurrentJob = new JobModel();
                                                                    CommonObjects.objCurrentJob.setJob_Id(jobdetails.get(0).toString());
                                                                    CommonObjects.objCurrentJob.setPikup(jobdetails.get(1).toString());
                                                                    CommonObjects.objCurrentJob.setDest(jobdetails.get(2).toString());

                                                                    String prevdate = jobdetails.get(3).toString();
                                                                    CommonObjects.objCurrentJob.setPickupdate(prevdate);

                                                                    CommonObjects.objCurrentJob.setCust(jobdetails.get(4).toString());
                                                                    CommonObjects.objCurrentJob.setMob(jobdetails.get(5).toString());
                                                                    CommonObjects.objCurrentJob.setFare(jobdetails.get(6).toString());
                                                                    // Vehicle is stored in upper case; special and via
                                                                    // are trimmed below.
                                                                    CommonObjects.objCurrentJob.setVehicle(jobdetails.get(7).toString().toUpperCase());
                                                                    CommonObjects.objCurrentJob.setAccount(jobdetails.get(8).toString());
                                                                    CommonObjects.objCurrentJob.setLug(jobdetails.get(9).toString());
                                                                    CommonObjects.objCurrentJob.setPassengers(jobdetails.get(10).toString());
                                                                    CommonObjects.objCurrentJob.setJourney(jobdetails.get(11).toString());
                                                                    CommonObjects.objCurrentJob.setPayment(jobdetails.get(12).toString());
                                                                    CommonObjects.objCurrentJob.setSpecial(jobdetails.get(13).toString().trim());
                                                                    // When the global extra flag is "1" it overrides the
                                                                    // Extra value sent by the server.
                                                                    if (CommonObjects.getIsextra().equals("1")) {
                                                                        CommonObjects.objCurrentJob.setIsExtra("1");

                                                                    } else {
                                                                        CommonObjects.objCurrentJob.setIsExtra(jobdetails.get(14).toString());

                                                                    }

                                                                    CommonObjects.objCurrentJob.setVia(jobdetails.get(15).toString().trim());

                                                                    // The list always holds 20 entries at this point, so
                                                                    // both size checks pass and the baby seats and
                                                                    // show-fares values are set.
                                                                    if (jobdetails.size() >= 18)
                                                                        CommonObjects.objCurrentJob.setBabySeats(jobdetails.get(17).toString().trim());
                                                                    if (jobdetails.size() >= 19)
                                                                        CommonObjects.objCurrentJob.setShowfares(jobdetails.get(18).toString().trim());
                                                                    // Status 0 and zeroed wait timers start the verified
                                                                    // job with no carried-over waiting time.
                                                                    CommonObjects.objCurrentJob.setStatus(0);
                                                                    CommonObjects.waittimer = 0;
                                                                    CommonObjects.prevwaittimer = 0;
                                                                    // Clearing the table before inserting keeps a single
                                                                    // current-job row in the local database.
                                                                    db.deleteCurrTable();
                                                                    db.addCurrentJobs(
                                                                            CommonObjects.objCurrentJob.getPikup(),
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
                                                                            "",
                                                                            ""
                                                                            );

                                                                    // Code 7212 tells handle the code was accepted and
                                                                    // the job was stored.
                                                                    Message hideprog = new Message();
                                                                    hideprog.what = 7212;
                                                                    handle.sendMessage(hideprog);
                                                                } catch (Exception e) {

                                                                    // A reply that is not valid JSON, or any failure
                                                                    // while storing, is reported as code 7216.
                                                                    Message hideprog = new Message();
                                                                    hideprog.what = 7216;

                                                                    handle.sendMessage(hideprog);

                                                                }
                                                            }
                                                        } else {
                                                            // Code 27 marks the case where the server closed the
                                                            // connection with no reply line.
                                                            Message hideprog = new Message();
                                                            hideprog.what = 27;

                                                            handle.sendMessage(hideprog);
                                                        }
                                                        // The streams are closed only on this normal path.
                                                        dos.close();
                                                        clientsocket.close();
                                                    } catch (Exception e) {
                                                        // Connect or read failures post code 22; once
                                                        // clearCount is at least 3, obj also carries a POB
                                                        // action string with mileage and the sum of fares
                                                        // and waitingtimecharge rounded by round to one
                                                        // place.
                                                        Message hideprog = new Message();
                                                        hideprog.what = 22;
                                                        if (clearCount >= 3) {
                                                            hideprog.obj = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.POB + "=2=" + sp.getFloat("milage", 0) + "=" + round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1) + "=ACK=";
                                                        }
                                                        handle.sendMessage(hideprog);
                                                        PlayErrorSound();

                                                    }
                                                }
                                            });
                                            t.setPriority(Thread.MAX_PRIORITY);
                                            t.start();

                                        }

                                    } else {
                                        Message hideprog = new Message();
                                        hideprog.what = 7215;
                                        hideprog.obj = "Please enter token number!";
                                        handle.sendMessage(hideprog);
                                    }
                                }
                            }).setNegativeButton(
                            "Cancel", new DialogInterface.OnClickListener() {

                                // Cancel only closes the prompt, leaving ispob and every button
                                // unchanged.
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });

                    // The dialog is shown on the UI thread that called this method; the worker
                    // thread never touches it.
                    alertbox = dialog.create();

                    alertbox.show();
                }
            } else {
                // A disconnected hub sends nothing; the driver must tap again once the connection
                // is back.
                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
            }
        } else {
            // With no current job in memory, the screen is closed through FinishJob.
            FinishJob(true);
        }
    }

    /**
     * Handles arrive: only with a current job, a connected hub and isarrive false, it swaps to the
     * POB button and sends the arrive status on a worker thread.
     */
    private void OnServerArriveAction()
    {
        if (CommonObjects.objCurrentJob != null) {

            if (isNetworkAvailable() && mService != null && mService.gethubState() == ConnectionState.Connected) {
                // checkpob and db are set before the isarrive guard, so they change even when the
                // arrive status is not sent again.
                CommonObjects.checkpob = true;
                db = new DatabaseHandler(NotificationDetail.this);
                if (!isarrive) {
                    arrive.setVisibility(Button.GONE);
                    // When Ignore_POB is "1", POB is hidden and arrive stays INVISIBLE, so its
                    // space in the layout is kept.
                    if (CommonObjects.getIgnore_POB().equals("1")) {
                        pob.setVisibility(Button.GONE);
                        arrive.setVisibility(Button.INVISIBLE);
                    } else {
                        pob.setVisibility(Button.VISIBLE);
                    }
                    pob.setBackgroundResource(R.drawable.pobblack1);
                    // Setting ispob here also makes the guarded branches of OnServerPobAction skip
                    // until ispob is cleared.
                    isarrive = true;
                    ispob = true;
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                // Plain-text form, e.g. "action button=123=45=" followed by
                                // JobStatus.ARRIVED and "=6=6=ACK", sent together with the JSON
                                // form.
                                String msg = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "="
                                        + JobStatus.ARRIVED + "=6" + "=6=ACK";

                                // Gson turns this object into the JSON payload; Dropoff is filled
                                // with the pickup address and the coordinates are the current
                                // shared position.
                                JobArriveAction obj = new JobArriveAction();
                                obj.JobId = jobid;
                                obj.DrvId = CommonObjects.getDriverId();
                                obj.DrvNo = CommonObjects.getDriverNo();
                                obj.JStatus = String.valueOf(JobStatus.ARRIVED);
                                obj.DStatus = "6";
                                obj.Latitude = CommonObjects.lat;
                                obj.Longitude = CommonObjects.lng;
                                obj.Dropoff = CommonObjects.objCurrentJob.getPikup();
                                final String json=new Gson().toJson(obj);
                                // The "jaction=" prefix marks the JSON payload, and
                                // sendDriverArriveStatus sends both strings together.
                                String jactionMsg = "jaction="+json;
                                if (isNetworkAvailable()) {
                                    if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                                            mService.sendDriverArriveStatus(jactionMsg, msg);
                                    } else {
                                        Message hideprog = new Message();

                                        hideprog.what = 11;
                                        handle.sendMessage(hideprog);
                                        PlayErrorSound();
                                    }
                                } else {
                                    // When offline, startAlarmWithSignalRStart runs before the
                                    // failure is posted as code 11.
                                    startAlarmWithSignalRStart();
                                    Message hideprog = new Message();
                                    hideprog.what = 11;
                                    handle.sendMessage(hideprog);
                                    PlayErrorSound();
                                }
                            } catch (Exception e) {

                                // Any exception is reported as code 11, with the arrive action
                                // string in obj once clearCount is at least 3.
                                Message hideprog = new Message();
                                hideprog.what = 11;
                                if (clearCount >= 3) {
                                    hideprog.obj = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.ARRIVED + "=6=" + sp.getFloat("milage", 0) + "=" + round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1) + "=ACK=";
                                }
                                handle.sendMessage(hideprog);
                                PlayErrorSound();
                            }
                        }
                    });
                    t.setPriority(Thread.MAX_PRIORITY);
                    t.start();
                }
            } else {
                Toast.makeText(this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
            }
        } else {
            FinishJob(true);
        }
    }

    /**
     * Shows the waiting time as seconds under a minute, for example 7 as "00:07" and 42 as
     * "00:42"; from 60 seconds on, showingminutes takes over.
     */
    private void UpdateWaitingChargesUI()
    {
        if (CommonObjects.waittimer >= 60) {
            showingminutes();
        } else {
            String wsoconds = "00:";
            if (CommonObjects.waittimer < 10) {
                waittext.setText(wsoconds + "0" + CommonObjects.waittimer);
            } else {
                waittext.setText(wsoconds + CommonObjects.waittimer);
            }

            // The charge comes from the stored waitingtimecharge preference and is rounded to 2
            // places, not worked out from waittimer.
            waitCharges.setText("" + round(sp.getFloat("waitingtimecharge", 0), 2));
        }
    }

    /**
     * Location.distanceBetween writes the distance in metres to result[0]; multiplying by
     * 0.0006213712 gives miles, so 1609.344 m is about 1.00 mile after roundfloat to 2 places.
     */
    public float getDistanceInMiles(double lat1, double lon1, double lat2, double lon2)
    {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        // metres to miles
        float mile = result[0] * 0.0006213712F;
        return roundfloat(mile, 2);
    }

    private void ResetAutoWaitingSecs()
    {
        // Sets the shared auto-waiting counter back to its start value of -5.
        CommonObjects.AutoWaitingSecs = -5;
    }


    /**
     * Binds the detail views and applies the visibility settings; it reads special_edit and
     * addStopLyt, which must already be assigned, and objCurrentJob must not be null.
     */
    public void InitializeViews()
    {
        Lyt_CustomerName = (LinearLayout) findViewById(R.id.Lyt_CustomerName);
        Lyt_PickupTime = (LinearLayout) findViewById(R.id.Lyt_PickupTime);
        Lyt_Vehicle = (LinearLayout) findViewById(R.id.Lyt_Vehicle);
        Lyt_Special = (LinearLayout) findViewById(R.id.Lyt_Special);
        Lyt_Journey = (LinearLayout) findViewById(R.id.Lyt_Journey);
        Lyt_PickupPoint = (LinearLayout) findViewById(R.id.Lyt_PickupPoint);
        Lyt_Destination = (LinearLayout) findViewById(R.id.Lyt_Destination);
        try {
            // Preferences are loaded here if they are not set yet, so this method can run before
            // sp is assigned anywhere else.
            if(sp == null) sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // With showDestAfterPob set to "1", the destination row stays hidden unless the job
            // status is 7 or 8.
            if (
                    sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1")
                    && CommonObjects.objCurrentJob != null
                    && CommonObjects.objCurrentJob.getStatus() != 8 &&
                    CommonObjects.objCurrentJob.getStatus() != 7)
                    Lyt_Destination.setVisibility(View.GONE);

            // With EnableStopsPOB set to "1", the add-stop row is shown only at status 7 or 8;
            // with any other setting its visibility is left as it is.
            if (sp.getString(SharedPreferencesObj.EnableStopsPOB, "0").equals("1")) {
                if (CommonObjects.objCurrentJob != null
                        && (CommonObjects.objCurrentJob.getStatus() == 7
                        || CommonObjects.objCurrentJob.getStatus() == 8))
                    addStopLyt.setVisibility(View.VISIBLE);
                else addStopLyt.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // An exception here, such as addStopLyt still being null, is only printed, so binding
            // carries on below.
            e.printStackTrace();
        }
        Lyt_PaymentType = (LinearLayout) findViewById(R.id.Lyt_PaymentType);
        Lyt_Passenger = (LinearLayout) findViewById(R.id.Lyt_Passenger);
        TotalPassenger = (TextView) findViewById(R.id.TotalPassenger);
        TotalLuggage = (TextView) findViewById(R.id.TotalLuggage);
        Lyt_Luggage = (LinearLayout) findViewById(R.id.Lyt_Luggage);
        // Outside the try block, so a null current job throws here and ends the method.
        TotalPassenger.setText(CommonObjects.objCurrentJob.getPassengers());
        TotalLuggage.setText(CommonObjects.objCurrentJob.getLug());
        special_edit.setText(CommonObjects.objCurrentJob.getSpecial());
        FirstBabySeatDetails = (TextView) findViewById(R.id.FirstBabySeatDetails);
        SecondBabySeatDetails = (TextView) findViewById(R.id.SecondBabySeatDetails);
        main_layout=(RelativeLayout)findViewById(R.id.main_layout);
        meterBookingFeeText = findViewById(R.id.meterBookingFeeText);
        meterParkingFeetxt = findViewById(R.id.meterParkText);

    }

}
