/*
 * Screen logic for a job in progress: it applies the meter-extras settings sent for the current
 * job, asks the server for a payment summary when the job is cleared, and sends navigation
 * coordinates before opening an external navigation app. Settings parsed in showMeterExtras are
 * saved to SharedPreferences under keys prefixed with the current job id, and later read back by
 * GetFares when it builds the clear-job request. Both background tasks send their requests through
 * the bound SignalRService hub only when the network is available and the hub reports Connected.
 * The activity registers as a listener for many hub events; shown here, getDriverRecoverListner
 * ignores its callback.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.tordato.cabtreasure.Models.JobAction;
import com.tordato.cabtreasure.paymentsystem.ConnectPaymentSystem;
import com.google.gson.Gson;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements SignalRService.addStopListner,
        SignalRService.MeterExtraChargesListner, SignalRService.driverAcceptJobListner,
        SignalRService.driverPOBListner, SignalRService.driverSTCListner,
        SignalRService.driverClearJobListner,
        SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA,
        SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner,
        SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner,
        SignalRService.driverChangeDestinationListner,
        SignalRService.driverChangePlotListner, SignalRService.driverSelectedPlotListner, SignalRService.getExtraFaresListner, SignalRService.requestRingBackListener,
        SignalRService.getAccountChargesListner {

	/**
	 * Row of meter extras; its weight sum is set from how many extra columns showMeterExtras
	 * leaves visible.
	 */
	LinearLayout extrasLyt;
	ImageView extrasDetail;

	/**
	 * Job id put into the JobAction that GetFares sends to the server.
	 */
	public String jobid;
	TextView fare_edit;
	LinearLayout meterParkingLyt;
	TextView meterParkingFeetxt;
	LinearLayout meterBookingFeeLyt;
	TextView meterBookingFeeText;
	LinearLayout MeterExtraLyt;
	TextView ExtraText;
	LinearLayout lytaccountwaiting;

	DatabaseHandler db;
	String parameter;
	SharedPreferences sp;
	View bookingfeeline,parkline;
	private SignalRService mService;

	/**
	 * When false, GetFares reports the job's own fare unless the account-waiting row is visible,
	 * and sends no meter extra total.
	 */
	private boolean hasFareMeter;
	/**
	 * Must be true, together with the fares-miles setting being "1", for GetFares to send metered
	 * values.
	 */
	private boolean isfarecheck = true;
	/**
	 * When true, DataLongOperationAsynchTask starts the external fare window after it launches
	 * navigation.
	 */
	boolean canStartExternalMeter = false;

	SharedPreferencesObj spiobj = null;
	/**
	 * Written by DataLongOperationAsynchTask on its background thread and read in onPostExecute to
	 * pick a navigation app: "1", "2" or "3".
	 */
	String navigateType = "";

	/**
	 * Reads the extras settings for CommonObjects.objCurrentJob, shows or hides the extras
	 * columns, and keeps per-job flags in SharedPreferences so later steps can read them. Any
	 * exception that reaches the outer catch, such as unparsable JSON or a missing WaitingCharges
	 * key, resets the row's weight sum to 2.
	 */
	public void showMeterExtras(String extras) {

		try {
			// The extras arrive with "|" where JSON needs ",", so every pipe is swapped before
			// parsing.
			String ext = extras.replaceAll("\\|", ",");

			JSONObject obj = new JSONObject(ext);

			try{
				sp.edit().putString(SharedPreferencesObj.EnableManualFareOnFareMeter+CommonObjects.objCurrentJob.getJob_Id(), obj.optString(SharedPreferencesObj.EnableManualFareOnFareMeter)).commit();
			}catch (Exception e){

			}

			// weight sum of the extras row
			int extrasWeight = 2;
			// Shows the extras column and stores the per-quantity charge under "_FareMeterExtra"
			// only when it parses and is above zero; a zero, negative or unparsable value hides
			// the column again.
			if (obj.has("ShowExtraCharges") && obj.optString("ShowExtraCharges").equals("1")) {
				try{sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"ShowExtraCharges","1").commit();}catch (Exception e){}

				MeterExtraLyt.setVisibility(View.VISIBLE);
				if (obj.has("ExtraChargesPerQty") && obj.has("ExtraChargesPerQty")) {

					try {

						float extraChargesVal = Float.parseFloat(obj.getString("ExtraChargesPerQty"));

						if (extraChargesVal > 0) {

							spiobj.setFloatValue(CommonObjects.objCurrentJob.getJob_Id()+"_FareMeterExtra", extraChargesVal);
							MeterExtraLyt.setVisibility(View.VISIBLE);

							// Shows the stored meter extra total, not the per-quantity charge just
							// saved.
							ExtraText.setText(""+round(spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id()+"_FareMeterTotal"), 2));

						} else {
							MeterExtraLyt.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						MeterExtraLyt.setVisibility(View.GONE);
					}
				}
			}

			// Weight bookkeeping: the row starts at 2 and becomes 3 unless bookings fees are shown
			// without a BookingFeesRange; a hidden parking column takes 1 off and disabled meter
			// waiting charges take 2 off. Example: no booking fees gives 3, no parking gives 2,
			// waiting disabled gives 0, so the row is hidden.
			if (obj.has("ShowBookingFees") && obj.optString("ShowBookingFees").equals("1")) {

				try{sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"ShowBookingFees","1").commit();}catch (Exception e){}

				try {
					meterBookingFeeLyt.setVisibility(View.GONE);
					bookingfeeline.setVisibility(View.GONE);

					meterBookingFeeText.setText(String.format("%.2f", sp.getFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", 0)));

					if (obj.has("BookingFeesRange")) {


						// Booking fee bands are matched against metered fares plus waiting-time
						// charge.
						float TotalFees = sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0);
						JSONArray BookingFees;

						String bookingFeesRanges = sp.getString(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesRange", "");

						// A range list already saved for this job wins over the one in this
						// message, so a job keeps the bands it first received.
						if (bookingFeesRanges.equals("")) {

							BookingFees = obj.getJSONArray("BookingFeesRange");

						} else {

							BookingFees = new JSONArray(bookingFeesRanges);

						}
						meterBookingFeeText.setText(String.format("%.2f", sp.getFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", 0)));

                        try{
                            meterParkingFeetxt.setText(""+String.format("%.2f",  Float.parseFloat((CommonObjects.objCurrentJob.getParking().equals("") ? "0.00" : CommonObjects.objCurrentJob.getParking()))) );
                        }catch (Exception e){

                        }



						sp.edit()
								.putString(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesRange", BookingFees.toString())
								.commit();
						// Takes the first band whose inclusive From to To range holds the total.
						// Example: total 12.50 with bands 0 to 10 charging 1.00 and 10.01 to 20
						// charging 1.50 shows and stores 1.50 as this job's booking fee. When no
						// band matches, the fee shown earlier from preferences stays.
						for (int i = 0; i < BookingFees.length(); i++) {

							JSONObject variable = BookingFees.getJSONObject(i);

							float From = Float.parseFloat(variable.getString("From"));
							float To = Float.parseFloat(variable.getString("To"));

							if (TotalFees >= From && TotalFees <= To) {

								float Amount = Float.parseFloat(variable.getString("Charges"));

								meterBookingFeeText.setText(String.format("%.2f", Amount));

								sp.edit().putFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", Amount).putString(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesRange", BookingFees.toString()).commit();
								break;

							}
						}
						extrasWeight = 3;
					}
				} catch (Exception e) {
					extrasWeight = 3;
				}
			}else {
				extrasWeight = 3;
			}



			if (obj.has("ShowParkingCharges") && obj.optString("ShowParkingCharges").equals("1")) {

				try{sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"ShowParkingCharges","1").commit();}
				catch (Exception e){}

				meterParkingLyt.setVisibility(View.VISIBLE);
				parkline.setVisibility(View.VISIBLE);
			}else {
				extrasWeight--;
			}

			// Always writes "0" or "1" for this job, so a flag left from an earlier message is
			// overwritten.
			if (obj.has("RemoveExtraCharges") && obj.optString("RemoveExtraCharges").equals("1")) {

				extrasDetail.setVisibility(View.VISIBLE);

				sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"_RemoveExtraCharges", "1")
						.commit();
			}else {
				sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"_RemoveExtraCharges", "0")
						.commit();
			}

			if (obj.has("ChangePlotOnAsDirected") && obj.optString("ChangePlotOnAsDirected").equals("1")) {
				sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"_showPlots", "1")
						.commit();
			}


			if(CommonObjects.getEnableMeterWaitingCharges().equals("1")){

			}else{
				extrasWeight -= 2;
			}

			if(extrasWeight > 0){
				extrasLyt.setWeightSum(extrasWeight);
			}
			else{
				extrasLyt.setVisibility(View.GONE);
			}

			// Only meter type 3 stores the tariff list; if "meterTarrif" is missing the exception
			// is swallowed and nothing is saved.
			try {
				int mtype = sp.getInt("keyMeterType", 0);
				if(mtype==3){
					// ***************** Save Tarrifs ****************
					JSONArray tarriffs = obj.getJSONArray("meterTarrif");
					sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id()+"_METER_TERRIF_SETTINGS", tarriffs.toString()).commit();
					// ***************** End Save Tarrifs ****************
				}
			} catch (Exception e) {
			}


			// A waiting-charge message counts only when OtherMessage is non-empty and not the
			// literal text "null".
			if (obj.has("OtherMessage") && obj.getString("OtherMessage") != null
					&& !obj.getString("OtherMessage").equals("") && !obj.getString("OtherMessage").equals("null")) {


				String WaitingCharges = obj.getString("WaitingCharges");

				String WaitingMins = obj.getString("WaitingMins");

				try {
					if(sp==null)
						sp = PreferenceManager.getDefaultSharedPreferences(this);
					// Keeps a readable "minutes, currency symbol plus charge" summary for this
					// job.
					sp.edit().putString(CommonObjects.objCurrentJob.getJob_Id() + "_waitExtra", WaitingMins + "min(s)," + sp.getString(SharedPreferencesObj.CurrencySymbol, "Â£") + WaitingCharges).commit();
				} catch (Exception e) {
				}


				if (db == null)
					db = new DatabaseHandler(this);

				db.updateWaiting(WaitingCharges);

				// If waiting was already added to the fare, the old amount is taken out before the
				// new one is added. Example: fare 20, earlier waiting 2, new waiting 3 gives 20 -
				// 2 + 3 = 21, stored and shown as "21.0".
				if (CommonObjects.objCurrentJob.getWaiting() != null
						&& !CommonObjects.objCurrentJob.getWaiting().equals("")) {

					try {


						float previndialogWaitingCharges = Float.parseFloat(CommonObjects.objCurrentJob.getWaiting());

						float Currentfare = Float.parseFloat(CommonObjects.objCurrentJob.getFare()
								.trim());

						float waitingCharges = Float.parseFloat(WaitingCharges
								.trim());

						float defaultfare = Currentfare - previndialogWaitingCharges;

						float Totalfare = defaultfare + waitingCharges;

						CommonObjects.objCurrentJob.setFare("" + Totalfare);

						db.updateFaresOnly("" + Totalfare);
						fare_edit.setText("" + Totalfare);

						fare_edit.setTextColor(Color.GREEN);

					} catch (Exception e) {

						// When the numbers fail to parse, only the waiting value is recorded and
						// the fare is left unchanged.
						CommonObjects.objCurrentJob.setWaiting(WaitingCharges);

					}
				} else {

					float Currentfare = Float.parseFloat(CommonObjects.objCurrentJob.getFare()
							.trim());

					float waitingCharges = Float.parseFloat(WaitingCharges
							.trim());

					// No earlier waiting: the new charge is simply added, e.g. 20 + 3 = 23.
					float Totalfare = Currentfare + waitingCharges;

					CommonObjects.objCurrentJob.setFare("" + Totalfare);

					db.updateFaresOnly("" + Totalfare);
					fare_edit.setText("" + Totalfare);
					fare_edit.setTextColor(Color.GREEN);

				}


				CommonObjects.objCurrentJob.setWaiting(WaitingCharges);

				// The message text is the dialog title; the dialog cannot be cancelled, so the
				// driver must press OK.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(obj.getString("OtherMessage"))
						.setIcon(R.drawable.indicator_input_error)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create().show();

			}
		} catch (Exception e) {
			extrasLyt.setWeightSum(2);
		}

	}

	/**
	 * Hands the fare display to the activity's handle by posting message code 93.
	 */
	void showFaresOnMeter() {

		Message message = new Message();
		message.what = 93;

		handle.sendMessage(message);
	}

	/**
	 * Left empty without calling super, so the back button never closes this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void getDriverRecoverListner(String getDriverRecoverListner) {


	}

	/**
	 * Clears the job: builds a JobAction from metered or booked values and sends a
	 * paymentdetailsummary request over the hub. params[0][1] and params[0][2] are placed between
	 * "=" separators ahead of the JobAction JSON.
	 */
	public class GetFares extends AsyncTask<String[],Void,String>{
		private final String IP = CommonObjects.getServerIp();

		String mJobid = CommonObjects.objCurrentJob.getJob_Id();
		String mTableName = "current";
		String mColumnName = "currjob_id";
		String amount = "amount";
		private ProgressDialog mDialog;
		private String resp;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonObjects.showProgress(NotificationDetail.this,"Connecting Server...");
		}

		@Override
		protected String doInBackground(String[]... params) {
			// Starts as the failure text; it becomes null only when the request is sent over the
			// hub.
			resp = "failed:Please try again later or check your internet connection!";
			try {
				JobModel job = CommonObjects.objCurrentJob;
				JobAction jAction = new JobAction();
				jAction.JobId = jobid;
				jAction.DrvId = CommonObjects.getDriverId();
				jAction.DStatus = "1";
				jAction.JStatus = String.valueOf(JobStatus.CLEAR);

				float milage, charges, waitingCharges;
				String  isMeter;
				String WaitingTime = "";
				// With the account-waiting row visible, WaitingTime comes from Returntime()[1], or
				// "0.0" if that throws.
				if (lytaccountwaiting.getVisibility() == View.VISIBLE) {
					try {

						WaitingTime = String.valueOf(Returntime()[1]);
						float WaitingMiles = Returntime()[0];
					} catch (Exception ed) {
						ed.printStackTrace();
						WaitingTime = String.valueOf(0f);
					}

					if (CommonObjects.getFaresmiles().equals("1") && isfarecheck) {
						milage = sp.getFloat("milage", 0);
						charges = sp.getFloat("fares", 0);
						waitingCharges = sp.getFloat("waitingtimecharge", 0);
						isMeter = "1";
					} else {
						milage = sp.getFloat("milage", 0);
						charges = 0;
						waitingCharges = sp.getFloat("waitingtimecharge", 0);
						isMeter = "0";
					}
				} else {
					// Outside account waiting, metered values also need hasFareMeter; otherwise
					// the job's booked fare is sent with zero waiting charges and IsMeter "0".
					if (CommonObjects.getFaresmiles().equals("1") && isfarecheck && hasFareMeter) {
						milage = sp.getFloat("milage", 0);
						charges = sp.getFloat("fares", 0);
						waitingCharges = sp.getFloat("waitingtimecharge", 0);
						isMeter = "1";
					}
					else {
						milage = sp.getFloat("milage", 0);
						charges = Float.parseFloat(job.getFare());
						waitingCharges = 0;
						isMeter = "0";
					}


				}


				jAction.Fares = charges;
				jAction.Miles = milage;
				jAction.WaitingCharges = waitingCharges;
				jAction.WaitingTime = WaitingTime;
				jAction.IsMeter = isMeter;


				String strExtrasVal = "";
				try {

					float extra;
					// Without a fare meter the empty string fails to parse, the exception is
					// caught, and ExtraDropCharges is not set here.
					if (hasFareMeter) {

						extra = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id()+"_FareMeterTotal");
						strExtrasVal = String.format("%.2f", extra);
					}

					jAction.ExtraDropCharges = Float.parseFloat(strExtrasVal);
				} catch (Exception e) {

				}




				// Booking fee chosen by showMeterExtras for this job, or 0 if none was stored.
				float bookingfee = sp.getFloat(CommonObjects.objCurrentJob.getJob_Id()+"_BookingFeesVal", 0);

				jAction.BookingFee = bookingfee;

				String json = new Gson().toJson(jAction);

				StringBuilder sb = new StringBuilder();
				sb.append("jaction=");
				sb.append(json);

				// Request shape: "request paymentdetailsummary=" + params[0][1] + "=" +
				// params[0][2] + "=jaction=" + JobAction JSON.
				String r = "request paymentdetailsummary=" + params[0][1] + "="
						+ params[0][2] + "=" + sb.toString();

				if(isNetworkAvailable()){

					if (mService != null && mService.gethubState() == ConnectionState.Connected) {
						mService.requestExtraFares(r);
						resp = null;
					} else {
						resp = "failed:Please try again later or check your internet connection!";
					}

				}
				else{
					resp = "failed:Please try again later or check your internet connection!";

				}


			} catch (Exception e) {
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			CommonObjects.hideProgress();

			// A null or empty result means the request went out over the hub; only the progress
			// indicator is closed here.
			if(result==null || result.isEmpty())
				return;

			CommonObjects.hideProgress();
			Log.e("TAG","PAYMENT GATEWAY "+result);
			if(result!=null && !result.isEmpty()){
				// A JSON result with a non-empty Gateway opens ConnectPaymentSystem with the fare,
				// surcharge, parking, waiting and token fields; with no Gateway it goes to
				// PostAskPaymentType.
				if(result.startsWith("{")){
					try{
						if(sp==null)
							sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());


						JSONObject jobj = new JSONObject(result);

						Log.e("TAG","PAYMENT GATEWAY "+jobj);

						String fares = jobj.optString("Fares");
						String WaitingFares = jobj.optString(JobModel.JSON_WAITINGFares);

						String paymentType="";

						try {
							paymentType = jobj.optString("Gateway");
						}
						catch (Exception ex){}

						String tokenDetails="";

						try {
							tokenDetails = jobj.optString("tokendetails");
						}
						catch (Exception ex){}


						String affilateKey="";

						try {
							affilateKey = jobj.optString("affiliatekey");
						}
						catch (Exception ex){}

						if(!paymentType.equals("")){
							startActivity(new Intent(NotificationDetail.this, ConnectPaymentSystem.class)
									.putExtra("keyTableName", mTableName)
									.putExtra("keyColumnName", mColumnName)
									.putExtra("keyShowFares", jobj.optString("ShowFares"))
									.putExtra("keyShowSurcharge", jobj.optString("ShowSurcharge"))
									.putExtra("keyShowTip", jobj.optString("ShowTip"))
									.putExtra("keyShowTotal", jobj.optString("ShowTotal"))
									.putExtra("keyJobId", mJobid)
									.putExtra("keyFares", fares)
									.putExtra("keySurchargeRate", jobj.optString("Surcharge"))
									.putExtra("SurchargeType", jobj.optString("SurchargeType"))
									.putExtra("EditFares", jobj.optString(JobModel.JSON_Edit_FARES))
									.putExtra("ShowParking", jobj.optString(JobModel.JSON_SHOW_PARKING))
									.putExtra("KEY_JUDO_ID", jobj.optString("judoId"))
									.putExtra("ShowWaiting", jobj.optString(JobModel.JSON_SHOW_WAITING))
									.putExtra("EditParking", jobj.optString(JobModel.JSON_Edit_PARKING))
									.putExtra("EditWaiting", jobj.optString(JobModel.JSON_Edit_WAITING))
									.putExtra("Parking", jobj.optString(JobModel.JSON_parkingFares))
									.putExtra("Waiting", WaitingFares)
									.putExtra("PaymentMethodType", paymentType)
									.putExtra("KEY_Affiliate_Key", affilateKey)
									.putExtra("KEY_TOKEN_DETAILS", tokenDetails));
						}
						else {

							PostAskPaymentType(jobj);

						}

					}
					catch (Exception ex){
						ex.printStackTrace();
					}
				}
				else{
					try{

						AlertDialog.Builder builder = new AlertDialog.Builder(NotificationDetail.this);

						// Failure strings look like "failed:message"; only the text after the
						// first colon, up to any second colon, is shown.
						if(result.contains(":")){

							String[] split = result.split(":");

							builder = new AlertDialog.Builder(NotificationDetail.this);
							builder.setTitle("Error!")
									.setIcon(R.drawable.close)
									.setMessage(split[1])
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
										                    int which) {

										}
									}).setCancelable(false).create().show();
						}
					}
					catch (Exception ex){

					}
				}
			}


		}
	}

	/**
	 * Sends the driver's navigation request through the hub, then opens a navigation app if the
	 * send did not happen.
	 */
	class DataLongOperationAsynchTask extends AsyncTask<String, Void, String> {

		Context context;

		public DataLongOperationAsynchTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			CommonObjects.showProgress(context, "Please Wait...");

		}

		@Override
		protected String doInBackground(String... param) {

			try {

				// Parameters: [0] is the destination used in the app URIs, [2] the navigation
				// type, and [0], [1], [3] form the "request coordinates=" message.
				navigateType = param[2];
				parameter = param[0];

				String res = "request coordinates=" + param[0] + "=" + param[1]
						+ "=" + param[3];

				try {
					if (!isNetworkAvailable())
						return null;

					// Returns null with no network, no service or a hub that is not Connected, so
					// onPostExecute takes the local-app path.
					if (mService == null
							|| mService.gethubState() != ConnectionState.Connected)
						return null;

					mService.sendDriverNavigation(res);
					return "done";
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception ex) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a null result, meaning nothing was sent, leads to the external app: "3" uses
			// the here.directions scheme, "2" a waze query and "1" a google.navigation query.
			if (result == null) {
				CommonObjects.hideProgress();
				if (navigateType.equals("3")) {

					Intent intent = new Intent();
					intent.setAction("com.here.maps.DIRECTIONS");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setData(Uri
							.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));
					startActivity(intent);

				} else if (navigateType.equals("2")) {

					String url = "waze://?q=" + parameter;
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);

				} else if (navigateType.equals("1")) {
					Intent i = new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse("google.navigation:q="+parameter));
					startActivity(i);
				}



				// After launching navigation, the external fare window opens when
				// canStartExternalMeter is set.
				if(canStartExternalMeter){

				   StartExternalFareWindow();
				}



				CommonObjects.hideProgress();

			}
		}

	}

}
