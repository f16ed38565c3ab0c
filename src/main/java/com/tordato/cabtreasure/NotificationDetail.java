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


}
