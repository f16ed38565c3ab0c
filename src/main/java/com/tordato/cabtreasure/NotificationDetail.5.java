/*
 * Runs the driver's screen for the job held in CommonObjects.objCurrentJob. onCreate binds the
 * layout, then sets the visibility of every button from the job status (the values tested are 0,
 * 4, 6, 7 and 8) and from feature flags read through CommonObjects, the default SharedPreferences
 * and SharedPreferencesObj. Many blocks set the same views one after another, so the last block
 * that matches decides what the driver sees, and moving a block changes the result. Click handlers
 * send job actions either through the bound SignalRService hub or through short-lived sockets to
 * the server on port 1101, mostly from background threads. They report failures by posting
 * numbered messages to handle. Fare meter values are kept in preferences, partly under keys built
 * from the job id, and are summed again into the total whenever a screen step changes them.
 */
package com.tordato.cabtreasure;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import com.tordato.cabtreasure.Models.JobArriveAction;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the job the driver is working. Besides building the screen, it implements the
 * SignalRService listener interfaces so the service can report back the results of the actions
 * sent from here. The static fields not_detail and c point at the running instance once onCreate
 * has reached them.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements SignalRService.addStopListner, SignalRService.MeterExtraChargesListner, SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner, SignalRService.driverSTCListner, SignalRService.driverClearJobListner, SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA, SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner, SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner, SignalRService.driverChangeDestinationListner, SignalRService.driverChangePlotListner, SignalRService.driverSelectedPlotListner, SignalRService.getExtraFaresListner, SignalRService.requestRingBackListener, SignalRService.getAccountChargesListner {
    /**
     * Assigned to this instance inside onCreate, after the navigation buttons are chosen. If an
     * earlier step in the same try block throws, it keeps whatever it held before.
     */
    public static NotificationDetail not_detail;
    public String via;
    /**
     * jobid is copied from the current job near the end of the main setup. It is the id placed in
     * the socket and hub payloads that the click handlers build, and it is still null if setup
     * stopped before that point.
     */
    public String jobid, dest, cust, pikup, pickupdate;
    /**
     * Filled by parsing the job's pickup date with the pattern dd/MM/yyyy HH:mm. It stays null
     * when there is no current job or the text does not match, because the parse exception is only
     * printed.
     */
    Calendar pickupdatetime;
    /**
     * Set from the current job id early in the main setup, before jobid, so it is present even
     * when later setup steps throw.
     */
    public String mjobid;
    /**
     * Static context set to this activity as the first step after the layout is inflated, before
     * any view is looked up.
     */
    static Context c;
    /**
     * IsExtra starts as "0" and is replaced by the job's own extra flag during setup.
     */
    public String special, IsExtra = "0";
    RelativeLayout main_layout;
    Calendar previous;
    AlertDialog alertD;
    TextView tvTransactionId;
    TextView cust_edit, special_edit;
    TextView fare_edit, Tv_Journetype;
    TextView account_edit;
    TextView journey_edit;
    TextView via_edit;
    TextView pickupdate_edit;
    EditText etNumbPassengers;
    TextView pikup_det, milestext, mileshead, faretext, farehead;
    TextView dest_det;
    TextView custlabel, accountlabel, pickuptimelabel, pickuplabel, destlabel, custnolabel, vehiclelabel, vialabel, waittext, totaltext, accwaittimtext, acctotaltext;
    TextView farelabel;
    private TextView totalHead;
    private Button addStops, flighttracker, callcustomer, showStops, ringback;
    Button pob, pob2, viewpick, viewdest, butnPaymenttype, clear, accept, arrive, btn_ConnectPay, b_waiting, b_move, stc, moreinfo, navigate, btnplots, navigate2, noshow, noshow2, nopick, sendmsg, btnchangedest;
    Button butnSaveNumbPassengers;
    ImageView b_menu, b_Panic, b_Clam, extrasDetail, b_Plot;
    ImageView inc_val;
    LinearLayout accrow, MeterExtraLyt, Lyt_JobFare, faremilesbtn;
    LinearLayout ignorepob;
    LinearLayout detailView, extrasLyt, viaDetail;
    private CardView editExtraLyt;
    TextView txtMob;
    TextView vehtext, ExtraText;
    ImageView down, up, back;
    List<String> destlist, pickuplist;
    float speed1;
    double lat1, lng1;
    LinearLayout lytaccountwaiting, lyt_Via;
    Handler mHandler;
    View parkline, bookingfeeline, waitline;
    TextView destinatonplots, pickpplots;
    TextView journey_head, special_head;
    /**
     * Whether this device uses the fare meter. It comes from the "keyHasFareMeter" preference and,
     * when that is missing, defaults to true exactly when CommonObjects.getFaresmiles() returns
     * "1". The meter panel is shown only when this and faresmiles "1" are both true.
     */
    private boolean hasFareMeter;
    private TextView waitCharges;
    LinearLayout third, meterWChargesLyt, meterParkingLyt, meterBookingFeeLyt;
    TextView Tv_Paymenttype;
    LinearLayout WaitingChargesLayout;
    private LinearLayout lyt_Last2;
    private LinearLayout lyt_Last3;
    private LinearLayout addStopLyt;
    LinearLayout lyt_numbPassengers;
    LinearLayout Lyt_Special;
    LinearLayout Lyt_CustomerCellNumber;
    LinearLayout xtrabuttonlay;
    ArrayList<HashMap<String, String>> jobdetailList;
    /**
     * Holds the last destination typed in the change destination dialog, upper-cased and trimmed.
     * The array reference is final while its single slot is written by the dialog's OK listener.
     */
    final String[] destinationAddress = {""};
    /**
     * These strings hold the parts of the pickup and the destination split on "<<<": the area is
     * the text before the marker and the plot is the text after it. When there is no marker, the
     * whole string becomes the area and the plot stays empty. The other Updte strings are copies
     * of the job's customer, time, mobile and fare taken during setup.
     */
    public String Updatepickuplot = "", Updatepickuparea = "", plotUpdtedest = "", areaUpdtedest = "", CustUpdtename = "", TimeUpdte = "", MobNoUpdte = "", FareUpdtemsg = "";
    /**
     * Gate flags for the action buttons: each handler acts only while its own flag is false and
     * then sets it, so a second tap does not send the action again. isarrive starts true and is
     * cleared only when the job status is 4, so that is the only case in which the arrive button
     * sends anything. The POB handlers set ispob and isstc, arrive sets ispob, and STC sets isstc
     * and isclear.
     */
    Boolean isarrive = true, ispob = false, isstc = false, isclear = false, isaccountjob = false;
    /**
     * Socket state shared by every background socket request started here (passenger count, job
     * code, panic and calm). Each request assigns a new Socket, stream and reader to these fields
     * before using them.
     */
    BufferedReader socketReadStream = null;
    int tempPassengers = 0;
    Socket clientsocket;
    DataOutputStream dos = null;
    /**
     * Written to preferences under "isfarecheck" when the meter panel is visible at status 7 or 8,
     * then read back to choose between the meter layout and the plain navigate layout.
     */
    private boolean isfarecheck = true;
    SharedPreferences sp;
    /**
     * Miles rounding step read from "keyRoundCalculation"; it is 0.5 when the preference is
     * missing.
     */
    private float mRoundCalculationMiles;
    DatabaseHandler db;
    String showfares;
    /**
     * Once this reaches 3, the arrive and POB failure handlers attach a fallback action string to
     * the message they post. Below 3, the posted message carries no object.
     */
    int clearCount = 0;
    /**
     * Meter type read from the "keyMeterType" preference; it is 0 when unset.
     */
    private int meterType=0;
    GlobalClass globalVariable = null;
    private SignalRService mService;
    SharedPreferencesObj spiobj = null;
    private String flightArr;
    /**
     * Error sound player created from R.raw.error during setup.
     */
    MediaPlayer mplay;

    DriverPDASettings driverPDASettings;
    /**
     * Builds the whole screen in one pass: it binds views, chooses visibility from the job status
     * and the flags, fills the job text and registers every listener. Most of the work sits in one
     * try block, so an exception skips the rest of that setup and shows a toast. The last few
     * blocks have their own try blocks and still run. Many steps read CommonObjects.objCurrentJob
     * without a null check, so a current job must exist when this runs.
     */
    @SuppressLint("SimpleDateFormat")
    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.currentjob);
        NotificationDetail.c = this;
        // Keeps the speed known when the screen is created. Being a primitive copy, it does not
        // follow later changes to CommonObjects.speed.
        this.speed1 = CommonObjects.speed;
        try {
            // Listens for "serviceResponse" broadcasts through checkService. If registering fails,
            // the error is ignored and the screen still builds.
            registerReceiver(checkService, new IntentFilter("serviceResponse"));
        } catch (Exception ex) {
        }
        editExtraLyt=findViewById(R.id.editExtraLyt);
        // Cleared on every creation. Because of this, the first clear tap on an account job always
        // asks the server for account charges before any of the manual fare or plain clear paths
        // can run.
        CommonObjects.AccountChargesToBeUpdatedOnServer = false;
        this.globalVariable = (GlobalClass) this.getApplication();

        meterWChargesLyt = (LinearLayout) findViewById(R.id.meterWChargesLyt);
        meterParkingLyt = (LinearLayout) findViewById(R.id.meterParkingLyt);
        meterBookingFeeLyt = (LinearLayout) findViewById(R.id.meterBookingFeeLyt);
        // The default preferences hold the meter values read below, such as "fares", "milage",
        // "waitingtimecharge" and "prevwaittimer", plus keys that start with the job id.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        detailView = (LinearLayout) findViewById(R.id.detailView);
        extrasLyt = (LinearLayout) findViewById(R.id.extrasLyt);
        hasFareMeter = sp.getBoolean("keyHasFareMeter", CommonObjects.getFaresmiles().equals("1") ? true : false);
        meterType = sp.getInt("keyMeterType", 0);
        this.mRoundCalculationMiles = (float) sp.getFloat("keyRoundCalculation", 0.5F);
        //driver PDA Settings
        driverPDASettings = new DriverPDASettings();

        // Wraps the same preferences with helper getters such as GetSPFALSE,
        // GetNotificationSetting and getFloatValue, which the flag checks and the meter extras
        // total use.
        spiobj = new SharedPreferencesObj(NotificationDetail.this);
        WaitingChargesLayout = (LinearLayout) findViewById(R.id.WaitingLayout);
        parkline = (View) findViewById(R.id.park_line);
        bookingfeeline = (View) findViewById(R.id.bookingfee_line);
        waitCharges = (TextView) findViewById(R.id.meterWChargesText);
        try {
            db = new DatabaseHandler(this);
            // Runs before any view setup reads the current job, and again after the flag checks,
            // so both groups of readers see a job whenever the helper can supply one.
            ReInitializeCurrentObjIfNull();
            waitline = (View) findViewById(R.id.waittime_line);
            b_waiting = (Button) findViewById(R.id.b_waiting);
            b_move = (Button) findViewById(R.id.b_move);
            noshow = (Button) findViewById(R.id.noshow);
            noshow2 = (Button) findViewById(R.id.noshow2);
            ringback = (Button) findViewById(R.id.b_ringback);
            Tv_Paymenttype = (TextView) this.findViewById(R.id.Tv_Paymenttype);
            tvTransactionId = (TextView) this.findViewById(R.id.tvTransactionId);
            butnPaymenttype = (Button) this.findViewById(R.id.Paymenttype);
            addStops = (Button) findViewById(R.id.addStops);
            // Sends the add stop request straight from the click, on the UI thread. The progress
            // dialog opens only when the hub is connected, so a failure never leaves one showing.
            addStops.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Payload fields are joined by "=", with the position last as "lat,lng". For
                    // example, driver 12, job 345 and position 51.5,-0.12 give "add
                    // stops=12=345=51.5,-0.12".
                    String addStopsArg = "add stops=" + CommonObjects.getDriverId() + "=" + CommonObjects.objCurrentJob.getJob_Id() + "=" + CommonObjects.lat + "," + CommonObjects.lng;
                    // Follows the failure pattern used across this screen. Offline, it restarts
                    // the alarm with SignalR start and posts 27 without a sound. With a missing
                    // service or a hub that is not connected, it posts 27 and plays the error
                    // sound.
                    if (isNetworkAvailable()) {
                        if (mService != null) {
                            if (mService.gethubState() == ConnectionState.Connected) {
                                CommonObjects.showProgress(NotificationDetail.this, "Adding Stop...");
                                mService.requestAddStops(addStopsArg);
                            } else {
                                Message msg = new Message();
                                msg.what = 27;
                                handle.sendMessage(msg);
                                PlayErrorSound();
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 27;
                            handle.sendMessage(msg);
                            PlayErrorSound();
                        }
                    } else {
                        startAlarmWithSignalRStart();
                        Message msg = new Message();
                        msg.what = 27;
                        handle.sendMessage(msg);
                    }
                }
            });
            showStops = (Button) findViewById(R.id.showStops);
            btnplots = (Button) this.findViewById(R.id.butnplots);
            btnchangedest = (Button) this.findViewById(R.id.btnchangedest);
            faremilesbtn = (LinearLayout) findViewById(R.id.FareMeterButtons);
            addStopLyt = (LinearLayout) findViewById(R.id.addStopLyt);
            b_Panic = (ImageView) this.findViewById(R.id.b_pnic);
            b_Clam = (ImageView) this.findViewById(R.id.b_clam);
            b_menu = (ImageView) this.findViewById(R.id.b_menu);

            viewpick = (Button) this.findViewById(R.id.viewpick);
            viewdest = (Button) this.findViewById(R.id.viewdest);
            arrive = (Button) this.findViewById(R.id.b_arrive);
            pob = (Button) this.findViewById(R.id.b_pob);
            clear = (Button) this.findViewById(R.id.b_clear);
            accept = (Button) this.findViewById(R.id.butnaccept);
            nopick = (Button) this.findViewById(R.id.b_nopick);
            stc = (Button) this.findViewById(R.id.b_stc);
            inc_val = (ImageView) this.findViewById(R.id.inc_val);
            // The plus icon and the extras total text both open showDialog, so extras can be added
            // from either place.
            inc_val.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
            extrasDetail = findViewById(R.id.detailExtras);
            extrasDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The extras list for a job is a JSON array stored under the job id
                        // followed by "FareMeterExtraValNote", for example
                        // "345FareMeterExtraValNote". A missing key reads as "[]", so a job
                        // without extras gets the toast instead of the dialog.
                        JSONArray array = new JSONArray(sp.getString(CommonObjects.objCurrentJob.getJob_Id() + "FareMeterExtraValNote", "[]"));
                        if (array.length() == 0)
                            Toast.makeText(NotificationDetail.this, "Extra charges not added!", Toast.LENGTH_SHORT).show();
                        else {
                            Extras_dialogue extras_dialogue = new Extras_dialogue(NotificationDetail.this, array);
                            extras_dialogue.setOnDialogClickListener(new Extras_dialogue.DialogClickListener() {
                                @Override
                                public void onDialogClick(float value) {
                                    try {
                                        if (spiobj == null)
                                            return;
                                        // A stored total of 5.0 with a removed value of 2.0 leaves
                                        // 3.0. Any result of zero or less is stored as 0.0 by the
                                        // else branch.
                                        float extraCharges = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal") - value;
                                        if (extraCharges > 0) {
                                            spiobj.setFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal", extraCharges);

                                        } else {
                                            spiobj.setFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal", 0.0F);

                                        }
                                        // If the job's parking text is missing or not a number,
                                        // the parse fails and parking counts as 0 in the total.
                                        float parkingFees = 0;
                                        try {
                                            parkingFees = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                                        } catch (Exception e) {
                                        }
                                        // The total is parking + booking fee
                                        // ("<jobId>_BookingFeesVal") + "fares" +
                                        // "waitingtimecharge" + extras, passed to round with two
                                        // places. For example, 2 + 1.5 + 10.25 + 0.75 + 3 gives
                                        // 17.5.
                                        totaltext.setText("" + round(parkingFees + sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0) + sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0) + extraCharges, 2));
                                        ExtraText.setText("" + round(extraCharges, 2));

                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            extras_dialogue.show();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            navigate = (Button) this.findViewById(R.id.b_navigate);
            navigate2 = (Button) this.findViewById(R.id.b_navigatetwo);
            moreinfo = (Button) this.findViewById(R.id.moreinfo);
            txtMob = (TextView) this.findViewById(R.id.txtMobNo);
            up = (ImageView) this.findViewById(R.id.up);
            down = (ImageView) this.findViewById(R.id.down);
            special_edit = (TextView) this.findViewById(R.id.special);
            special_head = (TextView) this.findViewById(R.id.special_head);
            lyt_Last3 = (LinearLayout) this.findViewById(R.id.lyt_Last3);
            milestext = (TextView) this.findViewById(R.id.milestext);
            mileshead = (TextView) this.findViewById(R.id.mileshead);
            faretext = (TextView) this.findViewById(R.id.farestext);
            farehead = (TextView) this.findViewById(R.id.fareshead);
            Lyt_CustomerCellNumber = (LinearLayout) this.findViewById(R.id.Lyt_CustomerCellNumber);
            sendmsg = (Button) this.findViewById(R.id.b_sendmesg);
            flighttracker = (Button) this.findViewById(R.id.flighttrack);
            vehtext = (TextView) this.findViewById(R.id.txtvehname);
            third = (LinearLayout) findViewById(R.id.third);
            MeterExtraLyt = (LinearLayout) findViewById(R.id.extraLayout);
            ExtraText = (TextView) this.findViewById(R.id.extratext);
            waittext = (TextView) this.findViewById(R.id.waittimtext);
            totaltext = (TextView) this.findViewById(R.id.totaltext);
            accrow = (LinearLayout) this.findViewById(R.id.accountrow);
            pickpplots = (TextView) this.findViewById(R.id.pickuppointplot);
            destinatonplots = (TextView) this.findViewById(R.id.destinationplot);

            back = (ImageView) this.findViewById(R.id.backdetail);
            pikup_det = (TextView) this.findViewById(R.id.pickupdetail);
            dest_det = (TextView) this.findViewById(R.id.Destinationdetail);
            pickupdate_edit = (TextView) this.findViewById(R.id.pikuptime);
            cust_edit = (TextView) this.findViewById(R.id.cus_name);
            fare_edit = (TextView) this.findViewById(R.id.fare_amount);
            account_edit = (TextView) this.findViewById(R.id.acc_id);
            journey_edit = (TextView) this.findViewById(R.id.txtJourney);
            journey_head = (TextView) this.findViewById(R.id.txtjourneyhead);
            via_edit = (TextView) this.findViewById(R.id.ViaDetails);
            lyt_Via = (LinearLayout) this.findViewById(R.id.tblViaHeading);
            viaDetail = (LinearLayout) this.findViewById(R.id.tblViaDetails);

            custlabel = (TextView) this.findViewById(R.id.custlabel);
            custnolabel = (TextView) this.findViewById(R.id.custnolabel);

            accountlabel = (TextView) this.findViewById(R.id.accountslabel);
            pickuptimelabel = (TextView) this.findViewById(R.id.pickuptmelabel);
            vehiclelabel = (TextView) this.findViewById(R.id.txtvehhead);
            pickuplabel = (TextView) this.findViewById(R.id.pickuppointlabel);
            destlabel = (TextView) this.findViewById(R.id.destinationlabel);
            lyt_numbPassengers = (LinearLayout) findViewById(R.id.lyt_numbPassengers);
            etNumbPassengers = (EditText) findViewById(R.id.etNumbPassengers);
            // Tapping the passenger field empties it, so the driver types a fresh count instead of
            // editing the old one.
            etNumbPassengers.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    etNumbPassengers.setText("");
                }
            });

            butnSaveNumbPassengers = (Button) findViewById(R.id.butnSaveNumbPassengers);
            callcustomer = (Button) findViewById(R.id.CallCustomer);
            lyt_Last2 = (LinearLayout) this.findViewById(R.id.lyt_Last2);
            mjobid = CommonObjects.objCurrentJob.getJob_Id();
            ExtraText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog();
                }
            });
            // Only jobs of type 1 show the editable passenger count row.
            if (CommonObjects.objCurrentJob.getJob_type() == 1)
                lyt_numbPassengers.setVisibility(View.VISIBLE);

            // When the intent carries "jobdetails", Updatejob first receives the "argArray" string
            // array. The delayed db.getcurrentjob then runs on the main looper one second later,
            // after onCreate has returned.
            if (getIntent().hasExtra("jobdetails")) {
                Updatejob(getIntent().getStringArrayExtra("argArray"));
                jobdetailList = ((ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("jobdetails"));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        db.getcurrentjob();
                    }
                }, 1000);

            }
            butnSaveNumbPassengers.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The model takes the new count at once. Only the database update waits for
                    // the server's "true", so after a refusal the model and the stored job differ.
                    final String passength = etNumbPassengers.getText().toString();
                    CommonObjects.objCurrentJob.setPassengers(passength);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                clientsocket = new Socket();
                                // Connect and read each wait at most 5 seconds. A timeout throws
                                // into the catch below, which posts 7216.
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), 1101), 5 * 1000);
                                clientsocket.setSoTimeout(5 * 1000);
                                // Fields are joined with "=" in a fixed order: job id, driver id,
                                // customer, mobile, pickup, destination, passengers. For example:
                                // "request updateFlagDown=345=12=NAME=MOBILE=PICKUP=DEST=3".
                                String dataString = "request updateFlagDown=" + jobid + "=" + CommonObjects.getDriverId() + "="
                                        + CommonObjects.objCurrentJob.getCust() + "=" + CommonObjects.objCurrentJob.getMob() + "="
                                        + CommonObjects.objCurrentJob.getPikup() + "=" + CommonObjects.objCurrentJob.getDest()
                                        + "=" + CommonObjects.objCurrentJob.getPassengers();
                                dos = new DataOutputStream(clientsocket.getOutputStream());
                                dos.write(dataString.getBytes());
                                socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                                // Reads one reply line. A null means the server closed without
                                // answering and is handled like a refusal.
                                String status = socketReadStream.readLine();
                                if (status != null) {
                                    // Any reply starting with "true" counts as success, so "true"
                                    // followed by extra text still updates the stored passenger
                                    // count.
                                    if (status.startsWith("true")) {
                                        db.updateNumberOfPassengers(CommonObjects.objCurrentJob.getJob_Id(), CommonObjects.objCurrentJob.getPassengers());

                                    } else {
                                        // unable to update set message
                                        Message msg = new Message();
                                        msg.what = 7216;
                                        handle.sendMessage(msg);
                                    }
                                } else {
                                    // set Error Message
                                    Message msg = new Message();
                                    msg.what = 7216;
                                    handle.sendMessage(msg);
                                }
                                dos.close();
                                clientsocket.close();
                            } catch (Exception ex) {
                                Message msg = new Message();
                                msg.what = 7216;
                                handle.sendMessage(msg);
                            }
                        }
                    });
                    // Each background request here is raised to maximum thread priority before it
                    // starts.
                    t.setPriority(Thread.MAX_PRIORITY);
                    t.start();
                }
            });
            Tv_Journetype = (TextView) this.findViewById(R.id.Tv_Journetype);
            Tv_Journetype.setText(CommonObjects.objCurrentJob.getJourney());
            farelabel = (TextView) this.findViewById(R.id.farelabel);
            // The label uses the stored currency symbol and falls back to "£", giving "Fares(£):"
            // when none is set.
            farelabel.setText("Fares(" + sp.getString(SharedPreferencesObj.CurrencySymbol, "£") + "):");
            totalHead = (TextView) this.findViewById(R.id.totalhead);

            vialabel = (TextView) this.findViewById(R.id.vialabel);
            accwaittimtext = (TextView) this.findViewById(R.id.accwaittimtext);
            acctotaltext = (TextView) findViewById(R.id.acctotaltext);
            lytaccountwaiting = (LinearLayout) findViewById(R.id.lytaccountwaiting);
            btn_ConnectPay = (Button) findViewById(R.id.connectpay);
            ignorepob = (LinearLayout) findViewById(R.id.ignorepob);
            pob2 = (Button) findViewById(R.id.b_pob2);
            Lyt_JobFare = (LinearLayout) findViewById(R.id.Lyt_JobFare);
            // Kept for the fare row check below, where "0" hides the fare.
            showfares = CommonObjects.objCurrentJob.getShowfares();
            xtrabuttonlay = (LinearLayout) this.findViewById(R.id.xtrabuttonlay);
            // Created once per screen, before any handler that plays the error sound can run.
            mplay = MediaPlayer.create(this, R.raw.error);

            // Records the moment the screen was created.
            previous = Calendar.getInstance();
            b_Plot = (ImageView) findViewById(R.id.b_plot);
            // A quoted price flag of "1" gives the fare row a highlight background so the driver
            // can tell a quoted fare apart.
            if (CommonObjects.objCurrentJob.getQuotedPrice().equals("1")) {
                Lyt_JobFare.setBackgroundColor(Color.parseColor("#FF7F50"));
            }
            // The change plots button is hidden when change plots is disabled, and shown in every
            // other case.
            if (CommonObjects.getDisableChangePlots().equals("1")) {
                btnplots.setVisibility(View.GONE);

            } else {
                btnplots.setVisibility(View.VISIBLE);
            }
            // First pass over the no show buttons for jobs whose status is not 0. noshow2 is made
            // INVISIBLE rather than GONE so the button row keeps its spacing. A later block tests
            // the same recover and ignore POB flags again, so that later block decides the final
            // state.
            if (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getStatus() != 0) {
                if (CommonObjects.getEnableRecoverJob().equals("1")) {
                    if (CommonObjects.getIgnore_POB().equals("1")) {
                        noshow.setVisibility(View.GONE);
                        noshow2.setVisibility(View.VISIBLE);
                    } else {
                        noshow2.setVisibility(View.INVISIBLE);
                        noshow.setVisibility(View.VISIBLE);
                    }

                } else {
                    noshow.setVisibility(View.GONE);
                    noshow2.setVisibility(View.GONE);
                }
            }
            // With meter waiting charges off, the waiting rows and their divider are hidden here.
            // Later meter branches may show them again.
            if (CommonObjects.getEnableMeterWaitingCharges().equals("0")) {
                WaitingChargesLayout.setVisibility(View.GONE);
                meterWChargesLyt.setVisibility(View.GONE);
                waitline.setVisibility(View.GONE);

            }

            // With ignore POB on, the POB button and the extra buttons row go away. The ignore POB
            // row, which holds pob2 and noshow2, shows except after POB (status 7 or 8).
            if (CommonObjects.getIgnore_POB().equals("1")) {
                xtrabuttonlay.setVisibility(View.GONE);
                if ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() == 8)) {
                    ignorepob.setVisibility(View.GONE);
                } else {
                    ignorepob.setVisibility(View.VISIBLE);
                }

                pob.setVisibility(View.GONE);

            }
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(this);
            }

            // Rows in lyt_Last2 appear only when the driver connect setting is "1" and the job has
            // not reached status 7 or 8.
            if (sp.getString(SharedPreferencesObj.isDriverConnect, "0").equals("1")) {
                if ((CommonObjects.objCurrentJob != null) && (CommonObjects.objCurrentJob.getStatus() != 7) && (CommonObjects.objCurrentJob.getStatus() != 8)) {
                    lyt_Last2.setVisibility(View.VISIBLE);
                } else {
                    lyt_Last2.setVisibility(View.GONE);
                }
            } else {
                lyt_Last2.setVisibility(View.GONE);
            }
            // With the show destination after POB setting, change destination is offered only at
            // status 7 or 8. The second try block near the end also hides the map button before
            // then.
            if (sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1")) {
                if ((CommonObjects.objCurrentJob != null) && ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() == 8))) {
                    btnchangedest.setVisibility(View.VISIBLE);
                } else {
                    btnchangedest.setVisibility(View.GONE);

                }
            }

            // With stops enabled after POB, the add stop row appears only at status 7 or 8. The
            // end of onCreate sets its label.
            if (sp.getString(SharedPreferencesObj.EnableStopsPOB, "0").equals("1")) {
                if ((CommonObjects.objCurrentJob != null) && ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() == 8))) {
                    addStopLyt.setVisibility(View.VISIBLE);

                } else {
                    addStopLyt.setVisibility(View.GONE);
                }
            }
            // When ignore POB is off, this undoes the earlier choice for that flag: the extra
            // buttons row returns and the ignore POB row is hidden.
            if (CommonObjects.getIgnore_POB().equals("0")) {
                xtrabuttonlay.setVisibility(View.VISIBLE);
                ignorepob.setVisibility(View.GONE);
            }
            // The pickup date text must follow day/month/year hour:minute with a 24-hour clock. A
            // mismatch only prints the stack trace and leaves pickupdatetime null.
            try {
                if (CommonObjects.objCurrentJob != null) {
                    String date = CommonObjects.objCurrentJob.getPickupdate();
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    Date parsed = formater.parse(date);
                    pickupdatetime = Calendar.getInstance();
                    pickupdatetime.setTime(parsed);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Called during setup, and also by the handlers that find the device offline.
            startAlarmWithSignalRStart();
            try {
                // When the hide customer number setting returns true, the mobile row is shown and
                // filled. A later block driven by the custmob and driver connect flags sets the
                // row again.
                if (spiobj.GetNotificationSetting(SharedPreferencesObj.Hidecustnolabel)) {
                    if (CommonObjects.objCurrentJob != null) {
                        Lyt_CustomerCellNumber.setVisibility(View.VISIBLE);
                        txtMob.setText(CommonObjects.objCurrentJob.getMob());
                        MobNoUpdte = CommonObjects.objCurrentJob.getMob();
                        // The send message button stays only for numbers starting with "07". A
                        // blank, a single space or a number such as "01..." hides it.
                        if (CommonObjects.objCurrentJob.getMob().equalsIgnoreCase(" ") || CommonObjects.objCurrentJob.getMob().equalsIgnoreCase("") || (CommonObjects.objCurrentJob.getMob().startsWith("07") == false)) {
                            sendmsg.setVisibility(View.GONE);
                        }
                    }

                }
                // Navigation on with the meter off shows navigate. Navigation on with the meter on
                // shows navigate2. Every other combination hides both, and later blocks may still
                // show one of them.
                if (CommonObjects.getIsnavigation().equals("1") && CommonObjects.getFaresmiles().equals("0")) {
                    navigate.setVisibility(View.VISIBLE);
                    navigate2.setVisibility(View.GONE);
                } else if (CommonObjects.getIsnavigation().equals("1") && CommonObjects.getFaresmiles().equals("1")) {
                    navigate.setVisibility(View.GONE);
                    navigate2.setVisibility(View.VISIBLE);
                } else if (CommonObjects.getIsnavigation().equals("0") && CommonObjects.getFaresmiles().equals("1")) {
                    navigate.setVisibility(View.GONE);
                    navigate2.setVisibility(View.GONE);
                } else {
                    navigate.setVisibility(View.GONE);
                    navigate2.setVisibility(View.GONE);
                }
                not_detail = this;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ReInitializeCurrentObjIfNull();
            if (CommonObjects.objCurrentJob != null) {
                try {
                    // Account jobs hide the fare when HideFareOnAccountJobs is set. Otherwise the
                    // fare row follows the job's show fares flag, with "0" hiding it. An account
                    // counts as present unless it is empty or a single space.
                    if ((spiobj != null) && spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs) && (CommonObjects.objCurrentJob.getAccount().equals("") == false) && (CommonObjects.objCurrentJob.getAccount().equals(" ") == false)) {
                        Lyt_JobFare.setVisibility(View.GONE);
                    } else {
                        if (showfares.equals("0") || showfares.equals(0)) {
                            Lyt_JobFare.setVisibility(View.GONE);
                        } else {
                            Lyt_JobFare.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(NotificationDetail.this, ex.toString(), 1);

                }
                // Uses the same blank-or-space test as above. It sets isaccountjob, which the
                // meter branch for status 7 and the payment choices rely on.
                if ((CommonObjects.objCurrentJob.getAccount().equals("") == false) && (CommonObjects.objCurrentJob.getAccount().equals(" ") == false)) {
                    isaccountjob = true;
                } else {
                    accrow.setVisibility(View.GONE);
                    isaccountjob = false;
                }
                // Status 4 is the only state where arrive is live. Clearing isarrive lets the
                // arrive handler send, and accept gives way to arrive.
                if (CommonObjects.objCurrentJob.getStatus() == 4) {
                    isarrive = false;
                    detailView.setVisibility(View.VISIBLE);
                    arrive.setVisibility(View.VISIBLE);
                    accept.setVisibility(View.GONE);
                    nopick.setVisibility(View.INVISIBLE);
                    // At status 4 nopick stays invisible whatever DisableNoPickUP says; both paths
                    // give the same result.
                    if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableNoPickUP)) {
                        nopick.setVisibility(View.INVISIBLE);
                    }
                    //for fare meter
                    if ((CommonObjects.getFaresmiles().equals("1")) && (CommonObjects.getIsplots().equals("1"))) {
                        b_Plot.setVisibility(View.VISIBLE);
                    }
                    ResetMilage();
                } else if (CommonObjects.objCurrentJob.getStatus() == 6) {
                    if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableNoPickUP)) {
                        nopick.setVisibility(View.INVISIBLE);
                    } else {
                        nopick.setVisibility(View.VISIBLE);
                    }

                    detailView.setVisibility(View.VISIBLE);
                    // Ring back needs a non-empty mobile number and the EnableRingback setting at
                    // "1". An empty number hides it outright, while a non-empty number with
                    // ringback disabled leaves its layout visibility as it is.
                    if (CommonObjects.objCurrentJob.getMob() != null && !CommonObjects.objCurrentJob.getMob().equals("")) {
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        }
                        if (sp.getString(SharedPreferencesObj.EnableRingback, "0").equals("1")) {
                            ringback.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ringback.setVisibility(View.GONE);
                    }

                    arrive.setVisibility(View.GONE);
                    stc.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);

                    if (CommonObjects.getIgnore_POB().equals("1")) {
                        pob.setVisibility(View.GONE);
                    } else if ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() == 8)) {
                        pob.setVisibility(View.GONE);
                    } else {
                        pob.setVisibility(View.VISIBLE);
                    }
                    ignorepob.setVisibility(View.GONE);
                    //for Fare meter plots
                    if (CommonObjects.getFaresmiles().equals("1") && CommonObjects.getIsplots().equals("1")) {
                        b_Plot.setVisibility(View.VISIBLE);
                    }
                    ResetMilage();
                } else if (CommonObjects.objCurrentJob.getStatus() == 7) {
                    detailView.setVisibility(View.VISIBLE);
                    arrive.setVisibility(View.GONE);
                    pob.setVisibility(View.GONE);
                    pob2.setVisibility(View.GONE);
                    ignorepob.setVisibility(View.GONE);
                    ringback.setVisibility(View.GONE);

                    nopick.setVisibility(View.GONE);
                    if ((spiobj.GetNotificationSetting(SharedPreferencesObj.Hide_Stc)) && (CommonObjects.objCurrentJob.getStatus() == 7)) {
                        stc.setVisibility(View.INVISIBLE);
                    } else {
                        stc.setVisibility(View.VISIBLE);
                    }
                    ShowChangeDestination();
                    clear.setVisibility(View.VISIBLE);
                    noshow.setVisibility(View.GONE);
                    noshow2.setVisibility(View.GONE);
                    // Extras are charged on every non-account job. Account jobs are charged only
                    // when the account job meter setting is not "1". For example, an account job
                    // with the setting at "1" leaves shouldChargeExtras false and hides the meter
                    // buttons.
                    boolean shouldChargeExtras = false;
                    if ((CommonObjects.objCurrentJob.getAccount().equals("") == false) && (CommonObjects.objCurrentJob.getAccount().equals(" ") == false)) {
                        isaccountjob = true;
                        if (CommonObjects.getAccountJobmeter().equals("1")) {
                            shouldChargeExtras = false;
                        } else {
                            shouldChargeExtras = true;
                        }
                    } else {
                        shouldChargeExtras = true;
                    }

                    // The meter panel needs the global meter flag and this device's hasFareMeter.
                    // At status 7 it also needs shouldChargeExtras.
                    boolean shouldShowFareMeter = (CommonObjects.getFaresmiles().equals("1") && (hasFareMeter));
                    if (shouldShowFareMeter && shouldChargeExtras) {
                        SetFareMeterSevenSegmentFont();
                        showFaremeter();
                        showMeterExtras(sp.getString(SharedPreferencesObj.MeterExtrasSettings + CommonObjects.objCurrentJob.getJob_Id(), ""));
                        if (CommonObjects.getIsplots().equals("1")) {
                            b_Plot.setVisibility(View.VISIBLE);
                        }
                        // The back arrow is removed while the meter runs, so the screen can only
                        // be left through the job actions.
                        back.setVisibility(View.GONE);
                        faremilesbtn.setVisibility(View.VISIBLE);

                        // waitingcheck true means waiting is in progress, so the move button (stop
                        // waiting) is shown. Otherwise the waiting button and the waiting charges
                        // rows show.
                        if (CommonObjects.getEnableMeterWaitingCharges().equals("1")) {
                            if (CommonObjects.waitingcheck) {
                                b_waiting.setVisibility(View.GONE);
                                b_move.setVisibility(View.VISIBLE);

                            } else {
                                b_waiting.setVisibility(View.VISIBLE);
                                WaitingChargesLayout.setVisibility(View.VISIBLE);
                                meterWChargesLyt.setVisibility(View.VISIBLE);
                                waitline.setVisibility(View.VISIBLE);

                                b_move.setVisibility(View.GONE);
                                xtrabuttonlay.setVisibility(View.VISIBLE);
                            }

                            // The elapsed waiting seconds are restored from "prevwaittimer", and
                            // prevwaittimer starts equal to it. This only happens when meter
                            // waiting charges are enabled.
                            CommonObjects.waittimer = sp.getLong("prevwaittimer", 0);
                            CommonObjects.prevwaittimer = CommonObjects.waittimer;
                        }
                        ResetAutoWaitingSecs();
                        // At 60 seconds or more, showingminutes formats the timer. Below that,
                        // seconds are padded to two digits: 7 shows "00:07" and 42 shows "00:42".
                        if (CommonObjects.waittimer >= 60) {
                            showingminutes();
                        } else {
                            if (CommonObjects.waittimer < 10) {
                                waittext.setText("00:0" + CommonObjects.waittimer);
                            } else {
                                waittext.setText("00:" + CommonObjects.waittimer);
                            }
                            waitCharges.setText("" + round(sp.getFloat("waitingtimecharge", 0), 2));
                        }
                        // Milage is shown as stored, while fares go through round with two places.
                        milestext.setText("" + sp.getFloat("milage", 0));
                        faretext.setText("" + round(sp.getFloat("fares", 0), 2));
                        float parkingfees = 0;
                        try {
                            parkingfees = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                        } catch (Exception ex) {
                        }
                        // This total also adds the stored "_FareMeterTotal" extras, in the same
                        // sum as the extras dialog.
                        totaltext.setText("" + round(parkingfees + spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal") + sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0) + sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 2));
                    } else {
                        // hide the buttons and all fare meter.
                        faremilesbtn.setVisibility(View.GONE);
                    }

                    // Records the position at the moment the screen is shown after POB.
                    lat1 = CommonObjects.lat;
                    lng1 = CommonObjects.lng;

                } else if (CommonObjects.objCurrentJob.getStatus() == 8) {
                    detailView.setVisibility(View.VISIBLE);
                    arrive.setVisibility(View.GONE);
                    pob.setVisibility(View.GONE);
                    ignorepob.setVisibility(View.GONE);

                    ShowChangeDestination();

                    noshow.setVisibility(View.GONE);
                    noshow2.setVisibility(View.GONE);
                    boolean shouldShowFareMeter = (CommonObjects.getFaresmiles().equals("1") && (hasFareMeter));
                    if (shouldShowFareMeter) {
                        back.setVisibility(View.GONE);
                        SetFareMeterSevenSegmentFont();
                        if (CommonObjects.getIsplots().equals("1")) {
                            b_Plot.setVisibility(View.VISIBLE);
                        }

                        showFaremeter();
                        showMeterExtras(sp.getString(SharedPreferencesObj.MeterExtrasSettings + CommonObjects.objCurrentJob.getJob_Id(), ""));
                        back.setVisibility(View.GONE);
                        faremilesbtn.setVisibility(View.VISIBLE);
                        if (CommonObjects.waitingcheck) {
                            b_waiting.setVisibility(View.GONE);
                            b_move.setVisibility(View.VISIBLE);

                        } else {
                            b_waiting.setVisibility(View.VISIBLE);
                            WaitingChargesLayout.setVisibility(View.VISIBLE);
                            meterWChargesLyt.setVisibility(View.VISIBLE);
                            waitline.setVisibility(View.VISIBLE);

                            b_move.setVisibility(View.GONE);

                        }
                        milestext.setText("" + sp.getFloat("milage", 0));
                        faretext.setText("" + round(sp.getFloat("fares", 0), 2));
                        // Waiting time is restored from the same "prevwaittimer" preference as at
                        // status 7, before the auto waiting reset.
                        CommonObjects.waittimer = sp.getLong("prevwaittimer", 0);

                        CommonObjects.prevwaittimer = CommonObjects.waittimer;
                        ResetAutoWaitingSecs();
                        if (CommonObjects.waittimer >= 60) {
                            showingminutes();
                        } else {
                            if (CommonObjects.waittimer < 10) {
                                waittext.setText("00:0" + CommonObjects.waittimer);
                            } else {
                                waittext.setText("00:" + CommonObjects.waittimer);
                            }
                        }
                        // Unlike status 7, the waiting charge text here is refreshed for any timer
                        // value, including a minute or more.
                        waitCharges.setText("" + round(sp.getFloat("waitingtimecharge", 0), 2));
                        float parkingFees = 0;
                        try {
                            parkingFees = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                        } catch (Exception ex) {
                        }
                        totaltext.setText("" + round(parkingFees + spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal") + sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0) + sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 2));
                    } else {
                        faremilesbtn.setVisibility(View.GONE);
                    }

                    // fare meter end
                    stc.setVisibility(View.GONE);
                    nopick.setVisibility(View.GONE);
                    clear.setVisibility(View.VISIBLE);

                    lat1 = CommonObjects.lat;
                    lng1 = CommonObjects.lng;

                }

            }

            // A pickup such as "STATION ROAD<<<A4" shows "STATION ROAD" as the address and "A4" as
            // the plot. Without a second part, the whole text is used.
            if (CommonObjects.objCurrentJob != null) {
                if (CommonObjects.objCurrentJob.getPikup().contains("<<<")) {
                    pickuplist = new ArrayList<String>(Arrays.asList(CommonObjects.objCurrentJob.getPikup().split("<<<")));
                    if (pickuplist.size() > 1) {
                        pikup_det.setText(pickuplist.get(0));
                        pickpplots.setText(pickuplist.get(1));
                        Updatepickuplot = pickuplist.get(1);
                        Updatepickuparea = pickuplist.get(0);
                    } else {
                        pikup_det.setText(CommonObjects.objCurrentJob.getPikup());
                        Updatepickuparea = CommonObjects.objCurrentJob.getPikup();
                    }
                } else {
                    pikup_det.setText(CommonObjects.objCurrentJob.getPikup());
                    Updatepickuparea = CommonObjects.objCurrentJob.getPikup();
                }
                // The text before the first "-" is treated as a possible flight number. For
                // example, "XY123-TERMINAL 2" passes "XY123" to isAlphaNumericFlight, and only a
                // match shows the flight tracker row.
                if (pikup_det.getText().toString().contains("-")) {
                    flightArr = pikup_det.getText().toString().split("-")[0];
                    if (pikup_det.getText().toString().contains("-")) {
                        flightArr = pikup_det.getText().toString().split("-")[0];
                        if (isAlphaNumericFlight(flightArr)) {
                            lyt_Last3.setVisibility(View.VISIBLE);
                            flighttracker.setEnabled(true);
                        } else {
                            lyt_Last3.setVisibility(View.GONE);
                            flighttracker.setEnabled(false);
                        }
                    } else {
                        lyt_Last3.setVisibility(View.GONE);
                        flighttracker.setEnabled(false);
                    }
                } else {
                    lyt_Last3.setVisibility(View.GONE);
                    flighttracker.setEnabled(false);
                }
                // Opens PaymentView with the flight number found above in the "flightno" extra.
                // Without a current job it finishes instead.
                flighttracker.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (CommonObjects.objCurrentJob != null) {
                            startActivity(new Intent(NotificationDetail.this, PaymentView.class).putExtra("flightno", flightArr));
                        } else {
                            FinishJob(true);
                        }

                    }
                });
                // The destination is split on "<<<" in the same way as the pickup, filling the
                // destination area and plot.
                if (CommonObjects.objCurrentJob.getDest().contains("<<<")) {
                    destlist = new ArrayList<String>(Arrays.asList(CommonObjects.objCurrentJob.getDest().split("<<<")));

                    if (destlist.size() > 1) {
                        destinatonplots.setText(destlist.get(1));
                        plotUpdtedest = destlist.get(1);
                        dest_det.setText(destlist.get(0));
                        areaUpdtedest = destlist.get(0);
                    } else {
                        dest_det.setText(CommonObjects.objCurrentJob.getDest());
                        areaUpdtedest = CommonObjects.objCurrentJob.getDest();
                    }
                } else {
                    dest_det.setText(CommonObjects.objCurrentJob.getDest());
                    areaUpdtedest = CommonObjects.objCurrentJob.getDest();
                }

                // Via points are separated by "*". For example, "A*B*C" shows as three lines "A",
                // "B" and "C", each below the heading. An empty via keeps the heading hidden.
                via = CommonObjects.objCurrentJob.getVia();

                findViewById(R.id.tblViaHeading).setVisibility(View.GONE);
                if (!via.equals("")) {
                    List<String> viaList = Arrays.asList(via.split("\\*"));
                    String viaAll = "";
                    for (int i = 0; i < viaList.size(); i++) {
                        if (viaAll.equals(""))
                            viaAll = viaList.get(i);
                        else {
                            viaAll = viaAll + '\n' + viaList.get(i);
                        }
                    }
                    lyt_Via.setVisibility(View.VISIBLE);
                    viaDetail.setVisibility(View.VISIBLE);
                    findViewById(R.id.tblViaHeading).setVisibility(View.VISIBLE);
                    via_edit.setText(" " + viaAll);
                    via = CommonObjects.objCurrentJob.getVia();
                }
                vehtext.setText(CommonObjects.objCurrentJob.getVehicle());
                jobid = CommonObjects.objCurrentJob.getJob_Id();
                IsExtra = CommonObjects.objCurrentJob.getIsExtra();
                pickupdate_edit.setText(CommonObjects.objCurrentJob.getPickupdate());
                TimeUpdte = CommonObjects.objCurrentJob.getPickupdate().toString();
                String txtName = CommonObjects.objCurrentJob.getCust();
                cust_edit.setText(txtName);
                CustUpdtename = txtName;
                fare_edit.setText(CommonObjects.objCurrentJob.getFare());
                FareUpdtemsg = CommonObjects.objCurrentJob.getFare();
                account_edit.setText(CommonObjects.objCurrentJob.getAccount());

                // A non-blank passenger text must be an integer. Text such as "2 adults" throws,
                // which skips the rest of the main setup and shows the error toast.
                if (CommonObjects.objCurrentJob.getPassengers().trim().length() > 0) {
                    tempPassengers = Integer.parseInt(CommonObjects.objCurrentJob.getPassengers());
                }
                // The field is prefilled only for a positive count, so 0 leaves it empty.
                if (tempPassengers > 0 && !CommonObjects.objCurrentJob.getPassengers().isEmpty())
                    etNumbPassengers.setText(CommonObjects.objCurrentJob.getPassengers());
            }
            // A "driverstatus" of "2" (the default) shows the panic button, or neither button when
            // panic is disabled. Any other value shows calm. Panic long-press stores "1" and calm
            // stores "2".
            if(sp.getString("driverstatus", "2").equals("2")){

                if(CommonObjects.disablepanic.equals("0")){
                    b_Clam.setVisibility(View.GONE);
                    b_Panic.setVisibility(View.VISIBLE);
                }else {
                    b_Clam.setVisibility(View.GONE);
                    b_Panic.setVisibility(View.GONE);
                }
            }else {
                if(CommonObjects.disablepanic.equals("0")){
                    b_Panic.setVisibility(View.GONE);
                    b_Clam.setVisibility(View.VISIBLE);
                }
            }
            // Disabling change destination wins over the status-based choice made above.
            if (spiobj.GetNotificationSetting(SharedPreferencesObj.disable_change_destination, false)) {
                btnchangedest.setVisibility(View.GONE);
            }
            // A destination containing "AS DIRECTED" has no place to show, so the map button is
            // removed.
            if (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getDest().contains("AS DIRECTED")) {
                viewdest.setVisibility(View.GONE);
            }

            Tv_Paymenttype.setText(CommonObjects.objCurrentJob.getPayment());

            // m_Runnable first runs five seconds after creation on this handler.
            mHandler = new Handler();
            mHandler.postDelayed(m_Runnable, 5000);
            // Second ignore POB pass. The ignore POB row is forced visible, with the extra buttons
            // row only when the meter is off. Arrive is hidden at status 6, and at status 7 or 8
            // both arrive and the row are hidden.
            if (CommonObjects.getIgnore_POB().equals("1")) {
                if (CommonObjects.getFaresmiles().equals("0")) {
                    xtrabuttonlay.setVisibility(View.VISIBLE);
                }
                ignorepob.setVisibility(View.VISIBLE);
                pob.setVisibility(View.GONE);
                if (CommonObjects.objCurrentJob.getStatus() == 6) {
                    arrive.setVisibility(View.INVISIBLE);
                }
                if ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() == 8)) {
                    arrive.setVisibility(View.GONE);
                    ignorepob.setVisibility(View.GONE);
                }
                if (CommonObjects.getEnableRecoverJob().equals("0")) {
                    noshow2.setVisibility(View.INVISIBLE);
                }
            }
            // With the meter on and recover off, the extra buttons row is removed again.
            if (CommonObjects.getFaresmiles().equals("1") && CommonObjects.getEnableRecoverJob().equals("0")) {
                View xtraview = findViewById(R.id.xtrabuttonlay);
                xtraview.setVisibility(View.GONE);
            }
            // From status 8 on, STC and pob2 are only made invisible, keeping their space in the
            // row.
            if (CommonObjects.objCurrentJob.getStatus() == 8 || CommonObjects.objCurrentJob.getStatus() > 8) {
                stc.setVisibility(View.INVISIBLE);
                pob2.setVisibility(View.INVISIBLE);
            }

            // Waiting controls need meter waiting charges, the meter, and the meter panel third
            // already visible. At status 7 the waiting controls and meter buttons show; at other
            // statuses the meter buttons and waiting button hide but the extra buttons row stays.
            if ((CommonObjects.getEnableMeterWaitingCharges().equals("1")) && (CommonObjects.getFaresmiles().equals("1")) && (third.getVisibility() == View.VISIBLE)) {
                if (CommonObjects.objCurrentJob.getStatus() == 7) {
                    xtrabuttonlay.setVisibility(View.VISIBLE);
                    faremilesbtn.setVisibility(View.VISIBLE);
                    b_waiting.setVisibility(View.VISIBLE);
                    WaitingChargesLayout.setVisibility(View.VISIBLE);
                    meterWChargesLyt.setVisibility(View.VISIBLE);
                    waitline.setVisibility(View.VISIBLE);

                } else {
                    xtrabuttonlay.setVisibility(View.VISIBLE);
                    faremilesbtn.setVisibility(View.GONE);
                    b_waiting.setVisibility(View.GONE);
                }

            } else {
                WaitingChargesLayout.setVisibility(View.GONE);
                meterWChargesLyt.setVisibility(View.GONE);
                waitline.setVisibility(View.GONE);
                b_waiting.setVisibility(View.GONE);

            }

            // Final choice of the no show buttons when recover is enabled and the status is not 0.
            // noshow is used without ignore POB and noshow2 with it, and both go invisible from
            // status 7 on.
            if ((CommonObjects.getEnableRecoverJob().equals("1")) && (CommonObjects.objCurrentJob != null) && (CommonObjects.objCurrentJob.getStatus() != 0)) {
                if (CommonObjects.getIgnore_POB().equals("0")) {
                    noshow.setVisibility(View.VISIBLE);
                    noshow2.setVisibility(View.INVISIBLE);
                } else {

                    noshow2.setVisibility(View.VISIBLE);
                    noshow.setVisibility(View.GONE);
                }
                if (CommonObjects.getIgnore_POB().equals("1")) {
                    noshow.setVisibility(View.GONE);
                }
                if ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() > 7)) {
                    noshow.setVisibility(View.INVISIBLE);
                    noshow2.setVisibility(View.INVISIBLE);
                }
            } else {
                noshow.setVisibility(View.GONE);
                noshow2.setVisibility(View.GONE);

            }
            // With ignore POB on and both recover and meter waiting charges off, noshow2 is
            // invisible.
            if ((CommonObjects.getIgnore_POB().equals("1")) && (CommonObjects.getEnableRecoverJob().equals("0")) && (CommonObjects.getEnableMeterWaitingCharges().equals("0"))) {
                noshow2.setVisibility(View.INVISIBLE);
            }
            // With recover on, status 7 removes both no show buttons completely rather than
            // leaving their space.
            if (CommonObjects.getEnableRecoverJob().equals("1") && CommonObjects.objCurrentJob.getStatus() == 7) {
                noshow2.setVisibility(View.GONE);
                noshow.setVisibility(View.GONE);
            }

            // At status 4, and in the same way at 0 and 6 below, ignore POB with meter waiting
            // charges drops the extra buttons row and shows navigate2 when navigation is on. Any
            // other flag mix keeps the row.
            if (CommonObjects.objCurrentJob.getStatus() == 4) {
                if (((CommonObjects.getIgnore_POB().equals("1")) && (CommonObjects.getEnableMeterWaitingCharges().equals("1")))) {
                    xtrabuttonlay.setVisibility(View.GONE);
                    if (CommonObjects.getEnableRecoverJob().equals("1")) {

                        noshow2.setVisibility(View.VISIBLE);
                    }
                    if (CommonObjects.getIsnavigation().equals("1")) {
                        navigate2.setVisibility(View.VISIBLE);
                    }
                } else {
                    xtrabuttonlay.setVisibility(View.VISIBLE);
                }
            }
            if (CommonObjects.objCurrentJob.getStatus() == 0) {
                if ((CommonObjects.getIgnore_POB().equals("1")) && (CommonObjects.getEnableMeterWaitingCharges().equals("1"))) {
                    xtrabuttonlay.setVisibility(View.GONE);

                    noshow2.setVisibility(View.INVISIBLE);
                    if (CommonObjects.getIsnavigation().equals("1")) {
                        navigate2.setVisibility(View.VISIBLE);
                    }

                } else {
                    xtrabuttonlay.setVisibility(View.VISIBLE);
                }
            }
            if (CommonObjects.objCurrentJob.getStatus() == 6) {
                if (CommonObjects.getIgnore_POB().equals("1") && CommonObjects.getEnableMeterWaitingCharges().equals("1")) {
                    xtrabuttonlay.setVisibility(View.GONE);
                    // At status 6 noshow2 is shown only with recover on; ignore POB is already
                    // known to be "1" in this branch.
                    if (CommonObjects.getEnableRecoverJob().equals("1") && CommonObjects.getIgnore_POB().equals("1")) {

                        noshow2.setVisibility(View.VISIBLE);
                    } else {
                        noshow2.setVisibility(View.INVISIBLE);

                    }

                    if (CommonObjects.getIsnavigation().equals("1")) {
                        navigate2.setVisibility(View.VISIBLE);
                    }

                } else {
                    xtrabuttonlay.setVisibility(View.VISIBLE);
                }
            }
            //fare meter changes end..
            if (CommonObjects.getdrivers_Navigation_Settings().equals("5")) {
                //driver Navigation
                navigate.setVisibility(View.GONE);
                navigate2.setVisibility(View.GONE);
                if (CommonObjects.getFaresmiles().equals("0")) {
                    if (CommonObjects.getEnableRecoverJob().equals("0")) {
                        xtrabuttonlay.setVisibility(View.GONE);
                    }
                } else if (CommonObjects.getEnableMeterWaitingCharges().equals("0") && CommonObjects.getEnableRecoverJob().equals("0")) {
                    xtrabuttonlay.setVisibility(View.GONE);
                } else {
                    if (CommonObjects.getEnableMeterWaitingCharges().equals("1") && (CommonObjects.objCurrentJob.getStatus() < 6) && CommonObjects.getEnableRecoverJob().equals("0")) {
                        xtrabuttonlay.setVisibility(View.GONE);
                    } else if (CommonObjects.getEnableMeterWaitingCharges().equals("0") && (CommonObjects.objCurrentJob.getStatus() > 6) && CommonObjects.getEnableRecoverJob().equals("1")) {
                        xtrabuttonlay.setVisibility(View.GONE);
                    }
                }

            }
            // Reached when the meter panel third is visible at status 7 or 8. The panel's
            // visibility is written to "isfarecheck" with commit, so the value is stored before it
            // is read back on the next line.
            if (third.getVisibility() == View.VISIBLE) {
                if ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() == 8)) {
                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                    }
                    if (third != null) {
                        if (third.getVisibility() == View.VISIBLE) {
                            this.isfarecheck = true;
                            sp.edit().putBoolean("isfarecheck", isfarecheck).commit();
                        } else {
                            this.isfarecheck = false;
                            sp.edit().putBoolean("isfarecheck", isfarecheck).commit();
                        }
                    }
                    if (sp.getBoolean("isfarecheck", false) == false) {
                        back.setVisibility(View.VISIBLE);
                        third.setVisibility(View.GONE);
                        xtrabuttonlay.setVisibility(View.VISIBLE);
                        WaitingChargesLayout.setVisibility(View.GONE);
                        meterWChargesLyt.setVisibility(View.GONE);
                        waitline.setVisibility(View.GONE);
                        b_waiting.setVisibility(View.GONE);
                        navigate.setVisibility(View.VISIBLE);
                        navigate2.setVisibility(View.GONE);
                        if (faremilesbtn != null) {
                            faremilesbtn.setVisibility(View.GONE);
                        }
                    } else {
                        navigate.setVisibility(View.GONE);
                        navigate2.setVisibility(View.VISIBLE);
                        b_waiting.setVisibility(View.VISIBLE);
                        WaitingChargesLayout.setVisibility(View.VISIBLE);
                        meterWChargesLyt.setVisibility(View.VISIBLE);
                        waitline.setVisibility(View.GONE);
                        faremilesbtn.setVisibility(View.VISIBLE);
                    }
                    isfarecheck = true;
                }
            } else {
                // Without the meter panel the plain navigate button always shows. This overrides
                // every earlier navigation choice, including the hiding for navigation setting
                // "5".
                navigate.setVisibility(View.VISIBLE);
                navigate2.setVisibility(View.GONE);
                isfarecheck = true;
            }
            // With recover off, noshow2 only keeps its space when ignore POB is on and is removed
            // otherwise.
            if (!CommonObjects.getEnableRecoverJob().equals("1")) {
                if (CommonObjects.getIgnore_POB().equals("1")) {
                    noshow2.setVisibility(View.INVISIBLE);
                } else {
                    noshow2.setVisibility(View.GONE);
                }
            }
            // Runs after all visibility rules, so these helpers see the final layout.
            InitializeViews();
            Setbabyseats();
            setfontsize();
            b_Plot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(NotificationDetail.this, PlotsAlert.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            });
            b_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(NotificationDetail.this, AlertMenu.class);
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            });
            // The buttons are swapped before the request is sent, so the driver sees calm at once.
            // If the send fails, message 10 is posted but the swap stays.
            b_Panic.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    b_Panic.setVisibility(View.GONE);
                    b_Clam.setVisibility(View.VISIBLE);
                    Thread t = new Thread() {

                        @Override
                        public void run() {
                            try {
                                clientsocket = new Socket();
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), 1101), 5 * 1000);
                                // The request carries the driver id and "true". No reply is read,
                                // and "driverstatus" becomes "1" only after the write and close
                                // succeed.
                                String driversendstatus = "request panic unpanic=" + CommonObjects.getDriverId() + "=" + "true";
                                dos = new DataOutputStream(clientsocket.getOutputStream());
                                dos.write(driversendstatus.getBytes());
                                dos.close();
                                clientsocket.close();
                                Editor edit = sp.edit();
                                edit.putString("driverstatus", "1").commit();

                            } catch (Exception e) {
                                Message msg = new Message();
                                msg.what = 10;
                                handle.sendMessage(msg);
                            }
                        }
                    };
                    t.start();
                    return true;
                }
            });

            // Mirror of the panic long-press: it sends "false", stores "driverstatus" "2" on
            // success and posts 20 on failure, again after swapping the buttons.
            b_Clam.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    b_Clam.setVisibility(View.GONE);
                    b_Panic.setVisibility(View.VISIBLE);
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            try {
                                clientsocket = new Socket();
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), 1101), 5 * 1000);
                                String driversendstatus = "request panic unpanic=" + CommonObjects.getDriverId() + "=" + "false";
                                dos = new DataOutputStream(clientsocket.getOutputStream());
                                dos.write(driversendstatus.getBytes());
                                dos.close();
                                clientsocket.close();
                                Editor edit = sp.edit();
                                edit.putString("driverstatus", "2").commit();

                            } catch (Exception e) {
                                Message msg = new Message();
                                msg.what = 20;
                                handle.sendMessage(msg);
                            }
                        }

                    };
                    t.start();
                    return true;
                }
            });
            btnplots.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showChangePlots();
                }
            });
            // Opens a prompt prefilled with the destination area. OK updates the shown destination
            // at once, before the server has answered, and the dialog stays open until cancel.
            btnchangedest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LayoutInflater li = LayoutInflater.from(NotificationDetail.this);
                        View promptsView = li.inflate(R.layout.prompts, null);
                        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(NotificationDetail.this);
                        alertDialogBuilder.setView(promptsView);

                        final EditText input = (EditText) promptsView.findViewById(R.id.userInput);
                        final Button okbtn = (Button) promptsView.findViewById(R.id.okbutton);
                        final Button clrbtn = (Button) promptsView.findViewById(R.id.cleartext);
                        final Button cancelbtn = (Button) promptsView.findViewById(R.id.cancelbutton);
                        input.setText(areaUpdtedest);
                        alertD = alertDialogBuilder.create();
                        okbtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                dest_det.setText(input.getText());


                                // Stores the typed address upper-cased and trimmed. For example, "
                                // high st " becomes "HIGH ST".
                                destinationAddress[0] = input.getText().toString().toUpperCase().trim();
                                String dest = CommonObjects.objCurrentJob.getDest();
                                // The old address sent to the server is the area part before
                                // "<<<", or the whole destination when there is no marker.
                                String olddest = dest.contains("<<<") ? dest.split("<<<")[0].toString() : CommonObjects.objCurrentJob.getDest();
                                // The typed text is compared, ignoring case, with the whole stored
                                // destination, including any "<<<plot" part. A match shows a toast
                                // and sends nothing.
                                if (CommonObjects.objCurrentJob.getDest().equalsIgnoreCase(destinationAddress[0])) {
                                    Toast.makeText(NotificationDetail.this, "Please Type diffrent Address", 0).show();
                                } else {

                                    final String olddestinationtoserver=olddest;
                                    new Thread() {
                                        public void run() {

                                            try {
                                                // Fields: job id, driver id, driver number, old
                                                // address and the new text exactly as typed, not the
                                                // upper-cased copy.
                                                String data_send = "request change address=" + CommonObjects.objCurrentJob.getJob_Id() + "=" + CommonObjects.getDriverId() + "=" + CommonObjects.getDriverNo() + "=" + olddestinationtoserver + "=" + input.getText().toString();

                                                if (isNetworkAvailable()) {
                                                    if (mService != null) {
                                                        if (mService.gethubState() == ConnectionState.Connected) {
                                                            mService.sendDriverChangeDestination(data_send);
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 27;
                                                            handle.sendMessage(msg);
                                                            PlayErrorSound();
                                                        }
                                                    } else {
                                                        Message msg = new Message();
                                                        msg.what = 27;
                                                        handle.sendMessage(msg);
                                                        PlayErrorSound();
                                                    }
                                                } else {
                                                    startAlarmWithSignalRStart();
                                                    Message msg = new Message();
                                                    msg.what = 27;
                                                    handle.sendMessage(msg);
                                                }
                                            } catch (Exception ex) {
                                                Message msg = new Message();
                                                msg.what = 27;
                                                handle.sendMessage(msg);
                                                ex.printStackTrace();
                                            }

                                        }
                                    }.start();
                                }
                            }

                        });
                        clrbtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                input.setText("");
                            }
                        });

                        cancelbtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                alertD.dismiss();
                            }

                        });


                        alertD.show();
                    } catch (Exception ex) {
                        Message msg = new Message();
                        msg.what = 27;
                        handle.sendMessage(msg);
                    }
                }
            });


            // On API 8 and newer, TTS data is checked first; any error there is ignored. A long
            // press on the pickup or destination then reads the full stored text aloud with
            // speakUKLocale.
            if (Build.VERSION.SDK_INT >= 8) {
                try {
                    confirmTTSData();
                } catch (Exception ex) {
                }
                pikup_det.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String msg = CommonObjects.objCurrentJob.getPikup().toString();
                        // A blank address is not spoken and shows a toast instead.
                        if (msg.trim().length() == 0) {
                            Toast.makeText(NotificationDetail.this, "Please enter your message.", Toast.LENGTH_LONG).show();
                        } else {
                            speakUKLocale(CommonObjects.objCurrentJob.getPikup());
                        }
                        return false;
                    }
                });
                dest_det.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String msg = CommonObjects.objCurrentJob.getDest().toString();
                        if (msg.trim().length() == 0) {
                            Toast.makeText(NotificationDetail.this, "Please enter your message.", Toast.LENGTH_LONG).show();
                        } else {
                            speakUKLocale(CommonObjects.objCurrentJob.getDest());
                        }
                        return false;
                    }
                });
            }
            accept.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("SimpleDateFormat")
                @Override
                public void onClick(View v) {
                    acceptjob();

                }
            });
            // Shows a progress dialog and sends the ring back request from a thread. Every failure
            // posts 1111 with the error sound, even offline, and no alarm restart happens here.
            ringback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CommonObjects.showProgress(NotificationDetail.this, "Please wait....");
                    Thread ringBackThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // When there is no number, "-" is sent in its place. For example,
                                // job 345 for NAME with driver 12 and number 7 gives
                                // "345=NAME=-=12=7".
                                String cellNumber = (CommonObjects.objCurrentJob.getMob() != null && !CommonObjects.objCurrentJob.getMob().equals("")) ? CommonObjects.objCurrentJob.getMob() : "-";
                                String data_send = CommonObjects.objCurrentJob.getJob_Id() + "=" + CommonObjects.objCurrentJob.getCust() + "=" + cellNumber + "=" + CommonObjects.getDriverId() + "=" + CommonObjects.getDriverNo();
                                if (isNetworkAvailable()) {
                                    if (mService != null) {
                                        if (mService.gethubState() == ConnectionState.Connected) {
                                            mService.requestRingBack(data_send);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 1111;
                                            handle.sendMessage(msg);
                                            PlayErrorSound();
                                        }
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 1111;
                                        handle.sendMessage(msg);
                                        PlayErrorSound();
                                    }
                                } else {
                                    Message msg = new Message();
                                    msg.what = 1111;
                                    handle.sendMessage(msg);
                                    PlayErrorSound();
                                }
                            } catch (Exception ex) {
                                Message msg = new Message();
                                msg.what = 1111;
                                handle.sendMessage(msg);
                                PlayErrorSound();
                            }
                        }
                    });
                    ringBackThread.setPriority(Thread.MAX_PRIORITY);
                    ringBackThread.start();
                }
            });
            // The arrive button sends only while the hub is connected and isarrive is false.
            // Without a current job it finishes with FinishJob(true), and the other failures show
            // the connect toast.
            arrive.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onClick(View v) {
                    if (CommonObjects.objCurrentJob != null) {
                        if (isNetworkAvailable()) {
                            if (mService != null) {
                                if (mService.gethubState() == ConnectionState.Connected) {
                                    CommonObjects.checkpob = true;

                                    db = new DatabaseHandler(NotificationDetail.this);
                                    // The screen switches to the POB step before the send runs,
                                    // and the flags are set at the same moment, so a failed send
                                    // does not restore the arrive button.
                                    if (isarrive != true) {
                                        arrive.setVisibility(View.GONE);
                                        // With ignore POB on, arrive goes invisible and POB stays
                                        // hidden; otherwise POB appears with its dark background.
                                        if (CommonObjects.getIgnore_POB().equals("1")) {
                                            pob.setVisibility(View.GONE);
                                            arrive.setVisibility(View.INVISIBLE);
                                        } else {
                                            pob.setVisibility(View.VISIBLE);
                                        }

                                        pob.setBackgroundResource(R.drawable.pobblack1);
                                        isarrive = true;
                                        ispob = true;

                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The plain action string is sent alongside the JSON
                                                    // detail. Its fields are job id, driver id,
                                                    // JobStatus.ARRIVED, then the fixed "6=6=ACK" tail.
                                                    String data_sendArriveBtn = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.ARRIVED + "=6=6=ACK";
                                                    // The JSON form adds the driver number, current
                                                    // position and the pickup as Dropoff. It is sent
                                                    // with a "jaction=" prefix.
                                                    JobArriveAction jobArriveAction = new JobArriveAction();
                                                    jobArriveAction.JobId = jobid;
                                                    jobArriveAction.DrvId = CommonObjects.getDriverId();
                                                    jobArriveAction.DrvNo = CommonObjects.getDriverNo();
                                                    jobArriveAction.JStatus = "" + JobStatus.ARRIVED;
                                                    jobArriveAction.DStatus = "6";
                                                    jobArriveAction.Latitude = CommonObjects.lat;
                                                    jobArriveAction.Longitude = CommonObjects.lng;
                                                    jobArriveAction.Dropoff = CommonObjects.objCurrentJob.getPikup();
                                                    Gson gson = new Gson();
                                                    String jsonDetail = gson.toJson(jobArriveAction);

                                                    String jsonDetailObj = "jaction=" + jsonDetail;
                                                    if (isNetworkAvailable()) {
                                                        if (mService != null) {
                                                            if (mService.gethubState() == ConnectionState.Connected) {
                                                                mService.sendDriverArriveStatus(jsonDetailObj, data_sendArriveBtn);
                                                            } else {
                                                                Message msg = new Message();
                                                                msg.what = 11;
                                                                handle.sendMessage(msg);
                                                                PlayErrorSound();
                                                            }
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 11;
                                                            handle.sendMessage(msg);
                                                            PlayErrorSound();
                                                        }
                                                    } else {
                                                        startAlarmWithSignalRStart();
                                                        Message msg = new Message();
                                                        msg.what = 11;
                                                        handle.sendMessage(msg);
                                                        PlayErrorSound();
                                                    }
                                                } catch (Exception ex) {
                                                    Message msg = new Message();
                                                    msg.what = 11;
                                                    // After three or more failures, the message carries
                                                    // a fallback string with milage and the sum of fares
                                                    // and waiting charge, passed to round with one
                                                    // place.
                                                    if (clearCount >= 3) {
                                                        msg.obj = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.ARRIVED + "=6=" + sp.getFloat("milage", 0) + "=" + round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1) + "=ACK=";
                                                    }
                                                    handle.sendMessage(msg);
                                                    PlayErrorSound();
                                                }
                                            }
                                        });
                                        t.setPriority(Thread.MAX_PRIORITY);
                                        t.start();


                                    }
                                } else {
                                    Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Without a current job, arrive, POB, pob2, STC, more info and the flight
                        // tracker all call FinishJob(true) instead of acting.
                        FinishJob(true);
                    }
                }
            });
            moreinfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CommonObjects.objCurrentJob != null) {
                        startActivity(new Intent(NotificationDetail.this, MoreDetails.class));
                    } else {
                        FinishJob(true);
                    }
                }
            });
            // The back arrow finishes with FinishJob(false). The meter branches hide it while the
            // job is running.
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FinishJob(false);

                }
            });

            pob.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The change destination button is refreshed before any network check, so it
                    // updates even when POB cannot be sent.
                    ShowChangeDestination();

                    if (CommonObjects.objCurrentJob != null) {
                        if (isNetworkAvailable()) {
                            if (mService != null) {
                                if (mService.gethubState() == ConnectionState.Connected) {
                                    // A job with a non-empty job code must be confirmed by
                                    // entering the code before POB. Jobs without a code go
                                    // straight to the POB send further down.
                                    if (CommonObjects.objCurrentJob.getJob_code() != null && (!CommonObjects.objCurrentJob.getJob_code().equals("") || !CommonObjects.objCurrentJob.getJob_code().isEmpty())) {
                                        LayoutInflater li = LayoutInflater.from(NotificationDetail.this);
                                        View promptsView = li.inflate(R.layout.job_code_input, null);
                                        AlertDialog.Builder dialogAlertBuilder = new AlertDialog.Builder(NotificationDetail.this);
                                        dialogAlertBuilder.setView(promptsView);
                                        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                                        userInput.requestFocus();
                                        // set dialog message
                                        dialogAlertBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // An empty entry posts 7215 with "Please enter token
                                                // number!" and sends nothing.
                                                if (userInput.getText().length() > 0) {
                                                    // ispob is not set on this path, so the code can be
                                                    // entered again after a failure.
                                                    if (ispob != true) {
                                                        db = new DatabaseHandler(NotificationDetail.this);
                                                        stc.setBackgroundResource(R.drawable.stc1);
                                                        Thread t = new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    clientsocket = new Socket();
                                                                    clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), 1101), 5 * 1000);
                                                                    // The job code reply may take up to 10 seconds,
                                                                    // twice the passenger update timeout.
                                                                    clientsocket.setSoTimeout(10 * 1000);
                                                                    String dataString = "request jobcode=" + jobid + "=" + CommonObjects.getDriverId() + "=" + userInput.getText();
                                                                    dos = new DataOutputStream(clientsocket.getOutputStream());
                                                                    dos.write(dataString.getBytes());
                                                                    socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                                                                    String status = socketReadStream.readLine();
                                                                    if (status != null) {
                                                                        // A reply starting "failed:" posts 7211 with the
                                                                        // text after that prefix. Any other reply is read as
                                                                        // a job.
                                                                        if (status.startsWith("failed:")) {
                                                                            String msgStatus = status.replace("failed:", "");
                                                                            Message msg = new Message();
                                                                            msg.what = 7211;
                                                                            msg.obj = "Error: \n" + msgStatus;
                                                                            handle.sendMessage(msg);
                                                                        } else {
                                                                            try {
                                                                                // The reply is JSON after an optional "JobId:"
                                                                                // prefix. The numbered comments below give each
                                                                                // field's position in arrayJobDetail, which the
                                                                                // setters read by index.
                                                                                String jsonDetails = status.replace("JobId:", "");
                                                                                JSONObject jobjcurrentjob = new JSONObject(jsonDetails);
                                                                                List<String> arrayJobDetail = new ArrayList<>();
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("JobId")); // 0
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Pickup")); // 1
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Destination")); // 2
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("PickupDateTime")); // 3
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Cust")); // 4
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Mob")); // 5
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Fare")); // 6
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Vehicle")); // 7
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Account")); // 8
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Lug")); // 9
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Passengers")); // 10
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Journey")); // 11
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Payment")); // 12
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Special")); // 13
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Extra")); // 14
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Via")); // 15
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("Did")); // 16
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("BabySeats")); // 17
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("ShowFares")); // 18
                                                                                arrayJobDetail.add(jobjcurrentjob.optString("JobCode")); // 19
                                                                                // The shared current job is replaced with a new
                                                                                // model built only from the reply. Fields the reply
                                                                                // does not carry keep the model's defaults.
                                                                                CommonObjects.objCurrentJob = null;
                                                                                CommonObjects.objCurrentJob = new JobModel();
                                                                                CommonObjects.objCurrentJob.setJob_Id(arrayJobDetail.get(0).toString());
                                                                                CommonObjects.objCurrentJob.setPikup((arrayJobDetail.get(1).toString()));
                                                                                CommonObjects.objCurrentJob.setDest(arrayJobDetail.get(2).toString());
                                                                                String pickupDateTime = arrayJobDetail.get(3).toString();
                                                                                CommonObjects.objCurrentJob.setPickupdate(pickupDateTime);
                                                                                CommonObjects.objCurrentJob.setCust(arrayJobDetail.get(4).toString());
                                                                                CommonObjects.objCurrentJob.setMob(arrayJobDetail.get(5).toString());
                                                                                CommonObjects.objCurrentJob.setFare(arrayJobDetail.get(6).toString());
                                                                                CommonObjects.objCurrentJob.setVehicle(arrayJobDetail.get(7).toString().toUpperCase());
                                                                                CommonObjects.objCurrentJob.setAccount(arrayJobDetail.get(8).toString());
                                                                                CommonObjects.objCurrentJob.setLug(arrayJobDetail.get(9).toString());
                                                                                CommonObjects.objCurrentJob.setPassengers(arrayJobDetail.get(10).toString());
                                                                                CommonObjects.objCurrentJob.setJourney(arrayJobDetail.get(11).toString());
                                                                                CommonObjects.objCurrentJob.setPayment(arrayJobDetail.get(12).toString());
                                                                                CommonObjects.objCurrentJob.setSpecial(arrayJobDetail.get(13).toString().trim());
                                                                                // When the global extra flag is "1", the job is
                                                                                // always marked as extra; otherwise the reply's
                                                                                // "Extra" field is used.
                                                                                if (CommonObjects.getIsextra().equals("1")) {
                                                                                    CommonObjects.objCurrentJob.setIsExtra("1");
                                                                                } else {
                                                                                    CommonObjects.objCurrentJob.setIsExtra(arrayJobDetail.get(14).toString());
                                                                                }
                                                                                CommonObjects.objCurrentJob.setVia(arrayJobDetail.get(15).toString().trim());
                                                                                if (arrayJobDetail.size() >= 18) {
                                                                                    CommonObjects.objCurrentJob.setBabySeats(arrayJobDetail.get(17).toString().trim());
                                                                                }
                                                                                if (arrayJobDetail.size() >= 19) {
                                                                                    CommonObjects.objCurrentJob.setShowfares(arrayJobDetail.get(18).toString().trim());
                                                                                }
                                                                                // The replaced job starts again at status 0 with
                                                                                // both waiting timers at zero.
                                                                                CommonObjects.objCurrentJob.setStatus(0);
                                                                                CommonObjects.waittimer = 0;
                                                                                CommonObjects.prevwaittimer = 0;
                                                                                // The stored current job row is deleted before the
                                                                                // new one is written, so only the job from the reply
                                                                                // remains.
                                                                                db.deleteCurrTable();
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
                                                                                        "",
                                                                                        ""
                                                                                );

                                                                                // Success posts 7212. A reply that is not valid JSON
                                                                                // posts 7216.
                                                                                Message msg = new Message();
                                                                                msg.what = 7212;
                                                                                handle.sendMessage(msg);

                                                                            } catch (Exception ex) {
                                                                                Message msg = new Message();
                                                                                msg.what = 7216;
                                                                                handle.sendMessage(msg);

                                                                            }
                                                                        }
                                                                    } else {
                                                                        // A null reply, meaning the server closed the socket
                                                                        // without a line, posts 27.
                                                                        Message msg = new Message();
                                                                        msg.what = 27;
                                                                        handle.sendMessage(msg);

                                                                    }
                                                                    dos.close();
                                                                    clientsocket.close();

                                                                } catch (Exception ex) {
                                                                    // Connection or read errors post 22, plus the
                                                                    // fallback string after three or more failures.
                                                                    Message msg = new Message();
                                                                    msg.what = 22;
                                                                    if (clearCount >= 3) {
                                                                        msg.obj = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.POB + "=2=" + sp.getFloat("milage", 0) + "=" + round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1) + "=ACK=";
                                                                    }
                                                                    handle.sendMessage(msg);
                                                                    PlayErrorSound();
                                                                }
                                                            }

                                                        });
                                                        t.setPriority(Thread.MAX_PRIORITY);
                                                        t.start();
                                                    }
                                                } else {
                                                    Message msg = new Message();
                                                    msg.what = 7215;
                                                    msg.obj = "Please enter token number!";
                                                    handle.sendMessage(msg);

                                                }
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                        // create alert dialog
                                        AlertDialog alertDialog = dialogAlertBuilder.create();
                                        // show it
                                        alertDialog.show();
                                    } else {
                                        // Without a job code, the UI switches to the STC and clear
                                        // step before the send. STC and clear are made
                                        // non-clickable here.
                                        if (ispob != true) {
                                            db = new DatabaseHandler(NotificationDetail.this);
                                            ispob = true;
                                            isstc = true;
                                            lat1 = CommonObjects.lat;
                                            lng1 = CommonObjects.lng;
                                            nopick.setVisibility(View.GONE);
                                            arrive.setVisibility(View.GONE);
                                            if (spiobj.GetNotificationSetting(SharedPreferencesObj.Hide_Stc)) {
                                                stc.setVisibility(View.INVISIBLE);
                                            } else {
                                                stc.setVisibility(View.VISIBLE);
                                            }
                                            stc.setClickable(false);
                                            clear.setVisibility(View.VISIBLE);
                                            clear.setClickable(false);


                                            pob.setVisibility(View.GONE);

                                            stc.setBackgroundResource(R.drawable.stcblack1);
                                            Thread t = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // send POB with job id, driver id, statuses and app version
                                                        String data_arrive = "pob action=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.POB + "=2=2=ACK=" + CommonObjects.Appverison;
                                                        if (isNetworkAvailable()) {
                                                            if (mService != null) {
                                                                if (mService.gethubState() == ConnectionState.Connected) {
                                                                    mService.sendDriverPob(data_arrive);
                                                                } else {
                                                                    Message msg = new Message();
                                                                    msg.what = 22;
                                                                    handle.sendMessage(msg);
                                                                    PlayErrorSound();
                                                                }
                                                            } else {
                                                                Message msg = new Message();
                                                                msg.what = 22;
                                                                handle.sendMessage(msg);
                                                                PlayErrorSound();
                                                            }
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 22;
                                                            handle.sendMessage(msg);
                                                            PlayErrorSound();
                                                        }
                                                    } catch (Exception ex) {
                                                        Message msg = new Message();
                                                        msg.what = 22;
                                                        handle.sendMessage(msg);
                                                        PlayErrorSound();
                                                    }
                                                }

                                            });
                                            t.setPriority(Thread.MAX_PRIORITY);
                                            t.start();
                                        }
                                    }
                                } else {
                                    Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        FinishJob(true);
                    }
                }
            });
            // Move and waiting react only to a long press; a short tap just explains this.
            b_move.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ErrorToast("Please hold click to Continue Your Action ");
                }
            });
            // STC sends while isstc is false, hiding the button before the send. The hub receives
            // the "stcActions4" tag with the action, and failures post 33.
            stc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CommonObjects.objCurrentJob != null) {
                        if (isNetworkAvailable()) {
                            if (mService != null) {
                                if (mService.gethubState() == ConnectionState.Connected) {
                                    if (isstc != true) {
                                        db = new DatabaseHandler(NotificationDetail.this);
                                        isstc = true;
                                        isclear = true;
                                        stc.setVisibility(View.INVISIBLE);
                                        Thread t = new Thread(new Runnable() {
                                            @SuppressLint("SimpleDateFormat")
                                            @Override
                                            public void run() {
                                                try {
                                                    // Fields: job id, driver id, JobStatus.STC, then the
                                                    // fixed "5=5=ACK" tail.
                                                    String data_stc = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.STC + "=5=5=ACK";
                                                    if (isNetworkAvailable()) {
                                                        if (mService != null) {
                                                            if (mService.gethubState() == ConnectionState.Connected) {
                                                                mService.sendDriverStatus(data_stc, "stcActions4");
                                                            } else {
                                                                Message msg = new Message();
                                                                msg.what = 33;
                                                                handle.sendMessage(msg);
                                                                PlayErrorSound();
                                                            }
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 33;
                                                            handle.sendMessage(msg);
                                                            PlayErrorSound();
                                                        }
                                                    } else {
                                                        Message msg = new Message();
                                                        msg.what = 33;
                                                        handle.sendMessage(msg);
                                                        PlayErrorSound();
                                                    }
                                                } catch (Exception ex) {
                                                    Message msg = new Message();
                                                    msg.what = 33;
                                                    handle.sendMessage(msg);
                                                    PlayErrorSound();
                                                }
                                            }
                                        });
                                        t.setPriority(Thread.MAX_PRIORITY);
                                        t.start();
                                    }
                                } else {
                                    Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        FinishJob(true);
                    }
                }
            });

            b_waiting.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    }
                    Editor ed = sp.edit();
                    // "forceStopWaiting" is "2" while waiting was started by hand and "1" once it
                    // was stopped by hand. It is committed before StartWaiting runs.
                    ed.putString("forceStopWaiting", "2");
                    ed.commit();

                    StartWaiting();
                    return true;

                }
            });

            b_move.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    Editor ed = sp.edit();
                    ed.putString("forceStopWaiting", "1");
                    ed.commit();

                    // Stopping waiting refreshes the waiting charges text and rebuilds the total
                    // with parking, booking fee, extras, fares and waiting charge.
                    StopWaiting();
                    UpdateWaitingChargesUI();
                    float parkingFees = 0;
                    try {
                        parkingFees = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                    } catch (Exception ex) {
                    }
                    totaltext.setText("" + round(parkingFees + sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0) + spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal") + sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 2));
                    return true;
                }
            });


            b_waiting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ErrorToast("please hold click to Continue Your Action ");
                }
            });

            // Opens a map search for the pickup address; the destination button uses the same
            // steps. Any error, including having no map app, shows the "Google Maps is not
            // Installed" toast.
            viewpick.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String pickupPlace = CommonObjects.objCurrentJob.getPikup();
                        if (pickupPlace.contains("<<<")) {
                            List<String> pickupList = new ArrayList<String>(Arrays.asList(pickupPlace.split("<<<")));
                            pickupPlace = pickupList.get(0);
                        }
                        // Everything up to and including the first "-" is dropped, so a flight
                        // prefix or a house range start is removed.
                        if (pickupPlace.contains("-")) {
                            pickupPlace = pickupPlace.substring(pickupPlace.indexOf('-') + 1).trim();
                        }
                        // Up to three leading digits are removed when the text is longer than two
                        // characters. For example, "12-34 HIGH ST<<<A1" becomes "34 HIGH ST", then
                        // " HIGH ST", and the query is "geo:0,0?q=+HIGH+ST".
                        if (pickupPlace.length() > 2) {
                            if (Character.isDigit(pickupPlace.charAt(0))) {
                                pickupPlace = pickupPlace.substring(1);
                            }
                            if (Character.isDigit(pickupPlace.charAt(0))) {
                                pickupPlace = pickupPlace.substring(1);
                            }
                            if (Character.isDigit(pickupPlace.charAt(0))) {
                                pickupPlace = pickupPlace.substring(1);
                            }
                        }
                        String pickupPlaceLatLng = "geo:0,0?q=" + pickupPlace.replace(" ", "+");
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(pickupPlaceLatLng)));
                    } catch (Exception ex) {
                        Toast.makeText(NotificationDetail.this, "Google Maps is not Installed", 0).show();
                    }

                }
            });

            viewdest.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String destPlace = CommonObjects.objCurrentJob.getDest();
                        if (destPlace.contains("<<<")) {
                            List<String> destPlaces = new ArrayList<String>(Arrays.asList(destPlace.split("<<<")));
                            destPlace = destPlaces.get(0);
                        }
                        if (destPlace.contains("-")) {
                            destPlace = destPlace.substring(destPlace.indexOf('-') + 1).trim();
                        }
                        if (destPlace.length() > 2) {
                            if (Character.isDigit(destPlace.charAt(0))) {
                                destPlace = destPlace.substring(1);
                            }
                            if (Character.isDigit(destPlace.charAt(0))) {
                                destPlace = destPlace.substring(1);
                            }
                            if (Character.isDigit(destPlace.charAt(0))) {
                                destPlace = destPlace.substring(1);
                            }
                        }
                        String destinationLatLng = "geo:0,0?q=" + destPlace.replace(" ", "+");
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(destinationLatLng)));
                    } catch (Exception e) {
                        Toast.makeText(NotificationDetail.this, "Google Maps is not Installed", 0).show();
                    }

                }
            });
            clear.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SimpleDateFormat")

                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        if (mService != null) {
                            if (mService.gethubState() == ConnectionState.Connected) {
                                // The order of checks matters. An account job whose charges are
                                // not yet updated first requests account charges. Then the manual
                                // fare settings "2" (ask) and "1" (always) apply. Then cash jobs
                                // with meter manual fare enabled open the meter manual fares. Only
                                // after all of these does the plain ClearButton run.
                                if (CommonObjects.AccountChargesToBeUpdatedOnServer == false && CommonObjects.objCurrentJob != null && (!(CommonObjects.objCurrentJob.getAccount().trim().equals("")) || (CommonObjects.objCurrentJob.getAccount().trim().length() < 0) || !(CommonObjects.objCurrentJob.getAccount().trim().isEmpty()))) {
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Fields are job id and driver id. A failure posts 4
                                                // with the error sound.
                                                String data_arriveBtn = "request account charges=" + jobid + "=" + CommonObjects.getDriverId();
                                                mService.requestAccountCharges(data_arriveBtn);
                                            } catch (Exception ex) {
                                                Message msg = new Message();
                                                msg.what = 4;
                                                handle.sendMessage(msg);
                                                PlayErrorSound();
                                            }
                                        }
                                    });
                                    t.setPriority(Thread.MAX_PRIORITY);
                                    t.start();
                                } else if (CommonObjects.objCurrentJob != null && spiobj.getValue(SharedPreferencesObj.isManualFareEnable).equals("2") && (spiobj.getValue(SharedPreferencesObj.isFareSubmit + CommonObjects.objCurrentJob.getJob_Id()) != null) && (spiobj.getValue(SharedPreferencesObj.isFareSubmit + CommonObjects.objCurrentJob.getJob_Id()).equals("1"))) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationDetail.this);
                                    alertDialog.setTitle("Do you want to put manual fares?");
                                    alertDialog.setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ClearButton();
                                        }
                                    });
                                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // On Android M and newer, the screen is dimmed with an
                                            // alpha of 180 while ManualFares is open.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                main_layout.setForeground(getDrawable(R.drawable.dim_back));
                                                main_layout.getForeground().setAlpha(180);
                                            }
                                            Intent in = new Intent(NotificationDetail.this, ManualFares.class);
                                            startActivity(in);
                                        }
                                    });
                                    alertDialog.show();
                                } else if ((CommonObjects.objCurrentJob != null && spiobj.getValue(SharedPreferencesObj.isManualFareEnable) != null) && (spiobj.getValue(SharedPreferencesObj.isFareSubmit + CommonObjects.objCurrentJob.getJob_Id()) != null) && (spiobj.getValue(SharedPreferencesObj.isManualFareEnable).equals("1")) && (spiobj.getValue(SharedPreferencesObj.isFareSubmit + CommonObjects.objCurrentJob.getJob_Id()).equals("1"))) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        main_layout.setForeground(getDrawable(R.drawable.dim_back));
                                        main_layout.getForeground().setAlpha(180);
                                    }
                                    Intent in = new Intent(NotificationDetail.this, ManualFares.class);
                                    startActivity(in);
                                } else if ((CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getPayment().toLowerCase().contains("cash")) && ((sp.getString(SharedPreferencesObj.EnableManualFareOnFareMeter + CommonObjects.objCurrentJob.getJob_Id(), "0") != null) && (sp.getString(SharedPreferencesObj.EnableManualFareOnFareMeter + CommonObjects.objCurrentJob.getJob_Id(), "0")).equals("1"))) {
                                    showMeterManualFares();
                                } else {
                                    ClearButton();
                                }
                            } else {
                                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            noshow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ErrorToast("Please hold click to Continue Your Action ");

                }
            });
            // No show asks for confirmation, then shows the authorization progress and sends the
            // auth request through sendRecoverJob. Failures post 13 with the error sound.
            noshow.setOnLongClickListener(new View.OnLongClickListener() {
                @SuppressLint("SimpleDateFormat")

                @Override
                public boolean onLongClick(View v) {
                    if (isNetworkAvailable()) {
                        if (mService != null) {
                            if (mService.gethubState() == ConnectionState.Connected) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationDetail.this);
                                alertDialog.setTitle("Are You Sure? You want to End Job");
                                alertDialog.setMessage("Click yes to exit!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            CommonObjects.checkpob = true;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        CommonObjects.showProgressAuth(NotificationDetail.this, "Waiting for authorizaton");
                                        Thread t = new Thread(new Runnable() {
                                            @SuppressLint("SimpleDateFormat")
                                            @Override
                                            public void run() {
                                                try {
                                                    // Fields: job id, driver id, JobStatus.NOSHOW and a
                                                    // trailing "1".
                                                    String data_sendNoShow = "request auth=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.NOSHOW + "=1";
                                                    if (isNetworkAvailable()) {
                                                        if (mService != null) {
                                                            if (mService.gethubState() == ConnectionState.Connected) {
                                                                mService.sendRecoverJob(data_sendNoShow);
                                                            } else {
                                                                Message msg = new Message();
                                                                msg.what = 13;
                                                                handle.sendMessage(msg);
                                                                PlayErrorSound();
                                                            }
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 13;
                                                            handle.sendMessage(msg);
                                                            PlayErrorSound();
                                                        }
                                                    } else {
                                                        Message msg = new Message();
                                                        msg.what = 13;
                                                        handle.sendMessage(msg);
                                                        PlayErrorSound();
                                                    }
                                                } catch (Exception ex) {
                                                    Message msg = new Message();
                                                    msg.what = 13;
                                                    handle.sendMessage(msg);
                                                    PlayErrorSound();
                                                }
                                            }
                                        });
                                        t.setPriority(Thread.MAX_PRIORITY);
                                        t.start();

                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                // create alert dialog
                                AlertDialog alertDialog1 = alertDialog.create();

                                // show it
                                alertDialog1.show();
                            } else {
                                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                    }
                    // Returning false leaves the long press unconsumed, so the short click
                    // listener and its toast also run when the press ends.
                    return false;
                }
            });
            noshow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ErrorToast("Please hold click to Continue Your Action ");

                }
            });
            noshow2.setOnLongClickListener(new View.OnLongClickListener() {
                @SuppressLint("SimpleDateFormat")

                @Override
                public boolean onLongClick(View v) {
                    if (isNetworkAvailable()) {
                        if (mService != null) {
                            if (mService.gethubState() == ConnectionState.Connected) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationDetail.this);
                                alertDialog.setTitle("Are You Sure? You want to End Job");
                                alertDialog.setMessage("Click yes to exit!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            CommonObjects.checkpob = true;
                                            // This variant also opens and closes a DatabaseHandler
                                            // before sending; otherwise it sends the same request
                                            // as noshow.
                                            db = new DatabaseHandler(NotificationDetail.this);
                                            db.close();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        CommonObjects.showProgressAuth(NotificationDetail.this, "Waiting for authorizaton");
                                        Thread t = new Thread(new Runnable() {
                                            @SuppressLint("SimpleDateFormat")
                                            @Override
                                            public void run() {
                                                try {
                                                    String data_sendNoShow = "request auth=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.NOSHOW + "=1";
                                                    if (isNetworkAvailable()) {
                                                        if (mService != null) {
                                                            if (mService.gethubState() == ConnectionState.Connected) {
                                                                mService.sendRecoverJob(data_sendNoShow);
                                                            } else {
                                                                Message msg = new Message();
                                                                msg.what = 13;
                                                                handle.sendMessage(msg);
                                                                PlayErrorSound();
                                                            }
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 13;
                                                            handle.sendMessage(msg);
                                                            PlayErrorSound();
                                                        }
                                                    } else {
                                                        Message msg = new Message();
                                                        msg.what = 13;
                                                        handle.sendMessage(msg);
                                                        PlayErrorSound();
                                                    }
                                                } catch (Exception ex) {
                                                    Message msg = new Message();
                                                    msg.what = 13;
                                                    handle.sendMessage(msg);
                                                    PlayErrorSound();
                                                }
                                            }
                                        });
                                        t.setPriority(Thread.MAX_PRIORITY);
                                        t.start();
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog1 = alertDialog.create();
                                alertDialog1.show();
                            } else {
                                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                    }

                    return false;
                }
            });

            // No pickup takes one tap plus a confirmation. With DisableJobAuth set, it sends the
            // no pickup action directly and shows no progress. Otherwise it sends an auth request
            // and waits with a progress dialog. Every failure posts 13.
            nopick.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SimpleDateFormat")

                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        if (mService != null) {
                            if (mService.gethubState() == ConnectionState.Connected) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationDetail.this);
                                alertDialog.setTitle("Are You Sure? You want to End Job");
                                alertDialog.setMessage("Click yes to exit!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            nopick.setBackgroundResource(R.drawable.nopickupblack1);
                                            CommonObjects.checkpob = true;
                                            // Closes the screen's DatabaseHandler before the send;
                                            // an exception here is only printed.
                                            db.close();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableJobAuth) == false) {

                                            CommonObjects.showProgressAuth(NotificationDetail.this, "Waiting for authorizaton");
                                        }
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableJobAuth)) {
                                                        // no-pickup action sent directly, without authorization
                                                        String data_sendNoPickUpBtnWithoutJobAuth = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.NOPICKUP + "=1=" + JobStatus.NOPICKUP + "=ACK";
                                                        if (isNetworkAvailable()) {
                                                            if (mService != null) {
                                                                if (mService.gethubState() == ConnectionState.Connected) {
                                                                    mService.sendNoPickupJob(data_sendNoPickUpBtnWithoutJobAuth);
                                                                } else {
                                                                    Message msg = new Message();
                                                                    msg.what = 13;
                                                                    handle.sendMessage(msg);
                                                                    PlayErrorSound();
                                                                }
                                                            } else {
                                                                Message msg = new Message();
                                                                msg.what = 13;
                                                                handle.sendMessage(msg);
                                                                PlayErrorSound();
                                                            }
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 13;
                                                            handle.sendMessage(msg);
                                                            PlayErrorSound();
                                                        }

                                                    } else {
                                                        // no-pickup request that waits for authorization
                                                        String data_sendNoPickUpBtnJobAuth = "request auth=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.NOPICKUP + "=1";
                                                        if (isNetworkAvailable()) {
                                                            if (mService != null) {
                                                                if (mService.gethubState() == ConnectionState.Connected) {
                                                                    mService.sendNoPickupJobAuth(data_sendNoPickUpBtnJobAuth);
                                                                } else {
                                                                    Message msg = new Message();
                                                                    msg.what = 13;
                                                                    handle.sendMessage(msg);
                                                                    PlayErrorSound();
                                                                }
                                                            } else {
                                                                Message msg = new Message();
                                                                msg.what = 13;
                                                                handle.sendMessage(msg);
                                                                PlayErrorSound();
                                                            }
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 13;
                                                            handle.sendMessage(msg);
                                                            PlayErrorSound();
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    Message msg = new Message();
                                                    msg.what = 13;
                                                    handle.sendMessage(msg);
                                                    PlayErrorSound();
                                                }
                                            }
                                        });
                                        t.setPriority(Thread.MAX_PRIORITY);
                                        t.start();
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog1 = alertDialog.create();
                                alertDialog1.show();
                            } else {
                                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            navigate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigation();
                }
            });
            navigate2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigation();
                }
            });
            findViewById(R.id.Paymenttype).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offers a choice between Bank Account (account jobs) or Cash (other jobs),
                    // plus Credit Card. The dialog can only be closed with its buttons or by
                    // choosing a row.
                    LayoutInflater li = LayoutInflater.from(NotificationDetail.this);
                    View promptsView = li.inflate(R.layout.driverlist, null);
                    Builder alertDialogBuilder = new Builder(
                            NotificationDetail.this);
                    alertDialogBuilder.setView(promptsView);
                    final ListView list_driver = (ListView) promptsView.findViewById(R.id.lv_Driver);
                    final List<String> lstPaymenttyep = new ArrayList<String>();
                    lstPaymenttyep.clear();
                    if (CommonObjects.objCurrentJob.getAccount().equals("") == false && CommonObjects.objCurrentJob.getAccount().equals(" ") == false) {
                        lstPaymenttyep.add("Bank Account");
                    } else {
                        lstPaymenttyep.add("Cash");
                    }
                    lstPaymenttyep.add("Credit Card");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(NotificationDetail.this,
                            R.layout.checkboxrow, lstPaymenttyep) {

                        public View getView(int position, View convertView,
                                            ViewGroup parent) {
                            RadioButton view = (RadioButton) super.getView(position, convertView,
                                    parent);

                            // A row shows as checked when its text equals the job's stored payment
                            // exactly, including case.
                            if (CommonObjects.objCurrentJob.getPayment().equals(lstPaymenttyep.get(position))) {
                                view.setChecked(true);
                            } else {
                                view.setChecked(false);
                            }
                            return view;

                        }

                    };

                    list_driver.setAdapter(adapter);

                    alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // OK always applies the first list entry. Choosing a row
                                    // applies that row instead, then closes the dialog. Both paths
                                    // update the model, the shown text and the stored current job.
                                    Tv_Paymenttype.setText(lstPaymenttyep.get(0));
                                    CommonObjects.objCurrentJob.setPayment(lstPaymenttyep.get(0));
                                    DatabaseHandler db = new DatabaseHandler(NotificationDetail.this);
                                    db.updatecurrjobPayment(lstPaymenttyep.get(0));
                                }
                            }).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    final AlertDialog alertDe = alertDialogBuilder.create();
                    alertDe.setTitle("Select Payment Type");
                    alertDe.show();

                    list_driver.setOnItemClickListener(new OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            CommonObjects.objCurrentJob.setPayment(lstPaymenttyep.get(arg2));
                            Tv_Paymenttype.setText(lstPaymenttyep.get(arg2));
                            DatabaseHandler db = new DatabaseHandler(NotificationDetail.this);
                            db.updatecurrjobPayment(lstPaymenttyep.get(arg2));

                            alertDe.dismiss();

                        }
                    });

                }

            });
            up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Up and down scroll the job details to the top or the bottom of the scroll
                    // view.
                    ScrollView myScrollView = (ScrollView) findViewById(R.id.scroll_jobdetail);
                    myScrollView.scrollTo(0, myScrollView.getTop());
                }
            });
            down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ScrollView myScrollView = (ScrollView) findViewById(R.id.scroll_jobdetail);
                    myScrollView.scrollTo(0, myScrollView.getBottom());
                }
            });
            via_edit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ErrorToast("Please hold click to Continue Your Action ");
                }
            });
            // Via points open in ViaPoints only on a long press, with the fall animations.
            via_edit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(getBaseContext(), ViaPoints.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fall, R.anim.fall_below);
                    return true;
                }
            });

            txtMob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions();
                }
            });
            callcustomer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calling the customer is allowed only before POB (status 7 or 8). Errors are
                    // swallowed silently.
                    if ((CommonObjects.objCurrentJob != null) && (CommonObjects.objCurrentJob.getStatus() != 7) && (CommonObjects.objCurrentJob.getStatus() != 8)) {
                        try {
                            if ((CommonObjects.objCurrentJob.getStatus() != 7) && (CommonObjects.objCurrentJob.getStatus() != 8)) {
                                // When DriverLogin.shouldAskPermission() is true, storage read and
                                // audio record permissions are checked and any missing ones
                                // requested. When nothing is missing, or no check is needed,
                                // callCustomerConnect runs at once.
                                if (DriverLogin.shouldAskPermission()) {
                                    int select_store_permission = 0, record_audio_permission = 0;
                                    ArrayList<String> permissions = new ArrayList<>();
                                    select_store_permission = NotificationDetail.this.getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, NotificationDetail.this.getPackageName());
                                    record_audio_permission = NotificationDetail.this.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, NotificationDetail.this.getPackageName());
                                    if (select_store_permission != PackageManager.PERMISSION_GRANTED)
                                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                                    if (record_audio_permission != PackageManager.PERMISSION_GRANTED)
                                        permissions.add(Manifest.permission.RECORD_AUDIO);
                                    if (permissions.size() > 0) {
                                        String[] permissionStr = permissions.toArray(new String[permissions.size()]);
                                        // The permission result comes back to the activity with
                                        // request code 121.
                                        ActivityCompat.requestPermissions(NotificationDetail.this, permissionStr, 121);
                                    } else
                                        callCustomerConnect();
                                } else
                                    callCustomerConnect();
                            } else {
                                Toast.makeText(NotificationDetail.this, "You cannot call after POB", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {

                        }

                    }
                }
            });
            // pob2 is the ignore POB version of POB. Unlike pob, it sends on the UI thread and has
            // no job code step.
            pob2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShowChangeDestination();

                    if (CommonObjects.objCurrentJob != null) {
                        if (isNetworkAvailable()) {
                            if (mService != null) {
                                if (mService.gethubState() == ConnectionState.Connected) {
                                    if (ispob != true) {
                                        db = new DatabaseHandler(NotificationDetail.this);
                                        ispob = true;
                                        isstc = true;
                                        lat1 = CommonObjects.lat;
                                        lng1 = CommonObjects.lng;
                                        nopick.setVisibility(View.GONE);
                                        arrive.setVisibility(View.GONE);
                                        if (spiobj.GetNotificationSetting(SharedPreferencesObj.Hide_Stc)) {
                                            stc.setVisibility(View.INVISIBLE);
                                        } else {
                                            stc.setVisibility(View.VISIBLE);
                                        }
                                        clear.setVisibility(View.VISIBLE);
                                        pob2.setVisibility(View.GONE);
                                        ignorepob.setVisibility(View.GONE);
                                        stc.setBackgroundResource(R.drawable.stcblack1);
                                        try {
                                            // send POB with job id, driver id, statuses and app version
                                            String data_arrive = "pob action=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.POB + "=2=2=ACK=" + CommonObjects.Appverison;
                                            if (isNetworkAvailable()) {
                                                if (mService != null) {
                                                    if (mService.gethubState() == ConnectionState.Connected) {
                                                        mService.sendDriverPob(data_arrive);
                                                    } else {
                                                        // Here the alarm with SignalR start restarts when
                                                        // the hub is not connected or the service is
                                                        // missing. When the device is offline, only the
                                                        // failure message and sound follow.
                                                        startAlarmWithSignalRStart();
                                                        Message msg = new Message();
                                                        msg.what = 22;
                                                        handle.sendMessage(msg);
                                                        PlayErrorSound();
                                                    }
                                                } else {
                                                    startAlarmWithSignalRStart();
                                                    Message msg = new Message();
                                                    msg.what = 22;
                                                    handle.sendMessage(msg);
                                                    PlayErrorSound();
                                                }
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 22;
                                                handle.sendMessage(msg);
                                                PlayErrorSound();
                                            }
                                        } catch (Exception ex) {
                                            Message msg = new Message();
                                            msg.what = 22;
                                            if (clearCount >= 3) {
                                                msg.obj = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.POB + "=2=" + sp.getFloat("milage", 0) + "=" + round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1) + "=ACK=";
                                            }
                                            handle.sendMessage(msg);
                                            PlayErrorSound();
                                        }
                                    }
                                } else {
                                    Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        FinishJob(true);
                    }
                }
            });
            sendmsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NotificationDetail.this, CustomerWritemsg.class));
                }
            });
            // Shows the customer number row when custmob is "1". The second try block below sets
            // it again from the driver connect setting.
            if (CommonObjects.getCustmob().equals("1")) {
                Lyt_CustomerCellNumber.setVisibility(View.VISIBLE);
            } else {
                Lyt_CustomerCellNumber.setVisibility(View.GONE);
            }
            // Special instructions are shown only when DisplaySpecialInstruction is set.
            if (spiobj.GetSPFALSE(SharedPreferencesObj.DisplaySpecialInstruction)) {
                special_head.setVisibility(View.VISIBLE);
                special_edit.setVisibility(View.VISIBLE);
                special_edit.setText(CommonObjects.objCurrentJob.getSpecial());
                Lyt_Special.setVisibility(View.VISIBLE);
            } else {
                Lyt_Special.setVisibility(View.GONE);
            }
            // With no pickup disabled, the button is removed after POB and kept invisible before
            // it.
            if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableNoPickUP)) {
                if ((CommonObjects.objCurrentJob != null) && ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() == 8))) {
                    nopick.setVisibility(View.GONE);
                } else {
                    nopick.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception ex) {
            // Any failure in the main setup ends here. The toast shows "this " followed by the
            // exception message, and everything after the failing line in that block is skipped.
            Toast.makeText(NotificationDetail.this, "this " + ex.getMessage().toString(), 1).show();
        }


        try {
            // With the driver connect setting at "0", custmob decides the mobile row. Any other
            // value always hides it, overriding the earlier choices.
            if (sp.getString(SharedPreferencesObj.isDriverConnect, "0").equals("0")) {
                if (CommonObjects.getCustmob().equals("1")) {
                    Lyt_CustomerCellNumber.setVisibility(View.VISIBLE);
                } else {
                    Lyt_CustomerCellNumber.setVisibility(View.GONE);
                }
            } else {

                Lyt_CustomerCellNumber.setVisibility(View.GONE);
            }
            // With the show destination after POB setting on, both change destination and the map
            // button are hidden until the job reaches status 7 or 8.
            if (sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1")) {

                if ((CommonObjects.objCurrentJob != null) && (CommonObjects.objCurrentJob.getStatus() != 7) && (CommonObjects.objCurrentJob.getStatus() != 8)) {
                    btnchangedest.setVisibility(View.GONE);
                    viewdest.setVisibility(View.GONE);
                }
            }
            // After POB with stops enabled, the label shows the count saved under "addstop_" plus
            // the job id. For example, a stored "2" gives "ADD STOP(2)", and a missing value gives
            // "ADD STOP".
            if (sp.getString(SharedPreferencesObj.EnableStopsPOB, "0").equals("1")) {
                if ((CommonObjects.objCurrentJob != null) && ((CommonObjects.objCurrentJob.getStatus() == 7) || (CommonObjects.objCurrentJob.getStatus() == 8))) {
                    addStopLyt.setVisibility(View.VISIBLE);
                    if (sp.getString("addstop_" + CommonObjects.objCurrentJob.getJob_Id(), "").equals("")) {
                        addStops.setText("ADD STOP");
                    } else {
                        addStops.setText("ADD STOP" + "(" + sp.getString("addstop_" + CommonObjects.objCurrentJob.getJob_Id(), "") + ")");
                    }
                } else {
                    addStopLyt.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
        try {
            // Changing the payment type is allowed unless the setting is "0"; it defaults to "1"
            // when unset.
            if (sp.getString(SharedPreferencesObj.enableChangePayment, "1").equals("0")) {
                butnPaymenttype.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        // HideFareOnAccountJobs hides the account row on every job, not only on account jobs.
        if ((spiobj != null) && spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) {
            accrow.setVisibility(View.GONE);
        }

    }
}
