/*
 * Shows one job's time, pickup, destination and fare from intent extras, and offers a pay action
 * for unpaid jobs. onCreate binds SignalRService at once, and once bound the activity registers
 * itself as the service's extra-fares listener. Tapping pay runs GetFares, which checks
 * connectivity and the hub state, then sends a payment detail summary request through the service
 * without waiting for a reply. The server's answer arrives in getExtraFares, which opens
 * ConnectPaymentLater with the parsed payment options and closes this screen. Failure strings of
 * the form "failed:message" are shown in an error dialog.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tordato.cabtreasure.paymentsystem.ConnectPaymentLater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONObject;

/**
 * Implements the service's extra-fares listener so replies to the payment request are delivered to
 * getExtraFares.
 */
public class JoschemeDetail extends BackBaseActivity implements SignalRService.getExtraFaresListner {
    SharedPreferencesObj spobj;
    TableRow fares_heading, fares_value;
    ImageView back;
    TextView picktext, timetext, desttext, faretext, fares_heading_val, paidjob;
    /**
     * Values read from intent extras in onCreate, left null if the extras are absent; Fjobid and
     * FDriverid are filled only when the pay button is tapped.
     */
    String time, pick, dest, fare, jobid, Fjobid, FDriverid, showfares;
    /**
     * True unless the showfares extra is "0"; decides whether the fare text gets filled.
     */
    Boolean showFares;
    AlertDialog.Builder alertDialog;
    /**
     * Set to the current screen in onCreate and cleared in finish, so other code sees the open
     * detail screen or null once it is closed.
     */
    public static JoschemeDetail instance;
    Button btn_pay;
    /**
     * A non-empty value marks the job as paid and keeps the pay button hidden.
     */
    String TransactionId;

    /**
     * Set only once binding completes; while it is null, GetFares returns a connection failure.
     */
    private SignalRService mService;
    /**
     * Set true on connect and false on disconnect by the connection callbacks.
     */
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        instance = this;
        setContentView(R.layout.jobschemedetail);

        // Fares are shown by default; only the "0" check below turns them off.
        showFares = true;
        alertDialog = new AlertDialog.Builder(this);
        // getExtras() returns null when no extras were passed; the exception is caught and all
        // these fields stay null.
        try {
            time = getIntent().getExtras().getString("time");
            pick = getIntent().getExtras().getString("pickup");
            dest = getIntent().getExtras().getString("dest");
            fare = getIntent().getExtras().getString("fare");
            TransactionId = getIntent().getExtras().getString("TransactionId");
            jobid = getIntent().getExtras().getString("jobid");
            showfares = getIntent().getExtras().getString("showfares");

        } catch (Exception e) {
            e.getStackTrace();
        }

        // Binding starts before the views are set up; the service reference arrives later in
        // onServiceConnected.
        startAlarmWithSignalRStart();

        fares_heading = (TableRow) findViewById(R.id.fares_heading);
        fares_value = (TableRow) findViewById(R.id.fares_value);

        timetext = (TextView) findViewById(R.id.time_jobdetail);
        picktext = (TextView) findViewById(R.id.pickjobdetail);

        paidjob = (TextView) findViewById(R.id.tv_Paid);

        desttext = (TextView) findViewById(R.id.dest_jobdetail);

        fares_heading_val = (TextView) findViewById(R.id.fares_heading_val);

        faretext = (TextView) findViewById(R.id.fare_jobdetail);

        btn_pay = (Button) findViewById(R.id.btn_pay);
        // Hidden by default; shown below only for unpaid jobs booked less than 30 days back.
        btn_pay.setVisibility(View.GONE);

        back = (ImageView) findViewById(R.id.scemeback);

        // A null showfares throws here; the catch leaves the rows at their layout visibility and
        // showFares true.
        try {
            if ((showfares.equals("0") || showfares.equals(0))) {
                fares_heading.setVisibility(View.GONE);
                fares_value.setVisibility(View.GONE);
                fares_heading_val.setVisibility(View.GONE);
                faretext.setVisibility(View.GONE);
                showFares = false;
            } else {
                fares_heading.setVisibility(View.VISIBLE);
                fares_value.setVisibility(View.VISIBLE);
                fares_heading_val.setVisibility(View.VISIBLE);
                faretext.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
        }

        spobj = new SharedPreferencesObj(this);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timetext.setText(time);

        picktext.setText(pick);
        desttext.setText(dest);
        // Fare text is left unset when fares are hidden.
        if (showFares) {
            faretext.setText(fare);
        }

        paidjob.setVisibility(View.GONE);

        // A paid job gets a two-line label: TransactionId "T1" gives "Paid", then "Transaction
        // ID:" and a tab before T1. It never gets the pay button.
        if (!(TransactionId == null) && !(TransactionId.isEmpty())) {
            paidjob.setTextSize(18);
            paidjob.setVisibility(View.VISIBLE);
            paidjob.setText("Paid\n" + "Transaction ID: \t" + TransactionId);
        } else {
            try {
                // Collapses a three-space gap to one and trims, so text laid out as "dd/MM/yyyy
                // HH:mm" matches the parse pattern. A null time or a parse failure is caught and
                // keeps the button hidden.
                time = time.replace("   ", " ").trim();
                Date bookingDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(time);
                Date currentDate = Calendar.getInstance().getTime();
                float dayCount = CommonObjects.getDaysDifference(bookingDate, currentDate);
                // Strictly below 30: a result of 29.9 shows the button, while 30.0 keeps it
                // hidden.
                if (dayCount < 30) {
                    btn_pay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the job id so getExtraFares can pass it on as keyJobId.
                Fjobid = jobid;
                FDriverid = CommonObjects.getDriverId();

                // doInBackground reads elements 1 and 2 of this array as the job id and the driver
                // id.
                new GetFares().execute(new String[]{" ", Fjobid, FDriverid});
            }
        });
    }

    @Override
    public void finish() {
        // Clears the static reference on every finish path, including the one taken after a
        // successful reply.
        super.finish();
        instance = null;
    }

    /**
     * Sends the payment summary request off the UI thread while a progress dialog shows. Its
     * result is either null, meaning the request went out and the reply will come through
     * getExtraFares, or a "failed:" message.
     */
    public class GetFares extends AsyncTask<String[], Void, String> {
        private final String IP = CommonObjects.getServerIp();
        private String resp;
        private ProgressDialog mDialog;

        /**
         * Forwarded to ConnectPaymentLater as keyTableName and keyColumnName.
         */
        String mTableName = "current";
        String mColumnName = "currjob_id";
        String amount = "amount";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden again in onPostExecute whatever the outcome.
            CommonObjects.showProgress(JoschemeDetail.this, "Connecting Server...");
        }

        @Override
        protected String doInBackground(String[]... arg0) {
            String res1;
            try {
                // Job id 123 and driver id 7 give "request paymentdetailsummary=123=7=".
                String req = "request paymentdetailsummary=" + arg0[0][1] + "=" + arg0[0][2] + "=";

                // No network, an unbound service, a hub not in the Connected state or any
                // exception all return the same failure text.
                if (!isNetworkAvailable()) {
                    return "failed:Please try again later or check your internet connection!";
                } else {
                    // The reply arrives asynchronously through getExtraFares()
                    if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                        mService.requestExtraFares(req);
                        // Null tells onPostExecute there is nothing to show yet.
                        res1 = null;
                    } else {
                        return "failed:Please try again later or check your internet connection!";
                    }
                }
            } catch (Exception e1) {
                return "failed:Please try again later or check your internet connection!";
            }
            return res1;
        }

        @Override
        protected void onPostExecute(String res1) {
            super.onPostExecute(res1);
            CommonObjects.hideProgress();

            // Null or empty results leave the screen unchanged.
            if (res1 != null && !res1.isEmpty()) {
                // A JSON reply opens the payment screen with the same extras as getExtraFares, but
                // here this screen stays open.
                if (res1.startsWith("{")) {
                    try {

                        JSONObject jObj = new JSONObject(res1);

                        // optString yields "" for missing keys, so absent options arrive as empty
                        // strings.
                        String fares = jObj.optString("Fares");
                        String Waiting = jObj.optString(JobModel.JSON_WAITINGFares);
                        String Gateway = "";
                        try {
                            Gateway = jObj.optString("Gateway");
                        } catch (Exception e) {
                            Gateway = "";
                        }

                        String tokendetails = "";
                        try {
                            tokendetails = jObj.optString("tokendetails");
                        } catch (Exception e) {
                            tokendetails = "";
                        }

                        String affiliatekey = "";
                        try {
                            affiliatekey = jObj.optString("affiliatekey");
                        } catch (Exception e) {
                            affiliatekey = "";
                        }
                        startActivity(new Intent(JoschemeDetail.this, ConnectPaymentLater.class).putExtra("keyTableName", mTableName)
                                        .putExtra("keyColumnName", mColumnName)
                                        .putExtra("keyShowFares", jObj.optString("ShowFares"))
                                        .putExtra("keyShowSurcharge", jObj.optString("ShowSurcharge"))
                                        .putExtra("keyShowTip", jObj.optString("ShowTip"))
                                        .putExtra("keyShowTotal", jObj.optString("ShowTotal"))
                                        .putExtra("keyJobId", Fjobid)
                                        .putExtra("keyFares", fares)
                                        .putExtra("keySurchargeRate", jObj.optString("Surcharge"))
                                        .putExtra("SurchargeType", jObj.optString("SurchargeType"))
                                        .putExtra("EditFares", jObj.optString(JobModel.JSON_Edit_FARES))
                                        .putExtra("ShowParking", jObj.optString(JobModel.JSON_SHOW_PARKING))
                                        .putExtra("ShowWaiting", jObj.optString(JobModel.JSON_SHOW_WAITING))
                                        .putExtra("EditParking", jObj.optString(JobModel.JSON_Edit_PARKING))
                                        .putExtra("EditWaiting", jObj.optString(JobModel.JSON_Edit_WAITING))
                                        .putExtra("Parking", jObj.optString(JobModel.JSON_parkingFares))
                                        .putExtra("Waiting", Waiting)
                                        .putExtra("PaymentMethodType", Gateway)
                                        .putExtra("KEY_Affiliate_Key", affiliatekey)
                                        .putExtra("KEY_TOKEN_DETAILS", tokendetails)
                                        .putExtra("ISHISTORYBOOKING_APP", "1")
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (res1.contains(":")) {
                    // Splits on every colon and shows only the second piece: "failed:Please try
                    // again later…" shows the sentence after "failed", and any text after a
                    // further colon is dropped.
                    String[] Err = res1.split(":");
                    alertDialog.setTitle("Error!").setIcon(R.drawable.close)
                            .setMessage(Err[1])// Show message recieved from server.
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCancelable(false).create().show();

                }
            }
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the result arrives in
     * mConnection.
     */
    private void startAlarmWithSignalRStart() {
        Intent intent = new Intent();
        intent.setClass(this, SignalRService.class);
        bindService(intent, mConnection, android.content.Context.BIND_AUTO_CREATE);
    }

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to SignalRService: cast the IBinder and get the service instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The binder is SignalRService's local binder, which hands back the service object
            // directly.
            mService = binder.getService();
            // Published in CommonObjects so other code reaches the same service instance.
            CommonObjects.signalRService = mService;
            mBound = true;

            // Registered only here, so replies can reach this screen only after binding completes.
            mService.setOnGetExtraFaresListener(JoschemeDetail.this); // This method used for getting extar fares or paymentdetailsummary details from server.
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes; mService keeps its last reference.
            mBound = false;
        }
    };

    @Override
    public void getExtraFares(String extrafares) {

        String res1 = extrafares;

        if (res1 != null && !res1.isEmpty()) {
            if (res1.startsWith("{")) {
                try {

                    JSONObject jObj = new JSONObject(res1);

                    String fares = jObj.optString("Fares");
                    String Waiting = jObj.optString(JobModel.JSON_WAITINGFares);
                    String Gateway = "";
                    try {
                        Gateway = jObj.optString("Gateway");
                    } catch (Exception e) {
                        Gateway = "";
                    }

                    String tokendetails = "";
                    try {
                        tokendetails = jObj.optString("tokendetails");
                    } catch (Exception e) {
                        tokendetails = "";
                    }

                    String affiliatekey = "";
                    try {
                        affiliatekey = jObj.optString("affiliatekey");
                    } catch (Exception e) {
                        affiliatekey = "";
                    }
                    // keyJobId comes from Fjobid, which is null if no pay tap came before the
                    // reply.
                    startActivity(new Intent(JoschemeDetail.this, ConnectPaymentLater.class)
                                    .putExtra("keyTableName", "current")
                                    .putExtra("keyColumnName", "currjob_id")
                                    .putExtra("keyShowFares", jObj.optString("ShowFares"))
                                    .putExtra("keyShowSurcharge", jObj.optString("ShowSurcharge"))
                                    .putExtra("keyShowTip", jObj.optString("ShowTip"))
                                    .putExtra("keyShowTotal", jObj.optString("ShowTotal"))
                                    .putExtra("keyJobId", Fjobid)
                                    .putExtra("keyFares", fares)
                                    .putExtra("keySurchargeRate", jObj.optString("Surcharge"))
                                    .putExtra("SurchargeType", jObj.optString("SurchargeType"))
                                    .putExtra("EditFares", jObj.optString(JobModel.JSON_Edit_FARES))
                                    .putExtra("ShowParking", jObj.optString(JobModel.JSON_SHOW_PARKING))
                                    .putExtra("ShowWaiting", jObj.optString(JobModel.JSON_SHOW_WAITING))
                                    .putExtra("EditParking", jObj.optString(JobModel.JSON_Edit_PARKING))
                                    .putExtra("EditWaiting", jObj.optString(JobModel.JSON_Edit_WAITING))
                                    .putExtra("Parking", jObj.optString(JobModel.JSON_parkingFares))
                                    .putExtra("Waiting", Waiting)
                                    .putExtra("PaymentMethodType", Gateway)
                                    .putExtra("KEY_Affiliate_Key", affiliatekey)
                                    .putExtra("KEY_TOKEN_DETAILS", tokendetails)
                                    .putExtra("ISHISTORYBOOKING_APP", "1")
                    );

                    // Closes the detail screen after launching payment, which also clears
                    // instance; a JSON parse error skips both.
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (res1.contains(":")) {
                String[] Err = res1.split(":");
                alertDialog.setTitle("Error!").setIcon(R.drawable.close)
                        .setMessage(Err[1])// Show message recieved from server.
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).create().show();

            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; any exception during
     * the lookup gives false.
     */
    public boolean isNetworkAvailable() {
        boolean available = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                available = true;
            }
        } catch (Exception e) {
            return false;
        }
        return available;
    }
}
