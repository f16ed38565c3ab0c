/*
 * Keeps a SignalR hub connection alive inside a foreground Android service, sends driver requests
 * through the hub proxy, and runs a distance-and-waiting fare meter. Each request method calls
 * mHubProxy.invoke with a server method name. Failures and cancellations go back to the registered
 * listener as a fixed string such as "exceptionoccured", "nomethodavailable" or "notcalled".
 * onStartCommand creates the hub through startSignalR when none exists, and the three gethubState
 * variants let callers poll the connection and trigger restarts. startFareMeter compares the
 * stored start point lat1/lng1 with the latest CommonObjects position and adds the haversine
 * distance to the "milage" preference. On a worker thread it then builds a JobMeter that Gson
 * turns into FinalMeterString.
 */
package com.tordato.cabtreasure;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import androidx.core.app.NotificationCompat;
import com.google.gson.Gson;
import java.util.Date;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/**
 * Implements SetLatLngFirst so a caller can seed the meter's starting coordinates through
 * setLatlng before the first startFareMeter call.
 */
public class SignalRService extends Service implements SetLatLngFirst{
    /**
     * Set from the "isAdmin" intent extra; a start intent without that extra leaves the earlier
     * value in place.
     */
    public boolean isAdmin = false;
    /**
     * The request methods call mHubProxy.invoke with no null check, so they depend on the hub
     * having been started first.
     */
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;

    /**
     * The same binder instance is returned for every bind, so all bound clients reach this one
     * service object.
     */
    private final IBinder mBinder = new LocalBinder();


   /**
    * Used to build SharedPreferencesObj and DatabaseHandler instances inside this service.
    */
   private  Context context = this;


    private MakePaymentListner makePaymentListner;
    private judoPaymentUrlListener JudoPaymentUrlListener;
    private addStopListner AddStopListner;
    private DriverBidingListener driverBidingListener = null;
    private SharedPreferencesObj spobj=null;
    private Handler threesecHandler = null;


    private boolean isDestroyed=false;

    BidingListListener bidingListListener=null;

    requestRingBackListener RingBackListener=null;
    meterTypeListener MeterTypeListener=null;
    /**
     * Counts gethubState polls that found the hub missing, Disconnected or Reconnecting; only a
     * Connected poll resets it to 0.
     */
    int connecting_counter=0;
    /**
     * Epoch milliseconds; while it stays 0, gethubState never forces a restart however high
     * connecting_counter climbs.
     */
    public long lastseconds=0;
    /**
     * Set to true just before gethubStateLat calls startSignalR, so later Disconnected or
     * Reconnecting polls do not start the hub again.
     */
    private boolean isHubStarting=false;
    /**
     * Counts consecutive gethubStateLat polls that found the hub in Connecting; a poll that sees
     * it at 3 or more forces a restart.
     */
    private int ConnectingCounter=0;

    private SharedPreferences sp;

    /**
     * lat1/lng1 hold the previous point measured from, and lat2/lng2 the latest fix copied from
     * CommonObjects; a lat1 of 0 means no start point yet.
     */
    double lat1,lat2;
    double lng1=0,lng2=0;
    private GPSTracker tracker;
    private GetPlotDetailsListner getPlotDetailsListner=null;

    /**
     * Time of the last getDistanceInMiles call; starting at 0 makes the first call's elapsed time
     * huge, so the raw distance is kept.
     */
    public long lastTime=0;
    /**
     * Written only by the moving-vehicle branch of startFareMeter, as "1" when
     * CommonObjects.waitingcheck was set and "0" otherwise.
     */
    String requestIsWaiting="0";
    /**
     * Last JobMeter JSON, written from the "threesecondsocket" worker threads rather than the
     * caller's thread.
     */
    String FinalMeterString="";

    /**
     * Receives "notcalled" when the requestMeterType hub call fails or is cancelled.
     */
    public interface meterTypeListener{
        public void getMeterType(String message);
    }


    /**
     * Returns START_STICKY on both the normal and the exception path, so the system restarts the
     * service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            super.onStartCommand(intent, flags, startId);
            // A sticky restart can deliver a null intent, hence the null check before reading the
            // extra.
            if (intent != null && intent.hasExtra("isAdmin"))
                isAdmin = intent.getBooleanExtra("isAdmin", false);


            // The hub is created only once; if the network is down here, a later gethubState or
            // gethubStateLat poll has to start it.
            if(mHubConnection == null) {
                if(isNetworkAvailable())
                    startSignalR();
            }


            // From Android O the foreground notification is built by startMyOwnForeground; older
            // versions use the channel-less builder with id 1340.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startMyOwnForeground();
            else
                startForeground(1340, buildForegroundNotification());

            if(spobj==null)
                spobj=new SharedPreferencesObj(context);
            // Marks the service as running in preferences; onDestroy writes "0" to the same key.
            spobj.setValue("SignalRServiceConnected", "1");//setup flag that service is connected
            return START_STICKY;

        } catch (Exception ex) {
            ex.printStackTrace();
            startForeground(1340, buildForegroundNotification());
            return START_STICKY;
        }
    }


    /**
     * Only failures come back here: an error or a cancellation both give RingBackListener
     * "exceptionoccured", and success just logs.
     */
    public void requestRingBack(String descr){
        mHubProxy.invoke("requestRingback",descr)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid)
                            throws Exception {
                        Log.e("","done");
                    }
                }).onError(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        Log.e("",error.getLocalizedMessage());
                        if(RingBackListener!=null)
                            RingBackListener.getRingBack("exceptionoccured");

                    }
                }).onCancelled(new Runnable(){
                    @Override
                    public void run() {
                        Log.e("","error");
                        if(RingBackListener!=null)
                            RingBackListener.getRingBack("exceptionoccured");
                    }

                });
    }

    /**
     * isPlotBiding picks the server method, "requestBidDetails" or "requestPlotsDetails"; both
     * send the same descr payload.
     */
    public void requestPlotsDetails(String descr,boolean isPlotBiding){
        String methodName=isPlotBiding?"requestBidDetails":"requestPlotsDetails";
        mHubProxy.invoke(methodName,descr)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid)
                            throws Exception {
                        // Any exception from logging the result is swallowed, so this success
                        // callback never throws.
                        try{
                            Log.e("",aVoid.toString());
                        }catch(Exception ex){}
                    }
                }).onError(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        // Failures give "nomethodavailable" here rather than the
                        // "exceptionoccured" used by most other requests.
                        if(getPlotDetailsListner!=null)
                            getPlotDetailsListner.getPlotDetails("nomethodavailable");


                    }
                });
    }

    /**
     * isJobBid picks "requestdriverJobBid" or "requestDriverBid"; success is ignored and only
     * errors reach driverBidingListener.
     */
    public void requestDriverBiding(String descr,boolean isJobBid){
        String MethodName=isJobBid? "requestdriverJobBid":"requestDriverBid";



        mHubProxy.invoke(MethodName,descr)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid)
                            throws Exception {

                    }
                }).onError(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        if(driverBidingListener!=null)
                            driverBidingListener.getDriverBid("exceptionoccured");
                    }
                });
    }

    /**
     * Mirrors requestRingBack: both error and cancellation report "notcalled" to
     * MeterTypeListener.
     */
    public void requestMeterTYpe(String descr) {

        mHubProxy.invoke("requestMeterType", descr)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid)
                            throws Exception {
                        Log.e("", "done");
                    }
                }).onError(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        Log.e("", error.getLocalizedMessage());
                        if (MeterTypeListener != null)
                            MeterTypeListener.getMeterType("notcalled");

                    }
                }).onCancelled(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("", "error");
                        if (MeterTypeListener != null)
                            MeterTypeListener.getMeterType("notcalled");
                    }

                });
    }

    /**
     * Replaces any earlier listener; passing null stops the failure reports.
     */
    public void setOnMeterTypeListener(meterTypeListener listener){
        MeterTypeListener=listener;
    }

    /**
     * Sends the stops payload as is; only an error is reported, as "exceptionoccured" to
     * AddStopListner.
     */
    public void requestAddStops(String data) {
        mHubProxy.invoke("requestAddStops", data)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid)
                            throws Exception {
                    }
                }).onError(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        if (AddStopListner != null)
                            AddStopListner.addStops("exceptionoccured");
                    }
                });
    }


    /**
     * Invokes "requestJudoPaymentUrl"; failures are logged and reported to JudoPaymentUrlListener
     * as "exceptionoccured".
     */
    public void requestJudoPaymentURL(String data) {
        mHubProxy.invoke("requestJudoPaymentUrl", data)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid)
                            throws Exception {
                    }
                }).onError(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        Log.e("", error.getLocalizedMessage().toString());
                        if (JudoPaymentUrlListener != null)
                            JudoPaymentUrlListener.getJudoPaymentUrl("exceptionoccured");


                    }
                });
    }



    /**
     * isPlots picks "requestPlotsBiddingDetails" or "requestBidding"; errors reach
     * bidingListListener as "exceptionoccured".
     */
    public void requestAllBiding(String descr,boolean isPlots){
        String MethodName=isPlots?"requestPlotsBiddingDetails":"requestBidding";

        mHubProxy.invoke(MethodName, descr)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid)
                            throws Exception {

                    }
                }).onError(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        Log.e("", error.getLocalizedMessage().toString());
                        if(bidingListListener!=null)
                            bidingListListener.getAllBid("exceptionoccured");


                    }
                });

    }


    /**
     * IsDirectPayment picks "requestmakepayment" and false picks "requestmakepaymentByGateway";
     * errors reach makePaymentListner.
     */
    public void requestMakePayment(String data,boolean IsDirectPayment){
        String methodName=IsDirectPayment?"requestmakepayment":"requestmakepaymentByGateway";

        mHubProxy.invoke(methodName,data)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void aVoid)
                            throws Exception {
                        try{
                            Log.e("",aVoid.toString());
                        }catch(Exception ex){

                        }
                    }
                }).onError(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        Log.e("", error.getLocalizedMessage().toString());
                        if(makePaymentListner!=null)
                            makePaymentListner.getMakePayment("exceptionoccured");


                    }
                });


    }


    /**
     * Builds the ongoing notification used with id 1340 on pre-O devices and on the exception path
     * of onStartCommand.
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
    public void onDestroy() {
        // Both cleanup calls share one try, so if removeCallbacks throws, unregisterReceiver is
        // skipped as well.
        try {
            if(threesecHandler!=null)
                threesecHandler.removeCallbacks(ThreesecTask);
            unregisterReceiver(checkService);
        } catch (Exception ex) {}

        // Set before the preference writes so other code can see the service is shutting down.
        isDestroyed=true;

        if(spobj==null)
            spobj=new SharedPreferencesObj(context);
        try {

            if(tracker!=null)
                tracker.stopLocationUpdates();
        }catch (Exception ex){}
        // Both connection flags are cleared even if the tracker shutdown above threw.
        spobj.setValue("SignalRHubConnected", "0");
        spobj.setValue("SignalRServiceConnected","0");
        super.onDestroy();
    }


    //method to provide current state to caller
    public ConnectionState gethubState(){

        ConnectionState state;

        try{
            if(mHubConnection==null || mHubConnection.getState()==ConnectionState.Disconnected || mHubConnection.getState()==ConnectionState.Reconnecting){

                connecting_counter++;

                if(lastseconds!=0)
                {
                    long currentseconds=new Date().getTime();
                    if((currentseconds-lastseconds)/1000>=20 && connecting_counter>=6){
                        if(isNetworkAvailable())
                            SignalRService.this.startSignalR();
                    }
                }
            }
            else if(mHubConnection!=null && mHubConnection.getState()==ConnectionState.Connected){
                connecting_counter=0;
            }

            // A missing connection, a null state or any exception is reported as Disconnected,
            // never null.
            if(mHubConnection!=null && mHubConnection.getState()!=null)
                state=mHubConnection.getState();
            else
                state=ConnectionState.Disconnected;
        }catch(Exception ex){
            state=ConnectionState.Disconnected;
        }

        return state;
    }
    /**
     * Poll-driven restart. Example: polls 1 to 3 find Connecting and raise ConnectingCounter to 3.
     * Poll 4 sees 3 >= 3, resets it to 0 and calls startSignalR. Disconnected or Reconnecting
     * restart at once, but only while isHubStarting is false.
     */
    public ConnectionState gethubStateLat(){

        ConnectionState state;

        try{
            if(mHubConnection!=null){
                if ((ConnectingCounter>=3 && mHubConnection.getState()==ConnectionState.Connecting)
                        ||( mHubConnection.getState()==ConnectionState.Disconnected && !isHubStarting)
                        || ( mHubConnection.getState()==ConnectionState.Reconnecting && !isHubStarting)
                ){
                    ConnectingCounter=0;
                    isHubStarting=true;
                    SignalRService.this.startSignalR();
                }
                else
                if ( mHubConnection.getState()==ConnectionState.Connecting){
                    // Each Connecting poll that does not restart posts a message with what 111000
                    // to handle.
                    ConnectingCounter ++;
                    Message message = new Message();
                    message.what = 111000;
                    handle.sendMessage(message);

                }
            }
            else {

                // With no connection object at all, the hub is started unless a start has already
                // been flagged.
                if(!isHubStarting){
                    SignalRService.this.startSignalR();
                }

            }


            if(mHubConnection!=null && mHubConnection.getState()!=null)
                state=mHubConnection.getState();
            else
                state=ConnectionState.Disconnected;
        }catch(Exception ex){
            state=ConnectionState.Disconnected;
        }

        return state;
    }


    /**
     * Has no side effects, and unlike the other two variants it returns null when no connection
     * exists.
     */
    public ConnectionState gethubStateOnly(){
        ConnectionState state = null;
        if ((mHubConnection != null))
            state = mHubConnection.getState();
        return state;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Seeds the previous point that startFareMeter measures its next distance from.
     */
    @Override
    public void setLatlng(double lat, double lng) {
        lat1=lat;
        lng1=lng;

    }



    private void ReInitializeCurrentObjIfNull(){
        try{
            // Reloads the current job and info from the database when objCurrentJob is null; all
            // exceptions are swallowed.
            if(CommonObjects.objCurrentJob==null){
                DatabaseHandler db=new DatabaseHandler(context);
                db.getcurrentjob();
                db.getinfo();
            }
            if(!CommonObjects.getDriverNo().equals("") && CommonObjects.getDriverNo().equals(null)) {
                DatabaseHandler db=new DatabaseHandler(context);
                db.getinfo();
            }
        }catch(Exception ex){}

    }




    /**
     * Haversine on a 6371 km sphere: kilometres ×1000 give metres, ×0.0006213712 give miles, then
     * NotificationDetail.roundfloat with 2. Example: a 0.01° latitude change gives c ≈ 1.745e-4,
     * 1.112 km, 1111.9 m, about 0.69 miles. The result is then smoothed by elapsed time.
     */
    public float getDistanceInMiles(double StartLat, double StartLong, double EndLat, double EndLong){
        double dLat  = (EndLat - StartLat) * (Math.PI / 180);
        double dLong = (EndLong - StartLong) * (Math.PI / 180);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLong/2) * Math.sin(dLong/2) * Math.cos(StartLat * (Math.PI / 180))*Math.cos(EndLat* (Math.PI / 180));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        float dist= NotificationDetail.roundfloat((float)(Float.parseFloat(String.valueOf(6371 * c))*1000)*0.0006213712f,2);
        long currenttime=new Date().getTime();
        // Whole seconds since the previous call; lastTime is refreshed below on every call.
        long speedtime=(currenttime-lastTime)/1000;
        // on a large jump within a short time, estimate the distance from the current speed instead
        if(!(speedtime>30) && dist>=0.08) {
            // Under 15 s the jump becomes speed×4/3600 capped at 0.08 (speed 36 gives 0.04, speed
            // 90 gives 0.1, capped to 0.08). From 15 to 30 s it is speed×seconds/3600 (speed 30
            // over 20 s gives about 0.167). Over 30 s the raw distance stands.
            if(speedtime<15){
                dist=(CommonObjects.speed*4)/3600f;

                if(dist>0.08)
                    dist=0.08f;
            }
            else
                dist=(CommonObjects.speed*speedtime)/3600f;
        }

        lastTime=new Date().getTime();
        return dist; //returns 'miles'
    }


    /**
     * Called once per meter tick. A changed position adds distance or sends a waiting update, and
     * an unchanged position sends a meter update. Each update is built on a separate
     * "threesecondsocket" thread. Forceupdate is only passed on to FareMeterCalculation.
     */
    public  void startFareMeter(final boolean Forceupdate){


        // Moving faster than the stored WaitingSpeed clears the manual-stop flag, so automatic
        // waiting can count again later.
        if(CommonObjects.speed>sp.getFloat("WaitingSpeed",0)){
            sp.edit().putString(CommonObjects.isFareMeterManuallyStopped, "").commit();

        }

        // Runs only when the latest latitude differs from the stored start point.
        if (lat1 != CommonObjects.lat){
            lat2=CommonObjects.lat;
            lng2=CommonObjects.lng;
            // A latitude of 0 on either point means no usable fix, so no distance is added.
            if(!(lat1 == 0  || lat2 == 0) ) {
                // Distance is added while moving, or when no mileage has been stored yet, even at
                // zero speed.
                if (CommonObjects.speed > 0 || sp.getFloat("milage", 0) == 0) {
                    SharedPreferences.Editor editor = sp.edit();

                    float mile = getDistanceInMiles(lat1, lng1, lat2, lng2);

                    float localpremile=sp.getFloat("milage", 0);
                    // Job-held mileage wins when it is larger and the stored value is under 0.2.
                    // Example: stored 0.05, job 3.4, new 0.02 gives 3.42 instead of 0.07.
                    if (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getPrevMile() != 0 && CommonObjects.objCurrentJob.getPrevMile() > localpremile && localpremile < 0.2f) {
                        localpremile = CommonObjects.objCurrentJob.getPrevMile();
                        mile += localpremile;
                    }
                    else
                        mile += localpremile;

                    // Committed synchronously before the worker thread starts, because the thread
                    // reads "milage" back from preferences.
                    editor.putFloat("milage", NotificationDetail.roundfloat(mile, 2)); // saving current mile with previous miles
                    editor.commit();

                    // Mirrors the new total onto the job so a later reset of the preference can be
                    // recovered through getPrevMile.
                    if (CommonObjects.objCurrentJob != null)
                        CommonObjects.objCurrentJob.setPrevMile(NotificationDetail.roundfloat(mile, 2));

                    new Thread(new Runnable() {

                        public void run() {
                            try{
                                String iswaiting= "0";

                                if (CommonObjects.waitingcheck)
                                    iswaiting = "1";


                                // Any exception in building the meter, such as from a null current
                                // job, is caught and posted to handle with what 1137 and obj
                                // "milage".
                                ReInitializeCurrentObjIfNull();
                                JobMeter meter=new JobMeter();
                                meter.Miles=sp.getFloat("milage",0);
                                meter.Fares=sp.getFloat("fares", 0);
                                meter.IsWaiting=iswaiting;
                                meter.VehicleType=CommonObjects.objCurrentJob.getVehicle().toLowerCase();
                                meter.WaitingCharges=sp.getFloat("waitingtimecharge", 0);
                                meter.WaitingTime=(int)CommonObjects.waittimer;
                                meter.PickupDateTime=CommonObjects.objCurrentJob.getPickupdate();
                                meter.DriverNo=CommonObjects.getDriverNo();
                                meter.JobID=CommonObjects.objCurrentJob.getJob_Id();
                                meter.Speed=String.valueOf(CommonObjects.speed);
                                meter.CompanyId=CommonObjects.objCurrentJob.getCompanyId();
                                meter.SubCompanyId=CommonObjects.objCurrentJob.getSubCompanyId();

                                meter.lt=lat2;
                                meter.lg=lng2;
                                requestIsWaiting=iswaiting;

                                // With meter waiting charges enabled, each tick at or below a
                                // positive WaitingSpeed adds 5 seconds unless the meter was
                                // stopped by hand (three slow ticks give 15); otherwise it resets
                                // to 0. When disabled, this branch leaves the value unchanged.
                                if(CommonObjects.getEnableMeterWaitingCharges().equals("1")){
                                    if(sp.getFloat("WaitingSpeed",0)>0 && Float.valueOf(meter.Speed)<=sp.getFloat("WaitingSpeed",0)
                                            && !sp.getString(CommonObjects.isFareMeterManuallyStopped, "").equals("1")) {
                                        CommonObjects.AutoWaitingSecs = CommonObjects.AutoWaitingSecs + 5;
                                    }
                                    else
                                        CommonObjects.AutoWaitingSecs=0;
                                }

                                meter.SpeedSecs=CommonObjects.AutoWaitingSecs;


                                // In this branch FareMeterCalculation runs before serialisation,
                                // so FinalMeterString includes whatever it changes in meter.
                                if(sp.getInt("keyMeterType",0)==3)
                                {
                                    FareMeterCalculation(meter,Forceupdate);
                                }

                                String stringMeter=new Gson().toJson(meter);
                                FinalMeterString=stringMeter;
                            }catch(Exception ex){
                                ex.printStackTrace();
                                Message message = new Message();
                                message.what = 1137;
                                message.obj="milage";
                                handle.sendMessage(message);}
                        }
                    }, "threesecondsocket").start();
                    // The start point advances right away, without waiting for the worker thread,
                    // so the next tick measures from this fix.
                    lat1=lat2;
                    lng1=lng2;
                } else {
                    lat1=lat2;
                    lng1=lng2;

                    if (CommonObjects.waitingcheck) {
                        new Thread(new Runnable() {
                            public void run() {
                                try{
                                    String iswaiting="0";

                                    if (CommonObjects.waitingcheck)
                                        iswaiting = "1";

                                    ReInitializeCurrentObjIfNull();
                                    JobMeter meter=new JobMeter();
                                    meter.Miles=sp.getFloat("milage",0);
                                    meter.Fares=sp.getFloat("fares", 0);
                                    meter.IsWaiting=iswaiting;
                                    meter.VehicleType=CommonObjects.objCurrentJob.getVehicle().toLowerCase();
                                    meter.WaitingCharges=sp.getFloat("waitingtimecharge", 0);
                                    meter.WaitingTime=(int)CommonObjects.waittimer;
                                    meter.PickupDateTime=CommonObjects.objCurrentJob.getPickupdate();
                                    meter.DriverNo=CommonObjects.getDriverNo();
                                    meter.JobID=CommonObjects.objCurrentJob.getJob_Id();
                                    meter.Speed=String.valueOf(CommonObjects.speed);
                                    meter.CompanyId=CommonObjects.objCurrentJob.getCompanyId();
                                    meter.SubCompanyId=CommonObjects.objCurrentJob.getSubCompanyId();

                                    // This path reports the live CommonObjects position rather
                                    // than lat2/lng2.
                                    meter.lt=CommonObjects.lat;
                                    meter.lg=CommonObjects.lng;

                                    if(CommonObjects.getEnableMeterWaitingCharges().equals("1")){
                                        if(sp.getFloat("WaitingSpeed",0)>0 && Float.valueOf(meter.Speed)<=sp.getFloat("WaitingSpeed",0)
                                                && !sp.getString(CommonObjects.isFareMeterManuallyStopped, "").equals("1"))
                                            CommonObjects.AutoWaitingSecs=CommonObjects.AutoWaitingSecs+5;
                                        else
                                            CommonObjects.AutoWaitingSecs=0;
                                    }

                                    meter.SpeedSecs=CommonObjects.AutoWaitingSecs;

                                    // Here the JSON is taken before FareMeterCalculation runs, so
                                    // its changes are not in FinalMeterString.
                                    String stringMeter=new Gson().toJson(meter);
                                    FinalMeterString=stringMeter;

                                    if(sp.getInt("keyMeterType",0)==3)
                                    {
                                        FareMeterCalculation(meter,Forceupdate);
                                    }

                                }catch(Exception ex){
                                    ex.printStackTrace();

                                    Message message = new Message();
                                    message.what = 1137;
                                    message.obj="waiting";
                                    handle.sendMessage(message);
                                }
                            }
                        }, "threesecondsocket").start();
                    }
                }


            }
            else {
                // Seeds a missing start point from the new fix so the next changed position can be
                // measured; & on booleans gives the same result as &&.
                if(lat1==0 & lat2!=0){
                    lat1=lat2;
                    lng1=lng2;
                }
            }
        } else if (sp.getFloat("fares", 0) == 0 || CommonObjects.waitingcheck  || lat1==CommonObjects.lat) {

            new Thread(new Runnable() {
                public void run() {
                    try{
                        String iswaiting="0";

                        if (CommonObjects.waitingcheck)
                            iswaiting = "1";

                        ReInitializeCurrentObjIfNull();
                        JobMeter meter=new JobMeter();
                        meter.Miles=sp.getFloat("milage",0);
                        meter.Fares=sp.getFloat("fares", 0);
                        meter.IsWaiting=iswaiting;
                        meter.VehicleType=CommonObjects.objCurrentJob.getVehicle().toLowerCase();
                        meter.WaitingCharges=sp.getFloat("waitingtimecharge", 0);
                        meter.WaitingTime=(int)CommonObjects.waittimer;
                        meter.PickupDateTime=CommonObjects.objCurrentJob.getPickupdate();
                        meter.DriverNo=CommonObjects.getDriverNo();

                        meter.JobID=CommonObjects.objCurrentJob.getJob_Id();
                        meter.Speed=String.valueOf(CommonObjects.speed);
                        meter.CompanyId=CommonObjects.objCurrentJob.getCompanyId();
                        meter.SubCompanyId=CommonObjects.objCurrentJob.getSubCompanyId();

                        meter.lt=CommonObjects.lat;
                        meter.lg=CommonObjects.lng;

                        if(CommonObjects.getEnableMeterWaitingCharges().equals("1")){
                            if(sp.getFloat("WaitingSpeed",0)>0 && Float.valueOf(meter.Speed)<=sp.getFloat("WaitingSpeed",0)
                                    && !sp.getString(CommonObjects.isFareMeterManuallyStopped, "").equals("1"))
                                CommonObjects.AutoWaitingSecs=CommonObjects.AutoWaitingSecs+5;
                            else
                                CommonObjects.AutoWaitingSecs=0;
                        }
                        else
                            CommonObjects.AutoWaitingSecs=0;


                        meter.SpeedSecs=CommonObjects.AutoWaitingSecs;

                        String stringMeter=new Gson().toJson(meter);
                        FinalMeterString=stringMeter;


                        // As on the waiting path, FareMeterCalculation runs after FinalMeterString
                        // has been set.
                        if(sp.getInt("keyMeterType",0)==3)
                        {
                            FareMeterCalculation(meter,Forceupdate);
                        }

                    }catch(Exception ex){
                        ex.printStackTrace();

                        Message message = new Message();
                        message.what = 1137;
                        // Failures on this path post "waiting" as obj, the same value the
                        // stationary-waiting branch uses.
                        message.obj="waiting";
                        handle.sendMessage(message);
                    }
                }
            }, "threesecondsocket").start();

        }


    }



}
