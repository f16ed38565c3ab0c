/*
 * Shows the driver's current job and reacts to the replies that the SignalR service delivers as
 * plain strings: adding stops, extra fares, plot changes, meter extras, ring-back and account
 * charges. Each callback parses its string and either updates views and stored values or posts an
 * integer-coded Message to `handle`, which does the UI work. Job state lives in
 * `CommonObjects.objCurrentJob`, in the default SharedPreferences and in `spiobj`, with most keys
 * built from the job id. Clearing a job turns the meter, waiting, extras and parking values into a
 * `JobAction`, serialises it with Gson and sends it through the hub on a background thread.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.tordato.cabtreasure.Models.JobAction;
import com.tordato.cabtreasure.paymentsystem.ConnectPaymentSystem;
import com.google.gson.Gson;
import com.org.linphone.activities.LinphoneLauncherActivity;

import microsoft.aspnet.signalr.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The activity implements one listener interface per hub reply, so `SignalRService` calls these
 * methods directly with the raw reply text.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements SignalRService.addStopListner, SignalRService.MeterExtraChargesListner, SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner, SignalRService.driverSTCListner, SignalRService.driverClearJobListner, SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA, SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner, SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner, SignalRService.driverChangeDestinationListner, SignalRService.driverChangePlotListner, SignalRService.driverSelectedPlotListner, SignalRService.getExtraFaresListner, SignalRService.requestRingBackListener, SignalRService.getAccountChargesListner {
   /**
    * Static handle to the screen; it is set to null when a job already marked as paid is finished
    * from ClearButton.
    */
   public static NotificationDetail not_detail;
   AlertDialog alertD;
   LinearLayout third;
   LinearLayout lytaccountwaiting;
   Button clear;
   /**
    * Guards ClearButton so that only one clear request is started; it becomes true as soon as the
    * clear thread is prepared.
    */
   Boolean isclear = false;
   TextView faretext, milestext, totaltext, ExtraText, txtMob;
   /**
    * Created lazily in the callbacks that need it, because a callback may run while this is still
    * null.
    */
   SharedPreferencesObj spiobj = null;
   TextView FirstBabySeatDetails, SecondBabySeatDetails;
   private SignalRService mService;
   /**
    * These three meter settings come from parsePobActionResponse and are also saved under
    * keyHasFareMeter, keyRoundCalculation and keyMeterType.
    */
   private boolean hasFareMeter;
   private float mRoundCalculationMiles;
   private int meterType = 0;
   SharedPreferences sp;
   DatabaseHandler db;
   public String jobid, stringToSend;
   /**
    * Holds the first number from the mobile field, taken just before the call screen opens.
    */
   public static String numberDriverConnect = "";
   private Button addStops;
   /**
    * Filled by splitting the mobile text on "/", so a field such as "0123/0456" gives two entries.
    */
   String[] PhoneNumbers;

   @Override
   public void addStops(String response) {
      CommonObjects.hideProgress();
      // The null test must come first, because toLowerCase on a null reply would throw.
      if (response == null || response.toLowerCase().equals("exceptionoccured")) {
         Message message = new Message();
         message.what = 27;
         handle.sendMessage(message);
         PlayErrorSound();
      } else {
         try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when a key is missing, which sends control to the catch and gives
            // the same result as an error reply.
            addStops.setText("Add Stops(" + jsonObject.getString("stopsCount") + ")");
            String fares = jsonObject.getString("fares");
            // The new fare is written to the database before the in-memory job copy, so the stored
            // value is updated even when no current job is loaded.
            new DatabaseHandler(this).updateFares(fares);
            if (CommonObjects.objCurrentJob != null) {
               CommonObjects.objCurrentJob.setFare(fares);
               // Saved under "addstop_" plus the job id with a synchronous commit, so the stop
               // count belongs to this job only.
               sp.edit().putString("addstop_" + CommonObjects.objCurrentJob.getJob_Id(), jsonObject.getString("stopsCount")).commit();
            }
         } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = 27;
            handle.sendMessage(message);
            PlayErrorSound();
         }
      }
   }

   private boolean isfarecheck = true;

   private void parsePobActionResponse(String response) {
      // Reads a comma-separated reply whose first four fields are mileage symbol, meter flag,
      // rounding and meter type. For example, "mi,1,0.5,2" gives hasFareMeter true, 0.5f and
      // meterType 2, and a reply with fewer than four fields changes nothing.
      String[] fareMeterSettings = response.split(",");
      if (fareMeterSettings != null && fareMeterSettings.length >= 4) {
         String symbolMilage = fareMeterSettings[0];
         // Only the exact text "1" turns the meter on. Any other value, such as "true", turns it
         // off.
         hasFareMeter = fareMeterSettings[1].equals("1") ? true : false;
         mRoundCalculationMiles = (float) Double.parseDouble(fareMeterSettings[2]);
         meterType = Integer.parseInt(fareMeterSettings[3]);
         SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
         edit.putBoolean("keyHasFareMeter", hasFareMeter).
                 putFloat("keyRoundCalculation", mRoundCalculationMiles).
                 putInt("keyMeterType", meterType).commit();
         //process of extra charges for meter
         try {
            // The whole reply was split on commas, so the extras JSON in field 4 has to carry its
            // own commas as the two characters backslash-pipe. String.replace swaps them back
            // literally, and any fields after index 4 are not read.
            if (fareMeterSettings.length >= 5 && response.contains("jsonstring|")) {
               String jsonString = fareMeterSettings[4].replace("jsonstring|", "").replace("\\|", ",");
               // The extras are stored under a key that includes the job id, so they need a loaded
               // current job. Without one, the exception is caught and showMeterExtras is skipped.
               edit.putString(SharedPreferencesObj.MeterExtrasSettings + CommonObjects.objCurrentJob.getJob_Id(), jsonString).commit();
               showMeterExtras(jsonString);
            }
         } catch (Exception e) {
         }
      }
   }

   @Override
   public void getExtraFares(String getFaresDetail) {
      CommonObjects.hideProgress();
      if (getFaresDetail != null && !getFaresDetail.isEmpty()) {
         if (!getFaresDetail.startsWith("{")) {
            if (getFaresDetail.contains(":")) {
               // The dialog shows only the second colon-separated part: "error:Card declined"
               // shows "Card declined", and "a:b:c" shows only "b".
               String[] data = getFaresDetail.split(":");
               new AlertDialog.Builder(NotificationDetail.this)
                       .setTitle("Error!")
                       .setIcon(R.drawable.close)
                       .setMessage(data[1])
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface arg0, int arg1) {
                          }
                       }).setCancelable(false)
                       .create().show();
            }
         } else {
            try {
               // sp is created here if needed because this reply can arrive while the field is
               // still null.
               if (sp == null) {
                  sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               }
               JSONObject jsonObject = new JSONObject(getFaresDetail);
               Log.e("TAG", "PAYMENT GATEWAY " + jsonObject);

               // optString returns "" for a missing key, so absent fares, gateway, token or
               // affiliate values go on as empty strings.
               String basefare = jsonObject.optString("Fares");
               String _WaitingFare = jsonObject.optString(JobModel.JSON_WAITINGFares);
               String paymentGateway = "", tokenDetailsAry = "", KEY_Affiliate_Key1 = "";
               try {
                  paymentGateway = jsonObject.optString("Gateway");
               } catch (Exception e) {
                  paymentGateway = "";
               }
               try {
                  tokenDetailsAry = jsonObject.optString("tokendetails");
               } catch (Exception e) {
                  tokenDetailsAry = "";
               }
               try {
                  KEY_Affiliate_Key1 = jsonObject.optString("affiliatekey");
               } catch (Exception e) {
                  KEY_Affiliate_Key1 = "";
               }
               // A non-empty "Gateway" sends the driver to ConnectPaymentSystem with every display
               // and edit flag taken from the reply. "current" and "currjob_id" name the table and
               // column in which the job's transaction is looked up, as getTransactionId does
               // elsewhere in this class. With no gateway, PostAskPaymentType handles the JSON.
               if (!paymentGateway.equals("")) {
                  startActivity(new Intent(NotificationDetail.this, ConnectPaymentSystem.class)
                          .putExtra("keyTableName", "current")
                          .putExtra("keyColumnName", "currjob_id")
                          .putExtra("keyShowFares", jsonObject.optString("ShowFares"))
                          .putExtra("keyShowSurcharge", jsonObject.optString("ShowSurcharge"))
                          .putExtra("keyShowTip", jsonObject.optString("ShowTip"))
                          .putExtra("keyShowTotal", jsonObject.optString("ShowTotal"))
                          .putExtra("keyJobId", CommonObjects.objCurrentJob.getJob_Id())
                          .putExtra("keyFares", basefare)
                          .putExtra("keySurchargeRate", jsonObject.optString("Surcharge"))
                          .putExtra("SurchargeType", jsonObject.optString("SurchargeType"))
                          .putExtra("EditFares", jsonObject.optString(JobModel.JSON_Edit_FARES))
                          .putExtra("ShowParking", jsonObject.optString(JobModel.JSON_SHOW_PARKING))
                          .putExtra("ShowWaiting", jsonObject.optString(JobModel.JSON_SHOW_WAITING))
                          .putExtra("EditParking", jsonObject.optString(JobModel.JSON_Edit_PARKING))
                          .putExtra("EditWaiting", jsonObject.optString(JobModel.JSON_Edit_WAITING))
                          .putExtra("Parking", jsonObject.optString(JobModel.JSON_parkingFares))
                          .putExtra("Waiting", _WaitingFare)
                          .putExtra("PaymentMethodType", paymentGateway)
                          .putExtra("KEY_Affiliate_Key", KEY_Affiliate_Key1)
                          .putExtra("KEY_TOKEN_DETAILS", tokenDetailsAry)
                  );
               } else {
                  PostAskPaymentType(jsonObject);
               }
            } catch (Exception ex) {
               // JSON errors are only printed, so the driver sees no message for a malformed
               // reply.
               ex.printStackTrace();
            }
         }
      } else {
         Toast.makeText(NotificationDetail.this, "Please try again!", Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public void getDriverSelectedPlot(String selectedPlotResponse) {
      // Only the exact string "true" counts as success and posts what=20. Null or any other text
      // just shows "Plot not changed".
      if (selectedPlotResponse != null && selectedPlotResponse.equals("true")) {
         Message message = new Message();
         message.what = 20;
         handle.sendMessage(message);
         Toast.makeText(NotificationDetail.this, "Plot changed", Toast.LENGTH_SHORT).show();
      } else {
         Toast.makeText(NotificationDetail.this, "Plot not changed", Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public void getMeterExtraChargesListner(String extraCharges) {
      CommonObjects.hideProgress();
      if (extraCharges != null) {
         if (extraCharges.toLowerCase().equals("exceptionoccured")) {
            Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();
         } else if (extraCharges.toLowerCase().equals("")) {
            Toast.makeText(this, "Extra charges not available on this job", Toast.LENGTH_LONG).show();
         } else {
            try {
               if (spiobj == null) {
                  spiobj = new SharedPreferencesObj(this);
               }
               float dubvalofextra = Float.parseFloat(extraCharges);
               spiobj.setFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterExtra", dubvalofextra);
               showDialog();
            } catch (Exception e) {
               Toast.makeText(this, "Extra charges not in correct format", Toast.LENGTH_LONG).show();
            }
         }
      } else {
         Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();
      }
   }

   @Override
   public void getRingBack(String obj) {
      try {
         if (obj != null && obj.toLowerCase().startsWith("success")) {
            Message message = new Message();
            message.obj = obj;
            message.what = 121;
            handle.sendMessage(message);
         } else if (obj != null && obj.toLowerCase().startsWith("fail")) {
            Message message = new Message();
            message.what = 1131;
            message.obj = obj;
            handle.sendMessage(message);
         } else {
            Message message = new Message();
            message.what = 1111;
            handle.sendMessage(message);
         }
      } catch (Exception ex) {
         // An exception here is treated like an unknown reply, with the error sound added.
         Message message = new Message();
         message.what = 1111;
         handle.sendMessage(message);
         PlayErrorSound();
      }
   }

   @Override
   public void getAccountCharges(String reasectionforcharges) {
      try {
         if (reasectionforcharges != null) {
            if (reasectionforcharges.startsWith("nocharges") || reasectionforcharges.startsWith("ignore")) {
               // When this runs with no current job or a null payment value, the exception posts
               // what=4 instead of clearing.
               if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card")) {
                  if (new DatabaseHandler(NotificationDetail.this).getTransactionId("current", "currjob_id", CommonObjects.objCurrentJob.getJob_Id()).equals("")) {
                     ClearButton();
                  } else {
                     ClearButton();
                  }
               } else {
                  ClearButton();
               }
            } else if (reasectionforcharges.startsWith("notcalled")) {
               Message message = new Message();
               message.what = 27;
               message.obj = reasectionforcharges;
               handle.sendMessage(message);
            } else {
               Message message = new Message();
               message.what = 7214;
               message.obj = reasectionforcharges;
               handle.sendMessage(message);
            }
         } else {
            Message message = new Message();
            message.what = 27;
            message.obj = "";
            handle.sendMessage(message);
         }
      } catch (Exception ex) {
         Message message = new Message();
         message.what = 4;
         handle.sendMessage(message);
         PlayErrorSound();
      }
   }

   /**
    * Rebuilds `CommonObjects.objCurrentJob` and driver info from the database after the static
    * state is lost. Any failure is ignored, so callers may still see a null job.
    */
   private void ReInitializeCurrentObjIfNull() {
      try {
         if (CommonObjects.objCurrentJob == null) {
            DatabaseHandler db = new DatabaseHandler(this);
            db.getcurrentjob();
            db.getinfo();
         }
         if (!CommonObjects.getDriverNo().equals("") && CommonObjects.getDriverNo().equals(null)) {
            DatabaseHandler db = new DatabaseHandler(this);
            db.getinfo();
         }
      } catch (Exception ex) {
      }
   }

   private void SetFareMeterSevenSegmentFont() {
      // The three meter views must already be bound, and the font is loaded again from assets on
      // every call.
      Typeface myTypeface = Typeface.createFromAsset(getAssets(), "SevenSegmentFont.ttf");
      faretext.setTypeface(myTypeface);
      milestext.setTypeface(myTypeface);
      totaltext.setTypeface(myTypeface);
   }

   /**
    * Splits the baby-seat text on "<<<". "Infant<<<Booster" fills both rows, while "Infant<<<"
    * gives one element, because split drops trailing empty strings, so the second row is hidden.
    * Text without "<<<" hides the whole heading, even if it holds a single seat.
    */
   void Setbabyseats() {
      try {
         findViewById(R.id.BabySeatHeading).setVisibility(View.VISIBLE);
         String baby[];
         if (CommonObjects.objCurrentJob.getBabySeats() != null && CommonObjects.objCurrentJob.getBabySeats().contains("<<<")) {
            baby = CommonObjects.objCurrentJob.getBabySeats().split("<<<");
            FirstBabySeatDetails.setText(baby[0]);
            if (baby.length > 1) {
               findViewById(R.id.Lyt_SecondBaby).setVisibility(View.VISIBLE);
               // An empty first-seat-style entry such as "A<<<<<<B" leaves the second element
               // empty, so the row is hidden again after being shown.
               if (baby[1].equals("")) {
                  findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
               }
               SecondBabySeatDetails.setText(baby[1]);
            } else {
               findViewById(R.id.Lyt_SecondBaby).setVisibility(View.GONE);
            }
         } else
            findViewById(R.id.BabySeatHeading).setVisibility(View.GONE);


      } catch (Exception e) {
      }

   }

   private void showFaremeter() {
      // The meter panel appears only when the POB settings turned the meter on. The extras total,
      // rounded to 2 places, appears only when EnableMeterExtraCharges is "1", and it needs both
      // sp and spiobj to be set.
      if (hasFareMeter) {
         third.setVisibility(View.VISIBLE);
         if (sp.getString(SharedPreferencesObj.EnableMeterExtraCharges, "0").equals("1")) {//enableextracharge 1 /0
            ExtraText.setText("" + round(spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal"), 2));
         }
      }
   }

   /**
    * Sets to zero the same "milage", "fares" and "waitingtimecharge" values that ClearButton later
    * reads, together with the static wait timers. Running it before a clear therefore sends zero
    * meter values.
    */
   private void ResetMilage() {
      try {
         SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
         ed.putFloat("fares", 0.0f);
         ed.putFloat("milage", 0.0f);
         ed.putFloat("waitingtimecharge", 0.0f);
         ed.putLong("prevwaittimer", 0l);
         ed.putBoolean("isFaremeterRegister", false);
         ed.putString("isFareMeterWaiting", "0");
         ed.commit();
         ResetAutoWaitingSecs();
         CommonObjects.waittimer = 0l;
         CommonObjects.prevwaittimer = 0l;
      } catch (Exception e) {
      }
   }

   private void ReloadJob() {
      try {
         final Handler handle = new Handler();
         Thread im = new Thread(new Runnable() {
            @Override
            public void run() {
            }
         });
         im.start();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void callCustomerConnect() {

      // Only the first "/"-separated number is dialled. Empty text splits to a single "", which
      // leads to the "Invalid Number" toast.
      PhoneNumbers = txtMob.getText().toString().split("/");
      try {
         if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(this);
         }
         if (PhoneNumbers[0] != null && !PhoneNumbers[0].equals("")) {
            numberDriverConnect = PhoneNumbers[0];
            Intent intent = new Intent(this, LinphoneLauncherActivity.class);
            // CLEAR_TOP with NEW_TASK brings up the call screen in its own task without keeping
            // older copies of it stacked above.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
         } else {
            Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
         }
         // The dialog is closed whether or not a call was started.
         alertD.cancel();

      } catch (Exception ed) {
         ed.printStackTrace();
      }
   }

   public void ClearButton() {
      // Courier jobs skip the whole meter and payment path. They pass isfarecheck as the text
      // "true" or "false" to CourierJob and finish this job at once.
      if (CommonObjects.getCourierJob().equals("1")) {

         startActivity(new Intent(this, CourierJob.class).putExtra("isfare", isfarecheck + ""));
         FinishJob(true);

      } else {

         if (CommonObjects.objCurrentJob != null) {

            // A transaction id that was never loaded is looked up in table "current" by job id
            // before the card check.
            if (CommonObjects.objCurrentJob.getTransactionId() == null) {
               new DatabaseHandler(NotificationDetail.this).getTransactionId("current", "currjob_id", CommonObjects.objCurrentJob.getJob_Id());
            }

            // A card job with an empty transaction id cannot be cleared. It posts what=1390
            // instead.
            if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card") && CommonObjects.objCurrentJob.getTransactionId().equals(""))
            {
               Message message = new Message();
               message.what = 1390;
               handle.sendMessage(message);
            }
            else
            {
               db = new DatabaseHandler(NotificationDetail.this);
               // The background change and the flag are set together before the thread starts, so
               // a second tap cannot start another clear.
               if (!isclear) {

                  clear.setBackgroundResource(R.drawable.clearblack1);
                  isclear = true;
                  Thread clthread = new Thread(new Runnable() {

                     @Override
                     public void run() {
                        String nf = "0";
                        try {
                           JobAction jobAction = new JobAction();
                           jobAction.JobId = jobid;
                           jobAction.DrvId = CommonObjects.getDriverId();
                           jobAction.DStatus = "1";
                           jobAction.JStatus = String.valueOf(JobStatus.CLEAR);
                           // There are three cases: the waiting layout is shown, the meter is
                           // active with no waiting layout, or only miles are sent.
                           float milesValue = 0, fareValue = 0, waitimer = 0.0f, waitfare = 0.0f;
                           String waitingTime = "";
                           // In both sub-branches the waiting charge sent is the stored
                           // "waitingtimecharge". Only the time from Returntime()[1] is kept from
                           // that call.
                           if (lytaccountwaiting.getVisibility() == View.VISIBLE) {
                              try {
                                 waitimer = Returntime()[1];
                                 waitfare = Returntime()[0];
                              } catch (Exception ex) {
                                 ex.printStackTrace();
                                 waitimer = 0.0f;
                              }
                              // Meter fares go out only when the fares-and-miles option is "1" and
                              // isfarecheck holds. In that case IsMeter becomes "1".
                              if (CommonObjects.getFaresmiles().equals("1") && isfarecheck) {
                                 nf = "1";
                                 milesValue = sp.getFloat("milage", 0.0f);
                                 // A manual fare above zero wins. Manual 12.5 sends 12.5, while
                                 // manual 0 with a metered fare of 9.8 sends 9.8.
                                 fareValue = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") > 0.0f ? spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") : sp.getFloat("fares", 0.0f);
                                 waitfare = sp.getFloat("waitingtimecharge", 0.0f);
                              } else {
                                 milesValue = sp.getFloat("milage", 0.0f);
                                 waitfare = sp.getFloat("waitingtimecharge", 0.0f);
                                 fareValue = 0.0f;
                              }
                              waitingTime = String.valueOf(waitimer);
                           } else if (CommonObjects.getFaresmiles().equals("1") && isfarecheck && hasFareMeter) {
                              nf = "1";
                              milesValue = sp.getFloat("milage", 0.0f);
                              fareValue = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") > 0.0f ? spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterManual") : sp.getFloat("fares", 0.0f);
                              waitfare = sp.getFloat("waitingtimecharge", 0.0f);
                           } else {
                              milesValue = sp.getFloat("milage", 0.0f);
                              fareValue = 0.0f;
                              waitfare = 0.0f;
                           }
                           jobAction.Fares = fareValue;
                           jobAction.Miles = milesValue;
                           jobAction.WaitingCharges = waitfare;
                           jobAction.WaitingTime = waitingTime;
                           jobAction.IsMeter = nf;
                           jobAction.TransId = CommonObjects.objCurrentJob.getTransactionId();
                           jobAction.TotalMeterExtra = spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal");
                           jobAction.Latitude = CommonObjects.lat;
                           jobAction.Longitude = CommonObjects.lng;
                           try {//send extras details
                              // Notes are kept as a JSON array of amount and comment objects.
                              // [{"amount":"2","comment":"Toll"}] becomes "Extra : 2- Comment :
                              // Toll|". A missing key in any entry leaves ExtrasDetail unset.
                              String extravalnote = sp.getString(CommonObjects.objCurrentJob.getJob_Id() + "FareMeterExtraValNote", "[]");
                              JSONArray jArrayValNote = new JSONArray(extravalnote);
                              String ExtrasDetailnote = "";
                              for (int i = 0; i < jArrayValNote.length(); i++) {
                                 JSONObject jobj = jArrayValNote.getJSONObject(i);
                                 ExtrasDetailnote += "Extra : " + jobj.getString("amount") + "- Comment : " + jobj.getString("comment") + "|";
                              }
                              if (ExtrasDetailnote != null && !ExtrasDetailnote.equals("")) {
                                 jobAction.ExtrasDetail = ExtrasDetailnote;
                              }
                           } catch (Exception ex) {
                           }
                           try {
                              // The value is formatted with Locale.US so that parseFloat always
                              // sees a "." decimal point, whatever the device locale. For example,
                              // 3.456 becomes "3.46" and then 3.46f. It comes from the meter
                              // extras total when the meter is on, otherwise from the job's
                              // "fixedExtraVal".
                              jobAction.ExtraDropCharges = Float.parseFloat(String.format(Locale.US, "%.2f", hasFareMeter ? spiobj.getFloatValue(CommonObjects.objCurrentJob.getJob_Id() + "_FareMeterTotal") : sp.getFloat(CommonObjects.objCurrentJob.getJob_Id() + "fixedExtraVal", 0.0f)));
                           } catch (Exception ex) {
                           }
                           try {
                              // Parking text that is not a number leaves ParkingCharges at its
                              // default, because the exception is ignored.
                              if (CommonObjects.objCurrentJob != null && !CommonObjects.objCurrentJob.getParking().equals("")) {
                                 jobAction.ParkingCharges = Float.parseFloat(CommonObjects.objCurrentJob.getParking());
                              }
                           } catch (Exception ex) {
                           }
                           Gson gson = new Gson();
                           String jAction = gson.toJson(jobAction);
                           try {
                              if (CommonObjects.objCurrentJob != null && CommonObjects.objCurrentJob.getTransactionId() != null && CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                                 if (CommonObjects.objCurrentJob.getAccount().equals("") || CommonObjects.objCurrentJob.getAccount().equals(" ")) {
                                    if (spiobj == null) {
                                       spiobj = new SharedPreferencesObj(NotificationDetail.this);
                                    }
                                    jobAction.PaymentType = spiobj.getPaymentType("X_" + CommonObjects.objCurrentJob.getJob_Id());
                                 } else {
                                    jobAction.PaymentType = "";
                                 }
                              }
                           } catch (Exception e1) {

                           }
                           // The hub expects the serialised action prefixed with "jaction=".
                           stringToSend = "jaction=" + jAction;
                           // The request goes out only when the network is up and the hub reports
                           // Connected. Otherwise what=4 is posted with the error sound.
                           if (isNetworkAvailable()) {
                              if (mService != null && mService.gethubState() == ConnectionState.Connected) {
                                 mService.sendDriverClear(stringToSend);
                              } else {
                                 Message message = new Message();
                                 message.what = 4;
                                 handle.sendMessage(message);
                                 PlayErrorSound();
                              }
                           } else {
                              Message message = new Message();
                              message.what = 4;
                              handle.sendMessage(message);
                              PlayErrorSound();
                           }
                        } catch (Exception ex) {
                           Message message = new Message();
                           message.what = 4;
                           handle.sendMessage(message);
                           PlayErrorSound();
                        }
                     }
                  });
                  clthread.setPriority(Thread.MAX_PRIORITY);
                  // If the "ispaid" flag is set, the flag is removed and the job finishes at once,
                  // so the prepared thread never starts and no clear request is sent.
                  if (sp.getBoolean("ispaid", false)) {
                     sp.edit().remove("ispaid").commit();
                     FinishJob(true);
                     not_detail = null;
                  } else {
                     clthread.start();
                  }

               }


            }
         }


      }

   }
}
