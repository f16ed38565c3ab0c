/*
 * Shows a reminder screen listing the future jobs in CommonObjects.ListofFutureJobDueAlert and
 * plays an alert sound again and again while the screen is open. Tapping a job offers Start Job,
 * Recover JOB or Set Alarm, depending on two preference flags. Start and Recover each open a
 * socket on a worker thread, send one command and read one reply line, then post a code to the
 * handle Handler, which updates the local database and preferences on the UI thread. The jobid
 * field links the tapped row, the worker threads and the handler. The Remind-me-later button, a
 * 60-second timer and the sound task finding the due list empty all close the screen through
 * FinishCurrentActivity.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordato.cabtreasure.FutureJobs.FutureJobMethods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FutureJobReminder extends Activity {

	/**
	 * Filled on first use by the what == 2 branch of handle.
	 */
	SharedPreferences sp = null;
	BufferedReader socketReadStream = null;
	DataOutputStream dos = null;
	Socket clientsocket;
	MediaPlayer mPlay = null;
   	SharedPreferencesObj spiobj = null;
	/**
	 * Refers to this instance, so the field initializer needs no lifecycle call.
	 */
	Activity context = FutureJobReminder.this;
	ListView JobList;
	List<FututreJObModel> jobarr;
	SharedPreferencesObj spobj;
	FututreJObAdapter jobadapter;
	Button remindmelater;
	/**
	 * Receives the result codes from the worker threads: 1 means no reply, an error or a refused
	 * start; 2 means the server accepted the start; 3 means the job was recovered; 10 means the
	 * server refused the recovery.
	 */
	Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					CommonObjects.hideProgress();
					Toast.makeText(getApplication(),
							"Operation not performed, Please Try Again",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
			if (msg.what == 2) {
				try {
					CommonObjects.hideProgress();
					if (sp == null)
						sp = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());

					// An empty jobid means no row was tapped, so there is nothing to delete.
					if (!jobid.equals("")) {
						// This local shadows the sp field and is read through getBaseContext.
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						// The next steps run only when the database lookup for this id returns
						// "yes"; for any other result the screen stays open.
						if (new DatabaseHandler(getApplicationContext())
								.getFuturejobbyid(jobid).equals("yes")) {
							// Sets milage, fares and waitingtimecharge to zero before
							// NotificationDetail opens.
							SharedPreferences.Editor ed = sp.edit();
							ed.putFloat("milage", 0);
							ed.putFloat("fares", 0);
							ed.putFloat("waitingtimecharge", 0);
							ed.commit();

							new DatabaseHandler(getApplicationContext())
									.Delete_futurejJobs(jobid);
							finish();
							startActivity(new Intent(
									FutureJobReminder.this,
									NotificationDetail.class));
						}
					}

				} catch (Exception e) {
				}
			}
			// The server refused the recovery, so the job is deleted locally and the driver is
			// told.
			if (msg.what == 10) {
				try {
					CommonObjects.hideProgress();
					CommonJobMethods.ResetJobAlert(FutureJobReminder.this);
					try {
						if (!jobid.equals("")) {
							Toast.makeText(FutureJobReminder.this,
									"This Job is not available",
									Toast.LENGTH_LONG).show();

							new DatabaseHandler(getApplicationContext())
									.Delete_futurejJobs(jobid);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
				}
			}

			// After a successful recovery the job is deleted locally and the reminder closes,
			// without passing through FinishCurrentActivity.
			if (msg.what == 3) {
				try {
					CommonObjects.hideProgress();
					Toast.makeText(getApplication(),
							"Job has been recovered", Toast.LENGTH_SHORT)
							.show();
					if (!jobid.equals("")) {
						new DatabaseHandler(getApplicationContext())
								.Delete_futurejJobs(jobid);
						}
					finish();
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * Set on the UI thread when a row is tapped. It is read by both worker threads to build their
	 * commands and by handle to choose the database row.
	 */
	String jobid="";

	/**
	 * Written by beforemin and read by setalaram right after that call.
	 */
	long diffMinutes;

	private void Views() 
   	{
		
        spiobj = new SharedPreferencesObj(context);
		JobList = (ListView) findViewById(R.id.lv_FJReminder);
		remindmelater = (Button) findViewById(R.id.btnOK);	    
   	}
	
	/**
	 * Gives the minute gap between the assign time, parsed in the Date.toString form, and the
	 * pickup time, parsed as dd/MM/yyyy HH:mm.
	 */
	public void beforemin(String Pickupdate, String jobAssignTime) {
		try {
			SimpleDateFormat formatter123 = new SimpleDateFormat(
					"EEE MMM d HH:mm:ss z yyyy", Locale.US);
			Date date123 = formatter123.parse(jobAssignTime);
			SimpleDateFormat formatter121 = new SimpleDateFormat(
					"dd/MM/yyyy HH:mm");
			Date Pickupdatee = formatter121.parse(Pickupdate);
			long diff = date123.getTime() - Pickupdatee.getTime();
			long diffMinutes = diff / (60 * 1000) % 60;
			// Java's % keeps the sign of the dividend, so a pickup later than the assign time
			// gives a negative value here.
			if (diffMinutes < 0) {
				diffMinutes = diffMinutes * (-1);
			}
			// Writes to the field, not the local of the same name, so setalaram can read the
			// result after this call returns. If either parse fails, the field is 0.
			FutureJobReminder.this.diffMinutes = diffMinutes;

		} catch (Exception e) {
			FutureJobReminder.this.diffMinutes = 0;
			e.printStackTrace();
		}

	}

	/**
	 * Opens a dialog asking how many minutes before pickup the alarm should ring, then stores the
	 * resulting time for the job id.
	 */
	public void setalaram(final String id, String alarmtime, final String Pickupdate, String jobAssignTime) {

		LayoutInflater factory = LayoutInflater.from(this);
		
		View textEntryView = null;
		
		textEntryView = factory.inflate(R.layout.inputip, null);
		
		final AlertDialog alertDialogBuilder=new AlertDialog.Builder(this)
		.setPositiveButton("OK",null)
		.setNegativeButton("Cancel", null)
		.setView(textEntryView)
		.create();
		
		alertDialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alertDialogBuilder.show();
		
		final EditText input = (EditText) textEntryView.findViewById(R.id.userInput);
		
		TextView min=(TextView)textEntryView.findViewById(R.id.tv_min);
		
		TextView title=(TextView)textEntryView.findViewById(R.id.tv_Titel);
		title.setText("JOb Alarm");
		min.setVisibility(View.VISIBLE);
		
		
		// The input is filled with the computed gap only when alarmtime is "1"; otherwise it
		// starts empty.
		if ("1".equals(alarmtime)) {
			beforemin(Pickupdate, jobAssignTime);
			input.setText(diffMinutes + "");
		}

		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		alertDialogBuilder.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input becomes 60, and the driver must press OK again to confirm.
				if (input.getEditableText().toString().trim().length() == 0) {
					input.setText("60");
					return;
				}
				// Text that is not an int, such as a number too large for int, also becomes 60.
				try {
					Integer.parseInt(input.getText().toString());
				} catch (NumberFormatException e) {
					input.setText("60");
					return;
				}
				if (input.getText().toString() == null
						|| input.getText().toString().equals("")) {
					input.setText("60");
				} else if (Integer.parseInt(input.getText().toString()) < 9) {
					input.setText("10");
					return;
				} else if (Integer.parseInt(input.getText().toString()) > 61) {
					input.setText("60");
					return;
				}
				
				String dtStart = Pickupdate;
				SimpleDateFormat format = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm");
				Date date = null;
				String newTime = "";
				try {
					Date date123 = new Date();
					// Double spaces in the pickup string are reduced to one before parsing with
					// dd/MM/yyyy HH:mm.
					date = format.parse(dtStart.replace("  ", " "));

					// Alarm time is the pickup time minus the entered minutes
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					cal.add(Calendar.MINUTE,-(Integer.parseInt(input.getText().toString())));
					// Stored in Date.toString form, which is the form beforemin parses. Example: a
					// pickup at 14:30 with 15 entered gives 14:15. If parsing fails, newTime stays
					// "" and is stored as it is.
					newTime = cal.getTime().toString();

				} catch (Exception e) {
					e.printStackTrace();
				}
				DatabaseHandler da = new DatabaseHandler(
						getApplicationContext());
				da.updateFUTUREJOB("1", newTime, id);
				
				alertDialogBuilder.dismiss();
				
			}

		});
		
	}

	/**
	 * True only when spobj.GetSPTRUE returns false for disable_rejectjob. It relies on spobj,
	 * which onCreate sets before any click can happen.
	 */
	boolean isRecoverJob() 
	{
		if(spobj.GetSPTRUE(SharedPreferencesObj.disable_rejectjob)==false)
		{
			return true;
		}
		else
		{			
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the dialog theme applies to the layout.
		setTheme(R.style.AlertDialogTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.futurejobreminder);
		// A touch outside the window does not close the screen, so the driver must use a button or
		// wait for the timer.
		setFinishOnTouchOutside(false);
		Views();
		// No second reminder opens while this one is shown.
		spiobj.SetSP(SharedPreferencesObj.RemoveReminder, false);
		if (jobarr == null) {
			jobarr = new ArrayList<FututreJObModel>();
		}
		
		// jobarr now refers to the shared CommonObjects list itself, so the adapter shows that
		// list and MediaTimeTask checks the same list.
		jobarr =CommonObjects.ListofFutureJobDueAlert;
		
		jobadapter = new FututreJObAdapter(FutureJobReminder.this,jobarr);
		spobj = new SharedPreferencesObj(FutureJobReminder.this);
		JobList.setAdapter(jobadapter);
		JobList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) 
			{
				// Choosing a job stops the repeating sound. The 60-second close timer keeps
				// running.
				mediaHandler.removeCallbacks(MediaTimeTask);
				jobid = jobarr.get(position).getJob_Id();
				// The four branches build the menu from two flags, recover allowed and GetSPFALSE
				// on DisableSetFutureJobAlaram. Example: recover allowed with that flag true gives
				// Start Job and Recover JOB; recover not allowed with it false gives Start Job and
				// Set Alarm.
				if (isRecoverJob() && spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) 
				{
					optionsMenu = new String[2];
					optionsMenu[0] = "Start Job";
					optionsMenu[1] = "Recover JOB";
				}
				else if (!isRecoverJob() && spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) 
				{
					optionsMenu = new String[1];
					optionsMenu[0] = "Start Job";
				}
				
				else if  (isRecoverJob() && !spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) 
				{
					optionsMenu = new String[3];
					optionsMenu[0] = "Start Job";
					optionsMenu[1] = "Recover JOB";
					optionsMenu [2] = "Set Alarm" ;
				}
				else if (!isRecoverJob() && !spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) 
				{
					optionsMenu = new String[2];
					optionsMenu[0] = "Start Job";
					optionsMenu [1] = "Set Alarm" ;
				}
				
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(FutureJobReminder.this);
				builder.setTitle("Select Option:");
				try 
				{
					builder.setItems(optionsMenu,new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int item) 
						{

							String text = optionsMenu[item];
							
							
							if(text.equals("Set Alarm"))
							{
								setalaram(jobarr.get(position).getJob_Id(), jobarr.get(position).getalarmtime(), jobarr.get(position).getPickupdate(), jobarr.get(position).getnewpicktime());
							}

							if (text.equals("Start Job")) 
							{
								// Start Job goes ahead only when CheckInCompleteJob returns true;
								// otherwise the tap does nothing.
								if (FutureJobMethods.CheckInCompleteJob(FutureJobReminder.this)) 
								{
									final AlertDialog.Builder builder = new AlertDialog.Builder(FutureJobReminder.this);
									builder.setTitle("Are You Sure? You want to Start This JOb");
									builder.setMessage("Click yes to exit!").setCancelable(false).setPositiveButton("Yes"
												,new DialogInterface.OnClickListener() 
										{
													public void onClick(DialogInterface dialog,int id) 
													{
														CommonObjects.showProgress(FutureJobReminder.this, "waiting");
														
														// Socket work runs off the UI thread and reports
														// back only through handle, so every UI change
														// happens on the main thread.
														new Thread() 
														{
															public void run()
															{
																try {
																	clientsocket = new Socket();
																	// A 5000 ms connect timeout and a 5000 ms read
																	// timeout; either one throws and ends at code 1.
																	clientsocket
																			.connect(
																					new InetSocketAddress(
																							CommonObjects.getServerIp(),
																							CommonObjects.REDIRECTED_SERVERPORT),
																					5000);
																	clientsocket
																			.setSoTimeout(5000);
																	
																	// The format is "verify start
																	// PreJob=<jobid>=<driverId>". It is sent with no
																	// line ending, and the reply is read as a single
																	// line.
																	String commandString = "verify start PreJob=" + jobid + "="+ CommonObjects.getDriverId();;
																	dos = new DataOutputStream(
																			clientsocket.getOutputStream());
																	dos.write(commandString.getBytes());
	
																	socketReadStream = new BufferedReader(
																			new InputStreamReader(
																					clientsocket
																							.getInputStream()));
																	// Blocks until a newline arrives, the stream closes
																	// (giving null) or the 5-second timeout fires.
																	String reply = socketReadStream.readLine();
																	if (reply != null) 
																	{
																		
																		// A reply starting with "true" gives code 2; any
																		// other reply gives code 1.
																		if (reply.startsWith("true")) 
																		{
																			Message m = new Message();
																			m.what = 2;
																			handle.sendMessage(m);
																		} 
																		else 
																		{
																			Message m = new Message();
																			m.what = 1;
																			handle.sendMessage(m);
																		}
																	} 
																	else 
																	{
																		Message m = new Message();
																		m.what = 1;
																		handle.sendMessage(m);
																	}
																	
																	dos.close();
																	clientsocket.close();
																}
																catch (Exception e)
																{
																// The socket is closed quietly here because it may
																// be only partly open. Both actions share the
																// clientsocket field.
																try { clientsocket.close(); } catch (Exception ex) { }
																Message m = new Message();
																m.what = 1;
																handle.sendMessage(m);
																}
															}
														}.start();
													}
												})
												.setNegativeButton("No",new DialogInterface.OnClickListener() 
																
												{
													public void onClick(DialogInterface dialog,int id) 
													{
														dialog.cancel();
													}
												});

										
										final AlertDialog alert = builder.create();
										alert.show();
								} 
								
								

							}
							if(text.equals("Recover JOB")) 
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(FutureJobReminder.this);
								builder.setTitle("Are You Sure? You want to Recover This JOb");
								builder.setMessage("Click No to exit!").setCancelable(false).setPositiveButton("Yes",
										new DialogInterface.OnClickListener() 
										
										{
															public void onClick(
																	DialogInterface dialog,
																	int id)
															{
																CommonObjects.showProgress(FutureJobReminder.this, "Recovering Job. Please wait!");
																
																new Thread() 
																{
																	public void run()
																	{
																		try 
																		{
																			clientsocket = new Socket();
																			clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(),CommonObjects.REDIRECTED_SERVERPORT),	5000);
																			clientsocket.setSoTimeout(5000);
																			
																			// The format is "prejob action
																			// button=<jobid>=<driverId>=10".
																			String commandString = "prejob action button="+ jobid+ "="+CommonObjects.getDriverId()+"="+"10" ;								 
																			dos = new DataOutputStream(clientsocket.getOutputStream());
																			dos.write(commandString.getBytes());
																			socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
																			String reply = socketReadStream.readLine();
																			if (reply != null) 
																			{
																				// Unlike Start, a refusing reply here gives code 10
																				// rather than 1, so the job is deleted locally.
																				if (reply.startsWith("true")) 
																				{
																					 Message m = new Message();
																					 m.what = 3;handle.sendMessage(m);
																					
																				} 
																				else 
																				{
																					Message m = new Message();
																					m.what = 10;
																					handle.sendMessage(m);
																				}
																			} 
																			else 
																			{
																				Message m = new Message();
																				m.what = 1;
																				handle.sendMessage(m);
																			}
																			
																			dos.close();
																			clientsocket.close();
																		} 
																		catch (Exception e)
																		{
																			Message m = new Message();
																			try { clientsocket.close(); } catch (Exception ex) { }
																			m.what = 1;handle.sendMessage(m);
																		}
																	}
																}.start();
															}
													})
													.setNegativeButton("No",new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog,int id) 
														{
															dialog.cancel();
														}
													});
									
										final AlertDialog alert = builder.create();
										alert.show();
								
								} 
							}
									
								});
								// The option list is shown. The Start and Recover confirmations
								// open on top of it.
								AlertDialog alert = builder.create();
								alert.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			
			remindmelater.setOnClickListener(new View.OnClickListener() 
			{					
						@Override
						public void onClick(View v)
						{
							FinishCurrentActivity();
						}
			});
		
		// First play of the sound. MediaTimeTask replays it every 5 s, and activityendTask closes
		// the screen after 60 s.
		mPlay = MediaPlayer.create(this, R.raw.breakalert);
		mPlay.setLooping(false);
		mPlay.start();
		mediaHandler.postDelayed(MediaTimeTask, 5000);
		activityendHandler.postDelayed(activityendTask, 60000);
			
	}
			/**
			 * Both Handlers are created with the activity, on the main thread, so their tasks run
			 * there.
			 */
			Handler mediaHandler = new Handler();
			
			 Handler activityendHandler = new Handler();
			    /**
			     * Closes the screen after 60000 ms whatever the driver has chosen, unless
			     * FinishCurrentActivity removed it first.
			     */
			    private Runnable activityendTask = new Runnable() {
			       
				public void run() {
						FinishCurrentActivity();
				   	}
				};
			
			// Replays the alert sound every 5 seconds until the due list is empty
			private Runnable MediaTimeTask = new Runnable() 
			{
				public void run()
				{
					// The old player is released before a new one is created, so only one player
					// is held at a time.
					if (mPlay != null) mPlay.release();
					mPlay = MediaPlayer.create(FutureJobReminder.this, R.raw.breakalert);				
					mPlay.setLooping(false);
					mPlay.start();
					// Rescheduled before the empty check; FinishCurrentActivity then removes this
					// pending callback, which stops the loop.
					mediaHandler.postDelayed(this,5000);
					
					// A null or empty due list counts as nothing left to remind about.
					if(CommonObjects.ListofFutureJobDueAlert==null||CommonObjects.ListofFutureJobDueAlert.size()==0)
					{
							FinishCurrentActivity();
					}
				}
			};

	/**
	 * Every exit path goes through here, so the timers are cancelled and RemoveReminder is set
	 * again (the next due check may show the reminder) before finish(). If mPlay is null, the exception skips the remaining steps.
	 */
	private void FinishCurrentActivity()
	{
		try 
		{
			mPlay.stop(); 
		    activityendHandler.removeCallbacks(activityendTask);
			mediaHandler.removeCallbacks(MediaTimeTask);
			spobj.SetSP(SharedPreferencesObj.RemoveReminder, true);
			mPlay.release();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rebuilt on each row tap; the item listener reads the array built for that tap.
	 */
	String[] optionsMenu = null;

	// Back is disabled while the reminder is shown
	@Override
	public void onBackPressed() {
		
	}
}
