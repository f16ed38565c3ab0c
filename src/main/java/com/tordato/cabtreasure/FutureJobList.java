/*
 * Shows the driver's pre-booked jobs, read from the local FutureJobTabel table, in an expandable
 * list with two groups. Todays Job holds jobs due in under 24 hours or already past, and Future
 * Jobs holds later ones; each job can be viewed, started, recovered or given an alarm. On create
 * the activity snapshots the stored rows and binds SignalRService. Once bound, it either asks the
 * hub for the job list or falls back to the local rows; getPreJobs rewrites the table from the
 * hub's JSON, carries saved alarms over from the snapshot and rebuilds the groups. Start and
 * recover requests go out on worker threads, and the service's callbacks post codes to the handler
 * so that database and list updates run on the main thread. The tapped job (detailInfo,
 * PickupTime), the in-flight job id (jobid) and the group collections are fields shared across all
 * of these steps.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tordato.cabtreasure.FutureJobs.FutureJobMethods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.Socket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with SignalRService for four callbacks: the reply to a recover request, the
 * reply to a start request, the delivered job list and a request to refresh the screen.
 */
public class FutureJobList extends BackBaseActivity implements SignalRService.driverPreJobRejectListner, SignalRService.driverPreJobStartListner, SignalRService.getPreJobListner, SignalRService.FutureJobListRefreshListenre {


    Socket clientsocket;
    List<String> ListFuture;
    List<String> ListToday;
    ImageView btn_back;
    DatabaseHandler db;
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    /**
     * Groups handed to ExpandableListAdapter. After a load into empty collections, index 0 is
     * Todays Job and index 1 is Future Jobs, because loadData handles the active list first; the
     * expandGroup(0) and expandGroup(1) calls rely on that order.
     */
    private ArrayList<HeaderInfo> jobGroups = new ArrayList<HeaderInfo>();
    private List<FututreJObModel> childItems_active;
    private List<FututreJObModel> childItems_history = new ArrayList<FututreJObModel>();
    /**
     * Index of the entries in jobGroups by header name, so addList can append to an existing
     * header instead of creating a second one; it must be cleared whenever jobGroups is cleared.
     */
    private LinkedHashMap<String, HeaderInfo> jobGroupsByName = new LinkedHashMap<String, HeaderInfo>();
    /**
     * Scratch reference written by each addList call; it only points at the header most recently
     * appended to.
     */
    HeaderInfo headerInfo;
    /**
     * The child row last tapped, set in the child click listener. The option dialog, the alarm
     * dialog and both worker threads read it later, so a second tap before a dialog closes changes
     * which job they act on.
     */
    DetailInfo detailInfo;
    JobStatus JB;
    String clear;

    BufferedReader socketReadStream = null;
    DataOutputStream dos = null;
    /**
     * Id of the job whose start or recover request is in flight. It is written on the worker
     * thread before the request is sent and read by the handler when the reply arrives; while it
     * is empty, handler cases 2, 3 and 10 skip all database work.
     */
    String jobid = "";
    ListView futurejoblist;
    private List<FututreJObModel> jobarr;
    FututreJObAdapter jobadapter;
    String message = "";
    /**
     * Pickup string of the tapped job, in the "dd/MM/yyyy HH:mm" form stored in the table; DueJobs
     * passes it to the TimeCalculation checks that decide whether a job may be started.
     */
    String PickupTime = "0";
    private ProgressBar progressBar;
    private ImageView refresh_btn;
    /**
     * Static flag that is true while the activity is started or resumed and false after pause,
     * stop or destroy, so other classes can test whether this screen is showing.
     */
    public static boolean isFutureJobListAlive;
    /**
     * Built during activity construction on the main thread, so handleMessage runs on the main
     * thread whichever thread posts the message. The codes are 1 for a failed request, 1211 to
     * show the local rows, 2 for an accepted start, 3 for a successful recovery and 10 for a job
     * that is no longer available.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Failure path shared by every start and recover attempt: it drops the progress
            // dialog, asks the driver to retry and hands the error to
            // FutureJobMethods.JobAcceptedError.
            if (msg.what == 1) {
                try {
                    CommonObjects.hideProgress();
                    Toast.makeText(getApplication(), "Please Try Again", Toast.LENGTH_SHORT).show();
                    FutureJobMethods.JobAcceptedError(FutureJobList.this);
                } catch (Exception e
                        ) {
                }
            }
            // Posted from onServiceConnected when the hub cannot be reached. The list is then
            // built from whatever rows are already in the local table.
            if (msg.what == 1211) {
                try {
                    CommonObjects.hideProgress();
                    try {


                        jobarr = db.getFUTUREJOBS("list");
                        jobadapter = new FututreJObAdapter(FutureJobList.this, jobarr);
                        // prepareListData only fills the placeholder lists; loadData is what
                        // appends the stored jobs to jobGroups.
                        prepareListData();
                        loadData();
                        listAdapter = new ExpandableListAdapter(FutureJobList.this, jobGroups);
                        // The handler already runs on the main thread, so runOnUiThread executes
                        // this block at once rather than queueing it.
                        FutureJobList.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                expListView.setAdapter(listAdapter);
                                // expandGroup(1) needs a second group; loadData creates both
                                // headers even when a group has no jobs.
                                expListView.expandGroup(0);
                                expListView.expandGroup(1);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                }

            }
            // Start accepted by the hub. The job is moved into the current-jobs table only when
            // the local lookup for jobid answers "yes"; any other answer just hides the progress
            // dialog.
            if (msg.what == 2) {
                try {
                    CommonObjects.hideProgress();
                    if (!jobid.equals("")) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        String JobStatus = new DatabaseHandler(getApplicationContext()).getFuturejobbyid(jobid);
                        if (JobStatus.equals("yes")) {
                            // Copies every field of CommonObjects.objCurrentJob into the
                            // current-jobs table, with an empty string in one slot. The fields
                            // come from that shared object, not from detailInfo.
                            db.addCurrentJobs(CommonObjects.objCurrentJob.getPikup(),
                                    CommonObjects.objCurrentJob.getDest(), CommonObjects.objCurrentJob.getPickupdate(),
                                    CommonObjects.objCurrentJob.getCust(), CommonObjects.objCurrentJob.getMob(), CommonObjects.objCurrentJob.getAccount(),
                                    CommonObjects.objCurrentJob.getPayment(),
                                    CommonObjects.objCurrentJob.getJourney(), CommonObjects.objCurrentJob.getPassengers(), CommonObjects.objCurrentJob.getLug(),
                                    CommonObjects.objCurrentJob.getFare(), CommonObjects.objCurrentJob.getSpecial(), CommonObjects.objCurrentJob.getStatus(),
                                    CommonObjects.objCurrentJob.getJob_Id(), CommonObjects.objCurrentJob.getVehicle(), CommonObjects.objCurrentJob.getVia(), "", CommonObjects.objCurrentJob.getBabySeats(),
                                    CommonObjects.objCurrentJob.getShowfares(), CommonObjects.objCurrentJob.getJob_code(),
                                    CommonObjects.objCurrentJob.getDriverFares(), CommonObjects.objCurrentJob.getWaiting(), CommonObjects.objCurrentJob.getParking(),
                                    CommonObjects.objCurrentJob.getAgentfess(), CommonObjects.objCurrentJob.getSummery(), CommonObjects.objCurrentJob.getCompanyId(),
                                    CommonObjects.objCurrentJob.getSubCompanyId(),
                                    CommonObjects.objCurrentJob.getQuotedPrice(),
                                    CommonObjects.objCurrentJob.getpickupCoordinates(),
                                    CommonObjects.objCurrentJob.getdestinationCoordinates());
                            // Zeroes the stored mileage, fare and waiting-charge totals so the new
                            // job's meter starts from nothing; commit writes them synchronously
                            // before the next screen opens.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putFloat("milage", 0.0F);
                            editor.putFloat("fares", 0.0F);
                            editor.putFloat("waitingtimecharge", 0.0F);
                            editor.commit();

                            // finish only schedules the close, so every line below still runs on
                            // this pass.
                            finish();
                            // Closes any open NotificationDetail kept in the static reference and
                            // clears it, so only the instance started on the next line remains.
                            if (NotificationDetail.not_detail != null) {
                                NotificationDetail.not_detail.finish();
                                NotificationDetail.not_detail = null;
                            }
                            startActivity(new Intent(FutureJobList.this, NotificationDetail.class));

                            // Detaches this activity from the service's refresh callback before it
                            // goes away, so a later refresh does not restart the list screen.
                            if (mService != null)
                                mService.unbindRefreshListner();
                            // Removes the started job from the future table and redraws the groups
                            // without it.
                            new DatabaseHandler(getApplicationContext()).Delete_futurejJobs(jobid);
                            jobGroups.clear();
                            jobGroupsByName.clear();
                            childItems_active.clear();
                            childItems_history.clear();
                            loadData();
                            reload();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recovery accepted: the job leaves the local future table and the list is rebuilt
            // without it.
            if (msg.what == 3) {

                try {
                    CommonObjects.hideProgress();
                    Toast.makeText(getApplication(), "Job has been recovered", Toast.LENGTH_SHORT).show();
                    if (!jobid.equals("")) {
                        new DatabaseHandler(getApplicationContext()).Delete_futurejJobs(jobid);
                        jobGroups.clear();
                        jobGroupsByName.clear();
                        childItems_active.clear();
                        childItems_history.clear();
                        loadData();
                        reload();
                    }
                } catch (Exception e
                        ) {
                }
            }
            // Job withdrawn: the alert state is reset, the job is deleted locally and the list is
            // redrawn. The final reload runs even when jobid is empty and simply re-attaches an
            // adapter over the current groups.
            if (msg.what == 10) {
                try {
                    CommonObjects.hideProgress();
                    CommonJobMethods.ResetJobAlert(FutureJobList.this);
                    try {
                        if (!jobid.equals("")) {
                            Toast.makeText(FutureJobList.this, "This Job is not available", Toast.LENGTH_LONG).show();
                            new DatabaseHandler(getApplicationContext()).Delete_futurejJobs(jobid);
                            jobGroups.clear();
                            jobGroupsByName.clear();
                            childItems_active.clear();
                            childItems_history.clear();
                            loadData();
                            reload();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reload();
                } catch (Exception e) {
                }

            }
        }
    };

    /**
     * This only replaces the adapter over the current jobGroups; callers must run loadData first,
     * or the old rows are shown again.
     */
    void reload() {
        prepareListData();
        listAdapter = new ExpandableListAdapter(FutureJobList.this, jobGroups);
        // setting list adapter
        expListView.setAdapter(listAdapter);
        // Both indexes assume the two headers that loadData creates.
        expListView.expandGroup(0);
        expListView.expandGroup(1);
    }

    /**
     * Minutes component computed by beforemin and read right after by setalaram to prefill the
     * alarm field.
     */
    long diffMinutes = 0;

    /**
     * Measures how far the stored alarm time lies from the pickup time and keeps only the minutes
     * component, without sign, in diffMinutes. Hours and days are dropped by the modulo, so only
     * the remainder below one hour survives.
     */
    public void beforemin(String pd, String ndt) {
        //Dates to compare
        String CurrentDate = pd;
        String PickupDate = ndt;
        final String dateFormat = "dd/MM/yyyy HH:mm";
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        DateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);
        //end date
        Date Date2;
        //Start date
        Date Date1;

        //Parsing the date
        try {
            // The alarm string is read in Date.toString form and the pickup in "dd/MM/yyyy HH:mm"
            // form, matching how the two values are stored; on a parse failure diffMinutes stays
            // 0.
            diffMinutes = 0;
            // Date2 is the alarm time (ndt) and Date1 the pickup (pd), so an alarm set before
            // pickup gives a negative difference.
            Date2 = formatter.parse(PickupDate);
            Date1 = format.parse(CurrentDate);

            //1 minute = 60 seconds
            //1 hour = 60 x 60 = 3600
            //1 day = 3600 x 24 = 86400
            long difference = Date2.getTime() - Date1.getTime();

            // Example: pickup 10:00 and alarm 09:15 give -45 minutes, -45 % 60 is -45, and the
            // sign is removed below to give 45. An alarm at 09:00 gives -60 % 60 = 0, and a
            // 90-minute gap gives 30.
            diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000) % 24;
            long diffDays = difference / (24 * 60 * 60 * 1000);
            if (diffMinutes < 0) {
                diffMinutes = -1 * diffMinutes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog where the driver enters how many minutes before pickup the alarm should fire.
     * It prefills the field from the saved alarm or with 60, validates the entry, then stores
     * pickup minus that many minutes as the job's alarm and redraws the list.
     */
    public void setalaram(final String jobid, final String isalram, final String pickupdate, final String newpickdate) {


        LayoutInflater li = LayoutInflater.from(FutureJobList.this);
        View promptsView = li.inflate(R.layout.futurealarm, null);

        AlertDialog dialogBuilder = new AlertDialog.Builder(FutureJobList.this)
                .setPositiveButton("OK", null).setNegativeButton("Cancel", null).setView(promptsView).create();
        // Resizes the dialog when the keyboard opens so the number field stays visible.
        dialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final AlertDialog alertDialogBuilder = dialogBuilder;
        // The dialog is shown before getButton is called, because AlertDialog only creates its
        // buttons when it is shown.
        alertDialogBuilder.show();
        final EditText input = (EditText) promptsView.findViewById(R.id.userInput);
        TextView alrt = (TextView) promptsView.findViewById(R.id.tv_Titel);
        alrt.setText("Job Alarm");
        TextView alrtmin = (TextView) promptsView.findViewById(R.id.tv_min);
        alrtmin.setVisibility(View.VISIBLE);
        // "1" marks a job that already has an alarm stored; its current lead time is recovered
        // from the two stored times. A result of 0 is either an exact hour or a failed parse, and
        // both fall back to 60.
        if (isalram.equals("1")) {
            beforemin(pickupdate, newpickdate);
            if (diffMinutes == 0) {
                diffMinutes = 60;
            }
            input.setText(diffMinutes + "");
        } else {
            input.setText(60 + "");
        }
        // Puts the cursor after the prefilled number so the driver can edit from the end.
        input.setSelection(input.getText().toString().length());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Replacing the positive button's listener after show stops the dialog from closing on its
        // own. Each invalid entry therefore rewrites the field and returns, leaving the dialog
        // open for the driver to press OK again.
        alertDialogBuilder.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is replaced with 60 and not saved on this press.
                if (input.getEditableText().toString().trim().length() == 0) {
                    input.setText(60 + "");
                    return;
                }
                // Non-numeric input, or a number too large for an int, is replaced with 60 and not
                // saved.
                try {
                    Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    input.setText("60");
                    return;
                }
                if (input.getText().toString() != null && !input.getText().toString().equals("")) {
                    // Accepted values are 9 through 61. For example, 5 becomes 10 and 75 becomes
                    // 60, and in both cases nothing is saved until OK is pressed again.
                    if (Integer.parseInt(input.getText().toString()) < 9) {
                        input.setText("10");
                        return;
                    } else if (Integer.parseInt(input.getText().toString()) > 61) {
                        input.setText("60");
                        return;
                    }
                } else {
                    input.setText(60 + "");
                }

                String newdate = "";
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                try {
                    Date Date1;

                    // Double spaces are collapsed first, since the stored pickup string may
                    // contain them and the pattern expects a single space.
                    Date1 = sdf.parse(pickupdate.replace("  ", " "));
                    // alarm time is the pickup time minus the entered minutes
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(Date1);
                    // Example: pickup 10:00 with 25 entered gives an alarm of 09:35, stored in
                    // Date.toString form, which is the form beforemin parses back.
                    cal.add(Calendar.MINUTE, -Integer.parseInt(input.getText().toString()));
                    newdate = cal.getTime().toString();

                } catch (Exception e) {
                    e.printStackTrace();
                    // An unparsable pickup stores an empty alarm string, which beforemin then
                    // cannot parse.
                    newdate = "";
                }

                // "1" flags the job as having an alarm, and newdate becomes its alarm time.
                new DatabaseHandler(getApplicationContext()).updateFUTUREJOB("1", newdate, jobid);
                jobGroups.clear();
                jobGroupsByName.clear();
                childItems_active.clear();
                childItems_history.clear();
                loadData();
                reload();
                // The dialog is dismissed only here, after a valid value has been saved.
                alertDialogBuilder.dismiss();
            }
        });


    }

    /**
     * Recovery options appear only when CommonObjects.getEnableRecoverJob returns exactly "1".
     */
    boolean isRecoverJob() {
        String isrecover = CommonObjects.getEnableRecoverJob();
        if (isrecover.equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the option list for the tapped job in detailInfo and maps the chosen index to an
     * action. The list depends on the group and on whether recovery is enabled. In group 0 a job
     * whose pickup minute has passed gets only View Details and Start Job.
     */
    public void DueJobs(final int groupPosition) {
        final List<String> list = new ArrayList<String>();

        // Only Todays Job rows can offer Set Alarm; Future Jobs rows never list it.
        if (groupPosition == 0) {
            try {
                String dateFormat = "dd/MM/yyyy HH:mm";
                SimpleDateFormat format = new SimpleDateFormat(dateFormat);
                String dateStr = detailInfo.getPickupdate();

                Date PickupDate = null;

                PickupDate = new SimpleDateFormat(dateFormat).parse(dateStr);
                Date date = new Date();
                String currentdate = format.format(date);
                Date CurrentDate = new SimpleDateFormat(dateFormat).parse(currentdate);

                // Both times are cut to whole minutes by formatting and reparsing. During the
                // pickup minute itself after is false, so Set Alarm is still offered.
                if (CurrentDate.after(PickupDate)) {
                    list.add("View Details");
                    list.add("Start Job");
                } else {

                    // Set Alarm sits at index 3 when recovery is on; with recovery off it is
                    // index 2, which the item == 2 handler below opens as the alarm dialog.
                    if (isRecoverJob()) {
                        list.add("View Details");
                        list.add("Start Job");
                        list.add("Recover JOB");
                        list.add("Set Alarm");
                    } else {
                        list.add("View Details");
                        list.add("Start Job");
                        list.add("Set Alarm");
                    }

                }

            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG);
            }

        } else {
            if (isRecoverJob()) {
                list.add("View Details");
                list.add("Start Job");
                list.add("Recover JOB");
            } else {
                list.add("View Details");
                list.add("Start Job");
            }
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(FutureJobList.this)
                .setNegativeButton("Cancel", null)
                .setTitle("Select Option:");
        try {
            // The list is turned into the dialog's items, so the chosen index is the position in
            // the list built above.
            final CharSequence[] items = (CharSequence[]) list.toArray(new String[list.size()]);
            adb.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    // With recovery enabled, index 3 in group 0 is Set Alarm. With recovery off
                    // there is no index 3, and Set Alarm arrives as index 2 in the else branch
                    // further down.
                    if (groupPosition == 0) {
                        if (item == 3) {
                            setalaram(detailInfo.getJob_Id(), detailInfo.getalarmtime(), detailInfo.getPickupdate(), detailInfo.getnewpicktime());
                        }
                    }

                    if (item == 0) {
                        // Opens the detail screen with the job id as the "jobid" extra.
                        startActivity(new Intent(FutureJobList.this, FutureMoreDetails.class).putExtra("jobid", detailInfo.getJob_Id()));
                    } else if (item == 1) {
                        // A job can be started only while no current job is held in
                        // CommonObjects.objCurrentJob; otherwise the failure message is posted.
                        if (CommonObjects.objCurrentJob == null) {
                            // Only a job that TimeCalculation accepts for today gets the
                            // confirmation. Tomorrow's jobs and later ones get an explanatory
                            // toast instead.
                            if (TimeCalculation.IsToDaysJob(PickupTime)) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FutureJobList.this);

                                // set title
                                alertDialogBuilder.setTitle("Are You Sure? You want to Start This JOb");

                                // set dialog message
                                alertDialogBuilder
                                        .setMessage("Click No to exit!")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                CommonObjects.showProgress(FutureJobList.this, "waiting");
                                                // The network check and the hub send run off the
                                                // main thread. Every failure path posts code 1,
                                                // which hides the progress dialog shown just above.
                                                new Thread() {

                                                    public void run() {
                                                        try {

                                                            // Request text in the form "verify start PreJob=<job
                                                            // id>=<driver id>". The service's answer arrives in
                                                            // getDriverPreJobStartListner.
                                                            String msgDriverResponse = "verify start PreJob=" + detailInfo.getJob_Id() + "=" + CommonObjects.getDriverId();
                                                            // Saved before sending, so the handler knows which
                                                            // job to move or delete when the reply arrives.
                                                            jobid = detailInfo.getJob_Id();
                                                                if (isNetworkAvailable()) {
                                                                    if (mService != null) {
                                                                        // Requires an active network, a bound service and a
                                                                        // hub in the Connected state; any other state
                                                                        // reports failure at once instead of queueing the
                                                                        // request.
                                                                        if (mService.gethubState() == ConnectionState.Connected) {
                                                                            mService.sendDriverPreJobStart(msgDriverResponse);
                                                                        } else {
                                                                            Message message = new Message();
                                                                            message.what = 1;
                                                                            handle.sendMessage(message);
                                                                        }
                                                                    } else {
                                                                        Message message = new Message();
                                                                        message.what = 1;
                                                                        handle.sendMessage(message);
                                                                    }
                                                                } else {
                                                                    Message message = new Message();
                                                                    message.what = 1;
                                                                    handle.sendMessage(message);
                                                                }


                                                        } catch (Exception e) {
                                                            Message message = new Message();
                                                            message.what = 1;
                                                            handle.sendMessage(message);
                                                        }
                                                    }
                                                }.start();

                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // if this button is clicked, just close
                                                // the dialog box and do nothing
                                                dialog.cancel();
                                            }
                                        });

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();
                            } else if (TimeCalculation.IsTomorrowJob(PickupTime)) {
                                // Refuses a job that TimeCalculation places tomorrow.
                                toast("You Can Not Start This Job \nUntil Tomorrow Morning\t");
                            } else {
                                // A job that IsToDaysJobValid accepts is still too early to start
                                // and gets the two-hour message. Any other job gets a toast naming
                                // the date part of its pickup string.
                                if (TimeCalculation.IsToDaysJobValid(PickupTime)) {
                                    try {
                                        String d[] = PickupTime.split(" ");
                                        toast("You cannot start this job before 2 hours from the pickup time");

                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        String d[] = PickupTime.split(" ");
                                        // d[0] is the text before the first space, which is the
                                        // date part of a "dd/MM/yyyy HH:mm" pickup.
                                        toast("You Can Not Start This Job \nUntil " + d[0] + "\t");
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {

                            Message message = new Message();
                            message.what = 1;
                            handle.sendMessage(message);
                        }

                    } else if (item == 2) {
                        // Index 2 is Recover JOB only when recovery is enabled; otherwise it is
                        // Set Alarm.
                        if (isRecoverJob()) {

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FutureJobList.this);

                            // set title
                            alertDialogBuilder.setTitle("Are You Sure? You want to Recover This JOb");

                            // set dialog message
                            alertDialogBuilder
                                    .setMessage("Click No to exit!")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Shows progress here; the success reply hides it
                                            // through code 3 and every failure hides it through
                                            // code 1.
                                            CommonObjects.showProgress(FutureJobList.this, "Recovering Job. Please wait!");

                                            new Thread() {
                                                public void run() {
                                                    try {

                                                        // Job Id=Driver Id=Action Id
                                                        String msgDriverResponse = "prejob action button=" + detailInfo.getJob_Id() + "=" + CommonObjects.getDriverId() + "=10";
                                                        // Saved so the handler can delete this job once the
                                                        // recovery is confirmed.
                                                        jobid = detailInfo.getJob_Id();

                                                            if (isNetworkAvailable()) {
                                                                if (mService != null) {
                                                                    if (mService.gethubState() == ConnectionState.Connected) {
                                                                        // Request text in the form "prejob action
                                                                        // button=<job id>=<driver id>=10". The reply arrives
                                                                        // in getDriverPreJobRejectStatus, which posts code 3
                                                                        // on success.
                                                                        mService.sendDriverPreJobStatus(msgDriverResponse);
                                                                    } else {
                                                                        Message message = new Message();
                                                                        message.what = 1;
                                                                        handle.sendMessage(message);
                                                                    }
                                                                } else {
                                                                    Message message = new Message();
                                                                    message.what = 1;
                                                                    handle.sendMessage(message);
                                                                }
                                                            } else {
                                                                Message message = new Message();
                                                                message.what = 1;
                                                                handle.sendMessage(message);
                                                            }

                                                    } catch (Exception e) {
                                                        Message message = new Message();
                                                        message.what = 1;
                                                        handle.sendMessage(message);
                                                    }
                                                }
                                            }.start();

                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // if this button is clicked, just close
                                            // the dialog box and do nothing
                                            dialog.cancel();
                                        }
                                    });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        } else {
                            // With recovery off, index 2 is Set Alarm. It can only be chosen in
                            // group 0, since Future Jobs rows then list just two options.
                            setalaram(detailInfo.getJob_Id(), detailInfo.getalarmtime(), detailInfo.getPickupdate(), detailInfo.getnewpicktime());
                        }
                    }

                }
            });
            AlertDialog alert = adb.create();
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a message centred vertically; the duration set after creation overrides LENGTH_SHORT,
     * so it stays up for the long duration.
     */
    void toast(String s) {
        Toast toast = Toast.makeText(getApplicationContext(), s.toString(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Order matters here. The table snapshot must be taken before the service is bound, because
     * getPreJobs, called once the hub answers, deletes every stored row, and tempJobsList is then
     * the only place the old alarms survive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.futurejoblist);
        getTempFutureJobs();
        futurejoblist = (ListView) findViewById(R.id.joblist);

        btn_back = (ImageView) findViewById(R.id.Futureback);
        jobarr = new ArrayList<>();
        // db is ready before the service binding completes, since handler code 1211 and getPreJobs
        // both use it.
        db = new DatabaseHandler(getApplicationContext());

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setIndeterminate(true);

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvExp);

        // The list is filled only after the service connects and either answers through getPreJobs
        // or triggers the local fallback.
        startAlarmWithSignalRStart();
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FutureJobList.this.finish();

            }
        });
        refresh_btn = (ImageView) findViewById(R.id.refresh);
        // Refresh finishes this instance and starts a new one, which repeats the snapshot, bind
        // and fetch sequence.
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FutureJobList.this.finish();
                startActivity(new Intent(FutureJobList.this, FutureJobList.class));
            }
        });

        // Set here as well as in onStart and onResume, so the flag is already true during
        // creation.
        isFutureJobListAlive = true;
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false keeps the default behaviour of expanding and collapsing the
                // group when its header is tapped.
                return false;
            }


        });

        // Records the tapped job in the shared fields, then opens the option dialog for it.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {


                // groupPosition and childPosition index straight into jobGroups and its product
                // lists, so those must match what the current adapter shows.
                HeaderInfo info = jobGroups.get(groupPosition);
                detailInfo = info.getProductList().get(childPosition);
                PickupTime = detailInfo.getPickupdate();
                // Both header names lead to the same call; DueJobs itself branches on the group
                // position.
                if (info.getName().equals("Todays Job")) {
                    // Counts rows in the view's current adapter; with no rows the dialog is not
                    // opened.
                    if (expListView.getAdapter().getCount() > 0) {
                        DueJobs(groupPosition);
                    }
                } else {
                    if (expListView.getAdapter().getCount() > 0) {
                        DueJobs(groupPosition);
                    }
                }
                return false;
            }
        });
        // The plain ListView from the layout is hidden; jobs are shown only in the expandable
        // list.
        futurejoblist.setVisibility(View.GONE);

    }

    /**
     * These header and child lists are placeholders that the adapter does not use; the real rows
     * come from jobGroups.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Adding header data
        listDataHeader.add("Today Jobs");
        listDataHeader.add("This Week Jobs");

        // Adding child data
        ListToday = new ArrayList<String>();
        ListToday.add("Today Jobs");
        ListToday.add("Today Jobs");
        ListToday.add("Today Jobs");


        ListFuture = new ArrayList<String>();
        ListFuture.add("This Week Jobs");
        ListFuture.add("This Week Jobs");
        ListFuture.add("This Week Jobs");


        listDataChild.put(listDataHeader.get(0), ListToday); // Header, Child data
        listDataChild.put(listDataHeader.get(1), ListFuture);
    }

    /**
     * Column names read through getColumnIndex, while the other fields are read by fixed column
     * position.
     */
    private String KEY_Driver_Fares = "DriverFares";
    private String KEY_Driver_Waiting = "Waiting";
    private String KEY_Driver_Parking = "Parking";

    /**
     * Reads every row of FutureJobTabel and sorts it by pickup time into childItems_active (due in
     * under 24 hours or past) and childItems_history (24 hours or more ahead). Both lists must
     * already exist, which loadData ensures before calling this.
     */
    public void getFutureJobs() {
        try {
            DatabaseHandler dbHandler = new DatabaseHandler(this);
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            String selectQuery = "SELECT  * FROM FutureJobTabel ";

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQuery, null);
                // Move to first row
                if (cursor.moveToFirst()) {
                    do {

                        String dateFormat = "dd/MM/yyyy HH:mm";
                        SimpleDateFormat format = new SimpleDateFormat(dateFormat);

                        Calendar c = Calendar.getInstance();

                        // The current time is formatted and parsed back, which drops seconds so
                        // both times are compared at minute precision.
                        String currentdate = format.format(c.getTime());

                        Date CurrentDate = null;
                        Date PickupDate = null;
                        try {
                            PickupDate = format.parse(cursor.getString(3));
                            CurrentDate = format.parse(currentdate);
                            int hr = CurrentDate.getHours();
                            // Positive when the pickup is still ahead and negative once it has
                            // passed.
                            long difference = PickupDate.getTime() - CurrentDate.getTime();

                            long diffMinutes = difference / (60 * 1000) % 60;
                            long diffHours = difference / (60 * 60 * 1000) % 24;
                            // The division is done on longs and truncates toward zero before
                            // widening to float. For example, 23 hours ahead gives 0 and 25 hours
                            // ahead gives 1, and a past pickup gives 0 or less.
                            float diffDays = (difference / (1000 * 60 * 60 * 24));


                            // Past jobs and jobs less than a full day ahead both land in the
                            // active list.
                            if (diffDays <= 0) {

                                FututreJObModel sml = new FututreJObModel();

                                // Columns are read by position: 1 to 15, 17 and 20 to 24.
                                // Positions 16, 18 and 19 are not read.
                                sml.setPikup(cursor.getString(1));
                                sml.setDest(cursor.getString(2));
                                sml.setPickupdate(cursor.getString(3));
                                sml.setCust(cursor.getString(4));
                                sml.setMob(cursor.getString(5));

                                sml.setAccount(cursor.getString(6));
                                sml.setPayment(cursor.getString(7));
                                sml.setJourney(cursor.getString(8));
                                sml.setPassengers(cursor.getString(9));
                                sml.setLug(cursor.getString(10));
                                sml.setFare(cursor.getString(11));
                                sml.setSpecial(cursor.getString(12));
                                sml.setStatus(cursor.getInt(13));
                                sml.setJob_Id(cursor.getString(14));

                                sml.setVehicle(cursor.getString(15));
                                sml.setVia(cursor.getString(17));
                                sml.setduejob(cursor.getString(20));

                                sml.setalarmtime(cursor.getString(21));
                                sml.setnewpicktime(cursor.getString(22));
                                sml.setBabySeats(cursor.getString(23));
                                sml.setShowFares(cursor.getString(24));
                                sml.setPTime(PickupDate);
                                sml.setDriverFares(cursor.getString(cursor.getColumnIndex(KEY_Driver_Fares)));
                                sml.setWaiting(cursor.getString(cursor.getColumnIndex(KEY_Driver_Waiting)));
                                sml.setParking(cursor.getString(cursor.getColumnIndex(KEY_Driver_Parking)));
                                sml.setAgentfees(cursor.getString(cursor.getColumnIndex("AgentFees")));
                                sml.setSummary(cursor.getString(cursor.getColumnIndex("ShowSummary")));

                                childItems_active.add(sml);


                            } else {
                                // Within this branch diffDays is at least 1, so every remaining
                                // row goes to childItems_history.
                                if (diffDays > 0 || diffHours >= 2) {
                                    FututreJObModel sml = new FututreJObModel();

                                    sml.setPikup(cursor.getString(1));
                                    sml.setDest(cursor.getString(2));
                                    sml.setPickupdate(cursor.getString(3));
                                    sml.setCust(cursor.getString(4));
                                    sml.setMob(cursor.getString(5));

                                    sml.setAccount(cursor.getString(6));
                                    sml.setPayment(cursor.getString(7));
                                    sml.setJourney(cursor.getString(8));
                                    sml.setPassengers(cursor.getString(9));
                                    sml.setLug(cursor.getString(10));
                                    sml.setFare(cursor.getString(11));
                                    sml.setSpecial(cursor.getString(12));
                                    sml.setStatus(cursor.getInt(13));
                                    sml.setJob_Id(cursor.getString(14));

                                    sml.setVehicle(cursor.getString(15));
                                    sml.setVia(cursor.getString(17));
                                    sml.setduejob(cursor.getString(20));

                                    sml.setalarmtime(cursor.getString(21));
                                    sml.setnewpicktime(cursor.getString(22));
                                    sml.setBabySeats(cursor.getString(23));
                                    sml.setShowFares(cursor.getString(24));
                                    sml.setPTime(PickupDate);
                                    sml.setDriverFares(cursor.getString(cursor.getColumnIndex(KEY_Driver_Fares)));
                                    sml.setWaiting(cursor.getString(cursor.getColumnIndex(KEY_Driver_Waiting)));
                                    sml.setParking(cursor.getString(cursor.getColumnIndex(KEY_Driver_Parking)));
                                    sml.setAgentfees(cursor.getString(cursor.getColumnIndex("AgentFees")));
                                    sml.setSummary(cursor.getString(cursor.getColumnIndex("ShowSummary")));

                                    childItems_history.add(sml);
                                }
                            }

                        } catch (ParseException e) {
                            // A row whose pickup does not parse is skipped, and the loop continues
                            // with the next row.
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor and database are closed even if reading fails partway, leaving the
                // rows read so far in the lists.
                if (cursor != null)
                    cursor.close();
                db.close(); // Closing database connection
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Snapshot of stored rows taken in onCreate, before the hub's list replaces the table.
     * getPreJobs reads it to restore each job's saved alarm.
     */
    List<FututreJObModel> tempJobsList = new ArrayList<>();

    /**
     * Same reading rules as getFutureJobs, but only rows that would land in Todays Job are kept.
     * As a result, only those jobs' alarms can be carried over by getPreJobs.
     */
    public void getTempFutureJobs() {
        try {
            DatabaseHandler dbHandler = new DatabaseHandler(this);
            SQLiteDatabase db = dbHandler.getWritableDatabase();
            String selectQuery = "SELECT  * FROM FutureJobTabel ";

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectQuery, null);
                // Cleared first, so a repeated call does not keep rows from an earlier snapshot.
                if (tempJobsList != null)
                    tempJobsList.clear();
                // Move to first row
                if (cursor.moveToFirst()) {
                    do {

                        String dateFormat = "dd/MM/yyyy HH:mm";
                        SimpleDateFormat format = new SimpleDateFormat(dateFormat);

                        Calendar c = Calendar.getInstance();

                        String currentdate = format.format(c.getTime());

                        Date CurrentDate = null;
                        Date PickupDate = null;
                        try {
                            PickupDate = format.parse(cursor.getString(3));
                            CurrentDate = format.parse(currentdate);
                            long difference = PickupDate.getTime() - CurrentDate.getTime();

                            long diffMinutes = difference / (60 * 1000) % 60;
                            long diffHours = difference / (60 * 60 * 1000) % 24;
                            float diffDays = (difference / (1000 * 60 * 60 * 24));


                            if (diffDays <= 0) {

                                FututreJObModel sml = new FututreJObModel();

                                sml.setPikup(cursor.getString(1));
                                sml.setDest(cursor.getString(2));
                                sml.setPickupdate(cursor.getString(3));
                                sml.setCust(cursor.getString(4));
                                sml.setMob(cursor.getString(5));

                                sml.setAccount(cursor.getString(6));
                                sml.setPayment(cursor.getString(7));
                                sml.setJourney(cursor.getString(8));
                                sml.setPassengers(cursor.getString(9));
                                sml.setLug(cursor.getString(10));
                                sml.setFare(cursor.getString(11));
                                sml.setSpecial(cursor.getString(12));
                                sml.setStatus(cursor.getInt(13));
                                sml.setJob_Id(cursor.getString(14));

                                sml.setVehicle(cursor.getString(15));
                                sml.setVia(cursor.getString(17));
                                sml.setduejob(cursor.getString(20));

                                sml.setalarmtime(cursor.getString(21));
                                sml.setnewpicktime(cursor.getString(22));
                                sml.setBabySeats(cursor.getString(23));
                                sml.setShowFares(cursor.getString(24));
                                sml.setPTime(PickupDate);
                                sml.setDriverFares(cursor.getString(cursor.getColumnIndex(KEY_Driver_Fares)));
                                sml.setWaiting(cursor.getString(cursor.getColumnIndex(KEY_Driver_Waiting)));
                                sml.setParking(cursor.getString(cursor.getColumnIndex(KEY_Driver_Parking)));
                                sml.setAgentfees(cursor.getString(cursor.getColumnIndex("AgentFees")));
                                sml.setSummary(cursor.getString(cursor.getColumnIndex("ShowSummary")));


                                // Pickup time is stored as a Date too, though only the string
                                // fields are compared later.
                                tempJobsList.add(sml);


                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close(); // Closing database connection
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Headers are only reused through jobGroupsByName, so calling this twice without clearing
     * jobGroups and jobGroupsByName duplicates every row.
     */
    private void loadData() {
        // Rebuilds both source lists from the table, orders them, and appends one child per job
        // under the matching header in jobGroups. It always leaves a Todays Job and a Future Jobs
        // header in place, even when a group has no jobs.
        try {
            // Fresh lists replace the old ones, so any list cleared earlier is not reused.
            childItems_active = new ArrayList<FututreJObModel>();
            childItems_history = new ArrayList<FututreJObModel>();
            getFutureJobs();

            // Sorted by pickup Date ascending; for example, a 09:30 pickup is listed above a 14:00
            // pickup.
            Collections.sort(childItems_active, new Comparator<FututreJObModel>() {
                @Override
                public int compare(FututreJObModel p1, FututreJObModel p2) {
                    return p1.getPTime().compareTo(p2.getPTime());
                }
            });
            Collections.sort(childItems_history, new Comparator<FututreJObModel>() {
                @Override
                public int compare(FututreJObModel p1, FututreJObModel p2) {
                    return p1.getPTime().compareTo(p2.getPTime());
                }
            });

            // An empty group still gets its header, so the adapter has two groups and
            // expandGroup(1) has a group to open.
            if (childItems_active.size() == 0) {
                if (jobGroupsByName.get("Todays Job") == null) {
                    HeaderInfo info = new HeaderInfo();
                    info.setName("Todays Job");
                    // Adding group to hash map
                    jobGroupsByName.put("Todays Job", info);
                    // Adding group to arraylist
                    jobGroups.add(info);
                }
            } else {
                for (int i = 0; i < childItems_active.size(); i++) {
                    String jobid = childItems_active.get(i).getJob_Id();

                    addList("Todays Job", childItems_active.get(i).getPikup(), childItems_active.get(i).getJob_Id(),
                            childItems_active.get(i).getPikup(), childItems_active.get(i).getJob_Id(),
                            childItems_active.get(i).getDest(), childItems_active.get(i).getPickupdate(),
                            childItems_active.get(i).getCust(), childItems_active.get(i).getMob(),
                            childItems_active.get(i).getFare(), childItems_active.get(i).getVehicle(),
                            childItems_active.get(i).getAccount(), childItems_active.get(i).getLug(), childItems_active.get(i).getPassengers(), childItems_active.get(i).getStatus(), childItems_active.get(i).getOffer(), childItems_active.get(i).getRow(), childItems_active.get(i).getJourney(),
                            childItems_active.get(i).getPayment(), childItems_active.get(i).getSpecial(), childItems_active.get(i).getRegid(), childItems_active.get(i).getVia(), childItems_active.get(i).getduejob(), childItems_active.get(i).getorderno(), childItems_active.get(i).getalarmtime(), childItems_active.get(i).getnewpicktime(), childItems_active.get(i).getBabySeats());

                }
            }

            if (childItems_history.size() == 0) {
                if (jobGroupsByName.get("Future Jobs") == null) {
                    HeaderInfo info = new HeaderInfo();
                    info.setName("Future Jobs");
                    jobGroupsByName.put("Future Jobs", info);
                    jobGroups.add(info);
                }
            } else {
                for (int i = 0; i < childItems_history.size(); i++) {
                    String jobid = childItems_history.get(i).getJob_Id();

                    addList("Future Jobs", childItems_history.get(i).getPikup(), childItems_history.get(i).getJob_Id(),
                            childItems_history.get(i).getPikup(), childItems_history.get(i).getJob_Id(),
                            childItems_history.get(i).getDest(), childItems_history.get(i).getPickupdate(),
                            childItems_history.get(i).getCust(), childItems_history.get(i).getMob(),
                            childItems_history.get(i).getFare(), childItems_history.get(i).getVehicle(),
                            childItems_history.get(i).getAccount(), childItems_history.get(i).getLug(), childItems_history.get(i).getPassengers(), childItems_history.get(i).getStatus(), childItems_history.get(i).getOffer(), childItems_history.get(i).getRow(), childItems_history.get(i).getJourney(),
                            childItems_history.get(i).getPayment(), childItems_history.get(i).getSpecial(), childItems_history.get(i).getRegid(), childItems_history.get(i).getVia(), childItems_history.get(i).getduejob(), childItems_history.get(i).getorderno(), childItems_history.get(i).getalarmtime(), childItems_history.get(i).getnewpicktime(), childItems_history.get(i).getBabySeats());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one job as a DetailInfo under the named header, creating and registering the header
     * in both collections if it is not there yet. Returns the header's position in jobGroups.
     */
    private int addList(String groupName, String title, String jobId,
                        String pickup, String jobRef, String dest,
                        String pickupdate, String custName, String phone,
                        String fare, String vehicle, String account,
                        String luggage, String passengers, int status, int offer, int row, String journey, String payment, String special, String regid, String via, String duejob, int orderno, String alarmtime, String newpickuptime, String babyseats) {

        // A header found in jobGroupsByName is reused, which is why repeated loads without
        // clearing add duplicate rows.
        headerInfo = jobGroupsByName.get(groupName);
        if (headerInfo == null) {
            headerInfo = new HeaderInfo();
            headerInfo.setName(groupName);
            jobGroupsByName.put(groupName, headerInfo);
            jobGroups.add(headerInfo);
        }

        // The header's own list is appended to in place and then set back on the header.
        ArrayList<DetailInfo> groupJobs = headerInfo.getProductList();

        DetailInfo info = new DetailInfo();

        info.setJob_Id(jobId);


        info.setPikup(pickup);
        info.setDest(dest);
        info.setPickupdate(pickupdate);
        info.setCust(custName);
        info.setMob(phone);
        info.setFare(fare);
        info.setVehicle(vehicle);
        info.setAccount(account);
        info.setLug(luggage);
        info.setPassengers(passengers);
        info.setStatus(status);
        info.setOffer(offer);
        info.setRow(row);
        info.setJourney(journey);
        info.setPayment(payment);
        info.setSpecial(special);
        info.setRegid(regid);
        info.setVia(via);
        info.setduejob(duejob);
        info.setorderno(orderno);
        info.setalarmtime(alarmtime);
        info.setnewpicktime(newpickuptime);
        info.setBabySeats(babyseats);

        groupJobs.add(info);
        headerInfo.setProductList(groupJobs);

        return jobGroups.indexOf(headerInfo);
    }

    /**
     * mBound records whether the binding has completed, so onDestroy unbinds only after a
     * successful connection.
     */
    private boolean mBound = false;
    private SignalRService mService;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the result arrives later in
     * mConnection.
     */
    private void startAlarmWithSignalRStart() {

        Intent i = new Intent();
        i.setClass(FutureJobList.this, SignalRService.class);
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Runs when the bind completes. It registers this activity for all four callbacks, then either
     * requests the hub's job list or, if the hub is unreachable, shows the local rows through
     * handler code 1211.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            // Publishes the bound service in CommonObjects for other classes.
            CommonObjects.signalRService = mService;
            mBound = true;
            mService.setOndriverPreJobRejectListner(FutureJobList.this);
            mService.setOndriverPreJobStartListner(FutureJobList.this);
            mService.setOnPreJobListListner(FutureJobList.this);
            mService.setOnPreJobRefreshListListner(FutureJobList.this);
            if (isNetworkAvailable()) {
                if (mService != null) {
                    if (mService.gethubState() == ConnectionState.Connected) {

                        // Request text in the form "request prejobs=<driver id>"; the job list
                        // comes back through getPreJobs.
                        String prejobsRequest = "request prejobs=" + CommonObjects.getDriverId();
                        mService.requestPreJobs(prejobsRequest);

                    } else {
                        Message message = new Message();
                        message.what = 1211;
                        handle.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = 1211;
                    handle.sendMessage(message);
                }
            } else {
                Message message = new Message();
                message.what = 1211;
                handle.sendMessage(message);
            }

            // Hides any progress dialog left open when this screen was opened.
            CommonObjects.hideProgress();


        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is reset; mService keeps the old reference, so later null checks on it
            // still pass.
            mBound = false;
        }
    };

    /**
     * The lifecycle methods below keep isFutureJobListAlive true while the screen is started or
     * resumed and false once it is paused or stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isFutureJobListAlive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFutureJobListAlive = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isFutureJobListAlive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFutureJobListAlive = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFutureJobListAlive = false;
    }

    /**
     * True only when there is an active network that reports itself connected. Any exception while
     * asking is treated as no network.
     */
    public boolean isNetworkAvailable() {
        boolean Status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            Status = networkInfo != null && networkInfo.isConnected() ? true : false;
            return Status;

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reply to the recover request. A message starting with "true" posts code 3 to remove the job;
     * null, any other text or an exception posts code 1.
     */
    @Override
    public void getDriverPreJobRejectStatus(String msg) {
        try {
            if (msg != null) {
                if (msg.startsWith("true")) {
                    Message message = new Message();
                    message.what = 3;
                    handle.sendMessage(message);


                } else {
                    Message message = new Message();
                    message.what = 1;
                    handle.sendMessage(message);
                }
            } else {
                Message message = new Message();
                message.what = 1;
                handle.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = new Message();
            message.what = 1;
            handle.sendMessage(message);
        }
    }

    /**
     * Reply to the start request. A message starting with "true" posts code 2 to move the job into
     * the current jobs; anything else posts code 1.
     */
    @Override
    public void getDriverPreJobStartListner(String msg) {
        try {
            if (msg != null) {
                if (msg.startsWith("true")) {
                    Message message = new Message();
                    message.what = 2;
                    handle.sendMessage(message);


                } else {
                    Message message = new Message();
                    message.what = 1;
                    handle.sendMessage(message);
                }
            } else {
                Message message = new Message();
                message.what = 1;
                handle.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = new Message();
            message.what = 1;
            handle.sendMessage(message);
        }
    }

    /**
     * Detaches the refresh callback and releases the binding. Failures here are ignored so
     * destruction always completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            isFutureJobListAlive = false;
            if (mService != null)
                mService.unbindRefreshListner();
            if (mBound) {
                unbindService(mConnection);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Receives the hub's job list. "notcalled" just shows the local rows. Any other value is
     * parsed as a JSON array and replaces the whole local table, one insert per job. Each job gets
     * a default alarm of 60 minutes before pickup, unless the snapshot in tempJobsList shows the
     * driver already set one. The groups are rebuilt and the view is updated.
     */
    @Override
    public void getPreJobs(String jsonString) {
        if (jsonString.equals("notcalled")) {
            try {
                jobarr = db.getFUTUREJOBS("list");
                jobadapter = new FututreJObAdapter(FutureJobList.this, jobarr);
                prepareListData();
                loadData();
                listAdapter = new ExpandableListAdapter(FutureJobList.this, jobGroups);

                FutureJobList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setting list adapter
                        expListView.setAdapter(listAdapter);
                        expListView.expandGroup(0);
                        expListView.expandGroup(1);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String dateFormat = "dd/MM/yyyy HH:mm";
                SimpleDateFormat format = new SimpleDateFormat(dateFormat);

                // Parsing happens before the delete, so a malformed array throws here and leaves
                // the stored rows untouched.
                JSONArray jArray = new JSONArray(jsonString);
                // Clears every stored job before re-inserting; an object that fails to insert is
                // missing until the next fetch.
                db.Delete_allfuturejJobs();
                boolean isJobExist = false;
                int i = 0;
                int index = -1;
                for (i = 0; i <= jArray.length() - 1; i++) {
                    try {
                        JSONObject jsonObject = jArray.getJSONObject(i);


                        // keep the alarm of a job that was already stored locally
                        if (tempJobsList != null && tempJobsList.size() > 0) {
                            // Ends with isJobExist true and index at the match, or isJobExist
                            // false when no snapshot row has this JobId. The flag is re-evaluated
                            // for each object because the snapshot is never empty inside this
                            // branch.
                            for (int ii = 0; ii < tempJobsList.size(); ii++) {
                                if (tempJobsList.get(ii).getJob_Id().equals(jsonObject.optString("JobId"))) {
                                    isJobExist = true;
                                    index = ii;
                                    break;
                                }
                                isJobExist = false;
                            }
                        }
                        // The trailing numbers are positions in jobFields, and the model setters
                        // below read the same positions.
                        ArrayList<String> jobFields = new ArrayList<String>();
                        jobFields.add(jsonObject.optString("JobId"));// 0
                        jobFields.add(jsonObject.optString("Pickup"));// 1
                        jobFields.add(jsonObject.optString("Destination"));// 2
                        jobFields.add(jsonObject.optString("PickupDateTime"));// 3
                        jobFields.add(jsonObject.optString("Cust"));// 4

                        jobFields.add(jsonObject.optString("Mob"));// 5
                        jobFields.add(jsonObject.optString("Fare"));// 6

                        jobFields.add(jsonObject.optString("Vehicle"));// 7

                        jobFields.add(jsonObject.optString("Account"));// 8
                        jobFields.add(jsonObject.optString("Lug"));// 9
                        jobFields.add(jsonObject.optString("Passengers"));// 10
                        jobFields.add(jsonObject.optString("Journey"));// 11
                        jobFields.add(jsonObject.optString("Payment"));// 12
                        jobFields.add(jsonObject.optString("Special"));// 13
                        jobFields.add(jsonObject.optString("Extra"));// 14
                        try {
                            if (jsonObject.has("ViaCoordinates")) {
                                // Each via becomes "(n)" plus its ViaLocation plus "{" and its
                                // ViaLatLng. An asterisk follows every entry when there is more
                                // than one via. For example, two vias give "(1)A{x*(2)B{y*".
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("ViaCoordinates"));
                                String ViaLocation = "";
                                for (int iii = 0; iii < jsonArray.length(); iii++) {
                                    int k = iii + 1;
                                    JSONObject obj = jsonArray.getJSONObject(iii);
                                    String viaLocation = obj.getString("ViaLocation");
                                    String viaLatLng = "";
                                    viaLatLng = "{" + obj.getString("ViaLatLng");
                                    if (jsonArray.length() > 1)
                                        viaLatLng = viaLatLng + "*";
                                    ViaLocation = ViaLocation + "(" + k + ")" + viaLocation + viaLatLng;
                                }
                                jobFields.add(ViaLocation);// 15
                            } else {
                                jobFields.add(jsonObject.optString("Via"));// 15
                            }
                        } catch (Exception ex) {
                            // A malformed ViaCoordinates value falls back to the plain Via field.
                            jobFields.add(jsonObject.optString("Via"));// 15
                        }


                        jobFields.add(jsonObject.optString("Did"));// 16
                        jobFields.add(jsonObject.optString("BabySeats"));// 17
                        jobFields.add(jsonObject.optString("ShowFares"));// 18
                        jobFields.add(jsonObject.optString("JobCode"));// 19
                        jobFields.add(jsonObject.optString("DriverFares"));// 20
                        jobFields.add(jsonObject.optString("Waiting"));// 21
                        jobFields.add(jsonObject.optString("Parking"));// 22
                        jobFields.add(jsonObject.optString("AgentFees"));// 23
                        jobFields.add(jsonObject.optString("ShowSummary"));// 24


                        FututreJObModel future;
                        future = new FututreJObModel();
                        future.setJob_Id(jobFields.get(0));
                        future.setPikup(jobFields.get(1));
                        future.setDest(jobFields.get(2));
                        future.setPickupdate(jobFields.get(3));
                        future.setCust(jobFields.get(4));
                        future.setMob(jobFields.get(5));
                        future.setFare(jobFields.get(6));
                        // Vehicle is upper-cased and Special trimmed before storing.
                        future.setVehicle(jobFields.get(7).toUpperCase());
                        future.setAccount(jobFields.get(8));
                        future.setLug(jobFields.get(9));
                        future.setPassengers(jobFields.get(10));
                        future.setJourney(jobFields.get(11));
                        future.setPayment(jobFields.get(12));
                        future.setSpecial(jobFields.get(13).trim());
                        // These lower-cased, trimmed values are replaced a few lines below by the
                        // raw strings from the same positions, so the raw values are what get
                        // stored.
                        future.setDriverFares(jobFields.get(20).toLowerCase().trim());
                        future.setWaiting(jobFields.get(21).toLowerCase().trim());
                        future.setParking(jobFields.get(22).toLowerCase().trim());
                        // jobFields is always built with twenty-five entries, so both size checks are
                        // always true and every field below is always set.
                        if (jobFields.size() >= 18) {
                            future.setBabySeats(jobFields.get(17).trim());
                        }
                        if (jobFields.size() >= 19) {
                            future.setShowFares(jobFields.get(18).trim());
                            future.setDriverFares(jobFields.get(20));
                            future.setWaiting(jobFields.get(21));
                            future.setParking(jobFields.get(22));
                            future.setAgentfees(jobFields.get(23));
                            future.setSummary(jobFields.get(24));
                            // Missing keys default to "0" for company, sub-company, quoted price
                            // and both coordinates.
                            future.setCompanyId(jsonObject.optString("CompanyId", "0"));
                            future.setSubCompanyId(jsonObject.optString("SubCompanyId", "0"));
                            future.setQuotedPrice(jsonObject.optString("QuotedPrice", "0"));
                            future.setpickupCoordinates(jsonObject.optString("pickupCoordinates", "0"));
                            future.setdestinationCoordinates(jsonObject.optString("destinationCoordinates", "0"));
                        }


                        // When the global extra setting is "1", every job is marked extra;
                        // otherwise the job's own Extra value is used.
                        if (CommonObjects.getIsextra().equals("1")) {
                            future.setIsExtra("1");
                        } else {
                            future.setIsExtra(jobFields.get(14));
                        }


                        future.setVia(jobFields.get(15).trim());
                        // Every job is inserted with status 0.
                        future.setStatus(0);


                        // default alarm is 60 minutes before pickup
                        String CurrentDate = "";
                        try {
                            Date pick_uptime = format.parse(future.getPickupdate().replace("  ", " "));
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(pick_uptime);
                            cal.add(Calendar.MINUTE, -60);
                            // Stored in Date.toString form, the same form beforemin parses and
                            // setalaram writes. An unparsable pickup stores an empty string.
                            CurrentDate = cal.getTime().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CurrentDate = "";
                        }


                        // Inserted with a "future" marker and the computed default alarm in both
                        // slots that follow it.
                        new DatabaseHandler(getApplicationContext()).addFUTUREJOBS(
                                future.getPikup(),
                                future.getDest(), future.getPickupdate(), future.getCust(), future.getMob(),
                                future.getAccount(), future.getPayment(), future.getJourney(),
                                future.getPassengers(), future.getLug(), future.getFare(), future.getSpecial(),
                                future.getStatus(), future.getJob_Id(), future.getVehicle(), future.getorderno(), future.getVia(), future.getVia(), "future", CurrentDate, CurrentDate, future.getBabySeats(), future.getShowFares(), future.getDriverFares(), future.getWaiting(), future.getParking(), future.getAgentfees(), future.getSummary(), future.getCompanyId(), future.getSubCompanyId(), future.getQuotedPrice(), future.getpickupCoordinates(), future.getdestinationCoordinates());

                        if (isJobExist && index != -1) {
                            // Overwrites the default with the alarm time from the snapshot, with
                            // the same "1" flag setalaram uses, so a driver's chosen alarm
                            // survives the refresh.
                            db.updateFUTUREJOB("1", tempJobsList.get(index).getnewpicktime(), tempJobsList.get(index).getJob_Id());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Once all inserts are done, the table is read back and the groups are rebuilt the
                // same way handler code 1211 does it.
                jobarr = db.getFUTUREJOBS("list");
                jobadapter = new FututreJObAdapter(FutureJobList.this, jobarr);
                prepareListData();
                loadData();
                listAdapter = new ExpandableListAdapter(FutureJobList.this, jobGroups);
                // The callback may arrive off the main thread, so the adapter is attached and the
                // groups expanded on the UI thread.
                FutureJobList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setting list adapter
                        expListView.setAdapter(listAdapter);
                        expListView.expandGroup(0);
                        expListView.expandGroup(1);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refresh request from the service: the screen restarts, which takes a new snapshot and
     * fetches the list again.
     */
    @Override
    public void refreshFutureJobList() {
        FutureJobList.this.finish();
        startActivity(new Intent(FutureJobList.this, FutureJobList.class));
    }

}
