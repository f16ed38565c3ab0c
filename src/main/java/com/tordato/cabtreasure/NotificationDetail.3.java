/*
 * Runs a driver's active-job screen as an activity that binds to SignalRService and registers
 * itself for every job event the service raises. A Runnable on mHandler reruns every 4 seconds.
 * Each run it resends pending job actions flagged in the default SharedPreferences, updates the
 * waiting timer and the fare total, records position during statuses 7 and 8, and checks whether a
 * status-4 job has stalled. Work is passed to handle as numbered messages. State is shared through
 * static CommonObjects fields and preference keys. Account waiting charges are kept as running
 * totals, saved as a "charges/minutes" string and read back by Returntime.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Implements all the service listener interfaces so that mConnection can register this one
 * instance for every callback once the service is bound.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements SignalRService.addStopListner, SignalRService.MeterExtraChargesListner, SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner, SignalRService.driverSTCListner, SignalRService.driverClearJobListner, SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA, SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner, SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner, SignalRService.driverChangeDestinationListner, SignalRService.driverChangePlotListner, SignalRService.driverSelectedPlotListner, SignalRService.getExtraFaresListner, SignalRService.requestRingBackListener, SignalRService.getAccountChargesListner {

    /**
     * These views are hidden or shown by the 4-second Runnable as waiting starts and stops.
     */
    LinearLayout  third ,meterWChargesLyt;
    LinearLayout WaitingChargesLayout;

    SharedPreferences sp ;

    /**
     * b_waiting and b_move are shown one at a time; b_move being visible marks a waiting period
     * that is being timed.
     */
    Button b_waiting,b_move;

    /**
     * Shows the rounded fare total, rewritten on each tick while waiting.
     */
    TextView totaltext;

    /**
     * Started when a late-job alert is raised.
     */
    MediaPlayer mplay;

    // Milage related code starts **********************************
    Boolean ismilage = false;      //status
    /**
     * Each tick stores the current fix in lat2/lng2 and then copies it into lat1/lng1, so the next
     * tick starts from the previous position.
     */
    double lng1, lng2;  //lat long
    double lat1, lat2;
    // Milage related code ends **********************************

    // Speed checker Code starts *************************************
    Calendar current,previous;
    /**
     * speed2 is read from CommonObjects.speed and compared with speed1 when the late-job check
     * runs.
     */
    float speed1,speed2;
    /**
     * Once true, no further late-job alert is raised from the Runnable.
     */
    Boolean isDialogOpen = false;
    // Speed checker Code end *************************************

    Calendar waitingtimestops, waitingcurrenttime;

    View waitline;


    /**
     * Runs m_Runnable and the sendBroadCastToService posts, so it must be assigned before either
     * is scheduled.
     */
    Handler mHandler;



    // Runs every 4 secs: retries pending job actions and refreshes waiting, mileage and late-job state.
    private final Runnable m_Runnable = new Runnable() {

        // Each pending-action block follows the same rule: the flag bumps the shared
        // ResponeCounter, and at 2 or more the action is either resent with the counter reset or,
        // if the job status no longer fits, the flag is cleared. Example: counter 0 gives 1 on the
        // first tick and 2 on the second, which causes a resend and a reset to 0, so resends come
        // about every 8 seconds.
        public void run() {

            // The Runnable can run before sp is assigned elsewhere, so it creates sp here.
            if(sp == null)
            {
                sp = PreferenceManager.getDefaultSharedPreferences(NotificationDetail.this);
            }
            // Because all flags share one counter, two flags set together each add 1 in the same
            // tick, so the counter reaches 2 within a single tick.
            if(sp.getBoolean("arriveActions4", false))
            {
                sp.edit().putInt("ResponeCounter", sp.getInt("ResponeCounter", 0)+1).commit();
                if(sp.getInt("ResponeCounter", 0) >=2){
                    if(CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getStatus() == 4)
                    {
                        sp.edit().putInt("ResponeCounter", 0).commit();
                        Message o = new Message();
                        o.what = 11;
                        handle.sendMessage(o);
                    }
                    else
                    {
                        sp.edit().putBoolean("arriveActions4", false).commit();
                    }
                }
            }
            // An accept is resent only while the status is none of 4, 6, 7 or 8.
            if(sp.getBoolean("acceptActions4", false))
            {
                sp.edit().putInt("ResponeCounter", sp.getInt("ResponeCounter", 0)+1).commit();
                if(sp.getInt("ResponeCounter", 0) >=2){
                    if(CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getStatus() != 6 && CommonObjects.objCurrentJob.getStatus() != 4 && CommonObjects.objCurrentJob.getStatus() != 7 && CommonObjects.objCurrentJob.getStatus() != 8)
                    {
                        sp.edit().putInt("ResponeCounter", 0).commit();
                        Message o = new Message();
                        o.what = 60;
                        handle.sendMessage(o);
                    }
                    else
                    {
                        sp.edit().putBoolean("acceptActions4", false).commit();
                    }
                }
            }
            // Unlike the other blocks, a resend here also clears the flag, so this action is
            // resent at most once.
            if(sp.getBoolean("pobActions4", false))
            {
                sp.edit().putInt("ResponeCounter", sp.getInt("ResponeCounter", 0)+1).commit();
                if(sp.getInt("ResponeCounter", 0) >=2){
                    if(CommonObjects.objCurrentJob != null && (CommonObjects.objCurrentJob.getStatus() == 6 || CommonObjects.objCurrentJob.getStatus() == 4))
                    {
                        sp.edit().putInt("ResponeCounter", 0).putBoolean("pobActions4", false).commit();
                        Message o = new Message();
                        o.what = 22;
                        handle.sendMessage(o);
                    }
                    else
                    {
                        sp.edit().putBoolean("pobActions4", false).commit();
                    }
                }
            }
            if(sp.getBoolean("stcActions4", false))
            {
                sp.edit().putInt("ResponeCounter", sp.getInt("ResponeCounter", 0)+1).commit();
                if(sp.getInt("ResponeCounter", 0) >=2){
                    if(CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getStatus() == 7)
                    {
                        sp.edit().putInt("ResponeCounter", 0).commit();
                        Message o = new Message();
                        o.what = 33;
                        handle.sendMessage(o);
                    }
                    else
                    {
                        sp.edit().putBoolean("stcActions4", false).commit();
                    }
                }
            }
            if(sp.getBoolean("clearActions4", false))
            {
                sp.edit().putInt("ResponeCounter", sp.getInt("ResponeCounter", 0)+1).commit();
                if(sp.getInt("ResponeCounter", 0) >=2){
                    if(CommonObjects.objCurrentJob != null && (CommonObjects.objCurrentJob.getStatus() == 8 || CommonObjects.objCurrentJob.getStatus() == 7))
                    {
                        sp.edit().putInt("ResponeCounter", 0).commit();
                        Message o = new Message();
                        o.what = 4;
                        handle.sendMessage(o);
                    }
                    else
                    {
                        sp.edit().putBoolean("clearActions4", false).commit();
                    }
                }
            }

            // An exception anywhere below, for example a null current job, skips the rest of the
            // tick, but rescheduling still happens after the catch.
            try {
                if(CommonObjects.waitingcheck)
                {
                    // On the first tick of waiting, b_move is still GONE, so the buttons swap and
                    // the start time is stamped; later ticks keep that start time.
                    if(b_move.getVisibility()==View.GONE)
                    {
                        b_waiting.setVisibility(View.GONE);
                        b_move.setVisibility(View.VISIBLE);
                        b_move.setBackgroundResource(R.drawable.red);
                        CommonObjects.waitingtimestarts = Calendar.getInstance();
                    }

                    waitingcurrenttime = Calendar.getInstance();
                    // Total seconds are the earlier waiting plus the elapsed milliseconds divided
                    // by 1000. Example: prevwaittimer 60 and 90,500 ms elapsed give 60 + 90 = 150,
                    // because integer division drops the 500 ms.
                    CommonObjects.waittimer = CommonObjects.prevwaittimer + (waitingcurrenttime.getTimeInMillis() - CommonObjects.waitingtimestarts.getTimeInMillis())/1000;

                    UpdateWaitingChargesUI();


                    // Parking stays 0 when the job's parking value is missing or not numeric.
                    float parkCharges = 0f;
                    try{
                        parkCharges =  Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                    }
                    catch(Exception err){

                    }

                    // The total adds parking, the meter total held in spiobj under
                    // jobId_FareMeterTotal, the booking fee, fares and the waiting charge, then
                    // rounds to 2 decimals.
                    totaltext.setText(""+round((parkCharges+spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id()+"_FareMeterTotal")+sp.getFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", 0)+sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0f)), 2));
                }
                else
                {
                    // Waiting has ended while the waiting views are still up, so they are restored
                    // and the elapsed time is folded into the timers.
                    if(b_move.getVisibility()==View.VISIBLE)
                    {
                        b_waiting.setVisibility(View.VISIBLE);
                        WaitingChargesLayout.setVisibility(View.VISIBLE);
                        meterWChargesLyt.setVisibility(View.VISIBLE);
                        waitline.setVisibility(View.VISIBLE);
                        b_move.setVisibility(View.GONE);
                        CommonObjects.waitingcheck = false;
                        waitingtimestops = Calendar.getInstance();
                        CommonObjects.waittimer = CommonObjects.prevwaittimer + (waitingtimestops.getTimeInMillis() - CommonObjects.waitingtimestarts.getTimeInMillis())/1000;
                        CommonObjects.prevwaittimer  = CommonObjects.prevwaittimer + CommonObjects.waittimer;
                    }
                }

                // Called before the status reads below, which assume objCurrentJob is set.
                ReInitializeCurrentObjIfNull();
                //Waiting Charges and fares updations to UI end here



                if(CommonObjects.objCurrentJob.getStatus() != 6)
                {


                    // Position is sampled only in statuses 7 and 8, and message 93 goes out only
                    // while third is visible.
                    if(CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8)
                    {
                        ismilage = true;
                        if(ismilage)
                        {
                            if(sp == null)
                            {
                                sp = PreferenceManager.getDefaultSharedPreferences(NotificationDetail.this.getBaseContext());
                            }

                            {
                                lat2 = CommonObjects.lat;
                                lng2 = CommonObjects.lng;

                                if(third != null && third.getVisibility() == View.VISIBLE)
                                {
                                    Message o = new Message();
                                    o.what = 93;
                                    handle.sendMessage(o);
                                }

                                lat1 = lat2;
                                lng1 = lng2;
                            }
                        }
                    }

                    // The stall check applies only to status 4 when getIsmessage() is "1".
                    if(CommonObjects.objCurrentJob.getStatus() == 4 && CommonObjects.getIsmessage().equals("1"))		//If to check job timeout
                    {
                        current = Calendar.getInstance();

                        // Elapsed minutes are truncated, so 250,000 ms counts as 4 and passes the
                        // check, while 239,999 ms counts as 3.
                        if(((current.getTimeInMillis() - previous.getTimeInMillis())/(60*1000)) >= 4)
                        {
                            speed2 = CommonObjects.speed;

                            if(speed1 == speed2 && !isDialogOpen)
                            {
                                // The alert also needs the ShowAlertOnJobLate preference. Moving
                                // previous to current makes the next check wait another 4 minutes.
                                if(sp != null && sp.getBoolean(SharedPreferencesObj.ShowAlertOnJobLate, false))
                                {
                                    isDialogOpen = true;
                                    mplay.start();
                                    Message o = new Message();
                                    o.what = 50;
                                    handle.sendMessage(o);
                                    previous = current;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {}
            // Rescheduled outside the try, so the loop keeps running after a failed tick.
            mHandler.postDelayed(m_Runnable, 4000);
        }

    };

    private int AutoWaitingSecs = -5;
    boolean canStartExternalMeter=false;
    SharedPreferencesObj spiobj = null;

    /**
     * When the service connects, the binder's service is stored locally and in CommonObjects, and
     * this activity is registered as its listener.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to SignalRService: cast the IBinder and get the service instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            CommonObjects.signalRService = mService;
            mBound = true;
            // The POB and accept listeners are set before acceptjob() runs; the other listeners
            // are attached after it.
            mService.setOndriverPOBListner(NotificationDetail.this);
            mService.setOndriverAcceptJobListner(NotificationDetail.this);
            acceptjob();
            // The plot chooser appears only for a flag-down intent when the ShowPlotsOnFlagDown
            // preference is "1"; sp must already be assigned here.
            if(getIntent() != null && getIntent().getBooleanExtra("isFlagDown", false) && sp.getString(SharedPreferencesObj.ShowPlotsOnFlagDown, "0").equals("1"))
            {
                showChangePlots();
            }
            mService.setOnRingBackListener(NotificationDetail.this);
            mService.setOndriverSTCListner(NotificationDetail.this);
            mService.setOndriverClearJobListner(NotificationDetail.this);
            mService.setOndriverArriveListner(NotificationDetail.this);
            mService.setOndriverJobRecoverListner(NotificationDetail.this);
            mService.setOndriverNoPickListner(NotificationDetail.this);
            mService.setOndriverChangeDestinationListner(NotificationDetail.this);
            mService.setOndriverChangePlotListner(NotificationDetail.this);
            mService.setOndriverNavigationListner(NotificationDetail.this);
            mService.setOndriverSelectedPlotListner(NotificationDetail.this);
            mService.setOnGetExtraFaresListener(NotificationDetail.this);
            mService.setOnMeterExtraChargesListner(NotificationDetail.this);
            mService.setOnAddStopListener(NotificationDetail.this);
            mService.setOnGetAccountChargesListner(NotificationDetail.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mService and CommonObjects.signalRService keep the last
            // instance.
            mBound = false;
        }
    };

    Float totalExtra = 0f;

    boolean SaveCompleteJob = true;

    private boolean mBound = false;

    private SignalRService mService;



    String navigateType = "";


    /**
     * Running totals for account waiting, added to by AccountWaitingCharges and persisted as they
     * grow.
     */
    float accwaitingtotalcharges=.0f;
    int accwaitingtotalmin=0;
    TextView accwaittimtext,acctotaltext;
    LinearLayout lytaccountwaiting;


    /**
     * Reads ArrivalWaitingChargesPerMin as "seconds,charge", adds the charge to the total, and
     * adds the seconds converted to whole minutes. Example: "90,1.50" adds 1.50 and 1 minute,
     * because 90 seconds truncates to 1. If the preference is empty, split returns one element and
     * index 1 throws out of this method.
     */
    void AccountWaitingCharges()
    {

        accwaitingtotalcharges+=Float.parseFloat(sp.getString("ArrivalWaitingChargesPerMin","").split(",")[1]);
        accwaitingtotalmin+=(int) TimeUnit.SECONDS.toMinutes(Integer.parseInt(sp.getString("ArrivalWaitingChargesPerMin","").split(",")[0]));
        acctotaltext.setText("\u00ef\u00bf\u00bd"+String.format("%.2f",accwaitingtotalcharges));
        accwaittimtext.setText(accwaitingtotalmin+"(Min)");

        if(sp==null&&sp==null)sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor edi=sp.edit();
        // Stored as "charges/minutes", for example "3.00/2", which is the format Returntime splits
        // on "/".
        edi.putString("accwaitingChargers",String.format("%.2f",accwaitingtotalcharges)+"/"+accwaitingtotalmin);
        edi.commit();

    }





    /**
     * Inflates the toast_ layout into a top-aligned Toast that lasts a short time; ErrorToastLog
     * is the same with a long duration.
     */
    public void ErrorToast(String error)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_,(ViewGroup) findViewById(R.id.custom_toast_layout));

        TextView textToShow = (TextView) layout.findViewById(R.id.textToShow);
        textToShow.setText(error);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public void ErrorToastLog(String error)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_,(ViewGroup) findViewById(R.id.custom_toast_layout));

        TextView textToShow = (TextView) layout.findViewById(R.id.textToShow);
        textToShow.setText(error);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns {charges, minutes} parsed from accwaitingChargers, with spaces stripped from the
     * charge part. Example: "3.00/2" gives {3.0, 2.0}. If the first parse fails, both values are
     * 0. If only the minutes fail, the charge is kept and the minutes are 0.
     */
    float[] Returntime(){

        float tim[] = new float[2];
        int time =0;
        float time1 = 0;
        try{

            time1 = Float.parseFloat(sp.getString("accwaitingChargers","").split("/")[0].replace(" ", ""));
            time = (int)Float.parseFloat(sp.getString("accwaitingChargers","").split("/")[1]);

        }
        catch (Exception e){
            e.printStackTrace();
            time=0;
        }

        tim[0]=time1;
        tim[1]=time;
        return tim;

    }

    void ISAccountWaitingChargers(){

        // Visible when the status is 6 or more and either the all-jobs preference is set or the
        // account preference is set with a non-blank account. Both preferences default to true, so
        // a status of 6 or more with no stored settings shows the panel.
        boolean isAccWaiting=(((CommonObjects.objCurrentJob.getStatus()>=6)&&sp.getBoolean("ArrivalAllJobsWaitingCharges",true))||((CommonObjects.objCurrentJob.getStatus()>=6)&&sp.getBoolean("ArrivalAccountWaitingCharges",true)&&(!CommonObjects.objCurrentJob.getAccount().equals(""))&&(!CommonObjects.objCurrentJob.getAccount().equals(" "))));

        if(isAccWaiting) {
            lytaccountwaiting.setVisibility(View.VISIBLE);
        }
        else {
            lytaccountwaiting.setVisibility(View.GONE);
        }

    }

    boolean isMessageRecieved = false;
    boolean isbtnPressed = false;

    /**
     * isbtnPressed lets only the first call send the isServiceActive broadcast and post the
     * 2-second follow-up; later calls return at once. Clearing isMessageRecieved lets a later
     * reply be detected.
     */
    public void sendBroadCastToService(){
        try{
            if(isbtnPressed){
                return;
            }
            Intent i = new Intent("isServiceActive");
            sendBroadcast(i);
            isMessageRecieved = false;
            isbtnPressed = true;
            mHandler.postDelayed(sendBroadCastToService,2000);
        }
        catch(Exception err){

        }
    }
}
