/*
 * Lists the pending future jobs stored in the local FutureJobTabel whose pickup is less than a day
 * ahead or already past, sorted by pickup time. Tapping a row opens an options dialog, and the
 * options offered depend on the job's status and on two preference flags. Each server action opens
 * a new TCP socket on a worker thread, sends one command string and reads a one-line reply. The
 * worker then posts a numeric code to handle, which updates the database and calls ReloadData on
 * the UI thread. The fields jobid, jobposition and PickupTime are set on each tap and read later
 * by those threads and by the handler.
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
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TodayJobs extends Activity {
	/**
	 * Recreated by each ReloadData call over the same list object that jobarr points to, so
	 * adapter positions and jobarr indexes match.
	 */
	FutuerJobAdapter jobadapter;
	/* Today's jobs list */
	ListView FutureJobList;
	/* back button */
	ImageView Futureback;
	/* Socket connection initializations */
	Socket clientsocket;
	/* options shown for the selected job */
	String[] optionsMenu = null;
	/**
	 * Job id of the most recently tapped row. Worker threads read it when they build their
	 * command, and the handler reads it when their reply arrives, so both use whatever value is
	 * current at that moment.
	 */
	String jobid = "";
	String message = "";
	/**
	 * Pickup date string of the tapped row, passed to TimeCalculation when Start Job is chosen.
	 */
	String PickupTime = "0";
	/* Socket connection Initialization */
	BufferedReader socketReadStream = null;
	/**
	 * Shared by every worker thread; each request assigns a fresh stream here before writing.
	 */
	DataOutputStream dos = null;
	/* Jobs position for performing operation */
	int jobposition = 0;
	/**
	 * Created in onCreate; DueJobs, isRecoverJob and the adapter read preference flags through it,
	 * so none of them may run before onCreate.
	 */
	SharedPreferencesObj spobj = null;
	/**
	 * Reminder minutes, written both by the alarm dialogs and by each getView call; the value left
	 * here is whichever of them wrote last.
	 */
	long diffMinutes = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.todaysjob);
		try {
			FutureJobList = (ListView) findViewById(R.id.joblist);
			spobj = new SharedPreferencesObj(TodayJobs.this);
			Futureback = (ImageView) findViewById(R.id.Futureback);
			Futureback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			jobarr = new ArrayList<FututreJObModel>();
			// Fills jobarr from the database and attaches a new adapter, so the list shows data
			// before the first tap.
			ReloadData();
			FutureJobList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Because the adapter is built over jobarr, the tapped position indexes the
					// same job here.
					jobposition = position;
					PickupTime = jobarr.get(jobposition).getPickupdate();
					jobid = jobarr.get(jobposition).getJob_Id();
					// Status 0 means not yet accepted. Any other status goes to DueJobs with "1",
					// so the "0" branch of DueJobs is never reached from this listener.
					if (jobarr.get(jobposition).getStatus() == 0)
						OptionsForUnAcceptedJobs();
					else
						DueJobs("1");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Methods for handling Jobs According to Status
	 */
	
	/*
	 * Options for Unassigned Jobs
	 */
	public void OptionsForUnAcceptedJobs() {
		// The click listener below matches options by their label text, so these strings must
		// equal the ones it compares against.
		optionsMenu = new String[2];
		optionsMenu[0] = "Accept Job";
		optionsMenu[1] = "View Details";
		// activity is used as the dialog context because inside the anonymous listeners this
		// refers to the listener, not the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setNegativeButton("Cancel", null).setTitle("Select Option:");
		try {
			builder.setItems(optionsMenu,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int selectedIndex) {
							if (optionsMenu[selectedIndex]
									.equals("Accept Job")) {
								// With an empty job id nothing is sent and no progress dialog is
								// shown.
								if (!jobid.equals("")) {
									CommonObjects.showProgress(activity,
											"Getting Status");
									// Network I/O runs off the UI thread; results come back only
									// through handle messages.
									Thread t = new Thread() {
										public void run() {
											try { // for status sent data
												dos = null;
												clientsocket = new Socket();
												// Connect waits at most 5000 ms, and setSoTimeout
												// bounds the later readLine to 5000 ms, so a silent
												// server ends up in the catch block and posts code
												// 1.
												clientsocket
														.connect(
																new InetSocketAddress(
																		CommonObjects
																				.getServerIp(),
																		CommonObjects.REDIRECTED_SERVERPORT),
																5000);
												clientsocket.setSoTimeout(5000);
												// For job 42 and driver 7 this builds "prejob action
												// button=42=7=17". No line terminator is appended;
												// the reply is read as a single line.
												String stringToSend = "prejob action button="
														+ jobid
														+ "="
														+ CommonObjects
																.getDriverId()
														+ "=17";
												dos = new DataOutputStream(
														clientsocket
																.getOutputStream());
												dos.write(stringToSend
														.getBytes());

												socketReadStream = new BufferedReader(
														new InputStreamReader(
																clientsocket
																		.getInputStream()));
												// An exact "true" reply posts 100 (accepted), any
												// other text posts 10 (not available), and a stream
												// closed without a line posts 1 (try again).
												String reply = socketReadStream
														.readLine();
												if (reply != null) {
													if (reply.equals("true")) {
														Message msg = new Message();
														msg.what = 100;
														handle.sendMessage(msg);
													} else {
														Message msg = new Message();
														msg.what = 10;
														handle.sendMessage(msg);
													}
												} else {
													Message msg = new Message();
													msg.what = 1;
													handle.sendMessage(msg);
												}
												dos.close();
												clientsocket.close();
											} catch (Exception e) {
												try {
													e.printStackTrace();
													if (dos != null) {
														dos.close();
													}
													clientsocket.close();
												} catch (IOException e1) {
													e1.printStackTrace();
												}
												Message msg = new Message();
												msg.what = 1;
												handle.sendMessage(msg);
											}
										}
									};
									t.start();
								}
							} else if (optionsMenu[selectedIndex]
									.equals("View Details")) { // for details of
																// jobs
								startActivity(new Intent(activity,
										FutureMoreDetails.class).putExtra(
										"jobid", jobid));
							}

							else if (optionsMenu[selectedIndex]
									.equals("Recover JOB")) {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(
										(activity));
								// Confirmation step: nothing is sent unless Yes is pressed. No
								// dismisses the dialog without any request.
								alertbox.setTitle("Are You Sure? You want to Recover This JOb");
								alertbox.setMessage("Click No to exit!")
										.setCancelable(false)
										.setPositiveButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														CommonObjects
																.showProgress(
																		activity,
																		"Recovering Job. Please wait!");
														Thread t = new Thread() {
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
																	// Same command shape as accept, but ending in action
																	// code 10. For job 42 and driver 7 it is "prejob
																	// action button=42=7=10".
																	String stringToSend = "prejob action button="
																			+ jobid
																			+ "="
																			+ CommonObjects
																					.getDriverId()
																			+ "=10";
																	dos = new DataOutputStream(
																			clientsocket
																					.getOutputStream());
																	dos.write(stringToSend
																			.getBytes());
																	socketReadStream = new BufferedReader(
																			new InputStreamReader(
																					clientsocket
																							.getInputStream()));
																	String reply = socketReadStream
																			.readLine();

																	if (reply != null) {
																		// startsWith is used here, so any reply beginning
																		// with "true" counts as recovered and posts 3.
																		if (reply
																				.startsWith("true")) {
																			Message msg = new Message();
																			msg.what = 3;
																			handle.sendMessage(msg);
																		} else {
																			Message msg = new Message();
																			msg.what = 10;
																			handle.sendMessage(msg);
																		}

																	} else {
																		Message msg = new Message();
																		msg.what = 1;
																		handle.sendMessage(msg);
																	}
																	dos.close();
																	clientsocket
																			.close();
																} catch (Exception e) {
																	// On failure this branch posts code 1 without
																	// closing the socket.
																	Message msg = new Message();
																	msg.what = 1;
																	handle.sendMessage(msg);
																}
															}

														};
														t.start();
													}
												})
										.setNegativeButton(
												"No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														dialog.cancel();
													}
												});
								AlertDialog alertDilog = alertbox.create();
								alertDilog.show();
							} else if (optionsMenu[selectedIndex]
									.equals("Reject Job")) {
								AlertDialog.Builder alertbox = new AlertDialog.Builder(
										(activity));
								// Rejection needs server authorization: the request is sent first,
								// and the outcome arrives later through timerforauth polling.
								alertbox.setTitle("Are You Sure? You want to reject job");
								alertbox.setMessage("Click yes to Reject!")
										.setCancelable(false)
										.setPositiveButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														CommonObjects
																.showProgress(
																		activity,
																		"Waiting for authorizaton");
														Thread t = new Thread() {
															public void run() {
																try {
																	dos = null;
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
																	// For job 42 and driver 7 this sends "request
																	// auth=42=7=11=1".
																	String stringToSend = "request auth="
																			+ jobid
																			+ "="
																			+ CommonObjects
																					.getDriverId()
																			+ "=11=1";
																	dos = new DataOutputStream(
																			clientsocket
																					.getOutputStream());
																	dos.write(stringToSend
																			.getBytes());
																	socketReadStream = new BufferedReader(
																			new InputStreamReader(
																					clientsocket
																							.getInputStream()));
																	String reply = socketReadStream
																			.readLine();
																	// Only an exact "true" starts the polling timer. A
																	// connect or read failure posts 22 instead, which
																	// the handler reports as denied.
																	if (reply != null) {
																		if (reply
																				.equals("true")) {
																			// Authorization
																			// request
																			// RECIEVED
																			timerforauth();
																		}
																	}
																	dos.close();
																	clientsocket
																			.close();
																} catch (Exception e) {

																	Message msg = new Message();
																	msg.what = 22;
																	handle.sendMessage(msg);
																}
															}

														};
														t.start();
													}
												})
										.setNegativeButton(
												"No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														dialog.cancel();
													}
												});
								AlertDialog alertDilog = alertbox.create();
								alertDilog.show();
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Polls CommonObjects.isauth once a second on the UI thread. A value of 1 posts 12 (accepted)
	 * and 2 posts 22 (denied). Because timertime counts up from 0 and the first tick runs with no
	 * delay, ticks 1 to 60 poll, and tick 61, about 60 s in, posts 23 (timeout). The handler
	 * resets timertime and isauth to 0 on each of those codes, so the next request starts a fresh
	 * count.
	 */
	private void timerforauth() {
		t1 = new Timer();
		TimerTask mt = new TimerTask() {
			@Override
			public void run() {
				// Called from a Timer thread; runOnUiThread moves each check onto the UI thread,
				// where timertime and the handler are also used.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							timertime++;
							if (timertime <= 60) {
								if (CommonObjects.isauth == 1) {
									// cancel stops further ticks, so exactly one result code is
									// posted per request.
									t1.purge();
									t1.cancel();
									Message msg = new Message();
									msg.what = 12;
									handle.sendMessage(msg);
								} else if (CommonObjects.isauth == 2) {
									t1.purge();
									t1.cancel();
									Message msg = new Message();
									msg.what = 22;
									handle.sendMessage(msg);
								}
							} else {
								t1.purge();
								t1.cancel();
								Message msg = new Message();
								msg.what = 23;
								handle.sendMessage(msg);
							}
						} catch (Exception e) {

						}
					}
				});
			}

		};
		// Called from the reject worker thread; a delay of 0 makes the first check immediate.
		t1.schedule(mt, 0, 1000); // TimerTask, Delay in ms, Interval in ms
	}

	/*
	 * Options for accepted Jobs
	 */
	public void DueJobs(final String status) {
		// Status "0" gives the accept menu. Otherwise the four branches cover every combination of
		// isRecoverJob and the alarm flag, so optionsMenu is always assigned. Start Job is always
		// at index 0 and View Details at index 1. Recover JOB is added when isRecoverJob is true,
		// and Set Alarm is added when GetSPFALSE on DisableSetFutureJobAlaram returns false.
		if (status.equals("0")) {
			optionsMenu = new String[2];
			optionsMenu[0] = "Accept Job";
			optionsMenu[1] = "View Details";
		} else {
			if (isRecoverJob()
					&& spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) {
				optionsMenu = new String[3];
				optionsMenu[0] = "Start Job";
				optionsMenu[1] = "View Details";
				optionsMenu[2] = "Recover JOB";
			} else if (!isRecoverJob()
					&& spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) {
				optionsMenu = new String[2];
				optionsMenu[1] = "View Details";
				optionsMenu[0] = "Start Job";
			} else if (isRecoverJob()
					&& !spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) {
				optionsMenu = new String[4];
				optionsMenu[0] = "Start Job";
				optionsMenu[1] = "View Details";
				optionsMenu[2] = "Recover JOB";
				optionsMenu[3] = "Set Alarm";
			} else if (!isRecoverJob()
					&& !spobj.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) {
				optionsMenu = new String[3];
				optionsMenu[1] = "View Details";
				optionsMenu[0] = "Start Job";
				optionsMenu[2] = "Set Alarm";
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setNegativeButton("Cancel", null).setTitle("Select Option:");
		try {
			builder.setItems(optionsMenu,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int selectedIndex) {
							// status is captured as a final, so the same branch choice made when
							// the menu was built applies when an option is clicked.
							if (status.equals("0")) {
								if (optionsMenu[selectedIndex]
										.equals("Accept Job")) {
									if (!jobid.equals("")) {
										CommonObjects.showProgress(activity,
												"Getting Status");
										Thread t = new Thread() {
											public void run() {
												try { // for status sent data
													dos = null;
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
													String stringToSend = "prejob action button="
															+ jobid
															+ "="
															+ CommonObjects
																	.getDriverId()
															+ "=17";
													dos = new DataOutputStream(
															clientsocket
																	.getOutputStream());
													dos.write(stringToSend
															.getBytes());

													socketReadStream = new BufferedReader(
															new InputStreamReader(
																	clientsocket
																			.getInputStream()));
													String reply = socketReadStream
															.readLine();
													if (reply != null) {
														if (reply
																.equals("true")) {
															Message msg = new Message();
															msg.what = 100;
															handle.sendMessage(msg);
														} else {
															Message msg = new Message();
															msg.what = 10;
															handle.sendMessage(msg);
														}
													} else {
														Message msg = new Message();
														msg.what = 1;
														handle.sendMessage(msg);
													}
													dos.close();
													clientsocket.close();
												} catch (Exception e) {
													try {
														e.printStackTrace();
														if (dos != null) {
															dos.close();
														}
														clientsocket.close();
													} catch (IOException e1) {
														e1.printStackTrace();
													}
													Message msg = new Message();
													msg.what = 1;
													handle.sendMessage(msg);
												}
											}
										};
										t.start();
									}
								} else if (optionsMenu[selectedIndex]
										.equals("View Details")) {
									startActivity(new Intent(activity,
											FutureMoreDetails.class).putExtra(
											"jobid", jobid));
								}
							} else {

								// Set Alarm uses the row at jobposition rather than jobid, and it
								// opens the activity's own alarm dialog, which reloads the list
								// after saving.
								if (optionsMenu[selectedIndex]
										.equals("Set Alarm")) {
									setalaram(
											jobarr.get(jobposition).getJob_Id(),
											jobarr.get(jobposition)
													.getalarmtime(),
											jobarr.get(jobposition)
													.getPickupdate(),
											jobarr.get(jobposition)
													.getnewpicktime());
								}
								// This chain is separate from the Set Alarm test above; the labels
								// differ, so at most one of them matches a click.
								if (optionsMenu[selectedIndex]
										.equals("View Details")) {
									startActivity(new Intent(activity,
											FutureMoreDetails.class).putExtra(
											"jobid", jobid));
								} else if (optionsMenu[selectedIndex]
										.equals("Start Job")) {
									// Start Job proceeds only for a job that is today, less than
									// 24 hours away, and passes CheckInCompleteJob. A job judged
									// to be tomorrow shows a toast, and any other case does
									// nothing.
									if (TimeCalculation
											.IsToDaysJob(PickupTime)) {
										int HowManyHoursLeft = TimeCalculation
												.HowManyHoursLeft(PickupTime);
										if (HowManyHoursLeft < 24) {
											if (FutureJobMethods
													.CheckInCompleteJob(activity)) {
												AlertDialog.Builder alertbox = new AlertDialog.Builder(
														(activity));
												alertbox.setTitle("Are You Sure? You want to Start This JOb");
												alertbox.setMessage(
														"Click No to exit!")
														.setCancelable(false)
														.setPositiveButton(
																"Yes",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																		CommonObjects
																				.showProgress(
																						activity,
																						"Please Wait");
																		Thread t = new Thread() {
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
																					// Start verification carries no action code. For job
																					// 42 and driver 7 it is "verify start PreJob=42=7".
																					String stringToSend = "verify start PreJob="
																							+ jobid
																							+ "="
																							+ CommonObjects
																									.getDriverId();
																					dos = new DataOutputStream(
																							clientsocket
																									.getOutputStream());
																					dos.write(stringToSend
																							.getBytes());

																					socketReadStream = new BufferedReader(
																							new InputStreamReader(
																									clientsocket
																											.getInputStream()));
																					String reply = socketReadStream
																							.readLine();
																					// A reply starting with "true" posts 2, which moves
																					// the job into current jobs. Other text posts 10,
																					// and no reply posts 1.
																					if (reply != null) {
																						if (reply
																								.startsWith("true")) {
																							Message msg = new Message();
																							msg.what = 2;
																							handle.sendMessage(msg);
																						} else {
																							Message msg = new Message();
																							msg.what = 10;
																							handle.sendMessage(msg);
																						}
																					} else {
																						Message msg = new Message();
																						msg.what = 1;
																						handle.sendMessage(msg);
																					}
																					dos.close();
																					clientsocket
																							.close();
																				} catch (Exception e) {
																					try {
																						clientsocket.close();
																					} catch (IOException e1) {
																						e1.printStackTrace();
																					}
																					Message msg = new Message();
																					msg.what = 1;
																					handle.sendMessage(msg);
																				}
																			}
																		};
																		t.start();
																	}
																})
														.setNegativeButton(
																"No",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {
																		dialog.cancel();
																	}
																});
												AlertDialog alertDilog = alertbox
														.create();
												alertDilog.show();
											}
										}
									} else if (TimeCalculation
											.IsTomorrowJob(PickupTime)) {
										toast("You Cannot Start this Job \nUntil Tomorrow Morning\t");
									}
								} else if (optionsMenu[selectedIndex]
										.equals("Recover JOB")) {
									AlertDialog.Builder alertbox = new AlertDialog.Builder(
											(activity));
									// Same recover flow as in OptionsForUnAcceptedJobs: it sends
									// action code 10, and a reply starting with "true" posts 3.
									alertbox.setTitle("Are You Sure? You want to Recover This JOb");
									alertbox.setMessage("Click No to exit!")
											.setCancelable(false)
											.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															CommonObjects
																	.showProgress(
																			activity,
																			"Recovering Job. Please wait!");
															Thread t = new Thread() {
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
																		String stringToSend = "prejob action button="
																				+ jobid
																				+ "="
																				+ CommonObjects
																						.getDriverId()
																				+ "=10";
																		dos = new DataOutputStream(
																				clientsocket
																						.getOutputStream());
																		dos.write(stringToSend
																				.getBytes());
																		socketReadStream = new BufferedReader(
																				new InputStreamReader(
																						clientsocket
																								.getInputStream()));
																		String reply = socketReadStream
																				.readLine();

																		if (reply != null) {
																			if (reply
																					.startsWith("true")) {
																				Message msg = new Message();
																				msg.what = 3;
																				handle.sendMessage(msg);
																			} else {
																				Message msg = new Message();
																				msg.what = 10;
																				handle.sendMessage(msg);
																			}

																		} else {
																			Message msg = new Message();
																			msg.what = 1;
																			handle.sendMessage(msg);
																		}
																		dos.close();
																		clientsocket
																				.close();
																	} catch (Exception e) {
																		try {
																			clientsocket.close();
																		} catch (IOException e1) {
																			e1.printStackTrace();
																		}
																		Message msg = new Message();
																		msg.what = 1;
																		handle.sendMessage(msg);
																	}
																}

															};
															t.start();
														}
													})
											.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dialog.cancel();
														}
													});
									AlertDialog alertDilog = alertbox.create();
									alertDilog.show();
								}
							}
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lets the driver choose how many minutes before pickup to be reminded. The OK listener is
	 * attached only after show(), because AlertDialog creates its buttons when shown. Replacing
	 * the button's listener also stops the dialog from closing on its own, so an invalid entry can
	 * be corrected in place.
	 */
	public void setalaram(String jobid, String type, String pickup,
			String newpicup) {

		LayoutInflater li = LayoutInflater.from(TodayJobs.this);
		View promptsView = li.inflate(R.layout.futurealarm, null);
		AlertDialog ad = new AlertDialog.Builder(activity)
				.setPositiveButton("OK", null)
				.setNegativeButton("Cancel", null).setView(promptsView)
				.create();
		ad.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final AlertDialog alertDialog = ad;
		alertDialog.show();
		final EditText input = (EditText) promptsView
				.findViewById(R.id.userInput);
		TextView tv_Titel = (TextView) promptsView.findViewById(R.id.tv_Titel);
		tv_Titel.setText("Job Alarm");
		TextView tv_min = (TextView) promptsView.findViewById(R.id.tv_min);
		tv_min.setVisibility(View.VISIBLE);
		// A type of "1" pre-fills the field from beforemin on the stored pickup and new pickup
		// times, with 0 replaced by 60. Any other type pre-fills 60.
		if (type.equals("1")) {
			diffMinutes = FutureJobMethods.beforemin(pickup, newpicup);
			if (diffMinutes == 0)
				diffMinutes = 60;
			String setalarm_min = "" + diffMinutes;
			input.setText(setalarm_min);
		} else {
			input.setText("60");
		}
		// Puts the cursor after the pre-filled number.
		input.setSelection(input.getText().toString().length());
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Each correction rewrites the field and returns without saving, so only
						// values from 10 to 60 are stored. For example, typing 5 turns the field
						// into 10 and keeps the dialog open, and the next OK saves 10.
						if (input.getEditableText().toString().trim().length() == 0) {
							input.setText("60");
							return;
						}
						if (input.getText().toString() != null
								&& !input.getText().toString().equals("")) {

							try {
								Integer.parseInt(input.getText().toString());
							} catch (NumberFormatException e) {
								input.setText("60");
								return;
							}
							if (Integer.parseInt(input.getText().toString()) < 10) {
								input.setText("10");
								return;
							} else if (Integer.parseInt(input.getText()
									.toString()) > 60) {
								input.setText("60");
								return;
							}

						} else {
							input.setText("60");
						}
						// The pickup string is parsed after double spaces are collapsed, and the
						// chosen minutes are subtracted. A pickup at 14:30 with 45 entered gives
						// 13:45 on the same day.
						DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
						Date convertedCurrentDate = new Date();
						Date startDate;
						String afterPIckTime = "";
						try {
							startDate = df.parse(pickup.replace("  ", " "));

							Calendar cl = Calendar.getInstance();
							cl.setTime(startDate);
							cl.add(Calendar.MINUTE,
									-Integer.parseInt(input.getText()
											.toString()));
							// The result is stored in Date.toString() form, not as dd/MM/yyyy. If
							// parsing fails, afterPIckTime stays "" and that empty string is still
							// written.
							afterPIckTime = cl.getTime().toString();

						} catch (Exception e) {
							e.printStackTrace();
						}
						new DatabaseHandler(getApplicationContext())
								.updateFUTUREJOB("1", afterPIckTime, jobid);
						// Reloading rebuilds the rows, so the "remind me before" text reflects the
						// saved value.
						ReloadData();

						alertDialog.dismiss();
					}
				});
	}

	/**
	 * The duration is raised from short to long before show; the toast appears centred vertically.
	 */
	void toast(String str) {
		Toast toast = Toast.makeText(getApplicationContext(), str.toString(),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Recovery is offered unless GetSPTRUE on disable_rejectjob returns true.
	 */
	boolean isRecoverJob() {
		return !spobj.GetSPTRUE(SharedPreferencesObj.disable_rejectjob);
	}

	/*
	 * Handler for handling Status related server response.
	 */
	Activity activity = this;
	/**
	 * Seconds elapsed in the current authorization poll; handler codes 12, 22 and 23 reset it to
	 * 0.
	 */
	long timertime = 0;

	/**
	 * Built during construction on the UI thread with no looper argument, so it runs messages on
	 * the main thread. Codes: 1 failure, 2 start confirmed, 3 recovered, 10 refused or
	 * unavailable, 12 authorization accepted, 22 authorization denied or failed, 23 authorization
	 * timed out, 100 accepted.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					CommonObjects.hideProgress();
					// The wording of the failure depends on whether the tapped job was still
					// unaccepted, read again from jobarr at jobposition.
					if (jobarr.get(jobposition).getStatus() == 0)
						FutureJobMethods.JobAcceptedError(activity);
					else
						Toast.makeText(getApplicationContext(),
								"Please try Again", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}

			else if (msg.what == 2) {
				try {
					CommonObjects.hideProgress();
					// CheckInCompleteJob is checked again here, since its result may have changed
					// while the request was in flight.
					if (!FutureJobMethods.CheckInCompleteJob(activity))
						return;
					if (!jobid.equals("")) {
						SharedPreferences sharedPref = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						String done = new DatabaseHandler(
								getApplicationContext())
								.getFuturejobbyid(jobid);
						// The local move happens only when the database lookup for jobid returns
						// "yes". The meter preferences are zeroed before NotificationDetail opens.
						if (done.equals("yes")) {
							CommonJobMethods.ResetJobAlertStatus(
									getApplicationContext(), jobid);
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putFloat("milage", 0);
							editor.putFloat("fares", 0);
							editor.putFloat("waitingtimecharge", 0);
							editor.commit();
							finish();
							startActivity(new Intent(activity,
									NotificationDetail.class));
							// The current-job row is built from CommonObjects.objCurrentJob, not
							// from the jobarr entry, and the future-job row is then deleted.
							new DatabaseHandler(getApplicationContext())
									.addCurrentJobs(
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
											CommonObjects.objCurrentJob.getVia(), "",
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
											CommonObjects.objCurrentJob
													.getdestinationCoordinates());
							new DatabaseHandler(getApplicationContext())
									.Delete_futurejJobs(jobid);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (msg.what == 3) {
				try {
					CommonObjects.hideProgress();
					Toast.makeText(getApplication(), "Job has been recovered",
							Toast.LENGTH_SHORT).show();
					if (!jobid.equals("")) {
						// A recovered job leaves the future list: its row is deleted, the list is
						// reloaded and its alert status is reset.
						new DatabaseHandler(getApplicationContext())
								.Delete_futurejJobs(jobid);
						ReloadData();
						CommonJobMethods.ResetJobAlertStatus(
								getApplicationContext(), jobid);
					}
				} catch (Exception e) {
				}
			}
			else if (msg.what == 100) {

				try {
					CommonObjects.hideProgress();
					CommonJobMethods.ResetJobAlert(activity);
					try {
						// Marks the job accepted by writing FJ_status "1" directly. After
						// ReloadData the row's status is 1, so the adapter paints it green.
						SQLiteDatabase myJobDatabase = new DatabaseHandler(activity)
								.getWritableDatabase();
						ContentValues myJobValues = new ContentValues();
						myJobValues.put("FJ_status", "1");
						myJobDatabase.update("FutureJobTabel", myJobValues,
								" FJjob_id = ?", new String[] { jobid });
						myJobDatabase.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ReloadData();
					FutureJobMethods.JobAccepted(true, activity);

				} catch (Exception e) {
				}
			}
			 else if (msg.what == 10) {
				 try {
					 CommonObjects.hideProgress();
						CommonJobMethods.ResetJobAlert(activity);
						try {
							// The server refused the job, so its local row is deleted and the list
							// reloaded. ReloadData also runs again below, even when jobid is
							// empty.
							if (!jobid.equals("")) {
								Toast.makeText(activity,
										"This Job is not available",
										Toast.LENGTH_LONG).show();
								new DatabaseHandler(getApplicationContext())
										.Delete_futurejJobs(jobid);
								ReloadData();

								FutureJobMethods.JobAccepted(false, activity);
								CommonJobMethods.ResetJobAlertStatus(
										getApplicationContext(), jobid);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						ReloadData();

				} catch (Exception e) {
				}
				 
				 
			 }
			else if (msg.what == 12) {
				try {
					CommonObjects.hideProgress();
					// The shared flag and counter are reset so that a later reject request polls
					// from zero.
					CommonObjects.isauth = 0;
					timertime = 0;
					Toast.makeText(getApplication(), "Authorization accepted!",
							Toast.LENGTH_SHORT).show();
					if (!jobid.equals("")) {
						new DatabaseHandler(getApplicationContext())
								.Delete_futurejJobs(jobid);
						ReloadData();
						CommonJobMethods.ResetJobAlertStatus(
								getApplicationContext(), jobid);
					}
				} catch (Exception e) {
					// Logs only the stack frame at index 3 of the current thread.
					Log.d("Todays Job", " at "
							+ Thread.currentThread().getStackTrace()[3] + " ");

				}
			} else if (msg.what == 22) {
				try {
					CommonObjects.hideProgress();
					// Also reached when the reject request itself fails to connect or read, not
					// only on an explicit denial.
					timertime = 0;
					CommonObjects.isauth = 0;
					Toast.makeText(activity, "Authorization denied!",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {

				}
			} else if (msg.what == 23) {
				try {
					CommonObjects.hideProgress();
					// Posted after 60 polls without isauth becoming 1 or 2.
					timertime = 0;
					CommonObjects.isauth = 0;
					Toast.makeText(activity,
							"Please try again \nAuthorization timeout!",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {

				}
			}
		}
	};

	/*
	 * List Adapter for Custom View
	 */
	private List<FututreJObModel> jobarr;
	/**
	 * A new Timer is created on each timerforauth call.
	 */
	Timer t1;

	/**
	 * Renders each job with the child_row layout. Inflated rows are reused via a ViewHolder stored
	 * in the row's tag.
	 */
	public class FutuerJobAdapter extends ArrayAdapter<FututreJObModel> {
		Activity context;
		ViewHolder holder;
		List<FututreJObModel> joblist;

		public FutuerJobAdapter(Activity context, List<FututreJObModel> joblist) {
			super(context, R.layout.jobschemerow, joblist);
			this.context = context;
			this.joblist = joblist;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View rowView = convertView;
			// A row is inflated only when no recycled view is passed in; otherwise its stored
			// holder is reused.
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.child_row, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.picluptime = (TextView) rowView
						.findViewById(R.id.pickuptime);
				viewHolder.bookingdetails = (TextView) rowView
						.findViewById(R.id.bookingdetail);
				viewHolder.tv_alarm = (TextView) rowView
						.findViewById(R.id.tv_alarm);

				rowView.setTag(viewHolder);
			}
			holder = (ViewHolder) rowView.getTag();
			String pickup = joblist.get(position).getPickupdate();
			holder.picluptime.setText(pickup);
			holder.picluptime.setTextColor(Color.parseColor("#FF0000"));
			// Pickup addresses longer than 40 characters get extra blank lines between From and
			// To.
			if (joblist.get(position).getPikup().length() > 40
					&& joblist.get(position).getPikup().length() > 40) {
				holder.bookingdetails
						.setText(Html.fromHtml("<b>Name:</b> "
								+ joblist.get(position).getCust()
								+ "<br><b>From: </b> "
								+ joblist.get(position).getPikup()
								+ "<br><br><b>To: </b>"
								+ joblist.get(position).getDest()
								+ "<br><br><b>Payment Mode: </b>"
								+ joblist.get(position).getPayment()));

			} else {
				holder.bookingdetails.setText(Html.fromHtml("<b>Name:</b> "
						+ joblist.get(position).getCust() + "<br><b>From: </b> "
						+ joblist.get(position).getPikup() + "  <br><b>To: </b>"
						+ joblist.get(position).getDest()
						+ "<br><b>Payment Mode: </b>"
						+ joblist.get(position).getPayment()));
			}

			// The baby-seat icon is shown only when BabySeats contains "<<<". Every other case
			// clears the drawable, which is needed because a recycled row may still carry the
			// icon.
			if (!(joblist.get(position).getBabySeats().trim().equals(""))) {
				if (joblist.get(position).getBabySeats().contains("<<<")) {
					holder.picluptime.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.babyseatsmall, 0);
				} else {
					holder.picluptime.setCompoundDrawablesWithIntrinsicBounds(0,
							0, 0, 0);
				}
			} else {
				holder.picluptime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
			}
			try {

				// Reads jobarr rather than joblist; both are the same list because ReloadData
				// builds the adapter over jobarr. Status 0 paints white and status 1 green. Any
				// other status leaves the recycled row's previous background.
				if (jobarr.get(position).getStatus() == 0) {
					rowView.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if (jobarr.get(position).getStatus() == 1) {
					rowView.setBackgroundColor(Color.parseColor("#99c199"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Computes the same reminder minutes as setalaram, with 0 shown as 60. For example, a
			// result of 0 displays " remind me before 60 min ".
			diffMinutes = FutureJobMethods.beforemin(joblist.get(position)
					.getPickupdate(), joblist.get(position).getnewpicktime());
			if (diffMinutes == 0)
				diffMinutes = 60;

			holder.tv_alarm.setText(" remind me before " + diffMinutes + " min ");
			ImageView img_alarm = (ImageView) rowView
					.findViewById(R.id.img_alarm);
			// A new listener is set on every bind, so it captures the position currently shown by
			// this row.
			img_alarm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setalaram(joblist.get(position).getJob_Id(), joblist
							.get(position).getalarmtime(), joblist
							.get(position).getPickupdate(), joblist
							.get(position).getnewpicktime());
				}
			});
			// The alarm area appears only when fewer than 4 hours remain and GetSPFALSE on
			// DisableSetFutureJobAlaram returns false. Otherwise the whole lytalarm container is
			// hidden.
			if (TimeCalculation.HowManyHoursLeft(joblist.get(position)
					.getPickupdate()) < 4
					&& !spobj
							.GetSPFALSE(SharedPreferencesObj.DisableSetFutureJobAlaram)) {
				rowView.findViewById(R.id.lytalarm).setVisibility(
						View.VISIBLE);
				rowView.findViewById(R.id.tv_alarm).setVisibility(
						View.VISIBLE);
				rowView.findViewById(R.id.img_alarm).setVisibility(
						View.VISIBLE);
			} else {
				rowView.findViewById(R.id.lytalarm).setVisibility(
						View.GONE);
			}
			return rowView;
		}

		class ViewHolder {
			protected TextView picluptime;
			protected TextView bookingdetails;
			protected TextView tv_alarm;

		}

		/**
		 * Same validation and save as the activity's setalaram, but it does not call ReloadData,
		 * so the row text changes only on the next reload. It also writes the outer diffMinutes
		 * field.
		 */
		private void setalaram(String jobid, String type, String pickup,
				String newpicup) {

			LayoutInflater li = LayoutInflater.from(context);
			View promptsView = li.inflate(R.layout.futurealarm, null);
			AlertDialog ad = new AlertDialog.Builder(context)
					.setPositiveButton("OK", null)
					.setNegativeButton("Cancel", null).setView(promptsView)
					.create();
			ad.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			final AlertDialog alertDialog = ad;
			alertDialog.show();
			final EditText input = (EditText) promptsView
					.findViewById(R.id.userInput);
			TextView tv_Titel = (TextView) promptsView
					.findViewById(R.id.tv_Titel);
			tv_Titel.setText("JOb Alarm");
			TextView tv_min = (TextView) promptsView.findViewById(R.id.tv_min);
			tv_min.setVisibility(View.VISIBLE);
			// As in the outer dialog, type "1" pre-fills the field from beforemin with 0 replaced
			// by 60, and anything else pre-fills 60.
			if (type.equals("1")) {
				diffMinutes = FutureJobMethods.beforemin(pickup, newpicup);
				if (diffMinutes == 0)
					diffMinutes = 60;
				String setalarm_min = "" + diffMinutes;
				input.setText(setalarm_min);
			} else {
				input.setText("60");
			}
			input.setSelection(input.getText().toString().length());
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (input.getEditableText().toString().trim()
									.length() == 0) {
								input.setText("60");
								return;
							}
							if (input.getText().toString() != null
									&& !input.getText().toString().equals("")) {

								try {
									Integer.parseInt(input.getText().toString());
								} catch (NumberFormatException e) {
									input.setText("60");
									return;
								}
								// A number too long for int was reset to 60 above, so
								// parseInt does not throw here.
								if (Integer.parseInt(input.getText()
										.toString()) < 10) {
									input.setText("10");
									return;
								} else if (Integer.parseInt(input.getText()
										.toString()) > 60) {
									input.setText("60");
									return;
								}

							} else {
								input.setText("60");
							}
							DateFormat df = new SimpleDateFormat(
									"dd/MM/yyyy HH:mm");
							Date convertedCurrentDate = new Date();
							Date startDate;
							String afterPIckTime = "";
							try {
								// Double spaces are collapsed before parsing as dd/MM/yyyy HH:mm;
								// on failure, "" is saved.
								startDate = df
										.parse(pickup.replace("  ", " "));
								Calendar cl = Calendar.getInstance();
								cl.setTime(startDate);
								cl.add(Calendar.MINUTE,
										-Integer.parseInt(input.getText()
												.toString()));
								afterPIckTime = cl.getTime().toString();

							} catch (Exception e) {
								e.printStackTrace();
							}
							new DatabaseHandler(context)
									.updateFUTUREJOB("1", afterPIckTime, jobid);
							alertDialog.dismiss();
						}
					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every return to the screen, so changes made on the details screen or
		// elsewhere appear.
		ReloadData();
	}

	/**
	 * Reads every FutureJobTabel row through fixed column indexes, keeps rows whose pickup is
	 * under one day ahead, sorts them by parsed pickup time, and attaches a new adapter. Any
	 * failure leaves the list as far as it was built, or empty.
	 */
	public void ReloadData() {
		try {
			jobarr = null;
			jobadapter = null;
			jobarr = new ArrayList<FututreJObModel>();
			try {
				SQLiteDatabase myJobDatabase = new DatabaseHandler(
						TodayJobs.this).getWritableDatabase();
				Cursor cursor = myJobDatabase.rawQuery(
						"SELECT  * FROM FutureJobTabel ", null);
				if (cursor.moveToFirst()) {
					do {

						// The current time is formatted and re-parsed so both dates are truncated
						// to the minute. kk means hours 1 to 24.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd/MM/yyyy kk:mm");
						Calendar cal = Calendar.getInstance();
						String currentdate = dateFormat.format(cal.getTime());

						try {
							// Column 3 holds the pickup date; a row whose date does not parse is
							// skipped and the loop continues.
							String date = cursor.getString(3);
							Date date1 = dateFormat.parse(date);
							Date date2 = dateFormat.parse(currentdate);
							// Integer division truncates toward zero. A pickup 2 h 30 min ahead
							// gives diff 9,000,000 ms, so diffMinutes 30, diffHours 2 and diffDays
							// 0, and the row is kept. A pickup 26 hours ahead gives diffDays 1 and
							// is dropped. A pickup in the past gives 0 or less and is kept.
							long diff = date1.getTime() - date2.getTime();
							long diffMinutes = diff / (60 * 1000) % 60;
							long diffHours = diff / (60 * 60 * 1000) % 24;
							long diffDays = diff / (24 * 60 * 60 * 1000);
							if (diffDays <= 0
									|| (diffDays == 0
											&& diffHours > -3
											&& currentdate.split(" ")[0]
													.equals(cursor.getString(3)
															.split(" ")[0]))) {
								FututreJObModel MyJob = new FututreJObModel();
								MyJob.setPikup(cursor.getString(1));
								MyJob.setDest(cursor.getString(2));
								MyJob.setPickupdate(cursor.getString(3));
								MyJob.setCust(cursor.getString(4));
								MyJob.setMob(cursor.getString(5));
								MyJob.setAccount(cursor.getString(6));
								MyJob.setPayment(cursor.getString(7));
								MyJob.setJourney(cursor.getString(8));
								MyJob.setPassengers(cursor.getString(9));
								MyJob.setLug(cursor.getString(10));
								MyJob.setFare(cursor.getString(11));
								MyJob.setSpecial(cursor.getString(12));
								MyJob.setStatus(cursor.getInt(13));
								MyJob.setJob_Id(cursor.getString(14));
								MyJob.setVehicle(cursor.getString(15));
								// Columns 16, 18 and 19 are not read into the model.
								MyJob.setVia(cursor.getString(17));
								MyJob.setduejob(cursor.getString(20));
								MyJob.setalarmtime(cursor.getString(21));
								MyJob.setnewpicktime(cursor.getString(22));
								MyJob.setBabySeats(cursor.getString(23));
								// The parsed pickup Date is what the sort below compares.
								MyJob.setPTime(date1);
								jobarr.add(MyJob);
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				myJobDatabase.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Ascending order, so the earliest pickup is listed first.
			Collections.sort(jobarr, new Comparator<FututreJObModel>() {
				public int compare(FututreJObModel o1, FututreJObModel o2) {
					return o1.getPTime().compareTo(o2.getPTime());
				}
			});
			jobadapter = new FutuerJobAdapter(this, jobarr);
			FutureJobList.setAdapter(jobadapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onRestart() {
		// onResume also runs after a restart, so the list is loaded twice on that path.
		ReloadData();
		super.onRestart();
	}

	/**
	 * The hardware back key is consumed and does nothing; the screen closes via the back image's
	 * finish() or after a job is started.
	 */
	@Override
    public void onBackPressed() {
    	return;
    }
}
