/*
 * Displays the job held in CommonObjects.objCurrentJob and moves it through accept, arrive, pob,
 * stc and clear. Each step sends a one-line text request over a new TCP socket to
 * CommonObjects.getServerIp() on port 1101, always from a worker thread. Workers never touch
 * views; they post numbered codes to the handle Handler, whose branches update buttons, job status
 * and the local database on the main thread. A Runnable reposted every five seconds on mHandler
 * adds GPS mileage, banded fares and waiting charges to default SharedPreferences under "milage",
 * "fares" and "waitingtimecharge", and raises the late-job and not-moving alerts. The job ends
 * through a clear, a no-show or no-pickup authorisation, or FinishJob, which stops the Runnable
 * before closing the activity.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GroupNotificationDetail extends Activity {
	/**
	 * Set to the running instance in onCreate and set to null after a successful clear. Other code
	 * can reach Updatejob, ForceArriveJob and ForcePOBJob through it.
	 */
	public static GroupNotificationDetail not_detail;
	ImageView back, b_Panic, b_Clam, b_Plot, smal, large, up, down, b_menu;
	TextView pikup_det, dest_det, pickupdate_edit, cust_edit, fare_edit,
			account_edit, journey_edit, via_edit, special_edit, txtMob,
			mob_edit, journey_head, special_head, vehtext, farehead,
			milestext, mileshead, faretext, vehiclelabel, waittext, totaltext,
			pickuptimelabel, accountlabel, vialabel, farelabel, custnolabel,
			destlabel, pickuplabel, custlabel;
	TextView pickpplots, destinatonplots;
	/**
	 * Of these request strings, stringToSend is rebuilt by the clear worker with or without the
	 * fare total. jobid is copied from the job in onCreate and goes into every action request;
	 * later steps read it after the job object has been dropped.
	 */
	String stringToSend, account, ArriveStringtoSent,
			 fare, journey, via, pikup, PobStringtoSent,
			STCStringtoSent, ClearStringtosent, cust, dest, pickupdate,
			vehicle, jobid, time, veh, passengers, payment, mob, lug,special;
	String IsExtra = "0";
	String milage = "0.0";
	MediaPlayer mplay;
	/**
	 * Set only by the TextToSpeech init callback. speakUKLocale and speakUKLocalefare do nothing
	 * until it is true, so speech requested before the engine is ready is dropped rather than
	 * queued.
	 */
	private boolean isTTSInitialized = false;
	/**
	 * Request code given to startActivityForResult by confirmTTSData and matched again in
	 * onActivityResult.
	 */
	private static int TTS_DATA_CHECK = 1;
	private TextToSpeech tts;
	TableRow accrow, mobrow, viaHead, viaDetail;
	Button btnchangedest, btnplots;
	/**
	 * Reassigned by each worker thread, together with clientsocket, before it writes its request
	 * and reads the one-line reply.
	 */
	BufferedReader socketReadStream = null;
	DataOutputStream dos = null;
	final Context context = this;
	Button viewpick, viewdest, sendmsg;
	EditText congestion, drop, parking, meet, waiting;
	Button arrive, pob, clear, noshow, noshow2, moreinfo, navigate, navigate2,
			accept, b_waiting, b_move, pob2;
	LinearLayout third, ignorepob, xtrabuttonlay, faremilesbtn;
	Calendar accepttime, current, waitingcurrenttime, currenttime,previous;
	Calendar pickupdatetime, myCalendar, waitingtimestops;
	Dialog d;
	Button nopick, stc;
	GlobalClass globalVariable = null;
	DatabaseHandler db;
	AlertDialog alertD;
	ArrayList<FaresModel> f_arr;
	String[] eightseaterlist;
	/**
	 * Decides how failed arrive and pob replies are handled. Only when it is at least 3 do the
	 * failing workers attach a fallback request to the message. Only when it equals 3 do codes 11
	 * and 22 record the step through globalVariable; any other value rolls the buttons back for a
	 * retry.
	 */
	int clearCount = 0;
	SharedPreferences sp;
	/**
	 * Plot names and ids are filled together from the server's reply to "request as directed", so
	 * one index selects both. plotindex is the choice in the plot dialog and itemindex the choice
	 * in the vehicle meter dialog.
	 */
	String[] plotsitem, plotsid;
	int plotindex, itemindex = 0;
	Socket clientsocket;
	String cellnumber = "";
	DateFormat fmtDate;
	/**
	 * Last value shown for each field that can be edited remotely. Code 1000 compares the
	 * refreshed job against these to colour changed fields green, then stores the new values as
	 * the next baseline. Codes 20 and 25 also update the destination pair so a local change is not
	 * flagged later.
	 */
	public String Updatepickuplot = "", Updatepickuparea = "",
			plotUpdtedest = "", areaUpdtedest = "", CustUpdtename = "",
			TimeUpdte = "", MobNoUpdte = "", specialUpdtemsg = "",
			FareUpdtemsg = "";
	List<String> plotlist, destlist, pickuplist;
	String[] check = new String[2];
	/**
	 * isfarecheck gates mileage and fare updates and is passed to ExtraCharges as text. joblate is
	 * set by acceptjob when pickup is more than three minutes away, and cleared once the server
	 * answers "true" to a late notice.
	 */
	boolean isfarecheck = true,joblate = false;
	/**
	 * lat1/lng1 hold the position from which the next mileage step is measured; they are set at
	 * pob and after every step. lat2/lng2 hold the newest position read from CommonObjects.
	 */
	double lat1, lat2, lng1, lng2;
	/**
	 * speed1 is the speed remembered for the not-moving check and speed2 the latest sample. Equal
	 * values a minute apart trigger the alert, and confirming the alert copies speed2 into speed1.
	 */
	float speed1, speed2;
	MediaPlayer mPlay2 = null;
	Timer timer, t1;
	Button MorePickUps;
	/**
	 * Tap guards. Each one is set before its request is sent so repeated taps are ignored, and it
	 * is cleared by the handle branch that reports the outcome. isarrive starts true, so arrive
	 * stays inert until acceptance (code 10) or a reopened status-4 job clears it.
	 */
	Boolean isarrive = true, ispob = false, isstc = false, isclear = false,
			looperbol = false, first = false, looper = false, cleardb = false,
			arriveclick = false, clearJob = false, ismilage = false,
			isaccountjob = false;

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * every branch runs on that thread. Branches are separate if statements tested in order, and
	 * each one usually swallows its own exceptions.
	 */
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message hides the progress dialog, which may have been shown by the plots,
			// no-show or no-pickup paths.
			CommonObjects.hideProgress();
			// Code 1: the server accepted arrive. pob loses its pressed look, ispob is cleared so
			// pob can be tapped, and the job moves to status 6.
			if (msg.what == 1) {
				try {
					pob.setBackgroundResource(R.drawable.pob1);
					ispob = false;
					CommonObjects.objCurrentJob.setStatus(JobStatus.ARRIVED);

				} catch (Exception ex) {

				}
			}
			// Code 14: timerforauth saw CommonObjects.isauth == 2. Resetting timingauth and isauth
			// lets a later authorisation wait start its sixty-poll count afresh.
			if (msg.what == 14) {
				try {

					nopick.setBackgroundResource(R.drawable.nopickup1);
					timingauth = 0;
					Toast.makeText(GroupNotificationDetail.this,
							"Authorization denied!", Toast.LENGTH_LONG)
							.show();
					CommonObjects.isauth = 0;


				} catch (Exception ex) {

				}
			}
			// Code 15: more than sixty one-second polls passed without a decision.
			if (msg.what == 15) {
				try {

					nopick.setBackgroundResource(R.drawable.nopickup1);
					timingauth = 0;
					Toast.makeText(GroupNotificationDetail.this,
							"Authorization timeout!", Toast.LENGTH_LONG)
							.show();
					CommonObjects.isauth = 0;

				} catch (Exception ex) {

				}
			}
			// Code 25 carries "address<<<plot", built from the typed address and the server's
			// reply line. When the separator is present, both halves are shown and saved as
			// baselines before the job's destination is replaced.
			if (msg.what == 25) {
				try {
					String newdest = "";
					String areaplot[];
					String areaupdtedest = (String) msg.obj;

					if (areaupdtedest.contains("<<<")) {
						areaplot = areaupdtedest.split("<<<");
						newdest = areaplot[0];
						dest_det.setText(newdest);
						areaUpdtedest = newdest;
						destinatonplots.setText(areaplot[1]);
						plotUpdtedest = areaplot[1];
						areaupdtedest = newdest + "<<<"
								+ areaplot[1];
						CommonObjects.objCurrentJob.setDest(areaupdtedest);
					}
					// The database row and job are written even when the string has no separator.
					// alertD, the change-destination dialog, is dismissed only on this success
					// path.
					db.updatecurrjobdest(areaupdtedest);
					CommonObjects.objCurrentJob.setDest(areaupdtedest);
					alertD.dismiss();

				} catch (Exception ex) {

				}
			}

			if (msg.what == 26) {
				try {

					Toast.makeText(GroupNotificationDetail.this,
							"Invalid Address", Toast.LENGTH_SHORT).show();

				} catch (Exception ex) {

				}
			}

			if (msg.what == 27) {
				try {

					Toast.makeText(GroupNotificationDetail.this,
							"Please Try Again", Toast.LENGTH_SHORT).show();

				} catch (Exception ex) {

				}
			}
			// Code 20: the server confirmed plot plotsitem[plotindex], and the destination keeps
			// its address part with the new plot. "HIGH STREET<<<A" with plot B becomes "HIGH
			// STREET<<<B". A plain "HIGH STREET" becomes "HIGH STREET<<<B". Anything containing AS
			// DIRECTED becomes "AS DIRECTED<<<B".
			if (msg.what == 20) {

				String area = "", areaupdtedest;
				String olddest = CommonObjects.objCurrentJob.getDest();

				String areaplot1[];
				if (olddest.contains("AS DIRECTED")) {
					areaupdtedest = "AS DIRECTED" + "<<<"
							+ plotsitem[plotindex];
					CommonObjects.objCurrentJob.setDest(areaupdtedest);
					dest_det.setText("AS DIRECTED");
					destinatonplots.setText(plotsitem[plotindex]);
					plotUpdtedest = plotsitem[plotindex];

				} else if (olddest.contains("<<<")) {
					areaplot1 = olddest.split("<<<");
					String Olddestinationtoserver = areaplot1[0];
					dest_det.setText(Olddestinationtoserver);
					areaUpdtedest = Olddestinationtoserver;
					destinatonplots.setText(plotsitem[plotindex]);
					plotUpdtedest = plotsitem[plotindex];
					areaupdtedest = Olddestinationtoserver + "<<<"
							+ plotsitem[plotindex];
					CommonObjects.objCurrentJob.setDest(areaupdtedest);
				} else {

						area = olddest;
						dest_det.setText(area);
						areaUpdtedest = area;
						destinatonplots.setText(plotsitem[plotindex]);
						plotUpdtedest = plotsitem[plotindex];
						areaupdtedest = area + "<<<"
								+ plotsitem[plotindex];
						CommonObjects.objCurrentJob.setDest(areaupdtedest);

				}

				// The database row is updated in every case, so a reload in onCreate shows the
				// chosen plot.
				db.updatecurrjobdest(areaupdtedest);

			}

			// Code 12: the btnplots worker has just filled plotsitem and plotsid. The dialog
			// preselects plotindex, and each tap only records the index until OK is pressed.
			if (msg.what == 12) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						GroupNotificationDetail.this);
				alert.setTitle("Choose Plots")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										// OK sends "select as directed" with driver id, job id and
										// the chosen plot id and name. Every "true" line read
										// before the server closes the stream posts code 20 and
										// dismisses the dialog. A read timeout after 12 seconds
										// ends the loop in the catch.
										Thread thread = new Thread() {
											public void run() {
												Looper.prepare();
												try {
													clientsocket = new Socket();
													clientsocket
															.connect(
																	new InetSocketAddress(
																			CommonObjects
																					.getServerIp(),
																			CommonObjects.REDIRECTED_SERVERPORT),
																	12000);
													clientsocket
															.setSoTimeout(12000);
													String request = "select as directed="
															+ CommonObjects
																	.getDriverId()
															+ "="
															+ CommonObjects.objCurrentJob
																	.getJob_Id()
															+ "="
															+ plotsid[plotindex]
															+ "="
															+ plotsitem[plotindex];
													dos = new DataOutputStream(
															clientsocket
																	.getOutputStream());
													dos.write(request
															.getBytes());
													socketReadStream = new BufferedReader(
															new InputStreamReader(
																	clientsocket
																			.getInputStream()));
													while (true) {
														String line = socketReadStream
																.readLine();
														if (line == null)
															break;
														else if (line
																.equals("true")) {

															Message mh = new Message();
															mh.what = 20;
															handle.sendMessage(mh);

															dialog.dismiss();
														}
													}
													dos.close();
													clientsocket.close();
												} catch (Exception e) {
													e.printStackTrace();

												}
											}
										};
										thread.start();

									}
								}).setSingleChoiceItems(plotsitem, plotindex,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										plotindex = which;

									}
								}).show();
			}
			// Code 2: the server accepted pob. If the database still holds current jobs for this
			// job's group, the group screen opens with fname "click" and this activity finishes,
			// returning before any meter setup.
			if (msg.what == 2) {
				try {
					String jobgroup = "";

					jobgroup = CommonObjects.objCurrentJob
							.getGroupName();

					if (jobgroup != null) {
						List<JobModel> listcurrjobs = new ArrayList<JobModel>();
						DatabaseHandler dbh = new DatabaseHandler(
								GroupNotificationDetail.this);
						listcurrjobs = dbh.getgroupcurrentjob(jobgroup);
						if (listcurrjobs.size() > 0) {
							Intent journeyIntent = new Intent(
									GroupNotificationDetail.this,
									CurrentJourney.class);
							journeyIntent.putExtra("fname", "click");
							journeyIntent.putExtra("groupName", jobgroup);
							startActivity(journeyIntent);
							finish();
							return;
						}
					}
					// Vehicle list for the meter dialog. The dialog opens only when metered fares
					// are on and the job's vehicle differs from the driver's, and never for 6
					// SEATER or ESTATE jobs, which go straight to status 7.
					eightseaterlist = new DatabaseHandler(getBaseContext())
							.getvehicle();
					stc.setBackgroundResource(R.drawable.stc1);
					if (CommonObjects.getFaresmiles().equals("1")
							&& !CommonObjects.objCurrentJob.getVehicle().equalsIgnoreCase(CommonObjects.getDriverVeh()))
					{
						if (!CommonObjects.objCurrentJob.getVehicle().equalsIgnoreCase("6 SEATER")
								&& !CommonObjects.objCurrentJob.getVehicle().equalsIgnoreCase("ESTATE")) {

							ContextThemeWrapper wrapper = new ContextThemeWrapper(
									GroupNotificationDetail.this, R.style.AlertDialogTheme);
							new AlertDialog.Builder(wrapper)
									.setTitle("Choose Meter For " + CommonObjects.objCurrentJob.getVehicle())
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											try {
												// The chosen entry is uppercased and stripped of
												// "(DEFAULT)", so "saloon(default)" becomes
												// "SALOON". f_arr is then reloaded for that vehicle
												// and peakoffpeakTime, the vehicle is saved, and the
												// job moves to status 7.
												String selectedvehicle = eightseaterlist[itemindex].toUpperCase().replace("(DEFAULT)", "");
												CommonObjects.objCurrentJob.setVehicle(selectedvehicle);
												vehtext.setText(CommonObjects.objCurrentJob.getVehicle());
												if (f_arr != null)
													f_arr.clear();
												f_arr = db.getvehiclefare(CommonObjects.objCurrentJob.getVehicle(),
														peakoffpeakTime);
												db.updateCurrentjob_vehicle(CommonObjects.objCurrentJob.getVehicle());
												CommonObjects.objCurrentJob.setStatus(JobStatus.POB);
												dialog.dismiss();

											} catch (Exception ex) {
												Toast.makeText(GroupNotificationDetail.this, ex.toString(),
														Toast.LENGTH_LONG).show();
											}

										}
									}).setSingleChoiceItems(eightseaterlist, itemindex,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													itemindex = which;
												}
											}).show();
						} else {
							new ContextThemeWrapper(GroupNotificationDetail.this, R.style.AlertDialogTheme);
							CommonObjects.objCurrentJob.setStatus(JobStatus.POB);
						}
					} else {
						// Without the dialog the job goes straight to status 7, and the next tick
						// starts metering mileage and fare.
						CommonObjects.objCurrentJob.setStatus(JobStatus.POB);
					}

					// With metering on, the no-show buttons are hidden and the meter row, waiting
					// button and fare buttons are shown. back is hidden, so a metered job can no
					// longer be left from this screen.
					if (CommonObjects.getFaresmiles().equals("1")) {
						noshow.setVisibility(View.GONE);
						noshow2.setVisibility(View.GONE);
						third.setVisibility(View.VISIBLE);
						if(CommonObjects.getIsplots().equals("1"))
						{
							b_Plot.setVisibility(View.VISIBLE);
						}
						b_waiting.setVisibility(View.VISIBLE);
						back.setVisibility(View.GONE);
						faremilesbtn.setVisibility(View.VISIBLE);
					}
					isstc = false;
				} catch (Exception ex) {
				}
			}

			// Code 11: arrive failed or the reply was not "true". At clearCount 3 the step is
			// recorded locally: status 6 goes to the database and job, and msg.obj (the fallback
			// request built by the failing worker) goes to globalVariable.setARRIVE with the
			// current time as dd/MM/yyyy HH:mm:ss.
			if (msg.what == 11) {
				try {
					if (clearCount == 3) {
						db = new DatabaseHandler(
								GroupNotificationDetail.this);
						db.updateContact(JobStatus.ARRIVED);
						db.close();

						pob.setBackgroundResource(R.drawable.pob1);
						ispob = false;
						CommonObjects.objCurrentJob.setStatus(JobStatus.ARRIVED);

						String request = (String) msg.obj;
						globalVariable.setARRIVE(request, new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss").format(
								Calendar.getInstance().getTime()));
						clearCount = 0;
					} else {
						// Otherwise arrive is shown again with isarrive false so it can be
						// retried, pob is hidden, and the job status is set to 0.
						isarrive = false;
						CommonObjects.objCurrentJob.setStatus(0);
						arrive.setVisibility(View.VISIBLE);
						pob.setVisibility(View.GONE);
						arrive.setBackgroundResource(R.drawable.arrive1);
						Toast.makeText(GroupNotificationDetail.this,
								"Please try again ", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception exception) {

				}

			}
			// Code 3 follows a "true" stc reply and code 4 a clear request that threw. Both
			// release the clear button and put the job at status 8.
			if (msg.what == 3) {
				try {

					isclear = false;
					CommonObjects.objCurrentJob.setStatus(JobStatus.STC);
					clear.setBackgroundResource(R.drawable.clear1);
				} catch (Exception exception) {
				}
			}
			if (msg.what == 4) {
				try {
					isclear = false;
					CommonObjects.objCurrentJob.setStatus(JobStatus.STC);
					clear.setBackgroundResource(R.drawable.clear1);
				} catch (Exception exception) {
				}
			}
			// Code 33: stc failed or was refused. Status returns to 7 and stc is shown again; both
			// guards are cleared so stc or clear can be retried.
			if (msg.what == 33) {
				try {
					CommonObjects.objCurrentJob.setStatus(JobStatus.POB);
					isstc = false;
					isclear = false;
					stc.setVisibility(View.VISIBLE);
					clear.setBackgroundResource(R.drawable.clear1);
				} catch (Exception exception) {
				}
			}

			// Code 13: the no-show or no-pickup request failed or was refused, so the no-pickup
			// button loses its pressed look.
			if (msg.what == 13) {
				try {
					nopick.setBackgroundResource(R.drawable.nopickup1);
				} catch (Exception ex) {
				}
			}

			// Code 22: pob failed. At clearCount 3 it mirrors code 11 and records the step as
			// done: status 7 in the database, the fallback request passed to setPOB, and the meter
			// controls shown. Otherwise pob is shown again at status 6 with ispob false so it can
			// be retried.
			if (msg.what == 22) {
				try {
					if (clearCount == 3) {
						db = new DatabaseHandler(
								GroupNotificationDetail.this);
						db.updateContact(JobStatus.POB);
						db.close();
						String request = (String) msg.obj;
						globalVariable.setPOB(request, new SimpleDateFormat(
								"dd/MM/yyyy HH:mm:ss").format(
								Calendar.getInstance().getTime()));
						stc.setBackgroundResource(R.drawable.stc1);
						if (CommonObjects.getFaresmiles().equals("1")) {

							noshow.setVisibility(View.GONE);
							noshow2.setVisibility(View.GONE);
							if(CommonObjects.getIsplots().equals("1"))
							{
								b_Plot.setVisibility(View.VISIBLE);
							}
							third.setVisibility(View.VISIBLE);
							b_waiting.setVisibility(View.VISIBLE);
							back.setVisibility(View.GONE);
							faremilesbtn.setVisibility(View.VISIBLE);
						}
						isstc = false;
						clearCount = 0;
					} else {
						CommonObjects.objCurrentJob.setStatus(JobStatus.ARRIVED);

						nopick.setVisibility(View.VISIBLE);
						stc.setVisibility(View.GONE);
						clear.setVisibility(View.GONE);
						pob.setVisibility(View.VISIBLE);
						pob.setBackgroundResource(R.drawable.pob1);
						ispob = false;
						Toast
								.makeText(GroupNotificationDetail.this,
										"Please try again ",
										Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {

				}

			}

			// Code 50 is posted by the not-moving check. The alert cannot be dismissed without OK,
			// and OK copies speed2 into speed1 so the next comparison starts from the current
			// speed.
			if (msg.what == 50) {
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							GroupNotificationDetail.this);
					alert.setTitle("Please Move, Job is getting late");

					alert.setCancelable(false).setPositiveButton("OK",

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							speed1 = speed2;
							dialog.cancel();

						}
					});
					AlertDialog alertd = alert.create();
					alertd.show();
				} catch (Exception ex) {
				}

			}
			// Code 51 is posted from the clear worker after a successful metered clear, so the
			// total dialog is built on the main thread.
			if (msg.what == 51) {
				try {
					ShowFaresTotal();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			if (msg.what == 3) {
				try {
					isclear = false;
					clear.setBackgroundResource(R.drawable.clear1);
				} catch (Exception ex) {
				}
			}
			// Code 10: acceptance confirmed. Status 4 shows arrive and no pickup, plus the no-show
			// buttons and, where plots are enabled, the plot button when metering is on.
			if (msg.what == 10) {
				try {
					isarrive = false;
					arrive.setVisibility(View.VISIBLE);
					arrive.setBackgroundResource(R.drawable.arrive1);
					accept.setVisibility(View.GONE);
					nopick.setVisibility(View.VISIBLE);
					CommonObjects.objCurrentJob.setStatus(JobStatus.ACCEPT);

					if (CommonObjects.getFaresmiles().equals("1")) {
						noshow.setVisibility(View.VISIBLE);
						noshow2.setVisibility(View.VISIBLE);
						if(CommonObjects.getIsplots().equals("1"))
						{
							b_Plot.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception ex) {
				}
			}
			// Code 60: acceptance refused or failed, so accept is shown again for another try and
			// no pickup is hidden.
			if (msg.what == 60) {
				try {
					isarrive = false;
					arrive.setVisibility(View.GONE);
					accept.setVisibility(View.VISIBLE);
					nopick.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {
				}
			}


			// Code 1000 from Updatejob. The job object is assumed refreshed already; every field
			// is first reset to white, then each value that differs from its stored baseline turns
			// green, and the baseline is replaced.
			if (msg.what == 1000) {
				try {

					// Speech needs SDK 8 or later; older devices play the raw opto sound instead.
					if (Build.VERSION.SDK_INT >= 8)
						speakUKLocalefare("Your jobs has been Edited");
					else {
						mPlay2 = MediaPlayer.create(
								GroupNotificationDetail.this,
								R.raw.opto);
						mPlay2.start();
					}
					cust_edit.setTextColor(Color.WHITE);
					pickupdate_edit.setTextColor(Color.WHITE);
					txtMob.setTextColor(Color.WHITE);
					pikup_det.setTextColor(Color.WHITE);
					pickpplots.setTextColor(Color.WHITE);
					dest_det.setTextColor(Color.WHITE);
					destinatonplots.setTextColor(Color.WHITE);
					special_edit.setTextColor(Color.WHITE);
					fare_edit.setTextColor(Color.WHITE);

					if (!CommonObjects.objCurrentJob.getFare()
							.toString().equals(FareUpdtemsg)) {
						fare_edit.setTextColor(Color.GREEN);
					}
					FareUpdtemsg = CommonObjects.objCurrentJob
							.getFare();
					fare_edit.setText(CommonObjects.objCurrentJob
							.getFare());


					String custval = CommonObjects.objCurrentJob
							.getCust().toString();
					cust_edit.setText(custval);
					if (!custval.equals(CustUpdtename)) {
						cust_edit.setTextColor(Color.GREEN);
					}
					CustUpdtename = custval;

					pickupdate_edit.setText(CommonObjects.objCurrentJob
							.getPickupdate().toString());
					if (!CommonObjects.objCurrentJob.getPickupdate()
							.toString().equals(TimeUpdte)) {
						pickupdate_edit.setTextColor(Color.GREEN);
					}
					TimeUpdte = CommonObjects.objCurrentJob
							.getPickupdate().toString();

					txtMob.setText(CommonObjects.objCurrentJob.getMob()
							.toString());
					String mobno1 = CommonObjects.objCurrentJob.getMob()
							.toString();
					String mobno2 = MobNoUpdte.toString();
					if (!mobno1.trim().equals(mobno2.trim())) {

						txtMob.setTextColor(Color.GREEN);
					}
					MobNoUpdte = CommonObjects.objCurrentJob.getMob()
							.toString();

					String pickup, pickupplot, destplot, dest;
					String pickupphone = CommonObjects.objCurrentJob
							.getPikup().toString();

					// An address may be "address<<<plot". Without the separator the plot shows a
					// single space, so a job that loses its plot is still marked as changed.
					if (pickupphone.contains("<<<")) {
						String pickup1[];
						pickup1 = pickupphone.split("<<<");
						pickup = pickup1[0];
						pickupplot = pickup1[1];

					} else {
						pickup = pickupphone;
						pickupplot = " ";
					}
					pikup_det.setText(pickup);
					pickpplots.setText(pickupplot);
					if (!pickup.equals(Updatepickuparea)) {
						pikup_det.setTextColor(Color.GREEN);
					}
					Updatepickuparea = pickup;

					if (!pickupplot.equals(Updatepickuplot)) {
						pickpplots.setTextColor(Color.GREEN);
					}
					Updatepickuplot = pickupplot;

					String destaddr = CommonObjects.objCurrentJob
							.getDest().toString();

					if (destaddr.contains("<<<")) {
						String dest1[];
						dest1 = destaddr.split("<<<");
						dest = dest1[0];
						destplot = dest1[1];

					} else {
						dest = destaddr;
						destplot = " ";
					}

					dest_det.setText(dest);
					destinatonplots.setText(destplot);
					if (!dest.equals(areaUpdtedest)) {
						dest_det.setTextColor(Color.GREEN);
					}
					areaUpdtedest = dest;

					if (!destplot.equals(plotUpdtedest)) {
						destinatonplots.setTextColor(Color.GREEN);
					}
					plotUpdtedest = destplot;

					String spclmsg = CommonObjects.objCurrentJob
							.getSpecial().toString().trim();

					// An empty special message hides the row but leaves specialUpdtemsg as it was,
					// so if a message returns it is compared with the last text shown.
					if (spclmsg.length() > 0 && !spclmsg.isEmpty()) {
						special_edit.setVisibility(View.VISIBLE);
						special_head.setVisibility(View.VISIBLE);
						special_edit
								.setText(spclmsg);
						if (!spclmsg.equals(specialUpdtemsg)) {
							special_edit.setTextColor(Color.GREEN);
						}
						specialUpdtemsg = spclmsg;
					} else {

						special_edit.setVisibility(View.GONE);
						special_head.setVisibility(View.GONE);

					}

				} catch (Exception ex) {

				}
			}

			// Codes 1001 and 1002 come from ForceArriveJob and ForcePOBJob and run the arrive and
			// pob steps on the main thread.
			if (msg.what == 1001) {
				OnServerArriveAction();
			}
			if (msg.what == 1002) {
				OnServerPobAction();
			}

			// Code 1003 follows an accepted no-pickup. With arg1 999 the group screen opens. Any
			// other value stops the authorisation timer, drops the job and runs FinishJob.
			if (msg.what == 1003) {
				if(msg.arg1==999)
					ShowCurrentJourneyNextJobs();
				else{
					if(t1!=null){
						t1.purge();
						t1.cancel();
					}
					CommonObjects.objCurrentJob=null;
					FinishJob();
				}
			}
		}
	};

	/**
	 * Looks up the same views as onCreate, including globalVariable, and must run after
	 * setContentView. It does not bind nopick, stc, b_Plot or MorePickUps, which onCreate looks up
	 * separately.
	 */
	public void View(){
		b_waiting = (Button) findViewById(R.id.b_waiting);
		b_move = (Button) findViewById(R.id.b_move);
		noshow = (Button) findViewById(R.id.noshow);
		noshow2 = (Button) findViewById(R.id.noshow2);
		btnplots = (Button) findViewById(R.id.butnplots);
		btnchangedest = (Button) findViewById(R.id.btnchangedest);
		globalVariable = (GlobalClass) getApplication();
		faremilesbtn = (LinearLayout) findViewById(R.id.FareMeterButtons);
		b_Panic = (ImageView) findViewById(R.id.b_pnic);
		b_Clam = (ImageView) findViewById(R.id.b_clam);
		b_menu = (ImageView) findViewById(R.id.b_menu);
		viewpick = (Button) findViewById(R.id.viewpick);
		viewdest = (Button) findViewById(R.id.viewdest);
		arrive = (Button) findViewById(R.id.b_arrive);
		pob = (Button) findViewById(R.id.b_pob);
		clear = (Button) findViewById(R.id.b_clear);
		accept = (Button) findViewById(R.id.butnaccept);
		navigate = (Button) findViewById(R.id.b_navigate);
		navigate2 = (Button) findViewById(R.id.b_navigatetwo);
		moreinfo = (Button) findViewById(R.id.moreinfo);
		txtMob = (TextView) findViewById(R.id.txtMobNo);

		scroll = (ScrollView) findViewById(R.id.scroll_jobdetail);
		up = (ImageView) findViewById(R.id.up);
		down = (ImageView) findViewById(R.id.down);
		special_edit = (TextView) findViewById(R.id.special);
		special_head = (TextView) findViewById(R.id.special_head);
		fare_edit = (TextView) findViewById(R.id.fare_amount);
		milestext = (TextView) findViewById(R.id.milestext);
		mileshead = (TextView) findViewById(R.id.mileshead);
		faretext = (TextView) findViewById(R.id.farestext);
		farehead = (TextView) findViewById(R.id.fareshead);
		mobrow = (TableRow) findViewById(R.id.modrow);
		sendmsg = (Button) findViewById(R.id.b_sendmesg);
		vehtext = (TextView) findViewById(R.id.txtvehname);
		third = (LinearLayout) findViewById(R.id.third);
		waittext = (TextView) findViewById(R.id.waittimtext);
		totaltext = (TextView) findViewById(R.id.totaltext);
		accrow = (TableRow) findViewById(R.id.accountrow);
		pickpplots = (TextView) findViewById(R.id.pickuppointplot);
		destinatonplots = (TextView) findViewById(R.id.destinationplot);
		back = (ImageView) findViewById(R.id.backdetail);
		pikup_det = (TextView) findViewById(R.id.pickupdetail);
		dest_det = (TextView) findViewById(R.id.Destinationdetail);
		pickupdate_edit = (TextView) findViewById(R.id.pikuptime);
		cust_edit = (TextView) findViewById(R.id.cus_name);
		fare_edit = (TextView) findViewById(R.id.fare_amount);
		account_edit = (TextView) findViewById(R.id.acc_id);
		journey_edit = (TextView) findViewById(R.id.txtJourney);
		journey_head = (TextView) findViewById(R.id.txtjourneyhead);
		via_edit = (TextView) findViewById(R.id.ViaDetails);
		viaHead = (TableRow) findViewById(R.id.tblViaHeading);
		viaDetail = (TableRow) findViewById(R.id.tblViaDetails);

		custlabel = (TextView) findViewById(R.id.custlabel);
		custnolabel = (TextView) findViewById(R.id.custnolabel);
		accountlabel = (TextView) findViewById(R.id.accountslabel);
		pickuptimelabel = (TextView) findViewById(R.id.pickuptmelabel);
		vehiclelabel = (TextView) findViewById(R.id.txtvehhead);
		pickuplabel = (TextView) findViewById(R.id.pickuppointlabel);
		destlabel = (TextView) findViewById(R.id.destinationlabel);
		farelabel = (TextView) findViewById(R.id.farelabel);
		vialabel = (TextView) findViewById(R.id.vialabel);
		ignorepob = (LinearLayout) findViewById(R.id.ignorepob);
		pob2 = (Button) findViewById(R.id.b_pob2);
		xtrabuttonlay = (LinearLayout) findViewById(R.id.xtrabuttonlay);
	}
	
	/**
	 * Server-driven pob, using the same request and reply codes as the pob button. The difference
	 * is that mileage is reset before the request instead of after a reply. Without a current job
	 * the screen closes through FinishJob.
	 */
	private void OnServerPobAction() {
		btnchangedest.setVisibility(View.VISIBLE);
		
		if (null != CommonObjects.objCurrentJob) 
		{
			
			// ispob is set before the worker starts, so a repeated call does nothing until code 22
			// clears it. lat1/lng1 mark where mileage counting starts.
			if (!ispob) {
				ResetMilage();
				db = new DatabaseHandler(GroupNotificationDetail.this);

				ispob = true;
				isstc = true;
				lat1 = CommonObjects.lat;
				lng1 = CommonObjects.lng;

				nopick.setVisibility(View.GONE);
				arrive.setVisibility(View.GONE);
				stc.setVisibility(View.VISIBLE);
				clear.setVisibility(View.VISIBLE);
				pob.setVisibility(View.GONE);
				stc.setBackgroundResource(R.drawable.stcblack1);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							clientsocket = new Socket();
							clientsocket.connect(new InetSocketAddress(
									CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT),
									5000);
							clientsocket.setSoTimeout(5000);
							String request = "action button=" + jobid + "="
									+ CommonObjects.getDriverId() + "=" + JobStatus.POB
									+ "=2=2=ACK=" + CommonObjects.Appverison;
							dos = new DataOutputStream(clientsocket
									.getOutputStream());
							dos.write(request.getBytes());
							socketReadStream = new BufferedReader(
									new InputStreamReader(clientsocket
											.getInputStream()));
							String line = socketReadStream.readLine();
							if (line != null) {
								// the server may answer with the peak/off-peak time as HH:mm
								if (!line.equals("")) {
									if (line.contains(":")) {
										// A reply "17:30" gives peakoffpeakTime 1730. A reply with
										// a colon that is not numeric throws here and falls into
										// the failure branch with code 22.
										peakoffpeakTime = Integer
												.valueOf(line.replace(":", "")
														.trim());
									}
								}
								Message mh = new Message();
								mh.what = 2;
								handle.sendMessage(mh);
								db.updateContact(JobStatus.POB);
								db.close();
							} else {
								Message mh = new Message();
								mh.what = 22;
								handle.sendMessage(mh);
							}

							dos.close();
							clientsocket.close();

						} catch (Exception ex) {
							// The fallback request in msg.obj is attached only when clearCount is
							// at least 3. It carries the stored mileage and the fare plus waiting
							// charge rounded to one place.
							Message mh = new Message();
							mh.what = 22;
							if (clearCount >= 3) {
								mh.obj = "action button=" + jobid + "="
										+ CommonObjects.getDriverId() + "="
										+ JobStatus.POB + "=2=" + sp.getFloat("milage", 0)
										+ "="
										+ round(
												sp.getFloat("fares", 0)
														+ sp.getFloat(
																"waitingtimecharge",
																0),
												1) + "=ACK=";
							}
							handle.sendMessage(mh);
							PlayErrorSound();
						}
					}
				});
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();
			}
		} else {
			FinishJob();
		}
		
	}
	
	/**
	 * Server-driven arrive, matching the arrive button except that mileage is not reset. checkpob
	 * and db are set before the isarrive guard, so they change even when the guard blocks the
	 * request.
	 */
	private void OnServerArriveAction() {
		
		if (null != CommonObjects.objCurrentJob) 
		{
			CommonObjects.checkpob = true;
			db = new DatabaseHandler(GroupNotificationDetail.this);
			if (!isarrive) {

				arrive.setVisibility(View.GONE);
				// Under the ignore-pob setting pob stays hidden, and the pob2 button in the
				// ignorepob layout is the route forward.
				if (CommonObjects.getIgnore_POB().equals("1")) {
					pob.setVisibility(View.GONE);
				} else {
					pob.setVisibility(View.VISIBLE);
				}
				pob.setBackgroundResource(R.drawable.pobblack1);
				isarrive = true;
				ispob = true;
				
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							clientsocket = new Socket();
							clientsocket.connect(new InetSocketAddress(
									CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT),
									5000);
							clientsocket.setSoTimeout(5000);
							String request = "action button=" + jobid + "="
									+ CommonObjects.getDriverId() + "=" + JobStatus.ARRIVED
									+ "=6=6=ACK";
							dos = new DataOutputStream(clientsocket
									.getOutputStream());
							dos.write(request.getBytes());
							socketReadStream = new BufferedReader(
									new InputStreamReader(clientsocket
											.getInputStream()));
							String line = socketReadStream.readLine();
							// Only the exact reply "true" counts as success. Any other line, or an
							// empty stream, posts code 11.
							if (line != null && line.equals("true")) {
								Message mh = new Message();
								mh.what = 1;
								handle.sendMessage(mh);
								db.updateContact(JobStatus.ARRIVED);
								db.close();
							} else {
								Message mh = new Message();
								mh.what = 11;
								handle.sendMessage(mh);
							}

							dos.close();
							clientsocket.close();

						} catch (Exception ex) {
							Message mh = new Message();
							mh.what = 11;
							if (clearCount >= 3) {
								mh.obj = "action button=" + jobid + "="
										+ CommonObjects.getDriverId() + "="
										+ JobStatus.ARRIVED + "=6="
										+ sp.getFloat("milage", 0)
										+ "="
										+ round(
												sp.getFloat("fares", 0)
														+ sp.getFloat(
																"waitingtimecharge",
																0),
												1) + "=ACK=";
							}
							handle.sendMessage(mh);
							PlayErrorSound();
						}
						
					}
				});
				thread.setPriority(Thread.MAX_PRIORITY);
				thread.start();
			}
		} else {
			FinishJob();
		}
		
	}

	/**
	 * Metering tick. It reposts itself at the end even after an exception, and stops only when
	 * ClearTimer or FinishJob removes it from mHandler.
	 */
	private final Runnable m_Runnable = new Runnable() {
		public void run()

		{
			try {

				// While waiting is on, waittimer is prevwaittimer plus the whole seconds since
				// waitingtimestarts, recomputed every tick.
				if (CommonObjects.waitingcheck) {
					waitingcurrenttime = Calendar.getInstance();
					CommonObjects.waittimer = CommonObjects.prevwaittimer
							+ (waitingcurrenttime.getTimeInMillis() - CommonObjects.waitingtimestarts
									.getTimeInMillis()) / 1000;
					SharedPreferences.Editor editor = sp.edit();
					// waiting charge grows by 0.10 near the end of every 30 second slot
					if (CommonObjects.waittimer <= 30
							&& CommonObjects.waittimer >= 25) {

						// With ticks five seconds apart, a wait sampled at 27 s and again at 57 s
						// adds 0.10 each time, for 0.20. Ticks at both 25 s and 30 s would each
						// pass the first test.
						editor.putFloat("waitingtimecharge",
								sp.getFloat("waitingtimecharge", 0) + 0.10f);
					} else if (CommonObjects.waittimer % 30 >= 25
							&& CommonObjects.waittimer % 30 <= 30) {

						editor.putFloat("waitingtimecharge",
								sp.getFloat("waitingtimecharge", 0) + 0.10f);
					}

					editor.commit();
					// From sixty seconds the display switches to minutes and seconds through
					// showingminutes.
					if (CommonObjects.waittimer >= 60)
						showingminutes();
					else
						waittext.setText("" + "("
								+ round(sp.getFloat("waitingtimecharge", 0), 1)
								+ ")" + CommonObjects.waittimer + " secs");

					// The total is fare plus waiting charge rounded to one place, with "0"
					// appended after the fixed prefix, so 7.2 shows as 7.20.
					totaltext.setText("\u00ef\u00bf\u00bd"
							+ round(
									sp.getFloat("fares", 0)
											+ sp.getFloat("waitingtimecharge",
													0), 1) + "0");
				}
				// Late notice. While pickup is three minutes or less away and status is below 6,
				// every tick starts a worker that sends job, driver, driver number, pickup,
				// destination and time. This stops once a "true" reply clears joblate.
				if (joblate) {
					currenttime = Calendar.getInstance();
					long timeForJobArrival = 0;
					// Whole minutes until pickup, by integer division. A 10:00 pickup checked at
					// 09:57:30 gives 2, which sends the notice.
					timeForJobArrival = (pickupdatetime.getTimeInMillis() - currenttime
							.getTimeInMillis()) / (60 * 1000);
					if (timeForJobArrival <= 3
							&& CommonObjects.objCurrentJob.getStatus() < JobStatus.ARRIVED) {
						Thread thread = new Thread() {
							public void run() {
								try {
									Socket clientsocket = new Socket();
									clientsocket
											.connect(
													new InetSocketAddress(
															CommonObjects
																	.getServerIp(),
															CommonObjects.REDIRECTED_SERVERPORT),
													5000);

									clientsocket.setSoTimeout(5000);
									String request = "joblate="
											+ CommonObjects.objCurrentJob
													.getJob_Id() + "="
											+ CommonObjects.getDriverId() + "="
											+ CommonObjects.getDriverNo() + "="
											+ CommonObjects.objCurrentJob
													.getPikup() + "="
											+ CommonObjects.objCurrentJob
													.getDest() + "="
											+ CommonObjects.objCurrentJob
													.getPickupdate();
									DataOutputStream dos = new DataOutputStream(clientsocket
											.getOutputStream());
									dos.write(request.getBytes());
									BufferedReader socketReadStream = new BufferedReader(
											new InputStreamReader(clientsocket
													.getInputStream()));
									String line = socketReadStream.readLine();

									if (line != null) {
										if (line.equals("true")) {
											joblate = false;
										}
									}
									dos.close();
									clientsocket.close();

								} catch (Exception e) {

								}

							}
						};
						thread.start();
					}
					
				}
				// Status 6 skips both metering and the move check.
				if (CommonObjects.objCurrentJob.getStatus() != JobStatus.ARRIVED) {
					if (CommonObjects.objCurrentJob.getStatus() == JobStatus.POB
							|| CommonObjects.objCurrentJob.getStatus() == JobStatus.STC) {
						// Status 7 or 8. For peak/off-peak fares the table is fetched lazily using
						// peakoffpeakTime. The table is re-sorted by starting mile every tick, so
						// f_arr.get(0) is always the lowest band.
						ismilage = true;
						if (CommonObjects.getFaresmiles().equals("1")) {
							if (CommonObjects.getFareType().equals("PeakOff Peak Fares")){
								if (f_arr == null
										|| (f_arr != null && f_arr.size() == 0)) {
									f_arr = db.getvehiclefare(CommonObjects.objCurrentJob.getVehicle(), peakoffpeakTime);
								}
							}
							
							Collections.sort(f_arr,
									new Comparator<FaresModel>() {
										@Override
										public int compare(FaresModel lhs,
												FaresModel rhs) {
											return Float.valueOf(
													lhs.getFrommiles())
													.compareTo(
															Float.valueOf(rhs
																	.getFrommiles()));
										}
									});
						}
						if (ismilage && isfarecheck) {
							
							// Mileage grows only when CommonObjects.lat has changed and neither
							// latitude is zero. While mileage is still zero, a step counts only if
							// it is under half a mile; after that every step counts.
							if (lat1 != CommonObjects.lat) {
								
								lat2 = CommonObjects.lat;
								lng2 = CommonObjects.lng;
								if (lat1 != 0 && lat2 != 0) {
									SharedPreferences.Editor editor = sp.edit();
									float dist = getDistanceInMiles(lat1,
											lng1, lat2, lng2);

									if (sp.getFloat("milage", 0) == 0
											&& dist < 0.5) {
										editor.putFloat("milage", sp.getFloat(
												"milage", 0) + dist);
									} else if (sp.getFloat("milage", 0) > 0) {
										editor.putFloat("milage", sp.getFloat(
												"milage", 0) + dist);

									}

									editor.commit();
									milestext.setText(""
											+ round(sp.getFloat("milage", 0), 2));
									// The newest position becomes the base even when a long first
									// step was not counted, so that jump is never added later.
									lat1 = lat2;
									lng1 = lng2;
									// The fare is rebuilt each tick. Up to the first band's
									// rateupto it is the start rate; beyond that it is the start
									// rate plus each band's width times its rate until the
									// remainder milesLeft is used. Example: start 3.00, rateupto 1, bands
									// 0-2 at 1.50 and 2-10 at 1.20, mileage 4. That gives milesLeft 3; the
									// first band adds 3.00 leaving 1, the second adds 1.20, total
									// 7.20.
									if (CommonObjects.getFaresmiles().equals(
											"1")) {
										if (sp.getFloat("milage", 0) != 0) {
											if (sp.getFloat("milage", 0) <= Float
													.parseFloat(f_arr.get(0)
															.getRateupto())) {

												editor.putFloat("fares", Float
														.parseFloat(f_arr.get(0)
																.getStartrate()));

												editor.commit();
												faretext.setText(f_arr.get(0)
														.getStartrate());
											} else {
												editor.putFloat("fares", Float
														.parseFloat(f_arr.get(0)
																.getStartrate()));

												editor.commit();
												float milesLeft = sp.getFloat("milage",
														0)
														- Float.parseFloat(f_arr
																.get(0)
																.getRateupto());
												float bandMiles;
												for (int i = 0; i < f_arr
														.size(); i++) {
													bandMiles = (Float.parseFloat(f_arr
															.get(i).getTomiles()) - Float
															.parseFloat(f_arr
																	.get(i)
																	.getFrommiles()));
													if (milesLeft > bandMiles) {
														milesLeft = milesLeft - bandMiles;
														editor.putFloat(
																"fares",
																sp.getFloat(
																		"fares",
																		0)
																		+ bandMiles
																		* Float.parseFloat(f_arr
																				.get(i)
																				.getRate()));

														editor.commit();
														// InitializeSharedPref reloads sp from the default
														// preferences, the same store this editor commits
														// to, so the next sp.getFloat sees the new fare.
														InitializeSharedPref();
													} else {
														editor.putFloat(
																"fares",
																sp.getFloat(
																		"fares",
																		0)
																		+ milesLeft
																		* Float.parseFloat(f_arr
																				.get(i)
																				.getRate()));
														editor.commit();
														milesLeft = 0;

													}
													// Set inside the loop, so the texts end on the value
													// after the last band; bands after milesLeft reaches zero
													// add nothing.
													faretext.setText("\u00ef\u00bf\u00bd"
															+ round(
																	sp.getFloat(
																			"fares",
																			0),
																	1) + "0");
													totaltext
															.setText("\u00ef\u00bf\u00bd"
																	+ round(
																			sp.getFloat(
																					"fares",
																					0)
																					+ sp.getFloat(
																							"waitingtimecharge",
																							0),
																			1)
																	+ "0");
												}

											}
										}

									}

								}
							}
							
						}
					}
					// Status 4 with messages on. Once a minute or more has passed since previous,
					// an unchanged speed plays the error sound and posts code 50. previous
					// advances only when the alert fires, so alerts are at least a minute apart.
					if (CommonObjects.objCurrentJob.getStatus() == JobStatus.ACCEPT
							&& CommonObjects.getIsmessage().equals("1")) {

						current = Calendar.getInstance();
						long timeForJobArrival = 0;
						timeForJobArrival = (current.getTimeInMillis() - previous
								.getTimeInMillis()) / (60 * 1000);

						if (timeForJobArrival >= 1 ) {

							speed2 = CommonObjects.speed;
							// same speed for a minute: the driver has not moved
							if (speed1 == speed2) {
								mplay.start();
								Message mh = new Message();
								mh.what = 50;
								handle.sendMessage(mh);
								previous = current;
							}
						}
						

					}
				}					
				


			} catch (Exception ex) {
			}
			// Rescheduling at the end keeps a single pending tick, so one removeCallbacks stops
			// the loop.
			mHandler.postDelayed(m_Runnable, 1000 * 5);
		}
	};
	
    /**
     * Location.distanceBetween returns metres, and the factor turns them into miles: 1609 m gives
     * about 1.0 mile and 805 m about 0.5.
     */
    public float getDistanceInMiles(double lat1, double lng1, double lat2,
			double lng2) {
		float[] distance = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, distance);
		return distance[0] * 0.0006213712f;// Conversion into Miles
	}
	
	/**
	 * Current local time as an HH:mm integer, so 14:05 gives 1405, the same form the pob reply
	 * supplies. onCreate uses it to seed peakoffpeakTime for peak fares.
	 */
	private int GetSystemTime() {
		
		int peakofftime = 0;
		String Currenttime;
        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        if(d!=null)
        {
        	Currenttime = format.format(d);
        	if(Currenttime!=null)
        	{
        		Currenttime = Currenttime.replace(":", "").trim();
        		peakofftime = Integer.valueOf(Currenttime);        		
        	}        	
        }        
        return peakofftime;
	}
	
	/**
	 * Sends the shuttle acceptance with the group name unless the job is already at status 4, 6, 7
	 * or 8, so the call made on every open sends nothing for such a job.
	 */
	public void acceptjob() {

		if (CommonObjects.objCurrentJob != null
				&& CommonObjects.objCurrentJob.getStatus() != JobStatus.ARRIVED
				&& CommonObjects.objCurrentJob.getStatus() != JobStatus.ACCEPT
				&& CommonObjects.objCurrentJob.getStatus() != JobStatus.POB
				&& CommonObjects.objCurrentJob.getStatus() != JobStatus.STC) {
			db = new DatabaseHandler(GroupNotificationDetail.this);
			nopick.setVisibility(View.INVISIBLE);
			accept.setVisibility(View.GONE);
			arrive.setBackgroundResource(R.drawable.arriveblack1);
			final String groupId = CommonObjects.objCurrentJob.getGroupName();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						clientsocket = new Socket();
						clientsocket.connect(new InetSocketAddress(
								CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5000);
						clientsocket.setSoTimeout(7000);
						String request = "shuttle action button=" + jobid + "="
								+ CommonObjects.getDriverId() + "="
								+ JobStatus.ONROUTE + "=4=4=" + groupId + "=ACK";
						dos = new DataOutputStream(
								clientsocket.getOutputStream());
						dos.write(request.getBytes());
						socketReadStream = new BufferedReader(
								new InputStreamReader(clientsocket
										.getInputStream()));
						String line = socketReadStream.readLine();
						if (line != null && line.equals("true")) {

							accepttime = Calendar.getInstance();
							long timeForJobArrival = 0;
							timeForJobArrival = (pickupdatetime
									.getTimeInMillis() - accepttime.getTimeInMillis())
									/ (60 * 1000);
							
							// Acceptance at 09:50 for a 10:00 pickup gives 10 minutes, which sets
							// joblate and lets the tick send the late notice once pickup is three
							// minutes away.
							if (timeForJobArrival > 3 && timeForJobArrival >=0) {

									joblate = true;
							
								
							}
							Message mh = new Message();
							mh.what = 10;
							handle.sendMessage(mh);
							db.updateContact(JobStatus.ACCEPT);
							db.close();
						} else {
							Message mh = new Message();
							mh.what = 60;
							handle.sendMessage(mh);
						}
						dos.close();
						clientsocket.close();

					} catch (Exception ex) {
						Message mh = new Message();
						mh.what = 60;
						handle.sendMessage(mh);
						PlayErrorSound();
					}
				}
			});
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}
	
	/**
	 * Plays the error MediaPlayer created in onCreate. Successive calls reuse the one player.
	 */
	private void PlayErrorSound()
	{
        mplay.start();
	}
	
	/**
	 * Stops the metering tick. mHandler may still be null if onCreate failed before creating it.
	 */
	private void ClearTimer() {		
		try {
			if (mHandler != null) 
				mHandler.removeCallbacks(m_Runnable);			
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Removing the tick on destroy keeps the Runnable from running on against this activity's
	 * views and preferences.
	 */
	@Override
	protected void onDestroy() {
		
		 ClearTimer();
		 if (tts != null) {
			 tts.shutdown();
		 }
		 
		 super.onDestroy();
		 }	
	
	/**
	 * Rounds half up on the decimal text Float.toString gives, so 7.25f becomes 7.3. The scale is
	 * always decimalPlace, so 7f becomes 7.0.
	 */
	public static BigDecimal round(float d, int decimalPlace) {
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd;
	}

	/**
	 * Navigates to pickup for ACCEPT or ARRIVED status and to the destination otherwise. The text
	 * is cleaned first: the "<<<" plot part is dropped, everything up to the first '-' is cut, and
	 * up to three leading digits are removed. "12 HIGH ST - 3 PARK RD<<<B" becomes " PARK RD" and
	 * then "+PARK+RD".
	 */
	public void navigation() {
		try {
			int status = CommonObjects.objCurrentJob.getStatus();
			String navigationtext = "";

			if (status == JobStatus.ACCEPT || status == JobStatus.ARRIVED) {
				navigationtext = CommonObjects.objCurrentJob.getPikup();
			} else {
				navigationtext = CommonObjects.objCurrentJob.getDest();
			}
			if (navigationtext.contains("<<<")) {
				List<String> listitems = new ArrayList<String>(
						Arrays.asList(navigationtext.split("<<<")));
				navigationtext = listitems.get(0);
			}

			if (navigationtext.contains("-"))
				navigationtext = navigationtext.substring(
						navigationtext.indexOf('-') + 1).trim();
			if (navigationtext.length() > 2) {
				if (Character.isDigit(navigationtext.charAt(0))) {
					navigationtext = navigationtext.substring(1);
					if (Character.isDigit(navigationtext.charAt(0))) {
						navigationtext = navigationtext.substring(1);

					}
					if (Character.isDigit(navigationtext.charAt(0))) {
						navigationtext = navigationtext.substring(1);

					}
				}
			}
			navigationtext = Uri.encode(navigationtext, " ").replace(" ", "+");

			// A job in JobStatus.POB with via text opens ViapointActivity instead of navigation.
			if (via.length() > 0 && !via.isEmpty()
					&& status == JobStatus.POB) {
				Intent myIntent = new Intent(GroupNotificationDetail.this,
						ViapointActivity.class);
				myIntent.putExtra("via", via);
				startActivity(myIntent);
			} else {
				if (CommonObjects.getdrivers_Navigation_Settings().equals("1")) {
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW, Uri
									.parse("google.navigation:q="
											+ navigationtext));
					startActivity(intent);
				} else if (CommonObjects.getdrivers_Navigation_Settings()
						.equals("2")) {
					try {
						String url = "waze://?q=" + navigationtext;
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.waze"));
						startActivity(intent);
					}
				}
			}
			
		} catch (Exception ex) {
			Toast.makeText(GroupNotificationDetail.this,
					"Cannot Start Google Navigation..", Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * Queues text with QUEUE_ADD in UK English when that language is available, at pitch 0.8 and
	 * rate 0.6.
	 */
	private void speakUKLocale(String text) {
		if (isTTSInitialized) {

			if (tts.isLanguageAvailable(Locale.UK) >= 0) {
				tts.setLanguage(Locale.UK);
			}

			tts.setPitch(0.8f);
			tts.setSpeechRate(0.6f);
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	/**
	 * Same steps as speakUKLocale; used for the edit notice and the fare total.
	 */
	private void speakUKLocalefare(String text) {
		if (isTTSInitialized) {

			if (tts.isLanguageAvailable(Locale.UK) >= 0) {
				tts.setLanguage(Locale.UK);
			}

			tts.setPitch(0.8f);
			tts.setSpeechRate(0.6f);
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	/**
	 * Starts the engine's voice-data check. The result comes back to onActivityResult, which
	 * creates tts only when the data is present.
	 */
	private void confirmTTSData() {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, TTS_DATA_CHECK);
	}

	/**
	 * Results for other request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TTS_DATA_CHECK) {
			// the voice data is present so the tts object can be created
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				initializeTTS();
			} else {
				// otherwise ask the engine to install the missing data
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}
	}

	/**
	 * isTTSInitialized mirrors the engine's init status, so speaking waits for SUCCESS.
	 */
	private void initializeTTS() {
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					isTTSInitialized = true;
				} else {
					isTTSInitialized = false;
				}

			}

		});
	}

	/**
	 * Splits waittimer into minutes and seconds, with the waiting charge in brackets. 135 s gives
	 * 2.25, so "2 mins 15 secs". Exactly one whole minute uses the singular "min".
	 */
	private void showingminutes() {
		float waitMinutes = (float) CommonObjects.waittimer / 60;
		int mins = (int) waitMinutes;
		float minuteFraction = waitMinutes - mins;
		long sec = (long) (minuteFraction * 60);

		String text;
		if (mins == 1)
			text = "" + "("
					+ round(sp.getFloat("waitingtimecharge", 0), 1) + ")"
					+ mins + " min " + sec + " secs";
		else
			text = "" + "("
					+ round(sp.getFloat("waitingtimecharge", 0), 1) + ")"
					+ mins + " mins " + round(sec, 0) + " secs";

		waittext.setText(text);
	}

	ScrollView scroll;
	
	/**
	 * Polls CommonObjects.isauth once a second on the UI thread, for up to sixty polls. A value of
	 * 1 ends the job, 2 posts code 14, and running past sixty posts code 15; every outcome cancels
	 * t1.
	 */
	private void timerforauth() {

		t1 = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {
							timingauth++;
							if (timingauth <= 60) {
								if (CommonObjects.isauth == 1) {
									t1.purge();
									t1.cancel();
									CommonObjects.hideProgress();
									CommonObjects.objCurrentJob = null;
									FinishJob();
								} else if (CommonObjects.isauth == 2) {
									Message mh = new Message();
									mh.what = 14;
									handle.sendMessage(mh);
									PlayErrorSound();
									t1.purge();
									t1.cancel();
								}
							} else {
								Message mh = new Message();
								mh.what = 15;
								handle.sendMessage(mh);
								PlayErrorSound();
								t1.purge();
								t1.cancel();
							}
						} catch (Exception ex) {

						}
					}
				});
			}

		};

		t1.schedule(timerTask, 0, 1000);
	}

	/**
	 * Counts the polls of the current authorisation wait; only codes 14 and 15 reset it.
	 */
	int timingauth;
	
	/**
	 * Posts code 1000 to handle, so the refresh runs on the main thread whichever thread calls it.
	 */
	public void Updatejob() {
		Message msg = new Message();
		msg.what = 1000;
		handle.sendMessage(msg);

	}
	
	/**
	 * Posts code 1001, so the arrive step runs on the main thread.
	 */
	public void ForceArriveJob() {
		Message msg = new Message();
		msg.what = 1001;
		handle.sendMessage(msg);

	}
	
	/**
	 * Posts code 1002, so the pob step runs on the main thread.
	 */
	public void ForcePOBJob() {
		Message msg = new Message();
		msg.what = 1002;
		handle.sendMessage(msg);

	}
	
	/**
	 * Stops the tick and records the completed job. With metering on it stores fare plus waiting
	 * charge; otherwise it stores the booked fare. It then nulls objCurrentJob and empties the
	 * current-job table, so anything reading the job must run before this.
	 */
	private void ClearJobChanges() {

		ClearTimer();
		
		if (CommonObjects.getFaresmiles().equals("1")) {
			db.addCompJobs(CommonObjects.objCurrentJob.getPickupdate(),
					CommonObjects.objCurrentJob.getPikup(),
					CommonObjects.objCurrentJob.getDest(), "" + round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1), CommonObjects.objCurrentJob.getJob_Id(), 
					CommonObjects.objCurrentJob.getShowfares());
		} else {
			db.addCompJobs(CommonObjects.objCurrentJob.getPickupdate(),
					CommonObjects.objCurrentJob.getPikup(),
					CommonObjects.objCurrentJob.getDest(), CommonObjects.objCurrentJob.getFare(),
					CommonObjects.objCurrentJob.getJob_Id(), 
					CommonObjects.objCurrentJob.getShowfares());
		}
		
		CommonObjects.objCurrentJob = null;
		db.deleteCurrTable();
	
	}
	
	/**
	 * Stops the tick, runs checkfoj, then closes the screen.
	 */
	public void FinishJob() {
		if (mHandler != null) {
			mHandler.removeCallbacks(m_Runnable);
		}
		checkfoj();
		finish();
	}

	public void checkfoj()
	{
		CommonJobMethods cjm = new CommonJobMethods();
		cjm.checkfoj(this);	
	}
	
	
	private void InitializeSharedPref() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * The title shows the rounded total with "0" appended, so 12.5 shows as 12.50. Speech splits
	 * the same value at the point: "12>5" gives 12 and 5, and "5"+"0" parses to 50 pence. Scale
	 * one from round ensures the second part exists.
	 */
	private void ShowFaresTotal() {

		AlertDialog.Builder alert = new AlertDialog.Builder(
				GroupNotificationDetail.this);
		BigDecimal t = round(sp.getFloat("fares", 0)
				+ sp.getFloat("waitingtimecharge", 0), 1);
		alert.setTitle("Total Fare is " + t + "0");

		String str = String.valueOf(t).replace(
				".", ">");
		List<String> listfare = new ArrayList<String>(
				Arrays.asList(str.split(">")));
		
		if (Build.VERSION.SDK_INT >= 8
				&& CommonObjects.EnableMeterVoice.equals("1"))
			speakUKLocalefare("Total Fare is " + listfare.get(0)
					+ "Pounds and"
					+ Integer.parseInt(listfare.get(1) + "0")
					+ "pence");

		alert.setCancelable(false).setPositiveButton("OK",

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int id) {
				dialog.cancel();
				// Confirming the total ends the job.
				FinishJob();
				
			}
		});

		AlertDialog alertd = alert.create();
		alertd.show();
		// Once the dialog is shown, the waiting charge and waittimer are zeroed for the next job.
		if (sp == null) {
			sp = PreferenceManager
					.getDefaultSharedPreferences(GroupNotificationDetail.this);
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putFloat("waitingtimecharge", 0);
		ed.commit();
		CommonObjects.waittimer = 0;

	}
	
	/**
	 * Created near the end of onCreate, which is why ClearTimer and FinishJob check it for null.
	 */
	Handler mHandler;

	/**
	 * Time as an HH:mm integer, from GetSystemTime at start or from the pob reply. It is passed to
	 * db.getvehiclefare for peak fares.
	 */
	int peakoffpeakTime = 0;

	/**
	 * Binds views, reads the job back from the database when objCurrentJob is null, sets button
	 * visibility from status and settings, wires every listener, sends acceptance and starts the
	 * tick. setContentView must come before the lookups, and mHandler must exist before the first
	 * post.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupdetail);

		// speed1 starts as the current speed, so the first not-moving check compares against it.
		speed1 = CommonObjects.speed;
		b_waiting = (Button) findViewById(R.id.b_waiting);
		b_move = (Button) findViewById(R.id.b_move);
		noshow = (Button) findViewById(R.id.noshow);
		noshow2 = (Button) findViewById(R.id.noshow2);
		btnplots = (Button) findViewById(R.id.butnplots);
		btnchangedest = (Button) findViewById(R.id.btnchangedest);
		globalVariable = (GlobalClass) getApplication();
		faremilesbtn = (LinearLayout) findViewById(R.id.FareMeterButtons);
		b_Panic = (ImageView) findViewById(R.id.b_pnic);
		b_Clam = (ImageView) findViewById(R.id.b_clam);
		b_menu = (ImageView) findViewById(R.id.b_menu);

		if (CommonObjects.getDisableChangePlots().equals("1")) {
			btnplots.setVisibility(View.GONE);
		} else {
			btnplots.setVisibility(View.VISIBLE);
		}

		try {

			sp = PreferenceManager.getDefaultSharedPreferences(this);
			try {
				db = new DatabaseHandler(GroupNotificationDetail.this);
				if (!CommonObjects.getDriverNo().equals("")
						&& CommonObjects.getDriverNo().equals(null))
					db.getinfo();
			} catch (Exception ex) {

			}
			// A null job is read back from the database before any field is filled.
			if (CommonObjects.objCurrentJob == null) {
				DatabaseHandler handler = new DatabaseHandler(GroupNotificationDetail.this);
				handler.getcurrentjob();
				handler.getinfo();
			}

			viewpick = (Button) findViewById(R.id.viewpick);
			viewdest = (Button) findViewById(R.id.viewdest);
			arrive = (Button) findViewById(R.id.b_arrive);
			pob = (Button) findViewById(R.id.b_pob);
			clear = (Button) findViewById(R.id.b_clear);
			accept = (Button) findViewById(R.id.butnaccept);
			navigate = (Button) findViewById(R.id.b_navigate);
			navigate2 = (Button) findViewById(R.id.b_navigatetwo);
			moreinfo = (Button) findViewById(R.id.moreinfo);
			txtMob = (TextView) findViewById(R.id.txtMobNo);

			scroll = (ScrollView) findViewById(R.id.scroll_jobdetail);
			up = (ImageView) findViewById(R.id.up);
			down = (ImageView) findViewById(R.id.down);
			special_edit = (TextView) findViewById(R.id.special);
			special_head = (TextView) findViewById(R.id.special_head);
			fare_edit = (TextView) findViewById(R.id.fare_amount);
			milestext = (TextView) findViewById(R.id.milestext);
			mileshead = (TextView) findViewById(R.id.mileshead);
			faretext = (TextView) findViewById(R.id.farestext);
			farehead = (TextView) findViewById(R.id.fareshead);
			mobrow = (TableRow) findViewById(R.id.modrow);
			sendmsg = (Button) findViewById(R.id.b_sendmesg);
			vehtext = (TextView) findViewById(R.id.txtvehname);
			third = (LinearLayout) findViewById(R.id.third);
			waittext = (TextView) findViewById(R.id.waittimtext);
			totaltext = (TextView) findViewById(R.id.totaltext);
			accrow = (TableRow) findViewById(R.id.accountrow);
			pickpplots = (TextView) findViewById(R.id.pickuppointplot);
			destinatonplots = (TextView) findViewById(R.id.destinationplot);
			back = (ImageView) findViewById(R.id.backdetail);
			pikup_det = (TextView) findViewById(R.id.pickupdetail);
			dest_det = (TextView) findViewById(R.id.Destinationdetail);
			pickupdate_edit = (TextView) findViewById(R.id.pikuptime);
			cust_edit = (TextView) findViewById(R.id.cus_name);
			fare_edit = (TextView) findViewById(R.id.fare_amount);
			account_edit = (TextView) findViewById(R.id.acc_id);
			journey_edit = (TextView) findViewById(R.id.txtJourney);
			journey_head = (TextView) findViewById(R.id.txtjourneyhead);
			via_edit = (TextView) findViewById(R.id.ViaDetails);
			viaHead = (TableRow) findViewById(R.id.tblViaHeading);
			viaDetail = (TableRow) findViewById(R.id.tblViaDetails);

			custlabel = (TextView) findViewById(R.id.custlabel);
			custnolabel = (TextView) findViewById(R.id.custnolabel);
			accountlabel = (TextView) findViewById(R.id.accountslabel);
			pickuptimelabel = (TextView) findViewById(R.id.pickuptmelabel);
			vehiclelabel = (TextView) findViewById(R.id.txtvehhead);
			pickuplabel = (TextView) findViewById(R.id.pickuppointlabel);
			destlabel = (TextView) findViewById(R.id.destinationlabel);
			farelabel = (TextView) findViewById(R.id.farelabel);
			vialabel = (TextView) findViewById(R.id.vialabel);

			MorePickUps = (Button) findViewById(R.id.MorePickUps);

			ignorepob = (LinearLayout) findViewById(R.id.ignorepob);
			pob2 = (Button) findViewById(R.id.b_pob2);
			xtrabuttonlay = (LinearLayout) findViewById(R.id.xtrabuttonlay);
			// Under the ignore-pob setting, the extra button row gives way to the ignorepob layout
			// that holds pob2.
			if (CommonObjects.getIgnore_POB().equals("1")) {
				Toast.makeText(GroupNotificationDetail.this,
						"ignore pob checked", Toast.LENGTH_LONG).show();
				xtrabuttonlay.setVisibility(View.GONE);
				ignorepob.setVisibility(View.VISIBLE);
				pob.setVisibility(View.GONE);

			}
			if (CommonObjects.getIgnore_POB().equals("0")) {
				xtrabuttonlay.setVisibility(View.VISIBLE);
			}

			// Opens the group screen with fname "noclick" without finishing, so this job stays
			// open behind it. A group with no current jobs only shows a toast.
			MorePickUps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						String jobgroup = "";
						jobgroup = CommonObjects.objCurrentJob
								.getGroupName();

						if (jobgroup != null) {
							List<JobModel> listcurrjobs = new ArrayList<JobModel>();
							DatabaseHandler dbh = new DatabaseHandler(
									GroupNotificationDetail.this);
							listcurrjobs = dbh
									.getgroupcurrentjob(jobgroup);
							if (listcurrjobs.size() > 0) {
								Intent journeyIntent = new Intent(
										GroupNotificationDetail.this,
										CurrentJourney.class);
								journeyIntent.putExtra("fname", "noclick");
								journeyIntent.putExtra("groupName", jobgroup);
								startActivity(journeyIntent);
							} else {
								Toast.makeText(
										GroupNotificationDetail.this,
										"You Have No More Jobs In This Journey",
										Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});

			// Same exchange as the pob button, for the ignore-pob layout; it also hides that
			// layout once tapped. Mileage is reset only after a non-null reply.
			pob2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					btnchangedest.setVisibility(View.VISIBLE);
					if (null != CommonObjects.objCurrentJob) {
						if (!ispob) {
							db = new DatabaseHandler(GroupNotificationDetail.this);

							ispob = true;
							isstc = true;
							lat1 = CommonObjects.lat;
							lng1 = CommonObjects.lng;
							nopick.setVisibility(View.GONE);
							arrive.setVisibility(View.GONE);
							stc.setVisibility(View.VISIBLE);
							clear.setVisibility(View.VISIBLE);
							pob2.setVisibility(View.GONE);
							ignorepob.setVisibility(View.GONE);
							stc.setBackgroundResource(R.drawable.stcblack1);
							Thread thread = new Thread(new Runnable() {
								@Override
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
										clientsocket.setSoTimeout(5000);
										String request = "action button=" + jobid
												+ "="
												+ CommonObjects.getDriverId()
												+ "=" + JobStatus.POB
												+ "=2=2=ACK="
												+ CommonObjects.Appverison;
										dos = new DataOutputStream(clientsocket
												.getOutputStream());
										dos.write(request.getBytes());
										socketReadStream = new BufferedReader(
												new InputStreamReader(
														clientsocket
																.getInputStream()));
										String line = socketReadStream
												.readLine();
										if (line != null) {

											if (!line.equals("")) {
												if (line.contains(":")) {
													peakoffpeakTime = Integer
															.valueOf(line
																	.replace(
																			":",
																			"")
																	.trim());
												}
											}
											ResetMilage();
											Message mh = new Message();
											mh.what = 2;
											handle.sendMessage(mh);
											db.updateContact(JobStatus.POB);
											db.close();
										} else {
											Message mh = new Message();
											mh.what = 22;
											handle.sendMessage(mh);
										}

										dos.close();
										clientsocket.close();

									} catch (Exception ex) {
										Message mh = new Message();
										mh.what = 22;
										if (clearCount >= 3) {
											mh.obj = "action button="
													+ jobid
													+ "="
													+ CommonObjects
															.getDriverId()
													+ "="
													+ JobStatus.POB
													+ "=2="
													+ sp.getFloat("milage", 0)
													+ "="
													+ round(
															sp.getFloat(
																	"fares", 0)
																	+ sp.getFloat(
																			"waitingtimecharge",
																			0), 1)
													+ "=ACK=";
										}
										handle.sendMessage(mh);
										PlayErrorSound();
									}

								}
							});
							thread.setPriority(Thread.MAX_PRIORITY);
							thread.start();
						}

					} else {
						FinishJob();
					}
				}
			});
			
			// The error sound is used by PlayErrorSound and the not-moving alert. previous starts
			// the first one-minute not-moving window.
			mplay = MediaPlayer.create(GroupNotificationDetail.this, R.raw.error);
			previous = Calendar.getInstance();

			// Button to show the plots
			b_Plot = (ImageView) findViewById(R.id.b_plot);

			if (CommonObjects.getflagDown() == "1") {
				back.setVisibility(View.VISIBLE);
			}

			else if (CommonObjects.getFaresmiles().equals("1")) {
			}
			sendmsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent writeMsgIntent = new Intent(GroupNotificationDetail.this,
							CustomerWritemsg.class);
					startActivity(writeMsgIntent);
				}
			});

			// pickupdatetime is parsed as dd/MM/yyyy HH:mm. If parsing fails it stays null, and
			// the late checks that read it end up in their catch blocks.
			try {
				if (CommonObjects.objCurrentJob != null) {
					String pickupdate = CommonObjects.objCurrentJob
							.getPickupdate();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
					Date date = sdf.parse(pickupdate);
					pickupdatetime = Calendar.getInstance();
					pickupdatetime.setTime(date);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {

				if (CommonObjects.getCustmob().equals("1")) {

					if (CommonObjects.objCurrentJob != null) {
						mobrow.setVisibility(View.VISIBLE);
						txtMob.setText(CommonObjects.objCurrentJob.getMob());
						MobNoUpdte = CommonObjects.objCurrentJob.getMob();
						// The message button shows only for a mobile number starting with "07";
						// blank numbers hide it too.
						if (CommonObjects.objCurrentJob.getMob()
								.equalsIgnoreCase(" ")
								|| CommonObjects.objCurrentJob.getMob()
										.equalsIgnoreCase("")
								|| !CommonObjects.objCurrentJob.getMob()
										.startsWith("07")) {
							sendmsg.setVisibility(View.GONE);

						}
					}
				}

				// With navigation on, the metering setting decides which of the two navigate
				// buttons shows. With navigation off, neither shows.
				if (CommonObjects.getIsnavigation().equals("1")
						&& CommonObjects.getFaresmiles().equals("0")) {
					navigate.setVisibility(View.VISIBLE);
					navigate2.setVisibility(View.GONE);
				} else if (CommonObjects.getIsnavigation().equals("1")
						&& CommonObjects.getFaresmiles().equals("1")) {
					navigate.setVisibility(View.GONE);
					navigate2.setVisibility(View.VISIBLE);
				} else if (CommonObjects.getIsnavigation().equals("0")
						&& CommonObjects.getFaresmiles().equals("1")) {
					navigate.setVisibility(View.GONE);
					navigate2.setVisibility(View.GONE);
				} else {
					navigate.setVisibility(View.GONE);
					navigate2.setVisibility(View.GONE);
				}
				// Published before the status-dependent setup, so Updatejob and the force calls
				// can reach this instance.
				not_detail = this;

				nopick = (Button) findViewById(R.id.b_nopick);
				stc = (Button) findViewById(R.id.b_stc);

				up.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						scroll.scrollTo(0,
								(scroll.getTop()));

					}
				});

				down.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						scroll.scrollTo(0,
								(scroll.getBottom()));

					}
				});

			} catch (Exception ex) {

			}
			if (CommonObjects.objCurrentJob == null) {
				new DatabaseHandler(GroupNotificationDetail.this).getcurrentjob();
			}
			if (CommonObjects.objCurrentJob != null) {
				if (!CommonObjects.objCurrentJob.getSpecial().equals("")) {
					special_head.setVisibility(View.VISIBLE);
					special_edit.setVisibility(View.VISIBLE);
					special_edit
							.setText(CommonObjects.objCurrentJob.getSpecial());
					specialUpdtemsg = CommonObjects.objCurrentJob.getSpecial()
							.trim();
				}
				// A blank or single-space account hides the account row and marks the job as not
				// an account job.
				if (!CommonObjects.objCurrentJob.getAccount().equals("") && 
						!CommonObjects.objCurrentJob.getAccount().equals(" ")) {
					isaccountjob = true;
				} else {
					accrow.setVisibility(View.GONE);
					isaccountjob = false;
				}
				// Rebuilds the screen for a reopened job: status 4 shows arrive, 6 shows pob, 7
				// shows stc and clear with the meter, and 8 shows clear with the meter. Statuses 4
				// and 6 reset mileage. Statuses 7 and 8 keep the stored meter values and restart
				// distance from the current position.
				if (CommonObjects.objCurrentJob.getStatus() == JobStatus.ACCEPT) {
					isarrive = false;
					arrive.setVisibility(View.VISIBLE);
					accept.setVisibility(View.GONE);
					nopick.setVisibility(View.VISIBLE);
					if (CommonObjects.getFaresmiles().equals("1")) {
						noshow.setVisibility(View.VISIBLE);
						noshow2.setVisibility(View.VISIBLE);
						if (CommonObjects.getIsplots().equals("1")) {
							b_Plot.setVisibility(View.VISIBLE);
						}
					}
					ResetMilage();

				} else if (CommonObjects.objCurrentJob.getStatus() == JobStatus.ARRIVED) {
					arrive.setVisibility(View.GONE);
					stc.setVisibility(View.GONE);
					clear.setVisibility(View.GONE);
					if (CommonObjects.getIgnore_POB().equals("1")) {
						pob.setVisibility(View.GONE);
					} else {
						pob.setVisibility(View.VISIBLE);
					}
					ignorepob.setVisibility(View.GONE);

					if (CommonObjects.getFaresmiles().equals("1")) {
						noshow.setVisibility(View.VISIBLE);
						noshow2.setVisibility(View.VISIBLE);
						if (CommonObjects.getIsplots().equals("1")) {
							b_Plot.setVisibility(View.VISIBLE);
						}
					}
					ResetMilage();
				} else if (CommonObjects.objCurrentJob.getStatus() == JobStatus.POB) {
					arrive.setVisibility(View.GONE);
					pob.setVisibility(View.GONE);
					ignorepob.setVisibility(View.GONE);
					nopick.setVisibility(View.GONE);
					stc.setVisibility(View.VISIBLE);
					btnchangedest.setVisibility(View.VISIBLE);
					clear.setVisibility(View.VISIBLE);

					if (CommonObjects.getFaresmiles().equals("1")) {
						noshow.setVisibility(View.GONE);
						noshow2.setVisibility(View.GONE);
						third.setVisibility(View.VISIBLE);
						if (CommonObjects.getIsplots().equals("1")) {
							b_Plot.setVisibility(View.VISIBLE);
						}
						back.setVisibility(View.GONE);
						faremilesbtn.setVisibility(View.VISIBLE);
						// The waiting and move buttons follow CommonObjects.waitingcheck, so a
						// wait that was running before the screen reopened keeps counting.
						if (CommonObjects.waitingcheck) {
							b_waiting.setVisibility(View.GONE);
							b_move.setVisibility(View.VISIBLE);
						} else {
							b_waiting.setVisibility(View.VISIBLE);
							b_move.setVisibility(View.GONE);
						}

						if (CommonObjects.waittimer >= 60)
							showingminutes();
						else {
							waittext.setText("" + "("
									+ round(sp.getFloat("waitingtimecharge", 0),
											1) + ")" + CommonObjects.waittimer
									+ " secs");

						}

						milestext.setText("" + round(sp.getFloat("milage", 0), 2));
						faretext.setText("\u00ef\u00bf\u00bd"
								+ round(sp.getFloat("fares", 0), 1));
						totaltext.setText("\u00ef\u00bf\u00bd"
								+ round(sp.getFloat("fares", 0)
										+ sp.getFloat("waitingtimecharge", 0),
										1));
					}

					lat1 = CommonObjects.lat;
					lng1 = CommonObjects.lng;

				} else if (CommonObjects.objCurrentJob.getStatus() == JobStatus.STC) {
					arrive.setVisibility(View.GONE);
					pob.setVisibility(View.GONE);
					btnchangedest.setVisibility(View.VISIBLE);

					if (CommonObjects.getFaresmiles().equals("1")) {
						back.setVisibility(View.GONE);
					}
					if (CommonObjects.getFaresmiles().equals("1")) {
						noshow.setVisibility(View.GONE);
						noshow2.setVisibility(View.GONE);
						if (CommonObjects.getIsplots().equals("1")) {
							b_Plot.setVisibility(View.VISIBLE);
						}
						third.setVisibility(View.VISIBLE);
						back.setVisibility(View.GONE);
						faremilesbtn.setVisibility(View.VISIBLE);

						if (CommonObjects.waitingcheck) {
							b_waiting.setVisibility(View.GONE);
							b_move.setVisibility(View.VISIBLE);
						} else {
							b_waiting.setVisibility(View.VISIBLE);
							b_move.setVisibility(View.GONE);
						}

						milestext.setText("" + round(sp.getFloat("milage", 0), 2));
						faretext.setText("\u00ef\u00bf\u00bd"
								+ round(sp.getFloat("fares", 0), 1));

						if (CommonObjects.waittimer >= 60)
							showingminutes();
						else {

							waittext.setText("" + "("
									+ round(sp.getFloat("waitingtimecharge", 0),
											1) + ")" + CommonObjects.waittimer
									+ " secs");
						}
						totaltext.setText("\u00ef\u00bf\u00bd"
								+ round(sp.getFloat("fares", 0)
										+ sp.getFloat("waitingtimecharge", 0),
										1));
					}
					stc.setVisibility(View.GONE);
					nopick.setVisibility(View.GONE);
					clear.setVisibility(View.VISIBLE);
					lat1 = CommonObjects.lat;
					lng1 = CommonObjects.lng;
				}

			}

			if (CommonObjects.objCurrentJob != null) {
				// Splits "address<<<plot" into the two views and stores both halves as the
				// baselines that code 1000 compares against.
				if (CommonObjects.objCurrentJob.getPikup().contains("<<<")) {
					pickuplist = new ArrayList<String>(
							Arrays.asList(CommonObjects.objCurrentJob
									.getPikup().split("<<<")));
					pickpplots.setText(pickuplist.get(1));
					pikup_det.setText(pickuplist.get(0));
					Updatepickuplot = pickuplist.get(1);
					Updatepickuparea = pickuplist.get(0);
				} else {
					pikup_det.setText(CommonObjects.objCurrentJob.getPikup());
					Updatepickuparea = CommonObjects.objCurrentJob.getPikup();
				}
				if (CommonObjects.objCurrentJob.getDest().contains("<<<")) {
					destlist = new ArrayList<String>(
							Arrays.asList(CommonObjects.objCurrentJob.getDest()
									.split("<<<")));
					destinatonplots.setText(destlist.get(1));
					plotUpdtedest = destlist.get(1);
					dest_det.setText(destlist.get(0));
					areaUpdtedest = destlist.get(0);
				} else {
					dest_det.setText(CommonObjects.objCurrentJob.getDest());
					areaUpdtedest = CommonObjects.objCurrentJob.getDest();
				}
				if (CommonObjects.objCurrentJob.getJourney().equalsIgnoreCase(
						"W/R")) {
					journey_edit.setVisibility(View.VISIBLE);
					journey_head.setVisibility(View.VISIBLE);
					journey_edit.setText(CommonObjects.objCurrentJob
							.getJourney());
				}
				// Via text shows its rows when present and is later checked by navigation() to
				// open ViapointActivity.
				via = CommonObjects.objCurrentJob.getVia();
				if (!via.equals("")) {
					viaHead.setVisibility(View.VISIBLE);
					viaDetail.setVisibility(View.VISIBLE);
					via_edit.setText(via);
				}
				vehtext.setText(CommonObjects.objCurrentJob.getVehicle());
				jobid = CommonObjects.objCurrentJob.getJob_Id();
				IsExtra = CommonObjects.objCurrentJob.getIsExtra();
				pickupdate_edit.setText(CommonObjects.objCurrentJob.getPickupdate());
				TimeUpdte = CommonObjects.objCurrentJob.getPickupdate()
						.toString();
				String cust = CommonObjects.objCurrentJob.getCust();
				cust_edit.setText(cust);
				CustUpdtename = cust;
				fare_edit.setText(CommonObjects.objCurrentJob.getFare());
				FareUpdtemsg = CommonObjects.objCurrentJob.getFare();
				account_edit.setText(CommonObjects.objCurrentJob.getAccount());
			}

			b_Plot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(GroupNotificationDetail.this,
								PlotsAlert.class);
						startActivity(i);
					} catch (Exception e) {
					}

				}
			});
			b_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						 Intent i = new Intent(GroupNotificationDetail.this, AlertMenu.class);
						 startActivity(i);
					} catch (Exception e) {
					}
				}
			});
			// A long press swaps to the calm button at once and sends the panic flag without
			// reading a reply. driverstatus "1" in preferences brings the calm button back when
			// the screen is rebuilt.
			b_Panic.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					b_Panic.setVisibility(View.GONE);
					b_Clam.setVisibility(View.VISIBLE);
					Thread thread = new Thread() {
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

								String request = "request panic unpanic="
										+ CommonObjects.getDriverId() + "="
										+ "true";
								dos = new DataOutputStream(clientsocket
										.getOutputStream());
								dos.write(request.getBytes());
								dos.close();
								clientsocket.close();
								SharedPreferences.Editor ed = sp.edit();
								ed.putString("driverstatus", "1");
								ed.commit();
							} catch (Exception ex) {
								Message mh = new Message();
								mh.what = 27;
								handle.sendMessage(mh);

							}

						}
					};
					thread.start();
					return true;
				}

			});

			// driverstatus defaults to "2", which shows panic. A disablepanic other than "0" hides
			// both buttons in that state, and in the other state leaves them as laid out.
			if (sp.getString("driverstatus", "2").equals("2")) {
				if (CommonObjects.disablepanic.equals("0")) {
					b_Clam.setVisibility(View.GONE);
					b_Panic.setVisibility(View.VISIBLE);
				} else {
					b_Clam.setVisibility(View.GONE);
					b_Panic.setVisibility(View.GONE);
				}

			} else {
				if (CommonObjects.disablepanic.equals("0")) {
					b_Panic.setVisibility(View.GONE);
					b_Clam.setVisibility(View.VISIBLE);
				}

			}
			b_Clam.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					b_Clam.setVisibility(View.GONE);
					b_Panic.setVisibility(View.VISIBLE);
					Thread thread = new Thread() {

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

								String request = "request panic unpanic="
										+ CommonObjects.getDriverId() + "="
										+ "false";
								dos = new DataOutputStream(clientsocket
										.getOutputStream());
								dos.write(request.getBytes());
								dos.close();
								clientsocket.close();
								SharedPreferences.Editor ed = sp.edit();
								ed.putString("driverstatus", "2");
								ed.commit();
							} catch (Exception ex) {
								Message mh = new Message();
								mh.what = 27;
								handle.sendMessage(mh);
							}

						}
					};
					thread.start();
					return true;
				}

			});

			// Requests the plot list, with 12-second connect and read limits, under a progress
			// dialog that any handle message hides. Code 12 then shows the chooser.
			btnplots.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonObjects.showProgress(GroupNotificationDetail.this,
							"Loading..");
					Thread thread = new Thread() {
						public void run() {
							Looper.prepare();
							try {
								clientsocket = new Socket();
								clientsocket
										.connect(
												new InetSocketAddress(
														CommonObjects
																.getServerIp(),
														CommonObjects.REDIRECTED_SERVERPORT),
												12000);
								clientsocket.setSoTimeout(12000);
								dos = new DataOutputStream(clientsocket
										.getOutputStream());
								String str = "request as directed";
								dos.write(str.getBytes());
								socketReadStream = new BufferedReader(
										new InputStreamReader(clientsocket
												.getInputStream()));
								// Each reply line replaces both arrays, so the last non-empty line
								// wins. "12,NORTH>>15,SOUTH" gives ids 12 and 15 and names NORTH
								// and SOUTH.
								plotsitem = new String[8];
								plotsid = new String[8];
								while (true) {
									String line = socketReadStream.readLine();
									if (line == null)
										break;
									else if (line.equals("") && line == null) {
									} else {
										// each line holds "id,name" entries separated by ">>"
										List<String> listloop = new ArrayList<String>(
												Arrays.asList(line.split(">>")));
										plotsitem = new String[listloop.size()];
										plotsid = new String[listloop.size()];
										for (int i = 0; i < listloop.size(); i++) {
											plotlist = new ArrayList<String>(
													Arrays.asList(listloop.get(
															i).split(",")));
											plotsid[i] = plotlist.get(0);
											plotsitem[i] = plotlist.get(1);
										}
									}
								}
								dos.close();
								clientsocket.close();
								Message mh = new Message();
								mh.what = 12;
								handle.sendMessage(mh);

							} catch (Exception e) {
								e.printStackTrace();
								Message mh = new Message();
								mh.what = 27;
								handle.sendMessage(mh);
							}
						}
					};
					thread.start();
				}
			});

			// Opens a dialog prefilled with the current destination address. OK uppercases and
			// trims the input and refuses it when it equals, ignoring case, the whole stored
			// destination. Otherwise it sends job, driver, driver number, the old address and the
			// raw input.
			btnchangedest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						LayoutInflater li = LayoutInflater.from(context);
						View promptsView = li.inflate(R.layout.prompts, null);
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								context);
						alertDialogBuilder.setView(promptsView);

						final EditText input = (EditText) promptsView
								.findViewById(R.id.userInput);
						Button okay = (Button) promptsView
								.findViewById(R.id.okbutton);
						Button clear = (Button) promptsView
								.findViewById(R.id.cleartext);
						Button cancel = (Button) promptsView
								.findViewById(R.id.cancelbutton);

						input.setText(areaUpdtedest);
						alertD = alertDialogBuilder.create();
						okay.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dest_det.setText(input.getText());
								String newdestinationtoserver = input
										.getText().toString();
								newdestinationtoserver = newdestinationtoserver
										.toUpperCase().trim();
								final String destinationAddress = newdestinationtoserver;

								String olddest = CommonObjects.objCurrentJob
										.getDest();
								String olddestinationtoserver;
								if (olddest.contains("<<<")) {

									olddestinationtoserver = olddest
											.split("<<<")[0];

								} else {

									olddestinationtoserver = CommonObjects.objCurrentJob
											.getDest();

								}
								// A destination stored with a plot never equals the typed address
								// alone, so for such jobs this check passes and the request is
								// sent.
								if (CommonObjects.objCurrentJob.getDest()
										.equalsIgnoreCase(newdestinationtoserver)) {
									Toast.makeText(
											GroupNotificationDetail.this,
											"Please Type diffrent Address",
											Toast.LENGTH_SHORT).show();
								} else {

									final String olddestinationtoservernew = olddestinationtoserver;

									Thread thread = new Thread() {
										public void run() {
											try {
												// Uses its own local socket and stream, reading the
												// reply before closing either.
												Socket socket = new Socket();
												socket
														.connect(
																new InetSocketAddress(
																		CommonObjects
																				.getServerIp(),
																		CommonObjects.REDIRECTED_SERVERPORT),
																5000);
												socket.setSoTimeout(5000);
												String request = "request change address="
														+ CommonObjects.objCurrentJob
																.getJob_Id()
														+ "="
														+ CommonObjects
																.getDriverId()
														+ "="
														+ CommonObjects
																.getDriverNo()
														+ "="
														+ olddestinationtoservernew
														+ "="
														+ input.getText()
																.toString();
												DataOutputStream stream = new DataOutputStream(
														socket
																.getOutputStream());
												stream.write(request
														.getBytes());
												socketReadStream = new BufferedReader(
														new InputStreamReader(
																socket
																		.getInputStream()));
												String line = socketReadStream
														.readLine();
												stream.close();
												socket.close();
												// "false" posts code 26. Any other line posts code
												// 25 with the new address and that line as its plot.
												// No reply at all posts nothing, and the dialog
												// stays open.
												if (line != null) {
													if (line.equals("false")) {
														Message mh = new Message();
														mh.what = 26;
														handle.sendMessage(mh);
													} else {
														Message mh = new Message();
														mh.what = 25;
														mh.obj = destinationAddress
																+ "<<<" + line;
														handle.sendMessage(mh);
													}
												}
											} catch (Exception ex) {
												Message mh = new Message();
												mh.what = 27;
												handle.sendMessage(mh);
											}
										}
									};
									thread.start();
								}

							}
						});
						clear.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								input.setText("");
							}

						});

						cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								alertD.dismiss();
							}

						});
						alertD.show();

					} catch (Exception e) {
						Message mh = new Message();
						mh.what = 27;
						handle.sendMessage(mh);
					}
				}
			});

			// Long-pressing pickup or destination reads it aloud once TTS is ready. Returning
			// false leaves the long click unconsumed.
			if (android.os.Build.VERSION.SDK_INT >= 8) {
				confirmTTSData();
				pikup_det.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						if (CommonObjects.objCurrentJob.getPikup().toString()
								.trim().length() == 0) {
							Toast.makeText(GroupNotificationDetail.this,
									"Please enter your message.",
									Toast.LENGTH_LONG).show();
						} else {
							speakUKLocale(CommonObjects.objCurrentJob
									.getPikup());
						}
						return false;
					}
				});

				dest_det.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						if (CommonObjects.objCurrentJob.getDest().toString()
								.trim().length() == 0) {
							Toast.makeText(GroupNotificationDetail.this,
									"Please enter your message.",
									Toast.LENGTH_LONG).show();
						} else {
							speakUKLocale(CommonObjects.objCurrentJob.getDest());
						}
						return false;
					}
				});

			}

			// Sent on every open; acceptjob itself skips jobs at status 4, 6, 7 or 8.
			acceptjob();
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acceptjob();
				}
			});

			// Same exchange as OnServerArriveAction, except that mileage is reset only after a
			// "true" reply.
			arrive.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v) {

					if (null != CommonObjects.objCurrentJob) {
						CommonObjects.checkpob = true;
						db = new DatabaseHandler(GroupNotificationDetail.this);
						if (!isarrive) {

							arrive.setVisibility(View.GONE);
							if (CommonObjects.getIgnore_POB().equals("1")) {
								pob.setVisibility(View.GONE);
							} else {
								pob.setVisibility(View.VISIBLE);
							}
							pob.setBackgroundResource(R.drawable.pobblack1);
							isarrive = true;
							ispob = true;

							Thread thread = new Thread(new Runnable() {
								@Override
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
										clientsocket.setSoTimeout(5000);
										String request = "action button=" + jobid
												+ "="
												+ CommonObjects.getDriverId()
												+ "=" + JobStatus.ARRIVED
												+ "=6=6=ACK";
										dos = new DataOutputStream(clientsocket
												.getOutputStream());
										dos.write(request.getBytes());
										socketReadStream = new BufferedReader(
												new InputStreamReader(
														clientsocket
																.getInputStream()));
										String line = socketReadStream
												.readLine();
										// On success, mileage is zeroed before status 6 is posted,
										// so any distance covered before arrival is not carried
										// into the metered trip.
										if (line != null && line.equals("true")) {
											ResetMilage();
											Message mh = new Message();
											mh.what = 1;
											handle.sendMessage(mh);
											db.updateContact(JobStatus.ARRIVED);
											db.close();
										} else {
											Message mh = new Message();
											mh.what = 11;
											handle.sendMessage(mh);
										}

										dos.close();
										clientsocket.close();

									} catch (Exception ex) {
										Message mh = new Message();
										mh.what = 11;
										if (clearCount >= 3) {
											mh.obj = "action button="
													+ jobid
													+ "="
													+ CommonObjects
															.getDriverId()
													+ "=" + JobStatus.ARRIVED
													+ "=6="
													+ sp.getFloat("milage", 0)
													+ "="
													+ round(
															sp.getFloat(
																	"fares", 0)
																	+ sp.getFloat(
																			"waitingtimecharge",
																			0), 1)
													+ "=ACK=";
										}
										handle.sendMessage(mh);
										PlayErrorSound();
									}

								}
							});
							thread.setPriority(Thread.MAX_PRIORITY);
							thread.start();
						}

					} else {
						FinishJob();
					}
				}
			});

			moreinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonObjects.objCurrentJob != null) {
						startActivity(new Intent(GroupNotificationDetail.this,
								MoreDetails.class));
					} else {
						FinishJob();
					}

				}
			});

			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FinishJob();
				}
			});

			// Same exchange as OnServerPobAction, except that mileage is reset only after a
			// non-null reply. Showing btnchangedest happens even when the guard blocks the
			// request.
			pob.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnchangedest.setVisibility(View.VISIBLE);
					if (null != CommonObjects.objCurrentJob) {
						if (!ispob) {
							db = new DatabaseHandler(GroupNotificationDetail.this);

							ispob = true;
							isstc = true;
							lat1 = CommonObjects.lat;
							lng1 = CommonObjects.lng;
							nopick.setVisibility(View.GONE);
							arrive.setVisibility(View.GONE);
							stc.setVisibility(View.VISIBLE);
							clear.setVisibility(View.VISIBLE);
							pob.setVisibility(View.GONE);
							stc.setBackgroundResource(R.drawable.stcblack1);
							Thread thread = new Thread(new Runnable() {
								@Override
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
										clientsocket.setSoTimeout(5000);
										String request = "action button=" + jobid
												+ "="
												+ CommonObjects.getDriverId()
												+ "=" + JobStatus.POB
												+ "=2=2=ACK="
												+ CommonObjects.Appverison;
										dos = new DataOutputStream(clientsocket
												.getOutputStream());
										dos.write(request.getBytes());
										socketReadStream = new BufferedReader(
												new InputStreamReader(
														clientsocket
																.getInputStream()));
										String line = socketReadStream
												.readLine();
										if (line != null) {

											if (!line.equals("")) {
												if (line.contains(":")) {
													peakoffpeakTime = Integer
															.valueOf(line
																	.replace(
																			":",
																			"")
																	.trim());
												}
											}
											// Resetting here and setting lat1/lng1 at the tap make
											// the meter start from zero at the pickup point once
											// status 7 begins.
											ResetMilage();
											Message mh = new Message();
											mh.what = 2;
											handle.sendMessage(mh);
											db.updateContact(JobStatus.POB);
											db.close();
										} else {
											Message mh = new Message();
											mh.what = 22;
											handle.sendMessage(mh);
										}

										dos.close();
										clientsocket.close();

									} catch (Exception ex) {
										Message mh = new Message();
										mh.what = 22;
										if (clearCount >= 3) {
											mh.obj = "action button="
													+ jobid
													+ "="
													+ CommonObjects
															.getDriverId()
													+ "="
													+ JobStatus.POB
													+ "=2="
													+ sp.getFloat("milage", 0)
													+ "="
													+ round(
															sp.getFloat(
																	"fares", 0)
																	+ sp.getFloat(
																			"waitingtimecharge",
																			0), 1)
													+ "=ACK=";
										}
										handle.sendMessage(mh);
										PlayErrorSound();
									}

								}
							});
							thread.setPriority(Thread.MAX_PRIORITY);
							thread.start();
						}

					} else {
						FinishJob();
					}
				}
			});

			// stc hides itself and also sets isclear, so clear is blocked until the reply arrives.
			// A "true" reply posts code 3 and stores status 8; anything else posts code 33.
			stc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != CommonObjects.objCurrentJob) {
						if (!isstc) {
							db = new DatabaseHandler(GroupNotificationDetail.this);

							isstc = true;
							isclear = true;
							stc.setVisibility(View.INVISIBLE);
							Thread thread = new Thread(new Runnable() {
								@SuppressLint("SimpleDateFormat")
								@Override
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
										clientsocket.setSoTimeout(5000);
										String request = "action button=" + jobid
												+ "="
												+ CommonObjects.getDriverId()
												+ "=" + JobStatus.STC + "=5=5="
												+ "ACK";
										dos = new DataOutputStream(clientsocket
												.getOutputStream());
										dos.write(request.getBytes());
										socketReadStream = new BufferedReader(
												new InputStreamReader(
														clientsocket
																.getInputStream()));
										String line = socketReadStream
												.readLine();
										if (line != null && line.equals("true")) {
											Message mh = new Message();
											mh.what = 3;
											handle.sendMessage(mh);
											db.updateContact(JobStatus.STC);
											db.close();
										} else {
											Message mh = new Message();
											mh.what = 33;
											handle.sendMessage(mh);
										}

										dos.close();
										clientsocket.close();

									} catch (Exception ex) {
										Message mh = new Message();
										mh.what = 33;
										handle.sendMessage(mh);
										PlayErrorSound();
									}

								}
							});
							thread.setPriority(Thread.MAX_PRIORITY);
							thread.start();
						}

					} else {
						FinishJob();
					}
				}
			});

			// A long press starts waiting. waitingtimestarts is stamped, and waitingcheck makes
			// each tick add waiting time and charge.
			b_waiting.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					b_waiting.setVisibility(View.GONE);
					b_move.setVisibility(View.VISIBLE);
					CommonObjects.waitingtimestarts = Calendar.getInstance();
					CommonObjects.waitingcheck = true;
					return false;
				}
			});
			// A long press stops waiting, adds the seconds since waitingtimestarts to
			// prevwaittimer to give waittimer, and redraws the waiting and total texts.
			b_move.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					b_move.setVisibility(View.GONE);
					b_waiting.setVisibility(View.VISIBLE);
					CommonObjects.waitingcheck = false;
					waitingtimestops = Calendar.getInstance();
					CommonObjects.waittimer = CommonObjects.prevwaittimer
							+ (waitingtimestops.getTimeInMillis() - CommonObjects.waitingtimestarts
									.getTimeInMillis()) / 1000;
					CommonObjects.prevwaittimer = CommonObjects.waittimer;
					if (CommonObjects.waittimer >= 60)
						showingminutes();
					else
						waittext.setText("" + "("
								+ round(sp.getFloat("waitingtimecharge", 0), 1)
								+ ")" + CommonObjects.waittimer + " secs");
					totaltext.setText("\u00ef\u00bf\u00bd"
							+ round(
									sp.getFloat("fares", 0)
											+ sp.getFloat("waitingtimecharge",
													0), 1) + "0");
					return false;
				}
			});

			// Opens a geo:0,0 query for the pickup, cleaned the same way as in navigation(). Any
			// failure, including no map app, shows a toast.
			viewpick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String navigationtext;
						navigationtext = CommonObjects.objCurrentJob.getPikup();
						if (navigationtext.contains("<<<")) {
							List<String> listitems = new ArrayList<String>(
									Arrays.asList(navigationtext.split("<<<")));
							navigationtext = listitems.get(0);
						}
						if (navigationtext.contains("-"))
							navigationtext = navigationtext.substring(
									navigationtext.indexOf('-') + 1).trim();
						if (navigationtext.length() > 2) {
							if (Character.isDigit(navigationtext.charAt(0))) {
								navigationtext = navigationtext.substring(1);
								if (Character.isDigit(navigationtext.charAt(0))) {
									navigationtext = navigationtext
											.substring(1);
								}
								if (Character.isDigit(navigationtext.charAt(0))) {
									navigationtext = navigationtext
											.substring(1);
								}
							}
						}
						String url = "geo:0,0?q="
								+ Uri.encode(navigationtext, " ").replace(" ", "+");
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(GroupNotificationDetail.this,
								"Google Maps is not Installed",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			// viewdest is hidden for destinations containing AS DIRECTED.
			if (CommonObjects.objCurrentJob != null) {
				if (CommonObjects.objCurrentJob.getDest().contains("AS DIRECTED")) {
					viewdest.setVisibility(View.GONE);
				}
			}

			viewdest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String navigationtext;
						navigationtext = CommonObjects.objCurrentJob.getDest();
						
						if (navigationtext.contains("<<<")) {
							List<String> listitems = new ArrayList<String>(
									Arrays.asList(navigationtext.split("<<<")));
							navigationtext = listitems.get(0);
						}
						if (navigationtext.contains("-"))
							navigationtext = navigationtext.substring(
									navigationtext.indexOf('-') + 1).trim();
						if (navigationtext.length() > 2) {
							if (Character.isDigit(navigationtext.charAt(0))) {
								navigationtext = navigationtext.substring(1);
								if (Character.isDigit(navigationtext.charAt(0))) {
									navigationtext = navigationtext
											.substring(1);
								}
								if (Character.isDigit(navigationtext.charAt(0))) {
									navigationtext = navigationtext
											.substring(1);
								}
							}
						}

						String url = "geo:0,0?q="
								+ Uri.encode(navigationtext, " ").replace(" ", "+");
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW, Uri
										.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(GroupNotificationDetail.this,
								"Google Maps is not Installed",
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			// Sends the shuttle clear with group name and mileage, and with metering also the
			// rounded fare plus waiting charge. Only a "true" reply ends the job; a request that
			// throws posts code 4.
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (null != CommonObjects.objCurrentJob) {
						
						final String groupId = CommonObjects.objCurrentJob
								.getGroupName();
						
						db = new DatabaseHandler(
								GroupNotificationDetail.this);
						if (!isclear) {

							clear.setBackgroundResource(R.drawable.clearblack1);
							isclear = true;
							Thread thread = new Thread(new Runnable() {
								@Override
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
										clientsocket.setSoTimeout(5000);

										if (CommonObjects.getFaresmiles()
												.equals("1")) {
											stringToSend = "shuttle action button="
													+ jobid
													+ "="
													+ CommonObjects
															.getDriverId()
													+ "="
													+ JobStatus.CLEAR
													+ "=1="
													+ sp.getFloat("milage", 0)
													+ "="
													+ round(
															sp.getFloat(
																	"fares", 0)
																	+ sp.getFloat(
																			"waitingtimecharge",
																			0), 1)
													+ "=" + groupId + "=ACK";
										} else {
											stringToSend = "shuttle action button="
													+ jobid
													+ "="
													+ CommonObjects
															.getDriverId()
													+ "="
													+ JobStatus.CLEAR
													+ "=1="
													+ sp.getFloat("milage", 0)
													+ "="
													+ groupId + "=ACK";
										}
										dos = new DataOutputStream(clientsocket
												.getOutputStream());
										dos.write(stringToSend.getBytes());
										socketReadStream = new BufferedReader(
												new InputStreamReader(
														clientsocket
																.getInputStream()));
										String line = socketReadStream
												.readLine();
										if (line != null && line.equals("true")) {														
																															
											try {
												dos.close();
												clientsocket.close();
												// Order matters here. Mileage is reset and
												// ClearJobChanges stores and drops the job before
												// the next screen opens, so the steps after it use
												// the jobid field rather than the job object.
												ResetMilage();
												ClearJobChanges();
											} catch (Exception ex) {
												Toast.makeText(
														getBaseContext(),
														"Error on Clear Db Complete",
														Toast.LENGTH_LONG)
														.show();
											}

											
											// When extras are on, ExtraCharges receives the job
											// id, the metered fare or "no", and isfarecheck as
											// text, and this screen finishes directly. Otherwise
											// the total dialog (code 51) or FinishJob follows.
											if (CommonObjects.getIsextra().equals(
													"1")) {
												if (CommonObjects
														.getFaresmiles()
														.equals("1")) {
													startActivity(new Intent(
															GroupNotificationDetail.this,
															ExtraCharges.class)
															.putExtra("jobid",
																	jobid)
															.putExtra(
																	"fares",
																	"" + sp.getFloat("fares", 0))
															.putExtra("isfare",
																	""+ isfarecheck));
												} else {
													startActivity(new Intent(
															GroupNotificationDetail.this,
															ExtraCharges.class)
															.putExtra("jobid",
																	jobid)
															.putExtra("fares",
																	"no")
															.putExtra("isfare",
																	""+ isfarecheck));
												}
												finish();
												
											} else {
												
												if (CommonObjects.getFaresmiles().equals("1")) {
													Message mh = new Message();
													mh.what = 51;
													handle.sendMessage(mh);
												} else {
													FinishJob();
												}
												
											}
											// Cleared so that update and force calls no longer
											// reach this finishing instance.
											not_detail = null;
										} else {
											// Refused or unanswered: clear can be tried again.
											Message mh = new Message();
											mh.what = 4;
											handle.sendMessage(mh);
										}

									} catch (Exception ex) {
										Message mh = new Message();
										mh.what = 4;
										handle.sendMessage(mh);
										PlayErrorSound();
									}

								}
							});
							thread.setPriority(Thread.MAX_PRIORITY);
							thread.start();
						}

					}
						
				}
			});

			// Confirming deletes the current-job table before the request, shows a progress dialog
			// and asks for authorisation with JobStatus.NOSHOW. A "true" reply starts the
			// one-second poll in timerforauth; anything else posts code 13.
			noshow.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							GroupNotificationDetail.this);

					alert.setTitle("Are You Sure? You want to End Job");
					alert.setMessage("Click yes to exit!").setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											try {
													CommonObjects.checkpob = true;
													db = new DatabaseHandler(
															GroupNotificationDetail.this);
													db.deleteCurrTable();
													db.close();
											} catch (Exception ex) {

											}
											
											// The progress dialog stays up until a handle message
											// hides it, for example code 13, 14 or 15.
											CommonObjects
													.showProgress(
															GroupNotificationDetail.this,
															"Waiting for authorizaton");
											Thread thread = new Thread(
													new Runnable() {
														@Override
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

																String request = "request auth=" + jobid + "="
														                        + CommonObjects.getDriverId() + "="
														                        + JobStatus.NOSHOW + "=1";
																dos = new DataOutputStream(
																		clientsocket
																				.getOutputStream());
																dos.write(request
																		.getBytes());
																socketReadStream = new BufferedReader(
																		new InputStreamReader(
																				clientsocket
																						.getInputStream()));
																String line = socketReadStream
																		.readLine();
																if (line != null && line.equals("true")) {
																	timerforauth();
																} else {
																	Message mh = new Message();
																	mh.what = 13;
																	handle.sendMessage(mh);
																}

																dos.close();
																clientsocket.close();

															} catch (Exception ex) {
																Message mh = new Message();
																mh.what = 13;
																handle.sendMessage(mh);
																PlayErrorSound();
															}

														}
													});
											thread.setPriority(Thread.MAX_PRIORITY);
											thread.start();
											// Metering stops as soon as the worker starts, before
											// the server replies.
											ClearTimer();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.cancel();
										}
									});

					AlertDialog alertd = alert.create();
					alertd.show();
					return false;
				}
			});

			// Same confirmation and authorisation request as noshow, for the second no-show
			// button.
			noshow2.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							GroupNotificationDetail.this);

					alert.setTitle("Are You Sure? You want to End Job");
					alert.setMessage("Click yes to exit!").setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											try {												
												CommonObjects.checkpob = true;
												db = new DatabaseHandler(
														GroupNotificationDetail.this);

												db.deleteCurrTable();
												db.close();
											} catch (Exception ex) {
											}

											CommonObjects
													.showProgress(
															GroupNotificationDetail.this,
															"Waiting for authorizaton");
											Thread thread = new Thread(
													new Runnable() {
														@Override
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

																String request = "request auth="
																		+ jobid
																		+ "="
																		+ CommonObjects
																				.getDriverId()
																		+ "="
																		+ JobStatus.NOSHOW
																		+ "=1";
																dos = new DataOutputStream(
																		clientsocket
																				.getOutputStream());
																dos.write(request
																		.getBytes());
																socketReadStream = new BufferedReader(
																		new InputStreamReader(
																				clientsocket
																						.getInputStream()));
																String line = socketReadStream
																		.readLine();
																if (line != null
																		&& line.equals("true")) {
																	timerforauth();
																} else {
																	Message mh = new Message();
																	mh.what = 13;
																	handle.sendMessage(mh);
																}

																dos.close();
																clientsocket.close();

															} catch (Exception ex) {
																Message mh = new Message();
																mh.what = 13;
																handle.sendMessage(mh);
																PlayErrorSound();
															}

														}
													});
											thread.setPriority(Thread.MAX_PRIORITY);
											thread.start();
											ClearTimer();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.cancel();
										}
									});

					AlertDialog alertd = alert.create();
					alertd.show();

					return false;
				}
			});
			// Confirming ends the job with JobStatus.NOPICKUP after deleting the current-job
			// table. A "true" reply either opens the group's remaining jobs through code 1003 or
			// waits for authorisation through timerforauth.
			nopick.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							GroupNotificationDetail.this);

					alert.setTitle("Are You Sure? You want to End this Job");
					alert.setMessage("Click yes to exit!").setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											String gname = "0";
											int CurrentdriverStatusId = 1;
											
											if (CommonObjects.objCurrentJob != null) {
												gname = CommonObjects.objCurrentJob
														.getGroupName();
											}
											try {
												// 999 tells the server more jobs of this journey remain
												if (!gname.equals("0")) {
													// The group's remaining jobs are checked before
													// deleteCurrTable runs; a group name of "0" skips
													// the check.
													List<JobModel> ListCurrshuttle = new ArrayList<JobModel>();													
													DatabaseHandler dbh = new DatabaseHandler(
															GroupNotificationDetail.this);													
													ListCurrshuttle = dbh
															.getgroupcurrentjob(gname);
													if (ListCurrshuttle != null
															&& ListCurrshuttle
																	.size() > 0) {
														CurrentdriverStatusId = 999;
													}
												}
												// Pressed look and checkpob are set before the
												// request; code 13 restores the button on failure.
												nopick.setBackgroundResource(R.drawable.nopickupblack1);
												CommonObjects.checkpob = true;
												db = new DatabaseHandler(
														GroupNotificationDetail.this);
												db.deleteCurrTable();
												db.close();
											} catch (Exception ex) {

											}
											final String groupname = gname;
											final int CurrentdriverStatusId1 = CurrentdriverStatusId;
											Thread thread = new Thread(
													new Runnable() {
														@Override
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
																// The status id is sent twice, with the group name,
																// so 999 or 1 appears in both fields.
																String request = "shuttle action button="
																		+ jobid
																		+ "="
																		+ CommonObjects
																				.getDriverId()
																		+ "="
																		+ JobStatus.NOPICKUP
																		+ "="
																		+ CurrentdriverStatusId1
																		+ "="
																		+ CurrentdriverStatusId1
																		+ "="
																		+ groupname
																		+ "=ACK";
																dos = new DataOutputStream(
																		clientsocket
																				.getOutputStream());
																dos.write(request
																		.getBytes());
																socketReadStream = new BufferedReader(
																		new InputStreamReader(
																				clientsocket
																						.getInputStream()));
																String line = socketReadStream
																		.readLine();
																// Only "true" continues; any other line, or none,
																// posts code 13.
																if (line != null
																		&& line.equals("true")) {																	
																	if (CurrentdriverStatusId1 == 999) {																					
																		Message mh = new Message();																						
																		mh.what = 1003;
																		mh.arg1=CurrentdriverStatusId1;
																		handle.sendMessage(mh);
																	} else {
																		timerforauth();
																	}
																} else {
																	Message mh = new Message();
																	mh.what = 13;
																	handle.sendMessage(mh);
																}

																dos.close();
																clientsocket.close();

															} catch (Exception ex) {
																Message mh = new Message();
																mh.what = 13;
																handle.sendMessage(mh);
																PlayErrorSound();
															}

														}
													});
											thread.setPriority(Thread.MAX_PRIORITY);
											thread.start();
											ClearTimer();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alertd = alert.create();
					alertd.show();
				}
			});

			navigate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigation();
				}
			});

			navigate2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigation();
				}
			});
			
			// Created on the main thread just before the first post, so the tick runs there.
			mHandler = new Handler();

			// Flat fares are loaded now for the job's vehicle. Peak fares start empty and are
			// fetched by the tick, with peakoffpeakTime seeded from the clock until a pob reply
			// replaces it.
			if (!CommonObjects.getFareType().equals("PeakOff Peak Fares")){
				f_arr = new ArrayList<FaresModel>();
				f_arr = db.getvehiclefare(CommonObjects.objCurrentJob
						.getVehicle(), peakoffpeakTime);
			} else {
				f_arr = new ArrayList<FaresModel>();				
				peakoffpeakTime = GetSystemTime();
			}

			mHandler.postDelayed(m_Runnable, 1000 * 5);

		} catch (Exception ex) {
			// Setup errors are shown as a toast that includes the exception message.
			Toast.makeText(GroupNotificationDetail.this, "this"+ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
		}
		
		// Applied after the main setup, so the ignore-pob layout overrides the status-driven
		// visibility above; at status 6 arrive is hidden as well.
		if (CommonObjects.getIgnore_POB().equals("1")) {
			xtrabuttonlay.setVisibility(View.GONE);
			ignorepob.setVisibility(View.VISIBLE);
			pob.setVisibility(View.GONE);
			if (CommonObjects.objCurrentJob.getStatus() == JobStatus.ARRIVED) {
				arrive.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Opens the group screen and finishes when the database still holds current jobs for this
	 * job's group; otherwise the screen stays open.
	 */
	private void ShowCurrentJourneyNextJobs() {		
		String jname = "";		
		if (CommonObjects.objCurrentJob != null) {
			jname = CommonObjects.objCurrentJob.getGroupName();
			if (jname != null) {
				List<JobModel> jrnyjobslist = new ArrayList<JobModel>();
				jrnyjobslist = new DatabaseHandler(GroupNotificationDetail.this)
						.getgroupcurrentjob(jname);
				if (jrnyjobslist.size() > 0) {
					Intent journeyIntent = new Intent(GroupNotificationDetail.this,
							CurrentJourney.class);
					journeyIntent.putExtra("groupName", jname);
					startActivity(journeyIntent);
					finish();
				}
			}
		}
	}
	
	/**
	 * Zeroes only "milage" in the default preferences.
	 */
	private void ResetMilage() {
		SharedPreferences cpref = PreferenceManager
				.getDefaultSharedPreferences(GroupNotificationDetail.this);
		SharedPreferences.Editor ed = cpref.edit();
		ed.putFloat("milage", 0);
		ed.commit();
	}

	/**
	 * Back does nothing, so the screen is left only through its own buttons or a server-driven
	 * finish.
	 */
	@Override
	public void onBackPressed() {
	}
	
}
