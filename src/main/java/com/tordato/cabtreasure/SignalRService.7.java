/*
 * Turns each text message pushed by the dispatch server into a driver-app action.
 * ShowServerMessage matches the message prefix in one long else-if chain and parses the payload,
 * which is JSON, colon-tagged text turned into '>' tokens, or parts split on '>>' or '<<<'. It
 * then updates the shared CommonObjects state, the SQLite tables behind DatabaseHandler and
 * SharedPreferences, and starts a notification activity. Several things carry over between calls:
 * the acknowledge toggle, the reused listmessang list, the lazily created sp and spobj, and the
 * alertstatus preference that holds the last alerted job id. The prefix tests run top to bottom,
 * so the narrower prefixes must stay ahead of the broader ones that would also match them.
 */
package com.tordato.cabtreasure;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.tordato.cabtreasure.Models.BookingInfo;
import com.tordato.cabtreasure.admin.AdminSettings;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android Service whose handler works mostly on static state in CommonObjects and on the job
 * screens' static references. The instance itself keeps only the acknowledge toggle, the cached
 * preference objects, the last parsed token list and the driver settings copied from the last
 * settings message.
 */
public class SignalRService extends Service implements SetLatLngFirst  {
	/**
	 * The service is itself a Context; this alias is what the preference and database helpers
	 * receive.
	 */
	private Context context=this;
	/**
	 * Two-state toggle for messages the server sends in pairs. When it is empty, the next guarded
	 * message is processed and this field is set to a token such as =alertjoback, =bidack, =modj,
	 * =updatesettingsack or =planack:id. When it is non-empty, the next guarded message is skipped
	 * and the field is cleared. Example: two copies of a Bid Alert arrive; the first posts message
	 * 94 and stores =bidack, the second only resets the field to empty. No code reads the token
	 * text, only whether it is empty.
	 */
	private String acknowledge="";
	/**
	 * Created with the service as its context when the field is initialised. The cancel, delete
	 * and update branches use it directly, while most other branches open their own
	 * DatabaseHandler instances.
	 */
	private DatabaseHandler db = new DatabaseHandler(this);
	/**
	 * Created on the first message and reused after that. The job branches read the
	 * Disable_FOJ_Button flag through it and store a per-job isFareSubmit key.
	 */
	private SharedPreferencesObj spobj = null;
	/**
	 * Token list for the message being handled; every branch rebuilds it. Fields are read by fixed
	 * index, for example 0 job id, 1 pickup, 2 destination, 3 pickup time and 16 driver id. Adding
	 * or moving a token shifts every index after it.
	 */
	List<String> listmessang;
	/**
	 * Holds the special-instructions and journey array last sent to a relaunched
	 * NotificationDetail during a current-job update.
	 */
	public String[] updateArr = null;
	/**
	 * Default SharedPreferences, fetched on first use and cached. It holds the meter values, the
	 * alertstatus key and the flags written from settings messages.
	 */
	private SharedPreferences sp;
	/**
	 * Driver settings copied from the last update settings message and passed as one group to
	 * DatabaseHandler.addAdmin. They are kept as the strings the server sent, and flags are
	 * compared against "1".
	 */
	String deviceid, fontsize, serverIP, driverID, driverNo,
			driverName, driverVehicle, DriverPass, GPSInterval,
			ShowExtraCharges, isjob, isbid, isplots, isnavi, jobtime, auto,
			issound, ismsg, hascompany, vehicleno, faremeter, mob, hideadd,
			logoutrejects, flagdown, Nv_Setting, hidemessage, disablepanic,
			DisableDriverRank, enableJ15J30jobs, LOGOUT_AUTHORIZATION,
			ignorepob, enbiding, FareType, OptionalFaremeter, OnAccountJob,
			iscourierjob, tfonexcharges, callcustomer, enableRecoverJob,
			enableMeterWaitingCharges, ShiftOverLogout, DisableBase,
			DisableOnBreak,showDestAfterPob, EnableVoiceMeter, Disableplots,
			manualfare;
	/**
	 * Settings that exist only in the JSON form or in comma lists longer than 46 fields. Each is
	 * written to preferences as a boolean that is true only for the exact text "1".
	 */
	String DisableRejectJob;
	String DisableChangeDestination;
	String DisableFOJButton;
	String DisableNoPickup;
	String DisableJobAlarm;
	String DisplaySpecReq;
	String DisableFareOnAccJob;
	String DisableSTC;
	String DisableJobAuth;

	/**
	 * Single entry point for one server message; the prefix chooses the branch. Branches return
	 * early when the message is for another driver, repeats the current job, or repeats the last
	 * alerted job id. Every exception, including index errors from token lists that are too short,
	 * ends in one of the two outer catch blocks and is only logged. A malformed message therefore
	 * never escapes the method. The timestamp taken at the start is the one stored with every
	 * notification row written for this message.
	 */
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	private void ShowServerMessage(String message){
		try {
			// isauth is reset to 0 on every incoming message, and only the auth status branch sets
			// it to 1 or 2. Readers therefore see a reply only until the next message of any kind
			// arrives.
			CommonObjects.isauth = 0;
			// Taken once, so every notification row written for this message carries the same yyyy
			// MM dd_HH:mm:ss stamp.
			String time = new SimpleDateFormat("yyyy MM dd_HH:mm:ss").format(new Date());
			// Called before any parsing; its return value is not used.
			AdminSettings.getInstance(context);
			if (spobj == null) {
				spobj = new SharedPreferencesObj(context);
			}
			try {

				// Handles a job offer that becomes the current job, but only while the
				// Disable_FOJ_Button preference reads false. With the flag true, AlertJobId
				// instead falls to the branch below, which stores the job as a future job.
				// startsWith("Job") also matches JobId:, so this test must stay ahead of any later
				// Job-prefixed test.
				if ((message.startsWith("Job")
						|| message.startsWith("AlertJobId"))
						&& !spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// jdata stays null and isjson stays false unless the payload after JobId:
					// parses as a JSON object. The JSON path fills listmessang in a fixed key
					// order, so the index reads further down work for either path.
					JSONObject jdata=null;
					boolean isjson=false;
					String jobmsg = null;
					if (message.startsWith("Job")) {
						// Strips the prefix and first tries the remainder as JSON. If the parse
						// throws, the catch block re-reads the message in the colon-tagged text
						// format.
						jobmsg = message.replace("JobId:", "");
						try {
							jdata = new JSONObject(jobmsg);
							// The key is the isFareSubmit prefix plus the job id, so job 55 gets
							// its own key ending in 55 and each job keeps a separate flag.
							spobj.setValue(SharedPreferencesObj.isFareSubmit + jdata.optString("JobId"),"1");
							// The order of these adds is the contract for every later get(n). The
							// JSON path always yields 26 entries, from JobId at 0 to
							// MeterExtraCharges at 25.
							listmessang = new ArrayList<String>();
							listmessang.add(jdata.optString("JobId")); // order id
							listmessang.add(jdata.optString("Pickup")); // pickup
							listmessang.add(jdata.optString("Destination")); // dest addr
							listmessang.add(jdata.optString("PickupDateTime")); // pickup DAteTime
							listmessang.add(jdata.optString("Cust")); // cust
							listmessang.add(jdata.optString("Mob")); // mob no
							listmessang.add(jdata.optString("Fare")); // fare
							listmessang.add(jdata.optString("Vehicle")); // vehicle
							listmessang.add(jdata.optString("Account")); // account
							listmessang.add(jdata.optString("Lug")); // luggage
							listmessang.add(jdata.optString("Passengers")); // passengers
							listmessang.add(jdata.optString("Journey")); // journey type
							listmessang.add(jdata.optString("Payment")); // payment type
							listmessang.add(jdata.optString("Special")); // special instruction
							listmessang.add(jdata.optString("Extra"));
							listmessang.add(jdata.optString("Via")); // via
							listmessang.add(jdata.optString("Did")); // driver id
							listmessang.add(jdata.optString("BabySeats"));
							listmessang.add(jdata.optString("ShowFares"));
							listmessang.add(jdata.optString("JobCode"));
							listmessang.add(jdata.optString("DriverFares"));
							listmessang.add(jdata.optString("Waiting"));
							listmessang.add(jdata.optString("Parking"));
							
							listmessang.add(jdata.optString("AgentFees"));
							listmessang.add(jdata.optString("ShowSummary"));
							listmessang.add(jdata.optString("MeterExtraCharges"));
							isjson=true;

						} catch (Exception ex) {
							// Text fallback: each :Tag: becomes '>' and the result is split on it.
							// Example: JobId:55:Pickup:A:Destination:B becomes 55>A>B and then the
							// tokens 55, A, B. Token positions follow the order the tags appear in
							// the message, not the order of these replace calls.
							jobmsg = message.replace("JobId:", "")
									.replace(":Pickup:", ">")
									.replace(":Destination:", ">")
									.replace(":PickupDateTime:", ">")
									.replace(":Cust:", ">").replace(":Mob:", ">")
									.replace(":Fare:", ">")
									.replace(":Vehicle:", ">")
									.replace(":Lug:", ">")
									.replace(":Passengers:", ">")
									.replace(":Journey:", ">")
									.replace(":Payment:", ">")
									.replace(":Account:", ">")
									.replace(":Special:", ">")
									.replace(":Extra:", ">").replace(":Via:", ">")
									.replace(":Did:", ">")
									.replace(":BabySeats:",">");
						}

					} else if (message.startsWith("AlertJobId")) {
						// AlertJobId messages reach this point only while the flag is false, and
						// they are always in the text format.
						jobmsg = message.replace("AlertJobId:", "")
								.replace(":Pickup:", ">")
								.replace(":Destination:", ">")
								.replace(":PickupDateTime:", ">")
								.replace(":Cust:", ">").replace(":Mob:", ">")
								.replace(":Fare:", ">").replace(":Vehicle:", ">")
								.replace(":Lug:", ">")
								.replace(":Passengers:", ">")
								.replace(":Journey:", ">").replace(":Payment:", ">")
								.replace(":Account:", ">")
								.replace(":Special:", ">")
								.replace(":Extra:", ">").replace(":Via:", ">")
								.replace(":Did:", ">")
								.replace(":BabySeats:",">");
					}
					// Only the text formats still need splitting; the JSON path has already built
					// the list.
					if (!isjson) {
						listmessang = new ArrayList<String>(Arrays.asList(jobmsg
								.split(">")));
					}
					// Drops messages addressed to another driver; index 16 is the Did token. A
					// text message with fewer than 17 tokens throws here and ends in the outer
					// catch.
					if (!listmessang.get(16).equals(
							CommonObjects.getDriverId())) {
						return;
					}
					// A resent offer for the job already held as current is ignored. This keeps it
					// from resetting the meter state further down.
					if (CommonObjects.objCurrentJob != null
							&& listmessang.get(0).equals(
							CommonObjects.objCurrentJob.getJob_Id())) {
						return;
					}

					// Any screen still open for the previous current job is finished before
					// objCurrentJob is replaced.
					if (NotificationDetail.not_detail != null
							&& CommonObjects.objCurrentJob != null) {
						NotificationDetail.not_detail.FinishJob(true);
					}
					// Replaces the shared current job. Every screen reading
					// CommonObjects.objCurrentJob sees the new job from here on.
					CommonObjects.objCurrentJob = new JobModel();
					CommonObjects.objCurrentJob.setJob_Id(listmessang.get(0)
							.toString());
					CommonObjects.objCurrentJob.setPikup(listmessang.get(1)
							.toString());
					CommonObjects.objCurrentJob.setDest(listmessang.get(2)
							.toString());
					// The pickup time is kept aside because it is also packed into the
					// notification row at the end of the branch.
					String pickuptime = listmessang.get(3).toString();
					CommonObjects.objCurrentJob.setPickupdate(pickuptime);
					CommonObjects.objCurrentJob.setCust(listmessang.get(4)
							.toString());
					CommonObjects.objCurrentJob.setMob(listmessang.get(5)
							.toString());
					CommonObjects.objCurrentJob.setFare(listmessang.get(6)
							.toString());
					// The vehicle is stored upper-cased, so saloon becomes SALOON.
					CommonObjects.objCurrentJob.setVehicle(listmessang.get(7)
							.toString().toUpperCase());
					CommonObjects.objCurrentJob.setAccount(listmessang.get(8)
							.toString());
					CommonObjects.objCurrentJob.setLug(listmessang.get(9)
							.toString());

					// Coordinates come only from the JSON payload. Any exception while reading
					// them stores the text "0,0".
					try {
						CommonObjects.objCurrentJob.setpickupCoordinates(jdata.optString("pickupCoordinates"));
					} catch (Exception ex) {
						CommonObjects.objCurrentJob.setpickupCoordinates("0,0");
					}


					// Same rule for the destination: a read failure stores "0,0".
					try {
						CommonObjects.objCurrentJob.setdestinationCoordinates(jdata.optString("destinationCoordinates"));
					} catch (Exception ex) {
						CommonObjects.objCurrentJob.setdestinationCoordinates("0,0");
					}

					CommonObjects.objCurrentJob.setWaiting(jdata.optString("Waiting"));
					CommonObjects.objCurrentJob.setParking(jdata.optString("Parking"));

					CommonObjects.objCurrentJob.setPassengers(listmessang
							.get(10).toString());
					CommonObjects.objCurrentJob.setJourney(listmessang
							.get(11).toString());
					CommonObjects.objCurrentJob.setPayment(listmessang.get(12)
							.toString());
					CommonObjects.objCurrentJob.setSpecial(listmessang.get(13)
							.toString().trim());

					// When the global isextra setting is "1", the job is always marked extra.
					// Otherwise the per-job Extra token at index 14 decides.
					if (CommonObjects.getIsextra().equals("1")) {
						CommonObjects.objCurrentJob.setIsExtra("1");
					} else {
						CommonObjects.objCurrentJob.setIsExtra(listmessang.get(14).toString());
					}

					// If the JSON carries ViaCoordinates, the via text is rebuilt as
					// (n)Location{LatLng for each stop, with '*' after each entry when there is
					// more than one. Example: stops A and B give (1)A{latA*(2)B{latB*, while a
					// single stop A gives (1)A{latA. Without the array, or on any parse error, the
					// plain Via token at index 15 is used.
					try {
						if(jdata.has("ViaCoordinates")) {
							JSONArray array = new JSONArray(jdata.getString("ViaCoordinates"));
							String via_address = "";
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String ViaLocation = jsonObject.getString("ViaLocation");
								String Coordinates = "{" + jsonObject.getString("ViaLatLng");
								int j=i+1;
								if(array.length()>1)
									via_address+="("+j+")"+ViaLocation +Coordinates+ "*";
								else
									via_address += "("+j+")"+ViaLocation + Coordinates;
							}
							CommonObjects.objCurrentJob.setVia(via_address);
						}else{
							CommonObjects.objCurrentJob.setVia(listmessang.get(15).toString().trim());
						}
					} catch (Exception ex) {
						CommonObjects.objCurrentJob.setVia(listmessang.get(15).toString().trim());
					}

					// Later fields are optional in the text format, so each is read only when the
					// list is long enough. 18 tokens give BabySeats, 19 add ShowFares, 20 JobCode,
					// 21 DriverFares, 24 AgentFees and 25 ShowSummary. The 26-entry JSON list
					// passes every check.
					if (listmessang.size() >= 18) {
						CommonObjects.objCurrentJob.setBabySeats(listmessang.get(17).toString().trim());
					}
					if (listmessang.size() >= 19) {
						CommonObjects.objCurrentJob.setShowfares(listmessang.get(18).toString().trim());
					}
					if (listmessang.size() >= 20) {
						CommonObjects.objCurrentJob.setJob_code(listmessang.get(19).toString().trim());
					}
					if (listmessang.size()>=21){
						CommonObjects.objCurrentJob.setDriverFares(listmessang.get(20).toString());
					}
					if (listmessang.size()>=24){
						CommonObjects.objCurrentJob.setAgentfess(listmessang.get(23).toString());
					}
					if (listmessang.size()>=25){
						CommonObjects.objCurrentJob.setSummery(listmessang.get(24).toString());
					}

					if (spobj == null) {
						spobj = new SharedPreferencesObj(context);
					}

					// Each of these three values falls back to "0" when its key is absent.
					CommonObjects.objCurrentJob.setCompanyId(jdata.optString("CompanyId","0"));
					CommonObjects.objCurrentJob.setSubCompanyId(jdata.optString("SubCompanyId","0"));
					CommonObjects.objCurrentJob.setQuotedPrice(jdata.optString("QuotedPrice","0"));

					// Status 0 and zeroed wait timers start the job from a clean state. Later
					// branches test status 4 for a forced arrive and 6 for a forced POB.
					CommonObjects.objCurrentJob.setStatus(0);
					CommonObjects.waittimer = 0;
					CommonObjects.prevwaittimer = 0;
					if (sp == null) {
						sp = PreferenceManager.getDefaultSharedPreferences(context);
					}
					// Clears the stored mileage, fare and waiting charge and the four per-stage
					// action flags, so nothing from the previous job carries over. commit writes
					// synchronously, so the values are already stored when the job screen starts.
					SharedPreferences.Editor editor = sp.edit();
					editor.putFloat("milage", 0);
					editor.putFloat("fares", 0);
					editor.putBoolean("pobActions4", false);
					editor.putBoolean("arriveActions4", false);
					editor.putBoolean("acceptActions4", false);
					editor.putBoolean("stcActions4", false);
					editor.putFloat("waitingtimecharge", 0);
					editor.commit();
					CommonObjects.waitingcheck = false;

					// Starting an activity from a Service requires FLAG_ACTIVITY_NEW_TASK, because
					// a service has no task of its own.
					Intent _intent = new Intent("intent.my.action");
					_intent.setComponent(new ComponentName(getBaseContext(),
							PushNotification.class.getName()));
					_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(_intent);

					// The row's last argument packs the pickup time, the marker pickupdestiation
					// and pickup<<destination into one string. For a pickup time T with pickup A
					// and destination B this is Tpickupdestiation A<<B, with no space.
					String messgae = listmessang.get(1).toString() + "<<"
							+ listmessang.get(2).toString();
					DatabaseHandler dh = new DatabaseHandler(
							getApplicationContext());
					dh.addNotification("You Have Recieve A New Job", message,
							time, "job", pickuptime + "pickupdestiation"
									+ messgae);
				} else if (message.startsWith("AlertJobId")
						&& spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// With the flag true, an AlertJobId is saved as a future job instead of
					// becoming current. Only the text format is handled here.
					String jobmsg = message.replace("AlertJobId:", "")
							.replace(":Pickup:", ">")
							.replace(":Destination:", ">")
							.replace(":PickupDateTime:", ">")
							.replace(":Cust:", ">").replace(":Mob:", ">")
							.replace(":Fare:", ">").replace(":Vehicle:", ">")
							.replace(":Lug:", ">").replace(":Passengers:", ">")
							.replace(":Journey:", ">").replace(":Payment:", ">")
							.replace(":Account:", ">").replace(":Special:", ">")
							.replace(":Extra:", ">").replace(":Via:", ">")
							.replace(":Did:", ">")
							.replace(":BabySeats:",">");

					listmessang = new ArrayList<String>(Arrays.asList(jobmsg
							.split(">")));
					// Guarded by the acknowledge toggle. The token is stored before the driver
					// check, so a copy addressed to another driver also flips the toggle.
					if (acknowledge == "") {
						acknowledge = "=alertjoback";
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						// fojModel collects the fields for the future-job row. Indexes 20, 21 and
						// 22 are read as driver fares, parking and waiting, so a message with
						// fewer than 23 tokens throws and ends in the outer catch.
						fojModel alert = new fojModel();
						alert.setJob_Id(listmessang.get(0).toString());
						alert.setPikup(listmessang.get(1).toString());
						alert.setDest(listmessang.get(2).toString());
						String pikuptime = listmessang.get(3).toString();
						alert.setPickupdate(pikuptime);
						alert.setCust(listmessang.get(4).toString());
						alert.setMob(listmessang.get(5).toString());
						alert.setFare(listmessang.get(6).toString());
						alert.setVehicle(listmessang.get(7).toString().toUpperCase());
						alert.setAccount(listmessang.get(8).toString());
						alert.setLug(listmessang.get(9).toString());
						alert.setPassengers(listmessang.get(10).toString());
						alert.setJourney(listmessang.get(11).toString());
						alert.setPayment(listmessang.get(12).toString());
						alert.setSpecial(listmessang.get(13).toString().trim());
						alert.setVia(listmessang.get(15).toString().trim());
						alert.setDriverFares(listmessang.get(20).toString());
						alert.setParking(listmessang.get(21).toString());
						alert.setWaiting(listmessang.get(22).toString());
						if (sp == null) {
							sp = PreferenceManager.getDefaultSharedPreferences(context);
						}
						// alertstatus holds the id of the last alerted job. A message for that
						// same id is dropped, and the new id is stored once the checks pass, so
						// each id alerts once until the preference changes.
						String alartid = sp.getString("alertstatus", "");

						if (listmessang.get(0).toString().equals(alartid)) {
							return;
						}
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						// commit stores the id synchronously, before the database work that might
						// throw, so even a failed insert still counts as alerted.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("alertstatus", listmessang.get(0)
								.toString());
						editor.commit();
						if (listmessang.size()>=18){
							alert.setBabySeats(listmessang.get(17).toString().trim());
						}
						Date currentTime = new Date();
						try {

							// Any existing future-job row with this id is deleted first, so the
							// insert below replaces it rather than adding a duplicate.
							DatabaseHandler dh1 = new DatabaseHandler(
									getApplicationContext());
							dh1.Delete_futurejJobs(listmessang.get(0)
									.toString());
							// The pickup text is parsed as dd/MM/yyyy HH:mm after any double space
							// is collapsed to one. If parsing throws, the insert, the screen and
							// the notification for this message are all skipped and the error is
							// only printed.
							DateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy HH:mm");
							Date date = sdf.parse(alert.getPickupdate().replace(
									"  ", " "));

							// The alert time is one hour before pickup. A 14:30 pickup gives
							// 13:30, and a 00:10 pickup moves to 23:10 on the previous day.
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.add(Calendar.MINUTE, -60);
							// The alert time is stored as Date.toString() text, not in the pickup
							// format, and it is passed to two argument positions.
							String alertime = cal.getTime().toString();
							DatabaseHandler db = new DatabaseHandler(
									getApplicationContext());
							// The row is tagged with category "future", and the via text fills two
							// argument positions.
							db.addFUTUREJOBS(alert.getPikup(), alert.getDest(),
									alert.getPickupdate(), alert.getCust(),
									alert.getMob(), alert.getAccount(),
									alert.getPayment(), alert.getJourney(),
									alert.getPassengers(), alert.getLug(),
									alert.getFare(), alert.getSpecial(),
									alert.getStatus(), alert.getJob_Id(),
									alert.getVehicle(), alert.getorderno(),
									alert.getVia(), alert.getVia(), "future",
									alertime, alertime, alert.getBabySeats(),
									alert.getShowFares(), alert.getDriverFares(),
									alert.getWaiting(), alert.getParking(),
									alert.getAgentfees(), alert.getSummary(),
									alert.getCompanyId(),
									alert.getSubCompanyId(),
									alert.getQuotedPrice(), "0", "0");

							// NewJobNotification shows the alert; the msg extra carries the banner
							// text.
							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", "You Have Recieve A New Job");
							_intent.setComponent(new ComponentName(
									getBaseContext(),
									NewJobNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
							String messgae = listmessang.get(1).toString()
									+ "<<" + listmessang.get(2).toString();

							DatabaseHandler dh = new DatabaseHandler(
									getApplicationContext());
							dh.addNotification("You Have Recieve A New Job",
									message, time, "job", pikuptime
											+ "pickupdestiation" + messgae);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Second copy of a guarded message: clearing the toggle lets the next
						// distinct alert through.
						acknowledge = "";
					}
				} else if (message.startsWith("fojAlertJobId:")
						&& spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// With the flag true, fojAlertJobId takes the same future-job path as
					// AlertJobId, differing only in the prefix removed. With the flag false it
					// falls to the foj handling in the GroupJob branch further down.
					String jobmsg = message.replace("fojAlertJobId:", "")
							.replace(":Pickup:", ">")
							.replace(":Destination:", ">")
							.replace(":PickupDateTime:", ">")
							.replace(":Cust:", ">").replace(":Mob:", ">")
							.replace(":Fare:", ">").replace(":Vehicle:", ">")
							.replace(":Lug:", ">").replace(":Passengers:", ">")
							.replace(":Journey:", ">").replace(":Payment:", ">")
							.replace(":Account:", ">").replace(":Special:", ">")
							.replace(":Extra:", ">").replace(":Via:", ">")
							.replace(":Did:", ">")
							.replace(":BabySeats:",">");

					listmessang = new ArrayList<String>(Arrays.asList(jobmsg
							.split(">")));
					// Same toggle rule as the AlertJobId branch: the first copy is handled and the
					// next one only clears the token.
					if (acknowledge == "") {
						acknowledge = "=alertjoback";
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						fojModel alert = new fojModel();
						alert.setJob_Id(listmessang.get(0).toString());
						alert.setPikup(listmessang.get(1).toString());
						alert.setDest(listmessang.get(2).toString());
						String pikuptime = listmessang.get(3).toString();
						alert.setPickupdate(pikuptime);
						alert.setCust(listmessang.get(4).toString());
						alert.setMob(listmessang.get(5).toString());
						alert.setFare(listmessang.get(6).toString());
						alert.setVehicle(listmessang.get(7).toString().toUpperCase());
						alert.setAccount(listmessang.get(8).toString());
						alert.setLug(listmessang.get(9).toString());
						alert.setPassengers(listmessang.get(10).toString());
						alert.setJourney(listmessang.get(11).toString());
						alert.setPayment(listmessang.get(12).toString());
						alert.setSpecial(listmessang.get(13).toString().trim());
						alert.setVia(listmessang.get(15).toString().trim());
						alert.setParking(listmessang.get(21).toString());
						alert.setDriverFares(listmessang.get(20).toString());
						alert.setWaiting(listmessang.get(22).toString());

						if (sp == null) {
							sp = PreferenceManager.getDefaultSharedPreferences(context);
						}
						// The same alertstatus duplicate check as above, reading the preference
						// inline.
						if (listmessang.get(0).toString()
								.equals(sp.getString("alertstatus", ""))) {
							return;
						}
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("alertstatus", listmessang.get(0)
								.toString());
						editor.commit();
						if (listmessang.size()>=18){
							alert.setBabySeats(listmessang.get(17).toString().trim());
						}
						Date currentTime = new Date();
						try {

							DatabaseHandler dh1 = new DatabaseHandler(
									getApplicationContext());
							dh1.Delete_futurejJobs(listmessang.get(0)
									.toString());
							DateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy HH:mm");
							// The same one-hour-before-pickup alert time. A parse failure skips
							// the insert and the screen.
							Date date = sdf.parse(alert.getPickupdate().replace(
									"  ", " "));

							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.add(Calendar.MINUTE, -60);
							String alertime = cal.getTime().toString();
							DatabaseHandler db = new DatabaseHandler(
									getApplicationContext());
							db.addFUTUREJOBS(alert.getPikup(), alert.getDest(),
									alert.getPickupdate(), alert.getCust(),
									alert.getMob(), alert.getAccount(),
									alert.getPayment(), alert.getJourney(),
									alert.getPassengers(), alert.getLug(),
									alert.getFare(), alert.getSpecial(),
									alert.getStatus(), alert.getJob_Id(),
									alert.getVehicle(), alert.getorderno(),
									alert.getVia(), alert.getVia(), "future",
									alertime, alertime, alert.getBabySeats(),
									alert.getShowFares(), alert.getDriverFares(),
									alert.getWaiting(), alert.getParking(),
									alert.getAgentfees(), alert.getSummary(),
									alert.getCompanyId(),
									alert.getSubCompanyId(),
									alert.getQuotedPrice(), "0", "0");

							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", "You Have Recieve A New Job");
							_intent.setComponent(new ComponentName(
									getBaseContext(),
									NewJobNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
							String messgae = listmessang.get(1).toString()
									+ "<<" + listmessang.get(2).toString();

							DatabaseHandler dh = new DatabaseHandler(
									getApplicationContext());
							dh.addNotification("You Have Recieve A New Job",
									message, time, "job", pikuptime
											+ "pickupdestiation" + messgae);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Second copy: only the toggle is cleared.
						acknowledge = "";
					}

				} else if (message.startsWith("AlertPreJobId:")
						&& spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// With the flag true, AlertPreJobId follows the same future-job path. Here the
					// notification row is written before NewJobNotification starts rather than
					// after.
					String jobmsg = message.replace("AlertPreJobId:", "")
							.replace(":Pickup:", ">")
							.replace(":Destination:", ">")
							.replace(":PickupDateTime:", ">")
							.replace(":Cust:", ">").replace(":Mob:", ">")
							.replace(":Fare:", ">").replace(":Vehicle:", ">")
							.replace(":Lug:", ">").replace(":Passengers:", ">")
							.replace(":Journey:", ">").replace(":Payment:", ">")
							.replace(":Account:", ">").replace(":Special:", ">")
							.replace(":Extra:", ">").replace(":Via:", ">")
							.replace(":Did:", ">")
							.replace(":BabySeats:",">");

					listmessang = new ArrayList<String>(Arrays.asList(jobmsg
							.split(">")));
					// Toggle guard, as in the other alert branches.
					if (acknowledge == "") {
						acknowledge = "=alertjoback";
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						fojModel alert = new fojModel();
						alert.setJob_Id(listmessang.get(0).toString());
						alert.setPikup(listmessang.get(1).toString());
						alert.setDest(listmessang.get(2).toString());
						String pikuptime = listmessang.get(3).toString();
						alert.setPickupdate(pikuptime);
						alert.setCust(listmessang.get(4).toString());
						alert.setMob(listmessang.get(5).toString());
						alert.setFare(listmessang.get(6).toString());
						alert.setVehicle(listmessang.get(7).toString().toUpperCase());
						alert.setAccount(listmessang.get(8).toString());
						alert.setLug(listmessang.get(9).toString());
						alert.setPassengers(listmessang.get(10).toString());
						alert.setJourney(listmessang.get(11).toString());
						alert.setPayment(listmessang.get(12).toString());
						alert.setSpecial(listmessang.get(13).toString().trim());
						alert.setVia(listmessang.get(15).toString().trim());
						alert.setParking(listmessang.get(21).toString());
						alert.setDriverFares(listmessang.get(20).toString());
						alert.setWaiting(listmessang.get(22).toString());

						if (sp == null) {
							sp = PreferenceManager.getDefaultSharedPreferences(context);
						}
						// A repeat of the last alerted job id is dropped.
						if (listmessang.get(0).toString()
								.equals(sp.getString("alertstatus", ""))) {
							return;
						}
						if (!listmessang.get(16).equals(
								CommonObjects.getDriverId())) {
							return;
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("alertstatus", listmessang.get(0)
								.toString());
						editor.commit();
						if (listmessang.size()>=18){
							alert.setBabySeats(listmessang.get(17).toString().trim());
						}
						Date currentTime = new Date();
						try {

							DatabaseHandler dh1 = new DatabaseHandler(
									getApplicationContext());
							dh1.Delete_futurejJobs(listmessang.get(0)
									.toString());
							DateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy HH:mm");
							// The pickup is parsed after collapsing a double space; an unparsable
							// pickup skips the rest of the try block.
							Date date = sdf.parse(alert.getPickupdate().replace(
									"  ", " "));

							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.add(Calendar.MINUTE, -60);
							String alertime = cal.getTime().toString();
							DatabaseHandler db = new DatabaseHandler(
									getApplicationContext());
							db.addFUTUREJOBS(alert.getPikup(), alert.getDest(),
									alert.getPickupdate(), alert.getCust(),
									alert.getMob(), alert.getAccount(),
									alert.getPayment(), alert.getJourney(),
									alert.getPassengers(), alert.getLug(),
									alert.getFare(), alert.getSpecial(),
									alert.getStatus(), alert.getJob_Id(),
									alert.getVehicle(), alert.getorderno(),
									alert.getVia(), alert.getVia(), "future",
									alertime, alertime, alert.getBabySeats(),
									alert.getShowFares(), alert.getDriverFares(),
									alert.getWaiting(), alert.getParking(),
									alert.getAgentfees(), alert.getSummary(),
									alert.getCompanyId(),
									alert.getSubCompanyId(),
									alert.getQuotedPrice(), "0", "0");
							
							// The notification row is written before the screen is launched, so
							// the row already exists when NewJobNotification opens.
							String messgae = listmessang.get(1).toString()
									+ "<<" + listmessang.get(2).toString();

							DatabaseHandler dh = new DatabaseHandler(
									getApplicationContext());
							dh.addNotification("You Have Recieve A New Job",
									message, time, "job", pikuptime
											+ "pickupdestiation" + messgae);
							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", "You Have Recieve A New Job");
							_intent.setComponent(new ComponentName(
									getBaseContext(),
									NewJobNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Second copy: only the toggle is cleared.
						acknowledge = "";
					}

				} else if ((message.startsWith("PreJobId:")
						|| message.startsWith("AlertPreJobId:"))
						&& !spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// Pre-booked job while the flag is false. PreJobId may carry JSON, while
					// AlertPreJobId is text only. Nothing becomes current here: the job id is
					// recorded in alertstatus, a notification row is written, and
					// FutureJobNotification receives the raw message.
					JSONObject jdata=null;
					boolean isjson=false;
					String jobmsg = null;
					if (message.startsWith("PreJobId:")) {
						jobmsg = message.replace("PreJobId:", "");
						try {
							// The JSON list for a pre-job stops at index 22, with Parking at 21
							// and Waiting at 22.
							jdata = new JSONObject(jobmsg);
							spobj.setValue(SharedPreferencesObj.isFareSubmit + jdata.optString("JobId"),"1");
							listmessang = new ArrayList<String>();
							listmessang.add(jdata.optString("JobId")); // order id
							listmessang.add(jdata.optString("Pickup")); // pickup
							listmessang.add(jdata.optString("Destination")); // dest addr
							listmessang.add(jdata.optString("PickupDateTime")); // pickup DAteTime
							listmessang.add(jdata.optString("Cust")); // cust
							listmessang.add(jdata.optString("Mob")); // mob no
							listmessang.add(jdata.optString("Fare")); // fare
							listmessang.add(jdata.optString("Vehicle")); // vehicle
							listmessang.add(jdata.optString("Account")); // account
							listmessang.add(jdata.optString("Lug")); // luggage
							listmessang.add(jdata.optString("Passengers")); // passengers
							listmessang.add(jdata.optString("Journey")); // journey type
							listmessang.add(jdata.optString("Payment")); // payment type
							listmessang.add(jdata.optString("Special")); // special instruction
							listmessang.add(jdata.optString("Extra"));
							listmessang.add(jdata.optString("Via")); // via
							listmessang.add(jdata.optString("Did")); // driver id
							listmessang.add(jdata.optString("BabySeats"));
							listmessang.add(jdata.optString("ShowFares"));
							listmessang.add(jdata.optString("JobCode"));
							listmessang.add(jdata.optString("DriverFares"));
							listmessang.add(jdata.optString("Parking"));
							listmessang.add(jdata.optString("Waiting"));
							if (sp == null) {
								sp = PreferenceManager.getDefaultSharedPreferences(context);
							}
							isjson=true;
						}catch (Exception e){
							// Text fallback with the same tag-to-'>' substitution as the Job
							// branch.
							jobmsg = message.replace("PreJobId:", "").replace(":Pickup:", ">")
									.replace(":Destination:", ">")
									.replace(":PickupDateTime:", ">")
									.replace(":Cust:", ">")
									.replace(":Mob:", ">")
									.replace(":Fare:", ">")
									.replace(":Vehicle:", ">")
									.replace(":Lug:", ">")
									.replace(":Passengers:", ">")
									.replace(":Journey:", ">")
									.replace(":Payment:", ">")
									.replace(":Account:", ">")
									.replace(":Special:", ">")
									.replace(":Extra:", ">")
									.replace(":Via:", ">")
									.replace(":Did:", ">");
						}
					}else if(message.startsWith("AlertPreJobId")){
						jobmsg = message.replace("AlertPreJobId:", "")
								.replace(":Pickup:", ">")
								.replace(":Destination:", ">")
								.replace(":PickupDateTime:", ">")
								.replace(":Cust:", ">").replace(":Mob:", ">")
								.replace(":Fare:", ">").replace(":Vehicle:", ">")
								.replace(":Lug:", ">")
								.replace(":Passengers:", ">")
								.replace(":Journey:", ">").replace(":Payment:", ">")
								.replace(":Account:", ">")
								.replace(":Special:", ">")
								.replace(":Extra:", ">").replace(":Via:", ">")
								.replace(":Did:", ">")
								.replace(":BabySeats:",">");
					}
					// A pre-job carrying the same id as the current job is ignored.
					if (CommonObjects.objCurrentJob != null
							&& listmessang.get(0).equals(
							CommonObjects.objCurrentJob.getJob_Id())) {
						return;
					}
					if(!isjson) {
						listmessang = new ArrayList<String>(Arrays.asList(jobmsg
								.split(">")));
					}
					// Drops messages for another driver; index 16 is the Did token.
					if (!listmessang.get(16).equals(
							CommonObjects.getDriverId())) {
						return;
					}

					if (sp == null) {
						sp = PreferenceManager.getDefaultSharedPreferences(context);
					}
					// alertstatus duplicate check: the last alerted id is not announced again.
					String alartid = sp.getString("alertstatus", "");

					if (listmessang.get(0).toString().equals(alartid)) {
						return;
					}
					DatabaseHandler dh1 = new DatabaseHandler(
							getApplicationContext());

					// Removes any stored future job with this id. The screen launched below works
					// from the raw message passed in its extras.
					dh1.Delete_futurejJobs(listmessang.get(0));

					if (!listmessang.get(16).equals(
							CommonObjects.getDriverId())) {
						return;
					}

					// Records this id as the last alerted job before the notice goes out.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("alertstatus", listmessang.get(0)
							.toString());
					editor.commit();
					String messgae = listmessang.get(1).toString() + "<<"
							+ listmessang.get(2).toString();

					String pikuptime = listmessang.get(3);
					DatabaseHandler dh = new DatabaseHandler(
							getApplicationContext());
					dh.addNotification("You Have Recieve A New Job", message,
							time, "job", pikuptime + "pickupdestiation"
									+ messgae);

					// FutureJobNotification receives the whole original message in the message
					// extra.
					Intent _intent = new Intent("intent.my.action");
					_intent.setComponent(new ComponentName(getBaseContext(),
							FutureJobNotification.class.getName()));
					_intent.putExtra("message", message);
					_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(_intent);
				} else if (message.startsWith("GroupJob")
						|| (message.toLowerCase().startsWith("fojjobid")
						|| message.startsWith("fojAlertJobId:")) && !spobj
						.GetSPFALSE(SharedPreferencesObj.Disable_FOJ_Button)) {
					// Because && binds tighter than ||, the condition reads GroupJob || ((fojjobid
					// || fojAlertJobId:) && flag false). GroupJob is therefore handled whatever
					// the Disable_FOJ_Button flag says.
					boolean isjson=false;
					JSONObject jdata=null;
					String jobmsg = null;
					if (message.startsWith("GroupJob")) {
						try {

							if (CommonObjects.groupjobs == null) {
								CommonObjects.groupjobs = new ArrayList<>();
							}
							// The list is emptied and then replaced by a fresh list of all parts,
							// so the whole message is what ends up in CommonObjects.groupjobs.
							CommonObjects.groupjobs.clear();

							// Parts are separated by <<<. A message
							// GroupJobId:...<<<GroupJobId:... yields two parts, and only the first
							// is parsed into the current job.
							List<String> splt = new ArrayList<>(Arrays.asList(message.split("<<<")));

							CommonObjects.groupjobs = new ArrayList<>(Arrays.asList(message.split("<<<")));
							listmessang = null;
							// The stored group job table is emptied before the new group is taken.
							DatabaseHandler dh1 = new DatabaseHandler(getApplicationContext());
							dh1.deletegroupjobTable();
							// The first part uses the colon-tag format with the extra tags
							// NoOfChilds, DepartureDateTime and GroupNo.
							message = splt.get(0).replace("GroupJobId:", "").replace(":Pickup:", ">")
									.replace(":Destination:", ">").replace(":PickupDateTime:", ">")
									.replace(":Cust:", ">").replace(":Mob:", ">")
									.replace(":Fare:", ">").replace(":Vehicle:", ">")
									.replace(":Lug:", ">").replace(":Passengers:", ">")
									.replace(":Journey:", ">").replace(":Payment:", ">")
									.replace(":Account:", ">").replace(":Special:", ">")
									.replace(":Extra:", ">").replace(":Via:", ">")
									.replace(":Did:", ">").replace(":NoOfChilds:", ">")
									.replace(":DepartureDateTime:", ">")
									.replace(":GroupNo:", ">");

							listmessang = new ArrayList<String>(Arrays.asList(message.split(">")));
							// Drops group jobs for another driver, then ignores a repeat of the
							// current job's id.
							if (!listmessang.get(16).equals(CommonObjects.getDriverId())) {
								return;
							}

							if (CommonObjects.objCurrentJob != null
									&& listmessang.get(0).equals(CommonObjects
									.objCurrentJob.getJob_Id())) {
								return;
							}

							// The group's first job becomes the shared current job. Indexes 14, 15
							// and 19 are read as child count, departure time and group name.
							CommonObjects.objCurrentJob = new JobModel();
							CommonObjects.objCurrentJob.setJob_Id(listmessang.get(0).toString());
							CommonObjects.objCurrentJob.setPikup(listmessang.get(1).toString());
							CommonObjects.objCurrentJob.setDest(listmessang.get(2).toString());
							String pickuptime = listmessang.get(3).toString();
							CommonObjects.objCurrentJob.setPickupdate(pickuptime);
							CommonObjects.objCurrentJob.setCust(listmessang.get(4).toString());
							CommonObjects.objCurrentJob.setMob(listmessang.get(5).toString());
							CommonObjects.objCurrentJob.setFare(listmessang.get(6).toString());
							CommonObjects.objCurrentJob.setVehicle(listmessang.get(7).toString().toUpperCase());
							CommonObjects.objCurrentJob.setAccount(listmessang.get(8).toString());
							CommonObjects.objCurrentJob.setLug(listmessang.get(9).toString());
							CommonObjects.objCurrentJob.setPassengers(listmessang.get(10).toString());
							CommonObjects.objCurrentJob.setJourney(listmessang.get(11).toString());
							CommonObjects.objCurrentJob.setPayment(listmessang.get(12).toString());
							CommonObjects.objCurrentJob.setSpecial(listmessang.get(13).toString().trim());
							CommonObjects.objCurrentJob.setNoOfChild(listmessang.get(14).toString().trim());
							CommonObjects.objCurrentJob.setDriverFares(listmessang.get(20).toString());
							CommonObjects.objCurrentJob.setParking(listmessang.get(21).toString());
							CommonObjects.objCurrentJob.setWaiting(listmessang.get(22).toString());
							CommonObjects.objCurrentJob.setFlightDepartureDateTime(listmessang.get(15).toString().trim());
							CommonObjects.objCurrentJob.setGroupName(listmessang.get(19).toString().trim());
							if (CommonObjects.getIsextra().equals("1")) {
								CommonObjects.objCurrentJob.setIsExtra("1");
							} else {
								CommonObjects.objCurrentJob.setIsExtra(listmessang.get(14).toString());
							}
							CommonObjects.objCurrentJob.setVia(listmessang.get(15).toString().trim());
							CommonObjects.objCurrentJob.setStatus(0);
							// An open group job screen is finished before the new group screen
							// starts.
							if (GroupNotificationDetail.not_detail != null) {
								GroupNotificationDetail.not_detail.FinishJob();
							}
							CommonObjects.objCurrentJob.setStatus(0);
							CommonObjects.waittimer = 0;
							CommonObjects.prevwaittimer = 0;
							if (sp == null) {
								sp = PreferenceManager.getDefaultSharedPreferences(context);
							}
							// Only mileage, fare and waiting charge are reset here, not the
							// per-stage action flags that the single-job branch clears.
							SharedPreferences.Editor editor = sp.edit();
							editor.putFloat("milage", 0);
							editor.putFloat("fares", 0);
							editor.putFloat("waitingtimecharge", 0);
							editor.commit();
							CommonObjects.waitingcheck = false;
							// GroupPushNotification is told the job type through the jobtype=group
							// extra.
							Intent _intent = new Intent("intent.my.action");
							_intent.setComponent(new ComponentName(getBaseContext(),
									GroupPushNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							_intent.putExtra("jobtype", "group");
							startActivity(_intent);
						} catch (Exception ex) {
							// Errors are logged with Log.d, and the branch always returns
							// afterwards.
							ex.getStackTrace();
							Log.d("error", ex.getMessage());
						}
						// Ends the GroupJob case, so a group message never reaches the foj
						// handling below.
						return;
					}else if(message.toLowerCase().startsWith("fojjobid")){
						// The prefix test ignores case. The JSON list follows the pre-job order,
						// with Parking at 21 and Waiting at 22.
						jobmsg = message.replace("fojJobId:", "");
						try {
							jdata = new JSONObject(jobmsg);
							spobj.setValue(SharedPreferencesObj.isFareSubmit + jdata.optString("JobId"),"1");
							listmessang = new ArrayList<String>();
							listmessang.add(jdata.optString("JobId")); // order id
							listmessang.add(jdata.optString("Pickup")); // pickup
							listmessang.add(jdata.optString("Destination")); // dest addr
							listmessang.add(jdata.optString("PickupDateTime")); // pickup DAteTime
							listmessang.add(jdata.optString("Cust")); // cust
							listmessang.add(jdata.optString("Mob")); // mob no
							listmessang.add(jdata.optString("Fare")); // fare
							listmessang.add(jdata.optString("Vehicle")); // vehicle
							listmessang.add(jdata.optString("Account")); // account
							listmessang.add(jdata.optString("Lug")); // luggage
							listmessang.add(jdata.optString("Passengers")); // passengers
							listmessang.add(jdata.optString("Journey")); // journey type
							listmessang.add(jdata.optString("Payment")); // payment type
							listmessang.add(jdata.optString("Special")); // special instruction
							listmessang.add(jdata.optString("Extra"));
							listmessang.add(jdata.optString("Via")); // via
							listmessang.add(jdata.optString("Did")); // driver id
							listmessang.add(jdata.optString("BabySeats"));
							listmessang.add(jdata.optString("ShowFares"));
							listmessang.add(jdata.optString("JobCode"));
							listmessang.add(jdata.optString("DriverFares"));
							listmessang.add(jdata.optString("Parking"));
							listmessang.add(jdata.optString("Waiting"));
							if (sp == null) {
								sp = PreferenceManager.getDefaultSharedPreferences(context);
							}
							isjson=true;
						}catch (Exception e){
							// Text fallback for a payload that is not JSON.
							jobmsg = message.replace("fojJobId:", "").replace(":Pickup:", ">")
									.replace(":Destination:", ">")
									.replace(":PickupDateTime:", ">")
									.replace(":Cust:", ">")
									.replace(":Mob:", ">")
									.replace(":Fare:", ">")
									.replace(":Vehicle:", ">")
									.replace(":Lug:", ">")
									.replace(":Passengers:", ">")
									.replace(":Journey:", ">")
									.replace(":Payment:", ">")
									.replace(":Account:", ">")
									.replace(":Special:", ">")
									.replace(":Extra:", ">")
									.replace(":Via:", ">")
									.replace(":Did:", ">")
									.replace(":BabySeats:",">");
							
						}
					}else if(message.startsWith("fojAlertJobId:")) {
						// fojAlertJobId reaches this point only while the flag is false, and is
						// parsed as text.
						jobmsg = message.replace("fojAlertJobId:", "")
								.replace(":Pickup:", ">")
								.replace(":Destination:", ">")
								.replace(":PickupDateTime:", ">")
								.replace(":Cust:", ">").replace(":Mob:", ">")
								.replace(":Fare:", ">").replace(":Vehicle:", ">")
								.replace(":Lug:", ">")
								.replace(":Passengers:", ">")
								.replace(":Journey:", ">").replace(":Payment:", ">")
								.replace(":Account:", ">")
								.replace(":Special:", ">")
								.replace(":Extra:", ">").replace(":Via:", ">")
								.replace(":Did:", ">")
								.replace(":BabySeats:",">");
					}
					if(!isjson) {
						listmessang = new ArrayList<String>(Arrays.asList(jobmsg
								.split(">")));
					}

					// Drops follow-on jobs for another driver.
					if (!listmessang.get(16).equals(
							CommonObjects.getDriverId())) {
						return;
					}

					DatabaseHandler ST=new DatabaseHandler(getApplicationContext());
					// A follow-on job is announced only when IsJobExist reports the id and
					// alertstatus does not already hold it. The Foj screen then receives the raw
					// message.
					if (ST.IsJobExist(listmessang.get(0).toString())) {
						if (sp == null) {
							sp = PreferenceManager.getDefaultSharedPreferences(context);
						}
						if (!listmessang.get(0).toString()
								.equals(sp.getString("alertstatus", ""))) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("alertstatus", listmessang.get(0).toString());
							editor.commit();
							String messgae = listmessang.get(1).toString() + "<<"
									+ listmessang.get(2).toString();

							String pikuptime = listmessang.get(3);
							DatabaseHandler db = new DatabaseHandler(getApplicationContext());
							db.addNotification("You Have Recieve A New Job", message, time, "job",
									pikuptime + "pickupdestiation" + messgae);
							Intent _intent = new Intent("intent.my.action");
							_intent.setComponent(new ComponentName(getBaseContext(),
									Foj.class.getName()));
							_intent.putExtra("message", message);
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);


						}
					}

				} else if (message.startsWith("Cancelled Foj Job")) {
					// Cancelled Foj Job>>id splits so that index 1 is the job id. This test and
					// Cancelled Pre Job must stay ahead of the generic Cancelled branch, which
					// would also match them.
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					DatabaseHandler handler = new DatabaseHandler(getBaseContext());
					// The cancellation is shown only when IsJobExist returns false for the id. The
					// date and pickup/destination are read before the row is deleted, because the
					// notice needs them.
					if (!handler.IsJobExist(listmessang.get(1).toString())) {
						String date = handler.GetFojJobDateTime(listmessang.get(1));
						String jobaddr = handler.GetFutureJobPickupdestination(listmessang.get(1));
						handler.Delete_fojJobs(listmessang.get(1));
						String messgae = "Your Follow-on-Job is cancelled by controller";

						// If a date exists, the notice becomes HTML-styled text with the date and
						// time split at single spaces. dd/MM/yyyy HH:mm gives date dd/MM/yyyy and
						// time HH:mm. The text "null" from the lookup keeps the plain notice.
						if (!date.equals("null")) {
							String ddate = date.split(" ")[0];
							String tttime = date.split(" ")[1];
							messgae = "<font color=#ffffff>Your Follow-on-Job is cancelled by controller</font> <font color=#FF0000>  <br> Date: "
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime + "</font>";
						}

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(messgae, message, time, "cancelled",
								date + "pickupdestiation" + jobaddr);
						// NewMessage is shown with BtnClearnGone=visible and looping=1.
						Intent _intent5 = new Intent("intent.my.action");
						_intent5.putExtra("msg", messgae);
						_intent5.putExtra("BtnClearnGone", "visible");
						_intent5.putExtra("looping", "1");
						_intent5.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent5);
					}
				} else if (message.startsWith("Cancelled Pre Job")) {
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					// The date and addresses are read before the delete. The delete's row count
					// decides whether anything is shown, so a cancel for an id with no stored
					// future job does nothing.
					String date = db.GetFutureJobDateTime(listmessang.get(1));
					String jobaddr = db.GetFutureJobPickupdestination(listmessang
							.get(1));
					int jobcount = 0;
					jobcount = new DatabaseHandler(getBaseContext())
							.Delete_futurejJobs(listmessang.get(1));
					if (jobcount > 0) {

						// Called with the cancelled id as soon as a row was removed, before the
						// notice is logged.
						CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
								listmessang.get(1));

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(
								"Your Future Job is cancelled by controller",
								message, time, "cancelled", date
										+ "pickupdestiation" + jobaddr);
						String messgae = "Your Future Job is cancelled by controller";

						// The time is taken after a double space, matching pickup strings that
						// carry two spaces between date and time. The future-job parser collapses
						// that double space before parsing.
						if (!date.equals("null")) {
							String ddate = date.split(" ")[0];
							String tttime = date.split("  ")[1];
							messgae = "<font color=#ffffff>Your Future Job is cancelled by controller</font> <font color=#FF0000>  <br> Date: "
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime + "</font>";
						}

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "visible");
						_intent.putExtra("looping", "1");
						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);

					}
				} else if (message.startsWith("<<Cleared Job>>")) {

					// <<Cleared Job>>id splits into <<Cleared Job and the id. The current job is
					// cleared when that id ends with the current job id.
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					if (listmessang.get(1).endsWith(
							CommonObjects.objCurrentJob.getJob_Id())) {
						if (NotificationDetail.not_detail != null) {
							NotificationDetail.not_detail.FinishJob(true);
						}
						String messgae = "Your Job is cleared by controller";

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(messgae, message, time, "cleared",
								"no");

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "gone");
						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);
						// The current job is dropped from memory and the current-job table is
						// emptied after the notice is launched.
						CommonObjects.objCurrentJob = null;
						DatabaseHandler dh_prejob = new DatabaseHandler(
								getBaseContext());
						dh_prejob.deleteCurrTable();
					}
				} else if (message.startsWith("<<Arrive Job>>")) {

					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));

					// A forced arrive applies only to the current job, only while its screen is
					// open, and only while its status is 4.
					if (CommonObjects.objCurrentJob != null
							&& listmessang.get(1).equals(
							CommonObjects.objCurrentJob.getJob_Id())) {

						if (NotificationDetail.not_detail != null
								&& CommonObjects.objCurrentJob.getStatus() == 4) {
							NotificationDetail.not_detail.ForceArriveJob();
							String messgae = "Your Job is forcely Arrive by controller";
							DatabaseHandler dh = new DatabaseHandler(
									getApplicationContext());
							dh.addNotification(messgae, message, time, "Arrive",
									"no");

							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", messgae);
							_intent.putExtra("BtnClearnGone", "gone");
							_intent.setComponent(new ComponentName(getBaseContext(),
									NewMessage.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
						}
					}
				} else if (message.startsWith("<<POB Job>>")) {

					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));

					if (CommonObjects.objCurrentJob != null
							&& listmessang.get(1).equals(
							CommonObjects.objCurrentJob.getJob_Id())) {

						// A forced POB applies at status 6 and only once per job, guarded by
						// wasForcedPob.
						if (NotificationDetail.not_detail != null
								&& CommonObjects.objCurrentJob.getStatus() == 6
								&& !CommonObjects.objCurrentJob.getWasForcedPob()) {
							CommonObjects.objCurrentJob.setWasForcedPob(true);
							String messgae;
							// When getFaresmiles() returns "1", the driver is only asked to press
							// POB. Otherwise ForcePOBJob runs on the open screen directly.
							if(CommonObjects.getFaresmiles().equals("1")) {
								messgae = "Press POB! request from Controller...";
							} else {
								NotificationDetail.not_detail.ForcePOBJob();
								messgae = "Your Job is forcely POB by controller";
							}

							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", messgae);
							_intent.putExtra("BtnClearnGone", "gone");
							_intent.setComponent(new ComponentName(getBaseContext(),
									NewMessage.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
						}
					}
				} else if (message.startsWith("Bid Alert>>")) {
					// Bid alerts use the acknowledge toggle: only the first copy posts message 94
					// to handle, and the second clears the token.
					if (acknowledge == "") {
						acknowledge = "=bidack";
						Message msg = new Message();
						msg.what = 94;
						handle.sendMessage(msg);
					} else {
						acknowledge = "";
					}

				} else if (message.startsWith("Update Job>>")) {
					// Update Job>>json checks the toggle first. A non-empty token marks this as
					// the repeat copy, so the token is cleared and nothing else happens.
					if (acknowledge != "") {
						acknowledge = "";
						return;
					}
					// The token is set before the login check, so the toggle flips even when the
					// update is then ignored.
					acknowledge = "=modj";
					try {
						// Updates are applied only while keyAutoLoginRequest is true. Force logout
						// sets it false, so no job changes land after a forced logout.
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(context);
						boolean isLogin = preferences.getBoolean(
								"keyAutoLoginRequest", false);
						if (!isLogin) {
							return;
						}
						listmessang = new ArrayList<String>(Arrays.asList(message
								.split(">>")));
						// getcurrentjob() runs before cur reads objCurrentJob. BookingInfo is
						// parsed with Gson from the text after >>.
						db.getcurrentjob();
						JobModel cur = CommonObjects.objCurrentJob;
						BookingInfo bookinfo = new Gson().fromJson(listmessang.get(1),
								BookingInfo.class);
						// an update for a job other than the current one: follow-on or future job
						if (CommonObjects.objCurrentJob != null
								&& !bookinfo.JobId
								.equals(CommonObjects.objCurrentJob
										.getJob_Id())) {
							try {
								// Follow-on jobs are searched first. Each field that differs after
								// trimming adds a line such as Pickup : A to the list shown in
								// DailogActivity. Once a row matches, it is rewritten with every
								// incoming value even if nothing differed.
								boolean isfound = false;
								List<fojModel> joblist = new DatabaseHandler(
										this).getfojjobs();
								List<String> fieldsmodifyed = null;
								for (int i = 0; i < joblist.size(); i++) {
									if (bookinfo.JobId.equals(joblist.get(i)
											.getJob_Id())) {

										isfound = true;
										fieldsmodifyed = new ArrayList<String>();
										if (!bookinfo.Pickup.trim().equals(
												joblist.get(i).getPikup().trim())) {

											fieldsmodifyed.add("Pickup : " + bookinfo.Pickup);

										}
										if (!bookinfo.Destination
												.trim()
												.equals(joblist.get(i).getDest()
														.trim())) {

											fieldsmodifyed
													.add("Destination : " + bookinfo.Destination);
										}

										if (!bookinfo.PickupDateTime.trim()
												.equals(joblist.get(i)
														.getPickupdate().trim())) {

											fieldsmodifyed.add(" PickupDateTime: "
													+ bookinfo.PickupDateTime);
										}
										if (!bookinfo.Cust.trim().equals(
												joblist.get(i).getCust().trim())) {

											fieldsmodifyed
													.add("Cust: " + bookinfo.Cust);
										}

										if (!bookinfo.Mob.trim().equals(
												joblist.get(i).getMob().trim())) {
											fieldsmodifyed.add(" Mob: "
													+ bookinfo.Mob);
										}

										if (!bookinfo.Special.trim().equals(
												joblist.get(i).getSpecial().trim())) {

											fieldsmodifyed.add(" Special: "
													+ bookinfo.Special);
										}
										if (!bookinfo.Fare.trim().equals(
												joblist.get(i).getFare().trim())) {

											fieldsmodifyed
													.add(" Fare: " + bookinfo.Fare);
										}
										if (!bookinfo.Vehicle
												.trim()
												.equals(joblist.get(i).getVehicle()
														.trim())) {

											fieldsmodifyed
													.add(" Vehicle: " + bookinfo.Vehicle);
										}
										if (!bookinfo.Account.trim()
												.equals(joblist.get(i).getAccount()
														.trim())) {

											fieldsmodifyed
													.add(" Account: " + bookinfo.Account);
										}
										if (!bookinfo.Journey.trim()
												.equals(joblist.get(i)
														.getJourney().trim())) {

											fieldsmodifyed
													.add(" Journey: " + bookinfo.Journey);
										}
										if (!bookinfo.Payment.trim()
												.equals(joblist.get(i)
														.getPayment().trim())) {

											fieldsmodifyed
													.add(" Payment: " + bookinfo.Payment);
										}
										if (!bookinfo.Via.trim().equals(
												joblist.get(i).getVia().trim())) {

											fieldsmodifyed.add(" Via: "
													+ bookinfo.Via);
										}
										if (!bookinfo.Passengers
												.trim()
												.equals(joblist.get(i)
														.getPassengers().trim())) {

											fieldsmodifyed
													.add(" Passengers: " + bookinfo.Passengers);
										}
										if (!bookinfo.Lug.trim().equals(
												joblist.get(i).getLug().trim())) {

											fieldsmodifyed.add(" Lug: "
													+ bookinfo.Lug);
										}
										// Fee fields are compared only when ShowSummary is "1",
										// and an empty incoming value never counts as a change.
										if (bookinfo.ShowSummary.equals("1")) {
											if (bookinfo.DriverFares.length() > 0 && !bookinfo.DriverFares.trim().equals(joblist.get(i).getDriverFares().trim())) {

												fieldsmodifyed.add(" DriverFares: " + bookinfo.DriverFares);
											}
											if (bookinfo.Waiting.length() > 0 && !bookinfo.Waiting.trim().equals(joblist.get(i).getWaiting().trim())) {

												fieldsmodifyed.add(" Waiting: " + bookinfo.Waiting);
											}
											if (bookinfo.Parking.length() > 0 && !bookinfo.Parking.trim().equals(joblist.get(i).getParking().trim())) {

												fieldsmodifyed.add(" Parking: " + bookinfo.Parking);
											}
											if (bookinfo.AgentFees.length() > 0 && !bookinfo.AgentFees.trim().equals(joblist.get(i).getAgentfees().trim())) {

												fieldsmodifyed.add("AgentFees:" + bookinfo.AgentFees);
											}
										}

										bookinfo.CompanyId.toLowerCase().equals(CommonObjects.objCurrentJob.getCompanyId().toLowerCase().trim());
										bookinfo.SubCompanyId.toLowerCase().equals(CommonObjects.objCurrentJob.getSubCompanyId().toLowerCase().trim());
										bookinfo.QuotedPrice.toLowerCase().equals(CommonObjects.objCurrentJob.getQuotedPrice().toLowerCase().trim());

										// Incoming values are trimmed before storing, except
										// passengers, luggage, fees and special instructions,
										// which are stored as received.
										String pickup = bookinfo.Pickup.trim();
										String dest = bookinfo.Destination.trim();

										String picktime = bookinfo.PickupDateTime
												.trim();
										String custname = bookinfo.Cust.trim();
										String mob = bookinfo.Mob.trim();
										String fare = bookinfo.Fare.trim();
										String vehicle = bookinfo.Vehicle.trim();
										String account = bookinfo.Account.trim();
										String journey = bookinfo.Journey.trim();
										String payment = bookinfo.Payment.trim();
										String via = bookinfo.Via.trim();
										String passengers = bookinfo.Passengers;
										String lug = bookinfo.Lug;
										String orderid = bookinfo.JobId;

										String driverfares = bookinfo.DriverFares;
										String waiting = bookinfo.Waiting;
										String parking = bookinfo.Parking;
										String agentfees = bookinfo.AgentFees;
										String special = bookinfo.Special;
										DatabaseHandler dh = new DatabaseHandler(
												getBaseContext());
										String company_Id = bookinfo.CompanyId;
										String subCompany_Id = bookinfo.SubCompanyId;
										String quotePrice = bookinfo.QuotedPrice;

										// The follow-on row is overwritten with the incoming
										// values, including company ids, quoted price and both
										// coordinate strings. An empty string fills the slot after
										// luggage.
										dh.UPDATE_FOJ_TABLE(orderid, pickup,
												dest, picktime, custname, mob,
												fare, vehicle, account, journey,
												payment, special, via,
												passengers, lug, "",
												driverfares, waiting, parking,
												agentfees, bookinfo.ShowSummary,company_Id,subCompany_Id,quotePrice,bookinfo.pickupCoordinates,bookinfo.destinationCoordinates);

										// Only the first matching follow-on row is updated.
										break;

									}
								}

								// fieldsmodifyed stays null when no follow-on job matched and is
								// empty when one matched without changes. The dialog opens only
								// for a non-empty list.
								Log.i("log", String.valueOf(fieldsmodifyed));
								if (fieldsmodifyed != null
										&& fieldsmodifyed.size() > 0) {
									try {
										String[] strmsg = fieldsmodifyed
												.toArray(new String[fieldsmodifyed
														.size()]);
										Log.i("log", String.valueOf(strmsg));
										Bundle bndlanimation = new Bundle();
										bndlanimation.putStringArray("update",
												strmsg);
										Intent intent = new Intent(
												getBaseContext(),
												DailogActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtras(bndlanimation);
										startActivity(intent);

									} catch (Exception e) {
										Log.d("error", e.getMessage());

									}
								}
								// Future jobs are searched only when no follow-on job matched.
								// Here a row is rewritten only when at least one compared field
								// differs, which the isupdating flag tracks.
								if (!isfound) {
									List<FututreJObModel> list_future_jobs = new DatabaseHandler(
											this).getFUTUREJOBS("list");
									ArrayList<String> futurefieldsmodifyed = null;

									for (int i = 0; i < list_future_jobs.size(); i++) {
										if (bookinfo.JobId
												.equals(list_future_jobs.get(i)
														.getJob_Id())) {
											// The change list is created on the first matching id,
											// so it stays null when the id is unknown.
											futurefieldsmodifyed = new ArrayList<String>();
											boolean isupdating = false;

											if (!bookinfo.Destination.trim()
													.equals(list_future_jobs.get(i)
															.getDest().trim())) {
												futurefieldsmodifyed
														.add("Destination : "
																+ bookinfo.Destination);
												isupdating = true;
											}

											if (!bookinfo.Pickup.trim().equals(
													list_future_jobs.get(i)
															.getPikup().trim())) {
												futurefieldsmodifyed
														.add("Pickup : "
																+ bookinfo.Pickup);
												isupdating = true;
											}
											if (!bookinfo.PickupDateTime
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getPickupdate()
															.trim())) {
												futurefieldsmodifyed
														.add("PickupDateTime : "
																+ bookinfo.PickupDateTime);
												isupdating = true;
											}
											if (!bookinfo.Cust.trim().equals(
													list_future_jobs.get(i)
															.getCust().trim())) {
												futurefieldsmodifyed
														.add("Cust : "
																+ bookinfo.Cust);
												isupdating = true;
											}

											if (!bookinfo.Mob.trim().equals(
													list_future_jobs.get(i)
															.getMob().trim())) {
												futurefieldsmodifyed
														.add("Mob : "
																+ bookinfo.Mob);
												isupdating = true;
											}

											if (!bookinfo.Special
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getSpecial().trim())) {
												futurefieldsmodifyed
														.add("Special : "
																+ bookinfo.Special);
												isupdating = true;
											}
											if (!bookinfo.Fare.trim().equals(
													list_future_jobs.get(i)
															.getFare().trim())) {
												futurefieldsmodifyed
														.add("Fare : "
																+ bookinfo.Fare);
												isupdating = true;
											}
											if (!bookinfo.Vehicle
													.trim()
													.equals(list_future_jobs
															.get(i).getVehicle()
															.trim())) {
												futurefieldsmodifyed
														.add("Vehicle : "
																+ bookinfo.Vehicle);
												isupdating = true;
											}
											if (!bookinfo.Account
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getAccount().trim())) {
												futurefieldsmodifyed
														.add("Account : "
																+ bookinfo.Account);
												isupdating = true;
											}
											if (!bookinfo.Journey
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getJourney().trim())) {
												futurefieldsmodifyed
														.add("Journey : "
																+ bookinfo.Journey);
												isupdating = true;
											}
											if (!bookinfo.Payment
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getPayment().trim())) {
												futurefieldsmodifyed
														.add("Payment : "
																+ bookinfo.Payment);
												isupdating = true;
											}
											if (!bookinfo.Via.trim().equals(
													list_future_jobs.get(i)
															.getVia().trim())) {
												futurefieldsmodifyed
														.add("Via : "
																+ bookinfo.Via);
												isupdating = true;
											}
											if (!bookinfo.Passengers
													.trim()
													.equals(list_future_jobs
															.get(i)
															.getPassengers().trim())) {
												futurefieldsmodifyed
														.add("Passengers : "
																+ bookinfo.Passengers);
												isupdating = true;
											}
											if (!bookinfo.Lug.trim().equals(
													list_future_jobs.get(i)
															.getLug().trim())) {
												futurefieldsmodifyed
														.add("Lug : "
																+ bookinfo.Lug);
												isupdating = true;
											}

											if (bookinfo.ShowSummary.equals("1")) {
												if (bookinfo.DriverFares.length() > 0 && !bookinfo.DriverFares.trim().equals(list_future_jobs.get(i)
														.getDriverFares().trim())) {
													futurefieldsmodifyed
															.add("DriverFares : "
																	+ bookinfo.DriverFares);
													isupdating = true;
												}
												if (bookinfo.Waiting.length() > 0 && !bookinfo.Waiting.trim().equals(list_future_jobs.get(i)
														.getWaiting().trim())) {
													futurefieldsmodifyed
															.add("Waiting : "
																	+ bookinfo.Waiting);
													isupdating = true;
												}
												if (bookinfo.Parking.length() > 0 && !bookinfo.Parking.trim().equals(list_future_jobs.get(i)
														.getParking().trim())) {
													futurefieldsmodifyed
															.add("Parking : "
																	+ bookinfo.Parking);
													isupdating = true;
												}
												if (bookinfo.AgentFees.length() > 0 && !bookinfo.AgentFees.trim().equals(list_future_jobs.get(i)
														.getAgentfees().trim())) {
													futurefieldsmodifyed
															.add("AgentFees:"
																	+ bookinfo.AgentFees);
													isupdating = true;
												}
												// For future jobs, company, sub-company and quoted
												// price are compared only inside the ShowSummary
												// block.
												if (!bookinfo.CompanyId.toLowerCase()
														.equals(list_future_jobs.get(i)
																.getCompanyId().trim())) {
													futurefieldsmodifyed
															.add("CompanyId : "
																	+ bookinfo.CompanyId);
													isupdating = true;
												}

												if (!bookinfo.SubCompanyId.toLowerCase()
														.equals(list_future_jobs.get(i)
																.getSubCompanyId().toLowerCase().trim())) {
													futurefieldsmodifyed
															.add("SubCompanyId : "
																	+ bookinfo.SubCompanyId);
													isupdating = true;
												}

												if (!bookinfo.QuotedPrice.toLowerCase()
														.equals(list_future_jobs.get(i)
																.getQuotedPrice().toLowerCase().trim())) {
													futurefieldsmodifyed
															.add("QuotedPrice : "
																	+ bookinfo.QuotedPrice);
													isupdating = true;
												}

											}
											if (isupdating) {

												String pickup = bookinfo.Pickup
														.trim();
												String dest = bookinfo.Destination
														.trim();

												String picktime = bookinfo.PickupDateTime
														.trim();
												String custname = bookinfo.Cust
														.trim();
												String mob = bookinfo.Mob.trim();
												String fare = bookinfo.Fare.trim();
												String vehicle = bookinfo.Vehicle
														.trim();
												String account = bookinfo.Account
														.trim();
												String journey = bookinfo.Journey
														.trim();
												String payment = bookinfo.Payment
														.trim();
												String via = bookinfo.Via.trim();
												String passengers = bookinfo.Passengers;
												String lug = bookinfo.Lug;
												String orderid = bookinfo.JobId;

												String driverfares = bookinfo.DriverFares;
												String waiting = bookinfo.Waiting;
												String parking = bookinfo.Parking;
												String agentfees = bookinfo.AgentFees;
												String special = bookinfo.Special;

												// The future row is rewritten with the incoming
												// values and both coordinate strings. Company ids
												// and quoted price only feed the change list.
												new DatabaseHandler(
														getBaseContext())
														.Update_TABLE_FUTURE_JOBS(
																orderid,
																pickup,
																dest,
																picktime,
																custname,
																mob,
																fare,
																vehicle,
																account,
																journey,
																payment,
																special,
																via,
																passengers,
																lug,
																"",
																driverfares,
																waiting,
																parking,
																agentfees,
																bookinfo.ShowSummary,bookinfo.pickupCoordinates,bookinfo.destinationCoordinates);
											}
											// Only the first matching future job is examined.
											break;

										}
									}

									Log.i("log", String.valueOf(futurefieldsmodifyed));

									// DailogFutureactivity receives the changes under the
									// updatefoj key, and the method returns right after starting
									// it.
									if (futurefieldsmodifyed != null
											&& futurefieldsmodifyed.size() > 0) {
										try {
											String[] strmsg = futurefieldsmodifyed
													.toArray(new String[futurefieldsmodifyed
															.size()]);
											Log.i("log", String.valueOf(strmsg));
											Bundle
													bndlanimation = new Bundle();
											bndlanimation.putStringArray(
													"updatefoj", strmsg);
											Intent intent = new Intent(getBaseContext(),
													DailogFutureactivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.putExtras(bndlanimation);
											startActivity(intent);
											return;
										} catch (Exception e) {
											Log.d("error future update :",
													e.getMessage());

										}
									}
								}
							} catch (Exception e) {
								Log.d("Error :", e.getMessage());

							}
							// An update for a non-current job always ends here without touching
							// the current job.
							return;
						}

						// Current-job path. Values are compared ignoring case, and a difference in
						// any listed field sets isupdating. With no difference the message is
						// ignored. This path is also reached when objCurrentJob is null, and then
						// the update is dropped.
						boolean isupdating = false;
						try {
							if (CommonObjects.objCurrentJob == null) {
								return;
							}

							if (!bookinfo.Pickup.toLowerCase()
									.equals(cur.getPikup().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Destination.toLowerCase().equals(
									cur.getDest().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.PickupDateTime.toLowerCase().equals(
									cur.getPickupdate().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Cust.toLowerCase().equals(
									cur.getCust().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Mob.trim().toLowerCase().equals(
									cur.getMob().trim().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Special.toLowerCase().equals(
									cur.getSpecial().toLowerCase())) {
								isupdating = true;
							}
							if (!bookinfo.Fare.toLowerCase().equals(
									cur.getFare().toLowerCase())) {
								isupdating = true;
							}

							if (!bookinfo.Vehicle.toLowerCase().trim()
									.equals(cur.getVehicle().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Account.toLowerCase().trim()
									.equals(cur.getAccount().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Journey.toLowerCase()
									.equals(cur.getJourney().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Payment.toLowerCase().equals(
									cur.getPayment().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Via.toLowerCase().trim()
									.equals(cur.getVia().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Passengers.toLowerCase().equals(
									cur.getPassengers().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.Lug.toLowerCase().equals(
									cur.getLug().toLowerCase().trim())) {
								isupdating = true;
							}

							// As for stored jobs, the fees count only with ShowSummary "1" and a
							// non-empty incoming value.
							if (bookinfo.ShowSummary.equals("1")) {
								if (bookinfo.DriverFares.length() > 0 && !bookinfo.DriverFares.toLowerCase().equals(cur.getDriverFares().toLowerCase())) {
									isupdating = true;
								}
								if (bookinfo.Waiting.length() > 0 && !bookinfo.Waiting.toLowerCase().equals(cur.getWaiting().toLowerCase())) {
									isupdating = true;
								}
								if (bookinfo.Parking.length() > 0 && !bookinfo.Parking.toLowerCase().equals(cur.getParking().toLowerCase())) {
									isupdating = true;
								}
								if (bookinfo.AgentFees.length() > 0 && !bookinfo.AgentFees.toLowerCase().equals(cur.getAgentfess().toLowerCase())) {
									isupdating = true;
								}
							}

							if (!bookinfo.CompanyId.toLowerCase()
									.equals(cur.getCompanyId().toLowerCase().trim())) {
								isupdating = true;
							}

							if (!bookinfo.QuotedPrice.toLowerCase()
									.equals(cur.getQuotedPrice().toLowerCase().trim())) {
								isupdating = true;
							}


							if (!isupdating) {
								return;
							}
							// Delay before the new values are applied: 0 ms when
							// NotificationDetail is in the foreground, 1000 ms otherwise. The 1000
							// ms case is the same path in which the screen is finished and
							// relaunched below.
							int i=NotificationDetail.isForeground ? 0:1000;
							final String pickup = bookinfo.Pickup.trim();
							final String dest = bookinfo.Destination.trim();

							final String picktime = bookinfo.PickupDateTime.trim();
							final String custname = bookinfo.Cust.trim();
							final String mob = bookinfo.Mob.trim();

							

							final String fare = bookinfo.Fare.trim();

							final String vehicle = bookinfo.Vehicle.trim();

							final String account = bookinfo.Account.trim();

							final String journey = bookinfo.Journey.trim();

							final String payment = bookinfo.Payment.trim();

							final String via = bookinfo.Via.trim();

							final String passengers = bookinfo.Passengers;

							final String lug = bookinfo.Lug;

							final String driverfare = bookinfo.DriverFares;
							final String waiting = bookinfo.Waiting;
							final String parking =bookinfo.Parking;
							final String agentfees =bookinfo.AgentFees;
							final String special = bookinfo.Special;

							// The map uses the keys the relaunched NotificationDetail receives in
							// its jobdetails extra, such as acc, paymentType, passenger,
							// driverfare, wait, park and qoutefare.
							final HashMap<String, String> map = new HashMap<String, String>();
							map.put("pickup", pickup);
							map.put("dest", dest);
							map.put("picktime", picktime);
							map.put("cust", custname);
							map.put("mob", mob);
							map.put("fare", fare);
							map.put("vehicle", vehicle);
							map.put("acc", account);
							map.put("paymentType", payment);
							map.put("via", via);
							map.put("passenger", passengers);
							map.put("lug", lug);

							map.put("driverfare", driverfare);
							map.put("wait", waiting);
							map.put("park", parking);
							map.put("agentfees", agentfees);

							map.put("qoutefare", bookinfo.QuotedPrice);

							final ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
							data.add(map);

							// strJob is [special, journey, empty string]. It is passed to
							// Updatejob or sent as the argArray extra.
							final String[] strJob = {special, journey, ""};

							// Final copy so the delayed Runnable can read the parsed booking.
							final BookingInfo finalbookinfo = bookinfo;
							// new Handler() binds to the calling thread's Looper, so the Runnable
							// runs on that thread after the delay. It copies every value into
							// objCurrentJob and into the current-job table together.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									CommonObjects.objCurrentJob.setPikup(pickup);
									CommonObjects.objCurrentJob.setDest(dest);
									CommonObjects.objCurrentJob.setPickupdate(picktime);

									CommonObjects.objCurrentJob.setCust(custname);
									CommonObjects.objCurrentJob.setMob(mob);
									CommonObjects.objCurrentJob.setFare(fare);
									CommonObjects.objCurrentJob.setVehicle(vehicle);

									CommonObjects.objCurrentJob.setAccount(account);

									CommonObjects.objCurrentJob.setPayment(payment);
									CommonObjects.objCurrentJob.setPassengers(passengers);
									CommonObjects.objCurrentJob.setVia(via);
									CommonObjects.objCurrentJob.setLug(lug);

									CommonObjects.objCurrentJob.setDriverFares(driverfare);
									CommonObjects.objCurrentJob.setWaiting(waiting);
									CommonObjects.objCurrentJob.setParking(parking);
									CommonObjects.objCurrentJob.setAgentfess(agentfees);

									CommonObjects.objCurrentJob.setSummery(finalbookinfo.ShowSummary);

									CommonObjects.objCurrentJob.setCompanyId(finalbookinfo.CompanyId);
									CommonObjects.objCurrentJob.setSubCompanyId(finalbookinfo.SubCompanyId);
									CommonObjects.objCurrentJob.setQuotedPrice(finalbookinfo.QuotedPrice);


									CommonObjects.objCurrentJob.setpickupCoordinates(finalbookinfo.pickupCoordinates);
									CommonObjects.objCurrentJob.setdestinationCoordinates(finalbookinfo.destinationCoordinates);

									DatabaseHandler db = new DatabaseHandler(getBaseContext());

									db.Update_TABLE_CURR_JOBS(pickup, dest, picktime, custname, mob, fare, vehicle, account, journey, payment, special, via, passengers, lug, "", driverfare, waiting, parking, agentfees,finalbookinfo.ShowSummary,finalbookinfo.CompanyId,finalbookinfo.SubCompanyId,finalbookinfo.QuotedPrice,finalbookinfo.pickupCoordinates,finalbookinfo.destinationCoordinates);
								}
							},i);

							// With the screen in front it is updated in place. Otherwise the old
							// instance is finished, its static reference cleared, and a new one
							// started with the values as extras. Nothing is started when no screen
							// instance exists.
							try {
								if (NotificationDetail.not_detail != null) {
									if (NotificationDetail.isForeground)
									{
										NotificationDetail.not_detail.Updatejob(strJob);

									}else{
										if (NotificationDetail.not_detail != null) {
											NotificationDetail.not_detail.finish();
											NotificationDetail.not_detail = null;
										}
										Intent intent = new Intent(getBaseContext(),
												NotificationDetail.class);
										// The array sent to the relaunched screen is also kept in
										// updateArr.
										updateArr = strJob;
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

										intent.putExtra("argArray", strJob);
										intent.putExtra("jobdetails", data);

										getBaseContext().startActivity(intent);

									}
								}
							} catch (Exception ex) {
							}
						} catch (Exception ex) {
							Log.d("Error :", ex.getMessage());
						}
						return;
					} catch (Exception ex) {
						Log.d("Error :", ex.getMessage());
					}
				} else if (message.startsWith("force logout")) {

					// Clears keyAutoLoginRequest, which also blocks later Update Job messages, and
					// then posts message 92 to handle.
					SharedPreferences.Editor e = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext())
							.edit();
					e.putBoolean("keyAutoLoginRequest", false);
					e.commit();

					Message msg = new Message();
					msg.what = 92;
					handle.sendMessage(msg);
				} else if (message.startsWith("meter=")) {
					// Splits on '=': index 2 is the fare, 3 the waiting flag and 5 the waiting
					// charge. Example: meter=a=12.5=1=b=3.0 turns waiting on and stores fares 12.5
					// and waitingtimecharge 3.0. The flag changes only when it differs from the
					// current state.
					String[] meter = message.split("=");
					if (CommonObjects.waitingcheck && meter[3].equals("0")) {
						CommonObjects.waitingcheck = false;
					} else if (!CommonObjects.waitingcheck && meter[3].equals("1")) {
						CommonObjects.waitingcheck = true;
					}
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
							.edit()
							.putFloat("fares", Float.parseFloat(meter[2]))
							.putFloat("waitingtimecharge", Float.parseFloat(meter[5]))
							.commit();
				} else if (message.startsWith("update settings")) {
					// The payload follows <<<. If it starts with {, it is JSON for
					// DriverPDASettings; otherwise it is a comma-separated list read by position.
					String[] administrator = message.split("<<<");
					try {
						if (message.startsWith("update settings<<<{")) {

							DriverPDASettings driversettings = new Gson()
									.fromJson(administrator[1],
											DriverPDASettings.class);
							serverIP = driversettings.Ip;
							driverID = driversettings.DrvId;
							driverNo = driversettings.DrvNo;
							driverName = driversettings.DrvName;
							driverVehicle = driversettings.VehType;
							// DriverPass is always stored as null and deviceid as an empty string,
							// whatever the server sends.
							DriverPass = null;
							GPSInterval = driversettings.GPSInterval;
							ShowExtraCharges = driversettings.EnableJobExtraCharges;
							isjob = driversettings.ShowCompletedJobs;
							isbid = driversettings.EnableBidding;
							isplots = driversettings.ShowPlots;
							isnavi = driversettings.ShowNavigation;
							jobtime = driversettings.JobTimeout;
							auto = driversettings.ZoneInterval;
							issound = driversettings.SoundOnZoneChange;
							ismsg = driversettings.MessageStayOnScreen;
							hascompany = driversettings.EnableCompanyCars;
							faremeter = driversettings.EnableFareMeter;
							mob = driversettings.ShowCustomerNo;
							hideadd = driversettings.HidePickupAndDest;
							logoutrejects = driversettings.EnableLogoutOnRejectJob;
							deviceid = "";
							fontsize = driversettings.FontSize;
							Nv_Setting = driversettings.NavigationType;
							flagdown = driversettings.EnableFlagDown;
							hidemessage = driversettings.MessageStayOnScreen;
							disablepanic = driversettings.DisablePanic;
							DisableDriverRank = driversettings.DisableRank;
							EnableVoiceMeter = driversettings.MeterVoice;
							Disableplots=driversettings.DisableChangeJobPlot;
							enableJ15J30jobs = driversettings.EnableJ15Jobs;
							manualfare = driversettings.ManualFares;
							LOGOUT_AUTHORIZATION = driversettings.EnableLogoutAuth;
							ignorepob = driversettings.EnableIgnoreArrive;
							enbiding = driversettings.EnableBidding;
							FareType = driversettings.FareMeterType;
							OptionalFaremeter = driversettings.EnableOptMeter;
							OnAccountJob = driversettings.DisableMeterForAccJob;
							iscourierjob = driversettings.Courier;
							tfonexcharges = driversettings.ShowFaresOnExtraCharges;
							callcustomer = driversettings.EnableCallCustomer;
							enableRecoverJob = driversettings.EnableRecoverJob;
							enableMeterWaitingCharges = driversettings.EnableMeterWaitingCharges;
							ShiftOverLogout = driversettings.LogoutOnOverShift;
							DisableBase = driversettings.DisableBase;
							DisableOnBreak = driversettings.DisableBreak;
							DisableRejectJob = driversettings.DisableRejectJob;
							DisableChangeDestination = driversettings.DisableChangeDest;
							showDestAfterPob=driversettings.showDestAfterPob;
							if (sp == null) {
								sp = PreferenceManager.getDefaultSharedPreferences(context);
							}

							// Each 1/0 string becomes a boolean preference that is true only for
							// exactly "1". A missing DisableJobAuth defaults to "0", and the
							// ShowPlotOnOffer and ShowAlertOnJobLate flags are false when absent.
							SharedPreferences.Editor editor = sp.edit();
							editor.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1"));
							editor.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1"));

							DisableFOJButton = driversettings.ShowJobasAlert;
							DisableNoPickup = driversettings.DisableNoPickup;
							DisableJobAlarm = driversettings.DisableAlarm;
							DisplaySpecReq = driversettings.ShowSpecialReqOnFront;
							DisableFareOnAccJob = driversettings.DisableFareOnAccJob;
							DisableSTC = driversettings.DisableSTC;
							DisableJobAuth = driversettings.DisableJobAuth;
							if (DisableJobAuth == null) {
								DisableJobAuth = "0";
							}
							editor.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1"));
							editor.putBoolean(SharedPreferencesObj.DisableJobAuth, DisableJobAuth.equals("1"));
							editor.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1"));
							editor.putString(SharedPreferencesObj.showDestAfterPob, showDestAfterPob);

							editor.putString(SharedPreferencesObj.enableChangePayment, driversettings.EnableChangePayment);
							editor.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1"));
							editor.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1"));
							editor.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1"));
							editor.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1"));
							
							editor.putBoolean(SharedPreferencesObj.ShowPlotOnJobOffer, driversettings.ShowPlotOnOffer != null && driversettings.ShowPlotOnOffer.equals("1"));
							editor.putBoolean(SharedPreferencesObj.ShowAlertOnJobLate, driversettings.ShowAlertOnJobLate != null && driversettings.ShowAlertOnJobLate.equals("1"));
							editor.commit();
						} else {

							String[] usersettings = administrator[1]
									.split(",");

							// The comma form ends the branch without changes when it has fewer
							// than 30 fields. Positions 5, 17 and 22 are not read; fixed values
							// are used in their place.
							if (usersettings.length < 30) {
								return;
							}

							serverIP = usersettings[0];
							driverID = usersettings[1];
							driverNo = usersettings[2];
							driverName = usersettings[3];
							driverVehicle = usersettings[4];
							DriverPass = null;
							GPSInterval = usersettings[6];
							ShowExtraCharges = usersettings[7];
							isjob = usersettings[8];
							isbid = usersettings[9];
							isplots = usersettings[10];
							isnavi = usersettings[11];
							jobtime = usersettings[12];
							auto = usersettings[13];
							issound = usersettings[14];
							ismsg = usersettings[15];
							hascompany = usersettings[16];
							vehicleno = "";
							faremeter = usersettings[18];
							mob = usersettings[19];
							hideadd = usersettings[20];
							logoutrejects = usersettings[21];
							deviceid = "";
							fontsize = usersettings[23];
							Nv_Setting = usersettings[24];
							flagdown = usersettings[25];
							hidemessage = usersettings[26];
							disablepanic = usersettings[27];
							DisableDriverRank = usersettings[28];
							EnableVoiceMeter = usersettings[29];
							Disableplots = usersettings[30];
							enableJ15J30jobs = usersettings[31];
							LOGOUT_AUTHORIZATION = usersettings[32];
							ignorepob = usersettings[33];
							enbiding = usersettings[34];
							FareType = usersettings[35];
							OptionalFaremeter = usersettings[36];
							OnAccountJob = usersettings[37];
							iscourierjob = usersettings[38];
							tfonexcharges = usersettings[39];
							callcustomer = usersettings[40];
							enableRecoverJob = usersettings[41];
							enableMeterWaitingCharges = usersettings[42];
							ShiftOverLogout = usersettings[43];
							DisableBase = usersettings[44];
							DisableOnBreak = usersettings[45];
							// Fields 46 and 47 add the reject-job and change-destination flags.
							// The display flags from field 48 on are read only when the list
							// reaches 53 fields.
							if (usersettings.length > 46) {
								DisableRejectJob = usersettings[46];
								DisableChangeDestination = usersettings[47];
								if (sp == null) {
									sp = PreferenceManager.getDefaultSharedPreferences(context);
								}

								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean(SharedPreferencesObj.disable_rejectjob, DisableRejectJob.equals("1"));
								editor.putBoolean(SharedPreferencesObj.disable_change_destination, DisableChangeDestination.equals("1"));
								if (usersettings.length >= 53) {
									DisableFOJButton = usersettings[48];
									DisableNoPickup = usersettings[49];
									DisableJobAlarm = usersettings[50];
									DisplaySpecReq = usersettings[51];
									DisableFareOnAccJob = usersettings[52];
									DisableSTC = usersettings[53];


									editor.putBoolean(SharedPreferencesObj.Disable_FOJ_Button, DisableFOJButton.equals("1"));
									editor.putBoolean(SharedPreferencesObj.DisableNoPickUP, DisableNoPickup.equals("1"));
									editor.putBoolean(SharedPreferencesObj.DisableSetFutureJobAlaram, DisableJobAlarm.equals("1"));
									editor.putBoolean(SharedPreferencesObj.DisplaySpecialInstruction, DisplaySpecReq.equals("1"));
									editor.putBoolean(SharedPreferencesObj.HideFareOnAccountJobs, DisableFareOnAccJob.equals("1"));
									editor.putBoolean(SharedPreferencesObj.Hide_Stc, DisableSTC.equals("1"));
								}
								editor.commit();
							}

						}
						// Admin info is replaced as a whole: the old row is deleted and a new one
						// added with the host localhost and port 1101.
						DatabaseHandler db = new DatabaseHandler(getBaseContext());
						db.deleteadmininfo();
						// The server IP comes from CommonObjects rather than from the message.
						// When that is empty, the stored _serverip value is used.
						serverIP= CommonObjects.getServerIp();
						if(serverIP.length()==0){
							SharedPreferencesObj obj = new SharedPreferencesObj(context);
							serverIP = obj.getValue("_serverip");
						}
						db.addAdmin(serverIP, "localhost", "1101", driverID,
								driverNo, driverName, driverVehicle, DriverPass,
								GPSInterval, ShowExtraCharges, isjob, isbid,
								isplots, isnavi, jobtime, auto, issound, ismsg,
								hascompany,vehicleno, faremeter, mob, hideadd,
								logoutrejects, deviceid, fontsize, Nv_Setting, flagdown,
								hidemessage, EnableVoiceMeter, Disableplots,disablepanic,DisableDriverRank,
								enableJ15J30jobs,LOGOUT_AUTHORIZATION,ignorepob,
								enbiding,FareType,OptionalFaremeter,OnAccountJob,
								iscourierjob,tfonexcharges, callcustomer,enableRecoverJob,
								enableMeterWaitingCharges,manualfare);
						// The shift-logout, base and break button settings are stored as booleans
						// derived from their 1/0 strings.
						SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						if (ShiftOverLogout.equals("1")) {
							ed.putBoolean("Shift_Logout", true);
						} else {

							ed.putBoolean("Shift_Logout", false);
						}
						if (DisableBase.equals("1")) {
							ed.putBoolean("Disable_Base_Button", true);
						} else {
							ed.putBoolean("Disable_Base_Button", false);
						}
						if (DisableOnBreak.equals("1")) {
							ed.putBoolean("Disable_break_Button", true);
						} else {
							ed.putBoolean("Disable_break_Button", false);
						}
						ed.commit();
						// The popup and the reload of admin info happen only for the first of a
						// pair of settings messages. The database and preference writes above run
						// for both copies.
						if (acknowledge == "") {
							acknowledge = "=updatesettingsack";
							showCustomPopupMenu(

									"Your settings has been updated by controller",

                                    context);
							try {
								DatabaseHandler db_ = new DatabaseHandler(context);
								db_.getinfo();



							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							acknowledge = "";
						}
					} catch (Exception e) {
						e.getStackTrace();
						Log.d("error", e.getMessage());
					}

				} else if (message.startsWith("logout auth status")) {

					String status = message.replace("logout auth status>>", "");

					// Once isauthlogout is 3, later replies are ignored. Otherwise a reply
					// starting with yes sets 1 and anything else sets 2.
					if (CommonObjects.isauthlogout == 3) {
						return;
					}

					if (status.startsWith("yes")) {
						CommonObjects.isauthlogout = 1;
					} else {
						CommonObjects.isauthlogout = 2;
					}
				} else if (message.startsWith("auth status")) {

					message = message.replace("auth status=", "");

					// A reply of yes clears the current job and sets isauth to 1; any other reply
					// sets 2.
					if (message.startsWith("yes")) {
						CommonObjects.objCurrentJob = null;

						CommonObjects.isauth = 1;
					} else {
						CommonObjects.isauth = 2;
					}
				} else if (message.startsWith("Message>>test connection from server")) {
					try {
						// Android forbids network calls on the main thread, so the reply runs on
						// its own thread. It connects to the server IP on port 1101 with a 5000 ms
						// timeout, writes one request sending message line with the driver id,
						// name and number, and closes the socket. Failures are only printed.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Socket soc = null;

									soc = new Socket();

									soc.connect(
											new InetSocketAddress(CommonObjects.getServerIp(), 1101), 5000);
									String tocontroller = "request sending message="
											+ CommonObjects.getDriverId()
											+ "=1="
											+ CommonObjects.getDriverName()
											+ "=Driver "
											+ CommonObjects.getDriverNo()
											+ " Connected=pda";

									DataOutputStream dos = new DataOutputStream(
											soc.getOutputStream());

									dos.write(tocontroller.getBytes());

									dos.close();
									soc.close();
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						}).start();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else if (message.startsWith("Cancelled")) {
					// Generic cancellation of the current job, reached only after the Cancelled
					// Foj Job and Cancelled Pre Job tests fail. The id matches when it ends with
					// the current job id.
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					// The pickup date comes from the in-memory current job; the pickup/destination
					// comes from the future-job table by id.
					String date = CommonObjects.objCurrentJob.getPickupdate();
					String jobaddr = db.GetFutureJobPickupdestination(listmessang
							.get(1));

					if (listmessang.get(1).endsWith(
							CommonObjects.objCurrentJob.getJob_Id())) {
						if (NotificationDetail.not_detail != null) {
							NotificationDetail.not_detail.FinishJob(true, false);
						}
						String messgae = "Your Job is cancelled by controller";

						// Two rows are written for one cancellation: a plain one with no address,
						// and one with the formatted text and the pickup/destination.
						DatabaseHandler dh1 = new DatabaseHandler(
								getApplicationContext());
						dh1.addNotification("Your Job is cancelled by controller",
								message, time, "cancelled", "no");

						// A null date or the text "null" keeps the plain notice. Otherwise the
						// date is split off at the first space and the time after a double space.
						if (!(date == null || date.equals("null"))) {
							String ddate = date.split(" ")[0];
							String tttime = date.split("  ")[1];
							messgae = "<font color=#ffffff>Your Job is cancelled by controller</font> <font color=#FF0000>  <br> Date: "
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime + "</font>";

						}
						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(messgae, message, time, "cancelled",
								date + "pickupdestiation" + jobaddr);
						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "visible");
						_intent.putExtra("looping", "1");
						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);
						// The current job is cleared in memory and in the current-job table after
						// the notice starts, and then the alert status for the id is reset.
						CommonObjects.objCurrentJob = null;
						DatabaseHandler dh_prejob = new DatabaseHandler(
								getBaseContext());
						dh_prejob.deleteCurrTable();

						CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
								listmessang.get(1));

					}

				} else if (message.startsWith("deletedjobid")) {
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					// Deletes a future job by id and shows the notice only when a row was actually
					// removed. The date and address are read first, because the delete removes
					// them.
					String date = db.GetFutureJobDateTime(listmessang.get(1));
					String jobaddr = db.GetFutureJobPickupdestination(listmessang
							.get(1));
					int jobcount = 0;
					jobcount = new DatabaseHandler(getBaseContext())
							.Delete_futurejJobs(listmessang.get(1));
					if (jobcount > 0) {

						CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
								listmessang.get(1));

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification("Your Job is Deleted by controller",
								message, time, "Deleted", date
										+ "pickupdestiation" + jobaddr);
						String messgae = "Your Job is Deleted by controller";

						// The text "null" keeps the plain notice; otherwise the date and time go
						// into the HTML-styled text.
						if (!date.equals("null")) {
							String ddate = date.split(" ")[0];
							String tttime = date.split("  ")[1];
							messgae = "<font color=#ffffff>Your Job is Deleted by controller</font> <font color=#FF0000>  <br> Date: "
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime+ "</font>";
						}

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "visible");
						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);

					}

				} else if (message.startsWith("deletedfuturejobid")) {

					// Same handling as deletedjobid: look up the date and address, delete by id,
					// and notify only when a row was removed.
					listmessang = new ArrayList<String>(Arrays.asList(message
							.split(">>")));
					String date = db.GetFutureJobDateTime(listmessang.get(1));
					String jobaddr = db.GetFutureJobPickupdestination(listmessang
							.get(1));
					int jobcount = 0;
					jobcount = new DatabaseHandler(getBaseContext())
							.Delete_futurejJobs(listmessang.get(1));
					if (jobcount > 0) {

						CommonJobMethods.ResetJobAlertStatus(getBaseContext(),
								listmessang.get(1));

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification("Your Job is Deleted by controller",
								message, time, "Deleted", date
										+ "pickupdestiation" + jobaddr);
						String messgae = "Your Job is Deleted by controller";

						if (!date.equals("null")) {
							String ddate = date.split(" ")[0];
							String tttime = date.split("  ")[1];
							messgae = "<font color=#ffffff>Your Job is Deleted by controller</font> <font color=#FF0000>  <br> Date:"
									+ "\t" + ddate + "<br>Time:" + "\t" + tttime + "</font>";
						}

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", messgae);
						_intent.putExtra("BtnClearnGone", "visible");

						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);

					}

				} else if (message.startsWith("PlanPreJob:")) {
					try {
						// The header is everything before the first [. PlanPreJob:77[{...}] gives
						// the header PlanPreJob:77, the job id 77 and the token =planack:77, and
						// the rest is parsed as a JSON array of jobs.
						String jsonplan = message.substring(0, message.indexOf("["));
						String jsonmessage = message.replace(jsonplan, "").trim();
						String jobid = jsonplan.split(":")[1];

						// The toggle guards the whole plan, so a repeated plan message stores
						// nothing.
						if (acknowledge == "") {
							acknowledge = "=planack:" + jobid;
							JSONArray jsones = new JSONArray(jsonmessage);
							for (int i = 0; i < jsones.length(); i++) {
								FututreJObModel fj=new FututreJObModel();
								JSONObject obj = jsones.getJSONObject(i);
								// Each entry yields 25 values in pre-job order, so both size
								// checks below always pass.
								listmessang = new ArrayList<String>();
								listmessang.add(obj.optString("JobId")); // order id
								listmessang.add(obj.optString("Pickup")); // pickup
								listmessang.add(obj.optString("Destination")); // dest addr
								listmessang.add(obj.optString("PickupDateTime")); // pickup DAteTime
								listmessang.add(obj.optString("Cust")); // cust
								listmessang.add(obj.optString("Mob")); // mob no
								listmessang.add(obj.optString("Fare")); // fare
								listmessang.add(obj.optString("Vehicle")); // vehicle
								listmessang.add(obj.optString("Account")); // account
								listmessang.add(obj.optString("Lug")); // luggage
								listmessang.add(obj.optString("Passengers")); // passengers
								listmessang.add(obj.optString("Journey")); // journey type
								listmessang.add(obj.optString("Payment")); // payment type
								listmessang.add(obj.optString("Special")); // special instruction
								listmessang.add(obj.optString("Extra"));
								listmessang.add(obj.optString("Via")); // via
								listmessang.add(obj.optString("Did")); // driver id
								listmessang.add(obj.optString("BabySeats"));
								listmessang.add(obj.optString("ShowFares"));
								listmessang.add(obj.optString("JobCode"));
								listmessang.add(obj.optString("DriverFares"));
								listmessang.add(obj.optString("Parking"));
								listmessang.add(obj.optString("Waiting"));
								listmessang.add(obj.optString("AgentFees"));
								listmessang.add(obj.optString("ShowSummary"));

								fj.setJob_Id(listmessang.get(0).toString());
								fj.setPikup(listmessang.get(1).toString());
								fj.setDest(listmessang.get(2).toString());
								fj.setPickupdate(listmessang.get(3).toString());
								fj.setCust(listmessang.get(4).toString());
								fj.setMob(listmessang.get(5).toString());
								fj.setFare(listmessang.get(6).toString());
								fj.setVehicle(listmessang.get(7).toString().toUpperCase());
								fj.setAccount(listmessang.get(8).toString());
								fj.setLug(listmessang.get(9).toString());
								fj.setPassengers(listmessang.get(10).toString());
								fj.setJourney(listmessang.get(11).toString());
								fj.setPayment(listmessang.get(12).toString());
								fj.setSpecial(listmessang.get(13).toString().trim());

								if (listmessang.size()>=18){
									fj.setBabySeats(listmessang.get(17).toString().trim());
								}
								if (listmessang.size()>=19){
									fj.setShowFares(listmessang.get(18).toString().trim());
									fj.setDriverFares(listmessang.get(20).toString());
									fj.setWaiting(listmessang.get(21).toString());
									fj.setParking(listmessang.get(22).toString());
									fj.setAgentfees(listmessang.get(23).toString());
									fj.setSummary(listmessang.get(24).toString());
									fj.setCompanyId(obj.optString("CompanyId","0"));
									fj.setSubCompanyId(obj.optString("SubCompanyId","0"));
									fj.setQuotedPrice(obj.optString("QuotedPrice","0"));
								}

								// The via and status setters run only when the global isextra
								// setting is not "1".
								if (CommonObjects.getIsextra().equals("1")) {
									fj.setIsExtra("1");
								} else {
									fj.setIsExtra(listmessang.get(14).toString());
									fj.setVia(listmessang.get(15).toString().trim());
									fj.setStatus(0);
								}

								try {
									DateFormat sdf = new SimpleDateFormat(
											"dd/MM/yyyy HH:mm");
									Date currentTime = new Date();
									String alertime;
									// An unparsable pickup leaves the alert time empty instead of
									// skipping the job. Insert errors are swallowed, so one bad
									// entry does not stop the rest of the plan.
									try {
										Date date = sdf.parse(fj.getPickupdate()
												.replace("  ", " "));
										Calendar cal = Calendar.getInstance();
										cal.setTime(date);
										cal.add(Calendar.MINUTE, -60);
										alertime = cal.getTime().toString();
									} catch (Exception e) {
										e.printStackTrace();
										alertime = "";
									}

									try {
										new DatabaseHandler(getApplicationContext())
												.addFUTUREJOBS(fj.getPikup(),
														fj.getDest(),
														fj.getPickupdate(),
														fj.getCust(), fj.getMob(),
														fj.getAccount(),
														fj.getPayment(),
														fj.getJourney(),
														fj.getPassengers(),
														fj.getLug(), fj.getFare(),
														fj.getSpecial(),
														fj.getStatus(),
														fj.getJob_Id(),
														fj.getVehicle(),
														fj.getorderno(), fj.getVia(),
														fj.getVia(), "future",
														alertime, alertime,fj.getBabySeats(),
														fj.getShowFares(),
														fj.getDriverFares(),
														fj.getWaiting(),
														fj.getParking(),
														fj.getAgentfees(),
														fj.getSummary(),
														fj.getCompanyId(),
														fj.getSubCompanyId(),
														fj.getQuotedPrice(),
														"0","0");
									} catch (Exception e) {
									}

								} catch (Exception e) {
								}
							}
							// One notice covers the whole plan. It is flagged isPlan=1 and started
							// after every entry has been stored.
							Intent _intent = new Intent("intent.my.action");
							_intent.putExtra("msg", "New Jobs Received, Check Future Jobs");
							_intent.putExtra("isPlan", "1");
							_intent.setComponent(new ComponentName(getBaseContext(), NewJobNotification.class.getName()));
							_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(_intent);
						} else
							acknowledge = "";
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// Any other message is treated as free text of the form prefix>>text.
					// Message>>Hello stores Hello with a dd/MM/yyyy HH:mm stamp, logs a
					// notification and shows it in NewMessage. A message without >> throws at
					// index 1 and this catch drops it without logging.
					String[] administrator2 = message.split(">>");

					try {

						String dateFormat = "dd/MM/yyyy' 'HH:mm";
						SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
						Calendar c = Calendar.getInstance();
						String strdate = (sdf.format(c.getTime()));

						DatabaseHandler db = new DatabaseHandler(getBaseContext());

						db.addMsg(administrator2[1], strdate);
						String mess = "New Message: \n" + administrator2[1];

						DatabaseHandler dh = new DatabaseHandler(
								getApplicationContext());
						dh.addNotification(mess, message, time, "msg", "no");

						Intent _intent = new Intent("intent.my.action");
						_intent.putExtra("msg", mess);

						_intent.setComponent(new ComponentName(getBaseContext(),
								NewMessage.class.getName()));
						_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(_intent);
					} catch (Exception ex) {
						StackTraceElement[] st = ex.getStackTrace();
						String msg = ex.toString();
					}

				}
			} catch (Exception ex) {
				// Inner catch for the dispatch chain: only the exception message is logged, and
				// nothing is rethrown.
				ex.getStackTrace();
				Log.d("error", ex.getMessage());
			}
		} catch (Exception ex) {
			// Outer catch covering the preference and helper setup before dispatch: only the
			// exception message is logged.
			ex.getStackTrace();
			Log.d("error", ex.getMessage());
		}
	}
}
