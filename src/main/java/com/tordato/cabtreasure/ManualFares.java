/*
 * Collects manually entered fare, waiting and parking charges for the current job and submits them
 * to the server over the SignalR service. onCreate binds SignalRService and, once connected,
 * registers this activity as its manual-fares listener. Pressing OK builds a JobAction with
 * JStatus jobcharges on a background thread and sends it as "jaction=" plus JSON through
 * sendDriverClear. The server reply arrives in getManualFares, which stores the accepted values
 * and turns the outcome into a message code for handle, which runs on the main thread to dismiss
 * the spinner and show a toast, show an error dialog or finish. onDestroy unbinds the service.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordato.cabtreasure.Models.JobAction;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Locale;

import com.github.signalr4j.client.ConnectionState;

public class ManualFares extends Activity implements SignalRService.driverManualFaresListner  {

	DatabaseHandler dbhandler;
	String stringToSend;

	ImageView txtSignature;
	EditText etWaiting, etParking, etFares;
	SharedPreferencesObj sharedPreferencesObj;
	byte[] byteArray;
	Socket clientsocket;
	DataOutputStream dos=null;
    BufferedReader socketReadStream=null;
	String jobid;
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_fares_popup);
		dbhandler = new DatabaseHandler(this);
		// Binding starts here; mService stays null until onServiceConnected runs, and an OK press
		// before then falls through to the retry toast of code 27.
		startAlarmWithSignalRStart();
		dbhandler.getinfo();
		sharedPreferencesObj = new SharedPreferencesObj(this);
		
		progress = new ProgressDialog(this);

		RelativeLayout lytMileage = (RelativeLayout) findViewById(R.id.lytMileage);
		lytMileage.setVisibility(View.GONE);
		
		RelativeLayout lytWaiting = (RelativeLayout) findViewById(R.id.lytWaiting);
		RelativeLayout lytParking = (RelativeLayout) findViewById(R.id.lytParking);
		try {
			// Waiting and parking are shown only for credit-card jobs; a null payment makes trim()
			// throw, which the empty catch absorbs, leaving both layouts' visibility unchanged.
			if (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getPayment().trim().toLowerCase().equals("credit card")) {
					lytWaiting.setVisibility(View.VISIBLE);
					lytParking.setVisibility(View.VISIBLE);
			} else {
				lytWaiting.setVisibility(View.GONE);
				lytParking.setVisibility(View.GONE);
			}
		}catch (Exception ex){

		}


		RelativeLayout lytExtraCharges = (RelativeLayout) findViewById(R.id.lytExtraCharges);
		lytExtraCharges.setVisibility(View.GONE);
		
		sign=(LinearLayout) findViewById(R.id.signature);
		sign.setVisibility(View.GONE);
		RelativeLayout lytAccountFares = (RelativeLayout) findViewById(R.id.lytAccountFares);
		lytAccountFares.setVisibility(View.GONE);
		
		RelativeLayout lytPassengers = (RelativeLayout) findViewById(R.id.PassengersName);
		lytPassengers.setVisibility(View.GONE);
		
			txtSignature=(ImageView)findViewById(R.id.DrawSignature);
			String[] extraItems= getIntent().getStringArrayExtra("ResponseItems");
			// Account fares was hidden above but is made visible again here, so the fare field is
			// always shown.
			lytAccountFares.setVisibility(View.VISIBLE);
	
			// An extra flag of "1" shows waiting and parking whatever the payment type checked
			// above.
			if (CommonObjects.getIsextra().equals("1")) {
				
				lytWaiting.setVisibility(View.VISIBLE);
				lytParking.setVisibility(View.VISIBLE);
			}
			
		final EditText etMileage=(EditText)findViewById(R.id.etMileage);
		etMileage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etMileage.setText("");
			}
		});
		etWaiting=(EditText)findViewById(R.id.etWaiting);
		etParking=(EditText)findViewById(R.id.etParking);
		etParking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		etWaiting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		final EditText etExtraCharges=(EditText)findViewById(R.id.etExtraCharges);
		etExtraCharges.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etExtraCharges.setText("");
			}
		});
		etFares=(EditText)findViewById(R.id.accountFares);
		etFares.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Focusing the fare field and asking for a visible soft keyboard lets the driver type the
		// fare straight away.
		etFares.requestFocus();
		getWindow().setSoftInputMode(
				  WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  
		final EditText etPassenger=(EditText)findViewById(R.id.etPassengers);
		etPassenger.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		// Opens CourierJob; onResume shows any signature bytes left in CommonObjects.bytes when
		// this screen returns.
		txtSignature.setOnClickListener(new View.OnClickListener() {

						
						@Override
						public void onClick(View version) {
							
							Intent myintent = new Intent(ManualFares.this, CourierJob.class);
							startActivity(myintent);
						}
					});
		
		
		
		
		ImageButton btnCancel=(ImageButton)findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageButton btnSignOK=(ImageButton)findViewById(R.id.ok);
		btnSignOK.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				
				final String mileage1=etMileage.getText().toString();
				final String waiting1 = etWaiting.getText().toString();
				final String parking1 = etParking.getText().toString();
				final String mFares = etFares.getText().toString();
				final String extraCharges1 = etExtraCharges.getText().toString();
				final String etPassengers = etPassenger.getText().toString();

				// The warning appears only when mileage, fares, waiting and parking are all empty;
				// extra charges or passenger text alone count as no amount. isEmpty() and
				// equals("") test the same thing.
				if((mileage1.isEmpty() || mileage1.equals("")) && (mFares.isEmpty() || mFares.equals("")) && (waiting1.isEmpty() || waiting1.equals("")) && (parking1.isEmpty() || parking1.equals("")) )
				{
					Toast.makeText(ManualFares.this, "Please enter amount", Toast.LENGTH_LONG).show();
				}
				else
				{
					// The spinner stays up until handle receives a result code; each handled code
					// dismisses it.
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					
					progress.show();
					// Building and sending run off the main thread; results come back only as
					// messages to handle.
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							try {
								// A null current job throws here and, like any
								// NumberFormatException from the parsing below, is reported
								// through code 7211 with the exception text.
								jobid=CommonObjects.objCurrentJob.getJob_Id();
								JobAction obj = new JobAction();

								obj.JobId = jobid;
								obj.DrvId = CommonObjects.getDriverId();

								if(!mileage1.isEmpty() && !mileage1.equals(""))
								{
									// Blank fields become 0.0; text that is not a valid float
									// throws and aborts the whole submission.
									obj.Miles = Float.parseFloat(mileage1);
								}
								else
								{
									obj.Miles = Float.parseFloat("0.00");
								}


								if(!waiting1.isEmpty() && !waiting1.equals(""))
								{
									obj.WaitingCharges = Float.parseFloat(waiting1);
								}
								else
								{
									obj.WaitingCharges = Float.parseFloat("0.00");
								}


								if(!parking1.isEmpty() && !parking1.equals(""))
								{
									obj.ParkingCharges = Float.parseFloat(parking1);
								}
								else
								{
									obj.ParkingCharges = Float.parseFloat("0.00");
								}

								if(!extraCharges1.isEmpty() && !extraCharges1.equals(""))
								{
									obj.ExtraDropCharges = Float.parseFloat(extraCharges1);
								}
								else
								{
									obj.ExtraDropCharges = Float.parseFloat("0.00");
								}


								if(!mFares.isEmpty() && !mFares.equals(""))
								{
									obj.Fares = Float.parseFloat(mFares);
								}
								else
								{
									obj.Fares = Float.parseFloat("0.00");
								}

								if(!etPassengers.isEmpty() && !etPassengers.equals(""))
								{
									obj.Passengers = etPassengers;
								}
								else
								{
									obj.Passengers = etPassengers;
								}

								if(CommonObjects.objCurrentJob != null){
									// Only fare, parking and waiting make up the total; mileage
									// and extra drop charges are left out. For example fare 12.5,
									// parking 2 and blank waiting give 14.5, stored as "14.50";
									// Locale.US keeps a dot as the decimal separator.
									float fFares = obj.Fares + obj.ParkingCharges + obj.WaitingCharges;
									CommonObjects.objCurrentJob.setTotalFares(String.format(Locale.US, "%.2f", fFares));
								}

								obj.JStatus = "jobcharges";

								Gson gson = new Gson();

								String JsonSend = gson.toJson(obj);
								// The payload is the prefix jaction= followed by the Gson JSON of
								// the JobAction.
								stringToSend = "jaction=" + JsonSend;

								Log.e("Manual Fares","String is : " + stringToSend);

								if (isNetworkAvailable()) {

									// Charges are sent only when a network is active and the hub
									// is Connected, and the answer is expected later in
									// getManualFares; otherwise code 27 asks the driver to retry.
									if (mService != null && mService.gethubState() == ConnectionState.Connected) {
										mService.sendDriverClear(stringToSend);
									} else {
										Message msg = new Message();
										msg.what = 27;
										handle.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = 27;
									handle.sendMessage(msg);
								}
							}
							catch(Exception ex)
							{
								Message msg=new Message();
								msg.what=7211;
								msg.obj=ex.toString();
								handle.sendMessage(msg);
							}
										
						}
					});
					
					t.setPriority(Thread.MAX_PRIORITY);
					t.start();
				}
				
			}
		});
	

	}
	@Override
	protected void onResume() {
	super.onResume();
		
	// Signature bytes are decoded, scaled to 160x160 and shown; clearing CommonObjects.bytes keeps
	// them from being applied again on the next resume.
	if(CommonObjects.bytes!=null)
		{
			byte[] bytes=CommonObjects.getBytes();
		     Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0,bytes.length);
		     txtSignature.setImageBitmap(Bitmap.createScaledBitmap(bmp, 160,160, false));
		     CommonObjects.bytes=null;
		}
		else
		{
			Log.d("bytes", "no rec");
		}
	}

	/**
	 * Created on the main thread, so each handled message runs on the UI thread. Codes: 1 saved
	 * and close, 27 retry toast, 99 signature toast, 919 server error text in a dialog, 7211
	 * failure dialog with details.
	 */
	Handler handle = new Handler() 
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 7211) {
				try {
					progress.dismiss();
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ManualFares.this);
					alertDialogBuilder
							.setTitle("Problem on saving Fares!,\nPlease try again or check your Internet Connection");
					if (msg.obj != null) alertDialogBuilder.setMessage(msg.obj.toString());
					alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msg.what == 27) {
				try {
					progress.dismiss();
					Toast.makeText(ManualFares.this, "Please Try Again", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
					
			// Fares saved
			if (msg.what == 1) {
				try {

					progress.dismiss();
					
					
					sharedPreferencesObj.setValue(sharedPreferencesObj.isFareSubmit+ CommonObjects.objCurrentJob.getJob_Id(),"0");
					
					finish();
							
				} catch (Exception e) {
					
				}
			}
			
			if (msg.what == 99) {
				try {
					progress.dismiss();
					Toast.makeText(ManualFares.this, "Signature is required", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
			
			
			
			if (msg.what == 919) {
				try {
					progress.dismiss();
					if(sp==null)sp = PreferenceManager.getDefaultSharedPreferences(ManualFares.this);

					new AlertDialog.Builder(ManualFares.this)
							.setIcon(R.drawable.close).setTitle("Error!")
							.setMessage(msg.obj.toString())
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} catch (Exception e) {
				}
			}
			
			
			
		};
	};
	

	
	LinearLayout sign=null;
	
	
	
	
	
	private SignalRService mService;
	private SharedPreferences sp;
	private boolean mBound = false;

	/**
	 * BIND_AUTO_CREATE creates the service if needed; mBound records whether the bind request was
	 * accepted so onDestroy knows to unbind.
	 */
	private void startAlarmWithSignalRStart() {
		Intent intent = new Intent();
		intent.setClass(this, SignalRService.class);
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// Bound to SignalRService; keep the instance and register for fare results
			SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			mService.setOndriverManualFaresListner(ManualFares.this);

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// The binding stays registered until unbindService, so mBound is kept.
		}
	};

	/**
	 * Handles the server's answer to the charges: a reply starting with "true" stores the entered
	 * values and posts code 1, "false:" posts 919 with the rest of the text, anything else posts
	 * 7211 with "failed:" removed, and a null reply or any exception posts 27.
	 */
	@Override
	public void getManualFares(String msg) {
		try {
			String resultFare = etFares.getText().toString();
			if(msg!=null)
			{
				if(msg.startsWith("true"))
				{
					// The charges were sent through sendDriverClear, which marks a clear as pending;
					// this answer ends it, so the job screen does not take it for a failed clear.
					PreferenceManager.getDefaultSharedPreferences(ManualFares.this).edit().putBoolean("clearActions4", false).commit();

					try {
						if (sharedPreferencesObj == null)sharedPreferencesObj = new SharedPreferencesObj(ManualFares.this);

						// The per-job curr_fare key is written only for a non-empty fare; a blank
						// fare stores 0.00 in the shared keys and leaves any earlier per-job value
						// in place.
						if(!resultFare.isEmpty() && !resultFare.equals("")) {
							CommonObjects.objCurrentJob.setFare(resultFare);
							CommonObjects.objCurrentJob.setDriverFares(resultFare);
							sharedPreferencesObj.setValue("curr_fare", resultFare);
							sharedPreferencesObj.setValue("curr_fare" + CommonObjects.objCurrentJob.getJob_Id(), resultFare);
							sharedPreferencesObj.setValue("DriverFares", resultFare);
						} else {
							CommonObjects.objCurrentJob.setFare("0.00");
							CommonObjects.objCurrentJob.setDriverFares("0.00");
							sharedPreferencesObj.setValue("curr_fare", "0.00");
							sharedPreferencesObj.setValue("DriverFares", "0.00");
						}

						

						final String waiting1 = etWaiting.getText().toString();
						
						// Waiting and parking are stored only when their fields were visible, so a
						// hidden field never overwrites stored values.
						if(findViewById(R.id.lytWaiting).getVisibility() == View.VISIBLE) {
							final String parking1 = etParking.getText().toString();
							if(!waiting1.isEmpty() && !waiting1.equals("")) {
								CommonObjects.objCurrentJob.setWaiting(waiting1);
								sharedPreferencesObj.setValue("Waiting", waiting1);
							} else {
								CommonObjects.objCurrentJob.setWaiting("0.00");
								sharedPreferencesObj.setValue("Waiting", "0.00");
							}

							if(!parking1.isEmpty() && !parking1.equals("")) {
								CommonObjects.objCurrentJob.setParking(parking1);
								sharedPreferencesObj.setValue("Parking", parking1);
							} else {
								CommonObjects.objCurrentJob.setParking("0.00");
								sharedPreferencesObj.setValue("Parking", "0.00");
							}
						}
					} catch (Exception ex) {

					}

					// Failures while storing values are swallowed above and code 1 is still
					// posted, so the screen closes as saved.
					Message msg2 = new Message();
					msg2.what = 1;
					handle.sendMessage(msg2);
					
				}
				else if(msg.startsWith("false:"))
				{
					Message msg2 = new Message();
					msg2.what = 919;
					msg2.obj = msg.replace("false:","");
					handle.sendMessage(msg2);
				}
				else
				{
					// Any reply that starts neither with true nor false: lands here with only the
					// failed: prefix removed; "failed:timeout" shows "Error:" with timeout on the
					// next line.
					String result=msg.replace("failed:", "");
					Message msg2 = new Message();
					msg2.what = 7211;
					msg2.obj = "Error: \n" + result;
					handle.sendMessage(msg2);
				}
			}
			else
			{
				Message msg2 = new Message();
				msg2.what = 27;
				handle.sendMessage(msg2);
			}
		}catch (Exception e)
		{
			Message msg2 = new Message();
			msg2.what = 27;
			handle.sendMessage(msg2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unbind whenever bindService succeeded; the catch covers unbinding when already
			// unbound.
			if (mBound) {
				unbindService(mConnection);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * True only when an active network exists and reports connected; any exception yields false.
	 */
	public boolean isNetworkAvailable() {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo connec = cm.getActiveNetworkInfo();
			if (connec != null && connec.isConnected()) {
				result = true;
			}
		} catch (Exception ex) {

		}
		return result;
	}
}
