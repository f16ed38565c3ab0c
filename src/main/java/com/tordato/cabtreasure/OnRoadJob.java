/*
 * Lets a driver record a job picked up on the road. Two option spinners switch the pickup and
 * destination inputs between a sorted area list and a free-text address. The save button checks
 * the inputs, then sends one request line to the server on a background thread and reads one reply
 * line. The reply is posted to the handler as code 1 with the line as job id, or as code 2 when
 * there is no reply or anything throws. On code 1 the handler builds the shared current job from
 * the values captured at save time, stores it through DatabaseHandler and opens
 * NotificationDetail.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OnRoadJob extends BackBaseActivity {

    /**
     * Choice labels for both option spinners; the listeners compare an entry to "address" ignoring
     * case, so any other entry selects the area list.
     */
    String[] options = {"Address","Location"};
    /**
     * Area names shown in both area spinners; onCreate sorts them before any adapter is built.
     */
    String[] locations = {"cefnglas","bridgend","bryntirion","porthcawl","laleston","sarn","bryncethin","brackla","old brackla",
    		"trmains hill","castle bingo","corntown","llantwit major","cowbridge","kenfig hill","cynffig","pricetown","lewistow","bettws","cefncribwr",
    		"ynysawdre","maesteg","llangeinor","pontycymmer","rhonda","pyle","cornelly","coychurch","pencoed",
    		"llanharran","llanharry","brynna","llantrisant","pontypridd","newport","swansea","cardiff bay",
    		"cardiff town","gilfach","ton y refail","ton pandy","ogmore vale","blackmill","litchard","pendre",
    		"coity road","wildmill","pen y fai","aberkenfig","tondu","brynmenyn","broadlands","ogmore by sea","southerndown","rhose","barry" ,
    		"coity","heol y cyw","ewenny","mawdlam","nottage",
    		"newton","margam","neath","porttalbot","llangynwyd","coytrahen","wyndham","miskin","treoes"};
    Spinner destlist,picklist,pickoptions,destoptions;
    ArrayAdapter<String> adapter;
    EditText pict_address,dest_address,cust,fare,mob;
    /**
     * True when that side reads from its area spinner, false when it reads the typed address; the
     * option listeners set these together with which view is visible.
     */
    Boolean pickloc=true,destloc=true;
    /**
     * Values captured by the last save click; the worker thread builds the request from them and
     * the handler copies them into the current job, so they must stay unchanged between those
     * steps.
     */
    String dest_text,pick_text,custedit,fareedit,specialtext,mobtext;
    Button save,exit;
    Connection conn;
    List<String> locations_arr;
    /**
     * Reader over the socket input, created and read only inside the worker thread.
     */
    BufferedReader socketReadStream = null;

    /**
     * Binds the views, fills the spinners, installs the two option listeners that swap list and
     * text input, and wires the save and exit buttons.
     */
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.roadjob);

        pickoptions = (Spinner) findViewById(R.id.onroadpick_options);
        destoptions = (Spinner) findViewById(R.id.onroaddest_options);
        picklist = (Spinner) findViewById(R.id.onroadpick_areas);
        destlist = (Spinner) findViewById(R.id.onroaddest_areas);
        pict_address = (EditText) findViewById(R.id.pickupaddress_road);
        dest_address = (EditText) findViewById(R.id.destaddress_road);
        cust = (EditText) findViewById(R.id.custroad_edit);
        fare=(EditText)findViewById(R.id.fareroad_edit);
        mob=(EditText)findViewById(R.id.mobileno_edit);
        save = (Button) findViewById(R.id.onroadsave);
        exit = (Button) findViewById(R.id.onroadexit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Each spinner gets its own adapter instance; the field is reassigned, so it ends up
        // referring only to the last one built.
        adapter = new ArrayAdapter<String>(OnRoadJob.this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pickoptions.setAdapter(adapter);
        adapter = new ArrayAdapter<String>(OnRoadJob.this, android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        destoptions.setAdapter(adapter);

        // Arrays.asList returns a fixed-size list backed by the locations array, so the sort below
        // reorders the array itself too; compareTo is case-sensitive, but every name is lowercase,
        // so "aberkenfig" comes before "barry" in plain alphabetical order.
        locations_arr = Arrays.asList(locations);
        Collections.sort(locations_arr, new Comparator<String>(){
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }});

        adapter = new ArrayAdapter<String>(OnRoadJob.this, android.R.layout.simple_spinner_item, locations_arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        picklist.setAdapter(adapter);
        adapter = new ArrayAdapter<String>(OnRoadJob.this, android.R.layout.simple_spinner_item, locations_arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        picklist.setAdapter(adapter);
        adapter = new ArrayAdapter<String>(OnRoadJob.this, android.R.layout.simple_spinner_item, locations_arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        destlist.setAdapter(adapter);

        pickoptions.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                // i is the selected position in options: "Address" hides the area list and shows
                // the address box, "Location" does the reverse.
                if (options[i].equalsIgnoreCase("address"))
                {
                    pickloc=false;
                    picklist.setVisibility(View.GONE);
                    pict_address.setVisibility(View.VISIBLE);
                }
                else
                {
                    pickloc=true;
                    picklist.setVisibility(View.VISIBLE);
                    pict_address.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        destoptions.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Same switching as for pickup, applied to the destination inputs and destloc.
                if (options[i].equalsIgnoreCase("address"))
                {
                    destloc=false;
                    destlist.setVisibility(View.GONE);
                    dest_address.setVisibility(View.VISIBLE);
                }
                else
                {
                    destloc=true;
                    destlist.setVisibility(View.VISIBLE);
                    dest_address.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Reads from whichever input the option spinner has made visible.
                    if (pickloc)
                        pick_text = picklist.getSelectedItem().toString();
                    else
                        pick_text=pict_address.getText().toString();

                    if (destloc)
                        dest_text=destlist.getSelectedItem().toString();
                    else
                        dest_text=dest_address.getText().toString();

                    custedit=cust.getText().toString();
                    fareedit=fare.getText().toString();
                    mobtext=mob.getText().toString();
                    // No special-instructions input exists on this screen, so the request and the
                    // stored job carry an empty special text.
                    specialtext="";

                    // Pickup, destination and fare must be non-empty, while customer and mobile
                    // may be blank; for example, an empty fare shows this toast and returns before
                    // any network work starts.
                    if(pick_text==null || pick_text.equals("") || dest_text==null || dest_text.equals("") || fareedit==null  || fareedit.equals("")) {
                        Toast.makeText(getApplicationContext(), "Mandatory Fields are Pickup Point,Destination,Fare", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Exception ex)
                {

                }
				// The handler hides this indicator for both result codes.
				CommonObjects.showProgress(OnRoadJob.this, "Saving");
				// Network work runs off the main thread; results come back through handle, which
				// was created with the activity and so runs handleMessage on the main thread.
				Thread thread = new Thread() {
					public void run() {
						Socket socket = null;
						try {
								// Send the job to the server; the reply line is the new job id
								socket = new Socket();
								// Connecting and each read give up after 5000 ms; a timeout throws
								// and is reported as code 2.
								socket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5000);
								socket.setSoTimeout(5000);

								// Fields are joined with '=' after a fixed prefix; for example,
								// pickup bridgend, destination sarn, fare 10, blank customer and
								// driver 5 give "request onroad job=bridgend=sarn=10===5= ", where
								// the first empty slot is the special text. The mobile number is
								// not sent and only reaches the stored job.
								String request = "request onroad job=" + pick_text + "=" + dest_text + "=" + fareedit + "=" + specialtext + "=" + custedit + "=" + CommonObjects.getDriverId() + "= ";

								DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());
								// The bytes use the platform default charset, and no line
								// terminator is written.
								outToServer.write(request.getBytes());
								socketReadStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
								// Blocks until a full line arrives, the stream ends (giving null)
								// or the 5000 ms timeout throws.
								String value = socketReadStream.readLine();

								outToServer.close();
								socket.close();

								// Code 1 carries the reply line as the new job id; code 2 leads to
								// a retry prompt.
								if (value != null){
									Message msg = new Message();
									msg.what=1;
									msg.obj=value;
									handle.sendMessage(msg);
								}
                                else{
                                    Message msg = new Message();
                                    msg.what=2;
                                    handle.sendMessage(msg);
                                }
						} catch (Exception e) {
                            Message msg = new Message();
                            msg.what=2;
                            handle.sendMessage(msg);
						} finally {
							// Closes the socket on the failure path too; closing an already closed
							// socket has no effect.
							if (socket != null) {
								try {
									socket.close();
								} catch (Exception ignored) {
								}
							}
						}
					}
				};
				thread.start();
            }
        });

        // Exit leaves the screen without saving anything.
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

	/**
	 * Runs on the main thread: code 2 shows a retry toast, and code 1 turns the saved form values
	 * plus the server's job id into the shared current job.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            CommonObjects.hideProgress();
            if (msg.what == 2) {
                try {
                    CommonObjects.hideProgress();
                    Toast.makeText(OnRoadJob.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                }
                catch(Exception ex)
                {

                }
            }
			if (msg.what == 1) {
				CommonObjects.hideProgress();
                CommonObjects.hideProgress();
                // The reply line becomes the job id as received, without its line terminator.
                String jobno = (String) msg.obj;
                CommonObjects.objCurrentJob=new JobModel();
                CommonObjects.objCurrentJob.setPikup(pick_text);
                CommonObjects.objCurrentJob.setJob_Id(jobno);
                CommonObjects.objCurrentJob.setDest(dest_text);
                CommonObjects.objCurrentJob.setCust(custedit);
                CommonObjects.objCurrentJob.setMob(mobtext);
                CommonObjects.objCurrentJob.setFare(fareedit);
                CommonObjects.objCurrentJob.setSpecial(specialtext);
                CommonObjects.objCurrentJob.setStatus(7);
                // Pickup time is when the reply is handled, formatted as day/month/year, then a
                // space, then 24-hour hour:minute.
                String pickdate = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm").format(Calendar.getInstance().getTime());
                CommonObjects.objCurrentJob.setPickupdate(pickdate);
                CommonObjects.objCurrentJob.setJourney("O/W");
                CommonObjects.objCurrentJob.setVia("");
                CommonObjects.objCurrentJob.setPayment("");
                CommonObjects.objCurrentJob.setPassengers("");
                CommonObjects.objCurrentJob.setVehicle("Saloon");
                CommonObjects.objCurrentJob.setAccount("");
                CommonObjects.objCurrentJob.setLug("");
                // Only the exact string "1" marks the job as extra; every other value stores "0".
                if (CommonObjects.getIsextra().equals("1"))
                    CommonObjects.objCurrentJob.setIsExtra("1");
                else
                    CommonObjects.objCurrentJob.setIsExtra("0");
                // All charge amounts start as the string "0.00".
                CommonObjects.objCurrentJob.setDriverFares("0.00");
                CommonObjects.objCurrentJob.setWaiting("0.00");
                CommonObjects.objCurrentJob.setParking("0.00");
                CommonObjects.objCurrentJob.setAgentfess("0.00");
                CommonObjects.objCurrentJob.setSummery("0.00");
                // Saves the job locally. The argument order must match addCurrentJobs, with blank
                // strings in three positions. Baby seats, show fares, job code, company ids and
                // quoted price come from whatever defaults the new JobModel has, since they are
                // never set here.
                DatabaseHandler db = new DatabaseHandler(OnRoadJob.this);
                db.addCurrentJobs(CommonObjects.objCurrentJob.getPikup(), CommonObjects.objCurrentJob.getDest(), CommonObjects.objCurrentJob.getPickupdate(), CommonObjects.objCurrentJob.getCust(), CommonObjects.objCurrentJob.getMob(),
                        CommonObjects.objCurrentJob.getAccount(), CommonObjects.objCurrentJob.getPayment(), CommonObjects.objCurrentJob.getJourney(), CommonObjects.objCurrentJob.getPassengers(), CommonObjects.objCurrentJob.getLug(), CommonObjects.objCurrentJob.getFare(), CommonObjects.objCurrentJob.getSpecial(), CommonObjects.objCurrentJob.getStatus(),
                        CommonObjects.objCurrentJob.getJob_Id(), CommonObjects.objCurrentJob.getVehicle(), CommonObjects.objCurrentJob.getVia(), "", CommonObjects.objCurrentJob.getBabySeats(),
                        CommonObjects.objCurrentJob.getShowfares(),CommonObjects.objCurrentJob.getJob_code(),CommonObjects.objCurrentJob.getDriverFares(),CommonObjects.objCurrentJob.getWaiting(),CommonObjects.objCurrentJob.getParking(),
                        CommonObjects.objCurrentJob.getAgentfess(),CommonObjects.objCurrentJob.getSummery(),CommonObjects.objCurrentJob.getCompanyId(), CommonObjects.objCurrentJob.getSubCompanyId(),
                        CommonObjects.objCurrentJob.getQuotedPrice(),"","");

                // finish removes this form, so going back from the detail screen does not return
                // here.
                startActivity(new Intent(OnRoadJob.this, NotificationDetail.class));
                finish();

			}
		}
	};

}
