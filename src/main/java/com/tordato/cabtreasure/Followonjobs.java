/*
 * Shows the driver's follow-on jobs stored in the local database and lets the driver view, start
 * or reject one. onCreate binds to SignalRService, and the connection callback registers this
 * activity for the service's accept, reject and start replies. A worker thread loads the jobs and
 * posts to the handle Handler, which builds the adapter. Tapping a row copies that job into fields
 * and opens an option dialog. Start and reject requests go out on worker threads through the
 * service, and the replies arrive in the listener methods, which post message codes back to
 * handle. The static followonJobs holds the live instance from onCreate until onDestroy.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import com.github.signalr4j.client.ConnectionState;

public class Followonjobs extends BackBaseActivity implements SignalRService.driverFOJAcceptListner, SignalRService.driverFOJRejectListner, SignalRService.driverFOJStartListner {

	ListView joblist;
	ImageView back, scroll_down, scroll_up;
	Button cancle;
	List<fojModel> jobarr;
	FolowonJobsAdapter adapter;
	public static Followonjobs followonJobs;
	Dialog d;
	/**
	 * Filled from the tapped row in the item click listener; handler code 10 copies them into the
	 * new current job, so they must describe the job the start request was sent for.
	 */
	String pickUp, Dest, pickupdate, Cust,fare,Passengers, Mob, Account, Payment, Journey, Lug, Special, jobid, Current_jobid, Vehicle, Via, showfares;
	int status;
	/**
	 * x is the list position moved by the arrow buttons; itemindex is the dialog's chosen option,
	 * kept between dialogs so the last choice is preselected.
	 */
	int x = 1, itemindex = 0;
	/**
	 * The dialog dispatches on the upper-cased text of these labels, so renaming one without
	 * changing the matching branch in dailog stops that option from doing anything.
	 */
	String[] optionmenu = null;
	/**
	 * Stays null until onServiceConnected runs; the worker threads check it before sending.
	 */
	private SignalRService mService;
	private boolean mBound = false;
	// The job a reject was sent for; its reply carries no job id.
	String Reject_jobid;
	BufferedReader socketReadStream = null;
	String DriverFares = "", Waiting = "", Parking = "", AgentFees = "", ShowSummary = "";

	/**
	 * "0,0" is used until a row is tapped and its coordinates are copied in.
	 */
	String pickCoord = "0,0", destCoord = "0,0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The "fname" extra picks the layout; any value other than "NotificationDetail", or none,
		// uses the full-screen one.
		Bundle extras = getIntent().getExtras();
		// setTheme is called before super.onCreate so that the theme applies to the views inflated
		// by setContentView.
		if (extras != null && "NotificationDetail".equals(extras.get("fname"))) {
			setTheme(R.style.AlertDialogTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fojalert);
			cancle = (Button) findViewById(R.id.btncancle);
		} else {
			super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.followonjob);
		}

		followonJobs = this;

		// Binding is asynchronous, so a start or reject chosen before the service connects finds
		// mService null and posts code 20 or 22.
		startAlarmWithSignalRStart();

		SharedPreferencesObj sp = new SharedPreferencesObj(Followonjobs.this);
		// When rejecting is disabled the menu has only two entries, so the reject branch in dailog
		// cannot be reached.
		boolean disable_rejectjob = sp.GetNotificationSetting(SharedPreferencesObj.disable_rejectjob, false);
		if (disable_rejectjob) {
			optionmenu = new String[2];
			optionmenu[0] = "More Details";
			optionmenu[1] = "Start Job";
		} else {
			optionmenu = new String[3];
			optionmenu[0] = "More Details";
			optionmenu[1] = "Start Job";
			optionmenu[2] = "Reject job";
		}

		// Both layouts must contain btncancle, because a null here would throw at
		// setOnClickListener below.
		cancle = (Button) findViewById(R.id.btncancle);
		joblist = (ListView) findViewById(R.id.joblist);
		back = (ImageView) findViewById(R.id.jobback);
		scroll_down = (ImageView) findViewById(R.id.down);
		scroll_up = (ImageView) findViewById(R.id.up);

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		jobarr = new ArrayList<fojModel>();

		scroll_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops four rows short of the end. Example: with 10 jobs count is 6, so x
				// advances 2, 3, … 6 and then stays. With 4 or fewer jobs, count is 0 or less, x
				// (1) is above it, and nothing moves.
				int count = joblist.getCount()-4;
				if(x == count) {
					// DO NOTHING
				} else if(x <= count) {
					x++;
					joblist.setSelection(x);
				}
			}
		});

		scroll_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unless x reaches 1 or less, x is decremented twice per tap. Example: x = 5
				// becomes 4, then position 3 is selected and x is left at 3.
				x--;

				if (x <= 1) {
					x = 0;
					joblist.setSelection(x);
				} else
					joblist.setSelection(--x);
			}
		});

		scroll_up.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				joblist.setSelection(0);
				return true;
			}
		});

		scroll_down.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				joblist.setSelection(joblist.getBottom());
				return true;
			}
		});

		 // Loading dialog; every message handled by handle cancels it. Its button closes the whole
		 // activity.
		 d = new Dialog(this);
		 d.setContentView(R.layout.progressdialogue);
		 d.setTitle(" Loading Jobs.....");
		 Button b = (Button) d.findViewById(R.id.loading_btn);
		 b.setOnClickListener(new View.OnClickListener() {
		
		 @Override
		 public void onClick(View v) {
		 d.cancel();
		 finish();
		 }
		 });
		
		 Thread dailog1 = new Thread() {
		
			 @Override
			 public void run() {
				 Looper.prepare();
				 try {
					 // On success jobarr is replaced with the loaded list and code 2 builds the
					 // adapter. Any exception posts code 1, shown as "no jobs". jobarr is written
					 // here and read on the main thread after the message arrives.
					 DatabaseHandler db = new DatabaseHandler(Followonjobs.this);
					 jobarr = db.getfojjobs();
					 Message message = new Message();
					 message.what = 2;
					 handle.sendMessage(message);
				 } catch (Exception e) {
					 e.getStackTrace();
					 Message message = new Message();
					 message.what = 1;
					 handle.sendMessage(message);
				 }
			 }
		 };
		
		 dailog1.start();
		 d.show();

		joblist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Copies the tapped job into fields; the start reply in the handler (what 10 and 3)
				// reads these, so a later tap overwrites what it uses.
				pickUp = jobarr.get(position).getPikup();
				Dest = jobarr.get(position).getDest();
				pickupdate = jobarr.get(position).getPickupdate();
				Cust = jobarr.get(position).getCust();
				Mob = jobarr.get(position).getMob();
				Account = jobarr.get(position).getAccount();
				Payment = jobarr.get(position).getPayment();
				Journey = jobarr.get(position).getJourney();
				Passengers = jobarr.get(position).getPassengers();
				Lug = jobarr.get(position).getLug();
				fare = jobarr.get(position).getFare();
				Special = jobarr.get(position).getSpecial();
				jobid = jobarr.get(position).getJob_Id();
				status = jobarr.get(position).getStatus();
				Current_jobid = jobarr.get(position).getJob_Id();
				Vehicle = jobarr.get(position).getVehicle();
				Via = jobarr.get(position).getVia();
				showfares = jobarr.get(position).getShowFares();
				DriverFares = jobarr.get(position).getDriverFares();
				Waiting = jobarr.get(position).getWaiting();
				Parking = jobarr.get(position).getParking();
				AgentFees = jobarr.get(position).getAgentfees();
				ShowSummary = jobarr.get(position).getSummary();
				
				pickCoord = jobarr.get(position).getpickupCoordinates();
				destCoord = jobarr.get(position).getdestinationCoordinates();
				
				dailog();  
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Removes the row and the database entry of the given job id. An id not in the list only
	 * leaves the database.
	 */
	protected void removeItemFromList(String current_jobid2) {
		// The loop keeps the last matching index. If nothing matches, position stays -1 and
		// jobarr.remove throws after the database delete; that exception is caught, so the list is
		// left as it was.
		int position = -1;
		for (int i = 0; i < jobarr.size(); i++)
			if (jobarr.get(i).getJob_Id().equals(current_jobid2)) position = i;
		try {
			// DELETE THE JOB FROM DATABASE

			DatabaseHandler databaseHandler = new DatabaseHandler(this);
			databaseHandler.Delete_fojJobs(current_jobid2);

			jobarr.remove(position);

			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();

		} catch (IndexOutOfBoundsException ex) {
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the option dialog. The single-choice list only records the index; the OK button reads
	 * itemindex and acts on that label.
	 */
	public void dailog() {
		ContextThemeWrapper ctx = new ContextThemeWrapper(Followonjobs.this, R.style.AlertDialogTheme);

		new AlertDialog.Builder(ctx).setTitle("Choose Option ").setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String selectedItem = optionmenu[itemindex].toUpperCase();

				if (selectedItem.equals("REJECT JOB")) {
					sentrejectrequest();
				} else if (selectedItem.equals("MORE DETAILS")) {
					startActivity(new Intent(Followonjobs.this, FollowOnJobDetails.class).putExtra("jobid", jobid));
				} else if (selectedItem.equals("START JOB")) {
					try{
						// A follow-on job can only be started when there is no current job;
						// otherwise only a toast is shown.
						if (CommonObjects.objCurrentJob == null) {
							
							CommonObjects.showProgress(Followonjobs.this, "Loading..");
							Thread t = new Thread(){
								public void run(){
									try {
										// Format is "verify start foj=<job id>=<driver
										// id>=android"; the server's answer comes back in
										// getDriverFOJStartListner.
										String req = "verify start foj="+Current_jobid+"="+CommonObjects.getDriverId()+"=android";
										if (isNetworkAvailable()) {
											if (mService != null) {
												// Each failure path (no network, service not bound,
												// hub not connected, or an exception) posts code 20,
												// which hides the progress and asks the driver to
												// retry.
												if (mService.gethubState() == ConnectionState.Connected) { // Here we check connection of Hub between Driver and Server.
													mService.sendDriverFOJStart(req);
												} else {
													Message msg = new Message();
													msg.what = 20;
													handle.sendMessage(msg);												
												}
											} else {
												Message msg = new Message();
												msg.what = 20;
												handle.sendMessage(msg);
											}
										} else {
											Message msg = new Message();
											msg.what = 20;
											handle.sendMessage(msg);
										}	
									   } catch (Exception e) { // SHOW ERROR CODE 20
											 Message msg = new Message();
											 msg.what = 20;
											 handle.sendMessage(msg);
									  }
								}
							};
							t.start();
						}else{
							Toast.makeText(Followonjobs.this, "You cannot Start this Follow-ON Job, Please clear your current job", 0).show();
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).setSingleChoiceItems(optionmenu, itemindex, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				itemindex = which;
			}
		}).show();

	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so it handles
	 * messages on the UI thread. Each message first hides the progress indicator and the loading
	 * dialog.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CommonObjects.hideProgress();
			d.cancel();
			if (msg.what == 2) {
				try {
					// The adapter is given jobarr itself, so removeItemFromList's removal shows in
					// the list after its notify calls.
					adapter = new FolowonJobsAdapter(Followonjobs.this, jobarr);
					joblist.setAdapter(adapter);
				} catch (Exception e) {}
			}
			if (msg.what == 1) {
				Toast.makeText(Followonjobs.this, "Sorry You Have No jobs", Toast.LENGTH_SHORT).show();
			}
			
			// The server refused to start the selected job
			if (msg.what == 3) {
                try {
               		CommonObjects.hideProgress();
               		Toast.makeText(Followonjobs.this, "This Job is not available", 0).show();
               		// obj is Current_jobid as it was when the start reply arrived.
               		String Msg = (String) msg.obj;
                	removeItemFromList(Msg); // THIS FUNCTION WILL DELETE THE CURRENTLY SELECTED JOB FROM job LIST VIEW
                } catch(Exception e){}
            }
			
			//Break from here and Remove Item from List
			if(msg.what == 100) {
                try {
               		String Msg = (String) msg.obj;
                	removeItemFromList(Msg); // THIS FUNCTION WILL DELETE THE REJECTED JOB FROM job LIST VIEW
                } catch(Exception e){}
            }
			
			// Reached when the server answered "true" to the start request.
			if (msg.what == 10) {
				// The job was started: make it the current job and open its details
				try {
                	CommonObjects.hideProgress();
                	CommonObjects.objCurrentJob = new JobModel();
                	CommonObjects.objCurrentJob.setPikup(pickUp);
        			CommonObjects.objCurrentJob.setDest(Dest);
        			CommonObjects.objCurrentJob.setPickupdate(pickupdate);
        			CommonObjects.objCurrentJob.setCust(Cust);
        			CommonObjects.objCurrentJob.setMob(Mob);
        			CommonObjects.objCurrentJob.setAccount(Account);
        			CommonObjects.objCurrentJob.setPayment(Payment);
        			CommonObjects.objCurrentJob.setJourney(Journey);
        			CommonObjects.objCurrentJob.setPassengers(Passengers);
        			CommonObjects.objCurrentJob.setLug(Lug);
        			CommonObjects.objCurrentJob.setFare(fare);
        			CommonObjects.objCurrentJob.setSpecial(Special);
        			CommonObjects.objCurrentJob.setStatus(status);
        			CommonObjects.objCurrentJob.setJob_Id(Current_jobid);
        			CommonObjects.objCurrentJob.setVehicle(Vehicle);
        			CommonObjects.objCurrentJob.setVia(Via);
        			CommonObjects.objCurrentJob.setShowfares(showfares);
        			CommonObjects.objCurrentJob.setDriverFares(DriverFares);
        			CommonObjects.objCurrentJob.setWaiting(Waiting);        			
        			CommonObjects.objCurrentJob.setParking(Parking);
        			CommonObjects.objCurrentJob.setAgentfess(AgentFees);        			
        			CommonObjects.objCurrentJob.setSummery(ShowSummary);
        			
        			CommonObjects.objCurrentJob.setpickupCoordinates(pickCoord);
        			CommonObjects.objCurrentJob.setdestinationCoordinates(destCoord);
        			
        			// The job is deleted from the follow-on table before it is stored as the
        			// current job.
        			DatabaseHandler dbDelete = new DatabaseHandler(Followonjobs.this);
	       			dbDelete.Delete_fojJobs(Current_jobid);
	       			dbDelete.close();
	       			
	       			DatabaseHandler dbHandler = new DatabaseHandler(Followonjobs.this);
	       			 // The empty argument and the getters whose setters were not called above
	       			 // (baby seats, job code, company ids, quoted price) pass whatever a new
	       			 // JobModel returns for them.
	       			 dbHandler.addCurrentJobs(
								 CommonObjects.objCurrentJob.getPikup(),
								 CommonObjects.objCurrentJob.getDest(),
								 CommonObjects.objCurrentJob.getPickupdate(),
								 CommonObjects.objCurrentJob.getCust(),
								 CommonObjects.objCurrentJob.getMob(),
								 CommonObjects.objCurrentJob.getAccount(),
								 CommonObjects.objCurrentJob.getPayment(),
								 CommonObjects.objCurrentJob.getJourney(),
								 CommonObjects.objCurrentJob.getPassengers(),
								 CommonObjects.objCurrentJob.getLug(),
								 CommonObjects.objCurrentJob.getFare(),
								 CommonObjects.objCurrentJob.getSpecial(),
								 CommonObjects.objCurrentJob.getStatus(),
								 CommonObjects.objCurrentJob.getJob_Id(),
								 CommonObjects.objCurrentJob.getVehicle(),
								 CommonObjects.objCurrentJob.getVia(),
								 "",
								 CommonObjects.objCurrentJob.getBabySeats(),
								 CommonObjects.objCurrentJob.getShowfares(),
								 CommonObjects.objCurrentJob.getJob_code(),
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
	    			dbHandler.close();
	                // Any open NotificationDetail is finished first, so the one started next
	                // replaces it.
	                if(NotificationDetail.not_detail != null){
						NotificationDetail.not_detail.finish();
						NotificationDetail.not_detail = null;
					}
	    			startActivity(new Intent(Followonjobs.this, NotificationDetail.class));
	                finish();
                } catch(Exception e){
        		}
			}
			
			// The reject request could not be sent to the server
			if (msg.what == 22) {
				Toast.makeText(Followonjobs.this, "Server Not Available", Toast.LENGTH_SHORT).show();
			}
			
			// The start request could not be sent to the server
			if (msg.what == 20) {
				try {
					CommonObjects.hideProgress();
					Toast.makeText(Followonjobs.this, "Please Try Again", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {}
			}
		}
	};
	
	/**
	 * Reject_jobid is copied from Current_jobid so that a later tap cannot change which job the
	 * reject reply removes. The request is "foj action button=<job id>=<driver id>=11"; every
	 * failure path posts code 22.
	 */
	public void sentrejectrequest() {
		Reject_jobid = Current_jobid;
		Thread t = new Thread() {
			@Override
			public void run() {

				try {
					//	Construct STRING for sending data to Server
					String rejResponse = "foj action button="+Reject_jobid+"="+CommonObjects.getDriverId()+"=11";

					// VALIDATE
					if (isNetworkAvailable()) {
						if (mService != null) {
							if (mService.gethubState() == ConnectionState.Connected) { 	// Here we check connection of Hub between Driver and Server.
								mService.sendDriverFOJStatus(rejResponse); 		// We will send Request to Server via the hub
							} else { 
								Message msg = new Message();
								msg.what = 22; 
								handle.sendMessage(msg);
							}
						} else { 
							Message msg = new Message();
							msg.what = 22; 
							handle.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 22;
						handle.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 22;
					handle.sendMessage(msg);
				}
			}
		};
		t.start();
	}

	/**
	 * Returns false both when there is no active connected network and when the lookup throws.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// if no network is available networkInfo will be null, otherwise check if we are connected
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
			return false;
		} catch (Exception ex) {}
		return false;
	}
	
	//**************** Signal R Service Connection Callback ******************** //
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			SignalRService.LocalBinder mLocalBinder = (SignalRService.LocalBinder) binder;
			mService = mLocalBinder.getService();
			CommonObjects.signalRService = mService;
			mBound = true;
			mService.setOndriverFOJAcceptListner(Followonjobs.this);
			mService.setOndriverFOJRejectListner(Followonjobs.this);
			mService.setOndriverFOJStartListner(Followonjobs.this);
			
			CommonObjects.hideProgress();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	//********** START Signal R Service with Connection Client ****************//
	private void startAlarmWithSignalRStart() {
		Intent intentSignalR = new Intent();
		intentSignalR.setClass(this, SignalRService.class);
		// BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(intentSignalR, mConnection, Context.BIND_AUTO_CREATE);
	}

	//*************** CALLBACK METHODS FOR REJECT FROM DRIVER ********************		
	@Override
	public void getDriverFojAcceptStatus(String jobString) {}
	
	@Override
	public void getDriverFojRejectStatus(String jobString) {
		try {
			// Null or empty replies are ignored.
			if (jobString != null && !jobString.equals("")) {
				Message msg = new Message();
	        	msg.what = 100; 
	    	   // Any non-empty reply removes the rejected job; the reply text itself is not checked.
	    	   msg.obj = Reject_jobid;
	        	handle.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 22;
			handle.sendMessage(msg);
		}
	}

	@Override
	public void getDriverFOJStartListner(String jobString) {
		// "true" posts code 10 and "false" posts code 3 with the job id. Null or any other text
		// posts nothing, so the progress indicator stays on screen.
		if (jobString != null) {
			try {
				// If Job is Successfully Allocated to us...
				if (jobString.equals("true")) {
					Message msg = new Message();
					msg.what = 10;
					handle.sendMessage(msg);
					
				} else if (jobString.equals("false")) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = Current_jobid;
					handle.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 20;
				handle.sendMessage(msg);
			}
		}
	}

	/**
	 * Finishes and starts a fresh instance, which reloads the jobs from the database in onCreate.
	 */
	public void refreshlist() {
		finish();
		startActivity(new Intent(this, Followonjobs.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unbinds only if the connection callback ran; an error while unbinding is ignored.
			if (mBound)
				unbindService(mConnection);
		} catch (Exception e) {
		}
		// Cleared so the static field no longer points at a destroyed activity.
		followonJobs = null;
	}
}
