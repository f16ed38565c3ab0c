/*
 * Takes a job's fare, waiting, parking and surcharge values from intent extras and shows them in a
 * form whose total is recalculated on every edit. The Done button then takes payment through the
 * gateway named by the PaymentMethodType extra: an empty value hands off to
 * EnterCardHolderDetails; "paypalhere" runs a WebView token step and then the PayPal Retail SDK
 * callback chain; "sumup" runs SumUp login and checkout through onActivityResult; "direct", or any
 * value containing "=", sends a socket request through PayNow. A successful payment writes its
 * transaction id locally with DatabaseHandler.updateTransactionLater. On the socket and SumUp
 * paths, updateTransaction then sends a pay-later request through the bound SignalRService, and
 * the reply comes back in getpayLater.
 */
package com.tordato.cabtreasure.paymentsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tordato.cabtreasure.CommonJobMethods;
import com.tordato.cabtreasure.CommonObjects;
import com.tordato.cabtreasure.DatabaseHandler;
import com.tordato.cabtreasure.JobModel;
import com.tordato.cabtreasure.Models.GatewayTokenRequest;
import com.tordato.cabtreasure.Models.JobAction;
import com.tordato.cabtreasure.R;
import com.tordato.cabtreasure.SharedPreferencesObj;
import com.tordato.cabtreasure.SignalRService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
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
import com.sumup.merchant.api.SumUpAPI;
import com.sumup.merchant.api.SumUpLogin;
import com.sumup.merchant.api.SumUpPayment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.github.signalr4j.client.ConnectionState;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces are the activity's entry points. onClick handles the Cancel and Done
 * buttons, TextWatcher recalculates the total whenever a watched amount field changes, notifyRegex
 * sets the card validity flags, and getpayLater receives the server's answer to a pay-later
 * request.
 */
public class ConnectPaymentLater extends FragmentActivity implements View.OnClickListener, RegexEngine.RegexEngineNotifier, TextWatcher, SignalRService.payLaterListner {
    /**
     * Intent extra keys that onCreate reads. Several of the string extras must be present, because
     * onCreate calls toLowerCase or equals on them directly.
     */
    public static final String KEY_JOB_ID = "keyJobId";
    public static final String KEY_PAYMENTMETHOD_TYPE = "PaymentMethodType";
    public static final String KEY_TABLE_NAME = "keyTableName";
    public static final String KEY_COLUMN_NAME = "keyColumnName";
    public static final String KEY_FARES = "keyFares";
    public static final String KEY_SURCHARGE_TYPE = "SurchargeType";
    private GoogleApiClient client;
    public static final String KEY_SURCHARGE_RATE = "keySurchargeRate";
    public static final String KEY_SHOW_FARE = "keyShowFares";
    public static final String KEY_SHOW_SURCHARGE = "keyShowSurcharge";
    public static final String KEY_SHOW_TIP = "keyShowTip";
    public static final String KEY_SHOW_TOTAL = "keyShowTotal";
    public static final String KEY_SHOW_PARKING= "ShowParking";
    public static final String KEY_SHOW_WAITING= "ShowWaiting";
    public static final String KEY_Edit_Fares= "EditFares";
    public static final String KEY_EDIT_WAITING= "EditWaiting";
    public static final String KEY_EDIT_PARKING= "EditParking";
    public static final String KEY_Affiliate_Key= "KEY_Affiliate_Key";
    public static final String KEY_TOKEN_DETAILS= "KEY_TOKEN_DETAILS";
    /**
     * Only the live URL is loaded, by the paypalhere branch of onClick through startWebView.
     */
    private static final String MID_TIER_URL_FOR_LIVE = "https://pph-retail-sdk-sample.herokuapp.com/toPayPal/live?returnTokenOnQueryString=true";
    private static final String MID_TIER_URL_FOR_SANDBOX = "https://pph-retail-sdk-sample.herokuapp.com/toPayPal/sandbox?returnTokenOnQueryString=true";
    public static final String KEY_WAITING_FARES= "Waiting";
    public static final String KEY_PARKING_FARES= "Parking";
    public static final String ISHISTORYBOOKING="ISHISTORYBOOKING_APP";
    public static final String KEY_CC_Number = "keyCardNumber";
    public static final String KEY_CC_CVV = "keyCardCvv";
    public static final String KEY_CC_EXPIRY = "keyCardExpiry";
    /**
     * notifyRegex compares the pattern string it receives against these constants by string
     * equality; it does not run them. REGEX_ALL is the alternation of the six brand patterns above
     * it, and REGEX_CVV accepts exactly three digits.
     */
    public static final String REGEX_EXP_MONTH = "[0-1][0-9]";
    public static final String REGEX_EXP_YEAR = "^20[0-9]{2}$";
    public static final String REGEX_VISA = "^4[0-9]{12}(?:[0-9]{3})?$";
    public static final String REGEX_MASTERCARD = "^5[1-5][0-9]{14}$";
    public static final String REGEX_AMERICANEXPRESS = "^3[47][0-9]{13}$";
    public static final String REGEX_DINERSCLUB = "^3(?:0[0-5]|[68][0-9])[0-9]{11}$";
    public static final String REGEX_DISCOVER = "^6(?:011|5[0-9]{2})[0-9]{12}$";
    public static final String REGEX_JCB = "^(?:2131|1800|35\\d{3})\\d{11}$";
    public static final String REGEX_ALL = "^(?:4[0-9]{12}(?:[0-9]{3})?|5[1-5][0-9]{14}|3[47][0-9]{13}|3(?:0[0-5]|[68][0-9])[0-9]{11}|6(?:011|5[0-9]{2})[0-9]{12}|(?:2131|1800|35\\d{3})\\d{11})$";
    public static final String REGEX_CVV = "[0-9]{3}$";
    /**
     * These hold the same strings as KEY_TABLE_NAME, KEY_COLUMN_NAME, KEY_FARES and KEY_JOB_ID, so
     * the Scheme fields filled in onCreate read the very same extras.
     */
    public static final String KEY_TABLE_NAME_Scheme = "keyTableName";
    public static final String KEY_COLUMN_NAME_Scheme = "keyColumnName";
    public static final String KEY_FARES_scheme = "keyFares";
    public static final String KEY_JOB_ID_Scheme = "keyJobId";
    /**
     * Stays null until onServiceConnected runs. updateTransaction checks it before sending
     * anything.
     */
    private SignalRService mService;
    private EditText creditCard;
    /**
     * Set by notifyRegex each time the matching field reports the pattern it satisfied.
     */
    private boolean isValidCVV;

    private boolean isValidExpMonth;

    private boolean isValidExpYear;

    private boolean isValidCreditCard;
    /**
     * beginPayment copies these options into TransactionBeginOptions. isContactlessEnabled,
     * isManualCardEnabled and isSecureManualEnabled also feed getPreferredFormFactors.
     */
    private boolean isCardReaderPromptEnabled = true;
    private boolean isAppPromptEnabled = true;
    private boolean isTippingOnReaderEnabled = false;
    private boolean isAmountBasedTippingEnabled = false;
    private boolean isQuickChipEnabled = false;
    private boolean isContactlessEnabled = true;
    private boolean isManualCardEnabled = true;
    private boolean isSecureManualEnabled = true;
    private String tagString = "";
    /**
     * Both are filled in turn by the SDK chain: onCreateInvoiceClicked sets the invoice, and
     * onCreateTransactionClicked stores the transaction context that beginPayment then uses.
     */
    private TransactionContext currentTransaction;
    private Invoice currentInvoice;
    private String mJobId="";
    private String mFares="";
    private String parking_Charges ="";
    private String waiting_Charges ="";
    private String surchargetype ="";
    private EditText etNetFares;
    private String mSurchargeRate="";
    private String mShowFares;
    private String mShowSurcharge;
    private String mShowTip;
    private String mShowTotal;
    private float Fares =0;
    private float SurchargeRate=0;
    private float mSurchargeAmt=0;
    /**
     * The amount every gateway charges and the amount stored with the local transaction record.
     * onCreate sets it first, and onTextChanged replaces it after each edit.
     */
    private float rawTotal=0;

    /**
     * Parsed copies of the tip, fare, waiting and parking fields, refreshed by onTextChanged.
     */
    private float mTip=0;
    private float mAmount=0;
    private float waiting=0;
    private float parking=0;
    private EditText creditCard2;
    private EditText ed_Parking;
    private EditText ed_Waiting;
    LinearLayout ParkingCharges;
    LinearLayout WaitingCharges;
    private EditText et_SurchargeAmt;
    private String mTableName="";
    private String mColumnName="";
    /**
     * Holds the fare, parking and waiting exactly as they arrived in the intent. onClick reads the
     * fare from here as Charges, even after the user has edited it.
     */
    JobModel jobmodel=null;
    private boolean isAuthCaptureEnabled = false;
    TextView et_Tip;
    TextView tv_SurchargeRate;
    private String stringTip;
    private SharedPreferencesObj spobj;
    String KEYTABLENAMEScheme;
    String KEYCOLUMNNAMEScheme;
    private String mCardExpiry;
    private String mCardCvv;
    private String mCcNumber;
    LinearLayout lytNetFares;
    LinearLayout lytSurcharge;
    LinearLayout lytDriverTip;
    LinearLayout lytTotalFaresWrap;
    LinearLayout lytTotalFares;
    TextView tvTotalSep;
    private String EditFares;
    private String paymentGateway;
    private String affiliateKey = "";
    private String accesstoken = "";
    /**
     * tokendetails comes from the KEY_TOKEN_DETAILS extra and is inserted unchanged into the
     * PayNow request line.
     */
    private String tokendetails = "";private String ShowParking;
    private String EditParking;
    private String ShowWaiting;
    private String EditWaiting;
    /**
     * Set only by the presence of the ISHISTORYBOOKING extra; the extra's value is never read.
     */
    public boolean isHistoryBooking=false;

    String KEYFARESscheme;
    /**
     * Filled by the Done branch of onClick. directPayment, PayNow and the retry dialogs read these
     * values later, so Done has to run first.
     */
    String BookingId;
    String DriverId;
    String DriverNo;
    String CardNumber;
    String ExpiryMonth;
    String ExpiryYear;
    String CV2;
    String Tip;
    String Charges;
    String SurPercent;
    String SurAmount;
    String Total;
    String Category;
    String finalFare;
    String finalNetFares;
    String Name;
    String Email;
    String JobIdScheme;
    String StartDate;
    String CardType;
    String PaymentGatewayID;
    String Address;
    int keyDel;
    String FinalWaitFare;
    String FinalParkFare;
    String City;
    String PostCode;
    String parkingAmount;
    String waitingAmount;
    String ExpiryDate;
    TextView txtShowCardNumber;
    TextView txtHideCardNumber;
    TextView Tv_Total;
    /**
     * Written by updateTransaction.doInBackground from its fourth parameter, so getpayLater can
     * store the id once the server confirms.
     */
    String TransactionID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connectpay);

        mJobId = getIntent().getStringExtra(KEY_JOB_ID);
        mFares = getIntent().getStringExtra(KEY_FARES);
        surchargetype = getIntent().getStringExtra(KEY_SURCHARGE_TYPE);
        // Binding is asynchronous, so it starts here to give the service time to connect before
        // updateTransaction needs mService.
        startAlarmWithSignalRStart();
        parking_Charges = getIntent().getStringExtra(KEY_PARKING_FARES);
        waiting_Charges = getIntent().getStringExtra(KEY_WAITING_FARES);

        JobIdScheme= getIntent().getStringExtra(KEY_JOB_ID_Scheme);
        KEYTABLENAMEScheme = getIntent().getStringExtra(KEY_TABLE_NAME_Scheme);
        KEYCOLUMNNAMEScheme = getIntent().getStringExtra(KEY_COLUMN_NAME_Scheme);
        KEYFARESscheme = getIntent().getStringExtra(KEY_FARES_scheme);
        // Only the key's presence matters here.
        if(getIntent().hasExtra(ISHISTORYBOOKING)){

            isHistoryBooking=true;
        }


        etNetFares = (EditText) findViewById(R.id.ed_amount);
        mSurchargeRate = getIntent().getStringExtra(KEY_SURCHARGE_RATE);
        mShowFares = getIntent().getStringExtra(KEY_SHOW_FARE);
        mShowSurcharge = getIntent().getStringExtra(KEY_SHOW_SURCHARGE);
        mShowTip = getIntent().getStringExtra(KEY_SHOW_TIP);
        mShowTotal = getIntent().getStringExtra(KEY_SHOW_TOTAL);
        EditFares=getIntent().getStringExtra(KEY_Edit_Fares);
        paymentGateway=getIntent().getStringExtra(KEY_PAYMENTMETHOD_TYPE);
        affiliateKey=getIntent().getStringExtra(KEY_Affiliate_Key);
        tokendetails=getIntent().getStringExtra(KEY_TOKEN_DETAILS);

        ShowParking=getIntent().getStringExtra(KEY_SHOW_PARKING);
        EditParking=getIntent().getStringExtra(KEY_EDIT_PARKING);
        ShowWaiting=getIntent().getStringExtra(KEY_SHOW_WAITING);
        EditWaiting=getIntent().getStringExtra(KEY_EDIT_WAITING);

        tv_SurchargeRate = (TextView) findViewById(R.id.tv_SurchargeRate);
        // The rate text always gets a "%" suffix. onClick later reads this label as SurPercent,
        // suffix included.
        tv_SurchargeRate.setText(mSurchargeRate + "%");

        // With surcharge type "amount", the rate extra is a fixed sum. INVISIBLE hides the
        // percentage label but keeps its space in the layout.
        if (surchargetype != null && (surchargetype.toLowerCase().equals("amount"))) {
            mSurchargeAmt=Float.parseFloat(mSurchargeRate);
            tv_SurchargeRate.setVisibility(View.INVISIBLE);

        } else {
            // Otherwise the surcharge is a percentage of the fare alone, rounded to two places:
            // fare "20" at rate "5" gives round(20*5/100, 2) = 1.0. onTextChanged applies the rate
            // to fare plus waiting plus parking instead.
            mSurchargeAmt=(mFares==null || mFares.isEmpty()) ? 0 : CommonJobMethods.round(Float.parseFloat(mFares)*Float.parseFloat(mSurchargeRate)/100,2).floatValue();
            tv_SurchargeRate.setVisibility(View.VISIBLE);
        }
        mTableName = getIntent().getStringExtra(KEY_TABLE_NAME);
        mColumnName = getIntent().getStringExtra(KEY_COLUMN_NAME);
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
        et_SurchargeAmt= (EditText) findViewById(R.id.et_SurchargeAmt);
        // The surcharge is display-only, because it is always derived from the rate.
        et_SurchargeAmt.setEnabled(false);
        et_SurchargeAmt.setBackgroundResource(R.drawable.txt_Bg);
        Tv_Total= (TextView) findViewById(R.id.Tv_Total);
        Tv_Total.setBackgroundResource(R.drawable.txt_Bg);
        et_Tip=(TextView)findViewById(R.id.ed_Tip);
        ParkingCharges=(LinearLayout)findViewById(R.id.Show_Parking_Charges);
        ed_Parking=(EditText)findViewById(R.id.ed_Parking);
        WaitingCharges=(LinearLayout)findViewById(R.id.Show_WaitingCharges);
        ed_Waiting=(EditText)findViewById(R.id.ed_Waiting);
        // Only positive parts are added. For example, fare 20, waiting 3, parking 2 and surcharge
        // 1.0 give 26.0. The tip adds whatever text the layout gives the tip field at start-up.
        if (!mFares.equals("") && Float.parseFloat(mFares) > 0) {
            rawTotal= Float.parseFloat(mFares);
        }
        if (!waiting_Charges.equals("") && Float.parseFloat(waiting_Charges) > 0) {
            rawTotal += Float.parseFloat(waiting_Charges);
        }
        if (!parking_Charges.equals("") && Float.parseFloat(parking_Charges) > 0) {
            rawTotal += Float.parseFloat(parking_Charges);
        }
        if(mSurchargeAmt>0){
            rawTotal+=mSurchargeAmt;

        }
        if (!et_Tip.getText().toString().equals("") && Float.parseFloat(et_Tip.getText().toString()) > 0) {
            rawTotal += Float.parseFloat(et_Tip.getText().toString());
        }
        // Concatenation prints the raw float, such as "26.0". The two-decimal format appears only
        // after onTextChanged runs.
        Tv_Total.setText(""+rawTotal);
        if (mShowFares.toLowerCase().equals("true")) {
            lytNetFares.setVisibility(View.VISIBLE);
            tvTotalSep.setVisibility(View.VISIBLE);
        }
        if (mShowSurcharge.toLowerCase().equals("true")) {
            lytSurcharge.setVisibility(View.VISIBLE);
        }
        if (mShowTip.toLowerCase().equals("true")) {
            lytDriverTip.setVisibility(View.VISIBLE);
        }
        et_SurchargeAmt.setText(""+mSurchargeAmt);
        ConnectPayDataBaseHandler db = new ConnectPayDataBaseHandler(this);
        // Buttons and field set-up happen only for a non-empty job id that
        // ConnectPayDataBaseHandler does not report as paid. Otherwise a toast is shown and the
        // activity finishes. finish() does not return from onCreate, so the gateway check at the
        // end still runs.
        if(mJobId !=null && !mJobId.isEmpty() && !db.hasPaymentDone(mJobId)){
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

    if(waiting_Charges !=null && !waiting_Charges.isEmpty()){
        ed_Waiting.setText(waiting_Charges);
    }
    else{
        // An empty value defaults to "0" so onTextChanged can parse it.
        ed_Waiting.setText("0");
    }

    if(parking_Charges !=null && !parking_Charges.isEmpty()){
        ed_Parking.setText(parking_Charges);
    }
        else{
            ed_Parking.setText("0");
        }

        if(ShowWaiting.toLowerCase().equals("true")){
            WaitingCharges.setVisibility(View.VISIBLE);
        }
        else{
            WaitingCharges.setVisibility(View.GONE);
            // A hidden field is forced to zero so it adds nothing to the total.
            ed_Waiting.setText("0.00");

        }
        // Text is set on the waiting and parking fields before any watcher is attached, so set-up
        // itself does not fire onTextChanged for them.
        if(EditWaiting.toLowerCase().equals("true")){
            ed_Waiting.setEnabled(true);
            ed_Waiting.addTextChangedListener(this);
        }
        else
        {
            ed_Waiting.setEnabled(false);
            ed_Waiting.setBackgroundResource(R.drawable.txt_Bg);

        }

        if(ShowParking.toLowerCase().equals("true")){
            ParkingCharges.setVisibility(View.VISIBLE);
        }else {
            ParkingCharges.setVisibility(View.GONE);
            ed_Parking.setText("0.00");
        }
        if(EditParking.toLowerCase().equals("true")){
            ed_Parking.addTextChangedListener(this);
            ed_Parking.setEnabled(true);
        }else {
            ed_Parking.setEnabled(false);
            ed_Parking.setBackgroundResource(R.drawable.txt_Bg);
        }

        if(EditFares.toLowerCase().equals("true")){
            etNetFares.setEnabled(true);
            etNetFares.addTextChangedListener(this);
        }else{
            etNetFares.setEnabled(false);
            etNetFares.setBackgroundResource(R.drawable.txt_Bg);
        }
        // The tip field is always watched, whatever the edit flags say.
        et_Tip.addTextChangedListener(this);
        // When EditFares is true, the fare watcher is already attached. This setText then fires
        // onTextChanged once and replaces the start-up total with the two-decimal total, which
        // applies a percentage surcharge to waiting and parking as well.
        if(mFares !=null && !mFares.isEmpty()){
            etNetFares.setText(mFares);
        }
        else
        {
            etNetFares.setText("0");
        }
        }
        else
        {
            Toast.makeText(this, "Empty Job ID or Payment already done. Please Pay from Jobs History", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The SDK is initialized here so it is ready before Done starts the merchant and reader
        // chain.
        if(paymentGateway.toLowerCase().equals("paypalhere")){
            initSDK();
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_cancel:

                // The transaction is abandoned only after a Yes confirmation, which finishes the
                // activity.
                AlertDialog.Builder ab=new AlertDialog.Builder(this).setMessage("Are you sure you want to cancel the transaction ?")
                        .setTitle("Please Confirm").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).setNegativeButton("No",null);
                ab.show();
                break;

            case R.id.btn_done:
                // This builder is the shared alertDialog field. The handler, transactionCompleted
                // and getpayLater's callers show dialogs through it, so it must exist before those
                // run.
                alertDialog = new AlertDialog.Builder(this);
                BookingId = mJobId;
                DriverId = CommonObjects.getDriverId();
                DriverNo = CommonObjects.getDriverNo();
                Tip = et_Tip.getText().toString();
                if(Tip.equals("")){
                    Tip="0.00";
                }
                // Charges stays the original intent fare, while finalNetFares and the parking and
                // waiting values are the current field texts. The later assignments overwrite the
                // jobmodel values read just above.
                Charges = jobmodel.getFare();
                FinalParkFare = jobmodel.getParking();
                FinalWaitFare = jobmodel.getWaiting();
                finalNetFares = etNetFares.getText().toString();
                FinalParkFare = ed_Parking.getText().toString();
                FinalWaitFare = ed_Waiting.getText().toString();

                // SurPercent carries the "%" suffix that onCreate put on the label.
                SurPercent = ((TextView) findViewById(R.id.tv_SurchargeRate)).getText().toString();
                SurAmount = ((EditText) findViewById(R.id.et_SurchargeAmt)).getText().toString();
                finalFare=((EditText)findViewById(R.id.ed_amount)).getText().toString();
                Total = Tv_Total.getText().toString();
                Category = "1";
                alertDialog = new AlertDialog.Builder(this);
                // A net fare that comes out as zero stops the payment with a toast.
                if(ConnectPaymentSystem.parseAmountOrZero(finalFare) ==0){
                    Toast.makeText(getApplicationContext(), "Net fares can't be Zero", Toast.LENGTH_SHORT).show();
                    CommonObjects.hideProgress();
                    CommonObjects.hideProgress();
                }

                else if (paymentGateway.toLowerCase().equals("")) {

                    startActivity(new Intent(this, EnterCardHolderDetails.class).putExtra(KEY_JOB_ID, mJobId).putExtra(KEY_TABLE_NAME, mTableName)
                            .putExtra(KEY_COLUMN_NAME, mColumnName).putExtra(KEY_FARES, mFares)
                            .putExtra("bookingid",BookingId).putExtra("DriverId",DriverId).putExtra("DriverNo",DriverNo).putExtra("Tip",Tip).putExtra("Charges",Charges).putExtra("SurPercent",SurPercent)
                            .putExtra("SurAmount",SurAmount).putExtra("Total",Total).putExtra("Category",Category).putExtra("finalNetFares",finalNetFares).putExtra("FinalWaitFare",FinalWaitFare).putExtra("FinalParkFare",FinalParkFare));
                    CommonObjects.hideProgress();
                    finish();
                } else {
                    // An exception thrown while starting a gateway is caught here and leaves the
                    // screen unchanged. A gateway value that matches no branch does nothing.
                    try {
                        if (paymentGateway.toLowerCase().equals("paypalhere")) {
                            startWebView(MID_TIER_URL_FOR_LIVE,false, true);
                        } else if (paymentGateway.toLowerCase().equals("sumup")) {
                            sumUpLogin();
                        }
                            else if(paymentGateway.toLowerCase().equals("direct")){
                            directPayment();
                        }
                        else if(paymentGateway.toLowerCase().contains("=")){
                            directPayment();
                        }
                    } catch (Exception e) {
                    }


                }

                break;

        }

    }

    @Override
    public void notifyRegex(String regex, View view) {
        // The view id chooses which flag to set, and the flag is true only when the reported
        // pattern is the exact constant for that field.
        switch (view.getId()) {
            case R.id.txtCardNumber:
                if (regex.equals(REGEX_ALL)) {
                    isValidCreditCard = true;
                } else {
                    isValidCreditCard = false;
                }
                break;
            case R.id.ed_cvv:
                if (regex.equals(REGEX_CVV)) {
                    isValidCVV = true;
                } else {
                    isValidCVV = false;
                }
                break;
            case R.id.ed_expmonth:
                if (regex.equals(REGEX_EXP_MONTH)) {
                    isValidExpMonth = true;
                } else {
                    isValidExpMonth = false;
                }
                break;
            case R.id.ed_expyear:
                if (regex.equals(REGEX_EXP_YEAR)) {
                    isValidExpYear = true;
                } else {
                    isValidExpYear = false;
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void getpayLater(String response) {
        CommonObjects.hideProgress();
        if(response !=null && !response.isEmpty()){
            if(response.equals("true")){
                DatabaseHandler db1=new DatabaseHandler(this);
                db1.updateTransactionLater(mTableName, mColumnName, mJobId, TransactionID,""+rawTotal);
                Toast.makeText(this, "Details updated successfully", Toast.LENGTH_SHORT).show();
                finish();

            }else{
                new AlertDialog.Builder(this).setTitle("Please Try Again!").setIcon(R.drawable.close)
                        .setMessage("Failed to update details on server").setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateTransaction payNow=new updateTransaction();
                        payNow.execute(finalNetFares,FinalWaitFare,FinalParkFare,TransactionID);
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).create().show();
            }
        }else
        {
            new AlertDialog.Builder(this).setTitle("Please Try Again!").setIcon(R.drawable.close)
                    .setMessage("Failed to update details on server").setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateTransaction payNow=new updateTransaction();
                    payNow.execute(finalNetFares,FinalWaitFare,FinalParkFare,TransactionID);
                    dialogInterface.dismiss();
                }
            }).setCancelable(false).create().show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {

            String stringfare = etNetFares.getText().toString();
            if (stringfare.startsWith(".")) {
                stringfare="0"+stringfare;
            }
            // These fields now hold the current field text, no longer the intent values.
            waiting_Charges = ed_Waiting.getText().toString();
            if (waiting_Charges.startsWith(".")) {
                waiting_Charges="0"+waiting_Charges;
            }

            parking_Charges = ed_Parking.getText().toString();
            if (parking_Charges.startsWith(".")) {
                parking_Charges="0"+parking_Charges;
            }
            stringTip = et_Tip.getText().toString();
            // Only the tip field's own text is rewritten. That setText fires onTextChanged again,
            // and on that second pass the text no longer starts with ".". The cursor is then moved
            // to the end so typing continues after the inserted "0".
            if (stringTip.startsWith(".")) {
                stringTip="0"+stringTip;
                et_Tip.setText(stringTip);
                EditText editText=(EditText)findViewById(R.id.ed_Tip);
                editText.setSelection(et_Tip.getText().length());

            }

            if(stringfare.isEmpty()){
                stringfare="0";
            }
            if(stringTip.isEmpty()){
                stringTip="0";
            }
            if(parking_Charges.isEmpty()){
                parking_Charges="0";
            }
            if(waiting_Charges.isEmpty()){
                waiting_Charges="0";
            }
            float amt = Float.parseFloat(stringfare);
            float tip = Float.parseFloat(stringTip);
            float wfare = Float.parseFloat(waiting_Charges);
            float pfare = Float.parseFloat(parking_Charges);
            mTip = tip;
            mAmount = amt;
            waiting = wfare;
            parking = pfare;

            float surchargeAmount;
            // The surcharge type decides the surcharge again here, as in onCreate, but the
            // percentage base now includes waiting and parking.
            if (surchargetype != null && (surchargetype.toLowerCase().equals("amount"))) {
                surchargeAmount = Float.parseFloat(mSurchargeRate);

            } else {
                surchargeAmount = CommonJobMethods.round(((mAmount + waiting + parking)*Float.parseFloat(mSurchargeRate)/100),2).floatValue();
            }
            et_SurchargeAmt.setText(surchargeAmount + "");
            mSurchargeAmt = surchargeAmount;

            // rawTotal keeps the unrounded float, while the label shows it rounded to two decimals
            // in Locale.US so the separator is always a point.
            rawTotal=mAmount+tip+mSurchargeAmt+wfare+pfare;
            Tv_Total.setText(String.format(Locale.US, "%.2f", ((mAmount + tip + surchargeAmount + waiting + parking))));


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * Sends one payment request line over a raw socket and shows the result. The single array
     * parameter is indexed from 1 to 18 in the order directPayment builds it; index 0 is not read.
     */
    public class PayNow extends AsyncTask<String[], Void, String> {

        private String resp;
        private ProgressDialog mDialog;
        private final String IP = CommonObjects.getServerIp();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

                // The progress indicator stays up until onPostExecute hides it.
                CommonObjects.showProgress(ConnectPaymentLater.this, "Connecting Server...");

            alertDialog = new AlertDialog.Builder(ConnectPaymentLater.this);
        }

        @Override
        protected String doInBackground(String[]... params) {
                String resp;
            Socket socket = new Socket();
            try {
                // Connect and read each time out after 10 seconds, so the background thread blocks
                // for at most about that long at each step.
                socket.connect(new InetSocketAddress(IP, CommonObjects.REDIRECTED_SERVERPORT), 10000);
                socket.setSoTimeout(10000);
                // The line is "request makepayment=" followed by a brace object with unquoted keys
                // and quoted values, inserted exactly as given. CardType is always empty, and
                // TokenDetails comes from the activity field rather than the array.
                String thisLine = "request makepayment={BookingId:\"" + params[0][1]+ "\","
                        + "DriverId:\"" + params[0][2]+ "\","
                        + "DriverNo:\"" + params[0][3] + "\","
                        + "CardNumber:\"" + params[0][4]+ "\","
                        + "ExpiryMonth:\"" + params[0][5]+ "\","
                        + "ExpiryYear:\"" +params[0][6] + "\","
                        + "CV2:\"" + params[0][7] + "\","
                        + "Tip:\"" + params[0][8] + "\","
                        + "Charges:\"" + params[0][9]+ "\","
                        + "SurPercent:\"" + params[0][10]+ "\","
                        + "SurAmount:\"" +params[0][11] + "\","
                        + "Total:\"" + params[0][12] + "\","
                        + "Category:\"" + params[0][13] + "\","
                        + "NetFares:\"" + params[0][14]+ "\","
                        + "Waiting:\"" + params[0][15]+ "\","
                        + "Name:\"" +params[0][16] + "\","
                        + "Email:\"" + params[0][17] + "\","
                        + "CardType:\"" + "" + "\","
                                +"TokenDetails:\"" +tokendetails+ "\","
                                +"Parking:\"" + params[0][18]+ "\"}";

                DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
                // No newline is written. The server is expected to answer with one line, which
                // readLine waits for.
                dataOutputStream.write(thisLine.getBytes());
                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                resp = br.readLine();
                if (resp != null && !resp.equals("")) {
                    resp.split(":")[0].equals("success");
                }

                dataOutputStream.close();
                socket.close();

            } catch (Exception e) {
                // Every failure becomes a "failed:" reply, so onPostExecute shows the text after
                // the colon.
                resp= "failed:Payment failed. Please try again later or check your internet connection!";
            } finally {
                try {
                    // The socket is closed again here so that the failure path closes it as well.
                    socket.close();
                } catch (Exception ignored) {
                }
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            CommonObjects.hideProgress();
            if (result != null && !result.isEmpty()) {
                // The reply is split on ":". newresult[1] is the text between the first and second
                // colons, so a transaction id or message containing a colon is cut short.
                final String[] newresult = result.split(":");
                if (newresult[0].equals("success")) {
                    // The local record is written as soon as the payment succeeds. The server
                    // update runs only when the user presses OK.
                    DatabaseHandler db1=new DatabaseHandler(ConnectPaymentLater.this);
                    db1.updateTransactionLater(mTableName, mColumnName, mJobId, newresult[1],""+rawTotal);
                    alertDialog.setTitle("Payment successfull!").setIcon(R.drawable.btn_check_buttonless_on)
                            .setMessage("Transaction id: " + newresult[1]).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateTransaction payNow=new updateTransaction();
                            payNow.execute(finalNetFares,FinalWaitFare,FinalParkFare,newresult[1]);

                            dialogInterface.dismiss();
                        }
                    }).setCancelable(false).create().show();
                } else {
                    alertDialog.setTitle("Payment Failed!").setIcon(R.drawable.close)
                            .setMessage(newresult[1]).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create().show();
                }
            } else
                alertDialog.setTitle("Payment Failed!").setIcon(R.drawable.close)
                        .setMessage("Please check your internet connection").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();

        }
    }
    /**
     * Shows the result dialog for a message code. what 22 means success with a transaction id and
     * closes the activity, 23 means failure with a message that defaults to invalid card details,
     * and 24 means a connection error. The 23 and 24 branches use the shared alertDialog builder.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonObjects.hideProgress();

            if (msg.what == 22) {
                // A null object is replaced so that toString below can run.
                if(msg.obj ==null) { msg.obj=""; }

                new android.app.AlertDialog.Builder(ConnectPaymentLater.this)
                        .setTitle("Payment successful!")
                        .setIcon(R.drawable.btn_check_buttonless_on)
                        .setMessage("Transaction id: " + msg.obj.toString())
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        CommonObjects.hideProgress();
                                        dialogInterface.dismiss();
                                        ConnectPaymentLater.this.finish();

                                    }
                                }).setCancelable(false).create().show();



            }
            else if (msg.what == 23) {
                if(msg.obj ==null){
                    msg.obj="Invalid Card Details!";

                        }
                alertDialog.setTitle("Payment Failed!").setIcon(R.drawable.close)
                        .setMessage(msg.obj.toString()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();

            }

            else if (msg.what == 24) {
                alertDialog.setTitle("Error!").setIcon(R.drawable.close).setMessage("Please check your internet connection")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).setCancelable(false).create().show();

            }

        }
    };


    /**
     * Shows a payment confirmation text, taken from arguments or from the default, and closes the
     * host activity from the back image.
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

            // An empty argument falls back to the default approval text.
            if (mText.isEmpty()) {
                mText = "Your payment has been approved";
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.payment_completed, container, false);

            view.findViewById(R.id.imgBack).setOnClickListener(this);

            ((TextView) view.findViewById(R.id.txtMainText)).setText(mText);

            return view;
        }

        @Override
        public void onClick(View view) {
            // The back stack is popped and then the whole activity finishes, so the user leaves
            // the payment screen entirely.
            getFragmentManager().popBackStack();
            getActivity().finish();
        }
    }

    /**
     * Parses a reply of "key=value" pairs joined by "&" into fields. Every field ends up non-null,
     * and any key that is absent becomes "".
     */
    private class ConnectResponseParser {

        private static final String SESSION_ID = "sessionid";
        private static final String STATUS = "status";
        private static final String AUTH_CODE = "authcode";
        private static final String MPOS_ID = "mposid";
        private static final String ERROR_CODE = "errorcode";
        private static final String RESPONSE = "response";
        private static final String CARD_NO = "cardno";
        private static final String CARD_TOKEN = "cardtoken";

        private String mResponse;
        private String mSessionId;
        private String mStatus;
        private String mAuthCode;
        private String mMPOSId;
        private String mErrorCode;
        private String mResponseText;
        private String mCardNo;
        private String mCardToken;

        public ConnectResponseParser(String response) throws Exception {
            try {
                mResponse = response;

                // A reply without "&" is not parsed at all, so a single pair leaves every field
                // empty.
                if (mResponse != null && !mResponse.isEmpty() && mResponse.contains("&")) {
                    String[] parts = mResponse.split("&");

                    for (String part : parts) {
                        // Splitting on "=" keeps only the text up to a second "=", so a value
                        // containing "=" is truncated. Keys match exactly and are case-sensitive,
                        // unknown keys are ignored, and a repeated key keeps its last value. For
                        // example, "status=ok&authcode=123" gives status "ok" and auth code "123".
                        String[] keyValues = part.split("=");

                        if (keyValues != null && keyValues.length >= 2) {

                            if (keyValues[0].equals(SESSION_ID)) {
                                mSessionId = keyValues[1];
                            } else if (keyValues[0].equals(STATUS)) {
                                mStatus = keyValues[1];
                            } else if (keyValues[0].equals(AUTH_CODE)) {
                                mAuthCode = keyValues[1];
                            } else if (keyValues[0].equals(MPOS_ID)) {
                                mMPOSId = keyValues[1];
                            } else if (keyValues[0].equals(ERROR_CODE)) {
                                mErrorCode = keyValues[1];
                            } else if (keyValues[0].equals(RESPONSE)) {
                                mResponseText = keyValues[1];
                            } else if (keyValues[0].equals(CARD_NO)) {
                                mCardNo = keyValues[1];
                            } else if (keyValues[0].equals(CARD_TOKEN)) {
                                mCardToken = keyValues[1];
                            }

                        }
                    }
                }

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

        public String getCardNumber() {
            return mCardNo;
        }

        public String getCardToken() {
            return mCardToken;
        }

    }

    /**
     * Sets up the PayPal Retail SDK with this activity as the current activity and phone mode. It
     * also registers an observer that shows an insecure-network warning on the UI thread. It must
     * run before initializeMerchant. Any exception is only printed.
     */
    public  void  initSDK(){
            try {
                AppInfo appInfo = new AppInfo(getResources().getString(R.string.app_name), "40.0", "01");

                RetailSDK.initialize(getApplicationContext(), new RetailSDK.AppState() {
                    @Override
                    public Activity getCurrentActivity() {
                        return ConnectPaymentLater.this;
                    }

                    @Override
                    public boolean getIsTabletMode() {
                        return false;
                    }
                }, appInfo);

                // Warn the user when the SDK reports an untrusted network
                RetailSDK.addUntrustedNetworkObserver(new RetailSDK.UntrusterNetworkObserver() {

                    @Override
                    public void untrustedNetwork(final RetailSDKException exception) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ConnectPaymentLater.this);
                                alertBuilder.setMessage("Insecure network. Please join a secure network and open the app again").setCancelable(true).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = alertBuilder.create();
                                alert.show();
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    /**
     * Starts the merchant step of the chain and routes the SDK callback to merchantReady. The
     * payment progress indicator shown here stays up through the whole chain, until an error or
     * transactionCompleted hides it.
     */
    private void initializeMerchant(SdkCredential creds)
    {
        try {
            CommonObjects.showProgressPay(this, "Initializing Merchant");
            RetailSDK.initializeMerchant(creds, new RetailSDK.MerchantInitializedCallback() {
                @Override
                public void merchantInitialized(RetailSDKException exception, Merchant merchant)
                {
                    merchantReady(exception, merchant);
                }
            });
        } catch(Exception e) {
            try {
                Log.e("Not Detail","exception: " + e.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            // A failure thrown synchronously ends the attempt with a toast and hides the progress
            // indicator.
            Toast.makeText(this, "Make sure bluetooth activate on mobile and device then try again!", Toast.LENGTH_SHORT).show();
            CommonObjects.hideProgressPay();
        }
    }

    /**
     * Continues to the reader search on the UI thread on success. On failure it hides the progress
     * indicator and shows the SDK error in a dialog that has to be dismissed.
     */
    void merchantReady(RetailSDKException exception, Merchant merchant)
    {
        if (exception == null)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        onFindAndConnectClicked();
                    }
                });
            }
        else
            {
                runOnUiThread(new Runnable() {
                    public void run() {

                        CommonObjects.hideProgressPay();
                        Log.d( "","RetailSDK initialize on Error:" + exception.toString());
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ConnectPaymentLater.this);
                        alertBuilder.setTitle(R.string.error_title);
                        alertBuilder.setMessage(exception.toString());
                        alertBuilder.setCancelable(false);
                        alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Log.d( "","RetailSDK Initialize error AlertDialog onClick");
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    }
                } );
            }
        }
    /**
     * Searches for a card reader and connects to it. On success it moves on to building the
     * invoice; otherwise it hides the progress indicator and toasts the reader error.
     */
    public void onFindAndConnectClicked() {
        CommonObjects.setTitle("Transaction Processing");

        RetailSDK.getDeviceManager().searchAndConnect(new DeviceManager.ConnectionCallback() {
            @Override
            public void connection(final RetailSDKException e, PaymentDevice paymentDevice) {
                ConnectPaymentLater.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if(e == null) {
                                ConnectPaymentLater.this.onCreateInvoiceClicked();
                            }
                            else {
                                CommonObjects.hideProgressPay();
                                Log.e("","Connection to a reader failed with error: " + String.valueOf(e));
                                Toast.makeText(getApplicationContext(), "Card reader connection error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                );
            }
        });
    }
    public void onCreateInvoiceClicked() {
        // The amount is rawTotal formatted to two decimals in Locale.US so BigDecimal can parse
        // it. For example, 27.749998 becomes 27.75. A value that rounds to zero shows the
        // invalid-amount dialog and stops the chain.
        String amount = String.valueOf(rawTotal);
        BigDecimal itemAmount = BigDecimal.ZERO;
        if (amount != null && amount.length() > 0) {
            String formattedAmount = String.format(Locale.US, "%.2f", Double.parseDouble(amount));
            itemAmount = new BigDecimal(formattedAmount);

            if (itemAmount.compareTo(BigDecimal.ZERO) == 0) {
                CommonObjects.hideProgressPay();
                showInvalidAmountAlertDialog();
                return;
            }
            // The invoice uses the merchant's currency and holds one item with quantity 1 priced
            // at the whole total.
            currentInvoice = new Invoice(RetailSDK.getMerchant().getCurrency());
            BigDecimal quantity = new BigDecimal(1);
            currentInvoice.addItem("Item", quantity, itemAmount, 1, null);

            onCreateTransactionClicked();
        } else {
            CommonObjects.hideProgressPay();
            showInvalidAmountAlertDialog();
        }
    }

    public void onCreateTransactionClicked() {
        // On an error, the toast is posted to the UI thread. On success, the context is stored for
        // beginPayment and the chain continues.
        RetailSDK.getTransactionManager().createTransaction(currentInvoice, new TransactionManager.TransactionCallback() {
            @Override
            public void transaction(RetailSDKException e, TransactionContext context) {
                if (e != null) {
                    CommonObjects.hideProgressPay();
                    final String errText = e.toString();

                    ConnectPaymentLater.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "create transaction error: " + errText, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    currentTransaction = context;
                    onAcceptTransactionClicked();
                }
            }
        });
    }
    public void onAcceptTransactionClicked() {
        Log.d("", "onAcceptTransactionClicked");
        // A required reader update that is not yet installed is offered first. beginPayment then
        // runs once the offer completes, whatever its outcome.
        DeviceUpdate du = RetailSDK.getDeviceManager().getActiveReader().getPendingUpdate();

        if (du != null && du.getIsRequired() && !du.getWasInstalled()) {
            du.offer(new DeviceUpdate.CompletedCallback() {

                @Override
                public void completed(RetailSDKException exception,
                                      Boolean didInstall) {
                    Log.d("", "device update completed");

                    beginPayment();
                }
            });
        } else {
            beginPayment();
        }
    }
    private void beginPayment() {
        // The completion handler is attached before beginPayment so the result always reaches
        // transactionCompleted.
        currentTransaction.setCompletedHandler(new TransactionContext.TransactionCompletedCallback() {
            @Override
            public void transactionCompleted(RetailSDKException e, TransactionRecord record) {
                ConnectPaymentLater.this.transactionCompleted(e, record);
            }
        });

        TransactionBeginOptions txBeginOptions = new TransactionBeginOptions();

        txBeginOptions.setShowPromptInCardReader(isCardReaderPromptEnabled);
        txBeginOptions.setShowPromptInApp(isAppPromptEnabled);
        txBeginOptions.setIsAuthCapture(isAuthCaptureEnabled);
        txBeginOptions.setAmountBasedTipping(isAmountBasedTippingEnabled);
        txBeginOptions.setTippingOnReaderEnabled(isTippingOnReaderEnabled);

        // The form factors come from the enable flags in getPreferredFormFactors.
        List<FormFactor> formFactors = getPreferredFormFactors();

        txBeginOptions.setPreferredFormFactors(formFactors);

        currentTransaction.beginPayment(txBeginOptions);
    }
    /**
     * Ends the SDK chain. Errors whose text contains "offline payment enabled" are not shown. A
     * success stores the transaction number locally and shows a dialog whose OK closes the
     * activity. This path does not run updateTransaction.
     */
    void transactionCompleted(RetailSDKException exception,TransactionRecord record) {
        CommonObjects.hideProgressPay();
        if (exception != null) {
            CommonObjects.hideProgressPay();
            final String errText = exception.toString();
            if(!errText.toLowerCase().contains("offline payment enabled")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "transaction error: " + errText, Toast.LENGTH_SHORT).show();
                    }

                });
            }
        } else {
            final String recordText = record.getTransactionNumber();
            runOnUiThread(new Runnable() {
                public void run() {
                    DatabaseHandler db1 = new DatabaseHandler(ConnectPaymentLater.this);
                    db1.updateTransactionLater(mTableName, mColumnName, mJobId, recordText, ""+rawTotal);
                    alertDialog.setTitle("Payment successful!")
                            .setIcon(R.drawable.btn_check_buttonless_on)
                            .setMessage("Transaction id: " + recordText)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                            .setCancelable(false).create().show();
                    Toast.makeText(getApplicationContext(),
                            String.format("Completed Transaction %s", recordText), Toast.LENGTH_SHORT)
                            .show();
                }
            } );
        }
    }

    /**
     * With the current field values the list is magnetic swipe, chip, contactless, secure manual
     * and manual entry. FormFactor.None is added only when every flag is off, so the list is never
     * empty.
     */
    public List<FormFactor> getPreferredFormFactors() {
        List<FormFactor> forms = new ArrayList<FormFactor>();

        if (isMagneticSwipeEnabled) {
            forms.add(FormFactor.MagneticCardSwipe);
        }

        if (isChipEnabled) {
            forms.add(FormFactor.Chip);
        }

        if (isContactlessEnabled) {
            forms.add(FormFactor.EmvCertifiedContactless);
        }

        if (isSecureManualEnabled) {
            forms.add(FormFactor.SecureManualEntry);
        }

        if (isManualCardEnabled) {
            forms.add(FormFactor.ManualCardEntry);
        }

        if(forms.size() == 0) {
            forms.add(FormFactor.None);
        }

        return forms;
    }


    private boolean isMagneticSwipeEnabled = true;
    private boolean isChipEnabled = true;
    /**
     * These request codes tell the SumUp login result apart from the checkout result in
     * onActivityResult.
     */
    private final static int AUTHCODE_DIALOG_REQUEST_CODE_SUMUP = 1;
    private final static int AUTHCODE_DIALOG_REQUEST_CODE_SUMUPCHECKOUT = 2;
    /**
     * Opens SumUp login with the affiliate key. The result arrives in onActivityResult under
     * request code 1, and a successful login starts the checkout.
     */
    private void sumUpLogin() {
        if (!affiliateKey.equals("")) {
            SumUpAPI.openLoginActivity(this, SumUpLogin.builder(affiliateKey).build(), AUTHCODE_DIALOG_REQUEST_CODE_SUMUP);
        } else {
            Toast.makeText(this, "Affiliate key not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One builder shared across the payment paths. Each use sets its own title, icon and button
     * before showing.
     */
    AlertDialog.Builder alertDialog;

    /**
     * Shows a dialog that can only be dismissed and stops the SDK chain when the amount is zero.
     */
    private void showInvalidAmountAlertDialog() {
        Log.d("", "showInvalidAmountAlertDialog");
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.error_title);
        alertBuilder.setMessage(R.string.error_invalid_amount);
        alertBuilder.setCancelable(false);
        alertBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }
    private void sumUpCheckout() {
        // The charge is rawTotal formatted to two decimals in Locale.US, always in GBP. The
        // success screen is skipped, so control returns straight to onActivityResult under request
        // code 2.
        SumUpPayment payment = SumUpPayment.builder()

                .total(new BigDecimal(String.format(Locale.US, "%.2f", rawTotal)))
                .currency(SumUpPayment.Currency.GBP)
                .title("Taxi Ride")
                .skipSuccessScreen()
                .build();

        SumUpAPI.checkout(this, payment, AUTHCODE_DIALOG_REQUEST_CODE_SUMUPCHECKOUT);



    }
    /**
     * Requests a gateway access token and starts the merchant step with it. A GatewayTokenRequest
     * is serialized with Gson and posted as the multipart form field "request". The reply's
     * "access_token" becomes a live SdkCredential passed to initializeMerchant on the UI thread. A
     * network failure only cancels the call, and a reply without that key is printed as a
     * JSONException.
     */
    void run() throws IOException {
        if (spobj  ==null) {
            spobj = new SharedPreferencesObj(this);
        }
        GatewayTokenRequest tokenRequest =new GatewayTokenRequest();
        tokenRequest.Client_ID="info@taxi-operator.example";
        tokenRequest.Client_Secret ="CLIENT_SECRET";
        tokenRequest.ClientIdentifier="http://203.0.113.10/DispatchHub";
        // DriverInfo joins the driver id and the driver number with an underscore.
        tokenRequest.DriverInfo=CommonObjects.getDriverId()+"_"+CommonObjects.getDriverNo();

        tokenRequest.PaymentType="0";
        tokenRequest.RequestMode="1";
        Gson gson = new Gson();
        String jsonString =gson.toJson(tokenRequest);

        OkHttpClient  client = new OkHttpClient();

        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("request",jsonString)
                .build();
        Request request = new Request.Builder().url("https://gateway-api.example/paymentgateway/api/gateway/GetAccessToken?serverIP=203.0.113.1&paymentType=0&requestMode=0").post(requestBody).build();
        Call call=client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject object =new JSONObject(myResponse);
                            initializeMerchant(new SdkCredential(("live"),(object).getString(("access_token"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SumUp login success leads straight to checkout. Any other login result does nothing.
        if (requestCode == AUTHCODE_DIALOG_REQUEST_CODE_SUMUP) {
            // SumUp result codes: 1 = successful, 11 = already logged in
            if (resultCode == 1 || resultCode == 11) {

                sumUpCheckout();
            }
        }
        if (requestCode == AUTHCODE_DIALOG_REQUEST_CODE_SUMUPCHECKOUT) {
            // A checkout counts as successful only when result code 1 comes with a non-empty
            // "smp-tx-code" extra. The id is then recorded locally at once, and OK sends it to the
            // server through updateTransaction. Every other outcome shows a failure dialog.
            if (resultCode == 1) {
                android.app.AlertDialog.Builder  alertDialog = new android.app.AlertDialog.Builder(this);
                if(data != null) {
                    Bundle extra = data.getExtras();
                    if(extra != null && extra.getString("smp-tx-code") != null && !extra.getString("smp-tx-code").equals("")){
                        String transcationId=extra.getString("smp-tx-code");
                        DatabaseHandler db1=new DatabaseHandler(this);
                        db1.updateTransactionLater(mTableName, mColumnName, mJobId,transcationId,""+rawTotal);
                        alertDialog.setTitle("Payment successful!")
                                .setIcon(R.drawable.btn_check_buttonless_on)
                                .setMessage("Transaction id: " + transcationId)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        CommonObjects.hideProgress();
                                        updateTransaction payNow=new updateTransaction();
                                        payNow.execute(finalNetFares,FinalWaitFare,FinalParkFare,transcationId);
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false).create().show();

                    }
                    else
                    {
                        alertDialog.setTitle("Payment Failed!")
                                .setIcon(R.drawable.close)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                    }
                                })
                                .setCancelable(false).create().show();
                    }
                }
                else
                {
                    alertDialog.setTitle("Payment Failed!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            })
                            .setCancelable(false).create().show();
                }
            }
            else
            {
                android.app.AlertDialog.Builder  alertDialog = new android.app.AlertDialog.Builder(ConnectPaymentLater.this);
                alertDialog.setTitle("Payment Failed!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                        .setCancelable(false).create().show();
            }
        }
    }
    /**
     * Shows the token page in a WebView with JavaScript enabled and watches its redirects. A URL
     * with the app's OAuth redirect prefix that carries access_token, refresh_url and env becomes
     * SDK credentials. These are stored in LocalPreferences for the chosen environment and passed
     * to initializeMerchant. Any other URL loads normally.
     */
    private void startWebView(String url,final boolean isSandbox, final boolean isLive) {

        Log.d("SumUp", "startWebView url: " + url  + " isSandbox: " + isSandbox + " isLive: " + isLive);
        final WebView webView = (WebView)findViewById(R.id.id_webView);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("SumUp", "shouldOverrideURLLoading: url received");
                Uri parsedUri = Uri.parse(url);
                Set<String> queryParamNames = parsedUri.getQueryParameterNames();

                for (String name : queryParamNames) {
                    Log.d("SumUp", "shouldOverrideURLLoading: name: " + name);
                }

                if (url != null && url.startsWith("retailsdksampleapp://oauth?access_token=")) {
                    if (queryParamNames.contains("access_token") && queryParamNames.contains("refresh_url") && queryParamNames.contains("env")) {
                        String acccessToken = parsedUri.getQueryParameter("access_token");
                        String refreshUrl = parsedUri.getQueryParameter("refresh_url");
                        String env = parsedUri.getQueryParameter("env");
                        Log.d("SumUp", "shouldOverrideURLLoading: access_token received");
                        Log.d("SumUp", "shouldOverrideURLLoading: refresh_url received");
                        Log.d("SumUp", "shouldOverrideURLLoading: env: " + env);
                        SdkCredential credentials = new SdkCredential(env, acccessToken);
                        credentials.setTokenRefreshCredentials(refreshUrl);
                        if (isSandbox) {
                            LocalPreferences.storeSandboxMidTierCredentials(ConnectPaymentLater.this, acccessToken, refreshUrl, env);
                            initializeMerchant(credentials);
                        } else if (isLive) {
                            LocalPreferences.storeLiveMidTierCredentials(ConnectPaymentLater.this, acccessToken, refreshUrl, env);
                            initializeMerchant(credentials);
                        }

                        webView.setVisibility(View.GONE);
                        // Returning true stops the WebView from loading the redirect after the
                        // token has been taken from it.
                        return true;
                    }
                }
                return false;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Sends the paid job's final amounts and transaction id to the server through SignalRService.
     * The parameters are the net fare, waiting, parking and transaction id, in that order. "sent"
     * means only that the request went out; the server's answer arrives later in getpayLater.
     */
    public class updateTransaction extends AsyncTask<String, Void, String> {
        private String resp;
        private ProgressDialog mDialog;
        private final String IP = CommonObjects.getServerIp();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonObjects.showProgress(ConnectPaymentLater.this, "Please wait,Updating details on server");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JobAction jobObj = new JobAction();
                jobObj.JobId=mJobId;
                jobObj.DrvId = CommonObjects.getDriverId();
                jobObj.DStatus = "";
                jobObj.JStatus = "";
                // An empty or non-numeric amount throws here, which ends as a null result and a
                // retry dialog.
                jobObj.Fares = Float.parseFloat(params[0]);
                jobObj.Miles = 0.0f;
                jobObj.WaitingCharges = Float.parseFloat(params[1]);
                jobObj.WaitingTime = "";
                jobObj.IsMeter = "";
                jobObj.ParkingCharges = Float.parseFloat(params[2]);
                jobObj.DrvNo = CommonObjects.getDriverNo();
                jobObj.Latitude = 0.0;
                jobObj.Longitude = 0.0;
                jobObj.Dropoff = "";
                jobObj.TransId=params[3];
                // Kept so getpayLater can record this id once the server replies "true".
                TransactionID=params[3];
                Gson gson =new Gson();
                // The request is the "paylater=" prefix followed by the JobAction JSON. Fields
                // this request does not use are sent as zeros or empty strings.
                String request = "paylater=" + gson.toJson(jobObj);

                if (isNetworkAvailable()) {
                    // The request is sent only when a network is up, the service is bound and its
                    // hub reports Connected. Otherwise the result stays null.
                    if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                        mService.requestPayLater(request);
                        return "sent";
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonObjects.hideProgress();
            // A request that could not be sent asks to try again, as a failed reply does.
            if (result == null)
                getpayLater(null);
        }
    }
    /**
     * Binds to SignalRService with BIND_AUTO_CREATE so the service is created if it is not
     * running. mConnection receives the instance.
     */
    private void startAlarmWithSignalRStart() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, SignalRService.class);
        bindService(mIntent, mConnection, BIND_AUTO_CREATE);
    }
    private boolean mBound = false;

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to SignalRService; keep the service instance and listen for pay-later replies
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The service is also published on CommonObjects.signalRService. Registering this
            // activity as the pay-later listener routes the server's replies to getpayLater.
            mService = binder.getService();
            CommonObjects.signalRService = mService;
            mBound = true;
            mService.setOnPayLaterListner(ConnectPaymentLater.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // mService is not cleared here, so updateTransaction relies on gethubState to avoid
            // sending through a lost connection.
            mBound = false;
        }
    };
    /**
     * Reports whether an active network is connected. Any exception counts as no network.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        catch (Exception e)
        {

        }
        return false;
    }
    /**
     * Builds the PayNow array from the values collected by Done, so it must run after onClick has
     * filled them. Index 0 is a placeholder, 1 to 3 are the job and driver, and 4 to 7 and 16 to
     * 17 (card and holder details) are empty. 8 to 15 are tip, charges, surcharge percent and
     * amount, total, category, net fare and waiting, and 18 is parking. It also stores the total
     * on the current job, if there is one.
     */
    public void directPayment()
    {
        if(CommonObjects.objCurrentJob !=null){
            CommonObjects.objCurrentJob.setTotalCardfares(""+rawTotal);
        }
        String str[]=new String[]{" ",mJobId,CommonObjects.getDriverId(),CommonObjects.getDriverNo(),"","","","",Tip,Charges,SurPercent,SurAmount,""+rawTotal,Category,finalNetFares,FinalWaitFare,"","",FinalParkFare};

        PayNow payNow=new PayNow();
        payNow.execute(str);
    }
}
