/*
 * An Android screen for one dispatched job. It implements SignalRService's listener interfaces, so
 * the service can call it back on job events such as accept, arrive, POB, STC, clear, recover,
 * no-pickup, destination or plot changes, extra fares, ring back and account charges. Most fields
 * hold the job's text, its layout views and the progress flags. The two inner members share the
 * isMessageRecieved flag. checkService sets the flag when the service answers with
 * "serviceResponse". sendBroadCastToService reads it and restarts SignalRService only when no
 * answer has arrived. Both clear isbtnPressed.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import com.paypal.paypalretailsdk.Invoice;
import com.paypal.paypalretailsdk.TransactionContext;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;
import androidx.annotation.RequiresApi;
import com.tordato.cabtreasure.paymentsystem.MakeSignature;
import com.google.gson.Gson;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import com.github.signalr4j.client.ConnectionState;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import java.util.concurrent.TimeUnit;
import android.location.Location;
import com.tordato.cabtreasure.Models.JobArriveAction;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import android.Manifest;
import android.app.AlertDialog.Builder;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import androidx.core.app.ActivityCompat;
import android.content.ActivityNotFoundException;
import android.content.pm.ActivityInfo;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Locale;
import java.util.TimerTask;
import standout.StandOutWindow;
import com.tordato.cabtreasure.paymentsystem.ConnectPaymentSystem;
import com.org.linphone.LinphoneService;
import org.json.JSONException;
import android.graphics.Typeface;
import com.tordato.cabtreasure.Models.JobAction;
import com.org.linphone.activities.LinphoneLauncherActivity;
import android.app.Dialog;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * One activity class takes every SignalRService callback role, so each listener registration gets
 * this same instance. Static fields such as not_detail, c, isPaid and isForeground are shared by
 * every instance and outlive any single one.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements
		SignalRService.addStopListner, SignalRService.MeterExtraChargesListner,
		SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner,
		SignalRService.driverSTCListner, SignalRService.driverClearJobListner,
		SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA,
		SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner,
		SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner,
		SignalRService.driverChangeDestinationListner,
		SignalRService.driverChangePlotListner,
		SignalRService.driverSelectedPlotListner,
		SignalRService.getExtraFaresListner,
		SignalRService.requestRingBackListener,
		SignalRService.getAccountChargesListner

{

	/**
	 * These four public constants are fixed strings. Any code that reads stored values under these
	 * names depends on the exact text, so renaming a value changes which entry is read.
	 */
	public static final String KEY_HAS_FAREMETER = "keyHasFareMeter";
	public static final String KEY_METER_TYPE = "keyMeterType";
	public static final String KEY_ROUND_CALCULATIONS = "keyRoundCalculation";
	public static final String METER_TERRIF_SETTINGS = "_METER_TERRIF_SETTINGS";
	/**
	 * StopMeter, c, isPaid and numberDriverConnect are static, so a new instance of this screen
	 * sees whatever the last instance left in them.
	 */
	static boolean StopMeter;
	static Context c;
	public static boolean isPaid;
	public static String numberDriverConnect = "";

	private boolean hasFareMeter;
	/**
	 * Starts false. Only checkService sets it to true, and only sendBroadCastToService reads it to
	 * decide whether a restart is needed.
	 */
	boolean isMessageRecieved = false;
	public String jobid;
	public String alertMsg = null;
	Button accept, arrive, clear, pob, stc, noshow, pob2, noshow2, nopick;
	ImageView back, b_Plot, b_Clam, b_Panic, b_menu, down;
	LinearLayout lyt_Via, viaDetail;
	private LinearLayout lyt_Last2, lyt_Last3;
	TextView cust_edit, TotalLuggage, TotalPassenger, Tv_Journetype,
			journey_edit, Tv_Paymenttype, accountlabel, account_edit;
	Button b_waiting, b_move;
	/**
	 * A static handle to an instance, reachable without a reference to the running activity.
	 */
	public static NotificationDetail not_detail;
	TextView pikup_det, dest_det, pickuplabel, destlabel, destinatonplots, pickpplots, tvTransactionId;
	Button viewpick, viewdest, sendmsg;
	private Button callcustomer;
	public String pikup, dest, pickupdate, via, time, cust, mob, fare, journey, special, passengers, lug, vehicle, payment, account;
	public String veh, mjobid, stringToSend;
	public SetLatLngFirst setLatLngFirst;

	LinearLayout detailView, faremilesbtn, ignorepob;

	LinearLayout Lyt_PickupPoint, Lyt_Destination, Lyt_Vehicle, Lyt_PickupTime, Lyt_Journey,
			Lyt_CustomerName, Lyt_JobFare, Lyt_PaymentType, Lyt_Passenger, Lyt_Luggage, Lyt_CustomerCellNumber, Lyt_Special, accrow, lytaccountwaiting;
	View parkline, waitline, bookingfeeline;
	TextView txtMob;
	public String cellnumber = "";
	TextView acctotaltext, accwaittimtext, custlabel, custnolabel, special_head, journey_head, farehead, meterParkingFeetxt, meterBookingFeeText;
	LinearLayout xtrabuttonlay, MeterExtraLyt, third, WaitingChargesLayout, meterParkingLyt, meterBookingFeeLyt, meterWChargesLyt;
	private CardView editExtraLyt;
	EditText waiting, parking, drop, congestion, meet;
	LinearLayout	extrasLyt;
	TextView special_edit, totaltext, ExtraText;
	TextView pickupdate_edit, pickuptimelabel, vialabel, via_edit;
	TextView FirstBabySeatDetails, SecondBabySeatDetails;
	TextView vehiclelabel, vehtext, fare_edit;
	private TextView totalHead, waitCharges;
	ImageView large, small;
	ImageView b_Clam2;

	int countFareAvailable, countMilageToast, countWaitingToast;
	TextView faretext, waittext, milestext, mob_edit, farelabel, mileshead;
	String[] PhoneNumbers;
	ImageView inc_val, up;
	ImageView extrasDetail;

	ArrayList<HashMap<String, String>> jobdetailList;

	List<String> UPdateList;
	List<String> destlist, pickuplist, plotlist;
	ImageView txtSignature;
	Button moreinfo;
	AlertDialog alertD;
	AlertDialog.Builder alertDialog, alertDialogBuilder;
	private String flightArr;
	private Button flighttracker;

	EditText etNumbPassengers;
	Button butnSaveNumbPassengers;
	Button btn_ConnectPay, btnchangedest, btnplots, butnPaymenttype;
	Button navigate, navigate2;
	private Button addStops, ringback, showStops;
	private LinearLayout addStopLyt;
	LinearLayout lyt_numbPassengers;
	RelativeLayout main_layout;

	SharedPreferences sp;
	DatabaseHandler db;
	DriverPDASettings driverPDASettings;
	Handler mHandler;
	MediaPlayer mplay;
	byte[] byteArray;
	Float extravalue;
	String parameter;
	String showfares;
	String[] plotsid, plotsitem;
	int plotindex;
	int timingauth;
	float speed1, speed2;
	Timer t1, timer;
	private float mRoundCalculationMiles;
	private TextToSpeech tts;
	private Invoice currentInvoice;
	private TransactionContext currentTransaction;

	public String Updatepickuplot = "";
	public String Updatepickuparea = "";
	public String plotUpdtedest = "";
	public String areaUpdtedest = "";
	public String CustUpdtename = "";
	public String TimeUpdte = "";
	public String MobNoUpdte = "";
	public String specialUpdtemsg = "";
	public String FareUpdtemsg = "";
	public String Jobid;
	public String IsExtra = "0";
	public String Driverid;
	public String addr;
	public String Nv_type_Setect = "no";
	public String driverStatus = "";
	Calendar accepttime, pickupdatetime, current;
	Calendar currenttime, previous, waitingcurrenttime, waitingtimestops;
	int tempPassengers = 0;
	public static boolean isForeground = false;
	double lat1;
	double lat2;
	double lng1;
	double lng2;

	public String milage = "0.0";

	Socket clientsocket;
	private SignalRService mService;

	int sendBroadCastTimer = 0;
	/**
	 * A single-element array with a final reference. Code in inner classes or lambdas can still
	 * replace element 0, even though the variable itself can't be reassigned.
	 */
	final String[] destinationAddress = {""};
	/**
	 * Card-payment option flags with their defaults. Auth capture, tipping, amount-based tipping
	 * and quick chip start off, while the prompts, swipe, chip, contactless and manual entry start
	 * on.
	 */
	private boolean isAuthCaptureEnabled = false;
	private boolean isCardReaderPromptEnabled = true;
	private boolean isAppPromptEnabled = true;
	private boolean isTippingOnReaderEnabled = false;
	private boolean isAmountBasedTippingEnabled = false;
	private boolean isQuickChipEnabled = false;
	private boolean isMagneticSwipeEnabled = true;
	private boolean isChipEnabled = true;
	private boolean isContactlessEnabled = true;
	private boolean isManualCardEnabled = true;
	private boolean isSecureManualEnabled = true;
	private String tagString = "";
	/**
	 * Boxed Boolean flags that start as the values shown. isarrive alone starts true, matching a
	 * job that has not yet reached the arrive stage.
	 */
	Boolean isarrive = true;
	Boolean ispob = false;
	Boolean isstc = false;
	Boolean isclear = false;
	Boolean looperbol = false;
	Boolean first = false;
	Boolean looper = false;
	Boolean clearJob = false;
	Boolean ismilage = false;
	Boolean isaccountjob = false;
	Boolean cleardb = false;
	Boolean joblate = false;
	Boolean canStartExternalMeterfinal = false;
	Boolean isExtarCharges = true;
	Boolean isDialogOpen = false;
	float accwaitingtotalcharges = 0.0F;
	String TempStringToSend = "";
	int SIGNATURE_ACTIVITY = 1;
	BufferedReader socketReadStream = null;
	DataOutputStream dos = null;
	GlobalClass globalVariable = null;
	private boolean isTTSInitialized = false;
	private boolean isfarecheck = true;
	int itemindex = 0;
	int clearCount = 0;
	int accwaitingtotalmin = 0;
	int TTS_DATA_CHECK = 1;
	int peakoffpeakTime = 0;
	int signatureTrue = 1;
	String[] eightseaterlist = null;
	Handler AccountWaitingHandler = null;
	MediaPlayer mPlay2 = null;
	private int meterType = 0;
	/**
	 * Cleared by both sendBroadCastToService and checkService, so either the service's answer or
	 * the timed check ends the pressed state.
	 */
	boolean isbtnPressed = false;

	// Restarts the SignalR service if it did not answer the "StartService" broadcast in time
	Runnable sendBroadCastToService = new Runnable() {

		@Override
		public void run() {
			// Logs the flag before deciding, which shows whether an answer came in before the
			// check ran.
			Log.e("Activity ", "Force send service Started before "+isMessageRecieved);
			isbtnPressed = false;
			// If checkService has already seen "serviceResponse", the service is taken as running
			// and nothing is restarted.
			if(!isMessageRecieved) {
				try {

					// Starts SignalRService explicitly by class from this activity's context.
					startService(new Intent(
							NotificationDetail.this,
							SignalRService.class));
					Log.e("Activity ", "Force send service Started After" );

					// Runs only after startService returned without throwing. If starting fails,
					// control goes to the catch and the alarm is not set.
					startAlarmWithSignalRStart();
				} catch (Exception ex) {
				}
			}
		}
	};

	private final BroadcastReceiver checkService = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both null checks come before equals, so an intent with no action is ignored rather
			// than throwing. Any action other than "serviceResponse" is also ignored.
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals("serviceResponse")) {
				try {
					Log.e("Activity ", "send service Started Recieved " );
					// Setting this flag makes any later run of sendBroadCastToService skip the
					// restart. For example, an answer that arrives first means the run only clears
					// isbtnPressed.
					isMessageRecieved = true;
					isbtnPressed = false;
				} catch (Exception ex) {
				}

			}

		}
	};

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
                        String dest = result[0];
                        dest_det.setText(dest);
                        areaUpdtedest = dest;
                        destinatonplots.setText(result[1]);
                        plotUpdtedest = result[1];
                        destResult = dest + "<<<" + result[1];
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
            // connected, and when a panic or calm send fails.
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

                String currentDest = CommonObjects.objCurrentJob.getDest();
                // A destination containing "AS DIRECTED" becomes "AS DIRECTED<<<plot".
                // areaUpdtedest is left as it was in this case.
                if (currentDest.contains("AS DIRECTED")) {
                    destResultfinal = "AS DIRECTED<<<" + plotsitem[plotindex];
                    CommonObjects.objCurrentJob.setDest(destResultfinal);
                    dest_det.setText("AS DIRECTED");
                    destinatonplots.setText(plotsitem[plotindex]);
                    plotUpdtedest = plotsitem[plotindex];
                } else if (currentDest.contains("<<<")) {
                    String[] result = currentDest.split("<<<");
                    String dest = result[0];
                    dest_det.setText(dest);
                    areaUpdtedest = dest;
                    destinatonplots.setText(plotsitem[plotindex]);
                    plotUpdtedest = plotsitem[plotindex];
                    destResultfinal = dest + "<<<" + plotsitem[plotindex];
                    CommonObjects.objCurrentJob.setDest(destResultfinal);
                } else {
                    dest_det.setText(currentDest);
                    areaUpdtedest = currentDest;
                    destinatonplots.setText(plotsitem[plotindex]);
                    plotUpdtedest = plotsitem[plotindex];
                    destResultfinal = currentDest + "<<<" + plotsitem[plotindex];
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
                                            String[] babySeatParts = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
                                            FirstBabySeatDetails.setText(babySeatParts[0]);
                                            if (babySeatParts.length > 1) {
                                                if (babySeatParts[1].equals("")) {
                                                    findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
                                                }

                                                SecondBabySeatDetails.setText(babySeatParts[1]);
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
                            pickup = arr_Pkp[0];
                            pickuplots = arr_Pkp[1];
                        } else {
                            pickup = cpikup;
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
                            String[] destParts = cdest.split("<<<");
                            dest = destParts[0];
                            destlots = destParts[1];
                        } else {
                            dest = cdest;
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
                                            String[] babySeatParts = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
                                            FirstBabySeatDetails.setText(babySeatParts[0]);
                                            if (babySeatParts.length > 1) {
                                                if (babySeatParts[1].equals("")) {
                                                    findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
                                                }

                                                SecondBabySeatDetails.setText(babySeatParts[1]);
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
                            pickup = arr_Pkp[0];
                            pickuplots = arr_Pkp[1];
                        } else {
                            pickup = cpikup;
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
                            String[] destParts = cdest.split("<<<");
                            dest = destParts[0];
                            destlots = destParts[1];
                        } else {
                            dest = cdest;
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
                    Toast.makeText(NotificationDetail.this, message, Toast.LENGTH_LONG).show();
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
                        CommonObjects.prevwaittimer  = CommonObjects.waittimer;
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
            mService.setOndriverNoPickAuthListner(NotificationDetail.this);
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

    String navigateType = "";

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

        float chargesAndMinutes[] = new float[2];
        int waitingMins =0;
        float waitingCharges = 0;
        try{

            waitingCharges = Float.parseFloat(sp.getString("accwaitingChargers","").split("/")[0].replace(" ", ""));
            waitingMins = (int)Float.parseFloat(sp.getString("accwaitingChargers","").split("/")[1]);

        }
        catch (Exception e){
            e.printStackTrace();
            waitingMins=0;
        }

        chargesAndMinutes[0]=waitingCharges;
        chargesAndMinutes[1]=waitingMins;
        return chargesAndMinutes;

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
                                            Message resultMsg = new Message();
                                            resultMsg.what = 22;
                                            handle.sendMessage(resultMsg);
                                            PlayErrorSound();
                                        }
                                    } else {
                                        Message resultMsg = new Message();
                                        resultMsg.what = 22;
                                        handle.sendMessage(resultMsg);
                                        PlayErrorSound();
                                    }
                                } catch (Exception e) {

                                    Message resultMsg = new Message();
                                    resultMsg.what = 22;
                                    handle.sendMessage(resultMsg);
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
                                                                new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT),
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
                                                        String replyLine = socketReadStream.readLine();
                                                        if (replyLine != null) {
                                                            // A reply such as "failed:Wrong code" is shown
                                                            // through code 7213 as "Error: \nWrong code".
                                                            if (replyLine.startsWith("failed:")) {
                                                                String result = replyLine.replace("failed:", "");
                                                                Message resultMsg = new Message();
                                                                resultMsg.what = 7213;
                                                                resultMsg.obj = "Error: \n" + result;
                                                                handle.sendMessage(resultMsg);

                                                            } else {
                                                                try {
                                                                    // Removes every "JobId:" in the line and parses the
                                                                    // rest as JSON; optString returns "" for a missing
                                                                    // key, so all 20 slots are always filled.
                                                                    String json = replyLine.replace("JobId:", "");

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
                                                                    Message resultMsg = new Message();
                                                                    resultMsg.what = 7212;
                                                                    handle.sendMessage(resultMsg);
                                                                } catch (Exception e) {

                                                                    // A reply that is not valid JSON, or any failure
                                                                    // while storing, is reported as code 7216.
                                                                    Message resultMsg = new Message();
                                                                    resultMsg.what = 7216;

                                                                    handle.sendMessage(resultMsg);

                                                                }
                                                            }
                                                        } else {
                                                            // Code 27 marks the case where the server closed the
                                                            // connection with no reply line.
                                                            Message resultMsg = new Message();
                                                            resultMsg.what = 27;

                                                            handle.sendMessage(resultMsg);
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
                                                        Message resultMsg = new Message();
                                                        resultMsg.what = 22;
                                                        if (clearCount >= 3) {
                                                            resultMsg.obj = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.POB + "=2=" + sp.getFloat("milage", 0) + "=" + round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1) + "=ACK=";
                                                        }
                                                        handle.sendMessage(resultMsg);
                                                        PlayErrorSound();

                                                    }
                                                }
                                            });
                                            t.setPriority(Thread.MAX_PRIORITY);
                                            t.start();

                                        }

                                    } else {
                                        Message resultMsg = new Message();
                                        resultMsg.what = 7215;
                                        resultMsg.obj = "Please enter token number!";
                                        handle.sendMessage(resultMsg);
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
                                        Message resultMsg = new Message();

                                        resultMsg.what = 11;
                                        handle.sendMessage(resultMsg);
                                        PlayErrorSound();
                                    }
                                } else {
                                    // When offline, startAlarmWithSignalRStart runs before the
                                    // failure is posted as code 11.
                                    startAlarmWithSignalRStart();
                                    Message resultMsg = new Message();
                                    resultMsg.what = 11;
                                    handle.sendMessage(resultMsg);
                                    PlayErrorSound();
                                }
                            } catch (Exception e) {

                                // Any exception is reported as code 11, with the arrive action
                                // string in obj once clearCount is at least 3.
                                Message resultMsg = new Message();
                                resultMsg.what = 11;
                                if (clearCount >= 3) {
                                    resultMsg.obj = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.ARRIVED + "=6=" + sp.getFloat("milage", 0) + "=" + round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1) + "=ACK=";
                                }
                                handle.sendMessage(resultMsg);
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
            String minutesPrefix = "00:";
            if (CommonObjects.waittimer < 10) {
                waittext.setText(minutesPrefix + "0" + CommonObjects.waittimer);
            } else {
                waittext.setText(minutesPrefix + CommonObjects.waittimer);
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
        hasFareMeter = sp.getBoolean(KEY_HAS_FAREMETER, CommonObjects.getFaresmiles().equals("1") ? true : false);
        meterType = sp.getInt(KEY_METER_TYPE, 0);
        this.mRoundCalculationMiles = sp.getFloat(KEY_ROUND_CALCULATIONS, 0.5F);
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
                    final String newPassengers = etNumbPassengers.getText().toString();
                    CommonObjects.objCurrentJob.setPassengers(newPassengers);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                clientsocket = new Socket();
                                // Connect and read each wait at most 5 seconds. A timeout throws
                                // into the catch below, which posts 7216.
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5 * 1000);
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
                                        db.updateNumberOfPassengers(CommonObjects.objCurrentJob.getPassengers(), CommonObjects.objCurrentJob.getJob_Id());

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
            // If the send fails, message 27 is posted but the swap stays.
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
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5 * 1000);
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
                                msg.what = 27;
                                handle.sendMessage(msg);
                            }
                        }
                    };
                    t.start();
                    return true;
                }
            });

            // Mirror of the panic long-press: it sends "false", stores "driverstatus" "2" on
            // success and posts 27 on failure, again after swapping the buttons.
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
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5 * 1000);
                                String driversendstatus = "request panic unpanic=" + CommonObjects.getDriverId() + "=" + "false";
                                dos = new DataOutputStream(clientsocket.getOutputStream());
                                dos.write(driversendstatus.getBytes());
                                dos.close();
                                clientsocket.close();
                                Editor edit = sp.edit();
                                edit.putString("driverstatus", "2").commit();

                            } catch (Exception e) {
                                Message msg = new Message();
                                msg.what = 27;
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
                                String olddest = dest.contains("<<<") ? dest.split("<<<")[0] : CommonObjects.objCurrentJob.getDest();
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
                                                                    clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5 * 1000);
                                                                    // The job code reply may take up to 10 seconds,
                                                                    // twice the passenger update timeout.
                                                                    clientsocket.setSoTimeout(10 * 1000);
                                                                    String dataString = "request jobcode=" + jobid + "=" + CommonObjects.getDriverId() + "=" + userInput.getText();
                                                                    dos = new DataOutputStream(clientsocket.getOutputStream());
                                                                    dos.write(dataString.getBytes());
                                                                    socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                                                                    String status = socketReadStream.readLine();
                                                                    if (status != null) {
                                                                        // A reply starting "failed:" posts 7213 with the
                                                                        // text after that prefix. Any other reply is read as
                                                                        // a job.
                                                                        if (status.startsWith("failed:")) {
                                                                            String msgStatus = status.replace("failed:", "");
                                                                            Message msg = new Message();
                                                                            msg.what = 7213;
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

    /**
     * Gets the current wall-clock time as an HHmm integer with leading zeros dropped: at 09:05
     * "HH:mm" gives "09:05", then "0905", and the method returns 905, while 23:59 returns 2359.
     */
    private int GetSystemTime() {

        @SuppressLint("SimpleDateFormat")
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        String strDateFormat = dateFormat.format(cal.getTime()).replace(":", "");
        return Integer.valueOf(strDateFormat.trim());
    }

    /**
     * Acknowledges the current job as on-route, but only when there is a live hub connection and
     * the job is not in status 4, 6, 7 or 8.
     */
    public void acceptjob() {
        boolean isOnline = isNetworkAvailable();
        // Any of the three failures counts as offline: no network, no bound service, or a hub that
        // is not Connected.
        if ((isOnline == false) || (mService == null) || (mService.gethubState() != ConnectionState.Connected)) {
            // For a missing job or a status of 4, 6, 7 or 8 the method returns without any
            // message, even while offline.
            if (CommonObjects.objCurrentJob == null || CommonObjects.objCurrentJob.getStatus() == 6 || CommonObjects.objCurrentJob.getStatus() == 4 || CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8) {
                return;
            }
            Toast.makeText(NotificationDetail.this, "Please wait trying to connect server", Toast.LENGTH_SHORT).show();
            // Message code 60 goes to handle for the offline case, and the buttons are left as
            // they were.
            Message message = new Message();
            message.what = 60;
            handle.sendMessage(message);
            return;
        } else {
            if (CommonObjects.objCurrentJob == null || CommonObjects.objCurrentJob.getStatus() == 6 || CommonObjects.objCurrentJob.getStatus() == 4 || CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8) {
                return;
            }
        }
        // From here on the job is being accepted, so the accept and no-pickup buttons are hidden
        // before the send.
        db = new DatabaseHandler(NotificationDetail.this);
        nopick.setVisibility(View.INVISIBLE);
        accept.setVisibility(View.GONE);
        arrive.setBackgroundResource(R.drawable.arriveblack1);
        try {
            String finalJobStarus = "";
            // Fields are joined with "=": literal prefix, job id, driver id, the ONROUTE status,
            // then fixed values. With jobid "123", driver "7" and ONROUTE 4 this gives "action
            // button=123=7=4=4=4=ACK=verify".
            finalJobStarus = "action button=" + jobid + "=" + CommonObjects.getDriverId() + "=" + JobStatus.ONROUTE + "=4=4=ACK=verify";

            boolean isStillOnline = isNetworkAvailable();
            // The connection is checked again because it can drop between the first check and the
            // send. On failure the buttons stay hidden but the error message and sound still go
            // out.
            if ((isStillOnline == false) || (mService == null) || (mService.gethubState() != ConnectionState.Connected)) {
                Message message = new Message();
                message.what = 60;
                handle.sendMessage(message);

                PlayErrorSound();

            } else {
                // The progress dialog is shown before sending and is not hidden here, so the
                // service reply path has to dismiss it.
                CommonObjects.showProgress(NotificationDetail.this, "Please wait....");
                mService.sendDriverStatus(finalJobStarus, "acceptActions4");

            }

        } catch (Exception ex) {

            // A thrown exception is reported like a lost connection unless the job has already
            // reached status 4, 6, 7 or 8. With no current job nothing is reported.
            if (CommonObjects.objCurrentJob != null) {
                if (CommonObjects.objCurrentJob.getStatus() == 6 || CommonObjects.objCurrentJob.getStatus() == 4 || CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8) {

                    return;

                } else {

                    Message message = new Message();
                    message.what = 60;
                    handle.sendMessage(message);

                    PlayErrorSound();

                }

            }

        }


    }


    /**
     * Any failure from start(), such as a null or already released player, is caught and printed,
     * so a missing sound never interrupts the caller.
     */
    private void PlayErrorSound() {
        try {

            mplay.start();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Stops the pending m_Runnable on mHandler and frees both media players. After this,
     * PlayErrorSound can only fail quietly.
     */
    private void ClearTimer() {
        try {


            if (mHandler != null) {
                mHandler.removeCallbacks(m_Runnable);
            }

            if (mplay != null) {
                mplay.release();
            }
            if (mPlay2 != null) {
                mPlay2.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Teardown runs in one try block, so an exception in an early step skips every later step,
     * while super.onDestroy is still always called.
     */
    @Override
    protected void onDestroy() {
        try {
            ClearTimer();
            StopFareWindow();
            if (tts != null) {
                tts.shutdown();
            }

            // sp may be unset if the activity is destroyed before any code created it.
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            }

            ResetAutoWaitingSecs();
            // commit writes synchronously, so the "0" flag is stored before the activity goes
            // away.
            SharedPreferences.Editor edite = sp.edit();
            edite.putString("isFareMeterWaiting", "0");
            edite.commit();
            // mBound prevents unbinding a connection that was never bound, which would throw.
            if (mBound) {
                unbindService(mConnection);
            }

            // Unregister since the activity is about to be closed.
            unregisterReceiver(checkService);
            // Removing sendBroadCastToService stops handle from running it after the activity is
            // gone.
            handle.removeCallbacks(sendBroadCastToService);
        } catch (Exception exxx) {
            exxx.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Rounds a float half-up to the given number of decimals. Going through Float.toString keeps
     * the short decimal form: 2.345f becomes "2.345", and scale 2 gives 2.35 rather than an error
     * from the float's binary expansion.
     */
    public static BigDecimal round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
    }

    /**
     * Opens turn-by-turn navigation for the current job. Coordinates are used when valid;
     * otherwise a cleaned address string goes to DataLongOperationAsynchTask with a mode of "1",
     * "2" or "3". Any exception ends in a toast.
     */
    public void navigation() {
        try {
            String[] locations = {""};
            String destinationLatLng;

            // A null current job throws here, which the outer catch turns into the toast.
            int curJobStatus = CommonObjects.objCurrentJob.getStatus();

            // Before pickup, the target is the pickup point. In any other status it is the
            // destination, and the external fare window is armed.
            if (curJobStatus == JobStatus.ACCEPT || curJobStatus == JobStatus.ARRIVED) {
                locations[0] = CommonObjects.objCurrentJob.getPikup();
                destinationLatLng = CommonObjects.objCurrentJob.getpickupCoordinates();
            } else {
                locations[0] = CommonObjects.objCurrentJob.getDest();
                destinationLatLng = CommonObjects.objCurrentJob.getdestinationCoordinates();

                canStartExternalMeter = true;
            }

            // Only the text before the first "<<<" is kept.
            if (locations[0].contains("<<<")) {
                ArrayList<String> locationParts = new ArrayList<>(Arrays.asList(locations[0].split("<<<")));
                locations[0] = locationParts.get(0);
            }
            // Everything up to and including the first "-" is dropped. "12B High St - 45 Park
            // Road" becomes "45 Park Road".
            if (locations[0].contains("-")) {

                locations[0] = locations[0].substring(locations[0].indexOf("-") + 1).trim();

            }
            // Up to three leading digits are stripped, one at a time. "45 Park Road" loses "4" and
            // then "5", and the leading space that is left is not trimmed. The length test stops
            // this for strings of two characters or fewer, and three stripped digits at most empty
            // the string without overrunning it.
            if (locations[0].length() > 2) {
                if (Character.isDigit(locations[0].charAt(0))) {
                    locations[0] = locations[0].substring(1);
                }
                if (Character.isDigit(locations[0].charAt(0))) {
                    locations[0] = locations[0].substring(1);
                }
                if (Character.isDigit(locations[0].charAt(0))) {
                    locations[0] = locations[0].substring(1);
                }
            }
            // Spaces become "+" for use in URLs. The coordinate branch for setting "3" turns them
            // back into spaces.
            locations[0] = locations[0].replace(" ", "+");

            // Via points take priority over navigation only while the passenger is on board.
            if (via.length() > 0 && !via.isEmpty() && curJobStatus == JobStatus.POB) {

                Intent i = new Intent(NotificationDetail.this, ViapointActivity.class);
                i.putExtra("via", via);
                startActivity(i);
            } else {
                try {
                    // Empty, "0" and "0,0" count as missing coordinates and send control to the
                    // address path below.
                    if (!(destinationLatLng == null || destinationLatLng.equals("") || destinationLatLng.equals("0,0") || destinationLatLng.equals("0"))) {
                        if (CommonObjects.getdrivers_Navigation_Settings().equals("3")) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("com.here.maps.DIRECTIONS");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Slashes are replaced so the label cannot add extra path segments
                                // to the directions URI.
                                locations[0] = locations[0].replace("/", "-");


                                // The URI carries the coordinates and the place label together. If
                                // launching fails, the store page for that app is opened instead.
                                Uri uri = Uri
                                        .parse("here.directions://v1.0/mylocation/" + destinationLatLng + "," + locations[0].replaceAll("\\+", " ") + "?ref=<Referrer>&m=d");

                                intent.setData(uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + "com.here.app.maps"));
                                startActivity(myIntent);
                            }
                        } else if (CommonObjects.getdrivers_Navigation_Settings().equals("2")) {
                            try {

                                final String url = "waze://?q=" + destinationLatLng;
                                Intent waze = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(waze);
                            } catch (Exception e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "market://details?id=" + "com.waze"));
                                startActivity(intent);
                            }
                        } else if (CommonObjects.getdrivers_Navigation_Settings().equals("1")) {
                            // Setting "1" has no inner fallback, so a failure here reaches the
                            // catch below and the address path runs next.
                            Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + destinationLatLng));
                            startActivity(gmmIntentUri);
                        } else if (CommonObjects.getdrivers_Navigation_Settings().equals("4")) {
                            try {

                                // Setting "4" shows a chooser instead of launching directly. The
                                // OK button always uses the google.navigation scheme, and tapping
                                // a row launches that row's app and dismisses the dialog.
                                canStartExternalMeterfinal = canStartExternalMeter;
                                View driverListView = LayoutInflater.from(NotificationDetail.this).inflate(R.layout.driverlist, null);
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(NotificationDetail.this);
                                builder2.setView(driverListView);
                                final ListView lv = (ListView) driverListView.findViewById(R.id.lv_Driver);
                                final List<String> listNav = new ArrayList<String>();
                                listNav.clear();
                                listNav.add("Google Navigation");
                                listNav.add("Waze");
                                listNav.add("Here we go");
                                // Only the first row is drawn as checked, whatever the driver
                                // taps, which matches OK choosing that same first option.
                                lv.setAdapter(new ArrayAdapter<String>(this, R.layout.checkboxrow, listNav) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        RadioButton checkBox = (RadioButton) view;

                                        if ("Google Navigation".equals(listNav.get(position))) {
                                            checkBox.setChecked(true);
                                        } else {
                                            checkBox.setChecked(false);
                                        }
                                        return view;
                                    }
                                });

                                // The dialog cannot be dismissed by tapping outside it, so the
                                // driver must pick a row, press OK or press Cancel.
                                builder2.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {


                                            Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + destinationLatLng));

                                            startActivity(gmmIntentUri);

                                        } catch (Exception ex) {

                                        }
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                final AlertDialog alertDe = builder2.create();
                                alertDe.setTitle("Navigation");
                                alertDe.show();
                                // The listener is attached after show(). Taps only arrive once the
                                // dialog is visible, so the order has no effect.
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                        // Each row label picks its launch route, so changing a
                                        // label in listNav requires changing the matching equals
                                        // test.
                                        Nv_type_Setect = listNav.get(position);
                                        if (Nv_type_Setect.equals("Google Navigation")) {
                                            Intent gmmIntentUri = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + destinationLatLng));

                                            startActivity(gmmIntentUri);

                                        } else if (Nv_type_Setect.equals("Waze")) {
                                            try {
                                                try {
                                                    final String url = "waze://?q=" + destinationLatLng;
                                                    Intent waze = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    startActivity(waze);
                                                } catch (Exception e) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                            "market://details?id=" + "com.waze"));
                                                    startActivity(intent);
                                                }
                                            } catch (ActivityNotFoundException anfe) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.waze"));
                                                startActivity(intent);
                                            }
                                        } else if (Nv_type_Setect.equals("Here we go")) {

                                            try {


                                                Intent intent = new Intent();
                                                intent.setAction("com.here.maps.DIRECTIONS");
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                locations[0] = locations[0].replace("/", "-");


                                                Uri uri = Uri
                                                        .parse("here.directions://v1.0/mylocation/" + destinationLatLng + "," + locations[0].replaceAll("\\+", " ") + "?ref=<Referrer>&m=d");

                                                intent.setData(uri);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
                                                        .parse("market://details?id=" + "com.here.app.maps"));
                                                startActivity(myIntent);
                                            }
                                        } else if (Nv_type_Setect.equals("sygic")) {

                                            try {
                                                addr = "";
                                                DatabaseHandler db = new DatabaseHandler(NotificationDetail.this);
                                                double[] latlan = db.getlatlon(addr);


                                                if (latlan[0] == 0 && latlan[1] == 0) {
                                                    ClsSygic sygicTask = new ClsSygic(addr, NotificationDetail.this, canStartExternalMeterfinal);
                                                    sygicTask.execute();

                                                } else {
                                                    CommonObjects.showProgress(NotificationDetail.this, "Starting Sygic Navigation \n Please Wait....");
                                                    canStartExternalMeterfinal = true;
                                                    NotificationDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                                    startSygic(latlan[0], latlan[1], "drive");
                                                    CommonObjects.hideProgress();
                                                }

                                            } catch (ActivityNotFoundException anfe) {
                                                InstallSygic();
                                            }
                                        }

                                        // Whichever row was tapped, the dialog is closed after the
                                        // launch attempt.
                                        alertDe.dismiss();
                                    }
                                });
                            } catch (android.content.ActivityNotFoundException anfe) {
                            }
                        }
                        // This runs as soon as any launch path returns, including right after the
                        // setting "4" dialog appears and before a choice is made.
                        if (canStartExternalMeter) {
                            StartExternalFareWindow();
                        }
                        // After a coordinate launch the method returns, so the address path never
                        // runs as well.
                        CommonObjects.hideProgress();
                        return;
                    }
                } catch (Exception ea) {
                    ea.printStackTrace();
                }

                // The address path is reached when coordinates are missing or the coordinate
                // launch threw. The settings number is passed through as the mode, except that
                // setting "4" maps each choice to "1", "2" or "3".
                String address = locations[0];


                if (CommonObjects.getdrivers_Navigation_Settings().equals("1")) {


                    DataLongOperationAsynchTask asynch = new DataLongOperationAsynchTask(NotificationDetail.this);
                    asynch.execute(address, CommonObjects.objCurrentJob.getJob_Id(), "1", CommonObjects.getDriverId());
                }

                else if (CommonObjects.getdrivers_Navigation_Settings().equals("2")) {
                    try {
                        DataLongOperationAsynchTask asynch = new DataLongOperationAsynchTask(NotificationDetail.this);
                        asynch.execute(address, CommonObjects.objCurrentJob.getJob_Id(), "2", CommonObjects.getDriverId());
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.waze"));
                        startActivity(intent);
                    }
                } else if (CommonObjects.getdrivers_Navigation_Settings().equals("3")) {
                    try {
                        DataLongOperationAsynchTask asynch = new DataLongOperationAsynchTask(NotificationDetail.this);
                        asynch.execute(address, CommonObjects.objCurrentJob.getJob_Id(), "3", CommonObjects.getDriverId());
                    } catch (android.content.ActivityNotFoundException anfe) {

                        InstallSygic();
                    }
                } else if (CommonObjects.getdrivers_Navigation_Settings().equals("4")) {
                    // Same chooser as the coordinate path, but every choice goes through
                    // DataLongOperationAsynchTask with the cleaned address.
                    try {
                        canStartExternalMeterfinal = canStartExternalMeter;
                        View driverListView = LayoutInflater.from(NotificationDetail.this).inflate(R.layout.driverlist, null);
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(NotificationDetail.this);
                        builder2.setView(driverListView);
                        final ListView lv = (ListView) driverListView.findViewById(R.id.lv_Driver);
                        final List<String> listNav = new ArrayList<String>();
                        listNav.clear();
                        listNav.add("Google Navigation");
                        listNav.add("Waze");
                        listNav.add("Here we go");
                        lv.setAdapter(new ArrayAdapter<String>(this, R.layout.checkboxrow, listNav) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                RadioButton checkBox = (RadioButton) view;

                                if ("Google Navigation".equals(listNav.get(position))) {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                                return view;
                            }
                        });

                        // OK runs mode "1", matching the row drawn as checked.
                        builder2.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    DataLongOperationAsynchTask asynch = new DataLongOperationAsynchTask(NotificationDetail.this);
                                    asynch.execute(address, CommonObjects.objCurrentJob.getJob_Id(), "1", CommonObjects.getDriverId());
                                } catch (Exception ex) {

                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        final AlertDialog alertDe = builder2.create();
                        alertDe.setTitle("Navigation");
                        alertDe.show();
                        // The task gets the address, the job id, a mode and the driver id, in that
                        // order.
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Nv_type_Setect = listNav.get(position);
                                if (Nv_type_Setect.equals("Google Navigation")) {
                                    DataLongOperationAsynchTask asynch = new DataLongOperationAsynchTask(NotificationDetail.this);
                                    asynch.execute(address, CommonObjects.objCurrentJob.getJob_Id(), "1", CommonObjects.getDriverId());

                                } else if (Nv_type_Setect.equals("Waze")) {
                                    try {
                                        DataLongOperationAsynchTask asynch = new DataLongOperationAsynchTask(NotificationDetail.this);
                                        asynch.execute(address, CommonObjects.objCurrentJob.getJob_Id(), "2", CommonObjects.getDriverId());

                                    } catch (ActivityNotFoundException anfe) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.waze"));
                                        startActivity(intent);
                                    }
                                } else if (Nv_type_Setect.equals("Here we go")) {

                                    DataLongOperationAsynchTask asynch = new DataLongOperationAsynchTask(NotificationDetail.this);
                                    asynch.execute(address, CommonObjects.objCurrentJob.getJob_Id(), "3", CommonObjects.getDriverId());
                                } else if (Nv_type_Setect.equals("sygic")) {

                                    try {
                                        addr = address;
                                        DatabaseHandler db = new DatabaseHandler(NotificationDetail.this);
                                        double[] latlan = db.getlatlon(addr);

                                        if (latlan[0] == 0 && latlan[1] == 0) {
                                            ClsSygic sygicTask = new ClsSygic(addr, NotificationDetail.this, canStartExternalMeterfinal);
                                            sygicTask.execute();

                                        } else {
                                            CommonObjects.showProgress(NotificationDetail.this, "Starting Sygic Navigation \n Please Wait....");
                                            canStartExternalMeterfinal = true;
                                            NotificationDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                            startSygic(latlan[0], latlan[1], "drive");
                                            CommonObjects.hideProgress();
                                        }

                                    } catch (ActivityNotFoundException anfe) {
                                        InstallSygic();
                                    }
                                }

                                alertDe.dismiss();
                            }
                        });
                    } catch (android.content.ActivityNotFoundException anfe) {
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any uncaught failure, including a null job or null via, ends with this toast
            // whatever navigation app is configured.
            Toast.makeText(NotificationDetail.this, "Cannot Start Google Navigation..", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * setIntent is needed so later getIntent calls see this intent and not the one that created
     * the activity. Without "argArray" the job and its detail list stay unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent1) {
        super.onNewIntent(intent1);
        setIntent(intent1);
        if (getIntent().hasExtra("argArray")) {
            Updatejob(getIntent().getStringArrayExtra("argArray"));
            jobdetailList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("jobdetails");
        }
    }

    /**
     * Speaks text with British English when the engine supports it, otherwise with the engine's
     * current language. Pitch 0.8 and rate 0.6 make the speech slower and lower than the defaults
     * of 1.0.
     */
    private void speakUKLocale(final String data) {
        if (isTTSInitialized) {

            // Any result at or above LANG_AVAILABLE means the language is usable, including when a
            // specific country or variant is also available.
            int result0 = tts.isLanguageAvailable(Locale.UK);

            if (result0 >= TextToSpeech.LANG_AVAILABLE) {
                tts.setLanguage(Locale.UK);
            }


            tts.setPitch((float) 0.8);
            tts.setSpeechRate((float) 0.6);

            // QUEUE_ADD puts the text after any speech still playing, so back-to-back
            // announcements are not cut off.
            tts.speak(data.toString(), TextToSpeech.QUEUE_ADD, null);

        }

    }

    /**
     * Uses the same language, pitch, rate and queueing as speakUKLocale, so fare announcements
     * sound the same as other speech.
     */
    private void speakUKLocalefare(final String data) {

        if (isTTSInitialized) {
            int result0 = tts.isLanguageAvailable(Locale.UK);

            if (result0 >= TextToSpeech.LANG_AVAILABLE) {
                tts.setLanguage(Locale.UK);
            }


            tts.setPitch((float) 0.8);
            tts.setSpeechRate((float) 0.6);

            tts.speak(data.toString(), TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Asks the installed speech engine whether its voice data is present, and the answer comes
     * back to onActivityResult.
     */
    private void confirmTTSData() {
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

        startActivityForResult(checkTTSIntent, TTS_DATA_CHECK);
    }

    /**
     * Only the TTS data check result is handled, and only a passing check leads to initializeTTS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TTS_DATA_CHECK) {
            // CHECK_VOICE_DATA_PASS is 1 and RESULT_OK is -1, so a passing check satisfies both
            // conditions and reaches initializeTTS.
            if (resultCode != RESULT_OK) {
                // the user has the necessary data - create the TTS
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                        initializeTTS();

                }
            }
        }

    }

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
                emp.remove(CommonObjects.objCurrentJob.getJob_Id() + METER_TERRIF_SETTINGS);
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
            sp.edit().remove(KEY_HAS_FAREMETER).remove("transactionId")
                    .remove(KEY_METER_TYPE).remove(KEY_ROUND_CALCULATIONS).commit();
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

                                if (CommonObjects.objCurrentJob.getTransactionId() == null || CommonObjects.objCurrentJob.getTransactionId().length() == 0 || CommonObjects.objCurrentJob.getTransactionId().equals("")) {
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

    @Override
    public void getdriverAcceptJobListner(String acceptResult) {


        // The progress indicator is hidden before branching, so every reply, including null,
        // dismisses it.
        CommonObjects.hideProgress();
        if (acceptResult!=null && acceptResult.equals("true")) {

            // Acceptance time is taken when the server confirms, not when the driver tapped.
            accepttime=Calendar.getInstance();
           // The pickup time is parsed once, in "dd/MM/yyyy HH:mm" format, and kept for later
           // calls; a parse failure is only printed and leaves it null.
           if(pickupdatetime==null)
           {
               try {
                   if(CommonObjects.objCurrentJob != null){
                       String pickupdate= CommonObjects.objCurrentJob.getPickupdate();
                       Date date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(pickupdate);
                       pickupdatetime = Calendar.getInstance();
                       pickupdatetime.setTime(date);


                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }


            // the job counts as late when it was accepted more than 3 minutes before pickup
            try {
                // Integer division truncates to whole minutes: pickup 10 minutes after acceptance
                // gives 600000/60000 = 10, so joblate is set, while 3 min 59 s gives 3 and is not
                // late. A null pickupdatetime throws here, the exception is swallowed, and joblate
                // is left unchanged.
                long diff_in_min = (pickupdatetime.getTimeInMillis() - accepttime.getTimeInMillis())/60000;
                if(diff_in_min>3) {
                    if (diff_in_min >= 0) {
                        joblate = true;
                    }
                }
            }
            catch (Exception e)
            {

            }


            // The handler is told first, then the job's step 4 is stored and db is closed, as
            // every successful step below does.
            Message message = new Message();
            message.what = 10;
            handle.sendMessage(message);
            db.updateContact(4);
            db.close();

        } else if (acceptResult!=null && acceptResult.startsWith("false")) {

            // Only the text between the first and second colon is kept: "false:Taken:2" gives
            // "Taken". The reply must contain a colon after "false".
            alertMsg = acceptResult.split(":")[1];
            Message message = new Message();
            message.what = 17;
            handle.sendMessage(message);


        }

       else if(acceptResult!=null && acceptResult.toLowerCase().equals("exceptionoccured"))
       {
           // A cloud exception shows a toast and then posts the same code 60 as any unrecognised
           // reply.
           Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

           CommonObjects.hideProgress();
           Message message=new Message();
           message.what = 60;
           handle.sendMessage(message);

       }

        else {

            Message message=new Message();
            message.what = 60;
            handle.sendMessage(message);
        }



    }

    /**
     * Success is any reply containing a colon. A reply that is empty or has no colon, other than
     * "exceptionoccured", posts no message at all.
     */
    @Override
    public void getdriverPOBListner(String pobResponse) {
        try {


            if(pobResponse!=null) {

                if(pobResponse.equals("") || !pobResponse.contains(":"))
             {
                 if(pobResponse.toLowerCase().equals("exceptionoccured"))
                 {
                     Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

                     CommonObjects.hideProgress();
                     Message message = new Message();
                     message.what = 22;
                     handle.sendMessage(message);
                 }

             }
             else
             {

                 // The Linphone service is stopped before the reply is parsed and the mileage is
                 // reset.
                 stopService(new Intent(this, LinphoneService.class));


                 parsePobActionResponse(pobResponse);
                 // ResetMilage runs on both arrive and POB success, so whatever it resets starts
                 // again at each of these steps. After it, the handler gets message 2 and step 7
                 // is stored.
                 this.ResetMilage();
                 Message message = new Message();
                 message.what = 2;
                 handle.sendMessage(message);
                 db.updateContact(7);
                 db.close();
             }

            }

            else
            {
                Message message = new Message();
                message.what = 22;
                handle.sendMessage(message);
            }
        }
        catch (Exception e)
        {
            // Any exception during parsing or reset posts 22, the same code as a null reply.
            Message message = new Message();
            message.what = 22;
            handle.sendMessage(message);
        }

    }

    @Override
    public void getdriverSTCListner(String stcresult) {
        // Cleared before the reply is checked, so the next payment dialog can call ClearButton
        // again whether or not STC succeeded.
        isclear = false;


        // Success posts 3 and stores step 8; a cloud exception and any other reply both post 33.
        if (stcresult!=null && stcresult.equals("true")) {
            Message message = new Message();
            message.what = 3;
            handle.sendMessage(message);
            db.updateContact(8);
            db.close();
        }  else if(stcresult!=null && stcresult.toLowerCase().equals("exceptionoccured"))
        {
            Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

            CommonObjects.hideProgress();
            Message message=new Message();
            message.what = 33;
            handle.sendMessage(message);

        }


        else {
            Message message=new Message();
            message.what = 33;
            handle.sendMessage(message);
        }
    }

    @Override
    public void getdriverClearJobListner(String clearresult) {
        try {

            if (clearresult!=null && clearresult.equals("true")) {
                // Compared as a string, so only exactly "1" together with isfarecheck defers
                // finishing to the handler through message 51.
                if (CommonObjects.getFaresmiles().equals("1") && isfarecheck ) {
                    Message message = new Message();
                    message.what = 51;
                    handle.sendMessage(message);
                } else {

                    FinishJob(true);

                }
                // Reached on both success paths, after either posting 51 or calling FinishJob.
                not_detail = null;
            }

           else if(clearresult!=null && clearresult.toLowerCase().equals("exceptionoccured"))
            {
                // A cloud exception posts 33, the STC failure code, while other failures below
                // post 4 and play the error sound.
                Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

                CommonObjects.hideProgress();
                Message message=new Message();
                message.what = 33;
                handle.sendMessage(message);

            }

            else{
                Message message = new Message();
                message.what = 4;
                handle.sendMessage(message);
                PlayErrorSound();
            }
        } catch (Exception e) {

            Message message = new Message();
            message.what = 4;
            handle.sendMessage(message);
            PlayErrorSound();
        }
    }

    @Override
    public void getdriverArriveListner(String result) {
        try {
            // Success resets the mileage before telling the handler, then stores step 6.
            if (result!=null && result.equals("true")) {
                this.ResetMilage();

                Message message = new Message();
                message.what = 1;
                handle.sendMessage(message);
                db.updateContact(6);
                db.close();
            }
            else if(result!=null && result.toLowerCase().equals("exceptionoccured"))
            {
                    Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();
                CommonObjects.hideProgress();
                Message message=new Message();
                message.what = 11;
                handle.sendMessage(message);
            }
            else if(result!=null && result.startsWith("restriction"))
            {

                // The whole reply, starting with "restriction", travels as message.obj so the
                // handler can show its details.
                Message message=new Message();
                message.what = 1121;
                message.obj=result;
                handle.sendMessage(message);
            }
            else {
                Message message = new Message();
                message.what = 11;
                handle.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = new Message();
            message.what = 11;

            // after repeated failures the arrive action is passed on for resending
            if(clearCount>=3)
                message.obj="action button="+jobid+"="+CommonObjects.getDriverId()+"="+JobStatus.ARRIVED+"=6="+sp.getFloat("milage", 0)+"="+round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1)+"=ACK=";


            handle.sendMessage(message);
            PlayErrorSound();
        }

    }

    @Override
    public void getRecoverJobListner(String result) {

        // Success starts timerforauth; a cloud exception and any other reply both post 13.
        if (result!=null && result.equals("true")) {

            timerforauth();
        }

        else if(result!=null && result.toLowerCase().equals("exceptionoccured"))
        {
            Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

            CommonObjects.hideProgress();
            Message message=new Message();
            message.what = 13;
            handle.sendMessage(message);

        }


        else {

            Message message = new Message();
            message.what = 13;
            handle.sendMessage(message);
        }}


    @Override
    public void getNoPickupListner(String result) {

        try


        {  if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableJobAuth) ) {

            if (result != null && result.equals("true")) {

                FinishJob(true, false);

            } else if (result != null && result.toLowerCase().startsWith("false:")) {

                CommonObjects.hideProgress();
                nopick.setBackgroundResource(R.drawable.nopickup1);

                // The limit of 2 keeps later colons in the shown text: "false:a:b" shows "a:b".
                // The prefix test lowercases first, so "FALSE:" also matches.
                String[] errorMessage = result.split(":", 2);
                new AlertDialog.Builder(this).setTitle("Warning!").setIcon(R.drawable.alert_icon)
                        .setMessage(errorMessage[1])
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        }).setCancelable(false).create().show();

            } else if (result != null && result.toLowerCase().equals("exceptionoccured")) {
                Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

                CommonObjects.hideProgress();
                Message message = new Message();
                message.what = 13;
                handle.sendMessage(message);

            } else {

                Message message = new Message();
                message.what = 13;
                handle.sendMessage(message);
            }
        }

        else {

            if (result != null && result.equals("true")) {
                timerforauth();

            } else if (result != null && result.toLowerCase().startsWith("false:")) {
                // Here the authorisation progress is hidden, not the general one used in the first
                // branch.
                CommonObjects.hideProgressAuth();

                // Without a limit only the first segment after "false" is shown: "false:a:b" shows
                // "a".
                String[] errorMessage = result.split(":");
                new AlertDialog.Builder(this).setTitle("Warning!").setIcon(R.drawable.indicator_input_error)
                        .setMessage(errorMessage[1])
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        }).setCancelable(false).create().show();

            } else if (result != null && result.toLowerCase().equals("exceptionoccured")) {
                Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

                CommonObjects.hideProgress();
                Message message = new Message();
                message.what = 13;
                handle.sendMessage(message);

            } else {

                Message message = new Message();
                message.what = 13;
                handle.sendMessage(message);
            }

        }

        }
        catch (Exception e){

            Message message = new Message();
            message.what = 13;
            handle.sendMessage(message);
            PlayErrorSound();
        }

    }

    @Override
    public void getNoPickupAuthListner(String result) {
        // Only the exact reply "true" starts timerforauth; null and every other reply post 13.
        if (result != null && result.equals("true")) {
            timerforauth();

        }
        else {

            Message message = new Message();
            message.what = 13;
            handle.sendMessage(message);
        }

    }

    @Override
    public void getDriverChangeDestination(String result) {

        if(result!=null) {
            // A reply of "false" posts 26. Any other non-null reply posts 25 with obj "A<<<R",
            // where A is the stored destination and R is the reply. A null reply posts 27.
            if (result.equals("false")) {
                Message message=new Message();
                message.what = 26;
                handle.sendMessage(message);

            }

            else
            {
                Message message=new Message();
                message.what = 25;

                message.obj=destinationAddress[0]+"<<<"+result;
                handle.sendMessage(message);

            }

        }

        else {

            Message message=new Message();
            message.what = 27;
            handle.sendMessage(message);
        }
    }

    @Override
    public void getDriverChangePlot(String result) {
        // Reset to eight null entries first, so a null or empty reply leaves empty arrays behind
        // as well as posting 27.
        plotsitem = new String[8];
        plotsid=new String[8];
        if (result!=null && !result.equals("")) {
            // plots arrive as "id,name>>id,name>>..."
            List<String> data = new ArrayList<String>(Arrays.asList(result.split(">>")));

            plotsitem = new String[data.size()];
            plotsid = new String[data.size()];
            for(int i=0;i<data.size();i++) {


                plotlist = new ArrayList<String>(Arrays.asList(data.get(i).split(",")));

                plotsid[i] = plotlist.get(0);
                plotsitem[i] = plotlist.get(1);

            }

            // Posted only after both arrays are filled, so the handler sees complete pairs.
            Message message = new Message();
            message.what = 12;
            handle.sendMessage(message);
        }
        else
        {
            Message message=new Message();
            message.what = 27;
            handle.sendMessage(message);

        }
    }


    @Override
    public void getDriverNavigation(String result) {
           if(result!=null)
            {
        try {

              // The reply must be a JSON object with "Latitude" and "Longitude" strings; a missing
              // key throws JSONException and goes to the catch below.
              JSONObject latLngJson=new JSONObject(result);

              if(!latLngJson.equals("")) {

                  String longitude = latLngJson.getString("Longitude");
                  String latitude = latLngJson.getString("Latitude");
                  Log.e("latitude", "" + latitude);
                  Log.e("longitude", "" + longitude);
                  if (navigateType.equals("3")) {

                      try {
                          Intent intent = new Intent();
                          intent.setAction("com.here.maps.DIRECTIONS");
                          intent.addCategory("android.intent.category.DEFAULT");
                          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


                          // A latitude of zero or below counts as having no coordinates, and the
                          // destination text is used instead.
                          if (Double.parseDouble(latitude) > 0) {
                              // The replacement is stored back into parameter, so later navigation
                              // calls also see '-' where '/' was.
                              parameter = parameter.replace("/","-");
                              intent.setData(Uri.parse("here.directions://v1.0/mylocation/" + Double.parseDouble(latitude) + "," + Double.parseDouble(longitude) + "," + parameter.replaceAll("\\+", " ") + "?ref=<Referrer>&m=d"));

                              startActivity(intent);
                          } else {
                              intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));

                              startActivity(intent);
                          }

                      } catch (ActivityNotFoundException e) {
                          // When no app handles the directions intent, the store page for the HERE
                          // app opens instead.
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));
                      }


                  } else if (navigateType.equals("2")) {

                      try {
                          String   url="";
                          if (Double.parseDouble(latitude) > 0) {
                              url= "waze://?q=" + latitude + "," + longitude;}
                          else{
                              url= "waze://?q=" + Uri.encode(parameter, "+,");
                          }

                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                      } catch (ActivityNotFoundException e) {

                          // A missing Waze app likewise falls back to its store page.
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));

                      }

                  } else if (navigateType.equals("1")) {

                      // Google navigation gets "lat,lon" or, failing that, the raw destination
                      // text after "google.navigation:q=".
                      if (Double.parseDouble(latitude) > 0)
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude)));
                      else //here it navigates by name
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(parameter, "+,"))));
                  }
              }
              else {
                  if (navigateType.equals("3")) {

                      try {

                          Intent intent = new Intent();
                          intent.setAction("com.here.maps.DIRECTIONS");
                          intent.addCategory("android.intent.category.DEFAULT");
                          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                          intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));

                          startActivity(intent);

                      } catch (Exception e) {

                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));

                      }
                  } else if (navigateType.equals("2")) {

                      try {
                          String  url= "waze://?q=" + Uri.encode(parameter, "+,");

                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                      } catch (Exception e) {

                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));

                      }

                  } else if (navigateType.equals("1")) {


                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(parameter, "+,"))));//here it navigates by name

                  }
              }

          // The external meter opens only after the navigation app has been launched, so it starts
          // on top of the navigation call.
          if(canStartExternalMeter)
          {
              StartExternalFareWindow();

          }
           CommonObjects.hideProgress();

        }
        catch(JSONException| NullPointerException e) {

       // Bad JSON or a null field such as parameter shows "Please try again" and hides progress,
       // but no app is launched and the meter window is not opened.
       e.printStackTrace();
            Toast.makeText(NotificationDetail.this,"Please try again",Toast.LENGTH_SHORT).show();
            CommonObjects.hideProgress();


        }
            }
            else {


           // With a null reply there are no coordinates, so every app is opened with the
           // destination text alone.
           if (navigateType.equals("3")) {

               try {

                   Intent intent = new Intent();
                   intent.setAction("com.here.maps.DIRECTIONS");
                   intent.addCategory("android.intent.category.DEFAULT");
                   intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                   intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));

                   startActivity(intent);

               } catch (Exception e) {

                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));

               }
           } else if (navigateType.equals("2")) {

               try {
                   String  url= "waze://?q=" + Uri.encode(parameter, "+,");

                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

               } catch (Exception e) {

                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));

               }

           } else if (navigateType.equals("1")) {


               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(parameter, "+,"))));//here it navigates by name

           }
          if(canStartExternalMeter)
          {
              StartExternalFareWindow();

          }
           CommonObjects.hideProgress();
       }




    }


    //Custom alert dialog for screen to entering payment type....................
    private void PostAskPaymentType(final JSONObject jObject)
    {
        // Records the job id and the current time joined by "<" before the dialog opens; Cancel
        // resets it to an empty string.
        spiobj.SetMakePayment(CommonObjects.objCurrentJob.getJob_Id() + "<" + Calendar.getInstance().getTime());

        final LayoutInflater factory = LayoutInflater.from(NotificationDetail.this);
        final View DialogView = factory.inflate(R.layout.driverlist, null);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(NotificationDetail.this);
        builder2.setView(DialogView);
        ListView driverlist = (ListView) DialogView.findViewById(R.id.lv_Driver);


        // Entry 0 is "Bank Account" when the job's account is neither "" nor a single space,
        // otherwise "Cash"; entry 1 is always "Credit Card", which the OK handler relies on.
        final List<String> lstPaymenttyep = new ArrayList<String>();
        lstPaymenttyep.clear();

                  if (!CommonObjects.objCurrentJob.getAccount().equals("") && !CommonObjects.objCurrentJob.getAccount().equals(" ")) {
                lstPaymenttyep.add("Bank Account");
            } else {
                lstPaymenttyep.add("Cash");
            }
            lstPaymenttyep.add("Credit Card");


        driverlist.setAdapter(new ArrayAdapter<String>(NotificationDetail.this, R.layout.checkboxrow, lstPaymenttyep) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row view is cast to RadioButton, so the root of checkboxrow must be a
                // RadioButton. A row is checked only when its label equals the job's payment
                // exactly, with case counting.
                View v = super.getView(position, convertView, parent);
                RadioButton r;
                r = (RadioButton) v;

                if (CommonObjects.objCurrentJob.getPayment().equals(lstPaymenttyep.get(position))) {
                    r.setChecked(true);
                } else {
                    r.setChecked(false);
                }
                return v;

            }
        });


        builder2.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {





                        // A stored payment of "credit card", in any case, saves entry 1; any other
                        // value saves entry 0.
                        if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card"))
                            new DatabaseHandler(NotificationDetail.this).updatecurrjobPayment(lstPaymenttyep.get(1));
                        else
                            new DatabaseHandler(NotificationDetail.this).updatecurrjobPayment(lstPaymenttyep.get(0));
                        if (CommonObjects.objCurrentJob.getTransactionId() == null || CommonObjects.objCurrentJob.getTransactionId().length() == 0 || CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                            new DatabaseHandler(NotificationDetail.this).getTransactionId("current", "currjob_id", CommonObjects.objCurrentJob.getJob_Id());
                        }
                        // The card screen opens only while the job has no transaction id yet;
                        // otherwise the clear path below runs.
                        if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card") && CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                         String fares = CommonObjects.objCurrentJob.getFare();

                            // while the meter is shown, the metered fare plus waiting charge is paid
                            if (third.getVisibility() == View.VISIBLE) {
                                float finalfare = sp.getFloat("fares", 00);
                                float waitingtime = sp.getFloat("waitingtimecharge", 00);
                                fares = round(finalfare + waitingtime, 1).toString() + "0";
                            }
                            String jobId = CommonObjects.objCurrentJob.getJob_Id();

                            // optString returns "" for a missing key, so absent settings reach
                            // ConnectPaymentSystem as empty extras rather than failing.
                            String waitingcharge = jObject.optString(JobModel.JSON_WAITINGFares);
                            // Status 8 is set on the in-memory job before the payment screen
                            // starts.
                            CommonObjects.objCurrentJob.setStatus(8);
                            Intent paymentIntent = new Intent(NotificationDetail.this, ConnectPaymentSystem.class)
                                    .putExtra("keyTableName", "current").putExtra("keyColumnName", "currjob_id")
                                    .putExtra("keyShowFares", jObject.optString("ShowFares")).putExtra("keyShowSurcharge", jObject.optString("ShowSurcharge")).putExtra("keyShowTip", jObject.optString("ShowTip")).putExtra("keyShowTotal", jObject.optString("ShowTotal")).putExtra("keyJobId", jobId)
                                    .putExtra("keyFares", fares).putExtra("keySurchargeRate", jObject.optString("Surcharge")).putExtra("SurchargeType", jObject.optString("SurchargeType"))
                                    .putExtra("EditFares", jObject.optString(JobModel.JSON_Edit_FARES))
                                    .putExtra("ShowParking", jObject.optString(JobModel.JSON_SHOW_PARKING)).putExtra("ShowWaiting", jObject.optString(JobModel.JSON_SHOW_WAITING))
                                    .putExtra("EditParking", jObject.optString(JobModel.JSON_Edit_PARKING)).putExtra("EditWaiting", jObject.optString(JobModel.JSON_Edit_WAITING))
                                    .putExtra("Parking", jObject.optString(JobModel.JSON_parkingFares)).putExtra("Waiting", waitingcharge)
                                    .putExtra("PaymentMethodType", "").putExtra("KEY_Affiliate_Key", "").putExtra("KEY_TOKEN_DETAILS", "");


                            startActivity(paymentIntent);
                        } else {

                            // The field db is replaced because the accept and step handlers close
                            // it after each update.
                            db = new DatabaseHandler(NotificationDetail.this);
                            // If a clear is already under way, OK only saves the payment type.
                            // Otherwise the in-memory payment becomes "Cash" whatever non-card
                            // type was chosen, and ClearButton runs.
                            if (isclear == false) {
                                clear.setBackgroundResource(R.drawable.clearblack1);
                                CommonObjects.objCurrentJob.setPayment("Cash");

                                ClearButton();

                            }

                        }


                    }

                });
        builder2.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        spiobj.SetMakePayment("");

                    }
                });
        AlertDialog dialog5 = builder2.create();
        dialog5.setTitle("Select Payment Type");
        dialog5.show();
        // Tapping a row stores its label on the job at once, so OK reads the latest choice, and
        // Cancel does not undo it. Every visible RadioButton row is unchecked before the tapped
        // one is checked, which keeps a single choice on screen.
        driverlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonObjects.objCurrentJob.setPayment(lstPaymenttyep.get(position));
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v instanceof RadioButton) {
                        ((RadioButton) v).setChecked(false);
                    }

                }
                ((RadioButton) view).setChecked(true);

            }
        });

    }

   @Override
   public void addStops(String response) {
      CommonObjects.hideProgress();
      // The null test must come first, because toLowerCase on a null reply would throw.
      if (response == null || response.toLowerCase().equals("exceptionoccured")) {
         Message message = new Message();
         message.what = 27;
         handle.sendMessage(message);
         PlayErrorSound();
      } else {
         try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when a key is missing, which sends control to the catch and gives
            // the same result as an error reply.
            addStops.setText("Add Stops(" + jsonObject.getString("stopsCount") + ")");
            String fares = jsonObject.getString("fares");
            // The new fare is written to the database before the in-memory job copy, so the stored
            // value is updated even when no current job is loaded.
            new DatabaseHandler(this).updateFares(fares);
            if (CommonObjects.objCurrentJob != null) {
               CommonObjects.objCurrentJob.setFare(fares);
               // Saved under "addstop_" plus the job id with a synchronous commit, so the stop
               // count belongs to this job only.
               sp.edit().putString("addstop_" + CommonObjects.objCurrentJob.getJob_Id(), jsonObject.getString("stopsCount")).commit();
            }
         } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 27;
            handle.sendMessage(message);
            PlayErrorSound();
         }
      }
   }

   private void parsePobActionResponse(String response) {
      // Reads a comma-separated reply whose first four fields are mileage symbol, meter flag,
      // rounding and meter type. For example, "mi,1,0.5,2" gives hasFareMeter true, 0.5f and
      // meterType 2, and a reply with fewer than four fields changes nothing.
      String[] fareMeterSettings = response.split(",");
      if (fareMeterSettings != null && fareMeterSettings.length >= 4) {
         String symbolMilage = fareMeterSettings[0];
         // Only the exact text "1" turns the meter on. Any other value, such as "true", turns it
         // off.
         hasFareMeter = fareMeterSettings[1].equals("1") ? true : false;
         mRoundCalculationMiles = (float) Double.parseDouble(fareMeterSettings[2]);
         meterType = Integer.parseInt(fareMeterSettings[3]);
         SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
         edit.putBoolean(KEY_HAS_FAREMETER, hasFareMeter).
                 putFloat(KEY_ROUND_CALCULATIONS, mRoundCalculationMiles).
                 putInt(KEY_METER_TYPE, meterType).commit();
         //process of extra charges for meter
         try {
            // The whole reply was split on commas, so the extras JSON in field 4 has to carry its
            // own commas as the two characters backslash-pipe. String.replace swaps them back
            // literally, and any fields after index 4 are not read.
            if (fareMeterSettings.length >= 5 && response.contains("jsonstring|")) {
               String jsonString = fareMeterSettings[4].replace("jsonstring|", "").replace("\\|", ",");
               // The extras are stored under a key that includes the job id, so they need a loaded
               // current job. Without one, the exception is caught and showMeterExtras is skipped.
               edit.putString(SharedPreferencesObj.MeterExtrasSettings + CommonObjects.objCurrentJob.getJob_Id(), jsonString).commit();
               showMeterExtras(jsonString);
            }
         } catch (Exception e) {
         }
      }
   }

   @Override
   public void getExtraFares(String getFaresDetail) {
      CommonObjects.hideProgress();
      if (getFaresDetail != null && !getFaresDetail.isEmpty()) {
         if (!getFaresDetail.startsWith("{")) {
            if (getFaresDetail.contains(":")) {
               // The dialog shows only the second colon-separated part: "error:Card declined"
               // shows "Card declined", and "a:b:c" shows only "b".
               String[] data = getFaresDetail.split(":");
               new AlertDialog.Builder(NotificationDetail.this)
                       .setTitle("Error!")
                       .setIcon(R.drawable.close)
                       .setMessage(data[1])
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface arg0, int arg1) {
                          }
                       }).setCancelable(false)
                       .create().show();
            }
         } else {
            try {
               // sp is created here if needed because this reply can arrive while the field is
               // still null.
               if (sp == null) {
                  sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               }
               JSONObject jsonObject = new JSONObject(getFaresDetail);
               Log.e("TAG", "PAYMENT GATEWAY " + jsonObject);

               // optString returns "" for a missing key, so absent fares, gateway, token or
               // affiliate values go on as empty strings.
               String basefare = jsonObject.optString("Fares");
               String _WaitingFare = jsonObject.optString(JobModel.JSON_WAITINGFares);
               String paymentGateway = "", tokenDetailsAry = "", KEY_Affiliate_Key1 = "";
               try {
                  paymentGateway = jsonObject.optString("Gateway");
               } catch (Exception e) {
                  paymentGateway = "";
               }
               try {
                  tokenDetailsAry = jsonObject.optString("tokendetails");
               } catch (Exception e) {
                  tokenDetailsAry = "";
               }
               try {
                  KEY_Affiliate_Key1 = jsonObject.optString("affiliatekey");
               } catch (Exception e) {
                  KEY_Affiliate_Key1 = "";
               }
               // A non-empty "Gateway" sends the driver to ConnectPaymentSystem with every display
               // and edit flag taken from the reply. "current" and "currjob_id" name the table and
               // column in which the job's transaction is looked up, as getTransactionId does
               // elsewhere in this class. With no gateway, PostAskPaymentType handles the JSON.
               if (!paymentGateway.equals("")) {
                  startActivity(new Intent(NotificationDetail.this, ConnectPaymentSystem.class)
                          .putExtra("keyTableName", "current")
                          .putExtra("keyColumnName", "currjob_id")
                          .putExtra("keyShowFares", jsonObject.optString("ShowFares"))
                          .putExtra("keyShowSurcharge", jsonObject.optString("ShowSurcharge"))
                          .putExtra("keyShowTip", jsonObject.optString("ShowTip"))
                          .putExtra("keyShowTotal", jsonObject.optString("ShowTotal"))
                          .putExtra("keyJobId", CommonObjects.objCurrentJob.getJob_Id())
                          .putExtra("keyFares", basefare)
                          .putExtra("keySurchargeRate", jsonObject.optString("Surcharge"))
                          .putExtra("SurchargeType", jsonObject.optString("SurchargeType"))
                          .putExtra("EditFares", jsonObject.optString(JobModel.JSON_Edit_FARES))
                          .putExtra("ShowParking", jsonObject.optString(JobModel.JSON_SHOW_PARKING))
                          .putExtra("ShowWaiting", jsonObject.optString(JobModel.JSON_SHOW_WAITING))
                          .putExtra("EditParking", jsonObject.optString(JobModel.JSON_Edit_PARKING))
                          .putExtra("EditWaiting", jsonObject.optString(JobModel.JSON_Edit_WAITING))
                          .putExtra("Parking", jsonObject.optString(JobModel.JSON_parkingFares))
                          .putExtra("Waiting", _WaitingFare)
                          .putExtra("PaymentMethodType", paymentGateway)
                          .putExtra("KEY_Affiliate_Key", KEY_Affiliate_Key1)
                          .putExtra("KEY_TOKEN_DETAILS", tokenDetailsAry)
                  );
               } else {
                  PostAskPaymentType(jsonObject);
               }
            } catch (Exception ex) {
               // JSON errors are only printed, so the driver sees no message for a malformed
               // reply.
               ex.printStackTrace();
            }
         }
      } else {
         Toast.makeText(NotificationDetail.this, "Please try again!", Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public void getDriverSelectedPlot(String selectedPlotResponse) {
      // Only the exact string "true" counts as success and posts what=20. Null or any other text
      // just shows "Plot not changed".
      if (selectedPlotResponse != null && selectedPlotResponse.equals("true")) {
         Message message = new Message();
         message.what = 20;
         handle.sendMessage(message);
         Toast.makeText(NotificationDetail.this, "Plot changed", Toast.LENGTH_SHORT).show();
      } else {
         Toast.makeText(NotificationDetail.this, "Plot not changed", Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public void getMeterExtraChargesListner(String extraCharges) {
      CommonObjects.hideProgress();
      if (extraCharges != null) {
         if (extraCharges.toLowerCase().equals("exceptionoccured")) {
            Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();
         } else if (extraCharges.toLowerCase().equals("")) {
            Toast.makeText(this, "Extra charges not available on this job", Toast.LENGTH_LONG).show();
         } else {
            try {
               if (spiobj == null) {
                  spiobj = new SharedPreferencesObj(this);
               }
               float extraChargesValue = Float.parseFloat(extraCharges);
               spiobj.setFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterExtra", extraChargesValue);
               showDialog();
            } catch (Exception e) {
               Toast.makeText(this, "Extra charges not in correct format", Toast.LENGTH_LONG).show();
            }
         }
      } else {
         Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();
      }
   }

   @Override
   public void getRingBack(String obj) {
      try {
         if (obj != null && obj.toLowerCase().startsWith("success")) {
            Message message = new Message();
            message.obj = obj;
            message.what = 121;
            handle.sendMessage(message);
         } else if (obj != null && obj.toLowerCase().startsWith("fail")) {
            Message message = new Message();
            message.what = 1131;
            message.obj = obj;
            handle.sendMessage(message);
         } else {
            Message message = new Message();
            message.what = 1111;
            handle.sendMessage(message);
         }
      } catch (Exception ex) {
         // An exception here is treated like an unknown reply, with the error sound added.
         Message message = new Message();
         message.what = 1111;
         handle.sendMessage(message);
         PlayErrorSound();
      }
   }

   @Override
   public void getAccountCharges(String chargesReply) {
      try {
         if (chargesReply != null) {
            if (chargesReply.startsWith("nocharges") || chargesReply.startsWith("ignore")) {
               // When this runs with no current job or a null payment value, the exception posts
               // what=4 instead of clearing.
               if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card")) {
                  if (new DatabaseHandler(NotificationDetail.this).getTransactionId("current", "currjob_id", CommonObjects.objCurrentJob.getJob_Id()).equals("")) {
                     ClearButton();
                  } else {
                     ClearButton();
                  }
               } else {
                  ClearButton();
               }
            } else if (chargesReply.startsWith("notcalled")) {
               Message message = new Message();
               message.what = 27;
               message.obj = chargesReply;
               handle.sendMessage(message);
            } else {
               Message message = new Message();
               message.what = 7214;
               message.obj = chargesReply;
               handle.sendMessage(message);
            }
         } else {
            Message message = new Message();
            message.what = 27;
            message.obj = "";
            handle.sendMessage(message);
         }
      } catch (Exception ex) {
         Message message = new Message();
         message.what = 4;
         handle.sendMessage(message);
         PlayErrorSound();
      }
   }

   /**
    * Rebuilds `CommonObjects.objCurrentJob` and driver info from the database after the static
    * state is lost. Any failure is ignored, so callers may still see a null job.
    */
   private void ReInitializeCurrentObjIfNull() {
      try {
         if (CommonObjects.objCurrentJob == null) {
            DatabaseHandler db = new DatabaseHandler(this);
            db.getcurrentjob();
            db.getinfo();
         }
         if (!CommonObjects.getDriverNo().equals("") && CommonObjects.getDriverNo().equals(null)) {
            DatabaseHandler db = new DatabaseHandler(this);
            db.getinfo();
         }
      } catch (Exception ex) {
      }
   }

   private void SetFareMeterSevenSegmentFont() {
      // The three meter views must already be bound, and the font is loaded again from assets on
      // every call.
      Typeface myTypeface = Typeface.createFromAsset(getAssets(), "SevenSegmentFont.ttf");
      faretext.setTypeface(myTypeface);
      milestext.setTypeface(myTypeface);
      totaltext.setTypeface(myTypeface);
   }

   /**
    * Splits the baby-seat text on "<<<". "Infant<<<Booster" fills both rows, while "Infant<<<"
    * gives one element, because split drops trailing empty strings, so the second row is hidden.
    * Text without "<<<" hides the whole heading, even if it holds a single seat.
    */
   void Setbabyseats() {
      try {
         findViewById(R.id.BabySeatHeading).setVisibility(View.VISIBLE);
         String baby[];
         if (CommonObjects.objCurrentJob.getBabySeats() != null && CommonObjects.objCurrentJob.getBabySeats().contains("<<<")) {
            baby = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
            FirstBabySeatDetails.setText(baby.length > 0 ? baby[0] : "");
            if (baby.length > 1) {
               findViewById(R.id.Lyt_SecondBaby).setVisibility(View.VISIBLE);
               // An empty first-seat-style entry such as "A<<<<<<B" leaves the second element
               // empty, so the row is hidden again after being shown.
               if (baby[1].equals("")) {
                  findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
               }
               SecondBabySeatDetails.setText(baby[1]);
            } else {
               findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
            }
         } else
            findViewById(R.id.BabySeatHeading).setVisibility(View.GONE);


      } catch (Exception e) {
      }

   }

   private void showFaremeter() {
      // The meter panel appears only when the POB settings turned the meter on. The extras total,
      // rounded to 2 places, appears only when EnableMeterExtraCharges is "1", and it needs both
      // sp and spiobj to be set.
      if (hasFareMeter) {
         third.setVisibility(View.VISIBLE);
         if (sp.getString(SharedPreferencesObj.EnableMeterExtraCharges, "0").equals("1")) {//enableextracharge 1 /0
            ExtraText.setText("" + round(spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal"), 2));
         }
      }
   }

   /**
    * Sets to zero the same "milage", "fares" and "waitingtimecharge" values that ClearButton later
    * reads, together with the static wait timers. Running it before a clear therefore sends zero
    * meter values.
    */
   private void ResetMilage() {
      try {
         SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
         ed.putFloat("fares", 0.0f);
         ed.putFloat("milage", 0.0f);
         ed.putFloat("waitingtimecharge", 0.0f);
         ed.putLong("prevwaittimer", 0l);
         ed.putBoolean("isFaremeterRegister", false);
         ed.putString("isFareMeterWaiting", "0");
         ed.commit();
         ResetAutoWaitingSecs();
         CommonObjects.waittimer = 0l;
         CommonObjects.prevwaittimer = 0l;
      } catch (Exception e) {
      }
   }

   private void ReloadJob() {
      try {
         final Handler handle = new Handler();
         Thread im = new Thread(new Runnable() {
            @Override
            public void run() {
            }
         });
         im.start();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void callCustomerConnect() {

      // Only the first "/"-separated number is dialled. Empty text splits to a single "", which
      // leads to the "Invalid Number" toast.
      PhoneNumbers = txtMob.getText().toString().split("/");
      try {
         if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
         }
         if (PhoneNumbers[0] != null && !PhoneNumbers[0].equals("")) {
            numberDriverConnect = PhoneNumbers[0];
            Intent intent = new Intent(this, LinphoneLauncherActivity.class);
            // CLEAR_TOP with NEW_TASK brings up the call screen in its own task without keeping
            // older copies of it stacked above.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
         } else {
            Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
         }
         // The dialog is closed whether or not a call was started.
         alertD.cancel();

      } catch (Exception ed) {
         ed.printStackTrace();
      }
   }

   public void ClearButton() {
      // Courier jobs skip the whole meter and payment path. They pass isfarecheck as the text
      // "true" or "false" to CourierJob and finish this job at once.
      if (CommonObjects.getCourierJob().equals("1")) {

         startActivity(new Intent(this, CourierJob.class).putExtra("isfare", isfarecheck + ""));
         FinishJob(true);

      } else {

         if (CommonObjects.objCurrentJob != null) {

            // A transaction id that was never loaded is looked up in table "current" by job id
            // before the card check.
            if (CommonObjects.objCurrentJob.getTransactionId() == null) {
               new DatabaseHandler(NotificationDetail.this).getTransactionId("current", "currjob_id", CommonObjects.objCurrentJob.getJob_Id());
            }

            // A card job with an empty transaction id cannot be cleared. It posts what=1390
            // instead.
            if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card") && CommonObjects.objCurrentJob.getTransactionId().equals(""))
            {
               Message message = new Message();
               message.what = 1390;
               handle.sendMessage(message);
            }
            else
            {
               db = new DatabaseHandler(NotificationDetail.this);
               // The background change and the flag are set together before the thread starts, so
               // a second tap cannot start another clear.
               if (!isclear) {

                  clear.setBackgroundResource(R.drawable.clearblack1);
                  isclear = true;
                  Thread clthread = new Thread(new Runnable() {

                     @Override
                     public void run() {
                        String nf = "0";
                        try {
                           JobAction jobAction = new JobAction();
                           jobAction.JobId = jobid;
                           jobAction.DrvId = CommonObjects.getDriverId();
                           jobAction.DStatus = "1";
                           jobAction.JStatus = String.valueOf(JobStatus.CLEAR);
                           // There are three cases: the waiting layout is shown, the meter is
                           // active with no waiting layout, or only miles are sent.
                           float milesValue = 0, fareValue = 0, waitimer = 0.0f, waitfare = 0.0f;
                           String waitingTime = "";
                           // In both sub-branches the waiting charge sent is the stored
                           // "waitingtimecharge". Only the time from Returntime()[1] is kept from
                           // that call.
                           if (lytaccountwaiting.getVisibility() == View.VISIBLE) {
                              try {
                                 waitimer = Returntime()[1];
                                 waitfare = Returntime()[0];
                              } catch (Exception ex) {
                                 ex.printStackTrace();
                                 waitimer = 0.0f;
                              }
                              // Meter fares go out only when the fares-and-miles option is "1" and
                              // isfarecheck holds. In that case IsMeter becomes "1".
                              if (CommonObjects.getFaresmiles().equals("1") && isfarecheck) {
                                 nf = "1";
                                 milesValue = sp.getFloat("milage", 0.0f);
                                 // A manual fare above zero wins. Manual 12.5 sends 12.5, while
                                 // manual 0 with a metered fare of 9.8 sends 9.8.
                                 fareValue = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") > 0.0f ? spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") : sp.getFloat("fares", 0.0f);
                                 waitfare = sp.getFloat("waitingtimecharge", 0.0f);
                              } else {
                                 milesValue = sp.getFloat("milage", 0.0f);
                                 waitfare = sp.getFloat("waitingtimecharge", 0.0f);
                                 fareValue = 0.0f;
                              }
                              waitingTime = String.valueOf(waitimer);
                           } else if (CommonObjects.getFaresmiles().equals("1") && isfarecheck && hasFareMeter) {
                              nf = "1";
                              milesValue = sp.getFloat("milage", 0.0f);
                              fareValue = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") > 0.0f ? spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") : sp.getFloat("fares", 0.0f);
                              waitfare = sp.getFloat("waitingtimecharge", 0.0f);
                           } else {
                              milesValue = sp.getFloat("milage", 0.0f);
                              fareValue = 0.0f;
                              waitfare = 0.0f;
                           }
                           jobAction.Fares = fareValue;
                           jobAction.Miles = milesValue;
                           jobAction.WaitingCharges = waitfare;
                           jobAction.WaitingTime = waitingTime;
                           jobAction.IsMeter = nf;
                           jobAction.TransId = CommonObjects.objCurrentJob.getTransactionId();
                           jobAction.TotalMeterExtra = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal");
                           jobAction.Latitude = CommonObjects.lat;
                           jobAction.Longitude = CommonObjects.lng;
                           try {//send extras details
                              // Notes are kept as a JSON array of amount and comment objects.
                              // [{"amount":"2","comment":"Toll"}] becomes "Extra : 2- Comment :
                              // Toll|". A missing key in any entry leaves ExtrasDetail unset.
                              String extravalnote = sp.getString(CommonObjects.objCurrentJob.getJob_Id() + "FareMeterExtraValNote", "[]");
                              JSONArray jArrayValNote = new JSONArray(extravalnote);
                              String ExtrasDetailnote = "";
                              for (int i = 0; i < jArrayValNote.length(); i++) {
                                 JSONObject jobj = jArrayValNote.getJSONObject(i);
                                 ExtrasDetailnote += "Extra : " + jobj.getString("amount") + "- Comment : " + jobj.getString("comment") + "|";
                              }
                              if (ExtrasDetailnote != null && !ExtrasDetailnote.equals("")) {
                                 jobAction.ExtrasDetail = ExtrasDetailnote;
                              }
                           } catch (Exception ex) {
                           }
                           try {
                              // The value is formatted with Locale.US so that parseFloat always
                              // sees a "." decimal point, whatever the device locale. For example,
                              // 3.456 becomes "3.46" and then 3.46f. It comes from the meter
                              // extras total when the meter is on, otherwise from the job's
                              // "fixedExtraVal".
                              jobAction.ExtraDropCharges = Float.parseFloat(String.format(Locale.US, "%.2f", hasFareMeter ? spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal") : sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "fixedExtraVal", 0.0f)));
                           } catch (Exception ex) {
                           }
                           try {
                              // Parking text that is not a number leaves ParkingCharges at its
                              // default, because the exception is ignored.
                              if (CommonObjects.objCurrentJob != null && !CommonObjects.objCurrentJob.getParking().equals("")) {
                                 jobAction.ParkingCharges = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                              }
                           } catch (Exception ex) {
                           }
                           Gson gson = new Gson();
                           try {
                              if (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getTransactionId() != null && CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                                 if (CommonObjects.objCurrentJob.getAccount().equals("") || CommonObjects.objCurrentJob.getAccount().equals(" ")) {
                                    if (spiobj == null) {
                                       spiobj = new SharedPreferencesObj(NotificationDetail.this);
                                    }
                                    jobAction.PaymentType = spiobj.getPaymentType("X_" + CommonObjects.objCurrentJob.getJob_Id());
                                 } else {
                                    jobAction.PaymentType = "";
                                 }
                              }
                           } catch (Exception e1) {

                           }
                           // The hub expects the serialised action prefixed with "jaction=".
                           String jAction = gson.toJson(jobAction);
                           stringToSend = "jaction=" + jAction;
                           // The request goes out only when the network is up and the hub reports
                           // Connected. Otherwise what=4 is posted with the error sound.
                           if (isNetworkAvailable()) {
                              if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                                 mService.sendDriverClear(stringToSend);
                              } else {
                                 Message message = new Message();
                                 message.what = 4;
                                 handle.sendMessage(message);
                                 PlayErrorSound();
                              }
                           } else {
                              Message message = new Message();
                              message.what = 4;
                              handle.sendMessage(message);
                              PlayErrorSound();
                           }
                        } catch (Exception ex) {
                           Message message = new Message();
                           message.what = 4;
                           handle.sendMessage(message);
                           PlayErrorSound();
                        }
                     }
                  });
                  clthread.setPriority(Thread.MAX_PRIORITY);
                  // If the "ispaid" flag is set, the flag is removed and the job finishes at once,
                  // so the prepared thread never starts and no clear request is sent.
                  if (sp.getBoolean("ispaid", false)) {
                     sp.edit().remove("ispaid").commit();
                     FinishJob(true);
                     not_detail = null;
                  } else {
                     clthread.start();
                  }

               }


            }
         }


      }

   }

    /**
     * Swaps the waiting button for the move button, records the start time and stores
     * "isFareMeterWaiting" as "1" so the waiting flag is persisted.
     */
    private void StartWaiting() {
        b_waiting.setVisibility(View.GONE);
        b_move.setVisibility(View.VISIBLE);
        b_move.setBackgroundResource(R.drawable.red);
        // StopWaiting subtracts this instant from its own stop time, so it must be set before any
        // stop.
        CommonObjects.waitingtimestarts = Calendar.getInstance();
        CommonObjects.waitingcheck = true;
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor speditor1 = sp.edit();
        speditor1.putString("isFareMeterWaiting", "1");
        speditor1.commit();
        ResetAutoWaitingSecs();
    }

    /**
     * Ends a waiting period and folds its length into the accumulated waiting seconds, then
     * persists both the flag ("0") and the total.
     */
    private void StopWaiting() {
        b_move.setVisibility(View.GONE);
        b_waiting.setVisibility(View.VISIBLE);
        CommonObjects.waitingcheck = false;
        waitingtimestops = Calendar.getInstance();
        // Whole seconds only: prevwaittimer 30 with a 90,500 ms wait gives 30 + 90500/1000 = 30 +
        // 90 = 120, because the long division drops the remainder.
        CommonObjects.waittimer = CommonObjects.prevwaittimer + (waitingtimestops.getTimeInMillis() - CommonObjects.waitingtimestarts.getTimeInMillis()) / 1000;
        // Carrying the new total forward makes the next waiting period add onto it rather than
        // restart from zero.
        CommonObjects.prevwaittimer = CommonObjects.waittimer;
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor speditor10 = sp.edit();
        speditor10.putString("isFareMeterWaiting", "0");
        speditor10.commit();
        SavePreviousWaitingTime();
        ResetAutoWaitingSecs();
    }

    /* Stores previous waiting time in shared Preference */
    private void SavePreviousWaitingTime() {
        // Persists the running total under "prevwaittimer" so it survives the activity being
        // recreated.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("prevwaittimer", CommonObjects.prevwaittimer);
        editor.commit();
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing manager or an empty list
     * gives false.
     */
    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A package name that PackageManager cannot find raises NameNotFoundException, which is turned
     * into false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * "10 High Street AB1 2CD" splits to five words. Reversing all but the first gives "2CD AB1
     * Street High", and swapping the first two yields "AB1 2CD", which is returned if it passes
     * isAlphaNumeric. With fewer than three words reversedParts has under two entries and indexing it
     * throws ArrayIndexOutOfBoundsException, so null is returned only for a failed pattern check.
     */
    public static String getPostalCodeFromAddress(String adres) throws IOException {

        //reversing the words after the first one and combining the last two words here.
        String reversedWords = "", postcode = "";
        //checking the space between string and splitting
        String addressWords[] = adres.split(" ");
        for (int i = addressWords.length - 1; i > 0; i--) {
            reversedWords += addressWords[i] + " ";
        }

        String reversedParts[] = reversedWords.trim().split(" ");
        postcode = reversedParts[1] + " " + reversedParts[0];
        //checking the formatting of post code
        if (isAlphaNumeric(postcode))
            return postcode;

        return null;
    }

    //Code for PostCode matching
    public static boolean isAlphaNumeric(String word) {
        // One slot per word, so only two-word input can pass. A single word leaves slot 1 false.
        // Three short words would index slot 2 and throw.
        boolean isNumeric[] = new boolean[2];
        isNumeric[0] = false;
        isNumeric[1] = false;
        if (word != null) {
            String[] words = word.split(" ");
            for (int i = 0; i < words.length; i++) {
                // Any word longer than four characters rejects the whole string at once. For
                // example "AB12 3CDE" fails on "3CDE" only if it exceeds four, so "AB12 3CD"
                // continues.
                if (words[i].length() > 4) {
                    return false;
                } else {
                    isNumeric[i] = isNumericValue(words[i]);
                }
            }
            // Both halves must match the letter-and-digit pattern: "AB1 2CD" gives true, "HIGH ST"
            // gives false.
            if (isNumeric[0] == true && isNumeric[1] == true)
                return true;
            else
                return false;
        }

        return false;
    }

    private static boolean isNumericValue(String word) {
        boolean flag;
        // After lowercasing, the word must contain only letters and digits and begin with digits
        // then a letter, or letters then a digit. So "ab1" and "2cd" match, while "123" or "abc"
        // do not.
        Pattern p = Pattern.compile("^(\\d+[a-z]|[a-z]+\\d)[a-z\\d]*$");
        Matcher m = p.matcher(word.toLowerCase());
        flag = m.find();
        if (flag == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks only the active network; any exception from the lookup is reported as no network.
     */
    public boolean isNetworkAvailable() {
        boolean retval = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                retval = true;
        } catch (Exception ex) {
            retval = false;
        }
        return retval;
    }

    /**
     * Starts at true, so if the location service is null the caught NullPointerException leaves
     * the result true.
     */
    public boolean isGPSEnabled() {
        boolean val = true;
        try {
            LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            val = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException e) {
            Log.e("ex", "exceptionGPS:" + e);
        }
        return val;
    }

    /**
     * Going through Float.toString avoids the float's binary expansion: 2.345f becomes "2.345" and
     * rounds half-up to 2.35 before converting back to float.
     */
    public static float roundfloat(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is created if not already running; mService is
     * set through mConnection.
     */
    private void startAlarmWithSignalRStart() {
        Intent serviceintent = new Intent();
        serviceintent.setClass(this, SignalRService.class);
        bindService(serviceintent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks for CALL_PHONE under request code 129 only when DriverLogin says to ask and it is not
     * yet granted. Otherwise it goes straight to callCustomer, which onRequestPermissionsResult
     * also reaches after a grant.
     */
    public void requestPermissions() {
        if (DriverLogin.shouldAskPermission()) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (getPackageManager().checkPermission(Manifest.permission.CALL_PHONE, getPackageName()) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.CALL_PHONE);
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 129);
            } else
                callCustomer();
        } else
            callCustomer();
    }

    /**
     * Runs only when CommonObjects.getCallCustomer() is "1"; otherwise nothing is shown.
     */
    private void callCustomer() {
        if (CommonObjects.getCallCustomer().equals("1")) {
            PhoneNumbers = txtMob.getText().toString().split("/");
            LayoutInflater inflater = LayoutInflater.from(this);
            View Dview = inflater.inflate(R.layout.driverlist, null);
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setView(Dview);
            ListView lv_drivers = (ListView) Dview.findViewById(R.id.lv_Driver);
            // The adapter and the click handler share PhoneNumbers, so a list position maps
            // straight to the same array index.
            lv_drivers.setAdapter(new ArrayAdapter<String>(NotificationDetail.this, R.layout.checkboxrow, PhoneNumbers));
            lv_drivers.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            final AlertDialog alertD = adb.create();
            alertD.setTitle("Select Contact No");
            alertD.show();
            lv_drivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        cellnumber = PhoneNumbers[position];
                        // ACTION_CALL places the call directly and needs CALL_PHONE. A failure is
                        // only printed and the dialog stays open.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + cellnumber));
                        startActivity(intent);
                        alertD.cancel();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Applies the same letter-and-digit pattern as postcode words, to a single token with no
     * length limit. "BA123" passes, while "BA 123" fails on the space. Null or an exception gives
     * false.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAlphaNumericFlight(String s) {
        if (s != null) {
            boolean isNumeric = false;
            try {
                isNumeric = isNumericValue(s);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (isNumeric) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Pushes the current CommonObjects coordinates right away, so the new listener has a position
     * before any later update.
     */
    public void setOnLatLngFirst(SetLatLngFirst listen) {
        setLatLngFirst = listen;
        setLatLngFirst.setLatlng(CommonObjects.lat, CommonObjects.lng);
    }

    public boolean IsLatLngRegistered() {
        return setLatLngFirst != null;
    }

    //To check if Meter is enable or not
    public boolean IsMeterEnabled() {
        boolean val = false;
        try {
            if (third.getVisibility() == View.VISIBLE) {
                val = true;
            }
        } catch (Exception ex) {
            val = false;
        }
        return val;
    }

    /**
     * Shows the inline extras panel. extravalue is the step per button press and currExtra counts
     * this session's amount from zero. Each call attaches fresh listeners, replacing those from
     * earlier calls.
     */
    public void showDialog() {
        try {
            editExtraLyt.setVisibility(View.VISIBLE);
            if (sp == null)
                sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            final TextView exta_charges = (TextView) findViewById(R.id.promoCode);
            final EditText extra_comments = (EditText) findViewById(R.id.not_txt);
            extravalue = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterExtra");
            totalExtra = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal");
            exta_charges.setText("0.00");
            TextView tv_applycode = (TextView) findViewById(R.id.apply_code);
            TextView tv_cancel = (TextView) findViewById(R.id.pr_cancel);
            ImageView incrementButton = (ImageView) findViewById(R.id.incbtn);
            ImageView decrementButton = (ImageView) findViewById(R.id.decbtn);
            // Earlier extras for the job are read first, so applying appends to the stored list
            // instead of overwriting it.
            final JSONArray jsonAarray = new JSONArray(sp.getString(CommonObjects.objCurrentJob.getJob_Id() + "FareMeterExtraValNote", "[]"));
            // A one-element array lets the anonymous listeners change the amount, since captured
            // locals must be effectively final.
            final float currExtra[] = {0.00f};
            decrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a step of 0.50, 1.00 goes to 0.50 and then 0.00; pressing again at 0.00
                    // shows the toast instead of going negative.
                    if (currExtra[0] >= extravalue) {
                        currExtra[0] = (currExtra[0] - extravalue);
                        // totalExtra changes on each press, before Apply; Cancel only hides the
                        // panel and leaves the field as changed until showDialog reloads it.
                        totalExtra = totalExtra - extravalue;
                        exta_charges.setText(round(currExtra[0], 2) + "");
                    } else
                        Toast.makeText(NotificationDetail.this, "Value cannot be less than zero", Toast.LENGTH_SHORT).show();
                }
            });

            incrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currExtra[0] = (currExtra[0] + extravalue);
                    totalExtra = totalExtra + extravalue;
                    exta_charges.setText(round(currExtra[0], 2) + "");
                }
            });
            tv_applycode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only a positive session amount is stored, as an {amount, comment} entry
                        // in the job's JSON list.
                        if (currExtra[0] > 0) {
                            JSONObject jObject = new JSONObject();
                            jObject.put("amount", String.format("%.2f", currExtra[0]));
                            jObject.put("comment", extra_comments.getText().toString());
                            jsonAarray.put(jObject);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(CommonObjects.objCurrentJob.getJob_Id() + "FareMeterExtraValNote", jsonAarray.toString()).commit();
                            extra_comments.setText("");
                            spiobj.setFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal", totalExtra);
                            float parkingfees = 0;
                            try {
                                // A missing or unparsable parking value counts as zero.
                                parkingfees = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                            } catch (Exception ex) {
                            }
                            // Parking 2, booking fee 1.50, fares 10, waiting charge 0.75 and
                            // extras 3 display as 17.25.
                            totaltext.setText(round((parkingfees + sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "_BookingFeesVal", 0.00f) + sp.getFloat("fares", 0.00f) + sp.getFloat("waitingtimecharge", 0.00f) + totalExtra), 2) + "");
                            ExtraText.setText(round(totalExtra, 2) + "");
                            editExtraLyt.setVisibility(View.GONE);
                        } else
                            Toast.makeText(NotificationDetail.this, "Extra charges cannot be zero", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editExtraLyt.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    //Dialog to enter Meter manual fares
    public void showMeterManualFares() {
        try {
            if (sp == null)
                sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.meter_manual_fares);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The dialog content is 90% of the screen width, so 1080 pixels gives 972.
            int dialogWindowWidth = (int) (displayMetrics.widthPixels - (displayMetrics.widthPixels * 0.1f));
            LinearLayout parentGroup = (LinearLayout) dialog.findViewById(R.id.parentLyt);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            parentGroup.setLayoutParams(layoutParams);

            final TextView tv_cancel = (TextView) dialog.findViewById(R.id.pr_cancel);
            final EditText exta_charges = (EditText) dialog.findViewById(R.id.promoCode);

            final float fares = sp.getFloat("fares", 0.00f);
            final float waitingTime = sp.getFloat("waitingtimecharge", 0.00f);
            // Rounded to two places, so the prefilled text matches what the driver sees as the
            // current total.
            final float orignalFares = roundfloat(fares + waitingTime, 2);

            exta_charges.setText(String.format("%.2f", orignalFares));
            TextView tv_applycode = (TextView) dialog.findViewById(R.id.apply_code);

            tv_applycode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unparsable text leaves manualFares at 0, so it is rejected by the zero check
                    // below.
                    if (exta_charges.getText().toString().equals(""))
                        Toast.makeText(NotificationDetail.this, "Fares cannot be empty", Toast.LENGTH_SHORT).show();
                    else {
                        float manualFares = 0.00f;
                        try {
                            manualFares = Float.parseFloat(exta_charges.getText().toString());
                        } catch (Exception ex) {
                        }
                        if (manualFares <= 0) {
                            Toast.makeText(NotificationDetail.this, "Fares cannot be zero", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Fares 10.00 and waiting 2.00 give 12.00. Entering 15 makes oldFares -3
                        // and newFare 13, and 13 + 2 reproduces the 15 entered.
                        float oldFares = orignalFares - manualFares;
                        float newFare = fares - oldFares;
                        spiobj.setFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual", newFare);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putFloat("fares", roundfloat(newFare, 2)).commit();
                        totaltext.setText(round(manualFares, 2) + "");
                        dialog.dismiss();
                        // The progress indicator is shown before ClearButton continues the job
                        // with the new fare.
                        CommonObjects.showProgress(NotificationDetail.this, "Please wait...");
                        ClearButton();
                    }
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 121 leads to callCustomerConnect and code 129 to callCustomer. An empty result shows
     * "Call denied!" and, because the loop leaves the flag false, a matching code shows the denial
     * path too.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length <= 0)
            Toast.makeText(NotificationDetail.this, "Call denied!", Toast.LENGTH_SHORT).show();
        if (requestCode == 121) {
            boolean isCallPermission = false;
            // Each pass overwrites the flag, so only the last permission's grant result decides.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    isCallPermission = true;
                else
                    isCallPermission = false;
            }
            if (isCallPermission) {
                callCustomerConnect();
            } else
                Toast.makeText(NotificationDetail.this, "Call denied!", Toast.LENGTH_SHORT).show();
        }
        if (requestCode == 129) {
            boolean isCallPermission = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    isCallPermission = true;
                else
                    isCallPermission = false;
            }
            // On denial, an alert sound plays and a non-cancelable dialog appears; "Allow" calls
            // requestPermissions again, repeating until granted or cancelled.
            if (isCallPermission) {
                callCustomer();
            } else {
                CommonObjects.hideProgress();
                MediaPlayer mp = MediaPlayer.create(NotificationDetail.this, R.raw.alert);
                mp.start();
                TextView msg = new TextView(NotificationDetail.this);
                msg.setText("Need call permission to continue");
                msg.setTextColor(Color.RED);
                msg.setTextSize(24);
                msg.setHeight(500);
                msg.setWidth(500);
                msg.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                new AlertDialog.Builder(NotificationDetail.this)
                        .setCancelable(false)
                        .setCustomTitle(msg)
                        .setPositiveButton("Allow",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        CommonObjects.showProgress(NotificationDetail.this, "Logging In...");
                                        requestPermissions();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
            }
        }
    }

    /**
     * Sends the plot-change request off the UI thread. Every failure path posts message 27 to
     * handle so the UI side can react.
     */
    public void showChangePlots() {
        CommonObjects.showProgress(NotificationDetail.this, "Loading..");
        Thread urlConnection = new Thread() {
            @Override
            public void run() {
                // Looper.prepare lets Looper-dependent code run on this new thread; each call
                // makes a fresh thread, so it is prepared only once.
                Looper.prepare();
                try {
                    plotsitem = new String[8];
                    plotsid = new String[8];
                    if (NotificationDetail.this.isNetworkAvailable()) {
                        // The request goes out only while the hub is Connected; a missing service
                        // or other state reports 27 and plays the error sound.
                        if (mService != null && (mService.gethubState() == ConnectionState.Connected)) {
                            mService.sendDriverChangePlot("request as directed");
                        } else {
                            Message msg = new Message();
                            msg.what = 27;
                            handle.sendMessage(msg);
                            PlayErrorSound();
                        }
                    } else {
                        // With no network, the service binding is retried before reporting 27.
                        startAlarmWithSignalRStart();
                        Message msg = new Message();
                        msg.what = 27;
                        handle.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 27;
                    handle.sendMessage(msg);
                }
            }
        };
        urlConnection.start();

    }

	/**
	 * Reads the extras settings for CommonObjects.objCurrentJob, shows or hides the extras
	 * columns, and keeps per-job flags in SharedPreferences so later steps can read them. Any
	 * exception that reaches the outer catch, such as unparsable JSON or a missing WaitingCharges
	 * key, resets the row's weight sum to 2.
	 */
	public void showMeterExtras(String extras) {

		try {
			// The extras arrive with "|" where JSON needs ",", so every pipe is swapped before
			// parsing.
			String ext = extras.replaceAll("\\|", ",");

			JSONObject obj = new JSONObject(ext);

			try{
				sp.edit().putString(SharedPreferencesObj.EnableManualFareOnFareMeter+CommonObjects.objCurrentJob.getJob_Id(), obj.optString(SharedPreferencesObj.EnableManualFareOnFareMeter)).commit();
			}catch (Exception e){

			}

			// weight sum of the extras row
			int extrasWeight = 2;
			// Shows the extras column and stores the per-quantity charge under "_FareMeterExtra"
			// only when it parses and is above zero; a zero, negative or unparsable value hides
			// the column again.
			if (obj.has("ShowExtraCharges") && obj.optString("ShowExtraCharges").equals("1")) {
				try{sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"ShowExtraCharges","1").commit();}catch (Exception e){}

				MeterExtraLyt.setVisibility(View.VISIBLE);
				if (obj.has("ExtraChargesPerQty") && obj.has("ExtraChargesPerQty")) {

					try {

						float extraChargesVal = Float.parseFloat(obj.getString("ExtraChargesPerQty"));

						if (extraChargesVal > 0) {

							spiobj.setFloatValue(CommonObjects.objCurrentJob.getJob_Id()+"_FareMeterExtra", extraChargesVal);
							MeterExtraLyt.setVisibility(View.VISIBLE);

							// Shows the stored meter extra total, not the per-quantity charge just
							// saved.
							ExtraText.setText(""+round(spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id()+"_FareMeterTotal"), 2));

						} else {
							MeterExtraLyt.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						MeterExtraLyt.setVisibility(View.GONE);
					}
				}
			}

			// Weight bookkeeping: the row starts at 2 and becomes 3 unless bookings fees are shown
			// without a BookingFeesRange; a hidden parking column takes 1 off and disabled meter
			// waiting charges take 2 off. Example: no booking fees gives 3, no parking gives 2,
			// waiting disabled gives 0, so the row is hidden.
			if (obj.has("ShowBookingFees") && obj.optString("ShowBookingFees").equals("1")) {

				try{sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"ShowBookingFees","1").commit();}catch (Exception e){}

				try {
					meterBookingFeeLyt.setVisibility(View.GONE);
					bookingfeeline.setVisibility(View.GONE);

					meterBookingFeeText.setText(String.format("%.2f", sp.getFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", 0)));

					if (obj.has("BookingFeesRange")) {


						// Booking fee bands are matched against metered fares plus waiting-time
						// charge.
						float TotalFees = sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0);
						JSONArray BookingFees;

						String bookingFeesRanges = sp.getString(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesRange", "");

						// A range list already saved for this job wins over the one in this
						// message, so a job keeps the bands it first received.
						if (bookingFeesRanges.equals("")) {

							BookingFees = obj.getJSONArray("BookingFeesRange");

						} else {

							BookingFees = new JSONArray(bookingFeesRanges);

						}
						meterBookingFeeText.setText(String.format("%.2f", sp.getFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", 0)));

                        try{
                            meterParkingFeetxt.setText(""+String.format("%.2f",  Float.parseFloat((CommonObjects.objCurrentJob.getParking().equals("") ? "0.00" : CommonObjects.objCurrentJob.getParking()))) );
                        }catch (Exception e){

                        }



						sp.edit()
								.putString(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesRange", BookingFees.toString())
								.commit();
						// Takes the first band whose inclusive From to To range holds the total.
						// Example: total 12.50 with bands 0 to 10 charging 1.00 and 10.01 to 20
						// charging 1.50 shows and stores 1.50 as this job's booking fee. When no
						// band matches, the fee shown earlier from preferences stays.
						for (int i = 0; i < BookingFees.length(); i++) {

							JSONObject bookingFeeBand = BookingFees.getJSONObject(i);

							float From = Float.parseFloat(bookingFeeBand.getString("From"));
							float To = Float.parseFloat(bookingFeeBand.getString("To"));

							if (TotalFees >= From && TotalFees <= To) {

								float Amount = Float.parseFloat(bookingFeeBand.getString("Charges"));

								meterBookingFeeText.setText(String.format("%.2f", Amount));

								sp.edit().putFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", Amount).putString(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesRange", BookingFees.toString()).commit();
								break;

							}
						}
						extrasWeight = 3;
					}
				} catch (Exception e) {
					extrasWeight = 3;
				}
			}else {
				extrasWeight = 3;
			}



			if (obj.has("ShowParkingCharges") && obj.optString("ShowParkingCharges").equals("1")) {

				try{sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"ShowParkingCharges","1").commit();}
				catch (Exception e){}

				meterParkingLyt.setVisibility(View.VISIBLE);
				parkline.setVisibility(View.VISIBLE);
			}else {
				extrasWeight--;
			}

			// Always writes "0" or "1" for this job, so a flag left from an earlier message is
			// overwritten.
			if (obj.has("RemoveExtraCharges") && obj.optString("RemoveExtraCharges").equals("1")) {

				extrasDetail.setVisibility(View.VISIBLE);

				sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"_RemoveExtraCharges", "1")
						.commit();
			}else {
				sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"_RemoveExtraCharges", "0")
						.commit();
			}

			if (obj.has("ChangePlotOnAsDirected") && obj.optString("ChangePlotOnAsDirected").equals("1")) {
				sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"_showPlots", "1")
						.commit();
			}


			if(CommonObjects.getEnableMeterWaitingCharges().equals("1")){

			}else{
				extrasWeight -= 2;
			}

			if(extrasWeight > 0){
				extrasLyt.setWeightSum(extrasWeight);
			}
			else{
				extrasLyt.setVisibility(View.GONE);
			}

			// Only meter type 3 stores the tariff list; if "meterTarrif" is missing the exception
			// is swallowed and nothing is saved.
			try {
				int mtype = sp.getInt(KEY_METER_TYPE, 0);
				if(mtype==3){
					// ***************** Save Tarrifs ****************
					JSONArray tarriffs = obj.getJSONArray("meterTarrif");
					sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+METER_TERRIF_SETTINGS, tarriffs.toString()).commit();
					// ***************** End Save Tarrifs ****************
				}
			} catch (Exception e) {
			}


			// A waiting-charge message counts only when OtherMessage is non-empty and not the
			// literal text "null".
			if (obj.has("OtherMessage") && obj.getString("OtherMessage") != null
					&& !obj.getString("OtherMessage").equals("") && !obj.getString("OtherMessage").equals("null")) {


				String WaitingCharges = obj.getString("WaitingCharges");

				String WaitingMins = obj.getString("WaitingMins");

				try {
					if(sp==null)
						sp = PreferenceManager.getDefaultSharedPreferences(this);
					// Keeps a readable "minutes, currency symbol plus charge" summary for this
					// job.
					sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id() + "_waitExtra", WaitingMins + "min(s)," + sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3") + WaitingCharges).commit();
				} catch (Exception e) {
				}


				if (db == null)
					db = new DatabaseHandler(this);

				db.updateWaiting(WaitingCharges);

				// If waiting was already added to the fare, the old amount is taken out before the
				// new one is added. Example: fare 20, earlier waiting 2, new waiting 3 gives 20 -
				// 2 + 3 = 21, stored and shown as "21.0".
				if (CommonObjects.objCurrentJob.getWaiting() != null
						&& !CommonObjects.objCurrentJob.getWaiting().equals("")) {

					try {


						float previndialogWaitingCharges = Float.parseFloat(CommonObjects.objCurrentJob.getWaiting());

						float Currentfare = Float.parseFloat(CommonObjects.objCurrentJob.getFare()
								.trim());

						float waitingCharges = Float.parseFloat(WaitingCharges
								.trim());

						float defaultfare = Currentfare - previndialogWaitingCharges;

						float Totalfare = defaultfare + waitingCharges;

						CommonObjects.objCurrentJob.setFare("" + Totalfare);

						db.updateFaresOnly("" + Totalfare);
						fare_edit.setText("" + Totalfare);

						fare_edit.setTextColor(Color.GREEN);

					} catch (Exception e) {

						// When the numbers fail to parse, only the waiting value is recorded and
						// the fare is left unchanged.
						CommonObjects.objCurrentJob.setWaiting(WaitingCharges);

					}
				} else {

					float Currentfare = Float.parseFloat(CommonObjects.objCurrentJob.getFare()
							.trim());

					float waitingCharges = Float.parseFloat(WaitingCharges
							.trim());

					// No earlier waiting: the new charge is simply added, e.g. 20 + 3 = 23.
					float Totalfare = Currentfare + waitingCharges;

					CommonObjects.objCurrentJob.setFare("" + Totalfare);

					db.updateFaresOnly("" + Totalfare);
					fare_edit.setText("" + Totalfare);
					fare_edit.setTextColor(Color.GREEN);

				}


				CommonObjects.objCurrentJob.setWaiting(WaitingCharges);

				// The message text is the dialog title; the dialog cannot be cancelled, so the
				// driver must press OK.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(obj.getString("OtherMessage"))
						.setIcon(R.drawable.indicator_input_error)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create().show();

			}
		} catch (Exception e) {
			extrasLyt.setWeightSum(2);
		}

	}

	/**
	 * Hands the fare display to the activity's handle by posting message code 93.
	 */
	void showFaresOnMeter() {

		Message message = new Message();
		message.what = 93;

		handle.sendMessage(message);
	}

	/**
	 * Left empty without calling super, so the back button never closes this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void getDriverRecoverListner(String getDriverRecoverListner) {


	}

	/**
	 * Clears the job: builds a JobAction from metered or booked values and sends a
	 * paymentdetailsummary request over the hub. params[0][1] and params[0][2] are placed between
	 * "=" separators ahead of the JobAction JSON.
	 */
	public class GetFares extends AsyncTask<String[],Void,String>{
		private final String IP = CommonObjects.getServerIp();

		String mJobid = CommonObjects.objCurrentJob.getJob_Id();
		String mTableName = "current";
		String mColumnName = "currjob_id";
		String amount = "amount";
		private ProgressDialog mDialog;
		private String resp;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonObjects.showProgress(NotificationDetail.this,"Connecting Server...");
		}

		@Override
		protected String doInBackground(String[]... params) {
			// Starts as the failure text; it becomes null only when the request is sent over the
			// hub.
			resp = "failed:Please try again later or check your internet connection!";
			try {
				JobModel job = CommonObjects.objCurrentJob;
				JobAction jAction = new JobAction();
				jAction.JobId = jobid;
				jAction.DrvId = CommonObjects.getDriverId();
				jAction.DStatus = "1";
				jAction.JStatus = String.valueOf(JobStatus.CLEAR);

				float milage, charges, waitingCharges;
				String  isMeter;
				String WaitingTime = "";
				// With the account-waiting row visible, WaitingTime comes from Returntime()[1], or
				// "0.0" if that throws.
				if (lytaccountwaiting.getVisibility() == View.VISIBLE) {
					try {

						WaitingTime = String.valueOf(Returntime()[1]);
						float WaitingCharge = Returntime()[0];
					} catch (Exception ed) {
						ed.printStackTrace();
						WaitingTime = String.valueOf(0f);
					}

					if (CommonObjects.getFaresmiles().equals("1") && isfarecheck) {
						milage = sp.getFloat("milage", 0);
						charges = sp.getFloat("fares", 0);
						waitingCharges = sp.getFloat("waitingtimecharge", 0);
						isMeter = "1";
					} else {
						milage = sp.getFloat("milage", 0);
						charges = 0;
						waitingCharges = sp.getFloat("waitingtimecharge", 0);
						isMeter = "0";
					}
				} else {
					// Outside account waiting, metered values also need hasFareMeter; otherwise
					// the job's booked fare is sent with zero waiting charges and IsMeter "0".
					if (CommonObjects.getFaresmiles().equals("1") && isfarecheck && hasFareMeter) {
						milage = sp.getFloat("milage", 0);
						charges = sp.getFloat("fares", 0);
						waitingCharges = sp.getFloat("waitingtimecharge", 0);
						isMeter = "1";
					}
					else {
						milage = sp.getFloat("milage", 0);
						charges = Float.parseFloat(job.getFare());
						waitingCharges = 0;
						isMeter = "0";
					}


				}


				jAction.Fares = charges;
				jAction.Miles = milage;
				jAction.WaitingCharges = waitingCharges;
				jAction.WaitingTime = WaitingTime;
				jAction.IsMeter = isMeter;


				String strExtrasVal = "";
				try {

					float extra;
					// Without a fare meter the empty string fails to parse, the exception is
					// caught, and ExtraDropCharges is not set here.
					if (hasFareMeter) {

						extra = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id()+"_FareMeterTotal");
						strExtrasVal = String.format("%.2f", extra);
					}

					jAction.ExtraDropCharges = Float.parseFloat(strExtrasVal);
				} catch (Exception e) {

				}




				// Booking fee chosen by showMeterExtras for this job, or 0 if none was stored.
				float bookingfee = sp.getFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", 0);

				jAction.BookingFee = bookingfee;

				String json = new Gson().toJson(jAction);

				StringBuilder sb = new StringBuilder();
				sb.append("jaction=");
				sb.append(json);

				// Request shape: "request paymentdetailsummary=" + params[0][1] + "=" +
				// params[0][2] + "=jaction=" + JobAction JSON.
				String r = "request paymentdetailsummary=" + params[0][1] + "="
						+ params[0][2] + "=" + sb.toString();

				if(isNetworkAvailable()){

					if (mService != null && mService.gethubState() == ConnectionState.Connected) {
						mService.requestExtraFares(r);
						resp = null;
					} else {
						resp = "failed:Please try again later or check your internet connection!";
					}

				}
				else{
					resp = "failed:Please try again later or check your internet connection!";

				}


			} catch (Exception e) {
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			CommonObjects.hideProgress();

			// A null or empty result means the request went out over the hub; only the progress
			// indicator is closed here.
			if(result==null || result.isEmpty())
				return;

			CommonObjects.hideProgress();
			Log.e("TAG","PAYMENT GATEWAY "+result);
			if(result!=null && !result.isEmpty()){
				// A JSON result with a non-empty Gateway opens ConnectPaymentSystem with the fare,
				// surcharge, parking, waiting and token fields; with no Gateway it goes to
				// PostAskPaymentType.
				if(result.startsWith("{")){
					try{
						if(sp==null)
							sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


						JSONObject jobj = new JSONObject(result);

						Log.e("TAG","PAYMENT GATEWAY "+jobj);

						String fares = jobj.optString("Fares");
						String WaitingFares = jobj.optString(JobModel.JSON_WAITINGFares);

						String paymentType="";

						try {
							paymentType = jobj.optString("Gateway");
						}
						catch (Exception ex){}

						String tokenDetails="";

						try {
							tokenDetails = jobj.optString("tokendetails");
						}
						catch (Exception ex){}


						String affilateKey="";

						try {
							affilateKey = jobj.optString("affiliatekey");
						}
						catch (Exception ex){}

						if(!paymentType.equals("")){
							startActivity(new Intent(NotificationDetail.this, ConnectPaymentSystem.class)
									.putExtra("keyTableName", mTableName)
									.putExtra("keyColumnName", mColumnName)
									.putExtra("keyShowFares", jobj.optString("ShowFares"))
									.putExtra("keyShowSurcharge", jobj.optString("ShowSurcharge"))
									.putExtra("keyShowTip", jobj.optString("ShowTip"))
									.putExtra("keyShowTotal", jobj.optString("ShowTotal"))
									.putExtra("keyJobId", mJobid)
									.putExtra("keyFares", fares)
									.putExtra("keySurchargeRate", jobj.optString("Surcharge"))
									.putExtra("SurchargeType", jobj.optString("SurchargeType"))
									.putExtra("EditFares", jobj.optString(JobModel.JSON_Edit_FARES))
									.putExtra("ShowParking", jobj.optString(JobModel.JSON_SHOW_PARKING))
									.putExtra("KEY_JUDO_ID", jobj.optString("judoId"))
									.putExtra("ShowWaiting", jobj.optString(JobModel.JSON_SHOW_WAITING))
									.putExtra("EditParking", jobj.optString(JobModel.JSON_Edit_PARKING))
									.putExtra("EditWaiting", jobj.optString(JobModel.JSON_Edit_WAITING))
									.putExtra("Parking", jobj.optString(JobModel.JSON_parkingFares))
									.putExtra("Waiting", WaitingFares)
									.putExtra("PaymentMethodType", paymentType)
									.putExtra("KEY_Affiliate_Key", affilateKey)
									.putExtra("KEY_TOKEN_DETAILS", tokenDetails));
						}
						else {

							PostAskPaymentType(jobj);

						}

					}
					catch (Exception ex){
						ex.printStackTrace();
					}
				}
				else{
					try{

						AlertDialog.Builder builder = new AlertDialog.Builder(NotificationDetail.this);

						// Failure strings look like "failed:message"; only the text after the
						// first colon, up to any second colon, is shown.
						if(result.contains(":")){

							String[] split = result.split(":");

							builder = new AlertDialog.Builder(NotificationDetail.this);
							builder.setTitle("Error!")
									.setIcon(R.drawable.close)
									.setMessage(split[1])
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
										                    int which) {

										}
									}).setCancelable(false).create().show();
						}
					}
					catch (Exception ex){

					}
				}
			}


		}
	}

	/**
	 * Sends the driver's navigation request through the hub, then opens a navigation app if the
	 * send did not happen.
	 */
	class DataLongOperationAsynchTask extends AsyncTask<String, Void, String> {

		Context context;

		public DataLongOperationAsynchTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			CommonObjects.showProgress(context, "Please Wait...");

		}

		@Override
		protected String doInBackground(String... param) {

			try {

				// Parameters: [0] is the destination used in the app URIs, [2] the navigation
				// type, and [0], [1], [3] form the "request coordinates=" message.
				navigateType = param[2];
				parameter = param[0];

				String res = "request coordinates=" + param[0] + "=" + param[1]
						+ "=" + param[3];

				try {
					if (!isNetworkAvailable())
						return null;

					// Returns null with no network, no service or a hub that is not Connected, so
					// onPostExecute takes the local-app path.
					if (mService == null
							|| mService.gethubState() != ConnectionState.Connected)
						return null;

					mService.sendDriverNavigation(res);
					return "done";
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception ex) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a null result, meaning nothing was sent, leads to the external app: "3" uses
			// the here.directions scheme, "2" a waze query and "1" a google.navigation query.
			if (result == null) {
				CommonObjects.hideProgress();
				if (navigateType.equals("3")) {

					Intent intent = new Intent();
					intent.setAction("com.here.maps.DIRECTIONS");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setData(Uri
							.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));
					startActivity(intent);

				} else if (navigateType.equals("2")) {

					String url = "waze://?q=" + Uri.encode(parameter, "+,");
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);

				} else if (navigateType.equals("1")) {
					Intent i = new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q=" + Uri.encode(parameter, "+,")));
					startActivity(i);
				}



				// After launching navigation, the external fare window opens when
				// canStartExternalMeter is set.
				if(canStartExternalMeter){

				   StartExternalFareWindow();
				}



				CommonObjects.hideProgress();

			}
		}

	}
}
