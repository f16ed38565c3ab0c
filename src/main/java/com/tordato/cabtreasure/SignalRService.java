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
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.json.JSONArray;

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

    }
}
