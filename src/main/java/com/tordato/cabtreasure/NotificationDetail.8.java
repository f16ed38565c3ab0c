/*
 * Handles the server's answers to each step of the driver's current job by implementing the
 * SignalRService listener interfaces: accept, arrive, passenger on board, STC, clear, recover,
 * no-pickup, change of destination or plot, and navigation. Each callback sorts the reply string
 * into one of four cases: "true", "false:" followed by a message, "exceptionoccured", or anything
 * else. In most cases it then posts a numbered Message to the shared handle handler, which does
 * the screen work. Successful steps also record a step number through db.updateContact and close
 * db. Fields such as jobid, parameter, navigateType, destinationAddress, isclear and isfarecheck
 * are set before a request and read here when its answer arrives. The payment dialog writes the
 * chosen type onto CommonObjects.objCurrentJob and then either opens ConnectPaymentSystem for card
 * payments or goes on to ClearButton.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.tordato.cabtreasure.paymentsystem.ConnectPaymentSystem;
import com.org.linphone.LinphoneService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class NotificationDetail extends AppCompatActivity implements SignalRService.addStopListner, SignalRService.MeterExtraChargesListner, SignalRService.driverAcceptJobListner, SignalRService.driverPOBListner, SignalRService.driverSTCListner, SignalRService.driverClearJobListner, SignalRService.driverArriveListner, SignalRService.recoverJobFromPDA, SignalRService.noPickupFromPDA, SignalRService.driverRecoverListner, SignalRService.noPickupAuthFromPDA, SignalRService.driverNavigationListner, SignalRService.driverChangeDestinationListner, SignalRService.driverChangePlotListner, SignalRService.driverSelectedPlotListner, SignalRService.getExtraFaresListner, SignalRService.requestRingBackListener, SignalRService.getAccountChargesListner {


    /**
     * The clear and no-pickup buttons; their backgrounds are reset in the payment and no-pickup
     * paths below.
     */
    Button clear,nopick;
    /**
     * Destination text used in navigation URIs whenever usable coordinates are missing; the HERE
     * path rewrites it in place.
     */
    String parameter;

    public String fare;
    public String pickupdate;

    LinearLayout third;

    DatabaseHandler db;
     SharedPreferences sp;
   /**
    * A one-element array, so anonymous inner classes can replace the value;
    * getDriverChangeDestination joins it to the server reply.
    */
   final String[] destinationAddress = {""};
    /**
     * Holds the split fields of the latest plot entry only; it is rebuilt for each entry in
     * getDriverChangePlot.
     */
    List<String> plotlist;
    /**
     * Parallel to plotsid: index i of both arrays describes the same plot.
     */
    String[] plotsitem;
    String[] plotsid;
    public String jobid;
    /**
     * Static handle on the activity, cleared after a successful clear response.
     */
    public  static NotificationDetail not_detail;
    /**
     * Message text taken from a "false:..." accept reply, posted with message code 17 for the
     * handler to read.
     */
    public String alertMsg = null;
    /**
     * Reset to false on every STC reply; the payment dialog calls ClearButton only while this is
     * false.
     */
    Boolean isclear = false;

    Boolean joblate = false;
    /**
     * While true and fares-by-miles is "1", a successful clear posts message 51 instead of
     * finishing the job directly.
     */
    private boolean isfarecheck = true;
    /**
     * Once this reaches 3 or more, a failed arrive attaches a resend string to its message.
     */
    int clearCount = 0;
    /**
     * When true, every navigation branch opens the external fare window after launching the
     * navigation app.
     */
    boolean canStartExternalMeter = false;
    SharedPreferencesObj spiobj = null;

    /**
     * "1", "2" or "3" picks the navigation app; any other value launches nothing, but progress is
     * still hidden.
     */
    String navigateType="";

    @Override
    public void getdriverAcceptJobListner(String pickupdateresult) {


        // The progress indicator is hidden before branching, so every reply, including null,
        // dismisses it.
        CommonObjects.hideProgress();
        if (pickupdateresult!=null && pickupdateresult.equals("true")) {

            // Acceptance time is taken when the server confirms, not when the driver tapped.
            accepttime=Calendar.getInstance();
           // The pickup time is parsed once, in "dd/MM/yyyy HH:mm" format, and kept for later
           // calls; a parse failure is only printed and leaves it null.
           if(pickupdatetime==null)
           {
               try {
                   if(CommonObjects.objCurrentJob != null){
                       String pickupdate= CommonObjects.objCurrentJob.getPickupdate();
                       Date date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(pickupdate);
                       pickupdatetime = Calendar.getInstance();
                       pickupdatetime.setTime(date);


                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }


            // the job counts as late when it was accepted more than 3 minutes before pickup
            try {
                // Integer division truncates to whole minutes: pickup 10 minutes after acceptance
                // gives 600000/60000 = 10, so joblate is set, while 3 min 59 s gives 3 and is not
                // late. A null pickupdatetime throws here, the exception is swallowed, and joblate
                // is left unchanged.
                long diff_in_min = (pickupdatetime.getTimeInMillis() - accepttime.getTimeInMillis())/60000;
                if(diff_in_min>3) {
                    if (diff_in_min >= 0) {
                        joblate = true;
                    }
                }
            }
            catch (Exception e)
            {

            }


            // The handler is told first, then the job's step 4 is stored and db is closed, as
            // every successful step below does.
            Message message = new Message();
            message.what = 10;
            handle.sendMessage(message);
            db.updateContact(4);
            db.close();

        } else if (pickupdateresult!=null && pickupdateresult.startsWith("false")) {

            // Only the text between the first and second colon is kept: "false:Taken:2" gives
            // "Taken". The reply must contain a colon after "false".
            alertMsg = pickupdateresult.split(":")[1];
            Message message = new Message();
            message.what = 17;
            handle.sendMessage(message);


        }

       else if(pickupdateresult!=null && pickupdateresult.toLowerCase().equals("exceptionoccured"))
       {
           // A cloud exception shows a toast and then posts the same code 60 as any unrecognised
           // reply.
           Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

           CommonObjects.hideProgress();
           Message message=new Message();
           message.what = 60;
           handle.sendMessage(message);

       }

        else {

            Message message=new Message();
            message.what = 60;
            handle.sendMessage(message);
        }



    }

    /**
     * Success is any reply containing a colon. A reply that is empty or has no colon, other than
     * "exceptionoccured", posts no message at all.
     */
    @Override
    public void getdriverPOBListner(String pobResponse) {
        try {


            if(pobResponse!=null) {

                if(pobResponse.equals("") || !pobResponse.contains(":"))
             {
                 if(pobResponse.toLowerCase().equals("exceptionoccured"))
                 {
                     Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

                     CommonObjects.hideProgress();
                     Message message = new Message();
                     message.what = 22;
                     handle.sendMessage(message);
                 }

             }
             else
             {

                 // The Linphone service is stopped before the reply is parsed and the mileage is
                 // reset.
                 stopService(new Intent(this, LinphoneService.class));


                 parsePobActionResponse(pobResponse);
                 // ResetMilage runs on both arrive and POB success, so whatever it resets starts
                 // again at each of these steps. After it, the handler gets message 2 and step 7
                 // is stored.
                 this.ResetMilage();
                 Message message = new Message();
                 message.what = 2;
                 handle.sendMessage(message);
                 db.updateContact(7);
                 db.close();
             }

            }

            else
            {
                Message message = new Message();
                message.what = 22;
                handle.sendMessage(message);
            }
        }
        catch (Exception e)
        {
            // Any exception during parsing or reset posts 22, the same code as a null reply.
            Message message = new Message();
            message.what = 22;
            handle.sendMessage(message);
        }

    }

    @Override
    public void getdriverSTCListner(String stcresult) {
        // Cleared before the reply is checked, so the next payment dialog can call ClearButton
        // again whether or not STC succeeded.
        isclear = false;


        // Success posts 3 and stores step 8; a cloud exception and any other reply both post 33.
        if (stcresult!=null && stcresult.equals("true")) {
            Message message = new Message();
            message.what = 3;
            handle.sendMessage(message);
            db.updateContact(8);
            db.close();
        }  else if(stcresult!=null && stcresult.toLowerCase().equals("exceptionoccured"))
        {
            Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

            CommonObjects.hideProgress();
            Message message=new Message();
            message.what = 33;
            handle.sendMessage(message);

        }


        else {
            Message message=new Message();
            message.what = 33;
            handle.sendMessage(message);
        }
    }

    @Override
    public void getdriverClearJobListner(String clearresult) {
        try {

            if (clearresult!=null && clearresult.equals("true")) {
                // Compared as a string, so only exactly "1" together with isfarecheck defers
                // finishing to the handler through message 51.
                if (CommonObjects.getFaresmiles().equals("1") && isfarecheck ) {
                    Message message = new Message();
                    message.what = 51;
                    handle.sendMessage(message);
                } else {

                    FinishJob(true);

                }
                // Reached on both success paths, after either posting 51 or calling FinishJob.
                not_detail = null;
            }

           else if(clearresult!=null && clearresult.toLowerCase().equals("exceptionoccured"))
            {
                // A cloud exception posts 33, the STC failure code, while other failures below
                // post 4 and play the error sound.
                Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

                CommonObjects.hideProgress();
                Message message=new Message();
                message.what = 33;
                handle.sendMessage(message);

            }

            else{
                Message message = new Message();
                message.what = 4;
                handle.sendMessage(message);
                PlayErrorSound();
            }
        } catch (Exception e) {

            Message message = new Message();
            message.what = 4;
            handle.sendMessage(message);
            PlayErrorSound();
        }
    }

    @Override
    public void getdriverArriveListner(String result) {
        try {
            // Success resets the mileage before telling the handler, then stores step 6.
            if (result!=null && result.equals("true")) {
                this.ResetMilage();

                Message message = new Message();
                message.what = 1;
                handle.sendMessage(message);
                db.updateContact(6);
                db.close();
            }
            else if(result!=null && result.toLowerCase().equals("exceptionoccured"))
            {
                    Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();
                CommonObjects.hideProgress();
                Message message=new Message();
                message.what = 11;
                handle.sendMessage(message);
            }
            else if(result!=null && result.startsWith("restriction"))
            {

                // The whole reply, starting with "restriction", travels as message.obj so the
                // handler can show its details.
                Message message=new Message();
                message.what = 1121;
                message.obj=result;
                handle.sendMessage(message);
            }
            else {
                Message message = new Message();
                message.what = 11;
                handle.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = new Message();
            message.what = 11;

            // after repeated failures the arrive action is passed on for resending
            if(clearCount>=3)
                message.obj="action button="+jobid+"="+CommonObjects.getDriverId()+"="+JobStatus.ARRIVED+"=6="+sp.getFloat("milage", 0)+"="+round(sp.getFloat("fares", 0) + sp.getFloat("waitingtimecharge", 0), 1)+"=ACK=";


            handle.sendMessage(message);
            PlayErrorSound();
        }

    }
    /**
     * Both are kept between calls; once pickupdatetime is set, later acceptances reuse it instead
     * of parsing again.
     */
    Calendar accepttime,pickupdatetime;
    @Override
    public void getRecoverJobListner(String result) {

        // Success starts timerforauth; a cloud exception and any other reply both post 13.
        if (result!=null && result.equals("true")) {

            timerforauth();
        }

        else if(result!=null && result.toLowerCase().equals("exceptionoccured"))
        {
            Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

            CommonObjects.hideProgress();
            Message message=new Message();
            message.what = 13;
            handle.sendMessage(message);

        }


        else {

            Message message = new Message();
            message.what = 13;
            handle.sendMessage(message);
        }}


    @Override
    public void getNoPickupListner(String result) {

        try


        {  if (spiobj.GetSPFALSE(SharedPreferencesObj.DisableJobAuth) ) {

            if (result != null && result.equals("true")) {

                FinishJob(true, false);

            } else if (result != null && result.toLowerCase().startsWith("false:")) {

                CommonObjects.hideProgress();
                nopick.setBackgroundResource(R.drawable.nopickup1);

                // The limit of 2 keeps later colons in the shown text: "false:a:b" shows "a:b".
                // The prefix test lowercases first, so "FALSE:" also matches.
                String[] errorMessage = result.split(":", 2);
                new AlertDialog.Builder(this).setTitle("Warning!").setIcon(R.drawable.alert_icon)
                        .setMessage(errorMessage[1])
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        }).setCancelable(false).create().show();

            } else if (result != null && result.toLowerCase().equals("exceptionoccured")) {
                Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

                CommonObjects.hideProgress();
                Message message = new Message();
                message.what = 13;
                handle.sendMessage(message);

            } else {

                Message message = new Message();
                message.what = 13;
                handle.sendMessage(message);
            }
        }

        else {

            if (result != null && result.equals("true")) {
                timerforauth();

            } else if (result != null && result.toLowerCase().startsWith("false:")) {
                // Here the authorisation progress is hidden, not the general one used in the first
                // branch.
                CommonObjects.hideProgressAuth();

                // Without a limit only the first segment after "false" is shown: "false:a:b" shows
                // "a".
                String[] errorMessage = result.split(":");
                new AlertDialog.Builder(this).setTitle("Warning!").setIcon(R.drawable.indicator_input_error)
                        .setMessage(errorMessage[1])
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        }).setCancelable(false).create().show();

            } else if (result != null && result.toLowerCase().equals("exceptionoccured")) {
                Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();

                CommonObjects.hideProgress();
                Message message = new Message();
                message.what = 13;
                handle.sendMessage(message);

            } else {

                Message message = new Message();
                message.what = 13;
                handle.sendMessage(message);
            }

        }

        }
        catch (Exception e){

            Message message = new Message();
            message.what = 13;
            handle.sendMessage(message);
            PlayErrorSound();
        }

    }

    @Override
    public void getNoPickupAuthListner(String result) {
        // Only the exact reply "true" starts timerforauth; null and every other reply post 13.
        if (result != null && result.equals("true")) {
            timerforauth();

        }
        else {

            Message message = new Message();
            message.what = 13;
            handle.sendMessage(message);
        }

    }

    @Override
    public void getDriverChangeDestination(String result) {

        if(result!=null) {
            // A reply of "false" posts 26. Any other non-null reply posts 25 with obj "A<<<R",
            // where A is the stored destination and R is the reply. A null reply posts 27.
            if (result.equals("false")) {
                Message message=new Message();
                message.what = 26;
                handle.sendMessage(message);

            }

            else
            {
                Message message=new Message();
                message.what = 25;

                message.obj=destinationAddress[0]+"<<<"+result;
                handle.sendMessage(message);

            }

        }

        else {

            Message message=new Message();
            message.what = 27;
            handle.sendMessage(message);
        }
    }

    @Override
    public void getDriverChangePlot(String result) {
        // Reset to eight null entries first, so a null or empty reply leaves empty arrays behind
        // as well as posting 27.
        plotsitem = new String[8];
        plotsid=new String[8];
        if (result!=null && !result.equals("")) {
            // plots arrive as "id,name>>id,name>>..."
            List<String> data = new ArrayList<String>(Arrays.asList(result.split(">>")));

            plotsitem = new String[data.size()];
            plotsid = new String[data.size()];
            for(int i=0;i<data.size();i++) {


                plotlist = new ArrayList<String>(Arrays.asList(data.get(i).split(",")));

                plotsid[i] = plotlist.get(0);
                plotsitem[i] = plotlist.get(1);

            }

            // Posted only after both arrays are filled, so the handler sees complete pairs.
            Message message = new Message();
            message.what = 12;
            handle.sendMessage(message);
        }
        else
        {
            Message message=new Message();
            message.what = 27;
            handle.sendMessage(message);

        }
    }


    @Override
    public void getDriverNavigation(String result) {
           if(result!=null)
            {
        try {

              // The reply must be a JSON object with "Latitude" and "Longitude" strings; a missing
              // key throws JSONException and goes to the catch below.
              JSONObject getlatlon=new JSONObject(result);

              if(!getlatlon.equals("")) {

                  String longitude = getlatlon.getString("Longitude");
                  String latitude = getlatlon.getString("Latitude");
                  Log.e("latitude", "" + latitude);
                  Log.e("longitude", "" + longitude);
                  if (navigateType.equals("3")) {

                      try {
                          Intent intent = new Intent();
                          intent.setAction("com.here.maps.DIRECTIONS");
                          intent.addCategory("android.intent.category.DEFAULT");
                          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


                          // A latitude of zero or below counts as having no coordinates, and the
                          // destination text is used instead.
                          if (Double.parseDouble(latitude) > 0) {
                              // The replacement is stored back into parameter, so later navigation
                              // calls also see '-' where '/' was.
                              parameter = parameter.replace("/","-");
                              intent.setData(Uri.parse("here.directions://v1.0/mylocation/" + Double.parseDouble(latitude) + "," + Double.parseDouble(longitude) + "," + parameter.replaceAll("\\+", " ") + "?ref=<Referrer>&m=d"));

                              startActivity(intent);
                          } else {
                              intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));

                              startActivity(intent);
                          }

                      } catch (ActivityNotFoundException e) {
                          // When no app handles the directions intent, the store page for the HERE
                          // app opens instead.
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));
                      }


                  } else if (navigateType.equals("2")) {

                      try {
                          String   url="";
                          if (Double.parseDouble(latitude) > 0) {
                              url= "waze://?q=" + latitude + "," + longitude;}
                          else{
                              url= "waze://?q=" + parameter;
                          }

                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                      } catch (ActivityNotFoundException e) {

                          // A missing Waze app likewise falls back to its store page.
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));

                      }

                  } else if (navigateType.equals("1")) {

                      // Google navigation gets "lat,lon" or, failing that, the raw destination
                      // text after "google.navigation:q=".
                      if (Double.parseDouble(latitude) > 0)
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude)));
                      else //here it navigates by name
                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + parameter)));
                  }
              }
              else {
                  if (navigateType.equals("3")) {

                      try {

                          Intent intent = new Intent();
                          intent.setAction("com.here.maps.DIRECTIONS");
                          intent.addCategory("android.intent.category.DEFAULT");
                          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                          intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));

                          startActivity(intent);

                      } catch (Exception e) {

                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));

                      }
                  } else if (navigateType.equals("2")) {

                      try {
                          String  url= "waze://?q=" + parameter;

                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                      } catch (Exception e) {

                          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));

                      }

                  } else if (navigateType.equals("1")) {


                      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + parameter)));//here it navigates by name

                  }
              }

          // The external meter opens only after the navigation app has been launched, so it starts
          // on top of the navigation call.
          if(canStartExternalMeter)
          {
              StartExternalFareWindow();

          }
           CommonObjects.hideProgress();

        }
        catch(JSONException| NullPointerException e) {

       // Bad JSON or a null field such as parameter shows "Please try again" and hides progress,
       // but no app is launched and the meter window is not opened.
       e.printStackTrace();
            Toast.makeText(NotificationDetail.this,"Please try again",Toast.LENGTH_SHORT).show();
            CommonObjects.hideProgress();


        }
            }
            else {


           // With a null reply there are no coordinates, so every app is opened with the
           // destination text alone.
           if (navigateType.equals("3")) {

               try {

                   Intent intent = new Intent();
                   intent.setAction("com.here.maps.DIRECTIONS");
                   intent.addCategory("android.intent.category.DEFAULT");
                   intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                   intent.setData(Uri.parse("here.directions://v1.0/mylocation/ref=<Referrer>&m=d"));

                   startActivity(intent);

               } catch (Exception e) {

                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.here.app.maps")));

               }
           } else if (navigateType.equals("2")) {

               try {
                   String  url= "waze://?q=" + parameter;

                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

               } catch (Exception e) {

                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));

               }

           } else if (navigateType.equals("1")) {


               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + parameter)));//here it navigates by name

           }
          if(canStartExternalMeter)
          {
              StartExternalFareWindow();

          }
           CommonObjects.hideProgress();
       }




    }


    //Custom alert dialog for screen to entering payment type....................
    private void PostAskPaymentType(final JSONObject jObject)
    {
        // Records the job id and the current time joined by "<" before the dialog opens; Cancel
        // resets it to an empty string.
        spiobj.SetMakePayment(CommonObjects.objCurrentJob.getJob_Id() + "<" + Calendar.getInstance().getTime());

        final LayoutInflater factory = LayoutInflater.from(NotificationDetail.this);
        final View DialogView = factory.inflate(R.layout.driverlist, null);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(NotificationDetail.this);
        builder2.setView(DialogView);
        ListView driverlist = (ListView) DialogView.findViewById(R.id.lv_Driver);


        // Entry 0 is "Bank Account" when the job's account is neither "" nor a single space,
        // otherwise "Cash"; entry 1 is always "Credit Card", which the OK handler relies on.
        final List<String> lstPaymenttyep = new ArrayList<String>();
        lstPaymenttyep.clear();

                  if (!CommonObjects.objCurrentJob.getAccount().equals("") && !CommonObjects.objCurrentJob.getAccount().equals(" ")) {
                lstPaymenttyep.add("Bank Account");
            } else {
                lstPaymenttyep.add("Cash");
            }
            lstPaymenttyep.add("Credit Card");


        driverlist.setAdapter(new ArrayAdapter<String>(NotificationDetail.this, R.layout.checkboxrow, lstPaymenttyep) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row view is cast to RadioButton, so the root of checkboxrow must be a
                // RadioButton. A row is checked only when its label equals the job's payment
                // exactly, with case counting.
                View v = super.getView(position, convertView, parent);
                RadioButton r;
                r = (RadioButton) v;

                if (CommonObjects.objCurrentJob.getPayment().equals(lstPaymenttyep.get(position))) {
                    r.setChecked(true);
                } else {
                    r.setChecked(false);
                }
                return v;

            }
        });


        builder2.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {





                        // A stored payment of "credit card", in any case, saves entry 1; any other
                        // value saves entry 0.
                        if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card"))
                            new DatabaseHandler(NotificationDetail.this).updatecurrjobPayment(lstPaymenttyep.get(1));
                        else
                            new DatabaseHandler(NotificationDetail.this).updatecurrjobPayment(lstPaymenttyep.get(0));
                        if (CommonObjects.objCurrentJob.getTransactionId() == null && CommonObjects.objCurrentJob.getTransactionId().length() == 0 && CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                            new DatabaseHandler(NotificationDetail.this).getTransactionId("current", "currjob_id", CommonObjects.objCurrentJob.getJob_Id());
                        }
                        // The card screen opens only while the job has no transaction id yet;
                        // otherwise the clear path below runs.
                        if (CommonObjects.objCurrentJob.getPayment().toLowerCase().equals("credit card") && CommonObjects.objCurrentJob.getTransactionId().equals("")) {
                         String fares = CommonObjects.objCurrentJob.getFare();

                            // while the meter is shown, the metered fare plus waiting charge is paid
                            if (third.getVisibility() == View.VISIBLE) {
                                float finalfare = sp.getFloat("fares", 00);
                                float waitingtime = sp.getFloat("waitingtimecharge", 00);
                                fares = round(finalfare + waitingtime, 1).toString() + "0";
                            }
                            String jobId = CommonObjects.objCurrentJob.getJob_Id();

                            // optString returns "" for a missing key, so absent settings reach
                            // ConnectPaymentSystem as empty extras rather than failing.
                            String waitingcharge = jObject.optString(JobModel.JSON_WAITINGFares);
                            // Status 8 is set on the in-memory job before the payment screen
                            // starts.
                            CommonObjects.objCurrentJob.setStatus(8);
                            Intent schedule = new Intent(NotificationDetail.this, ConnectPaymentSystem.class)
                                    .putExtra("keyTableName", "current").putExtra("keyColumnName", "currjob_id")
                                    .putExtra("keyShowFares", jObject.optString("ShowFares")).putExtra("keyShowSurcharge", jObject.optString("ShowSurcharge")).putExtra("keyShowTip", jObject.optString("ShowTip")).putExtra("keyShowTotal", jObject.optString("ShowTotal")).putExtra("keyJobId", jobId)
                                    .putExtra("keyFares", fares).putExtra("keySurchargeRate", jObject.optString("Surcharge")).putExtra("SurchargeType", jObject.optString("SurchargeType"))
                                    .putExtra("EditFares", jObject.optString(JobModel.JSON_Edit_FARES))
                                    .putExtra("ShowParking", jObject.optString(JobModel.JSON_SHOW_PARKING)).putExtra("ShowWaiting", jObject.optString(JobModel.JSON_SHOW_WAITING))
                                    .putExtra("EditParking", jObject.optString(JobModel.JSON_Edit_PARKING)).putExtra("EditWaiting", jObject.optString(JobModel.JSON_Edit_WAITING))
                                    .putExtra("Parking", jObject.optString(JobModel.JSON_parkingFares)).putExtra("Waiting", waitingcharge)
                                    .putExtra("PaymentMethodType", "").putExtra("KEY_Affiliate_Key", "").putExtra("KEY_TOKEN_DETAILS", "");


                            startActivity(schedule);
                        } else {

                            // The field db is replaced because the accept and step handlers close
                            // it after each update.
                            db = new DatabaseHandler(NotificationDetail.this);
                            // If a clear is already under way, OK only saves the payment type.
                            // Otherwise the in-memory payment becomes "Cash" whatever non-card
                            // type was chosen, and ClearButton runs.
                            if (isclear == false) {
                                clear.setBackgroundResource(R.drawable.clearblack1);
                                CommonObjects.objCurrentJob.setPayment("Cash");

                                ClearButton();

                            }

                        }


                    }

                });
        builder2.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        spiobj.SetMakePayment("");

                    }
                });
        AlertDialog dialog5 = builder2.create();
        dialog5.setTitle("Select Payment Type");
        dialog5.show();
        // Tapping a row stores its label on the job at once, so OK reads the latest choice, and
        // Cancel does not undo it. Every visible RadioButton row is unchecked before the tapped
        // one is checked, which keeps a single choice on screen.
        driverlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonObjects.objCurrentJob.setPayment(lstPaymenttyep.get(position));
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v instanceof RadioButton) {
                        ((RadioButton) v).setChecked(false);
                    }

                }
                ((RadioButton) view).setChecked(true);

            }
        });

    }
}
