/*
 * Shows the current job's via points as a list, lets the driver pick one, and then either asks the
 * SignalR hub for that via's details or starts turn-by-turn navigation to it. The activity binds
 * to SignalRService as it is created and registers itself as the via and navigation listener, so
 * hub replies come back through getVia and getDriverNavigation. For details, the OK button sends a
 * request from a worker thread, and getVia parses the reply and posts message 78 (success) or 3
 * (failure) to the handler, which opens Via on success. For navigation, navigation() cleans the
 * address and DataLongOperationAsynchTask asks the hub for coordinates, after which
 * getDriverNavigation or onPostExecute launches the chosen app. The selected via is shared with
 * the request and the next screen through Viaclass's static fields.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.espresso.core.internal.deps.guava.collect.Lists;

import com.tordato.cabtreasure.Models.JobDetails;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONException;
import org.json.JSONObject;

public class ViaPoints extends Activity implements SignalRService.getViaListner,SignalRService.driverNavigationListner {
    String Nv_type_Setect;
    TextView ViaName;
    Socket clientsocket;
    TextView address;
    TextView jobi;
    TextView drivid, drivno;
    TextView name,mobileno;
    String my;
    ProgressDialog pDialog;
    String Vias, addr;
    String result, sec, myString;
    TextView textView;
    ListView lv;
    Button cancel, navigate;
    Button ok;
    String Viapoint;
    String METHOD_NAME = "request viadetails=";
    DataOutputStream dos = null;
    BufferedReader socketReadStream = null;

    String JobId, driverId, DriverNo, MobileNo, Address, Name;
    JobDetails jobDetails;
    private SignalRService mService;
    /**
     * Created during construction on the main thread, so it handles messages there; worker-thread
     * and callback results are routed through it because toasts and startActivity need the UI
     * thread. Message 78 means getVia parsed a JobDetails, and 3 means any failure; the progress
     * dialog is closed in both cases.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonObjects.hideProgress();
            if(msg.what==78) {
                try {
                    // Reads jobDetails, which getVia assigns before posting 78; if any of its
                    // fields is null, trim throws, and the catch shows the failure toast instead
                    // of opening Via.
                    settextfeild();
                    Intent in = new Intent(ViaPoints.this, Via.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.fall, R.anim.fall_below);
                    // Finishing removes this list from the back stack, so pressing back in Via
                    // does not return here.
                    ViaPoints.this.finish();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(ViaPoints.this, "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();
                }
            }
            if (msg.what == 3) {
                Toast.makeText(ViaPoints.this, "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_via_points);
        // Binding is asynchronous: mService stays null until onServiceConnected runs, and the
        // click handlers check for that before using it.
        startAlarmWithSignalRStart();

        ok = (Button) findViewById(R.id.okviaa);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viapoint is only set by a list item click, so it is null until the driver picks
                // a row.
                if (Viapoint != null) {
                    CommonObjects.showProgress(ViaPoints.this, "Getting Details please wait..");
                    driverId = CommonObjects.getDriverId();
                    DriverNo = CommonObjects.getDriverNo();
                    JobId = CommonObjects.objCurrentJob.getJob_Id();
                    // Viaclass holds the same address the item click stored in Viapoint.
                    Address = Viaclass.getViaaddress().toString();

                    // Values are inserted between quotes without escaping. Example: JobId 12,
                    // driverId 5, DriverNo 7 and Address High St give request
                    // viadetails={JobId:"12",driverId:"5",DriverNo:"7",Address:"High St"}.
                    METHOD_NAME = "request viadetails=" + "{JobId:\"" + JobId + "\"," +
                            "driverId:\"" + driverId + "\","
                            + "DriverNo:\"" + DriverNo + "\","
                            + "Address:\"" + Address + "\""
                            + "}";

                    // The network check and the hub call run off the main thread; every outcome
                    // that is not a sent request reaches the handler as message 3.
                    Thread socketInitiate = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isNetworkAvailable()) {
                                    // The request is sent only while the hub is Connected; the
                                    // answer arrives later through getVia, and there is no retry
                                    // here.
                                    if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                                        mService.requestViaDetails(METHOD_NAME);
                                    } else {
                                        Message message = new Message();
                                        message.what = 3;
                                        handle.sendMessage(message);
                                    }
                                } else {
                                    // With no network, this binds to the service again and reports
                                    // failure; the driver has to tap OK again.
                                    startAlarmWithSignalRStart();

                                    Message message = new Message();
                                    message.what = 3;
                                    handle.sendMessage(message);
                                }
                            } catch (Exception e) {
                                Message message = new Message();
                                message.what = 3;
                                handle.sendMessage(message);
                            }
                        }
                    });
                    socketInitiate.start();
                } else {
                    Toast.makeText(getApplicationContext(), "please select one", Toast.LENGTH_LONG).show();

                }
            }
        });



        navigate = (Button) findViewById(R.id.navigate);
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigation();
            }
        });

        cancel = (Button) findViewById(R.id.cancel);
        // CommonObjects.objCurrentJob and its via string must be non-null here, or onCreate
        // throws.
        Vias = CommonObjects.objCurrentJob.getVia();
        myString = Vias;

        Log.v("TAG URL Data ", String.valueOf(myString));
        // Via entries are separated by '*'; drop everything up to the first ')' of each entry
        List<String> values = Lists.newArrayList();
        // Example: "1)High St*2)Park Rd" gives the rows High St and Park Rd. An entry with no ')'
        // gets index -1, so substring(0) keeps it whole.
        for (String viaEntry : myString.split("\\*")) {
            int index = viaEntry.indexOf(")");
            String viaAddress = viaEntry.substring(index + 1);
            System.out.println(viaAddress);
            values.add(viaAddress);
            Log.v("TAG URL Data ", String.valueOf(values));
        }

        Log.v("TAG URL Data ", String.valueOf(sec));

        lv = (ListView) findViewById(R.id.vialist);
        ViaAdaptor adaptor = new ViaAdaptor(this, values);
        lv.setAdapter(adaptor);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Reads the address text from the row's R.id.textView, so the ViaAdaptor row
                // layout must contain that id.
                textView = (TextView) arg1.findViewById(R.id.textView);
                String Address2 = textView.getText().toString();
                // setViaaddress returns its argument, so Viapoint and Viaclass end up holding the
                // same text.
                Viapoint = Viaclass.setViaaddress(Address2);
                Toast.makeText(getApplicationContext(), "Selected" + " " + Address2, Toast.LENGTH_LONG).show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Turns the selected via into a plain destination and dispatches on the driver's navigation
     * setting. If no row has been picked, Viapoint is null, contains throws, and the outer catch
     * shows a toast.
     */
    private void navigation() {
        try {
            CommonObjects.objCurrentJob.getStatus();
            String strEndAddress = Viapoint;

            // Keeps only the text before the first "<<<"; for example, "12 - High St<<<note"
            // becomes "12 - High St".
            if (strEndAddress.contains("<<<")) {

                String[] parts = strEndAddress.split("<<<");
                ArrayList<String> list = new ArrayList<String>(Arrays.asList(parts));
                strEndAddress = list.get(0);
            }
            // Keeps the trimmed text after the first '-'; for example, "12 - High St" becomes
            // "High St".
            if (strEndAddress.contains("-")) {
                strEndAddress = strEndAddress.substring(strEndAddress.indexOf('-') + 1).trim();
            }

            // Strip up to three leading digits
            if (strEndAddress.length() > 2) {
                // The length check above guarantees at least one character is left after two
                // removals, so the third charAt cannot throw. Example: "221B Baker St" becomes "B
                // Baker St", while a two-character "12" is left unchanged.
                if (Character.isDigit(strEndAddress.charAt(0))) {
                    strEndAddress = strEndAddress.substring(1);
                }
                if (Character.isDigit(strEndAddress.charAt(0))) {
                    strEndAddress = strEndAddress.substring(1);
                }
                if (Character.isDigit(strEndAddress.charAt(0))) {
                    strEndAddress = strEndAddress.substring(1);
                }
            }

            // Example: "High St" becomes "High+St"; the Uri.encode calls later let '+' and ','
            // through unescaped.
            strEndAddress = strEndAddress.replace(" ", "+");

            // Settings "1" to "3" each pick an app directly, "4" lets the driver choose in a
            // dialog, and any other value does nothing. A null setting makes equals throw, which
            // the outer catch turns into a toast.
            if (CommonObjects.getdrivers_Navigation_Settings().equals("1")) {
                // The argument order is address, job id, app type, driver id; doInBackground reads
                // them by those positions.
                new DataLongOperationAsynchTask(this).execute(strEndAddress, CommonObjects.objCurrentJob.getJob_Id(), "1", CommonObjects.getDriverId());
            } else if (CommonObjects.getdrivers_Navigation_Settings().equals("2")) {
                try {
                    new DataLongOperationAsynchTask(this).execute(strEndAddress, CommonObjects.objCurrentJob.getJob_Id(), "2", CommonObjects.getDriverId());

                } catch (ActivityNotFoundException activityNotFoundException) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                    startActivity(intent);
                }
            } else if (CommonObjects.getdrivers_Navigation_Settings().equals("3")) {
                try {
                    new DataLongOperationAsynchTask(this).execute(strEndAddress, CommonObjects.objCurrentJob.getJob_Id(), "3", CommonObjects.getDriverId());
                } catch (ActivityNotFoundException activityNotFoundException) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps"));
                    startActivity(intent);
                }
            } else if (CommonObjects.getdrivers_Navigation_Settings().equals("4")) {
                // The anonymous dialog listeners need an effectively final copy of the cleaned
                // address.
                final String navigateAddress = strEndAddress;
                try {

                    LayoutInflater dailog = LayoutInflater.from(ViaPoints.this);
                    View accountdoc = dailog.inflate(R.layout.driverlist, null);
                    AlertDialog.Builder alertdialog1 = new AlertDialog.Builder(ViaPoints.this);

                    alertdialog1.setView(accountdoc);


                    ListView lv_Driver = (ListView) accountdoc.findViewById(R.id.lv_Driver);
                    // The list order is what the item click listener's positions index into.
                    final List navigationApps = new ArrayList();
                    navigationApps.clear();
                    navigationApps.add("Google Navigation");
                    navigationApps.add("Waze");
                    navigationApps.add("Here We Go");


                    // Each time a row is drawn, getView checks only the first entry, so it is
                    // shown as the default choice whatever the driver taps.
                    ArrayAdapter ref = new ArrayAdapter(this, R.layout.checkboxrow, navigationApps) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            RadioButton v = (RadioButton) super.getView(position, convertView, parent);
                            if ("Google Navigation".equals(navigationApps.get(position))) {
                                v.setChecked(true);
                            } else {
                                v.setChecked(false);
                            }
                            return v;
                        }
                    };
                    lv_Driver.setAdapter(ref);


                    // OK always starts app type "1" and closes this activity, whichever row was
                    // shown as chosen.
                    alertdialog1.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                new DataLongOperationAsynchTask(ViaPoints.this).execute(navigateAddress, CommonObjects.objCurrentJob.getJob_Id(), "1", CommonObjects.getDriverId());
                                finish();
                            } catch (Exception e) {

                            }
                        }
                    })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertdialog1.create();

                    alertDialog.setTitle("Navigation");
                    alertDialog.show();
                    lv_Driver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // A tap on a row starts that app and dismisses the dialog. Types 1 and
                            // 2 also finish this activity, while type 3 first checks that the
                            // package is installed and otherwise opens its store page.
                            Nv_type_Setect = (String) navigationApps.get(i);
                            if (Nv_type_Setect.equals("Google Navigation")) {
                                new DataLongOperationAsynchTask(ViaPoints.this).execute(navigateAddress, CommonObjects.objCurrentJob.getJob_Id(), "1", CommonObjects.getDriverId());
                                finish();
                            } else if (Nv_type_Setect.equals("Waze")) {
                                try {
                                    new DataLongOperationAsynchTask(ViaPoints.this).execute(navigateAddress, CommonObjects.objCurrentJob.getJob_Id(), "2", CommonObjects.getDriverId());
                                    finish();
                                } catch (ActivityNotFoundException activityNotFoundException) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                                    startActivity(intent);
                                }

                            } else if (Nv_type_Setect.equals("Here We Go")) {
                                try {
                                    if (appInstalledOrNot("com.here.app.maps")) {
                                        new DataLongOperationAsynchTask(ViaPoints.this).execute(navigateAddress, CommonObjects.objCurrentJob.getJob_Id(), "3", CommonObjects.getDriverId());
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps"));
                                        startActivity(intent);
                                    }
                                } catch (ActivityNotFoundException activityNotFoundException) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps"));
                                    startActivity(intent);
                                }

                            }
                            // Echoes the chosen entry's name back to the driver.
                            Toast.makeText(ViaPoints.this, Nv_type_Setect, Toast.LENGTH_LONG).show();
                            alertDialog.dismiss();
                        }
                    });

                } catch (ActivityNotFoundException activityNotFoundException) {

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Cannot Start Google Navigation..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports whether the package is present: getPackageInfo throws NameNotFoundException for an
     * unknown package, and that becomes false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The URI puts longitude before latitude, separated by '|'. Example: lat 51.5, lng -0.1 and
     * "X" give coordinate|-0.1|51.5|X after the scheme. Returns false when startActivity throws,
     * for example when no app handles the URI.
     */
    public boolean startSygic(double end_lat, double end_lng, String end_address) {
        try {
            String uri = "com.sygic.aura://coordinate|" + end_lng + "|" + end_lat + "|" + end_address.toString();
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void InstallSygic() {
        Toast.makeText(this,"Sygic is not Installed in this Device",Toast.LENGTH_LONG).show();
    }


    /**
     * Called only for message 78. It trims the parsed JobDetails into this activity's fields and
     * copies name, mobile and address into Viaclass for the Via screen; a null field throws a
     * NullPointerException.
     */
    private void settextfeild() {
        JobId = jobDetails.JobId.trim();
        driverId = jobDetails.driverId.trim();
        DriverNo = jobDetails.DriverNo.trim();
        Address = jobDetails.Address.trim();
        Name = jobDetails.Name.trim();
        MobileNo = jobDetails.MobileNo.trim();

        Viaclass.setName(Name);
        Viaclass.setMobileNo(MobileNo);
        Viaclass.setAddress(Address);


    }
    /**
     * True from onServiceConnected until onServiceDisconnected; onDestroy unbinds only while it is
     * set.
     */
    private boolean mBound = false;

    /**
     * BIND_AUTO_CREATE starts SignalRService if it is not already running; the connection
     * callbacks arrive on the main thread.
     */
    private void startAlarmWithSignalRStart() {
        Intent intent = new Intent();
        intent.setClass(ViaPoints.this, SignalRService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder iservice) {

            // Bound to SignalRService: keep the instance and register the listeners
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) iservice;
            // From here on mService is non-null, so the OK worker thread and the async task can
            // send requests.
            mService = binder.getService();
            mBound = true;
            mService.setOnGetViaListener(ViaPoints.this);
            mService.setOndriverNavigationListner(ViaPoints.this);

        }

        public void onServiceDisconnected(ComponentName classsName) {
            // Only the flag is cleared; mService keeps pointing at the old instance.
            mBound = false;
        }
    };

    /**
     * Receives the hub's reply to the via-details request. Gson yields null for null or empty
     * input, which is reported as message 3. Malformed JSON throws, is caught, and is also
     * reported as 3.
     */
    @Override
    public void getVia(String result) {

        try {

            jobDetails = new Gson().fromJson(result, JobDetails.class);
           if(jobDetails!=null) {

                    Message message = new Message();
                    message.what = 78;
                    handle.sendMessage(message);

                } else {
                    Message message = new Message();
                    message.what = 3;
                    handle.sendMessage(message);
                }
            } catch (Exception e) {
            Message message = new Message();
            message.what = 3;
            handle.sendMessage(message);
            Log.d("error :",e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unbinding is ignored, so destruction always completes.
        try {
            if (mBound) {
                unbindService(mConnection);
            }
        } catch (Exception exp) {
        }
    }

    /**
     * False when there is no active network, when it is not connected, or when the lookup throws.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch(Exception ex){
            return false;
        }
    }

    /**
     * Receives the hub's reply to a coordinates request and launches the app picked by
     * navigateType, using the parameter stored by doInBackground. A parsed reply with a positive
     * latitude routes to the coordinates, a non-positive latitude routes to the address text, and
     * a null reply always uses the address.
     */
    @Override
    public void getDriverNavigation(String result) {

        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                if (!jsonObject.equals("")) {
                    // A missing key throws JSONException, which the catch below turns into the
                    // "Please try again" toast without starting navigation.
                    String longitude = jsonObject.getString("Longitude");
                    String latitude = jsonObject.getString("Latitude");
                    Log.e("latitude", "" + latitude);
                    Log.e("longitude", "" + longitude);

                    if (navigateType.equals("3")) {
                        try {
                            Intent intent = new Intent();

                            intent.setAction("com.here.maps.DIRECTIONS");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            // Example: latitude 51.5, longitude -0.1 and parameter High+St give
                            // mylocation/51.5,-0.1,High St, because replaceAll turns the '+' back
                            // into spaces. A latitude of 0 or below, such as -33.8, takes the else
                            // branch, which has no destination.
                            if (Double.parseDouble(latitude) > 0) {
                                intent.setData(Uri.parse("here.directions://v1.0/mylocation/" + Double.parseDouble(latitude) + "," + Double.parseDouble(longitude) + "," + parameter.replaceAll("\\+", " ") + "?ref=<Referrer>&m=d"));
                                startActivity(intent);
                            } else {
                                intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));
                                startActivity(intent);
                            }
                        } catch (Exception exception) {
                            // If launching fails for any reason, the app's store page opens
                            // instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));
                        }
                    } else if (navigateType.equals("2")) {
                        try {

                            String uri = "";
                            if (Double.parseDouble(latitude) > 0) {
                                uri = "waze://?q=" + latitude + "," + longitude;
                            } else {
                                // Uri.encode keeps letters, digits, '+' and ',' but escapes the
                                // rest; for example, "A&B+St" becomes "A%26B+St".
                                uri = "waze://?q=" + Uri.encode(parameter, "+,");
                            }
                            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(navigation);
                        } catch (Exception exception) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                        }
                    } else if (navigateType.equals("1")) {
                        if (Double.parseDouble(latitude) > 0) {
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude)));
                        } else {
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(parameter, "+,"))));
                        }
                    }

                    // Closes the progress dialog opened in onPreExecute, which stays up until this
                    // reply arrives.
                    CommonObjects.hideProgress();
                } else {
                    if (navigateType.equals("3")) {
                        try {
                            Intent intent = new Intent();

                            intent.setAction("com.here.maps.DIRECTIONS");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));
                            startActivity(intent);
                        } catch (Exception exception) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));
                        }
                    } else if (navigateType.equals("2")) {
                        try {

                            String uri = "";

                            uri = "waze://?q=" + Uri.encode(parameter, "+,");
                            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(navigation);
                        } catch (Exception exception) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                        }
                    } else if (navigateType.equals("1")) {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(parameter, "+,"))));
                    }
                    CommonObjects.hideProgress();
                }
            } catch (JSONException | NullPointerException exception) {
                exception.printStackTrace();
                Toast.makeText(ViaPoints.this, "Please try again", Toast.LENGTH_SHORT).show();
                CommonObjects.hideProgress();
            }
        } else {
            // With no reply body, every app type navigates by the address text alone.
            if (navigateType.equals("3")) {
                try {
                    Intent intent = new Intent();

                    intent.setAction("com.here.maps.DIRECTIONS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));
                    startActivity(intent);
                } catch (Exception exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));
                }
            } else if (navigateType.equals("2")) {
                try {

                    String uri = "";

                    uri = "waze://?q=" + Uri.encode(parameter, "+,");
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(navigation);
                } catch (Exception exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                }
            } else if (navigateType.equals("1")) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(parameter, "+,"))));
            }
            CommonObjects.hideProgress();
        }
    }

    /**
     * Written by doInBackground and read later by getDriverNavigation and onPostExecute, so they
     * always hold the most recent request's values. They start empty, so no navigateType branch
     * matches before a request is made.
     */
    String parameter = "", navigateType = "";

    /**
     * Sends the coordinates request off the main thread. "done" means the request went out and the
     * answer will come through getDriverNavigation; null means it was not sent, and onPostExecute
     * navigates by address instead.
     */
    class DataLongOperationAsynchTask extends AsyncTask<String, Void, String> {
        Context context;

        public DataLongOperationAsynchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only getDriverNavigation or the null branch of onPostExecute closes this dialog.
            CommonObjects.showProgress(context, "Please Wait...");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                navigateType = params[2];
                parameter = params[0];

                String coordinatesRequest = "request coordinates=";

                // Example: params High+St, 12, 1, 5 give "request coordinates=High+St=12=5"; the
                // app type is kept in navigateType and is not sent.
                coordinatesRequest = coordinatesRequest + params[0] + "="
                        + params[1] + "=" + params[3];


                try {
                    if (isNetworkAvailable()) {
                        if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                            mService.sendDriverNavigation(coordinatesRequest);
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } catch (Exception ioException) {
                    ioException.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            // Reached only after sendDriverNavigation returns normally.
            return "done";
        }

        @Override
        protected void onPostExecute(String result) {

            // The hub could not be reached: navigate straight to the address
            if (result == null) {
                // Falls back to navigating by the address text, because no coordinates reply will
                // arrive.
                CommonObjects.hideProgress();
                if (navigateType.equals("3")) {
                    Intent intent = new Intent();

                    intent.setAction("com.here.maps.DIRECTIONS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));
                    ViaPoints.this.startActivity(intent);
                } else if (navigateType.equals("2")) {
                    String uri = "";

                    uri = "waze://?q=" + Uri.encode(parameter, "+,");
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    ViaPoints.this.startActivity(navigation);
                } else if (navigateType.equals("1")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(parameter, "+,")));
                    ViaPoints.this.startActivity(intent);
                }
                CommonObjects.hideProgress();
            }
        }
    }

}
