/*
 * Collects a cardholder's name and email, validates them, then asks for a card type in a picker
 * and forwards every payment value received in its launching intent, plus the name, email and
 * chosen card-type index, to EnterCardDetails before closing. A scan button opens the card.io
 * scanner, and onActivityResult copies the scanned expiry, CVV, redacted number and full number
 * into fields. Two inner AsyncTasks talk to the server over a raw socket, sending one text request
 * and reading one reply line: PayNow submits a payment and records the transaction id, and
 * GetFares fetches a JSON payment summary and opens ConnectPaymentSystem. Both tasks create the
 * shared alertDialog builder in onPreExecute, and onPostExecute relies on it.
 */
package com.tordato.cabtreasure.paymentsystem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bigkoo.pickerview.MyOptionsPickerView;
import com.tordato.cabtreasure.CommonObjects;
import com.tordato.cabtreasure.DatabaseHandler;
import com.tordato.cabtreasure.JobModel;
import com.tordato.cabtreasure.JoschemeDetail;
import com.tordato.cabtreasure.NotificationDetail;
import com.tordato.cabtreasure.R;
import com.tordato.cabtreasure.SharedPreferencesObj;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EnterCardHolderDetails extends FragmentActivity implements View.OnClickListener {

    /**
     * Bound in onCreate and read when Next is tapped, both for validation and for the values
     * forwarded to EnterCardDetails.
     */
    EditText etCardHolder, etCardHolderEmail;
    private SharedPreferences sp;

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    /**
     * Written only by onActivityResult after a successful scan; each keeps its previous value when
     * a scan returns no result.
     */
    String scandis, scanyear, scancvv, Cardno, temp;
    /**
     * Request code 1 lets onActivityResult recognise the scanner's result among other activity
     * results.
     */
    private int CARD_SCAN_REQUEST_CODE = 1;
    Button Scanner;
    private boolean Cardnumber = true;
    /**
     * year and cvv are read in two places: as the scanner's require-expiry and require-CVV
     * options, and as gates on copying those values in onActivityResult. Both are true here, so
     * the scanner asks for both and both are copied.
     */
    private boolean year = true;
    private boolean cvv = true;

    // Formats expiry date input as MM/YY
    TextWatcher ccD = new TextWatcher() {
        // Holds the last MM/YY string produced, so a change whose text equals it is recognised and
        // skipped.
        private String current = "";
        // Template whose trailing letters fill the positions of digits not yet typed.
        private String mmyy = "MMYY";
        private Calendar cal = Calendar.getInstance();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(current)) {
                // Keeps only digits and dots, so a slash typed or produced earlier is dropped
                // before the digits are counted.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");
                int cl = clean.length();
                if (clean.equals(cleanC)) {
                    int sel = cl - 1;
                }
                String formatted;
                // Fewer than four digits get placeholder letters, e.g. "05" becomes "05" + "YY" =
                // "05YY", giving current "05/YY".
                if (clean.length() < 4) {
                    formatted = clean + mmyy.substring(clean.length());
                } else {
                    // Only the first four digits are used; with "1327" mon is 13 and yy is 27.
                    int mon = Integer.parseInt(clean.substring(0, 2));
                    int yy = Integer.parseInt(clean.substring(2, 4));
                    // Months above 12 are clamped, so "1327" becomes "1227" and current becomes
                    // "12/27".
                    if (mon > 12) {
                        mon = 12;
                    }
                    cal.set(Calendar.MONTH, mon - 1);
                    cal.set(Calendar.YEAR, yy);
                    formatted = String.format("%02d%02d", mon, yy);
                }
                // Splits the four characters into the MM/YY display form.
                current = String.format("%s/%s", formatted.substring(0, 2), formatted.substring(2, 4));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Extra keys used both to read this activity's intent and to forward values to the next
     * activity.
     */
    public static final String KEY_JOB_ID = "keyJobId";
    public static final String KEY_FARES = "keyFares";
    public static final String KEY_TABLE_NAME = "keyTableName";
    public static final String KEY_COLUMN_NAME = "keyColumnName";
    String mTableName;
    String JobId;
    String mColumnName;
    String mJobId;
    String mFares;
    TextView currSymbol;
    /**
     * Built in onCreate from the job id and fare extras.
     */
    JobModel jobmodel = null;
    /**
     * Replaced with a new builder in each task's onPreExecute, so each task's dialog starts with
     * no leftover title, icon or buttons.
     */
    AlertDialog.Builder alertDialog;
    String booking_id;
    String DriverId, DriverId1;
    String Tip;
    String Charges;
    String SurPercent;
    String SurAmount;
    String Total;
    String Category;
    String DriverNo;
    String etExpiryVal;
    String ExpiryMonth, ExpiryYear;
    String etCardNumberVal;
    String etCvvVal;
    String finalNetFares;
    /**
     * These key strings equal the literals onCreate reads, so each value is forwarded under the
     * same name it arrived with.
     */
    public static final String KEY_Booking_id = "bookingid";
    public static final String KEY_Driver_id = "DriverId";
    public static final String KEY_tip = "Tip";
    public static final String KEY_Charges = "Charges";
    public static final String KEY_Sur_percent = "SurPercent";
    public static final String KEY_Sur_amount = "SurAmount";
    public static final String KEY_Total = "Total";
    public static final String KEY_Category = "Category";
    public static final String KEY_Driver_No = "DriverNo";
    public static final String KEY_finalNetFares = "finalNetFares";
    public static final String KEY_FinalWaitFare = "FinalWaitFare";
    public static final String KEY_FinalParkFare = "FinalParkFare";
    String FinalWaitFare;
    String FinalParkFare;
    List<String> listmessang;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_enter_cardholder_details);
        this.sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Any extra missing from the intent comes back as null and is forwarded as null when Next
        // is used.
        mJobId = getIntent().getStringExtra(KEY_JOB_ID);
        mFares = getIntent().getStringExtra(KEY_FARES);
        mTableName = getIntent().getStringExtra(KEY_TABLE_NAME);
        mColumnName = getIntent().getStringExtra(KEY_COLUMN_NAME);
        booking_id = getIntent().getStringExtra("bookingid");
        DriverNo = getIntent().getStringExtra("DriverNo");
        DriverId1 = getIntent().getStringExtra("DriverId");
        Tip = getIntent().getStringExtra("Tip");
        Charges = getIntent().getStringExtra("Charges");
        SurPercent = getIntent().getStringExtra("SurPercent");
        SurAmount = getIntent().getStringExtra("SurAmount");
        Total = getIntent().getStringExtra("Total");
        Category = getIntent().getStringExtra("Category");
        finalNetFares = getIntent().getStringExtra("finalNetFares");
        FinalWaitFare = getIntent().getStringExtra("FinalWaitFare");
        FinalParkFare = getIntent().getStringExtra("FinalParkFare");

        // Shows the Total extra exactly as received, with no formatting.
        TextView Tvtotal = (TextView) findViewById(R.id.Tv_Total);
        Tvtotal.setText(Total);

        jobmodel = new JobModel();
        jobmodel.setJob_Id(mJobId);
        jobmodel.setFare(mFares);
        currSymbol = (TextView) findViewById(R.id.currSymbol);
        // The currency symbol comes from preferences, defaulting to the pound sign when none is
        // stored.
        currSymbol.setText(this.sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));
        StringBuilder sbLogin = new StringBuilder();
        etCardHolder = (EditText) findViewById(R.id.etCardHolder);
        etCardHolderEmail = (EditText) findViewById(R.id.etCardHolderEmail);

        // Cancel and Next are handled by this activity's onClick switch; the scan button has its
        // own listener below.
        findViewById(R.id.butnCancel).setOnClickListener(this);
        findViewById(R.id.butnNext).setOnClickListener(this);

        Scanner = (Button) findViewById(R.id.btnscanner);
        Scanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Configures the scanner: no postal code, and manual entry suppressed so the card
                // must be read by camera.
                final Intent scanIntent = new Intent(EnterCardHolderDetails.this, CardIOActivity.class);

                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

                // Expiry and CVV prompts follow the year and cvv flags, which also decide whether
                // onActivityResult keeps those values.
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, year);

                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, cvv);

                // KEEP APPLICATION LOGO
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);

                // The scan result comes back through onActivityResult with CARD_SCAN_REQUEST_CODE.
                startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.butnCancel:
                finish();
                break;
            case R.id.butnNext:

                // A new picker is built on every Next tap, before validation runs; it is shown
                // only when all checks below pass.
                final MyOptionsPickerView picker = new MyOptionsPickerView<>(EnterCardHolderDetails.this);

                final ArrayList<String> optionsItems = new ArrayList<>();


                // List order defines the index sent on: 0 for Master Card, 1 for Visa, 2 for
                // American Express.
                optionsItems.add("Master Card");
                optionsItems.add("Visa");
                optionsItems.add("American Express");
                picker.setPicker(optionsItems);
                picker.setTitle("Card Type");

                picker.setCyclic(false);
                // Preselects the first entry, so confirming without scrolling picks index 0.
                picker.setSelectOptions(0);
                picker.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {


                        // Passes through every received payment value plus the typed name and
                        // email and the card-type index as a string; choosing Visa sends "1".
                        startActivity(new Intent(EnterCardHolderDetails.this, EnterCardDetails.class)
                                .putExtra(KEY_JOB_ID,
                                        mJobId)
                                .putExtra(
                                        KEY_TABLE_NAME,
                                        mTableName)
                                .putExtra(
                                        KEY_COLUMN_NAME,
                                        mColumnName)
                                .putExtra(KEY_FARES, mFares)
                                .putExtra(KEY_Booking_id, booking_id)
                                .putExtra(KEY_Driver_id, DriverId1)
                                .putExtra(KEY_Driver_No, DriverNo)
                                .putExtra(KEY_tip, Tip)
                                .putExtra(KEY_Charges, Charges)
                                .putExtra(KEY_Sur_percent, SurPercent)
                                .putExtra(KEY_Sur_amount, SurAmount)
                                .putExtra(KEY_Total, Total)
                                .putExtra(KEY_Category, Category)
                                .putExtra(KEY_finalNetFares, finalNetFares)
                                .putExtra(KEY_FinalWaitFare, FinalWaitFare)
                                .putExtra(KEY_FinalParkFare, FinalParkFare)
                                .putExtra("CardHolderName", etCardHolder.getText().toString())
                                .putExtra("CardHolderEmail", etCardHolderEmail.getText().toString())
                                .putExtra("CreditCardType", String.valueOf(options1)));


                        // Closes this screen so going back from the card details screen does not
                        // return here.
                        finish();
                    }
                });
                // Validation runs in a fixed order: blank name first, then blank email, then email
                // format. Only the first failing field gets an error, and the picker opens only
                // after all three pass.
                String etCardHolderString = etCardHolder.getText().toString();
                String etCardHolderEmailString = etCardHolderEmail.getText().toString();

                if (etCardHolderString.equals("") && etCardHolder.getText().toString().isEmpty()) {
                    etCardHolder.setError("This field cannot be blank");
                } else if (etCardHolderEmailString.isEmpty() && etCardHolderEmailString.equals("")) {

                    etCardHolderEmail.setError("This field cannot be blank");
                } else {
                    // The raw text is checked without trimming; because the pattern is anchored at
                    // both ends, a trailing space makes the address invalid.
                    if (!validateEmail(etCardHolderEmail.getText().toString())
                            ) {
                        etCardHolderEmail.setError("Invalid email address");
                    } else {

                        // Hide the soft keyboard if a view has focus
                        View hideview = this.getCurrentFocus();
                        // getCurrentFocus returns null when no view has focus; there is then no
                        // keyboard to hide.
                        if (hideview != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(hideview.getWindowToken(), 0);
                        }

                        // Showing the picker is the only route to the listener above, which starts
                        // EnterCardDetails.
                        picker.show();
                    }
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // All four start empty and are only placed in front of scanned values, so each stored
        // result is just the scanned text.
        String expmonth, expyear, cardtype, cvv_number;
        expmonth = new String();
        expyear = new String();
        cvv_number = new String();
        cardtype = new String();


        // Only the scanner's request code is handled. A missing intent or missing scan-result
        // extra stores nothing, and the earlier scan fields stay as they were.
        if (requestCode == CARD_SCAN_REQUEST_CODE) {

            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {

                // Card was successfully scanned
                CreditCard scanResult = data
                        .getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                Log.v("TAG URL Data ", String.valueOf(scanResult));

                // Builds month/year from the scan and drops "20". For month 5 and year 2027 this
                // gives "5/2027", then "5/27"; the month is not zero-padded.
                if (year) {

                    String expi =
                            expyear
                                    + scanResult.expiryMonth + "/"
                                    + scanResult.expiryYear;

                    Log.v("TAG URL Data ", String.valueOf(year));
                    Log.v("TAG URL Data ", String.valueOf(expi));
                    scanyear = expi;
                    Log.v("TAG URL Data ", String.valueOf(scanyear));
                    scanyear = scanyear.replace("20", "");
                }
                // Keeps the scanned CVV only when the scanner was asked for it.
                if (cvv) {

                    scancvv = cvv_number + scanResult.cvv;
                }
                // The redacted number, with surrounding whitespace trimmed and inner spaces
                // removed, is kept for display purposes.
                scandis = expmonth + scanResult.getRedactedCardNumber().trim();
                scandis = scandis.trim();
                scandis = scandis.replace(" ", "");
                Log.v("TAG URL Data ", String.valueOf(scandis));

                // The full formatted number with its group spaces removed, so "1234 5678 9012
                // 3456" becomes "1234567890123456".
                Cardno = cardtype + scanResult.getFormattedCardNumber();
                Cardno = Cardno.trim();
                Cardno = Cardno.replace(" ", "");
            }
        }

    }

    /**
     * find on a pattern anchored with ^ and $ accepts only a whole string that matches, the same
     * as a full match.
     */
    public static boolean validateEmail(String email) {


        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }

    /**
     * Runs a payment request. onPreExecute shows progress on the UI thread, doInBackground does
     * the socket exchange, and onPostExecute shows the outcome. It takes one String[] whose
     * indexes 1 to 18 fill the request fields; index 0 is not read.
     */
    public class PayNow extends AsyncTask<String[], Void, String> {

        /**
         * The server address is read once, when the task object is created.
         */
        private final String IP = CommonObjects.getServerIp();
        private ProgressDialog mDialog;
        private String resp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonObjects.showProgress(EnterCardHolderDetails.this, "Connecting Server...");
            alertDialog = new AlertDialog.Builder(EnterCardHolderDetails.this);
        }

        @Override
        protected String doInBackground(String[]... params) {
            String result = "";
            Socket s = new Socket();
            try {
                // Connect and read each time out after 10 seconds; a timeout throws into the catch
                // below and becomes the failure message.
                s.connect(new InetSocketAddress(IP, CommonObjects.REDIRECTED_SERVERPORT), 10000);
                s.setSoTimeout(10000);
                // Body is "request makepayment=" followed by braces holding unquoted keys and
                // double-quoted values, taken in order from params[0][1] to params[0][18].
                final String request = "request makepayment=" + "{BookingId:\"" + params[0][1] + "\"," + "DriverId:\"" + params[0][2]
                        + "\"," + "DriverNo:\"" + params[0][3] + "\"," + "CardNumber:\"" + params[0][4] + "\"," + "ExpiryMonth:\"" + params[0][5]
                        + "\"," + "ExpiryYear:\"" + params[0][6] + "\"," + "CV2:\"" + params[0][7] + "\"," + "Tip:\"" + params[0][8]
                        + "\"," + "Charges:\"" + params[0][9] + "\"," + "SurPercent:\"" + params[0][10] + "\"," + "SurAmount:\"" + params[0][11]
                        + "\"," + "Total:\"" + params[0][12] + "\"," + "Category:\"" + params[0][13] + "\"," + "NetFares:\"" + params[0][14]
                        + "\"," + "Waiting:\"" + params[0][15] + "\"," + "Name:\"" + params[0][16] + "\"," + "Email:\"" + params[0][17]
                        + "\"," + "Parking:\"" + params[0][18] + "\"}";

                DataOutputStream dos = new DataOutputStream(s.getOutputStream());
                dos.write(request.getBytes());
                BufferedReader dis = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Only the first reply line is read; a server that closes without replying gives
                // null.
                String resp = dis.readLine();
                if ((resp != null || !resp.equals(""))
                        && (resp.split(":")[0]).equals("success")) {
                }
                dos.close();
                s.close();
                // Returns the raw reply line; the catch path returns a "failed:" string instead,
                // so onPostExecute parses both in the same status:detail form.
                return resp;
            } catch (final Exception e1) {
                result = "failed:Payment failed. Please try again later or check your internet connection!";
            } finally {
                try {
                    s.close();
                } catch (Exception ignored) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonObjects.hideProgress();

            // A null or empty reply skips status parsing and shows the connection error dialog.
            if (result != null && !result.isEmpty()) {

                // Splits on colons: the first field is the status and the second is the
                // transaction id or message, e.g. "success:ABC123" gives id "ABC123". Any text
                // after a second colon is dropped.
                String[] results = result.split(":");
                NotificationDetail.isPaid = true;
                // On success the transaction id is written for this job into the table and column
                // received in the intent extras.
                if (results[0].equals("success")) {
                    (new DatabaseHandler(EnterCardHolderDetails.this))
                            .updateTransaction(mTableName, mColumnName, mJobId,
                                    results[1]);

                    alertDialog
                            .setTitle("Payment successful!")
                            .setIcon(R.drawable.btn_check_buttonless_on)
                            .setMessage("Transaction id: " + results[1])
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            // Closes a JoschemeDetail screen if one is registered.
                                            // Any exception is swallowed so the paid flag is still
                                            // saved and this screen still closes.
                                            try {
                                                if (JoschemeDetail.instance != null)
                                                    JoschemeDetail.instance.finish();
                                            } catch (Exception e) {
                                            }
                                            // commit writes the "ispaid" flag synchronously before
                                            // this activity finishes.
                                            PreferenceManager
                                                    .getDefaultSharedPreferences(
                                                            EnterCardHolderDetails.this)
                                                    .edit()
                                                    .putBoolean("ispaid", true)
                                                    .commit();
                                            finish();
                                        }
                                    }).setCancelable(false).create().show();
                } else {
                    // Uses the server's text after the colon when present, otherwise a default
                    // message.
                    String msg;
                    if (results.length > 1)
                        msg = results[1];
                    else
                        msg = "Invalid Card details";
                    // The failure dialog's OK button does nothing, so the user stays on this
                    // screen and can try again.
                    alertDialog
                            .setTitle("Payment Failed!")
                            .setIcon(R.drawable.close)
                            .setMessage(msg)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).setCancelable(false).create().show();
                }

            } else {
                // Reached only for a null or empty reply; an exception inside doInBackground
                // returns a "failed:" message and takes the failure branch above instead.
                alertDialog
                        .setTitle("Error!")
                        .setIcon(R.drawable.close)
                        .setMessage(
                                "Please check your internet connection")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                    }
                                }).setCancelable(false).create().show();
            }
        }
    }

    /**
     * Fetches the payment summary with the same socket exchange as PayNow. It sends "request
     * paymentsummary=" plus params[0][1] and params[0][2] joined by "=", and index 0 is not read.
     */
    public class GetFares extends AsyncTask<String[], Void, String> {

        private final String IP = CommonObjects.getServerIp();
        private ProgressDialog mDialog;
        private String resp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonObjects.showProgress(EnterCardHolderDetails.this, "Connecting Server...");
            alertDialog = new AlertDialog.Builder(EnterCardHolderDetails.this);
        }

        @Override
        protected String doInBackground(String[]... params) {
            String result = "";
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(IP, CommonObjects.REDIRECTED_SERVERPORT), 10000);
                // The read timeout here is 5 seconds, half of PayNow's.
                s.setSoTimeout(5000);
                final String request = "request paymentsummary="
                        + params[0][1] + "=" + params[0][2];
                DataOutputStream dos = new DataOutputStream(s.getOutputStream());
                dos.write(request.getBytes());
                BufferedReader dis = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // The single reply line is either a JSON object or a "status:message" string, and
                // onPostExecute branches on which it is.
                String resp = dis.readLine();
                if ((resp != null || !resp.equals(""))
                        && resp.contains(":"))
                    resp.split(":");
                dos.close();
                s.close();
                // The raw reply is returned; the catch path's "failed:" text is parsed by the
                // colon branch of onPostExecute.
                return resp;
            } catch (final Exception e1) {
                result = "failed:Please try again later or check your internet connection!";
            } finally {
                try {
                    s.close();
                } catch (Exception ignored) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonObjects.hideProgress();
            if (result != null && !result.isEmpty()) {
                // A reply starting with "{" is parsed as a JSON object, and its display and edit
                // flags and fare values are passed on to ConnectPaymentSystem.
                if (result.startsWith("{")) {
                    try {
                        final JSONObject job = new JSONObject(result);
                        // optString returns an empty string for any key missing from the reply, so
                        // absent settings arrive as "".
                        startActivity(new Intent(EnterCardHolderDetails.this, ConnectPaymentSystem.class)
                                .putExtra(KEY_TABLE_NAME,
                                        mTableName)
                                .putExtra(KEY_COLUMN_NAME, mColumnName)
                                .putExtra("keyShowFares",
                                        job.optString("ShowFares"))
                                .putExtra("keyShowSurcharge",
                                        job.optString("ShowSurcharge"))
                                .putExtra("keyShowTip",
                                        job.optString("ShowTip"))
                                .putExtra("keyShowTotal",
                                        job.optString("ShowTotal"))
                                .putExtra(KEY_JOB_ID, mJobId)
                                .putExtra("keyFares", job.optString("Fares"))
                                .putExtra("keySurchargeRate",
                                        job.optString("Surcharge"))
                                .putExtra("EditFares", job.optString(JobModel.JSON_Edit_FARES))
                                .putExtra("ShowParking", job.optString(JobModel.JSON_SHOW_PARKING))
                                .putExtra("ShowWaiting", job.optString(JobModel.JSON_SHOW_WAITING))
                                .putExtra("EditParking", job.optString(JobModel.JSON_Edit_PARKING))
                                .putExtra("EditWaiting", job.optString(JobModel.JSON_Edit_WAITING))
                                .putExtra("Parking", job.optString(JobModel.JSON_parkingFares))
                                .putExtra("Waiting", job.optString(JobModel.JSON_WAITINGFares)));
                        // Finishes only after the next screen has started. A JSON parse error
                        // skips both, logs the stack trace and leaves this screen open.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (result.contains(":")) {
                    final String[] errMsg = result.split(":");
                    alertDialog
                            .setTitle("Error!")
                            .setIcon(R.drawable.close)
                            .setMessage(errMsg[1])
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).setCancelable(false).create().show();
                }
            }
        }
    }
}
