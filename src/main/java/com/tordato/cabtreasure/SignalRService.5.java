/*
 * Connects an Android service to a SignalR hub named DispatchHub over long polling and turns each
 * hub message into effects inside the app. startSignalR reads the web server URL from preferences
 * and builds the connection with the driver id in the query string. It waits up to four seconds
 * for the connection to start, then schedules ThreesecTask and installs one handler that receives
 * every message. That handler reposts each message to mHandler, reads its method name from M and
 * its first argument from A, and then either forwards the payload to whichever listener field is
 * registered or acts itself. Acting itself means storing notifications and jobs through
 * DatabaseHandler, writing preferences, changing CommonObjects.objCurrentJob and starting
 * activities, while some outcomes are handed to handle as Message objects with fixed what codes.
 */
package com.tordato.cabtreasure;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tordato.cabtreasure.Models.BookingInfo;
import com.tordato.cabtreasure.Models.SignalRnfo;
import com.tordato.cabtreasure.home.ActivityHome;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.transport.LongPollingTransport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mHubProxy.subscribe(this) in startSignalR registers this object's methods with the proxy by
 * name. The raw received handler installed later also sees every message, so hub calls can reach
 * the service through both routes.
 */
public class SignalRService extends Service implements
        SetLatLngFirst {
    /**
     * Gets the first argument of each AddStops hub message. Like every listener field here, it
     * stays null until other code registers a receiver, and while it is null that message type is
     * dropped without any effect.
     */
    private addStopListner AddStopListner;
    /**
     * The string fields from here down to vehicleno hold driver and device settings from the
     * latest updateSetting message. They are filled either from a DriverPDASettings JSON object or
     * from fixed positions in a comma list, then passed together in one DatabaseHandler.addAdmin
     * call. Several are also turned into preference booleans by testing whether they equal "1".
     */
    String DisableBase;
    String DisableChangeDestination;
    String DisableDriverRank;
    String DisableFOJButton;
    String DisableFareOnAccJob;
    String DisableJobAlarm;
    String DisableJobAuth;
    String DisableNoPickup;
    String DisableOnBreak;
    String DisableRejectJob;
    String DisableSTC;
    String Disableplots;
    String DisplaySpecReq;
    /**
     * The updateSetting handler assigns null here in both settings forms just before addAdmin, so
     * the stored row gets a null password from this service.
     */
    String DriverPass;
    String EnableVoiceMeter;
    String FareType;
    String GPSInterval;
    /**
     * Gets the first argument of judoPaymentUrl messages; while null, those messages are dropped.
     */
    private judoPaymentUrlListener JudoPaymentUrlListener;
    /**
     * Holds EnableLogoutAuth from the JSON settings or position 32 of the comma form, and reaches
     * storage only through addAdmin.
     */
    String LOGOUT_AUTHORIZATION;
    String Nv_Setting;
    String OnAccountJob;
    String OptionalFaremeter;
    String ShiftOverLogout;
    String ShowExtraCharges;
    String auto;
    String callcustomer;
    /**
     * Both settings forms set this to an empty string before addAdmin, so no device id from the
     * server is stored.
     */
    String deviceid;
    String disablepanic;
    String driverID;
    String driverName;
    String driverNo;
    String driverVehicle;
    String drvConHost;
    String drvConPass;
    String drvConPort;
    String drvConUser;
    String enableJ15J30jobs;
    String enableMeterWaitingCharges;
    String enableRecoverJob;
    /**
     * In the JSON form this gets EnableBidding, the same source as isbid. In the comma form isbid
     * comes from position 9 and this from position 34.
     */
    String enbiding;
    String faremeter;
    String flagdown;
    String fontsize;
    String hascompany;
    String hideadd;
    String hidemessage;
    String ignorepob;
    String isDriverConnect;
    String isbid;
    String iscourierjob;
    String isjob;
    String ismsg;
    String isnavi;
    String isplots;
    String issound;
    String jobtime;
    JSONArray jsonArray;
    /**
     * Scratch list shared by many branches. Cancellation messages put the parts of a ">>" split
     * here, job offers put their fields here in a fixed order, and updateJob puts its own split
     * here, so it holds whatever the last such message produced.
     */
    List<String> listmessang;
    String logoutrejects;
    /**
     * Handler that hub callbacks post to. The received handler and the serverShutingdown handler
     * both do their work through it, so all message processing runs on its looper one runnable at
     * a time.
     */
    private Handler mHandler;
    /**
     * Replaced by a new HubConnection on every startSignalR call that finds a stored server URL.
     */
    private HubConnection mHubConnection;
    /**
     * Proxy for the hub named DispatchHub on the current connection. It is created before start
     * and used for both subscriptions and the serverShutingdown handler.
     */
    private HubProxy mHubProxy;
    private MakePaymentListner makePaymentListner;
    String manualfare;
    private MeterExtraChargesListner meterExtraChargesListner;
    String mob;
    String serverIP;
    String showDestAfterPob;
    /**
     * Default SharedPreferences. Most branches fill it lazily behind a null check before use,
     * while the fareMeter branch reads it directly.
     */
    private SharedPreferences sp;
    String tfonexcharges;
    /**
     * Location source. forceLogout, shiftLogout and a "yes" logoutAuthStatus stop its updates and
     * clear isStartLocationUpdates, each inside a try that ignores failures.
     */
    private GPSTracker tracker;
    /**
     * Only the comma form of updateSetting writes this field, and it writes an empty string.
     */
    String vehicleno;
    /**
     * When true, startSignalR leaves the SignalRClientDomainId query value empty even if a driver
     * id is known.
     */
    public boolean isAdmin = false;
    /**
     * The service itself, used as the Context for preference objects, database handlers and
     * popups.
     */
    private Context context = this;
    /**
     * Receives driverBid payloads; null means bids are dropped.
     */
    private DriverBidingListener driverBidingListener = null;
    /**
     * Marker string rewritten by bidAlert, updateSetting and updateJob. It holds the last tag one
     * of them set, such as "=bidack", "=updatesettingsack" or "=modj", or an empty string.
     */
    private String acknowledge = "";
    /**
     * Created when the service object is constructed, with the service as its context. The generic
     * cancel branch, the pre-job cancel branch, forceRecoverFutureJob and updateJob use it, while
     * most other branches open a fresh DatabaseHandler for each call.
     */
    private DatabaseHandler db = new DatabaseHandler(this);
    /**
     * Preference wrapper created lazily in startSignalR. The job-offer branches read
     * Disable_FOJ_Button through it and rely on startSignalR having created it first.
     */
    private SharedPreferencesObj spobj = null;
    /**
     * Created once and reused, so each startSignalR call can remove the pending ThreesecTask
     * before posting a new one.
     */
    private Handler threesecHandler = null;
    /**
     * Set to the same three-entry array (special, journey, empty string) that is passed as
     * argArray when updateJob relaunches NotificationDetail.
     */
    public String[] updateArr = null;
    /**
     * Listener fields from here on are receivers for single hub methods. The dispatcher checks
     * each for null and hands it A[0] as a string, so an unregistered listener means that message
     * type has no effect.
     */
    driverListListner DriverListListner = null;
    driverLoginListner DriverLoginListner = null;
    driverPanicStatus DriverPanicStatus = null;
    driverJobRejection DriverJobRejectionListner = null;
    driverLogoutListner DriverLogoutListner = null;
    driverArriveListner DriverArriveListner = null;
    driverSendMsgListner DriverSendMsgListner = null;
    driverBreakListner DriverBreakListner = null;
    driverZoneListner DriverZoneListner = null;
    driverAcceptJobListner DriverAcceptListner = null;
    driverPOBListner DriverPOBListner = null;
    driverJobNotAcceptedListner DriverJobNotAcceptedListner = null;
    driverSTCListner DriverSTCListner = null;
    driverClearJobListner DriverClearJobListner = null;
    driverOfficeBase DriverOfficeBase = null;
    noPickupFromPDA NoPickupFromPDA = null;
    recoverJobFromPDA RecoverJobFromPDA = null;
    driverPlots DriverPlotListner = null;
    driverFOJAcceptListner DriverFOJAcceptListner = null;
    driverFOJRejectListner DriverFOJRejectListner = null;
    driverFOJStartListner DriverFOJStartListner = null;
    driverPreJobAcceptListner DriverPreJobAcceptListner = null;
    driverPreJobRejectListner DriverPreJobRejectListner = null;
    driverPreJobStartListner DriverPreJobStartListner = null;
    driverFlagdownListner DriverFlagDownListener = null;
    driverSettingListner DriverSettingListner = null;
    BidingListListener bidingListListener = null;
    private driverLogoutAuthListner DriverLogoutAuthListner = null;
    private rejectJobAuthFromPDA RejectJobAuthFromPDA = null;
    private driverChangeDestinationListner DriverChangeDestinationListner = null;
    private driverChangePlotListner DriverChangePlotListner = null;
    private driverNavigationListner DriverNavigationListner = null;
    private driverSelectedPlotListner DriverSelectedPlotListner = null;
    private getDriversListner GetDriversListner = null;
    private getVehiclesListner GetVehiclesListner = null;
    private getExtraFaresListner GetExtraFaresListner = null;
    private getPreJobListner GetPreJobListner = null;
    private payLaterListner PayLaterListner = null;
    private driverManualFaresListner DriverManualFaresListner = null;
    private getViaListner GetViaListner = null;
    /**
     * Asked to refresh after forceRecoverFutureJob deletes at least one row, and after every
     * preJobAccepted message.
     */
    private FutureJobListRefreshListenre futureJobListRefreshListenre = null;
    /**
     * Receives responseRingback payloads.
     */
    requestRingBackListener RingBackListener = null;
    /**
     * Receives meterType payloads.
     */
    meterTypeListener MeterTypeListener = null;
    /**
     * Reset to zero whenever the connection reaches Connected; this method never increments it.
     */
    int connecting_counter = 0;
    /**
     * Epoch milliseconds of the last move to Reconnecting or Disconnected, and zero while
     * connected. It is public, so code outside the service can read how long ago the link dropped.
     */
    public long lastseconds = 0L;
    /**
     * True from the top of startSignalR until the start wait below either succeeds or throws.
     */
    private boolean isHubStarting = false;
    /**
     * Reset to zero when a LatLongChanged message arrives; nothing else in this method touches it.
     */
    int locationRequestCounter = 0;

    /**
     * Builds and starts a fresh hub connection and installs every callback. Because the method is
     * synchronized, two calls on the same service cannot interleave their setup, but each call
     * holds the lock while it blocks for up to four seconds in the start wait. The received
     * handler is installed only after that wait, so messages arriving during it do not reach that
     * handler.
     */
    public synchronized void startSignalR() {
        // Set first so other code can see a start is in progress; every outcome of the start wait
        // clears it again.
        isHubStarting = true;
        // JVM-wide system property read by HttpURLConnection. With keep-alive on, the long-polling
        // transport can reuse sockets across its many short requests.
        System.setProperty("http.keepAlive", "true");
        // Marks that a start was attempted; both failure catches below reset it to false.
        isSignalRCalled = true;
        Logger connectionLogger = new Logger() {

            @Override
            public void log(String message, LogLevel level) {
                Log.e("SignalR", message);
            }
        };

        // Registers the Android HTTP platform with the SignalR client library before any
        // connection is built from it.
        Platform
                .loadPlatformComponent(new AndroidPlatformComponent());

        // startSignalR can run before spobj exists, so the wrapper is created here on demand.
        if (spobj == null) {
            spobj = new SharedPreferencesObj(context);
        }
        // Without a stored _WebServerUrl there is nothing to connect to. In that case the else
        // branch at the end posts what=111333 to handle and stops the service.
        if (spobj.getValue("_WebServerUrl") != null) {
            String serverIp = spobj.getValue("_WebServerUrl");
            SignalRnfo objsignalrnfo = new SignalRnfo();
            Gson gson = new Gson();
            // DriverId stays empty for an admin or when CommonObjects holds no driver id, so the
            // query then ends with an empty SignalRClientDomainId.
            String DriverId = "";
            if (!(CommonObjects.getDriverId().equals("")) && !isAdmin) {
                DriverId = CommonObjects.getDriverId();
            }
            gson.toJson(objsignalrnfo);
            if (mHubConnection != null) {
                mHubConnection = null;
            }
            // The hub lives at the stored URL with /signalr appended. Passing useDefaultUrl as
            // false makes the client use that address as given instead of adding its own default
            // path. For driver 42 the query string ends "SignalRClientDomainId=42". The inner
            // Logger discards every client log line.
            mHubConnection = new HubConnection(serverIp + "/signalr",
                    "SignalRClientsType=3&SignalRUserType=3&SignalRClientDomainId="
                            + DriverId, false, new Logger() {

                        @Override
                        public void log(String message, LogLevel level) {
                        }
                    });

            // Logs each transition and keeps lastseconds and connecting_counter in step with the
            // link state.
            mHubConnection.stateChanged(new StateChangedCallback() {

                @Override
                public void stateChanged(ConnectionState oldState,
                                         ConnectionState newState) {
                    Log.e("SignalR",
                            StartActivity.isFirstLaunch
                                    + "-----"
                                    + oldState
                                    + "--------"
                                    + newState
                                    + mHubConnection.getConnectionData());
                    // Reaching Connected sets StartActivity.isFirstLaunch to true, and this
                    // callback never sets it back to false.
                    if (newState == ConnectionState.Connected) {
                        StartActivity.isFirstLaunch = true;
                    }
                    // A drop to Reconnecting or Disconnected stamps lastseconds with the current
                    // time, and Connected clears both lastseconds and the counter. For example,
                    // Connected to Reconnecting at time T gives lastseconds = T, and a later
                    // return to Connected gives 0. Other states such as Connecting leave both
                    // values unchanged.
                    if (newState == ConnectionState.Reconnecting
                            || newState == ConnectionState.Disconnected) {
                        lastseconds = new Date().getTime();
                    } else if (newState == ConnectionState.Connected) {
                        lastseconds = 0;
                        connecting_counter = 0;
                    }
                }
            });

            // Only logs; closing does not start a new connection from here.
            mHubConnection.closed(new Runnable() {

                @Override
                public void run() {
                    Log.e("closed", "connection closed");
                }
            });

            {
                // Errors are only logged with the throwable's message; nothing is retried in this
                // callback.
                mHubConnection.error(new ErrorCallback() {

                    @Override
                    public void onError(Throwable error) {
                        Log.e("ERROR", "DISCONNECT ERROR "
                                + error.getMessage());
                    }
                });

                // The proxy is created before start, since the SignalR client needs its hubs
                // registered before it connects.
                mHubProxy = mHubConnection.createHubProxy("DispatchHub");

            }
            // Registers this service's methods with the proxy so that hub calls with matching
            // names can reach them.
            mHubProxy.subscribe(this);
            // Long polling is chosen explicitly instead of letting the client negotiate a
            // transport. It shares the connection's logger, which discards output.
            LongPollingTransport longPollingTransport = new LongPollingTransport(
                    mHubConnection.getLogger());

            // start returns a future right away; the connection completes in the background until
            // the get below waits for it.
            SignalRFuture<Void> awaitConnection = mHubConnection.start(longPollingTransport);
            {
                mHubProxy.subscribe(new Object() {


                    @SuppressWarnings("unused")
                    public void newMessage(String jobid, String JourneyFrom, String JourneyTo,
                                           String Time, String CustomerName, String aver) {
                    }
                });
            }
            // Waits at most 4000 ms. On success it stores SignalRHubConnected as "1" and posts
            // what=111999 to handle. An interrupt or a start failure returns at once, which skips
            // ThreesecTask and every message handler below. Any other exception, such as the wait
            // timing out, is printed and the method carries on with the setup.
            try {
                // Wait for connection to finish
                awaitConnection.get(4000, TimeUnit.MILLISECONDS);
                if (spobj == null) {
                    spobj = new SharedPreferencesObj(context);
                }
                spobj.setValue("SignalRHubConnected", "1");

                isHubStarting = false;
                Message msg = new Message();
                msg.what = 111999;
                handle.sendMessage(msg);

            } catch (InterruptedException | ExecutionException e) {
                // After this return mHubConnection is still assigned, but without the
                // serverShutingdown or received handlers.
                isSignalRCalled = false;
                isHubStarting = false;
                return;

            } catch (Exception ex) {
                ex.printStackTrace();
                isSignalRCalled = false;
                isHubStarting = false;
            }
            // ThreesecTask runs 4000 ms after setup. Removing any pending copy first keeps
            // repeated starts from stacking several runs.
            if (threesecHandler == null) {
                threesecHandler = new Handler();
            }
            threesecHandler.removeCallbacks(ThreesecTask);
            threesecHandler.postDelayed(ThreesecTask, 4000);

            // serverShutingdown carries two strings, and its handler only logs them on mHandler.
            mHubProxy.on("serverShutingdown",
                    new SubscriptionHandler2<String, String>() {

                        @Override
                        public void run(final String name, final String msg) {
                            msg.toString();
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Log.e("SimpleSignalR", "name-------" + name + "---------" + msg);
                                }
                            });
                        }
                    }, String.class, String.class);

            // Sees every raw hub message as a JSON object in which M is the hub method name and A
            // the argument array, for example {"M":"driverList","A":[...]}. Almost every branch
            // below reads only A[0].
            mHubConnection.received(new MessageReceivedHandler() {

                @Override
                public void onMessageReceived(final JsonElement json) {
                    Log.e("onMessageReceived ", json.toString());

                    // Processing moves to mHandler, so every branch touches CommonObjects,
                    // preferences and listeners from that handler's looper, one message at a time.
                    mHandler.post(new Runnable() {


                        @Override
                        public void run() {

                            // Timestamp for the notifications stored below. The pattern gives a
                            // four-digit year, month and day separated by spaces, then an
                            // underscore and the time.
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy MM dd_HH:mm:ss");
                            Date now = new Date();

                            String date = dateFormat.format(now);

                            // A message that is not a JSON object leaves jo null after the stack
                            // trace is printed.
                            JSONObject jo = null;
                            try {
                                jo = new JSONObject(json.toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // Every getString and getJSONArray call below can throw JSONException,
                            // for instance when A is missing; the catch at the end prints it and
                            // the message is dropped. Branches are tested in order and the first
                            // matching method name wins.
                            try {
                                // driverList: A[0] is itself an array of "id,number,name,vehicle"
                                // strings. Each one becomes a map with the keys driverId,
                                // driverno, drivername and drivervehicle, plus a display string of
                                // number and name, so "a,b,c,d" yields "b-c".
                                if (jo.getString("M").equals("driverList")) {

                                    try {
                                        JSONArray jsonArray = jo.getJSONArray("A");

                                        // Replaces the outer argument array with its first
                                        // element, the inner list of driver strings.
                                        if (jsonArray instanceof JSONArray) {
                                            jsonArray = jsonArray.getJSONArray(0);
                                        }

                                        ArrayList<HashMap<String, String>> driverlist = new ArrayList<HashMap<String, String>>();
                                        ArrayList<String> driverListdata = new ArrayList<>();

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String jobInfo = jsonArray.get(i).toString();
                                            String[] jobInfoArry = jobInfo.split(",");
                                            HashMap<String, String> map = new HashMap<>();

                                            // Entries that do not split into exactly four parts
                                            // are skipped, so a name containing a comma drops that
                                            // driver from both lists.
                                            if (jobInfoArry.length == 4) {
                                                map.put("driverId", jobInfoArry[0]);
                                                map.put("driverno", jobInfoArry[1]);
                                                map.put("drivername", jobInfoArry[2]);
                                                map.put("drivervehicle", jobInfoArry[3]);
                                                driverlist.add(map);
                                                driverListdata.add(jobInfoArry[1] + "-" + jobInfoArry[2]);
                                            }

                                        }
                                        // Both lists are delivered together and stay
                                        // index-aligned, because each accepted entry is added to
                                        // both.
                                        if (DriverListListner != null) {
                                            DriverListListner.getDriverList(driverlist, driverListdata);
                                        }
                                    } catch (JSONException e) {
                                        // A malformed list reaches the listener as two nulls, so
                                        // the receiver has to accept null as well as empty lists.
                                        if (DriverListListner != null) {
                                            DriverListListner.getDriverList(null, null);
                                        }
                                    }


                                } else if (jo.getString("M").equals("driverBid")) {
                                    // driverBid: A[0] goes unchanged to the bidding listener.
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (driverBidingListener != null) {
                                        driverBidingListener.getDriverBid(jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "AccountCharges")) {
                                    // AccountCharges: A[0] goes to GetAccountChargesListner when
                                    // one is set.
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (GetAccountChargesListner != null) {
                                        GetAccountChargesListner.getAccountCharges(jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "responseRingback")) {
                                    // responseRingback: A[0] goes to RingBackListener.
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (RingBackListener != null) {
                                        RingBackListener.getRingBack(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("meterType")) {
                                    // meterType: A[0] goes to MeterTypeListener.
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (MeterTypeListener != null) {
                                        MeterTypeListener.getMeterType(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("plotDetails") || jo.getString("M").equals("bidDetails")) {
                                    // plotDetails and bidDetails share one receiver,
                                    // getPlotDetailsListner, which gets A[0] for either method.
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (getPlotDetailsListner != null) {
                                        getPlotDetailsListner.getPlotDetails(jobInfo);
                                    }

                                } else if (jo.getString("M").equals("judoPaymentUrl")) {

                                    // judoPaymentUrl: A[0] goes to JudoPaymentUrlListener.
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (JudoPaymentUrlListener != null) {
                                        JudoPaymentUrlListener.getJudoPaymentUrl(jobInfo);
                                    }

                                } else if (jo.getString("M").equals("AddStops")) {
                                    // AddStops: A[0] goes to AddStopListner.
                                    String joblist = jo.getJSONArray("A").getString(
                                            0);
                                    if (AddStopListner != null) {
                                        AddStopListner.addStops(joblist);
                                    }
                                } else if (jo.getString("M").equals("biddingList")) {
                                    // biddingList: A[0] goes to bidingListListener.getAllBid.
                                    String joblist = jo.getJSONArray("A").getString(
                                            0);
                                    if (bidingListListener != null) {
                                        bidingListListener.getAllBid(joblist);
                                    }
                                } else if (jo.getString("M").equals("bidAlert")) {
                                    // bidAlert ignores its payload and alternates on acknowledge.
                                    // When acknowledge is empty it becomes "=bidack" and what=94
                                    // is posted to handle; otherwise it is only cleared. Two
                                    // alerts in a row with no reset between them therefore post
                                    // once, and updateSetting and updateJob also rewrite
                                    // acknowledge, which changes which alert posts.
                                    if (acknowledge == "") {
                                        acknowledge = "=bidack";
                                        Message msg = new Message();
                                        msg.what = 94;
                                        handle.sendMessage(msg);
                                    } else {
                                        acknowledge = "";
                                    }

                                } else if (jo.getString("M").equals(
                                        "forceClearJob")) {
                                    // forceClearJob: any failure in this branch, such as a payload
                                    // with no second part, is swallowed and the message ignored.
                                    try {
                                        String joblist = jo.getJSONArray("A").getString(
                                                0);
                                        // Only "<<Cleared Job>>" payloads count. Splitting
                                        // "<<Cleared Job>>J77" on ">>" gives "<<Cleared Job" and
                                        // "J77", and entry 1 is then matched against the current
                                        // job.
                                        if (joblist.startsWith("<<Cleared Job>>")) {
                                            listmessang = new ArrayList<String>(
                                                    Arrays.asList(joblist.split(">>")));

                                            // endsWith is used rather than equals, so entry 1 may
                                            // carry text before the id; a current job 77 matches
                                            // an entry "J77".
                                            if (CommonObjects.objCurrentJob != null
                                                    && listmessang.get(1).endsWith(
                                                    CommonObjects.objCurrentJob
                                                            .getJob_Id())) {
                                                // When a NotificationDetail screen is open, it is
                                                // told to finish the job before anything else
                                                // changes.
                                                if (NotificationDetail.not_detail != null) {
                                                    NotificationDetail.not_detail.FinishJob(true);
                                                }

                                                // Stores the event as a "cleared" notification with
                                                // "no" as its extra detail, stamped with the time
                                                // computed above.
                                                new DatabaseHandler(
                                                        getApplicationContext())
                                                        .addNotification(
                                                                "Your Job is cleared by controller",
                                                                joblist, date,
                                                                "cleared", "no");
                                                // NewMessage is started in a new task because a
                                                // service has no activity task of its own.
                                                // BtnClearnGone is passed as "gone" for this
                                                // message.
                                                Intent intt = new Intent(
                                                        "intent.my.action");
                                                intt.putExtra("msg",
                                                        "Your Job is cleared by controller");
                                                intt.putExtra("BtnClearnGone",
                                                        "gone");
                                                intt.setComponent(new ComponentName(
                                                        getBaseContext(),
                                                        (NewMessage.class)
                                                                .getName()));
                                                intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intt);
                                                // The in-memory job and the current-job table are
                                                // cleared after the message screen starts, so later
                                                // messages do not treat the cleared job as active.
                                                CommonObjects.objCurrentJob = null;
                                                new DatabaseHandler(getBaseContext()).deleteCurrTable();
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                } else if (jo.getString("M").equals("fareMeter")) {

                                    // fareMeter is ignored when the default preference
                                    // keyMeterType is 3. Otherwise a non-empty A[0] goes to handle
                                    // as what=933 with the payload in obj, and an empty one ends
                                    // processing of this message.
                                    if (sp.getInt("keyMeterType", 0) != 3) {
                                        String joblist = jo.getJSONArray("A").getString(
                                                0);
                                        if (joblist != null && !joblist.equals("")) {
                                            Message msg = new Message();
                                            msg.what = 933;
                                            msg.obj = joblist;
                                            handle.sendMessage(msg);
                                        } else {
                                            return;
                                        }
                                    }
                                } else if (jo.getString("M").equals(
                                        "forceLogout")) {

                                    // Turns off keyAutoLoginRequest using commit, which writes
                                    // synchronously. sendMessage and updateSetting check this same
                                    // key, so they stop acting once it is false.
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .edit()
                                            .putBoolean("keyAutoLoginRequest", false)
                                            .commit();

                                    // Posts what=92 to handle, then stops location updates.
                                    Message msg = new Message();
                                    msg.what = 92;
                                    handle.sendMessage(msg);

                                    // Failures while stopping updates are ignored, so the logout
                                    // message still completes.
                                    try {
                                        if (tracker != null) {
                                            tracker.stopLocationUpdates();
                                            isStartLocationUpdates = false;
                                        }
                                    } catch (Exception ex) {
                                    }
                                } else if (jo.getString("M").equals(
                                        "forceRecoverJob")) {
                                    // forceRecoverJob carries a cancellation text; an exception
                                    // anywhere in the branch is printed and the message dropped.
                                    try {
                                        String joblist = jo.getJSONArray("A").getString(
                                                0);

                                        // "Cancelled Foj Job" and "Cancelled Pre Job" must be
                                        // tested before the plain "Cancelled" prefix, which
                                        // matches all three. Reordering these tests would send
                                        // every cancellation down the current-job path.
                                        if (joblist.startsWith("Cancelled Foj Job")) {
                                            listmessang = new ArrayList<String>(
                                                    Arrays.asList(joblist.split(">>")));
                                            DatabaseHandler mydb = new DatabaseHandler(getBaseContext());

                                            // The follow-on job is handled only when IsJobExist
                                            // returns false for its id, which is entry 1 of the
                                            // ">>" split.
                                            boolean isexit = mydb.IsJobExist(listmessang.get(1)
                                                    .toString());
                                            if (!isexit) {
                                                // Date/time and pickup-destination are read before
                                                // Delete_fojJobs, since both lookups use the row
                                                // that the delete removes.
                                                String dateTime = mydb.GetFojJobDateTime(listmessang.get(1));
                                                String PickupDest = mydb.GetFutureJobPickupdestination(listmessang.get(1));
                                                mydb.Delete_fojJobs(listmessang.get(1));
                                                String message = "Your Follow-on-Job is cancelled by controller";
                                                // A stored date/time equal to the text "null" keeps
                                                // the plain message. Otherwise a value "D T" splits
                                                // at the space into date D and time T for a coloured
                                                // HTML message, and a value with no space throws and
                                                // is caught below.
                                                if (!dateTime.equals("null")) {
                                                    message = "<font color=#ffffff>Your Follow-on-Job "
                                                            + "is cancelled by controller"
                                                            + "</font> "
                                                            + "<font color=#FF0000> " +
                                                            " <br> Date: " + "\t"
                                                            + dateTime.split(" ")[0]
                                                            + "<br>" + "Time:" + "\t" + dateTime.split(" ")[1] + "</font>";
                                                }
                                                // The notification extra joins date/time and
                                                // pickup-destination around the literal marker
                                                // pickupdestiation.
                                                new DatabaseHandler(
                                                        getApplicationContext())
                                                        .addNotification(message,
                                                                joblist, date,
                                                                "cancelled", dateTime + "pickupdestiation" + PickupDest);
                                                // Refreshes the follow-on job list screen through
                                                // its static instance when that instance exists.
                                                if (Followonjobs.followonJobs != null) {
                                                    Followonjobs.followonJobs.refreshlist();
                                                }
                                                // Unlike forceClearJob, this screen gets
                                                // BtnClearnGone as "visible" and looping as "1".
                                                Intent intt = new Intent(
                                                        "intent.my.action");
                                                intt.putExtra("msg", message);
                                                intt.putExtra("BtnClearnGone",
                                                        "visible");
                                                intt.putExtra("looping", "1");
                                                intt.setComponent(new ComponentName(
                                                        getBaseContext(),
                                                        (NewMessage.class)
                                                                .getName()));
                                                intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intt);
                                            }
                                        } else if (joblist.startsWith("Cancelled Pre Job")) {
                                            // Pre Job cancels delete from the future-job table
                                            // rather than the follow-on table.
                                            listmessang = new ArrayList<String>(
                                                    Arrays.asList(joblist.split(">>")));
                                            if (db == null) {
                                                db = new DatabaseHandler(getBaseContext());
                                            }
                                            // The details are read before the delete, for the same
                                            // reason as in the follow-on case.
                                            String dateTime = db.GetFutureJobDateTime(listmessang.get(1));
                                            String PickupDest = db.GetFutureJobPickupdestination(listmessang.get(1));

                                            // Delete_futurejJobs returns the number of rows
                                            // removed. Zero means the job was unknown or already
                                            // gone, and then no alert is stored or shown.
                                            int totalrows = new DatabaseHandler(
                                                    getBaseContext())
                                                    .Delete_futurejJobs(listmessang
                                                            .get(1));
                                            if (totalrows > 0) {
                                                // Clears any alert state kept for this job id.
                                                CommonJobMethods.ResetJobAlertStatus(getBaseContext(), listmessang.get(1));
                                                new DatabaseHandler(
                                                        getApplicationContext())
                                                        .addNotification(
                                                                "Your Future Job is cancelled by controller",
                                                                joblist, date,
                                                                "cancelled", dateTime + "pickupdestiation" + PickupDest);
                                                String message = "Your Future Job is cancelled by controller";
                                                if (!dateTime.equals("null")) {
                                                    message = "<font color=#ffffff>Your Future Job "
                                                            + "is cancelled by controller"
                                                            + "</font> "
                                                            + "<font color=#FF0000> " +
                                                            " <br> Date: " + "\t"
                                                            + dateTime.split(" ")[0]
                                                            + "<br>" + "Time:" + "\t" + dateTime.split(" ")[1] + "</font>";
                                                }
                                                Intent intt = new Intent(
                                                        "intent.my.action");
                                                intt.putExtra("msg", message);
                                                intt.putExtra("BtnClearnGone",
                                                        "visible");
                                                intt.putExtra("looping", "1");
                                                intt.setComponent(new ComponentName(
                                                        getBaseContext(),
                                                        (NewMessage.class)
                                                                .getName()));
                                                intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intt);
                                            }
                                        } else if (joblist.startsWith("Cancelled")) {
                                            listmessang = new ArrayList<String>(
                                                    Arrays.asList(joblist.split(">>")));
                                            // When no job is in memory,
                                            // ReInitializeCurrentObjIfNull is asked to rebuild it
                                            // before the pickup date is read.
                                            if (CommonObjects.objCurrentJob == null) {
                                                ReInitializeCurrentObjIfNull();
                                                if (CommonObjects.objCurrentJob != null) {
                                                    CommonObjects.objCurrentJob = CommonObjects.objCurrentJob;
                                                }
                                            }
                                            String pickupdate = CommonObjects.objCurrentJob.getPickupdate();
                                            String PickupDest = db.GetFutureJobPickupdestination(listmessang.get(1));
                                            // Only a cancel whose entry 1 ends with the current
                                            // job id has any effect.
                                            if (CommonObjects.objCurrentJob != null
                                                    && listmessang.get(1).endsWith(
                                                    CommonObjects.objCurrentJob.getJob_Id())) {
                                                if (NotificationDetail.not_detail != null) {
                                                    // FinishJob gets a second argument of false here,
                                                    // unlike in the cleared-job path.
                                                    NotificationDetail.not_detail.FinishJob(true, false);
                                                }
                                                DatabaseHandler mydb = new DatabaseHandler(getApplicationContext());
                                                String message = "Your Job is cancelled by controller";
                                                mydb.addNotification("Your Job is cancelled by controller",
                                                        joblist, date, "cancelled", "no");
                                                // Checks for both a real null and the text "null"
                                                // before splitting the pickup date at its space.
                                                if (pickupdate != null && !pickupdate.equals("null")) {
                                                    message = "<font color=#ffffff>Your Job "
                                                            + "is cancelled by controller"
                                                            + "</font> "
                                                            + "<font color=#FF0000> " +
                                                            " <br> Date: " + "\t"
                                                            + pickupdate.split(" ")[0]
                                                            + "<br>" + "Time:" + "\t" + pickupdate.split(" ")[1] + "</font>";
                                                }
                                                new DatabaseHandler(
                                                        getApplicationContext())
                                                        .addNotification(message,
                                                                joblist, date,
                                                                "cancelled", pickupdate + "pickupdestiation" + PickupDest);
                                                Intent intt = new Intent(
                                                        "intent.my.action");
                                                intt.putExtra("msg", message);
                                                intt.putExtra("BtnClearnGone",
                                                        "visible");
                                                intt.putExtra("looping", "1");
                                                intt.setComponent(new ComponentName(
                                                        getBaseContext(),
                                                        (NewMessage.class)
                                                                .getName()));
                                                intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intt);
                                                // Alert state for the job id is reset last, after
                                                // the job object and its table are cleared.
                                                CommonObjects.objCurrentJob = null;
                                                new DatabaseHandler(getBaseContext()).deleteCurrTable();
                                                CommonJobMethods.ResetJobAlertStatus(getBaseContext(), listmessang.get(1));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else if (jo.getString("M").equals("sendFoj")) {

                                    String joblist = jo.getJSONArray("A").getString(
                                            0);
                                    if ((joblist.toLowerCase().startsWith("fojjobid") || joblist.startsWith("fojAlertJobId:"))
                                            && !spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
                                        boolean jsonparsedata = false;
                                        String myjob = null;

                                        // The prefix test ignores case, so any capitalisation of
                                        // fojJobId enters this branch.
                                        if (joblist.toLowerCase()
                                                .startsWith("fojjobid")) {
                                            try {
                                                myjob = joblist
                                                        .replace(
                                                                "fojJobId:",
                                                                "");
                                                // A JSON body fills listmessang in a fixed order: 0
                                                // JobId, 1 Pickup, 2 Destination, 3 PickupDateTime,
                                                // 4 Cust, 5 Mob, 6 Fare, 7 Vehicle, 8 Account, 9
                                                // Lug, 10 Passengers, 11 Journey, 12 Payment, 13
                                                // Special, 14 Extra, 15 Via, 16 Did, 17 BabySeats,
                                                // then ShowFares, JobCode, DriverFares, Parking and
                                                // Waiting. optString turns any missing key into an
                                                // empty string.
                                                JSONObject mJsonObject = new JSONObject(myjob);
                                                // Stores "1" under isFareSubmit followed by the job
                                                // id, giving one key per job.
                                                spobj.setValue(SharedPreferencesObj.isFareSubmit + mJsonObject.optString("JobId"), "1");

                                                listmessang = new ArrayList<>();
                                                listmessang.add(mJsonObject.optString("JobId"));
                                                listmessang.add(mJsonObject.optString("Pickup"));
                                                listmessang.add(mJsonObject.optString("Destination"));
                                                listmessang.add(mJsonObject.optString("PickupDateTime"));
                                                listmessang.add(mJsonObject.optString("Cust"));
                                                listmessang.add(mJsonObject.optString("Mob"));
                                                listmessang.add(mJsonObject.optString("Fare"));
                                                listmessang.add(mJsonObject.optString("Vehicle"));
                                                listmessang.add(mJsonObject.optString("Account"));
                                                listmessang.add(mJsonObject.optString("Lug"));
                                                listmessang.add(mJsonObject.optString("Passengers"));
                                                listmessang.add(mJsonObject.optString("Journey"));
                                                listmessang.add(mJsonObject.optString("Payment"));
                                                listmessang.add(mJsonObject.optString("Special"));
                                                listmessang.add(mJsonObject.optString("Extra"));
                                                listmessang.add(mJsonObject.optString("Via"));
                                                listmessang.add(mJsonObject.optString("Did"));
                                                listmessang.add(mJsonObject.optString("BabySeats"));
                                                listmessang.add(mJsonObject.optString("ShowFares"));
                                                listmessang.add(mJsonObject.optString("JobCode"));
                                                listmessang.add(mJsonObject.optString("DriverFares"));
                                                listmessang.add(mJsonObject.optString("Parking"));
                                                listmessang.add(mJsonObject.optString("Waiting"));
                                                jsonparsedata = true;
                                            } catch (Exception ex) {
                                                myjob = joblist
                                                        .replace(
                                                                "fojJobId:",
                                                                "");
                                                myjob = myjob
                                                        .replace(
                                                                ":Pickup:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Destination:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":PickupDateTime:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Cust:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Mob:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Fare:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Vehicle:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Lug:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Passengers:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Journey:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Payment:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Account:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Special:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Extra:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Via:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":Did:",
                                                                ">");
                                                myjob = myjob
                                                        .replace(
                                                                ":BabySeats:",
                                                                ">");
                                            }
                                        } else if (joblist.startsWith("fojAlertJobId")) {
                                            myjob = joblist
                                                    .replace(
                                                            "fojAlertJobId:",
                                                            "");
                                            myjob = myjob
                                                    .replace(
                                                            ":Pickup:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Destination:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":PickupDateTime:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Cust:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Mob:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Fare:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Vehicle:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Lug:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Passengers:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Journey:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Payment:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Account:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Special:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Extra:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Via:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":Did:",
                                                            ">");
                                            myjob = myjob
                                                    .replace(
                                                            ":BabySeats:",
                                                            ">");
                                        }
                                        // Only the text routes are split here, since the JSON
                                        // route has already filled listmessang.
                                        if (!jsonparsedata) {
                                            listmessang = new ArrayList<>(Arrays.asList(myjob.split(">")));
                                        }

                                        // Entry 16 must equal this driver's id. With JSON it is
                                        // Did, and with text it is whatever value sits seventeenth
                                        // in the message; offers for other drivers are ignored.
                                        if (listmessang.get(16).equals(CommonObjects.getDriverId())) {
                                            // Unlike a cancellation, the offer goes ahead only
                                            // when IsJobExist returns true for its id.
                                            boolean isexit = new DatabaseHandler(getApplicationContext()).IsJobExist(listmessang.get(0).toString());
                                            if (isexit) {
                                                if (sp == null) {
                                                    sp = PreferenceManager.getDefaultSharedPreferences(context);
                                                }

                                                // alertstatus remembers the last offered job id. A
                                                // repeat of the same id shows nothing, so each offer
                                                // alerts once until a different id arrives.
                                                if (!listmessang.get(0).toString().equals(sp.getString("alertstatus", ""))) {

                                                    // The id is saved with commit before the activity
                                                    // starts, so a duplicate processed next on this
                                                    // looper sees it already stored.
                                                    SharedPreferences.Editor ed = sp.edit();
                                                    ed.putString("alertstatus", listmessang.get(0).toString());
                                                    ed.commit();

                                                    // Pickup and destination are joined with "<<" for
                                                    // the notification extra.
                                                    String PickupDestination = (listmessang.get(1).toString() + "<<" + listmessang.get(2).toString());
                                                    String dateTime = listmessang.get(3);

                                                    String message = "You Have Recieve A New Job";
                                                    new DatabaseHandler(
                                                            getApplicationContext())
                                                            .addNotification(message,
                                                                    joblist, date, "job", dateTime + "pickupdestiation" + PickupDestination);
                                                    // Foj opens in a new task with the unparsed payload
                                                    // under the key message.
                                                    Intent intt = new Intent(
                                                            "intent.my.action");

                                                    intt.setComponent(new ComponentName(
                                                            getBaseContext(),
                                                            (Foj.class).getName()));
                                                    intt.putExtra("message", joblist);
                                                    intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intt);
                                                }
                                            }
                                        }
                                    }
                                } else if (jo.getString("M").equals("shiftLogin")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverLoginListner != null) {
                                        DriverLoginListner.getDriverLogin(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("flagDown")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverFlagDownListener != null) {
                                        DriverFlagDownListener.getDriverFlagDownListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("driverSettings")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverSettingListner != null) {
                                        DriverSettingListner.getDriverSettings(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("sendPreJob")) {
                                    String preJob = jo.getJSONArray("A").getString(
                                            0);
                                    if ((preJob.startsWith("PreJobId:") || preJob.startsWith("AlertPreJobId:"))
                                            && !spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
                                        boolean jsonparsedata = false;
                                        String myJob = null;
                                        // The JSON attempt fills listmessang in the same field
                                        // order as the follow-on offer, so index 16 is Did here
                                        // too.
                                        if (preJob.startsWith("PreJobId:")) {
                                            try {
                                                myJob = preJob.replace("PreJobId:", "");
                                                JSONObject mJsonObject = new JSONObject(myJob);
                                                spobj.setValue(SharedPreferencesObj.isFareSubmit + mJsonObject.optString("JobId"), "1");

                                                listmessang = new ArrayList<>();
                                                listmessang.add(mJsonObject.optString("JobId"));
                                                listmessang.add(mJsonObject.optString("Pickup"));
                                                listmessang.add(mJsonObject.optString("Destination"));
                                                listmessang.add(mJsonObject.optString("PickupDateTime"));
                                                listmessang.add(mJsonObject.optString("Cust"));
                                                listmessang.add(mJsonObject.optString("Mob"));
                                                listmessang.add(mJsonObject.optString("Fare"));
                                                listmessang.add(mJsonObject.optString("Vehicle"));
                                                listmessang.add(mJsonObject.optString("Account"));
                                                listmessang.add(mJsonObject.optString("Lug"));
                                                listmessang.add(mJsonObject.optString("Passengers"));
                                                listmessang.add(mJsonObject.optString("Journey"));
                                                listmessang.add(mJsonObject.optString("Payment"));
                                                listmessang.add(mJsonObject.optString("Special"));
                                                listmessang.add(mJsonObject.optString("Extra"));
                                                listmessang.add(mJsonObject.optString("Via"));
                                                listmessang.add(mJsonObject.optString("Did"));
                                                listmessang.add(mJsonObject.optString("BabySeats"));
                                                listmessang.add(mJsonObject.optString("ShowFares"));
                                                listmessang.add(mJsonObject.optString("JobCode"));
                                                listmessang.add(mJsonObject.optString("DriverFares"));
                                                listmessang.add(mJsonObject.optString("Parking"));
                                                listmessang.add(mJsonObject.optString("Waiting"));
                                                jsonparsedata = true;
                                            } catch (Exception ex) {
                                                // Text fallback that strips the prefix and replaces
                                                // the label markers in a single chained expression.
                                                myJob = preJob.replace("PreJobId:", "")
                                                        .replace(":Pickup:", ">").replace(":Destination:", ">").replace(":PickupDateTime:", ">")
                                                        .replace(":Cust:", ">").replace(":Mob:", ">").replace(":Fare:", ">")
                                                        .replace(":Vehicle:", ">").replace(":Lug:", ">").replace(":Passengers:", ">")
                                                        .replace(":Journey:", ">").replace(":Payment:", ">").replace(":Account:", ">")
                                                        .replace(":Special:", ">").replace(":Extra:", ">").replace(":Via:", ">")
                                                        .replace(":Did:", ">");
                                            }
                                        } else if (preJob.startsWith("AlertPreJobId")) {
                                            // The alert form strips AlertPreJobId: and always uses
                                            // the text route.
                                            myJob = preJob.replace("AlertPreJobId:", "")
                                                    .replace(":Pickup:", ">").replace(":Destination:", ">").replace(":PickupDateTime:", ">")
                                                    .replace(":Cust:", ">").replace(":Mob:", ">").replace(":Fare:", ">")
                                                    .replace(":Vehicle:", ">").replace(":Lug:", ">").replace(":Passengers:", ">")
                                                    .replace(":Journey:", ">").replace(":Payment:", ">").replace(":Account:", ">")
                                                    .replace(":Special:", ">").replace(":Extra:", ">").replace(":Via:", ">")
                                                    .replace(":Did:", ">").replace(":BabySeats:", ">");
                                        }
                                        // When the first list entry equals the current job id, the
                                        // message ends here with no alert.
                                        if (CommonObjects.objCurrentJob != null) {
                                            if (listmessang.get(0).equals(CommonObjects.objCurrentJob.getJob_Id())) {
                                                return;
                                            }
                                        }
                                        // Only the text routes are split here, exactly as in the
                                        // follow-on offer.
                                        if (!jsonparsedata) {
                                            listmessang = new ArrayList<>(Arrays.asList(myJob.split(">")));
                                        }


                                        // Entry 16 must match this driver's id, the same ownership
                                        // test as for follow-on offers.
                                        if (listmessang.get(16).equals(CommonObjects.getDriverId())) {
                                            if (sp == null) {
                                                sp = PreferenceManager.getDefaultSharedPreferences(context);
                                            }

                                            // A pre-job with the same id as the last alerted job
                                            // is not shown again.
                                            if (!listmessang.get(0).toString().equals(sp.getString("alertstatus", ""))) {


                                                // Deletes any stored future job with this id before
                                                // alerting, so no row with this id remains when the
                                                // offer is shown.
                                                new DatabaseHandler(getApplicationContext()).Delete_futurejJobs(listmessang.get(0));
                                                if (listmessang.get(16).equals(CommonObjects.getDriverId())) {
                                                    SharedPreferences.Editor ed = sp.edit();
                                                    ed.putString("alertstatus", listmessang.get(0).toString());
                                                    ed.commit();

                                                    String PickupDestination = (listmessang.get(1).toString() + "<<" + listmessang.get(2).toString());
                                                    String dateTime = listmessang.get(3);

                                                    String message = "You Have Recieve A New Job";
                                                    new DatabaseHandler(
                                                            getApplicationContext())
                                                            .addNotification(message,
                                                                    preJob, date, "job", dateTime + "pickupdestiation" + PickupDestination);
                                                    // FutureJobNotification receives the raw payload
                                                    // under message, in a new task.
                                                    Intent intt = new Intent(
                                                            "intent.my.action");

                                                    intt.setComponent(new ComponentName(
                                                            getBaseContext(),
                                                            (FutureJobNotification.class).getName()));
                                                    intt.putExtra("message", preJob);
                                                    intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intt);
                                                }
                                            }
                                        }
                                    }
                                } else if (jo.getString("M").equals(
                                        "logoutAuthStatus")) {
                                    String joblist = jo.getJSONArray("A").getString(
                                            0);

                                    joblist = joblist.replace(
                                            "logout auth status>>", "");
                                    if (CommonObjects.isauthlogout != 3) {
                                        if (joblist.startsWith("yes")) {
                                            CommonObjects.isauthlogout = 1;
                                            try {
                                                // An approved logout also stops location updates,
                                                // ignoring any failure while doing so.
                                                if (tracker != null) {
                                                    tracker.stopLocationUpdates();
                                                    isStartLocationUpdates = false;
                                                }
                                            } catch (Exception ex) {
                                            }
                                        } else {
                                            CommonObjects.isauthlogout = 2;
                                        }
                                    }
                                } else if (jo.getString("M").equals(
                                        "jobNotAccepted")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverJobNotAcceptedListner != null) {
                                        DriverJobNotAcceptedListner.getDriverJobNotAcceptedListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "shiftLogout")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverLogoutListner != null) {
                                        DriverLogoutListner.getDriverLogout(jobInfo);
                                    }
                                    try {
                                        if (tracker != null) {
                                            tracker.stopLocationUpdates();
                                            isStartLocationUpdates = false;
                                        }
                                    } catch (Exception ex) {
                                    }
                                } else if (jo.getString("M").equals(
                                        "recoverJob")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (RecoverJobFromPDA != null) {
                                        RecoverJobFromPDA.getRecoverJobListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("jobReject")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverJobRejectionListner != null) {
                                        DriverJobRejectionListner.getDriverJobRejection(jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "authorizationLogout")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverLogoutAuthListner != null) {
                                        DriverLogoutAuthListner.getDriverAuthLogout(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("paymentSummary")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (GetExtraFaresListner != null) {
                                        GetExtraFaresListner.getExtraFares(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("payLater")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (PayLaterListner != null) {
                                        PayLaterListner.getpayLater(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("panic")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverPanicStatus != null) {
                                        DriverPanicStatus.getDriverPanicStatus("panic=" + jobInfo);
                                    }
                                } else if (jo.getString("M").equals("calm")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverPanicStatus != null) {
                                        DriverPanicStatus.getDriverPanicStatus("calm=" + jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "driverStatus")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverBreakListner != null) {
                                        DriverBreakListner.getDriverBreakStatus(jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "shiftIncomingMessage")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverSendMsgListner != null) {
                                        DriverSendMsgListner.getDriverSendMsgLogout(jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "forceRecoverFoj")) {
                                    String joblist = jo.getJSONArray("A").getString(
                                            0);

                                    listmessang = new ArrayList<String>(
                                            Arrays.asList(joblist.split(">>")));
                                    DatabaseHandler mydb = new DatabaseHandler(getBaseContext());

                                    boolean isexit = mydb.IsJobExist(listmessang.get(1)
                                            .toString());
                                    if (!isexit) {

                                        String dateTime = mydb.GetFojJobDateTime(listmessang.get(1));
                                        String PickupDest = mydb.GetFutureJobPickupdestination(listmessang.get(1));
                                        mydb.Delete_fojJobs(listmessang
                                                .get(1));
                                        String message = "Your Follow-on-Job is cancelled by controller";
                                        if (!dateTime.equals("null")) {
                                            message = "<font color=#ffffff>Your Follow-on-Job "
                                                    + "is cancelled by controller"
                                                    + "</font> "
                                                    + "<font color=#FF0000> " +
                                                    " <br> Date: " + "\t"
                                                    + dateTime.split(" ")[0]
                                                    + "<br>" + "Time:" + "\t" + dateTime.split(" ")[1] + "</font>";
                                        }

                                        new DatabaseHandler(
                                                getApplicationContext())
                                                .addNotification(message,
                                                        joblist, date,
                                                        "cancelled", dateTime + "pickupdestiation" + PickupDest);
                                        Intent intt = new Intent(
                                                "intent.my.action");
                                        intt.putExtra("msg", message);
                                        intt.putExtra("BtnClearnGone",
                                                "visible");
                                        intt.putExtra("looping", "1");
                                        intt.setComponent(new ComponentName(
                                                getBaseContext(),
                                                (NewMessage.class)
                                                        .getName()));
                                        intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intt);
                                    }
                                } else if (jo.getString("M").equals(
                                        "forceRecoverFutureJob")) {
                                    // forceRecoverFutureJob mirrors the "Cancelled Pre Job" case
                                    // and also asks futureJobListRefreshListenre to refresh after
                                    // a successful delete.
                                    String joblist = jo.getJSONArray("A").getString(
                                            0);
                                    listmessang = new ArrayList<String>(
                                            Arrays.asList(joblist.split(">>")));
                                    String dateTime = db.GetFutureJobDateTime(listmessang.get(1));
                                    String PickupDest = db.GetFutureJobPickupdestination(listmessang.get(1));

                                    int totalrows = new DatabaseHandler(
                                            getBaseContext())
                                            .Delete_futurejJobs(listmessang
                                                    .get(1));
                                    if (totalrows > 0) {

                                        CommonJobMethods.ResetJobAlertStatus(getBaseContext(), listmessang.get(1));
                                        new DatabaseHandler(
                                                getApplicationContext())
                                                .addNotification(
                                                        "Your Future Job is cancelled by controller",
                                                        joblist, date,
                                                        "cancelled", dateTime + "pickupdestiation" + PickupDest);
                                        String message = "Your Future Job is cancelled by controller";
                                        if (!dateTime.equals("null")) {
                                            message = "<font color=#ffffff>Your Future Job "
                                                    + "is cancelled by controller"
                                                    + "</font> "
                                                    + "<font color=#FF0000> " +
                                                    " <br> Date: " + "\t"
                                                    + dateTime.split(" ")[0]
                                                    + "<br>" + "Time:" + "\t" + dateTime.split(" ")[1] + "</font>";
                                        }
                                        Intent intt = new Intent(
                                                "intent.my.action");
                                        intt.putExtra("msg", message);
                                        intt.putExtra("BtnClearnGone",
                                                "visible");
                                        intt.putExtra("looping", "1");
                                        intt.setComponent(new ComponentName(
                                                getBaseContext(),
                                                (NewMessage.class)
                                                        .getName()));
                                        intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intt);
                                        if (futureJobListRefreshListenre != null)
                                            futureJobListRefreshListenre.refreshFutureJobList();
                                    }
                                } else if (jo.getString("M").equals("requestZone")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverZoneListner != null) {
                                        DriverZoneListner.getDriverZone(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("officeBase")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverOfficeBase != null) {
                                        DriverOfficeBase.getDriverOfficeBase(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("plots") || jo.getString("M").equals("plotsBiddings")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverPlotListner != null) {
                                        DriverPlotListner.getDriverPlots(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("jobAccepted")) {
                                    if (sp == null) {
                                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    }
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putBoolean("acceptActions4", false);
                                    ed.putInt("ResponeCounter", 0);
                                    ed.commit();

                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverAcceptListner != null) {
                                        DriverAcceptListner.getdriverAcceptJobListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("fojJobAccepted")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverFOJAcceptListner != null) {
                                        DriverFOJAcceptListner.getDriverFojAcceptStatus(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("makePayment")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (makePaymentListner != null) {
                                        makePaymentListner.getMakePayment(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("fojJobStarted")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverFOJStartListner != null) {
                                        DriverFOJStartListner.getDriverFOJStartListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("fojJobRejected")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverFOJRejectListner != null) {
                                        DriverFOJRejectListner.getDriverFojRejectStatus(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("preJobAccepted")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverPreJobAcceptListner != null) {
                                        DriverPreJobAcceptListner.getDriverPreJobAcceptStatus(jobInfo);
                                    }
                                    if (futureJobListRefreshListenre != null) {
                                        futureJobListRefreshListenre.refreshFutureJobList();
                                    }
                                } else if (jo.getString("M").equals("preJobStarted")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverPreJobStartListner != null) {
                                        DriverPreJobStartListner.getDriverPreJobStartListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("preJobRejected")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverPreJobRejectListner != null) {
                                        DriverPreJobRejectListner.getDriverPreJobRejectStatus(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("jobArrived")) {
                                    if (sp == null) {
                                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    }
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putBoolean("arriveActions4", false);
                                    ed.putInt("ResponeCounter", 0);
                                    ed.commit();

                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverArriveListner != null) {
                                        DriverArriveListner.getdriverArriveListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("jobPob")) {
                                    if (sp == null) {
                                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    }
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putBoolean("pobActions4", false);
                                    ed.putInt("ResponeCounter", 0);
                                    ed.commit();

                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverPOBListner != null) {
                                        DriverPOBListner.getdriverPOBListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("LatLongChanged")) {
                                    locationRequestCounter = 0;
                                } else if (jo.getString("M").equals("sendMessage")) {
                                    if (PreferenceManager.getDefaultSharedPreferences(SignalRService.this).getBoolean("keyAutoLoginRequest", false)) {
                                        String joblist = jo.getJSONArray("A").getString(
                                                0);
                                        String[] no = joblist.split(">>");
                                        try {
                                            // msgdatetime uses dd/MM/yyyy HH:mm for the stored
                                            // message, while the notification keeps the earlier
                                            // timestamp.
                                            SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm");
                                            Calendar cal = Calendar.getInstance();
                                            String msgdatetime = fmt.format(cal.getTime());

                                            // The command "unpanic", matched in any letter case,
                                            // sets driverstatus to "2" and posts what=34, then
                                            // ends the message with nothing stored.
                                            if (no[1].toLowerCase().equals("unpanic")) {
                                                if (sp == null) {
                                                    sp = PreferenceManager
                                                            .getDefaultSharedPreferences(context);
                                                }
                                                SharedPreferences.Editor ed = sp.edit();
                                                ed.putString("driverstatus", "2");
                                                ed.commit();
                                                Message msg = new Message();
                                                msg.what = 34;
                                                handle.sendMessage(msg);
                                                return;
                                            } else if (no[1].toLowerCase().equals("onbreak--x")) {
                                                if (sp == null) {
                                                    sp = PreferenceManager
                                                            .getDefaultSharedPreferences(context);
                                                }
                                                // A menustatus that is set and not "3" counts as on
                                                // break: it becomes "3", OnBreakDateTime is emptied
                                                // and ActivityMenu.onbreakstatus becomes false. An
                                                // empty value or "3" starts a break instead, storing
                                                // "4" with the current dd/MM/yyyy HH:mm time and
                                                // setting onbreakstatus to true.
                                                if (!sp.getString("menustatus", "").equals("") && !sp.getString("menustatus", "").equals("3")) {

                                                    SharedPreferences.Editor ed = sp.edit();
                                                    ed.putString("menustatus", "3");
                                                    ed.putString("OnBreakDateTime", "");

                                                    ed.commit();
                                                    ActivityMenu.onbreakstatus = false;
                                                    Intent intt = new Intent(
                                                            "intent.my.action");
                                                    intt.putExtra("msg", "Your break has been finished by controller!");
                                                    intt.setComponent(new ComponentName(
                                                            getBaseContext(),
                                                            (NewMessage.class)
                                                                    .getName()));
                                                    intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intt);
                                                } else {
                                                    SharedPreferences.Editor ed = sp.edit();
                                                    ed.putString("menustatus", "4");
                                                    ed.putString("OnBreakDateTime", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Calendar.getInstance().getTime()));

                                                    ed.commit();
                                                    ActivityMenu.onbreakstatus = true;
                                                    Intent intt = new Intent(
                                                            "intent.my.action");
                                                    intt.putExtra("msg", "You are now OnBreak from server!");
                                                    intt.setComponent(new ComponentName(
                                                            getBaseContext(),
                                                            (NewMessage.class)
                                                                    .getName()));
                                                    intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intt);
                                                }
                                                return;
                                            } else {

                                                new DatabaseHandler(getBaseContext())
                                                        .addMsg(no[1],
                                                                msgdatetime);

                                                String message = "New Message: \n" + no[1];

                                                new DatabaseHandler(
                                                        getApplicationContext())
                                                        .addNotification(message,
                                                                joblist, date, "msg", "no");
                                                Intent intt = new Intent(
                                                        "intent.my.action");
                                                intt.putExtra("msg", message);
                                                intt.setComponent(new ComponentName(
                                                        getBaseContext(),
                                                        (NewMessage.class)
                                                                .getName()));
                                                intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intt);
                                            }
                                        } catch (Exception e) {
                                            e.getStackTrace();
                                            e.toString();
                                        }


                                    }

                                } else if (jo.getString("M").equals("despatchBooking")) {
                                    PreferenceManager.getDefaultSharedPreferences(SignalRService.this).getBoolean("keyAutoLoginRequest", false);
                                    String joblist = jo.getJSONArray("A").getString(
                                            0);
                                    Message msg = new Message();
                                    msg.what = 93;
                                    msg.obj = joblist;
                                    handle.sendMessage(msg);

                                } else if (jo.getString("M").equals("warningMsg")) {
                                    try {
                                        String joblist = jo.getJSONArray("A").getString(0);
                                        ActivityHome.warningMsg = joblist;
                                    } catch (Exception ex) {
                                        ex.getStackTrace();
                                    }
                                } else if (jo.getString("M").equals("rejectJobStatus")) {
                                    String jobstatus = jo.getJSONArray("A").getString(
                                            0);
                                    jobstatus = jobstatus.replace(
                                            "auth status=", "");
                                    if (jobstatus.startsWith("yes")) {
                                        CommonObjects.objCurrentJob = null;
                                        CommonObjects.isauth = 1;
                                    } else {
                                        CommonObjects.isauth = 2;
                                    }
                                } else if (jo.getString("M").equals("latLngRecvd")) {

                                } else if (jo.getString("M").equals("changePlot")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverChangePlotListner != null) {
                                        DriverChangePlotListner.getDriverChangePlot(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("updateSetting")) {
                                    if (PreferenceManager.getDefaultSharedPreferences(SignalRService.this).getBoolean("keyAutoLoginRequest", false)) {
                                        String joblist = jo.getJSONArray("A").getString(
                                                0);
                                        if (joblist.startsWith("update settings")) {
                                            // "update settings<<<{...}" splits into the prefix and
                                            // "{...}", so json[1] is the settings body.
                                            String[] json = joblist.split("<<<");
                                            if (joblist.startsWith("update settings<<<{")) {
                                                if (json[1].endsWith("update setting")) {
                                                    json[1].replace("update settings", "");
                                                }
                                                // Gson maps the body onto DriverPDASettings by field
                                                // name, such as Ip, DrvId and GPSInterval.
                                                DriverPDASettings myobj = new Gson().fromJson(json[1], DriverPDASettings.class);
                                                serverIP = myobj.Ip;
                                                driverID = myobj.DrvId;
                                                driverNo = myobj.DrvNo;
                                                driverName = myobj.DrvName;
                                                driverVehicle = myobj.VehType;
                                                DriverPass = null;
                                                GPSInterval = myobj.GPSInterval;
                                                ShowExtraCharges = myobj.EnableJobExtraCharges;
                                                isjob = myobj.ShowCompletedJobs;
                                                isbid = myobj.EnableBidding;
                                                isplots = myobj.ShowPlots;
                                                isnavi = myobj.ShowNavigation;
                                                jobtime = myobj.JobTimeout;
                                                auto = myobj.ZoneInterval;
                                                issound = myobj.SoundOnZoneChange;
                                                ismsg = myobj.MessageStayOnScreen;
                                                hascompany = myobj.EnableCompanyCars;
                                                faremeter = myobj.EnableFareMeter;
                                                mob = myobj.ShowCustomerNo;
                                                hideadd = myobj.HidePickupAndDest;
                                                logoutrejects = myobj.EnableLogoutOnRejectJob;
                                                deviceid = "";
                                                fontsize = myobj.FontSize;
                                                Nv_Setting = myobj.NavigationType;
                                                flagdown = myobj.EnableFlagDown;
                                                // MessageStayOnScreen feeds both ismsg and
                                                // hidemessage.
                                                hidemessage = myobj.MessageStayOnScreen;
                                                disablepanic = myobj.DisablePanic;
                                                DisableDriverRank = myobj.DisableRank;
                                                EnableVoiceMeter = myobj.MeterVoice;
                                                Disableplots = myobj.DisableChangeJobPlot;
                                                enableJ15J30jobs = myobj.EnableJ15Jobs;
                                                // Only this JSON form sets manualfare; the comma
                                                // form leaves the previous value in place for
                                                // addAdmin.
                                                manualfare = myobj.ManualFares;
                                                LOGOUT_AUTHORIZATION = myobj.EnableLogoutAuth;
                                                ignorepob = myobj.EnableIgnoreArrive;
                                                enbiding = myobj.EnableBidding;
                                                FareType = myobj.FareMeterType;
                                                OptionalFaremeter = myobj.EnableOptMeter;
                                                OnAccountJob = myobj.DisableMeterForAccJob;
                                                iscourierjob = myobj.Courier;
                                                tfonexcharges = myobj.ShowFaresOnExtraCharges;
                                                callcustomer = myobj.EnableCallCustomer;
                                                enableRecoverJob = myobj.EnableRecoverJob;
                                                enableMeterWaitingCharges = myobj.EnableMeterWaitingCharges;
                                                ShiftOverLogout = myobj.LogoutOnOverShift;
                                                DisableBase = myobj.DisableBase;
                                                DisableOnBreak = myobj.DisableBreak;
                                                DisableRejectJob = myobj.DisableRejectJob;
                                                DisableChangeDestination = myobj.DisableChangeDest;
                                                showDestAfterPob = myobj.showDestAfterPob;
                                                drvConHost = myobj.drvConHost;
                                                drvConPass = myobj.drvConPass;
                                                drvConUser = myobj.drvConusername;
                                                drvConPort = myobj.drvConPort;
                                                isDriverConnect = myobj.EnableDriverConnect;
                                                if (sp == null) {
                                                    sp = PreferenceManager.getDefaultSharedPreferences(context);
                                                }
                                                // One editor collects every preference from the JSON
                                                // form and commits them together at the end, so the
                                                // values are written as a single batch.
                                                SharedPreferences.Editor ed = sp.edit();
                                                ed.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1") ? true : false);
                                                ed.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1") ? true : false);

                                                DisableFOJButton = myobj.ShowJobasAlert;
                                                DisableNoPickup = myobj.DisableNoPickup;
                                                DisableJobAlarm = myobj.DisableAlarm;
                                                DisplaySpecReq = myobj.ShowSpecialReqOnFront;
                                                DisableFareOnAccJob = myobj.DisableFareOnAccJob;
                                                DisableSTC = myobj.DisableSTC;
                                                DisableJobAuth = myobj.DisableJobAuth;
                                                // A missing DisableJobAuth counts as "0", so its
                                                // preference becomes false instead of the equals
                                                // call failing.
                                                if (DisableJobAuth == null) {
                                                    DisableJobAuth = "0";
                                                }
                                                ed.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1") ? true : false);
                                                ed.putBoolean(SharedPreferencesObj.DisableJobAuth, DisableJobAuth.equals("1") ? true : false);
                                                ed.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1") ? true : false);
                                                ed.putString(SharedPreferencesObj.showDestAfterPob, showDestAfterPob);
                                                ed.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1") ? true : false);
                                                ed.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1") ? true : false);
                                                ed.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1") ? true : false);
                                                ed.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1") ? true : false);
                                                // ShowPlotOnOffer and ShowAlertOnJobLate are
                                                // null-checked and default to false when absent.
                                                ed.putBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, (myobj.ShowPlotOnOffer == null ? false : myobj.ShowPlotOnOffer.equals("1")));
                                                // These values are stored as the raw strings
                                                // received and are not turned into booleans.
                                                ed.putString(SharedPreferencesObj.enableChangePayment, (myobj.EnableChangePayment));
                                                ed.putString(SharedPreferencesObj.DrvConnectHost, drvConHost);
                                                ed.putString(SharedPreferencesObj.DrvConnectPass, drvConPass);
                                                ed.putString(SharedPreferencesObj.DrvConnectUsername, drvConUser);
                                                ed.putString(SharedPreferencesObj.DrvConnectPort, drvConPort);
                                                ed.putString(SharedPreferencesObj.isDriverConnect, isDriverConnect);
                                                ed.putString(SharedPreferencesObj.CurrencySymbol, myobj.CurrencySymbol);
                                                ed.putString(SharedPreferencesObj.EnableStopsPOB, (myobj.EnableAddStopAfterPOB));
                                                ed.putString(SharedPreferencesObj.ShowPlotsOnFlagDown, myobj.ShowPlotInFlagDownJob);
                                                ed.putString(SharedPreferencesObj.EnableMeterExtraCharges, myobj.EnableMeterExtraCharges);
                                                ed.putBoolean(SharedPreferencesObj.ShowAlertOnJobLate, (myobj.ShowAlertOnJobLate == null ? false : myobj.ShowAlertOnJobLate.equals("1")));
                                                ed.commit();

                                            } else {
                                                String[] myJsonData = json[1].split(",");
                                                // A list of fewer than 30 fields abandons the update
                                                // before any field changes, so a 29-field list is
                                                // ignored entirely.
                                                if (myJsonData.length < 30) {
                                                    return;
                                                }
                                                // Positions 0 to 45 map to fields in order, except
                                                // 5, 17 and 22, which are never read; the password
                                                // becomes null and the vehicle number and device id
                                                // become empty strings.
                                                serverIP = myJsonData[0];
                                                driverID = myJsonData[1];
                                                driverNo = myJsonData[2];
                                                driverName = myJsonData[3];
                                                driverVehicle = myJsonData[4];
                                                DriverPass = null;
                                                GPSInterval = myJsonData[6];
                                                ShowExtraCharges = myJsonData[7];
                                                isjob = myJsonData[8];
                                                isbid = myJsonData[9];
                                                isplots = myJsonData[10];
                                                isnavi = myJsonData[11];
                                                jobtime = myJsonData[12];
                                                auto = myJsonData[13];
                                                issound = myJsonData[14];
                                                ismsg = myJsonData[15];
                                                hascompany = myJsonData[16];
                                                vehicleno = "";
                                                faremeter = myJsonData[18];
                                                mob = myJsonData[19];
                                                hideadd = myJsonData[20];
                                                logoutrejects = myJsonData[21];
                                                deviceid = "";
                                                fontsize = myJsonData[23];
                                                Nv_Setting = myJsonData[24];
                                                flagdown = myJsonData[25];
                                                hidemessage = myJsonData[26];
                                                disablepanic = myJsonData[27];
                                                DisableDriverRank = myJsonData[28];
                                                EnableVoiceMeter = myJsonData[29];
                                                Disableplots = myJsonData[30];
                                                enableJ15J30jobs = myJsonData[31];
                                                LOGOUT_AUTHORIZATION = myJsonData[32];
                                                ignorepob = myJsonData[33];
                                                enbiding = myJsonData[34];
                                                FareType = myJsonData[35];
                                                OptionalFaremeter = myJsonData[36];
                                                OnAccountJob = myJsonData[37];
                                                iscourierjob = myJsonData[38];
                                                tfonexcharges = myJsonData[39];
                                                callcustomer = myJsonData[40];
                                                enableRecoverJob = myJsonData[41];
                                                enableMeterWaitingCharges = myJsonData[42];
                                                ShiftOverLogout = myJsonData[43];
                                                DisableBase = myJsonData[44];
                                                DisableOnBreak = myJsonData[45];
                                                // Longer lists also carry the reject-job and
                                                // change-destination flags at positions 46 and 47. A
                                                // list of exactly 46 fields leaves those preferences
                                                // as they were.
                                                if (myJsonData.length > 46) {
                                                    DisableRejectJob = myJsonData[46];
                                                    DisableChangeDestination = myJsonData[47];
                                                    if (sp == null) {
                                                        sp = PreferenceManager.getDefaultSharedPreferences(context);
                                                    }
                                                    SharedPreferences.Editor ed = sp.edit();
                                                    ed.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1") ? true : false);
                                                    ed.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1") ? true : false);
                                                    // Still longer lists add the follow-on, no-pickup,
                                                    // alarm, special-request, account-fare and STC flags
                                                    // from position 48 onward.
                                                    if (myJsonData.length >= 53) {
                                                        DisableFOJButton = myJsonData[48];
                                                        DisableNoPickup = myJsonData[49];
                                                        DisableJobAlarm = myJsonData[50];
                                                        DisplaySpecReq = myJsonData[51];
                                                        DisableFareOnAccJob = myJsonData[52];
                                                        DisableSTC = myJsonData[53];
                                                        ed.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1") ? true : false);
                                                        ed.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1") ? true : false);
                                                        ed.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1") ? true : false);
                                                        ed.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1") ? true : false);
                                                        ed.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1") ? true : false);
                                                        ed.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1") ? true : false);
                                                    }
                                                    ed.commit();
                                                }

                                            }
                                            // A local DatabaseHandler hides the db field for the
                                            // rest of this branch.
                                            DatabaseHandler db = new DatabaseHandler(getBaseContext());
                                            // The admin table is emptied first, so addAdmin writes
                                            // the new settings onto an empty table.
                                            db.deleteadmininfo();
                                            // The IP parsed from the settings is overwritten here
                                            // with CommonObjects.getServerIp(), falling back to
                                            // the _serverip preference when that is empty, so the
                                            // parsed value is never stored.
                                            serverIP = CommonObjects.getServerIp();
                                            if (serverIP.length() == 0) {
                                                SharedPreferencesObj obj = new SharedPreferencesObj(context);
                                                serverIP = obj.getValue("_serverip");
                                            }
                                            // Stores all settings in one row; "localhost" and
                                            // "1101" are passed exactly as written.
                                            db.addAdmin(serverIP, "localhost",
                                                    "1101", driverID, driverNo, driverName, driverVehicle,
                                                    DriverPass, GPSInterval, ShowExtraCharges,
                                                    isjob, isbid, isplots, isnavi, jobtime, auto,
                                                    issound, ismsg, hascompany, vehicleno,
                                                    faremeter, mob, hideadd, logoutrejects,
                                                    deviceid, fontsize, Nv_Setting, flagdown,
                                                    hidemessage, EnableVoiceMeter, Disableplots, disablepanic,
                                                    DisableDriverRank, enableJ15J30jobs, LOGOUT_AUTHORIZATION,
                                                    ignorepob, enbiding, FareType, OptionalFaremeter,
                                                    OnAccountJob, iscourierjob, tfonexcharges,
                                                    callcustomer, enableRecoverJob, enableMeterWaitingCharges, manualfare);

                                            // Three settings go to the plain keys Shift_Logout,
                                            // Disable_Base_Button and Disable_break_Button, each
                                            // true exactly when its value equals "1".
                                            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                                            if (ShiftOverLogout.equals("1")) {
                                                ed.putBoolean("Shift_Logout", true);
                                            } else {
                                                ed.putBoolean("Shift_Logout", false);
                                            }
                                            if (DisableBase.equals("1")) {
                                                ed.putBoolean("Disable_Base_Button", true);
                                            } else {
                                                ed.putBoolean("Disable_Base_Button", false);
                                            }
                                            if (DisableOnBreak.equals("1")) {
                                                ed.putBoolean("Disable_break_Button", true);
                                            } else {
                                                ed.putBoolean("Disable_break_Button", false);
                                            }

                                            ed.commit();


                                            // acknowledge is emptied and then tested straight
                                            // away, so the popup branch runs on every accepted
                                            // update and leaves acknowledge as
                                            // "=updatesettingsack".
                                            acknowledge = "";

                                            if (acknowledge == "") {
                                                acknowledge = "=updatesettingsack";
                                                // Shows the driver a popup saying the controller
                                                // updated the settings.
                                                showCustomPopupMenu(
                                                        "Your settings has been updated by controller", context);

                                                try {
                                                    // Reloads info through a new DatabaseHandler;
                                                    // failures are printed and ignored.
                                                    new DatabaseHandler(context).getinfo();
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();

                                                }

                                            } else {
                                                acknowledge = "";
                                            }
                                        }
                                    }
                                } else if ((jo.getString("M").equals("extraCharges"))) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (meterExtraChargesListner != null) {
                                        meterExtraChargesListner.getMeterExtraChargesListner(jobInfo);
                                    }
                                } else if ((jo.getString("M").equals("preJobsList"))) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (GetPreJobListner != null) {
                                        GetPreJobListner.getPreJobs(jobInfo);
                                    }
                                } else if ((jo.getString("M").equals("drivers"))) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (GetDriversListner != null) {
                                        GetDriversListner.getDrivers(jobInfo);
                                    }
                                } else if ((jo.getString("M").equals("vehicles"))) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (GetVehiclesListner != null) {
                                        GetVehiclesListner.getVehicles(jobInfo);
                                    }
                                } else if ((jo.getString("M").equals("manualFares"))) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverManualFaresListner != null) {
                                        DriverManualFaresListner.getManualFares(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("recoverStatus")) {
                                    String jobstatus = jo.getJSONArray("A").getString(
                                            0);
                                    if (jobstatus.startsWith("yes")) {
                                        CommonObjects.objCurrentJob = null;
                                        CommonObjects.isauth = 1;
                                    } else {
                                        CommonObjects.isauth = 2;
                                    }
                                } else if (jo.getString("M").equals("jobStc")) {
                                    if (sp == null) {
                                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    }
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putBoolean("stcActions4", false);
                                    ed.putInt("ResponeCounter", 0);
                                    ed.commit();

                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverSTCListner != null) {
                                        DriverSTCListner.getdriverSTCListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("jobCleared")) {

                                    if (sp == null) {
                                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    }
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putBoolean("clearActions4", false);
                                    ed.putInt("ResponeCounter", 0);
                                    ed.commit();

                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverClearJobListner != null) {
                                        DriverClearJobListner.getdriverClearJobListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("noPickup")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (NoPickupFromPDA != null) {
                                        NoPickupFromPDA.getNoPickupListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("noPickupAuth")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (NoPickupFromPDA != null) {
                                        NoPickupFromPDA.getNoPickupListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "noPickupStatus")) {
                                    String jobstatus = jo.getJSONArray("A").getString(
                                            0);
                                    if (jobstatus.startsWith("yes")) {
                                        CommonObjects.objCurrentJob = null;
                                        CommonObjects.isauth = 1;
                                    } else {
                                        CommonObjects.isauth = 2;
                                    }
                                } else if (jo.getString("M").equals("authStatus")) {
                                    String jobstatus = jo.getJSONArray("A").getString(
                                            0);
                                    if (jobstatus.startsWith("yes")) {
                                        CommonObjects.objCurrentJob = null;
                                        CommonObjects.isauth = 1;
                                    } else {
                                        CommonObjects.isauth = 2;
                                    }
                                } else if (jo.getString("M").equals("navigation")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverNavigationListner != null) {
                                        DriverNavigationListner.getDriverNavigation(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("changeDestination")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverChangeDestinationListner != null) {
                                        DriverChangeDestinationListner.getDriverChangeDestination(jobInfo);
                                    }
                                } else if (jo.getString("M").equals(
                                        "selectAsDirected")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (DriverSelectedPlotListner != null) {
                                        DriverSelectedPlotListner.getDriverSelectedPlot(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("RejectJobAuth")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (RejectJobAuthFromPDA != null) {
                                        RejectJobAuthFromPDA.getrejectJobListner(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("viadetails")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (GetViaListner != null) {
                                        GetViaListner.getVia(jobInfo);
                                    }
                                } else if (jo.getString("M").equals("updateJob")) {
                                    String updateInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (updateInfo.startsWith("Update Job>>")) {
                                        // By the time the update is processed, acknowledge has
                                        // been set to "=modj".
                                        acknowledge = "";
                                        if (acknowledge != "") {
                                            acknowledge = "";
                                        } else {
                                            acknowledge = "=modj";

                                            try {
                                                // Entry 1 of the ">>" split is the booking JSON.
                                                listmessang = new ArrayList<String>(Arrays.asList(updateInfo.split(">>")));
                                                db.getcurrentjob();


                                                final BookingInfo objUpdateJobData = new Gson().fromJson(listmessang.get(1), BookingInfo.class);

                                                JobModel currentJob = CommonObjects.objCurrentJob;

                                                // the update belongs to the job currently in progress
                                                if (currentJob != null && objUpdateJobData.JobId.equals(CommonObjects.objCurrentJob.getJob_Id())) {
                                                    // Each field of the update is compared with the
                                                    // current job ignoring case, with some sides
                                                    // trimmed, and any difference sets isrefresh. For
                                                    // example a payment of "Card" against a stored
                                                    // "card" counts as unchanged.
                                                    boolean isrefresh = false;
                                                    if (CommonObjects.objCurrentJob != null) {
                                                        if (!objUpdateJobData.Pickup.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getPikup()
                                                                        .toLowerCase())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.Destination.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getDest()
                                                                        .toLowerCase())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.PickupDateTime.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getPickupdate()
                                                                        .toLowerCase())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.Cust.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getCust()
                                                                        .toLowerCase())) {
                                                            isrefresh = true;
                                                        }
                                                        // Mob is trimmed on both sides, so a trailing space
                                                        // alone does not trigger a refresh.
                                                        if (!objUpdateJobData.Mob.trim().toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getMob()
                                                                        .trim().toLowerCase())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.Special.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getSpecial()
                                                                        .toLowerCase())) {
                                                            isrefresh = true;
                                                        }

                                                        if (!objUpdateJobData.Fare.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getFare()
                                                                        .toLowerCase())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.Vehicle.toLowerCase().trim().equals(
                                                                CommonObjects.objCurrentJob.getVehicle()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.Account.toLowerCase().trim().equals(
                                                                CommonObjects.objCurrentJob.getAccount()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.Journey.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getJourney()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.Payment.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getPayment()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;
                                                        }

                                                        if (!objUpdateJobData.Via.toLowerCase().trim().equals(
                                                                CommonObjects.objCurrentJob.getVia()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;

                                                        }

                                                        if (!objUpdateJobData.Passengers.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getPassengers()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.Lug.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getLug()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;
                                                        }

                                                        // The fare breakdown is compared only when
                                                        // ShowSummary is "1", and an empty incoming value is
                                                        // never treated as a change.
                                                        if (objUpdateJobData.ShowSummary.equals("1")) {
                                                            if (objUpdateJobData.DriverFares.length() > 0 && !objUpdateJobData.DriverFares.toLowerCase().equals(
                                                                    CommonObjects.objCurrentJob.getDriverFares()
                                                                            .toLowerCase())) {
                                                                isrefresh = true;
                                                            }

                                                            if (objUpdateJobData.Waiting.length() > 0 && !objUpdateJobData.Waiting.toLowerCase().equals(
                                                                    CommonObjects.objCurrentJob.getWaiting()
                                                                            .toLowerCase())) {
                                                                isrefresh = true;
                                                            }

                                                            if (objUpdateJobData.Parking.length() > 0 && !objUpdateJobData.Parking.toLowerCase().equals(
                                                                    CommonObjects.objCurrentJob.getParking()
                                                                            .toLowerCase())) {
                                                                isrefresh = true;
                                                            }
                                                            if (objUpdateJobData.AgentFees.length() > 0 && !objUpdateJobData.AgentFees.toLowerCase().equals(
                                                                    CommonObjects.objCurrentJob.getAgentfess()
                                                                            .toLowerCase())) {
                                                                isrefresh = true;
                                                            }
                                                        }

                                                        if (!objUpdateJobData.CompanyId.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getCompanyId()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;
                                                        }
                                                        if (!objUpdateJobData.QuotedPrice.toLowerCase().equals(
                                                                CommonObjects.objCurrentJob.getQuotedPrice()
                                                                        .toLowerCase().trim())) {
                                                            isrefresh = true;
                                                        }
                                                    } else {
                                                        return;
                                                    }

                                                    // When nothing differs, nothing is written and the
                                                    // handler returns further down without touching any
                                                    // screen.
                                                    if (isrefresh) {
                                                        // The new values are applied after 1000 ms, or on
                                                        // the next pass of the looper when
                                                        // NotificationDetail is in the foreground.
                                                        int invokeTime = 1000;
                                                        if (NotificationDetail.isForeground) {
                                                            invokeTime = 0;
                                                        }
                                                        // Most text fields are trimmed before storing, while
                                                        // Passengers, Lug, the fare breakdown and Special
                                                        // are stored as received.
                                                        final String Pikup = objUpdateJobData.Pickup.trim();
                                                        final String Dest = objUpdateJobData.Destination.trim();
                                                        final String Pickupdate = objUpdateJobData.PickupDateTime.trim();
                                                        final String Cust = objUpdateJobData.Cust.trim();
                                                        final String Mob = objUpdateJobData.Mob.trim();
                                                        final String Fare = objUpdateJobData.Fare.trim();
                                                        final String Vehicle = objUpdateJobData.Vehicle.trim();
                                                        final String Account = objUpdateJobData.Account.trim();
                                                        final String journey = objUpdateJobData.Journey.trim();
                                                        final String payment = objUpdateJobData.Payment.trim();
                                                        final String via = objUpdateJobData.Via.trim();

                                                        final String Passengers = objUpdateJobData.Passengers;
                                                        final String Lug = objUpdateJobData.Lug;
                                                        final String driverfares = objUpdateJobData.DriverFares;
                                                        final String waiting = objUpdateJobData.Waiting;
                                                        final String parking = objUpdateJobData.Parking;
                                                        final String agentfess = objUpdateJobData.AgentFees;
                                                        final String special = objUpdateJobData.Special;

                                                        // jobdetails carries one map of the new values to a
                                                        // relaunched NotificationDetail; keys such as
                                                        // qoutefare are used exactly as spelled.
                                                        HashMap<String, String> map = new HashMap<>();
                                                        map.put("pickup", Pikup);
                                                        map.put("dest", Dest);
                                                        map.put("picktime", Pickupdate);
                                                        map.put("cust", Cust);
                                                        map.put("mob", Mob);
                                                        map.put("fare", Fare);
                                                        map.put("vehicle", Vehicle);
                                                        map.put("acc", Account);
                                                        map.put("paymentType", payment);
                                                        map.put("via", via);
                                                        map.put("passenger", Passengers);
                                                        map.put("lug", Lug);
                                                        map.put("driverfare", driverfares);
                                                        map.put("wait", waiting);
                                                        map.put("park", parking);
                                                        map.put("agentfees", agentfess);
                                                        map.put("qoutefare", objUpdateJobData.QuotedPrice);
                                                        ArrayList<HashMap<String, String>> jobdetails = new ArrayList<>();
                                                        jobdetails.add(map);

                                                        // The setters are posted rather than run inline, so
                                                        // even with a delay of 0 they run after this
                                                        // runnable, including after Updatejob below. The
                                                        // screen is therefore told about the update before
                                                        // the job object changes.
                                                        new Handler()
                                                                .postDelayed(
                                                                        new Runnable() {

                                                                            @Override
                                                                            public void run() {
                                                                                // Failures while applying the update, for example a
                                                                                // current job that has become null by then, are
                                                                                // ignored.
                                                                                try {
                                                                                    CommonObjects.objCurrentJob.setPikup(Pikup);
                                                                                    CommonObjects.objCurrentJob.setDest(Dest);
                                                                                    CommonObjects.objCurrentJob.setPickupdate(Pickupdate);
                                                                                    CommonObjects.objCurrentJob.setCust(Cust);
                                                                                    CommonObjects.objCurrentJob.setMob(Mob);
                                                                                    CommonObjects.objCurrentJob.setFare(Fare);
                                                                                    CommonObjects.objCurrentJob.setVehicle(Vehicle);
                                                                                    CommonObjects.objCurrentJob.setAccount(Account);
                                                                                    CommonObjects.objCurrentJob.setPayment(payment);
                                                                                    CommonObjects.objCurrentJob.setPassengers(Passengers);
                                                                                    CommonObjects.objCurrentJob.setVia(via);
                                                                                    CommonObjects.objCurrentJob.setLug(Lug);
                                                                                    CommonObjects.objCurrentJob.setDriverFares(driverfares);
                                                                                    CommonObjects.objCurrentJob.setWaiting(waiting);
                                                                                    CommonObjects.objCurrentJob.setParking(parking);
                                                                                    CommonObjects.objCurrentJob.setAgentfess(agentfess);
                                                                                    CommonObjects.objCurrentJob.setSummery(objUpdateJobData.ShowSummary);
                                                                                    CommonObjects.objCurrentJob.setCompanyId(objUpdateJobData.CompanyId);
                                                                                    CommonObjects.objCurrentJob.setSubCompanyId(objUpdateJobData.SubCompanyId);
                                                                                    CommonObjects.objCurrentJob.setQuotedPrice(objUpdateJobData.QuotedPrice);
                                                                                    CommonObjects.objCurrentJob.setpickupCoordinates(objUpdateJobData.pickupCoordinates);
                                                                                    CommonObjects.objCurrentJob.setdestinationCoordinates(objUpdateJobData.destinationCoordinates);

                                                                                    // The current-job table gets the same values, with
                                                                                    // an empty string in the slot after Lug.
                                                                                    new DatabaseHandler(getBaseContext())
                                                                                            .Update_TABLE_CURR_JOBS(Pikup, Dest,
                                                                                                    Pickupdate, Cust, Mob, Fare, Vehicle,
                                                                                                    Account, journey, payment, special, via,
                                                                                                    Passengers, Lug, "",
                                                                                                    driverfares, waiting, parking, agentfess, objUpdateJobData.ShowSummary, objUpdateJobData.CompanyId, objUpdateJobData.SubCompanyId, objUpdateJobData.QuotedPrice,
                                                                                                    objUpdateJobData.pickupCoordinates, objUpdateJobData.destinationCoordinates);
                                                                                } catch (Exception ex) {

                                                                                }
                                                                            }
                                                                        }, invokeTime);

                                                        // With no NotificationDetail instance, the update is
                                                        // applied without any screen being told.
                                                        try {
                                                            if (NotificationDetail.not_detail == null) {
                                                                return;
                                                            } else {
                                                                // A screen in the foreground is told directly, with
                                                                // special, journey and an empty third entry.
                                                                if (NotificationDetail.isForeground) {
                                                                    String[] arg = {special, journey, ""};
                                                                    NotificationDetail.not_detail
                                                                            .Updatejob(arg);
                                                                } else {
                                                                    // A screen in the background is finished, and a new
                                                                    // one is started in a new task and reordered to the
                                                                    // front with the same array and the job details.
                                                                    if (NotificationDetail.not_detail != null) {
                                                                        NotificationDetail.not_detail.finish();
                                                                        NotificationDetail.not_detail = null;
                                                                    }
                                                                    String[] arg = {special, journey, ""};
                                                                    Intent i = new Intent(getBaseContext(),
                                                                            NotificationDetail.class);
                                                                    updateArr = arg;
                                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                                    i.putExtra("argArray", arg);
                                                                    i.putExtra("jobdetails", jobdetails);
                                                                    getBaseContext().startActivity(i);

                                                                }
                                                                return;
                                                            }
                                                        } catch (Exception ex) {
                                                            return;
                                                        }
                                                    }
                                                    // The current-job path ends here whether or not
                                                    // anything changed, so a matching id never reaches
                                                    // the follow-on or future lookups.
                                                    return;
                                                }

                                                // otherwise look the job up among the follow-on jobs
                                                ArrayList<String> list = null;
                                                boolean isFojJob = false;
                                                // Follow-on jobs are searched by id, and the first
                                                // match ends the loop.
                                                List<fojModel> fojlist = new DatabaseHandler(SignalRService.this)
                                                        .getfojjobs();
                                                for (int f = 0; f < fojlist.size(); f++) {
                                                    if (objUpdateJobData.JobId.equals(fojlist.get(f).getJob_Id())) {
                                                        list = new ArrayList<String>();
                                                        // Unlike the current-job test, these comparisons
                                                        // trim both sides but respect case, so "Card"
                                                        // against "card" is listed as a change. Each change
                                                        // becomes a "Label: value" line for the dialog.
                                                        if (!objUpdateJobData.Pickup.trim().equals(
                                                                fojlist.get(f).getPikup().trim())) {
                                                            list.add("Pickup : " + objUpdateJobData.Pickup);
                                                        }
                                                        if (!objUpdateJobData.Destination.trim().equals(
                                                                fojlist.get(f).getDest().trim())) {
                                                            list.add("Destination : " + objUpdateJobData.Destination);
                                                        }
                                                        if (!objUpdateJobData.PickupDateTime.trim().equals(
                                                                fojlist.get(f).getPickupdate().trim())) {
                                                            list.add(" PickupDateTime: " + objUpdateJobData.PickupDateTime);
                                                        }
                                                        if (!objUpdateJobData.Cust.trim().equals(
                                                                fojlist.get(f).getCust().trim())) {
                                                            list.add("Cust: " + objUpdateJobData.Cust);
                                                        }
                                                        if (!objUpdateJobData.Mob.trim().equals(
                                                                fojlist.get(f).getMob().trim())) {
                                                            list.add(" Mob: " + objUpdateJobData.Mob);
                                                        }
                                                        if (!objUpdateJobData.Special.trim().equals(
                                                                fojlist.get(f).getSpecial().trim())) {
                                                            list.add(" Special: " + objUpdateJobData.Special);
                                                        }
                                                        if (!objUpdateJobData.Fare.trim().equals(
                                                                fojlist.get(f).getFare().trim())) {
                                                            list.add(" Fare: " + objUpdateJobData.Fare);
                                                        }
                                                        if (!objUpdateJobData.Vehicle.trim().equals(
                                                                fojlist.get(f).getVehicle().trim())) {
                                                            list.add(" Vehicle: " + objUpdateJobData.Vehicle);
                                                        }
                                                        // When HideFareOnAccountJobs is set, an account
                                                        // change is reported without showing the new value.
                                                        if (!objUpdateJobData.Account.trim().equals(
                                                                fojlist.get(f).getAccount().trim())) {
                                                            if (new SharedPreferencesObj(SignalRService.this).GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) {
                                                                list.add(" Account Type Has Changed!");
                                                            } else {
                                                                list.add(" Account: " + objUpdateJobData.Account);
                                                            }
                                                        }
                                                        if (!objUpdateJobData.Journey.trim().equals(
                                                                fojlist.get(f).getJourney().trim())) {
                                                            list.add(" Journey: " + objUpdateJobData.Journey);
                                                        }
                                                        if (!objUpdateJobData.Payment.trim().equals(
                                                                fojlist.get(f).getPayment().trim())) {
                                                            list.add(" Payment: " + objUpdateJobData.Payment);
                                                        }
                                                        if (!objUpdateJobData.Via.trim().equals(
                                                                fojlist.get(f).getVia().trim())) {
                                                            list.add(" Via: " + objUpdateJobData.Via);
                                                        }
                                                        if (!objUpdateJobData.Passengers.trim().equals(
                                                                fojlist.get(f).getPassengers().trim())) {
                                                            list.add(" Passengers: " + objUpdateJobData.Passengers);
                                                        }
                                                        if (!objUpdateJobData.Lug.trim().equals(
                                                                fojlist.get(f).getLug().trim())) {
                                                            list.add(" Lug: " + objUpdateJobData.Lug);
                                                        }
                                                        // Fare breakdown lines appear only when ShowSummary
                                                        // is "1" and the new value is non-empty.
                                                        if (objUpdateJobData.ShowSummary.equals("1")) {
                                                            if (objUpdateJobData.DriverFares.length() > 0 && !objUpdateJobData.DriverFares.trim().equals(
                                                                    fojlist.get(f).getDriverFares().trim())) {
                                                                list.add(" DriverFares: " + objUpdateJobData.DriverFares);
                                                            }
                                                            if (objUpdateJobData.Waiting.length() > 0 && !objUpdateJobData.Waiting.trim().equals(
                                                                    fojlist.get(f).getWaiting().trim())) {
                                                                list.add(" Waiting: " + objUpdateJobData.Waiting);
                                                            }
                                                            if (objUpdateJobData.Parking.length() > 0 && !objUpdateJobData.Parking.trim().equals(
                                                                    fojlist.get(f).getParking().trim())) {
                                                                list.add(" Parking: " + objUpdateJobData.Parking);
                                                            }
                                                            if (objUpdateJobData.AgentFees.length() > 0 && !objUpdateJobData.AgentFees.trim().equals(
                                                                    fojlist.get(f).getAgentfees().trim())) {
                                                                list.add("AgentFees:" + objUpdateJobData.AgentFees);
                                                            }
                                                        }

                                                        // The follow-on row is rewritten on any id match,
                                                        // even when no field differed.
                                                        new DatabaseHandler(getBaseContext())
                                                                .UPDATE_FOJ_TABLE(objUpdateJobData.JobId,
                                                                        objUpdateJobData.Pickup.trim(),
                                                                        objUpdateJobData.Destination.trim(),
                                                                        objUpdateJobData.PickupDateTime.trim(),
                                                                        objUpdateJobData.Cust.trim(),
                                                                        objUpdateJobData.Mob.trim(),
                                                                        objUpdateJobData.Fare.trim(),
                                                                        objUpdateJobData.Vehicle.trim(),
                                                                        objUpdateJobData.Account.trim(),
                                                                        objUpdateJobData.Journey.trim(),
                                                                        objUpdateJobData.Payment.trim(),
                                                                        objUpdateJobData.Special,
                                                                        objUpdateJobData.Via.trim(),
                                                                        objUpdateJobData.Passengers,
                                                                        objUpdateJobData.Lug, "",
                                                                        objUpdateJobData.DriverFares,
                                                                        objUpdateJobData.Waiting,
                                                                        objUpdateJobData.Parking,
                                                                        objUpdateJobData.AgentFees,
                                                                        objUpdateJobData.ShowSummary,
                                                                        objUpdateJobData.CompanyId,
                                                                        objUpdateJobData.SubCompanyId,
                                                                        objUpdateJobData.QuotedPrice,
                                                                        objUpdateJobData.pickupCoordinates,
                                                                        objUpdateJobData.destinationCoordinates);
                                                        isFojJob = true;
                                                        break;
                                                    }
                                                }
                                                Log.i("log", String.valueOf(list));
                                                // A non-empty change list opens DailogActivity with
                                                // the lines under the key update.
                                                if (list != null && list.size() > 0) {
                                                    try {
                                                        String[] arg = list
                                                                .toArray(new String[list
                                                                        .size()]);
                                                        Log.i("log", String.valueOf(arg));
                                                        Bundle bundle = new Bundle();
                                                        bundle.putStringArray(
                                                                "update", arg);
                                                        Intent update = new Intent(
                                                                getBaseContext(),
                                                                DailogActivity.class);
                                                        update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        update.putExtras(bundle);
                                                        startActivity(update);
                                                    } catch (Exception ex) {
                                                        Log.d("error", ex.getMessage());
                                                    }
                                                }

                                                // Future jobs are searched only when no follow-on
                                                // job matched, so list is still null at this point.
                                                if (!isFojJob) {
                                                    List<FututreJObModel> futurelist = new DatabaseHandler(SignalRService.this)
                                                            .getFUTUREJOBS("list");
                                                    boolean updateid = false;
                                                    int p = 0;
                                                    for (p = 0; p < futurelist
                                                            .size(); p++) {
                                                        if (objUpdateJobData.JobId.equals(futurelist
                                                                .get(p).getJob_Id())) {
                                                            list = new ArrayList<String>();
                                                            // The same trimmed, case-sensitive tests as for
                                                            // follow-on jobs; updateid records whether any line
                                                            // was added.
                                                            if (!objUpdateJobData.Destination.trim().equals(
                                                                    futurelist.get(p).getDest().trim())) {
                                                                list.add("Destination : "
                                                                        + objUpdateJobData.Destination);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Pickup.trim().equals(
                                                                    futurelist.get(p).getPikup().trim())) {
                                                                list.add("Pickup : " + objUpdateJobData.Pickup);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.PickupDateTime.trim().equals(
                                                                    futurelist.get(p).getPickupdate().trim())) {
                                                                list.add("PickupDateTime : "
                                                                        + objUpdateJobData.PickupDateTime);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Cust.trim().equals(
                                                                    futurelist.get(p).getCust().trim())) {
                                                                list.add("Cust : " + objUpdateJobData.Cust);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Mob.trim().equals(
                                                                    futurelist.get(p).getMob().trim())) {
                                                                list.add("Mob : " + objUpdateJobData.Mob);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Special.trim().equals(
                                                                    futurelist.get(p).getSpecial().trim())) {
                                                                list.add("Special : " + objUpdateJobData.Special);
                                                                updateid = true;
                                                            }

                                                            if (!objUpdateJobData.Fare.trim().equals(
                                                                    futurelist.get(p).getFare().trim())) {
                                                                list.add("Fare : " + objUpdateJobData.Fare);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Vehicle.trim().equals(
                                                                    futurelist.get(p).getVehicle().trim())) {
                                                                list.add("Vehicle : " + objUpdateJobData.Vehicle);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Account.trim().equals(
                                                                    futurelist.get(p).getAccount().trim())) {
                                                                if (new SharedPreferencesObj(SignalRService.this).GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) {
                                                                    list.add(" Account Type Has Changed!");
                                                                } else {
                                                                    list.add(" Account: " + objUpdateJobData.Account);
                                                                }
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Journey.trim().equals(
                                                                    futurelist.get(p).getJourney().trim())) {
                                                                list.add("Journey : "
                                                                        + objUpdateJobData.Journey);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Payment.trim().equals(
                                                                    futurelist.get(p).getPayment().trim())) {
                                                                list.add("Payment : "
                                                                        + objUpdateJobData.Payment);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Via.trim().equals(
                                                                    futurelist.get(p).getVia().trim())) {
                                                                list.add("Via : " + objUpdateJobData.Via);
                                                                updateid = true;
                                                            }

                                                            if (!objUpdateJobData.Passengers.trim().equals(
                                                                    futurelist.get(p).getPassengers().trim())) {
                                                                list.add("Passengers : "
                                                                        + objUpdateJobData.Passengers);
                                                                updateid = true;
                                                            }
                                                            if (!objUpdateJobData.Lug.trim().equals(
                                                                    futurelist.get(p).getLug().trim())) {
                                                                list.add("Lug : " + objUpdateJobData.Lug);
                                                                updateid = true;
                                                            }

                                                            if (objUpdateJobData.ShowSummary.equals("1")) {
                                                                if (objUpdateJobData.DriverFares.length() > 0 && !objUpdateJobData.DriverFares.trim().equals(
                                                                        futurelist.get(p).getDriverFares().trim())) {
                                                                    list.add("DriverFares : "
                                                                            + objUpdateJobData.DriverFares);
                                                                    updateid = true;
                                                                }
                                                                if (objUpdateJobData.Waiting.length() > 0 && !objUpdateJobData.Waiting.trim().equals(
                                                                        futurelist.get(p).getWaiting().trim())) {
                                                                    list.add("Waiting : "
                                                                            + objUpdateJobData.Waiting);
                                                                    updateid = true;
                                                                }
                                                                if (objUpdateJobData.Parking.length() > 0 && !objUpdateJobData.Parking.trim().equals(
                                                                        futurelist.get(p).getParking().trim())) {
                                                                    list.add("Parking : "
                                                                            + objUpdateJobData.Parking);
                                                                    updateid = true;
                                                                }
                                                                if (objUpdateJobData.AgentFees.length() > 0 && !objUpdateJobData.AgentFees.trim().equals(
                                                                        futurelist.get(p).getAgentfees()
                                                                                .trim())) {
                                                                    list.add("AgentFees:" + objUpdateJobData.AgentFees);
                                                                    updateid = true;
                                                                }
                                                            }


                                                            // The future row is rewritten only when something
                                                            // differed, unlike in the follow-on path.
                                                            if (updateid) {

                                                                final String Upickup = objUpdateJobData.Pickup.trim();
                                                                final String Udest = objUpdateJobData.Destination.trim();
                                                                final String UPickupdate = objUpdateJobData.PickupDateTime.trim();
                                                                final String UCust = objUpdateJobData.Cust.trim();
                                                                final String UMob = objUpdateJobData.Mob.trim();
                                                                final String UFare = objUpdateJobData.Fare.trim();
                                                                final String UVehicle = objUpdateJobData.Vehicle.trim();
                                                                final String UAccount = objUpdateJobData.Account.trim();
                                                                final String Upayment = objUpdateJobData.Payment.trim();

                                                                final String UPassengers = objUpdateJobData.Passengers;
                                                                final String ULug = objUpdateJobData.Lug;
                                                                final String udriverfares = objUpdateJobData.DriverFares;
                                                                final String uwaiting = objUpdateJobData.Waiting;
                                                                final String uparking = objUpdateJobData.Parking;
                                                                final String uagentfess = objUpdateJobData.AgentFees;
                                                                final String uspecial = objUpdateJobData.Special;

                                                                final String ujourney = objUpdateJobData.Journey.trim();
                                                                final String uvia = objUpdateJobData.Via.trim();

                                                                new DatabaseHandler(getBaseContext()).Update_TABLE_FUTURE_JOBS(objUpdateJobData.JobId, Upickup, Udest,
                                                                        UPickupdate, UCust, UMob,
                                                                        UFare, UVehicle,
                                                                        UAccount, ujourney, Upayment, uspecial,
                                                                        uvia, UPassengers, ULug, "", udriverfares,
                                                                        uwaiting, uparking, uagentfess, objUpdateJobData.ShowSummary, objUpdateJobData.pickupCoordinates, objUpdateJobData.destinationCoordinates);
                                                            }

                                                            // Stops at the first future job with this id.
                                                            break;
                                                        }
                                                    }
                                                    Log.i("log", String.valueOf(list));
                                                    // Future-job changes go to DailogFutureactivity
                                                    // under the key updatefoj.
                                                    if (list != null && list.size() > 0) {
                                                        try {
                                                            String[] arg = list
                                                                    .toArray(new String[list
                                                                            .size()]);
                                                            Log.i("log", String.valueOf(arg));
                                                            Bundle bundle = new Bundle();
                                                            bundle.putStringArray(
                                                                    "updatefoj", arg);
                                                            // create and show the dialog
                                                            Intent update = new Intent(
                                                                    getBaseContext(),
                                                                    DailogFutureactivity.class);
                                                            update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            update.putExtras(bundle);
                                                            startActivity(update);
                                                        } catch (Exception ex) {
                                                            String message = ex.getMessage();
                                                            Log.d("error future update :", message);
                                                        }
                                                    }

                                                }
                                            } catch (Exception e) {
                                                String message = e.getMessage();
                                                Log.d("Error :", message);
                                            }
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            Message msg = new Message();
            msg.what = 111333;
            handle.sendMessage(msg);
            stopSelf();
        }
    }
}
