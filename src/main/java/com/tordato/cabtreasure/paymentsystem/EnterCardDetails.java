/*
 * Collects card details for a taxi job payment, either typed in or scanned with card.io, and sends
 * them as a makepayment request through a bound SignalRService. The activity reads the fare
 * breakdown and card type from its launch Intent, binds the service, and limits field lengths by
 * card type. The Next button checks the fields, then starts PayNow, which passes the request to
 * the service. The result comes back asynchronously through getMakePayment, which records the
 * transaction in the local database on success. The AlertDialog.Builder field is shared: the
 * AsyncTasks' onPreExecute creates it and the result handlers show dialogs with it.
 */
package com.tordato.cabtreasure.paymentsystem;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.tordato.cabtreasure.CommonObjects;
import com.tordato.cabtreasure.DatabaseHandler;
import com.tordato.cabtreasure.JobModel;
import com.tordato.cabtreasure.JoschemeDetail;
import com.tordato.cabtreasure.NotificationDetail;
import com.tordato.cabtreasure.R;
import com.tordato.cabtreasure.SharedPreferencesObj;
import com.tordato.cabtreasure.SignalRService;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity and payment-result listener in one; mConnection registers this instance with the
 * service, so getMakePayment is called on it once the server answers.
 */
public class EnterCardDetails extends FragmentActivity implements View.OnClickListener, SignalRService.MakePaymentListner {
    MaterialEditText etCardNumber, etCvv;
    EditText etExpiry, date;
    Button Scanner;
    TextView currSymbol;
    String Cardno,scancvv,scandis,scanyear,ExpiryMonth,ExpiryYear,etCardNumberVal,etCvvVal,etExpiryVal;
    /**
     * Stays null until mConnection.onServiceConnected runs after the asynchronous bind, so any use
     * must check for null first.
     */
    private SignalRService mService;
    public static final String KEY_Booking_id = "bookingid";
    public static final String KEY_Driver_id = "DriverId";
    public static final String KEY_Driver_No = "DriverNo";
    public static final String KEY_tip = "Tip";
    public static final String KEY_Charges =  "Charges";
    public static final String KEY_Category = "Category";
    public static final String KEY_Sur_percent = "SurPercent";
    public static final String KEY_Sur_amount = "SurAmount";
    public static final String KEY_Total = "Total";
    public static final String KEY_finalNetFares = "finalNetFares";
    public static final String KEY_FinalWaitFare = "FinalWaitFare";
    public static final String KEY_FinalParkFare = "FinalParkFare";
    public static final String KEY_CardHolderName = "CardHolderName";
    public static final String KEY_CardHolerEmail = "CardHolderEmail";
    public static final String KEY_CardType = "CreditCardType";

    private SharedPreferences sp;
    JobModel jobmodel = null;
    String mJobId, mFares;
    String mColumnName, mTableName;
    String DriverId,DriverId1;
    String Tip,Charges,SurPercent,SurAmount,Total,FinalParkFare, FinalWaitFare,temp,CardType ;
    String finalNetFares,Category,booking_id,DriverNo,cardHolderName,cardHolderEmail,JobId;
    public static final String KEY_JOB_ID = "keyJobId";
    public static final String KEY_FARES = "keyFares";
    public static final String KEY_TABLE_NAME = "keyTableName";
    public static final String KEY_COLUMN_NAME = "keyColumnName";
    List<String> listmessang ;
    AlertDialog.Builder alertDialog;
    /**
     * Request code that onActivityResult matches to recognise the card.io scan result.
     */
    private int CARD_SCAN_REQUEST_CODE = 1;
    /**
     * Both year and cvv start true and nothing in this class changes them, so the scanner always
     * asks for expiry and CVV and onActivityResult always fills those fields.
     */
    private boolean Cardnumber = true;
    private boolean  year = true;
    private boolean cvv = true;
    /**
     * Card type codes as they arrive in the KEY_CardType extra; PayNow maps them to the server's
     * own codes before sending.
     */
    public static final String KEY_MasterCard = "0";
    public static final String KEY_Visa = "1";
    public static final String KEY_AmercanExp = "2";
    /**
     * Binds the service early so mService is likely ready by the time the user presses Next, then
     * reads every fare and card field from the Intent into fields that onClick later packs into
     * the payment array.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_card_details);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The bind completes asynchronously through mConnection; until then mService is null and
        // PayNow answers "Please try again!".
        startAlarmWithSignalRStart();

        // The job id, table name and column name are not sent to the server; getMakePayment uses
        // them to find the local row whose transaction id it updates.
        mJobId = getIntent().getStringExtra(KEY_JOB_ID);
        mFares = getIntent().getStringExtra(KEY_FARES);
        mTableName = getIntent().getStringExtra(KEY_TABLE_NAME);
        mColumnName = getIntent().getStringExtra(KEY_COLUMN_NAME);
        booking_id =getIntent().getStringExtra(KEY_Booking_id);
        DriverNo =getIntent().getStringExtra(KEY_Driver_No);
        DriverId1 = getIntent().getStringExtra(KEY_Driver_id);
        Tip = getIntent().getStringExtra(KEY_tip);
        Charges = getIntent().getStringExtra(KEY_Charges);
        SurPercent=getIntent().getStringExtra(KEY_Sur_percent);
        SurAmount =getIntent().getStringExtra(KEY_Sur_amount);
        Total =getIntent().getStringExtra(KEY_Total);
        Category =getIntent().getStringExtra(KEY_Category);
        finalNetFares=getIntent().getStringExtra(KEY_finalNetFares);
        FinalWaitFare=getIntent().getStringExtra(KEY_FinalWaitFare);
        FinalParkFare=getIntent().getStringExtra(KEY_FinalParkFare);
        cardHolderName =getIntent().getStringExtra(KEY_CardHolderName);
        cardHolderEmail =getIntent().getStringExtra(KEY_CardHolerEmail);
        CardType =getIntent().getStringExtra(KEY_CardType);
        // Total is shown exactly as received; it is not recomputed from the other fare parts.
        TextView updTotal=(TextView) findViewById(R.id.Tv_Total);
        updTotal.setText(Total);


        // The JobModel only holds job id and fare and is not read again in this class.
        jobmodel = new JobModel();
        jobmodel.setJob_Id(mJobId);
        jobmodel.setFare(mFares);

        currSymbol = (TextView) findViewById(R.id.currSymbol);
        // The currency symbol comes from saved preferences, with the literal given here as the
        // fallback when none is stored.
        currSymbol.setText(sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));

        new StringBuilder();
        etCardNumber = (MaterialEditText) findViewById(R.id.etCardNumber);
        etCardNumber.addTextChangedListener(new GenericTextWatcher(etCardNumber));

        etExpiry = (EditText) findViewById(R.id.etExpiry);
        etExpiry.addTextChangedListener(new GenericTextWatcher(etExpiry));

        date = (EditText) findViewById(R.id.etExpiry);

        etCvv = (MaterialEditText) findViewById(R.id.etCvv);

        // The KEY_CardType extra must be present because it is dereferenced here; code "2" allows
        // 15 card digits and a 4-digit CVV, any other code allows 16 and 3.
        if (CardType.equals(KEY_AmercanExp)){
            etCardNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            etCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            etCardNumber.setMaxCharacters(15);
            etCvv.setMaxCharacters(4);
        }else {
            etCardNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            etCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            etCvv.setMaxCharacters(3);
            etCardNumber.setMaxCharacters(16);
        }

        findViewById(R.id.butnCancel).setOnClickListener(this);
        findViewById(R.id.butnNext).setOnClickListener(this);
        Scanner = (Button) findViewById(R.id.btnscanner);
        // Starts card.io with manual entry turned off and postal code not asked for; the result
        // arrives in onActivityResult under CARD_SCAN_REQUEST_CODE.
        Scanner.setOnClickListener(new View.OnClickListener() {
        @Override
                      public void onClick(View v) {
            Intent intent = new Intent(EnterCardDetails.this, CardIOActivity.class);
            intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
            intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, year);
            intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, cvv);
            intent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO,true);
            startActivityForResult(intent, CARD_SCAN_REQUEST_CODE);
         }
         });

    }


    /**
     * Expiry mask watcher that shows the expiry as MM/YY and fills the missing positions with the
     * letters of "MMYY"; onClick rejects an expiry that still holds an M or a Y.
     */
    TextWatcher ccD = new TextWatcher() {
        private String current = "";
        private String mmyy = "MMYY";
        private Calendar cal = Calendar.getInstance();

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(current)) {
                // Only digits and dots are kept, both from the new text and from the last
                // formatted text, so the slash and placeholder letters drop out before comparing.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");

                int cl = clean.length();
                // The cursor goes to the end of the typed digits; if the digits did not change (a
                // slash or placeholder was deleted), it is pulled back one so deletion can go on.
                int sel = cl;
                //Fix for pressing delete next to a forward slash
                if (clean.equals(cleanC)) sel--;

                // With fewer than four digits the rest is padded from the mask, e.g. "1" becomes
                // "1MYY" and is then shown as "1M/YY".
                if (clean.length() < 4){
                    clean = clean + mmyy.substring(clean.length());
                }else{
                    //This part makes sure that when we finish entering numbers
                    //the date is correct, fixing it otherwise
                    int mon  = Integer.parseInt(clean.substring(0,2));
                    // With four digits the month is capped at 12 and both parts are zero-padded,
                    // e.g. "1325" becomes "1225" and is shown as "12/25".
                    int year = Integer.parseInt(clean.substring(2,4));

                    if(mon > 12) mon = 12;
                    cal.set(Calendar.MONTH, mon-1);
                    cal.set(Calendar.YEAR, year);
                    // The Calendar is set here but the formatted text is built only from mon and
                    // year.
                    clean = String.format("%02d%02d", mon, year);
                }

                clean = String.format("%s/%s", clean.substring(0, 2),
                        clean.substring(2, 4));

                // If sel went negative (one was taken from zero), the cursor goes just after the
                // month instead.
                sel = sel < 0 ? 2 : sel;
                current = clean;
                date.setText(current);
                date.setSelection(sel < current.length() ? sel : current.length());
                // Focus jumps to the CVV only when the previous cleaned text already had more than
                // four characters.
                if(cleanC.length()>4){
                    etExpiry.clearFocus();
                    etCvv.requestFocus();
                    etCvv.setCursorVisible(true);
                }
            }
        }

        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    };
    /**
     * Watcher attached to both the card number and expiry fields; it branches on the view id and
     * runs after each edit, including edits it makes itself through setText.
     */
    private class GenericTextWatcher implements TextWatcher {
        private String lastString = "";
        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Calls to setText in this method fire the watcher again, so each branch must leave text
         * that does not trigger the same change a second time.
         */
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            int id = view.getId();

            switch (id) {
                case R.id.etCardNumber:
                    // Focus moves to expiry only once more than 15 characters are present, so a
                    // 15-digit number stays in this field until the user moves on.
                    if (etCardNumber.length() > 15) {
                        etCardNumber.clearFocus();
                        etExpiry.requestFocus();
                        etExpiry.setCursorVisible(true);
                    }
                    break;
                case R.id.etExpiry:
                    // temp keeps the first expiry text seen and is later overwritten with the
                    // month plus slash.
                    if(temp== null)
                        temp = etExpiry.getText().toString();

                    // three digits without a slash: insert the slash after the month
                    if (editable.toString().length() == 3 && !editable.toString().contains("/")) {
                        // Three characters typed without a slash are rewritten as two digits,
                        // slash, one digit, e.g. "123" becomes "12/3"; the first branch handles a
                        // split result that starts with an empty element, the second handles one
                        // element per character.
                        String expiryDigits[] = editable.toString().trim().split("");
                        if (expiryDigits[0].equals("") && expiryDigits.length == 4) {
                            etExpiry.setText(expiryDigits[1] + expiryDigits[2] + "/" + expiryDigits[3]);
                        } else {
                            etExpiry.setText(expiryDigits[0] + expiryDigits[1] + "/" + expiryDigits[2]);
                        }
                        etExpiry.setSelection(etExpiry.getText().length());
                    }

                    // Two characters mean a full month was just typed, or a deletion went back
                    // past the slash.
                    if (etExpiry.length()==2) {
                        // If the previous text was "MM/", the user deleted the slash, so the slash
                        // is not added back; returning here also skips updating lastString.
                        if(lastString.length() == 3 && lastString.endsWith("/")){
                            return;
                        }
                        // A month above 12 shows a dialog that cannot be dismissed without OK, and
                        // OK clears the field; e.g. "13" is rejected and "09" becomes "09/".
                        if(Integer.parseInt(etExpiry.getText().toString())>12) {
                            alertDialog = new AlertDialog.Builder(EnterCardDetails.this);
                            alertDialog.setTitle("Error!")
                                    .setIcon(R.drawable.close)
                                    .setMessage("Invalid Month")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            etExpiry.setText("");
                                            etExpiry.setSelection(etExpiry.getText().length());
                                        }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                        }else {
                            // Appending the slash fires the watcher again with three characters
                            // that contain a slash, so neither of the first two branches runs a
                            // second time.
                            temp = etExpiry.getText().toString() + "/";
                            etExpiry.setText(temp);
                            etExpiry.setSelection(etExpiry.getText().length());
                        }
                    } else if(etExpiry.length()==5) {
                        // Five characters mean a full MM/YY entry; only the year part is checked,
                        // against the current year written as two digits.
                        String date = null;
                        int year = 0;
                        SimpleDateFormat df = new SimpleDateFormat("yy");
                         date = df.format(Calendar.getInstance().getTime());
                        System.out.println(date);
                         year =Integer.parseInt(date);
                        String splitdate[] = etExpiry.getText().toString().split("/");
                        // A year below the current two-digit year shows an error, and OK resets
                        // the field to the month plus slash so only the year has to be typed
                        // again.
                        if(Integer.parseInt(splitdate[1])<year){
                            alertDialog = new AlertDialog.Builder(EnterCardDetails.this);
                            alertDialog.setTitle("Error!")
                                    .setIcon(R.drawable.close)
                                    .setMessage("Invalid year")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            etExpiry.setText(splitdate[0]+"/");
                                            etExpiry.setSelection(etExpiry.getText().length());
                                        }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                        }
                        else {
                            // A valid expiry moves input to the CVV field.
                            etExpiry.clearFocus();
                            etCvv.requestFocus();
                            etCvv.setCursorVisible(true);
                        }
                    }
                    break;
            }
            // lastString keeps the expiry text for the next call, even when the card number field
            // fired the watcher, because the month branch reads it to detect a deleted slash.
            lastString = etExpiry.getText().toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
    /**
     * Passes the payment request to the SignalR service and does not wait for the result; a
     * non-null return value is only a local status that is shown as a toast.
     */
    public class PayNow extends AsyncTask<String[], Void, String> {

        private ProgressDialog mDialog;
        private final String IP = CommonObjects.getServerIp();
        private String resp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonObjects.showProgress(EnterCardDetails.this, "Connecting Server...");
            // The builder made here is the one getMakePayment later fills, so a payment result
            // relies on this method having run first.
            alertDialog = new AlertDialog.Builder(EnterCardDetails.this);
        }

        @Override
        protected String doInBackground(String[]... params) {
            // The default failure text is what gets returned if anything in the try block throws
            // before response is reassigned.
            String response = "failed:Payment failed. Please try again later or check your internet connection!";
            String CardType = EnterCardDetails.this.CardType;
            try {
                // Maps the local card codes to the request codes: "2" becomes "4", "1" stays "1",
                // "0" becomes "2"; any other value is sent unchanged.
                if (CardType.equals(KEY_AmercanExp)){
                    CardType ="4";
                }else {
                    if (CardType.equals(KEY_Visa)){
                        CardType ="1";
                    }else{
                        if (CardType.equals(KEY_MasterCard))
                            CardType ="2";
                    }
                }
                // Builds the request from the array built in onClick, using indexes 1 to 18; index
                // 0 holds a placeholder and is not sent, and field values are put in as they are,
                // between quotes.
                String request = "request makepayment={BookingId:\"" + params[0][1] + "\"," +
                        "DriverId:\"" + params[0][2] + "\"," +
                        "DriverNo:\"" + params[0][3] + "\"," +
                        "CardNumber:\"" + params[0][4] + "\"," +
                        "ExpiryMonth:\"" + params[0][5] + "\"," +
                        "ExpiryYear:\"" + params[0][6] + "\"," +
                        "CV2:\"" + params[0][7] + "\"," +
                        "Tip:\"" + params[0][8] + "\"," +
                        "Charges:\"" + params[0][9] + "\"," +
                        "SurPercent:\"" + params[0][10] + "\"," +
                        "SurAmount:\"" + params[0][11] + "\"," +
                        "Total:\"" + params[0][12] + "\"," +
                        "Category:\"" + params[0][13] + "\"," +
                        "NetFares:\"" + params[0][14] + "\"," +
                        "Waiting:\"" + params[0][15] + "\"," +
                        "Name:\"" + params[0][16] + "\"," +
                        "Email:\"" + params[0][17] + "\"," +
                        "CardType:\"" + CardType + "\"," +
                        "Parking:\"" + params[0][18] + "\"}";
                // Connectivity is checked first, then whether the service is bound, then whether
                // its hub is connected; each failure returns its own message instead of sending.
                if (isNetworkAvailable()) {
                    if (mService != null) {
                        if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                            mService.requestMakePayment(request,false);
                            // Null means the request was sent, so onPostExecute leaves the
                            // progress indicator up until getMakePayment hides it.
                            response = null;
                        } else {
                            response = "Please wait connecting to server!";
                        }
                    } else {
                        // The service was not bound yet, so the bind is tried again and the user
                        // is asked to press Next again.
                        startAlarmWithSignalRStart();
                        response = "Please try again!";
                    }
                } else
                    response = "Please check your internet connection and try again!";
            }catch (Exception e){

            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only local status messages reach this point; for a sent request the progress stays
            // visible on purpose.
            if (s!= null && !s.isEmpty()) {
                CommonObjects.hideProgress();
                Toast.makeText(EnterCardDetails.this, "" + s, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Cancel asks for confirmation before finishing; Next validates the fields and starts PayNow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butnCancel:
                new AlertDialog.Builder(EnterCardDetails.this)
                        .setMessage("Are you sure you want to cancel the transaction ?")
                        .setTitle("Please Confirm")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }).setNegativeButton("No", null)
                        .show();
                break;
            case R.id.butnNext:
                // After a scan the field shows the masked number in scandis; if the field still
                // holds exactly that, the full scanned number in Cardno is sent instead, while any
                // edit means the typed text is used.
                if (Cardno!=null) {
                    etCardNumberVal = etCardNumber.getText().toString().trim();
                    if (etCardNumberVal.equals(scandis)) {
                        etCardNumberVal = Cardno;
                    } else {
                        etCardNumberVal = etCardNumber.getText().toString().trim();
                    }
                }else {
                    etCardNumberVal = etCardNumber.getText().toString().trim();
                }
                // Checks run in order and only the first failing one is reported: empty or short
                // card number (under 15), empty or short expiry, expiry still holding a mask
                // letter, then empty or short CVV (under 3).
                etExpiryVal = etExpiry.getText().toString();
                etCvvVal = etCvv.getText().toString();
                if (etCardNumberVal.length() == 0) {
                    etCardNumber.setError("Please fill card number field!");
                    Toast.makeText(this, "Please fill card number field!", Toast.LENGTH_SHORT).show();
                } else if (etCardNumberVal.length() > 0 && etCardNumberVal.length() < 15) {
                    etCardNumber.setError("Invalid card number!");
                    Toast.makeText(this, "Invalid card number!", Toast.LENGTH_SHORT).show();
                } else if (etExpiryVal.length() == 0) {
                    etExpiry.setError("Please fill Card Expiry field!");
                    Toast.makeText(this, "Please fill Card Expiry field!", Toast.LENGTH_SHORT).show();
                } else if ((etExpiryVal.length() > 0 && etExpiryVal.length() < 5)||(etExpiryVal.toLowerCase().contains("m")
                        || etExpiryVal.toLowerCase().contains("y"))) {
                    etExpiry.setError("Invalid card expiry!");
                    Toast.makeText(this, "Invalid card expiry!", Toast.LENGTH_SHORT).show();
                } else if (etCvvVal.length() == 0) {
                    etCvv.setError("Please fill card CVV code field!");
                    Toast.makeText(this, "Please fill card CVV code field!", Toast.LENGTH_SHORT).show();
                } else if ((etCvvVal.length() > 0 && etCvvVal.length() < 3)) {
                    etCvv.setError("Invalid card CVV code!");
                    Toast.makeText(this, "Invalid card CVV code!", Toast.LENGTH_SHORT).show();
                } else {
                    // The expiry is split on its slash into month and year, e.g. "08/27" gives
                    // "08" and "27"; without a slash these fields keep their earlier values.
                    if (etExpiryVal.contains("/")) {
                        String exp[] = etExpiryVal.split("/");
                        ExpiryMonth = exp[0];
                        ExpiryYear = exp[1];

                    }
                        // Index 0 is a placeholder so the indexes match the ones PayNow reads; the
                        // order here must stay in step with the request fields there.
                        String pay[] = {" ", booking_id, DriverId1, DriverNo, etCardNumberVal, ExpiryMonth,
                                ExpiryYear, etCvvVal, Tip, Charges, SurPercent, SurAmount, Total, Category, finalNetFares, FinalWaitFare, cardHolderName, cardHolderEmail, FinalParkFare};
                        new PayNow().execute(pay);
            }
                break;
        }
    }

    /**
     * Called by the service with the server's answer to the makepayment request; hides the
     * progress left up by PayNow and shows success or failure in the builder PayNow made.
     */
    @Override
    public void getMakePayment(String response) {

        CommonObjects.hideProgress();
        String message = "";
        String transactionId= "";
        boolean HasError= false;
        // A null or empty answer is treated as a connection problem and gets a generic dialog.
        if (response!=null && !response.isEmpty()){
            try
            {
                  // The JSON reply must hold HasError, Message and Transaction_Id; if any is
                  // missing or the text is not JSON, the colon-separated parsing below is used.
                  JSONObject jsonObj = new JSONObject(response);
                 HasError= jsonObj.getBoolean("HasError");
                 message = jsonObj.getString("Message");
                 transactionId = jsonObj.getString("Transaction_Id");
            }
            catch(JSONException e)
            {
                // Fallback format is "status:text", e.g. "success:ABC" gives transaction id "ABC",
                // while "failed:Card declined" shows "Card declined" and a bare "failed" shows
                // "Invalid Card details".
                String mes[] =response.split(":");
                if (mes[0].equals("success")){
                    transactionId=mes[1];
                    HasError=false;

                }else{
                    if (mes.length <= 1) {
                        message = "Invalid Card details";
                    } else {
                        message = mes[1];
                    }
                    HasError=true;
                }
            }

            // On success, the paid flag is set and the local row is updated before the dialog is
            // shown, so the record is kept even if the dialog is never confirmed.
            if (HasError!=true) {

                NotificationDetail.isPaid=true;
                new DatabaseHandler(EnterCardDetails.this).updateTransaction(mTableName, mColumnName, mJobId, transactionId);
                alertDialog.setTitle("Payment successful!")
                        .setIcon(R.drawable.btn_check_buttonless_on)
                        .setMessage("Transaction id: " + transactionId)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK also closes the job detail screen if it is still open,
                                // ignoring any error, then saves "ispaid" and closes this screen.
                                if (JoschemeDetail.instance != null)
                                    try {
                                        JoschemeDetail.instance.finish();
                                    } catch (Exception e) {
                                    }
                                PreferenceManager.getDefaultSharedPreferences(EnterCardDetails.this).edit().putBoolean("ispaid",true).commit();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }else {
                alertDialog.setTitle("Payment Failed!")
                        .setIcon(R.drawable.close)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        }else{
            // The error dialogs only close themselves; the user stays on the form and can press
            // Next again.
            alertDialog.setTitle("Error!")
                    .setIcon(R.drawable.close)
                    .setMessage("Please check your internet connection")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        }
    }

    /**
     * Fetches a payment summary over a plain TCP socket and, if the reply is JSON, opens
     * ConnectPaymentSystem with the card fields and display flags from it.
     */
    public class GetFares extends AsyncTask<String[], Void, String> {

        private ProgressDialog mDialog;
        private final String IP = CommonObjects.getServerIp();
        private String resp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonObjects.showProgress(EnterCardDetails.this, "Connecting Server...");
            alertDialog = new AlertDialog.Builder(EnterCardDetails.this);
        }

        /**
         * Sends one request line and reads one reply line; any exception gives a "failed:" message
         * in the same colon format that onPostExecute parses.
         */
        @Override
        protected String doInBackground(String[]... params) {
            String response;
            Socket socket = new Socket();
            try {
                // Connecting may take up to 10 seconds, and each read then waits at most 5 seconds
                // before throwing.
                socket.connect(new InetSocketAddress(IP, CommonObjects.REDIRECTED_SERVERPORT), 10000);
                socket.setSoTimeout(5000);
                // The request has the form "request paymentsummary=<param 1>=<param 2>", taken
                // from indexes 1 and 2 of the first array.
                String request = "request paymentsummary=" + params[0][1] + "=" + params[0][2];
                DataOutputStream clientOutput = new DataOutputStream(socket.getOutputStream());
                clientOutput.write(request.getBytes());
                BufferedReader serverInput = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                response = serverInput.readLine();
                if ((response != null || !response.equals("")) && response.contains(":")) {
                    String[] sp = response.split(":");
                }

                clientOutput.close();
                socket.close();

            } catch (Exception e) {
                response = "failed:Please try again later or check your internet connection!";
            } finally {
                try {
                    // The socket is closed again in finally so it is released on the exception
                    // path too; a second close is ignored.
                    socket.close();
                } catch (Exception ignored) {
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            CommonObjects.hideProgress();
            if (s != null && !s.isEmpty()) {
                // A reply starting with "{" is taken as the summary; any other reply containing a
                // colon shows the text after the first colon in an error dialog.
                if (s.startsWith("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Card fields are sent as currently shown, so after a scan the card number
                        // is the masked text rather than the full scanned number; this screen is
                        // finished after the next one starts.
                        startActivity(new Intent(EnterCardDetails.this, ConnectPaymentSystem.class).putExtra("keyCardNumber", etCardNumber.getText().toString())
                                .putExtra("keyCardExpiry", etExpiry.getText().toString())
                                .putExtra("keyCardCvv", etCvv.getText().toString())
                                .putExtra("keyTableName", mTableName)
                                .putExtra("keyColumnName", mColumnName)
                                .putExtra("keyShowFares", jsonObject.optString("ShowFares"))
                                .putExtra("keyShowSurcharge", jsonObject.optString("ShowSurcharge"))
                                .putExtra("keyShowTip", jsonObject.optString("ShowTip"))
                                .putExtra("keyShowTotal", jsonObject.optString("ShowTotal"))
                                .putExtra("keyJobId", mJobId)
                                .putExtra("keyFares", jsonObject.optString("Fares"))
                                .putExtra("keySurchargeRate", jsonObject.optString("Surcharge"))
                                .putExtra("EditFares", jsonObject.optString(JobModel.JSON_Edit_FARES))
                                .putExtra("ShowParking", jsonObject.optString(JobModel.JSON_SHOW_PARKING))
                                .putExtra("ShowWaiting", jsonObject.optString(JobModel.JSON_SHOW_WAITING))
                                .putExtra("EditParking", jsonObject.optString(JobModel.JSON_Edit_PARKING))
                                .putExtra("EditWaiting", jsonObject.optString(JobModel.JSON_Edit_WAITING))
                                .putExtra("Parking", jsonObject.optString(JobModel.JSON_parkingFares))
                                .putExtra("Waiting", jsonObject.optString(JobModel.JSON_WAITINGFares)));
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (s.contains(":")) {
                        String[] sp = s.split(":");
                        alertDialog.setTitle("Error!")
                                .setIcon(R.drawable.close)
                                .setMessage(sp[1])
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setCancelable(false)
                                .create().show();
                    }
                }
            }
        }
    }
    /**
     * Receives the card.io result and fills the form with it; setting the expiry text runs
     * GenericTextWatcher, which checks the year again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String expiry = new String();
        String cvvText = new String();
        String url = new String();
        String cardtype = new String();

        if (requestCode == CARD_SCAN_REQUEST_CODE) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                Log.v("TAG URL Data ", String.valueOf(scanResult));
                if (year) {
                    // Expiry is built as two-digit month, slash, four-digit year, e.g. month 8 and
                    // year 2027 give "08/2027".
                    String expiryDate = expiry + String.format("%02d", scanResult.expiryMonth) + "/" + scanResult.expiryYear;
                    Log.v("TAG URL Data ", String.valueOf(year));
                    Log.v("TAG URL Data ", String.valueOf(expiryDate));
                    scanyear = expiryDate;
                    Log.v("TAG URL Data ", String.valueOf(scanyear));
                    // Every "20" in the text is removed, so "08/2027" becomes "08/27" to fit the
                    // MM/YY field.
                    scanyear = scanyear.replace("20","");
                    etExpiry.setText(scanyear);

                }
                if (cvv) {
                    scancvv = cvvText + scanResult.cvv;
                    etCvv.setText(scancvv);
                }
                // The masked number without spaces is shown in the field and kept in scandis, so
                // onClick can tell whether the user changed it.
                url = (url + scanResult.getRedactedCardNumber().trim()).trim();
                // remove the spaces of the redacted number
                scandis = url.replace(" ","");
                Log.v("TAG URL Data ", String.valueOf(scandis));
                etCardNumber.setText(scandis);
                // The full number without spaces is kept only in Cardno and never shown; onClick
                // swaps it in when the field is unchanged.
                cardtype = (cardtype + scanResult.getFormattedCardNumber()).trim();
                // remove the spaces of the full card number
                Cardno = cardtype.replace(" ","");
            }
        }
    }
    /**
     * Binds, and with BIND_AUTO_CREATE creates if needed, the SignalR service; it is called from
     * onCreate and again from PayNow when mService is still null.
     */
    private void startAlarmWithSignalRStart() {
        //signalr service start
        Intent intent = new Intent();
        intent.setClass(this, SignalRService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }
    /**
     * Set on connect and cleared on disconnect; mService itself is not cleared on disconnect.
     */
    private boolean mBound = false;
    //signalr service connection
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The binder gives direct access to the service object; it is also stored in
            // CommonObjects for other screens.
            mService = binder.getService();
            CommonObjects.signalRService = mService;
            mBound = true;
            // Registering this activity here is what routes makepayment results to getMakePayment.
            mService.setOnMakePaymentListener(EnterCardDetails.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Returns false if there is no active network, it is not connected, or the lookup throws.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * The back key does nothing, so the screen only closes through the Cancel confirmation or the
     * OK of a successful payment.
     */
    @Override
    public void onBackPressed() {

    }
}
