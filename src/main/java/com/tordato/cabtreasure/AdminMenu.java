/*
 * Runs the admin settings screen for a driver device. It loads the cached admin and driver records
 * and shows each setting as a checkbox, a label or an input dialog. Changes go to static
 * CommonObjects fields, to the default SharedPreferences through sp, or to the
 * SharedPreferencesObj wrapper spobj. The activity binds SignalRService, which returns the driver
 * list and the settings reply through getDriverList and getDriverSettings. Fare, bid and
 * arrival-charge data come from short TCP requests on worker threads. Those threads and the
 * SignalR request threads report back by posting numbered messages to the main-thread Handler
 * handle, which updates views, saves or finishes.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.github.signalr4j.client.ConnectionState;

/**
 * Implements both SignalRService listener interfaces so the bound service can hand the driver list
 * and the driver settings reply straight to this activity. The registration happens in
 * mConnection.onServiceConnected, so neither callback can arrive before the service has been
 * bound.
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
    public class AdminMenu extends BackBaseActivity implements SignalRService.driverListListner, SignalRService.driverSettingListner {

    private String onBreakTime ="";
    // Switches between empty and "=updatesettingsack" on each "update settings" reply that gets as
    // far as the database write. getDriverSettings stores every such reply. Only the reply that
    // finds this flag empty sets it, shows the success toast and finishes. A reply that finds it
    // set only clears it again.
    private String acknowledge = "";

    // One click handler shared by the checkboxes whose state is stored in preferences at once, by
    // the job-details row and by the arrival waiting charge group. Each instance is attached to
    // the same view it is built with, so testing v or this.view gives the same id.
    private class Clicklistner implements View.OnClickListener {
        private View view;
        /**
         * The editor is taken from sp when the listener is built, so sp must already be set when
         * viewss creates these listeners. onCreate assigns sp before calling viewss. The arrival
         * branches reuse this one editor and commit after each change.
         */
        SharedPreferences.Editor edit = null;

        private Clicklistner(View view) {
            this.view = view;
            edit = sp.edit();
        }

        @Override
        public void onClick(View v) {
            // The plain checkbox branches copy the new checked state into a boolean preference
            // through spobj.SetSP. The change is stored at the click, not when Save is pressed,
            // and onCreate reads it back with GetSPFALSE.
            if (v.getId() == R.id.DisableMessages) {
                if (((CheckBox) v).isChecked()) {
                    spobj.SetSP(SharedPreferencesObj.DisableMessages, true);
                } else {
                    spobj.SetSP(SharedPreferencesObj.DisableMessages, false);
                }
            }
            else if (v.getId() == R.id.DisableNoPickUP) {
                if (((CheckBox) v).isChecked()) {
                    spobj.SetSP(SharedPreferencesObj.DisableNoPickUP, true);
                } else {
                    spobj.SetSP(SharedPreferencesObj.DisableNoPickUP, false);
                }
            }
            else if (v.getId() == R.id.DisableSetFutureJobAlaram) {
                if (((CheckBox) v).isChecked()) {
                    spobj.SetSP(SharedPreferencesObj.DisableSetFutureJobAlaram, true);
                } else {
                    spobj.SetSP(SharedPreferencesObj.DisableSetFutureJobAlaram, false);
                }
            }
            else if (this.view.getId() == R.id.DisplaySpecialInstruction) {
                if (((CheckBox) v).isChecked()) {
                    spobj.SetSP(SharedPreferencesObj.DisplaySpecialInstruction, true);
                } else {
                    spobj.SetSP(SharedPreferencesObj.DisplaySpecialInstruction, false);
                }
            }
            else if (this.view.getId() == R.id.Disable_FOJ_Button) {
                if (((CheckBox) v).isChecked()) {
                    spobj.SetSP(SharedPreferencesObj.Disable_FOJ_Button, true);
                } else {
                    spobj.SetSP(SharedPreferencesObj.Disable_FOJ_Button, false);
                }
            }
            else if (this.view.getId() == R.id.disable_change_destination) {
                // These three flags are written with SetNotificationSetting, the same accessor
                // onCreate uses to read them back. An exception from the write is caught and
                // ignored here, so the click never fails.
                try {
                    if (((CheckBox) v).isChecked())
                        spobj.SetNotificationSetting(SharedPreferencesObj.disable_change_destination, true);
                    else
                        spobj.SetNotificationSetting(SharedPreferencesObj.disable_change_destination, false);
                } catch (Exception e) {
                    e.getCause();
                }
            }

            else if (this.view.getId() == R.id.disable_rejectjob) {
                try {
                    if (((CheckBox) v).isChecked())
                        spobj.SetNotificationSetting(SharedPreferencesObj.disable_rejectjob, true);
                    else
                        spobj.SetNotificationSetting(SharedPreferencesObj.disable_rejectjob, false);
                } catch (Exception e) {
                    e.getCause();
                }
            }
            else if (this.view.getId() == R.id.Hide_Stc){
                try {
                    if (((CheckBox) v).isChecked())
                        spobj.SetNotificationSetting(SharedPreferencesObj.Hide_Stc, true);
                    else
                        spobj.SetNotificationSetting(SharedPreferencesObj.Hide_Stc, false);
                } catch (Exception e) {
                    e.getCause();
                }
            }

            else if (this.view.getId() == R.id.JobDetailsSettings) {
                // The job details row is a TextView, so this is the only branch that does not read
                // a checked state. It only opens the separate settings screen.
                showjobdetalssettings();
            }
            else if(this.view.getId() == R.id.ArrivalWaitingChargesHeader) {
                if(((CheckBox) v).isChecked()) {
                    ArrivalAccount_WaitingCharges.setVisibility(View.VISIBLE);
                    ArrivalAllJobs_WaitingCharges.setVisibility(View.VISIBLE);
                    OptionalArrival_WaitingCharges.setVisibility(View.VISIBLE);
                    // The flags are cleared before the request starts. A failed request (message
                    // 15) therefore leaves nothing enabled. A successful one (message 14) turns on
                    // only the account option.
                    edit.putBoolean("ArrivalAllJobsWaitingCharges", false);
                    edit.putBoolean("ArrivalAccountWaitingCharges", false);
                    edit.putBoolean("OptionalArrivalWaitingCharges", false);
                    edit.commit();
                    // The progress dialog stays up until the Handler receives message 14 or 15.
                    // Every Handler message hides it first.
                    CommonObjects.showProgress(AdminMenu.this, "Please wait...");
                    new Thread() {
                        @SuppressWarnings("unused")
                        public void run() {
                            // Gives the worker thread its own Looper. All UI changes still go
                            // through handle, whose Looper is the main thread's, because the
                            // activity and its field initialisers run there.
                            Looper.prepare();
                            try {
                                clientsocket = new Socket();
                                // Both the connect and the read time out after 8000 ms. A server
                                // that never answers ends the read loop with an exception, which
                                // becomes message 15, instead of blocking the thread.
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 8000);
                                clientsocket.setSoTimeout(8000);
                                dos = new DataOutputStream(clientsocket.getOutputStream());
                                // The request is written as raw bytes with no line terminator. The
                                // reply is then read line by line until the server closes the
                                // stream.
                                String data = "request arrival waiting";
                                dos.write(data.getBytes());
                                socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                                String lastLine = "",response = "";
                                // Every non-null line read, empty ones included, replaces
                                // lastLine. If the server sends "x" and then "y" before closing,
                                // lastLine ends as "y" and becomes message 14's obj.
                                while ((response = socketReadStream.readLine()) != null) {
                                    if ((response != null) || !response.equals("")) {
                                        lastLine = response;
                                    }
                                }
                                // These streams are closed here on the success path. After an
                                // exception the catch block closes the socket.
                                dos.close();
                                clientsocket.close();
                                // For message 14 the Handler stores lastLine with
                                // spobj.SetArrivalWaitingChargesPerMin, then ticks the account
                                // option and stores it as true.
                                Message message = new Message();
                                message.what = 14;
                                message.obj = lastLine;
                                handle.sendMessage(message);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                closeSocketQuietly();
                                // For message 15 the Handler stores "0,0" as the per-minute charge
                                // and unticks the header. viewss treats "0,0" as "no arrival
                                // charges" when it decides whether to show the group.
                                Message message = new Message();
                                message.what = 15;
                                handle.sendMessage(message);
                            }
                        }
                    }.start();
                }
                else
                {
                    // Unticking clears the three flags and hides their boxes. The stored
                    // per-minute charge is left as it was, so viewss will still show the group the
                    // next time unless the charge is "0,0".
                    edit.putBoolean("ArrivalAllJobsWaitingCharges", false);
                    edit.putBoolean("ArrivalAccountWaitingCharges", false);
                    edit.putBoolean("OptionalArrivalWaitingCharges", false);
                    ArrivalAccount_WaitingCharges.setVisibility(View.GONE);
                    ArrivalAllJobs_WaitingCharges.setVisibility(View.GONE);
                    OptionalArrival_WaitingCharges.setVisibility(View.GONE);
                    edit.commit();
                }
            }
            else if(this.view.getId() == R.id.ArrivalAllJobs_WaitingCharges) {
                if(((CheckBox) v).isChecked())
                {
                    edit.putBoolean("ArrivalAllJobsWaitingCharges", true);
                    edit.commit();
                }
                else
                {
                    edit.putBoolean("ArrivalAllJobsWaitingCharges", false);
                    edit.commit();
                }
            }
            else if(this.view.getId() == R.id.OptionalArrival_WaitingCharges) {
                if(((CheckBox) v).isChecked())
                {
                    edit.putBoolean("OptionalArrivalWaitingCharges", true);
                    edit.commit();
                }
                else {
                    edit.putBoolean("OptionalArrivalWaitingCharges", false);
                    edit.commit();
                }
            }
            else if(this.view.getId() == R.id.ArrivalAccount_WaitingCharges) {
                if(((CheckBox) v).isChecked())
                {
                    edit.putBoolean("ArrivalAccountWaitingCharges", true);
                    edit.commit();
                }
                else {
                    edit.putBoolean("ArrivalAccountWaitingCharges", false);
                    edit.commit();
                }
            }
        }
    }
    // Default SharedPreferences shared by the listeners, the Handler and onCreate. onCreate
    // assigns it before viewss runs. viewss reads it before assigning it again from the same
    // context.
    SharedPreferences sp = null;

    // Binds each widget field to its layout view, attaches the two click-listener classes and sets
    // the starting visibility. It must run after setContentView and after sp and spobj are set,
    // because Clicklistner takes sp.edit() when it is built and the arrival check below reads sp.
    private void viewss() {
        serverIp = (EditText) findViewById(R.id.server_edit);
        driverName = (LinearLayout) findViewById(R.id.driverLayout);
        txt_ip = (TextView) findViewById(R.id.tv_ip);
        txt_webUrl = (TextView) findViewById(R.id.clientUrl);
        txt_clientname = (TextView) findViewById(R.id.clientName);
        Txt_timeOut = (TextView) findViewById(R.id.tv_jobtimeout);
        Txt_gps = (TextView) findViewById(R.id.tv_gps);
        Txt_autoRefresh = (TextView) findViewById(R.id.tv_auto);
        Txt_Font = (TextView) findViewById(R.id.tv_fontSelected);
        txt_driver = (TextView) findViewById(R.id.tv_driver);
        autolyout = (LinearLayout) findViewById(R.id.auto_layout);
        Txt_navigation = (TextView) findViewById(R.id.tv_navigation);
        tiomout_edit = (EditText) findViewById(R.id.tiomout_edit);
        auto_edit = (EditText) findViewById(R.id.auto_edit);
        bidsuccess = (TextView) findViewById(R.id.tv_bidsuccess);
        tvJobDetailsSettings = (TextView) findViewById(R.id.JobDetailsSettings);

        server = (LinearLayout) findViewById(R.id.serverLayout);
        Navigtion = (LinearLayout) findViewById(R.id.Layout_Navigation);
        LyoutFont = (LinearLayout) findViewById(R.id.FontLyout);
        gps = (LinearLayout) findViewById(R.id.gpsLayout);
        jobtimeout = (LinearLayout) findViewById(R.id.jobtimeout);
        sp_drivers = (Spinner) findViewById(R.id.drivers);
        save = (Button) findViewById(R.id.save);
        get = (Button) findViewById(R.id.getdrivers);
        exit = (Button) findViewById(R.id.exit);
        isextraCheck = (CheckBox) findViewById(R.id.ex_chages);
        jobCheck = (CheckBox) findViewById(R.id.comp_jobs_checks);
        bidCheck = (CheckBox) findViewById(R.id.bid_check);
        navigationCheck = (CheckBox) findViewById(R.id.navigation_check);
        plotscheck = (CheckBox) findViewById(R.id.plots_check);
        enableRecover = (CheckBox) findViewById(R.id.Recover_Job);
        disable_rejectjob = (CheckBox)findViewById(R.id.disable_rejectjob);
        ShowJobPlot_JobOffer = (CheckBox)findViewById(R.id.ShowJobPlot_JobOffer);
        Ignore_POB = (CheckBox)findViewById(R.id.Ignore_POB);
        DisableSetFutureJobAlaram =(CheckBox)findViewById(R.id.DisableSetFutureJobAlaram);
        mobcheck = (CheckBox) findViewById(R.id.cust_mob);
        hascompany = (CheckBox) findViewById(R.id.hascomp_check);
        soundcheck = (CheckBox) findViewById(R.id.sound_check);
        msgcheck = (CheckBox) findViewById(R.id.msg_check);
        hideaddress = (CheckBox) findViewById(R.id.hide_add);
        logoutreject = (CheckBox) findViewById(R.id.logout_reject);
        mySpinner = (Spinner) findViewById(R.id.spinnerfont);
        flag_down = (CheckBox) findViewById(R.id.flag_down);
        enableJ15j30jobs = (CheckBox) findViewById(R.id.EnableJ15_J30_jobs);
        DisableDriverRank = (CheckBox) findViewById(R.id.Disable_Driver_Rank);
        DisablePanic = (CheckBox) findViewById(R.id.Disable_Panic_Button);
        HideMessage = (CheckBox) findViewById(R.id.hide_message);
        Logout_Authorization = (CheckBox) findViewById(R.id.logout_Authorization);
        DisableChangePlots = (CheckBox) findViewById(R.id.Disable_Change_Plots);
        Courierjob = (CheckBox) findViewById(R.id.Courier_job);
        CallCustomer = (CheckBox) findViewById(R.id.CallCustomer);
        AutoRotate_Screen = (CheckBox)findViewById(R.id.Enable_AutoRotate_Screen);
        Shift_Logout = (CheckBox)findViewById(R.id.Shift_Logout);
        Disable_Base_Button = (CheckBox)findViewById(R.id.Disable_Base_Button);
        Disable_break_Button = (CheckBox)findViewById(R.id.Disable_break_Button);
        ArrivalAccount_WaitingCharges = (CheckBox)findViewById(R.id.ArrivalAccount_WaitingCharges);
        ArrivalWaitingChargesHerader = (CheckBox)findViewById(R.id.ArrivalWaitingChargesHeader);
        ArrivalAllJobs_WaitingCharges = (CheckBox)findViewById(R.id.ArrivalAllJobs_WaitingCharges);
        OptionalArrival_WaitingCharges = (CheckBox)findViewById(R.id.OptionalArrival_WaitingCharges);
        Hide_Stc = (CheckBox)findViewById(R.id.Hide_Stc);

        // Each listener receives the view it is attached to. Clicklistner's branches that test
        // this.view depend on that pairing.
        ArrivalWaitingChargesHerader.setOnClickListener(new Clicklistner(ArrivalWaitingChargesHerader));
        ArrivalAllJobs_WaitingCharges.setOnClickListener(new Clicklistner(ArrivalAllJobs_WaitingCharges));
        ArrivalAccount_WaitingCharges.setOnClickListener(new Clicklistner(ArrivalAccount_WaitingCharges));
        disable_rejectjob.setOnClickListener(new Clicklistner(disable_rejectjob));

        disable_change_destination = (CheckBox) findViewById(R.id.disable_change_destination);
        disable_change_destination.setOnClickListener(new Clicklistner(disable_change_destination));
        Disable_FOJ_Button = (CheckBox) findViewById(R.id.Disable_FOJ_Button);
        DisplaySpecialInstruction = (CheckBox) findViewById(R.id.DisplaySpecialInstruction);
        DisplaySpecialInstruction.setOnClickListener(new Clicklistner(DisplaySpecialInstruction));
        DisableNoPickUP = (CheckBox) findViewById(R.id.DisableNoPickUP);
        DisableNoPickUP.setOnClickListener(new Clicklistner(DisableNoPickUP));
        Disable_FOJ_Button.setOnClickListener(new Clicklistner(Disable_FOJ_Button));

        // Any stored per-minute value other than "0,0" shows the arrival options and ticks the
        // header. A missing key reads as "", so it also counts. onCreate hides this whole group
        // again at its end.
        if(!sp.getString("ArrivalWaitingChargesPerMin","").equals("0,0")) {
            ArrivalAccount_WaitingCharges.setVisibility(View.VISIBLE);
            ArrivalAllJobs_WaitingCharges.setVisibility(View.VISIBLE);
            OptionalArrival_WaitingCharges.setVisibility(View.VISIBLE);
            ArrivalWaitingChargesHerader.setChecked(true);
        }
        OptionalArrival_WaitingCharges.setOnClickListener(new Clicklistner(OptionalArrival_WaitingCharges));

        faremeter = (CheckBox) findViewById(R.id.fare_meter);
        enableMeterWaiting = (CheckBox) findViewById(R.id.Meter_WaitingCharges);
        Optionalfare_meter = (CheckBox) findViewById(R.id.Optionalfare_meter);
        AccountJobmeter = (CheckBox) findViewById(R.id.AccountJobmeter);
        EnableVoiceMeter = (CheckBox) findViewById(R.id.Enable_Meter_Voice);
        faretext = (TextView) findViewById(R.id.tv_success);
        TF_On_ex_charges = (CheckBox) findViewById(R.id.TF_On_ex_charges);
        DisableMessages = (CheckBox) findViewById(R.id.DisableMessages);
        DisableMessages.setOnClickListener(new Clicklistner(DisableMessages));
        // The fare meter boxes use fare_meterClicklistner. Apart from the hide-fare box, it writes
        // "1"/"0" strings into CommonObjects rather than into preferences.
        faremeter.setOnClickListener(new fare_meterClicklistner(faremeter));

        enableMeterWaiting.setOnClickListener(new fare_meterClicklistner(enableMeterWaiting));
        Optionalfare_meter.setOnClickListener(new fare_meterClicklistner(Optionalfare_meter));
        AccountJobmeter.setOnClickListener(new fare_meterClicklistner(AccountJobmeter));
        EnableVoiceMeter.setOnClickListener(new fare_meterClicklistner(EnableVoiceMeter));
        TF_On_ex_charges.setOnClickListener(new fare_meterClicklistner(TF_On_ex_charges));

        // The meter sub-options start hidden and the fare text starts as "not specified". Message
        // 5, after a successful fare download, is what shows the sub-options again.
        faretext.setText("not specified");
        enableMeterWaiting.setVisibility(View.GONE);
        Optionalfare_meter.setVisibility(View.GONE);
        AccountJobmeter.setVisibility(View.GONE);
        EnableVoiceMeter.setVisibility(View.GONE);
        TF_On_ex_charges.setVisibility(View.GONE);
        Txt_BreakTime = (TextView)findViewById(R.id.tv_BreakTime);
        // Gets the default preferences again from the same context. Editors already captured by
        // the listeners above write to these same preferences.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        Lyout_BreakTime = (LinearLayout)findViewById(R.id.Lyout_BreakTime);
        EnableCardPayment = (CheckBox) findViewById(R.id.EnableCardPayment);
        hideFareOnAccountJobs = (CheckBox) findViewById(R.id.hideFareOnAccountJobs);
        hideFareOnAccountJobs.setOnClickListener(new fare_meterClicklistner(hideFareOnAccountJobs));
        tvJobDetailsSettings.setOnClickListener(new Clicklistner(tvJobDetailsSettings));
        Hide_Stc.setOnClickListener(new Clicklistner(Hide_Stc));
        DisableSetFutureJobAlaram.setOnClickListener(new Clicklistner(DisableSetFutureJobAlaram));

        // Puts a placeholder in the driver text when no driver number is cached. onRestart makes
        // the same check when the screen comes back.
        if (CommonObjects.getDriverNo() == null) {
            txt_driver.setText("not specified");
        }

    }
    // Opens the JobDetailsSettings activity. If it cannot be started, the exception is printed and
    // the screen stays as it is.
    public void showjobdetalssettings()
    {
        try
        {
            startActivity(new Intent(this,JobDetailsSettings.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Click handler for the fare meter group and the hide-fare box. Most branches store a "1"/"0"
    // flag in CommonObjects. Ticking the main fare meter box also downloads the fare tables into
    // the local database on a worker thread.
    private class fare_meterClicklistner implements View.OnClickListener {
        private View view;

        private fare_meterClicklistner(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (view.getId() == R.id.fare_meter) {
                if (((CheckBox) v).isChecked()) {
                    // The flag is set to "1" before the download starts. A failed download
                    // (message 12) therefore leaves the box ticked while the fare text reads
                    // "Failed", which Save checks before going on.
                    CommonObjects.setFaresmiles("1");
                    CommonObjects.showProgress(AdminMenu.this, "Getting Fares Please wait...");
                    new Thread() {
                        @SuppressWarnings("unused")
                        public void run() {
                            Looper.prepare();
                            try {
                                clientsocket = new Socket();
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 8000);
                                clientsocket.setSoTimeout(8000);
                                dos = new DataOutputStream(clientsocket.getOutputStream());
                                // Each non-empty reply line holds fare rows separated by ">>". The
                                // fields within a row are separated by commas.
                                String data = "request fares";
                                dos.write(data.getBytes());
                                socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                                String line;
                                String fareType= "Mileage Fares";
                                while ((line = socketReadStream.readLine()) != null) {
                                    if (line.equals("")) {
                                        continue;
                                    }
                                    // Example: the line "a,b,c,d,e,f>>g,h,i,j,k,l" gives two rows
                                    // of six fields. Both are stored with addfaremeter, and each
                                    // row's first field is upper-cased, so "a" is stored as "A".
                                    List<String> items = new ArrayList<String>(Arrays.asList(line.split(">>")));
                                    // The fare table is emptied once for every non-empty line.
                                    // Only the rows from the last non-empty line read stay in the
                                    // database.
                                    db.deleteFareTable();
                                    for (int k = 0; k < items.size(); k++) {
                                        List<String> us = new ArrayList<String>(Arrays.asList(items.get(k).split(",")));
                                        // A row with more than seven fields is stored as a
                                        // peak/off-peak row. It needs at least sixteen fields
                                        // (indexes 0 to 15), and fields 6, 7, 11 and 12 must parse
                                        // as integers. Otherwise the exception ends the request
                                        // with message 12.
                                        if (us.size() > 7) {
                                            db.addPeakOffPeakfaremeter(us.get(0).toUpperCase(), us.get(1), us.get(2), us.get(3), us.get(4), us.get(5),
                                                    Integer.valueOf(us.get(6)), Integer.valueOf(us.get(7)), us.get(8), us.get(9),
                                                    us.get(10), Integer.valueOf(us.get(11)), Integer.valueOf(us.get(12)), us.get(13),
                                                    us.get(14), us.get(15));

                                            // fareType is overwritten for every row, so it names
                                            // the kind of the last row processed. It travels in
                                            // message 5 and becomes the fare text.
                                            fareType = "PeakOff Peak Fares";
                                        } else {
                                            // A row of up to seven fields is stored from its first
                                            // six. A row with fewer than six fields throws, and
                                            // the request ends with message 12.
                                            db.addfaremeter(us.get(0).toUpperCase(), us.get(1), us.get(2), us.get(3), us.get(4), us.get(5));
                                            fareType = "Mileage Fares";
                                        }
                                    }
                                }
                                dos.close();
                                clientsocket.close();
                                // Message 5 shows the meter sub-options and writes fareType into
                                // faretext. Save later copies that text into
                                // CommonObjects.setFareType.
                                Message message = new Message();
                                message.what = 5;
                                message.obj = fareType;
                                handle.sendMessage(message);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                closeSocketQuietly();
                                Message message = new Message();
                                message.what = 12;
                                handle.sendMessage(message);
                            }
                        }
                    }.start();
                } else {
                    // Unticking only clears the flag. Fare rows already downloaded stay in the
                    // database, and the sub-options keep their visibility.
                    CommonObjects.setFaresmiles("0");
                    faremeter.setChecked(false);
                }
            }

            else if (view.getId() == R.id.Optionalfare_meter) {
                // The optional-meter, account-job, voice and extra-charges boxes change only the
                // in-memory CommonObjects flag. savesetting writes them to the admin table later.
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setOptionalfare_meter("1");
                }
                else
                {
                    CommonObjects.setOptionalfare_meter("0");
                }
                }

            else if (view.getId() == R.id.AccountJobmeter) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setAccountJobmeter("1");
                }
                else
                {
                    CommonObjects.setAccountJobmeter("0");
                }
            }

            else if (view.getId() == R.id.Enable_Meter_Voice) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setEnableMeterVoice("1");
                }
                else
                {
                    CommonObjects.setEnableMeterVoice("0");
                }
            }
            else if (view.getId() == R.id.TF_On_ex_charges) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setTF_On_ex_charges("1");
                }
                else
                {
                    CommonObjects.setTF_On_ex_charges("0");
                }
            }
            else if (view.getId() == R.id.hideFareOnAccountJobs) {
                // Unlike the meter flags, the hide-fare-on-account-jobs setting goes straight into
                // preferences through spobj, under the key onCreate reads back with GetSPFALSE.
                if (((CheckBox) v).isChecked()) {
                    spobj.SetSP(SharedPreferencesObj.HideFareOnAccountJobs, true);
                } else {
                    spobj.SetSP(SharedPreferencesObj.HideFareOnAccountJobs, false);
                }
            }
        }
    }

    // Intent extra key. When the launching intent carries it as true, onCreate sets the navigation
    // code to "4" and writes the company server value back to the database.
    public static final String KEY_CHECK_FIRST_LAUNCH = "keyCheckFirstLaunch";

    // Callback from SignalRService with the driver list. list holds one map per driver with the
    // keys driverId, driverno, drivername and drivervehicle, and drvlist holds the matching
    // display labels. A null list posts message 3, which shows a connection failure toast.
    @Override
    public void getDriverList(ArrayList<HashMap<String, String>> list, ArrayList<String> drvlist) {
        if (list != null) {
            CommonObjects.hideProgress();
            // Both lists replace the fields as they are, not copies. ShowDriversList reads a label
            // and a map at the same position, so the two lists must have the same order and
            // length.
            driverslist = drvlist;
            drvList = list;
            ShowDriversList();
        } else {
            Message msg = new Message();
            msg.what = 3;
            handle.sendMessage(msg);
        }
    }

    // Coming back to the screen resets the driver text only when no driver number is cached. Every
    // other control keeps what onCreate set.
    @Override
    protected void onRestart() {
        super.onRestart();
        if (CommonObjects.getDriverNo() == null) {
            txt_driver.setText("not specified");
        }
    }

    // Handles the server's reply to "request driver settings=<id>". A null or empty reply posts
    // 197, and the Handler then saves the on-screen values through savesetting. A reply starting
    // with "update settings" is split on "<<<". A JSON body is read with Gson and any other body
    // is read as a positional comma list. In both cases the values go to the admin table and to
    // preferences, and any exception posts message 1, which finishes the activity.
    @Override
    public void getDriverSettings(String data) {
        try {
            // An empty reply falls back to local saving with the values Save collected.
            // savesetting does nothing unless both saving and fields are true.
            if (data == null || data.length() <= 0) {
                Message msg = new Message();
                msg.what = 197;
                handle.sendMessage(msg);
                return;
            }
            // A reply that does not start with "update settings" stores nothing and posts no
            // message.
            if (data.startsWith("update settings")) {
                // parts[1] is the text between the first and second "<<<". For "update
                // settings<<<{...}" it is the JSON object.
                String[] parts = data.split("<<<");
                if (data.startsWith("update settings<<<{")) {
                    DriverPDASettings settings = new Gson().fromJson(parts[1], DriverPDASettings.class);
                    // In the JSON format the server address comes from serverEdit, the value Save
                    // or onCreate took from CommonObjects, not from the reply.
                    serverIP = serverEdit;
                    driverID = settings.DrvId;
                    driverNo = settings.DrvNo;
                    driverName1 = settings.DrvName;
                    driverVehicle = settings.VehType;
                    // No password is taken from the reply. DriverPass is null in both formats.
                    DriverPass = null;
                    GPSInterval = settings.GPSInterval;
                    ShowExtraCharges = settings.EnableJobExtraCharges;
                    isjob = settings.ShowCompletedJobs;
                    isbid = settings.EnableBidding;
                    isplots = settings.ShowPlots;
                    isnavi = settings.ShowNavigation;
                    jobtime = settings.JobTimeout;
                    auto = settings.ZoneInterval;
                    issound = settings.SoundOnZoneChange;
                    ismsg = settings.MessageStayOnScreen;
                    hascompany1 = settings.EnableCompanyCars;
                    faremeter1 = settings.EnableFareMeter;
                    mob = settings.ShowCustomerNo;
                    hideadd = settings.HidePickupAndDest;
                    logoutrejects = settings.EnableLogoutOnRejectJob;
                    // The device id is blanked. vehicleno is not assigned in this branch, so
                    // addAdmin receives whatever value the field already holds.
                    deviceid = "";
                    fontsize = settings.FontSize;
                    Nv_Setting = settings.NavigationType;
                    flagdown = settings.EnableFlagDown;
                    hidemessage = settings.MessageStayOnScreen;
                    disablepanic = settings.DisablePanic;
                    DisableDriverRank1 = settings.DisableRank;
                    EnableVoiceMeter1 = settings.MeterVoice;
                    Disableplots = settings.DisableChangeJobPlot;
                    enableJ15J30jobs = settings.EnableJ15Jobs;
                    LOGOUT_AUTHORIZATION = settings.EnableLogoutAuth;
                    ignorepob = settings.EnableIgnoreArrive;
                    enbiding = settings.EnableBidding;
                    FareType = settings.FareMeterType;
                    OptionalFaremeter = settings.EnableOptMeter;
                    OnAccountJob =settings.DisableMeterForAccJob;
                    iscourierjob = settings.Courier;
                    tfonexcharges = settings.ShowFaresOnExtraCharges;
                    callcustomer = settings.EnableCallCustomer;
                    enableRecoverJob = settings.EnableRecoverJob;
                    enableMeterWaitingCharges =settings.EnableMeterWaitingCharges;
                    manaulfare = settings.ManualFares;
                    ShiftOverLogout = settings.LogoutOnOverShift;
                    DisableBase = settings.DisableBase;
                    DisableOnBreak = settings.DisableBreak;
                    DisableRejectJob = settings.DisableRejectJob;
                    DisableChangeDestination = settings.DisableChangeDest;

                    // sp is fetched again if it is still null, so the editor below always has
                    // preferences to write to.
                    if(sp==null)
                        sp = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    // Each flag becomes a boolean preference that is true only for the exact
                    // string "1". These and the later puts are all written by the single commit at
                    // the end of this block.
                    editor.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1"));
                    editor.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1"));

                    DisableFOJButton = settings.ShowJobasAlert;
                    DisableNoPickup = settings.DisableNoPickup;
                    DisableJobAlarm = settings.DisableAlarm;
                    DisplaySpecReq = settings.ShowSpecialReqOnFront;
                    DisableFareOnAccJob = settings.DisableFareOnAccJob;
                    DisableSTC = settings.DisableSTC;
                    DisableJobAuth = settings.DisableJobAuth;
                    isDriverConnect =settings.EnableDriverConnect;


                    // Only DisableJobAuth gets a default: a null value counts as "0". The other
                    // flags compared with equals below must be present in the JSON. A null one
                    // throws, and the outer catch posts message 1.
                    if(DisableJobAuth == null)
                        DisableJobAuth = "0";
                    editor.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1"));
                    editor.putBoolean(SharedPreferencesObj.DisableJobAuth, DisableJobAuth.equals("1"));
                    editor.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1"));
                    editor.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1"));
                    editor.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1"));
                    editor.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1"));
                    // String settings are stored as received. A value absent from the JSON reaches
                    // putString as null, and the editor then removes the key instead of storing
                    // it.
                    editor.putString(SharedPreferencesObj.showDestAfterPob,settings.showDestAfterPob);
                    editor.putString(SharedPreferencesObj.enableChangePayment,settings.EnableChangePayment);
                    editor.putString(SharedPreferencesObj.EnableMeterExtraCharges,settings.EnableMeterExtraCharges);
                    editor.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1"));
                    // These two booleans check for null first, so an absent value gives false
                    // rather than an exception.
                    editor.putBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, settings.ShowPlotOnOffer!=null &&  settings.ShowPlotOnOffer.equals("1"));
                    editor.putBoolean(SharedPreferencesObj.ShowAlertOnJobLate, settings.ShowAlertOnJobLate!=null &&  settings.ShowAlertOnJobLate.equals("1"));
                    editor.putString(SharedPreferencesObj.EnableBidOnPlots,settings.EnableBidOnPlots);
                    // The driver-connect values and the remaining string settings are copied into
                    // preferences unchanged, under the keys that SharedPreferencesObj defines.
                    editor.putString(SharedPreferencesObj.DrvConnectHost,settings.drvConHost);
                    editor.putString(SharedPreferencesObj.DrvConnectPass,settings.drvConPass);
                    editor.putString(SharedPreferencesObj.DrvConnectUsername,settings.drvConusername);
                    editor.putString(SharedPreferencesObj.ShowPlotsOnFlagDown,settings.ShowPlotInFlagDownJob);
                    editor.putString(SharedPreferencesObj.EnableRingback,settings.isRingback);
                    editor.putString(SharedPreferencesObj.CurrencySymbol,settings.CurrencySymbol);
                    editor.putString(SharedPreferencesObj.DrvConnectPort,settings.drvConPort);
                    editor.putString(SharedPreferencesObj.isDriverConnect,isDriverConnect);
                    editor.putString(SharedPreferencesObj.EnableStopsPOB,settings.EnableAddStopAfterPOB);
                    editor.commit();


                }
                else {
                    // Comma format: the values are positional. The list must reach at least index
                    // 45. With fewer than 30 fields the method returns at once, with nothing
                    // stored and no message posted.
                    String[] response = parts[1].split(",");
                    if (response.length < 30)
                        return;
                    // Unlike the JSON branch, the server address here is field 0 of the reply.
                    // Fields 5, 17 and 22 are not read: their slots become null, "" and "".
                    // Example: "update settings<<<host,12,7,..." gives serverIP "host", driverID
                    // "12" and driverNo "7".
                    serverIP = response[0];
                    driverID = response[1];
                    driverNo = response[2];
                    driverName1 = response[3];
                    driverVehicle = response[4];
                    DriverPass = null;
                    GPSInterval = response[6];
                    ShowExtraCharges = response[7];
                    isjob = response[8];
                    isbid = response[9];
                    isplots = response[10];
                    isnavi = response[11];
                    jobtime = response[12];
                    auto = response[13];
                    issound = response[14];
                    ismsg = response[15];
                    hascompany1 = response[16];
                    vehicleno = "";
                    faremeter1 = response[18];
                    mob = response[19];
                    hideadd = response[20];
                    logoutrejects = response[21];
                    deviceid = "";
                    fontsize = response[23];
                    Nv_Setting = response[24];
                    flagdown = response[25];
                    hidemessage = response[26];
                    disablepanic = response[27];
                    DisableDriverRank1 = response[28];
                    EnableVoiceMeter1 = response[29];
                    Disableplots = response[30];
                    enableJ15J30jobs = response[31];
                    LOGOUT_AUTHORIZATION = response[32];
                    ignorepob = response[33];
                    enbiding = response[34];
                    FareType = response[35];
                    OptionalFaremeter = response[36];
                    OnAccountJob =response[37];
                    iscourierjob = response[38];
                    tfonexcharges = response[39];
                    callcustomer =response[40];
                    enableRecoverJob = response[41];
                    enableMeterWaitingCharges =response[42];
                    ShiftOverLogout = response[43];
                    DisableBase = response[44];
                    DisableOnBreak = response[45];

                    // Fields 46 and 47 are optional and are read only when both are present.
                    if (response.length > 47) {
                        DisableRejectJob = response[46];
                        DisableChangeDestination = response[47];

                        if(sp==null)
                            sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // In this format the editor is created and committed only when fields 46
                        // and 47 exist. A shorter reply leaves all these preferences as they were.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1"));
                        editor.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1"));
                        // This block reads indexes 48 to 53, which needs 54 fields, and the check
                        // here requires that many.
                        if(response.length >= 54)
                        {
                            DisableFOJButton = response[48];
                            DisableNoPickup = response[49];
                            DisableJobAlarm = response[50];
                            DisplaySpecReq = response[51];
                            DisableFareOnAccJob = response[52];
                            DisableSTC = response[53];

                            editor.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1"));
                            editor.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1"));
                            editor.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1"));
                            editor.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1"));
                            editor.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1"));
                            editor.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1"));
                        }
                        editor.commit();
                    }
                }

                // Both formats meet here. The admin row is deleted and written again with the
                // values read above, and the host and port passed are the fixed strings
                // "localhost" and "1101". manaulfare is assigned only by the JSON branch.
                DatabaseHandler db = new DatabaseHandler(getBaseContext());
                db.deleteadmininfo();
                db.addAdmin(serverIP, "localhost", "1101", driverID, driverNo, driverName1,
                        driverVehicle, DriverPass, GPSInterval, ShowExtraCharges, isjob, isbid, isplots,
                        isnavi, jobtime, auto, issound, ismsg, hascompany1, vehicleno,
                        faremeter1, mob, hideadd, logoutrejects, deviceid, fontsize,
                        Nv_Setting, flagdown, hidemessage, EnableVoiceMeter1, Disableplots,
                        disablepanic, DisableDriverRank1, enableJ15J30jobs, LOGOUT_AUTHORIZATION, ignorepob,
                        enbiding, FareType, OptionalFaremeter, OnAccountJob,
                        iscourierjob, tfonexcharges, callcustomer,
                        enableRecoverJob, enableMeterWaitingCharges,manaulfare);

                // This local sp hides the field, and both refer to the default preferences.
                // ShiftOverLogout, DisableBase and DisableOnBreak must be non-null here. The comma
                // branch always reads them, while the JSON branch depends on the server sending
                // them.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                SharedPreferences.Editor editor = sp.edit();
                // Stores the three button flags under the same keys onCreate reads to tick
                // Shift_Logout, Disable_Base_Button and Disable_break_Button.
                if(ShiftOverLogout.equals("1")){
                    editor.putBoolean("Shift_Logout",true);
                }
                else{
                    editor.putBoolean("Shift_Logout",false);
                }
                if(DisableBase.equals("1")){
                    editor.putBoolean("Disable_Base_Button",true);
                }
                else{
                    editor.putBoolean("Disable_Base_Button",false);
                }
                if(DisableOnBreak.equals("1")){
                    editor.putBoolean("Disable_break_Button",true);
                }
                else{
                    editor.putBoolean("Disable_break_Button",false);
                }
                editor.commit();


                // When acknowledge is already set, this reply only clears it and returns, after
                // its values have been stored above. Otherwise the flag is set and message 155
                // goes out, showing the success toast and finishing the activity.
                if(acknowledge != "") {
                    acknowledge = "";
                    return;

                }

                acknowledge = "=updatesettingsack";
                // getinfo is called here, but its return value is not used. If it throws, the
                // progress dialog is hidden and message 155 is still posted.
                try {
                    DatabaseHandler dbb = new DatabaseHandler(context);
                    dbb.getinfo();

                } catch (Exception e) {
                    CommonObjects.hideProgress();
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 155;
                handle.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1;
            handle.sendMessage(msg);
        }
    }
    // Builds the screen in a fixed order. It starts and binds SignalRService when a network is
    // present, writes default preferences on a first run, binds the views in viewss, fills each
    // control from preferences, CommonObjects and the database, and then attaches the listeners.
    // sp and spobj must exist before viewss, and data must be read from the database before the
    // Save and Get listeners run.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adminmenu);

        try {
            if(isNetworkAvailable())
            {
                // When the intent has the "back" extra, starting and binding the service is
                // delayed by one second. Otherwise both happen at once. In both cases the isAdmin
                // extra tells the service it was started from this admin screen.
                if(getIntent() != null && getIntent().hasExtra("back"))
                {
                    new Handler().postDelayed(new Runnable(){
                      @Override
                      public void run() {
                      Intent sIntent = new Intent(AdminMenu.this,SignalRService.class);
                      sIntent.putExtra("isAdmin",true);
                      startService(sIntent);
                      startAlarmWithSignalR();
                      }
                      }, 1000);
                }
                else
                {
                    Intent sIntent = new Intent(this,SignalRService.class);
                    sIntent.putExtra("isAdmin",true);
                    startService(sIntent);
                    startAlarmWithSignalR();
                }
            }
            else
            {
                Toast.makeText(this,"No internet connection",Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // sp and spobj are created only when still null. viewss and most listeners use both.
        if (sp == null)
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        if(spobj == null)
            spobj = new SharedPreferencesObj(this);
        // The server ip is the company server host (the TCP host for port 1101); _WebServerUrl
        // stays the SignalR address.
        CommonObjects.setServerIp(new DatabaseHandler(this).getcompanyinfo());
        // An empty company server is taken as a first run, and all these preferences are reset to
        // their defaults. A null one skips the reset.
        if(CommonObjects.getServerIp() != null && CommonObjects.getServerIp().equals(""))
        {
            // First-run defaults: the break and base buttons, card payment and the three arrival
            // flags are set off, the per-minute charge becomes "0,0", and a fixed set of
            // job-detail label visibility flags is written through spobj. The editor values are
            // written by the commit below, after the spobj calls.
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("Disable_break_Button",false);
            editor.putBoolean("Disable_Base_Button",false);
            editor.putBoolean("ArrivalAllJobsWaitingCharges",false);
            editor.putBoolean("ArrivalAccountWaitingCharges",false);
            editor.putBoolean("OptionalArrivalWaitingCharges",false);
            editor.putString("ArrivalWaitingChargesPerMin","0,0");
            editor.putBoolean("EnableCardPayment",false);
            spobj.SetNotificationSetting(SharedPreferencesObj.disable_rejectjob, false);
            spobj.SetNotificationSetting(SharedPreferencesObj.disable_change_destination, false);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hide_Stc, false);
            spobj.SetNotificationSetting(SharedPreferencesObj.HideDestination, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.HideViaPoint, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hidecustlabel, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.HideVehicle, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hidespecial_head, false);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hidefarelabel, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hideluglabel, false);
            spobj.SetNotificationSetting(SharedPreferencesObj.HidePickupPoint, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hidetxtjourneyhead, false);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hideaccountslabel, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hidepassengerslabel, false);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hidemodelabel, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hidepickuptmelabel, true);
            spobj.SetNotificationSetting(SharedPreferencesObj.Hidecustnolabel, true);
            editor.commit();

            // A second group of defaults goes through spobj.SetSP after the editor commit.
            // Auto-rotation is then set to 0 in CommonObjects.
            spobj.SetSP(SharedPreferencesObj.DisableNoPickUP,false);
            spobj.SetSP(SharedPreferencesObj.DisableSetFutureJobAlaram,false);
            spobj.SetSP(SharedPreferencesObj.disable_change_destination,false);
            spobj.SetSP(SharedPreferencesObj.disable_rejectjob,false);
            spobj.SetSP(SharedPreferencesObj.Disable_FOJ_Button,false);
            spobj.SetSP("Disable_Base_Button",false);
            spobj.SetSP("Disable_break_Button",true);

            CommonObjects.setisautorotation(0);
        }

        // Views are bound only after the defaults above, because viewss reads
        // ArrivalWaitingChargesPerMin to decide whether to show the arrival group.
        viewss();

        // The anonymous listeners below capture this local context. It is this activity, just like
        // the field of the same name.
        final Context context = this;

        // First-launch intent: navigation is set to code "4", shown as "All", and the company
        // server value read from the database is written back.
        if(getIntent().getBooleanExtra(KEY_CHECK_FIRST_LAUNCH, false)) {
            Nv_type_Setect="4";
            CommonObjects.setdrivers_Navigation_Settings(Nv_type_Setect);
            Txt_navigation.setText("All");
            DatabaseHandler db = new DatabaseHandler(getApplicationContext());
            String ip = db.getcompanyinfo();
            // A null company server is written back as an empty string. The next onCreate treats
            // that as a first run and resets the defaults above.
            if (ip != null) {
                new DatabaseHandler(this).addcompanyinfo(ip);
                txt_ip.setText(ip);
            } else {
                new DatabaseHandler(this).addcompanyinfo("");
                txt_ip.setText("");
            }
        }
        // Shows the SignalR address and client name stored in spobj. If either read fails, both
        // texts stay as laid out.
        try {
            txt_webUrl.setText(spobj.getValue("_WebServerUrl"));
            txt_clientname.setText(spobj.getValue("_WebServerClient"));
        }catch (Exception e){}
        String ip = new DatabaseHandler(getApplicationContext()).getcompanyinfo();
        try {
            // A cached server that is blank or a single space is replaced with the value from the
            // database.
            if (CommonObjects.getServerIp() != null && (CommonObjects.getServerIp().equals("") || CommonObjects.getServerIp().equals(" "))) {
                CommonObjects.setserverIp(ip);
            }
        }catch (Exception e){}

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(AdminMenu.this, android.R.layout.simple_spinner_item, spinnerfontValues);
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(myAdapter);
        // The job timeout is set to "60" every time the screen is created, before the label code
        // further down reads it.
        CommonObjects.setJobtimeout("60");
        if (CommonObjects.getServerIp() == null || CommonObjects.getServerIp().equals("")) {
            txt_ip.setVisibility(View.VISIBLE);

        }else{
            txt_ip.setText(CommonObjects.getServerIp());
        }

        // The auto-rotate box mirrors the system accelerometer rotation setting. If the setting
        // cannot be read, 0 is used, which leaves the box unticked.
        if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0)==1)
        {
            AutoRotate_Screen.setChecked(true);
        }
        else
        {
            AutoRotate_Screen.setChecked(false);
        }


        // A break duration that is blank once spaces are removed is replaced by "60". The label
        // shows the value followed by "min", for example "60min".
        if(sp.getString("isBreakTimeDuration","").replace(" ","").equals("")){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("isBreakTimeDuration","60");
            editor.commit();
            Txt_BreakTime.setText(sp.getString("isBreakTimeDuration","").replace(" ","") + "min");
        }

        else {
            Txt_BreakTime.setText(sp.getString("isBreakTimeDuration", "").replace(" ","") + "min");
        }

        // Shift_Logout is ticked only when its stored flag is true. Writing true again in that
        // case leaves the stored value unchanged.
        if(sp.getBoolean("Shift_Logout",false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("Shift_Logout",true);
            editor.commit();
            Shift_Logout.setChecked(true);
        }
        else{
            Shift_Logout.setChecked(false);
        }

        // A missing Disable_Base_Button key reads as true, and that true is then stored
        // explicitly. The future booking row is hidden in both branches.
        if(sp.getBoolean("Disable_Base_Button",true)){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("Disable_Base_Button",true);
            editor.commit();
            findViewById(R.id.lytMove_Future_booking).setVisibility(View.GONE);
            Disable_Base_Button.setChecked(true);
        }

        else {
            Disable_Base_Button.setChecked(false);
            findViewById(R.id.lytMove_Future_booking).setVisibility(View.GONE);
        }

        if(spobj.GetNotificationSetting(SharedPreferencesObj.Hide_Stc)) {
            Hide_Stc.setChecked(true);
        }
        else {
            Hide_Stc.setChecked(false);
        }

        // When the flag is set, the box is shown ticked and the stored value stays true.
        if(sp.getBoolean("Disable_break_Button",true)){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("Disable_break_Button",true);
            editor.commit();
            Disable_break_Button.setChecked(true);
            editor.putBoolean("Disable_break_Button",true);
            editor.commit();
        }
        else {
            Disable_break_Button.setChecked(false);
        }

        // The three arrival flags and card payment also read as true when their keys are missing.
        // A first run writes false for all four, so a freshly reset device shows them unticked.
        if(sp.getBoolean("ArrivalAccountWaitingCharges",true)) {
            ArrivalAccount_WaitingCharges.setChecked(true);
        }
        else{
            ArrivalAccount_WaitingCharges.setChecked(false);
        }
        if(sp.getBoolean("ArrivalAllJobsWaitingCharges",true)) {
            ArrivalAllJobs_WaitingCharges.setChecked(true);
        }
        else{
            ArrivalAllJobs_WaitingCharges.setChecked(false);
        }
        if(sp.getBoolean("OptionalArrivalWaitingCharges",true)) {
            OptionalArrival_WaitingCharges.setChecked(true);
        }
        else{
            OptionalArrival_WaitingCharges.setChecked(false);
        }

        if(sp.getBoolean("EnableCardPayment",true)) {
            EnableCardPayment.setChecked(true);
        }
        else{
            EnableCardPayment.setChecked(false);
        }
        // Each box must be read back with the accessor its listener writes with. These use
        // GetSPFALSE to match SetSP, and the reject-job and change-destination boxes below use
        // GetNotificationSetting to match SetNotificationSetting.
        if(spobj.GetSPFALSE(SharedPreferencesObj.DisableMessages)) {
            DisableMessages.setChecked(true);
        }
        else{
            DisableMessages.setChecked(false);
        }
        if(spobj.GetSPFALSE(SharedPreferencesObj.HideFareOnAccountJobs)) {
            hideFareOnAccountJobs.setChecked(true);
        }
        else{
            hideFareOnAccountJobs.setChecked(false);
        }
        if(spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button))
        {
            Disable_FOJ_Button.setChecked(true);
        }
        else
        {
            Disable_FOJ_Button.setChecked(false);
        }
        if(spobj.GetSPFALSE(SharedPreferencesObj.DisplaySpecialInstruction))
        {
            DisplaySpecialInstruction.setChecked(true);
        }
        else
        {
            DisplaySpecialInstruction.setChecked(false);
        }
        if(spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram))
        {
            DisableSetFutureJobAlaram.setChecked(true);
        }
        else
        {
            DisableSetFutureJobAlaram.setChecked(false);
        }
        if(spobj.GetSPFALSE(SharedPreferencesObj.DisableNoPickUP))
        {
            DisableNoPickUP.setChecked(true);
        }
        else
        {
            DisableNoPickUP.setChecked(false);
        }
        if(spobj.GetNotificationSetting(SharedPreferencesObj.disable_rejectjob))
        {
            disable_rejectjob.setChecked(true);
        }
        else
        {
            disable_rejectjob.setChecked(false);
        }
        if(spobj.GetNotificationSetting(SharedPreferencesObj.disable_change_destination))
        {
            disable_change_destination.setChecked(true);
        }
        else
        {
            disable_change_destination.setChecked(false);
        }
        // Card payment is stored in preferences as soon as the box changes. Save does not copy it
        // again.
        EnableCardPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("EnableCardPayment",true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("EnableCardPayment",false);
                    editor.commit();
                }
            }
        });

        // The break button flag is stored at once, under the same key that getDriverSettings
        // overwrites from the server reply.
        Disable_break_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("Disable_break_Button",true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("Disable_break_Button",false);
                    editor.commit();
                }
            }
        });
        // Both branches hide the future booking row. Unticking also clears Move_Future_booking, so
        // that option cannot stay on without the base button.
        Disable_Base_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("Disable_Base_Button",true);
                    editor.commit();
                    findViewById(R.id.lytMove_Future_booking).setVisibility(View.GONE);
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("Disable_Base_Button",false);
                    editor.commit();
                    findViewById(R.id.lytMove_Future_booking).setVisibility(View.GONE);
                    editor.putBoolean("Move_Future_booking",false);
                    editor.commit();
                }
            }
        });
        // The shift logout flag is stored at once. A later settings reply replaces it with the
        // server's LogoutOnOverShift value.
        Shift_Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("Shift_Logout",true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("Shift_Logout",false);
                    editor.commit();
                }
            }
        });
        // Writes the system-wide auto-rotate setting from CommonObjects, as 1 for ticked and 0 for
        // unticked. Settings.System.putInt needs permission to modify system settings on the
        // device.
        AutoRotate_Screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setisautorotation(1);
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, CommonObjects.getisautorotation());
                } else {
                    CommonObjects.setisautorotation(0);
                    Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, CommonObjects.getisautorotation());
                }
            }
        });
        // GPS interval dialog. Values outside 3 to 6 are rejected with a toast. Non-numeric or
        // empty input is read as 0 and rejected the same way.
        gps.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View view = li.inflate(R.layout.inputip, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AdminMenu.this.context);
                builder.setView(view);
                final EditText input = (EditText) view.findViewById(R.id.userInput);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                final int textLength = input.getText().length();
                input.setSelection(textLength);
                TextView et = (TextView) view.findViewById(R.id.tv_Titel);
                et.setText("GPS Interval");
                // The dialog opens with the cached interval, or "4" when none is cached. That is
                // the same default the label code below uses.
                if (CommonObjects.getGpsinterval() != null) {
                    input.setText(CommonObjects.getGpsinterval());
                } else {
                    input.setText("4");
                }


                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AdminMenu.this.Txt_gps.setVisibility(View.VISIBLE);

                        int genrated = parseDialogInt(input.getText().toString());
                        if (genrated > 6) {
                            Toast.makeText(AdminMenu.this, "Gps Interval should not greater then 6 seconds", Toast.LENGTH_SHORT).show();
                        } else if (genrated < 3) {
                            Toast.makeText(AdminMenu.this, "Gps Interval should not less then 3 seconds", Toast.LENGTH_SHORT).show();
                        } else {
                            // The raw input text is stored, not the parsed number. For input "5"
                            // the label reads "5  seconds".
                            CommonObjects.setGpsinterval(input.getText().toString());
                            AdminMenu.this.Txt_gps.setText(CommonObjects.getGpsinterval() + "  seconds");
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // Break duration dialog, filled in with the stored minutes without spaces. Values from 1
        // to 60 are accepted, and empty or non-numeric input parses to 0 and is rejected.
        Lyout_BreakTime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View view = li.inflate(R.layout.inputip, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(AdminMenu.this.context);
                builder.setView(view);
                final EditText inputt = (EditText) view.findViewById(R.id.userInput);
                TextView txtTitle = (TextView)view.findViewById(R.id.tv_Titel);
                txtTitle.setVisibility(View.GONE);
                inputt.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputt.setText(sp.getString("isBreakTimeDuration", "").replace(" ",""));
                final int textLength = inputt.getText().length();
                inputt.setSelection(textLength);
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AdminMenu.this.Txt_BreakTime.setVisibility(View.VISIBLE);
                        int genrated = parseDialogInt(inputt.getText().toString());
                        if (genrated > 60) {
                            Toast.makeText(AdminMenu.this, "Break TIme should not greater then 60 min", Toast.LENGTH_SHORT).show();
                        }
                        else if (genrated < 1) {
                            Toast.makeText(AdminMenu.this, "Break Time should not less then 15 min", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            SharedPreferences.Editor editor = sp.edit();
                            // An accepted value is stored as a string under isBreakTimeDuration,
                            // the key onCreate gives "60" by default. The label is then read back
                            // from preferences.
                            editor.putString("isBreakTimeDuration", inputt.getText().toString());
                            editor.commit();
                            AdminMenu.this.Txt_BreakTime.setText(sp.getString("isBreakTimeDuration", "").replace(" ","")  + "min");
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.setTitle("Driver Break Duration");
                alert.show();
            }
        });
        // Server dialog. The text entered is stored in CommonObjects exactly as typed, with no
        // validation, and shown in txt_ip.
        server.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View view = li.inflate(R.layout.inputip, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);
                final EditText input = (EditText) view.findViewById(R.id.userInput);
                if (CommonObjects.getServerIp() != "") {
                    input.setText(CommonObjects.getServerIp());
                } else {
                    input.setText("");
                }
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CommonObjects.setserverIp(input.getText().toString());
                        txt_ip.setVisibility(View.VISIBLE);
                        txt_ip.setText(CommonObjects.getServerIp());
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

        });

        // Tapping the driver row reads the cached driver info. If it is empty or starts with
        // "null", the driver and admin tables are cleared and a new list is requested; otherwise
        // the cached list is shown. data is replaced here, which changes the branch Save takes
        // later.
        driverName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                db = new DatabaseHandler(AdminMenu.this);
                data = db.getdriverinfo();
                if (data.equals("") || data.startsWith("null")) {
                    db.deleteDrvTable();
                    db.deleteadmininfo();
                    FetchDrivers();
                }
                else
                {
                    ShowDriversListdb();
                }
            }

        });
        // Job timeout dialog. Values from 30 to 60 seconds are accepted, and invalid input parses
        // to 0 and is rejected. An accepted value goes to CommonObjects and the label only.
        jobtimeout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View view = li.inflate(R.layout.inputip, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);
                final EditText input = (EditText) view.findViewById(R.id.userInput);
                TextView et = (TextView) view.findViewById(R.id.tv_Titel);
                et.setText("Job TimeOut");
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                final int textLength = input.getText().length();
                input.setSelection(textLength);

                if (CommonObjects.getJobtimeout() != "") {
                    input.setText(CommonObjects.getJobtimeout());
                } else {
                    input.setText("60");
                }
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int genrated = parseDialogInt(input.getText().toString());
                        if (genrated > 60) {
                            Toast.makeText(AdminMenu.this, "Jobtime Out should not greater then 60 seconds", Toast.LENGTH_SHORT).show();
                        }
                        else if (genrated < 30) {
                            Toast.makeText(AdminMenu.this, "Jobtime Out should not less then 30 seconds", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            CommonObjects.setJobtimeout(input.getText().toString());
                            AdminMenu.this.Txt_timeOut.setText(CommonObjects.getJobtimeout() + " seconds");
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // Auto-refresh dialog. Values from 30 to 60 seconds are accepted, while Save's branch
        // without cached admin info checks 15 to 60 on the same CommonObjects value.
        autolyout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(context);
                View view = li.inflate(R.layout.inputip, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AdminMenu.this.context);
                builder.setView(view);
                final EditText input = (EditText) view.findViewById(R.id.userInput);
                TextView et = (TextView) view.findViewById(R.id.tv_Titel);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);


                final int textLength = input.getText().length();
                input.setSelection(textLength);
                et.setText("Autorefresh Zone Interval");

                if (CommonObjects.getAutorefresh() != "") {
                    input.setText(CommonObjects.getAutorefresh());
                } else {
                    input.setText("40");
                }
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int genrated = parseDialogInt(input.getText().toString());
                        if (genrated > 60) {
                            Toast.makeText(AdminMenu.this, "Auto Refresh Zone Interval should not great then 60 seconds", Toast.LENGTH_SHORT).show();
                        }
                        else if (genrated < 30) {
                            Toast.makeText(AdminMenu.this, "Auto Refresh Zone Interval should not less then 30 seconds", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            CommonObjects.setAutorefresh(input.getText().toString());
                            AdminMenu.this.Txt_autoRefresh.setText(CommonObjects.getAutorefresh() + "  seconds");
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });
        //Navigation Controller Settings

        Navigtion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation picker. The five labels map to codes: "1" Google Navigation, "2"
                // Waze, "3" sygic, "4" All and "5" None. The code is stored in CommonObjects and
                // the label is shown in Txt_navigation.
                LayoutInflater li = LayoutInflater.from(context);
                View view = li.inflate(R.layout.driverlist, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(AdminMenu.this.context);

                builder.setView(view);
                final ListView lv = (ListView) view.findViewById(R.id.lv_Driver);
                listNav = new ArrayList<String>();
                listNav.clear();
                listNav.add("All");
                listNav.add("Google Navigation");
                listNav.add("Waze");
                listNav.add("sygic");
                listNav.add("None");

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.checkboxrow, listNav) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each row drawn sets Nv_type_Setect back to the label of the stored code,
                        // so the radio buttons follow the stored choice. A blank stored code
                        // counts as "1". An unknown code leaves Nv_type_Setect as it was.
                        RadioButton rc = (RadioButton) super.getView(position, convertView, parent);
                        if (CommonObjects.getdrivers_Navigation_Settings().equals("1") || CommonObjects.getdrivers_Navigation_Settings().toString().trim().equals("")) {
                            Nv_type_Setect ="Google Navigation";
                        } else if (CommonObjects.getdrivers_Navigation_Settings().equals("2")) {
                            Nv_type_Setect ="Waze";
                        } else if (CommonObjects.getdrivers_Navigation_Settings().equals("3")) {
                            Nv_type_Setect ="sygic";
                        }
                        else if (CommonObjects.getdrivers_Navigation_Settings().equals("4")) {
                        Nv_type_Setect ="All";
                    }
                        else if (CommonObjects.getdrivers_Navigation_Settings().equals("5")) {
                            Nv_type_Setect ="None";
                        }

                        if (Nv_type_Setect.equals(listNav.get(position)))
                            rc.setChecked(true);
                        else
                            rc.setChecked(false);
                        return rc;
                    }
                };

                lv.setAdapter(adapter);
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK turns the selected label into its code. The == comparisons match
                        // because the list entries and the compared strings are the same string
                        // literals. Example: with "Waze" selected, the code "2" is stored and the
                        // label reads "Waze".
                        if (Nv_type_Setect.equals(" ")) {
                            Nv_type_Setect = "1";
                        }
                        if(Nv_type_Setect=="Google Navigation")
                        {
                            Nv_type_Setect = "1";
                        }
                        else if (Nv_type_Setect=="Waze")
                        {
                            Nv_type_Setect = "2";
                        }
                        else if(Nv_type_Setect=="sygic")
                        {
                            Nv_type_Setect ="3";
                        }
                        else if(Nv_type_Setect=="All")
                        {
                            Nv_type_Setect ="4";
                        }
                        else if(Nv_type_Setect=="None")
                        {
                            Nv_type_Setect ="5";
                        }
                        CommonObjects.setdrivers_Navigation_Settings(Nv_type_Setect);
                        Txt_navigation.setVisibility(View.VISIBLE);
                        if(Nv_type_Setect.equals("1")){
                            Txt_navigation.setText("Google Navigation");
                        }
                        else if (Nv_type_Setect.equals("2")){
                            Txt_navigation.setText("Waze");
                        }
                        else if (Nv_type_Setect.equals("3")){
                            Txt_navigation.setText("sygic");
                        }
                        else if (Nv_type_Setect.equals("4")){
                            Txt_navigation.setText("All");
                        }
                        else if (Nv_type_Setect.equals("5")){
                            Txt_navigation.setText("None");
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                final AlertDialog alert = builder.create();
                alert.setTitle("Navigation");
                alert.show();
                // Tapping a row converts and stores the choice at once, shows the label in a toast
                // and dismisses the dialog, so OK is not needed after a tap.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Nv_type_Setect = listNav.get(position);

                            Toast.makeText(getApplicationContext(), Nv_type_Setect, Toast.LENGTH_LONG).show();

                            if(Nv_type_Setect=="Google Navigation")
                            {
                                Nv_type_Setect = "1";
                            }
                            else if (Nv_type_Setect=="Waze")
                            {
                                Nv_type_Setect = "2";
                            }
                            else if(Nv_type_Setect=="sygic")
                            {
                                Nv_type_Setect ="3";
                            }
                            else if(Nv_type_Setect=="All")
                            {
                                Nv_type_Setect ="4";
                            }
                            else if(Nv_type_Setect=="None")
                            {
                                Nv_type_Setect ="5";
                            }

                            CommonObjects.setdrivers_Navigation_Settings(Nv_type_Setect);
                            Txt_navigation.setVisibility(View.VISIBLE);
                            if(Nv_type_Setect.equals("1")){
                                Txt_navigation.setText("Google Navigation");
                            }
                            else if (Nv_type_Setect.equals("2")){
                                Txt_navigation.setText("Waze");
                            }
                            else if (Nv_type_Setect.equals("3")){
                                Txt_navigation.setText("sygic");
                            }
                            else if (Nv_type_Setect.equals("4")){
                                Txt_navigation.setText("All");
                            }
                            else if (Nv_type_Setect.equals("5")){
                                Txt_navigation.setText("None");
                            }

                            alert.dismiss();

                    }
                });
            }
        });


        // The font row opens the system display settings. No result from that screen is read back
        // here.
        LyoutFont.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });

        // Meter, courier and call-customer boxes are filled from CommonObjects. The same checks
        // run again after the driver data has been loaded below.
        if(CommonObjects.getOptionalfare_meter().equals("1"))
        {
            Optionalfare_meter.setChecked(true);
        }
        else
        {
            Optionalfare_meter.setChecked(false);
        }
        if(CommonObjects.getAccountJobmeter().equals("1"))
        {
            AccountJobmeter.setChecked(true);
        }
        else
        {
            AccountJobmeter.setChecked(false);
        }
        if(CommonObjects.getCourierJob().equals("1"))
        {
            Courierjob.setChecked(true);
        }
        else
        {
            Courierjob.setChecked(false);
        }
        if(CommonObjects.getTF_On_ex_charges().equals("1"))
        {
            TF_On_ex_charges.setChecked(true);
        }
        else
        {
            TF_On_ex_charges.setChecked(false);
        }
        if(CommonObjects.getCallCustomer().equals("1"))
        {
            CallCustomer.setChecked(true);
        }
        else
        {
            CallCustomer.setChecked(false);
        }

        Txt_autoRefresh.setVisibility(View.VISIBLE);
        Txt_Font.setVisibility(View.GONE);
        Txt_navigation.setVisibility(View.VISIBLE);

        // A cached auto-refresh value is shown here without a unit. The non-null check below
        // rewrites the label with "  seconds" appended.
        if (CommonObjects.getAutorefresh() != "") {
            Txt_autoRefresh.setText(CommonObjects.getAutorefresh());
        } else {
            Txt_autoRefresh.setText("40  seconds");
            CommonObjects.setAutorefresh("40");
        }

        Txt_timeOut.setVisibility(View.VISIBLE);
        if (CommonObjects.getJobtimeout() != "") {
            Txt_timeOut.setText(CommonObjects.getJobtimeout() + "  seconds");
        } else {
            Txt_timeOut.setVisibility(View.VISIBLE);
            Txt_timeOut.setText("60  seconds");
            CommonObjects.setJobtimeout("60");
        }

        Txt_gps.setVisibility(View.VISIBLE);

        // The GPS interval defaults to "4" seconds when none is cached, matching the default the
        // GPS dialog shows.
        if (CommonObjects.getGpsinterval() != null) {
            Txt_gps.setVisibility(View.VISIBLE);
            Txt_gps.setText(CommonObjects.getGpsinterval() + "  seconds");

        } else {
            CommonObjects.setGpsinterval("4");
            Txt_gps.setText("4  seconds");
        }

        if (CommonObjects.getAutorefresh() != null) {
            Txt_autoRefresh.setVisibility(View.VISIBLE);
            Txt_autoRefresh.setText(CommonObjects.getAutorefresh() + "  seconds");
        } else {
            CommonObjects.setAutorefresh("40");
            Txt_autoRefresh.setText(CommonObjects.getAutorefresh() + "  seconds");
        }

        // Turns the stored navigation code into its label. Codes outside 1 to 5 leave the text as
        // laid out.
        if(CommonObjects.getdrivers_Navigation_Settings().equals("1"))
        {
            Txt_navigation.setText("Google Navigation");
        }
        else if(CommonObjects.getdrivers_Navigation_Settings().equals("2"))
        {
            Txt_navigation.setText("Waze");
        }
        else if(CommonObjects.getdrivers_Navigation_Settings().equals("3"))
        {
            Txt_navigation.setText("sygic");
        }
        else if(CommonObjects.getdrivers_Navigation_Settings().equals("4"))
        {
            Txt_navigation.setText("All");
        }
        if(CommonObjects.getdrivers_Navigation_Settings().equals("5"))
        {
            Txt_navigation.setText("None");
        }

        // font size

        String font = "";
        // The font size is fixed at 20, which maps to "Medium". The spinner is then moved to the
        // matching item. Example: 20 gives "Medium", found at position 1 of spinnerfontValues.
        String fonts = String.valueOf(20);
        if (fonts.equals("16")) {
            font = "Small";
        } else if (fonts.equals("20")) {
            font = "Medium";
        } else if (fonts.equals("26")) {
            font = "Large";
        } else {
            font = "Medium";
        }

        for (int i = 0; i < mySpinner.getCount(); i++) {
            if (mySpinner.getItemAtPosition(i).toString().equalsIgnoreCase(font)) {
                mySpinner.setSelection(i);
                break;
            }
        }

        mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected label maps to 16, 20 or 26, and any label other than Small or
                // Medium gives 26. The result is kept in strfontsize.
                AdminMenu.this.strfontsize = (String) parent.getSelectedItem();
                if (strfontsize == "Small") {
                    AdminMenu.this.strfontsize = "16";
                } else if (strfontsize == "Medium") {
                    AdminMenu.this.strfontsize = "20";
                } else {
                    AdminMenu.this.strfontsize = "26";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Rebuilds the in-memory driver lists from the cached table. Each stored row is split
        // after its dashes are turned into commas. Example: "12-7-Name-Car" gives id 12, number
        // "7", name "Name", vehicle "Car" and the label "7 - Name". A dash inside a name adds a
        // field and shifts the vehicle.
        try {
            driversNo = new ArrayList<String>();
            driversName = new ArrayList<String>();
            driverslist = new ArrayList<String>();
            driversid = new ArrayList<Integer>();
            driversVeh = new ArrayList<String>();
            db = new DatabaseHandler(this);
            // data holds the cached admin info for the rest of the activity. Empty or starting
            // with "null" means no admin is stored, which decides the branch Save and the Get
            // button take.
            data = db.getinfo();
            if (data.equals("") || data.startsWith("null")) {
                db.deleteDrvTable();
                db.deleteadmininfo();
            }

            ArrayList<String> storedDrivers = new ArrayList<String>();
            storedDrivers = db.getdrvs();
            for (int m = 0; m < storedDrivers.size(); m++) {
                String driverRow = storedDrivers.get(m).toString();
                driverRow = driverRow.replace("-", ",");
                List<String> items = new ArrayList<String>(Arrays.asList(driverRow.split(",")));
                driversNo.add(items.get(1));
                driversid.add(Integer.parseInt(items.get(0)));
                driversName.add(items.get(2));
                driversVeh.add(items.get(3));
                // z records the list position of the current driver, found by comparing the stored
                // id text with CommonObjects' driver id.
                if (items.get(0).equals(CommonObjects.getDriverId())) {
                    z = m;
                }
            }

            for (int j = 0; j < driversNo.size(); j++) {
                driverslist.add(driversNo.get(j) + " - " + driversName.get(j));
            }
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, driverslist);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_drivers.setAdapter(adapter1);
        } catch (Exception e) {
            // the controls are filled in below whether the driver list loaded or not
        } finally {
            // With cached admin info, every label and box is filled from CommonObjects. Without
            // it, the device's ANDROID_ID is stored in JobModel as the registration id.
            if (!data.equals("") && !data.startsWith("null")) {
                try {
                    // serverEdit is set here so that Save, savesetting and the JSON branch of
                    // getDriverSettings have a server value when admin info exists.
                    serverEdit = CommonObjects.getServerIp();
                } catch (Exception ex) {
                }
                txt_ip.setVisibility(View.VISIBLE);
                Txt_gps.setVisibility(View.VISIBLE);
                Txt_autoRefresh.setVisibility(View.VISIBLE);
                Txt_navigation.setVisibility(View.VISIBLE);
                Txt_timeOut.setVisibility(View.VISIBLE);
                Txt_Font.setVisibility(View.GONE);
                txt_driver.setVisibility(View.VISIBLE);
                txt_ip.setText(CommonObjects.getServerIp());
                Txt_gps.setText(CommonObjects.getGpsinterval()+ "  seconds");
                Txt_autoRefresh.setText(CommonObjects.getAutorefresh()+ "  seconds");
                Txt_timeOut.setText(CommonObjects.getJobtimeout()+ "  seconds");
                // The driver text has the form "number-name" with no spaces, which is the form
                // ShowDriversList compares. The other two pickers compare "number - name".
                txt_driver.setText(CommonObjects.getDriverNo() + "-" + CommonObjects.getDriverName());

                if(CommonObjects.getdrivers_Navigation_Settings().equals("1")){
                    Nv_type_Setect = "1";
                    Txt_navigation.setText("Google Navigation");
                }
                else if(CommonObjects.getdrivers_Navigation_Settings().equals("2"))
                {
                    Nv_type_Setect = "2";
                    Txt_navigation.setText("Waze");
                }
                else if(CommonObjects.getdrivers_Navigation_Settings().equals("3"))
                {
                    Nv_type_Setect = "3";
                    Txt_navigation.setText("Sygic");
                }
                else if(CommonObjects.getdrivers_Navigation_Settings().equals("4"))
                {
                    Nv_type_Setect = "4";
                    Txt_navigation.setText("All");
                }
               else if(CommonObjects.getdrivers_Navigation_Settings().equals("5"))
                {
                    Nv_type_Setect = "5";
                    Txt_navigation.setText("None");
                }

                if(CommonObjects.getShowJobPlot_JobOffer().equals("1"))
                {
                    ShowJobPlot_JobOffer.setChecked(true);
                }
                else
                {
                    ShowJobPlot_JobOffer.setChecked(false);
                }
                if(CommonObjects.getLogout_Authorization().equals("1"))
                {
                    Logout_Authorization.setChecked(true);
                }
                else
                {
                    Logout_Authorization.setChecked(false);
                }
                if(CommonObjects.getIgnore_POB().equals("1"))
                {
                    Ignore_POB.setChecked(true);
                }
                else
                {
                    Ignore_POB.setChecked(false);
                }

                if(CommonObjects.getOptionalfare_meter().equals("1"))
                {
                    Optionalfare_meter.setChecked(true);
                }
                else
                {
                    Optionalfare_meter.setChecked(false);
                }
                if(CommonObjects.getAccountJobmeter().equals("1"))
                {
                    AccountJobmeter.setChecked(true);
                }
                else
                {
                    AccountJobmeter.setChecked(false);
                }

                if (CommonObjects.getIsextra().equals("1")) {
                    isextraCheck.setChecked(true);
                } else {
                    isextraCheck.setChecked(false);
                }

                if (CommonObjects.getIsplots().equals("1")) {
                    plotscheck.setChecked(true);
                } else {
                    plotscheck.setChecked(false);
                }

                if (CommonObjects.getCustmob().equals("1")) {
                    mobcheck.setChecked(true);
                } else {
                    mobcheck.setChecked(false);
                }
                if (CommonObjects.getIscomp_job().equals("1")) {
                    jobCheck.setChecked(true);
                } else {
                    jobCheck.setChecked(false);
                }

                // With bidding on, the stored bidding text is shown. Otherwise the text goes back
                // to "not specified".
                if (CommonObjects.getIsbid().equals("1")) {
                    bidCheck.setChecked(true);
                    bidsuccess.setText(CommonObjects.getEnableBidding());
                    bidsuccess.setVisibility(View.VISIBLE);
                } else {
                    bidCheck.setChecked(false);
                    bidsuccess.setText("not specified");
                }
                if (CommonObjects.getIsnavigation().equals("1")) {
                    navigationCheck.setChecked(true);
                } else {
                    navigationCheck.setChecked(false);
                }
                if (CommonObjects.getIssound().equals("1")) {
                    soundcheck.setChecked(true);
                } else {
                    soundcheck.setChecked(false);
                }
                if (CommonObjects.getIsmessage().equals("1")) {
                    msgcheck.setChecked(true);
                } else {
                    msgcheck.setChecked(false);
                }
                if (CommonObjects.getHascompany().equals("1")) {
                    hascompany.setChecked(true);
                } else {
                    hascompany.setChecked(false);
                }
                // With fares on, faretext shows the stored fare type, and a null type is first
                // replaced by "". Otherwise the meter sub-options are hidden.
                if (CommonObjects.getFaresmiles().equals("1")) {
                    faremeter.setChecked(true);
                    if(CommonObjects.getFareType() == null)
                        CommonObjects.setFareType("");
                    faretext.setText(CommonObjects.getFareType());
                    faretext.setVisibility(View.VISIBLE);
                } else {
                    faremeter.setChecked(false);
                    faretext.setText("not specified");
                    enableMeterWaiting.setVisibility(View.GONE);
                    Optionalfare_meter.setVisibility(View.GONE);
                    AccountJobmeter.setVisibility(View.GONE);
                    EnableVoiceMeter.setVisibility(View.GONE);
                }

                if (CommonObjects.getflagDown().equals("1")) {
                    flag_down.setChecked(true);
                } else {
                    flag_down.setChecked(false);
                }

                if (CommonObjects.getenableJ15j30jobs().equals("1")) {
                    enableJ15j30jobs.setChecked(true);
                } else {
                    enableJ15j30jobs.setChecked(false);
                }
                if (CommonObjects.getDisableDriverRank().equals("1")) {
                    DisableDriverRank.setChecked(true);
                } else {
                    DisableDriverRank.setChecked(false);
                }
                if (CommonObjects.getdisablepanic().equals("1")) {
                    DisablePanic.setChecked(true);
                } else {
                    DisablePanic.setChecked(false);
                }

                if (CommonObjects.getDisableChangePlots().equals("1")) {
                    DisableChangePlots.setChecked(true);
                } else {
                    DisableChangePlots.setChecked(false);
                }


                if (CommonObjects.getEnableMeterVoice().equals("1")) {
                    EnableVoiceMeter.setChecked(true);
                } else {
                    EnableVoiceMeter.setChecked(false);
                }
                if (CommonObjects.getHideMEssage().equals("1")) {
                    HideMessage.setChecked(true);
                } else {
                    HideMessage.setChecked(false);
                }
                if (CommonObjects.getHideadd().equals("1")) {
                    hideaddress.setChecked(true);
                } else {
                    hideaddress.setChecked(false);
                }
                if (CommonObjects.getLogoutreject().equals("1")) {
                    logoutreject.setChecked(true);
                } else {
                    logoutreject.setChecked(false);
                }
                regid = JobModel.getRegid();

            }
            else {
                deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                JobModel.setRegid(deviceid);
            }

            // These checks run whether or not admin info was loaded, so the meter, courier,
            // recover and waiting-charge boxes always match CommonObjects after creation.
            if(CommonObjects.getOptionalfare_meter().equals("1"))
            {
                Optionalfare_meter.setChecked(true);
            }
            else
            {
                Optionalfare_meter.setChecked(false);
            }
            if(CommonObjects.getAccountJobmeter().equals("1"))
            {
                AccountJobmeter.setChecked(true);
            }
            else
            {
                AccountJobmeter.setChecked(false);
            }
            if(CommonObjects.getCourierJob().equals("1"))
            {
                Courierjob.setChecked(true);
            }
            else
            {
                Courierjob.setChecked(false);
            }
            if(CommonObjects.getTF_On_ex_charges().equals("1"))
            {
                TF_On_ex_charges.setChecked(true);
            }
            else
            {
                TF_On_ex_charges.setChecked(false);
            }

            if(CommonObjects.getCallCustomer().equals("1"))
            {
                CallCustomer.setChecked(true);
            }
            else
            {
                CallCustomer.setChecked(false);
            }
            if(CommonObjects.getEnableRecoverJob().equals("1"))
            {
                enableRecover.setChecked(true);
            }
            else
            {
                enableRecover.setChecked(false);
            }
            if(CommonObjects.getEnableMeterWaitingCharges().equals("1"))
            {
                enableMeterWaiting.setChecked(true);
            }
            else
            {
                enableMeterWaiting.setChecked(false);
            }
        }

        driverJD = "net.sourceforge.jtds.jdbc.Driver";

        // Each of the following boxes writes its "1"/"0" flag into CommonObjects on every click.
        // Save writes most of them again from the boxes' states before saving.
        CallCustomer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setCallCustomer("1");
                } else {
                    CommonObjects.setCallCustomer("0");
                }
            }
        });

        Ignore_POB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setIgnore_POB("1");
                } else {
                    CommonObjects.setIgnore_POB("0");
                }
            }
        });
        ShowJobPlot_JobOffer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setShowJobPlot_JobOffer("1");
                } else {
                    CommonObjects.setShowJobPlot_JobOffer("0");
                }
            }
        });
        Courierjob.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setCourierJob("1");
                } else {
                    CommonObjects.setCourierJob("0");
                }
            }
        });

        Logout_Authorization.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setLogout_Authorization("1");
                } else {
                    CommonObjects.setLogout_Authorization("0");
                }
            }
        });

        // Keeps the timeout edit between 5 and 60 once it holds two or more characters. A single
        // character is left alone so typing can continue. Example: typing "9" then "0" gives "90",
        // which is replaced by "60". That setText fires the watcher again with text already in
        // range.
        tiomout_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int textLength = tiomout_edit.getText().toString().length();
                String genrated = tiomout_edit.getText().toString();
                if (textLength > 1) {
                    if (Integer.parseInt(genrated) > 60) {
                        tiomout_edit.setText("60");
                    }
                    else if(Integer.parseInt(genrated) < 5)
                    {
                        tiomout_edit.setText("5");
                    }
                }
            }
        });


        // Same clamp for the auto-refresh edit, but between 15 and 60. Example: "10" becomes "15",
        // and "75" becomes "60".
        auto_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                int textLength = auto_edit.getText().toString().length();
                String genrated = auto_edit.getText().toString();
                if (textLength > 1) {
                    if (Integer.parseInt(genrated) > 60) {
                        auto_edit.setText("60");
                    }
                    else if(Integer.parseInt(genrated) < 15)
                    {
                        auto_edit.setText("15");
                    }
                }
            }
        });

        // cd is created here, before any click can reach the Get, Save or fetch code, all of which
        // check it before doing network work.
        cd = new ConnectionDetector(this.getApplicationContext());
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this.getApplicationContext(), "Please Wait While \nConnecting to Internet", Toast.LENGTH_LONG).show();
        }


        isextraCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setIsextra("1");

                } else {

                    CommonObjects.setIsextra("0");

                }

            }

        });

        jobCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setIscomp_job("1");

                } else {

                    CommonObjects.setIscomp_job("0");

                }

            }

        });

        // Ticking bidding sets the flag and asks the server for the bidding setting over a socket.
        // Message 6 shows the reply and message 13 shows "Failed". Unticking clears the flag and
        // resets the text without a request.
        bidCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setIsbid("1");
                    CommonObjects.showProgress(AdminMenu.this, "Getting Bids Please wait...");
                    new Thread() {
                        @SuppressWarnings("unused")
                        public void run() {
                            Looper.prepare();
                            try {
                                clientsocket = new Socket();
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 8000);
                                clientsocket.setSoTimeout(8000);
                                dos = new DataOutputStream(clientsocket.getOutputStream());
                                // The request carries no driver id after "=". Every line read
                                // overwrites showbide_success, so only the last line is kept for
                                // message 6.
                                String data = "request sync Bidding=";
                                dos.write(data.getBytes());
                                socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                                String response = "";
                                while ((response = socketReadStream.readLine()) != null) {
                                    if (response.equals("") && (response == null)) {
                                        continue;
                                    }
                                    showbide_success = response;
                                }
                                dos.close();
                                clientsocket.close();
                                Message message = new Message();
                                message.what = 6;
                                handle.sendMessage(message);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                closeSocketQuietly();
                                Message message = new Message();
                                message.what = 13;
                                handle.sendMessage(message);
                            }
                        }
                    }.start();
                } else {
                    CommonObjects.setIsbid("0");
                    bidCheck.setChecked(false);
                    bidsuccess.setText("not specified");
                }
            }
        });

        navigationCheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setIsnavigation("1");

                } else {

                    CommonObjects.setIsnavigation("0");

                }

            }

        });

        plotscheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setIsplots("1");
                } else {

                    CommonObjects.setIsplots("0");
                }

            }

        });
        mobcheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setCustmob("1");
                } else {

                    CommonObjects.setCustmob("0");
                }

            }

        });

        hascompany.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setHascompany("1");

                } else {

                    CommonObjects.setHascompany("0");

                }

            }

        });

        DisableDriverRank.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setDisableDriverRank("1");

                } else {

                    CommonObjects.setDisableDriverRank("0");

                }

            }
        });

        flag_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setFlag_Down("1");

                } else {

                    CommonObjects.setFlag_Down("0");

                }

            }
        });
        enableJ15j30jobs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setenableJ15j30jobs("1");
                }
                else {
                    CommonObjects.setenableJ15j30jobs("0");
                }
            }
        });

        DisablePanic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setdisablepanic("1");
                }
                else {
                    CommonObjects.setdisablepanic("0");
                }

            }
        });

        DisableChangePlots.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setDisableChangePlots("1");
                }
                else {
                    CommonObjects.setDisableChangePlots("0");
                }
            }
        });

        HideMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    CommonObjects.setHideMessage("1");
                }
                else {
                    CommonObjects.setHideMessage("0");
                }
            }
        });

        hideaddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {


                    CommonObjects.setHideadd("1");

                } else {

                    CommonObjects.setHideadd("0");

                }
            }
        });

        logoutreject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setLogoutreject("1");

                } else {

                    CommonObjects.setLogoutreject("0");
                }

            }

        });

        soundcheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setIssound("1");

                } else {

                    CommonObjects.setIssound("0");

                }

            }

        });

        msgcheck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    CommonObjects.setIsmessage("1");

                } else {

                    CommonObjects.setIsmessage("0");

                }

            }

        });

        // Requests the driver list through SignalR. The answer comes back asynchronously in
        // getDriverList. If the service is bound but not connected, message 3 reports a
        // connection failure.
        this.get.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Get button first checks the internet through cd. With no cached admin info
                // it also needs a server value, and an empty one stops with a toast.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(AdminMenu.this.getApplicationContext(), "Please Wait While \nConnecting to Internet", Toast.LENGTH_LONG).show();
                } else {
                    if (data.equals("")) {
                        serverEdit = CommonObjects.getServerIp();
                        if (serverEdit.equalsIgnoreCase("")) {
                            Toast.makeText(AdminMenu.this, "Unspecified Field or Fields for getting driver", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CommonObjects.setServerIp(serverEdit);
                    }
                    else
                    {
                        serverEdit = CommonObjects.getServerIp();
                    }
                    try {
                        // The local driver table and lists are emptied before the request. The new
                        // list arrives later through getDriverList, which opens the picker.
                        db.deleteDrvTable();
                        driverslist.clear();
                        driversNo.clear();
                        driversid.clear();
                        driversName.clear();

                        CommonObjects.showProgress(AdminMenu.this, "Loading drivers...");
                        new Thread() {
                            @SuppressWarnings("unused")
                            public void run() {
                                Looper.prepare();
                                try {
                                    if (isNetworkAvailable()) {
                                        // A null mService posts 33, which binds again if online. A
                                        // bound service whose hub is not connected posts 3.
                                        if(mService != null) {
                                            if (mService.gethubStateLat() == ConnectionState.Connected) {
                                                mService.sendMessage("request");
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 3;
                                                handle.sendMessage(msg);
                                            }
                                        }
                                        else
                                        {
                                            Message msg = new Message();
                                            msg.what = 33;
                                            handle.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        handle.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message msg = new Message();
                                    msg.what = 3;
                                    handle.sendMessage(msg);
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 4;
                        handle.sendMessage(msg);
                    }
                }
            }
        });

        // Save copies every box into CommonObjects, then follows one of two paths depending on
        // data. Without cached admin info it checks the auto-refresh range and the required
        // fields. With cached info it deletes the admin row and collects the current driver
        // values. Either way it then asks the hub for this driver's settings, and the reply comes
        // back through getDriverSettings.
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faremeter.isChecked() && (faretext.getText() == "Failed")) {
                    Toast.makeText(AdminMenu.this, "Fare Meter Settings Failed. Please UnMark it and Mark Again", Toast.LENGTH_LONG).show();
                    return;
                } else if (bidCheck.isChecked() && (bidsuccess.getText() == "Failed")) {
                    Toast.makeText(AdminMenu.this, "Show Bid Settings Failed. Please UnMark it and Mark Again", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(AdminMenu.this.getApplicationContext(), "Please Wait While \nConnecting to Internet", Toast.LENGTH_LONG).show();
                } else {
                    // The fare text becomes the stored fare type, so the label shown is saved, for
                    // example "Mileage Fares" or "not specified".
                    CommonObjects.setFareType(faretext.getText().toString());
                    if (isextraCheck.isChecked()) {
                        CommonObjects.setIsextra("1");
                    } else {
                        CommonObjects.setIsextra("0");
                    }
                    if (plotscheck.isChecked()) {
                        CommonObjects.setIsplots("1");
                    } else {
                        CommonObjects.setIsplots("0");
                    }
                    if (mobcheck.isChecked()) {
                        CommonObjects.setCustmob("1");
                    } else {
                        CommonObjects.setCustmob("0");
                    }
                    if (jobCheck.isChecked()) {
                        CommonObjects.setIscomp_job("1");
                    } else {
                        CommonObjects.setIscomp_job("0");
                    }
                    if (bidCheck.isChecked()) {
                        CommonObjects.setIsbid("1");
                    } else {
                        CommonObjects.setIsbid("0");
                    }
                    // The bid text is saved as the bidding value: either "not specified" or the
                    // last line the bid request returned.
                    CommonObjects.setEnableBidding(bidsuccess.getText().toString());
                    if (navigationCheck.isChecked()) {
                        CommonObjects.setIsnavigation("1");
                    } else {
                        CommonObjects.setIsnavigation("0");
                    }
                    if (soundcheck.isChecked()) {
                        CommonObjects.setIssound("1");
                    } else {
                        CommonObjects.setIssound("0");
                    }
                    if (msgcheck.isChecked()) {
                        CommonObjects.setIsmessage("1");
                    } else {
                        CommonObjects.setIsmessage("0");
                    }
                    if (hascompany.isChecked()) {
                        CommonObjects.setHascompany("1");
                    } else {
                        CommonObjects.setHascompany("0");
                    }
                    if (faremeter.isChecked()) {
                        faretext.setVisibility(View.VISIBLE);
                        CommonObjects.setFaresmiles("1");
                    } else {
                        CommonObjects.setFaresmiles("0");
                    }
                    if (hideaddress.isChecked()) {
                        CommonObjects.setHideadd("1");
                    } else {
                        CommonObjects.setHideadd("0");
                    }
                    if (logoutreject.isChecked()) {
                        CommonObjects.setLogoutreject("1");
                    } else {
                        CommonObjects.setLogoutreject("0");
                    }
                    if (Ignore_POB.isChecked()) {
                        CommonObjects.setIgnore_POB("1");
                    } else {
                        CommonObjects.setIgnore_POB("0");
                    }
                    if (flag_down.isChecked()) {
                        CommonObjects.setFlag_Down("1");
                    } else {
                        CommonObjects.setFlag_Down("0");
                    }

                    if (HideMessage.isChecked()) {
                        CommonObjects.setHideMessage("1");
                    } else {
                        CommonObjects.setHideMessage("0");
                    }


                    if (EnableVoiceMeter.isChecked()) {
                        CommonObjects.setEnableMeterVoice("1");
                    } else {
                        CommonObjects.setEnableMeterVoice("0");
                    }

                    if (DisableChangePlots.isChecked()) {
                        CommonObjects.setDisableChangePlots("1");
                    } else {
                        CommonObjects.setDisableChangePlots("0");
                    }
                    if (DisablePanic.isChecked()) {
                        CommonObjects.setdisablepanic("1");
                    } else {
                        CommonObjects.setdisablepanic("0");
                    }
                    if (DisableDriverRank.isChecked()) {
                        CommonObjects.setDisableDriverRank("1");
                    } else {
                        CommonObjects.setDisableDriverRank("0");
                    }
                    if (enableJ15j30jobs.isChecked()) {
                        CommonObjects.setenableJ15j30jobs("1");
                    } else {
                        CommonObjects.setenableJ15j30jobs("0");
                    }

                    if (ShowJobPlot_JobOffer.isChecked()) {
                        CommonObjects.setShowJobPlot_JobOffer("1");
                    } else {
                        CommonObjects.setShowJobPlot_JobOffer("0");
                    }

                    if (Logout_Authorization.isChecked()) {
                        CommonObjects.setLogout_Authorization("1");
                    } else {
                        CommonObjects.setLogout_Authorization("0");
                    }
                    // A navigation value of a single space, or one starting with "null", is stored
                    // as "1". Otherwise Nv_type_Setect is stored as it is; its field starts at
                    // "5".
                    if ((Nv_type_Setect.equals(" "))||(Nv_type_Setect.startsWith("null"))) {
                        Nv_type_Setect = "1";
                        CommonObjects.setdrivers_Navigation_Settings(Nv_type_Setect);
                    }
                    else
                        CommonObjects.setdrivers_Navigation_Settings(Nv_type_Setect);

                    if (enableMeterWaiting.isChecked()) {
                        CommonObjects.setEnableMeterWaitingCharges("1");
                    } else {
                        CommonObjects.setEnableMeterWaitingCharges("0");
                    }

                    if (enableRecover.isChecked()) {
                        CommonObjects.setEnableRecoverJob("1");
                    } else {
                        CommonObjects.setEnableRecoverJob("0");
                    }



                    // Without cached admin info, the timeout comes from the edit box and the
                    // auto-refresh from CommonObjects, which must parse and lie in 15 to 60. If
                    // parsing fails, the catch only shows a toast, and the method goes on to the
                    // request below with saving's current value.
                    if (data.equals("") || data.startsWith("null")) {
                        try {
                            timeout = tiomout_edit.getText().toString();
                            auto = CommonObjects.getAutorefresh();

                            if (Integer.parseInt(auto) < 15) {
                                Toast.makeText(AdminMenu.this, "Autorefresh Zone Interval should not less then 15 seconds", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (Integer.parseInt(auto) > 60) {
                                Toast.makeText(AdminMenu.this, "Autorefresh Zone Interval should not greater then 60 seconds", Toast.LENGTH_SHORT).show();
                                return;
                            }


                            gpsEdit = CommonObjects.getGpsinterval();
                            drivernoname = txt_driver.getText().toString();
                            driverno = CommonObjects.getDriverNo();
                            drivername = CommonObjects.getDriverName();
                            driverid = CommonObjects.getDriverId() + "";


                            String driverveh = CommonObjects.getDriverVeh();
                            // The server, the driver text and the GPS interval must all be
                            // non-empty. Only here and in the other branch is fields set true, and
                            // savesetting needs it.
                            if (!serverEdit.equalsIgnoreCase("") && !drivernoname.equalsIgnoreCase("") && !gpsEdit.equalsIgnoreCase("")) {
                                CommonObjects.setServerIp(serverEdit);
                                CommonObjects.setDriverNo(driverno);
                                CommonObjects.setDriverName(drivername);
                                CommonObjects.setDriverVeh(driverveh);
                                CommonObjects.setDriverId(driverid);
                                CommonObjects.setGpsinterval(gpsEdit);
                                CommonObjects.setJobtimeout(timeout);
                                CommonObjects.setAutorefresh(auto);
                                fields = true;
                                saving = true;
                            } else {
                                Toast.makeText(AdminMenu.this, "Unspecified Field or Fields", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            Toast.makeText(AdminMenu.this, "Unspecified Field(s)", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // With cached admin info the admin row is deleted before the request.
                        // getDriverSettings or savesetting writes it again.
                        db.deleteadmininfo();
                        fields = true;
                        try {
                            // drivernoname must be set, either from choosing a driver or from the
                            // driver text. Any failure here asks the user to get the driver.
                            if (drivernoname == null)
                                drivernoname = txt_driver.getText().toString();
                            List<String> items = new ArrayList<String>(Arrays.asList(drivernoname.split("-")));
                            driverno = CommonObjects.getDriverNo();
                            drivername = CommonObjects.getDriverName();
                            driverid = CommonObjects.getDriverId() + "";

                            String driverveh = CommonObjects.getDriverVeh();

                            gpsEdit = CommonObjects.getGpsinterval();
                            timeout = CommonObjects.getJobtimeout();
                            // In this branch the auto-refresh comes from auto_edit and the timeout
                            // from CommonObjects, the reverse of the other branch. An empty edit
                            // gives an empty auto-refresh value.
                            auto =auto_edit.getText().toString();
                            CommonObjects.setVehicleno(driverveh);
                            CommonObjects.setDriverVeh(driverveh);
                            CommonObjects.setGpsinterval(gpsEdit);
                            CommonObjects.setJobtimeout(timeout);
                            CommonObjects.setAutorefresh(auto);
                            saving = true;
                        } catch (Exception e) {
                            txt_driver.setText("not specified");
                            Toast.makeText(AdminMenu.this, "Please Get the Driver", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (saving) {
                        CommonObjects.showProgress(AdminMenu.this, "Getting Driver Settings..");
                        // The request carries the current driver id. For id 12 it reads "request
                        // driver settings=12".
                        METHOD_NAME1 = "request driver settings=" + CommonObjects.getDriverId();
                        // The worker posts 3 when offline or when the hub is not connected, 33
                        // when the service is not bound, and 1 on an exception, which finishes the
                        // activity.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isNetworkAvailable()) {
                                        if (mService != null) {
                                            if (mService.gethubStateLat() == ConnectionState.Connected) {
                                                mService.requestDriverSettings(METHOD_NAME1);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 3;
                                                handle.sendMessage(msg);
                                            }
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 33;
                                            handle.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        handle.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    Log.d("error :", e.getMessage());
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handle.sendMessage(msg);
                                }
                            }
                        }).start();
                    }
                }
            }
        });

        this.exit.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These rows are hidden at the end of creation, after the code above may have shown some
        // of them. The arrival charge group, courier and hide-STC rows are therefore hidden when
        // the screen first appears.
        ArrivalAccount_WaitingCharges.setVisibility(View.GONE);
        ArrivalWaitingChargesHerader.setVisibility(View.GONE);
        ArrivalAllJobs_WaitingCharges.setVisibility(View.GONE);
        findViewById(R.id.lytArrivalWaitingChargesHeader).setVisibility(View.GONE);
        OptionalArrival_WaitingCharges.setVisibility(View.GONE);
        findViewById(R.id.lytCourier_job).setVisibility(View.GONE);
        findViewById(R.id.lytHide_Stc).setVisibility(View.GONE);
    }

    // Runs the same internet and server checks as FetchDrivers and clears the cached driver table
    // and label list, but sends no request.
    private void FetchDriversSignal() {
        if (!cd.isConnectingToInternet())
            Toast.makeText(getApplicationContext(), "Please Wait While \nConnecting to Internet", Toast.LENGTH_LONG).show();
        else {
            if (data.equals("")) {
                serverEdit = CommonObjects.getServerIp();
                if (serverEdit.equalsIgnoreCase("")) {
                    Toast.makeText(AdminMenu.this, "Unspecified Field or Fields for getting driver", Toast.LENGTH_SHORT).show();
                    return;
                }
                CommonObjects.setServerIp(serverEdit);
            } else
                serverEdit = CommonObjects.getServerIp();
            try {
                db.deleteDrvTable();
                driverslist.clear();
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 4;
                handle.sendMessage(msg);
            }
        }
    }

    // The bound service, null until onServiceConnected runs. Request code checks it and posts 33
    // to bind again when it is null.
    private SignalRService mService;
    // Set true on connect and false on disconnect. onDestroy unbinds only while it is true.
    private boolean mBound = false;
    // Binds SignalRService with BIND_AUTO_CREATE. The result arrives in mConnection. Every call,
    // including the one triggered by message 33, makes a new bind request.
    private void startAlarmWithSignalR() {
        Intent sIntent = new Intent();
        sIntent.setClass(this, SignalRService.class);
        bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    // On connect, keeps the service both here and in CommonObjects, registers this activity for
    // both callbacks and hides any progress dialog. On disconnect only mBound is cleared, and
    // mService keeps its reference.
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            CommonObjects.signalRService = mService;
            mService.setOndriverListListner(AdminMenu.this);
            mService.setOndriverSettingListner(AdminMenu.this);
            CommonObjects.hideProgress();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    // Clears the cached driver table and all in-memory lists, then asks the hub for the driver
    // list on a worker thread; the reply arrives through getDriverList. It posts 4 rather than 3
    // when offline or when the hub is not connected, and 33 when no service is bound.
    private void FetchDrivers() {
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getApplicationContext(), "Please Wait While \nConnecting to Internet", Toast.LENGTH_LONG).show();
        }
        else
        {
            if (data.equals("")) {
                serverEdit = CommonObjects.getServerIp();
                if (serverEdit.equalsIgnoreCase("")) {
                    Toast.makeText(AdminMenu.this, "Unspecified Field or Fields for getting driver", Toast.LENGTH_SHORT).show();
                    return;
                }
                CommonObjects.setServerIp(serverEdit);
            }
            else
                serverEdit = CommonObjects.getServerIp();

            try {
                db.deleteDrvTable();
                driverslist.clear();
                driversNo.clear();
                driversid.clear();
                driversName.clear();
                driversVeh.clear();

                CommonObjects.showProgress(AdminMenu.this, "Loading drivers...");
                new Thread() {
                    @SuppressWarnings("unused")
                    public void run() {
                        Looper.prepare();
                        try {
                            if (isNetworkAvailable()) {
                                if(mService != null) {
                                    if (mService.gethubStateLat() == ConnectionState.Connected) {
                                        mService.sendMessage("request");
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 4;
                                        handle.sendMessage(msg);
                                    }
                                }
                                else
                                {
                                    Message msg = new Message();
                                    msg.what = 33;
                                    handle.sendMessage(msg);
                                }
                            } else {
                                Message msg = new Message();
                                msg.what = 4;
                                handle.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 3;
                            handle.sendMessage(msg);
                        }
                    }
                }.start();
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 4;
                handle.sendMessage(msg);
            }
        }
    }

    // Driver picker that uses the list from the server. The radio row whose "number-name"
    // matches the current driver is ticked.
    private void ShowDriversList() {
        LayoutInflater l = LayoutInflater.from(context);
        View view = l.inflate(R.layout.driverlist, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view).setTitle("Drivers");
        final ListView lv = (ListView) view.findViewById(R.id.lv_Driver);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.checkboxrow, driverslist) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RadioButton rc = (RadioButton) super.getView(position, convertView, parent);
                String currentDriver = CommonObjects.getDriverNo() + "-" + CommonObjects.getDriverName();
                if (driverslist.get(position).equals(currentDriver))
                    rc.setChecked(true);
                else
                    rc.setChecked(false);
                return rc;
            }
        };
        lv.setAdapter(adapter);
        builder.setCancelable(false).setPositiveButton("Get", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FetchDrivers();
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                txt_driver.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });
        final AlertDialog alertD = builder.create();
        // The row whose label starts with the current driver id is scrolled to. Every pass sets an
        // identical item listener, and the one left after the loop handles taps. With an empty
        // list no listener is set.
        for (int j = 0; j < driverslist.size(); j++) {
            String driverLabel = driverslist.get(j);
            if (driverLabel.startsWith(CommonObjects.getDriverId())) {
                lv.setSelection(j);
            }
            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    txt_driver.setText(driverslist.get(position));
                    z = position;
                    // The chosen driver's id, number, name and vehicle come from drvList at the
                    // tapped position. drvList must therefore line up with driverslist.
                    CommonObjects.setDriverId(drvList.get(position).get("driverId"));
                    drivernoname = txt_driver.getText().toString();
                    driverid = drvList.get(position).get("driverId");
                    CommonObjects.setDriverNo(drvList.get(position).get("driverno"));
                    CommonObjects.setDriverName(drvList.get(position).get("drivername"));
                    CommonObjects.setDriverVeh(drvList.get(position).get("drivervehicle"));
                    // This loop writes each driver of the list to the cached table once.
                    for (int i = 0; i < drvList.size(); i++) {
                        db.adddrvs(drvList.get(i).get("driverId"),drvList.get(i).get("driverno"),drvList.get(i).get("drivername"),drvList.get(i).get("drivervehicle"));
                    }
                    CommonObjects.hideProgress();
                    alertD.dismiss();
                }
            });
        }
        alertD.show();
    }

    // Same picker as ShowDriversList, but for labels of the form "number - name". The tapped label
    // is split on " - " to get the number and name, and the id comes from driversid at the same
    // position. If a name contains " - ", only the first two parts are used.
    private void ShowDriversListSignalR() {
        LayoutInflater l = LayoutInflater.from(context);
        View view = l.inflate(R.layout.driverlist, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view).setTitle("Drivers");
        final ListView lv = (ListView) view.findViewById(R.id.lv_Driver);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.checkboxrow, driverslist) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RadioButton rc = (RadioButton) super.getView(position, convertView, parent);
                String currentDriver = CommonObjects.getDriverNo() + " - " + CommonObjects.getDriverName();
                if (driverslist.get(position).equals(currentDriver))
                    rc.setChecked(true);
                else
                    rc.setChecked(false);
                return rc;
            }
        };
        lv.setAdapter(adapter);
        builder.setCancelable(false).setPositiveButton("Get", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FetchDrivers();
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                txt_driver.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });
        final AlertDialog alertD = builder.create();

        for (int j = 0; j < driverslist.size(); j++) {
            String driverLabel = driverslist.get(j);
            if (driverLabel.startsWith(CommonObjects.getDriverId())) {
                lv.setSelection(j);
            }
            lv.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    txt_driver.setText(driverslist.get(position));
                    z = position;
                    CommonObjects.setDriverId(driversid.get(z) + "");
                    drivernoname = txt_driver.getText().toString();
                    drivernoname = drivernoname.replace(" - ", ",");
                    List<String> items = new ArrayList<String>(Arrays.asList(drivernoname.split(",")));
                    CommonObjects.setDriverNo(items.get(0));
                    CommonObjects.setDriverName(items.get(1));
                    alertD.dismiss();
                }
            });
        }
        alertD.show();
    }

    // Reloads the driver info and cached driver rows into the in-memory lists and selects the
    // current driver in the spinner. It then builds a picker dialog and finally requests a fresh
    // list through FetchDrivers.
    private void ShowDriversListdb() {
        LayoutInflater l = LayoutInflater.from(context);
        View view = l.inflate(R.layout.driverlist, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view).setTitle("Drivers");

        db = new DatabaseHandler(this);
        // data is replaced with the cached driver info. Empty or "null..." clears both tables
        // before the rows are read.
        data = db.getdriverinfo();
        if (data.equals("") || data.startsWith("null")) {
            db.deleteDrvTable();
            db.deleteadmininfo();
        }
        ArrayList<String> storedDrivers = new ArrayList<String>();
        storedDrivers = db.getdrvs();
        driversNo.clear();
        driversid.clear();
        driversName.clear();
        driversVeh.clear();
        // Rows are parsed exactly as in onCreate: dashes become commas, and the fields are id,
        // number, name and vehicle.
        for (int m = 0; m < storedDrivers.size(); m++) {
            String driverRow = storedDrivers.get(m).toString();
            driverRow = driverRow.replace("-", ",");
            List<String> items = new ArrayList<String>(Arrays.asList(driverRow.split(",")));
            driversNo.add(items.get(1));
            driversid.add(Integer.parseInt(items.get(0)));
            driversName.add(items.get(2));
            driversVeh.add(items.get(3));
        }

        driverslist.clear();
        for (int j = 0; j < driversNo.size(); j++) {
            driverslist.add(driversNo.get(j) + " - " + driversName.get(j));
        }
        final ListView lv = (ListView) view.findViewById(R.id.lv_Driver);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.checkboxrow, driverslist) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RadioButton rc = (RadioButton) super.getView(position, convertView, parent);
                String currentDriver = CommonObjects.getDriverNo() + " - " + CommonObjects.getDriverName();
                if (driverslist.get(position).equals(currentDriver))
                    rc.setChecked(true);
                else
                    rc.setChecked(false);
                return rc;
            }
        };
        lv.setAdapter(adapter);
        for (int j = 0; j < storedDrivers.size(); j++) {
            // getDriverId must parse as an integer, and the loop assumes driversid has at least as
            // many entries as storedDrivers.
            if (driversid.get(j) == Integer.parseInt(CommonObjects.getDriverId())) {
                // The spinner is moved to the current driver's position, and z records that
                // position.
                sp_drivers.setSelection(j);
                z = j;
                break;
            }
        }
        builder.setCancelable(false).setPositiveButton("Get", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FetchDrivers();
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                txt_driver.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });
        final AlertDialog alertD = builder.create();
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                txt_driver.setText(driverslist.get(position));
                z = position;
                CommonObjects.setDriverId(driversid.get(z) + "");
                drivernoname = txt_driver.getText().toString();
                drivernoname = drivernoname.replace(" - ", ",");
                List<String> items = new ArrayList<String>(Arrays.asList(drivernoname.split(",")));
                CommonObjects.setDriverNo(items.get(0));
                CommonObjects.setDriverName(items.get(1));
                alertD.dismiss();
            }
        });
        FetchDrivers();
    }

    // Reports whether an active network is connected. Any exception while asking counts as no
    // network.
    public boolean isNetworkAvailable() {
        boolean isNetworkEnabled = false;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkEnabled = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            isNetworkEnabled = false;
        }
        return isNetworkEnabled;
    }

    // Nv_type_Setect holds a navigation label while the picker is open and a code "1" to "5" once
    // stored. It starts as "5".
    String drivername, driverno, drivernoname, driverJD, Nv_type_Setect = "5";
    EditText serverIp, tiomout_edit, auto_edit;
    String vehicleno, fontsize;
    // data is the cached admin info string. onCreate and the driver-row handlers set it, and empty
    // or "null..." means no admin is stored.
    String serverEdit, gpsEdit, data, timeout, auto,enableJ15J30jobs;
    LinearLayout server, gps, jobtimeout, driverName;

    TextView Txt_gps, Txt_timeOut, Txt_autoRefresh, txt_ip,txt_webUrl,txt_clientname,tvJobDetailsSettings,txt_driver;
    // These static fields are shared by all instances of the activity. onCreate and getDriverList
    // assign the driver lists.
    static Spinner sp_drivers;
    Spinner mySpinner;
    Button save, get, exit;
    public static ArrayList<String> driverslist, driversNo, driversName, driversVeh;
    public static ArrayList<Integer> driversid;
    List<String> list, listNav;
    ArrayAdapter<String> adapter;
    int z,j;
    CheckBox isextraCheck, jobCheck, bidCheck, navigationCheck, plotscheck, mobcheck, hascompany, soundcheck, msgcheck, hideaddress,
            logoutreject,enableMeterWaiting,Disable_break_Button,Hide_Stc,DisableMessages,disable_change_destination,
    flag_down,ShowJobPlot_JobOffer,Ignore_POB,enableRecover,DisplaySpecialInstruction,Disable_FOJ_Button,DisableSetFutureJobAlaram,DisableNoPickUP,DisablePanic,DisableChangePlots,DisableDriverRank,hideFareOnAccountJobs,EnableCardPayment,HideMessage,Logout_Authorization,OptionalArrival_WaitingCharges,ArrivalWaitingChargesHerader,ArrivalAllJobs_WaitingCharges,ArrivalAccount_WaitingCharges,AccountJobmeter,TF_On_ex_charges,CallCustomer,EnableVoiceMeter,disable_rejectjob,Courierjob,AutoRotate_Screen,Disable_Base_Button,Shift_Logout,enableJ15j30jobs;
    TextView bidsuccess;

    CheckBox faremeter, Optionalfare_meter;
    TextView faretext;
    ArrayList<HashMap<String, String>> drvList;
    long i;

    String isbid = "", isjob = "", isplots = "", isnavi = "";
    String issound = "", ismsg = "";
    String hascompany1 = "", faremeter1 = "", mob = "", hideadd = "";
    String logoutrejects = "", strfontsize = "";
    String enableRecoverJob ="";
    String Nv_Setting = "";
    String deviceid = "";
    String isextra = "";
    String jobtime;
    String Disableplots;
    final Context context = this;
    String hidemessage;
    String flagdown;
    String DriverPass;
    // saving starts true and fields false. savesetting needs both to be true, and only Save sets
    // fields.
    Boolean saving = true, dataaccess = true;
    // Port text that savesetting passes to addAdmin.
    String portEdit = "1433";
    String GPSInterval, ShowExtraCharges;
    String OptionalFaremeter;
    String EnableVoiceMeter1;
    String enableMeterWaitingCharges;
    String OnAccountJob;
    String disablepanic;
    String LOGOUT_AUTHORIZATION;
    String iscourierjob;
    String tfonexcharges,callcustomer;
    String manaulfare;

    String ShiftOverLogout;
    String DisableBase;
    String DisableOnBreak;
    CommonObjects common;
    ConnectionDetector cd;
    // Save replaces this with the request text for the current driver before each settings
    // request.
    String METHOD_NAME1 = "request driver settings=";
    String auto1;
    String driverID, DisableDriverRank1,ignorepob,enbiding,FareType, regid = "";
    Boolean fields = false;
    String driverNo, driverName1, driverVehicle;
    LinearLayout Navigtion,LyoutFont;
    TextView Txt_navigation,Txt_Font;

    LinearLayout autolyout;
    private String isDriverConnect;
    String DisableRejectJob,DisableChangeDestination;
    String DisableFOJButton,DisableNoPickup,DisableJobAlarm,DisplaySpecReq,DisableFareOnAccJob,DisableSTC,DisableJobAuth;

    TextView Txt_BreakTime;
    LinearLayout Lyout_BreakTime;

    // Main-thread handler for every result code. It hides the progress dialog first for any
    // message. 1 finishes, 2 fills the driver spinner and opens the picker, 3 and 4 show failure
    // toasts, 33 binds again when online, 155 confirms and finishes, and 197 saves locally. 5 and
    // 12 are the fare result, 6 and 13 the bid result, and 14 and 15 the arrival charge result.
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            CommonObjects.hideProgress();
            if (m.what == 2) {
                adapter = new ArrayAdapter<String>(AdminMenu.this, android.R.layout.simple_spinner_item, driverslist);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_drivers.setAdapter(adapter);
                ShowDriversList();
            }
            if (m.what == 1) {
                finish();
            }
            if (m.what == 3) {
                CommonObjects.hideProgress();
                Toast.makeText(AdminMenu.this, "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();
            }
            // The service was not bound when a request was made. With a network it binds again so
            // a later tap can succeed; without one it shows a failure toast.
            if (m.what == 33) {
                CommonObjects.hideProgress();
                if(isNetworkAvailable()) {
                    Toast.makeText(AdminMenu.this, "Connecting to server", Toast.LENGTH_LONG).show();
                    startAlarmWithSignalR();
                }
                else {
                    Toast.makeText(AdminMenu.this, "Connection Failed, Please check internet connection", Toast.LENGTH_LONG).show();
                }
            }
            if (m.what == 4) {
                CommonObjects.hideProgress();
                Toast.makeText(AdminMenu.this, "unspecified Field or Fields", Toast.LENGTH_LONG).show();
            }

            if (m.what == 155) {
                ErrorToast("Settings sync successfully.... ");
                finish();
            }
            // An empty settings reply: the values Save collected are written locally, and
            // savesetting then posts 1 to finish.
            if (m.what == 197) {
                savesetting();
            }
            if (m.what == 5) {
                CommonObjects.hideProgress();
                // The fare download worked. The meter sub-options are shown and the fare type from
                // m.obj goes into faretext. TF_On_ex_charges stays hidden.
                faremeter.setVisibility(View.VISIBLE);
                enableMeterWaiting.setVisibility(View.VISIBLE);
                Optionalfare_meter.setVisibility(View.VISIBLE);
                AccountJobmeter.setVisibility(View.VISIBLE);
                EnableVoiceMeter.setVisibility(View.VISIBLE);
                faretext.setVisibility(View.VISIBLE);
                faretext.setVisibility(View.VISIBLE);
                faretext.setText(String.valueOf(m.obj));
            }
            // The bid request worked. The last line read is shown and stored as the bidding value
            // at once.
            if (m.what == 6) {
                CommonObjects.hideProgress();
                bidsuccess.setVisibility(View.VISIBLE);
                bidsuccess.setText(showbide_success);
                CommonObjects.setEnableBidding(showbide_success);
            }

            // The fare download failed. The text reads "Failed", which Save checks for, and the
            // meter sub-options are hidden.
            if (m.what == 12) {
                CommonObjects.hideProgress();
                faretext.setVisibility(View.VISIBLE);
                faretext.setText("Failed");
                enableMeterWaiting.setVisibility(View.GONE);
                Optionalfare_meter.setVisibility(View.GONE);
                AccountJobmeter.setVisibility(View.GONE);
                EnableVoiceMeter.setVisibility(View.GONE);
            }
            if (m.what == 13) {
                CommonObjects.hideProgress();
                bidsuccess.setVisibility(View.VISIBLE);
                bidsuccess.setText("Failed");
            }
            if(m.what == 14) {
                CommonObjects.hideProgress();
                SharedPreferences.Editor editor = sp.edit();
                // m.obj is the last line of the arrival reply. It is stored as the per-minute
                // charge, and the account option is ticked and stored true. The other two
                // sub-options stay false from the click that started the request.
                String chanrgesPerMin = m.obj.toString();
                spobj.SetArrivalWaitingChargesPerMin(chanrgesPerMin);
                ArrivalAccount_WaitingCharges.setChecked(true);
                editor.putBoolean("ArrivalAccountWaitingCharges",true);
                editor.commit();
            }
            if(m.what == 15)
            {
                CommonObjects.hideProgress();
                SharedPreferences.Editor editor = sp.edit();
                // The arrival request failed. "0,0" is stored and the header is unticked.
                // setChecked does not run the header's click listener, so the sub-options keep
                // their visibility.
                editor.putString("ArrivalWaitingChargesPerMin","0,0");
                editor.commit();
                ArrivalWaitingChargesHerader.setChecked(false);
            }
        }
    };
    String  Teemp = "";
    // The fare, bid and arrival workers share these socket fields. Each request assigns them anew.
    BufferedReader socketReadStream = null;
    DataOutputStream dos = null;
    String showbide_success = null;
    Socket clientsocket;
    String[] spinnerfontValues = {"Small", "Medium", "Large"};
    SharedPreferencesObj spobj;

    // Closes the shared socket after a failed request. Any error from closing is ignored, so the
    // worker can still post its failure message.
    private void closeSocketQuietly() {
        try {
            if (clientsocket != null)
                clientsocket.close();
        } catch (Exception ignored) {
        }
    }

    // Parses dialog input as an int. Empty text, non-numeric text or a value beyond int range
    // returns 0, which every dialog's lower bound rejects. Example: "" and "abc" both give 0.
    private static int parseDialogInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Writes the current CommonObjects values as the admin row. It runs only after message 197,
    // and only when both saving and fields are true. The manual fare flag comes from spobj and is
    // "0" when absent, and the font size is written as 20.
    private void savesetting(){
        if(saving&& fields) {
            CommonObjects.showProgress(AdminMenu.this, "Saving...");
            try {
                DatabaseHandler handler = new DatabaseHandler(this);
                String manualFare = spobj.getValue(SharedPreferencesObj.isManualFareEnable);
                if(manualFare == null)
                    manualFare = "0";
                handler.addAdmin(serverEdit, "", portEdit, CommonObjects.getDriverId(), CommonObjects.getDriverNo(),
                        CommonObjects.getDriverName(), CommonObjects.getDriverVeh(), driverpassword, gpsEdit,
                        CommonObjects.getIsextra(), CommonObjects.getIscomp_job(), CommonObjects.getIsbid(),
                        CommonObjects.getIsplots(), CommonObjects.getIsnavigation(), CommonObjects.getJobtimeout(), CommonObjects.getAutorefresh(), CommonObjects.getIssound(),
                        CommonObjects.getIsmessage(), CommonObjects.getHascompany(), "",
                        CommonObjects.getFaresmiles(), CommonObjects.getCustmob(), CommonObjects.getHideadd(), CommonObjects.getLogoutreject(), regid, String.valueOf(20)
                        , CommonObjects.getdrivers_Navigation_Settings(), CommonObjects.getflagDown(),CommonObjects.getHideMEssage(),CommonObjects.getEnableMeterVoice(),CommonObjects.getDisableChangePlots(),CommonObjects.getdisablepanic(),CommonObjects.getDisableDriverRank(),CommonObjects.getenableJ15j30jobs(),CommonObjects.getLogout_Authorization(),CommonObjects.getIgnore_POB(),CommonObjects.getEnableBidding(),CommonObjects.getFareType(),CommonObjects.getOptionalfare_meter(),CommonObjects.getAccountJobmeter(),CommonObjects.getCourierJob(),CommonObjects.getTF_On_ex_charges(),CommonObjects.getCallCustomer(),CommonObjects.getEnableRecoverJob(),CommonObjects.getEnableMeterWaitingCharges(),manualFare);

                // Message 1 finishes the activity. The toast below shows the saved driver's
                // number, name and vehicle.
                Message message = new Message();
                message.what = 1;
                handle.sendMessage(message);
                Toast.makeText(context, CommonObjects.getDriverNo() + " - " + CommonObjects.getDriverName() + " - " +
                        CommonObjects.getDriverVeh(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // A write failure hides the progress dialog and shows a toast, and the activity
                // stays open.
                e.printStackTrace();
                CommonObjects.hideProgress();
                Toast.makeText(this, "Database Access denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    String serverIP, driverpassword, driverid;
    DatabaseHandler db;

    // Unbinds when bound. SignalRService is then stopped unless keyAutoLoginRequest is true in
    // preferences; when it is true, the service keeps running after this screen is destroyed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try
        {
            if (mBound)
                unbindService(mConnection);
        }
        catch (Exception e){}
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keyAutoLoginRequest", false))
            stopService(new Intent(AdminMenu.this, SignalRService.class));
    }
}
