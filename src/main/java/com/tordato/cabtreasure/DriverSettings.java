/*
 * Driver settings screen: it toggles a night-mode preference, raises media volume, opens message
 * templates, brightness and a privacy page, and fetches driver settings from the server. On
 * creation it binds to SignalRService. Once connected, the service holds this activity as its
 * driverSettingListner, so a request sent through the hub from a worker thread comes back through
 * getDriverSettings. That method writes the parsed values to SharedPreferences and the local
 * database. Request failures on the worker thread are posted as message 3 to the main-thread
 * handler. The update flow runs Updates, then check, then DownloadFileFromURL, which saves an APK
 * to external storage and opens the package installer, sharing pDialog and isCancelled for
 * progress and cancellation.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import com.github.signalr4j.client.ConnectionState;

/**
 * Implementing SignalRService.driverSettingListner lets the bound service hand the settings reply
 * to getDriverSettings.
 */
public class DriverSettings extends Activity implements SignalRService.driverSettingListner {
    SharedPreferences sp;
    /**
     * Preference key for night mode; the value is stored as the string "1" or "0", not as a
     * boolean.
     */
    public static final String IS_NIGHTMODE_ENABLED="isNightModeEnabled";
    ImageView back;
    LinearLayout LyoutBrightness,Msg_templates,Sound,autupdate;
    private LinearLayout privacy_policy;
    final  Context context = this;
    float currentVersion,latestVersion;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it binds to
     * the main looper and handleMessage runs on the UI thread; the request thread posts here
     * instead of touching views itself.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 3 is what every failure path of the settings request sends: it clears the
            // progress shown by the autupdate click and reports the failure.
            if (msg.what == 3) {
                CommonObjects.hideProgress();
                Toast.makeText(DriverSettings.this, "Connection Failed, Please check internet connection and try again", Toast.LENGTH_LONG).show();
            }
            // Code 12 picks the update dialog variant: a current version above the latest gives
            // Updates("0"), the install prompt with its radio choices; otherwise Updates("1"),
            // only the no-updates text.
            if (msg.what == 12) {
                if (currentVersion>latestVersion){
                    Updates("0");
                }else {
                    Updates("1");
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driversettings);
        back=findViewById(R.id.bidback);
        LyoutBrightness=findViewById(R.id.Brightness);
        Msg_templates=findViewById(R.id.Msg_templates);
        Sound=findViewById(R.id.Sound);
        final ToggleButton toggleButton=findViewById(R.id.nighModeToggle);
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        // The default "0" means night mode starts off when nothing is stored; the state is applied
        // before the listener is attached below, so setChecked(true) here does not write the
        // preference back.
        String mode=sp.getString(IS_NIGHTMODE_ENABLED,"0");
        if (mode.equals("1")){
            toggleButton.setTextColor(getResources().getColor(R.color.colorL));
            toggleButton.setText("On");
            toggleButton.setChecked(true);
        }
        // mService stays null until onServiceConnected runs, so a tap on autupdate before then
        // reports a connection failure.
        startAlarmWithSignalR();
                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked)
                        {
                            toggleButton.setTextColor(getResources().getColor(R.color.colorL));
                            toggleButton.setText("On");
                            // commit writes synchronously, so the value is stored before the
                            // listener returns.
                            sp.edit().putString(IS_NIGHTMODE_ENABLED,"1").commit();
                        }
                        else {
                            toggleButton.setTextColor(getResources().getColor(R.color.colorI));
                            toggleButton.setText("Off");
                            sp.edit().putString(IS_NIGHTMODE_ENABLED,"0").commit();
                        }

                    }
                });

                TextView txtverison=(TextView)findViewById(R.id.txtVersionName);
                txtverison.setText("v " + CommonObjects.Appverison);

                privacy_policy=(LinearLayout)findViewById(R.id.privacy_policy);
                privacy_policy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure to start a viewer, such as no app handling the link, is
                        // caught and ignored, so the tap does nothing.
                        try{
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy-policy.aspx"));
                            startActivity(browserIntent);
                        }catch(Exception ex){

                        }
                    }
                });
                autupdate=(LinearLayout)findViewById(R.id.autupdate);
                autupdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress stays up until getDriverSettings or the code-3 path of the
                        // handler hides it.
                        CommonObjects.showProgress(DriverSettings.this, "Please wait...");

                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                // Prepares a looper on this worker thread so that code needing
                                // one, such as a Handler or Toast created during the request, can
                                // run here.
                                Looper.prepare();
                                try {
                                    // The request text is "request driver settings=" followed by
                                    // the driver id, e.g. "request driver settings=42".
                                    String driverSettingsRequest = "request driver settings" + "=" + CommonObjects.getDriverId() ;
                                    // Three preconditions are checked in order: an active network,
                                    // a bound service, and a hub in the Connected state; failing
                                    // any of them, or any exception, posts message 3.
                                    if (isNetworkAvailable()) {
                                        if (mService != null) {
                                            if (mService.gethubState() == ConnectionState.Connected) {
                                                mService.requestDriverSettings(driverSettingsRequest);
                                            } else {
                                                Message ms = new Message();
                                                ms.what = 3;
                                                handle.sendMessage(ms);
                                            }
                                        }
                                        else {
                                            Message ms = new Message();
                                            ms.what = 3;
                                            handle.sendMessage(ms);
                                        }
                                    }
                                    else {
                                        Message ms = new Message();
                                        ms.what = 3;
                                        handle.sendMessage(ms);
                                    }
                                } catch (Exception e) {
                                    Message ms = new Message();
                                    ms.what = 3;
                                    handle.sendMessage(ms);
                                }

                            }
                        };
                        thread.start();
                    }
                });
                Sound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AudioManager audioManager = (AudioManager)
                                getSystemService(Context.AUDIO_SERVICE);
                        // E.g. a maximum of 15 gives 15 * 0.9 = 13.5, truncated to 13;
                        // FLAG_SHOW_UI makes the system show its volume slider.
                        double percent = 0.9;
                        int ninetyPercentVolume = (int) (audioManager.
                                getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                ninetyPercentVolume, AudioManager.FLAG_SHOW_UI);
                    }
                });
                Msg_templates.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(DriverSettings.this,MsgTemplates.class));
                    }
                });
                LyoutBrightness.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Brightness needs the write-settings grant, so the tap goes through
                        // settingPermission rather than opening the screen directly.
                        settingPermission();
                    }
                });
                // Created once and reused by every download. Pressing back while it shows cancels
                // the running DownloadFileFromURL and sets isCancelled, which the read loop checks
                // between chunks. Because cancel(true) is used, AsyncTask calls onCancelled
                // instead of onPostExecute, so no installer is launched.
                pDialog = new ProgressDialog(DriverSettings.this) {
                    @Override
                    public void onBackPressed() {
                        DFFU.cancel(true);
                        pDialog.setProgress(Integer.parseInt("0"));
                        pDialog.dismiss();
                        isCancelled = true;
                    }
                };

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

    }


    /**
     * The string "0" means an update is offered, showing the install text and radio choices; "1"
     * means none, showing only the no-updates text.
     */
    public void Updates(final String IsUpdatesAvailable){
        final LayoutInflater li = LayoutInflater.from(this);
        final View promptView = li.inflate(R.layout.autoupdate, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setPositiveButton("OK", null)
                .setIcon(R.drawable.ic_popup_sync_4)
                .setTitle("Install App Updates")
                .setView(promptView);
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.show();
        final TextView txtTrueTxt = (TextView) promptView.findViewById(R.id.tv_trueText);
        final TextView txtFalseTxt = (TextView) promptView.findViewById(R.id.tv_FalseText);
        // Both texts live in the same layout; exactly one of them is hidden, depending on the
        // flag.
        if (IsUpdatesAvailable.equals("0")) {
            txtFalseTxt.setVisibility(View.GONE);
        } else {
            txtTrueTxt.setVisibility(View.GONE);
        }
        txtFalseTxt.setText("No Updates Available.");
        txtTrueTxt.setText("would you like to install the updates?");

        final RadioGroup radioGroup = (RadioGroup) promptView.findViewById(R.id.radioInstall);
        if (IsUpdatesAvailable.equals("1")) {
            radioGroup.setVisibility(View.GONE);
        }

        // getButton returns the button only after show(), hence this order; attaching a View
        // listener directly replaces the dialog's auto-dismiss, so each branch dismisses
        // explicitly.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (IsUpdatesAvailable.equals("1")) {
                    alertDialog.dismiss();
                } else {
                    // The checked radio is looked up by id and its label compared; only the
                    // "Install Now" choice continues to the confirmation in check().
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    final RadioButton radioButton = (RadioButton) promptView.findViewById(selectedId);
                    if (radioButton.getText().equals("Install Now")) {
                        alertDialog.dismiss();
                        check();
                    } else {
                        alertDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Confirmation before downloading. OK cancels any earlier task and builds a new one, since an
     * AsyncTask instance can execute only once; it then clears isCancelled and starts downloading
     * file_url.
     */
    void check() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CabTreasure");
        builder.setMessage("Are You Sure Wants to Download App");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (DFFU == null) {
                    DFFU = new DownloadFileFromURL();
                } else {
                    DFFU.cancel(true);
                    DFFU = new DownloadFileFromURL();
                }
                // Must be reset before execute, or a flag left by an earlier back press would stop
                // the new loop at its first chunk and make it return null.
                isCancelled = false;
                DFFU.execute(file_url);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Passed as the only argument to DownloadFileFromURL.execute, which reads it as f_url[0].
     */
    String file_url;
    private ProgressDialog pDialog;

    BufferedReader socketReadStream = null;

    DataOutputStream dos = null;

    Socket clientsocket;

    /**
     * Written on the UI thread by the dialog's back handler and by check(), and read by the
     * download loop on the background thread.
     */
    boolean isCancelled = false;
    /**
     * The current download task; check() replaces it on every confirmed download.
     */
    DownloadFileFromURL DFFU = null;
    /**
     * Downloads the APK to CabTreasure/CabApp.apk on external storage, reports percentage progress
     * to pDialog, and on success opens that file with the package installer.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setCancelable(false);
                pDialog.setProgress(Integer.parseInt("0"));
                pDialog.setMax(100);
                pDialog.setProgressStyle(1);
                pDialog.setCancelable(true);

                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();


            } catch (Exception ex) {
                ex.printStackTrace();

            }


        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;

            try {

                // This connection is used only to read the content length; the bytes come from a
                // second connection opened by url.openStream().
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                File folder = new File(Environment.getExternalStorageDirectory() + "/CabTreasure/");
                // File.delete removes only an empty directory, so a folder still holding an
                // earlier APK stays and mkdir just returns false; either way the folder exists,
                // and FileOutputStream overwrites the old file.
                if (folder.exists()) {
                    folder.delete();
                }
                folder.mkdir();

                File file = new File(folder, "CabApp" + ".apk");

                OutputStream output = new FileOutputStream(file);
                // Reads in 5 KB chunks; total is a long, so total * 100 cannot overflow for large
                // files. E.g. 2,560,000 of 5,120,000 bytes gives 256,000,000 / 5,120,000 = 50%.
                // When the server sends no length (-1), no progress is published.
                byte data[] = new byte[5 * 1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Checked before each write, so a back press stops the copy after at most one
                    // more read and leaves a partial file.
                    if (!isCancelled) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0) {
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }

                        // writing data to file
                        output.write(data, 0, count);
                    } else {
                        break;

                    }
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // A cancelled run returns null even though its streams were closed, so no
                // installer is started.
                if (!isCancelled) {
                    return file.getAbsolutePath();
                }

            } catch (Exception e) {
                // Any URL or I/O error is logged and the task yields null.
                e.printStackTrace();
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }

            return null;

        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            try {
                // Progress arrives as a percentage string and is parsed back to int for the bar.
                pDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // The parameter shadows the field and is only null-checked; the installer is pointed
            // at the same fixed path that doInBackground wrote, with the APK MIME type, in a new
            // task.
            try {

                pDialog.hide();

                pDialog.dismiss();
                if (file_url == null) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/CabTreasure/" + "CabApp.apk")), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

    }


    /**
     * Called by SignalRService with the reply to the request sent from the autupdate thread. A
     * null or empty reply shows the connection toast. Only a reply of the form "update
     * settings<<<{...}" is applied: the text after the first "<<<" is parsed by Gson into
     * DriverPDASettings, flags go to SharedPreferences, and the rest goes to the database through
     * addAdmin.
     */
    @Override
    public void getDriverSettings(String driversetings) {
        try {
            DatabaseHandler db = new DatabaseHandler(context);
            if ((driversetings == null) || (driversetings.length() <= 0)) {
                Toast.makeText(this, "Please check your internet connection and try again!", Toast.LENGTH_SHORT).show();

            } else {

                String param = "";
                if (driversetings.startsWith("update settings")) {
                    // Other replies that start with "update settings" skip the parse but still
                    // reach db.getinfo() below.
                    String[] splitdata = driversetings.split("<<<");

                    if (driversetings.startsWith("update settings" + "<<<{")) {
                        param = splitdata[1];
                        Gson gson = new Gson();
                        DriverPDASettings driversettings = gson.fromJson(param, DriverPDASettings.class);
                        // Company info is read first so that addAdmin can write it back along with
                        // the new driver values.
                        String CompanyInfo = db.getcompanyinfo();
                        String DriverId = driversettings.DrvId;
                        String DriverNo = driversettings.DrvNo;
                        String DriverName = driversettings.DrvName;
                        String VehicleNo = driversettings.VehType;
                        String GpsIntr = driversettings.GPSInterval;
                        String ExtraCharges = driversettings.EnableJobExtraCharges;
                        String CompletedJobs = driversettings.ShowCompletedJobs;
                        String EnableBidding = driversettings.EnableBidding;
                        String ShowPlot = driversettings.ShowPlots;
                        String ShowNavigation = driversettings.ShowNavigation;
                        String JobTimeout = driversettings.JobTimeout;
                        String ZoneInterval = driversettings.ZoneInterval;
                        String SoundOnZoneChange = driversettings.SoundOnZoneChange;
                        String MessageStayOnScreen = driversettings.MessageStayOnScreen;
                        String CompanyCars = driversettings.EnableCompanyCars;
                        String DrvFares = driversettings.EnableFareMeter;
                        String ShowCustNo = driversettings.ShowCustomerNo;
                        String PickupDest = driversettings.HidePickupAndDest;
                        String LogoutReject = driversettings.EnableLogoutOnRejectJob;
                        String FontSize = driversettings.FontSize;
                        String NavigationType = driversettings.NavigationType;
                        String EnableFlagDown = driversettings.EnableFlagDown;
                        // MessageStayOnScreen2 and Bidding1 read the same fields as
                        // MessageStayOnScreen and EnableBidding, so those addAdmin argument slots
                        // receive equal values.
                        String MessageStayOnScreen2 = driversettings.MessageStayOnScreen;
                        String PanicMode = driversettings.DisablePanic;
                        String Rank = driversettings.DisableRank;
                        String MeterVoice = driversettings.MeterVoice;
                        String ChangeJobPlot = driversettings.DisableChangeJobPlot;
                        String J15Job = driversettings.EnableJ15Jobs;
                        String LoginAuth = driversettings.EnableLogoutAuth;
                        String Iarrive = driversettings.EnableIgnoreArrive;
                        String Bidding1 = driversettings.EnableBidding;
                        String meterType = driversettings.FareMeterType;
                        String OptMeter = driversettings.EnableOptMeter;
                        String MeterAccJob = driversettings.DisableMeterForAccJob;
                        String Courier = driversettings.Courier;
                        String ShowFares = driversettings.ShowFaresOnExtraCharges;
                        String CustomerCall = driversettings.EnableCallCustomer;
                        String JobRecovery = driversettings.EnableRecoverJob;
                        String EnableMeterWaitingCharges = driversettings.EnableMeterWaitingCharges;
                        String EnableManualFareMeter = driversettings.ManualFares;
                        String LogoutOnOverShift = driversettings.LogoutOnOverShift;
                        String DisableBase = driversettings.DisableBase;
                        String DisableBreak = driversettings.DisableBreak;
                        String DisableRejectJob = driversettings.DisableRejectJob;
                        String DisableChangeDestination = driversettings.DisableChangeDest;
                        String JobOffer=driversettings.ShowJobasAlert;
                        String DisableNoPickUp=driversettings.DisableNoPickup;
                        String DisableSetFutureJobAlarm=driversettings.DisableAlarm;
                        String ShowSpecial=driversettings.ShowSpecialReqOnFront;
                        String EnableFareAccountJob=driversettings.DisableFareOnAccJob;
                        String DisableSTC=driversettings.DisableSTC;
                        String DisableJobAUTH=driversettings.DisableJobAuth;

                        // sp is set in onCreate; it is loaded again here only if still null.
                        if(sp==null){
                            sp=PreferenceManager.getDefaultSharedPreferences(this);
                        }
                        SharedPreferences.Editor preferenceEditor = sp.edit();

                        // A flag is true only for "1". Fields compared with .equals and no null
                        // guard throw if absent from the JSON; the outer catch then shows the
                        // connection toast and nothing is committed.
                        preferenceEditor.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1") ? true : false);
                        preferenceEditor.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1") ? true : false);
                        // Only DisableJobAUTH gets a default: a missing value counts as "0", i.e.
                        // false.
                        if (DisableJobAUTH == null) {
                            DisableJobAUTH = "0";
                        }


                        preferenceEditor.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, JobOffer.equals("1") ? true : false);
                        preferenceEditor.putBoolean(SharedPreferencesObj.DisableJobAuth, DisableJobAUTH.equals("1") ? true : false);
                        preferenceEditor.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickUp.equals("1") ? true : false);
                        preferenceEditor.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableSetFutureJobAlarm.equals("1") ? true : false);
                        preferenceEditor.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, ShowSpecial.equals("1") ? true : false);
                        preferenceEditor.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, EnableFareAccountJob.equals("1") ? true : false);
                        // String settings are stored as received; a null value passed to putString
                        // removes the key.
                        preferenceEditor.putString(SharedPreferencesObj.showDestAfterPob, driversettings.showDestAfterPob);
                        preferenceEditor.putString(SharedPreferencesObj.enableChangePayment, driversettings.EnableChangePayment);
                        preferenceEditor.putString(SharedPreferencesObj.EnableMeterExtraCharges, driversettings.EnableMeterExtraCharges);
                        preferenceEditor.putString(SharedPreferencesObj.EnableRingback, driversettings.isRingback);
                        preferenceEditor.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1") ? true : false);
                        // These two are null-checked, so a missing field is stored as false.
                        preferenceEditor.putBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, driversettings.ShowPlotOnOffer != null && driversettings.ShowPlotOnOffer.equals("1") ? true : false);
                        preferenceEditor.putBoolean(SharedPreferencesObj.ShowAlertOnJobLate, driversettings.ShowAlertOnJobLate != null && driversettings.ShowAlertOnJobLate.equals("1") ? true : false);
                        preferenceEditor.putString(SharedPreferencesObj.EnableBidOnPlots, driversettings.EnableBidOnPlots);
                        preferenceEditor.putString(SharedPreferencesObj.DrvConnectHost, driversettings.drvConHost);
                        preferenceEditor.putString(SharedPreferencesObj.DrvConnectPass, driversettings.drvConPass);
                        preferenceEditor.putString(SharedPreferencesObj.DrvConnectUsername, driversettings.drvConusername);
                        String symbol=driversettings.CurrencySymbol;
                        preferenceEditor.putString(SharedPreferencesObj.ShowPlotsOnFlagDown,driversettings.ShowPlotInFlagDownJob);
                        preferenceEditor.putString(SharedPreferencesObj.CurrencySymbol,driversettings.CurrencySymbol);
                        preferenceEditor.putString(SharedPreferencesObj.DrvConnectPort, driversettings.drvConPort);
                        preferenceEditor.putString(SharedPreferencesObj.isDriverConnect, driversettings.EnableDriverConnect);
                        preferenceEditor.putString(SharedPreferencesObj.EnableStopsPOB, driversettings.EnableAddStopAfterPOB);



                        // commit writes the preferences before the database update, so they
                        // persist even if addAdmin throws.
                        preferenceEditor.commit();
                       db.addAdmin(CompanyInfo, "localhost", "1101", DriverId, DriverNo, DriverName, VehicleNo, null, GpsIntr, ExtraCharges, CompletedJobs, EnableBidding,
                                ShowPlot, ShowNavigation, JobTimeout, ZoneInterval, SoundOnZoneChange, MessageStayOnScreen, CompanyCars, "", DrvFares, ShowCustNo, PickupDest, LogoutReject, "", FontSize, NavigationType, EnableFlagDown,
                                MessageStayOnScreen2, MeterVoice, ChangeJobPlot, PanicMode,
                                Rank, J15Job, LoginAuth, Iarrive, Bidding1, meterType, OptMeter, MeterAccJob, Courier, ShowFares, CustomerCall, JobRecovery, EnableMeterWaitingCharges, EnableManualFareMeter);
                        Toast.makeText(this, "Settings Updated Successfully", Toast.LENGTH_SHORT).show();
                    }

                    try {
                        // Runs for every "update settings" reply; a failure here only hides
                        // progress and is otherwise swallowed.
                        db.getinfo();
                    } catch (Exception e) {
                        CommonObjects.hideProgress();
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception ex) {
            Toast.makeText(this, "Please check your internet connection and try again!", Toast.LENGTH_SHORT).show();

        }
        // Runs after both the success and the failure branches, closing the progress shown when
        // the request was sent.
        CommonObjects.hideProgress();
    }
    /**
     * On API 23 and above, writing system settings needs a user grant. Without it, a dialog sends
     * the user to the system manage-write-settings screen for this package with request code 200.
     * Below 23, or once the grant exists, the Brightness screen opens directly.
     */
    public void settingPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("Permission Required")
                        .setMessage("Need Write Settings permission for change brightness")

                        .setPositiveButton("Allow",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        Intent intent = new Intent(
                                                android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, 200);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();

            }
            else {
                startActivity(new Intent(DriverSettings.this, Brightness.class));
            }
        }
        else  {
            startActivity(new Intent(DriverSettings.this, Brightness.class));
        }
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the 200 used in settingPermission; the grant is checked again with canWrite
        // instead of reading resultCode, so backing out without granting opens nothing.
        if (requestCode == 200) {
            if (Settings.System.canWrite(getApplicationContext())) {
                startActivity(new Intent(DriverSettings.this, Brightness.class));
            }
        }
    }



    /**
     * mBound follows the connection state and is set only in the callbacks below.
     */
    private boolean mBound = false;
    private SignalRService mService;

    private void startAlarmWithSignalR() {
        Intent i = new Intent();
        i.setClass(this, SignalRService.class);
        // Flag 1 is Context.BIND_AUTO_CREATE, so binding starts the service if it is not running.
        bindService(i, mConnection, 1);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works because the service returns its LocalBinder to in-process clients;
            // registering this activity as listener routes the settings reply to
            // getDriverSettings.
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            mService.setOndriverSettingListner(DriverSettings.this);
            CommonObjects.hideProgress();
            mBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mService keeps its last value here and only mBound is cleared, so the request thread
            // depends on its hub-state check.
            mBound = false;
        }
    };
    /**
     * True only when an active network exists and reports connected; any exception counts as no
     * network.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected())
                return true;
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

}
