/*
 * Shows the bids open for one plot and lets the driver bid on a job, talking to the server only
 * through a bound SignalRService. onCreate binds the service, and onServiceConnected registers
 * this activity as both service listeners and then calls LoadBiddings, which sends a plot request.
 * The reply lands in getAllBid, which fills arrayJobbid and posts to the handler `handle` so the
 * list adapter is built or refreshed. Tapping a row sends a "driver bid" message from a worker
 * thread, and the reply comes back through getDriverBid into StartJob. StartJob either reports the
 * outcome and closes, or builds CommonObjects.objCurrentJob and opens PushNotification.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordato.cabtreasure.Models.DrvBidModel;
import com.tordato.cabtreasure.Models.PlotDetailModel;
import com.tordato.cabtreasure.Models.RequestBidModel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

public class BidDetails extends BackBaseActivity implements SignalRService.BidingListListener,
		SignalRService.DriverBidingListener {

	ImageView back;
	RelativeLayout bottomlayout;
	private RelativeLayout bidLayout_mainCon;
	ImageView imageView1_header;
	ImageView scroll_down;
	ImageView scroll_up;
	BidJobModel bidmodel;
	TextView hombr;
	/**
	 * Static so other classes can read it; set true in onCreate and onResume, false in onPause and
	 * onDestroy.
	 */
	public static boolean isBidVissible;
	Handler mHandler;
	ListView bidlist;
	BidAdapter bidadapter;
	JobBidAdapter jobbidadapter;
	/**
	 * Rows for the plot-style list shown by BidAdapter (code 1); arrayJobbid holds the job rows
	 * shown by JobBidAdapter (code 101).
	 */
	ArrayList<BidJobModel> arraybid;
	ArrayList<BidJobModel> arrayJobbid;
	TextView plothead;
	TextView jobhead;
	ProgressBar progressBar;
	Layout botoom;
	ArrayList<String> expiryjobs1, expiryjobs2;
	String expiryjob1, expiryjob2;
	List<String> listmessang;
	List<String> jobs1, jobs2;
	Socket clientsocket;
	Connection conn;
	boolean is_json = false;
	/**
	 * Row cursor shared by the two scroll buttons; it starts at 1 and is not changed when the list
	 * reloads.
	 */
	int x = 1;
	int y = 0;
	BufferedReader socketReadStream = null;
	DataOutputStream dos = null;
	Dialog d;
	Dialog dialog;
	int size = 0;

	/**
	 * isZone through isVehicle are the display switches handed to JobBidAdapter when it is first
	 * created; getAllBid sets them before each parse.
	 */
	String isZone;

	String isdatetimeVisible;

	String isPickupAddress;

	String isDropAddress;

	String isFare;

	String isVehicle = "0";

	/**
	 * Service signalR variables
	 */
	private SignalRService mService;
	/**
	 * True only between onServiceConnected and onServiceDisconnected, and onDestroy unbinds only
	 * while it is true.
	 */
	private boolean mBound = false;
	SharedPreferences sp;

	/**
	 * Static, so its value carries over to later instances of this screen; it picks which list and
	 * adapter the scroll buttons and the refresh use.
	 */
	private static boolean isJobBid = false;
	String isPriceBid = "1";
	Float totalExtra = 0.0F;

	/**
	 * Created during construction on the main thread, so it is tied to the main looper. Worker
	 * threads post result codes here so that all toasts and view changes run on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Every result code ends the wait, so the spinner is hidden before the branch; the
			// per-branch calls below only repeat this.
			progressBar.setVisibility(View.INVISIBLE);

			// Code 1 shows the plot list. A list that already has an adapter swaps in the new rows
			// instead of being rebuilt, which keeps its scroll position.
			if (msg.what == 1) {
				try {
					jobhead.setVisibility(View.VISIBLE);
					plothead.setVisibility(View.VISIBLE);
					if (bidadapter == null) {

						bidadapter = new BidAdapter(BidDetails.this, arraybid);
						bidlist.setAdapter(bidadapter);
						bidadapter.notifyDataSetChanged();

					} else {
						bidadapter.joblist = arraybid;
						bidadapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			// Code 101 shows the job list. JobBidAdapter receives the display switches only when
			// it is first created; later refreshes reuse it with the new rows.
			if (msg.what == 101) {
				try {
					if (arrayJobbid != null)
					{
						jobhead.setVisibility(View.GONE);
						jobhead.setText("Total Jobs: "+arrayJobbid.size());
					}
					else
						jobhead.setVisibility(View.GONE);
					plothead.setVisibility(View.GONE);

				if (jobbidadapter == null) {
					jobbidadapter = new JobBidAdapter(BidDetails.this, arrayJobbid,isZone,isdatetimeVisible,isPickupAddress,isDropAddress,isFare,isVehicle);
					bidlist.setAdapter(jobbidadapter);
				} else {
					jobbidadapter.joblist = arrayJobbid;
					jobbidadapter.notifyDataSetChanged();
				}
				}catch (Exception ex)
				{

				}

			}
			// Code 2 comes from LoadBiddings when the list request could not be sent. Code 3 comes
			// from a failed bid send, and code 5 shows the text in msg.obj.
			if (msg.what == 2) {
				try {

					Toast.makeText(BidDetails.this,
							"Please check your internet connection and try again",
							Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.INVISIBLE);

				} catch (Exception ex) {

				}
			}
			// Code 22 comes from a failed parse in getAllBid and only ends the wait.
			if (msg.what == 22) {
				try {

					progressBar.setVisibility(View.INVISIBLE);

				} catch (Exception ex) {

				}
			}
			if (msg.what == 3) {

				Toast.makeText(BidDetails.this, "Server, Not Available! ",
						Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.INVISIBLE);
			}
			if (msg.what == 5) {
				try {

					Toast.makeText(BidDetails.this, String.valueOf(msg.obj),
							Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);

				} catch (Exception ex) {

				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Intent currentIntent = getIntent();
		Bundle currentExtra = currentIntent.getExtras();
		// A "fname" extra of "NotificationDetail" opens the compact dialog-styled layout; any
		// other launch gets the full-screen layout with the plot name in its bar. In both cases
		// the theme is set before super.onCreate and setContentView so that it takes effect.
		if (currentExtra != null
				&& "NotificationDetail".equals(currentExtra.get("fname"))) {
			setTheme(R.style.AlertDialogTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bidalert);
			plothead = (TextView) findViewById(R.id.jobDate);
			jobhead = (TextView) findViewById(R.id.jobpick);
		} else {
			super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bid);
			plothead = (TextView) findViewById(R.id.jobDate);
			jobhead = (TextView) findViewById(R.id.jobpick);
			TextView plotName = (TextView) findViewById(R.id.bar);
			plotName.setText(getIntent().getStringExtra("plotName"));
		}

		try {
			if(getWindow() != null)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch(Exception ignored){

		}

        // Only starts binding; the list is requested later, from onServiceConnected, once mService
        // exists.
        startAlarmWithSignalRStart();

		// Permits every operation on the main thread, so no disk or network call made there is
		// flagged.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		cancle = (Button) findViewById(R.id.btncancle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setIndeterminate(true);

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		bidlist = (ListView) findViewById(R.id.bidlist);
		back = (ImageView) findViewById(R.id.bidback);
		bottomlayout = (RelativeLayout) findViewById(R.id.bottomBar);
		scroll_down = (ImageView) findViewById(R.id.down);
		scroll_up = (ImageView) findViewById(R.id.up);
		mHandler = new Handler();
		arraybid = new ArrayList<BidJobModel>();
		arrayJobbid = new ArrayList<BidJobModel>();
		expiryjobs1 = new ArrayList<String>();
		expiryjobs2 = new ArrayList<String>();

		// Moves the cursor down two rows while it is below count - 5. Example: with 12 rows the
		// limit is 7, so x goes 1, 3, 5, 7 and stops. The row at the new cursor is marked selected
		// in whichever list isJobBid points to.
		scroll_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isJobBid) {
					int last = bidlist.getCount() - 5;
					if (x != last && x <= last) {
						x = x + 2;
						bidlist.setSelection(x);
						arraybid.get(x).setSelectedPos(x);
					}

				} else {

						int last2 = bidlist.getCount() - 5;
						if (x != last2 && x <= last2) {
							x = x + 2;
							bidlist.setSelection(x);
							arrayJobbid.get(x).setSelectedPos(x);
						}
				}

			}
		});

		// Steps back three rows in total, or to the top once x - 2 is 1 or less. Example: x = 7
		// selects row 4; x = 3 selects row 0.
		scroll_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				x = x - 2;
				if (x <= 1) {
					x = 0;
					bidlist.setSelection(0);
				} else {
					x = x - 1;
					bidlist.setSelection(x);
				}

			}
		});

		// A long press on the up arrow jumps straight to the first row.
		scroll_up.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				bidlist.setSelection(0);
				return true;
			}
		});
		scroll_down.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				bidlist.setSelection(bidlist.getBottom());
				return true;
			}
		});

		isBidVissible = true;

		bidlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Outside "Fastest Finger" mode the driver must confirm first, and the confirmed
				// path also appends a JSON bid model. In "Fastest Finger" mode the bid is sent at
				// once.
				if (!CommonObjects.getEnableBidding().equals("Fastest Finger")) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							BidDetails.this);

					alertDialogBuilder.setTitle("Are You Sure? You want to bid.");
					alertDialogBuilder
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {

											progressBar
													.setVisibility(View.VISIBLE);
											Thread t = new Thread() {
												public void run() {
													// For Preparing Message Pool for the child Thread
													Looper.prepare();
													try {
														// Fields are joined with '='. Example: zone id 12,
														// driver id 45 and zone name North give "driver
														// bid=12=45=0=North".
														String message = "driver bid="
																+ arrayJobbid
																		.get(position)
																		.getZoneid()
																+ "="
																+ CommonObjects
																		.getDriverId()
																+ "="
																+ "0"
																+ "="
																+ arrayJobbid.get(position).getZonename();

														// Any failure while building the JSON is swallowed,
														// so the plain message is still sent without its
														// "=jsonstring|" suffix.
														try{
															RequestBidModel requestBidModel = new RequestBidModel();
															// With no current job, CurrentJobId is 0 and Status
															// is "3" when the stored menustatus is "4",
															// otherwise "1". With a current job, its own id and
															// status are sent.
															requestBidModel.CurrentJobId = CommonObjects.objCurrentJob ==null?0:Integer.parseInt(CommonObjects.objCurrentJob.getJob_Id());
															if(CommonObjects.objCurrentJob ==null){
																if (sp.getString("menustatus","3").equals("4")) {
																	requestBidModel.Status = "3";
																} else {
																	requestBidModel.Status = "1";
																}
															}else{
																requestBidModel.Status = CommonObjects.objCurrentJob.getStatus()+"";
															}
															requestBidModel.DrvNo =  CommonObjects.getDriverNo();
                                                            // Read per driver number; StartJob stores this value
                                                            // when a reply carries an AllocatedJobId above 0.
                                                            requestBidModel.AllocatedJobId = sp.getInt("AllocatedJob_"+CommonObjects.getDriverNo(),0);
															requestBidModel.Latitude = CommonObjects.lat;
															requestBidModel.Longitude = CommonObjects.lng;
															requestBidModel.Dropoff = CommonObjects.objCurrentJob ==null?"":CommonObjects.objCurrentJob.getDest();
															requestBidModel.version = CommonObjects.Appverison;
															requestBidModel.DeviceType = "Android";
															requestBidModel.JobId = Integer.parseInt(arrayJobbid.get(position).getJobid());

															Gson gson = new Gson();
															String jsonstring = gson.toJson(requestBidModel);
															message += "=jsonstring|" + jsonstring;
														}catch (Exception ignored){

														}


														// No network, an unbound service, a hub that is not
														// connected and any exception all end in code 3.
														if (isNetworkAvailable()) {

															if (mService != null) {
																if (mService
																		.gethubState() == ConnectionState.Connected) {
																	mService.requestDriverBiding(
																			message,
																			false);
																} else {
																	Message ms = new Message();
																	ms.what = 3;
																	handle.sendMessage(ms);
																}
															} else {
																Message ms = new Message();
																ms.what = 3;
																handle.sendMessage(ms);
															}

														} else {

															Message ms = new Message();
															ms.what = 3;
															handle.sendMessage(ms);
														}
													} catch (Exception ex) {

														Message ms = new Message();
														ms.what = 3;
														handle.sendMessage(ms);
													}
												}
											};
											t.start();
										}
									});
					alertDialogBuilder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();

								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}

				else {

					progressBar.setVisibility(View.VISIBLE);
					Thread t = new Thread() {
						public void run() {
							// For Preparing Message Pool for the child Thread
							Looper.prepare();
							try {
								String message = "driver bid="
										+ arrayJobbid.get(position).getZoneid()
										+ "=" + CommonObjects.getDriverId()
										+ "=" + "0" + "="
										+ arrayJobbid.get(position).getZonename();

								if (isNetworkAvailable()) {

									if (mService != null) {
										if (mService.gethubState() == ConnectionState.Connected) {
											mService.requestDriverBiding(
													message, false);
										} else {
											Message ms = new Message();
											ms.what = 3;
											handle.sendMessage(ms);
										}
									} else {
										Message ms = new Message();
										ms.what = 3;
										handle.sendMessage(ms);
									}

								} else {

									Message ms = new Message();
									ms.what = 3;
									handle.sendMessage(ms);
								}
							} catch (Exception ex) {

								Message ms = new Message();
								ms.what = 3;
								handle.sendMessage(ms);
							}
						}
					};
					t.start();
				}
			}
		});

		bidlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Clears the spinner before closing; onBackPressed does the same.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DisposeTimer();
				finish();
			}
		});
		// Loaded here if still null; the bid click handlers and StartJob read it later. Night mode
		// runs last because it restyles views found above.
		if(sp==null)
			sp = PreferenceManager.getDefaultSharedPreferences(this);

		if (sp.getString("isNightModeEnabled","0").equals("1"))
			setNightMode();
	}

	Button cancle;
	/**
	 * Registers both listeners before LoadBiddings sends its request, so that the reply can reach
	 * getAllBid. The service is also shared through CommonObjects.signalRService.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {

			SignalRService.LocalBinder binder = (SignalRService.LocalBinder) serviceBinder;
			mService = binder.getService();
			CommonObjects.signalRService = mService;
			mBound = true;
			mService.setOnBidingListListner(BidDetails.this);
			mService.setOndriverBidListner(BidDetails.this);

			LoadBiddings();

			CommonObjects.hideProgress();

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			mBound = false;
		}
	};

	private void DisposeTimer() {

		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Coming back from the stopped state closes the screen instead of showing it again.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBidVissible = true;
		try {
			if (mHandler == null) {
				mHandler = new Handler();
			}
		} catch (Exception ex) {

		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		isBidVissible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isBidVissible = false;
		try {
			// Unbinds only after a connection was made, first clearing the bid-list listener. The
			// driver-bid listener stays: Plots_bid, which opens this screen, registers its own only
			// once, so its bid replies still come through this one.
			if (mBound) {
				mService.setOnBidingListListner(null);
				unbindService(mConnection);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; any exception counts
	 * as offline.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		} catch (Exception ex) {

			return false;
		}
	}

	/**
	 * Sends the driver id and number, the plot name and id from the launch intent (id defaults to
	 * 0) and the app version as JSON. The list itself arrives later in getAllBid, and every send
	 * failure posts code 2.
	 */
	private void LoadBiddings() {

		progressBar.setVisibility(View.VISIBLE);

		Thread t = new Thread() {
			public void run() {
				// For Preparing Message Pool for the child Thread
				Looper.prepare();
				try {
					PlotDetailModel requestModel = new PlotDetailModel();
					requestModel.DriverId = CommonObjects.getDriverId();
					requestModel.DriverNo = CommonObjects.getDriverNo();
					requestModel.PlotName = getIntent().getStringExtra(
							"plotName");
					requestModel.PlotId = getIntent().getIntExtra(
							"plotId", 0);
					requestModel.Version = CommonObjects.Appverison;

					Gson gson = new Gson();
					String message = gson.toJson(requestModel);

					if (isNetworkAvailable()) {

						if (mService != null) {
							if (mService.gethubState() == ConnectionState.Connected) {
								mService.requestAllBiding(message, true);
							} else {
								Message ms = new Message();
								ms.what = 2;
								handle.sendMessage(ms);
							}
						} else {
							Message ms = new Message();
							ms.what = 2;
							handle.sendMessage(ms);
						}

					} else {

						Message ms = new Message();
						ms.what = 2;
						handle.sendMessage(ms);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Message ms = new Message();
					ms.what = 2;
					handle.sendMessage(ms);
				}
			}
		};
		t.start();
	}

	/**
	 * Wraps the socket's output stream in a new DataOutputStream on each call and writes the
	 * message's bytes in the platform default charset; an IOException is only printed.
	 */
	public void writeToServer(String message) {

		try {
			dos = new DataOutputStream(clientsocket.getOutputStream());
			dos.write(message.getBytes());

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Handles the server's reply to a bid, choosing the branch by the text's shape. Only a
	 * "JobId:" reply carries on to create the current job; every other branch reports and returns.
	 */
	private void StartJob(String message) {
		try {
			// This local x shadows the scroll cursor field and walks the field list from index 0.
			int x = 0;
			// Copies 25 JSON values into listmessang in a fixed order, which the index walk below
			// depends on: JobId at 0 and Did at 16.
			if (message.startsWith("JobId:")) {
				String job = message.replace("JobId:", "");
				JSONObject jsonObject = new JSONObject(job);
				listmessang = new ArrayList<String>();
				listmessang.add(jsonObject.optString("JobId"));
				listmessang.add(jsonObject.optString("Pickup"));
				listmessang.add(jsonObject.optString("Destination"));
				listmessang.add(jsonObject.optString("PickupDateTime"));
				listmessang.add(jsonObject.optString("Cust"));
				listmessang.add(jsonObject.optString("Mob"));
				listmessang.add(jsonObject.optString("Fare"));
				listmessang.add(jsonObject.optString("Vehicle"));
				listmessang.add(jsonObject.optString("Account"));
				listmessang.add(jsonObject.optString("Lug"));
				listmessang.add(jsonObject.optString("Passengers"));
				listmessang.add(jsonObject.optString("Journey"));
				listmessang.add(jsonObject.optString("Payment"));
				listmessang.add(jsonObject.optString("Special"));
				listmessang.add(jsonObject.optString("Extra"));
				listmessang.add(jsonObject.optString("Via"));
				listmessang.add(jsonObject.optString("Did"));
				listmessang.add(jsonObject.optString("BabySeats"));
				listmessang.add(jsonObject.optString("ShowFares"));
				listmessang.add(jsonObject.optString("JobCode"));
				listmessang.add(jsonObject.optString("DriverFares"));
				listmessang.add(jsonObject.optString("Parking"));
				listmessang.add(jsonObject.optString("Waiting"));
				listmessang.add(jsonObject.optString("AgentFees"));
				listmessang.add(jsonObject.optString("ShowSummary"));
				is_json = true;
			}else if(message.trim().startsWith("{") && message.endsWith("}")) {
				Gson gson = new Gson();
				RequestBidModel requestBidModel = gson.fromJson(message, RequestBidModel.class);

                if(requestBidModel.AllocatedJobId >0){
                    sp.edit().putInt("AllocatedJob_"+CommonObjects.getDriverNo(),requestBidModel.AllocatedJobId).commit();
                }
				if (requestBidModel.Message.startsWith("failed:")){
					progressBar.setVisibility(View.INVISIBLE);
					new AlertDialog.Builder(this)
							.setTitle("Warning!")
							.setIcon(R.drawable.indicator_input_error)
							.setMessage(requestBidModel.Message.replace("failed:", ""))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

										}
									}).setCancelable(false).create().show();
				}else{
					Message ms = new Message();
					ms.what = 5;
					ms.obj = requestBidModel.Message;
					handle.sendMessage(ms);
					finish();
				}
				return;
			}else if(message.contains("sent successfully")){
				Message ms = new Message();
				ms.what = 5;
				ms.obj = message;
				handle.sendMessage(ms);
				finish();
                    return;

			}else if (message.startsWith("invalid")) {

				// Shows the text after the first colon. Example: "invalid:Out of plot" shows "Out
				// of plot".
				String[] splitstr = message.split(":");
				Message ms = new Message();
				ms.what = 5;
				ms.obj = splitstr[1];
				handle.sendMessage(ms);
				return;
			}else if (message.startsWith("false:")) {

				String[] splitstr = message.split(":");
				Message ms = new Message();
				ms.what = 5;
				ms.obj = splitstr[1];
				handle.sendMessage(ms);
				return;
			}else {

				Message ms = new Message();
				ms.what = 5;
				ms.obj = "Job is not Available";
				handle.sendMessage(ms);
				return;
			}

			if (message != null) {

				// When the fields were not parsed from JSON, the text after "JobId:" is split on
				// '>' into the same field order.
				if (is_json == false) {

					listmessang = new ArrayList<String>(Arrays.asList(message
							.replace("JobId:", "").split(">")));
				}

				// The job is taken only when its Did field equals this driver's id.
				if (listmessang.get(16).equals(CommonObjects.getDriverId())) {

					if (CommonObjects.objCurrentJob != null) {
						// A reply for the job that is already current changes nothing.
						if (listmessang.get(0).equals(
								CommonObjects.objCurrentJob.getJob_Id())) {

							return;
						}

						// Closes any open NotificationDetail before the new job replaces the
						// current one.
						if (NotificationDetail.not_detail != null
								&& CommonObjects.objCurrentJob != null) {
							NotificationDetail.not_detail.FinishJob(true);
						} else if (NotificationDetail.not_detail != null) {
							NotificationDetail.not_detail.finish();
							NotificationDetail.not_detail = null;
						}
					} else {

						if (NotificationDetail.not_detail != null
								&& CommonObjects.objCurrentJob != null) {
							NotificationDetail.not_detail.FinishJob(true);
						} else if (NotificationDetail.not_detail != null) {
							NotificationDetail.not_detail.finish();
							NotificationDetail.not_detail = null;
						}
					}

					// A new JobModel replaces the current job and is filled from index 0 upward:
					// JobId, Pickup, Destination, pickup time, customer, mobile, fare and so on.
					CommonObjects.objCurrentJob = new JobModel();
					CommonObjects.objCurrentJob.setJob_Id(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setPikup(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setDest(listmessang.get(x)
							.toString());
					x = x + 1;
					String pickdate = listmessang.get(x).toString();

					CommonObjects.objCurrentJob.setPickupdate(pickdate);
					x = x + 1;
					CommonObjects.objCurrentJob.setCust(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setMob(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setFare(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setVehicle(listmessang.get(x)
							.toString().toUpperCase());
					x = x + 1;
					CommonObjects.objCurrentJob.setAccount(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setLug(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setPassengers(listmessang
							.get(x).toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setJourney(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setPayment(listmessang.get(x)
							.toString());
					x = x + 1;
					CommonObjects.objCurrentJob.setSpecial(listmessang.get(x)
							.toString().trim());
					x = x + 1;
					// The global extra setting "1" overrides the job's own Extra value.
					if (CommonObjects.getIsextra().equals("1")) {
						CommonObjects.objCurrentJob.setIsExtra("1");
					} else {
						CommonObjects.objCurrentJob.setIsExtra(listmessang
								.get(x).toString());
					}
					
					x = x + 1;
					CommonObjects.objCurrentJob.setVia(listmessang.get(x)
							.toString().trim());
					// skips the driver id entry
					x = x + 2;
					// Each optional field is read only when the list is long enough to hold its
					// index. Example: with 20 entries, BabySeats (17), ShowFares (18) and JobCode
					// (19) are set and the rest are left unset.
					if (listmessang.size() >= 18) {
						CommonObjects.objCurrentJob.setBabySeats(listmessang
								.get(x).toString().trim());
						x = x + 1;
					}
					if (listmessang.size() >= 19) {
						CommonObjects.objCurrentJob.setShowfares(listmessang
								.get(x).toString().trim());
						x = x + 1;
					}

					if (listmessang.size() >= 20) {
						CommonObjects.objCurrentJob.setJob_code(listmessang
								.get(x).toString().trim());
						x = x + 1;
					}
					if (listmessang.size() >= 21) {
						CommonObjects.objCurrentJob.setDriverFares(listmessang
								.get(x).toString());
						x = x + 1;
					}

					if (listmessang.size() >= 22) {
						CommonObjects.objCurrentJob.setParking(listmessang
								.get(x).toString());
						x = x + 1;
					}

					if (listmessang.size() >= 23) {
						CommonObjects.objCurrentJob.setWaiting(listmessang
								.get(x).toString());
						x = x + 1;
					}
					if (listmessang.size() >= 24) {
						CommonObjects.objCurrentJob.setAgentfess(listmessang
								.get(x).toString());
						x = x + 1;
					}
					if (listmessang.size() >= 25) {
						CommonObjects.objCurrentJob.setSummery(listmessang
								.get(x).toString());
					}
					// Status 0 marks the job as just taken. The wait timers and the stored
					// mileage, fare and waiting charge start again from zero; commit writes them
					// before PushNotification opens.
					CommonObjects.objCurrentJob.setStatus(0);

					CommonObjects.waittimer = 0;
					CommonObjects.prevwaittimer = 0;

					if (sp == null) {
						sp = PreferenceManager
								.getDefaultSharedPreferences(this);
					}
					SharedPreferences.Editor spedit = sp.edit();
					spedit.putFloat("milage", 0.0f);
					spedit.putFloat("fares", 0.0f);
					spedit.putFloat("waitingtimecharge", 0.0f);
					spedit.commit();

					CommonObjects.waitingcheck = false;

					// The explicit component targets PushNotification, and NEW_TASK lets it start
					// from the base context.
					Intent intent = new Intent("intent.my.action");
					intent.setComponent(new ComponentName(getBaseContext(),
							PushNotification.class.getName()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}

		} catch (Exception e) {

			Log.d("error ", e.getMessage());
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; the result arrives in
	 * mConnection.
	 */
	private void startAlarmWithSignalRStart() {
		Intent intent = new Intent();
		intent.setClass(this, SignalRService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onStop() {
		super.onStop();
		DisposeTimer();
	}

	/**
	 * Called by the service with the list reply. "exceptionoccured" in any case shows a toast and
	 * keeps the current rows; an empty string clears both lists. Other text is parsed as a JSON
	 * array of jobs.
	 */
	@Override
	public void getAllBid(final String message) {

		try {

			if (message != null && !message.equals("")) {

				if (message.toLowerCase().equals("exceptionoccured")) {

					Toast.makeText(this, "Exception from cloud server",
							Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.INVISIBLE);

					return;
				}

				if (arraybid != null)
					arraybid.clear();

				if (arrayJobbid != null)
					arrayJobbid.clear();

				isJobBid = true;

				isZone = "0";

				isdatetimeVisible = "0";

				isPickupAddress = "showpickup=1";

				isDropAddress = "showdropoff=1";

				isFare = "0";

				isVehicle = "0";
				try{
					isPriceBid = "0";
				}
				catch (Exception ex){

				}

				// Each element must have PlotId, PlotName, JobId, PickupAddress and DropOff. A
				// missing key throws and ends in code 22, and rows added before the failure stay
				// in arrayJobbid.
				JSONArray jsonArray = new JSONArray(message);

				isJobBid = true;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jobObject = jsonArray.getJSONObject(i);
					BidJobModel jobs = new BidJobModel();
					jobs.setZoneid(jobObject.getString("PlotId"));
					jobs.setZonename(jobObject.getString("PlotName"));
					jobs.setjobs(0);
					jobs.setJobid(jobObject.getString("JobId"));
					jobs.setPickdateTime("");
					jobs.setPickaddress(jobObject.getString("PickupAddress"));
					jobs.setdropaddress(jobObject.getString("DropOff"));
					jobs.setfare("");
					jobs.setvehiclename("");
					arrayJobbid.add(jobs);
				}

			} else if (message != null && message.equals("")) {

				if (arraybid != null)
					arraybid.clear();

				if (arrayJobbid != null)
					arrayJobbid.clear();

			}

			// Once isJobBid is true, every later reply posts 101, including an empty or null one.
			if (isJobBid) {

				Message msg = new Message();
				msg.what = 101;
				handle.sendMessage(msg);

			} else {
				Message ms = new Message();
				ms.what = 1;
				handle.sendMessage(ms);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Message ms = new Message();
			ms.what = 22;
			handle.sendMessage(ms);

		}
	}

	/**
	 * Called by the service with the bid reply. Non-empty text goes to StartJob; null or empty
	 * text posts code 3.
	 */
	@Override
	public void getDriverBid(final String message) {

		try {

			if (message != null && !message.equals("")) {

				if (message.toLowerCase().equals("exceptionoccured")) {

					Toast.makeText(this, "Exception from cloud server",
							Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.INVISIBLE);

					return;
				}

				StartJob(message);
			} else {

				Message ms = new Message();
				ms.what = 3;
				handle.sendMessage(ms);

			}

		} catch (Exception ex)
		{
			Message ms = new Message();
			ms.what = 3;
			handle.sendMessage(ms);

		}
	}

	/**
	 * Closes the soft keyboard for the window that holds the given view.
	 */
	public static void hideKeyboardFrom(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	Float extravalue;

	/**
	 * Opens a price-entry dialog for a fare bid. A JobPrice that is not a number throws before the
	 * dialog is shown, and the outer catch then only prints the trace.
	 */
	public Dialog showDialog(final DrvBidModel drvBidModel) {
		try {
			if (sp == null) {
				sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			}
			// the shown dialog is local; the field is what gets returned
			final Dialog dialog = new Dialog(BidDetails.this);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Must come before setContentView, because window features cannot be requested once
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			dialog.setCancelable(false);
			dialog.setContentView(R.layout.bid_lyt);
			final EditText promotext = (EditText) dialog.findViewById(R.id.promoCode);
			// Deferred with post so that focus and the keyboard are requested only after the view
			// is attached to the shown dialog's window.
			promotext.post(new Runnable() {
				@Override
				public void run() {
					promotext.requestFocus();
					InputMethodManager imm = (InputMethodManager) promotext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(promotext, InputMethodManager.SHOW_IMPLICIT);
				}
			});

			TextView titlemsg = (TextView) dialog.findViewById(R.id.promotitle2);
			extravalue = Float.parseFloat(drvBidModel.JobPrice);
			// The currency symbol comes from preferences, with "£" as the default, and the price
			// is rounded to 2 places.
			titlemsg.setText("Job Fares : "
					+ sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3") + NotificationDetail.round(extravalue, 2));
			TextView apply = (TextView) dialog.findViewById(R.id.apply_code);
			TextView cancel = (TextView) dialog.findViewById(R.id.pr_cancel);

			apply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// An empty entry or text that is not a number gets "Please enter fares". Zero
					// is refused, and so is anything above the job price. Example: with a job
					// price of 25.5, 30 is refused and 20 is sent as DriverPrice "20.0".
					if (promotext.getText().toString().equals("")) {
						Toast.makeText(BidDetails.this, "Please enter fares",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							Float fareBid = Float
									.parseFloat(promotext.getText().toString());
							if (fareBid == 0) {
								Toast.makeText(BidDetails.this,
										"Fares cannot be zero!",
										Toast.LENGTH_SHORT).show();
							} else if (fareBid > extravalue) {

								Toast.makeText(
										BidDetails.this,
										"Fares cannot be greater than from the job fares",
										Toast.LENGTH_SHORT).show();
							} else {
								drvBidModel.DriverPrice = fareBid+"";
								hideKeyboardFrom(promotext.getContext(),
										promotext);
								// Sent off the UI thread as the model's JSON, with isJobBid passed
								// as the second flag. The dialog closes at once, and any send
								// failure shows up later as code 3.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (isNetworkAvailable()) {

											if (mService != null) {
												if (mService.gethubState() == ConnectionState.Connected) {

													Gson gson = new Gson();
													String message = gson.toJson(drvBidModel);
													mService.requestDriverBiding(
															message, isJobBid);
												} else {
													Message ms = new Message();
													ms.what = 3;
													handle.sendMessage(ms);
												}
											} else {
												Message ms = new Message();
												ms.what = 3;
												handle.sendMessage(ms);
											}

										} else {

											Message ms = new Message();
											ms.what = 3;
											handle.sendMessage(ms);
										}
									}
								}).start();
								dialog.dismiss();
							}
						} catch (Exception ex) {
							Toast.makeText(BidDetails.this,
									"Please enter fares", Toast.LENGTH_SHORT)
									.show();
						}

					}

				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hideKeyboardFrom(promotext.getContext(), promotext);
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return this.dialog;
	}

	/**
	 * Needs back, bidlist, bottomlayout and both scroll arrows found already, which is why
	 * onCreate calls it last. It tints the containers with color_three and swaps in the alternate
	 * arrow images.
	 */
	public void setNightMode(){

		bidLayout_mainCon=(RelativeLayout)findViewById(R.id.bid_layout);
		imageView1_header=(ImageView)findViewById(R.id.imageView1);

		back.setBackground(getResources().getDrawable(R.drawable.left_arrow));
		imageView1_header.setBackgroundTintList(getResources().getColorStateList(R.color.color_three));
		bidLayout_mainCon.setBackgroundTintList(getResources().getColorStateList(R.color.color_three));

		bidlist.setBackgroundTintList(getResources().getColorStateList(R.color.color_three));
		bottomlayout.setBackgroundTintList(getResources().getColorStateList(R.color.color_three));
		scroll_up.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
		scroll_down.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
	}
	/**
	 * Closes without calling super, after first clearing the spinner.
	 */
	@Override
	public void onBackPressed() {
		DisposeTimer();
		finish();
	}
}
