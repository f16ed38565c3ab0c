/*
 * Collects a job's fare, waiting, parking, surcharge and tip from intent extras, shows them in a
 * form, and recomputes the surcharge and total as the editable fields change. On Done it sends the
 * payment down one route, chosen by the payment-method extra. An empty value opens the
 * cardholder-details screen. "paypalhere" gets a credential, then a chain of retail SDK callbacks
 * initializes the merchant, connects a reader, builds an invoice and begins a transaction. "sumup"
 * runs the SumUp login and checkout activities. "direct", or any value containing "=", sends a
 * makepayment request through the bound SignalRService. Those routes write the returned
 * transaction id onto the shared current job and into the database, keyed by mTableName,
 * mColumnName and mJobId. All of them charge the shared rawTotal.
 */
package com.tordato.cabtreasure.paymentsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tordato.cabtreasure.CommonJobMethods;
import com.tordato.cabtreasure.CommonObjects;
import com.tordato.cabtreasure.DatabaseHandler;
import com.tordato.cabtreasure.JobModel;
import com.tordato.cabtreasure.PaymentView3DS;
import com.tordato.cabtreasure.R;
import com.tordato.cabtreasure.SharedPreferencesObj;
import com.tordato.cabtreasure.SignalRService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.paypal.paypalretailsdk.AppInfo;
import com.paypal.paypalretailsdk.DeviceManager;
import com.paypal.paypalretailsdk.DeviceUpdate;
import com.paypal.paypalretailsdk.FormFactor;
import com.paypal.paypalretailsdk.Invoice;
import com.paypal.paypalretailsdk.Merchant;
import com.paypal.paypalretailsdk.PaymentDevice;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.SdkCredential;
import com.paypal.paypalretailsdk.TransactionBeginOptions;
import com.paypal.paypalretailsdk.TransactionContext;
import com.paypal.paypalretailsdk.TransactionManager;
import com.paypal.paypalretailsdk.TransactionRecord;
import com.sumup.merchant.Models.TransactionInfo;
import com.sumup.merchant.api.SumUpAPI;
import com.sumup.merchant.api.SumUpLogin;
import com.sumup.merchant.api.SumUpPayment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.github.signalr4j.client.ConnectionState;

/**
 * Acts as its own TextWatcher for the fare, waiting, parking and tip fields. It also acts as the
 * SignalRService listener for makepayment replies and token-payment URLs, and as the regex
 * notifier that sets the card validity flags.
 */
public class ConnectPaymentSystem extends FragmentActivity implements View.OnClickListener,RegexEngine.RegexEngineNotifier
,TextWatcher,SignalRService.MakePaymentListner,SignalRService.judoPaymentUrlListener {
	/**
	 * Intent extra keys read in onCreate. Several _Scheme keys hold the same strings as their
	 * plain counterparts (for example both table-name keys are "keyTableName"), so either constant
	 * reads and writes the same extra.
	 */
	public static final String ISHISTORYBOOKING = "ISHISTORYBOOKING_APP";
	public static final String KEY_PAYMENTMETHOD_TYPE = "PaymentMethodType";
	public static final String KEY_SURCHARGE_TYPE = "SurchargeType";
	public static final String KEY_EDIT_WAITING = "EditWaiting";
	public static final String KEY_SHOW_SURCHARGE = "keyShowSurcharge";
	public static final String KEY_CC_Number = "keyCardNumber";
	public static final String KEY_CC_EXPIRY = "keyCardExpiry";
	public static final String KEY_CC_CVV = "keyCardCvv";
	public static final String KEY_JOB_ID = "keyJobId";
	public static final String KEY_FARES = "keyFares";
	public static final String KEY_TABLE_NAME = "keyTableName";
	public static final String KEY_COLUMN_NAME = "keyColumnName";
	public static final String KEY_SURCHARGE_RATE = "keySurchargeRate";
	public static final String KEY_SHOW_FARE = "keyShowFares";
	public static final String KEY_SHOW_TIP = "keyShowTip";
	public static final String KEY_SHOW_TOTAL = "keyShowTotal";
	public static final String KEY_Edit_Fares = "EditFares";
	public static final String KEY_Affiliate_Key = "KEY_Affiliate_Key";
	public static final String KEY_SHOW_PARKING = "ShowParking";
	public static final String KEY_EDIT_PARKING = "EditParking";
	public static final String KEY_PARKING_FARES = "Parking";
	public static final String KEY_SHOW_WAITING = "ShowWaiting";
	public static final String KEY_WAITING_FARES = "Waiting";
	public static final String KEY_TABLE_NAME_Scheme = "keyTableName";
	public static final String KEY_COLUMN_NAME_Scheme = "keyColumnName";
	public static final String KEY_JOB_ID_Scheme = "keyJobId";
	public static final String KEY_FARES_scheme = "keyFares";
	public static final String KEY_JUDO_ID = "KEY_JUDO_ID";
	/**
	 * Extra whose value is stored in tokendetails and sent unchanged as the TokenDetails field of
	 * every makepayment request built by PayNow.
	 */
	public static final String KEY_TOKEN_DETAILS = "KEY_TOKEN_DETAILS";

	private String EditFares;
	String JobIdScheme;
	TextView txtHideCardNumber,txtShowCardNumber;
	LinearLayout ParkingCharges,WaitingCharges;
	String KEYTABLENAMEScheme;
	String KEYCOLUMNNAMEScheme;
	String KEYFARESscheme;
	String  FinalWaitFare,FinalParkFare,Charges;
	String unusedText;
	TextView et_Tip;
	AlertDialog.Builder alertDialog;
	/**
	 * Set only by notifyRegex, one flag per card-entry view id.
	 */
	private boolean isValidCreditCard,isValidExpMonth,isValidExpYear,isValidCVV;
	private EditText creditCard;
	private EditText creditCard2;
	TextView Tv_Total;
	private EditText etNetFares;
	private EditText ed_Waiting;
	private EditText ed_Parking;
	private EditText et_SurchargeAmt;
	private String mCcNumber;
	private String mCardExpiry;
	private String mCardCvv;
	private String mShowFares;
	private String paymentGateway = "";
	private String mShowSurcharge;
	private String mShowTip;
	private String mShowTotal;
	private String ShowParking;
	private String EditParking;
	private String ShowWaiting;
	private String EditWaiting;
	private String SurchargeAmt;
	private String tagString = "";
	LinearLayout lytNetFares, lytSurcharge, lytDriverTip, lytTotalFaresWrap, lytTotalFares;
	TextView tvTotalSep;
	private TextView currSymbol,currSymbol1,currSymbol2,currSymbol3,currSymbol4,currSymbol5;
	int keyDel;
	// bundled parameters
	private String mJobId = "";
	private String mFares = "";
	private String parking_Charges= "";
	private String surchargetype= "";
	private String waiting_Charges= "";
	/**
	 * Raw surcharge extra. When surchargetype is "amount" it is a flat amount; otherwise it is a
	 * percentage of the fare. It must parse as a float whenever it is used.
	 */
	private String mSurchargeRate = "";
	private float Fares = 0;
	private float SurchargeRate = 0;
	/**
	 * Current surcharge in currency units, first set in onCreate and then replaced on every
	 * recompute in onTextChanged.
	 */
	private float mSurchargeAmt = 0;
	/**
	 * Grand total charged by the direct, SumUp, retail SDK and token-URL routes. onCreate sets it
	 * from the extras, and onTextChanged updates it as fields change.
	 */
	private float rawTotal = 0;
	private float mTip = 0;
	/**
	 * Net fare from the last recompute. SendXPOSRequest declares its own mAmount, so inside that
	 * task the activity's value must be written as ConnectPaymentSystem.this.mAmount.
	 */
	private float mAmount = 0;
	private float waiting = 0;
	private float parking = 0;
	/**
	 * Table and column names passed to DatabaseHandler.updateTransaction whenever a route reports
	 * a transaction id.
	 */
	private String mTableName = "";
	private String mColumnName = "";
	private String accesstoken = "";
	/**
	 * Holds the job id, fare, parking and waiting exactly as received. onClick reads its fare as
	 * Charges, so later edits to the fare field do not change Charges.
	 */
	JobModel jobmodel = null;

	/**
	 * Default shared preferences. The currency symbol is read from here, with a pound sign as the
	 * fallback.
	 */
	private SharedPreferences sp;

	/**
	 * Created on first use, when the cash option is chosen in the payment-type dialog.
	 */
	private SharedPreferencesObj spobj;

	private String tokendetails = "";
	String JudoId = "";

	String CardNumber ;
	String ExpiryDate ;
	String ExpiryMonth ;
	String ExpiryYear ;
	String CV2 ;
	String CardType ;
	String Name ;
	String Email ;
	String PostCode ;
	String Address ;
	String City ;
	String StartDate ;
	String PaymentGatewayID;
	String TransactionID;
	/**
	 * Request code for the PaymentView3DS activity. It differs from the SumUp login (1) and
	 * checkout (2) codes, so onActivityResult can tell the three results apart.
	 */
	private final int TOKEN_PAYMENT_REQUEST=1123;
	// entercardholderdetails Class Values
	String BookingId ;
	String DriverId ;
	String DriverNo;
	String Tip ;
	String SurPercent ;
	String SurAmount ;
	String Total ;
	String Category ;
	String finalNetFares ;

	String finalFare ;

	private String stringTip;
	String waitingAmount;
	String parkingAmount;
	TextView tv_SurchargeRate;
	private String affiliateKey = "";

	/**
	 * Sign-in page opened in the web view when no live access token and refresh URL are stored
	 * yet.
	 */
	private static final String MID_TIER_URL_FOR_LIVE = "https://pph-retail-sdk-sample.herokuapp.com/toPayPal/live?returnTokenOnQueryString=true";
	private static final String MID_TIER_URL_FOR_SANDBOX = "https://pph-retail-sdk-sample.herokuapp.com/toPayPal/sandbox?returnTokenOnQueryString=true";

	// flags
	private boolean isAuthCaptureEnabled = false;
	// Show prompt on CardReader
	private boolean isCardReaderPromptEnabled = true;

	// Show prompt in the app
	private boolean isAppPromptEnabled = true;
	private boolean isTippingOnReaderEnabled = false;
	private boolean isAmountBasedTippingEnabled = false;
	private boolean isQuickChipEnabled = false;
	/**
	 * The five form-factor flags from here down decide which card entry methods
	 * getPreferredFormFactors offers. With all five true, the reader accepts swipe, chip,
	 * contactless, secure manual and manual entry.
	 */
	private boolean isMagneticSwipeEnabled = true;
	private boolean isChipEnabled = true;
	private boolean isContactlessEnabled = true;
	private boolean isManualCardEnabled = true;
	private boolean isSecureManualEnabled = true;

	// UI specific variables
	private Invoice currentInvoice;
	/**
	 * Set in onCreateTransactionClicked's callback, and it must be set before beginPayment uses
	 * it.
	 */
	private TransactionContext currentTransaction;
	private GoogleApiClient client;

	/**
	 * Reads every extra, computes the first surcharge and total, and wires the fields. A missing
	 * or already-paid job shows a toast and finishes instead. getStringExtra returns null for
	 * absent keys, so the show and edit extras (KEY_SHOW_FARE, KEY_Edit_Fares and the rest) must
	 * be present or the toLowerCase calls throw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectpay);
		// Loaded before the currency-symbol views are filled, since each of them reads from sp.
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		mJobId=getIntent().getStringExtra(KEY_JOB_ID);
		mFares=getIntent().getStringExtra(KEY_FARES);
		surchargetype=getIntent().getStringExtra(KEY_SURCHARGE_TYPE);
		parking_Charges=getIntent().getStringExtra(KEY_PARKING_FARES);
		waiting_Charges=getIntent().getStringExtra(KEY_WAITING_FARES);

		JobIdScheme=getIntent().getStringExtra(KEY_JOB_ID_Scheme);
		KEYTABLENAMEScheme=getIntent().getStringExtra(KEY_TABLE_NAME_Scheme);
		KEYCOLUMNNAMEScheme=getIntent().getStringExtra(KEY_COLUMN_NAME_Scheme);
		KEYFARESscheme=getIntent().getStringExtra(KEY_FARES_scheme);
		etNetFares =(EditText) findViewById(R.id.ed_amount);
		mSurchargeRate=getIntent().getStringExtra(KEY_SURCHARGE_RATE);
		mShowFares = getIntent().getStringExtra(KEY_SHOW_FARE);
		mShowSurcharge = getIntent().getStringExtra(KEY_SHOW_SURCHARGE);
		mShowTip = getIntent().getStringExtra(KEY_SHOW_TIP);
		mShowTotal = getIntent().getStringExtra(KEY_SHOW_TOTAL);
		EditFares=getIntent().getStringExtra(KEY_Edit_Fares);
		paymentGateway= getIntent().getStringExtra(KEY_PAYMENTMETHOD_TYPE);
		affiliateKey=getIntent().getStringExtra(KEY_Affiliate_Key);
		ShowParking=getIntent().getStringExtra(KEY_SHOW_PARKING);
		EditParking=getIntent().getStringExtra(KEY_EDIT_PARKING);
		ShowWaiting=getIntent().getStringExtra(KEY_SHOW_WAITING);
		EditWaiting=getIntent().getStringExtra(KEY_EDIT_WAITING);
		tv_SurchargeRate=(TextView)findViewById(R.id.tv_SurchargeRate);

		tokendetails=getIntent().getStringExtra(KEY_TOKEN_DETAILS);
		tv_SurchargeRate.setText(mSurchargeRate+"%");
		// Binding is asynchronous, so it starts here to give mService time to connect before Done
		// is pressed. PayNow and requestJudoPayment rebind if it is still null.
		startAlarmWithSignalRStart();
		// Chooses how the surcharge is derived. "amount" uses the rate as a flat value and hides
		// the percent label. Any other type takes a percentage of the fare alone, rounded to 2
		// places: fare "20.00" and rate "5" give 20*5/100 = 1.00. An empty or null fare gives 0
		// without parsing the rate.
		if(surchargetype!=null && surchargetype.toLowerCase().equals("amount"))
		{
			mSurchargeAmt = Float.parseFloat(mSurchargeRate);
			tv_SurchargeRate.setVisibility(View.INVISIBLE);
		}
		else
		{
			mSurchargeAmt = (mFares==null || mFares.isEmpty()) ? 0 : CommonJobMethods.round((Float.parseFloat(mFares)*Float.parseFloat(mSurchargeRate)/100),2).floatValue();
			tv_SurchargeRate.setVisibility(View.VISIBLE);
		}



		mTableName=getIntent().getStringExtra(KEY_TABLE_NAME);
		mColumnName=getIntent().getStringExtra(KEY_COLUMN_NAME);

		// Snapshot of the job as it arrived. The form fields may be edited later, but this keeps
		// the original values.
		jobmodel = new JobModel();
		jobmodel.setJob_Id(mJobId);
		jobmodel.setFare(mFares);
		jobmodel.setParking(parking_Charges);
		jobmodel.setWaiting(waiting_Charges);

		lytNetFares = (LinearLayout) findViewById(R.id.lytNetFares);
		lytSurcharge = (LinearLayout) findViewById(R.id.lytSurcharge);
		lytDriverTip = (LinearLayout) findViewById(R.id.lytDriverTip);
		lytTotalFaresWrap = (LinearLayout) findViewById(R.id.lytTotalFaresWrap);
		lytTotalFares = (LinearLayout) findViewById(R.id.lytTotalFares);

		tvTotalSep = (TextView) findViewById(R.id.tvTotalSep);

		et_SurchargeAmt=(EditText)findViewById(R.id.et_SurchargeAmt);
		et_SurchargeAmt.setEnabled(false);
		et_SurchargeAmt.setBackgroundResource(R.drawable.txt_Bg);
		Tv_Total=(TextView)findViewById(R.id.Tv_Total);
		Tv_Total.setBackgroundResource(R.drawable.txt_Bg);
		et_Tip=(TextView)findViewById(R.id.ed_Tip);
		currSymbol=(TextView) findViewById(R.id.currSymbol);
		currSymbol.setText(this.sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));
		currSymbol1=(TextView) findViewById(R.id.currSymbol1);
		currSymbol1.setText(this.sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));
		currSymbol2=(TextView) findViewById(R.id.currSymbol2);
		currSymbol2.setText(this.sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));
		currSymbol3=(TextView) findViewById(R.id.currSymbol3);
		currSymbol3.setText(this.sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));
		currSymbol4=(TextView) findViewById(R.id.currSymbol4);
		currSymbol4.setText(this.sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));
		currSymbol5=(TextView) findViewById(R.id.currSymbol5);
		currSymbol5.setText(this.sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));

		ParkingCharges=(LinearLayout) findViewById(R.id.Show_Parking_Charges);
		ed_Parking=(EditText)findViewById(R.id.ed_Parking);

		WaitingCharges=(LinearLayout) findViewById(R.id.Show_WaitingCharges);
		ed_Waiting=(EditText)findViewById(R.id.ed_Waiting);

		// Total fare calculation with parking and waiting.


		if(!mFares.equals("") && Float.parseFloat(mFares)>0)
			rawTotal = Float.parseFloat(mFares);
		if(waiting_Charges!=null && !waiting_Charges.equals("") && Float.parseFloat(waiting_Charges)>0)
			rawTotal+=Float.parseFloat(waiting_Charges);
		if(parking_Charges!=null && !parking_Charges.equals("") && Float.parseFloat(parking_Charges)>0)
			rawTotal+=Float.parseFloat(parking_Charges);
		if(mSurchargeAmt>0)
			rawTotal+=mSurchargeAmt;
		if(!(et_Tip.getText().toString()).equals("") && Float.parseFloat(et_Tip.getText().toString())>0)
			rawTotal+=Float.parseFloat(et_Tip.getText().toString());
		// Locale.US keeps a dot as the decimal separator, so the text can be parsed again later.
		// 24.0f shows as "24.00".
		Tv_Total.setText(String.format(Locale.US,"%.2f",rawTotal));

		// Each section is shown only when its extra reads "true" in any case. Other values leave
		// the layout's own default visibility.
		if (mShowFares.toLowerCase().equals("true"))
		{
			lytNetFares.setVisibility(View.VISIBLE);
			tvTotalSep.setVisibility(View.VISIBLE);
		}
		if (mShowSurcharge.toLowerCase().equals("true"))
			lytSurcharge.setVisibility(View.VISIBLE);

		if (mShowTip.toLowerCase().equals("true"))
			lytDriverTip.setVisibility(View.VISIBLE);

		// Plain float-to-text conversion with no formatting, so 1.0f shows as "1.0" rather than
		// "1.00".
		et_SurchargeAmt.setText(""+mSurchargeAmt);

		ConnectPayDataBaseHandler dbConnectPayHandler = new ConnectPayDataBaseHandler(this);

		// The form is wired only for a non-empty job id that ConnectPayDataBaseHandler has no
		// payment for. finish() does not return, so the rest of onCreate, including retail SDK
		// setup, still runs on the other branch.
		if(mJobId !=null && !mJobId.isEmpty() && !dbConnectPayHandler.hasPaymentDone(mJobId)) {
			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.btn_done).setOnClickListener(this);

			// Empty or missing charges default to "0" so later float parsing has a number.
			if(waiting_Charges!=null && !waiting_Charges.isEmpty())
				ed_Waiting.setText(waiting_Charges);
			else
				ed_Waiting.setText("0");


			if(parking_Charges!=null && !parking_Charges.isEmpty())
				ed_Parking.setText(parking_Charges);
			else
				ed_Parking.setText("0");

			// A hidden section is forced to "0.00", so it adds nothing to the total from
			// onTextChanged.
			if(ShowWaiting.toLowerCase().equals("true"))
			{
				WaitingCharges.setVisibility(View.VISIBLE);
			}
			else
			{
				WaitingCharges.setVisibility(View.GONE);
				ed_Waiting.setText("0.00");
			}

			// Only editable fields get this activity as a watcher, so only their edits trigger a
			// recompute. Read-only fields take the same txt_Bg background as the surcharge and
			// total.
			if(EditWaiting.toLowerCase().equals("true"))
			{
				ed_Waiting.setEnabled(true);
				ed_Waiting.addTextChangedListener(this);
			}
			else
			{
				ed_Waiting.setEnabled(false);
				ed_Waiting.setBackgroundResource(R.drawable.txt_Bg);

			}


			if(ShowParking.toLowerCase().equals("true"))
			{
				ParkingCharges.setVisibility(View.VISIBLE);
			}else
			{
				ParkingCharges.setVisibility(View.GONE);
				ed_Parking.setText("0.00");
			}

			if(EditParking.toLowerCase().equals("true"))
			{
				ed_Parking.addTextChangedListener(this);
				ed_Parking.setEnabled(true);
			}
			else
			{
				ed_Parking.setEnabled(false);
				ed_Parking.setBackgroundResource(R.drawable.txt_Bg);

			}





			if(EditFares.toLowerCase().equals("true"))
			{
				etNetFares.setEnabled(true);
				etNetFares.addTextChangedListener(this);
			}else
			{
				etNetFares.setEnabled(false);
				etNetFares.setBackgroundResource(R.drawable.txt_Bg);
			}
			// The tip is always watched, even when its section is hidden.
			et_Tip.addTextChangedListener(this);
			// If the fare is editable, its watcher is already attached, so this setText runs
			// onTextChanged. That recompute takes the percentage on fare plus waiting plus
			// parking, replacing the fare-only surcharge from above.
			if(mFares!=null && !mFares.isEmpty() )
				etNetFares.setText(mFares);
			else
				etNetFares.setText("0");
		}
		else {
			Toast.makeText(ConnectPaymentSystem.this, "Empty Job ID or Payment already done. Please Pay from Jobs History", Toast.LENGTH_SHORT).show();
			finish();
		}


		// paypal initializing

		if(paymentGateway.toLowerCase().equals("paypalhere"))
		{


			 new Thread(new Runnable() {
				@Override
				public void run() {
					initSDK();
				}
			}).start();




		}



	}

	/**
	 * Cancel asks for confirmation before finishing. Done copies the form into fields and
	 * dispatches by payment method.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:

				new AlertDialog.Builder(this).setMessage("Are you sure you want to cancel the transaction ?")
						.setTitle("Please Confirm")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton("No", null).show();
				break;
			// Copies the form into fields that directPayment and the cardholder-details intent
			// read later. show_PaymentTypeDialog's retries reuse these values from the last Done
			// press.
			case R.id.btn_done:
				alertDialog = new AlertDialog.Builder(this);
				BookingId = mJobId;
				DriverId = CommonObjects.getDriverId();
				DriverNo = CommonObjects.getDriverNo();
				Tip = ((TextView)findViewById(R.id.ed_Tip)).getText().toString();
				if(Tip.equals(""))
					Tip="0.00";
				// Charges keeps the original fare extra. The parking and waiting values taken from
				// jobmodel are replaced by the field text two lines down.
				Charges = jobmodel.getFare();
				FinalParkFare=jobmodel.getParking();
				FinalWaitFare=jobmodel.getWaiting();
				finalNetFares = ((EditText) findViewById(R.id.ed_amount)).getText().toString();
				FinalParkFare = ((EditText) findViewById(R.id.ed_Parking)).getText().toString();
				FinalWaitFare = ((EditText) findViewById(R.id.ed_Waiting)).getText().toString();
				// Includes the percent sign added in onCreate, for example "5%".
				SurPercent = ((TextView)findViewById(R.id.tv_SurchargeRate)).getText().toString();
				SurAmount = ((EditText) findViewById(R.id.et_SurchargeAmt)).getText().toString();
				finalFare = ((EditText) findViewById(R.id.ed_amount)).getText().toString();
				Total = ((TextView)Tv_Total).getText().toString();
				Category = "1";
				alertDialog = new AlertDialog.Builder(this);

				// An empty or non-numeric fare parses as 0 and blocks payment. Note that the check
				// reads the fare field only, not the total.
				if (parseAmountOrZero(finalFare)==0) {

					Toast toast = Toast.makeText(getApplicationContext(), "Net fares can't be Zero", Toast.LENGTH_SHORT);
					toast.show();
					CommonObjects.hideProgress();
					CommonObjects.hideProgress();
				}  else {
					// An empty method hands every collected value to EnterCardHolderDetails under
					// string keys and closes this screen, so that activity owns the payment from
					// here.
					if (paymentGateway.toLowerCase().equals(""))
					{
						Intent in = new Intent(ConnectPaymentSystem.this, EnterCardHolderDetails.class);
						in.putExtra(KEY_JOB_ID_Scheme,mJobId);
						in.putExtra(KEY_TABLE_NAME_Scheme,mTableName);
						in.putExtra(KEY_COLUMN_NAME_Scheme,mColumnName);
						in.putExtra(KEY_FARES_scheme,mFares);
						// putExtra DriverJob data
						in.putExtra("bookingid", BookingId);
						in.putExtra("DriverId", DriverId);
						in.putExtra("DriverNo", DriverNo);
						in.putExtra("Tip", Tip);
						in.putExtra("Charges", Charges);
						in.putExtra("SurPercent", SurPercent);
						in.putExtra("SurAmount", SurAmount);
						in.putExtra("Total", Total);
						in.putExtra("Category", Category);
						in.putExtra("finalNetFares", finalNetFares);
						in.putExtra("FinalWaitFare", FinalWaitFare);
						in.putExtra("FinalParkFare", FinalParkFare);
						startActivity(in);
						CommonObjects.hideProgress();

						finish();


					}else if(paymentGateway.toLowerCase().equals("paypalhere"))
					{

						try
						{

							String oauthToken = LocalPreferences.getLiveMidtierAccessToken(ConnectPaymentSystem.this);
							String refreshUrl = LocalPreferences.getLiveMidtierRefreshUrl(ConnectPaymentSystem.this);

							// initializeMerchant retrievals
							if (oauthToken != null && refreshUrl != null) {
								try {
									SdkCredential cred = new SdkCredential("live", oauthToken);
									cred.setTokenRefreshCredentials(refreshUrl);
									initializeMerchant(cred);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else {
								startWebView(MID_TIER_URL_FOR_LIVE, false, true);
							}
						}catch (Exception ex)
						{

						}

					}else if(paymentGateway.toLowerCase().equals("sumup"))
					{

						try
						{
							sumUpLogin();
						}catch (Exception ex)
						{

						}

					}
					else if(paymentGateway.toLowerCase().equals("direct"))
					{
						try {
							directPayment();
						}catch (Exception ex)
						{

						}
					}
					else if(paymentGateway.toLowerCase().contains("="))
					{
						try {
							directPayment();
						}catch (Exception ex)
						{

						}
					}
				}


				break;
		}
	}

	/**
	 * Trims and parses as a double. " 12.5 " gives 12.5, while "abc" or "" give 0. A null value
	 * throws NullPointerException, which is not caught.
	 */
	static double parseAmountOrZero(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Any failure while checking connectivity is reported as no network.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Brand patterns match digits only, with no spaces or dashes. REGEX_ALL is the alternation of
	 * the six brand patterns, so one match covers any listed brand.
	 */
	public static final String REGEX_DISCOVER 			= "^6(?:011|5[0-9]{2})[0-9]{12}$";
	public static final String REGEX_MASTERCARD			= "^5[1-5][0-9]{14}$";
	public static final String REGEX_VISA 				= "^4[0-9]{12}(?:[0-9]{3})?$";
	public static final String REGEX_AMERICANEXPRESS	= "^3[47][0-9]{13}$";
	public static final String REGEX_JCB 				= "^(?:2131|1800|35\\d{3})\\d{11}$";
	public static final String REGEX_DINERSCLUB 		= "^3(?:0[0-5]|[68][0-9])[0-9]{11}$";
	public static final String REGEX_CVV 				= "[0-9]{3}$";
	public static final String REGEX_EXP_MONTH 			= "[0-1][0-9]";
	public static final String REGEX_EXP_YEAR 			= "^20[0-9]{2}$";

	public static final String REGEX_ALL					= "^(?:4[0-9]{12}(?:[0-9]{3})?|5[1-5][0-9]{14}|3[47][0-9]{13}|3(?:0[0-5]|[68][0-9])[0-9]{11}|6(?:011|5[0-9]{2})[0-9]{12}|(?:2131|1800|35\\d{3})\\d{11})$";

	/**
	 * Sets one validity flag per card-entry view id. Views with other ids change no flag.
	 */
	@Override
	public void notifyRegex(String fullString, View view) {
		switch (view.getId()) {
			case R.id.txtCardNumber:
				if (fullString.equals(REGEX_ALL))
					isValidCreditCard = true;
				else
					isValidCreditCard = false;
				break;
			case R.id.ed_expmonth:
				if (fullString.equals(REGEX_EXP_MONTH))
					isValidExpMonth = true;
				else
					isValidExpMonth = false;
				break;
			case R.id.ed_expyear:
				if (fullString.equals(REGEX_EXP_YEAR))
					isValidExpYear = true;
				else
					isValidExpYear = false;
				break;
			case R.id.ed_cvv:
				if (fullString.equals(REGEX_CVV))
					isValidCVV = true;
				else
					isValidCVV = false;
				break;
		}
	}

	/**
	 * Packs the card fields as number, CVV, month, year, amount, job id, matching the index order
	 * that doInBackground reads.
	 */
	private void sendRequest(String cardNumber, String expMonth, String expYear, String cvv, String amount, String jobId) {
		String[] data=new String[]{cardNumber,cvv,expMonth,expYear,amount,jobId};
		new SendXPOSRequest().execute(data);
	}

	/**
	 * Reads the account profile from ConnectPayDataBaseHandler, sends a GET with the card details,
	 * and parses the reply. On approval it records the transaction, reports it over ClientSocket,
	 * and shows PaymentCompletedFragment.
	 */
	private class SendXPOSRequest extends AsyncTask<String[], Void, String> {
		private ProgressDialog mDialog;
		/**
		 * Account id, user id, password and profile id, read at indices 0 to 3. If it is null,
		 * doInBackground returns null and onPostExecute only dismisses the dialog.
		 */
		private String[] ACCOUNT_DETAILS = null;
		/**
		 * Shadows the activity's mAmount. It holds the amount string parsed in doInBackground.
		 */
		private float mAmount = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ConnectPayDataBaseHandler db = new ConnectPayDataBaseHandler(ConnectPaymentSystem.this.getApplicationContext());
			ACCOUNT_DETAILS = db.getProfile();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			mDialog = ProgressDialog.show(ConnectPaymentSystem.this, "Contacting Server", "Please Waite", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mDialog != null)
				mDialog.dismiss();
			if (sp == null)
				sp = PreferenceManager.getDefaultSharedPreferences(ConnectPaymentSystem.this);
			// Status "1" means approved. Any other status shows the server's response text. A null
			// or empty result shows nothing beyond closing the progress dialog.
			if (result != null && !result.isEmpty()) {
				try {
					ConnectResponseParser parser = new ConnectResponseParser(result);
					if (parser.getStatus().equals("1")) {
						ConnectPayDataBaseHandler db = new ConnectPayDataBaseHandler(ConnectPaymentSystem.this);
						db.insertTransaction(
								mJobId,
								parser.getSessionId(),
								parser.getCardToken(),
								parser.getCardNumber(),
								parser.getMPOSId(),
								parser.getAuthCode());

						DatabaseHandler database = new DatabaseHandler(ConnectPaymentSystem.this);
						database.updateTransaction(mJobId, parser.getSessionId());
						// Fields joined by "=": job J1, session S1, auth A9, tip 1.5 and fare 20.0
						// give "setpayment=J1=S1=A9=1.5=20.0=" followed by the card number. The
						// tip and fare come from the activity, not from this task.
						final String stringToSend = "setpayment="
								+ mJobId
								+ "=" + parser.getSessionId()
								+ "=" + parser.getAuthCode()
								+ "=" + mTip
								+ "=" + ConnectPaymentSystem.this.mAmount
								+ "=" + parser.getCardNumber();
						// If the reply is null or does not start with "true", the same string is
						// sent once more with no listener, so there are at most two attempts.
						new ClientSocket.Builder(ConnectPaymentSystem.this)
								.setStringToSend(stringToSend)
								.setListener(new ClientSocket.ClientSoceketResponseNotifier() {
									@Override
									public void responseFromServer(String str) {
										if (str == null || !str.startsWith("true")) {
											new ClientSocket.Builder(ConnectPaymentSystem.this)
													.setStringToSend(stringToSend).process();
										}
									}
								}).process();
						PaymentCompletedFragment fragment = new PaymentCompletedFragment();
						Bundle bundle = new Bundle();
						bundle.putString(PaymentCompletedFragment.KEY_TEXT_DISPLAY
								, "Your transaction for "
								+ sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3")
								+ " "
								+ String.format(Locale.US, "%.2f", mAmount / 100)
								+ " has been approved.");
						fragment.setArguments(bundle);
						// Added over the whole content with a back-stack entry, so the fragment's
						// back button can pop it before finishing the activity.
						getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, null).addToBackStack(null).commit();
					} else {
						new AlertDialog.Builder(ConnectPaymentSystem.this)
								.setMessage(parser.getResponseText())
								.setTitle("Error processing transaction")
								.setPositiveButton("OK", null)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String[]... params) {
			if (params != null && params.length > 0 && ACCOUNT_DETAILS != null) {
				String[] PARAMS = params[0];
				if(PARAMS != null && PARAMS.length >= 6) {
					String cardno = PARAMS[0];
					String cardcvv = PARAMS[1];
					String cardexpmonth = PARAMS[2];
					String cardexpyear = PARAMS[3];
					String finalAmount = PARAMS[4];
					String jobId = PARAMS[5];
					try {
						// An unparsable amount leaves mAmount at 0, but the request still goes out
						// with the original string.
						mAmount = Float.parseFloat(finalAmount);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					StringBuilder builder = new StringBuilder();
					// Every value is URL-encoded before it is appended. The session id is the job
					// id with "payment" appended, so job 123 sends "123payment".
					builder.append("https://connectpayadmin.co.uk/mpos_xpospay.asp?")
							.append("accountid=").append(encodeParam(ACCOUNT_DETAILS[0]))
							.append("&uid=").append(encodeParam(ACCOUNT_DETAILS[1]))
							.append("&pwd=").append(encodeParam(ACCOUNT_DETAILS[2]))
							.append("&profileid=").append(encodeParam(ACCOUNT_DETAILS[3]))
							.append("&sessionid=").append(encodeParam(jobId + "payment"))
							.append("&amount=").append(encodeParam(finalAmount))
							.append("&cardno=").append(encodeParam(cardno))
							.append("&expmonth=").append(encodeParam(cardexpmonth))
							.append("&expyear=").append(encodeParam(cardexpyear))
							.append("&cvv=").append(encodeParam(cardcvv));
					try {
						URL url = new URL(builder.toString());
						// Reads the whole body, ending each line with "\n". An IOException falls
						// through to return null.
						BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
						try {
							StringBuilder responseBuilder = new StringBuilder();
							String line;
							while ((line = reader.readLine()) != null) {
								responseBuilder.append(line).append("\n");
							}
							return responseBuilder.toString();
						} finally {
							reader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		/**
		 * String.valueOf turns null into the text "null". UTF-8 support is required on every Java
		 * platform, so the checked exception is rethrown as IllegalStateException.
		 */
		private String encodeParam(String value) {
			try {
				return URLEncoder.encode(String.valueOf(value), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}


	/**
	 * Parses a "name=value&name=value" reply into fields. "status=1&sessionid=S1&authcode=A9"
	 * gives status "1", session "S1" and auth "A9". Names it does not know are ignored, and a
	 * repeated name keeps its last value.
	 */
	private class ConnectResponseParser {
		private String mResponse;

		private static final String STATUS = "status";
		private static final String SESSION_ID = "sessionid";
		private static final String AUTH_CODE = "authcode";
		private static final String MPOS_ID = "mposid";
		private static final String ERROR_CODE = "errorcode";
		private static final String RESPONSE = "response";
		private static final String CARD_NO = "cardno";
		private static final String CARD_TOKEN = "cardtoken";

		private String mStatus;
		private String mSessionId;
		private String mAuthCode;
		private String mMPOSId;
		private String mErrorCode;
		private String mResponseText;
		private String mCardNo;
		private String mCardToken;

		public ConnectResponseParser(String response) throws Exception {
			try {
				this.mResponse = response;
				// A reply with no "&", even a single valid pair, is not parsed at all, so status
				// stays empty and never equals "1".
				if (mResponse != null && !mResponse.isEmpty() && this.mResponse.contains("&")) {
					String[] mStringResponse = this.mResponse.split("&");
					if (mStringResponse != null && mStringResponse.length > 0) {
						for (String values : mStringResponse) {
							// Only the text between the first and second "=" is kept, so
							// "response=a=b" stores "a". A pair with no value is skipped.
							String[] nameValues = values.split("=");
							if (nameValues != null && nameValues.length >= 2) {
								if (nameValues[0].equals(SESSION_ID))
									this.mSessionId = nameValues[1];
								else if (nameValues[0].equals(STATUS))
									mStatus = nameValues[1];
								else if (nameValues[0].equals(AUTH_CODE))
									mAuthCode = nameValues[1];
								else if (nameValues[0].equals(MPOS_ID))
									mMPOSId = nameValues[1];
								else if (nameValues[0].equals(ERROR_CODE))
									mErrorCode = nameValues[1];
								else if (nameValues[0].equals(RESPONSE))
									mResponseText = nameValues[1];
								else if (nameValues[0].equals(CARD_NO))
									mCardNo = nameValues[1];
								else if (nameValues[0].equals(CARD_TOKEN))
									mCardToken = nameValues[1];
							}
						}
					}
				}
				// Missing fields become "" so that the getters and callers such as
				// getStatus().equals can rely on non-null values.
				mSessionId = mSessionId == null ? "" : mSessionId;
				mStatus = mStatus == null ? "" : mStatus;
				mAuthCode = mAuthCode == null ? "" : mAuthCode;
				mMPOSId = mMPOSId == null ? "" : mMPOSId;
				mErrorCode = mErrorCode == null ? "" : mErrorCode;
				mResponseText = mResponseText == null ? "" : mResponseText;
				mCardNo = mCardNo == null ? "" : mCardNo;
				mCardToken = mCardToken == null ? "" : mCardToken;
			} catch (Exception e) {
				throw e;
			}
		}

		public String getStatus() {
			return mStatus;
		}

		public String getSessionId() {
			return mSessionId;
		}

		public String getAuthCode() {
			return mAuthCode;
		}

		public String getMPOSId() {
			return mMPOSId;
		}

		public String getResponseText() {
			return mResponseText;
		}

		public String getCardNumber() { return mCardNo; }

		public String getCardToken() { return mCardToken; }
	}


	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Recomputes the surcharge and total from all four fields on every edit. A leading "." gets a
	 * "0" prefix, and empty fields count as 0. Unlike onCreate, a percentage surcharge applies to
	 * fare plus waiting plus parking. Fare 20, waiting 3, parking 2, tip ".5" and rate 5 give tip
	 * 0.5, surcharge 1.25 and total 26.75. A parse failure is logged and the previous total stays.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try{
			String netFares=etNetFares.getText().toString();
			if(netFares.startsWith("."))
				netFares="0"+netFares;
			 // Overwrites the fields first filled from the extras, so later steps see the edited
			 // waiting and parking text.
			 waiting_Charges=ed_Waiting.getText().toString();
			if (waiting_Charges.startsWith("."))
				waiting_Charges="0"+waiting_Charges;
			 parking_Charges=ed_Parking.getText().toString();
			if(parking_Charges.startsWith("."))
				parking_Charges="0"+parking_Charges;
			 stringTip=et_Tip.getText().toString();
			if(stringTip.startsWith("."))
			{
				stringTip="0"+stringTip;
				// Rewriting the tip calls this method again through the watcher. That second pass
				// finds no leading dot and just recomputes. The cursor is then moved to the end of
				// the new text.
				et_Tip.setText(stringTip);
				EditText searchEditText = (EditText) findViewById(R.id.ed_Tip);
				searchEditText.setSelection(et_Tip.getText().length());
			}

			if(netFares.isEmpty())
				netFares="0";

			if(stringTip.isEmpty())
				stringTip="0";

			if(parking_Charges.isEmpty())
				parking_Charges="0";



			if(waiting_Charges.isEmpty())
				waiting_Charges="0";


		float netFaresVal=Float.parseFloat(netFares);
		float tipVal=Float.parseFloat(stringTip);
		float waitVal=Float.parseFloat(waiting_Charges);
		float ParkVal=Float.parseFloat(parking_Charges);
			// Stores the parsed parts so the payment routes can use them after the field text has
			// changed.
			mTip = tipVal;
			mAmount=netFaresVal;
			waiting=waitVal;
			parking=ParkVal;
			float surChange;
			if(surchargetype!=null && surchargetype.toLowerCase().equals("amount"))
			{
				surChange = Float.parseFloat(mSurchargeRate);
			}
			else
			{
				surChange = CommonJobMethods.round(((netFaresVal+waitVal+ParkVal)*Float.parseFloat(mSurchargeRate)/100),2).floatValue();
			}

			// Uses plain float text, so 1.25f shows as "1.25" and 1.0f as "1.0".
			et_SurchargeAmt.setText(String.valueOf(surChange));
			mSurchargeAmt=surChange;

			// rawTotal and the shown total use the same sum, so the amount charged matches the
			// figure on screen.
			rawTotal = surChange+(netFaresVal+tipVal)+waitVal+ParkVal;
			Tv_Total.setText(String.format(Locale.US,"%.2f",(netFaresVal+tipVal)+surChange+waitVal+ParkVal));
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}


	@Override
	public void onStop(){
		super.onStop();




	}

	/**
	 * Handles the service's makepayment reply, formatted as "kind:detail". "success:ID" stores ID
	 * on the current job and in the database, then finishes after OK. A "url" reply with at least
	 * three colon parts opens the 3DS view. Anything else shows the text after the first colon.
	 */
	@Override
	public void getMakePayment(String response) {
		CommonObjects.hideProgress();
		try {
			if(alertDialog==null)
				alertDialog = new AlertDialog.Builder(this);
			if (response != null && !response.isEmpty()) {
				String[] status = response.split(":");
				if (status[0].equals("success")) {
					CommonObjects.objCurrentJob.setTransactionId(status[1]);
					DatabaseHandler db= new DatabaseHandler(ConnectPaymentSystem.this);
					db.updateTransaction(mTableName,mColumnName,mJobId,status[1]);
					alertDialog.setTitle("Payment successful!")
							.setIcon(R.drawable.btn_check_buttonless_on).setMessage("Transaction id: "+status[1])
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).setCancelable(false).create().show();
				}else if(status[0].equals("url")&& status.length>2 ){


						performTokenPayment(response.replace("url:",""));

				} else {
					alertDialog.setTitle("Payment Failed!")
							.setIcon(R.drawable.close).setMessage(status[1])
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// After a failure, a method starting with "direct" offers a retry:
							// with "=" present the choices are direct, SumUp and cash, and without
							// it only direct and cash. Other methods get no follow-up dialog.
							if(paymentGateway.toLowerCase().startsWith("direct") && paymentGateway.toLowerCase().contains("="))
							{
								String[] ItemListPayment={"direct","sumup","cash"};
								show_PaymentTypeDialog(ItemListPayment);
							}else if(paymentGateway.toLowerCase().startsWith("direct") && !paymentGateway.toLowerCase().contains("="))
							{
								String[] ItemListPayment={"direct","cash"};
								show_PaymentTypeDialog(ItemListPayment);
							}
							dialog.dismiss();
						}
					}).setCancelable(false).create().show();
				}
			} else {
				// A null or empty reply is treated as a connection failure, with the same retry
				// choices as a refusal.
				alertDialog.setTitle("Payment Failed!")
						.setIcon(R.drawable.close).setMessage("Please check your internet connection")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if(paymentGateway.toLowerCase().startsWith("direct") && paymentGateway.toLowerCase().contains("="))
						{
							String[] ItemListPayment={"direct","sumup","cash"};
							show_PaymentTypeDialog(ItemListPayment);
						}else if(paymentGateway.toLowerCase().startsWith("direct") && !paymentGateway.toLowerCase().contains("="))
						{
							String[] ItemListPayment={"direct","cash"};
							show_PaymentTypeDialog(ItemListPayment);
						}
						dialog.dismiss();
					}
				}).setCancelable(false).create().show();
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ConnectPaymentSystem.this, "Payment response could not be processed. Please check the job history.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Gets a token-payment URL from the service. An empty reply or "exceptionoccured" in any case
	 * only shows a toast. Anything else is opened in PaymentView3DS.
	 */
	@Override
	public void getJudoPaymentUrl(String response) {
		if (response != null && !response.equals("")  && !response.toLowerCase().equals("exceptionoccured")) {

			final String judoUrl = response;

			performTokenPayment(judoUrl);

		} else {
			Toast.makeText(ConnectPaymentSystem.this, "Exception occured from server", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Confirmation screen shown over the activity after an approved transaction. Its text comes
	 * from the KEY_TEXT_DISPLAY argument, with a generic approval message when that text is empty.
	 */
	public static class PaymentCompletedFragment extends Fragment implements View.OnClickListener {
		public static final String KEY_TEXT_DISPLAY = "keyTextDisplay";
		private String mText = "";
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				mText = getArguments().getString(KEY_TEXT_DISPLAY);
			}
			if (mText.isEmpty())
				mText = "Your payment has been approved";
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.payment_completed, container, false);
			view.findViewById(R.id.imgBack).setOnClickListener(this);
			((TextView)view.findViewById(R.id.txtMainText)).setText(mText);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Pops the fragment and closes the whole payment activity, so back here does not
			// return to the form.
			getFragmentManager().popBackStack();
			getActivity().finish();
		}
	}




	/**
	 * Sends the last Done snapshot through PayNow. Fields set in onClick (Tip, Charges,
	 * SurPercent, SurAmount, Category and the final fares) must be filled first. The card number,
	 * expiry, CVV, name and email slots are sent empty, and index 0 is a space that PayNow does
	 * not read.
	 */
	public void directPayment()
	{
		// Puts the total on the shared current job so other screens can read the card fare.
		if(CommonObjects.objCurrentJob!=null)
			CommonObjects.objCurrentJob.setTotalCardfares(String.valueOf(rawTotal));

		String[] data =new String[]{

				" ",
				mJobId,
				CommonObjects.getDriverId(),
				CommonObjects.getDriverNo(),
				"",
				"",
				"",
				"",
				Tip,
				Charges,
				SurPercent,
				SurAmount,
				String.valueOf(rawTotal),
				Category,
				finalNetFares,
				FinalWaitFare,
				"",
				"",
				FinalParkFare

		};
		new PayNow().execute(data);

	}
	/**
	 * Sends the makepayment request on a background thread. A null message means the request went
	 * out, so the progress indicator stays until getMakePayment hides it. Any other message is
	 * shown as a toast and hides the progress.
	 */
	public class PayNow  extends AsyncTask<String[], Void, String>{
		private ProgressDialog mDialog;
		private final String IP= CommonObjects.getServerIp();
		private String resp;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonObjects.showProgress(ConnectPaymentSystem.this, "Connecting Server...");
			// Replaces the shared builder so the dialogs built by getMakePayment start from a
			// fresh builder.
			alertDialog = new AlertDialog.Builder(ConnectPaymentSystem.this);
		}
		@Override
		protected String doInBackground(String[] ... params) {
			String message="Please try again later or check your internet connection!";
			try {
				// Each value is inserted between double quotes. Indices 1 to 18 of the array from
				// directPayment map to the named fields, for example BookingId:"J1",DriverId:"D1".
				// The version and TokenDetails fields come from CommonObjects.Appverison and
				// tokendetails.
				String makePaymentString = "request makepayment={" +
						"BookingId:\"" + params[0][1] +
						"\",DriverId:\"" + params[0][2]+
						"\",DriverNo:\"" + params[0][3]+
						"\",CardNumber:\"" + params[0][4]+
						"\",ExpiryMonth:\"" + params[0][5]+
						"\",ExpiryYear:\"" + params[0][6]+
						"\",CV2:\"" + params[0][7]+
						"\",Tip:\"" + params[0][8]+
						"\",Charges:\"" + params[0][9]+
						"\",SurPercent:\"" + params[0][10] +
						"\",SurAmount:\"" + params[0][11]+
						"\",Total:\""+ params[0][12]+
						"\",Category:\"" + params[0][13]+
						"\",NetFares:\""+ params[0][14]+
						"\",Waiting:\""+ params[0][15]+
						"\",Name:\""+ params[0][16]+
						"\",Email:\""+ params[0][17]+
						"\",CardType:\"\",postedFrom:\"Android\",version:\"" + CommonObjects.Appverison + "\",TokenDetails:\""+tokendetails+"\",Parking:\""+params[0][18]+"\"}";
				// No network, no bound service and a disconnected hub each return a different
				// message. A missing service also starts a new bind for the next attempt.
				if(isNetworkAvailable()) {
					if (mService != null) {
						if(mService!=null && mService.gethubState() == ConnectionState.Connected)
						{
							mService.requestMakePayment(makePaymentString,true);
							message = null;
						}
						else
						{
							message ="Please wait connecting to server!";
						}


					}

					else {
						startAlarmWithSignalRStart();
						message = "Please try again!";

					}

				}
				else
				{
					message ="Please check your internet connection and try again!";
				}

			} catch (Exception e) {
			}

			// An exception before the request is sent leaves the default "try again later"
			// message.
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && !result.isEmpty()) {
				CommonObjects.hideProgress();
				Toast.makeText(ConnectPaymentSystem.this, result, Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Lists the given method codes as labels in the order passed. The first code decides which row
	 * is shown checked and what OK does. Tapping a row acts at once and closes the dialog.
	 */
	public void show_PaymentTypeDialog(final String[] PaymentTypes)
	{
		try {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.driverlist, null);
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			builder.setView(textEntryView);
			ListView listView = (ListView) textEntryView.findViewById(R.id.lv_Driver);


			final List<String> paymentOptions =new ArrayList<String>();
			paymentOptions.clear();
			// Codes other than sumup, direct and cash add no row.
			for(int I=0;I<PaymentTypes.length;I++)
			{
				if(PaymentTypes[I].toLowerCase().equals("sumup"))
					paymentOptions.add("Pay By Card (Sumup)");
				else if(PaymentTypes[I].toLowerCase().equals("direct"))
					paymentOptions.add("Pay By Card (try again)");
				else if(PaymentTypes[I].toLowerCase().equals("cash"))
					paymentOptions.add("Pay By Cash");

			}

			// Checks the radio row matching the first code. For a cash-first list, every row keeps
			// the state the base adapter gives it.
			ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.checkboxrow, paymentOptions){

				@SuppressWarnings("deprecation")
				public View getView(int pos, View cnvtView, ViewGroup prnt){
					RadioButton v=(RadioButton) super.getView(pos, cnvtView, prnt);

					if(PaymentTypes[0].toLowerCase().equals("direct")) {
						if ("pay by card (try again)".equals(paymentOptions.get(pos).toLowerCase())) {
							v.setChecked(true);
						} else {
							v.setChecked(false);
						}
					}
					else if(PaymentTypes[0].toLowerCase().equals("sumup")) {
						if ("pay by card (sumup)".equals(paymentOptions.get(pos).toLowerCase())) {
							v.setChecked(true);
						} else {
							v.setChecked(false);
						}
					}
					return v;}
			};
			listView.setAdapter(adapter);


			// OK follows PaymentTypes[0], not any tapped row. For a list starting with "cash", it
			// does nothing.
			builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
					try
					{
						if(PaymentTypes[0].toLowerCase().equals("direct")) {
							directPayment();
						}
						else if(PaymentTypes[0].toLowerCase().toLowerCase().equals("sumup"))
						{
							sumUpLogin();
						}
					}catch (Exception ex)
					{

					}

				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			final AlertDialog alert=builder.create();
			alert.setTitle("Select Payment Method");
			alert.show();
			// Cash is recorded only when a current job exists. It is saved in preferences under
			// "X_" plus the job id, for example "X_123", and the activity then finishes.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					String choice=paymentOptions.get(position);
					if(choice.toLowerCase().equals("pay by card (sumup)")) {
						sumUpLogin();
					}else
					{
						if(choice.toLowerCase().equals("pay by card (try again)"))
						{
							try {
								directPayment();
							}catch (Exception ex)
							{

							}
						}else if(choice.toLowerCase().equals("pay by cash"))
						{
							try{
								if(CommonObjects.objCurrentJob!=null) {
									CommonObjects.objCurrentJob.setPayment("cash");
									if(spobj==null)
										spobj = new SharedPreferencesObj(ConnectPaymentSystem.this);
									spobj.setPaymentType("X_"+CommonObjects.objCurrentJob.getJob_Id(),"cash");
									finish();
								}


							}catch (Exception ex)
							{

							}
						}
					}
					alert.dismiss();
				}
			});


		} catch (Exception e) {
		}
	}

	//Sumup Section Start


	private void sumUpLogin() {

		if(!affiliateKey.equals(""))
		{
			SumUpLogin sumupLogin = SumUpLogin
					.builder(affiliateKey).build();
			SumUpAPI.openLoginActivity(this, sumupLogin, 1);
		}else
		{
			Toast.makeText(ConnectPaymentSystem.this, "Affiliate key not found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared error shown by onCreateInvoiceClicked when the amount is zero.
	 */
	private void showInvalidAmountAlertDialog() {
		Log.d("", "showInvalidAmountAlertDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.error_title);
		builder.setMessage(R.string.error_invalid_amount);
		builder.setCancelable(false);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Charges rawTotal in GBP, rounded to two places through text: 26.75f becomes BigDecimal
	 * 26.75. Request code 2 returns the result to onActivityResult, and SumUp's own success screen
	 * is skipped so this activity shows its dialog instead.
	 */
	private void sumUpCheckout() {
		SumUpPayment payment = SumUpPayment.builder()
				.total(new BigDecimal(String.format(Locale.US, "%.2f", rawTotal)))
				.currency(SumUpPayment.Currency.GBP)
				.title("Taxi Ride")
				.skipSuccessScreen()
				.build();
		SumUpAPI.checkout(this, payment, 2);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Dispatches three request codes. For 1 (SumUp login), result codes 1 or 11 start checkout
		// and any other result does nothing. 2 is SumUp checkout, and TOKEN_PAYMENT_REQUEST is the
		// 3DS view.
		super.onActivityResult(requestCode, resultCode, data);

		// SumUp login request
			if (requestCode == 1
					&& (resultCode == 1
					|| resultCode == 11)) {
				sumUpCheckout();
			}


		// SumUp checkout request
		if (requestCode == 2) {
			// Checkout counts as successful only with result code 1 and a non-empty "smp-tx-code".
			// The code is then stored on the current job and in the database before the success
			// dialog finishes the activity.
			if (resultCode == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				if (data != null) {
					Bundle bundle = data.getExtras();

					if (bundle != null && bundle.getString("smp-tx-code") != null) {

						if(!bundle.getString("smp-tx-code").equals(""))
						{
							String txCode = bundle
									.getString("smp-tx-code");
							CommonObjects.objCurrentJob.setTransactionId(txCode);
							boolean smpReceiptSent = bundle.getBoolean("smp-receipt-sent");

							DatabaseHandler db= new DatabaseHandler(ConnectPaymentSystem.this);
							db.updateTransaction(mTableName,mColumnName,mJobId,txCode);

							if (txCode != null) {
								builder.setTitle("Payment successful!")
										.setIcon(R.drawable.btn_check_buttonless_on).setMessage("Transaction id: "+txCode)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
											CommonObjects.hideProgress();
											dialog.dismiss();
										    finish();
										}
									}).setCancelable(false).create().show();


								CommonObjects.objCurrentJob.setTransactionId(txCode);
							}
							TransactionInfo txInfo = bundle
									.getParcelable("tx-info");
						}else
						{
							builder.setTitle("Payment Failed!")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).setCancelable(false).create().show();
						}
					}else {
						builder.setTitle("Payment Failed!")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setCancelable(false).create().show();
					}
				}else {
					builder.setTitle("Payment Failed!")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setCancelable(false).create().show();
				}
			} else {
				// This branch reuses the shared alertDialog builder, which onClick sets up on
				// Done.
				alertDialog.setTitle("Payment Failed!")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create().show();
			}
		}

		// RESULT_OK with data stores the "transactionID" extra and offers finish. RESULT_OK
		// without data does nothing. Any other result shows failure with the same retry choices as
		// getMakePayment.
		if (requestCode == TOKEN_PAYMENT_REQUEST) {
			if (alertDialog == null)
				alertDialog = new AlertDialog.Builder(ConnectPaymentSystem.this);


			if (resultCode == Activity.RESULT_OK) {
				if(data!=null)
				{
					try {
						String transactionID=data.getStringExtra("transactionID");
						DatabaseHandler db= new DatabaseHandler(ConnectPaymentSystem.this);
						db.updateTransaction(mTableName, mColumnName, mJobId, transactionID);
						CommonObjects.objCurrentJob.setTransactionId(transactionID);
						alertDialog.setTitle("Payment successful!")
								.setIcon(R.drawable.btn_check_buttonless_on).setMessage("Transaction id: "+transactionID)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).setCancelable(false).create().show();

					}catch(Exception ex)
					{
						ex.printStackTrace();
						// Shown when saving the id fails, so the driver still sees the transaction
						// id.
						Toast.makeText(ConnectPaymentSystem.this, "Payment completed, transaction id: " + data.getStringExtra("transactionID") + ". It could not be saved to the job.", Toast.LENGTH_LONG).show();
					}
				}
			}else {
				try {
					alertDialog.setTitle("Payment Failed!")
							.setIcon(R.drawable.close).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(paymentGateway.toLowerCase().startsWith("direct") && paymentGateway.toLowerCase().contains("="))
							{
								String[] ItemListPayment={"direct","sumup","cash"};
								show_PaymentTypeDialog(ItemListPayment);
							}else if(paymentGateway.toLowerCase().startsWith("direct") && !paymentGateway.toLowerCase().contains("="))
							{
								String[] ItemListPayment={"direct","cash"};
								show_PaymentTypeDialog(ItemListPayment);
							}
							dialog.dismiss();
						}
					}).setCancelable(false).create().show();
				}catch (Exception ex)
				{
					alertDialog.setTitle("Payment Failed!")
							.setIcon(R.drawable.close).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(paymentGateway.toLowerCase().startsWith("direct") && paymentGateway.toLowerCase().contains("="))
							{
								String[] ItemListPayment={"direct","sumup","cash"};
								show_PaymentTypeDialog(ItemListPayment);
							}else if(paymentGateway.toLowerCase().startsWith("direct") && !paymentGateway.toLowerCase().contains("="))
							{
								String[] ItemListPayment={"direct","cash"};
								show_PaymentTypeDialog(ItemListPayment);
							}
							dialog.dismiss();
						}
					}).setCancelable(false).create().show();
				}
			}
		}
	}

	//End Sumup Section






	public void initSDK() {
		try
		{
			AppInfo appInfo = new AppInfo(getResources().getString(R.string.app_name), "40.0", "01");

			 RetailSDK.initialize(getApplicationContext(), new RetailSDK.AppState() {
				@Override
				public Activity getCurrentActivity() {
					return ConnectPaymentSystem.this;
				}

				@Override
				public boolean getIsTabletMode() {
					return false;
				}
			 }, appInfo);

			 // registers an untrusted network observer
			 RetailSDK.addUntrustedNetworkObserver(new RetailSDK.UntrusterNetworkObserver() {
					@Override
					public void untrustedNetwork(RetailSDKException sdkException) {
						// The observer can fire off the UI thread, so the dialog is posted to it.
						runOnUiThread(new Runnable() {
							public void run() {
								// runs whenever an untrusted network is detected
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConnectPaymentSystem.this);

								alertDialogBuilder.setMessage("Insecure network. Please join a secure network and open the app again").setCancelable(true).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.dismiss();
										}
									});
								alertDialogBuilder.create().show();
							}
						});
					}
			 });

		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Shows progress and asks the SDK to initialize the merchant, with the result going to
	 * merchantReady. A synchronous exception hides the progress and shows a Bluetooth hint
	 * instead.
	 */
	private void initializeMerchant(SdkCredential cred) {
		try
		{
			CommonObjects.showProgressPay(this,"Initializing Merchant");
			// InitializeMerchant initializes a merchant with the provided credential

			RetailSDK.initializeMerchant(cred, new RetailSDK.MerchantInitializedCallback() {
				@Override
				public void merchantInitialized(RetailSDKException sdkException, Merchant merchant) {
					merchantReady(sdkException, merchant);
				}
			});
		}catch (Exception ex)
		{
			try {
				Log.e("Not Detail", "exception: " + ex.toString());
			}catch (Exception ex1)
			{
				ex1.printStackTrace();
			}

			ex.printStackTrace();

			Toast.makeText(ConnectPaymentSystem.this, "Make sure bluetooth activate on mobile and device then try again!",Toast.LENGTH_SHORT).show();

			CommonObjects.hideProgressPay();
		}

	}

	/**
	 * Continues the chain on the UI thread: success goes on to the reader search, and an error
	 * hides progress and shows the exception text.
	 */
	void merchantReady(final RetailSDKException sdkException, final Merchant merchant) {
		if (sdkException == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					onFindAndConnectClicked();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					CommonObjects.hideProgressPay();
					Log.d("", "RetailSDK initialize on Error:" + sdkException.toString());

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConnectPaymentSystem.this);
					alertDialogBuilder.setTitle(R.string.error_title);
					alertDialogBuilder.setMessage(sdkException.toString());
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("", "RetailSDK Initialize error AlertDialog onClick");
							dialog.dismiss();
						}
					});
					alertDialogBuilder.show();
				}
			});
		}
	}


	/**
	 * Searches for and connects to a reader. A connected reader goes on to the invoice, and a
	 * failure hides progress and shows a toast.
	 */
	public void onFindAndConnectClicked() {

		CommonObjects.setTitle("Transaction Processing");
		RetailSDK.getDeviceManager().searchAndConnect(new DeviceManager.ConnectionCallback() {
			@Override
			public void connection(final RetailSDKException sdkException, final PaymentDevice paymentDevice) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sdkException == null) {
							onCreateInvoiceClicked();
						} else {
							CommonObjects.hideProgressPay();
							Log.e("", "Connection to a reader failed with error: " + sdkException);
							Toast.makeText(getApplicationContext(), "Card reader connection error: " + sdkException.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Builds a one-item invoice for rawTotal in the merchant's currency, so the merchant must
	 * already be initialized. 26.75f becomes "26.75" and BigDecimal 26.75. A zero total stops with
	 * the invalid-amount dialog.
	 */
	public void onCreateInvoiceClicked() {
		String fareAmount = String.valueOf(rawTotal);
		BigDecimal bdAmount = BigDecimal.ZERO;
		if (fareAmount != null && fareAmount.length() > 0) {
			fareAmount = String.format(Locale.US, "%.2f", Double.parseDouble(fareAmount));
			bdAmount = new BigDecimal(fareAmount);

			if(bdAmount.compareTo(BigDecimal.ZERO) == 0) {
				CommonObjects.hideProgressPay();
				showInvalidAmountAlertDialog();
				return;
			}
			BigDecimal bdQuantity = new BigDecimal(1);
			currentInvoice = new Invoice(RetailSDK.getMerchant().getCurrency());
			currentInvoice.addItem("Item", bdQuantity, bdAmount, 1, null);
			onCreateTransactionClicked();
		} else {
			CommonObjects.hideProgressPay();
			showInvalidAmountAlertDialog();
		}
	}

	/**
	 * Keeps the new transaction context in currentTransaction and accepts it. An SDK error hides
	 * progress and shows a toast on the UI thread.
	 */
	public void onCreateTransactionClicked() {
		RetailSDK.getTransactionManager().createTransaction(currentInvoice, new TransactionManager.TransactionCallback() {
			@Override
			public void transaction(RetailSDKException sdkException, TransactionContext transactionContext) {

				if (sdkException != null) {
					CommonObjects.hideProgressPay();
					final String errorTxt = sdkException.toString();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "create transaction error: " + errorTxt, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					currentTransaction = transactionContext;

					onAcceptTransactionClicked();

				}
			}
		});
	}


	/**
	 * A required reader update that is not yet installed is offered first. beginPayment runs when
	 * the update finishes, whatever isSuccess reports.
	 */
	public void onAcceptTransactionClicked() {
		Log.d("", "onAcceptTransactionClicked");
		DeviceUpdate update = RetailSDK.getDeviceManager().getActiveReader().getPendingUpdate();
		if (update != null && update.getIsRequired() && !update.getWasInstalled()) {
			DeviceUpdate.CompletedCallback updateCompletedHandler = new DeviceUpdate.CompletedCallback() {
				public void completed(RetailSDKException sdkException, Boolean isSuccess) {
					Log.d("", "device update completed");
					beginPayment();
				}
			};
			update.offer(updateCompletedHandler);
		} else {
			beginPayment();
		}
	}

	/**
	 * The completed handler is set before beginPayment, so it is in place when the transaction
	 * ends. The options come from the flag fields.
	 */
	private void beginPayment() {

		TransactionContext.TransactionCompletedCallback transactionCompletedHandler = new TransactionContext.TransactionCompletedCallback() {
			@Override
			public void transactionCompleted(RetailSDKException sdkException, TransactionRecord record) {
				ConnectPaymentSystem.this.transactionCompleted(sdkException, record);
			}
		};
		currentTransaction.setCompletedHandler(transactionCompletedHandler);
		TransactionBeginOptions transactionBeginOptions = new TransactionBeginOptions();
		transactionBeginOptions.setShowPromptInCardReader(isCardReaderPromptEnabled);
		transactionBeginOptions.setShowPromptInApp(isAppPromptEnabled);
		transactionBeginOptions.setIsAuthCapture(isAuthCaptureEnabled);
		transactionBeginOptions.setAmountBasedTipping(isAmountBasedTippingEnabled);
		transactionBeginOptions.setTippingOnReaderEnabled(isTippingOnReaderEnabled);

		transactionBeginOptions.setPreferredFormFactors(getPreferredFormFactors());

		currentTransaction.beginPayment(transactionBeginOptions);
	}

	/**
	 * On success, the transaction number goes onto the current job and into the database. This
	 * uses the alertDialog builder set up in onClick. Errors whose text contains "offline payment
	 * enabled" produce no toast.
	 */
	void transactionCompleted(RetailSDKException sdkException, TransactionRecord transactionRecord) {
		CommonObjects.hideProgressPay();
		if (sdkException == null) {
			final String recordTxt = transactionRecord.getTransactionNumber();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonObjects.objCurrentJob.setTransactionId(recordTxt);
					DatabaseHandler db= new DatabaseHandler(ConnectPaymentSystem.this);
					db.updateTransaction(mTableName,mColumnName,mJobId,recordTxt);
					alertDialog.setTitle("Payment successful!")
							.setIcon(R.drawable.btn_check_buttonless_on).setMessage("Transaction id: "+recordTxt)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setCancelable(false).create().show();
					Toast.makeText(getApplicationContext(), String.format("Completed Transaction %s", recordTxt), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			CommonObjects.hideProgressPay();
			final String errorTxt = sdkException.toString();
			if(!errorTxt.toLowerCase().contains("offline payment enabled")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "transaction error: " + errorTxt, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * With the defaults it returns five form factors: swipe, chip, contactless, secure manual and
	 * manual. If every flag is off, it returns a single FormFactor.None.
	 */
	public List<FormFactor> getPreferredFormFactors() {
		List<FormFactor> formFactors = new ArrayList<>();
		if (isMagneticSwipeEnabled) {
			formFactors.add(FormFactor.MagneticCardSwipe);
		}
		if (isChipEnabled) {
			formFactors.add(FormFactor.Chip);
		}
		if (isContactlessEnabled) {
			formFactors.add(FormFactor.EmvCertifiedContactless);
		}
		if (isSecureManualEnabled) {
			formFactors.add(FormFactor.SecureManualEntry);
		}
		if (isManualCardEnabled) {
			formFactors.add(FormFactor.ManualCardEntry);
		}
		if (formFactors.size() == 0) {
			formFactors.add(FormFactor.None);
		}
		return formFactors;
	}

	/**
	 * Shows the sign-in page in the web view. It watches for a redirect that starts with the fixed
	 * scheme prefix and carries access_token, refresh_url and env. It stores them as sandbox or
	 * live credentials per the flags, initializes the merchant, and hides the web view. Other URLs
	 * load normally.
	 */
	private void startWebView(String url, final boolean isSandBox, final boolean isLive) {
		Log.d("SumUp", "startWebView url: " + url + " isSandbox: " + isSandBox + " isLive: " + isLive);
		final WebView webview = (WebView) findViewById(R.id.id_webView);
		webview.setVisibility(View.VISIBLE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus(View.FOCUS_DOWN);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				Uri responseUri = Uri.parse(url);

				Set<String> names = responseUri.getQueryParameterNames();
				for (String name: names) {
					Log.d("SumUp", "shouldOverrideURLLoading: name: " + name);
				}

				if ((url != null && url.startsWith("retailsdksampleapp://oauth?access_token="))&&
						names.contains("access_token") &&
						names.contains("refresh_url") &&
						names.contains("env")) {
					String accessToken = responseUri.getQueryParameter("access_token");
					String refreshUrl = responseUri.getQueryParameter("refresh_url");
					String env = responseUri.getQueryParameter("env");

					Log.d("SumUp", "shouldOverrideURLLoading: env: " + env);

					SdkCredential cred = new SdkCredential(env, accessToken);
					cred.setTokenRefreshCredentials(refreshUrl);
					if (isSandBox) {
						LocalPreferences.storeSandboxMidTierCredentials(ConnectPaymentSystem.this, accessToken, refreshUrl, env);
						initializeMerchant(cred);
					} else if (isLive) {
						LocalPreferences.storeLiveMidTierCredentials(ConnectPaymentSystem.this, accessToken, refreshUrl, env);
						initializeMerchant(cred);
					}
					webview.setVisibility(View.GONE);
					// Returning true stops the web view from loading the custom-scheme URL.
					return true;
				}
				return false;
			}
		});

		webview.loadUrl(url);

	}



	/**
	 * Sends the job id, driver id, driver number and rawTotal to the service, which replies
	 * through getJudoPaymentUrl. The work runs on a new thread, so each toast is posted to the UI
	 * thread.
	 */
	public void requestJudoPayment()
	{


		new Thread(new Runnable() {
			@Override
			public void run() {
				String UrlString = "{jobId:\"" + mJobId +
						"\",drvId:\"" + CommonObjects.getDriverId() +
					"\",drvNo:\"" + CommonObjects.getDriverNo() +
						"\",amount:\"" + String.valueOf(rawTotal) +

					"\"}";

				if(isNetworkAvailable()) {
					if (mService != null) {
						if(mService!=null && mService.gethubState() == ConnectionState.Connected)
						{
							mService.requestJudoPaymentURL(UrlString);
						}
						else
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ConnectPaymentSystem.this, "Please wait connecting to server!",Toast.LENGTH_SHORT).show();
								}
							});
						}


					}


					else {
						startAlarmWithSignalRStart();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ConnectPaymentSystem.this, "Please try again!",Toast.LENGTH_SHORT).show();
							}
						});


					}

				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ConnectPaymentSystem.this, "Please check your internet connection and try again!",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}







	/**
	 * Null until onServiceConnected runs, and every sender checks it before use.
	 */
	private SignalRService mService;
	private boolean mBound = false;

	/**
	 * Binds with BIND_AUTO_CREATE, so the service is created if needed. mBound is set as soon as
	 * the bind is accepted, ahead of the connection callback.
	 */
	private void startAlarmWithSignalRStart() {

		Intent intent = new Intent();
		intent.setClass(this, SignalRService.class);
		if (bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
			mBound = true;

	}



	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		// Makes the service available to this activity and to CommonObjects, and registers this
		// activity for both payment replies. Replies sent before this runs have no listener here.
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {

			SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
			mService = binder.getService();
			CommonObjects.signalRService=mService;
			mBound = true;
			mService.setOnMakePaymentListener(ConnectPaymentSystem.this);
			mService.setOnJudoPaymentUrlListner(ConnectPaymentSystem.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	/**
	 * Unbinds only when a bind was made, since unbindService on an unregistered connection throws
	 * IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mBound)
			unbindService(mConnection);



	}

	/**
	 * Opens PaymentView3DS with the URL in the "judo3DSUrl" extra. Its result comes back under
	 * TOKEN_PAYMENT_REQUEST in onActivityResult.
	 */
	private void performTokenPayment(String Url3DS) {
		try {
			Intent intent = new Intent(this, PaymentView3DS.class);

			intent.putExtra("judo3DSUrl", Url3DS);

			startActivityForResult(intent, TOKEN_PAYMENT_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
