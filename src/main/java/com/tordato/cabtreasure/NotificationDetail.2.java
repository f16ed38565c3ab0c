/*
 * Runs a driver's job screen: one Handler on the main thread takes numbered messages and moves the
 * current job through its stages by changing button visibility, statuses, fare-meter figures and
 * dialogs. Most branches read and change the shared CommonObjects.objCurrentJob, whose status,
 * destination, notes and baby seats other code also sees. Meter values come from the default
 * SharedPreferences, under global keys such as "fares", "milage" and "waitingtimecharge" and under
 * keys prefixed with the job id. Job-edit messages compare incoming values with "last shown"
 * string fields and list each difference in a dialog. Those fields must first be seeded by the
 * token-verified branch.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import com.tordato.cabtreasure.paymentsystem.MakeSignature;
import com.google.gson.Gson;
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
 * The no-Locale SimpleDateFormat warning is suppressed because date patterns are built without a
 * Locale when the arrive time is recorded and the pickup time is parsed. The class implements the
 * SignalRService listener interfaces, and work that arrives off the UI thread reaches the screen
 * through the handle field below.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements SignalRService.addStopListner, SignalRService.MeterExtraChargesListner,
        SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner,
        SignalRService.driverSTCListner, SignalRService.driverClearJobListner, SignalRService.driverArriveListner
        , SignalRService.recoverJobFromPDA, SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner, SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner,
        SignalRService.driverChangeDestinationListner, SignalRService.driverChangePlotListner, SignalRService.driverSelectedPlotListner, SignalRService.getExtraFaresListner,
        SignalRService.requestRingBackListener, SignalRService.getAccountChargesListner {

    /**
     * Rebuilt on every job-edit message. Each entry becomes one line in the "Your job has been
     * Edited" dialog, so an empty list still shows the dialog with only its title.
     */
    List<String> UPdateList;
    /**
     * Copied from the current job when the token-verified message is handled.
     */
    public String jobid;
    /**
     * Title text for the red alert dialog shown on code 17. It is null until other code sets it.
     */
    public String alertMsg = null;
    /**
     * Counts meter ticks so that sendBroadCastToService runs on every second tick: 0 becomes 1
     * with no send, then 1 sends and resets to 0.
     */
    int sendBroadCastTimer = 0;
    /**
     * Cleared to an empty string when code 1238 restores the STC and clear buttons.
     */
    public String driverStatus = "";
    /**
     * Reset to 0 when authorization is denied (14) or times out (15).
     */
    int timingauth;
    /**
     * Filled just before GetFares runs on code 1390, together with Jobid below.
     */
    public String Driverid;
    public String Jobid;
    TextView fare_edit, Tv_Paymenttype, Tv_Journetype, special_edit, cust_edit,
            account_edit, TotalPassenger, TotalLuggage;

    /**
     * Parallel arrays indexed by plotindex: the plot picker sends plotsid[plotindex] with
     * plotsitem[plotindex], and code 20 writes plotsitem[plotindex] into the destination.
     */
    String[] plotsid, plotsitem;


    /**
     * Set by the single-choice list in the plot picker. It must stay within the bounds of both
     * plot arrays, or codes 12 and 20 throw.
     */
    int plotindex;

    TextView txtMob, pikup_det, dest_det, pickupdate_edit, faretext, milestext, vehtext, special_head, totaltext, pickpplots, destinatonplots;
    ImageView b_Plot;
    /**
     * via holds either the raw '*'-separated job value or the newline-joined display form,
     * depending on which branch last wrote it.
     */
    public String pickupdate, dest, cust, via;

    /**
     * Text before the first "-" of the pickup. isAlphaNumericFlight checks it to decide whether
     * the flight tracker row is enabled.
     */
    private String flightArr;
    /**
     * Together with CommonObjects.getFaresmiles() being "1", this gates every fare-meter view
     * change in codes 2 and 22.
     */
    private boolean hasFareMeter;

    /**
     * Last values shown to the driver. The edit handler compares new job values with these to
     * decide which fields turn green and which lines go into the change list, then stores the new
     * values. Code 7212 seeds them, and codes 20 and 25 update the destination pair.
     */
    public String Updatepickuplot = "", Updatepickuparea = "", plotUpdtedest = "", areaUpdtedest = "", CustUpdtename = "", TimeUpdte = "", MobNoUpdte = "", FareUpdtemsg = "", IsExtra = "0";

    Button nopick, accept, arrive, pob, noshow, noshow2, pob2;
    private Button ringback;
    /**
     * ignorepob and lytaccountwaiting are hidden once the job moves on. Their visibility decides
     * which POB button (pob or pob2) is offered.
     */
    LinearLayout detailView, viaDetail, lyt_Via, Lyt_JobFare, Lyt_Destination, Lyt_Special, Lyt_CustomerCellNumber, accrow, lytaccountwaiting, WaitingChargesLayout, meterWChargesLyt, ignorepob;
    /**
     * May be null. The plot picker sends only when this is non-null and its hub state is
     * Connected.
     */
    private SignalRService mService;
    /**
     * Dismissed after code 25 applies a destination change. Codes 1131 and 121 declare a local
     * builder with the same name, which hides this field inside those branches.
     */
    AlertDialog alertD;
    /**
     * Read only at index 0 in the job-edit path that has the "jobdetails" extra. Its keys are
     * vehicle, acc, paymentType, passenger, via, lug, fare, cust, picktime, mob, pickup and dest.
     */
    ArrayList<HashMap<String, String>> jobdetailList;
    LinearLayout third;
    Button clear, b_move, b_waiting, sendmsg, stc, viewdest;
    /**
     * Parsed from the job's pickup date with the pattern "dd/MM/yyyy HH:mm" when the token is
     * verified. A parse failure is printed and leaves the previous value.
     */
    Calendar pickupdatetime;
    ImageView back;
    //Preferences Obj
    SharedPreferences sp;
    View waitline;
    private LinearLayout addStopLyt;
    /**
     * Per-screen stage flags. Several handler branches reset isarrive, ispob, isstc or isclear to
     * false once the server result for that stage comes back.
     */
    Boolean isarrive = true, ispob = false, isstc = false, isclear = false, isaccountjob = false, isDialogOpen = false;

    /**
     * When the driver acknowledges the "Please Move" dialog, speed2 is copied into speed1.
     */
    float speed2, speed1;

    LinearLayout xtrabuttonlay;

    /**
     * Used on code 11 to record the arrive timestamp against the job id.
     */
    GlobalClass globalVariable = null;
    /**
     * Whether the fare meter is running for this job. Each change in code 2 is also committed to
     * the "isfarecheck" preference, so the stored flag follows the screen.
     */
    private boolean isfarecheck = true;
    private LinearLayout lyt_Last2;
    private LinearLayout lyt_Last3;
    LinearLayout faremilesbtn;
    DatabaseHandler db;
    /**
     * Per-type counts of offline reports from code 1137. The connection-lost message is shown on
     * every second report of a type. Every meter tick (93) resets all three counts to 0.
     */
    int countWaitingToast, countFareAvailable, countMilageToast;
    /**
     * Codes 11 and 22 take their success path only when this equals 3, and then reset it to 0. Any
     * other value sends the screen back to the retry state.
     */
    int clearCount = 0;
    private Button flighttracker;
    TextView meterParkingFeetxt, meterBookingFeeText;
    List<String> pickuplist, destlist;

    //Baby Seats
    TextView FirstBabySeatDetails, SecondBabySeatDetails;

    //via Additions
    TextView via_edit;

    /**
     * Replaced by a new MediaPlayer each time code 17 or the old-SDK edit path plays a sound.
     */
    MediaPlayer mPlay2 = null;
    SharedPreferencesObj spiobj = null;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the activity, which is the main thread. Worker threads such as the plot-picker sender
     * post here, so all view changes below run on the UI thread.
     */
    Handler handle = new Handler() {
        @SuppressLint("SimpleDateFormat")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            // The progress indicator is hidden for every message code before any branch runs.
            // Branches that call hideProgress again have no further effect on it.
            super.handleMessage(msg);
            CommonObjects.hideProgress();
            // Code 1 resets the screen to the POB step with status 6. Ring back is offered only
            // when the job has a non-empty mobile number and EnableRingback is "1". No-pickup is
            // shown unless DisableNoPickUP is set.
            if (msg.what == 1) {
                try {
                    if (CommonObjects.objCurrentJob.getMob() != null &&
                            !CommonObjects.objCurrentJob.getMob().equals("")) {
                        // sp may not have been initialised yet when this message arrives, so it is
                        // fetched from the default preferences here.
                        if (sp == null) {
                            sp = PreferenceManager
                                    .getDefaultSharedPreferences(NotificationDetail.this.getBaseContext());

                        }
                        if (sp.getString(SharedPreferencesObj.EnableRingback, "0").equals("1")) {
                            ringback.setVisibility(View.VISIBLE);
                        }


                    } else {
                        ringback.setVisibility(View.GONE);
                    }
                    pob.setBackgroundResource(R.drawable.pob1);
                    ispob = false;
                    CommonObjects.objCurrentJob.setStatus(6);

                    nopick.setVisibility(View.VISIBLE);
                    if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableNoPickUP)) {
                        nopick.setVisibility(View.INVISIBLE);
                    }
                    lytaccountwaiting.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
            // The message object's text is split on ':' and only the second part becomes the
            // dialog body. For example, "Error:No answer" shows "No answer". With no colon, the
            // dialog shows only its title.
            if (msg.what == 1131) {
                CommonObjects.hideProgress();
                String[] r1 = msg.obj.toString().split(":");
                // This local builder hides the alertD field, so the field's dialog is untouched
                // here.
                AlertDialog.Builder alertD = new AlertDialog.Builder(NotificationDetail.this);
                alertD.setTitle("Ring Back Failed!");
                if (r1.length > 1) {
                    alertD.setMessage(r1[1]);
                }
                alertD.setIcon(R.drawable.close);
                alertD.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog al = alertD.create();
                al.show();

            }
            // Success dialog. It uses the same "prefix:text" splitting as the failure case above,
            // and a message without a colon gives a title-only dialog.
            if (msg.what == 121) {
                CommonObjects.hideProgress();
                String[] r1 = msg.obj.toString().split(":");
                AlertDialog.Builder alertD = new AlertDialog.Builder(NotificationDetail.this);
                alertD.setCancelable(false);
                alertD.setTitle("Success!");
                if (r1.length > 1) {
                    alertD.setMessage(r1[1]);
                }
                alertD.setIcon(R.drawable.check);
                alertD.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog al = alertD.create();
                al.show();
            }

            // Authorization was refused: the no-pickup button drawable is restored, the auth timer
            // count and CommonObjects.isauth go back to 0, and the auth progress is hidden.
            if (msg.what == 14) {
                try {
                    nopick.setBackgroundResource(R.drawable.nopickup1);

                    timingauth = 0;
                    CommonObjects.hideProgressAuth();
                    Toast.makeText(NotificationDetail.this, "Authorization denied!", Toast.LENGTH_LONG).show();
                    CommonObjects.isauth = 0;
                } catch (Exception e) {
                }
            }
            // Reads the job and driver ids from shared state at the moment the message is handled
            // and passes them to GetFares. The first parameter is a single space.
            if (msg.what == 1390) {
                Jobid = CommonObjects.objCurrentJob.getJob_Id();
                Driverid = CommonObjects.getDriverId();
                String[] prams = new String[]{" ", Jobid, Driverid};
                new GetFares().execute(prams);
            }
            if (msg.what == 99) {
                try {
                    Toast.makeText(NotificationDetail.this, "Please enter signature",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.d("Error", e.toString());
                }
            }
            // Fare-meter tick: throttles the service broadcast, keeps the waiting mode in step
            // with the stored flag, and recomputes the booking fee and totals from preferences.
            if (msg.what == 93) {
                try {
                    countMilageToast = 0;
                    countWaitingToast = 0;
                    countFareAvailable = 0;
                    if (sendBroadCastTimer >= 1) {
                        sendBroadCastToService();
                        sendBroadCastTimer = 0;
                    } else {
                        sendBroadCastTimer++;
                    }
                    // Brings the screen into line with the stored "isFareMeterWaiting" flag. If
                    // b_move is visible while the flag is "0", StopWaiting runs. If b_move is
                    // hidden while the flag is "1", StartWaiting runs.
                    if (b_move.getVisibility() == View.VISIBLE) {
                        if (sp
                                .getString("isFareMeterWaiting", "0").equals("0")) {

                            StopWaiting();
                        }
                    } else {

                        if (sp.getString("isFareMeterWaiting", "0").equals("1")) {

                            StartWaiting();
                        }
                    }

                    milestext.setText(""
                            + sp.getFloat("milage", 0));
                    UpdateWaitingChargesUI();
                    // finalamount is the metered fare plus the waiting charge. It selects the
                    // booking-fee range and forms the core of the grand total.
                    float finalamount = sp.getFloat("fares", 0);
                    Float waitingcharge = sp
                            .getFloat("waitingtimecharge", 0);
                    finalamount = finalamount + waitingcharge;
                    // A fee stored earlier for this job is shown first. The fare text adds the fee
                    // to the metered fare only, without the waiting charge.
                    float bookingfees = sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0);
                    faretext.setText(round(sp.getFloat("fares", 0) + bookingfees, 2) + "");
                    meterBookingFeeText.setText(String.format("%.2f", bookingfees) + "");
                    // The range table is a JSON array of objects with string fields From, To and
                    // Charges. The first range whose inclusive bounds contain finalamount sets the
                    // fee. For example, with 12.50 and ranges 0–10 at 1.00 and 10.01–20 at 1.50,
                    // the fee becomes 1.50. If no range matches, or no table is stored and parsing
                    // fails, the stored fee stays.
                    try {
                        JSONArray obj = new JSONArray(sp
                                .getString(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesRange", ""));
                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject object = obj.getJSONObject(i);
                            float fromcharges = Float.parseFloat(object.getString("From"));
                            float tocharges = Float.parseFloat(object.getString("To"));
                            if (finalamount >= fromcharges && finalamount <= tocharges) {

                                bookingfees = Float.parseFloat(object.getString("Charges"));
                                // only a fee from a matching range is saved
                                try {
                                    // The matched fee is saved under "<jobId>_BookingFeesVal", and
                                    // the table is written back unchanged under its own key.
                                    sp.edit().putFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", bookingfees)
                                            .putString(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesRange", obj.toString()).commit();
                                } catch (Exception e1) {
                                }
                                break;
                            }
                        }
                    } catch (Exception e1) {
                    }
                    // The fee and fare texts are refreshed after the range lookup, so a newly
                    // matched fee shows on this same tick.
                    meterBookingFeeText.setText(String.format("%.2f", bookingfees) + "");
                    faretext.setText(round(sp.getFloat("fares", 0) + bookingfees, 2) + "");
                    try {
                        // Parking is shown to two decimals, with an empty value shown as 0.00. A
                        // value that cannot be parsed leaves the old text.
                        meterParkingFeetxt.setText(String.format("%.2f", Float.parseFloat(!CommonObjects.objCurrentJob.getParking().equals("") ? CommonObjects.objCurrentJob.getParking() : "0.00")) + "");
                    } catch (Exception e) {
                    }
                    // Parking counts as 0 in the total whenever it fails to parse.
                    float parkingfees = 0;
                    try {
                        parkingfees = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                    } catch (Exception ex) {
                    }

                    // Total = parking + stored booking fee + fares + waiting charge + the job's
                    // "_FareMeterTotal" value, rounded to two places. For example, 2 + 1.50 + 10 +
                    // 0.50 + 0 gives 14.00.
                    totaltext.setText(round(parkingfees +
                            sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0) + finalamount + spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal"), 2) + "");
                } catch (Exception e) {
                }
            }
            // Delegates to startAlarmWithSignalRStart. The plot picker calls the same method when
            // there is no network.
            if (msg.what == 1237) {

                startAlarmWithSignalRStart();
            }
            // Makes STC available again and restores the clear button drawable, with driverStatus
            // emptied.
            if (msg.what == 1238) {
                driverStatus = "";
                stc.setVisibility(View.VISIBLE);
                clear.setBackgroundResource(R.drawable.clear1);
            }
            if (msg.what == 1111) {

                CommonObjects.hideProgress();
                Toast.makeText(NotificationDetail.this, "Pleast try again!", Toast.LENGTH_SHORT).show();
            }
            // The server refused the step: status goes to 4, arrive is offered again and POB is
            // hidden. The warning body is the text after the first ':'. Without a colon, r2[1]
            // throws after the button changes, so no dialog appears.
            if (msg.what == 1121) {
                try {
                    isarrive = false;
                    CommonObjects.objCurrentJob.setStatus(4);
                    arrive.setVisibility(View.VISIBLE);
                    pob.setVisibility(View.GONE);
                    arrive.setBackgroundResource(R.drawable.arrive1);
                    AlertDialog.Builder alertDialogBuilder4 = new AlertDialog.Builder(NotificationDetail.this);
                    String[] r2 = msg.obj.toString().split(":");
                    alertDialogBuilder4.setIcon(R.drawable.alert_icon);
                    alertDialogBuilder4.setTitle("Warning!")
                            .setMessage(r2[1])
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    }).show();


                } catch (Exception e) {
                }

            }
            // msg.obj names the meter feed that failed: "milage", "fareavailable" or "waiting".
            // Each type is counted only while the network is down.
            if (msg.what == 1137) {
                String type = (String) msg.obj;
                // Each type has its own count. On the second failure of a type, the count resets
                // and the connection-lost message is shown.
                if (!isNetworkAvailable() && type.equals("milage")) {
                    countMilageToast = countMilageToast + 1;
                    if (countMilageToast == 2) {
                        countMilageToast = 0;
                        ErrorToastLog("Internet Connection Lost");
                        ErrorToastLog("Internet Connection Lost");
                    }
                } else if (!isNetworkAvailable() && type.equals("fareavailable")) {
                    countFareAvailable = countFareAvailable + 1;
                    if (countFareAvailable == 2) {
                        countFareAvailable = 0;
                        ErrorToastLog("Internet Connection Lost");
                        ErrorToastLog("Internet Connection Lost");
                    }
                } else if (!isNetworkAvailable() && type.equals("waiting")) {
                    countWaitingToast = countWaitingToast + 1;
                    if (countWaitingToast == 2) {
                        countWaitingToast = 0;
                        ErrorToastLog("Internet Connection Lost");
                        ErrorToastLog("Internet Connection Lost");
                    }
                    try {


                        // When the offline waiting report arrives and no fare has accrued yet,
                        // starting values are taken from a preference keyed by the job's
                        // lower-cased vehicle name.
                        if (sp
                                .getFloat("fares", 0) == 0) {
                            String jobMeter = sp
                                    .getString(CommonObjects.objCurrentJob.getVehicle().toLowerCase(), null);
                            // The stored value must start with "meter=". Only the text between the
                            // first and second '=' is parsed as JobMeter JSON.
                            if (jobMeter != null && jobMeter.startsWith("meter=")) {
                                jobMeter = jobMeter.split("=")[1];
                                JobMeter meter = new Gson().fromJson(jobMeter, JobMeter.class);

                                // Writes the meter's Fares, WaitingCharges and WaitingSpeed into
                                // the same default preference file that sp reads, so the views
                                // refreshed next show the seeded values.
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                        .edit().putFloat("fares", meter.Fares).
                                        putFloat("waitingtimecharge", meter.WaitingCharges).putFloat("WaitingSpeed", meter.WaitingSpeed).commit();
                                milestext.setText("" + sp.getFloat("milage", 0));
                                faretext.setText(round(sp.getFloat("fares", 0), 2) + "");
                                UpdateWaitingChargesUI();
                                float parkingfees = 0;
                                try {
                                    parkingfees = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                                } catch (Exception ex) {
                                }
                                // Same total formula as the meter tick, but it reads fares and
                                // waiting charge back from preferences.
                                totaltext.setText(round(parkingfees +
                                        sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0) + sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0) + spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal"), 2) + "");
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            // Plays the alert sound and shows a non-cancelable dialog whose title is alertMsg in
            // large red centred text. Pressing OK finishes the job by calling FinishJob(true).
            if (msg.what == 17) {

                mPlay2 = MediaPlayer.create(NotificationDetail.this, R.raw.alert);
                mPlay2.start();

                TextView tv = new TextView(NotificationDetail.this);
                tv.setText(alertMsg);
                tv.setTextColor(Color.RED);
                tv.setTextSize(35);
                tv.setHeight(500);
                tv.setWidth(500);
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                new AlertDialog.Builder(NotificationDetail.this)
                        .setCancelable(false).setCustomTitle(tv).
                        setPositiveButton("OK", new
                                DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        FinishJob(true);
                                    }
                                }).show();
            }
            // Authorization timed out. The reset matches the denied case, with a different
            // message.
            if (msg.what == 15) {

                try {
                    nopick.setBackgroundResource(R.drawable.nopickup1);

                    timingauth = 0;
                    CommonObjects.hideProgressAuth();
                    Toast.makeText(NotificationDetail.this, "Authorization timeout!", Toast.LENGTH_LONG).show();
                    CommonObjects.isauth = 0;
                } catch (Exception e) {
                }
            }
            // msg.obj is either "area<<<plot" or a plain address. In the split form, the area and
            // plot views and their tracking fields update, and the pair is rejoined. For example,
            // "Main St<<<A1" stays "Main St<<<A1". A plain address leaves the views unchanged.
            if (msg.what == 25) {

                try {
                    String destResult = (String) msg.obj;


                    if (destResult.contains("<<<")) {
                        String[] result = destResult.split("<<<");
                        String dest = result[0].toString();
                        dest_det.setText(dest);
                        areaUpdtedest = dest;
                        destinatonplots.setText(result[1].toString());
                        plotUpdtedest = result[1].toString();
                        destResult = dest + "<<<" + result[1].toString();
                        CommonObjects.objCurrentJob.setDest(destResult);
                    }

                    // The destination is always stored in the database and on the job, whether or
                    // not it carried a plot. The alertD field is then dismissed.
                    db.updatecurrjobdest(destResult);
                    CommonObjects.objCurrentJob.setDest(destResult);
                    alertD.dismiss();
                } catch (Exception e) {
                }

            }

            if (msg.what == 26) {

                try {
                    Toast.makeText(NotificationDetail.this, "Invalid Address", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

            }


            // Shown when the plot picker's worker thread finds no network or a hub that is not
            // connected.
            if (msg.what == 27) {

                try {
                    Toast.makeText(NotificationDetail.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

            }


            // Applies the plot chosen in the picker to the destination, keyed by plotindex. No try
            // block surrounds this branch, so an out-of-range index or a null destination throws
            // out of handleMessage.
            if (msg.what == 20) {
                String destResultfinal = null;

                String destration = CommonObjects.objCurrentJob.getDest();
                // A destination containing "AS DIRECTED" becomes "AS DIRECTED<<<plot".
                // areaUpdtedest is left as it was in this case.
                if (destration.contains("AS DIRECTED")) {
                    destResultfinal = "AS DIRECTED<<<" + plotsitem[plotindex];
                    CommonObjects.objCurrentJob.setDest(destResultfinal);
                    dest_det.setText("AS DIRECTED");
                    destinatonplots.setText(plotsitem[plotindex]);
                    plotUpdtedest = plotsitem[plotindex];
                } else if (destration.contains("<<<")) {
                    String[] result = destration.split("<<<");
                    String dest = result[0].toString();
                    dest_det.setText(dest);
                    areaUpdtedest = dest;
                    destinatonplots.setText(plotsitem[plotindex]);
                    plotUpdtedest = plotsitem[plotindex];
                    destResultfinal = dest + "<<<" + plotsitem[plotindex];
                    CommonObjects.objCurrentJob.setDest(destResultfinal);
                } else {
                    dest_det.setText(destration);
                    areaUpdtedest = destration;
                    destinatonplots.setText(plotsitem[plotindex]);
                    plotUpdtedest = plotsitem[plotindex];
                    destResultfinal = destration + "<<<" + plotsitem[plotindex];
                    CommonObjects.objCurrentJob.setDest(destResultfinal);
                }
                // The rebuilt destination is stored in the database so it matches the job object.
                db.updatecurrjobdest(destResultfinal);
            }
            // The plot picker starts on the current plotindex. Tapping an item only moves
            // plotindex; the selection is sent to the server when OK is pressed.
            if (msg.what == 12) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NotificationDetail.this);
                builder.setTitle("Choose Plots").
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The send runs on a new thread so the hub call does not block the
                                // UI. Results come back to the UI through handle as code 27.
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        // Gives this worker thread a Looper, which Android
                                        // requires before a Handler or Toast can be created on it.
                                        Looper.prepare();
                                        try {

                                            // Message format: "select as
                                            // directed=<driverId>=<jobId>=<plotId>=<plotName>",
                                            // with id and name taken from the same index.
                                            String message = "select as directed" +
                                                    "=" + CommonObjects.getDriverId()
                                                    + "=" +
                                                    CommonObjects.objCurrentJob.getJob_Id() + "=" + plotsid[plotindex] +
                                                    "=" + plotsitem[plotindex];
                                            // With no network, the alarm-with-reconnect routine
                                            // runs and code 27 is posted. With a network but a hub
                                            // that is not Connected, code 27 is posted and the
                                            // error sound plays.
                                            if (isNetworkAvailable()) {
                                                if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                                                    mService.sendDriverSelectPlot(message);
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
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                };
                                thread.start();
                            }
                        }).
                        setSingleChoiceItems(plotsitem, plotindex, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                plotindex = item;
                            }
                        }).show();
            }
            // Moves the screen on to status 7: the no-show, ignore-POB and ring-back controls are
            // hidden, and the destination and meter views are set up.
            if (msg.what == 2) {
                try {
                    noshow.setVisibility(View.GONE);
                    noshow2.setVisibility(View.GONE);
                    ignorepob.setVisibility(View.GONE);
                    ringback.setVisibility(View.GONE);


                    // The add-stop row appears only when EnableStopsPOB is "1".
                    if (sp.getString(SharedPreferencesObj.EnableStopsPOB, "0").equals("1"))
                        addStopLyt.setVisibility(View.VISIBLE);

                    if (lyt_Last2 != null)
                        lyt_Last2.setVisibility(View.GONE);
                    if (viewdest != null)
                        viewdest.setVisibility(View.VISIBLE);

                    if (Lyt_Destination != null)
                        Lyt_Destination.setVisibility(View.VISIBLE);

                    if (CommonObjects.getFaresmiles().equals("1") && hasFareMeter) {
                        SetFareMeterSevenSegmentFont();
                        findViewById(R.id.xtrabuttonlay).setVisibility(View.GONE);
                    }


                    stc.setBackgroundResource(R.drawable.stc1);
                    stc.setClickable(true);
                    clear.setClickable(true);
                    CommonObjects.objCurrentJob.setStatus(7);
                    // The status was set to 7 just before this check, so in practice STC is hidden
                    // only when the Hide_Stc setting is on.
                    if (spiobj.GetNotificationSetting(SharedPreferencesObj.Hide_Stc) &&
                            CommonObjects.objCurrentJob.getStatus() == 7) {
                        stc.setVisibility(View.INVISIBLE);
                    }
                    // Mileage is reset before the meter decision, so a meter started below counts
                    // from zero.
                    ResetMilage();

                    if (CommonObjects.getFaresmiles().equals("1") && hasFareMeter) {
                        if (CommonObjects.getIsplots().equals("1")) {
                            b_Plot.setVisibility(View.VISIBLE);
                        }

                        // The driver is asked whether to start the meter when the optional meter
                        // setting is "1" and the job is either not an account job, or an account
                        // job whose account-meter setting is "0". Otherwise the meter starts
                        // without asking.
                        if ((CommonObjects.getOptionalfare_meter().equals("1")
                                && isaccountjob == false) ||
                                (CommonObjects.getOptionalfare_meter().equals("1")
                                        && isaccountjob == true
                                        && CommonObjects.getAccountJobmeter().equals("0"))) {

                            // isfarecheck is set to false before the dialog appears. The dialog
                            // does not block, so the waiting-view setup further down runs first
                            // with the meter counted as off. Choosing Yes then shows the waiting
                            // views again.
                            isfarecheck = false;
                            AlertDialog.Builder dialogFare = new AlertDialog.Builder(NotificationDetail.this);
                            dialogFare.setTitle("Do You Want To Start Meter ?");
                            dialogFare
                                    .setMessage("Click yes to Start!")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // Yes starts the meter, shows the waiting and fare
                                                    // views, stores isfarecheck as true, and may open
                                                    // the plot chooser.
                                                    showFaremeter();
                                                    b_waiting.setVisibility(View.VISIBLE);
                                                    WaitingChargesLayout.setVisibility(View.VISIBLE);
                                                    meterWChargesLyt.setVisibility(View.VISIBLE);
                                                    waitline.setVisibility(View.VISIBLE);
                                                    faremilesbtn.setVisibility(View.VISIBLE);
                                                    isfarecheck = true;
                                                    PreferenceManager
                                                            .getDefaultSharedPreferences(getApplicationContext())
                                                            .edit()
                                                            .putBoolean("isfarecheck", isfarecheck)
                                                            .commit();
                                                    try {
                                                        // The plot chooser opens only when
                                                        // ShowPlotsOnFlagDown is "1" and the destination,
                                                        // lower-cased, is exactly "as directed".
                                                        if (sp.getString(SharedPreferencesObj.ShowPlotsOnFlagDown, "0")
                                                                .equals("1")) {
                                                            if (CommonObjects.objCurrentJob != null &&
                                                                    CommonObjects.objCurrentJob.getDest().toLowerCase().equals("as directed"))
                                                                showChangePlots();
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    dialog.cancel();

                                                }


                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    // No hides the meter block (third) but keeps the
                                                    // fare/miles button, and stores isfarecheck as
                                                    // false.
                                                    third.setVisibility(View.GONE);
                                                    faremilesbtn.setVisibility(View.VISIBLE);
                                                    isfarecheck = false;
                                                    PreferenceManager
                                                            .getDefaultSharedPreferences(getApplicationContext())
                                                            .edit()
                                                            .putBoolean("isfarecheck", isfarecheck)
                                                            .commit();
                                                    try {
                                                        if (sp.getString(SharedPreferencesObj.ShowPlotsOnFlagDown, "0")
                                                                .equals("1")) {
                                                            if (CommonObjects.objCurrentJob != null &&
                                                                    CommonObjects.objCurrentJob.getDest().toLowerCase().equals("as directed"))
                                                                showChangePlots();
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    dialog.cancel();

                                                }
                                            });
                            AlertDialog alertDialog = dialogFare.create();
                            alertDialog.show();

                        } else {
                            // Automatic start. For account jobs, an account-meter setting of "1"
                            // hides the meter block again.
                            showFaremeter();
                            faremilesbtn.setVisibility(View.VISIBLE);
                            //Account Job Start and Automatic Meter
                            if (isaccountjob == true) {
                                if (CommonObjects.getAccountJobmeter().equals("1")) {
                                    third.setVisibility(View.GONE);
                                } else {
                                    showFaremeter();
                                }
                            }
                            // The meter counts as running exactly when the third block is visible
                            // at this point, and the stored flag follows. When it is off, the plot
                            // chooser may open as in the dialog paths.
                            if (third != null && third.getVisibility() == View.VISIBLE) {
                                isfarecheck = true;
                                PreferenceManager
                                        .getDefaultSharedPreferences(getApplicationContext())
                                        .edit()
                                        .putBoolean("isfarecheck", isfarecheck).commit();
                            } else {
                                isfarecheck = false;
                                PreferenceManager
                                        .getDefaultSharedPreferences(getApplicationContext())
                                        .edit()
                                        .putBoolean("isfarecheck", isfarecheck).commit();
                                try {
                                    if (sp.getString(SharedPreferencesObj.ShowPlotsOnFlagDown, "0")
                                            .equals("1")) {
                                        if (CommonObjects.objCurrentJob != null &&
                                                CommonObjects.objCurrentJob.getDest().toLowerCase().equals("as directed"))
                                            showChangePlots();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Waiting-charge views follow the EnableMeterWaitingCharges setting. The
                        // extra-button row is shown in both cases.
                        back.setVisibility(View.GONE);
                        if (CommonObjects.getEnableMeterWaitingCharges().equals("1")) {
                            xtrabuttonlay.setVisibility(View.VISIBLE);
                            b_waiting.setVisibility(View.VISIBLE);
                            WaitingChargesLayout.setVisibility(View.VISIBLE);
                            meterWChargesLyt.setVisibility(View.VISIBLE);
                            waitline.setVisibility(View.VISIBLE);
                        } else {
                            WaitingChargesLayout.setVisibility(View.GONE);
                            meterWChargesLyt.setVisibility(View.GONE);
                            waitline.setVisibility(View.GONE);
                            xtrabuttonlay.setVisibility(View.VISIBLE);
                            b_waiting.setVisibility(View.GONE);

                        }

                        // When the meter is off, this overrides the layout above: back returns,
                        // and every waiting view and the fare/miles button are hidden.
                        if (!isfarecheck) {

                            back.setVisibility(View.VISIBLE);
                            xtrabuttonlay.setVisibility(View.VISIBLE);
                            WaitingChargesLayout.setVisibility(View.GONE);
                            meterWChargesLyt.setVisibility(View.GONE);
                            waitline.setVisibility(View.GONE);
                            b_waiting.setVisibility(View.GONE);
                            if (faremilesbtn != null)
                                faremilesbtn.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a fare meter, the only follow-up is the optional plot chooser
                        // for "as directed" destinations.
                        try {
                            if (sp.getString(SharedPreferencesObj.ShowPlotsOnFlagDown, "0")
                                    .equals("1")) {
                                if (CommonObjects.objCurrentJob != null &&
                                        CommonObjects.objCurrentJob.getDest().toLowerCase().equals("as directed"))
                                    showChangePlots();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    isstc = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When clearCount is 3, the stored job row is set to 6 and the screen resets to the
            // POB step. The arrive time is then recorded against the job id from msg.obj in
            // "dd/MM/yyyy HH:mm:ss" form.
            if (msg.what == 11) {
                try {
                    if (clearCount == 3) {
                        db = new DatabaseHandler(NotificationDetail.this);
                        db.updateContact(6);
                        db.close();
                        pob.setBackgroundResource(R.drawable.pob1);
                        ispob = false;
                        CommonObjects.objCurrentJob.setStatus(6);
                        String job_id = (String) msg.obj;
                        globalVariable.setARRIVE(job_id, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));
                        clearCount = 0;
                    } else {
                        isarrive = false;
                        CommonObjects.objCurrentJob.setStatus(0);
                        arrive.setVisibility(View.VISIBLE);
                        pob.setVisibility(View.GONE);
                        arrive.setBackgroundResource(R.drawable.arrive1);
                        Toast.makeText(NotificationDetail.this, "Please try again ", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                }
            }
            // Ends the clear step with status 8 and the normal clear drawable. Code 4 does the
            // same.
            if (msg.what == 3) {

                try {
                    isclear = false;
                    CommonObjects.objCurrentJob.setStatus(8);
                    clear.setBackgroundResource(R.drawable.clear1);
                } catch (Exception e) {
                }
            }
            if (msg.what == 4) {
                try {
                    isclear = false;
                    CommonObjects.objCurrentJob.setStatus(8);
                    clear.setBackgroundResource(R.drawable.clear1);

                } catch (Exception e) {
                }
            }
            // Returns to status 7 with STC offered again and clear not pending.
            if (msg.what == 33) {
                try {
                    CommonObjects.objCurrentJob.setStatus(7);
                    isstc = false;
                    isclear = false;
                    stc.setVisibility(View.VISIBLE);
                    clear.setBackgroundResource(R.drawable.clear1);
                } catch (Exception e) {

                }
            }


            // Restores the no-pickup button and hides the authorization progress, without touching
            // the auth flags.
            if (msg.what == 13) {
                try {
                    nopick.setBackgroundResource(R.drawable.nopickup1);
                    CommonObjects.hideProgressAuth();

                } catch (Exception e) {
                }
            }

            // When clearCount is 3, the stored job row is set to 7 and, with a fare meter, the
            // meter and waiting views are shown and the no-show buttons hidden. The count is then
            // reset.
            if (msg.what == 22) {
                try {
                    if (clearCount == 3) {
                        db = new DatabaseHandler(NotificationDetail.this);
                        db.updateContact(7);
                        db.close();
                        stc.setBackgroundResource(R.drawable.stc1);
                        if (CommonObjects.getFaresmiles().equals("1") && hasFareMeter) {
                            noshow.setVisibility(View.GONE);
                            noshow2.setVisibility(View.GONE);
                            if (CommonObjects.getIsplots().equals("1")) {
                                b_Plot.setVisibility(View.VISIBLE);
                            }
                            showFaremeter();
                            b_waiting.setVisibility(View.VISIBLE);
                            WaitingChargesLayout.setVisibility(View.VISIBLE);
                            meterWChargesLyt.setVisibility(View.VISIBLE);

                            waitline.setVisibility(View.VISIBLE);
                            back.setVisibility(View.GONE);
                            faremilesbtn.setVisibility(View.VISIBLE);
                        }
                        isstc = false;

                        clearCount = 0;
                    } else {
                        CommonObjects.objCurrentJob.setStatus(6);
                        nopick.setVisibility(View.VISIBLE);
                        if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableNoPickUP)) {
                            nopick.setVisibility(View.INVISIBLE);
                        }
                        stc.setVisibility(View.GONE);

                        clear.setVisibility(View.GONE);
                        if (CommonObjects.getIgnore_POB().equals("1")) {
                            try {
                                // Arrive stays visible while the status is below JobStatus.ARRIVED
                                // and becomes invisible, keeping its space, when the status equals
                                // it.
                                if (CommonObjects.objCurrentJob.getStatus() < JobStatus.ARRIVED) {
                                    arrive.setVisibility(View.VISIBLE);
                                } else if (CommonObjects.objCurrentJob.getStatus() == JobStatus.ARRIVED) {
                                    arrive.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                            }
                            ignorepob.setVisibility(View.VISIBLE);
                            pob2.setVisibility(View.VISIBLE);
                            pob2.setBackgroundResource(R.drawable.pob1);

                        } else {
                            pob.setVisibility(View.VISIBLE);
                            pob.setBackgroundResource(R.drawable.pob1);
                        }
                        ispob = false;
                        Toast.makeText(NotificationDetail.this, "Please try again ", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                }
            }

            // Non-cancelable "Please Move" warning. OK copies speed2 into speed1 and clears
            // isDialogOpen.
            if (msg.what == 50) {

                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationDetail.this);
                    alertDialogBuilder.setTitle("Please Move, Job is getting late");
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            speed1 = speed2;
                                            isDialogOpen = false;
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (Exception e) {
                }
            }
            // Delegates to ShowFaresTotal. Any error is printed and the screen is left as it was.
            if (msg.what == 51) {

                try {
                    ShowFaresTotal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (msg.what == 3) {

                try {
                    isclear = false;
                    clear.setBackgroundResource(R.drawable.clear1);
                } catch (Exception e) {
                }
            }


            // The job is accepted: details and arrive are shown, accept is hidden, and the status
            // becomes 4. Plots are offered when both the fares/miles and plots settings are "1".
            if (msg.what == 10) {
                try {
                    detailView.setVisibility(View.VISIBLE);
                    isarrive = false;
                    arrive.setVisibility(View.VISIBLE);
                    arrive.setBackgroundResource(R.drawable.arrive1);
                    accept.setVisibility(View.GONE);
                    if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableNoPickUP)) {
                        nopick.setVisibility(View.INVISIBLE);
                    }
                    CommonObjects.objCurrentJob.setStatus(4);
                    if (CommonObjects.getFaresmiles().equals("1") && CommonObjects.getIsplots().equals("1")) {
                        b_Plot.setVisibility(View.VISIBLE);
                    }
                    // With recover-job on, the no-show button matches the POB mode: noshow2 when
                    // Ignore_POB is "1", otherwise noshow. With it off, neither is offered.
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
                        noshow2.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                }
            }
            // Undoes acceptance: accept is offered again, and arrive and no-pickup are hidden.
            if (msg.what == 60) {
                try {
                    isarrive = false;
                    arrive.setVisibility(View.GONE);
                    accept.setVisibility(View.VISIBLE);
                    nopick.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }
            }
            // Handles a job edit. All field colours are reset to white first, so only the fields
            // that change in this edit end up green.
            if (msg.what == 1000) {
                try {

                    if (Build.VERSION.SDK_INT >= 8) {
                        speakUKLocalefare("Your job has been Edited");
                    } else {
                        mPlay2 = MediaPlayer.create(NotificationDetail.this, R.raw.opto);
                        mPlay2.start();
                    }
                    cust_edit.setTextColor(Color.WHITE);
                    pickupdate_edit.setTextColor(Color.WHITE);
                    txtMob.setTextColor(Color.WHITE);
                    pikup_det.setTextColor(Color.WHITE);
                    pickpplots.setTextColor(Color.WHITE);
                    dest_det.setTextColor(Color.WHITE);
                    destinatonplots.setTextColor(Color.WHITE);
                    special_edit.setTextColor(Color.WHITE);
                    fare_edit.setTextColor(Color.WHITE);
                    String[] arrr_Notes = null;
                    String special = "";
                    String vehicleType = "";
                    String babyseats = "";
                    UPdateList = new ArrayList<String>();
                    // msg.obj, when present, is a String[] of special notes, vehicle type and baby
                    // seats in that order. When it is null, all three stay empty and are compared
                    // as empty values.
                    if (msg.obj != null) {
                        arrr_Notes = (String[]) msg.obj;
                        special = arrr_Notes[0];
                        vehicleType = arrr_Notes[1];
                        babyseats = arrr_Notes[2];
                    }
                    // With the "jobdetails" extra, new values come from jobdetailList row 0.
                    // Without it, they come from the job object and the last-shown fields.
                    if (getIntent().hasExtra("jobdetails")) {
                        // The incoming vehicle type is stored as the job's journey whenever it
                        // differs after trimming.
                        if (!CommonObjects.objCurrentJob.getJourney().trim().
                                equals(vehicleType.trim())) {
                            CommonObjects.objCurrentJob.setJourney(vehicleType);
                            UPdateList.add("journey Type : " +
                                    CommonObjects.objCurrentJob.getJourney());
                            Tv_Journetype.setText(CommonObjects.objCurrentJob.getJourney());


                        }
                        // Payment is compared with the text on screen. A mismatch is listed, turns
                        // green and shows the job's payment.
                        if (!CommonObjects.objCurrentJob.getPayment().trim().
                                equals(Tv_Paymenttype.getText())) {
                            Tv_Paymenttype.setTextColor(Color.GREEN);

                            UPdateList.add("Payment Type  : " + CommonObjects.objCurrentJob.getPayment());
                            Tv_Paymenttype.setText(CommonObjects.objCurrentJob.getPayment());
                        }
                        // The notes turn green on any difference, but are listed and stored on the
                        // job only while the special-notes row is visible. The listed text is read
                        // before setSpecial runs.
                        if (!special.trim().equals(CommonObjects.objCurrentJob.getSpecial().trim())) {
                            special_edit.setTextColor(Color.GREEN);
                            if (Lyt_Special.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Special Notes : " + CommonObjects.objCurrentJob.getSpecial());
                                CommonObjects.objCurrentJob.setSpecial(special);
                            }


                        }
                        //Babyseats
                        if (!babyseats.trim().equals(CommonObjects.objCurrentJob.getBabySeats())) {

                            CommonObjects.objCurrentJob.setBabySeats(babyseats);
                            babyseats = CommonObjects.objCurrentJob.getBabySeats();

                            if (!CommonObjects.objCurrentJob.getBabySeats().equals(" ") && !CommonObjects.objCurrentJob.getBabySeats().equals("")) {
                                String[] arr_BabySeats = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
                                if (arr_BabySeats.length == 1) {
                                    UPdateList.add("Baby Seats"+"\nFirst Child Seat : "+arr_BabySeats[0]);
                                    if (CommonObjects.objCurrentJob.getBabySeats() != null) {
                                        if(CommonObjects.objCurrentJob.getBabySeats().contains("<<<")) {
                                            String[] arr_Pkp = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
                                            FirstBabySeatDetails.setText(arr_Pkp[0]);
                                            if (arr_Pkp.length > 1) {
                                                if (arr_Pkp[1].equals("")) {
                                                    findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
                                                }

                                                SecondBabySeatDetails.setText(arr_Pkp[1]);
                                            } else {
                                                findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
                                            }
                                        }else {

                                            findViewById(R.id.BabySeatHeading).setVisibility(View.GONE);

                                        }
                                    }
                                }
                                else if (arr_BabySeats.length == 2) {
                                    UPdateList.add("Baby Seats"+"\nFirst Child Seat : "+arr_BabySeats[0]+"\nSecond Child Seat : "+arr_BabySeats[1]+"\n");
                                    CommonObjects.objCurrentJob.setBabySeats(babyseats);
                                }

                            }
                        }
                        Setbabyseats();
                        // Vehicle is compared case-insensitively by upper-casing both sides. It is
                        // listed only while its view is visible and is always shown upper-cased.
                        if (!vehtext.getText().toString().toUpperCase().
                                equals(jobdetailList.get(0).get("vehicle").toUpperCase())) {


                            vehtext.setTextColor(Color.GREEN);
                            if (vehtext.getVisibility() == View.VISIBLE) {
                                UPdateList.add("vehicle type : " + jobdetailList.get(0).get("vehicle"));
                            }

                            vehtext.setText(jobdetailList.get(0).get("vehicle").toUpperCase());

                        }
                        special_edit.setText(CommonObjects.objCurrentJob.getSpecial());
                        // A changed account sets the account row. It is shown unless fares are
                        // hidden on account jobs, and hidden when the account is blank. With fares
                        // hidden, the list says only that the account changed.
                        if (!account_edit.getText().toString().trim().
                                equals(jobdetailList.get(0).get("acc"))) {
                            account_edit.setTextColor(Color.GREEN);
                            account_edit.setText(jobdetailList.get(0).get("acc"));
                            if (spiobj != null && !spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) {
                                accrow.setVisibility(View.VISIBLE);
                            }
                            if (jobdetailList.get(0).get("acc").equals("") || jobdetailList.get(0).get("acc").equals(" ")) {
                                accrow.setVisibility(View.GONE);
                            }
                            if (spiobj != null && spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) {
                                UPdateList.add("Account Type has changed!");
                            } else {
                                UPdateList.add("Account Type  : " + jobdetailList.get(0).get("acc"));
                            }
                        }


                        // The payment text is set from the job before the comparison that follows.
                        Tv_Paymenttype.setText(CommonObjects.objCurrentJob.getPayment());
                        if (!Tv_Paymenttype.getText().equals(CommonObjects.objCurrentJob.getPayment())) {
                            if (Tv_Paymenttype.getText().toString().equals(jobdetailList.get(0).get("paymentType"))) {
                                Tv_Paymenttype.setTextColor(Color.GREEN);
                                if (Tv_Paymenttype.getVisibility() == View.VISIBLE) {
                                    Tv_Paymenttype.setText(jobdetailList.get(0).get("paymentType"));
                                }
                                if (Tv_Paymenttype.getText().toString().equalsIgnoreCase("cash")) {

                                    if (accrow.getVisibility() == View.VISIBLE) {

                                        accrow.setVisibility(View.GONE);
                                    }
                                }

                                UPdateList.add("Payment Type : " + jobdetailList.get(0).get("paymentType"));
                            }
                        }

                        // The passenger count is set from the job before the comparison that
                        // follows.
                        TotalPassenger.setText(CommonObjects.objCurrentJob.getPassengers());
                        if (!TotalPassenger.getText().toString().equals(CommonObjects.objCurrentJob.getPassengers())) {

                            if (TotalPassenger.getText().toString().equals(jobdetailList.get(0).get("passenger"))) {
                                if (TotalPassenger.getVisibility() == View.VISIBLE) {
                                    if (!CommonObjects.objCurrentJob.getPassengers().equals("0")) {
                                        TotalPassenger.setText(jobdetailList.get(0).get("passenger"));
                                    }
                                }
                                UPdateList.add("Total No OF Passenger  : " + CommonObjects.objCurrentJob.getPassengers());
                                TotalPassenger.setTextColor(Color.GREEN);
                            }
                        }

                        // Via points are split on '*' and joined with newlines. For example,
                        // "A*B*C" shows as three lines. The via heading is hidden first and shown
                        // again only when any via exists.
                        via = jobdetailList.get(0).get("via");
                        findViewById(R.id.tblViaHeading).setVisibility(View.GONE);
                        if (!via.equals("")) {
                            List<String> viaPoints = Arrays.asList(via.split("\\*"));
                            via = "";
                            for (int i = 0; i < viaPoints.size(); i++) {
                                if (via.equals(""))
                                    via = viaPoints.get(i);
                                else
                                    via = via + "\n" + viaPoints.get(i);
                            }
                            lyt_Via.setVisibility(View.VISIBLE);
                            viaDetail.setVisibility(View.VISIBLE);
                            findViewById(R.id.tblViaHeading).setVisibility(View.VISIBLE);
                        }
                        // via_edit holds the text with a leading space, so the comparison adds
                        // one. A change is listed only when the text is longer than two
                        // characters.
                        if (!via_edit.getText().toString().equals(" " + via)) {
                            // Via text changed in job, update via
                            via_edit.setTextColor(Color.GREEN);
                            via_edit.setText(" " + via);
                            if (via_edit.getVisibility() == View.VISIBLE) {
                                if (via.length() > 2) // not only space
                                    UPdateList.add("Via Points : " + via);
                            }
                        }

                        // The luggage count is set from the job before the comparison that
                        // follows.
                        TotalLuggage.setText(CommonObjects.objCurrentJob.getLug());
                        if (!TotalLuggage.getText().toString().equals(CommonObjects.objCurrentJob.getLug())) {
                            if (TotalLuggage.getText().toString().equals(jobdetailList.get(0).get("lug"))) {
                                TotalLuggage.setTextColor(Color.GREEN);
                                TotalLuggage.setText(jobdetailList.get(0).get("lug"));
                                if (TotalLuggage.getVisibility() == View.VISIBLE) {
                                    if (!CommonObjects.objCurrentJob.getPassengers().equals("0")) {
                                        UPdateList.add("Total Luggage  : "
                                                + CommonObjects.objCurrentJob.getLug());
                                    }
                                }
                            }
                        }
                        // The fare text is compared with row 0's fare. On a change, it turns
                        // green, shows the new value, and FareUpdtemsg records the job's fare.
                        if (!fare_edit.getText().toString().equals(jobdetailList.get(0).get("fare"))) {
                            fare_edit.setTextColor(Color.GREEN);

                            fare_edit.setText(jobdetailList.get(0).get("fare"));
                            FareUpdtemsg = CommonObjects.objCurrentJob.getFare();

                            if (fare_edit.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Fare : " + jobdetailList.get(0).get("fare"));
                            }

                        }


                        // The customer name is marked as changed when the job's name differs from
                        // either the last one shown or row 0's name. The view then shows row 0's
                        // name.
                        cust_edit.setText(CommonObjects.objCurrentJob.getCust().toString());
                        if (TotalPassenger == null) {
                            TotalPassenger = (TextView) NotificationDetail.this.findViewById(R.id.TotalPassenger);

                        }
                        TotalPassenger.setText(CommonObjects.objCurrentJob.getPassengers());
                        if (!CommonObjects.objCurrentJob.getCust().toString().equals(CustUpdtename)
                                || !CommonObjects.objCurrentJob.getCust().toString().equals(jobdetailList.get(0).get("cust"))) {
                            cust_edit.setText(jobdetailList.get(0).get("cust"));
                            cust_edit.setTextColor(Color.GREEN);
                            if (cust_edit.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Customer Name  : " + jobdetailList.get(0).get("cust"));
                            }
                        }
                        CustUpdtename = CommonObjects.objCurrentJob.getCust().toString();
                        // The pickup time uses the same either-differs test against TimeUpdte and
                        // row 0. The new time is listed only while its view is visible.
                        pickupdate_edit.setText(CommonObjects.objCurrentJob.getPickupdate().toString());
                        if (!CommonObjects.objCurrentJob.getPickupdate().toString().equals(TimeUpdte)
                                || !CommonObjects.objCurrentJob.getPickupdate().toString().equals(jobdetailList.get(0).get("picktime"))) {
                            if (pickupdate_edit.getVisibility() == View.VISIBLE) {
                                UPdateList.add("PickUp  : " + jobdetailList.get(0).get("picktime"));
                            }
                            pickupdate_edit.setTextColor(Color.GREEN);
                            pickupdate_edit.setText(jobdetailList.get(0).get("picktime"));
                        }
                        TimeUpdte = CommonObjects.objCurrentJob.getPickupdate().toString();
                        txtMob.setText(CommonObjects.objCurrentJob.getMob().toString());
                        // Mobile numbers are compared after trimming, against both the last shown
                        // number and row 0. A change turns the text green; the text itself keeps
                        // the job's number.
                        String mobNumber = CommonObjects.objCurrentJob.getMob().toString(); // get the current mobile number in job object.
                        String last_mobNumber = MobNoUpdte.toString();  // get the previous number;
                        String trimMobile = mobNumber.trim();
                        String trimlast_mob = last_mobNumber.trim();
                        if (!trimMobile.equals(trimlast_mob) || !trimMobile.equals(jobdetailList.get(0).get("mob"))) {
                            if (txtMob.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Mobile No : " + jobdetailList.get(0).get("mob"));
                            }
                            // Mobile number changed
                            txtMob.setTextColor(Color.GREEN);
                        }

                        MobNoUpdte = CommonObjects.objCurrentJob.getMob().toString();
                        // Quoted-price jobs get a solid colour on the fare row. Others use the
                        // blue drawable.
                        if (CommonObjects.objCurrentJob.getQuotedPrice().equals("1")) {
                            Lyt_JobFare.setBackgroundColor(Color.parseColor("#FF7F50"));
                        } else {
                            Lyt_JobFare.setBackgroundResource(R.drawable.blue);
                        }
                        // A pickup is "area<<<plot". Without the separator, the plot shows as a
                        // single space.
                        String cpikup = CommonObjects.objCurrentJob.getPikup().toString();  //get the current location that is updated.
                        String pickup = null, pickuplots = null;
                        if (cpikup.contains("<<<")) {
                            String[] arr_Pkp = cpikup.split("<<<");
                            pickup = arr_Pkp[0].toString();
                            pickuplots = arr_Pkp[1].toString();
                        } else {
                            pickup = cpikup.toString();
                            pickuplots = " ";
                        }
                        pikup_det.setText(pickup);
                        // When the pickup contains '-', the text before the first '-' is checked
                        // as a flight number. For example, "AB12-T2" checks "AB12". A pass shows
                        // and enables the flight tracker; every other case hides and disables it.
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
                        pickpplots.setText(pickuplots);
                        // A pickup that differs from either the last area or row 0 is listed and
                        // shown in green, using row 0's pickup text.
                        if (!pickup.equals(Updatepickuparea) || !pickup.equals(jobdetailList.get(0).get("pickup"))) {
                            if (pikup_det.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Pickup Destintaion : " + pickup);
                            }
                            pikup_det.setTextColor(Color.GREEN);
                            pikup_det.setText(jobdetailList.get(0).get("pickup"));
                        }
                        Updatepickuparea = pickup;
                        // A plot change is marked green. The listed line carries the plot recorded
                        // before this edit and is skipped when none had been recorded.
                        if (!pickuplots.equals(Updatepickuplot)) {
                            if (pickpplots.getVisibility() == View.VISIBLE) {
                                if (!Updatepickuplot.equals("")) {
                                    UPdateList.add("pickup plots : " + Updatepickuplot);
                                }
                            }

                            pickpplots.setTextColor(Color.GREEN);
                        }
                        Updatepickuplot = pickuplots;
                        // The destination is split on "<<<" into area and plot, like the pickup.
                        String cdest = CommonObjects.objCurrentJob.getDest().toString();  //get the current location that is updated.
                        String dest = null, destlots = null;
                        if (cdest.contains("<<<")) {
                            String[] arr_Pkp = cdest.split("<<<");
                            dest = arr_Pkp[0].toString();
                            destlots = arr_Pkp[1].toString();
                        } else {
                            dest = cdest.toString();
                            destlots = " ";
                        }
                        dest_det.setText(dest);
                        destinatonplots.setText(destlots);
                        // With showDestAfterPob set to "1", the full new address is listed only at
                        // status 7 or 8; at other statuses only a generic notice is listed. If
                        // reading the setting fails, the full address is listed.
                        if (!dest.equals(areaUpdtedest) || !dest.equals(jobdetailList.get(0).get("dest"))) {
                            dest_det.setText(jobdetailList.get(0).get("dest"));
                            try {
                                if (sp == null) {
                                    sp = PreferenceManager
                                            .getDefaultSharedPreferences(NotificationDetail.this.getBaseContext());

                                }
                                if (sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1")) {
                                    if (CommonObjects.objCurrentJob.getStatus() == 8 || CommonObjects.objCurrentJob.getStatus() == 7) {
                                        UPdateList.add("Destination : " + jobdetailList.get(0).get("dest"));
                                    } else {
                                        UPdateList.add("Destination has changed!");
                                    }
                                } else
                                    UPdateList.add("Destination : " + jobdetailList.get(0).get("dest"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                UPdateList.add("Destination : " + jobdetailList.get(0).get("dest"));
                            }
                            dest_det.setTextColor(Color.GREEN);
                        }
                        areaUpdtedest = dest;


                        // The destination plot turns green on any change. It is listed only while
                        // visible and when it is neither empty nor a single space.
                        if (!destlots.equals(plotUpdtedest)) {


                            if (destinatonplots.getVisibility() == View.VISIBLE) {
                                if (!destlots.equals("")) {
                                    if (!destlots.equals(" "))
                                        UPdateList.add("plot destination : " + destlots);
                                }
                            }
                            destinatonplots.setTextColor(Color.GREEN);

                        }
                        plotUpdtedest = destlots;

                    } else {
                        // Without the extra, each check compares the job object with the screen or
                        // the last-shown fields. Most views are then rewritten from the job
                        // afterwards.
                        if (!CommonObjects.objCurrentJob.getJourney().trim().
                                equals(vehicleType.trim())) {
                            CommonObjects.objCurrentJob.setJourney(vehicleType);
                            UPdateList.add("journey Type : " +
                                    CommonObjects.objCurrentJob.getJourney());
                            Tv_Journetype.setText(CommonObjects.objCurrentJob.getJourney());


                        }
                        if (!CommonObjects.objCurrentJob.getPayment().trim().
                                equals(Tv_Paymenttype.getText())) {
                            Tv_Paymenttype.setTextColor(Color.GREEN);
                            UPdateList.add("Payment Type  : " + CommonObjects.objCurrentJob.getPayment());
                            Tv_Paymenttype.setText(CommonObjects.objCurrentJob.getPayment());
                        }
                        // In this path, changed special notes are always stored on the job and
                        // listed, whatever the row's visibility.
                        if (!special.trim().equals(CommonObjects.objCurrentJob.getSpecial().trim())) {
                            special_edit.setTextColor(Color.GREEN);

                            CommonObjects.objCurrentJob.setSpecial(special);
                            UPdateList.add("Special Notes : " + CommonObjects.objCurrentJob.getSpecial());
                        }
                        //Babyseats
                        if (!babyseats.trim().equals(CommonObjects.objCurrentJob.getBabySeats())) {
                            CommonObjects.objCurrentJob.setBabySeats(babyseats);
                            babyseats = CommonObjects.objCurrentJob.getBabySeats();
                            if (!CommonObjects.objCurrentJob.getBabySeats().equals(" ") && !CommonObjects.objCurrentJob.getBabySeats().equals("")) {
                                String[] arr_BabySeats = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
                                if (arr_BabySeats.length == 1) {
                                    UPdateList.add("Baby Seats"+"\nFirst Child Seat : "+arr_BabySeats[0]);
                                    if (CommonObjects.objCurrentJob.getBabySeats() != null) {
                                        if(CommonObjects.objCurrentJob.getBabySeats().contains("<<<")) {
                                            String[] arr_Pkp = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
                                            FirstBabySeatDetails.setText(arr_Pkp[0]);
                                            if (arr_Pkp.length > 1) {
                                                if (arr_Pkp[1].equals("")) {
                                                    findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
                                                }

                                                SecondBabySeatDetails.setText(arr_Pkp[1]);
                                            } else {
                                                findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
                                            }
                                        }else {

                                            findViewById(R.id.BabySeatHeading).setVisibility(View.GONE);

                                        }
                                    }
                                }
                                else if (arr_BabySeats.length == 2) {
                                    UPdateList.add("Baby Seats"+"\nFirst Child Seat : "+arr_BabySeats[0]+"\nSecond Child Seat : "+arr_BabySeats[1]+"\n");
                                    CommonObjects.objCurrentJob.setBabySeats(babyseats);
                                }

                            }
                        }
                        Setbabyseats();
                        // Only the colour changes here; the vehicle text is written from the job
                        // further down.
                        if (!vehtext.getText().toString().toUpperCase().
                                equals(CommonObjects.objCurrentJob.getVehicle().
                                        toString().toUpperCase())) {
                            vehtext.setTextColor(Color.GREEN);
                            if (vehtext.getVisibility() == View.VISIBLE) {
                                UPdateList.add("vehicle type : " + CommonObjects.objCurrentJob.getVehicle());
                            }

                        }
                        special_edit.setText(CommonObjects.objCurrentJob.getSpecial());
                        // Same account-row visibility and wording rules as the extra path, but
                        // read from the job's account.
                        if (!account_edit.getText().toString().trim().
                                equals(CommonObjects.objCurrentJob.getAccount().trim())) {
                            account_edit.setTextColor(Color.GREEN);

                            if (spiobj != null && !spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) {
                                accrow.setVisibility(View.VISIBLE);
                            }
                            if (CommonObjects.objCurrentJob.getAccount().trim().equals("")) {
                                accrow.setVisibility(View.GONE);
                            }
                            if (spiobj != null && spiobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) {
                                UPdateList.add("Account Type has changed!");
                            } else {
                                UPdateList.add("Account Type  : "
                                        + CommonObjects.objCurrentJob.getAccount());
                            }

                        }
                        if (!Tv_Paymenttype.getText().equals(CommonObjects.objCurrentJob.getPayment())) {

                            Tv_Paymenttype.setTextColor(Color.GREEN);
                            if (Tv_Paymenttype.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Payment Type : " +
                                        CommonObjects.objCurrentJob.getPayment());
                            }
                        }
                        // A changed passenger count is listed only while visible and when the new
                        // count is not "0". It turns green either way.
                        if (!TotalPassenger.getText().toString().equals(CommonObjects.objCurrentJob.getPassengers())) {
                            if (TotalPassenger.getVisibility() == View.VISIBLE) {
                                if (!CommonObjects.objCurrentJob.getPassengers().equals("0")) {
                                    UPdateList.add("Total No OF Passenger  : "
                                            + CommonObjects.objCurrentJob.getPassengers());
                                }
                            }
                            TotalPassenger.setTextColor(Color.GREEN);
                        }
                        via = CommonObjects.objCurrentJob.getVia();

                        findViewById(R.id.tblViaHeading).setVisibility(View.GONE);
                        if (!via.equals("")) {
                            List<String> viaPoints = Arrays.asList(via.split("\\*"));
                            via = "";
                            for (int i = 0; i < viaPoints.size(); i++) {
                                if (via.equals(""))
                                    via = viaPoints.get(i);
                                else
                                    via = via + "\n" + viaPoints.get(i);
                            }
                            lyt_Via.setVisibility(View.VISIBLE);
                            viaDetail.setVisibility(View.VISIBLE);
                            findViewById(R.id.tblViaHeading).setVisibility(View.VISIBLE);

                        }

                        if (!via_edit.getText().toString().equals(" " + via)) {
                            // Via text changed in job, update via
                            via_edit.setTextColor(Color.GREEN);
                            via_edit.setText(" " + via);
                            if (via_edit.getVisibility() == View.VISIBLE) {
                                if (via.length() > 2) // not only space
                                    UPdateList.add("Via Points : " + via);


                            }
                        }


                        if (!TotalLuggage.getText().toString().equals(CommonObjects.objCurrentJob.getLug())) {
                            TotalLuggage.setTextColor(Color.GREEN);
                            if (TotalLuggage.getVisibility() == View.VISIBLE) {
                                if (!CommonObjects.objCurrentJob.getPassengers().equals("0")) {
                                    UPdateList.add("Total Luggage  : "
                                            + CommonObjects.objCurrentJob.getLug());
                                }
                            }
                        }
                        // Fare changes are detected against FareUpdtemsg, the fare recorded at the
                        // previous edit or at token verification.
                        if (!CommonObjects.objCurrentJob.getFare().toString().equals(FareUpdtemsg)) {
                            fare_edit.setTextColor(Color.GREEN);

                            if (fare_edit.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Fare : " + CommonObjects.objCurrentJob.getFare());
                            }
                        }
                        // After the comparisons, the job's values are written into all the views,
                        // so the screen now matches the job object.
                        FareUpdtemsg = CommonObjects.objCurrentJob.getFare();
                        TotalPassenger.setText(CommonObjects.objCurrentJob.getPassengers());
                        TotalLuggage.setText(CommonObjects.objCurrentJob.getLug());
                        fare_edit.setText(CommonObjects.objCurrentJob.getFare());
                        Tv_Paymenttype.setText(CommonObjects.objCurrentJob.getPayment());
                        cust_edit.setText(CommonObjects.objCurrentJob.getCust().toString());
                        account_edit.setText(CommonObjects.objCurrentJob.getAccount());
                        vehtext.setText(CommonObjects.objCurrentJob.getVehicle());
                        if (TotalPassenger == null) {
                            TotalPassenger = (TextView) NotificationDetail.this.findViewById(R.id.TotalPassenger);

                        }
                        TotalPassenger.setText(CommonObjects.objCurrentJob.getPassengers());
                        // The customer, pickup time and mobile checks each compare only with their
                        // last-shown field, then store the new value for the next edit.
                        if (!CommonObjects.objCurrentJob.getCust().toString().equals(CustUpdtename)) {

                            cust_edit.setTextColor(Color.GREEN);

                            if (cust_edit.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Customer Name  : " + CommonObjects.objCurrentJob.getCust().toString());
                            }
                        }
                        CustUpdtename = CommonObjects.objCurrentJob.getCust().toString();
                        pickupdate_edit.setText(CommonObjects.objCurrentJob.getPickupdate().toString());
                        if (!CommonObjects.objCurrentJob.getPickupdate().toString().equals(TimeUpdte)) {
                            if (pickupdate_edit.getVisibility() == View.VISIBLE) {
                                UPdateList.add("PickUp  : " + CommonObjects.objCurrentJob.getPickupdate().toString());
                            }
                            pickupdate_edit.setTextColor(Color.GREEN);
                        }
                        TimeUpdte = CommonObjects.objCurrentJob.getPickupdate().toString();
                        txtMob.setText(CommonObjects.objCurrentJob.getMob().toString());
                        String mobNumber = CommonObjects.objCurrentJob.getMob().toString(); // get the current mobile number in job object.
                        String last_mobNumber = MobNoUpdte.toString();  // get the previous number;
                        if (!mobNumber.trim().equals(last_mobNumber.trim())) {
                            if (txtMob.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Mobile No : " + CommonObjects.objCurrentJob.getMob().toString());
                            }
                            // Mobile number changed
                            txtMob.setTextColor(Color.GREEN);
                        }
                        MobNoUpdte = CommonObjects.objCurrentJob.getMob().toString();
                        if (CommonObjects.objCurrentJob.getQuotedPrice().equals("1")) {
                            Lyt_JobFare.setBackgroundColor(Color.parseColor("#FF7F50"));
                        } else {
                            Lyt_JobFare.setBackgroundResource(R.drawable.blue);
                        }
                        String cpikup = CommonObjects.objCurrentJob.getPikup().toString();  //get the current location that is updated.
                        String pickup = null, pickuplots = null;
                        if (cpikup.contains("<<<")) {
                            String[] arr_Pkp = cpikup.split("<<<");
                            pickup = arr_Pkp[0].toString();
                            pickuplots = arr_Pkp[1].toString();
                        } else {
                            pickup = cpikup.toString();
                            pickuplots = " ";
                        }
                        pikup_det.setText(pickup);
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
                        pickpplots.setText(pickuplots);
                        // A pickup area differing from the last one shown is listed and turns
                        // green. The tracking fields are then updated for the next edit.
                        if (!pickup.equals(Updatepickuparea)) {
                            if (pikup_det.getVisibility() == View.VISIBLE) {
                                UPdateList.add("Pickup Destintaion : " + pickup);
                            }
                            pikup_det.setTextColor(Color.GREEN);
                        }
                        Updatepickuparea = pickup;
                        if (!pickuplots.equals(Updatepickuplot)) {
                            if (pickpplots.getVisibility() == View.VISIBLE) {
                                if (!Updatepickuplot.equals("")) {
                                    UPdateList.add("pickup plots : " + Updatepickuplot);
                                }
                            }
                            pickpplots.setTextColor(Color.GREEN);
                        }
                        Updatepickuplot = pickuplots;
                        String cdest = CommonObjects.objCurrentJob.getDest().toString();  //get the current location that is updated.
                        String dest = null, destlots = null;
                        if (cdest.contains("<<<")) {
                            String[] arr_Pkp = cdest.split("<<<");
                            dest = arr_Pkp[0].toString();
                            destlots = arr_Pkp[1].toString();
                        } else {
                            dest = cdest.toString();
                            destlots = " ";
                        }
                        dest_det.setText(dest);
                        destinatonplots.setText(destlots);
                        // Same showDestAfterPob rule as the extra path, using the parsed
                        // destination area.
                        if (!dest.equals(areaUpdtedest)) {


                            try {
                                if (sp == null) {
                                    sp = PreferenceManager
                                            .getDefaultSharedPreferences(NotificationDetail.this.getBaseContext());

                                }
                                if (sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1")) {
                                    if (CommonObjects.objCurrentJob.getStatus() == 8 || CommonObjects.objCurrentJob.getStatus() == 7) {
                                        UPdateList.add("Destination : " + dest);
                                    } else {
                                        UPdateList.add("Destination has changed!");
                                    }
                                } else
                                    UPdateList.add("Destination : " + dest);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                UPdateList.add("Destination : " + dest);
                            }

                            dest_det.setTextColor(Color.GREEN);
                        }
                        areaUpdtedest = dest;
                        if (!destlots.equals(plotUpdtedest)) {
                            if (destinatonplots.getVisibility() == View.VISIBLE) {
                                if (!destlots.equals("")) {
                                    if (!destlots.equals(" ")) {
                                        UPdateList.add("plot destination : " + destlots);
                                    }

                                }
                            }
                            destinatonplots.setTextColor(Color.GREEN);
                        }
                        plotUpdtedest = destlots;
                    }


                    // The change list is logged and then shown as plain items. Tapping an item
                    // does nothing. The dialog cannot be cancelled and closes only with OK.
                    Log.i("log", String.valueOf(UPdateList));
                    AlertDialog.Builder builder = new AlertDialog.Builder(NotificationDetail.this);
                    builder.setTitle("Your job has been Edited");
                    builder.setItems((String[]) UPdateList.toArray(new String[UPdateList.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Add the buttons
                    builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

// Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } catch (Exception e) {
                }
            }
            // Server-side arrive and POB events are handed to their own action methods.
            if (msg.what == 1001) {
                OnServerArriveAction();

            }
            if (msg.what == 1002) {
                OnServerPobAction();

            }
            // Credit-card jobs, matched case-insensitively, go through askforPaymentType before
            // finishing. Every other payment type finishes directly with FinishJob(true).
            if (msg.what == 1009) {
                if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card")) {
                    askforPaymentType();
                } else {
                    FinishJob(true);
                }
            }
            // Account-charge save failure: a non-cancelable dialog suggests retrying or checking
            // the connection.
            if (msg.what == 7211) {
                try {
                    AlertDialog.Builder alertD = new AlertDialog.Builder(NotificationDetail.this);
                    alertD.setTitle("Problem on saving Account Charges!,\nPlease try again or check your Internet Connection");

                    alertD.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog al = alertD.create();
                    al.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Token verified: the pickup time is parsed and the last-shown fields are seeded from
            // the job, so later edit messages have a baseline to compare against.
            if (msg.what == 7212) {
                try {
                    if (CommonObjects.objCurrentJob != null) {
                        String pickupTime = CommonObjects.objCurrentJob.getPickupdate();
                        Date date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(pickupTime);
                        pickupdatetime = Calendar.getInstance();
                        pickupdatetime.setTime(date);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // With Hidecustnolabel on, the number row is shown and recorded. The
                    // send-message button is hidden when the number is blank or does not start
                    // with "07".
                    if (spiobj.GetNotificationSetting(SharedPreferencesObj.Hidecustnolabel)) {
                        if (CommonObjects.objCurrentJob != null) {
                            Lyt_CustomerCellNumber.setVisibility(View.VISIBLE);// LAYOUT OF CUSTOMER NUMBER
                            txtMob.setText(CommonObjects.objCurrentJob.getMob());
                            MobNoUpdte = CommonObjects.objCurrentJob.getMob();
                            if (CommonObjects.objCurrentJob.getMob().equalsIgnoreCase(" ")
                                    || CommonObjects.objCurrentJob.getMob().equalsIgnoreCase("") || !CommonObjects.objCurrentJob.getMob().startsWith("07")) {
                                sendmsg.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (CommonObjects.objCurrentJob != null) {
                        // A plot-bearing pickup fills both area and plot. A plain pickup sets only
                        // the area and leaves Updatepickuplot as it was.
                        if (CommonObjects.objCurrentJob.getPikup().contains("<<<")) {
                            pickuplist = new ArrayList<String>(Arrays.asList(CommonObjects.objCurrentJob.getPikup().split("<<<")));
                            pickpplots.setText(pickuplist.get(1));
                            pikup_det.setText(pickuplist.get(0));
                            Updatepickuplot = pickuplist.get(1);
                            Updatepickuparea = pickuplist.get(0);
                        } else {
                            pikup_det.setText(CommonObjects.objCurrentJob.getPikup());
                            Updatepickuparea = CommonObjects.objCurrentJob.getPikup();
                        }
                        if (CommonObjects.objCurrentJob.getDest().contains("<<<")) {
                            destlist = new ArrayList<String>(Arrays.asList(CommonObjects.objCurrentJob.getDest().split("<<<")));
                            destinatonplots.setText(destlist.get(1));
                            plotUpdtedest = destlist.get(1);

                            dest_det.setText(destlist.get(0));
                            areaUpdtedest = destlist.get(0);
                        } else {
                            dest_det.setText(CommonObjects.objCurrentJob.getDest());
                            areaUpdtedest = CommonObjects.objCurrentJob.getDest();
                        }
                        // Via is shown newline-joined, but the field is then set back to the raw
                        // '*'-separated job value.
                        via = CommonObjects.objCurrentJob.getVia();
                        findViewById(R.id.tblViaHeading).setVisibility(View.GONE);
                        if (!via.equals("")) {
                            List<String> viaPoints = Arrays.asList(via.split("\\*"));
                            via = "";
                            for (int i = 0; i < viaPoints.size(); i++) {
                                if (via.equals(""))
                                    via = viaPoints.get(i);
                                else
                                    via = via + "\n" + viaPoints.get(i);
                            }
                            lyt_Via.setVisibility(View.VISIBLE);
                            viaDetail.setVisibility(View.VISIBLE);
                            findViewById(R.id.tblViaHeading).setVisibility(View.VISIBLE);
                            via_edit.setText(" " + via);


                            via = CommonObjects.objCurrentJob.getVia();
                        }
                        jobid = CommonObjects.objCurrentJob.getJob_Id();
                        IsExtra = CommonObjects.objCurrentJob.getIsExtra();

                        pickupdate_edit.setText(CommonObjects.objCurrentJob.getPickupdate());
                        TimeUpdte = CommonObjects.objCurrentJob.getPickupdate().toString();


                        String custName = CommonObjects.objCurrentJob.getCust();
                        cust_edit.setText(custName);
                        CustUpdtename = custName;

                        fare_edit.setText(CommonObjects.objCurrentJob.getFare());
                        FareUpdtemsg = CommonObjects.objCurrentJob.getFare();
                        // The account row is shown only when the account is non-blank after
                        // trimming.
                        if (CommonObjects.objCurrentJob.getAccount().trim().length() > 0) {
                            accrow.setVisibility(View.VISIBLE);
                        }
                        account_edit.setText(CommonObjects.objCurrentJob.getAccount());
                    }
                    if (Tv_Journetype != null)
                        Tv_Journetype.setText(CommonObjects.objCurrentJob.getJourney());
                    // The Custmob setting is applied after the Hidecustnolabel step, so it decides
                    // the final visibility of the number row.
                    if (CommonObjects.getCustmob().equals("1")) {
                        Lyt_CustomerCellNumber.setVisibility(View.VISIBLE);// LAYOUT OF CUSTOMER NUMBER
                    } else {
                        Lyt_CustomerCellNumber.setVisibility(View.GONE);
                    }
                    // Special notes are shown only when DisplaySpecialInstruction is set.
                    // Otherwise the whole row is hidden.
                    if (spiobj.GetSPFALSE(SharedPreferencesObj.DisplaySpecialInstruction)) {
                        special_head.setVisibility(View.VISIBLE);
                        special_edit.setVisibility(View.VISIBLE);
                        special_edit.setText(CommonObjects.objCurrentJob.getSpecial());
                        Lyt_Special.setVisibility(View.VISIBLE);
                    } else {
                        Lyt_Special.setVisibility(View.GONE);
                    }
                    if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableNoPickUP)) {
                        nopick.setVisibility(View.INVISIBLE);
                    }
                    Toast.makeText(NotificationDetail.this, "Token number verified!", Toast.LENGTH_LONG);
                    AlertDialog.Builder alert = new AlertDialog.Builder(NotificationDetail.this);
                    alert.setTitle("Token number verified!");
                    alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog verifyAlert = alert.create();
                    verifyAlert.show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // Shows whatever text msg.obj carries as the title of a non-cancelable dialog.
            if (msg.what == 7213) {
                try {
                    String alertMsg = (String) msg.obj;
                    AlertDialog.Builder alert = new AlertDialog.Builder(NotificationDetail.this);
                    alert.setTitle(alertMsg);
                    alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog verifyAlert = alert.create();
                    verifyAlert.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // An optional "charges=" prefix is removed and the rest is split on '='. The resulting
            // array goes to MakeSignature as "ResponseItems". For example, "charges=12.50=2.00"
            // gives ["12.50", "2.00"].
            if (msg.what == 7214) {
                try {
                    String amount = (String) msg.obj;


                    String[] arr_Charges = null;
                    if (amount.startsWith("charges=")) {
                        amount = amount.substring(amount.indexOf("charges=") + "charges=".length());
                    }
                    arr_Charges = amount.split("=");
                    Intent intent = new Intent(NotificationDetail.this, MakeSignature.class);
                    intent.putExtra("ResponseItems", arr_Charges);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Builds a long Toast from the text in msg.obj.
            if (msg.what == 7215) {
                try {
                    String message = (String) msg.obj;
                    Toast.makeText(NotificationDetail.this, message, Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Connection-problem message shown as a non-cancelable dialog with only an OK button.
            if (msg.what == 7216) {
                try {

                    AlertDialog.Builder alert = new AlertDialog.Builder(NotificationDetail.this);
                    alert.setTitle("Please check your internet connection. Try again later!");
                    alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog verifyAlert = alert.create();
                    verifyAlert.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };


}
