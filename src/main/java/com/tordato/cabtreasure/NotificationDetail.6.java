/*
 * An activity that shows one dispatched job to a driver and drives that job's on-screen actions,
 * bound to SignalRService and registered as its listener for many job events. Accepting sends a
 * delimited status string over the service's hub connection, but only while the network is up and
 * the hub reports Connected; otherwise it posts message 60 to handle and plays an error sound.
 * Navigation reads the current job from CommonObjects.objCurrentJob, picks pickup or destination
 * by status, and hands coordinates or a cleaned address to the navigation app chosen in the driver
 * settings. Text-to-speech, media players, timers, preferences and the service binding are all
 * torn down in onDestroy.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import microsoft.aspnet.signalr.client.ConnectionState;

/**
 * Each implemented SignalRService interface is a callback this activity receives from the bound
 * service, so the activity must stay registered with the service while it is alive.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity
        implements SignalRService.addStopListner, SignalRService.MeterExtraChargesListner,
        SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner, SignalRService.driverSTCListner,
        SignalRService.driverClearJobListner, SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA,
        SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner, SignalRService.noPickupAuthFromPDA,
        SignalRService.driverNavigationListner, SignalRService.driverChangeDestinationListner,
        SignalRService.driverChangePlotListner, SignalRService.driverSelectedPlotListner,
        SignalRService.getExtraFaresListner, SignalRService.requestRingBackListener,
        SignalRService.getAccountChargesListner {

    /**
     * Stays null until the service connection supplies it, and every send path checks it for null
     * before use.
     */
    private SignalRService mService;
    /**
     * Holds the label of the last row tapped in the navigation chooser dialog, and keeps its "no"
     * default until a row is tapped.
     */
    public String Nv_type_Setect = "no";
    DatabaseHandler db;
    Handler mHandler;
    /**
     * Replaced from the "jobdetails" extra whenever a new intent with "argArray" arrives.
     */
    ArrayList<HashMap<String, String>> jobdetailList;
    public String addr;
    public String jobid;
    /**
     * When non-empty and the job is at POB, navigation opens ViapointActivity with this value
     * instead of starting turn-by-turn.
     */
    public String via;

    /**
     * The error sound played by PlayErrorSound, and released in ClearTimer.
     */
    MediaPlayer mplay;
    Button accept, nopick, arrive, clear;
    /**
     * A copy of canStartExternalMeter taken when the chooser dialog opens, so the dialog callbacks
     * read the value from when it was shown.
     */
    Boolean canStartExternalMeterfinal = false;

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
     * Created lazily in onDestroy if no earlier code has set it.
     */
    SharedPreferences sp;

    /**
     * Acknowledges the current job as on-route, but only when there is a live hub connection and
     * the job is not in status 4, 6, 7 or 8.
     */
    public void acceptjob() {
        boolean b = isNetworkAvailable();
        // Any of the three failures counts as offline: no network, no bound service, or a hub that
        // is not Connected.
        if ((b == false) || (mService == null) || (mService.gethubState() != ConnectionState.Connected)) {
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

            boolean b1 = isNetworkAvailable();
            // The connection is checked again because it can drop between the first check and the
            // send. On failure the buttons stay hidden but the error message and sound still go
            // out.
            if ((b1 == false) || (mService == null) || (mService.gethubState() != ConnectionState.Connected)) {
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
     * Set true by navigation whenever it targets the destination. navigation itself never clears
     * it, so it stays true on later calls.
     */
    boolean canStartExternalMeter = false;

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
                ArrayList<String> dummyLocation = new ArrayList<>(Arrays.asList(locations[0].split("<<<")));
                locations[0] = dummyLocation.get(0);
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
                                View vistal = LayoutInflater.from(NotificationDetail.this).inflate(R.layout.driverlist, null);
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(NotificationDetail.this);
                                builder2.setView(vistal);
                                final ListView lv = (ListView) vistal.findViewById(R.id.lv_Driver);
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
                        View vistal = LayoutInflater.from(NotificationDetail.this).inflate(R.layout.driverlist, null);
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(NotificationDetail.this);
                        builder2.setView(vistal);
                        final ListView lv = (ListView) vistal.findViewById(R.id.lv_Driver);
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
     * Speech is allowed only after isTTSInitialized becomes true. onDestroy shuts the engine down
     * when it exists.
     */
    private TextToSpeech tts;
    private boolean isTTSInitialized = false;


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
     * The request code that links the data check started in confirmTTSData to its result.
     */
    int TTS_DATA_CHECK = 1;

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
     * A second player, separate from mplay, that ClearTimer also releases when it is non-null.
     */
    MediaPlayer mPlay2 = null;


    /**
     * True only while bound to the service, and it decides whether onDestroy unbinds.
     */
    private boolean mBound = false;

}
