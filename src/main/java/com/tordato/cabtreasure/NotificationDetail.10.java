/*
 * An activity for the current job that listens to many SignalR events. The code here keeps the
 * fare meter's waiting time, edits extra charges and manual fares, and lets the driver call the
 * customer after a CALL_PHONE permission check. It also checks text against postcode and
 * flight-code patterns and asks the hub for a plot change on a background thread. Its methods
 * share state through the static CommonObjects fields (timers, current job), the default
 * SharedPreferences held in sp, and spiobj. Stored values such as "fares", "waitingtimecharge" and
 * per-job keys are read back when totals are recomputed. StopWaiting relies on the start time that
 * StartWaiting records.
 */
package com.tordato.cabtreasure;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each implemented SignalRService interface is a callback this screen receives. The lint
 * suppression covers date formatting used by the activity.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements SignalRService.addStopListner,
        SignalRService.MeterExtraChargesListner, SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner,
        SignalRService.driverSTCListner, SignalRService.driverClearJobListner, SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA,
        SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner, SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner,
        SignalRService.driverChangeDestinationListner, SignalRService.driverChangePlotListner,
        SignalRService.driverSelectedPlotListner, SignalRService.getExtraFaresListner, SignalRService.requestRingBackListener, SignalRService.getAccountChargesListner {

    /**
     * Stays null until the bound service connects; showChangePlots checks both this and the hub
     * state before sending.
     */
    private SignalRService mService = null;
    /**
     * Holds the number last picked in the call dialog, taken from PhoneNumbers at the tapped
     * position.
     */
    public String cellnumber = "";
    /**
     * Filled lazily by several methods, so each one checks for null before use instead of relying
     * on an earlier call.
     */
    SharedPreferences sp;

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
     * isAlphaNumeric. With fewer than three words array1 has under two entries and indexing it
     * throws ArrayIndexOutOfBoundsException, so null is returned only for a failed pattern check.
     */
    public static String getPostalCodeFromAddress(String adres) throws IOException {

        //reversing the words after the first one and combining the last two words here.
        String st = "", newStr = "";
        //checking the space between string and splitting
        String array[] = adres.split(" ");
        for (int i = array.length - 1; i > 0; i--) {
            st += array[i] + " ";
        }

        String array1[] = st.trim().split(" ");
        newStr = array1[1] + " " + array1[0];
        //checking the formatting of post code
        if (isAlphaNumeric(newStr))
            return newStr;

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

    TextView ExtraText;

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
     * Filled from the mobile text split on "/", so "0123/0456" offers two numbers.
     */
    String[] PhoneNumbers;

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
     * callCustomer declares a local dialog of the same name, so that method does not assign this
     * field.
     */
    AlertDialog alertD;

    /**
     * Runs only when CommonObjects.getCallCustomer() is "1"; otherwise nothing is shown.
     */
    private void callCustomer() {
        if (CommonObjects.getCallCustomer().equals("1")) {
            PhoneNumbers = txtMob.getText().toString().split("/");
            LayoutInflater flater = LayoutInflater.from(this);
            View Dview = flater.inflate(R.layout.driverlist, null);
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

    //Display Dialog
    SharedPreferencesObj spiobj = null;
    /**
     * Running extra-charge total for the job, reloaded from spiobj each time showDialog opens.
     */
    Float totalExtra = 0.00f;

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
     * Reset to eight empty slots on every showChangePlots call.
     */
    String[] plotsitem;

    String[] plotsid;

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
     * Set in StopWaiting and used only to measure the waiting period just ended.
     */
    Calendar waitingtimestops;
    public SetLatLngFirst setLatLngFirst;

    /**
     * Its visibility is what IsMeterEnabled reports.
     */
    LinearLayout third;
    /**
     * Shows the fare total recomputed by the extras panel and the manual fare dialog.
     */
    TextView totaltext;
    /**
     * Only one of b_waiting and b_move is visible at a time: StartWaiting shows b_move and
     * StopWaiting shows b_waiting.
     */
    Button b_waiting;
    Button b_move;
    /**
     * Its text is split on "/" to build the numbers offered in the call dialog.
     */
    TextView txtMob;
    private CardView editExtraLyt;
    /**
     * The amount added or removed by each press of the increment or decrement button, read per job
     * from spiobj.
     */
    Float extravalue;
}
