/*
 * Runs as an Android service that holds a SignalR hub connection and passes server results to
 * screens through single-method callback interfaces, most of which receive the raw result string.
 * Clients bind through LocalBinder, get the live service object and set the listener fields they
 * need. Work reaches the main thread as numbered Handler messages: meter readings are parsed with
 * Gson and saved to default SharedPreferences, logout and shift-end messages notify the screens by
 * broadcast, cancel the restart alarm, stop the service and reopen StartActivity, and the other
 * codes show toasts, server messages or a popup. ThreesecTask polls for server messages and drives
 * the fare meter while the current job has status 7 or 8.
 */
package com.tordato.cabtreasure;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;

import org.json.JSONArray;
import android.app.Notification;
import androidx.core.app.NotificationCompat;
import com.github.signalr4j.client.Action;
import com.github.signalr4j.client.ConnectionState;
import com.github.signalr4j.client.ErrorCallback;
import org.json.JSONObject;
import android.content.ComponentName;
import android.os.Bundle;
import com.tordato.cabtreasure.Models.BookingInfo;
import com.tordato.cabtreasure.Models.SignalRnfo;
import com.tordato.cabtreasure.home.ActivityHome;
import com.google.gson.JsonElement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import com.github.signalr4j.client.LogLevel;
import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.MessageReceivedHandler;
import com.github.signalr4j.client.Platform;
import com.github.signalr4j.client.SignalRFuture;
import com.github.signalr4j.client.StateChangedCallback;
import com.github.signalr4j.client.http.android.AndroidPlatformComponent;
import com.github.signalr4j.client.hubs.SubscriptionHandler2;
import com.github.signalr4j.client.transport.LongPollingTransport;
import org.json.JSONException;
import com.tordato.cabtreasure.admin.AdminSettings;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Implements SetLatLngFirst so that ThreesecTask can register this service itself as the
 * first-location callback on NotificationDetail.not_detail.
 */
public class SignalRService extends Service implements SetLatLngFirst {

    /**
     * Each listener interface here carries one server result as an unparsed string, so parsing is
     * left to the implementer; the service keeps a single reference per listener type, and setting
     * a new one replaces the old.
     */
    public interface requestRingBackListener {
        public void getRingBack(String result);
    }

    public interface BidingListListener {
        public void getAllBid(String result);
    }

    public interface DriverBidingListener {
        public void getDriverBid(String result);
    }

    public interface driverFlagdownListner {
        public void getDriverFlagDownListner(String result);
    }

    public interface driverManualFaresListner {
        public void getManualFares(String result);
    }

    public interface driverRecoverListner {
        public void getDriverRecoverListner(String result);
    }

    public interface payLaterListner {
        public void getpayLater(String result);
    }

    public interface getPreJobListner {
        public void getPreJobs(String result);
    }

    public interface getExtraFaresListner {
        public void getExtraFares(String result);
    }

    public interface getVehiclesListner {
        public void getVehicles(String result);
    }

    /**
     * Takes no argument: it only signals that the future job list should be reloaded, with no data
     * attached.
     */
    public interface FutureJobListRefreshListenre {
        public void refreshFutureJobList();
    }

    public interface getViaListner {
        public void getVia(String result);
    }

    public interface getDriversListner {
        public void getDrivers(String result);
    }

    public interface driverSettingListner {
        public void getDriverSettings(String result);
    }

    public interface driverJobNotAcceptedListner {
        public void getDriverJobNotAcceptedListner(String result);
    }

    public interface driverPreJobStartListner {
        public void getDriverPreJobStartListner(String result);
    }

    public interface driverPreJobRejectListner {
        public void getDriverPreJobRejectStatus(String result);
    }

    public interface driverPreJobAcceptListner {
        public void getDriverPreJobAcceptStatus(String result);
    }

    public interface driverFOJStartListner {
        public void getDriverFOJStartListner(String result);
    }

    public interface driverFOJRejectListner {
        public void getDriverFojRejectStatus(String result);
    }

    public interface driverFOJAcceptListner {
        public void getDriverFojAcceptStatus(String result);
    }

    public interface driverClearJobListner {
        public void getdriverClearJobListner(String result);
    }

    public interface driverSTCListner {
        public void getdriverSTCListner(String result);
    }

    public interface driverPOBListner {
        public void getdriverPOBListner(String result);
    }

    public interface driverArriveListner {
        public void getdriverArriveListner(String result);
    }

    public interface driverAcceptJobListner {
        public void getdriverAcceptJobListner(String result);
    }

    public interface rejectJobAuthFromPDA {
        public void getrejectJobListner(String result);
    }

    public interface noPickupAuthFromPDA {
        public void getNoPickupAuthListner(String result);
    }

    public interface noPickupFromPDA {
        public void getNoPickupListner(String result);
    }

    public interface recoverJobFromPDA {
        public void getRecoverJobListner(String result);
    }

    public interface driverPanicStatus {
        public void getDriverPanicStatus(String result);
    }

    public interface driverZoneListner {
        public void getDriverZone(String result);
    }

    public interface judoPaymentUrlListener {
        public void getJudoPaymentUrl(String result);
    }

    public interface driverBreakListner {
        public void getDriverBreakStatus(String result);
    }

    public interface addStopListner {
        public void addStops(String result);
    }

    public interface driverPlots {
        public void getDriverPlots(String result);
    }

    public interface driverJobRejection {
        public void getDriverJobRejection(String result);
    }

    public interface driverOfficeBase {
        public void getDriverOfficeBase(String result);
    }

    public interface driverSendMsgListner {
        public void getDriverSendMsgLogout(String result);
    }

    public interface driverNavigationListner {
        public void getDriverNavigation(String result);
    }

    public interface driverSelectedPlotListner {
        public void getDriverSelectedPlot(String result);
    }

    public interface driverChangePlotListner {
        public void getDriverChangePlot(String result);
    }

    public interface driverChangeDestinationListner {
        public void getDriverChangeDestination(String result);
    }

    public interface driverLogoutListner {
        public void getDriverLogout(String result);
    }

    public interface driverLogoutAuthListner {
        public void getDriverAuthLogout(String result);
    }

    public interface GetPlotDetailsListner {
        public void getPlotDetails(String result);
    }

    public interface driverLoginListner {
        public void getDriverLogin(String result);
    }

    /**
     * Unlike the other listeners, this one receives data already parsed into a list of key/value
     * maps plus a list of strings.
     */
    public interface driverListListner {
        public void getDriverList(ArrayList<HashMap<String, String>> list, ArrayList<String> values);
    }

    public interface getMakeSignatureListner {
        public void getMakeSignature(String result);
    }

    public interface getAccountChargesListner {
        public void getAccountCharges(String result);
    }

    public boolean isAdmin = false;
    /**
     * Clients cast the IBinder they receive to LocalBinder and call getService, so all later calls
     * go straight to this same service object rather than through any IPC layer.
     */
    private final IBinder mBinder = new SignalRService.LocalBinder();
    /**
     * Intent action names shared with receivers elsewhere; changing any of these strings silently
     * breaks every receiver that filters on the old value.
     */
    public static final String HUBCONNETED = "SignalRHubConnected";
    public static final String ServiceCONNETED = "SignalRServiceConnected";
    public static final String POBACTION = "pobActions4";
    public static final String STCACTION = "stcActions4";
    public static final String ARRIVEACTION = "arriveActions4";
    public static final String ACCEPTACTION = "acceptActions4";
    public static final String CLEARACTION = "clearActions4";
    /**
     * Refers to the service itself so inner handlers and runnables have a Context to use; Context
     * calls through it work only after Android has attached the service, which happens before
     * onCreate.
     */
    private Context context = this;
    private DriverBidingListener driverBidingListener = null;
    private String onBreakTime = "";
    private String acknowledge = "";
    private DatabaseHandler db = new DatabaseHandler(this);
    private double prev_lat = 0.0;
    private Boolean isshift = false;
    private Boolean logout = false;
    /**
     * Cleared to null by the message-2 logout branch together with the menustatus preference
     * write.
     */
    private Date OnbreakDateTime = null;
    private int driverId = 0;
    private int defaultBreak = 0;

    /**
     * These settings fields have no initializer and start as null, so compare them as
     * "value".equals(field) or check for null first.
     */
    String DriverPass;
    String EnableVoiceMeter;
    String OptionalFaremeter;
    String DisableNoPickup;
    String enbiding;
    String driverName;
    String FareType;
    String DisableBase;
    String isDriverConnect;
    String Disableplots;
    String DisplaySpecReq;
    String DisableOnBreak;
    String enableJ15J30jobs;
    String enableMeterWaitingCharges ;
    String enableRecoverJob ;
    String DisableFOJButton;
    String DisableRejectJob ;
    String DisableSTC ;
    String DisableFareOnAccJob ;
    String OnAccountJob;
    String ShowExtraCharges;
    String ignorepob ;
    String disablepanic;
    String callcustomer;
    String fontsize;
    String hascompany;
    String tfonexcharges;
    String DisableDriverRank;
    String ShiftOverLogout;
    String DisableJobAlarm;
    String logoutrejects;
    String iscourierjob;
    String showDestAfterPob;
    String DisableJobAuth;
    String DisableChangeDestination;
    String Nv_Setting;
    String auto;
    String LOGOUT_AUTHORIZATION;
    String drvConHost;
    String flagdown;
    String isbid;
    String isjob;
    String ismsg;
    String isnavi;
    String isplots;
    String issound;
    String jobtime;
    String manualfare;
    private Object agentfees;

    private MediaPlayer mplay = null;
    private SharedPreferencesObj spobj = null;
    /**
     * Null until assigned; ThreesecTask is a plain Runnable and does nothing unless it is posted
     * through a handler like this one.
     */
    private Handler threesecHandler = null;
    public String[] updateArr = null;
    /**
     * Read by ThreesecTask: once true, the server-message poll is skipped, but the
     * location-callback and fare-meter steps in the same runnable still execute.
     */
    private boolean isDestroyed = false;
    private judoPaymentUrlListener JudoPaymentUrlListener;
    private addStopListner AddStopListner;
    private MakePaymentListner makePaymentListner;
    meterTypeListener MeterTypeListener = null;
    requestRingBackListener RingBackListener = null;

    private MeterExtraChargesListner meterExtraChargesListner;
    public interface MeterExtraChargesListner {
        public void getMeterExtraChargesListner(String result);
    }

    public interface meterTypeListener
    {
        public void getMeterType(String result);
    }

    public interface MakePaymentListner
    {
        public void getMakePayment(String result);
    }

    List<String> listmessang;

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
    noPickupFromPDA NoPickupFromPDA =null;
    noPickupAuthFromPDA NoPickupAuthFromPDA = null;
    recoverJobFromPDA RecoverJobFromPDA=null;
    driverPlots DriverPlotListner=null;
    driverFOJAcceptListner DriverFOJAcceptListner=null;
    driverFOJRejectListner DriverFOJRejectListner=null;
    driverFOJStartListner DriverFOJStartListner=null;
    driverPreJobAcceptListner DriverPreJobAcceptListner=null;
    driverPreJobRejectListner DriverPreJobRejectListner=null;
    driverPreJobStartListner DriverPreJobStartListner=null;
    driverRecoverListner DriverRecoverListener = null;
    driverFlagdownListner DriverFlagDownListener = null;
    driverSettingListner DriverSettingListner = null;
    BidingListListener bidingListListener=null;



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
    private FutureJobListRefreshListenre futureJobListRefreshListenre =null;
    private getAccountChargesListner GetAccountChargesListner = null;
    private getMakeSignatureListner GetMakeSignatureListner = null;
    private GetPlotDetailsListner getPlotDetailsListner = null;

    private Date currentTime;
    private Date prevTime;
    private Date shiftprevTime;
    private long diffMinutes;
    String mob;
    /**
     * Fixed sequence of nineteen latitude/longitude pairs, built once per service instance in
     * field-initializer order.
     */
    LatLng[] latLngs = {
            new LatLng(24.865371880207434,67.07888447033679),
            new LatLng(24.865760450572296,67.08003915630131),
            new LatLng(24.86591496877518,67.08002627597972),
            new LatLng(24.865695526899064,67.07924630090858),
            new LatLng(24.865366335870572,67.0784194215687),
            new LatLng(24.865098849265486,67.0776838120431),
            new LatLng(24.864692424330276,67.07661474526054),
            new LatLng(24.86446648785175,67.07613817336149),
            new LatLng(24.864033327355234,67.07531167895173),
            new LatLng(24.8635018139971,67.07426180460052),
            new LatLng(24.86311379853143, 67.07325702271544),
            new LatLng(24.862940373354885, 67.07332158026111),
            new LatLng(24.863145956818833, 67.0739431049185),
            new LatLng(24.863428489964242,67.07453424956805),
            new LatLng(24.863881001050178,67.07540008023526),
            new LatLng(24.86431743149242,67.07630515177227),
            new LatLng(24.864565507060355,67.07681401720114),
            new LatLng(24.865090456900987,67.07814815961761),
            new LatLng(24.865441894942258,67.07910259869413)
    };

    // Answers "isServiceActive" pings while the hub connection exists
    private final BroadcastReceiver checkService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each part of the check is made before the next, so a null intent or null action
            // never reaches equals; a non-null mHubConnection means only that the object exists,
            // not that it is currently connected.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("isServiceActive") && mHubConnection != null) {
                // The reply carries no extras, so the pinging side learns only that the service
                // answered.
                sendBroadcast(new Intent("serviceResponse"));
            }
        }
    };

    /**
     * Counts forced waiting overrides in the meter branch (message 933); it is reset only when it
     * reaches 2, so while forceStopWaiting is "0" it keeps its value.
     */
    private int count = 0;
    /**
     * Hands out the running instance itself, so callers share every field with the service,
     * including the listener slots.
     */
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }
    private WindowManager windowManager2;
    private View view;
    String driverNo;
    String vehicleno;
    String driverID;
    private GPSTracker tracker;
    public long lastseconds = 0;
    private boolean isHubStarting = false;
    private int ConnectingCounter = 0;
    int connecting_counter = 0;
    Date d1 = new Date();
    public long lastTime = 0L;
    String requestIsWaiting = "0";
    String FinalMeterString = "";
    int locationRequestCounter = 0;
    int countTemp = 0;
    double statuslatlong;
    String drvConUser;
    String drvConPass;
    String serverIP;
    String deviceid;
    String faremeter;
    String hidemessage;
    String hideadd;
    String GPSInterval;
    JSONArray jsonArray;
    double lat1,lat2;
    double lng1 = 0.0,lng2 = 0.0;
    String drvConPort;
    String driverVehicle;
    private Handler mHandler;
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;
    private SharedPreferences sp;
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the service; Android creates services on the main thread, so every branch below runs
     * there and may show toasts and start activities.
     */
    private Handler handle = new Handler() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 only clears the logout flag; codes are checked in three separate if chains,
            // but each message has one what value and so takes at most one branch.
            if (msg.what == 1) {

                try {

                    logout = false;

                } catch (Exception e) {

                }
            }
            if (msg.what == 933) {

                try {
                    String OFmeter = (String) msg.obj;

                    // split("=")[1] keeps only the text between the first and second equals sign;
                    // for "meter={...}" it yields "{...}", so a payload containing '=' would be
                    // cut at that point.
                    if (OFmeter.startsWith("meter=") == true) {
                        String finalMeter = OFmeter.split("=")[1];
                        JobMeter meter = new Gson().fromJson(finalMeter, JobMeter.class);
                        // Loaded lazily because the handler can receive a message before sp has
                        // been set anywhere else.
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(context);
                        }

                        // "forceStopWaiting" overrides the waiting state reported by the meter
                        if (sp.getString("forceStopWaiting", "0").equals("1")) {
                            meter.IsWaiting = "0";
                            // Each message that is overridden counts once; for example, with the
                            // flag at "1" the first reading is forced to not waiting with count 1,
                            // the second is forced again and brings count to 2, and from the third
                            // reading on the meter's own IsWaiting is used.
                            count++;
                        } else if (sp.getString("forceStopWaiting", "0").equals("2")) {
                            meter.IsWaiting = "1";
                            count++;
                        }
                        if (count == 2) {
                            count = 0;
                            // Resetting the flag through commit is synchronous, so the next meter
                            // message already sees "0".
                            sp.edit().putString("forceStopWaiting", "0").commit();
                        }
                        // A manual fare saved under the key jobId + "_FareMeterManual" takes
                        // precedence when it is above zero; for example, 12.5 stored gives 12.5,
                        // while 0 falls back to meter.Fares. If objCurrentJob is null, this throws
                        // into the empty catch and nothing is saved for that reading.
                        float fares=  spobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") > 0 ? spobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") :  meter.Fares;
                        // Writes to the same default preferences file as sp, so screens reading
                        // "fares", "waitingtimecharge", "WaitingSpeed" and "isFareMeterWaiting"
                        // see this reading as soon as commit returns.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putFloat("fares",fares).
                                putFloat("waitingtimecharge", meter.WaitingCharges).putFloat("WaitingSpeed", meter.WaitingSpeed).
                                putString("isFareMeterWaiting", meter.IsWaiting).commit();

                    }

                } catch (Exception e) {

                }
            } else if (msg.what == 2) {

                try {

                    logout = false;
                    // Unlike the other branches, sp is not loaded lazily here; if it is still null
                    // the exception lands in the empty catch and none of the logout steps below
                    // take place.
                    SharedPreferences.Editor editor = sp.edit();

                    editor.putString("menustatus","3");
                    editor.commit();
                    OnbreakDateTime = null;

                    // Each screen listens for its own action, so one broadcast per screen is
                    // needed for all of them to react to the logout.
                    sendBroadcast(new Intent("com.tordato.cabtreasure.JobSchema"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.ActivityMenu"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.Plots"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.WriteMsg"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.MsgActivity"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.ActivityHome"));
                    // The PendingIntent is rebuilt with the same component and request code 0;
                    // cancel only affects an alarm that was registered with an equal intent and
                    // that same request code.
                    AlarmManager alarmev = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Intent startInt = new Intent(getApplicationContext(), SignalRService.class);
                    PendingIntent pendingIntentev = PendingIntent.getService(getApplicationContext(), 0, startInt, PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmev.cancel(pendingIntentev);
                    // stopSelf only asks for the service to stop, so the activity launch after it
                    // still runs in this call.
                    stopSelf();
                    // The isLoggedOut extra set to "1" tells StartActivity that it was opened by a
                    // logout rather than a normal launch; CLEAR_TOP removes activities above an
                    // existing StartActivity.
                    Intent startAc = new Intent(getApplicationContext(), StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("isLoggedOut","1");
                    startActivity(startAc);

                } catch (Exception e) {

                }
            } else if (msg.what == 92) {

                try {
                    // Code 92 handles a shift ending: it marks the shift flag and then runs the
                    // same broadcast, alarm-cancel and stop sequence as code 2.
                    isshift = true;
                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    }
                    SharedPreferences.Editor edit = sp.edit();
                    String jobShifts = sp.getString("JobShifts","") ;
                    // The replace is plain text and affects every occurrence; for example,
                    // "[{\"on\":true,\"x\":true}]" becomes "[{\"on\":false,\"x\":false}]",
                    // including "true" inside any other value in the string.
                    edit.putString("JobShifts", jobShifts.replace("true","false"));
                    edit.commit();
                    sendBroadcast(new Intent("com.tordato.cabtreasure.JobSchema"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.ActivityMenu"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.Plots"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.WriteMsg"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.MsgActivity"));
                    sendBroadcast(new Intent("com.tordato.cabtreasure.ActivityHome"));
                    AlarmManager alarmev = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Intent  startInt = new Intent(getApplicationContext(), SignalRService.class);
                    PendingIntent  pendingIntentev = PendingIntent.getService(getApplicationContext(), 0, startInt, PendingIntent.FLAG_CANCEL_CURRENT);
                    alarmev.cancel(pendingIntentev);
                    stopSelf();
                    // FLAG_ACTIVITY_NEW_TASK is included because the activity is started from a
                    // service context and not from an activity.
                    Intent  startAc = new Intent(getApplicationContext(), StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isLoggedOut","1");
                    startActivity(startAc);
                } catch (Exception ex) {
                    Log.d("Error92","Error92");
                    ex.printStackTrace();
                }
            }
            // Second chain for codes that only give feedback to the user: 34 shows a toast, 93
            // shows a server message, 111000 and 111999 report connection progress, and 94 opens a
            // popup.
            if (msg.what == 34) {
                Toast.makeText(context, "You are Un-Paniced by controller! ", Toast.LENGTH_LONG).show();

            } else if (msg.what == 93) {
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                        // msg.obj must not be null here; a null throws into the catch below and
                        // the message is only logged.
                        ShowServerMessage(msg.obj.toString());
                    }
                }
                catch (Exception ex)
                {
                    Log.d("Error93","Error93");
                    ex.printStackTrace();
                }
            }
            else if(msg.what ==111000)
            {
                Toast.makeText(SignalRService.this,"Please wait connecting to server",Toast.LENGTH_SHORT).show();
            }
            else if(msg.what ==111999)
            {
                Toast.makeText(SignalRService.this,"Server Connected!",Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == 94) {
                try {
                    // The second check already covers the null case, so the popup appears when
                    // there is no current job or when the current job has status 8.
                    if (CommonObjects.objCurrentJob == null || (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getStatus() == 8)) {
                        showCustomPopupMenu();
                    }
                }
                catch (Exception ex)
                {
                    Log.d("Error93",ex.getMessage());
                }
            }

        }
    };


    private boolean isSignalRCalled = false;
    boolean isStartLocationUpdates =false;
    /**
     * Each run does up to three things in order: it registers the first-location callback, polls
     * server messages, and then either updates the fare meter or clears the meter text.
     */
    private Runnable ThreesecTask = new Runnable() {


        @Override
        public void run() {
            try {
                PreferenceManager.getDefaultSharedPreferences(SignalRService.this).getBoolean("keyAutoLoginRequest", false);
                // Loaded lazily because the runnable can execute before any other code has set sp.
                if (sp == null) {
                    sp = PreferenceManager.getDefaultSharedPreferences(context);
                }

                // Registration happens only once per NotificationDetail instance, guarded by
                // IsLatLngRegistered, and PrevMile is reset to 0 at the same moment so mileage is
                // counted from this first fix.
                if(CommonObjects.objCurrentJob != null && (CommonObjects.objCurrentJob.getStatus()==7 || CommonObjects.objCurrentJob.getStatus()==8) && NotificationDetail.not_detail!=null) {
                     if(NotificationDetail.not_detail!=null && !NotificationDetail.not_detail.IsLatLngRegistered())
                     {
                         NotificationDetail.not_detail.setOnLatLngFirst(SignalRService.this);
                         CommonObjects.objCurrentJob.setPrevMile(0);

                     }

                }

                if (isDestroyed == false) {
                    // Skipped once isDestroyed is set, so no new server-message request starts
                    // after teardown while the rest of the runnable still executes.
                    GetServerMess();
                }

                // Repeating the check after GetServerMess means a job that reaches status 7 or 8
                // during that call gets its callback registered in this same run rather than the
                // next one.
                if(CommonObjects.objCurrentJob != null && (CommonObjects.objCurrentJob.getStatus()==7 || CommonObjects.objCurrentJob.getStatus()==8) && NotificationDetail.not_detail!=null) {
                    if(NotificationDetail.not_detail!=null && !NotificationDetail.not_detail.IsLatLngRegistered())
                    {
                        NotificationDetail.not_detail.setOnLatLngFirst(SignalRService.this);
                        CommonObjects.objCurrentJob.setPrevMile(0);
                    }
                }
                // All five conditions must hold: a current job, status 7 or 8, getFaresmiles equal
                // to "1", a NotificationDetail instance, and its meter enabled; false is passed as
                // the startFareMeter argument.
                if (CommonObjects.objCurrentJob != null && (CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8) && CommonObjects.getFaresmiles().equals("1") && NotificationDetail.not_detail != null && NotificationDetail.not_detail.IsMeterEnabled()) {
                    startFareMeter(false);
                }
                else
                {
                    // Clearing the text whenever the meter is not running stops an old reading
                    // from being shown for a job that has ended or has no meter.
                    FinalMeterString = "";
                }
            }
            catch (Exception ex)
            {
                // One catch covers the whole run, so an exception at any step skips the steps
                // after it until the next run.
                ex.printStackTrace();
            }

        }
    };

    /**
     * Runnable and handler pairs that stay null until assigned; isBidAlertShowing records whether
     * the bid alert is currently on screen.
     */
    private Runnable activityendTask = null;
    private Handler activityendHandler = null;
    private Runnable BidAlertHideTask = null;
    private Handler BidAlertHideHandler = null;
    boolean isBidAlertShowing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound explicitly to the main Looper, so work posted through mHandler runs on the UI
        // thread no matter which thread posts it.
        mHandler = new Handler(Looper.getMainLooper());
        registerReceiver(checkService, new IntentFilter("isServiceActive"));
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

    /**
     * With show false, computes the fare and waiting charge and stores them. With show true, reads
     * only the base tariff entry, skips waiting logic and bands, stores the start rate as "fares",
     * then asks NotificationDetail.not_detail to redraw. Worked example with show false: Miles
     * 3.5, StartRate 3, StartRateValidMiles 1 leaves 2.5 chargeable miles. A 1-2 mile band at rate
     * 2 adds 2 (Miles 1.5). A 2-5 band at rate 1.5 adds 2.25 (Miles goes to -1.5). The total is
     * 7.25 before rounding.
     */
    public void FareMeterCalculation(JobMeter objMeter, boolean show) {
        try {
                // Works on a local copy, so objMeter.Miles is never changed by this method.
                float Miles = objMeter.Miles;

                // The tariff is parsed on every call from the preference key
                // "<job id>_METER_TERRIF_SETTINGS", so each job is charged by its own tariff.
                jsonArray = new JSONArray(sp.getString(CommonObjects.objCurrentJob.getJob_Id() + "_METER_TERRIF_SETTINGS", ""));
                int AutoStartWaiting = 0;
                float AutoStartWaitingBelowSpeed = 0, AutoStopWaitingOnSpeed = 0;
                // WaitingSecondsToDivide keeps 60 when the tariff omits that key, because the
                // inner catch at its read ignores the failure.
                int AutoStartWaitingBelowSpeedSeconds = 0, WaitingSecondsToDivide = 60;
                float WaitingRate = 0, FaresValue = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objJSONObject = jsonArray.getJSONObject(i);
                    // Element 0 is the base entry: start rate, miles covered by it, and the
                    // waiting settings. It is never treated as a distance band.
                    if (i == 0) {
                        // meter start
                        FaresValue = (float) objJSONObject.getDouble("StartRate");
                        // Subtracts the miles already paid by the start rate. If the trip is
                        // shorter, Miles goes negative and no band adds anything.
                        Miles = (float) (Miles - objJSONObject.getDouble("StartRateValidMiles"));

                        AutoStartWaiting = objJSONObject.getInt("AutoStartWaiting");
                        AutoStartWaitingBelowSpeed = (float) objJSONObject.getDouble("AutoStartWaitingBelowSpeed");
                        AutoStartWaitingBelowSpeedSeconds = objJSONObject.getInt("AutoStartWaitingBelowSpeedSeconds");
                        AutoStopWaitingOnSpeed = (float) objJSONObject.getDouble("AutoStopWaitingOnSpeed");
                        WaitingRate = (float) objJSONObject.getDouble("DrvWaitingChargesPerMin");
                        try {
                            WaitingSecondsToDivide = objJSONObject.getInt("WaitingSecondsToDivide");
                        } catch (Exception err) {

                        }
                        continue;
                    }

                    // When show is true the loop breaks at the first band, so only the base entry
                    // is ever read.
                    if (!show) {
                        float FromMile = (float) objJSONObject.getDouble("FromMile");
                        float TillMile = (float) objJSONObject.getDouble("TillMile");
                        float Rate = (float) objJSONObject.getDouble("Rate");

                        // This is the band's width in miles, not a price. The band's own FromMile
                        // only sets the width, and bands are consumed in array order.
                        float currentRate = TillMile - FromMile;

                        // Each band charges Rate times whichever is smaller, its width or the
                        // miles left. Both branches then subtract the full width, so once a band
                        // is not fully used, Miles is zero or below and later bands are skipped.
                        if (Miles > 0) {
                            if (Miles > currentRate) {
                                FaresValue = FaresValue + (Rate * currentRate);
                                Miles = Miles - currentRate;
                            } else {
                                FaresValue = FaresValue + (Rate * Miles);
                                Miles = Miles - currentRate;
                            }
                            try {
                                // Rounding is applied after every charged band, so each later band
                                // adds onto an already rounded total. With FullRoundFares "0" and
                                // RoundUpTo 0.5, the 7.25 from the example becomes 7.5. Any other
                                // value rounds to two decimals. A missing key skips rounding for
                                // that band.
                                if (objJSONObject.optString("FullRoundFares").equals("0")) {
                                    double roundUpTo = objJSONObject.getDouble("RoundUpTo");
                                    if (roundUpTo > 0) {
                                        FaresValue = (float) (Math.ceil((double) FaresValue / roundUpTo) * roundUpTo);
                                    }
                                } else {
                                    FaresValue = NotificationDetail.roundfloat(FaresValue, 2);
                                }
                            } catch (Exception err) {

                            }
                        }
                    } else {
                        break;
                    }
                }

                // waiting time calculation
                if (CommonObjects.getEnableMeterWaitingCharges().equals("1") && !show) {
                    // While waiting: if AutoStopWaitingOnSpeed is positive and the current speed
                    // exceeds it, waiting ends and WaitingSpeed drops to 0. Otherwise WaitingSpeed
                    // is the auto-start threshold when auto start is on, else 0.
                    if (objMeter.IsWaiting.equals("1")) {
                        if (AutoStopWaitingOnSpeed > 0) {
                            if (CommonObjects.speed > AutoStopWaitingOnSpeed) {
                                objMeter.IsWaiting = "0";
                                objMeter.WaitingSpeed = 0;
                            } else {
                                if (AutoStartWaiting == 1 && AutoStartWaitingBelowSpeed > 0) {
                                    objMeter.WaitingSpeed = AutoStartWaitingBelowSpeed;
                                } else {
                                    objMeter.WaitingSpeed = 0;
                                }
                            }
                        } else {
                            if (AutoStartWaiting == 1 && AutoStartWaitingBelowSpeed > 0) {
                                objMeter.WaitingSpeed = AutoStartWaitingBelowSpeed;
                            } else {
                                objMeter.WaitingSpeed = 0;
                            }
                        }
                        // Only whole divisor units are charged. For example, WaitingTime 150 with
                        // divisor 60 floors to 2, and at rate 0.3 that gives 0.6. When not
                        // waiting, WaitingCharges keeps its previous value, and that value is what
                        // gets stored.
                        double dblWaitingSeconds = Math.floor(objMeter.WaitingTime / WaitingSecondsToDivide);
                        objMeter.WaitingCharges = (float) (WaitingRate * dblWaitingSeconds);
                    } else {
                        // Auto start sets IsWaiting to "1" only when the threshold is positive,
                        // the speed is below it, and AutoStartWaitingBelowSpeedSeconds is greater
                        // than objMeter.SpeedSecs.
                        if (AutoStartWaiting == 1) {
                            objMeter.WaitingSpeed = AutoStartWaitingBelowSpeed;
                            if (AutoStartWaitingBelowSpeed > 0 && CommonObjects.speed < AutoStartWaitingBelowSpeed) {
                                if (AutoStartWaitingBelowSpeedSeconds > objMeter.SpeedSecs) {
                                    // start waiting
                                    objMeter.IsWaiting = "1";
                                }
                            }
                        }
                    }

                    // Lazily obtains preferences from the service itself.
                    if (sp == null)
                        sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // waiting time force started or stopped
                    if (sp.getString("forceStopWaiting", "0").equals("1")) {
                        objMeter.IsWaiting = "0";
                        count++;
                    } else if (sp.getString("forceStopWaiting", "0").equals("2")) {
                        objMeter.IsWaiting = "1";
                        count++;
                    }
                    // After the forced value has been applied on two calls, the flag is reset to
                    // "0" and count restarts. An unrelated value in the flag leaves count
                    // untouched.
                    if (count == 2) {
                        count = 0;
                        sp.edit().putString("forceStopWaiting", "0").commit();
                    }
                }

                // A manual stop ("1") makes the stored isFareMeterWaiting "0" but leaves
                // objMeter.IsWaiting as computed, so the meter object and the preference can
                // differ.
                String IsFareMeterManuallyStopped = sp.getString(CommonObjects.isFareMeterManuallyStopped, "");
                // Uses commit, so the four values are written synchronously before the method
                // continues. If any earlier step throws (bad JSON, missing key, null sp), the
                // outer catch skips this write completely and the previous stored values remain.
                sp.edit().putFloat("fares", FaresValue)
                        .putFloat("waitingtimecharge", objMeter.WaitingCharges)
                        .putFloat("WaitingSpeed", objMeter.WaitingSpeed)
                        .putString("isFareMeterWaiting", IsFareMeterManuallyStopped.equals("1") ? "0" : objMeter.IsWaiting).commit();
        } catch (Exception err) {

        }

        // This runs outside the try block, so the redraw happens even when the calculation failed.
        // It is skipped when no NotificationDetail instance is set.
        if (show) {
            if(NotificationDetail.not_detail!=null) {
                NotificationDetail.not_detail.showFaresOnMeter();
            }
        }
    }

    /**
     * The message parameter is not used. The hub method "requestAllDrivers" is invoked with no
     * arguments, and on failure the listener receives two nulls.
     */
    public void sendMessage(final String message) {
        mHubProxy.invoke("requestAllDrivers").done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    // A Void argument can only be null, so toString always throws here and the
                    // empty catch swallows it. A successful call therefore has no visible effect.
                    Log.e("", aVoid.toString());

                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverListListner != null)
                    DriverListListner.getDriverList(null, null);
            }
        });
    }

    /**
     * Sends the shift login message. On failure, the login listener receives null.
     */
    public void sendDriverLogin(final String message) {
        mHubProxy.invoke("requestShiftLogin", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverLoginListner != null)
                    DriverLoginListner.getDriverLogin(null);

            }
        });
    }

    /**
     * Sends a flag-down request. On failure, the flag-down listener receives null.
     */
    public void sendDriverFlagDown(final String message) {
        mHubProxy.invoke("requestFlagDown", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverFlagDownListener != null)
                    DriverFlagDownListener.getDriverFlagDownListner(null);

            }
        });
    }


    /**
     * Sends a destination change. On failure, the change-destination listener receives null.
     */
    public void sendDriverChangeDestination(final String message) {
        mHubProxy.invoke("requestChangeDestination", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverChangeDestinationListner != null)
                    DriverChangeDestinationListner.getDriverChangeDestination(null);

            }
        });
    }

    /**
     * Sends a plot change. On failure, the change-plot listener receives null.
     */
    public void sendDriverChangePlot(final String message) {
        mHubProxy.invoke("requestChangePlot", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverChangePlotListner != null)
                    DriverChangePlotListner.getDriverChangePlot(null);

            }
        });
    }


    /**
     * Invokes the hub method "requestSelectAsDirected". On failure, the selected-plot listener
     * receives null.
     */
    public void sendDriverSelectPlot(final String message) {
        mHubProxy.invoke("requestSelectAsDirected", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverSelectedPlotListner != null)
                    DriverSelectedPlotListner.getDriverSelectedPlot(null);

            }
        });
    }

    /**
     * Sends a navigation request. On failure, the navigation listener receives null.
     */
    public void sendDriverNavigation(final String message) {
        mHubProxy.invoke("requestNavigation", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverNavigationListner != null)
                    DriverNavigationListner.getDriverNavigation(null);

            }
        });
    }

    public void requestAccountCharges(final String message) {

        // Unlike most request methods here, the error path logs through String.valueOf and checks
        // for null, so an error without a message still reaches the listener as "notcalled".
        mHubProxy.invoke("requestAccountCharges", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", String.valueOf(error.getLocalizedMessage()));
                // The server's invoke-failure text for this hub method, matched after trimming,
                // maps to "ignore". Every other failure maps to "notcalled".
                if (error.getLocalizedMessage() != null && error.getLocalizedMessage().trim().contains("There was an error invoking Hub method 'DispatchHub.requestAccountCharges'")) {
                    if (GetAccountChargesListner != null)
                        GetAccountChargesListner.getAccountCharges("ignore");
                } else {
                    if (GetAccountChargesListner != null)
                        GetAccountChargesListner.getAccountCharges("notcalled");
                }


            }
        });
    }

    /**
     * Setting a new listener replaces any previous one. Passing null silences the callbacks.
     */
    public void setOnGetAccountChargesListner(getAccountChargesListner listner) {
        GetAccountChargesListner = listner;
    }


    /**
     * The success callback is empty, so this method reports nothing when the call completes.
     */
    public void requestDriverSettings(final String message) {
        mHubProxy.invoke("requestDriverSettings", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (DriverSettingListner != null)
                    DriverSettingListner.getDriverSettings(null);

            }
        });
    }


    /**
     * Invokes the hub method "requestPaymentSummary" and reports null to the extra-fares listener
     * on failure.
     */
    public void requestExtraFares(final String message) {
        mHubProxy.invoke("requestPaymentSummary", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetExtraFaresListner != null)
                    GetExtraFaresListner.getExtraFares(null);

            }
        });
    }

    /**
     * On failure, the pre-job listener receives the marker "notcalled" rather than null.
     */
    public void requestPreJobs(final String message) {
        mHubProxy.invoke("requestPreJobs", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetPreJobListner != null)
                    GetPreJobListner.getPreJobs("notcalled");

            }
        });
    }


    /**
     * On failure, the pay-later listener receives null.
     */
    public void requestPayLater(final String message) {
        mHubProxy.invoke("requestPayLater", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (PayLaterListner != null)
                    PayLaterListner.getpayLater(null);

            }
        });
    }

    /**
     * Invokes the hub method "requestExtraCharges". On failure, it passes "exceptionoccured" to
     * the meter extra-charges listener.
     */
    public void requestMeterExtraCharges(final String message) {
        mHubProxy.invoke("requestExtraCharges", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (meterExtraChargesListner != null)
                    meterExtraChargesListner.getMeterExtraChargesListner("exceptionoccured");

            }
        });
    }

    /**
     * On failure, the drivers listener receives null.
     */
    public void requestDrivers(final String message) {
        mHubProxy.invoke("requestDrivers", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetDriversListner != null)
                    GetDriversListner.getDrivers(null);

            }
        });
    }

    /**
     * Replaces any earlier signature listener.
     */
    public void setOnGetMakeSignatureListner(getMakeSignatureListner listner) {
        GetMakeSignatureListner = listner;
    }

    /**
     * The server's answer comes as the hub message "makeSignature". Failure reports "notcalled".
     */
    public void requestMakeSignature(final String message) {
        mHubProxy.invoke("requestMakeSignature", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetMakeSignatureListner != null)
                    GetMakeSignatureListner.getMakeSignature("notcalled");

            }
        });
    }

    /**
     * On failure, the vehicles listener receives null.
     */
    public void requestVehicles(final String message) {
        mHubProxy.invoke("requestVehicles", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                Log.e("", error.getLocalizedMessage().toString());
                if (GetVehiclesListner != null)
                    GetVehiclesListner.getVehicles(null);

            }
        });
    }

    /**
     * Sends the message through the generic "actionButton" hub method. For the three action names
     * "arriveActions4", "stcActions4" and "acceptActions4", success stores a true preference under
     * that same name and failure notifies the matching listener with "exceptionoccured". Other
     * action names produce no effect either way.
     */
    public void sendDriverStatus(final String message, final String action) {
        mHubProxy.invoke("actionButton", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    if (action.equals("arriveActions4")) {
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        }
                        sp.edit().putBoolean(action, true).commit();
                    } else if (action.equals("stcActions4")) {
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        }
                        sp.edit().putBoolean(action, true).commit();
                    } else if (action.equals("acceptActions4")) {
                        if (sp == null) {
                            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        }
                        sp.edit().putBoolean(action, true).commit();
                    }
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                if (action.equals("arriveActions4")) {
                    if (DriverArriveListner != null)
                        DriverArriveListner.getdriverArriveListner("exceptionoccured");
                } else if (action.equals("stcActions4")) {
                    if (DriverSTCListner != null)
                        DriverSTCListner.getdriverSTCListner("exceptionoccured");
                } else if (action.equals("acceptActions4")) {
                    if (DriverAcceptListner != null)
                        DriverAcceptListner.getdriverAcceptJobListner("exceptionoccured");
                }
            }
        });
    }


    /**
     * Tries the dedicated "requestArrive" hub method first. Success stores "arriveActions4" as
     * true.
     */
    public void sendDriverArriveStatus(final String message, final String message1) {
        mHubProxy.invoke("requestArrive", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    }
                    sp.edit().putBoolean("arriveActions4", true).commit();
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                // A null error notifies the arrive listener directly. A non-null error is only
                // logged unless its message matches exactly, so errors with any other message, or
                // with none, notify nobody.
                if(error!=null) {
                    Log.e("", String.valueOf(error.getLocalizedMessage()));
                    if(error.getLocalizedMessage()!=null) {
                        String exception = error.getLocalizedMessage();

                        // retry through the generic action button call
                        if (exception.equals("There was an error invoking Hub method 'DispatchHub.requestArrive'.")) {
                            // Retries through "actionButton" with the second message. The retry's
                            // success only logs and does not set "arriveActions4". The retry's
                            // failure notifies the arrive listener.
                            mHubProxy.invoke("actionButton", message1).done(new Action<Void>() {
                                @Override
                                public void run(Void aVoid) throws Exception {
                                    try {
                                        Log.e("", aVoid.toString());

                                    } catch (Exception ex) {
                                    }
                                }
                            }).onError(new ErrorCallback() {
                                @Override
                                public void onError(Throwable error) {
                                    if (DriverArriveListner != null)
                                        DriverArriveListner.getdriverArriveListner("exceptionoccured");
                                }
                            });
                        }
                    }
                }else{
                    if (DriverArriveListner != null)
                        DriverArriveListner.getdriverArriveListner("exceptionoccured");
                }
            }
        });
    }

    /**
     * Invokes the hub method "requestViadetails". The error path does not log and always gives the
     * via listener null.
     */
    public void requestViaDetails(final String message) {
        mHubProxy.invoke("requestViadetails", message).done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                try {
                    Log.e("", aVoid.toString());
                } catch (Exception ex) {
                }
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                if (GetViaListner != null)
                    GetViaListner.getVia(null);

            }
        });
    }

	/**
	 * Requests reject-job authorisation for a booking. Only a failure reaches
	 * RejectJobAuthFromPDA, which is passed null.
	 */
	public void sendDriverRejectJobAuth(String bookingJobID) {

		mHubProxy.invoke("requestRejectJobAuth", bookingJobID)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							// Any exception thrown while logging the result is swallowed by the
							// empty catch, so a completed call never raises an error to the
							// caller.
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());
						if (RejectJobAuthFromPDA != null) {
							RejectJobAuthFromPDA.getrejectJobListner(null);
						}
					}
				});

	}

	/**
	 * Sends an FOJ action, with the failure listener chosen by the message suffix.
	 */
	public void sendDriverFOJStatus(String message) {

		mHubProxy.invoke("fojActionButton", message)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());

						// For example, a message ending in "16" (accept) fails to the FOJ accept listener
						// with null, while a message with any other ending fails to the FOJ reject
						// listener.
						if (message.endsWith("16")) {
							if (DriverFOJAcceptListner != null) {
								DriverFOJAcceptListner.getDriverFojAcceptStatus(null);
							}
						}

						else {
							if (DriverFOJRejectListner != null) {
								DriverFOJRejectListner.getDriverFojRejectStatus(null);
							}
						}

					}
				});
	}

	/**
	 * Starts an FOJ job for the driver; a failure is only logged, with no listener notified.
	 */
	public void sendDriverFOJStart(String driverId) {
		mHubProxy.invoke("fojJobStart", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());

					}
				});
	}

	/**
	 * Sends a pre-job action; as in the FOJ case, the message suffix picks which listener hears
	 * about a failure.
	 */
	public void sendDriverPreJobStatus(String message) {

		mHubProxy.invoke("preJobActionButton", message)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());

						// This check includes the equals sign, so "x=11" goes to the reject
						// listener but "x=111" does not end with "=11" and goes to the accept
						// listener.
						if (message.endsWith("=11")) {
							if (DriverPreJobRejectListner != null) {
								DriverPreJobRejectListner.getDriverPreJobRejectStatus(null);
							}
						}

						else {
							if (DriverPreJobAcceptListner != null) {
								DriverPreJobAcceptListner.getDriverPreJobAcceptStatus(null);
							}
						}

					}
				});
	}

	/**
	 * A failure here passes null to DriverPreJobStartListner.
	 */
	public void sendDriverPreJobStart(String driverId) {
		mHubProxy.invoke("preJobStart", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());
						if (DriverPreJobStartListner != null) {
							DriverPreJobStartListner.getDriverPreJobStartListner(null);
						}
					}
				});

	}

	/**
	 * Recover, no-pickup and no-pickup authorisation requests only log their errors and notify no
	 * listener.
	 */
	public void sendRecoverJob(String bookingJobID) {
		mHubProxy.invoke("requestRecoverJob", bookingJobID)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {

					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());
					}
				});

	}

	public void sendNoPickupJob(String bookingJobID) {

		mHubProxy.invoke("actionButton", bookingJobID).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				try {
					Log.e("", arg0.toString());
				} catch (Exception e) {
				}
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				Log.e("", error.getLocalizedMessage().toString());

			}
		});

	}

	public void sendNoPickupJobAuth(String bookingJobID) {
		mHubProxy.invoke("requestNoPickup", bookingJobID)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage().toString());

					}
				});

	}

	public void sendDriverPob(String driverId) {
		// A failure passes "exceptionoccured" to DriverPOBListner.
		mHubProxy.invoke("requestPob", driverId).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				try {
					// Preferences are loaded from the base context on first use so the field can
					// be shared with the clear-job callback.
					if (sp == null) {
						sp = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
					}
					// commit writes synchronously, so the flag is stored before the callback
					// returns.
					sp.edit().putBoolean("pobActions4", true).commit();
				} catch (Exception e) {
				}
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				if (DriverPOBListner != null) {
					DriverPOBListner.getdriverPOBListner("exceptionoccured");
				}
			}
		});
	}

	/**
	 * Sets clearActions4 before sending, since the server's reply (jobCleared, manualFares), which
	 * ends it, can arrive before the call's own completion; failure ends it and passes
	 * "exceptionoccured" to DriverClearJobListner.
	 */
	public void sendDriverClear(String driverId) {
		try {
			if (sp == null) {
				sp = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
			}
			sp.edit().putBoolean("clearActions4", true)
					.commit();
		} catch (Exception e) {
		}
		mHubProxy
				.invoke("requestClearJob", driverId)
				.onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						sp.edit().putBoolean("clearActions4", false).commit();
						if (DriverClearJobListner != null) {
							DriverClearJobListner
									.getdriverClearJobListner("exceptionoccured");
						}
					}
				});

	}

	public void sendDriverPlots(String driverId, boolean bid) {

		String serverMethod = "requestPlots";
		// When bid is true the server method is "requestPlotsBidding", otherwise "requestPlots";
		// either way a failure passes an empty string to DriverPlotListner.
		if (bid) {
			serverMethod = "requestPlotsBidding";
		}

		mHubProxy.invoke(serverMethod, driverId).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				try {
					Log.e("", arg0.toString());
				} catch (Exception e) {
				}
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				if (DriverPlotListner != null) {
					DriverPlotListner.getDriverPlots("");
				}
			}
		});

	}

	/**
	 * Requests the driver status; a failure calls DriverBreakListner with null.
	 */
	public void sendDriverBreak(String driverId) {

		mHubProxy.invoke("requestDriverStatus", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						if (DriverBreakListner != null) {
							DriverBreakListner.getDriverBreakStatus(null);
						}
					}
				});

	}

	public void sendDriverPanic(String driverId) {
		// No done or error callback is attached, so a failed panic alert is neither logged nor
		// reported.
		mHubProxy.invoke("panicalert", driverId);
	}

	/**
	 * A failure logs the message and passes null to DriverOfficeBase.
	 */
	public void sendDriverBase(String driverId) {
		mHubProxy.invoke("requestOfficeBase", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage());
						if (DriverOfficeBase != null) {
							DriverOfficeBase.getDriverOfficeBase(null);
						}
					}
				});

	}

	/**
	 * A failure passes null to DriverLogoutListner; a success is only logged.
	 */
	public void sendDriverLogout(String driverId) {
		mHubProxy.invoke("requestLogout", driverId).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				try {
					Log.e("", arg0.toString());
				} catch (Exception e) {
				}
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				Log.e("", error.getLocalizedMessage());

				if (DriverLogoutListner != null) {
					DriverLogoutListner.getDriverLogout(null);
				}
			}
		});

	}

	/**
	 * A failure passes null to DriverLogoutAuthListner.
	 */
	public void sendDriverLogoutAuth(String driverId) {
		mHubProxy.invoke("requestAuthorizationLogout", driverId)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						try {
							Log.e("", arg0.toString());
						} catch (Exception e) {
						}
					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage());

						if (DriverLogoutAuthListner != null) {
							DriverLogoutAuthListner.getDriverAuthLogout(null);
						}
					}
				});

	}

	public void sendDriverLocation(String latlng) {

		mHubProxy.invoke("LatLong", latlng)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
					// every third sent location triggers a reconnect
					locationRequestCounter++;
					// Only successes increment the counter, because the error callback is empty.
					// Trace: after three successes it reaches 3, is reset to 0 before
					// reconnecting, and the fourth success counts as 1.
					if (locationRequestCounter >= 3) {
						locationRequestCounter = 0;
						reconnectToServer();

					}
				}
			}).onError(new ErrorCallback() {
				@Override
				public void onError(Throwable error) {
				}
			});
		}

	/**
	 * Resets the counter too, so a reconnect started from elsewhere also restarts the three-send
	 * cycle before startSignalR runs.
	 */
	public void reconnectToServer() {
		locationRequestCounter = 0;
		startSignalR();
	}

	/**
	 * Invokes requestGetTotalConnections with no arguments; completion, error and cancellation are
	 * all only logged.
	 */
	public void getTotalConnection(String newText) {

		mHubProxy.invoke("requestGetTotalConnections")
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						Log.e("", "done");

					}
				}).onError(new ErrorCallback() {
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage());

					}
				}).onCancelled(new Runnable() {
					@Override
					public void run() {
						Log.e("", "error");

					}
				});
	}

	/**
	 * Sends a message through requestSendingMessage.
	 */
	public void sendDriverMsg(String message) {
		mHubProxy.invoke("requestSendingMessage", message)
				.done(new Action<Void>() {
					@Override
					public void run(Void arg0) throws Exception {
						Log.e("", "done");
					}
				}).onError(new ErrorCallback() {
					// Both an error and a cancellation pass "exceptionoccured" to
					// DriverSendMsgListner, so the caller sees the same value either way.
					@Override
					public void onError(Throwable error) {
						Log.e("", error.getLocalizedMessage());
						if (DriverSendMsgListner != null) {
							DriverSendMsgListner
									.getDriverSendMsgLogout("exceptionoccured");
						}
					}
				}).onCancelled(new Runnable() {
					@Override
					public void run() {
						Log.e("", "error");
						if (DriverSendMsgListner != null) {
							DriverSendMsgListner
									.getDriverSendMsgLogout("exceptionoccured");
						}
					}
				});

	}

	/**
	 * A zone update whose outcome is only logged.
	 */
	public void sendDriverZone(String message) {
		mHubProxy.invoke("requestZoneUpdate", message).done(new Action<Void>() {
			@Override
			public void run(Void arg0) throws Exception {
				Log.e("", "done");
			}
		}).onError(new ErrorCallback() {
			@Override
			public void onError(Throwable error) {
				Log.e("", error.getLocalizedMessage().toString());
			}
		}).onCancelled(new Runnable() {
			@Override
			public void run() {
				Log.e("", "error");
			}
		});
	}

	public void sendMessage_To(String name, String msg) {
		// Passes name and msg as two separate hub arguments with no callbacks attached.
		mHubProxy.invoke("sendMessages", name, msg);
	}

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
                mHubConnection.stop();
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
                                            String driverEntry = jsonArray.get(i).toString();
                                            String[] driverFields = driverEntry.split(",");
                                            HashMap<String, String> map = new HashMap<>();

                                            // Entries that do not split into exactly four parts
                                            // are skipped, so a name containing a comma drops that
                                            // driver from both lists.
                                            if (driverFields.length == 4) {
                                                map.put("driverId", driverFields[0]);
                                                map.put("driverno", driverFields[1]);
                                                map.put("drivername", driverFields[2]);
                                                map.put("drivervehicle", driverFields[3]);
                                                driverlist.add(map);
                                                driverListdata.add(driverFields[1] + "-" + driverFields[2]);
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
                                        // Only the text routes are split here, exactly as in the
                                        // follow-on offer.
                                        if (!jsonparsedata) {
                                            listmessang = new ArrayList<>(Arrays.asList(myJob.split(">")));
                                        }
                                        // When the first list entry equals the current job id, the
                                        // message ends here with no alert.
                                        if (CommonObjects.objCurrentJob != null) {
                                            if (listmessang.get(0).equals(CommonObjects.objCurrentJob.getJob_Id())) {
                                                return;
                                            }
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
                                } else if (jo.getString("M").equals("makeSignature")) {
                                    String jobInfo = jo.getJSONArray("A").getString(
                                            0);
                                    if (GetMakeSignatureListner != null) {
                                        GetMakeSignatureListner.getMakeSignature(jobInfo);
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
                                        String[] messageParts = joblist.split(">>");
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
                                            if (messageParts[1].toLowerCase().equals("unpanic")) {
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
                                            } else if (messageParts[1].toLowerCase().equals("onbreak--x")) {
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
                                                        .addMsg(messageParts[1],
                                                                msgdatetime);

                                                String message = "New Message: \n" + messageParts[1];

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
                                                if (myJsonData.length > 47) {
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
                                                    if (myJsonData.length >= 54) {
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
                                    if (NoPickupAuthFromPDA != null) {
                                        NoPickupAuthFromPDA.getNoPickupAuthListner(jobInfo);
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

    public void GetServerMess() {

        try {
            if (tracker == null)
                tracker = GPSTracker.getInstance();
            if (!isStartLocationUpdates)
                isStartLocationUpdates = tracker.startLocationUpdates(context);

            double lat = CommonObjects.lat;
            // Zero when there is no current job; a non-numeric job id makes parseLong throw, which
            // reaches the outer catch and increments ConnectionCounter.
            long CurrjobId = CommonObjects.objCurrentJob != null ? Long.parseLong(CommonObjects.objCurrentJob.getJob_Id()) : 0;

            // With no cached driver id the database is read and the id is checked again; if it is
            // still empty, driverId keeps its last value (0 on the first run).
            if ("".equals(CommonObjects.getDriverId())) {
                DatabaseHandler db = new DatabaseHandler(getBaseContext());
                db.getinfo();
                if (!CommonObjects.getDriverId().equals("")) {
                    driverId = Integer.parseInt(CommonObjects.getDriverId());
                }
            } else {
                driverId = Integer.parseInt(CommonObjects.getDriverId());
            }
            // Only latitude is compared, so an unchanged latitude reports speed as 0 even if
            // longitude moved.
            if (prev_lat == lat)
                CommonObjects.speed = 0;

            statuslatlong = CommonObjects.lat + CommonObjects.lng;


            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
            shared.getBoolean("keyAutoLoginRequest", false);
            int[] keyAutoLoginRequestInt = new int[1];
            keyAutoLoginRequestInt[0] = 0;
            prev_lat = lat;

            // Lat, lng and speed are read from CommonObjects when the thread runs, so they can
            // differ from the lat captured above; CurrjobId is fixed at capture.
            Thread socketThread = new Thread(new Runnable() {

                public void run() {

                    try {


                        if (isNetworkAvailable() && gethubStateLat() == ConnectionState.Connected) {

                            String strMessage = "";
                            // Meter data is prefixed only while the job is in a metered status
                            if (CommonObjects.objCurrentJob != null)
                                if (CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8)
                                    if (CommonObjects.getFaresmiles().equals("1"))
                                        if (NotificationDetail.not_detail != null)
                                            if (NotificationDetail.not_detail.IsMeterEnabled()) {
                                                strMessage = "meter=" + FinalMeterString + ">>>";
                                            }


                            // Example with lat 51.5, lng -0.1, driver 12 and no job:
                            // "Lat=51.5=L=-0.1=d=12=s=<speed>=j=0", plus the meter prefix when it
                            // applies and acknowledge at the end.
                            String LocationString = strMessage
                                    + "Lat=" + CommonObjects.lat + "=L="
                                    + CommonObjects.lng + "=d=" + driverId + "=s="
                                    + CommonObjects.speed
                                    + "=j=" + CurrjobId + acknowledge;
                            Log.e("LocationString", "LocationString=" + LocationString);
                            ConnectingCounter = 0;

                            sendDriverLocation(LocationString);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();


                    }
                }

            }, "threesecondsocket");
            socketThread.start();
            // Reset only when the steps above did not throw, so it counts consecutive calls that
            // failed before this point.
            CommonObjects.ConnectionCounter = 0;
            currentTime = Calendar.getInstance().getTime();

            // The first call seeds both timestamps with now, so the difference starts at zero.
            if (prevTime == null || shiftprevTime == null) {
                shiftprevTime = currentTime;
                prevTime = currentTime;
            }
            // Whole minutes modulo 60: a 125-minute gap gives 125 % 60 = 5.
            diffMinutes = (currentTime.getTime() - prevTime.getTime()) / (60 * 1000) % 60;

            if (spobj == null)
                spobj = new SharedPreferencesObj(context);

            if (sp == null)
                sp = PreferenceManager.getDefaultSharedPreferences(context);

        } catch (Exception ex) {

            CommonObjects.ConnectionCounter += 1;
            ex.printStackTrace();
        }

        // Sits outside the try, so it runs even after an exception; removing callbacks first keeps
        // only one ThreesecTask pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            threesecHandler.removeCallbacks(ThreesecTask);
            threesecHandler.postDelayed(ThreesecTask, 4 * 1000);
        }
    }

	/**
	 * Single entry point for one server message; the prefix chooses the branch. Branches return
	 * early when the message is for another driver, repeats the current job, or repeats the last
	 * alerted job id. Every exception, including index errors from token lists that are too short,
	 * ends in one of the two outer catch blocks and is only logged. A malformed message therefore
	 * never escapes the method. The timestamp taken at the start is the one stored with every
	 * notification row written for this message.
	 */
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	private void ShowServerMessage(String message){
		try {
			// isauth is reset to 0 on every incoming message, and only the auth status branch sets
			// it to 1 or 2. Readers therefore see a reply only until the next message of any kind
			// arrives.
			CommonObjects.isauth = 0;
			// Taken once, so every notification row written for this message carries the same yyyy
			// MM dd_HH:mm:ss stamp.
			String time = new SimpleDateFormat("yyyy MM dd_HH:mm:ss").format(new Date());
			// Called before any parsing; its return value is not used.
			AdminSettings.getInstance(context);
			if (spobj == null) {
				spobj = new SharedPreferencesObj(context);
			}
			try {

				// Handles a job offer that becomes the current job, but only while the
				// Disable_FOJ_Button preference reads false. With the flag true, AlertJobId
				// instead falls to the branch below, which stores the job as a future job.
				// startsWith("Job") also matches JobId:, so this test must stay ahead of any later
				// Job-prefixed test.
				if ((message.startsWith("Job")
						|| message.startsWith("AlertJobId"))
						&& !spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// jdata stays null and isjson stays false unless the payload after JobId:
					// parses as a JSON object. The JSON path fills listmessang in a fixed key
					// order, so the index reads further down work for either path.
					JSONObject jdata=null;
					boolean isjson=false;
					String jobmsg = null;
					if (message.startsWith("Job")) {
						// Strips the prefix and first tries the remainder as JSON. If the parse
						// throws, the catch block re-reads the message in the colon-tagged text
						// format.
						jobmsg = message.replace("JobId:", "");
						try {
							jdata = new JSONObject(jobmsg);
							// The key is the isFareSubmit prefix plus the job id, so job 55 gets
							// its own key ending in 55 and each job keeps a separate flag.
							spobj.setValue(SharedPreferencesObj.isFareSubmit + jdata.optString("JobId"),"1");
							// The order of these adds is the contract for every later get(n). The
							// JSON path always yields 26 entries, from JobId at 0 to
							// MeterExtraCharges at 25.
							listmessang = new ArrayList<String>();
							listmessang.add(jdata.optString("JobId")); // order id
							listmessang.add(jdata.optString("Pickup")); // pickup
							listmessang.add(jdata.optString("Destination")); // dest addr
							listmessang.add(jdata.optString("PickupDateTime")); // pickup DAteTime
							listmessang.add(jdata.optString("Cust")); // cust
							listmessang.add(jdata.optString("Mob")); // mob no
							listmessang.add(jdata.optString("Fare")); // fare
							listmessang.add(jdata.optString("Vehicle")); // vehicle
							listmessang.add(jdata.optString("Account")); // account
							listmessang.add(jdata.optString("Lug")); // luggage
							listmessang.add(jdata.optString("Passengers")); // passengers
							listmessang.add(jdata.optString("Journey")); // journey type
							listmessang.add(jdata.optString("Payment")); // payment type
							listmessang.add(jdata.optString("Special")); // special instruction
							listmessang.add(jdata.optString("Extra"));
							listmessang.add(jdata.optString("Via")); // via
							listmessang.add(jdata.optString("Did")); // driver id
							listmessang.add(jdata.optString("BabySeats"));
							listmessang.add(jdata.optString("ShowFares"));
							listmessang.add(jdata.optString("JobCode"));
							listmessang.add(jdata.optString("DriverFares"));
							listmessang.add(jdata.optString("Waiting"));
							listmessang.add(jdata.optString("Parking"));
							
							listmessang.add(jdata.optString("AgentFees"));
							listmessang.add(jdata.optString("ShowSummary"));
							listmessang.add(jdata.optString("MeterExtraCharges"));
							isjson=true;

						} catch (Exception ex) {
							// Text fallback: each :Tag: becomes '>' and the result is split on it.
							// Example: JobId:55:Pickup:A:Destination:B becomes 55>A>B and then the
							// tokens 55, A, B. Token positions follow the order the tags appear in
							// the message, not the order of these replace calls.
							jobmsg = message.replace("JobId:", "")
									.replace(":Pickup:", ">")
									.replace(":Destination:", ">")
									.replace(":PickupDateTime:", ">")
									.replace(":Cust:", ">").replace(":Mob:", ">")
									.replace(":Fare:", ">")
									.replace(":Vehicle:", ">")
									.replace(":Lug:", ">")
									.replace(":Passengers:", ">")
									.replace(":Journey:", ">")
									.replace(":Payment:", ">")
									.replace(":Account:", ">")
									.replace(":Special:", ">")
									.replace(":Extra:", ">").replace(":Via:", ">")
									.replace(":Did:", ">")
									.replace(":BabySeats:",">");
						}

					} else if (message.startsWith("AlertJobId")) {
						// AlertJobId messages reach this point only while the flag is false, and
						// they are always in the text format.
						jobmsg = message.replace("AlertJobId:", "")
								.replace(":Pickup:", ">")
								.replace(":Destination:", ">")
								.replace(":PickupDateTime:", ">")
								.replace(":Cust:", ">").replace(":Mob:", ">")
								.replace(":Fare:", ">").replace(":Vehicle:", ">")
								.replace(":Lug:", ">")
								.replace(":Passengers:", ">")
								.replace(":Journey:", ">").replace(":Payment:", ">")
								.replace(":Account:", ">")
								.replace(":Special:", ">")
								.replace(":Extra:", ">").replace(":Via:", ">")
								.replace(":Did:", ">")
								.replace(":BabySeats:",">");
					}
					// Only the text formats still need splitting; the JSON path has already built
					// the list.
					if (!isjson) {
						listmessang = new ArrayList<String>(Arrays.asList(jobmsg
								.split(">")));
					}
					// Drops messages addressed to another driver; index 16 is the Did token. A
					// text message with fewer than 17 tokens throws here and ends in the outer
					// catch.
					if (!listmessang.get(16).equals(
							CommonObjects.getDriverId())) {
						return;
					}
					// A resent offer for the job already held as current is ignored. This keeps it
					// from resetting the meter state further down.
					if (CommonObjects.objCurrentJob != null
							&& listmessang.get(0).equals(
							CommonObjects.objCurrentJob.getJob_Id())) {
						return;
					}

					// Any screen still open for the previous current job is finished before
					// objCurrentJob is replaced.
					if (NotificationDetail.not_detail != null
							&& CommonObjects.objCurrentJob != null) {
						NotificationDetail.not_detail.FinishJob(true);
					}
					// Replaces the shared current job. Every screen reading
					// CommonObjects.objCurrentJob sees the new job from here on.
					CommonObjects.objCurrentJob = new JobModel();
					CommonObjects.objCurrentJob.setJob_Id(listmessang.get(0)
							.toString());
					CommonObjects.objCurrentJob.setPikup(listmessang.get(1)
							.toString());
					CommonObjects.objCurrentJob.setDest(listmessang.get(2)
							.toString());
					// The pickup time is kept aside because it is also packed into the
					// notification row at the end of the branch.
					String pickuptime = listmessang.get(3).toString();
					CommonObjects.objCurrentJob.setPickupdate(pickuptime);
					CommonObjects.objCurrentJob.setCust(listmessang.get(4)
							.toString());
					CommonObjects.objCurrentJob.setMob(listmessang.get(5)
							.toString());
					CommonObjects.objCurrentJob.setFare(listmessang.get(6)
							.toString());
					// The vehicle is stored upper-cased, so saloon becomes SALOON.
					CommonObjects.objCurrentJob.setVehicle(listmessang.get(7)
							.toString().toUpperCase());
					CommonObjects.objCurrentJob.setAccount(listmessang.get(8)
							.toString());
					CommonObjects.objCurrentJob.setLug(listmessang.get(9)
							.toString());

					// Coordinates come only from the JSON payload. Any exception while reading
					// them stores the text "0,0".
					try {
						CommonObjects.objCurrentJob.setpickupCoordinates(jdata.optString("pickupCoordinates"));
					} catch (Exception ex) {
						CommonObjects.objCurrentJob.setpickupCoordinates("0,0");
					}


					// Same rule for the destination: a read failure stores "0,0".
					try {
						CommonObjects.objCurrentJob.setdestinationCoordinates(jdata.optString("destinationCoordinates"));
					} catch (Exception ex) {
						CommonObjects.objCurrentJob.setdestinationCoordinates("0,0");
					}

					// The text formats carry none of the keys read from jdata below.
					if (jdata == null) jdata = new JSONObject();
					CommonObjects.objCurrentJob.setWaiting(jdata.optString("Waiting"));
					CommonObjects.objCurrentJob.setParking(jdata.optString("Parking"));

					CommonObjects.objCurrentJob.setPassengers(listmessang
							.get(10).toString());
					CommonObjects.objCurrentJob.setJourney(listmessang
							.get(11).toString());
					CommonObjects.objCurrentJob.setPayment(listmessang.get(12)
							.toString());
					CommonObjects.objCurrentJob.setSpecial(listmessang.get(13)
							.toString().trim());

					// When the global isextra setting is "1", the job is always marked extra.
					// Otherwise the per-job Extra token at index 14 decides.
					if (CommonObjects.getIsextra().equals("1")) {
						CommonObjects.objCurrentJob.setIsExtra("1");
					} else {
						CommonObjects.objCurrentJob.setIsExtra(listmessang.get(14).toString());
					}

					// If the JSON carries ViaCoordinates, the via text is rebuilt as
					// (n)Location{LatLng for each stop, with '*' after each entry when there is
					// more than one. Example: stops A and B give (1)A{latA*(2)B{latB*, while a
					// single stop A gives (1)A{latA. Without the array, or on any parse error, the
					// plain Via token at index 15 is used.
					try {
						if(jdata.has("ViaCoordinates")) {
							JSONArray array = new JSONArray(jdata.getString("ViaCoordinates"));
							String via_address = "";
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String ViaLocation = jsonObject.getString("ViaLocation");
								String Coordinates = "{" + jsonObject.getString("ViaLatLng");
								int j=i+1;
								if(array.length()>1)
									via_address+="("+j+")"+ViaLocation +Coordinates+ "*";
								else
									via_address += "("+j+")"+ViaLocation + Coordinates;
							}
							CommonObjects.objCurrentJob.setVia(via_address);
						}else{
							CommonObjects.objCurrentJob.setVia(listmessang.get(15).toString().trim());
						}
					} catch (Exception ex) {
						CommonObjects.objCurrentJob.setVia(listmessang.get(15).toString().trim());
					}

					// Later fields are optional in the text format, so each is read only when the
					// list is long enough. 18 tokens give BabySeats, 19 add ShowFares, 20 JobCode,
					// 21 DriverFares, 24 AgentFees and 25 ShowSummary. The 26-entry JSON list
					// passes every check.
					if (listmessang.size() >= 18) {
						CommonObjects.objCurrentJob.setBabySeats(listmessang.get(17).toString().trim());
					}
					if (listmessang.size() >= 19) {
						CommonObjects.objCurrentJob.setShowfares(listmessang.get(18).toString().trim());
					}
					if (listmessang.size() >= 20) {
						CommonObjects.objCurrentJob.setJob_code(listmessang.get(19).toString().trim());
					}
					if (listmessang.size()>=21){
						CommonObjects.objCurrentJob.setDriverFares(listmessang.get(20).toString());
					}
					if (listmessang.size()>=24){
						CommonObjects.objCurrentJob.setAgentfess(listmessang.get(23).toString());
					}
					if (listmessang.size()>=25){
						CommonObjects.objCurrentJob.setSummery(listmessang.get(24).toString());
					}

					if (spobj == null) {
						spobj = new SharedPreferencesObj(context);
					}

					// Each of these three values falls back to "0" when its key is absent.
					CommonObjects.objCurrentJob.setCompanyId(jdata.optString("CompanyId","0"));
					CommonObjects.objCurrentJob.setSubCompanyId(jdata.optString("SubCompanyId","0"));
					CommonObjects.objCurrentJob.setQuotedPrice(jdata.optString("QuotedPrice","0"));

					// Status 0 and zeroed wait timers start the job from a clean state. Later
					// branches test status 4 for a forced arrive and 6 for a forced POB.
					CommonObjects.objCurrentJob.setStatus(0);
					CommonObjects.waittimer = 0;
					CommonObjects.prevwaittimer = 0;
					if (sp == null) {
						sp = PreferenceManager.getDefaultSharedPreferences(context);
					}
					// Clears the stored mileage, fare and waiting charge and the four per-stage
					// action flags, so nothing from the previous job carries over. commit writes
					// synchronously, so the values are already stored when the job screen starts.
					SharedPreferences.Editor editor = sp.edit();
					editor.putFloat("milage", 0);
					editor.putFloat("fares", 0);
					editor.putBoolean("pobActions4", false);
					editor.putBoolean("arriveActions4", false);
					editor.putBoolean("acceptActions4", false);
					editor.putBoolean("stcActions4", false);
					editor.putFloat("waitingtimecharge", 0);
					editor.commit();
					CommonObjects.waitingcheck = false;

					// Starting an activity from a Service requires FLAG_ACTIVITY_NEW_TASK, because
					// a service has no task of its own.
					Intent _intent = new Intent("intent.my.action");
					_intent.setComponent(new ComponentName(getBaseContext(),
							PushNotification.class.getName()));
					_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(_intent);

					// The row's last argument packs the pickup time, the marker pickupdestiation
					// and pickup<<destination into one string. For a pickup time T with pickup A
					// and destination B this is Tpickupdestiation A<<B, with no space.
					String messgae = listmessang.get(1).toString() + "<<"
							+ listmessang.get(2).toString();
					DatabaseHandler dh = new DatabaseHandler(
							getApplicationContext());
					dh.addNotification("You Have Recieve A New Job", message,
							time, "job", pickuptime + "pickupdestiation"
									+ messgae);
				} else if (message.startsWith("AlertJobId")
						&& spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// With the flag true, an AlertJobId is saved as a future job instead of
					// becoming current. Only the text format is handled here.
					String jobmsg = message.replace("AlertJobId:", "")
							.replace(":Pickup:", ">")
							.replace(":Destination:", ">")
							.replace(":PickupDateTime:", ">")
							.replace(":Cust:", ">").replace(":Mob:", ">")
							.replace(":Fare:", ">").replace(":Vehicle:", ">")
							.replace(":Lug:", ">").replace(":Passengers:", ">")
							.replace(":Journey:", ">").replace(":Payment:", ">")
							.replace(":Account:", ">").replace(":Special:", ">")
							.replace(":Extra:", ">").replace(":Via:", ">")
							.replace(":Did:", ">")
							.replace(":BabySeats:",">");

					listmessang = new ArrayList<String>(Arrays.asList(jobmsg
							.split(">")));
					// Guarded by the acknowledge toggle. The token is stored before the driver
					// check, so a copy addressed to another driver also flips the toggle.
					if (acknowledge == "") {
						acknowledge = "=alertjoback";
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						// fojModel collects the fields for the future-job row. Indexes 20, 21 and
						// 22 are read as driver fares, parking and waiting, so a message with
						// fewer than 23 tokens throws and ends in the outer catch.
						fojModel alert = new fojModel();
						alert.setJob_Id(listmessang.get(0).toString());
						alert.setPikup(listmessang.get(1).toString());
						alert.setDest(listmessang.get(2).toString());
						String pikuptime = listmessang.get(3).toString();
						alert.setPickupdate(pikuptime);
						alert.setCust(listmessang.get(4).toString());
						alert.setMob(listmessang.get(5).toString());
						alert.setFare(listmessang.get(6).toString());
						alert.setVehicle(listmessang.get(7).toString().toUpperCase());
						alert.setAccount(listmessang.get(8).toString());
						alert.setLug(listmessang.get(9).toString());
						alert.setPassengers(listmessang.get(10).toString());
						alert.setJourney(listmessang.get(11).toString());
						alert.setPayment(listmessang.get(12).toString());
						alert.setSpecial(listmessang.get(13).toString().trim());
						alert.setVia(listmessang.get(15).toString().trim());
						alert.setDriverFares(listmessang.get(20).toString());
						alert.setParking(listmessang.get(21).toString());
						alert.setWaiting(listmessang.get(22).toString());
						if (sp == null) {
							sp = PreferenceManager.getDefaultSharedPreferences(context);
						}
						// alertstatus holds the id of the last alerted job. A message for that
						// same id is dropped, and the new id is stored once the checks pass, so
						// each id alerts once until the preference changes.
						String alartid = sp.getString("alertstatus", "");

						if (listmessang.get(0).toString().equals(alartid)) {
							return;
						}
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						// commit stores the id synchronously, before the database work that might
						// throw, so even a failed insert still counts as alerted.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("alertstatus", listmessang.get(0)
								.toString());
						editor.commit();
						if (listmessang.size()>=18){
							alert.setBabySeats(listmessang.get(17).toString().trim());
						}
						Date currentTime = new Date();
						try {

							// Any existing future-job row with this id is deleted first, so the
							// insert below replaces it rather than adding a duplicate.
							DatabaseHandler dh1 = new DatabaseHandler(
									getApplicationContext());
							dh1.Delete_futurejJobs(listmessang.get(0)
									.toString());
							// The pickup text is parsed as dd/MM/yyyy HH:mm after any double space
							// is collapsed to one. If parsing throws, the insert, the screen and
							// the notification for this message are all skipped and the error is
							// only printed.
							DateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy HH:mm");
							Date date = sdf.parse(alert.getPickupdate().replace(
									"  ", " "));

							// The alert time is one hour before pickup. A 14:30 pickup gives
							// 13:30, and a 00:10 pickup moves to 23:10 on the previous day.
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.add(Calendar.MINUTE, -60);
							// The alert time is stored as Date.toString() text, not in the pickup
							// format, and it is passed to two argument positions.
							String alertime = cal.getTime().toString();
							DatabaseHandler db = new DatabaseHandler(
									getApplicationContext());
							// The row is tagged with category "future", and the via text fills two
							// argument positions.
							db.addFUTUREJOBS(alert.getPikup(), alert.getDest(),
									alert.getPickupdate(), alert.getCust(),
									alert.getMob(), alert.getAccount(),
									alert.getPayment(), alert.getJourney(),
									alert.getPassengers(), alert.getLug(),
									alert.getFare(), alert.getSpecial(),
									alert.getStatus(), alert.getJob_Id(),
									alert.getVehicle(), alert.getorderno(),
									alert.getVia(), alert.getVia(), "future",
									alertime, alertime, alert.getBabySeats(),
									alert.getShowFares(), alert.getDriverFares(),
									alert.getWaiting(), alert.getParking(),
									alert.getAgentfees(), alert.getSummary(),
									alert.getCompanyId(),
									alert.getSubCompanyId(),
									alert.getQuotedPrice(), "0", "0");

							// NewJobNotification shows the alert; the msg extra carries the banner
							// text.
							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", "You Have Recieve A New Job");
							_intent.setComponent(new ComponentName(
									getBaseContext(),
									NewJobNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
							String messgae = listmessang.get(1).toString()
									+ "<<" + listmessang.get(2).toString();

							DatabaseHandler dh = new DatabaseHandler(
									getApplicationContext());
							dh.addNotification("You Have Recieve A New Job",
									message, time, "job", pikuptime
											+ "pickupdestiation" + messgae);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Second copy of a guarded message: clearing the toggle lets the next
						// distinct alert through.
						acknowledge = "";
					}
				} else if (message.startsWith("fojAlertJobId:")
						&& spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// With the flag true, fojAlertJobId takes the same future-job path as
					// AlertJobId, differing only in the prefix removed. With the flag false it
					// falls to the foj handling in the GroupJob branch further down.
					String jobmsg = message.replace("fojAlertJobId:", "")
							.replace(":Pickup:", ">")
							.replace(":Destination:", ">")
							.replace(":PickupDateTime:", ">")
							.replace(":Cust:", ">").replace(":Mob:", ">")
							.replace(":Fare:", ">").replace(":Vehicle:", ">")
							.replace(":Lug:", ">").replace(":Passengers:", ">")
							.replace(":Journey:", ">").replace(":Payment:", ">")
							.replace(":Account:", ">").replace(":Special:", ">")
							.replace(":Extra:", ">").replace(":Via:", ">")
							.replace(":Did:", ">")
							.replace(":BabySeats:",">");

					listmessang = new ArrayList<String>(Arrays.asList(jobmsg
							.split(">")));
					// Same toggle rule as the AlertJobId branch: the first copy is handled and the
					// next one only clears the token.
					if (acknowledge == "") {
						acknowledge = "=alertjoback";
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						fojModel alert = new fojModel();
						alert.setJob_Id(listmessang.get(0).toString());
						alert.setPikup(listmessang.get(1).toString());
						alert.setDest(listmessang.get(2).toString());
						String pikuptime = listmessang.get(3).toString();
						alert.setPickupdate(pikuptime);
						alert.setCust(listmessang.get(4).toString());
						alert.setMob(listmessang.get(5).toString());
						alert.setFare(listmessang.get(6).toString());
						alert.setVehicle(listmessang.get(7).toString().toUpperCase());
						alert.setAccount(listmessang.get(8).toString());
						alert.setLug(listmessang.get(9).toString());
						alert.setPassengers(listmessang.get(10).toString());
						alert.setJourney(listmessang.get(11).toString());
						alert.setPayment(listmessang.get(12).toString());
						alert.setSpecial(listmessang.get(13).toString().trim());
						alert.setVia(listmessang.get(15).toString().trim());
						alert.setParking(listmessang.get(21).toString());
						alert.setDriverFares(listmessang.get(20).toString());
						alert.setWaiting(listmessang.get(22).toString());

						if (sp == null) {
							sp = PreferenceManager.getDefaultSharedPreferences(context);
						}
						// The same alertstatus duplicate check as above, reading the preference
						// inline.
						if (listmessang.get(0).toString()
								.equals(sp.getString("alertstatus", ""))) {
							return;
						}
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("alertstatus", listmessang.get(0)
								.toString());
						editor.commit();
						if (listmessang.size()>=18){
							alert.setBabySeats(listmessang.get(17).toString().trim());
						}
						Date currentTime = new Date();
						try {

							DatabaseHandler dh1 = new DatabaseHandler(
									getApplicationContext());
							dh1.Delete_futurejJobs(listmessang.get(0)
									.toString());
							DateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy HH:mm");
							// The same one-hour-before-pickup alert time. A parse failure skips
							// the insert and the screen.
							Date date = sdf.parse(alert.getPickupdate().replace(
									"  ", " "));

							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.add(Calendar.MINUTE, -60);
							String alertime = cal.getTime().toString();
							DatabaseHandler db = new DatabaseHandler(
									getApplicationContext());
							db.addFUTUREJOBS(alert.getPikup(), alert.getDest(),
									alert.getPickupdate(), alert.getCust(),
									alert.getMob(), alert.getAccount(),
									alert.getPayment(), alert.getJourney(),
									alert.getPassengers(), alert.getLug(),
									alert.getFare(), alert.getSpecial(),
									alert.getStatus(), alert.getJob_Id(),
									alert.getVehicle(), alert.getorderno(),
									alert.getVia(), alert.getVia(), "future",
									alertime, alertime, alert.getBabySeats(),
									alert.getShowFares(), alert.getDriverFares(),
									alert.getWaiting(), alert.getParking(),
									alert.getAgentfees(), alert.getSummary(),
									alert.getCompanyId(),
									alert.getSubCompanyId(),
									alert.getQuotedPrice(), "0", "0");

							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", "You Have Recieve A New Job");
							_intent.setComponent(new ComponentName(
									getBaseContext(),
									NewJobNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
							String messgae = listmessang.get(1).toString()
									+ "<<" + listmessang.get(2).toString();

							DatabaseHandler dh = new DatabaseHandler(
									getApplicationContext());
							dh.addNotification("You Have Recieve A New Job",
									message, time, "job", pikuptime
											+ "pickupdestiation" + messgae);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Second copy: only the toggle is cleared.
						acknowledge = "";
					}

				} else if (message.startsWith("AlertPreJobId:")
						&& spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// With the flag true, AlertPreJobId follows the same future-job path. Here the
					// notification row is written before NewJobNotification starts rather than
					// after.
					String jobmsg = message.replace("AlertPreJobId:", "")
							.replace(":Pickup:", ">")
							.replace(":Destination:", ">")
							.replace(":PickupDateTime:", ">")
							.replace(":Cust:", ">").replace(":Mob:", ">")
							.replace(":Fare:", ">").replace(":Vehicle:", ">")
							.replace(":Lug:", ">").replace(":Passengers:", ">")
							.replace(":Journey:", ">").replace(":Payment:", ">")
							.replace(":Account:", ">").replace(":Special:", ">")
							.replace(":Extra:", ">").replace(":Via:", ">")
							.replace(":Did:", ">")
							.replace(":BabySeats:",">");

					listmessang = new ArrayList<String>(Arrays.asList(jobmsg
							.split(">")));
					// Toggle guard, as in the other alert branches.
					if (acknowledge == "") {
						acknowledge = "=alertjoback";
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						fojModel alert = new fojModel();
						alert.setJob_Id(listmessang.get(0).toString());
						alert.setPikup(listmessang.get(1).toString());
						alert.setDest(listmessang.get(2).toString());
						String pikuptime = listmessang.get(3).toString();
						alert.setPickupdate(pikuptime);
						alert.setCust(listmessang.get(4).toString());
						alert.setMob(listmessang.get(5).toString());
						alert.setFare(listmessang.get(6).toString());
						alert.setVehicle(listmessang.get(7).toString().toUpperCase());
						alert.setAccount(listmessang.get(8).toString());
						alert.setLug(listmessang.get(9).toString());
						alert.setPassengers(listmessang.get(10).toString());
						alert.setJourney(listmessang.get(11).toString());
						alert.setPayment(listmessang.get(12).toString());
						alert.setSpecial(listmessang.get(13).toString().trim());
						alert.setVia(listmessang.get(15).toString().trim());
						alert.setParking(listmessang.get(21).toString());
						alert.setDriverFares(listmessang.get(20).toString());
						alert.setWaiting(listmessang.get(22).toString());

						if (sp == null) {
							sp = PreferenceManager.getDefaultSharedPreferences(context);
						}
						// A repeat of the last alerted job id is dropped.
						if (listmessang.get(0).toString()
								.equals(sp.getString("alertstatus", ""))) {
							return;
						}
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("alertstatus", listmessang.get(0)
								.toString());
						editor.commit();
						if (listmessang.size()>=18){
							alert.setBabySeats(listmessang.get(17).toString().trim());
						}
						Date currentTime = new Date();
						try {

							DatabaseHandler dh1 = new DatabaseHandler(
									getApplicationContext());
							dh1.Delete_futurejJobs(listmessang.get(0)
									.toString());
							DateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy HH:mm");
							// The pickup is parsed after collapsing a double space; an unparsable
							// pickup skips the rest of the try block.
							Date date = sdf.parse(alert.getPickupdate().replace(
									"  ", " "));

							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.add(Calendar.MINUTE, -60);
							String alertime = cal.getTime().toString();
							DatabaseHandler db = new DatabaseHandler(
									getApplicationContext());
							db.addFUTUREJOBS(alert.getPikup(), alert.getDest(),
									alert.getPickupdate(), alert.getCust(),
									alert.getMob(), alert.getAccount(),
									alert.getPayment(), alert.getJourney(),
									alert.getPassengers(), alert.getLug(),
									alert.getFare(), alert.getSpecial(),
									alert.getStatus(), alert.getJob_Id(),
									alert.getVehicle(), alert.getorderno(),
									alert.getVia(), alert.getVia(), "future",
									alertime, alertime, alert.getBabySeats(),
									alert.getShowFares(), alert.getDriverFares(),
									alert.getWaiting(), alert.getParking(),
									alert.getAgentfees(), alert.getSummary(),
									alert.getCompanyId(),
									alert.getSubCompanyId(),
									alert.getQuotedPrice(), "0", "0");
							
							// The notification row is written before the screen is launched, so
							// the row already exists when NewJobNotification opens.
							String messgae = listmessang.get(1).toString()
									+ "<<" + listmessang.get(2).toString();

							DatabaseHandler dh = new DatabaseHandler(
									getApplicationContext());
							dh.addNotification("You Have Recieve A New Job",
									message, time, "job", pikuptime
											+ "pickupdestiation" + messgae);
							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", "You Have Recieve A New Job");
							_intent.setComponent(new ComponentName(
									getBaseContext(),
									NewJobNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Second copy: only the toggle is cleared.
						acknowledge = "";
					}

				} else if ((message.startsWith("PreJobId:")
						|| message.startsWith("AlertPreJobId:"))
						&& !spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// Pre-booked job while the flag is false. PreJobId may carry JSON, while
					// AlertPreJobId is text only. Nothing becomes current here: the job id is
					// recorded in alertstatus, a notification row is written, and
					// FutureJobNotification receives the raw message.
					JSONObject jdata=null;
					boolean isjson=false;
					String jobmsg = null;
					if (message.startsWith("PreJobId:")) {
						jobmsg = message.replace("PreJobId:", "");
						try {
							// The JSON list for a pre-job stops at index 22, with Parking at 21
							// and Waiting at 22.
							jdata = new JSONObject(jobmsg);
							spobj.setValue(SharedPreferencesObj.isFareSubmit + jdata.optString("JobId"),"1");
							listmessang = new ArrayList<String>();
							listmessang.add(jdata.optString("JobId")); // order id
							listmessang.add(jdata.optString("Pickup")); // pickup
							listmessang.add(jdata.optString("Destination")); // dest addr
							listmessang.add(jdata.optString("PickupDateTime")); // pickup DAteTime
							listmessang.add(jdata.optString("Cust")); // cust
							listmessang.add(jdata.optString("Mob")); // mob no
							listmessang.add(jdata.optString("Fare")); // fare
							listmessang.add(jdata.optString("Vehicle")); // vehicle
							listmessang.add(jdata.optString("Account")); // account
							listmessang.add(jdata.optString("Lug")); // luggage
							listmessang.add(jdata.optString("Passengers")); // passengers
							listmessang.add(jdata.optString("Journey")); // journey type
							listmessang.add(jdata.optString("Payment")); // payment type
							listmessang.add(jdata.optString("Special")); // special instruction
							listmessang.add(jdata.optString("Extra"));
							listmessang.add(jdata.optString("Via")); // via
							listmessang.add(jdata.optString("Did")); // driver id
							listmessang.add(jdata.optString("BabySeats"));
							listmessang.add(jdata.optString("ShowFares"));
							listmessang.add(jdata.optString("JobCode"));
							listmessang.add(jdata.optString("DriverFares"));
							listmessang.add(jdata.optString("Parking"));
							listmessang.add(jdata.optString("Waiting"));
							if (sp == null) {
								sp = PreferenceManager.getDefaultSharedPreferences(context);
							}
							isjson=true;
						}catch (Exception e){
							// Text fallback with the same tag-to-'>' substitution as the Job
							// branch.
							jobmsg = message.replace("PreJobId:", "").replace(":Pickup:", ">")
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
					}else if(message.startsWith("AlertPreJobId")){
						jobmsg = message.replace("AlertPreJobId:", "")
								.replace(":Pickup:", ">")
								.replace(":Destination:", ">")
								.replace(":PickupDateTime:", ">")
								.replace(":Cust:", ">").replace(":Mob:", ">")
								.replace(":Fare:", ">").replace(":Vehicle:", ">")
								.replace(":Lug:", ">")
								.replace(":Passengers:", ">")
								.replace(":Journey:", ">").replace(":Payment:", ">")
								.replace(":Account:", ">")
								.replace(":Special:", ">")
								.replace(":Extra:", ">").replace(":Via:", ">")
								.replace(":Did:", ">")
								.replace(":BabySeats:",">");
					}
					// A pre-job carrying the same id as the current job is ignored.
					if (CommonObjects.objCurrentJob != null
							&& listmessang.get(0).equals(
							CommonObjects.objCurrentJob.getJob_Id())) {
						return;
					}
					if(!isjson) {
						listmessang = new ArrayList<String>(Arrays.asList(jobmsg
								.split(">")));
					}
					// Drops messages for another driver; index 16 is the Did token.
					if (!listmessang.get(16).equals(
							CommonObjects.getDriverId())) {
						return;
					}

					if (sp == null) {
						sp = PreferenceManager.getDefaultSharedPreferences(context);
					}
					// alertstatus duplicate check: the last alerted id is not announced again.
					String alartid = sp.getString("alertstatus", "");

					if (listmessang.get(0).toString().equals(alartid)) {
						return;
					}
					DatabaseHandler dh1 = new DatabaseHandler(
							getApplicationContext());

					// Removes any stored future job with this id. The screen launched below works
					// from the raw message passed in its extras.
					dh1.Delete_futurejJobs(listmessang.get(0));

					if (!listmessang.get(16).equals(
							CommonObjects.getDriverId())) {
						return;
					}

					// Records this id as the last alerted job before the notice goes out.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("alertstatus", listmessang.get(0)
							.toString());
					editor.commit();
					String messgae = listmessang.get(1).toString() + "<<"
							+ listmessang.get(2).toString();

					String pikuptime = listmessang.get(3);
					DatabaseHandler dh = new DatabaseHandler(
							getApplicationContext());
					dh.addNotification("You Have Recieve A New Job", message,
							time, "job", pikuptime + "pickupdestiation"
									+ messgae);

					// FutureJobNotification receives the whole original message in the message
					// extra.
					Intent _intent = new Intent("intent.my.action");
					_intent.setComponent(new ComponentName(getBaseContext(),
							FutureJobNotification.class.getName()));
					_intent.putExtra("message", message);
					_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(_intent);
				} else if (message.startsWith("GroupJob")
						|| (message.toLowerCase().startsWith("fojjobid")
						|| message.startsWith("fojAlertJobId:")) && !spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// Because && binds tighter than ||, the condition reads GroupJob || ((fojjobid
					// || fojAlertJobId:) && flag false). GroupJob is therefore handled whatever
					// the Disable_FOJ_Button flag says.
					boolean isjson=false;
					JSONObject jdata=null;
					String jobmsg = null;
					if (message.startsWith("GroupJob")) {
						try {

							if (CommonObjects.groupjobs == null) {
								CommonObjects.groupjobs = new ArrayList<>();
							}
							// The list is emptied and then replaced by a fresh list of all parts,
							// so the whole message is what ends up in CommonObjects.groupjobs.
							CommonObjects.groupjobs.clear();

							// Parts are separated by <<<. A message
							// GroupJobId:...<<<GroupJobId:... yields two parts, and only the first
							// is parsed into the current job.
							List<String> splt = new ArrayList<>(Arrays.asList(message.split("<<<")));

							CommonObjects.groupjobs = new ArrayList<>(Arrays.asList(message.split("<<<")));
							listmessang = null;
							// The stored group job table is emptied before the new group is taken.
							DatabaseHandler dh1 = new DatabaseHandler(getApplicationContext());
							dh1.deletegroupjobTable();
							// The first part uses the colon-tag format with the extra tags
							// NoOfChilds, DepartureDateTime and GroupNo.
							message = splt.get(0).replace("GroupJobId:", "").replace(":Pickup:", ">")
									.replace(":Destination:", ">").replace(":PickupDateTime:", ">")
									.replace(":Cust:", ">").replace(":Mob:", ">")
									.replace(":Fare:", ">").replace(":Vehicle:", ">")
									.replace(":Lug:", ">").replace(":Passengers:", ">")
									.replace(":Journey:", ">").replace(":Payment:", ">")
									.replace(":Account:", ">").replace(":Special:", ">")
									.replace(":Extra:", ">").replace(":Via:", ">")
									.replace(":Did:", ">").replace(":NoOfChilds:", ">")
									.replace(":DepartureDateTime:", ">")
									.replace(":GroupNo:", ">");

							listmessang = new ArrayList<String>(Arrays.asList(message.split(">")));
							// Drops group jobs for another driver, then ignores a repeat of the
							// current job's id.
							if (!listmessang.get(16).equals(CommonObjects.getDriverId())) {
								return;
							}

							if (CommonObjects.objCurrentJob != null
									&& listmessang.get(0).equals(CommonObjects
									.objCurrentJob.getJob_Id())) {
								return;
							}

							// The group's first job becomes the shared current job. Indexes 17, 18
							// and 19 are read as child count, departure time and group name.
							CommonObjects.objCurrentJob = new JobModel();
							CommonObjects.objCurrentJob.setJob_Id(listmessang.get(0).toString());
							CommonObjects.objCurrentJob.setPikup(listmessang.get(1).toString());
							CommonObjects.objCurrentJob.setDest(listmessang.get(2).toString());
							String pickuptime = listmessang.get(3).toString();
							CommonObjects.objCurrentJob.setPickupdate(pickuptime);
							CommonObjects.objCurrentJob.setCust(listmessang.get(4).toString());
							CommonObjects.objCurrentJob.setMob(listmessang.get(5).toString());
							CommonObjects.objCurrentJob.setFare(listmessang.get(6).toString());
							CommonObjects.objCurrentJob.setVehicle(listmessang.get(7).toString().toUpperCase());
							CommonObjects.objCurrentJob.setAccount(listmessang.get(8).toString());
							CommonObjects.objCurrentJob.setLug(listmessang.get(9).toString());
							CommonObjects.objCurrentJob.setPassengers(listmessang.get(10).toString());
							CommonObjects.objCurrentJob.setJourney(listmessang.get(11).toString());
							CommonObjects.objCurrentJob.setPayment(listmessang.get(12).toString());
							CommonObjects.objCurrentJob.setSpecial(listmessang.get(13).toString().trim());
							CommonObjects.objCurrentJob.setNoOfChild(listmessang.get(17).toString().trim());
							CommonObjects.objCurrentJob.setDriverFares(listmessang.get(20).toString());
							CommonObjects.objCurrentJob.setWaiting(listmessang.get(21).toString());
							CommonObjects.objCurrentJob.setParking(listmessang.get(22).toString());
							CommonObjects.objCurrentJob.setFlightDepartureDateTime(listmessang.get(18).toString().trim());
							CommonObjects.objCurrentJob.setGroupName(listmessang.get(19).toString().trim());
							if (CommonObjects.getIsextra().equals("1")) {
								CommonObjects.objCurrentJob.setIsExtra("1");
							} else {
								CommonObjects.objCurrentJob.setIsExtra(listmessang.get(14).toString());
							}
							CommonObjects.objCurrentJob.setVia(listmessang.get(15).toString().trim());
							CommonObjects.objCurrentJob.setStatus(0);
							// An open group job screen is finished before the new group screen
							// starts.
							if (GroupNotificationDetail.not_detail != null) {
								GroupNotificationDetail.not_detail.FinishJob();
							}
							CommonObjects.objCurrentJob.setStatus(0);
							CommonObjects.waittimer = 0;
							CommonObjects.prevwaittimer = 0;
							if (sp == null) {
								sp = PreferenceManager.getDefaultSharedPreferences(context);
							}
							// Only mileage, fare and waiting charge are reset here, not the
							// per-stage action flags that the single-job branch clears.
							SharedPreferences.Editor editor = sp.edit();
							editor.putFloat("milage", 0);
							editor.putFloat("fares", 0);
							editor.putFloat("waitingtimecharge", 0);
							editor.commit();
							CommonObjects.waitingcheck = false;
							// GroupPushNotification is told the job type through the jobtype=group
							// extra.
							Intent _intent = new Intent("intent.my.action");
							_intent.setComponent(new ComponentName(getBaseContext(),
									GroupPushNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							_intent.putExtra("jobtype", "group");
							startActivity(_intent);
						} catch (Exception ex) {
							// Errors are logged with Log.d, and the branch always returns
							// afterwards.
							ex.getStackTrace();
							Log.d("error", ex.getMessage());
						}
						// Ends the GroupJob case, so a group message never reaches the foj
						// handling below.
						return;
					}else if(message.toLowerCase().startsWith("fojjobid")){
						// The prefix test ignores case. The JSON list follows the pre-job order,
						// with Parking at 21 and Waiting at 22.
						jobmsg = message.replace("fojJobId:", "");
						try {
							jdata = new JSONObject(jobmsg);
							spobj.setValue(SharedPreferencesObj.isFareSubmit + jdata.optString("JobId"),"1");
							listmessang = new ArrayList<String>();
							listmessang.add(jdata.optString("JobId")); // order id
							listmessang.add(jdata.optString("Pickup")); // pickup
							listmessang.add(jdata.optString("Destination")); // dest addr
							listmessang.add(jdata.optString("PickupDateTime")); // pickup DAteTime
							listmessang.add(jdata.optString("Cust")); // cust
							listmessang.add(jdata.optString("Mob")); // mob no
							listmessang.add(jdata.optString("Fare")); // fare
							listmessang.add(jdata.optString("Vehicle")); // vehicle
							listmessang.add(jdata.optString("Account")); // account
							listmessang.add(jdata.optString("Lug")); // luggage
							listmessang.add(jdata.optString("Passengers")); // passengers
							listmessang.add(jdata.optString("Journey")); // journey type
							listmessang.add(jdata.optString("Payment")); // payment type
							listmessang.add(jdata.optString("Special")); // special instruction
							listmessang.add(jdata.optString("Extra"));
							listmessang.add(jdata.optString("Via")); // via
							listmessang.add(jdata.optString("Did")); // driver id
							listmessang.add(jdata.optString("BabySeats"));
							listmessang.add(jdata.optString("ShowFares"));
							listmessang.add(jdata.optString("JobCode"));
							listmessang.add(jdata.optString("DriverFares"));
							listmessang.add(jdata.optString("Parking"));
							listmessang.add(jdata.optString("Waiting"));
							if (sp == null) {
								sp = PreferenceManager.getDefaultSharedPreferences(context);
							}
							isjson=true;
						}catch (Exception e){
							// Text fallback for a payload that is not JSON.
							jobmsg = message.replace("fojJobId:", "").replace(":Pickup:", ">")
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
									.replace(":BabySeats:",">");
							
						}
					}else if(message.startsWith("fojAlertJobId:")) {
						// fojAlertJobId reaches this point only while the flag is false, and is
						// parsed as text.
						jobmsg = message.replace("fojAlertJobId:", "")
								.replace(":Pickup:", ">")
								.replace(":Destination:", ">")
								.replace(":PickupDateTime:", ">")
								.replace(":Cust:", ">").replace(":Mob:", ">")
								.replace(":Fare:", ">").replace(":Vehicle:", ">")
								.replace(":Lug:", ">")
								.replace(":Passengers:", ">")
								.replace(":Journey:", ">").replace(":Payment:", ">")
								.replace(":Account:", ">")
								.replace(":Special:", ">")
								.replace(":Extra:", ">").replace(":Via:", ">")
								.replace(":Did:", ">")
								.replace(":BabySeats:",">");
					}
					if(!isjson) {
						listmessang = new ArrayList<String>(Arrays.asList(jobmsg
								.split(">")));
					}

					// Drops follow-on jobs for another driver.
					if (!listmessang.get(16).equals(
							CommonObjects.getDriverId())) {
						return;
					}

					DatabaseHandler dbHandler=new DatabaseHandler(getApplicationContext());
					// A follow-on job is announced only when IsJobExist reports the id and
					// alertstatus does not already hold it. The Foj screen then receives the raw
					// message.
					if (dbHandler.IsJobExist(listmessang.get(0).toString())) {
						if (sp == null) {
							sp = PreferenceManager.getDefaultSharedPreferences(context);
						}
						if (!listmessang.get(0).toString()
								.equals(sp.getString("alertstatus", ""))) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("alertstatus", listmessang.get(0).toString());
							editor.commit();
							String messgae = listmessang.get(1).toString() + "<<"
									+ listmessang.get(2).toString();

							String pikuptime = listmessang.get(3);
							DatabaseHandler db = new DatabaseHandler(getApplicationContext());
							db.addNotification("You Have Recieve A New Job", message, time, "job",
									pikuptime + "pickupdestiation" + messgae);
							Intent _intent = new Intent("intent.my.action");
							_intent.setComponent(new ComponentName(getBaseContext(),
									Foj.class.getName()));
							_intent.putExtra("message", message);
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);


						}
					}

				} else if (message.startsWith("Cancelled Foj Job")) {
					// Cancelled Foj Job>>id splits so that index 1 is the job id. This test and
					// Cancelled Pre Job must stay ahead of the generic Cancelled branch, which
					// would also match them.
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					DatabaseHandler handler = new DatabaseHandler(getBaseContext());
					// The cancellation is shown only when IsJobExist returns false for the id. The
					// date and pickup/destination are read before the row is deleted, because the
					// notice needs them.
					if (!handler.IsJobExist(listmessang.get(1).toString())) {
						String date = handler.GetFojJobDateTime(listmessang.get(1));
						String jobaddr = handler.GetFutureJobPickupdestination(listmessang.get(1));
						handler.Delete_fojJobs(listmessang.get(1));
						String messgae = "Your Follow-on-Job is cancelled by controller";

						// If a date exists, the notice becomes HTML-styled text with the date and
						// time split at single spaces. dd/MM/yyyy HH:mm gives date dd/MM/yyyy and
						// time HH:mm. The text "null" from the lookup keeps the plain notice.
						if (!date.equals("null")) {
							String ddate = date.split(" ")[0];
							String tttime = date.split(" ")[1];
							messgae = "<font color=#ffffff>Your Follow-on-Job is cancelled by controller</font> <font color=#FF0000>  <br> Date: "
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime + "</font>";
						}

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(messgae, message, time, "cancelled",
								date + "pickupdestiation" + jobaddr);
						// NewMessage is shown with BtnClearnGone=visible and looping=1.
						Intent _intent5 = new Intent("intent.my.action");
						_intent5.putExtra("msg", messgae);
						_intent5.putExtra("BtnClearnGone", "visible");
						_intent5.putExtra("looping", "1");
						_intent5.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent5);
					}
				} else if (message.startsWith("Cancelled Pre Job")) {
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					// The date and addresses are read before the delete. The delete's row count
					// decides whether anything is shown, so a cancel for an id with no stored
					// future job does nothing.
					String date = db.GetFutureJobDateTime(listmessang.get(1));
					String jobaddr = db.GetFutureJobPickupdestination(listmessang
							.get(1));
					int jobcount = 0;
					jobcount = new DatabaseHandler(getBaseContext())
							.Delete_futurejJobs(listmessang.get(1));
					if (jobcount > 0) {

						// Called with the cancelled id as soon as a row was removed, before the
						// notice is logged.
						CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
								listmessang.get(1));

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(
								"Your Future Job is cancelled by controller",
								message, time, "cancelled", date
										+ "pickupdestiation" + jobaddr);
						String messgae = "Your Future Job is cancelled by controller";

						// The time is taken after the first space, so pickup strings with one or
						// two spaces between date and time both give it. The future-job parser
						// collapses a double space before parsing.
						if (!date.equals("null")) {
							String ddate = date.split(" ")[0];
							String tttime = date.split(" ", 2)[1];
							messgae = "<font color=#ffffff>Your Future Job is cancelled by controller</font> <font color=#FF0000>  <br> Date: "
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime + "</font>";
						}

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "visible");
						_intent.putExtra("looping", "1");
						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);

					}
				} else if (message.startsWith("<<Cleared Job>>")) {

					// <<Cleared Job>>id splits into <<Cleared Job and the id. The current job is
					// cleared when that id ends with the current job id.
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					if (listmessang.get(1).endsWith(
							CommonObjects.objCurrentJob.getJob_Id())) {
						if (NotificationDetail.not_detail != null) {
							NotificationDetail.not_detail.FinishJob(true);
						}
						String messgae = "Your Job is cleared by controller";

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(messgae, message, time, "cleared",
								"no");

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "gone");
						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);
						// The current job is dropped from memory and the current-job table is
						// emptied after the notice is launched.
						CommonObjects.objCurrentJob = null;
						DatabaseHandler dh_prejob = new DatabaseHandler(
								getBaseContext());
						dh_prejob.deleteCurrTable();
					}
				} else if (message.startsWith("<<Arrive Job>>")) {

					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));

					// A forced arrive applies only to the current job, only while its screen is
					// open, and only while its status is 4.
					if (CommonObjects.objCurrentJob != null
							&& listmessang.get(1).equals(
							CommonObjects.objCurrentJob.getJob_Id())) {

						if (NotificationDetail.not_detail != null
								&& CommonObjects.objCurrentJob.getStatus() == 4) {
							NotificationDetail.not_detail.ForceArriveJob();
							String messgae = "Your Job is forcely Arrive by controller";
							DatabaseHandler dh = new DatabaseHandler(
									getApplicationContext());
							dh.addNotification(messgae, message, time, "Arrive",
									"no");

							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", messgae);
							_intent.putExtra("BtnClearnGone", "gone");
							_intent.setComponent(new ComponentName(getBaseContext(),
									NewMessage.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
						}
					}
				} else if (message.startsWith("<<POB Job>>")) {

					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));

					if (CommonObjects.objCurrentJob != null
							&& listmessang.get(1).equals(
							CommonObjects.objCurrentJob.getJob_Id())) {

						// A forced POB applies at status 6 and only once per job, guarded by
						// wasForcedPob.
						if (NotificationDetail.not_detail != null
								&& CommonObjects.objCurrentJob.getStatus() == 6
								&& !CommonObjects.objCurrentJob.getWasForcedPob()) {
							CommonObjects.objCurrentJob.setWasForcedPob(true);
							String messgae;
							// When getFaresmiles() returns "1", the driver is only asked to press
							// POB. Otherwise ForcePOBJob runs on the open screen directly.
							if(CommonObjects.getFaresmiles().equals("1")) {
								messgae = "Press POB! request from Controller...";
							} else {
								NotificationDetail.not_detail.ForcePOBJob();
								messgae = "Your Job is forcely POB by controller";
							}

							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", messgae);
							_intent.putExtra("BtnClearnGone", "gone");
							_intent.setComponent(new ComponentName(getBaseContext(),
									NewMessage.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
						}
					}
				} else if (message.startsWith("Bid Alert>>")) {
					// Bid alerts use the acknowledge toggle: only the first copy posts message 94
					// to handle, and the second clears the token.
					if (acknowledge == "") {
						acknowledge = "=bidack";
						Message msg = new Message();
						msg.what = 94;
						handle.sendMessage(msg);
					} else {
						acknowledge = "";
					}

				} else if (message.startsWith("Update Job>>")) {
					// Update Job>>json checks the toggle first. A non-empty token marks this as
					// the repeat copy, so the token is cleared and nothing else happens.
					if (acknowledge != "") {
						acknowledge = "";
						return;
					}
					// The token is set before the login check, so the toggle flips even when the
					// update is then ignored.
					acknowledge = "=modj";
					try {
						// Updates are applied only while keyAutoLoginRequest is true. Force logout
						// sets it false, so no job changes land after a forced logout.
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(context);
						boolean isLogin = preferences.getBoolean(
								"keyAutoLoginRequest", false);
						if (!isLogin) {
							return;
						}
						listmessang = new ArrayList<String>(Arrays.asList(message
								.split(">>")));
						// getcurrentjob() runs before cur reads objCurrentJob. BookingInfo is
						// parsed with Gson from the text after >>.
						db.getcurrentjob();
						JobModel cur = CommonObjects.objCurrentJob;
						BookingInfo bookinfo = new Gson().fromJson(listmessang.get(1),
								BookingInfo.class);
						// an update for a job other than the current one: follow-on or future job
						if (CommonObjects.objCurrentJob == null
								|| !bookinfo.JobId
								.equals(CommonObjects.objCurrentJob
										.getJob_Id())) {
							try {
								// Follow-on jobs are searched first. Each field that differs after
								// trimming adds a line such as Pickup : A to the list shown in
								// DailogActivity. Once a row matches, it is rewritten with every
								// incoming value even if nothing differed.
								boolean isfound = false;
								List<fojModel> joblist = new DatabaseHandler(
										this).getfojjobs();
								List<String> fieldsmodifyed = null;
								for (int i = 0; i < joblist.size(); i++) {
									if (bookinfo.JobId.equals(joblist.get(i)
											.getJob_Id())) {

										isfound = true;
										fieldsmodifyed = new ArrayList<String>();
										if (!bookinfo.Pickup.trim().equals(
												joblist.get(i).getPikup().trim())) {

											fieldsmodifyed.add("Pickup : " + bookinfo.Pickup);

										}
										if (!bookinfo.Destination
												.trim()
												.equals(joblist.get(i).getDest()
														.trim())) {

											fieldsmodifyed
													.add("Destination : " + bookinfo.Destination);
										}

										if (!bookinfo.PickupDateTime.trim()
												.equals(joblist.get(i)
														.getPickupdate().trim())) {

											fieldsmodifyed.add(" PickupDateTime: "
													+ bookinfo.PickupDateTime);
										}
										if (!bookinfo.Cust.trim().equals(
												joblist.get(i).getCust().trim())) {

											fieldsmodifyed
													.add("Cust: " + bookinfo.Cust);
										}

										if (!bookinfo.Mob.trim().equals(
												joblist.get(i).getMob().trim())) {
											fieldsmodifyed.add(" Mob: "
													+ bookinfo.Mob);
										}

										if (!bookinfo.Special.trim().equals(
												joblist.get(i).getSpecial().trim())) {

											fieldsmodifyed.add(" Special: "
													+ bookinfo.Special);
										}
										if (!bookinfo.Fare.trim().equals(
												joblist.get(i).getFare().trim())) {

											fieldsmodifyed
													.add(" Fare: " + bookinfo.Fare);
										}
										if (!bookinfo.Vehicle
												.trim()
												.equals(joblist.get(i).getVehicle()
														.trim())) {

											fieldsmodifyed
													.add(" Vehicle: " + bookinfo.Vehicle);
										}
										if (!bookinfo.Account.trim()
												.equals(joblist.get(i).getAccount()
														.trim())) {

											fieldsmodifyed
													.add(" Account: " + bookinfo.Account);
										}
										if (!bookinfo.Journey.trim()
												.equals(joblist.get(i)
														.getJourney().trim())) {

											fieldsmodifyed
													.add(" Journey: " + bookinfo.Journey);
										}
										if (!bookinfo.Payment.trim()
												.equals(joblist.get(i)
														.getPayment().trim())) {

											fieldsmodifyed
													.add(" Payment: " + bookinfo.Payment);
										}
										if (!bookinfo.Via.trim().equals(
												joblist.get(i).getVia().trim())) {

											fieldsmodifyed.add(" Via: "
													+ bookinfo.Via);
										}
										if (!bookinfo.Passengers
												.trim()
												.equals(joblist.get(i)
														.getPassengers().trim())) {

											fieldsmodifyed
													.add(" Passengers: " + bookinfo.Passengers);
										}
										if (!bookinfo.Lug.trim().equals(
												joblist.get(i).getLug().trim())) {

											fieldsmodifyed.add(" Lug: "
													+ bookinfo.Lug);
										}
										// Fee fields are compared only when ShowSummary is "1",
										// and an empty incoming value never counts as a change.
										if (bookinfo.ShowSummary.equals("1")) {
											if (bookinfo.DriverFares.length() > 0 && !bookinfo.DriverFares.trim().equals(joblist.get(i).getDriverFares().trim())) {

												fieldsmodifyed.add(" DriverFares: " + bookinfo.DriverFares);
											}
											if (bookinfo.Waiting.length() > 0 && !bookinfo.Waiting.trim().equals(joblist.get(i).getWaiting().trim())) {

												fieldsmodifyed.add(" Waiting: " + bookinfo.Waiting);
											}
											if (bookinfo.Parking.length() > 0 && !bookinfo.Parking.trim().equals(joblist.get(i).getParking().trim())) {

												fieldsmodifyed.add(" Parking: " + bookinfo.Parking);
											}
											if (bookinfo.AgentFees.length() > 0 && !bookinfo.AgentFees.trim().equals(joblist.get(i).getAgentfees().trim())) {

												fieldsmodifyed.add("AgentFees:" + bookinfo.AgentFees);
											}
										}

										if (CommonObjects.objCurrentJob != null) {
											bookinfo.CompanyId.toLowerCase().equals(CommonObjects.objCurrentJob.getCompanyId().toLowerCase().trim());
											bookinfo.SubCompanyId.toLowerCase().equals(CommonObjects.objCurrentJob.getSubCompanyId().toLowerCase().trim());
											bookinfo.QuotedPrice.toLowerCase().equals(CommonObjects.objCurrentJob.getQuotedPrice().toLowerCase().trim());
										}

										// Incoming values are trimmed before storing, except
										// passengers, luggage, fees and special instructions,
										// which are stored as received.
										String pickup = bookinfo.Pickup.trim();
										String dest = bookinfo.Destination.trim();

										String picktime = bookinfo.PickupDateTime
												.trim();
										String custname = bookinfo.Cust.trim();
										String mob = bookinfo.Mob.trim();
										String fare = bookinfo.Fare.trim();
										String vehicle = bookinfo.Vehicle.trim();
										String account = bookinfo.Account.trim();
										String journey = bookinfo.Journey.trim();
										String payment = bookinfo.Payment.trim();
										String via = bookinfo.Via.trim();
										String passengers = bookinfo.Passengers;
										String lug = bookinfo.Lug;
										String orderid = bookinfo.JobId;

										String driverfares = bookinfo.DriverFares;
										String waiting = bookinfo.Waiting;
										String parking = bookinfo.Parking;
										String agentfees = bookinfo.AgentFees;
										String special = bookinfo.Special;
										DatabaseHandler dh = new DatabaseHandler(
												getBaseContext());
										String company_Id = bookinfo.CompanyId;
										String subCompany_Id = bookinfo.SubCompanyId;
										String quotePrice = bookinfo.QuotedPrice;

										// The follow-on row is overwritten with the incoming
										// values, including company ids, quoted price and both
										// coordinate strings. An empty string fills the slot after
										// luggage.
										dh.UPDATE_FOJ_TABLE(orderid, pickup,
												dest, picktime, custname, mob,
												fare, vehicle, account, journey,
												payment, special, via,
												passengers, lug, "",
												driverfares, waiting, parking,
												agentfees, bookinfo.ShowSummary,company_Id,subCompany_Id,quotePrice,bookinfo.pickupCoordinates,bookinfo.destinationCoordinates);

										// Only the first matching follow-on row is updated.
										break;

									}
								}

								// fieldsmodifyed stays null when no follow-on job matched and is
								// empty when one matched without changes. The dialog opens only
								// for a non-empty list.
								Log.i("log", String.valueOf(fieldsmodifyed));
								if (fieldsmodifyed != null
										&& fieldsmodifyed.size() > 0) {
									try {
										String[] strmsg = fieldsmodifyed
												.toArray(new String[fieldsmodifyed
														.size()]);
										Log.i("log", String.valueOf(strmsg));
										Bundle bndlanimation = new Bundle();
										bndlanimation.putStringArray("update",
												strmsg);
										Intent intent = new Intent(
												getBaseContext(),
												DailogActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtras(bndlanimation);
										startActivity(intent);

									} catch (Exception e) {
										Log.d("error", e.getMessage());

									}
								}
								// Future jobs are searched only when no follow-on job matched.
								// Here a row is rewritten only when at least one compared field
								// differs, which the isupdating flag tracks.
								if (!isfound) {
									List<FututreJObModel> list_future_jobs = new DatabaseHandler(
											this).getFUTUREJOBS("list");
									ArrayList<String> futurefieldsmodifyed = null;

									for (int i = 0; i < list_future_jobs.size(); i++) {
										if (bookinfo.JobId
												.equals(list_future_jobs.get(i)
														.getJob_Id())) {
											// The change list is created on the first matching id,
											// so it stays null when the id is unknown.
											futurefieldsmodifyed = new ArrayList<String>();
											boolean isupdating = false;

											if (!bookinfo.Destination.trim()
													.equals(list_future_jobs.get(i)
															.getDest().trim())) {
												futurefieldsmodifyed
														.add("Destination : "
																+ bookinfo.Destination);
												isupdating = true;
											}

											if (!bookinfo.Pickup.trim().equals(
													list_future_jobs.get(i)
															.getPikup().trim())) {
												futurefieldsmodifyed
														.add("Pickup : "
																+ bookinfo.Pickup);
												isupdating = true;
											}
											if (!bookinfo.PickupDateTime
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getPickupdate()
															.trim())) {
												futurefieldsmodifyed
														.add("PickupDateTime : "
																+ bookinfo.PickupDateTime);
												isupdating = true;
											}
											if (!bookinfo.Cust.trim().equals(
													list_future_jobs.get(i)
															.getCust().trim())) {
												futurefieldsmodifyed
														.add("Cust : "
																+ bookinfo.Cust);
												isupdating = true;
											}

											if (!bookinfo.Mob.trim().equals(
													list_future_jobs.get(i)
															.getMob().trim())) {
												futurefieldsmodifyed
														.add("Mob : "
																+ bookinfo.Mob);
												isupdating = true;
											}

											if (!bookinfo.Special
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getSpecial().trim())) {
												futurefieldsmodifyed
														.add("Special : "
																+ bookinfo.Special);
												isupdating = true;
											}
											if (!bookinfo.Fare.trim().equals(
													list_future_jobs.get(i)
															.getFare().trim())) {
												futurefieldsmodifyed
														.add("Fare : "
																+ bookinfo.Fare);
												isupdating = true;
											}
											if (!bookinfo.Vehicle
													.trim()
													.equals(list_future_jobs
															.get(i).getVehicle()
															.trim())) {
												futurefieldsmodifyed
														.add("Vehicle : "
																+ bookinfo.Vehicle);
												isupdating = true;
											}
											if (!bookinfo.Account
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getAccount().trim())) {
												futurefieldsmodifyed
														.add("Account : "
																+ bookinfo.Account);
												isupdating = true;
											}
											if (!bookinfo.Journey
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getJourney().trim())) {
												futurefieldsmodifyed
														.add("Journey : "
																+ bookinfo.Journey);
												isupdating = true;
											}
											if (!bookinfo.Payment
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getPayment().trim())) {
												futurefieldsmodifyed
														.add("Payment : "
																+ bookinfo.Payment);
												isupdating = true;
											}
											if (!bookinfo.Via.trim().equals(
													list_future_jobs.get(i)
															.getVia().trim())) {
												futurefieldsmodifyed
														.add("Via : "
																+ bookinfo.Via);
												isupdating = true;
											}
											if (!bookinfo.Passengers
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getPassengers().trim())) {
												futurefieldsmodifyed
														.add("Passengers : "
																+ bookinfo.Passengers);
												isupdating = true;
											}
											if (!bookinfo.Lug.trim().equals(
													list_future_jobs.get(i)
															.getLug().trim())) {
												futurefieldsmodifyed
														.add("Lug : "
																+ bookinfo.Lug);
												isupdating = true;
											}

											if (bookinfo.ShowSummary.equals("1")) {
												if (bookinfo.DriverFares.length() > 0 && !bookinfo.DriverFares.trim().equals(list_future_jobs.get(i)
														.getDriverFares().trim())) {
													futurefieldsmodifyed
															.add("DriverFares : "
																	+ bookinfo.DriverFares);
													isupdating = true;
												}
												if (bookinfo.Waiting.length() > 0 && !bookinfo.Waiting.trim().equals(list_future_jobs.get(i)
														.getWaiting().trim())) {
													futurefieldsmodifyed
															.add("Waiting : "
																	+ bookinfo.Waiting);
													isupdating = true;
												}
												if (bookinfo.Parking.length() > 0 && !bookinfo.Parking.trim().equals(list_future_jobs.get(i)
														.getParking().trim())) {
													futurefieldsmodifyed
															.add("Parking : "
																	+ bookinfo.Parking);
													isupdating = true;
												}
												if (bookinfo.AgentFees.length() > 0 && !bookinfo.AgentFees.trim().equals(list_future_jobs.get(i)
														.getAgentfees().trim())) {
													futurefieldsmodifyed
															.add("AgentFees:"
																	+ bookinfo.AgentFees);
													isupdating = true;
												}
												// For future jobs, company, sub-company and quoted
												// price are compared only inside the ShowSummary
												// block.
												if (!bookinfo.CompanyId.toLowerCase()
														.equals(list_future_jobs.get(i)
																.getCompanyId().trim())) {
													futurefieldsmodifyed
															.add("CompanyId : "
																	+ bookinfo.CompanyId);
													isupdating = true;
												}

												if (!bookinfo.SubCompanyId.toLowerCase()
														.equals(list_future_jobs.get(i)
																.getSubCompanyId().toLowerCase().trim())) {
													futurefieldsmodifyed
															.add("SubCompanyId : "
																	+ bookinfo.SubCompanyId);
													isupdating = true;
												}

												if (!bookinfo.QuotedPrice.toLowerCase()
														.equals(list_future_jobs.get(i)
																.getQuotedPrice().toLowerCase().trim())) {
													futurefieldsmodifyed
															.add("QuotedPrice : "
																	+ bookinfo.QuotedPrice);
													isupdating = true;
												}

											}
											if (isupdating) {

												String pickup = bookinfo.Pickup
														.trim();
												String dest = bookinfo.Destination
														.trim();

												String picktime = bookinfo.PickupDateTime
														.trim();
												String custname = bookinfo.Cust
														.trim();
												String mob = bookinfo.Mob.trim();
												String fare = bookinfo.Fare.trim();
												String vehicle = bookinfo.Vehicle
														.trim();
												String account = bookinfo.Account
														.trim();
												String journey = bookinfo.Journey
														.trim();
												String payment = bookinfo.Payment
														.trim();
												String via = bookinfo.Via.trim();
												String passengers = bookinfo.Passengers;
												String lug = bookinfo.Lug;
												String orderid = bookinfo.JobId;

												String driverfares = bookinfo.DriverFares;
												String waiting = bookinfo.Waiting;
												String parking = bookinfo.Parking;
												String agentfees = bookinfo.AgentFees;
												String special = bookinfo.Special;

												// The future row is rewritten with the incoming
												// values and both coordinate strings. Company ids
												// and quoted price only feed the change list.
												new DatabaseHandler(
														getBaseContext())
														.Update_TABLE_FUTURE_JOBS(
																orderid,
																pickup,
																dest,
																picktime,
																custname,
																mob,
																fare,
																vehicle,
																account,
																journey,
																payment,
																special,
																via,
																passengers,
																lug,
																"",
																driverfares,
																waiting,
																parking,
																agentfees,
																bookinfo.ShowSummary,bookinfo.pickupCoordinates,bookinfo.destinationCoordinates);
											}
											// Only the first matching future job is examined.
											break;

										}
									}

									Log.i("log", String.valueOf(futurefieldsmodifyed));

									// DailogFutureactivity receives the changes under the
									// updatefoj key, and the method returns right after starting
									// it.
									if (futurefieldsmodifyed != null
											&& futurefieldsmodifyed.size() > 0) {
										try {
											String[] strmsg = futurefieldsmodifyed
													.toArray(new String[futurefieldsmodifyed
															.size()]);
											Log.i("log", String.valueOf(strmsg));
											Bundle
													bndlanimation = new Bundle();
											bndlanimation.putStringArray(
													"updatefoj", strmsg);
											Intent intent = new Intent(getBaseContext(),
													DailogFutureactivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtras(bndlanimation);
											startActivity(intent);
											return;
										} catch (Exception e) {
											Log.d("error future update :",
													e.getMessage());

										}
									}
								}
							} catch (Exception e) {
								Log.d("Error :", e.getMessage());

							}
							// An update for a non-current job always ends here without touching
							// the current job.
							return;
						}

						// Current-job path. Values are compared ignoring case, and a difference in
						// any listed field sets isupdating. With no difference the message is
						// ignored. This path is also reached when objCurrentJob is null, and then
						// the update is dropped.
						boolean isupdating = false;
						try {
							if (CommonObjects.objCurrentJob == null) {
								return;
							}

							if (!bookinfo.Pickup.toLowerCase()
									.equals(cur.getPikup().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Destination.toLowerCase().equals(
									cur.getDest().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.PickupDateTime.toLowerCase().equals(
									cur.getPickupdate().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Cust.toLowerCase().equals(
									cur.getCust().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Mob.trim().toLowerCase().equals(
									cur.getMob().trim().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Special.toLowerCase().equals(
									cur.getSpecial().toLowerCase())) {
								isupdating = true;
							}
							if (!bookinfo.Fare.toLowerCase().equals(
									cur.getFare().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Vehicle.toLowerCase().trim()
									.equals(cur.getVehicle().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Account.toLowerCase().trim()
									.equals(cur.getAccount().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Journey.toLowerCase()
									.equals(cur.getJourney().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Payment.toLowerCase().equals(
									cur.getPayment().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Via.toLowerCase().trim()
									.equals(cur.getVia().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Passengers.toLowerCase().equals(
									cur.getPassengers().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Lug.toLowerCase().equals(
									cur.getLug().toLowerCase().trim())) {
								isupdating = true;
							}

							// As for stored jobs, the fees count only with ShowSummary "1" and a
							// non-empty incoming value.
							if (bookinfo.ShowSummary.equals("1")) {
								if (bookinfo.DriverFares.length() > 0 && !bookinfo.DriverFares.toLowerCase().equals(cur.getDriverFares().toLowerCase())) {
									isupdating = true;
								}
								if (bookinfo.Waiting.length() > 0 && !bookinfo.Waiting.toLowerCase().equals(cur.getWaiting().toLowerCase())) {
									isupdating = true;
								}
								if (bookinfo.Parking.length() > 0 && !bookinfo.Parking.toLowerCase().equals(cur.getParking().toLowerCase())) {
									isupdating = true;
								}
								if (bookinfo.AgentFees.length() > 0 && !bookinfo.AgentFees.toLowerCase().equals(cur.getAgentfess().toLowerCase())) {
									isupdating = true;
								}
							}

							if (!bookinfo.CompanyId.toLowerCase()
									.equals(cur.getCompanyId().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.QuotedPrice.toLowerCase()
									.equals(cur.getQuotedPrice().toLowerCase().trim())) {
								isupdating = true;
							}


							if (!isupdating) {
								return;
							}
							// Delay before the new values are applied: 0 ms when
							// NotificationDetail is in the foreground, 1000 ms otherwise. The 1000
							// ms case is the same path in which the screen is finished and
							// relaunched below.
							int i=NotificationDetail.isForeground ? 0:1000;
							final String pickup = bookinfo.Pickup.trim();
							final String dest = bookinfo.Destination.trim();

							final String picktime = bookinfo.PickupDateTime.trim();
							final String custname = bookinfo.Cust.trim();
							final String mob = bookinfo.Mob.trim();

							

							final String fare = bookinfo.Fare.trim();

							final String vehicle = bookinfo.Vehicle.trim();

							final String account = bookinfo.Account.trim();

							final String journey = bookinfo.Journey.trim();

							final String payment = bookinfo.Payment.trim();

							final String via = bookinfo.Via.trim();

							final String passengers = bookinfo.Passengers;

							final String lug = bookinfo.Lug;

							final String driverfare = bookinfo.DriverFares;
							final String waiting = bookinfo.Waiting;
							final String parking =bookinfo.Parking;
							final String agentfees =bookinfo.AgentFees;
							final String special = bookinfo.Special;

							// The map uses the keys the relaunched NotificationDetail receives in
							// its jobdetails extra, such as acc, paymentType, passenger,
							// driverfare, wait, park and qoutefare.
							final HashMap<String, String> map = new HashMap<String, String>();
							map.put("pickup", pickup);
							map.put("dest", dest);
							map.put("picktime", picktime);
							map.put("cust", custname);
							map.put("mob", mob);
							map.put("fare", fare);
							map.put("vehicle", vehicle);
							map.put("acc", account);
							map.put("paymentType", payment);
							map.put("via", via);
							map.put("passenger", passengers);
							map.put("lug", lug);

							map.put("driverfare", driverfare);
							map.put("wait", waiting);
							map.put("park", parking);
							map.put("agentfees", agentfees);

							map.put("qoutefare", bookinfo.QuotedPrice);

							final ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
							data.add(map);

							// strJob is [special, journey, empty string]. It is passed to
							// Updatejob or sent as the argArray extra.
							final String[] strJob = {special, journey, ""};

							// Final copy so the delayed Runnable can read the parsed booking.
							final BookingInfo finalbookinfo = bookinfo;
							// new Handler() binds to the calling thread's Looper, so the Runnable
							// runs on that thread after the delay. It copies every value into
							// objCurrentJob and into the current-job table together.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									CommonObjects.objCurrentJob.setPikup(pickup);
									CommonObjects.objCurrentJob.setDest(dest);
									CommonObjects.objCurrentJob.setPickupdate(picktime);

									CommonObjects.objCurrentJob.setCust(custname);
									CommonObjects.objCurrentJob.setMob(mob);
									CommonObjects.objCurrentJob.setFare(fare);
									CommonObjects.objCurrentJob.setVehicle(vehicle);

									CommonObjects.objCurrentJob.setAccount(account);

									CommonObjects.objCurrentJob.setPayment(payment);
									CommonObjects.objCurrentJob.setPassengers(passengers);
									CommonObjects.objCurrentJob.setVia(via);
									CommonObjects.objCurrentJob.setLug(lug);

									CommonObjects.objCurrentJob.setDriverFares(driverfare);
									CommonObjects.objCurrentJob.setWaiting(waiting);
									CommonObjects.objCurrentJob.setParking(parking);
									CommonObjects.objCurrentJob.setAgentfess(agentfees);

									CommonObjects.objCurrentJob.setSummery(finalbookinfo.ShowSummary);

									CommonObjects.objCurrentJob.setCompanyId(finalbookinfo.CompanyId);
									CommonObjects.objCurrentJob.setSubCompanyId(finalbookinfo.SubCompanyId);
									CommonObjects.objCurrentJob.setQuotedPrice(finalbookinfo.QuotedPrice);


									CommonObjects.objCurrentJob.setpickupCoordinates(finalbookinfo.pickupCoordinates);
									CommonObjects.objCurrentJob.setdestinationCoordinates(finalbookinfo.destinationCoordinates);

									DatabaseHandler db = new DatabaseHandler(getBaseContext());

									db.Update_TABLE_CURR_JOBS(pickup, dest, picktime, custname, mob, fare, vehicle, account, journey, payment, special, via, passengers, lug, "", driverfare, waiting, parking, agentfees,finalbookinfo.ShowSummary,finalbookinfo.CompanyId,finalbookinfo.SubCompanyId,finalbookinfo.QuotedPrice,finalbookinfo.pickupCoordinates,finalbookinfo.destinationCoordinates);
								}
							},i);

							// With the screen in front it is updated in place. Otherwise the old
							// instance is finished, its static reference cleared, and a new one
							// started with the values as extras. Nothing is started when no screen
							// instance exists.
							try {
								if (NotificationDetail.not_detail != null) {
									if (NotificationDetail.isForeground)
									{
										NotificationDetail.not_detail.Updatejob(strJob);

									}else{
										if (NotificationDetail.not_detail != null) {
											NotificationDetail.not_detail.finish();
											NotificationDetail.not_detail = null;
										}
										Intent intent = new Intent(getBaseContext(),
												NotificationDetail.class);
										// The array sent to the relaunched screen is also kept in
										// updateArr.
										updateArr = strJob;
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

										intent.putExtra("argArray", strJob);
										intent.putExtra("jobdetails", data);

										getBaseContext().startActivity(intent);

									}
								}
							} catch (Exception ex) {
							}
						} catch (Exception ex) {
							Log.d("Error :", ex.getMessage());
						}
						return;
					} catch (Exception ex) {
						Log.d("Error :", ex.getMessage());
					}
				} else if (message.startsWith("force logout")) {

					// Clears keyAutoLoginRequest, which also blocks later Update Job messages, and
					// then posts message 92 to handle.
					SharedPreferences.Editor e = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext())
							.edit();
					e.putBoolean("keyAutoLoginRequest", false);
					e.commit();

					Message msg = new Message();
					msg.what = 92;
					handle.sendMessage(msg);
				} else if (message.startsWith("meter=")) {
					// Splits on '=': index 2 is the fare, 3 the waiting flag and 5 the waiting
					// charge. Example: meter=a=12.5=1=b=3.0 turns waiting on and stores fares 12.5
					// and waitingtimecharge 3.0. The flag changes only when it differs from the
					// current state.
					String[] meter = message.split("=");
					if (CommonObjects.waitingcheck && meter[3].equals("0")) {
						CommonObjects.waitingcheck = false;
					} else if (!CommonObjects.waitingcheck && meter[3].equals("1")) {
						CommonObjects.waitingcheck = true;
					}
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
							.edit()
							.putFloat("fares", Float.parseFloat(meter[2]))
							.putFloat("waitingtimecharge", Float.parseFloat(meter[5]))
							.commit();
				} else if (message.startsWith("update settings")) {
					// The payload follows <<<. If it starts with {, it is JSON for
					// DriverPDASettings; otherwise it is a comma-separated list read by position.
					String[] settingsParts = message.split("<<<");
					try {
						if (message.startsWith("update settings<<<{")) {

							DriverPDASettings driversettings = new Gson()
									.fromJson(settingsParts[1],
											DriverPDASettings.class);
							serverIP = driversettings.Ip;
							driverID = driversettings.DrvId;
							driverNo = driversettings.DrvNo;
							driverName = driversettings.DrvName;
							driverVehicle = driversettings.VehType;
							// DriverPass is always stored as null and deviceid as an empty string,
							// whatever the server sends.
							DriverPass = null;
							GPSInterval = driversettings.GPSInterval;
							ShowExtraCharges = driversettings.EnableJobExtraCharges;
							isjob = driversettings.ShowCompletedJobs;
							isbid = driversettings.EnableBidding;
							isplots = driversettings.ShowPlots;
							isnavi = driversettings.ShowNavigation;
							jobtime = driversettings.JobTimeout;
							auto = driversettings.ZoneInterval;
							issound = driversettings.SoundOnZoneChange;
							ismsg = driversettings.MessageStayOnScreen;
							hascompany = driversettings.EnableCompanyCars;
							faremeter = driversettings.EnableFareMeter;
							mob = driversettings.ShowCustomerNo;
							hideadd = driversettings.HidePickupAndDest;
							logoutrejects = driversettings.EnableLogoutOnRejectJob;
							deviceid = "";
							fontsize = driversettings.FontSize;
							Nv_Setting = driversettings.NavigationType;
							flagdown = driversettings.EnableFlagDown;
							hidemessage = driversettings.MessageStayOnScreen;
							disablepanic = driversettings.DisablePanic;
							DisableDriverRank = driversettings.DisableRank;
							EnableVoiceMeter = driversettings.MeterVoice;
							Disableplots=driversettings.DisableChangeJobPlot;
							enableJ15J30jobs = driversettings.EnableJ15Jobs;
							manualfare = driversettings.ManualFares;
							LOGOUT_AUTHORIZATION = driversettings.EnableLogoutAuth;
							ignorepob = driversettings.EnableIgnoreArrive;
							enbiding = driversettings.EnableBidding;
							FareType = driversettings.FareMeterType;
							OptionalFaremeter = driversettings.EnableOptMeter;
							OnAccountJob = driversettings.DisableMeterForAccJob;
							iscourierjob = driversettings.Courier;
							tfonexcharges = driversettings.ShowFaresOnExtraCharges;
							callcustomer = driversettings.EnableCallCustomer;
							enableRecoverJob = driversettings.EnableRecoverJob;
							enableMeterWaitingCharges = driversettings.EnableMeterWaitingCharges;
							ShiftOverLogout = driversettings.LogoutOnOverShift;
							DisableBase = driversettings.DisableBase;
							DisableOnBreak = driversettings.DisableBreak;
							DisableRejectJob = driversettings.DisableRejectJob;
							DisableChangeDestination = driversettings.DisableChangeDest;
							showDestAfterPob=driversettings.showDestAfterPob;
							if (sp == null) {
								sp = PreferenceManager.getDefaultSharedPreferences(context);
							}

							// Each 1/0 string becomes a boolean preference that is true only for
							// exactly "1". A missing DisableJobAuth defaults to "0", and the
							// ShowPlotOnOffer and ShowAlertOnJobLate flags are false when absent.
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1"));
							editor.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1"));

							DisableFOJButton = driversettings.ShowJobasAlert;
							DisableNoPickup = driversettings.DisableNoPickup;
							DisableJobAlarm = driversettings.DisableAlarm;
							DisplaySpecReq = driversettings.ShowSpecialReqOnFront;
							DisableFareOnAccJob = driversettings.DisableFareOnAccJob;
							DisableSTC = driversettings.DisableSTC;
							DisableJobAuth = driversettings.DisableJobAuth;
							if (DisableJobAuth == null) {
								DisableJobAuth = "0";
							}
							editor.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1"));
							editor.putBoolean(SharedPreferencesObj.DisableJobAuth, DisableJobAuth.equals("1"));
							editor.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1"));
							editor.putString(SharedPreferencesObj.showDestAfterPob, showDestAfterPob);

							editor.putString(SharedPreferencesObj.enableChangePayment, driversettings.EnableChangePayment);
							editor.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1"));
							editor.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1"));
							editor.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1"));
							editor.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1"));
							
							editor.putBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, driversettings.ShowPlotOnOffer != null && driversettings.ShowPlotOnOffer.equals("1"));
							editor.putBoolean(SharedPreferencesObj.ShowAlertOnJobLate, driversettings.ShowAlertOnJobLate != null && driversettings.ShowAlertOnJobLate.equals("1"));
							editor.commit();
						} else {

							String[] usersettings = settingsParts[1]
									.split(",");

							// The comma form ends the branch without changes when it has fewer
							// than 30 fields. Positions 5, 17 and 22 are not read; fixed values
							// are used in their place.
							if (usersettings.length < 30) {
								return;
							}

							serverIP = usersettings[0];
							driverID = usersettings[1];
							driverNo = usersettings[2];
							driverName = usersettings[3];
							driverVehicle = usersettings[4];
							DriverPass = null;
							GPSInterval = usersettings[6];
							ShowExtraCharges = usersettings[7];
							isjob = usersettings[8];
							isbid = usersettings[9];
							isplots = usersettings[10];
							isnavi = usersettings[11];
							jobtime = usersettings[12];
							auto = usersettings[13];
							issound = usersettings[14];
							ismsg = usersettings[15];
							hascompany = usersettings[16];
							vehicleno = "";
							faremeter = usersettings[18];
							mob = usersettings[19];
							hideadd = usersettings[20];
							logoutrejects = usersettings[21];
							deviceid = "";
							fontsize = usersettings[23];
							Nv_Setting = usersettings[24];
							flagdown = usersettings[25];
							hidemessage = usersettings[26];
							disablepanic = usersettings[27];
							DisableDriverRank = usersettings[28];
							EnableVoiceMeter = usersettings[29];
							Disableplots = usersettings[30];
							enableJ15J30jobs = usersettings[31];
							LOGOUT_AUTHORIZATION = usersettings[32];
							ignorepob = usersettings[33];
							enbiding = usersettings[34];
							FareType = usersettings[35];
							OptionalFaremeter = usersettings[36];
							OnAccountJob = usersettings[37];
							iscourierjob = usersettings[38];
							tfonexcharges = usersettings[39];
							callcustomer = usersettings[40];
							enableRecoverJob = usersettings[41];
							enableMeterWaitingCharges = usersettings[42];
							ShiftOverLogout = usersettings[43];
							DisableBase = usersettings[44];
							DisableOnBreak = usersettings[45];
							// Fields 46 and 47 add the reject-job and change-destination flags.
							// The display flags from field 48 on are read only when the list
							// reaches 54 fields.
							if (usersettings.length > 47) {
								DisableRejectJob = usersettings[46];
								DisableChangeDestination = usersettings[47];
								if (sp == null) {
									sp = PreferenceManager.getDefaultSharedPreferences(context);
								}

								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1"));
								editor.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1"));
								if (usersettings.length >= 54) {
									DisableFOJButton = usersettings[48];
									DisableNoPickup = usersettings[49];
									DisableJobAlarm = usersettings[50];
									DisplaySpecReq = usersettings[51];
									DisableFareOnAccJob = usersettings[52];
									DisableSTC = usersettings[53];


									editor.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1"));
									editor.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1"));
									editor.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1"));
									editor.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1"));
									editor.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1"));
									editor.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1"));
								}
								editor.commit();
							}

						}
						// Admin info is replaced as a whole: the old row is deleted and a new one
						// added with the host localhost and port 1101.
						DatabaseHandler db = new DatabaseHandler(getBaseContext());
						db.deleteadmininfo();
						// The server IP comes from CommonObjects rather than from the message.
						// When that is empty, the stored _serverip value is used.
						serverIP= CommonObjects.getServerIp();
						if(serverIP.length()==0){
							SharedPreferencesObj obj = new SharedPreferencesObj(context);
							serverIP = obj.getValue("_serverip");
						}
						db.addAdmin(serverIP, "localhost", "1101", driverID,
								driverNo, driverName, driverVehicle, DriverPass,
								GPSInterval, ShowExtraCharges, isjob, isbid,
								isplots, isnavi, jobtime, auto, issound, ismsg,
								hascompany,vehicleno, faremeter, mob, hideadd,
								logoutrejects, deviceid, fontsize, Nv_Setting, flagdown,
								hidemessage, EnableVoiceMeter, Disableplots,disablepanic,DisableDriverRank,
								enableJ15J30jobs,LOGOUT_AUTHORIZATION,ignorepob,
								enbiding,FareType,OptionalFaremeter,OnAccountJob,
								iscourierjob,tfonexcharges, callcustomer,enableRecoverJob,
								enableMeterWaitingCharges,manualfare);
						// The shift-logout, base and break button settings are stored as booleans
						// derived from their 1/0 strings.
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
						// The popup and the reload of admin info happen only for the first of a
						// pair of settings messages. The database and preference writes above run
						// for both copies.
						if (acknowledge == "") {
							acknowledge = "=updatesettingsack";
							showCustomPopupMenu(

									"Your settings has been updated by controller",

                                    context);
							try {
								DatabaseHandler db_ = new DatabaseHandler(context);
								db_.getinfo();



							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							acknowledge = "";
						}
					} catch (Exception e) {
						e.getStackTrace();
						Log.d("error", e.getMessage());
					}

				} else if (message.startsWith("logout auth status")) {

					String status = message.replace("logout auth status>>", "");

					// Once isauthlogout is 3, later replies are ignored. Otherwise a reply
					// starting with yes sets 1 and anything else sets 2.
					if (CommonObjects.isauthlogout == 3) {
						return;
					}

					if (status.startsWith("yes")) {
						CommonObjects.isauthlogout = 1;
					} else {
						CommonObjects.isauthlogout = 2;
					}
				} else if (message.startsWith("auth status")) {

					message = message.replace("auth status=", "");

					// A reply of yes clears the current job and sets isauth to 1; any other reply
					// sets 2.
					if (message.startsWith("yes")) {
						CommonObjects.objCurrentJob = null;

						CommonObjects.isauth = 1;
					} else {
						CommonObjects.isauth = 2;
					}
				} else if (message.startsWith("Message>>test connection from server")) {
					try {
						// Android forbids network calls on the main thread, so the reply runs on
						// its own thread. It connects to the server IP on port 1101 with a 5000 ms
						// timeout, writes one request sending message line with the driver id,
						// name and number, and closes the socket. Failures are only printed.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Socket soc = null;

									soc = new Socket();

									soc.connect(
											new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5000);
									String tocontroller = "request sending message="
											+ CommonObjects.getDriverId()
											+ "=1="
											+ CommonObjects.getDriverName()
											+ "=Driver "
											+ CommonObjects.getDriverNo()
											+ " Connected=pda";

									DataOutputStream dos = new DataOutputStream(
											soc.getOutputStream());

									dos.write(tocontroller.getBytes());

									dos.close();
									soc.close();
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						}).start();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else if (message.startsWith("Cancelled")) {
					// Generic cancellation of the current job, reached only after the Cancelled
					// Foj Job and Cancelled Pre Job tests fail. The id matches when it ends with
					// the current job id.
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					// The pickup date comes from the in-memory current job; the pickup/destination
					// comes from the future-job table by id.
					String date = CommonObjects.objCurrentJob.getPickupdate();
					String jobaddr = db.GetFutureJobPickupdestination(listmessang
							.get(1));

					if (listmessang.get(1).endsWith(
							CommonObjects.objCurrentJob.getJob_Id())) {
						if (NotificationDetail.not_detail != null) {
							NotificationDetail.not_detail.FinishJob(true, false);
						}
						String messgae = "Your Job is cancelled by controller";

						// Two rows are written for one cancellation: a plain one with no address,
						// and one with the formatted text and the pickup/destination.
						DatabaseHandler dh1 = new DatabaseHandler(
								getApplicationContext());
						dh1.addNotification("Your Job is cancelled by controller",
								message, time, "cancelled", "no");

						// A null date or the text "null" keeps the plain notice. Otherwise the
						// date is split off at the first space and the time is the rest.
						if (!(date == null || date.equals("null"))) {
							String ddate = date.split(" ")[0];
							String tttime = date.split(" ", 2)[1];
							messgae = "<font color=#ffffff>Your Job is cancelled by controller</font> <font color=#FF0000>  <br> Date: "
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime + "</font>";

						}
						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(messgae, message, time, "cancelled",
								date + "pickupdestiation" + jobaddr);
						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "visible");
						_intent.putExtra("looping", "1");
						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);
						// The current job is cleared in memory and in the current-job table after
						// the notice starts, and then the alert status for the id is reset.
						CommonObjects.objCurrentJob = null;
						DatabaseHandler dh_prejob = new DatabaseHandler(
								getBaseContext());
						dh_prejob.deleteCurrTable();

						CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
								listmessang.get(1));

					}

				} else if (message.startsWith("deletedjobid")) {
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					// Deletes a future job by id and shows the notice only when a row was actually
					// removed. The date and address are read first, because the delete removes
					// them.
					String date = db.GetFutureJobDateTime(listmessang.get(1));
					String jobaddr = db.GetFutureJobPickupdestination(listmessang
							.get(1));
					int jobcount = 0;
					jobcount = new DatabaseHandler(getBaseContext())
							.Delete_futurejJobs(listmessang.get(1));
					if (jobcount > 0) {

						CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
								listmessang.get(1));

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification("Your Job is Deleted by controller",
								message, time, "Deleted", date
										+ "pickupdestiation" + jobaddr);
						String messgae = "Your Job is Deleted by controller";

						// The text "null" keeps the plain notice; otherwise the date and time go
						// into the HTML-styled text.
						if (!date.equals("null")) {
							String ddate = date.split(" ")[0];
							String tttime = date.split(" ", 2)[1];
							messgae = "<font color=#ffffff>Your Job is Deleted by controller</font> <font color=#FF0000>  <br> Date: "
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime+ "</font>";
						}

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "visible");
						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);

					}

				} else if (message.startsWith("deletedfuturejobid")) {

					// Same handling as deletedjobid: look up the date and address, delete by id,
					// and notify only when a row was removed.
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					String date = db.GetFutureJobDateTime(listmessang.get(1));
					String jobaddr = db.GetFutureJobPickupdestination(listmessang
							.get(1));
					int jobcount = 0;
					jobcount = new DatabaseHandler(getBaseContext())
							.Delete_futurejJobs(listmessang.get(1));
					if (jobcount > 0) {

						CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
								listmessang.get(1));

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification("Your Job is Deleted by controller",
								message, time, "Deleted", date
										+ "pickupdestiation" + jobaddr);
						String messgae = "Your Job is Deleted by controller";

						if (!date.equals("null")) {
							String ddate = date.split(" ")[0];
							String tttime = date.split(" ", 2)[1];
							messgae = "<font color=#ffffff>Your Job is Deleted by controller</font> <font color=#FF0000>  <br> Date:"
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime + "</font>";
						}

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "visible");

						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);

					}

				} else if (message.startsWith("PlanPreJob:")) {
					try {
						// The header is everything before the first [. PlanPreJob:77[{...}] gives
						// the header PlanPreJob:77, the job id 77 and the token =planack:77, and
						// the rest is parsed as a JSON array of jobs.
						String jsonplan = message.substring(0, message.indexOf("["));
						String jsonmessage = message.replace(jsonplan, "").trim();
						String jobid = jsonplan.split(":")[1];

						// The toggle guards the whole plan, so a repeated plan message stores
						// nothing.
						if (acknowledge == "") {
							acknowledge = "=planack:" + jobid;
							JSONArray jsones = new JSONArray(jsonmessage);
							for (int i = 0; i < jsones.length(); i++) {
								FututreJObModel fj=new FututreJObModel();
								JSONObject obj = jsones.getJSONObject(i);
								// Each entry yields 25 values in pre-job order, so both size
								// checks below always pass.
								listmessang = new ArrayList<String>();
								listmessang.add(obj.optString("JobId")); // order id
								listmessang.add(obj.optString("Pickup")); // pickup
								listmessang.add(obj.optString("Destination")); // dest addr
								listmessang.add(obj.optString("PickupDateTime")); // pickup DAteTime
								listmessang.add(obj.optString("Cust")); // cust
								listmessang.add(obj.optString("Mob")); // mob no
								listmessang.add(obj.optString("Fare")); // fare
								listmessang.add(obj.optString("Vehicle")); // vehicle
								listmessang.add(obj.optString("Account")); // account
								listmessang.add(obj.optString("Lug")); // luggage
								listmessang.add(obj.optString("Passengers")); // passengers
								listmessang.add(obj.optString("Journey")); // journey type
								listmessang.add(obj.optString("Payment")); // payment type
								listmessang.add(obj.optString("Special")); // special instruction
								listmessang.add(obj.optString("Extra"));
								listmessang.add(obj.optString("Via")); // via
								listmessang.add(obj.optString("Did")); // driver id
								listmessang.add(obj.optString("BabySeats"));
								listmessang.add(obj.optString("ShowFares"));
								listmessang.add(obj.optString("JobCode"));
								listmessang.add(obj.optString("DriverFares"));
								listmessang.add(obj.optString("Parking"));
								listmessang.add(obj.optString("Waiting"));
								listmessang.add(obj.optString("AgentFees"));
								listmessang.add(obj.optString("ShowSummary"));

								fj.setJob_Id(listmessang.get(0).toString());
								fj.setPikup(listmessang.get(1).toString());
								fj.setDest(listmessang.get(2).toString());
								fj.setPickupdate(listmessang.get(3).toString());
								fj.setCust(listmessang.get(4).toString());
								fj.setMob(listmessang.get(5).toString());
								fj.setFare(listmessang.get(6).toString());
								fj.setVehicle(listmessang.get(7).toString().toUpperCase());
								fj.setAccount(listmessang.get(8).toString());
								fj.setLug(listmessang.get(9).toString());
								fj.setPassengers(listmessang.get(10).toString());
								fj.setJourney(listmessang.get(11).toString());
								fj.setPayment(listmessang.get(12).toString());
								fj.setSpecial(listmessang.get(13).toString().trim());

								if (listmessang.size()>=18){
									fj.setBabySeats(listmessang.get(17).toString().trim());
								}
								if (listmessang.size()>=19){
									fj.setShowFares(listmessang.get(18).toString().trim());
									fj.setDriverFares(listmessang.get(20).toString());
									fj.setWaiting(listmessang.get(21).toString());
									fj.setParking(listmessang.get(22).toString());
									fj.setAgentfees(listmessang.get(23).toString());
									fj.setSummary(listmessang.get(24).toString());
									fj.setCompanyId(obj.optString("CompanyId","0"));
									fj.setSubCompanyId(obj.optString("SubCompanyId","0"));
									fj.setQuotedPrice(obj.optString("QuotedPrice","0"));
								}

								// The via and status setters run only when the global isextra
								// setting is not "1".
								if (CommonObjects.getIsextra().equals("1")) {
									fj.setIsExtra("1");
								} else {
									fj.setIsExtra(listmessang.get(14).toString());
									fj.setVia(listmessang.get(15).toString().trim());
									fj.setStatus(0);
								}

								try {
									DateFormat sdf = new SimpleDateFormat(
											"dd/MM/yyyy HH:mm");
									Date currentTime = new Date();
									String alertime;
									// An unparsable pickup leaves the alert time empty instead of
									// skipping the job. Insert errors are swallowed, so one bad
									// entry does not stop the rest of the plan.
									try {
										Date date = sdf.parse(fj.getPickupdate()
												.replace("  ", " "));
										Calendar cal = Calendar.getInstance();
										cal.setTime(date);
										cal.add(Calendar.MINUTE, -60);
										alertime = cal.getTime().toString();
									} catch (Exception e) {
										e.printStackTrace();
										alertime = "";
									}

									try {
										new DatabaseHandler(getApplicationContext())
												.addFUTUREJOBS(fj.getPikup(),
														fj.getDest(),
														fj.getPickupdate(),
														fj.getCust(), fj.getMob(),
														fj.getAccount(),
														fj.getPayment(),
														fj.getJourney(),
														fj.getPassengers(),
														fj.getLug(), fj.getFare(),
														fj.getSpecial(),
														fj.getStatus(),
														fj.getJob_Id(),
														fj.getVehicle(),
														fj.getorderno(), fj.getVia(),
														fj.getVia(), "future",
														alertime, alertime,fj.getBabySeats(),
														fj.getShowFares(),
														fj.getDriverFares(),
														fj.getWaiting(),
														fj.getParking(),
														fj.getAgentfees(),
														fj.getSummary(),
														fj.getCompanyId(),
														fj.getSubCompanyId(),
														fj.getQuotedPrice(),
														"0","0");
									} catch (Exception e) {
									}

								} catch (Exception e) {
								}
							}
							// One notice covers the whole plan. It is flagged isPlan=1 and started
							// after every entry has been stored.
							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", "New Jobs Received, Check Future Jobs");
							_intent.putExtra("isPlan", "1");
							_intent.setComponent(new ComponentName(getBaseContext(), NewJobNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
						} else
							acknowledge = "";
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// Any other message is treated as free text of the form prefix>>text.
					// Message>>Hello stores Hello with a dd/MM/yyyy HH:mm stamp, logs a
					// notification and shows it in NewMessage. A message without >> throws at
					// index 1 and this catch drops it without logging.
					String[] messageParts = message.split(">>");

					try {

						String dateFormat = "dd/MM/yyyy' 'HH:mm";
						SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
						Calendar c = Calendar.getInstance();
						String strdate = (sdf.format(c.getTime()));

						DatabaseHandler db = new DatabaseHandler(getBaseContext());

						db.addMsg(messageParts[1], strdate);
						String mess = "New Message: \n" + messageParts[1];

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(mess, message, time, "msg", "no");

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", mess);

						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);
					} catch (Exception ex) {
						StackTraceElement[] st = ex.getStackTrace();
						String msg = ex.toString();
					}

				}
			} catch (Exception ex) {
				// Inner catch for the dispatch chain: only the exception message is logged, and
				// nothing is rethrown.
				ex.getStackTrace();
				Log.d("error", ex.getMessage());
			}
		} catch (Exception ex) {
			// Outer catch covering the preference and helper setup before dispatch: only the
			// exception message is logged.
			ex.getStackTrace();
			Log.d("error", ex.getMessage());
		}
	}

    /**
     * Shows the bid alert overlay. Being synchronized, together with the isBidAlertShowing check,
     * means an alert that is already up stops a second one from being built. Otherwise the method
     * cancels any pending hide task, removes a leftover attached view, starts the sound, adds a
     * new overlay, wires the Dismiss and Yes buttons, and schedules the automatic hide. Any
     * failure while building the overlay clears the flag, so a later call can try again.
     */
    private synchronized void showCustomPopupMenu() {
        if (isBidAlertShowing) {
            return;
        }
        isBidAlertShowing = true;

        try {
            // Cancels a hide timer left over from an earlier alert. Suppose an alert was dismissed
            // by a button after 2 s: its timer would still fire 3 s later and could remove the new
            // view.
            if (BidAlertHideHandler != null) {
                BidAlertHideHandler.removeCallbacks(BidAlertHideTask);
            }
            // A non-null window token means the view is still attached. It is removed here so that
            // overlays never pile up on top of each other.
            if (view != null && view.getWindowToken() != null) {
                isBidAlertShowing = false;
                windowManager2.removeView(view);
                if (mplay != null)
                    mplay.release();
            }
            // Clearing both fields makes the code below create a fresh handler and task for this
            // alert.
            BidAlertHideHandler = null;
            BidAlertHideTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // MediaPlayer.create returns null when it cannot prepare the sound. In that case
            // start() throws, and the outer catch resets isBidAlertShowing, so no overlay is
            // shown.
            mplay = MediaPlayer.create(this, R.raw.slider1);
            mplay.start();
            LinearLayout lytpopup;

            windowManager2 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popup, null);

            WindowManager.LayoutParams params;
            // Before Android O the overlay uses TYPE_PHONE; from O on it must use
            // TYPE_APPLICATION_OVERLAY. In both branches NOT_FOCUSABLE and NOT_TOUCH_MODAL let
            // touches outside the popup reach the apps beneath it, and the popup never takes key
            // focus.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.TOP | Gravity.CENTER;
                params.x = 0;
                params.y = 100;
            } else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

                params.gravity = Gravity.TOP | Gravity.CENTER;
                params.x = 0;
                params.y = 100;
            }

            // These assignments run after either branch. The final placement is therefore
            // top-centred at y 0, not the y of 100 set inside the branches.
            params.gravity = Gravity.TOP | Gravity.CENTER;
            params.x = 0;
            params.y = 0;
            // If the window cannot be added, for example when the overlay permission is not
            // granted, the exception reaches the outer catch, which clears isBidAlertShowing.
            windowManager2.addView(view, params);
            Button btnDismiss = (Button) view.findViewById(R.id.dismiss);
            lytpopup = (LinearLayout) view.findViewById(R.id.lytpopup);

            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Both buttons set count to -1 before they do anything else.
                        count = -1;
                        // Removes the view only if it is still attached, so a tap that arrives
                        // after the timer has hidden the alert does not throw.
                        if (view.getWindowToken() != null) {
                            windowManager2.removeView(view);
                            isBidAlertShowing = false;
                            if (mplay != null)
                                mplay.release();
                        }
                    } catch (Exception e) {
                        // On failure the flag is cleared first, then removal is retried through
                        // the application context's window manager as a fallback.
                        isBidAlertShowing = false;
                        e.printStackTrace();
                        try {
                            WindowManager wM = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                            wM.removeView(view);
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            Button btnYes = (Button) view.findViewById(R.id.bmessageDialogYes);
            // Yes is hidden while either bid screen is already visible. The click handler checks
            // the same two flags again, because they can change while the alert is on screen.
            if (BidSchema.isBidVissible || Plots_bid.isPlotVisible)
                btnYes.setVisibility(View.GONE);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        count = -1;
                        if (!BidSchema.isBidVissible && !Plots_bid.isPlotVisible) {
                            if (sp == null)
                                sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                            Intent in = new Intent("intent.my.action");
                            // A stored value of "0", or an absent key (which falls back to "0"),
                            // opens BidSchema. Any other value, for example "1", opens Plots_bid.
                            if (sp.getString(SharedPreferencesObj.EnableBidOnPlots, "0") != null && sp.getString(SharedPreferencesObj.EnableBidOnPlots, "0").equals("0"))
                                in.setComponent(new ComponentName(getBaseContext(), BidSchema.class.getName()));
                            else
                                in.setComponent(new ComponentName(getBaseContext(), Plots_bid.class.getName()));
                            // An activity started from a Service context has no task to join, so
                            // NEW_TASK is required.
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                        }
                    } catch (Exception ex) {

                    }
                    // The overlay is removed after the launch attempt whether or not an activity
                    // was started or the launch threw.
                    if (view.getWindowToken() != null) {
                        windowManager2.removeView(view);
                        isBidAlertShowing = false;
                    }
                    if (mplay != null)
                        mplay.release();
                }
            });
            // The no-argument Handler binds to the calling thread's Looper. On a thread without
            // one the constructor throws, and the outer catch resets the flag.
            if (BidAlertHideHandler == null)
                BidAlertHideHandler = new Handler();
            // Hides the alert automatically after a few seconds
            BidAlertHideTask = new Runnable() {
                // Has the same effect as the Dismiss button: removes the view if it is still
                // attached, clears the flag and releases the sound. It also clears the flag when
                // removal throws.
                @Override
                public void run() {
                    try {
                        if (view != null && view.getWindowToken() != null) {
                            windowManager2.removeView(view);
                            isBidAlertShowing = false;
                            if (mplay != null)
                                mplay.release();
                        }
                    } catch (Exception ex) {
                        isBidAlertShowing = false;
                    }
                }
            };
            // Hides the alert after 5000 ms, that is 5 s. If a button dismisses it sooner, this
            // task stays queued until the next showCustomPopupMenu call cancels it.
            BidAlertHideHandler.postDelayed(BidAlertHideTask, 5000);

        } catch (Exception ex) {
            ex.printStackTrace();
            isBidAlertShowing = false;
        }
    }

    /**
     * Static overload that needs only a Context. It starts NewMessage with the text under "msg"
     * and "isSetting" set to true. Any exception is swallowed, so the caller gets no sign that the
     * activity did not open.
     */
    private static void showCustomPopupMenu(String msg, Context cs) {

        try {

            Intent in = new Intent("intent.my.action");
            in.putExtra("msg", msg);
            in.putExtra("isSetting", true);
            in.setComponent(new ComponentName(cs, NewMessage.class.getName()));
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cs.startActivity(in);
        } catch (Exception e) {
            try {
                e.getStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every setter below simply stores the given listener, replacing any earlier one. Passing null
     * detaches the current listener.
     */
    public void setOndriverLoginListner(driverLoginListner listener) {
        DriverLoginListner = listener;
    }

    public void setOnBidingListListner(BidingListListener listener) {
        this.bidingListListener = listener;
    }

    public void setOndriverBidListner(DriverBidingListener listener) {
        this.driverBidingListener = listener;
    }

    public void setOnMakePaymentListener(MakePaymentListner listener) {
        this.makePaymentListner = listener;
    }

    public void setOnPayLaterListner(payLaterListner listener) {
        PayLaterListner = listener;
    }

    public void setOnPreJobListListner(getPreJobListner listener) {
        GetPreJobListner = listener;
    }

    /**
     * Stores the refresh listener that unbindRefreshListner clears.
     */
    public void setOnPreJobRefreshListListner(FutureJobListRefreshListenre listener) {
        futureJobListRefreshListenre = listener;
    }

    public void setOnJudoPaymentUrlListner(judoPaymentUrlListener listener) {
        JudoPaymentUrlListener = listener;
    }

    public void setOndriverSettingListner(driverSettingListner listener) {
        DriverSettingListner = listener;
    }

    public void setOndriverListListner(driverListListner listener) {
        DriverListListner = listener;
    }

    public void setOndriverLogoutListner(driverLogoutListner listener) {
        DriverLogoutListner = listener;
    }

    public void setOndriverLogoutAuthListner(driverLogoutAuthListner listener) {
        DriverLogoutAuthListner = listener;
    }

    public void setOndriverSendMsgListner(driverSendMsgListner listener) {
        DriverSendMsgListner = listener;
    }

    public void setOndriverBreakListner(driverBreakListner listener) {
        DriverBreakListner = listener;
    }

    public void setOnDriverPanicListner(driverPanicStatus listener) {
        DriverPanicStatus = listener;
    }

    public void setOnDriverJobRejectListner(driverJobRejection listener) {
        DriverJobRejectionListner = listener;
    }

    public void setOndriverZoneListner(driverZoneListner listener) {
        DriverZoneListner = listener;
    }

    public void setOndriverBaseListner(driverOfficeBase listener) {
        DriverOfficeBase = listener;
    }

    public void setOndriverPlotListner(driverPlots listener) {
        DriverPlotListner = listener;
    }

    public void setOndriverAcceptJobListner(driverAcceptJobListner listener) {
        DriverAcceptListner = listener;
    }

    public void setOndriverPOBListner(driverPOBListner listener) {
        DriverPOBListner = listener;
    }

    public void setOndriverNoPickListner(noPickupFromPDA listener) {
        NoPickupFromPDA = listener;
    }

    public void setOndriverNoPickAuthListner(noPickupAuthFromPDA listener) {
        NoPickupAuthFromPDA = listener;
    }

    public void setOndriverRejectAuthListner(rejectJobAuthFromPDA listener) {
        RejectJobAuthFromPDA = listener;
    }

    public void setOndriverFOJAcceptListner(driverFOJAcceptListner listener) {
        DriverFOJAcceptListner = listener;
    }

    public void setOndriverFOJStartListner(driverFOJStartListner listener) {
        DriverFOJStartListner = listener;
    }

    public void setOndriverFOJRejectListner(driverFOJRejectListner listener) {
        DriverFOJRejectListner = listener;
    }

    public void setOndriverPreJobAcceptListner(driverPreJobAcceptListner listener) {
        DriverPreJobAcceptListner = listener;
    }

    public void setOndriverPreJobStartListner(driverPreJobStartListner listener) {
        DriverPreJobStartListner = listener;
    }

    public void setOndriverPreJobRejectListner(driverPreJobRejectListner listener) {
        DriverPreJobRejectListner = listener;
    }

    public void setOndriverJobRecoverListner(recoverJobFromPDA listener) {
        RecoverJobFromPDA = listener;
    }

    public void setOndriverArriveListner(driverArriveListner listener) {
        DriverArriveListner = listener;
    }

    public void setOndriverJobNotAcceptedListner(driverJobNotAcceptedListner listener) {
        DriverJobNotAcceptedListner = listener;
    }

    public void setOnDriverRecoverListner(driverRecoverListner listener) {
        DriverRecoverListener = listener;
    }

    public void setOndriverSTCListner(driverSTCListner listener) {
        DriverSTCListner = listener;
    }

    public void setOndriverClearJobListner(driverClearJobListner listener) {
        DriverClearJobListner = listener;
    }

    public void setOnRingBackListener(requestRingBackListener listener) {
        RingBackListener = listener;
    }


    public void setOndriverFlagDownListner(driverFlagdownListner listener) {
        DriverFlagDownListener = listener;
    }

    public void setOnMeterExtraChargesListner(MeterExtraChargesListner listener) {
        this.meterExtraChargesListner = listener;
    }

    public void setOnGetPlotDetailsListner(GetPlotDetailsListner listener) {
        this.getPlotDetailsListner = listener;
    }

    public void setOndriverChangeDestinationListner(driverChangeDestinationListner listener) {
        DriverChangeDestinationListner = listener;
    }

    public void setOndriverChangePlotListner(driverChangePlotListner listener) {
        DriverChangePlotListner = listener;
    }

    public void setOndriverSelectedPlotListner(driverSelectedPlotListner listener) {
        DriverSelectedPlotListner = listener;
    }

    public void setOndriverNavigationListner(driverNavigationListner listener) {
        DriverNavigationListner = listener;
    }

    public void setOndriverManualFaresListner(driverManualFaresListner listener) {
        DriverManualFaresListner = listener;
    }

    public void setOnGetDriversListner(getDriversListner listener) {
        GetDriversListner = listener;
    }

    public void setOnGetVehiclesListner(getVehiclesListner listener) {
        GetVehiclesListner = listener;
    }

    public void setOnGetExtraFaresListener(getExtraFaresListner listener) {
        GetExtraFaresListner = listener;
    }

    public void setOnAddStopListener(addStopListner listener) {
        AddStopListner = listener;
    }

    public void setOnGetViaListener(getViaListner listener) {
        GetViaListner = listener;
    }


    public void startSignalR(String ipAddress) {
    }

    /**
     * Clears only the future-job refresh listener. Every other listener stays registered until its
     * setter is called again.
     */
    public void unbindRefreshListner() {
        futureJobListRefreshListenre = null;
    }

    /**
     * Does nothing unless a hub connection exists. Otherwise it stops the connection and nulls it,
     * so a second call and showConnectionID become no-ops. It then builds the preferences wrapper
     * on first use and writes "0" under SignalRHubConnected, so that other code reading that key
     * sees the hub as disconnected.
     */
    public void disconnectServer() {
        if (mHubConnection != null) {
            mHubConnection.stop();
            mHubConnection = null;
            if (spobj == null)
                spobj = new SharedPreferencesObj(context);
            spobj.setValue("SignalRHubConnected", "0");
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected. No active
     * network, or any exception while asking, gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Needs API 26 because notification channels exist only from Android O. The channel ID is the
     * package name, so repeated calls reuse the same channel. IMPORTANCE_NONE keeps the channel
     * silent.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = getPackageName();
        String channelName = getResources().getString(R.string.app_name);
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setPriority(NotificationManager.IMPORTANCE_MAX)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Foreground notifications need a non-zero ID. The fixed ID 2 means every call updates the
        // same ongoing notification instead of adding another.
        startForeground(2, notification);
    }


    /**
     * Shows the current hub connection ID in a short toast for diagnosis. Nothing happens once
     * disconnectServer has nulled the connection.
     */
    public void showConnectionID() {
        if (mHubConnection != null) {
            Toast.makeText(this, "Connection ID " + mHubConnection.getConnectionId(), Toast.LENGTH_SHORT).show();
        }
    }
}
