/*
 * Lists the driver's upcoming pre-booked jobs from the local FutureJobTabel table and lets the
 * driver accept, start, view or recover one. ReloadData reads the rows, keeps those whose pickup
 * day is after today, sorts them by pickup time and binds them to FutuerJobAdapter. Tapping a row
 * stores its id, position and pickup time in fields and opens the DueJobs option dialog. Each
 * network action runs on a new thread that opens a socket to the server, sends one request, reads
 * one reply line and posts a result code to the handle Handler. The handler runs on the UI thread,
 * updates or deletes the local row, reloads the list and reports the outcome for the job last
 * tapped.
 */
package com.tordato.cabtreasure.FutureJobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordato.cabtreasure.CommonJobMethods;
import com.tordato.cabtreasure.CommonObjects;
import com.tordato.cabtreasure.DatabaseHandler;
import com.tordato.cabtreasure.FutureMoreDetails;
import com.tordato.cabtreasure.FututreJObModel;
import com.tordato.cabtreasure.NotificationDetail;
import com.tordato.cabtreasure.R;
import com.tordato.cabtreasure.SharedPreferencesObj;
import com.tordato.cabtreasure.TimeCalculation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FutureJobs extends Activity {
	ListView FutureJobList;
	ImageView Futureback;
	FutuerJobAdapter jobadapter;
	/**
	 * Set from the tapped row by the item click listener and read later by DueJobs, its worker
	 * threads and the handler; PickupTime holds the raw stored pickup string that TimeCalculation
	 * checks.
	 */
	String jobid = "", message = "", PickupTime = "0";
	Activity activity = this;
	/**
	 * Index into FutureJobs_2 of the last tapped row; the handler's failure branch uses it to
	 * choose the error path by that row's status.
	 */
	int jobposition = 0;
	BufferedReader socketReadStream = null;
	/**
	 * Rows currently shown; ReloadData replaces it with a new list each time, so the click
	 * listener and the handler index whichever list is current when they run.
	 */
	private List<FututreJObModel> FutureJobs_2;
	/**
	 * The socket, writer and reader are fields shared by every worker thread DueJobs starts; each
	 * thread assigns new ones before use and closes the socket when it finishes.
	 */
	DataOutputStream dos = null;
	Socket clientsocket;

	// Load User Interface
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.futurejobs);
		try {
			FutureJobList = (ListView) findViewById(R.id.joblist);
			Futureback = (ImageView) findViewById(R.id.Futureback);
			// Close the screen
			Futureback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			// Initialize the array to store data
			FutureJobs_2 = new ArrayList<FututreJObModel>();
			// Fills the list once here; onResume rebuilds it again each time the screen comes to
			// the foreground.
			ReloadData();
			// 'list view click listener'
			FutureJobList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Position, pickup time and id are copied into fields because the
							// dialog callbacks and the handler run later and must know which job
							// was chosen.
							jobposition = position;
							PickupTime = FutureJobs_2.get(position)
									.getPickupdate();
							jobid = FutureJobs_2.get(position).getJob_Id();
							// Status 0 is an unaccepted job and gets the Accept menu; any other
							// status gets the Start menu.
							if (FutureJobs_2.get(position).getStatus() == 0) {
								DueJobs("0");
							} else {
								DueJobs("1");
							}
						}
					});
		} catch (Exception e) {e.printStackTrace();}
	}

	// toast message
	void toast(String message) {
		// makeText starts with the short length and setDuration then switches it to long, so every
		// toast from this method shows for the long duration, centred vertically.
		Toast toast = Toast.makeText(getApplicationContext(),
				message.toString(), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Left empty so the hardware back key does nothing; the Futureback image is the way to close
	 * this screen.
	 */
	@Override
	public void onBackPressed() {
		// Disable Device Back Button
	}

	/**
	 * Caches a row's two text views so a recycled row need not look them up again.
	 */
	class ViewHolder {
		protected TextView picluptime, bookingdetails;
	}
	/**
	 * Binds each FututreJObModel to a child_row view showing the pickup time in red and an HTML
	 * summary of the booking below it.
	 */
	public class FutuerJobAdapter extends ArrayAdapter<FututreJObModel> {
		Activity context;
		List<FututreJObModel> joblist;
		boolean isHideDest =false;
		public FutuerJobAdapter(Activity cont,
				List<FututreJObModel> data) {
			super(cont, R.layout.jobschemerow, data);
			context = cont;
			joblist = data;
			try {
				// When showDestAfterPob is "1" the destination line is left out of every row; any
				// other value, or none (default "0"), shows it. The preference is read once per
				// adapter, and ReloadData builds a new adapter each time.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cont);
	             if(prefs.getString(SharedPreferencesObj.showDestAfterPob, "0").equals("1"))
	             {isHideDest=true;}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means no row is available to recycle, so one is inflated and its
			// holder stored as the tag; a recycled view already carries its holder.
			View rowView = convertView; 
			// Reuse of views
			if (rowView == null) {
				LayoutInflater li = context.getLayoutInflater();
				rowView = li.inflate(R.layout.child_row, null);
				holder = new ViewHolder();
				holder.picluptime = (TextView) rowView
						.findViewById(R.id.pickuptime);
				holder.bookingdetails = (TextView) rowView
						.findViewById(R.id.bookingdetail);
				rowView.setTag(holder);

			}

			// The shared holder field is reassigned from the row's tag on every call, so it always
			// points at the views of the row being bound.
			holder = (ViewHolder) rowView.getTag();
			// pick up time
			holder.picluptime.setText(joblist.get(position).getPickupdate());
			holder.picluptime.setTextColor(Color.parseColor("#FF0000"));
			// Details of job
			if(isHideDest)
			{
				// Html.fromHtml renders the b and br tags as bold labels on separate lines.
				holder
				.bookingdetails
				.setText(Html
						.fromHtml("<b>Name:</b> "
								+ joblist.get(position).getCust()
								+ "<br><b>From: </b> "
								+ joblist.get(position)
										.getPikup()
								+ "<br><b>Payment Mode: </b>"
								+ joblist.get(position)
										.getPayment()));
			}
			else
			{
				holder
				.bookingdetails
				.setText(Html
						.fromHtml("<b>Name:</b> "
								+ joblist.get(position).getCust()
								+ "<br><b>From: </b> "
								+ joblist.get(position)
										.getPikup()
								+ "<br><b>To: </b>"
								+ joblist.get(position).getDest()
								+ "<br><b>Payment Mode: </b>"
								+ joblist.get(position)
										.getPayment()));	
			}

			
			//displaying job rows in particular color
			try {
				// Status 0 rows are white and status 1 rows are green; after a confirmed accept
				// the handler sets FJ_status to 1, so the reloaded row turns green.
				if (joblist.get(position).getStatus() == 0) {
					rowView.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (joblist.get(position).getStatus() == 1) {
					rowView.setBackgroundColor(Color.parseColor("#99c199"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The baby seat icon is drawn right of the pickup time only when the baby seat text
			// contains "<<<"; blank or other text clears the drawables, which also removes an icon
			// left on a recycled row.
			if (joblist.get(position).getBabySeats().trim().equals("")) {
				holder.picluptime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);

			} else {
				if (joblist.get(position).getBabySeats().contains("<<<")) {
					holder.picluptime.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.babyseatsmall, 0);

				} else {
					holder.picluptime.setCompoundDrawablesWithIntrinsicBounds(0,
							0, 0, 0);
				}
			}
			return rowView;
		}
	}

	/**
	 * Recovery is offered unless the disable_rejectjob setting reads as true through
	 * SharedPreferencesObj.
	 */
	boolean isRecoverJob() {
		SharedPreferencesObj sharedPreferencesObj = new SharedPreferencesObj(
				this);
		return !sharedPreferencesObj
				.GetSPTRUE(SharedPreferencesObj.disable_rejectjob);
	}

	// Show Option for job
	public void DueJobs(final String status) {

		// Item positions matter to the click handler: for an unaccepted job 0 is Accept and 1 is
		// View Details; otherwise 0 is Start, 1 is View Details and 2 is Recover, present only
		// when isRecoverJob allows it.
		String ArrayItem[];
		if (status.equals("0")) {
			ArrayItem = new String[] { "Accept Job", "View Details" };
		} else {
			if (isRecoverJob()) {
				ArrayItem = new String[] { "Start Job", "View Details",
						"Recover JOB" };
			} else {
				ArrayItem = new String[] { "Start Job", "View Details" };
			}
		}
		// The Cancel button has no listener, so pressing it only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setNegativeButton("Cancel", null).setTitle("Select Option:");

		try {
			builder.setItems(ArrayItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The status tested here is the one captured when the dialog was built, not
					// the row's current status.
					if (status.equals("0")) {
						if (which == 1) {
							// View details for Future job
							startActivity(new Intent(activity,
									FutureMoreDetails.class).putExtra(
									"jobid",
									jobid));
						} else if (!jobid.equals("")) {
							// Accept the job
							CommonObjects.showProgress(FutureJobs.this,
									"Please Wait");
							// The accept request runs on its own thread because socket I/O blocks;
							// the thread touches no views and reports only by posting a code to
							// handle.
							new Thread() {

								public void run() {
									try {
										dos = null;
										clientsocket = new Socket();
										// Connect waits at most 5000 ms and every read at most
										// 5000 ms after setSoTimeout; a timeout throws into the
										// catch below and is reported as code 1.
										clientsocket
												.connect(
														new InetSocketAddress(
																CommonObjects
																		.getServerIp(),
																CommonObjects.REDIRECTED_SERVERPORT), 5000);
										clientsocket.setSoTimeout(5000);
										// For job 512 and driver 7 this sends "prejob action
										// button=512=7=17"; the trailing 17 is the code this
										// screen sends for accept, while recover sends 10.
										String request = "prejob action button=" + jobid
												+ "="
												+ CommonObjects.getDriverId()
												+ "=17";

										dos = new DataOutputStream(
												clientsocket.getOutputStream());
										dos.write(request.getBytes());
										socketReadStream = new BufferedReader(
												new InputStreamReader(
														clientsocket
																.getInputStream()));
										// Only the first reply line is read; this local status
										// hides the dialog's status parameter inside the thread.
										String status = socketReadStream
												.readLine();
										// A null reply is reported to the handler as code 1, the
										// same as a failed connection.
										if (status != null) {
											// An exact "true" confirms the accept and posts 100;
											// any other text posts 10, which removes the job
											// locally as unavailable.
											if (status.equals("true")) {
												Message message = new Message();
												message.what = 100;
												handle.sendMessage(message);
											} else {
												Message message = new Message();
												message.what = 10;
												handle.sendMessage(message);
											}
										} else {
											Message message = new Message();
											message.what = 1;
											handle.sendMessage(message);
										}
										dos.close();
										clientsocket.close();
									} catch (Exception e) {
										// On any failure the writer is closed if it was opened,
										// the socket is closed and code 1 is posted, so the
										// progress dialog is still hidden.
										try {
											e.printStackTrace();
											if (dos != null) {
												dos.close();
											}
											clientsocket.close();
										} catch (IOException ex) {
											ex.printStackTrace();
										}
										Message message = new Message();
										message.what = 1;
										handle.sendMessage(message);
									}
								}
							}.start();
						}
					} else {
						if (which == 1) {
							// View details for Future job
							startActivity(new Intent(activity,
									FutureMoreDetails.class).putExtra(
									"jobid",
									jobid));
						} else if (which == 0) {
							// Start proceeds only for a job TimeCalculation treats as today's,
							// with fewer than 4 hours to pickup and CheckInCompleteJob passing; 3
							// hours left passes, 4 does not, and a today's job failing either test
							// closes the menu without any message.
							if (TimeCalculation.IsToDaysJob(PickupTime)) {
								// start job if job is within 4 hour time limit
								if ((TimeCalculation
										.HowManyHoursLeft(PickupTime) < 4)
										&& (FutureJobMethods
												.CheckInCompleteJob(FutureJobs.this))) {
									// A confirmation dialog stands between the menu choice and the
									// start request; No cancels it and sends nothing.
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											activity);

									alertDialogBuilder
											.setTitle("Are You Sure? You want to Start This JOb");

									alertDialogBuilder
											.setMessage("Click No to exit!")
											.setCancelable(false).setPositiveButton("Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int id) {

																CommonObjects.showProgress(FutureJobs.this,"Please Wait");
																		new Thread() {
																					public void run() {
																						try {
																					 		clientsocket = new Socket();
																							clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(),CommonObjects.REDIRECTED_SERVERPORT),5000);
																							clientsocket.setSoTimeout(5000);
																							// The start request carries no action code; success
																							// needs a reply that begins with "true", so extra
																							// text after it still counts, and posts 2.
																							String request = "verify start PreJob="+ jobid+ "="+CommonObjects.getDriverId();
																							dos = new DataOutputStream(clientsocket.getOutputStream());
																							dos.write(request.getBytes());
																							socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
																							String status = socketReadStream.readLine();
																													if (status != null) {
																														if (status.startsWith("true")) {
																															Message message = new Message();
																															message.what = 2;
																															handle.sendMessage(message);
																														} else {
																															Message message = new Message();
																															message.what = 10;
																															handle.sendMessage(message);
																														}
																													} else {
																														Message message = new Message();
																														message.what = 1;
																														handle.sendMessage(message);
																													}

																													dos.close();
																													clientsocket.close();

																												} catch (Exception e) {
																													try {
																														// On failure only the socket is closed here before
																														// code 1 is posted.
																														clientsocket.close();
																													} catch (IOException ex) {
																														ex.printStackTrace();
																													}
																													Message message = new Message();
																													message.what = 1;
																													handle.sendMessage(message);
																												}
																											}
																										}.start();
																									 }
																							   })
										.setNegativeButton("No",new DialogInterface.OnClickListener() {
																								public void onClick(DialogInterface dialog,
																										int id) {
																									dialog.cancel();
																								}
																							});
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder
											.create();
									alertDialog.show();

								}
							} else {
								// A job not for today only gets a toast: one for tomorrow is told
								// to wait until morning, any other shows the text before the first
								// space of the pickup string.
								if (TimeCalculation
										.IsTomorrowJob(PickupTime)) {
									toast("You Can Not Start This Job \nUntil Tomorrow Morning\t");

								} else {
									try {
										toast("You Can Not Start This Job \nUntil "
												+ PickupTime
														.split(" ")[0]
												+ "\t");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else if (which == 2) {
							// Recovery is checked again when chosen; if the setting now reads as
							// disabled, the choice does nothing.
							if (isRecoverJob()) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										activity);

								alertDialogBuilder
										.setTitle("Are You Sure? You want to Recover This JOb");

								alertDialogBuilder
										.setMessage("Click No to exit!")
										.setCancelable(false)
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

														// The progress dialog shown here is hidden by the
														// handler for every code the thread can post.
														CommonObjects.showProgress(
																FutureJobs.this,
																"Recovering Job. Please wait!");
														new Thread() {
															public void run() {
																try {
																	clientsocket = new Socket();
																	clientsocket
																			.connect(
																					new InetSocketAddress(
																							CommonObjects
																									.getServerIp(),
																							CommonObjects.REDIRECTED_SERVERPORT),
																					5000);
																	clientsocket
																			.setSoTimeout(5000);

																	// Recovery sends the same prejob action request as
																	// accept, but with code 10.
																	String request = "prejob action button="
																			+ jobid
																			+ "="
																			+ CommonObjects
																					.getDriverId()
																			+ "=10";
																	dos = new DataOutputStream(
																			clientsocket
																					.getOutputStream());
																	dos.write(request
																			.getBytes());
																	socketReadStream = new BufferedReader(
																			new InputStreamReader(
																					clientsocket
																							.getInputStream()));
																	String status = socketReadStream
																			.readLine();
																	if (status != null) {
																		// A reply beginning with "true" posts 3, any other
																		// text posts 10, and a missing reply posts 1.
																		if (status
																				.startsWith("true")) {
																			Message message = new Message();
																			message.what = 3;
																			handle.sendMessage(message);
																		} else {
																			Message message = new Message();
																			message.what = 10;
																			handle.sendMessage(message);
																		}
																	} else {
																		Message message = new Message();
																		message.what = 1;
																		handle.sendMessage(message);
																	}
																	dos.close();
																	clientsocket
																			.close();

																} catch (Exception e) {
																	try {
																		clientsocket.close();
																	} catch (IOException ex) {
																		ex.printStackTrace();
																	}
																	Message message = new Message();
																	message.what = 1;
																	handle.sendMessage(message);
																}
															}
														}.start();
													}
												})
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
								// create alert dialog
								AlertDialog alertDialog = alertDialogBuilder
										.create();
								// show it
								alertDialog.show();

							}
						}
					}
				}
			});

			// The option dialog is built and shown from the click listener on the UI thread; any
			// failure while building it is only printed.
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the UI thread while the activity is constructed, so it uses the main looper and
	 * every code the worker threads post is handled where views and toasts may be used. Codes: 1
	 * failure or no reply, 2 start confirmed, 3 recovered, 10 job unavailable, 100 accept
	 * confirmed.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Connection failed or no reply
			if (msg.what == 1) {
				try {
					CommonObjects.hideProgress();
					// Picks the error path from the status of the row at jobposition: an
					// unaccepted job reports through FutureJobMethods.JobAcceptedError, others get
					// a retry toast; any exception here is ignored.
					if (FutureJobs_2.get(jobposition).getStatus() == 0) {
						FutureJobMethods.JobAcceptedError(FutureJobs.this);
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								"Please try Again", Toast.LENGTH_LONG);
						toast.show();
					}
				} catch (Exception ee) {
				}
			}
			// Start Job
			if (msg.what == 2) {
				try {
					CommonObjects.hideProgress();

					if (!jobid.equals("")) {
						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						DatabaseHandler db = new DatabaseHandler(
								getApplicationContext());
						// Continues only when DatabaseHandler.getFuturejobbyid answers "yes" for
						// this id; the stored mileage, fare and waiting charge are then reset to 0
						// before the job screen opens.
						if (db.getFuturejobbyid(jobid).equals("yes")) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putFloat("milage", (float) 0.0);
							editor.putFloat("fares", (float) 0.0);
							editor.putFloat("waitingtimecharge", (float) 0.0);
							editor.commit();
							// finish only schedules the close, so the lines after it still run:
							// NotificationDetail is started, the local row deleted and the list
							// reloaded.
							finish();
							startActivity(new Intent(activity, NotificationDetail.class));
							db.Delete_futurejJobs(jobid);
							ReloadData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Recover Job
			if (msg.what == 3) {
				try {
					CommonObjects.hideProgress();

					Toast.makeText(getApplication(),
							"Job has been recovered", Toast.LENGTH_SHORT)
							.show();

					if (!jobid.equals("")) {
						DatabaseHandler db = new DatabaseHandler(
								getApplicationContext());
						// The recovered job is deleted from the local table so the reload no
						// longer shows it.
						db.Delete_futurejJobs(jobid);
						ReloadData();
					}

				} catch (Exception e) {
				}
			}
			// remove job before accept
			if (msg.what == 10) {
				try {
					CommonObjects.hideProgress();
					// Clears the job alert, then drops the job locally and tells FutureJobMethods
					// the accept failed; the list is reloaded again below even when jobid is
					// empty.
					CommonJobMethods.ResetJobAlert(FutureJobs.this);
					try {

						if (!jobid.equals("")) {
							Toast.makeText(FutureJobs.this,
									"This Job is not available",
									Toast.LENGTH_LONG).show();
							// remove from future job list
							DatabaseHandler db = new DatabaseHandler(
									getApplicationContext());
							db.Delete_futurejJobs(jobid);
							ReloadData();
							FutureJobMethods.JobAccepted(false,
									FutureJobs.this);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					ReloadData();
				} catch (Exception e) {
				}
			}
			//confirm Job
			if (msg.what == 100) {
				CommonObjects.hideProgress();
				CommonJobMethods.ResetJobAlert(FutureJobs.this);
				try {
					// Sets FJ_status to "1" on the row whose FJjob_id matches, so after the reload
					// the row is green and offers the Start menu, then reports the success to
					// FutureJobMethods.
					DatabaseHandler jb = new DatabaseHandler(FutureJobs.this);
					SQLiteDatabase edit = jb.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("FJ_status", "1");
					edit.update("FutureJobTabel", cv,
							" FJjob_id = ?", new String[] { jobid });
					edit.close();
					ReloadData();
					FutureJobMethods.JobAccepted(true, FutureJobs.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};

	@Override
	protected void onRestart() {
		// The list is rebuilt when the activity restarts and again in the onResume that follows.
		ReloadData();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows rows changed or deleted in the database while another
		// screen was in front.
		ReloadData();
	}

	/**
	 * Rebuilds everything from the database on each call, replacing the list and the adapter
	 * instead of updating them in place.
	 */
	public void ReloadData() {

		try {

			FutureJobs_2 = null;
			jobadapter = null;
			FutureJobs_2 = new ArrayList<FututreJObModel>();
			SQLiteDatabase dbc = null;
			Cursor fcursor = null;
			try {

				final DatabaseHandler db = new DatabaseHandler(FutureJobs.this);
				dbc = db.getWritableDatabase();
				// SELECT * ties the fixed indices below to the table's column order, so adding or
				// reordering columns shifts what each index reads.
				fcursor = dbc.rawQuery("SELECT  * FROM FutureJobTabel ",
						null);
				// column positions in FutureJobTabel
				int piclkpstnameIndex = 1;
				int dropofflocationIndex = 2;
				int pickdateIndex = 3;
				int custnameIndex = 4;
				int moblNoIndex = 5;
				int PublickpricIndex = 6;
				int paymentypIndex = 7;
				int journeytypIndex = 8;
				int passengerIndex = 9;
				int luggageIndex = 10;
				int paymentindex = 11;
				int specialtypeIndex = 12;
				int statusIndex = 13;
				int JobIdindex = 14;
				int vehiIndex = 15;
				int viaIndex = 17;

				// Indices 16, 18 and 19 are not read.
				int duejobIndex = 20;
				int alarmtimeIndex = 21;
				int newpickIndex = 22;
				int babyIndex = 23;
				// An empty table skips the loop, leaving an empty list that is still sorted and
				// bound.
				if (fcursor.moveToFirst()) {
					do {
						String Ptime;

						// The current time is formatted and parsed back with the same pattern, so
						// it matches the stored pickup times at minute precision; kk is the 1 to
						// 24 hour field.
						SimpleDateFormat format = new SimpleDateFormat(
								"dd/MM/yyyy kk:mm");
						String currentDateandTime = format.format(Calendar
								.getInstance().getTime());

						Ptime = fcursor.getString(pickdateIndex);
						try {
							Date currentDate, juorneytiming;
							// A pickup string that does not parse throws ParseException, and only
							// that row is skipped.
							juorneytiming = (format.parse(Ptime));

							currentDate = (format.parse(currentDateandTime));
							long diff = juorneytiming.getTime()
									- currentDate.getTime();
							long minutes = diff / (60 * 1000) % 60;
							long hours = diff / (60 * 60 * 1000) % 24;
							@SuppressWarnings("unused")
							long days = diff / (24 * 60 * 60 * 1000);

							SimpleDateFormat format1 = new SimpleDateFormat(
									"dd/MM/yyyy");
							Date pickupdate;

							// Only the date counts here: parse reads the leading dd/MM/yyyy and
							// ignores any text after it, so the time of day never affects the
							// comparison.
							pickupdate = format1.parse(fcursor
									.getString(pickdateIndex).split("  ")[0]);
							Date currentDate1 = format1
									.parse(currentDateandTime.split(" ")[0]);

							System.out.println(format1.format(pickupdate));
							System.out
									.println(format1.format(currentDate1));
							// Only days strictly after today are kept; a pickup later today
							// compares as 0 and is left out, as is any past date.
							if (pickupdate.compareTo(currentDate1) > 0) {
								System.out.println("Date1 is after Date2");
								FututreJObModel item = new FututreJObModel();
								item.setPikup(fcursor
										.getString(piclkpstnameIndex));
								item.setDest(fcursor
										.getString(dropofflocationIndex));
								item.setPickupdate(fcursor
										.getString(pickdateIndex));
								item.setCust((fcursor.getString(custnameIndex)));
								item.setMob((fcursor.getString(moblNoIndex)));
								item.setAccount((fcursor
										.getString(PublickpricIndex)));
								item.setPayment((fcursor
										.getString(paymentypIndex)));
								item.setJourney((fcursor.getString(journeytypIndex)));
								item.setPassengers((fcursor
										.getString(passengerIndex)));
								item.setLug((fcursor.getString(luggageIndex)));
								item.setFare((fcursor.getString(paymentindex)));
								item.setSpecial((fcursor
										.getString(specialtypeIndex)));
								item.setStatus((fcursor.getInt(statusIndex)));
								item.setJob_Id((fcursor.getString(JobIdindex)));
								item.setVehicle((fcursor.getString(vehiIndex)));
								item.setVia((fcursor.getString(viaIndex)));
								item.setduejob(fcursor.getString(duejobIndex));
								item.setalarmtime((fcursor
										.getString(alarmtimeIndex)));
								item.setnewpicktime((fcursor
										.getString(newpickIndex)));
								item.setBabySeats((fcursor.getString(babyIndex)));
								// The parsed pickup date and time is kept on the item for the sort
								// below.
								item.setPTime(juorneytiming);

								FutureJobs_2.add(item);
							}

						} catch (ParseException e1) {
							e1.printStackTrace();

						}

					} while (fcursor.moveToNext());
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor and database are closed even when reading fails, and any rows added
				// before the failure are still shown.
				if (fcursor != null) {
					fcursor.close();
				}
				if (dbc != null) {
					dbc.close();
				}
			}
			// Sorts ascending by pickup date and time, so the earliest job appears first.
			Collections.sort(FutureJobs_2, new Comparator<FututreJObModel>() {
				@Override
				public int compare(FututreJObModel future, FututreJObModel future2) {
					return future.getPTime().compareTo(future2.getPTime());
				}
			});
			// Setting a new adapter redraws the list and rereads the showDestAfterPob preference.
			jobadapter = new FutuerJobAdapter(FutureJobs.this, FutureJobs_2);
			FutureJobList.setAdapter(jobadapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
