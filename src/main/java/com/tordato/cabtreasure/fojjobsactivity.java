/*
 * Shows one FOJ job passed in through the intent extra "foj", then asks the server over
 * SignalRService whether the driver may start it. onCreate reads the job, binds the service and
 * fills the address and time fields. The start button posts a "verify start foj" request from a
 * background thread, and the service answers through getDriverFOJStartListner. That answer becomes
 * handler code 1, 2 or 3. Code 1 makes the job the current job and opens NotificationDetail, code
 * 2 shows a retry toast, and code 3 reports the job unavailable and removes it from the FOJ table.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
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
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.github.signalr4j.client.ConnectionState;

public class fojjobsactivity extends Activity implements SignalRService.driverFOJStartListner{
	
	Button btn_startactivity;
	SharedPreferences sp;
	DatabaseHandler db;
	TextView job_text,dest_text,pickuptime_text;
	BufferedReader socketReadStream = null;
    Socket clientsocket ;
    DataOutputStream dos = null;	
    /**
     * Job unwrapped from the intent in onCreate; the display code, the request text and every
     * handler branch read it.
     */
    fojModel objfojJob;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fojjobsactivity);
		btn_startactivity=(Button)findViewById(R.id.btn_startactivity);
		ImageView backbtn=(ImageView)findViewById(R.id.backbtn);
		// The Sharable parcel under key "foj" is unwrapped before the try block, so the job is set
		// before anything that uses it runs.
		objfojJob=((Sharable) getIntent().getExtras().getParcelable("foj")).obj();
		// Binding starts first; the service instance arrives later in mConnection, so a start tap
		// before then finds mService null and reports failure.
		try{
			///read foj job
			///bind service to listen for foj start
			startAlarmWithSignalRStart();
			
			 
			 job_text=(TextView)findViewById(R.id.foj_jobnoti_text);
			 dest_text=(TextView)findViewById(R.id.foj_dest_text);
			 pickuptime_text=(TextView)findViewById(R.id.foj_pickuptime_text);
				
			 // Addresses may carry extra parts after "<<<", and only the first token is shown; for
			 // example "10 High St<<<more" displays "10 High St".
			 if(objfojJob.getPikup().contains("<<<")){
			    	List<String> PickupAddsTokens = new ArrayList<String>(Arrays.asList(objfojJob.getPikup().split("<<<")));
			    	job_text.setText(PickupAddsTokens.get(0));
			    }
				else{
					job_text.setText(objfojJob.getPikup());
			    }
			 if(objfojJob.getDest().contains("<<<")){
			    	List<String> DestAddsTokens = new ArrayList<String>(Arrays.asList(objfojJob.getDest().split("<<<")));
			    	dest_text.setText(DestAddsTokens.get(0));
			    }
			    else{
			    dest_text.setText(objfojJob.getDest());
			    }
			 pickuptime_text.setText(objfojJob.getPickupdate());
			
		}
	
		catch(Exception ex){
			
			
		}
		try {
			if (sp == null) {
				sp = PreferenceManager.getDefaultSharedPreferences(this);
			}

			// When the showDestAfterPob preference is "1", both destination rows are hidden; the
			// default "0" keeps them visible.
			if (sp.getString(SharedPreferencesObj.showDestAfterPob, "0")
					.equals("1")) {
				findViewById(R.id.tbdest1)
						.setVisibility(LinearLayout.GONE);
				findViewById(R.id.tbdetst2)
						.setVisibility(LinearLayout.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 

		btn_startactivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The progress dialog stays up until the handler hides it, either after a
					// failure message or after the service's reply arrives.
					CommonObjects.showProgress(fojjobsactivity.this, "Loading..");
					// The network check and the send run off the UI thread; every outcome reaches
					// the screen through handle.
					Thread t1 = new Thread() {
						public void run() {
							try {
								// For job 55 and driver 7 the request text is "verify start
								// foj=55=7=android".
								String request = "verify start foj=" + objfojJob.getJob_Id() + "=" +
										CommonObjects.getDriverId() + "=android";
									if (isNetworkAvailable()) {
										// mService is null until onServiceConnected runs, so being
										// offline, unbound, or on a hub that is not Connected all
										// end in code 2.
										if(mService!=null){
							                   if(mService.gethubState()== ConnectionState.Connected){
							                	   // No message is posted on this path; the result
							                	   // comes back later through getDriverFOJStartListner.
							                	   mService.sendDriverFOJStart(request);
	                                           }
	                                           else{
	                                                Message msg=new Message();
			     					   	            msg.what=2;
			     					   	            handle.sendMessage(msg);
	                                           }
										}
										else{
											Message msg=new Message();
			     					   	            msg.what=2;
			     					   	            handle.sendMessage(msg);
										}
												
									} else {
										Message msg=new Message();
		     					   	            msg.what=2;
		     					   	            handle.sendMessage(msg);
		     							
									}
								} catch (Exception ex) {
									Message msg=new Message();
			     					   	            msg.what=2;
			     					   	            handle.sendMessage(msg);
									
								}
							
							
						}
					};
					t1.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
				
				
				
			}
		});
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing here leaves unbinding to onDestroy.
				fojjobsactivity.this.finish();
			}
		});
		
		
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; any exception
	 * counts as offline.
	 */
	public boolean isNetworkAvailable() {
	    try{
	    	ConnectivityManager connectivityManager 
	    
	    	         = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	    	
	    }
	    catch(Exception ex){
	    	return false;
	    }
	}
	/**
	 * Runs on the thread that built the activity, so UI work from the background thread and
	 * service callbacks is done here. Code 1 means accepted, code 2 means try again, and code 3
	 * means the job is not available.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is hidden for every code before the branch runs.
			CommonObjects.hideProgress();
			if (msg.what == 1) {
				// start new job
				try {
					CommonObjects.hideProgress();

					// A fresh JobModel replaces any shared current job, and the fields are then
					// copied one by one from the FOJ job.
					CommonObjects.objCurrentJob = new JobModel();

					CommonObjects.objCurrentJob.setPikup(objfojJob.getPikup());
					CommonObjects.objCurrentJob.setDest(objfojJob.getDest());
					CommonObjects.objCurrentJob.setPickupdate(objfojJob.getPickupdate());
					CommonObjects.objCurrentJob.setCust(objfojJob.getCust());
					CommonObjects.objCurrentJob.setMob(objfojJob.getMob());
					CommonObjects.objCurrentJob.setAccount(objfojJob.getAccount());
		            CommonObjects.objCurrentJob.setPayment(objfojJob.getPayment());
		            CommonObjects.objCurrentJob.setJourney(objfojJob.getJourney());
		            CommonObjects.objCurrentJob.setPassengers(objfojJob.getPassengers());
		            CommonObjects.objCurrentJob.setLug(objfojJob.getLug());
		            CommonObjects.objCurrentJob.setFare(objfojJob.getFare());
		            CommonObjects.objCurrentJob.setSpecial(objfojJob.getSpecial());
		            CommonObjects.objCurrentJob.setStatus(objfojJob.getStatus());
		            CommonObjects.objCurrentJob.setJob_Id(objfojJob.getJob_Id());
		            CommonObjects.objCurrentJob.setVehicle(objfojJob.getVehicle());
		            CommonObjects.objCurrentJob.setVia(objfojJob.getVia());

		            CommonObjects.objCurrentJob.setDriverFares(objfojJob.getDriverFares());
		            CommonObjects.objCurrentJob.setWaiting(objfojJob.getWaiting());
		            CommonObjects.objCurrentJob.setParking(objfojJob.getParking());
		            CommonObjects.objCurrentJob.setAgentfess(objfojJob.getAgentfees());
		            CommonObjects.objCurrentJob.setSummery(objfojJob.getSummary());
		            CommonObjects.objCurrentJob.setCompanyId(objfojJob.getCompanyId());
		            CommonObjects.objCurrentJob.setSubCompanyId(objfojJob.getSubCompanyId());
		            CommonObjects.objCurrentJob.setQuotedPrice(objfojJob.getQuotedPrice());
		            CommonObjects.objCurrentJob.setpickupCoordinates(objfojJob.getpickupCoordinates());
		            CommonObjects.objCurrentJob.setdestinationCoordinates(objfojJob.getdestinationCoordinates());

					CommonObjects.objCurrentJob.setShowfares(objfojJob.getShowFares());
					// Meter state is reset so the new job starts from zero: both timers, the
					// waiting flag, and the stored mileage, fares and waiting charge.
					CommonObjects.waittimer = 0;

					if (sp == null) {
						sp = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
					}
					SharedPreferences.Editor spEditor = sp.edit();
					spEditor.putFloat("milage", 0);
					spEditor.putFloat("fares", 0);
					spEditor.putFloat("waitingtimecharge", 0);
					// commit writes synchronously, so the zeroed values are stored before the job
					// screen opens.
					spEditor.commit();
					CommonObjects.waitingcheck = false;

		            CommonObjects.prevwaittimer = 0;

		            /////       insert job into database

			            DatabaseHandler objDatabaseHandler = new DatabaseHandler(
				                        fojjobsactivity.this);
				                // The job is removed from the FOJ table before being added as a
				                // current job, so it is listed in only one of them.
				                objDatabaseHandler.Delete_fojJobs(objfojJob.getJob_Id());
				                objDatabaseHandler.addCurrentJobs(CommonObjects.objCurrentJob.getPikup(),
				                        CommonObjects.objCurrentJob.getDest(), CommonObjects.objCurrentJob.getPickupdate(),
				                        CommonObjects.objCurrentJob.getCust(), CommonObjects.objCurrentJob.getMob(),
				                        CommonObjects.objCurrentJob.getAccount(), CommonObjects.objCurrentJob.getPayment(), CommonObjects.objCurrentJob.getJourney(),
				                        CommonObjects.objCurrentJob.getPassengers(), CommonObjects.objCurrentJob.getLug(), CommonObjects.objCurrentJob.getFare(),
				                        CommonObjects.objCurrentJob.getSpecial(), CommonObjects.objCurrentJob.getStatus(), CommonObjects.objCurrentJob.getJob_Id(), CommonObjects.objCurrentJob.getVehicle(),
				                        CommonObjects.objCurrentJob.getVia(), "", CommonObjects.objCurrentJob.getBabySeats(),
				                        CommonObjects.objCurrentJob.getShowfares(), CommonObjects.objCurrentJob.getJob_code(),
				                        CommonObjects.objCurrentJob.getDriverFares(),
				                        CommonObjects.objCurrentJob.getWaiting(),
				                        CommonObjects.objCurrentJob.getParking(),
				                        CommonObjects.objCurrentJob.getAgentfess(),
				                        CommonObjects.objCurrentJob.getSummery(),
				                        CommonObjects.objCurrentJob.getCompanyId(),
				                        CommonObjects.objCurrentJob.getSubCompanyId(),
				                        CommonObjects.objCurrentJob.getQuotedPrice(),
				                        CommonObjects.objCurrentJob.getpickupCoordinates(),
				                        CommonObjects.objCurrentJob.getdestinationCoordinates()
				                );

				                objDatabaseHandler.close();
				                // Any open NotificationDetail is finished and its static reference
				                // cleared, so only the newly started one remains.
				                if (NotificationDetail.not_detail != null) {
				                    NotificationDetail.not_detail.finish();
				                    NotificationDetail.not_detail = null;
				                }
				                Intent intent = new Intent(fojjobsactivity.this,
				                        NotificationDetail.class);
				                startActivity(intent);
				                // This screen closes so that Back does not return to a job already
				                // started.
				                fojjobsactivity.this.finish();
			          
				} catch (Exception ex) {

				}
			}
			// Code 2 covers being offline, an unbound service, a hub that is not connected, an
			// unrecognised reply, and exceptions during the send.
			if (msg.what == 2) {

				// show failure toast

				try {
					CommonObjects.hideProgress();
					Toast.makeText(fojjobsactivity.this, "Please Try Again",
							Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {

				}
			}
			if (msg.what == 3) {

				// // create fail alert Message and show

				try {
					CommonObjects.hideProgress();
					// The dialog is not cancelable, so only OK dismisses it; OK deletes the FOJ
					// row and then closes the screen.
					AlertDialog.Builder adb = new AlertDialog.Builder(fojjobsactivity.this);
			        adb.setTitle("This Job is not available");
			        adb.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	try {
			            		DatabaseHandler objDatabaseHandler = new DatabaseHandler(
			    						fojjobsactivity.this);
			    				objDatabaseHandler.Delete_fojJobs(objfojJob.getJob_Id());
							}
			            	catch (Exception ex) {
								
							}
			            	fojjobsactivity.this.finish();
			                dialog.cancel();
			            }
			      });
			      AlertDialog alert = adb.create();
			      alert.show();
			        
				} catch (Exception ex) {

				}
			}
			
		}
		
	};
	
	/**
	 * Set once binding completes and also published to CommonObjects.signalRService for other
	 * code.
	 */
	private SignalRService mService;
    private boolean mBound = false;

    /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // Bound to SignalRService, cast the IBinder and get the service instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            CommonObjects.signalRService=mService;
            mBound = true;
            // The listener can only be registered here, because the service instance exists only
            // after binding.
            mService.setOndriverFOJStartListner(fojjobsactivity.this);
            CommonObjects.hideProgress();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes; mService keeps its last value.
            mBound = false;
        }
    };
	/**
	 * BIND_AUTO_CREATE creates the service if it is not already running; the mConnection callbacks
	 * arrive later.
	 */
	private void startAlarmWithSignalRStart() {
		Intent intent = new Intent();
		intent.setClass(this, SignalRService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);  // Bind to the service
    }
	@Override
	public void getDriverFOJStartListner(String FOJStart) {
		 if(FOJStart!=null){
             try {
            	 // The reply is forwarded as a message rather than handled here, so the dialog,
            	 // database and activity work all run in handleMessage.
            	 if(FOJStart.equals("true")){
            		 Message msg=new Message();
	            	 msg.what=1;
	            	 handle.sendMessage(msg);
            	 }
            	 else if(FOJStart.equals("false")){
            		 Message msg=new Message();
	            	 msg.what=3;
	            	 handle.sendMessage(msg);
            	 }
            	 else{
	            	 Message msg=new Message();
	            	 msg.what=2;
	            	 handle.sendMessage(msg);
            	 }
					}
					catch(Exception ex){
						Message msg=new Message();
		            	 msg.what=2;
		            	 handle.sendMessage(msg);
					}
		 }
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbind from the service, also when the connection has not completed yet
            mBound = false;
            // Any exception from unbindService is swallowed, so destroying the activity never
            // fails on it.
            unbindService(mConnection);
        } catch (Exception e) {
        }
    }
	
}
