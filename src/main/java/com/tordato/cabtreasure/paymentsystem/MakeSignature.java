/*
 * Collects account charges for the current job (mileage, waiting, parking, extra charges, fares,
 * passengers and an optional signature image) and sends them to the server through the bound
 * SignalRService. onCreate hides every charge section, shows only those named in the
 * "ResponseItems" string-array extra, and binds to the service. The service later calls
 * getMakeSignature with the server's reply. Pressing OK reads the fields on the UI thread. A
 * worker thread then builds a Gson-serialized JobAction request, adds a Base64 payload with the
 * PNG signature when the signature section is shown, and sends it only if a network is up and the
 * hub is connected. Every outcome reaches the UI as a Message to handle, which hides the progress
 * indicator and then either finishes the activity or shows an error.
 */
package com.tordato.cabtreasure.paymentsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordato.cabtreasure.CommonObjects;
import com.tordato.cabtreasure.CourierJob;
import com.tordato.cabtreasure.Models.JobAction;
import com.tordato.cabtreasure.R;
import com.tordato.cabtreasure.SharedPreferencesObj;
import com.tordato.cabtreasure.SignalRService;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import com.github.signalr4j.client.ConnectionState;

/**
 * Implements the SignalRService listener so the service can deliver the server's answer through
 * getMakeSignature, once this activity registers itself in onServiceConnected.
 */
public class MakeSignature extends Activity implements SignalRService.getMakeSignatureListner {
    DataOutputStream dos = null;
    String stringToSend;
    Socket clientsocket;
    BufferedReader socketReadStream = null;
    String jobid;
    SharedPreferencesObj spiobj;
    /**
     * Holds the last compressed PNG signature; it is written on the worker thread and read there
     * right after.
     */
    byte[] byteArray;
    ImageView    txtSignature;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the activity, the main thread. The worker thread and the service callback post
     * here so that dialogs, toasts and finish() run on that thread. Each branch first hides the
     * progress shown when OK was pressed.
     */
    Handler handle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // What 7211 is sent for every send or save failure: a bad number, no network, a
            // disconnected hub, an exception, or a server reply that does not start with "true".
            if (msg.what == 7211) {
                try {
                    CommonObjects.hideProgress();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MakeSignature.this);
                    builder.setTitle("Problem on saving Account Charges!,\nPlease try again or check your Internet Connection");
                    // The dialog cannot be cancelled by back or outside taps, so the driver must
                    // tap OK. That only dismisses the dialog and leaves the form open for another
                    // try.
                    builder.setCancelable(false)
                          .setPositiveButton("OK",
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(
                                              DialogInterface dialog, int id) {
                                          dialog.cancel();
                                      }
                                  });
                    AlertDialog alert11 = builder.create();
                    alert11.show();

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
            // Sent when the service callback delivers a null reply.
            if (msg.what == 27) {
                try {
                    CommonObjects.hideProgress();
                    Toast.makeText(MakeSignature.this, "Please Try Again",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }

            }
            // Success path: the CommonObjects flag is raised before the form closes.
            if (msg.what == 1) {
                try {
                    CommonObjects.hideProgress();
                    CommonObjects.AccountChargesToBeUpdatedOnServer = true;
                    finish();
                } catch (Exception ex) {
                }
            }
            // Sent when the signature section is visible but the image view has no drawable yet.
            if (msg.what == 99) {
                try {
                    CommonObjects.hideProgress();
                    Toast.makeText(MakeSignature.this, "Signature is required",
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }

            }




        }
    };



    /**
     * Signature section container. Its visibility, not whether an image exists, decides on the
     * worker thread whether the PNG is attached.
     */
    LinearLayout sign = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accunt_charges_popup);

        // Every optional section starts hidden and is shown below only if its key appears in the
        // intent extra.
        RelativeLayout lytMileage = (RelativeLayout) this.findViewById(R.id.lytMileage);
        lytMileage.setVisibility(View.GONE);
        RelativeLayout lytWaiting = (RelativeLayout) this.findViewById(R.id.lytWaiting);
        lytWaiting.setVisibility(View.GONE);
        RelativeLayout lytParking = (RelativeLayout) this.findViewById(R.id.lytParking);
        lytParking.setVisibility(View.GONE);
        RelativeLayout lytExtraCharges = (RelativeLayout) this.findViewById(R.id.lytExtraCharges);
        lytExtraCharges.setVisibility(View.GONE);
        sign = (LinearLayout) this.findViewById(R.id.signature);
        sign.setVisibility(View.GONE);
        RelativeLayout lytFares = (RelativeLayout) this.findViewById(R.id.lytAccountFares);
        lytFares.setVisibility(View.GONE);
        spiobj = new SharedPreferencesObj(MakeSignature.this);
        RelativeLayout lytPassengers = (RelativeLayout) this.findViewById(R.id.PassengersName);
        lytPassengers.setVisibility(View.GONE);

        // Binding starts here, but onServiceConnected runs later. If OK is pressed before that,
        // mService is still null and the send path reports failure.
        startAlarmWithSignalRStart();
        txtSignature = (ImageView) findViewById(R.id.DrawSignature);

        Intent intent = getIntent();
        // Keys are matched exactly and case-sensitively; for example {"mileage","signature"} shows
        // only those two sections. If the extra is absent, str is null and Arrays.asList throws,
        // so the caller must supply it.
        String[] str = intent.getStringArrayExtra("ResponseItems");
        List<String> list = Arrays.asList(str);
        if (list.contains("mileage")) {
            lytMileage.setVisibility(View.VISIBLE);
        }
        if (list.contains("waiting")) {
            lytWaiting.setVisibility(View.VISIBLE);
        }
        if (list.contains("parking")) {
            lytParking.setVisibility(View.VISIBLE);
        }
        if (list.contains("extracharges")) {
            lytExtraCharges.setVisibility(View.VISIBLE);
        }
        if (list.contains("fares")) {
            lytFares.setVisibility(View.VISIBLE);
        }
        if (list.contains("passenger")) {
            lytPassengers.setVisibility(View.VISIBLE);
        }
        if (list.contains("signature")) {
            sign.setVisibility(View.VISIBLE);
        }
       // The image view is shown whatever the sign container's state, but the send path only
       // checks sign's visibility.
       txtSignature.setVisibility(View.VISIBLE);

        final EditText etMileage = (EditText) this.findViewById(R.id.etMileage);
        // Tapping a charge field clears it so a fresh value can be typed; the fares and passengers
        // listeners below do nothing.
        etMileage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                etMileage.setText("");
            }
        });

        final EditText etWaiting = (EditText) this.findViewById(R.id.etWaiting);
        etWaiting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                etWaiting.setText("");
            }
        });

        final EditText etParking = (EditText) this.findViewById(R.id.etParking);
        etParking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                etParking.setText("");
            }
        });

        final EditText etExtraCharges = (EditText) this.findViewById(R.id.etExtraCharges);
        etExtraCharges.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                etExtraCharges.setText("");
            }
        });

        final EditText accountFares = (EditText) this.findViewById(R.id.accountFares);
       accountFares.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
       });

        final EditText etPassengers = (EditText) this.findViewById(R.id.etPassengers);
        etPassengers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        // Opens CourierJob to draw the signature. When this activity resumes, onResume picks up
        // any bytes left in CommonObjects.bytes.
        txtSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MakeSignature.this,CourierJob.class);
                startActivity(intent);
            }
        });

        ImageButton btnCancel = (ImageButton) this.findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        ImageButton btnOk = (ImageButton) this.findViewById(R.id.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Field text is read here on the UI thread into final copies, and the worker
                // thread only touches those copies.
                CommonObjects.showProgress(MakeSignature.this, "Please wait...");
                final String mileage1 = etMileage.getText().toString();
                final String waiting1 = etWaiting.getText().toString();
                final String parking1 = etParking.getText().toString();
                final String extracharges = etExtraCharges.getText().toString();
                final String fares = accountFares.getText().toString();
                final String passengers = etPassengers.getText().toString();

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If there is no current job, this throws and the catch below
                                    // shows the error dialog.
                                    jobid = CommonObjects.objCurrentJob.getJob_Id();
                                    JobAction action = new JobAction();
                                    action.JobId = jobid;
                                    action.DrvId = CommonObjects.getDriverId();

                                    // Float.parseFloat accepts "12.5" but throws on "" or
                                    // non-numeric text. All five numeric fields must therefore
                                    // hold numbers, including those in hidden sections unless the
                                    // layout pre-fills them. A throw lands in the catch and shows
                                    // the error dialog.
                                    action.Miles = Float.parseFloat(mileage1);
                                    action.WaitingCharges = Float.parseFloat(waiting1);
                                    action.ParkingCharges = Float.parseFloat(parking1);
                                    action.ExtraDropCharges = Float.parseFloat(extracharges);
                                    action.Fares = Float.parseFloat(fares);
                                    action.Passengers = passengers;

                                    // Fixed status value sent with every request from this form.
                                    action.JStatus = "accountcharges";

                                    Gson gson = new Gson();
                                    String tempSend = gson.toJson(action);
                                    // The request text is "jaction=" followed by the JSON of
                                    // action; without a signature it is sent as it stands.
                                    stringToSend = "jaction=" + tempSend;

                                    if (sign.getVisibility() == View.VISIBLE) {
                                        // getDrawable stays null until onResume has set a bitmap.
                                        // The cast below needs a BitmapDrawable, which
                                        // setImageBitmap provides; any other drawable type throws
                                        // into the catch.
                                        Drawable img = txtSignature.getDrawable();
                                        if (img != null) {

                                            // Payload: "<request>=<png length>=" followed by the PNG bytes, Base64-encoded
                                            Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            // The quality argument is ignored for PNG, which is
                                            // lossless.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                                            byteArray = stream.toByteArray();
                                            // Example: with a 1500-byte PNG the header is
                                            // stringToSend + "=1500=", the PNG bytes follow it
                                            // directly, and the whole sequence is Base64-encoded
                                            // afterwards. getBytes() uses the platform default
                                            // charset.
                                            byte[] b = (stringToSend + "=" + byteArray.length + "=").getBytes();
                                            ByteArrayOutputStream request = new ByteArrayOutputStream();
                                            request.write(b, 0, b.length);
                                            request.write(byteArray, 0, byteArray.length);
                                            // Base64.DEFAULT wraps output lines at 76 characters,
                                            // so the sent string contains newlines.
                                            String encodedByteArray = Base64.encodeToString(request.toByteArray(), Base64.DEFAULT);

                                            // Network and hub state are both checked before
                                            // sending, and either one failing gives the same
                                            // dialog as a server-side save failure.
                                            if (isNetworkAvailable()) {
                                                if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                                                    mService.requestMakeSignature(encodedByteArray);
                                                } else {
                                                    android.os.Message msg = new android.os.Message();
                                                    msg.what = 7211;
                                                    msg.obj = "";
                                                    handle.sendMessage(msg);
                                                }
                                            } else {
                                                android.os.Message msg = new android.os.Message();
                                                msg.what = 7211;
                                                msg.obj = "";
                                                handle.sendMessage(msg);
                                            }
                                        } else {
                                            android.os.Message msg = new android.os.Message();
                                            msg.what = 99;
                                            handle.sendMessage(msg);
                                        }


                                    } else {

                                        if (isNetworkAvailable()) {
                                            if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                                                // Without a visible signature section, the plain
                                                // request text is sent unencoded.
                                                mService.requestMakeSignature(stringToSend);
                                            } else {
                                                android.os.Message msg = new android.os.Message();
                                                msg.what = 7211;
                                                msg.obj = "";
                                                handle.sendMessage(msg);
                                            }


                                        } else {
                                            android.os.Message msg = new android.os.Message();
                                            msg.what = 7211;
                                            msg.obj = "";
                                            handle.sendMessage(msg);
                                        }
                                    }
                                } catch (Exception ex) {

                                    // Any exception while building or sending ends here with the
                                    // error dialog.
                                    android.os.Message msg = new android.os.Message();
                                    msg.obj = ex.toString();
                                    msg.what = 7211;
                                    handle.sendMessage(msg);
                                }
                            }
                        });
                        // Serialization and image compression run off the UI thread. The server
                        // reply arrives later through getMakeSignature, not on this thread.
                        thread.setPriority(Thread.MAX_PRIORITY);
                        thread.start();
                    }
    });
}
    @Override
    protected void onResume() {
        super.onResume();
        // CommonObjects.bytes is a shared hand-off buffer. It is cleared after use so the same
        // image is not applied again on the next resume.
        if (CommonObjects.bytes != null) {
            byte[] arr = CommonObjects.getBytes();
            Bitmap bm = BitmapFactory.decodeByteArray(arr, 0, arr.length);
            // The bitmap is scaled to a fixed 160x160 without filtering, so the aspect ratio is
            // not kept, and this scaled copy is what gets compressed and sent. If the bytes cannot
            // be decoded, decodeByteArray returns null and createScaledBitmap throws.
            txtSignature.setImageBitmap(Bitmap.createScaledBitmap(bm, 160, 160, false));
            CommonObjects.bytes = null;
        } else {
            Log.d("bytes", "no rec");
        }
    }


    /**
     * Null until onServiceConnected runs; the send path checks it before each use.
     */
    private SignalRService mService = null;
    private boolean mBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Bound to SignalRService: keep the instance and register for signature results
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) iBinder;
            mService = binder.getService();
            // Also stored in CommonObjects so other code can reach the same service instance.
            CommonObjects.signalRService = mService;
            mBound = true;
            // Registering here makes this activity the receiver of the service's replies to
            // requestMakeSignature.
            mService.setOnGetMakeSignatureListner(MakeSignature.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag changes here. mService keeps its last reference, so later sends rely
            // on gethubState to see the lost connection.
            mBound = false;
        }
    };


    /**
     * Binds to SignalRService with BIND_AUTO_CREATE, which creates the service if it is not
     * running. The binder arrives asynchronously in mConnection.
     */
    private void startAlarmWithSignalRStart() {
        Intent i = new Intent();
        i.setClass(this, SignalRService.class);
        bindService(i, mConnection, BIND_AUTO_CREATE);
    }

   /**
    * A reply starting with "true" counts as success, any other non-null text as failure, and null
    * as a separate retry case. Every result goes through handle, so UI work happens on its thread.
    */
   @Override
    public void getMakeSignature(final String str) {
        try {
            if (str != null) {
                if (str.startsWith("true")) {
                    // Charges saved on server successfully
                    android.os.Message msg = new android.os.Message();
                    msg.what = 1;
                    handle.sendMessage(msg);
                    // The key is isFareSubmit joined with the job id; for job 42 that is
                    // isFareSubmit + "42", and the stored value becomes "0".
                    spiobj.setValue(SharedPreferencesObj.isFareSubmit+CommonObjects.objCurrentJob.getJob_Id(),"0");

                } else {
                    // Charges not saved on server
                    String errorText = str.replace("failed:", "");
                    android.os.Message msg = new android.os.Message();
                    msg.what = 7211;
                    msg.obj = "Error: \n" + errorText;
                    handle.sendMessage(msg);

                }
            }else {
                android.os.Message msg = new android.os.Message();
                msg.what = 27;
                handle.sendMessage(msg);
            }

        }
        catch (Exception ex) {
            // Any exception here falls back to the error dialog, for example a null current job
            // while the preference key is built.
            android.os.Message msg = new android.os.Message();
            msg.what = 7211;
            msg.obj = ex.toString();
            handle.sendMessage(msg);
        }
    }

    /**
     * Returns true only if an active network exists and reports connected. Any exception yields
     * false, so callers treat the device as offline.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }


}
