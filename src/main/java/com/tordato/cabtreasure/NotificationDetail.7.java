/*
 * Shows the driver's current job and carries it through to completion. It listens to many
 * SignalRService events and hands cross-thread work to the `handle` handler as numbered messages.
 * The job lives in CommonObjects.objCurrentJob, and its per-job fare parts live in shared
 * preferences keyed by job id. Finishing with clearing goes FinishJob(true) then ClearJobChanges,
 * which saves the completed job and removes those keys before nulling the job, then checkfoj and
 * finish. Waiting for an authorisation result polls CommonObjects.isauth once a second for up to
 * 60 ticks.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import standout.StandOutWindow;

@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements SignalRService.addStopListner,
SignalRService.MeterExtraChargesListner, SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner,
SignalRService.driverSTCListner, SignalRService.driverClearJobListner, SignalRService.driverArriveListner,
SignalRService.recoverJobFromPDA, SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner,
SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner,
SignalRService.driverChangeDestinationListner, SignalRService.driverChangePlotListner,
SignalRService.driverSelectedPlotListner, SignalRService.getExtraFaresListner,
SignalRService.requestRingBackListener, SignalRService.getAccountChargesListner {
    /**
     * Set true in onResume and false in onPause, so other code can tell from this static whether
     * the screen is in front.
     */
    public static boolean isForeground;
    /**
     * Read by getContextMain and by StopFareWindow when closing the floating fare windows.
     */
    static Context c;
    /**
     * Becomes true in StopFareWindow and false in StartFareWindow; isStopped reports it.
     */
    static boolean StopMeter;
    private LinearLayout addStopLyt;
    TextView tvTransactionId;
    Button sendmsg,viewpick,viewdest,btnplots, navigate2,clear;
    Button btnchangedest, butnPaymenttype;
    RelativeLayout main_layout;
    /**
     * The payment dialog only clears the job through ClearButton while this is false.
     */
    Boolean isclear = false;
    Timer t1;
    TextView waittext;
    Handler mHandler;
    /**
     * Tick counter for timerforauth; timerforauth never resets it, so a second run continues from
     * the earlier count.
     */
    int timingauth;
    DatabaseHandler db;
    LinearLayout third;
    private TextView waitCharges;
    SharedPreferences sp;
    /**
     * Gates both the floating fare window and the fare display started from ShowFaresTotal.
     */
    private boolean hasFareMeter;
    private TextToSpeech tts;
    /**
     * Changed only by the TextToSpeech init callback, which runs after creation, so it stays false
     * until the engine reports SUCCESS.
     */
    private boolean isTTSInitialized = false;
    /**
     * One of the three conditions StartExternalFareWindow checks before opening the fare window.
     */
    private boolean isfarecheck = true;
    SharedPreferencesObj spiobj = null;

    /**
     * Decides whether ClearJobChanges writes a completed-job row; FinishJob(clear, save) sets it
     * and it keeps that value for later calls.
     */
    boolean SaveCompleteJob = true;

    /**
     * The engine starts asynchronously; callers must check isTTSInitialized before speaking.
     */
    private void initializeTTS() {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    isTTSInitialized = true;
                } else {
                    isTTSInitialized = false;
                }
            }
        });
    }

    /**
     * Formats CommonObjects.waittimer, in seconds, as minutes:seconds; for example 90 gives m =
     * 1.5, mins = 1, sec = 30 and the text "01:30".
     */
    private void showingminutes() {
        float m = CommonObjects.waittimer / 60f;
        int mins = (int) m;
        long sec = (long) ((m - mins) * 60f);
        long $minutes = (long) m;
        // Minutes under 10 get a leading zero, and seconds under 10 get one in both branches; 600
        // takes the else branch with sec 0 and shows "10:00".
        if ($minutes < 10) {
            if (sec < 10) {
                waittext.setText("0" + $minutes + ":" + "0" + sec);
            } else {

                waittext.setText("0" + $minutes + ":" + sec);
            }
            // The wait charge shown is the stored waitingtimecharge rounded to 2 places, the same
            // in both branches.
            waitCharges.setText("" + round(sp.getFloat("waitingtimecharge", 0), 2));

        } else {
            if (sec < 10) {
                waittext.setText(+$minutes + ":" + "0" + round(sec, 0));
            } else {
                waittext.setText($minutes + ":" + sec);
            }
            waitCharges.setText("" + round(sp.getFloat("waitingtimecharge", 0), 2));
        }
    }

    /**
     * Starts a one-second timer whose body runs on the UI thread, so it can touch views and call
     * FinishJob directly.
     */
    private void timerforauth() {
        t1 = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            timingauth++; // seconds spent waiting for authorisation
                            // The first run has no delay, so the 60-tick window lasts about one
                            // minute.
                            if (timingauth <= 60) {

                                // isauth 1 is approved: the timer stops, progress is hidden and
                                // the job is removed from memory and the current table. Then
                                // FinishJob(false) finishes without ClearJobChanges, whose work
                                // needs the job that was just nulled.
                                if (CommonObjects.isauth == 1) {
                                    // Cancelling is what stops the task; without it the check
                                    // would go on firing every second after a result.
                                    t1.purge();
                                    t1.cancel();
                                    CommonObjects.hideProgress();
                                    CommonObjects.hideProgressAuth();
                                    CommonObjects.objCurrentJob = null;
                                    db = new DatabaseHandler(NotificationDetail.this);
                                    db.deleteCurrTable();
                                    db.close();
                                    FinishJob(false);
                                } else if (CommonObjects.isauth == 2) {
                                    Message m = new Message();
                                    m.what = 14;
                                    handle.sendMessage(m);
                                    PlayErrorSound();
                                    t1.purge();
                                    t1.cancel();
                                }
                            } else {
                                Message m = new Message();
                                m.what = 15;
                                handle.sendMessage(m);
                                PlayErrorSound();
                                t1.purge();
                                t1.cancel();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        };
        t1.schedule(timerTask, 0, 1000); // Schedule the task to run every second

    }
    /**
     * Passes the job fields as message 1000 to handle instead of touching views from the caller's
     * thread.
     */
    public void Updatejob(String[] obj) {
        Message m = new Message();
        m.what = 1000;
        m.obj = obj;
        handle.sendMessage(m);
    }
    /**
     * Asks handle, through message 1001, to carry out the arrive step.
     */
    public void ForceArriveJob()
    {
        Message m = new Message();
        m.what = 1001;
        handle.sendMessage(m);
    }
    /**
     * Asks handle, through message 1002, to carry out the POB step.
     */
    public void ForcePOBJob()
    {
        Message m = new Message();
        m.what = 1002;
        handle.sendMessage(m);
    }
    /**
     * Archives and forgets the current job; it does nothing beyond ClearTimer when no job is
     * loaded.
     */
    private void ClearJobChanges() {
        ClearTimer();
        if(CommonObjects.objCurrentJob != null) {
            // Drops the fare-submitted flag for this job first, while the job id can still be
            // read.
            spiobj.removeValue(
                    SharedPreferencesObj.isFareSubmit + CommonObjects.objCurrentJob.getJob_Id());
            if (SaveCompleteJob) {
                // With the fare layout visible the saved fare is parking + fares +
                // waitingtimecharge + _FareMeterTotal + _BookingFeesVal, rounded to 2 places; for
                // example 2 + 10.5 + 1.25 + 0 + 0.5 saves "14.25".
                if (third.getVisibility() == View.VISIBLE) {
                    float parking = 0;
                    // An empty or non-numeric parking value leaves parking at 0.
                    try {
                        parking = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                    } catch (Exception ex) {
                    }
                    db.addCompJobs(CommonObjects.objCurrentJob.getPickupdate(), CommonObjects.objCurrentJob.getPikup(), CommonObjects.objCurrentJob.getDest(),
                            round(parking + sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0)
                                            + spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal"
                                    ) + sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0), 2) + "",
                            CommonObjects.objCurrentJob.getJob_Id(),
                            CommonObjects.objCurrentJob.getShowfares(), CommonObjects.objCurrentJob.getTransactionId(), CommonObjects.objCurrentJob.getPayment());
                }
                else {
                    // Without the meter layout the saved fare is TotalFares; a zero total falls
                    // back to Fare, a non-empty transaction id switches to the card total, and any
                    // parse failure also falls back to Fare.
                    try {
                        if (Float.parseFloat(CommonObjects.objCurrentJob.getTotalFares()) == 0)
                            CommonObjects.objCurrentJob.setTotalFares(CommonObjects.objCurrentJob.getFare());
                        if (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getTransactionId() != null && !CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                            CommonObjects.objCurrentJob.setTotalFares(CommonObjects.objCurrentJob.getTotalCardfares());
                        }
                    } catch (Exception ex) {
                        CommonObjects.objCurrentJob.setTotalFares(CommonObjects.objCurrentJob.getFare());
                    }
                    db.addCompJobs(CommonObjects.objCurrentJob.getPickupdate(), CommonObjects.objCurrentJob.getPikup(), CommonObjects.objCurrentJob.getDest(),
                            CommonObjects.objCurrentJob.getTotalFares(),
                            CommonObjects.objCurrentJob.getJob_Id(), CommonObjects.objCurrentJob.getShowfares(), CommonObjects.objCurrentJob.getTransactionId(), CommonObjects.objCurrentJob.getPayment());
                }
            }
            // Each per-job key is removed in its own try so one failure does not skip the rest;
            // commit writes them all at once.
            SharedPreferences.Editor emp = sp.edit();
            try {
                emp.remove(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal");
            } catch (Exception ex) {
            }
            try {
                emp.remove(CommonObjects.objCurrentJob.getJob_Id() + "_ExtraCharges");
            } catch (Exception ex) {
            }
            try {
                emp.remove(CommonObjects.objCurrentJob.getJob_Id() + "FareMeterExtraValNote");
            } catch (Exception ex) {
            }
            try {
                emp.remove(CommonObjects.objCurrentJob.getJob_Id() + "_METER_TERRIF_SETTINGS");
            } catch (Exception ex) {
            }
            try {
                emp.remove(SharedPreferencesObj.EnableManualFareOnFareMeter + CommonObjects.objCurrentJob.getJob_Id());
            } catch (Exception ex) {
            }
            emp.commit();
            // The meter extra and meter total live under spiobj keys, so they are removed through
            // spiobj rather than this editor.
            spiobj.removeValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterExtra");
            spiobj.removeValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal");

            // The job is nulled only after every job-id keyed removal, since each one needs the
            // id.
            CommonObjects.objCurrentJob = null;
            db.deleteCurrTable();
        }
    }
    /**
     * Stops the pending m_Runnable first, so it cannot run against a job that is being cleared.
     */
    public void FinishJob(boolean toClear) {
        try {
            if(mHandler!=null)
                mHandler.removeCallbacks(m_Runnable);
        }
        catch (Exception e)
        {}
        ResetAutoWaitingSecs();
        CommonObjects.waitingcheck = false;

        // Only a clearing finish drops the meter settings and transaction id and runs
        // ClearJobChanges; FinishJob(false) keeps all stored job data.
        if (toClear) {
            sp.edit().remove("keyHasFareMeter").remove("transactionId")
                    .remove("keyMeterType").remove("keyRoundCalculation").commit();
            ClearJobChanges();
        }
        // checkfoj runs before finish, while this activity can still serve as its context.
        checkfoj();
        finish();
    }
    /**
     * Lets the caller skip the completed-job row, for example FinishJob(true, false) clears
     * everything without saving it.
     */
    public void FinishJob(boolean clear, boolean save) {
        SaveCompleteJob = save;
        FinishJob(clear);
    }
    /**
     * Hands the check to CommonJobMethods with this activity as context.
     */
    public void checkfoj() {
        CommonJobMethods commonJobMethods = new CommonJobMethods();
        commonJobMethods.checkfoj(NotificationDetail.this);

    }
    private void ShowFaresTotal() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            float parking = 0;
            try {
                parking = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
            } catch (Exception ex) {
            }
            // The total must be read before FinishJob(true) below, because that call removes these
            // preferences and nulls the job. For example fares 12.3 plus waiting 0.5 with other
            // parts 0 rounds to 12.8.
            BigDecimal total = round(parking + sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0)
                    + sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0)
                    + spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal"), 1);
            // With 12.8 the text becomes "12>8", and datatoast becomes "Total Fare is 12>8".
            String totalText = String.valueOf(total).replace(".", ">");
            ArrayList<String> text = new ArrayList<String>(Arrays.asList(totalText.split(">")));
            String datatoast = "Total Fare is " + totalText;
            CommonObjects.waittimer = 0;
            FinishJob(true);
            AlertDialog alert = builder.create();
            if (hasFareMeter) {
                Intent intent = new Intent("intent.my.action");
                // Appending "0" to the one-decimal total gives two places, so 12.8 is sent as
                // "12.80".
                intent.putExtra("msg", total + "0");
                intent.putExtra("isSetting", true);
                intent.putExtra("voiceString", datatoast);
                intent.setComponent(new ComponentName(NotificationDetail.this, NewMessageFare.class.getName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            if (sp == null)
                sp = PreferenceManager.getDefaultSharedPreferences(this);
        } catch (Exception ex) {
            FinishJob(true);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // getForeground() needs API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (main_layout!= null) {
                // Hides any foreground overlay on the main layout by making it fully transparent.
                if (main_layout.getForeground() != null)
                    main_layout.getForeground().setAlpha(0);
            }
        }

        isForeground = true;
        try {
            // Coming back to the front always closes the floating fare window.
            StopFareWindow();
            // A real transaction id, meaning not null, not empty and not the text "null", hides
            // the payment-type button and shows the id. A missing job only ends up in the ignored
            // exception.
            if (CommonObjects.objCurrentJob.getTransactionId() != null && CommonObjects.objCurrentJob.getTransactionId().length() > 0 && !CommonObjects.objCurrentJob.getTransactionId().equals("") && !CommonObjects.objCurrentJob.getTransactionId().equals("null")) {
                butnPaymenttype.setVisibility(View.GONE);
                tvTransactionId.setVisibility(View.VISIBLE);
                tvTransactionId.setText(CommonObjects.objCurrentJob.getTransactionId());
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    public static Context getContextMain() {
        return c;
    }

    public static boolean isStopped() {
        return StopMeter;
    }

    /**
     * Opens the floating FareWindow with id 0 and marks the meter as running.
     */
    public void StartFareWindow() {
        StopMeter = false;
        StandOutWindow.show(this, FareWindow.class, 0);

    }

    private void StopFareWindow() {
        try {
            StopMeter = true;
            // Closes every FareWindow through the static context c; failures are only logged.
            StandOutWindow.closeAll(c, FareWindow.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void StartExternalFareWindow() {
        try{
            String isfare = CommonObjects.getFaresmiles();
            // All three must hold: the CommonObjects flag "1", isfarecheck, and a job with a fare
            // meter.
            if (isfare.equals("1") && isfarecheck && hasFareMeter) {
                StartFareWindow();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Parameters come longitude first, but the URI puts latitude first, then longitude and the
     * location text, separated by "|". It returns false if starting the view activity throws, for
     * example when no app handles the URI.
     */
    public boolean startSygic(double longitude, double latitude, String location) {
        try {
            String str = "com.sygic.aura://coordinate|" + latitude + "|" + longitude + "|" + location.toString();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Only tells the driver by toast; nothing is installed.
     */
    private void InstallSygic() {
        Toast toast = Toast.makeText(this, "Sygic is not Installed in this Device", Toast.LENGTH_LONG);
        toast.show();
    }

    private void ShowChangeDestination() {
        // The change-destination button shows unless the disable setting is on; the checks below
        // can hide it again.
        if (!spiobj.GetNotificationSetting(SharedPreferencesObj.disable_change_destination,false)) {
            btnchangedest.setVisibility(View.VISIBLE);
        }
        // With showDestAfterPob set to "1", the change-destination button only shows for status 7
        // or 8; any other status or no job hides both destination buttons.
        if(sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1")) {
            if (CommonObjects.objCurrentJob != null && (CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8))
                btnchangedest.setVisibility(View.VISIBLE);
            else
            {
                btnchangedest.setVisibility(View.GONE);
                viewdest.setVisibility(View.GONE);
            }
        }
        // With EnableStopsPOB set to "1", the add-stop layout follows the same status 7 or 8 rule;
        // with any other value it keeps its current visibility.
        if(sp.getString(SharedPreferencesObj.EnableStopsPOB, "0").equals("1")) {
            if (CommonObjects.objCurrentJob != null && (CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8))
                addStopLyt.setVisibility(View.VISIBLE);
            else
                addStopLyt.setVisibility(View.GONE);
        }
    }

    private void setfontsize() {
        viewpick.setTextSize(18f);
        viewdest.setTextSize(18f);
        btnplots.setTextSize(18f);
        navigate2.setTextSize(18f);
        sendmsg.setTextSize(18f);
        btnchangedest.setTextSize(18f);

    }

    private void askforPaymentType() {
        // Records the job id and current time joined by "<"; Cancel clears this to "".
        spiobj.SetMakePayment(CommonObjects.objCurrentJob.getJob_Id() + "<" + Calendar.getInstance().getTime());
        LayoutInflater li = LayoutInflater.from(this);

        View promptsView = li.inflate(R.layout.driverlist, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        alertDialogBuilder.setView(promptsView);

        ListView rateUSView = (ListView) promptsView.findViewById(R.id.lv_Driver);
        final List<String> lstPaymenttyep = new ArrayList<>();
        lstPaymenttyep.clear();
        // The first option is "Bank Account" when the job has an account other than "" or " ",
        // otherwise "Cash"; index 1 is always "Credit Card", which the OK handler relies on.
        if (!CommonObjects.objCurrentJob.getAccount().equals("") && !CommonObjects.objCurrentJob.getAccount().equals(" ")) {
            lstPaymenttyep.add("Bank Account");
        } else {
            lstPaymenttyep.add("Cash");
        }
        lstPaymenttyep.add("Credit Card");

        ArrayAdapter<String> PlotAdapter = new ArrayAdapter<String>(this, R.layout.checkboxrow, lstPaymenttyep) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RadioButton itemcheck = (RadioButton) super.getView(position, convertView, parent);
                if (CommonObjects.objCurrentJob != null) {
                    // A row starts checked only when the job's payment text equals its label
                    // exactly, case included.
                    if (CommonObjects.objCurrentJob.getPayment().equals(lstPaymenttyep.get(position)))
                        itemcheck.setChecked(true);
                    else
                        itemcheck.setChecked(false);
                } else
                    itemcheck.setChecked(false);
                return itemcheck;
            }
        };
        rateUSView.setAdapter(PlotAdapter);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // OK stores the option at index 1 for a card payment, compared
                                // without case, and the option at index 0 for anything else.
                                if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card")) {
                                    new DatabaseHandler(NotificationDetail.this).updatecurrjobPayment(lstPaymenttyep.get(1));

                                } else {
                                    new DatabaseHandler(NotificationDetail.this).updatecurrjobPayment(lstPaymenttyep.get(0));
                                }

                                if (CommonObjects.objCurrentJob.getTransactionId() == null && CommonObjects.objCurrentJob.getTransactionId().length() == 0 && CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                                    new DatabaseHandler(NotificationDetail.this).getTransactionId("current", "currjob_id", CommonObjects.objCurrentJob.getJob_Id());
                                }

                                // A card payment with no transaction id sends message 1390 to
                                // handle and sets status 8; other cases take the cash path below.
                                if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card") && CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                                    CommonObjects.objCurrentJob.getFare();
                                    if (hasFareMeter) {
                                        String datatoast = round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1).toString() + "0";
                                    }
                                    Message m = new Message();
                                    m.what = 1390;
                                    handle.sendMessage(m);
                                    db = new DatabaseHandler(NotificationDetail.this);
                                    CommonObjects.objCurrentJob.setStatus(8);

                                } else {
                                    db = new DatabaseHandler(NotificationDetail.this);
                                    // The cash path runs only once isclear is false; it sets the
                                    // clear button background, sets payment to "Cash" and calls
                                    // ClearButton.
                                    if (!isclear) {
                                        clear.setBackgroundResource(R.drawable.clearblack1);
                                        CommonObjects.objCurrentJob.setPayment("Cash");
                                        ClearButton();
                                    }
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel closes the dialog and clears the payment marker, leaving
                                // the job's payment as the last tapped value.
                                dialog.cancel();
                                spiobj.SetMakePayment("");
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle("Select Payment Type");
        alertDialog.show();

        // The listener is attached after show, and a tap writes the choice to the job at once, so
        // OK reads it from there.
        rateUSView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                CommonObjects.objCurrentJob.setPayment(lstPaymenttyep.get(myItemInt));
                // Only rows that are currently attached get unchecked; rows created later take
                // their state from getView.
                for (int i = 0; i < myAdapter.getChildCount(); i++) {
                    View v = myAdapter.getChildAt(i);
                    if (v instanceof RadioButton) {
                        RadioButton radio_btn = (RadioButton) v;
                        radio_btn.setChecked(false);
                    }
                }
                RadioButton radio_btn = (RadioButton) myView;
                radio_btn.setChecked(true);
            }
        });
    }
}
