/*
 * Shows an incoming job offer to the driver and sends the driver's answer back through a bound
 * SignalRService. onCreate parses the "message" extra into objfojJob, either as JSON after a
 * "fojJobId:" prefix or as a labelled string split on ">". It then fills the views, starts a
 * looping alarm and runs a one-second countdown. Accept, reject and timeout each send a status
 * string from a worker thread. Server replies come back through the three listener callbacks,
 * which post codes to handle; handle saves the job, shows toasts, resets the job alert and
 * finishes the activity. IsActionPerformed, isreject, isrejectauth and timing are shared between
 * the timer, the buttons and handle.
 */
package com.tordato.cabtreasure;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SignalRService calls the three listener methods below once onServiceConnected registers this
 * activity; each callback only posts a Message, so all view work happens in handle.
 */
public class Foj extends BackBaseActivity implements SignalRService.driverFOJAcceptListner,SignalRService.driverFOJRejectListner,SignalRService.driverJobNotAcceptedListner{	
	
	DatabaseHandler db;
	TextView job_text,dest_text,timertext,pickuptime_text;
	/**
	 * Seconds left on the offer, shown on every tick; it comes from the configured job timeout,
	 * and a value of 0 is replaced by 30.
	 */
	int timing=0;
	Timer t;
	Button accept,reject;
	TimerTask task;
	 /**
	  * isreject keeps a second reject from being sent after Yes is confirmed; isrejectauth freezes
	  * the countdown while a reject is pending. Message 22 clears both.
	  */
	 Boolean isreject=false;
	 Boolean isrejectauth =false;	
	Socket clientsocket;
	BufferedReader socketReadStream = null;
	DataOutputStream dos = null;
	ImageButton btn_setsound;
	/**
	 * Holds the parsed offer; the JSON path replaces this instance, and handle code 100 writes it
	 * to the database.
	 */
	fojModel objfojJob = new fojModel();
	/**
	 * Set by accept and by handle codes 2, 3 and 344; while true, the timeout branch of the timer
	 * never sends its message.
	 */
	Boolean IsActionPerformed = false;
	String jobid = "";
	String Mesaage = "";
	MediaPlayer mPlay = null;
	SharedPreferencesObj spobj;
	/**
	 * Must run after setContentView, because findViewById returns null before a layout is set.
	 */
	private void Views(){
		timertext = (TextView)findViewById(R.id.timerstext);	
		btn_setsound=(ImageButton)findViewById(R.id.btn_setsound);
		accept=(Button)findViewById(R.id.acceptJob);
		job_text=(TextView)findViewById(R.id.jobnoti_text);
		dest_text=(TextView)findViewById(R.id.dest_text);
		pickuptime_text=(TextView)findViewById(R.id.pickuptime_text);
		reject=(Button)findViewById(R.id.rejectJob);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foj);
		// With no extras, Mesaage stays "", so the delimited path yields one item; items.get(1)
		// then throws into the catch at 508, which resets the job alert before the timer or alarm
		// start.
		Bundle bund = this.getIntent().getExtras();
		try {
			    if(bund!=null){
			    	Mesaage = (String) bund.get("message");
			    }
			    // Binding is asynchronous, so mService stays null until onServiceConnected; the
			    // send paths below check for that.
			    startAlarmWithSignalRStart();
								
			 Views();

			String data = "";
			 String newOfferData = Mesaage;
			List<String> items = null;
			boolean isJsonPresent = false;
			// The prefix test ignores case, but the replace at 91 only strips the exact text
			// "fojJobId:".
			if (newOfferData.toLowerCase().startsWith("fojjobid"))
			{
			    try{
				data = newOfferData.replace("fojJobId:", "");
				JSONObject jobobject = new JSONObject(data);
				// Positions must match the indices read from 212 on: 0 JobId to 14 Extra, 15 Via,
				// 16 Did, 17 BabySeats, 18 ShowFares, 19 JobCode, 20 DriverFares to 27
				// QuotedPrice. optString gives "" for missing keys, so this path always builds 28
				// entries.
				items = new ArrayList<>();
				
				items.add(jobobject.optString("JobId"));
				items.add(jobobject.optString("Pickup"));
				items.add(jobobject.optString("Destination"));
				items.add(jobobject.optString("PickupDateTime"));
				items.add(jobobject.optString("Cust"));
				items.add(jobobject.optString("Mob"));
				items.add(jobobject.optString("Fare"));
				items.add(jobobject.optString("Vehicle"));
				items.add(jobobject.optString("Account"));
				items.add(jobobject.optString("Lug"));
				items.add(jobobject.optString("Passengers"));
				items.add(jobobject.optString("Journey"));
				items.add(jobobject.optString("Payment"));
				items.add(jobobject.optString("Special"));
				items.add(jobobject.optString("Extra"));
				try {
					if(jobobject.has("ViaCoordinates")){
						 
						  // ViaCoordinates holds a JSON array as a string. Each stop becomes
						  // "(n)"+location+"{"+latlng, and with more than one stop each ends in
						  // "*". For example, stops A "1,2" and B "3,4" give "(1)A{1,2*(2)B{3,4*".
						  // A failure adds the Via key instead, so index 15 is filled exactly
						  // once.
						  JSONArray jpobarray=new JSONArray(jobobject.getString("ViaCoordinates"));
						  int i=0;
						  String via="";
						  for(i=0;i<jpobarray.length();i++)
						    {
						        JSONObject child = jpobarray.getJSONObject(i);
						        String ViaLocation = child.getString("ViaLocation");
						        String ViaLatLng = child.getString("ViaLatLng");
						        ViaLatLng="{"+ViaLatLng;
						        if(jpobarray.length()>1)
						        	via=via+"("+(i+1)+")"+ViaLocation+ViaLatLng+"*";
						        else
						        	via=via+"("+(i+1)+")"+ViaLocation+ViaLatLng;
						    }
						
						items.add(via);
					}else{
						items.add(jobobject.optString("Via"));
					}
				
				} catch (Exception e1) {
					items.add(jobobject.optString("Via"));
				}				
				items.add(jobobject.optString("Did"));				
				items.add(jobobject.optString("BabySeats"));
				items.add(jobobject.optString("ShowFares"));
				items.add(jobobject.optString("JobCode"));
				
				items.add(jobobject.optString("DriverFares"));				
				items.add(jobobject.optString("Waiting"));
				items.add(jobobject.optString("Parking"));
				items.add(jobobject.optString("AgentFees"));				
				items.add(jobobject.optString("ShowSummary"));
				
				items.add(jobobject.optString("CompanyId"));
				items.add(jobobject.optString("SubCompanyId"));
				items.add(jobobject.optString("QuotedPrice"));			
			   objfojJob = new fojModel();
			   // getString throws on a missing key, and then both coordinates fall back to "0,0",
			   // even if pickup had already been set.
			   try{		
				   objfojJob.setpickupCoordinates(jobobject.getString("pickupCoordinates"));
			       objfojJob.setdestinationCoordinates(jobobject.getString("destinationCoordinates"));
			    }catch (Exception e) {
			    	objfojJob.setpickupCoordinates("0,0");
					objfojJob.setdestinationCoordinates("0,0");
				}
			   
			   isJsonPresent = true;
			    }
			    catch (Exception ex) {
			    	isJsonPresent = false;
			    	data = newOfferData;
			    	data = data.replace("fojJobId:", "");
			        // Each ":Label:" becomes ">", so values come out in the order their labels
			        // appear in the message. For example, "fojJobId:12:Pickup:A:Destination:B"
			        // becomes "12>A>B" and then [12, A, B].
			        data=data.replace(":Pickup:", ">");
			        data=data.replace(":Destination:", ">");
			        data=data.replace(":PickupDateTime:", ">");
			        data=data.replace(":Cust:", ">");
			        data=data.replace(":Mob:", ">");
			        data=data.replace(":Fare:", ">");
			        data=data.replace(":Vehicle:", ">");
			        data=data.replace(":Lug:", ">");
			        data=data.replace(":Passengers:", ">");
			        data=data.replace(":Journey:", ">");
			        data=data.replace(":Payment:", ">");
			        data=data.replace(":Account:", ">");
			        data=data.replace(":Special:", ">");
			        data=data.replace(":Extra:", ">");
			        data=data.replace(":Via:", ">");
			        data=data.replace(":Did:", ">");
			        data=data.replace(":BabySeats:", ">");
				}
				
				
			} else {
				// Any message without the fojJobId prefix is read as the labelled format with the
				// "fojAlertJobId:" prefix.
				data = newOfferData;        	
				data = data.replace("fojAlertJobId:", "");
		        data=data.replace(":Pickup:", ">");
		        data=data.replace(":Destination:", ">");
		        data=data.replace(":PickupDateTime:", ">");
		        data=data.replace(":Cust:", ">");
		        data=data.replace(":Mob:", ">");
		        data=data.replace(":Fare:", ">");
		        data=data.replace(":Vehicle:", ">");
		        data=data.replace(":Lug:", ">");
		        data=data.replace(":Passengers:", ">");
		        data=data.replace(":Journey:", ">");
		        data=data.replace(":Payment:", ">");
		        data=data.replace(":Account:", ">");
		        data=data.replace(":Special:", ">");
		        data=data.replace(":Extra:", ">");
		        data=data.replace(":Via:", ">");
		        data=data.replace(":Did:", ">");
		        data=data.replace(":BabySeats:", ">");
			}

		
			// String.split drops trailing empty strings, so a message ending in empty fields
			// yields fewer items, and a missing index below 17 throws into the catch at 508.
			if (!isJsonPresent)
			items = new ArrayList<String>(Arrays.asList(data.split(">")));
			    try{	
			    if (items != null && items.size() > 0) {
				objfojJob.setJob_Id(items.get(0));
				objfojJob.setPikup(items.get(1));
				objfojJob.setDest(items.get(2));
				String pickupdatetime = items.get(3);

				objfojJob.setPickupdate(pickupdatetime);
				objfojJob.setCust(items.get(4));
				objfojJob.setMob(items.get(5));
				objfojJob.setFare(items.get(6));
				objfojJob.setVehicle(items.get(7).toUpperCase());
				objfojJob.setAccount(items.get(8));
				objfojJob.setLug(items.get(9));
				objfojJob.setPassengers(items.get(10));
				objfojJob.setJourney(items.get(11));
				objfojJob.setPayment(items.get(12));		
				objfojJob.setSpecial(items.get(13).trim());
				
				// Optional tail fields: 18 or more items add BabySeats, and 19 or more read
				// ShowFares and indices 20 to 27.
				if (items.size() >= 18) {
					objfojJob.setBabySeats(items.get(17).trim());
				}
				if (items.size() >= 19) {
					objfojJob.setShowFares(items.get(18).trim());
					
          objfojJob.setDriverFares(items.get(20));
					
					objfojJob.setWaiting(items.get(21));
					objfojJob.setParking(items.get(22));
					objfojJob.setAgent(items.get(23));
					
					objfojJob.setSummary(items.get(24));
					
					objfojJob.setCompanyId(items.get(25));
					objfojJob.setSubCompanyId(items.get(26));
					objfojJob.setQuotedPrice(items.get(27));
				}
				
				objfojJob.setIsExtra("1");
				objfojJob.setIsExtra(items.get(14));
				objfojJob.setVia(items.get(15).trim());
				// Status 0 is stored with the job when handle code 100 saves it.
				objfojJob.setStatus(0);
			}
			
		// A non-numeric timeout throws NumberFormatException into the catch at 508 before the
		// timer and alarm start.
		timing = Integer.parseInt(CommonObjects.getJobtimeout());
		 if(sp == null)
    		 sp = PreferenceManager.getDefaultSharedPreferences(this);
    	// Unless OurPersonalSettingsSound is true, the music stream is raised to 90% of its
    	// maximum with no volume UI; a maximum of 15 gives (int)13.5 = 13.
    	if(!sp.getBoolean("OurPersonalSettingsSound", false))
    	{
    		 AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        	 int amStreamMusicMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        	 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (amStreamMusicMaxVol * .9f) , 0);
    	}
		if(spobj==null)
		spobj = new SharedPreferencesObj(this);
		// INVISIBLE hides the reject button but keeps its space in the layout.
		if(spobj.GetNotificationSetting(SharedPreferencesObj.disable_rejectjob, false))
		reject.setVisibility(View.INVISIBLE);
		
		if(timing==0)
			{
				timing=30;
			}
		// The task starts at once and repeats every 1000 ms; each tick hops to the UI thread
		// because it touches views and mPlay.
		t= new Timer();	
		task = new TimerTask() {					
			public void run() {				
				          runOnUiThread(new Runnable() {
							public void run() {
								try{
									timertext.setText(""+timing);
								// Each tick shows timing and then decrements it. From 30, ticks
								// show 30 down to 1, and the 31st tick shows 0 and reaches the
								// timeout branch. While isrejectauth is true the value freezes,
								// and that branch does nothing unless timing is 0.
								if(timing>0 && !isrejectauth)
								{									
									timing--;
								}
								else
								{	
									// Offer timed out without any action from the driver
									if(timing==0 && !IsActionPerformed && objfojJob.getOffer()==0)
									{
										// mPlay is assigned at 327, long before timing can reach
										// 0.
										mPlay.stop();																				
										// Cancelling the task and the timer stops further ticks,
										// so the timeout status is sent only once.
										task.cancel();
										t.purge();
										t.cancel();							
										try {
											CurrJobId = objfojJob.getJob_Id();									
											Thread thread = new Thread(new Runnable() {
											    @Override
											    public void run() {
											    	try{												         
														// Sent on its own thread because it does network
														// work; any failure, including mService still being
														// null, posts 10, which resets the alert and closes
														// the offer.
														String msg = "action button=" + CurrJobId + "="
																+ CommonObjects.getDriverId() + "=12=1";
												        mService.sendDriverStatus(msg,"");
											    	}catch(Exception ex){
											    		
											    			Message m = new Message();
															m.what=10;
															handle.sendMessage(m);										    		
											    	}
											       	
											    }
											 });
											thread.setPriority(Thread.MAX_PRIORITY);
											thread.start();									
									
										} catch (Exception e) {
											e.printStackTrace();
										}		
									}									
								}				
								}catch(Exception ex)
								{
								}
								
							}
						});					
			  }};
			  t.schedule(task,0,1000);

			// The alarm loops until accept, a reject tap, the timeout or onDestroy stops it.
			mPlay=MediaPlayer.create(Foj.this,R.raw.joboffer);
  			mPlay.setLooping(true);
  			mPlay.start();
			  
			  
			  try{
				  pickuptime_text = (TextView) findViewById(R.id.pickuptime_text);					
					// Only the text before the first "<<<" is shown; for example, "High St<<<x"
					// shows "High St".
					if(objfojJob.getPikup().contains("<<<"))
				    {						
						items = new ArrayList<String>(Arrays.asList(objfojJob.getPikup().split("<<<")));	
						job_text.setText(items.get(0));	
				     }else
				     {
				    	 job_text.setText(objfojJob.getPikup());
				     }
					if(objfojJob.getDest().contains("<<<"))
				     {							
						items = new ArrayList<String>(Arrays.asList(objfojJob.getDest().split("<<<")));		
						 dest_text.setText(items.get(0));							
					  }else
					  {
						  dest_text.setText(objfojJob.getDest());		
					  }
					pickuptime_text.setText(objfojJob.getPickupdate());
				}catch(Exception ex)
					{
						
					}
			  
				// Setting IsActionPerformed and offer 1 before sending keeps the still-running
				// countdown from firing its timeout.
				accept.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							if (null != objfojJob) {
								IsActionPerformed = true;
								objfojJob.setOffer(1);
								mPlay.stop();
								new Thread() {
									@Override
									public void run() {
										try {
											mPlay.setLooping(false); 
											// Code 16 is sent only when a network is up, the
											// service is bound and the hub is Connected; otherwise
											// 22 asks the driver to retry. The server's answer
											// arrives in getDriverFojAcceptStatus.
											String msg = "foj action button=" + objfojJob.getJob_Id() + "="
													+ CommonObjects.getDriverId() + "=16";
											if (isNetworkAvailable()) {
												if (mService != null) {
													if (mService.gethubState() == ConnectionState.Connected)
														mService.sendDriverFOJStatus(msg);
													else {
														Message m = new Message();
														m.what = 22;
														handle.sendMessage(m);
													}
												} else {
													Message m = new Message();
													m.what = 22;
													handle.sendMessage(m);
												}
											} else {
												Message m = new Message();
												m.what = 22;
												handle.sendMessage(m);
											}
										} catch (Exception e) {
											Message m = new Message();
											m.what = 22;
											handle.sendMessage(m);
										}
									}
								}.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// The first tap greys the button, silences the alarm and asks for confirmation; No
				// restores the button, and isreject blocks further taps only after Yes.
				reject.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (null != objfojJob) {
							if (!isreject)  {
								reject.setBackgroundResource(R.drawable.reject_disable);
								mPlay.stop();
								final AlertDialog.Builder builder = new AlertDialog.Builder(Foj.this);
								builder.setTitle("Are You Sure? You want to reject job");
								builder.setMessage("Click yes to Reject!").setCancelable(false)
										.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int id) {

												// isrejectauth freezes the countdown so the timeout
												// cannot fire while the reject (code 11) awaits
												// getDriverFojRejectStatus.
												isreject = true;
												isrejectauth = true;
												jobid = objfojJob.getJob_Id();
												new Thread() {
													@Override
													public void run() {
														try {
															mPlay.setLooping(false);
															String msg = "foj action button=" + objfojJob.getJob_Id() + "="
																	+ CommonObjects.getDriverId() + "=11";
															if (isNetworkAvailable()) {
																if (mService != null) {
																	if (mService.gethubState() == ConnectionState.Connected)
																		mService.sendDriverFOJStatus(msg);
																	else {
																		Message m = new Message();
																		m.what = 22;
																		handle.sendMessage(m);
																	}
																} else {
																	Message m = new Message();
																	m.what = 22;
																	handle.sendMessage(m);
																}
															} else {
																Message m = new Message();
																m.what = 22;
																handle.sendMessage(m);
															}

														} catch (Exception e) {
															Message m = new Message();
															m.what = 22;
															handle.sendMessage(m);
														}
													}
												}.start();

											}
										}).setNegativeButton("No", new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int id) {
												isreject = false;
												reject.setBackgroundResource(R.drawable.reject);
												dialog.cancel();
											}
										});
								final AlertDialog alert = builder.create();
								alert.show();

							}
						}else
						{
							mPlay.stop();
							finish();
						}
					}
				});
				
				// Sets music volume to 90% of its maximum with flag 1, AudioManager.FLAG_SHOW_UI,
				// so the system volume panel appears.
				btn_setsound.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						double amStreamMusicMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (amStreamMusicMaxVol * .9) , 1);
						
					}
				});
				// Hideadd "1" hides both pickup and destination, "2" hides only destination, and
				// any other value shows both.
				if(CommonObjects.getHideadd().equals("1"))
				{
					findViewById(R.id.Lyt_HideDestination).setVisibility(View.GONE);
					findViewById(R.id.Lyt_HidePickUP).setVisibility(View.GONE);					
				}
				else if(CommonObjects.getHideadd().equals("2"))
				{
					findViewById(R.id.Lyt_HideDestination).setVisibility(View.GONE);
				}
				
				try
				{

					if(sp == null)
			    		 sp = PreferenceManager.getDefaultSharedPreferences(this);
					
					// showDestAfterPob "1" hides the destination on its own, whatever Hideadd
					// says.
					if(sp.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1"))
						findViewById(R.id.Lyt_HideDestination).setVisibility(View.GONE);
				
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			  }catch(Exception ex)
			  {
				  ex.printStackTrace();
				  // A failure after parsing resets the job alert, but the activity stays open.
				  CommonJobMethods.ResetJobAlert(this);
			  }
		
		} catch (Exception e) {
			e.printStackTrace();
			CommonJobMethods.ResetJobAlert(this);
		}
		
	}

	/**
	 * Writes the string's bytes, in the platform default charset, to clientsocket's output stream;
	 * an IOException is printed and swallowed.
	 */
	public void writeToServer(final String str) {
		try {
			dos = new DataOutputStream(clientsocket.getOutputStream());
			dos.write(str.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built during activity construction on the main thread, so messages from worker threads and
	 * service callbacks are handled on the UI thread. Every code first hides the progress
	 * indicator.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CommonObjects.hideProgress();
		
			if(msg.what == 1)
			{
				try
				{
					// Closes any open NotificationDetail through its static field before starting
					// a new one, so only one instance stays up.
					if(NotificationDetail.not_detail!=null)
					{
						NotificationDetail.not_detail.finish();
						NotificationDetail.not_detail=null;
					}
					startActivity(new Intent(Foj.this, NotificationDetail.class));
		 			finish();
		 			CommonJobMethods.ResetJobAlert(Foj.this);
				}
				catch(Exception ex)
				{
					
				}
				
			}
			
			if(msg.what == 2)
			{
				try
				{
					// Reject answered, whether "true" or "false"; the offer simply closes.
					IsActionPerformed=true;					
		 			finish();
		 			
				}
				catch(Exception ex)
				{
					
				}
				
			}
			if(msg.what == 3)
			{
				try
				{
					IsActionPerformed=true;
					Toast.makeText(Foj.this, "This job is not available", Toast.LENGTH_SHORT).show();
					CommonJobMethods.ResetJobAlert(Foj.this);
		 			finish();
		 			
				}
				catch(Exception ex)
				{
					
				}
				
			}
			
			if(msg.what==344)
			{
				try
				{
				       IsActionPerformed=true;
					Toast.makeText(Foj.this, "Exception from server", Toast.LENGTH_SHORT).show();
					CommonJobMethods.ResetJobAlert(Foj.this);
		 			finish();
					
				}
				catch(Exception ex)
				{
					
				}
			}
						
			if(msg.what ==100)
			{
				try
				{
					// Accept confirmed: all offer fields, including coordinates and status 0, are
					// written to the local database before closing.
					CommonJobMethods.ResetJobAlert(Foj.this);
		        	db = new DatabaseHandler(Foj.this);
		        	
		        	db.addfojJobs(objfojJob.getPikup(), objfojJob.getDest(), objfojJob.getPickupdate(), objfojJob.getCust(), objfojJob.getMob(),
		        			objfojJob.getAccount(), objfojJob.getPayment(), objfojJob.getJourney(), objfojJob.getPassengers(), objfojJob.getLug(),
		        			objfojJob.getFare(), objfojJob.getSpecial(), objfojJob.getStatus(), objfojJob.getJob_Id(), objfojJob.getVehicle(),objfojJob.getorderno(),objfojJob.getVia(),"",
		        			objfojJob.getBabySeats(),objfojJob.getShowFares(),objfojJob.getDriverFares(),objfojJob.getWaiting(),objfojJob.getParking(),objfojJob.getAgentfees(),objfojJob.getSummary(),
		        			objfojJob.getCompanyId(),objfojJob.getSubCompanyId(),objfojJob.getQuotedPrice(),objfojJob.getpickupCoordinates(),objfojJob.getdestinationCoordinates());						
		        	db.close();
		        	finish();		 			
				}
				catch(Exception ex)
				{
					
				}	
			}
			if(msg.what == 22)
			{
				try
				{
					// Undoes a pending reject so the countdown resumes and the reject button works
					// again; the alarm is not restarted.
					CommonJobMethods.ResetJobAlert(Foj.this);
					isrejectauth = false;	
	      	    	timertime=0;
					isreject = false;
					reject.setBackgroundResource(R.drawable.reject);
					Toast.makeText(Foj.this, "Please Try Again", Toast.LENGTH_SHORT).show();
				
				}catch(Exception ex)
				{
					
				}				
			}
			if(msg.what==10)
			{
				try{
					CommonJobMethods.ResetJobAlert(Foj.this);
					finish();
				
				}catch(Exception ex)
				{
					
				}	
			}
		}};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops ticks from touching views or mPlay after destruction.
		if(t != null)
			t.cancel();
		if(mPlay != null) {
			mPlay.stop();
			mPlay.release();
		}
		try {
			// Unbinds only if bound; mBound becomes true in onServiceConnected and false on
			// disconnect.
			if (mBound)
				unbindService(mConnection);
		} catch (Exception e) {
		}
	}
	SharedPreferences sp = null;
	long timertime = 0;
	long timerleft;
	String CurrJobId;
	/**
	 * BIND_AUTO_CREATE starts the service if it is not already running.
	 */
	private void startAlarmWithSignalRStart() {
		Intent i = new Intent();
		i.setClass(this, SignalRService.class);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
			mService = binder.getService();
			// The service is also stored in CommonObjects.signalRService, and this activity is
			// registered as its receiver for the three reply callbacks.
			CommonObjects.signalRService = mService;
			mBound = true;
			mService.setOndriverFOJAcceptListner(Foj.this);
			mService.setOndriverFOJRejectListner(Foj.this);
			mService.setOndriverJobNotAcceptedListner(Foj.this);
			CommonObjects.hideProgress();
		}
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};
	
	
	private SignalRService mService;
	private boolean mBound = false;
	@Override
	public void getDriverFojAcceptStatus(String message) {
		try
		{
			if(message!=null)
			{
				if(message.equals("true"))
				{	
					Message m = new Message();
					m.what=100;
					handle.sendMessage(m);
				}
				else
				{
					Message m = new Message();
					m.what=3;
					handle.sendMessage(m);
				}
			}
			else
			{
				Message m = new Message();
				m.what=344;
				handle.sendMessage(m);
			}
		}
		catch(Exception ex)
		{
			Message m = new Message();
	    	m.what=22;
			handle.sendMessage(m);
		}
		
	}
	@Override
	public void getDriverFojRejectStatus(String message) {
		try{
			if(message!=null)
			{
				if(message.equals("true") || message.equals("false"))
				{
					
					Message m = new Message();
					m.what=2;
					handle.sendMessage(m);					
				}							
			}
			else
			{
				Message m = new Message();
				m.what=22;
				handle.sendMessage(m);
			}
		}
		catch(Exception ex)
		{
			Message m = new Message();
			m.what=22;
			handle.sendMessage(m);
		}
	}
	/**
	 * Returns true only for an active network that reports connected; any exception counts as no
	 * network.
	 */
	public boolean isNetworkAvailable() {		
	    try{
	    	 ConnectivityManager cm =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		     NetworkInfo netInfo = cm.getActiveNetworkInfo();
		        if (netInfo != null&& netInfo.isConnected()) 
		 	        {	        	        	
		 		     return true;
		 	        }
		 	        else
		 	    {	        	        	
		 			return false;
		 	        }
	    }catch(Exception ex)
	    {
	    	return false;
	    }      
	}
	@Override
	public void getDriverJobNotAcceptedListner(String message) {
		Message m = new Message();
    	m.what=10;
		handle.sendMessage(m);		
	}
	
}
