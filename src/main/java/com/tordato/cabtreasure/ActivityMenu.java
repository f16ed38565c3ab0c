/*
 * Runs the driver's main menu screen: it builds the button layout from company settings and turns
 * button presses into text requests sent through a bound SignalRService. Every request goes out on
 * a short-lived background thread. The service answers through the five listener methods at the
 * end, which classify each reply and post a numbered Message to handle, where the matching view
 * changes, preference writes and screen switches run on the main thread. State shared across these
 * steps lives in CommonObjects statics (objCurrentJob, isauthlogout, wait timers) and in default
 * SharedPreferences keys such as menustatus and onbreakpress, which link a request to how its
 * reply is read. Until onServiceConnected runs, mService is null, so any action taken before
 * binding ends in a failure code.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.tordato.cabtreasure.FutureJobs.FutureJobs;
import com.tordato.cabtreasure.Models.MeterType;
import com.tordato.cabtreasure.home.ActivityHome;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONObject;

import static com.tordato.cabtreasure.CommonObjects.*;

@SuppressLint("HandlerLeak")
public class ActivityMenu extends BackBaseActivity implements  SignalRService.driverLogoutListner, SignalRService.driverBreakListner, SignalRService.driverFlagdownListner,SignalRService.driverLogoutAuthListner,SignalRService.meterTypeListener{
	
	/**
	 * Button views are looked up in onCreate; logout, jobs, onroad and tomtom come from whichever
	 * layout container matches the enabled features, so the same field can point at views in
	 * different containers.
	 */
	ImageView logout, onbreak, available,home,tomtom,onroad,jobs,driversettings,FutureJob;
	LinearLayout faremiles,faremilesbtn;
	Socket clientsocket;
	int timing = 0;
	Timer t,t1;
	long timerleft;
	/**
	 * Name of the navigation app last tapped in the chooser list, or "no" after a direct launch
	 * succeeded; the chooser's toast shows whatever value is left here.
	 */
	String Nv_type_Setect = "no";
	long timertime = 0;
	SharedPreferencesObj spobj=null;
	boolean isBreak = false;
	Boolean breaktime = false;
	/**
	 * jobdisable, navigationdisable and flagdowndisable are set true in onCreate when the matching
	 * setting equals "0", and their combination decides which button container is shown.
	 */
	Boolean jobdisable=false,navigationdisable=false,flagdowndisable=false,jobandnavigationdisable=false,jobandflagdisable=false,flagdownandnavigationdisable=false;
	BufferedReader socketReadStream = null;
	private Runnable m_Runnable;
	SharedPreferences sp;
	DataOutputStream dos = null;
	/**
	 * Meter or vehicle type sent with a flag-down request: read from the driver's vehicle when the
	 * activity is constructed, replaced by the uppercased choice from the meter dialog, and set
	 * back to the driver's vehicle after each flag-down job is built.
	 */
	String metertype = CommonObjects.getDriverVeh().toUpperCase().trim();
	/**
	 * Null until onServiceConnected; every request path checks it and posts a failure code while
	 * it is still null.
	 */
	private SignalRService mService;
	/**
	 * Handler that runs the authorization poll; timerforauth creates a new one on each call.
	 */
	Handler mHandler;



	// Applies the results of the SignalR callbacks on the UI thread, keyed by message code
	Handler handle = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every code except 11 closes the general progress dialog. Code 11 starts the
			// authorization poll, which closes its own auth progress when it resolves.
			if (msg.what != 11)
				CommonObjects.hideProgress();
			// Code 1 is the shared failure path for logout, authorized logout and the poll: it
			// closes both progress dialogs and asks the driver to retry.
			if (msg.what == 1) {
				try {
					CommonObjects.hideProgressAuth();
					CommonObjects.hideProgress();
					Toast.makeText(getApplication(),"Operation not performed, Please Try Again", Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
				}
			}
			// Code 1000 carries the meter-type reply as JSON. A reply that begins with "failed"
			// shows nothing further, and a parse error is swallowed, so in both cases the driver
			// sees only the progress closing.
			if (msg.what == 1000) {
				try {

					final String[] vehicles;
					// Reset so the dialog always opens with the first vehicle selected, even after
					// an earlier choice.
					itemindex = 0;
					String metertypes = msg.obj.toString();
					if (!metertypes.startsWith("failed")) {
						Gson gson = new Gson();
						MeterType fromJson = gson.fromJson(metertypes, MeterType.class);
						vehicles = fromJson.vehiclelist;
						ContextThemeWrapper contextThemeWrapper= new ContextThemeWrapper(ActivityMenu.this, R.style.AlertDialogTheme);
						AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
						builder.setTitle("Choose Meter").setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// itemindex is the last row tapped, or 0; for a list of "saloon"
								// and "estate" with a tap on the second row, metertype becomes
								// "ESTATE". The dialog is passed on so the flag-down reply can
								// dismiss it.
								String s = vehicles[itemindex].toUpperCase();
								metertype = s;
								RequestFlagDown(dialog);
							}
						}).setSingleChoiceItems(vehicles, itemindex, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								itemindex = which;
							}
						}).show();
					}

				} catch (Exception e) {
				}
			}

			// Code 1001 means the service answered the meter request with null.
			if (msg.what == 1001) {
				try {
					Toast.makeText(getApplication(), "Operation not performed, Please Try Again", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}

			// Codes 96 and 97 arrive when onbreakpress is not 0 at reply time. Code 96 handles a
			// reply that does not begin with "true" and shows the available button.
			if (msg.what == 96) {
				try {
					available.setVisibility(View.VISIBLE);
					onbreak.setVisibility(View.GONE);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Code 97 handles a "true" reply in that case: it shows the break button and records
			// the same menustatus that onCreate reads on the next start.
			if (msg.what == 97) {
				try {
					available.setVisibility(View.GONE);
					onbreak.setVisibility(View.VISIBLE);
					// menustatus "3" makes onCreate show the break button next time; the break
					// timestamp is cleared with it.
					Editor ed = sp.edit();
					ed.putString("menustatus", "3");
					ed.putString("OnBreakDateTime", "");
					ed.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Codes 98 and 99 answer the break button's own request, because that button set
			// onbreakpress to 0 before sending. Code 98 handles a reply not beginning with "true"
			// and keeps the break button shown.
			if (msg.what == 98) {
				try {
					onbreak.setVisibility(View.VISIBLE);
					available.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Code 99 handles a "true" reply to the break button: it swaps to the available
			// button, stores menustatus "4" with the current time in dd/MM/yyyy HH:mm format, and
			// sets onbreakstatus.
			if (msg.what == 99) {
				try {
					onbreak.setVisibility(View.GONE);
					available.setVisibility(View.VISIBLE);
					Editor ed = sp.edit();
					ed.putString("menustatus", "4");
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					ed.putString("OnBreakDateTime", df.format(Calendar.getInstance().getTime()));
					ed.commit();
					onbreakstatus = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Code 2 follows a logout reply that begins with "true". It stores the same menustatus
			// as code 97, so the next launch shows the break button, and then closes the screen.
			if (msg.what == 2) {
				try {
					Editor ed = sp.edit();
					ed.putString("menustatus", "3");
					ed.putString("OnBreakDateTime", "");
					ed.commit();
					FinishCurrentActivity();
				} catch (Exception e) {

				}
			}

			// Codes 3 and 4 undo a failed status change: 3 comes from the break button and shows
			// it again, and 4 comes from the available button and shows that one again.
			if (msg.what == 3) {
				try {
					onbreak.setVisibility(View.VISIBLE);
					available.setVisibility(View.GONE);
				} catch (Exception e) {

				}

			}
			if (msg.what == 4) {
				try {
					onbreak.setVisibility(View.GONE);
					available.setVisibility(View.VISIBLE);
				} catch (Exception e) {

				}

			}
			// Code 5 carries the flag-down reply. The reply is either a bare job id or
			// comma-separated fields: id, meter flag, rounding, meter type and, optionally, a
			// jsonstring| piece.
			if (msg.what == 5) {
				try {
					final String message = msg.obj.toString();
					String jobid= (String) msg.obj;

					// Example: "512,1,0.5,2" gives job id "512", HasFareMeter true,
					// roundCalculation 0.5 and MeterType 2, and stores "1" under
					// SharedPreferencesObj.isFareSubmit plus "512". Without a comma the whole
					// reply is the job id.
					if (message.contains(",")){
						String[] meterDetails = message.split(",");
						jobid=meterDetails[0];
						spobj.setValue(SharedPreferencesObj.isFareSubmit+jobid,"1");
						boolean HasFareMeter = meterDetails[1].equals("1");
						float roundCalculation = (float) Double.parseDouble(meterDetails[2]);
						int MeterType = Integer.parseInt(meterDetails[3]);
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						try {
							// The reply is split on commas, so only the fifth piece is read here.
							// Each literal \| in it becomes a comma before JSON parsing, and a
							// parse error only leaves these extra settings unwritten.
							if(meterDetails.length>=5){
								if(message.contains("jsonstring|")){
									JSONObject jObject = new JSONObject(meterDetails[4].replace("jsonstring|","").replace("\\|",","));
									preferences.edit().
											putString(SharedPreferencesObj.MeterExtrasSettings+jobid,jObject.toString()).
											putString(SharedPreferencesObj.EnableManualFareOnFareMeter+jobid,jObject.optString(SharedPreferencesObj.EnableManualFareOnFareMeter)).
											commit();
								}
							}
						}catch (Exception e){

						}
						// Stores the per-job meter settings and restarts the running fare,
						// mileage, waiting charge and previous wait timer from zero for the new
						// job.
						preferences.edit().putBoolean("keyHasFareMeter",HasFareMeter).
								putFloat("keyRoundCalculation",roundCalculation).
								putInt("keyMeterType",MeterType).
								putFloat("fares", 0).
								putFloat("milage", 0).
								putFloat("waitingtimecharge", (float) 0.0).
								putLong("prevwaittimer", 0).commit();
						waittimer = 0;
					}

					// A flag-down has no booking details, so the current job is built with blank
					// fields, POB status, the current time as pickup, a one-way journey and cash
					// payment. Once set, objCurrentJob blocks logout and a second flag-down.
					objCurrentJob = new JobModel();
					objCurrentJob.setPikup("");
					objCurrentJob.setJob_Id(jobid);
					objCurrentJob.setDest("");
					objCurrentJob.setCust("");
					objCurrentJob.setMob("");
					objCurrentJob.setFare("");
					objCurrentJob.setSpecial("");
					objCurrentJob.setStatus(JobStatus.POB);
					SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm");
					Calendar newDate = Calendar.getInstance();
					String pickupDate = spf.format(newDate.getTime());
					objCurrentJob.setPickupdate(pickupDate);
					objCurrentJob.setJourney("O/W");
					objCurrentJob.setVia("");
					objCurrentJob.setPayment("Cash");
					objCurrentJob.setPassengers("");
					// An empty meter choice falls back to the driver's vehicle.
					if (metertype.length() == 0)
						metertype = CommonObjects.getDriverVeh();

					objCurrentJob.setVehicle(metertype);
					objCurrentJob.setAccount("");
					objCurrentJob.setLug("");
					if (CommonObjects.getIsextra().equals("1")) {
						objCurrentJob.setIsExtra("1");
					} else {
						objCurrentJob.setIsExtra("0");
					}
					CommonObjects.prevwaittimer = 0;
					CommonObjects.waittimer = 0;
					// Reset after use so the next flag-down without a meter dialog sends the
					// driver's vehicle again.
					metertype = CommonObjects.getDriverVeh();
					if (sp == null)
						sp = PreferenceManager
								.getDefaultSharedPreferences(ActivityMenu.this
										.getBaseContext());
					// These three keys were already zeroed above when the reply had meter fields;
					// this write also covers a reply that is a bare job id.
					Editor ed = sp.edit();
					ed.putFloat("milage", 0);
					ed.putFloat("fares", 0);
					ed.putFloat("waitingtimecharge", 0);
					ed.commit();
					CommonObjects.waitingcheck = false;
					CommonObjects.prevwaittimer = 0;

					objCurrentJob.setJob_type(1);

					// The pickup address is reverse-geocoded from the last stored coordinates,
					// using the first match only. No result or an error leaves it as the empty
					// string set above.
					double lng = CommonObjects.lng;
					double lati = CommonObjects.lat;
					Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
					List<Address> addresses;
					try {
						addresses = gcd.getFromLocation(lati, lng, 1);
						Address obj = addresses.get(0);
						String add2 = getAddressAsString(obj);
						objCurrentJob.setPikup(add2);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The job is saved to the database before the detail screen opens, so that
					// screen can read it back.
					DatabaseHandler db = new DatabaseHandler(ActivityMenu.this);

					db.addCurrentJobs(objCurrentJob.getPikup(),
							objCurrentJob.getDest(),
							objCurrentJob.getPickupdate(),
							objCurrentJob.getCust(), objCurrentJob.getMob(),
							objCurrentJob.getAccount(),
							objCurrentJob.getPayment(),
							objCurrentJob.getJourney(),
							objCurrentJob.getPassengers(),
							objCurrentJob.getLug(), objCurrentJob.getFare(),
							objCurrentJob.getSpecial(),
							objCurrentJob.getStatus(),
							objCurrentJob.getJob_Id(),
							objCurrentJob.getVehicle(), objCurrentJob.getVia(),
							"", objCurrentJob.getBabySeats(),
							objCurrentJob.getShowfares(),
							objCurrentJob.getJob_code(), objCurrentJob.getJob_type(),
							objCurrentJob.getDriverFares(), objCurrentJob.getWaiting(), objCurrentJob.getParking(),objCurrentJob.getAgentfess(), objCurrentJob.getSummery(), objCurrentJob.getCompanyId(), objCurrentJob.getSubCompanyId(), objCurrentJob.getQuotedPrice());

					// Any open detail screen is finished first so only one instance shows the new
					// job; isFlagDown is passed as an extra.
					if (NotificationDetail.not_detail != null) {
						NotificationDetail.not_detail.finish();
						NotificationDetail.not_detail = null;
					}
					startActivity(new Intent(ActivityMenu.this,
							NotificationDetail.class)
							.putExtra("isFlagDown", true));


				} catch (Exception e) {
					// Any failure while building or saving the job only shows a retry toast;
					// preferences already written stay written.
					Toast.makeText(ActivityMenu.this, "Please Try Again", Toast.LENGTH_SHORT).show();
				}

			}
			
			
			// Code 6 is the failure path for flag-down and meter-type requests.
			if (msg.what == 6) {
				try {
					Toast.makeText(ActivityMenu.this, "Please Try Again", Toast.LENGTH_SHORT).show();

				} catch (Exception e) {

				}

			}
			
			// Code 999 is posted only when a flag-down is requested before the service is bound.
			if (msg.what == 999) {
				try {
					Toast.makeText(ActivityMenu.this, "Exception from cloud server", Toast.LENGTH_LONG).show();

				} catch (Exception e) {

				}

			}
			// Code 8 reports a denied authorization and sets isauthlogout to 3, the value every
			// resolved logout path leaves behind.
			if (msg.what == 8) {
				try {
					Toast.makeText(ActivityMenu.this, "Logout Authorization Denied", Toast.LENGTH_SHORT).show();
					CommonObjects.isauthlogout=3;
				} catch (Exception e){
					
				}

			}
			// Code 7 acts on isauthlogout at once: 1 closes the screen, 2 reports a denial, and
			// any other value does nothing.
			if (msg.what == 7) {
				try {
					if (CommonObjects.isauthlogout == 1) {
						Toast.makeText(ActivityMenu.this, "Confirm", Toast.LENGTH_SHORT).show();
						CommonObjects.isauthlogout=3;
						FinishCurrentActivity();
					}
					else if (CommonObjects.isauthlogout==2)
					{
						Toast.makeText(ActivityMenu.this, "Logout Authorization Denied", Toast.LENGTH_SHORT).show();
						CommonObjects.isauthlogout=3;
					}
					
				} catch (Exception e){
					
				}

			}
			// Code 11 follows an authorization reply that begins with "true". The counter and
			// isauthlogout are cleared so the poll starts from zero and waits for a new 1 or 2.
			if (msg.what == 11) {
				try {
					timertime = 0;
					CommonObjects.isauthlogout = 0;
					timerforauth();
					
				} catch (Exception e){
					e.printStackTrace();
				}

			}
			
			
		}
	};
	

	/**
	 * Row chosen in the meter dialog; it is shared by the dialog's choice and OK listeners and
	 * reset to 0 each time the dialog is built.
	 */
	int itemindex = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below sits in one try, so an exception at any step, such as a non-numeric job
		// timeout in parseInt or a missing view, skips the rest of setup, including the later
		// click listeners.
		try{
			sp = PreferenceManager
					.getDefaultSharedPreferences(ActivityMenu.this);
			setContentView(R.layout.dummenu);
			
			 timing = Integer.parseInt(getJobtimeout());
				// A job timeout of 0 becomes 60.
				if (timing == 0)
					timing = 60;

				t = new Timer();
				// Binding starts here, but the listeners are attached only when the connection
				// arrives, so early button presses end in the failure codes.
				startAlarmWithSignalRStart();

				onbreak = (ImageView) findViewById(R.id.onbreak);
				available = (ImageView) findViewById(R.id.available);
				faremiles = (LinearLayout) findViewById(R.id.third);
				driversettings = (ImageView) findViewById(R.id.settings);
				FutureJob= (ImageView) findViewById(R.id.FutureJOb);

				// Any broadcast with this action closes the screen through FinishCurrentActivity.
				this.registerReceiver(this.closeReceiver, new IntentFilter("com.tordato.cabtreasure.ActivityMenu"));
				home = (ImageView) findViewById(R.id.home);
				// A setting equal to "0" marks a feature as off. The blocks below cover all eight
				// combinations of the three flags; each combination shows its own container and
				// hides the others.
				if (getIscomp_job().equals("0")){
					jobdisable=true;
				}
				if (getIsnavigation().equals("0")){
					navigationdisable=true;
				}
				if (CommonObjects.getflagDown().equals("0")){
					flagdowndisable=true;
				}
				if (jobdisable==true && flagdowndisable==true && navigationdisable==true){
					findViewById(R.id.disablejobs).setVisibility(View.GONE);
					findViewById(R.id.disablenavigationandflagdown).setVisibility(View.GONE);
					findViewById(R.id.showlogout).setVisibility(View.VISIBLE);
					findViewById(R.id.disablenavigation).setVisibility(View.GONE);
					// The lookups go through a container because several containers reuse the ids
					// logout, jobs, onroad and tomtom, and an unscoped findViewById returns the
					// first match in the layout.
					logout = (ImageView) findViewById(R.id.showlogout).findViewById(R.id.logout);
					jobs = (ImageView) findViewById(R.id.jobs);
					onroad = (ImageView) findViewById(R.id.onroad);
					tomtom = (ImageView) findViewById(R.id.tomtom);
				}

				if (jobdisable==false && flagdowndisable==true && navigationdisable==true){
					findViewById(R.id.disablenavigationandflagdown).setVisibility(View.VISIBLE);
					findViewById(R.id.DisableNavigationAndJob).setVisibility(View.GONE);
					findViewById(R.id.showlogout).setVisibility(View.GONE);
					findViewById(R.id.disablejobs).setVisibility(View.GONE);
					findViewById(R.id.disablenavigation).setVisibility(View.GONE);
					logout = (ImageView) findViewById(R.id.disablenavigationandflagdown).findViewById(R.id.logout);
					jobs = (ImageView) findViewById(R.id.disablenavigationandflagdown).findViewById(R.id.jobs);
					onroad = (ImageView) findViewById(R.id.onroad);
					tomtom = (ImageView) findViewById(R.id.tomtom);
				}
				if (jobdisable==true && flagdowndisable==false && navigationdisable==true){
					findViewById(R.id.DisableNavigationAndJob).setVisibility(View.VISIBLE);
					findViewById(R.id.disablenavigationandflagdown).setVisibility(View.GONE);
					findViewById(R.id.showlogout).setVisibility(View.GONE);
					findViewById(R.id.disablejobs).setVisibility(View.GONE);
					findViewById(R.id.disablenavigation).setVisibility(View.GONE);
					logout = (ImageView) findViewById(R.id.DisableNavigationAndJob).findViewById(R.id.logout);
					jobs = (ImageView) findViewById(R.id.jobs);
					onroad = (ImageView) findViewById(R.id.DisableNavigationAndJob).findViewById(R.id.onroad);
					tomtom = (ImageView) findViewById(R.id.tomtom);
				}
				if ((jobdisable==true && flagdowndisable==true && navigationdisable==false)){
					findViewById(R.id.disablejobandflagdown).setVisibility(View.VISIBLE);
					findViewById(R.id.DisableNavigationAndJob).setVisibility(View.GONE);
					findViewById(R.id.disablenavigationandflagdown).setVisibility(View.GONE);
					findViewById(R.id.showlogout).setVisibility(View.GONE);
					findViewById(R.id.disablejobs).setVisibility(View.GONE);
					findViewById(R.id.disablenavigation).setVisibility(View.GONE);
					logout = (ImageView) findViewById(R.id.disablejobandflagdown).findViewById(R.id.logout);
					jobs = (ImageView) findViewById(R.id.jobs);
					onroad = (ImageView) findViewById(R.id.DisableNavigationAndJob).findViewById(R.id.onroad);
					tomtom = (ImageView) findViewById(R.id.disablejobandflagdown).findViewById(R.id.tomtom);
				}

				if (flagdowndisable==false && navigationdisable==true && jobdisable==false){
					findViewById(R.id.disablenavigation).setVisibility(View.VISIBLE);
					findViewById(R.id.showlogout).setVisibility(View.VISIBLE);
					findViewById(R.id.disableflagdown).setVisibility(View.GONE);
					findViewById(R.id.disablejobandflagdown).setVisibility(View.GONE);
					findViewById(R.id.DisableNavigationAndJob).setVisibility(View.GONE);
					findViewById(R.id.disablenavigationandflagdown).setVisibility(View.GONE);
					findViewById(R.id.disablejobs).setVisibility(View.GONE);
					logout = (ImageView) findViewById(R.id.showlogout).findViewById(R.id.logout);
					jobs = (ImageView) findViewById(R.id.disablenavigation).findViewById(R.id.jobs);
					onroad = (ImageView) findViewById(R.id.disablenavigation).findViewById(R.id.onroad);
					tomtom = (ImageView) findViewById(R.id.tomtom);
				}
				if (flagdowndisable==true && navigationdisable==false && jobdisable==false){
					findViewById(R.id.disableflagdown).setVisibility(View.VISIBLE);
					findViewById(R.id.disablenavigation).setVisibility(View.GONE);
					findViewById(R.id.showlogout).setVisibility(View.VISIBLE);
					findViewById(R.id.disablejobandflagdown).setVisibility(View.GONE);
					findViewById(R.id.DisableNavigationAndJob).setVisibility(View.GONE);
					findViewById(R.id.disablenavigationandflagdown).setVisibility(View.GONE);
					findViewById(R.id.disablejobs).setVisibility(View.GONE);
					logout = (ImageView) findViewById(R.id.showlogout).findViewById(R.id.logout);
					jobs = (ImageView) findViewById(R.id.disableflagdown).findViewById(R.id.jobs);
					onroad = (ImageView) findViewById(R.id.disablenavigation).findViewById(R.id.onroad);
					tomtom = (ImageView) findViewById(R.id.disableflagdown).findViewById(R.id.tomtom);
				}
				if (flagdowndisable==false && navigationdisable==false && jobdisable==true){
					findViewById(R.id.disablejobs).setVisibility(View.VISIBLE);
					findViewById(R.id.disableflagdown).setVisibility(View.GONE);
					findViewById(R.id.disablenavigation).setVisibility(View.GONE);
					findViewById(R.id.showlogout).setVisibility(View.VISIBLE);
					findViewById(R.id.disablejobandflagdown).setVisibility(View.GONE);
					findViewById(R.id.DisableNavigationAndJob).setVisibility(View.GONE);
					findViewById(R.id.disablenavigationandflagdown).setVisibility(View.GONE);
					logout = (ImageView) findViewById(R.id.showlogout).findViewById(R.id.logout);
					jobs = (ImageView) findViewById(R.id.disableflagdown).findViewById(R.id.jobs);
					onroad = (ImageView) findViewById(R.id.disablejobs).findViewById(R.id.onroad);
					tomtom = (ImageView) findViewById(R.id.disablejobs).findViewById(R.id.tomtom);
				}


				// allb and alla are hidden in every case and shown again only when all three
				// features are on.
				findViewById(R.id.allb).setVisibility(View.GONE);
				findViewById(R.id.alla).setVisibility(View.GONE);
				if (flagdowndisable==false && navigationdisable==false && jobdisable==false){
					findViewById(R.id.allb).setVisibility(View.VISIBLE);
					findViewById(R.id.alla).setVisibility(View.VISIBLE);
					findViewById(R.id.showlogout).setVisibility(View.GONE);
					logout = (ImageView) findViewById(R.id.allb).findViewById(R.id.logout);
					jobs = (ImageView) findViewById(R.id.alla).findViewById(R.id.jobs);
					onroad = (ImageView) findViewById(R.id.allb).findViewById(R.id.onroad);
					tomtom = (ImageView) findViewById(R.id.alla).findViewById(R.id.tomtom);
				}

			// Net effect of these three checks: onroad is hidden when Faresmiles is "1" and
			// flagDown is not "1", and whenever flagDown is "1" it is shown with the flag-down
			// image.
			if (getFaresmiles().equals("1")) {
				onroad.setVisibility(View.GONE);
			}
				
				
			if (getflagDown().equals("1") && getFaresmiles().equals("1"))
			{
				onroad.setVisibility(View.VISIBLE);
				onroad.setImageResource(R.drawable.flagdown);
				
				
			}
			if (getflagDown().equals("1"))
			{
				onroad.setVisibility(View.VISIBLE);
				onroad.setImageResource(R.drawable.flagdown);
			}
				
				// A missing menustatus counts as "3", so a first run shows the break button.
				if (sp.getString("menustatus", "3").equals("3")) {
					available.setVisibility(View.GONE);
					onbreak.setVisibility(View.VISIBLE);

				} else {
					onbreak.setVisibility(View.GONE);
					available.setVisibility(View.VISIBLE);

				}
				
				// spobj is created only after the layout work; the future-jobs listener and code 5
				// both read through it.
				spobj = new SharedPreferencesObj(ActivityMenu.this);


				FutureJob.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The Disable_FOJ_Button flag read through GetSPFALSE picks the screen:
						// true opens FutureJobs, false opens FutureJobList.
						boolean flag = spobj.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button);

						if ( flag ) {
							startActivity(new Intent(ActivityMenu.this,FutureJobs.class));
						} else {
							startActivity(new Intent(ActivityMenu.this,FutureJobList.class));

						}
					}
				});
				jobs.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActivityMenu.this, JobTabs.class));	
					}
				});
				
				driversettings.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActivityMenu.this,DriverSettings.class));	
					}
				});
					
				// A plain tap only asks for a long press; the actions on tomtom, onbreak and
				// available all need a long press.
				tomtom.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ErrorToast("please hold click to Continue Your Action");
					}
				});

				tomtom.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						try {
							// The navigation setting picks what happens. "1" and "2" open a URI
							// scheme directly, with "2" falling back to its store page when
							// nothing handles it. "3" checks the package first, "4" offers a
							// chooser, "5" refuses, and other values do nothing.
							if (getdrivers_Navigation_Settings().equals("1")) {
								Intent googleNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="));
								startActivity(googleNavigation);
							} else if (getdrivers_Navigation_Settings().equals("2")) {
								try {
									Intent wazeNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q="));
									startActivity(wazeNavigation);
								} catch (ActivityNotFoundException ex) {
									Intent wazeNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
									startActivity(wazeNavigation);
								}
							} else if (getdrivers_Navigation_Settings().equals("3")) {
								try {
									// The package is checked before launching, and the catch still
									// sends the driver to the store page if the directions intent
									// finds no handler.
									if (appInstalledOrNot("com.here.app.maps")) {
										Intent intent = new Intent();
										intent.setAction("com.here.maps.DIRECTIONS");
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));
										startActivity(intent);

									} else {
										Intent wazeNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps"));
										startActivity(wazeNavigation);
									}
								} catch (ActivityNotFoundException ex) {
									Intent wazeNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps"));
									startActivity(wazeNavigation);
								}
							} else if (getdrivers_Navigation_Settings().equals("4")) {
								LayoutInflater inflater = LayoutInflater.from(ActivityMenu.this);
								View view = inflater.inflate(R.layout.driverlist, null);
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMenu.this);
								builder.setView(view);
								ListView lvDriver = (ListView) view.findViewById(R.id.lv_Driver);
								// The chooser lists three fixed entries, and positions 0, 1 and 2
								// map to the three launch branches in the item listener below.
								final List<String> navigationApps = new ArrayList<String>();
								navigationApps.clear();
								navigationApps.add("Google Navigation");
								navigationApps.add("Waze");
								navigationApps.add("Here We Go");
								// On every redraw the adapter marks the first row checked and all
								// other rows unchecked, whatever row was tapped.
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.checkboxrow, navigationApps) {
									public View getView(int position, View convertView, ViewGroup parent) {
										RadioButton textView = (RadioButton) super.getView(position, convertView, parent);
										if ("Google Navigation".equals(navigationApps.get(position))) {
											textView.setChecked(true);
										} else {
											textView.setChecked(false);
										}
										return textView;
									}
								};
								lvDriver.setAdapter(adapter);
								// OK always launches the first entry; a tap on a row launches that
								// row's app instead.
								builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											Intent googleNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="));
											startActivity(googleNavigation);
											Nv_type_Setect = "no";
										} catch (Exception ex) {
											Toast.makeText(getApplication(), "Google Navigation is not Installed", Toast.LENGTH_SHORT).show();
										}
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										 dialog.cancel();
									}
								});

								AlertDialog alertDe = builder.create();
								alertDe.setTitle("Navigation");
								alertDe.show();
								// The item listener is attached after show and captures alertDe so
								// it can dismiss the dialog after launching.
								lvDriver.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// The toast below shows whatever value each branch leaves:
										// "no" after the first two rows launch directly, and the
										// row name otherwise.
										Nv_type_Setect = navigationApps.get(position);
										if (Nv_type_Setect.equals("Google Navigation")) {
											try {
												Intent googleNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="));
												startActivity(googleNavigation);
												Nv_type_Setect = "no";
											} catch (Exception ex) {
												Toast.makeText(getApplication(), "Google Navigation is not Installed", Toast.LENGTH_SHORT).show();
											}
										} else if (Nv_type_Setect.equals("Waze")) {
											try {
												Intent wazeNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q="));
												startActivity(wazeNavigation);
												Nv_type_Setect = "no";
											} catch (ActivityNotFoundException ex) {
												Intent wazeNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
												startActivity(wazeNavigation);
											}
										} else if (Nv_type_Setect.equalsIgnoreCase("Here We Go")) {
											try {
												if (appInstalledOrNot("com.here.app.maps")) {
													Intent intent = new Intent();
													intent.setAction("com.here.maps.DIRECTIONS");
													intent.addCategory(Intent.CATEGORY_DEFAULT);
													intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));
													startActivity(intent);
												} else {
													Intent wazeNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps"));
													startActivity(wazeNavigation);
												}
											} catch (ActivityNotFoundException ex) {
												Intent wazeNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps"));
												startActivity(wazeNavigation);
											}
										}
										Toast.makeText(getApplicationContext(), Nv_type_Setect, Toast.LENGTH_LONG).show();
										alertDe.dismiss();
									}
								});

							} else if (getdrivers_Navigation_Settings().equals("5")) {
								ErrorToast("You Don't Have permission TO Start  Navigation");
							}
						} catch (Exception ex) {
							// Any other launch failure in these branches lands here with one fixed
							// message, whichever app was chosen.
							Toast.makeText(getApplication(), "Google Navigation is not Installed", Toast.LENGTH_SHORT).show();
						}
						return true;
					}
				});
				
				// Logout is refused while objCurrentJob is set or while db.gethasFOJ() returns
				// true.
				logout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {	
						if (objCurrentJob != null) {
							Toast.makeText(getApplication(), "Please complete your current job", Toast.LENGTH_LONG).show();
						} else {
							DatabaseHandler db = new DatabaseHandler(getBaseContext());
							if (db.gethasFOJ()) {
								Toast.makeText(getApplication(), "Please complete your FOJ", Toast.LENGTH_LONG).show();
							}else {
							// Logout_Authorization "0" asks the server to log out directly, and
							// the reply arrives in getDriverLogout. "1" asks for authorization,
							// and the reply arrives in getDriverAuthLogout. Any other value does
							// nothing.
							if (getLogout_Authorization().equals("0")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMenu.this);
								builder.setTitle("Are You Sure? You want to logout");
								builder.setMessage("Click yes to exit!")
										.setCancelable(false)
										.setPositiveButton("Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int id) {
														CommonObjects.showProgress(ActivityMenu.this, "Logging out");
														// The request runs off the main thread, and every
														// way it can fail posts code 1, so the toast and
														// progress handling happen on the main thread.
														final Thread t = new Thread() {
															@Override
															public void run() {
																try {


																	// For driver id 42 the message reads request
																	// logout=42=false=ACK.
																	String message="request logout="+getDriverId()+"="+false+"=ACK";

																	if (isNetworkAvailable()) {
																		if (mService != null) {
																			if (mService
																					.gethubState() == ConnectionState.Connected) {
																				mService.sendDriverLogout(message);
																			} else {
																				Message msg = new Message();
																				msg.what = 1;
																				handle.sendMessage(msg);
																			}
																		} else {
																			Message msg = new Message();
																			msg.what = 1;
																			handle.sendMessage(msg);
																		}
																	} else {
																		Message msg = new Message();
																		msg.what = 1;
																		handle.sendMessage(msg);
																	}

																}  catch (Exception e) {

																	Message msg = new Message();
																	msg.what = 1;
																	handle.sendMessage(msg);
																}

															}
														};
														t.start();
													}
												})
										.setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int id) {
														dialog.cancel();
													}
												});

								builder.create().show();
							} else if (getLogout_Authorization().equals("1")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										ActivityMenu.this);
								builder.setTitle("Are You Sure? You want to logout");
								builder.setMessage("Click yes to exit!")
										.setCancelable(false)
										.setPositiveButton("Yes",new
												DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int id) {
														// The auth progress shown here is closed by code 1
														// or by the poll, not by the general hideProgress
														// that the other codes call.
														CommonObjects.showProgressAuth(ActivityMenu.this,"waiting for authorization");
														final Thread t = new Thread() {
															@Override
															public void run() {
																try {


																	// For driver id 42 and driver number 7 the message
																	// reads request authorization logout=42=7.
																	String message="request authorization logout="+getDriverId()+"="+getDriverNo();

																	if (isNetworkAvailable()) {
																		if (mService != null) {
																			if (mService
																					.gethubState() == ConnectionState.Connected) {
																				mService.sendDriverLogoutAuth(message);
																			} else {
																				Message msg = new Message();
																				msg.what = 1;
																				handle.sendMessage(msg);
																			}
																		} else {
																			Message msg = new Message();
																			msg.what = 1;
																			handle.sendMessage(msg);
																		}
																	} else {
																		Message msg = new Message();
																		msg.what = 1;
																		handle.sendMessage(msg);
																	}

																} catch (Exception e) {
																	CommonObjects.hideProgress();
																	Message msg = new Message();
																	msg.what = 1;
																	handle.sendMessage(msg);
																}

															}
														};
														t.start();
													}
												}).setNegativeButton("No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															final DialogInterface dialog,
															final int id) {

														dialog.cancel();
													}
												});

								builder.create().show();

							}}

						}
					}
				});
				
				
				onbreak.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ErrorToast("please hold click to Continue Your Action");
						
					}
				});
				
				// The break button sets onbreakpress to 0 just before sending, and only when the
				// hub is connected. getDriverBreakStatus reads that 0 to treat the reply as an
				// answer to this button (codes 98 and 99), then sets it back to 1.
				onbreak.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						CommonObjects.showProgress(ActivityMenu.this, "Changing status Please Wait");
						final Thread t = new Thread() {
							@Override
							public void run() {
								try {
									// For driver id 42 the message is request driver status=42=3=
									// followed by Appverison.
									String message="request driver status="+getDriverId()+"=3="+Appverison;
									if (isNetworkAvailable()) {
										if (mService!=null){
											if(mService.gethubState() == ConnectionState.Connected) {
												
												if (sp == null)
													sp = PreferenceManager.getDefaultSharedPreferences(ActivityMenu.this.getBaseContext());
												Editor ed = sp.edit();
												ed.putFloat("onbreakpress",0);
												ed.commit();
												mService.sendDriverBreak(message);
											} else {
												Message msg = new Message();
												msg.what = 3;
												handle.sendMessage(msg);
											}
										}else {
											Message msg = new Message();
											msg.what = 3;
											handle.sendMessage(msg);
										}
									}else {
										Message msg = new Message();
										msg.what = 3;
										handle.sendMessage(msg);
									}
								} catch (Exception e) {
									// On an exception, onbreakpress returns to 1 so a later reply
									// is read as code 96 or 97, and code 3 shows the break button
									// again.
									onbreakstatus = false;
									sp.edit().putFloat("onbreakpress",1).commit();
									Message msg = new Message();
									msg.what = 3;
									handle.sendMessage(msg);
								}
							}
						};
						t.start();
						return true;
					}
				});
					
				
				available.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {	
						ErrorToast("please hold click to Continue Your Action");
					}
				});

				// Unlike the break button, this path skips the network and hub checks and leaves
				// onbreakpress alone, so while onbreakpress is 1 its reply is read through codes
				// 96 and 97.
				available.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						breaktime = true;
						CommonObjects.showProgress(ActivityMenu.this, "Changing status Please Wait");
						final Thread t = new Thread() {
							@Override
							public void run() {
								try {
									String message="request driver status="+getDriverId()+"=1="+Appverison;
									if (mService!=null) {
										mService.sendDriverBreak(message);
										isBreak=false;
									}else{
										onbreakstatus=false;
										Message msg = new Message();
										msg.what = 4;
										handle.sendMessage(msg);
									}
								}catch (Exception e) {
									Message msg = new Message();
									msg.what = 4;
									handle.sendMessage(msg);
								}
							}
						};
						t.start();
						return true;
					}
				});
				
				
				// Opens the home screen and finishes this one, so the timer, binding and receiver
				// are released in onDestroy.
				home.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							startActivity(new Intent(ActivityMenu.this,ActivityHome.class));
							finish();
					}
				});
				
				onroad.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					// A flag-down is refused while another job is current.
					if (objCurrentJob != null) {
							Toast.makeText(ActivityMenu.this, "Please Clear your Current Job", Toast.LENGTH_SHORT).show();
						}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMenu.this);
						builder.setTitle("Do you want to start FLAG DOWN job?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,final  int id) {
								// With Faresmiles "1" the server is first asked for meter types,
								// and the flag-down is sent after the driver picks one (code
								// 1000). Otherwise the flag-down goes out at once with the current
								// metertype.
								if (getFaresmiles().equals("1")) {
									CommonObjects.showProgress(ActivityMenu.this, "Loading");
									final Thread Navigation = new Thread() {
										@SuppressWarnings("deprecation")
										@Override
										public void run() {
											try {

												MeterType meterType = new MeterType();
												meterType.driverid = getDriverId();
												meterType.driverno = getDriverNo();
												meterType.drivervehicle = getDriverVeh();
												// Job type "3" and the device's Date.toString() time
												// fill the request; Gson serialises the object into
												// the text after request metertype=.
												meterType.jobtype = "3";
												meterType.pickupdatetime = Calendar.getInstance().getTime().toString();

												Gson gson = new Gson();

												String metertypeobj = "request metertype=" + gson.toJson(meterType);

												if (isNetworkAvailable()) {
													if (mService != null) {
														if (mService.gethubState() == ConnectionState.Connected) {
															mService.requestMeterTYpe(metertypeobj);
														} else {
															Message msg = new Message();
															msg.what = 6;
															handle.sendMessage(msg);
														}
													} else {
														Message msg = new Message();
														msg.what = 6;
														handle.sendMessage(msg);
													}
												} else {
													Message msg = new Message();
													msg.what = 6;
													handle.sendMessage(msg);
												}

											} catch (Exception e) {

												Message msg = new Message();
												msg.what = 6;
												handle.sendMessage(msg);

											}

										}
									};
									Navigation.start();
								} else {
									RequestFlagDown(null);
								}

							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,final  int id) {
							}
						});
						builder.create().show();
					}
				}
				});
					// Runs after the menustatus choice, so this setting wins at start-up; later
					// replies with codes 3, 97 or 98 can still show the break button again.
					if (sp!=null && sp.getBoolean("Disable_break_Button",false)){
					onbreak.setVisibility(View.GONE);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Meter dialog to dismiss when the flag-down reply arrives; RequestFlagDown sets it on every
	 * call and leaves it null when no dialog was shown.
	 */
	DialogInterface dialogInterface;
	/**
	 * Sends the flag-down request on a new thread; the reply comes back through
	 * getDriverFlagDownListner and then code 5 or 6.
	 */
	private void RequestFlagDown(DialogInterface dialogpara) {
		dialogInterface=dialogpara;
		CommonObjects.showProgress(ActivityMenu.this, "Loading");
		final Thread Navigation = new Thread() {
			@Override
			public void run() {
				try {
					// With driver id 42 and metertype "SALOON" the message is request onroadpob
					// job=unknown=unknown=0.0===42=SALOON.
					String message="request onroadpob job="+"unknown=unknown=0.0=="+"="+getDriverId()+"="+metertype;
					if (isNetworkAvailable()) {
						if (mService!=null) {
							if (mService.gethubState() == ConnectionState.Connected) {
								mService.sendDriverFlagDown(message);
							} else {
								Message msg = new Message();
								msg.what = 6;
								handle.sendMessage(msg);
							}
						}else{
							Message msg = new Message();
							// An unbound service is reported with code 999; the other failures
							// here use code 6.
							msg.what = 999;
							handle.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 6;
						handle.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 6;
					handle.sendMessage(msg);
				}
			}
		};
		Navigation.start();
	}

	// Polls the authorised logout result every 2 seconds and gives up after 55 polls
	private void timerforauth() {
		
		
		// A no-argument Handler uses the calling thread's looper. Code 11 calls this from handle
		// on the main thread, so the toasts and finish below run there.
		mHandler = new Handler();
		m_Runnable = new Runnable() {
			@Override
			public void run() {
				// timertime is incremented before the check, so runs 1 to 55 poll and run 56 gives
				// up. Because each run is 2 seconds after the one before, run 56 comes about 112
				// seconds after the start.
				int timecount = 61 - 6;
            try {
            	
            	timertime++;
            	if (timertime <= timecount) {
            		
                    // isauthlogout 1 ends the poll and closes the screen, 2 ends it with a denial,
                    // and anything else reschedules the same runnable 2 seconds later. Each ending
                    // path removes pending callbacks, clears m_Runnable, closes the auth progress
                    // and leaves isauthlogout at 3.
                    if (CommonObjects.isauthlogout == 1) {    
                    	mHandler.removeCallbacks(m_Runnable);
						m_Runnable = null;
						CommonObjects.hideProgressAuth();
						CommonObjects.isauthlogout = 3;
						FinishCurrentActivity();
                    }
                    else if (CommonObjects.isauthlogout == 2) {
                    	mHandler.removeCallbacks(m_Runnable);
						m_Runnable = null;
						CommonObjects.hideProgressAuth();
						Toast.makeText(ActivityMenu.this, "Logout Authorization Denied", Toast.LENGTH_SHORT).show();
						CommonObjects.isauthlogout = 3;
					} 
                    
                    else {
                    	mHandler.postDelayed(m_Runnable, 2000);
					}
            	} else {
            		mHandler.removeCallbacks(m_Runnable);
					m_Runnable = null;
					CommonObjects.hideProgressAuth();
					Toast.makeText(ActivityMenu.this, "Logout Authorization Denied", Toast.LENGTH_SHORT).show();
					CommonObjects.isauthlogout = 3;
            		
				}
            
            
		} catch (Exception e) {
			e.printStackTrace();
			// An exception stops the poll because nothing reschedules it, and code 1 closes the
			// progress dialogs.
			Message msg = new Message();
			msg.what = 1;
			handle.sendMessage(msg);
			
		}
			}
			};
				mHandler.postDelayed(m_Runnable, 2000);
	}

	

	private boolean InstallSygic() {
		File filePath = new File(Environment
				.getExternalStorageDirectory().getPath()
				+ "/Sygic/Sygic.apk");
	
		try {
            if (filePath.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(filePath),
                        "application/vnd.android.package-archive");
                ActivityMenu.this.startActivity(intent);


                return true;
            } else {

                Toast.makeText(getApplicationContext(),
						"Please copy sygic to memory card", Toast.LENGTH_LONG)
						.show();
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
					"Please copy sygic to memory card", Toast.LENGTH_LONG)
					.show();
            return false;
		}

	}

    /**
     * Closes the screen when the broadcast registered in onCreate arrives.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			FinishCurrentActivity();
		}
	};
	/**
	 * Unregisters the close receiver, finishes the activity and sets JobShifts to "false"; sp must
	 * already be set, which onCreate does.
	 */
	private void FinishCurrentActivity() {
		ActivityMenu.this.unregisterReceiver(closeReceiver);
		finish();
		
		Editor editor= sp.edit();
		editor.putString("JobShifts","false");
		editor.commit();
		
	}
	
	public void writeToServer(String message) {

		try {
			dos = new DataOutputStream(clientsocket.getOutputStream());

			dos.write(message.getBytes());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getAddressAsString(Address obj) {
		StringBuilder add = new StringBuilder();
		int s = obj.getMaxAddressLineIndex();
		if (s != -1) {
			for (int c = 0; c <= s; c++) {
				if (c != s) {
					add.append(obj.getAddressLine(c)).append(", ");
				} else {
					add.append(obj.getAddressLine(c));
				}
			}
		}

		return add.toString();
	}
	
	
	/**
	 * Returns false only when getPackageInfo throws NameNotFoundException, which it does for a
	 * package that is not installed; other exceptions propagate.
	 */
	private boolean appInstalledOrNot(String uri) {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed ;
	}

	/**
	 * Handles the reply to a direct logout request. A reply beginning with "true" turns off
	 * keyAutoLoginRequest and posts code 2; null or anything else posts code 1.
	 */
	@Override
	public void getDriverLogout(String isLogout) {
		CommonObjects.hideProgress();
		if (isLogout != null) {
			if (isLogout.startsWith("true")) {
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				preferences.edit().putBoolean("keyAutoLoginRequest",false).commit();
				
				Message msg = new Message();
				msg.what = 2;
				handle.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 1;
				handle.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = 1;
			handle.sendMessage(msg);
		}
		
		
	}
	/**
	 * BIND_AUTO_CREATE creates the service if needed; mConnection receives the binder.
	 */
	private void startAlarmWithSignalRStart() {

		Intent intent = new Intent();
		intent.setClass(this, SignalRService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * True between connect and disconnect; onDestroy unbinds only when it is set.
	 */
	private boolean mBound = false;
	boolean hideDialog=false;
	/**
	 * On connect, the service gets this activity as all five listeners and is also stored in
	 * signalRService. A disconnect only clears mBound, so mService keeps its reference.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
			mService = binder.getService();
			signalRService = mService;
			mBound = true;
			mService.setOndriverLogoutListner(ActivityMenu.this);
			mService.setOndriverBreakListner(ActivityMenu.this);
			mService.setOndriverLogoutAuthListner(ActivityMenu.this);
			mService.setOndriverFlagDownListner(ActivityMenu.this);
			mService.setOnMeterTypeListener(ActivityMenu.this);
			CommonObjects.hideProgress();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	/**
	 * Set true by code 99 and false when a break or available request fails before it is sent;
	 * being public and static, it outlives this activity.
	 */
	public static boolean onbreakstatus;
	/**
	 * If onbreakpress is 0, the break button sent the request: "true" gives code 99, anything else
	 * 98, and the flag goes back to 1. If the flag is 1, or missing (the default is 1), "true"
	 * gives 97 and anything else 96. A null reply is ignored.
	 */
	@Override
	public void getDriverBreakStatus(String breakstatus) {
		if (breakstatus != null) {
			if (sp == null)
				sp = PreferenceManager.getDefaultSharedPreferences(ActivityMenu.this.getBaseContext());
			if (sp.getFloat("onbreakpress", 1) == 0) {
				if (breakstatus.startsWith("true")) {
					Message msg = new Message();
					msg.what = 99;
					handle.sendMessage(msg);
					Editor editor= sp.edit();
					editor.putFloat("onbreakpress",1);
					editor.commit();
				} else {
					Message msg = new Message();
					msg.what = 98;
					handle.sendMessage(msg);
					sp.edit().putFloat("onbreakpress",1).commit();
				}
			} else {
				if (breakstatus != null) {
					if (breakstatus.startsWith("true")) {
						Message msg = new Message();
						msg.what = 97;
						handle.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 96;
						handle.sendMessage(msg);
					}
				}
			}

		}

	}

	/**
	 * True only when an active network exists and reports connected; any exception counts as no
	 * network.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			return (networkInfo != null && networkInfo.isConnected());
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Any non-null reply first dismisses a pending meter dialog. "exceptionoccured" in any letter
	 * case, a null reply or an exception posts code 6; every other reply goes to code 5 unchanged.
	 */
	@Override
	public void getDriverFlagDownListner(String FlagDownJson) {
		try {
			if (FlagDownJson != null) {
				if (dialogInterface!=null){
					dialogInterface.dismiss();
				}
				if (FlagDownJson.toLowerCase().equals("exceptionoccured")) {
					Message msg = new Message();
					msg.what = 6;
					handle.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = FlagDownJson;
					handle.sendMessage(msg);
				}


			} else {
				Message msg = new Message();
				msg.what = 6;
				handle.sendMessage(msg);
			}

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 6;
			handle.sendMessage(msg);

		}

	}

	/**
	 * Cancels the timer, unbinds only when bound, and unregisters the receiver.
	 * FinishCurrentActivity may already have unregistered it, and the catch absorbs the
	 * IllegalArgumentException that a second unregister throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		try {
			if (t != null)
				t.cancel();
			if (mBound)
				unbindService(mConnection);
			if (closeReceiver!=null)
				this.unregisterReceiver(closeReceiver);

		}catch (Exception e){}
	}



	/**
	 * Handles the reply to an authorization logout request; keyAutoLoginRequest is turned off
	 * before the poll starts.
	 */
	@Override
	public void getDriverAuthLogout(String isConfrim) {
		try {

			if (isConfrim != null) {


				// Only a reply that begins with "true" starts polling. A non-null reply of any
				// other kind reports failure.
				if (isConfrim.startsWith("true")) {


					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					preferences.edit().putBoolean("keyAutoLoginRequest",false).commit();

					Message msg = new Message();
					msg.what = 11;
					handle.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 1;
					handle.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 1;
				handle.sendMessage(msg);
			}

		} catch (Exception e) {
			
			Message msg = new Message();
			msg.what = 1;
			handle.sendMessage(msg);
		}
		
	}

	/**
	 * Forwards a non-null meter-type reply unchanged to code 1000, where it is parsed, and sends
	 * null to code 1001; an exception posts code 6.
	 */
	@Override
	public void getMeterType(String metertype) {
		try {
			if (metertype != null) {
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = metertype;
				handle.sendMessage(msg);
			}else {
				Message msg = new Message();
				msg.what = 1001;
				handle.sendMessage(msg);
			}

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 6;
			handle.sendMessage(msg);
		}
	}



}
