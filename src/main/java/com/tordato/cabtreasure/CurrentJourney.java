/*
 * Shows the driver a list of pending group pickups and lets them start one as the current job or,
 * in recovery mode, report one back to the server. onCreate picks the list source and sets check:
 * either the rows DatabaseHandler.getgroupcurrentjob returns for the group, or, when there are
 * none and a current job exists, entries parsed from the delimited strings in
 * CommonObjects.groupjobs. A row tap stores its position in jobno, and sometimes its id in idd,
 * then opens the start or recover dialog according to check. Starting copies the row into
 * CommonObjects.objCurrentJob and updates local tables before opening GroupNotificationDetail.
 * Recovering sends one line over a socket on a worker thread, and the Handler acts on the reply on
 * the main thread.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CurrentJourney extends Activity  {
	/**
	 * Default shared preferences, fetched lazily in firstjob.
	 */
	SharedPreferences sp;
	/**
	 * Position of the last tapped row; in mode 0 and after a recovery the same index is applied
	 * both to jobarr and to CommonObjects.groupjobs.
	 */
	int jobno;
	/**
	 * Mode chosen in onCreate that decides what a row tap does: 0 starts a job from jobarr, 1
	 * starts one parsed from CommonObjects.groupjobs, 2 offers recovery and is the only mode in
	 * which Back closes the screen.
	 */
	int check=0;
@SuppressLint("NewApi")
protected void ScreenSizeAdjusment(){
    	// Sizes the root layout to the full display in pixels; it runs after setContentView so the
    	// layout and its params exist.
    	display = getWindowManager().getDefaultDisplay();
		size = new Point();
		display.getSize(size);
		 width = size.x;
		 height = size.y;
		layoutfojalert.getLayoutParams().width=width;
		layoutfojalert.getLayoutParams().height=height;
		layoutfojalert.invalidate();
	}
	TextView txt;
	String groupName="";
	DatabaseHandler db;
	List<JobModel> jobarr;
	CurrentJourneyAdapter jobadapter;
	ListView joblist;
	/**
	 * Id of the tapped job, set on tap in modes 0 and 2; used for the local row delete and as the
	 * job field of the recovery request.
	 */
	String idd;
	 RelativeLayout layoutfojalert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			 // An fname extra other than "click" selects recovery mode 2; with no extras or no
			 // fname the mode stays 0.
			 String s = (String) b.get("fname");
			 if(s!=null)
			 {
				 if(s.equals("click"))
				 {
					 check=0;
				 }else
					 check=2;
			 }
			 // A missing group name becomes empty so the query below always gets a non-null
			 // string.
			 this.groupName=(String) b.get("groupName");
			 if(this.groupName==null)
			 {
				 this.groupName="";
			 }
			 
			 
		}
		// The theme is set before super.onCreate and inflation so the inflated views use it.
		setTheme(R.style.AlertDialogTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currentjourney);
		layoutfojalert=(RelativeLayout)findViewById(R.id.layoutfojalert);
		ScreenSizeAdjusment();
       findViewById(R.id.btncancle).setVisibility(View.GONE);
		 txt = (TextView) findViewById(R.id.bar);
         

        this.jobarr = new ArrayList<JobModel>();
       
		joblist = (ListView) findViewById(R.id.joblist);
		// The database rows replace the empty list built above and take priority over the global
		// entries.
		this.jobarr=new DatabaseHandler(getApplicationContext()).getgroupcurrentjob(this.groupName);
		if(jobarr.size()>0)
    {
        	jobadapter = new CurrentJourneyAdapter(this, jobarr);
        	joblist.setAdapter(jobadapter);
        	txt.setText("NEXT PICKUPS");
    }
		else
		{
			txt.setText("JOURNEY PICKUPS");
			// With no database rows the list is built only when a current job exists; otherwise no
			// adapter is set and no tap can happen.
			if(CommonObjects.objCurrentJob!=null)
		    {
		    	
		        
		         db = new DatabaseHandler(this);
			        	
		        		List<JobModel> arr = new ArrayList<JobModel>();
			        	for(int i = 0; i < CommonObjects.groupjobs.size(); i++)
			        	{	
			        		// Each marker label is removed or turned into '>' so one split yields
			        		// positional fields; "GroupJobId:7:Pickup:A:Destination:B..." becomes
			        		// "7>A>B...", giving index 0 = 7, 1 = A, 2 = B. Each later index
			        		// depends on the order in which the markers appear in the string.
			        		String newstr = CommonObjects.groupjobs.get(i).replace("GroupJobId:", "").replace(":Pickup:", ">").replace(":Destination:", ">").replace(":PickupDateTime:", ">").replace(":Cust:",">").replace(":Mob:",">").replace(":Fare:",">").replace(":Vehicle:",">").replace(":Lug:",">").replace(":Passengers:",">").replace(":Journey:",">").replace(":Payment:",">").replace(":Account:",">").replace(":Special:",">").replace(":Extra:",">").replace(":Via:",">").replace(":Did:",">").replace(":NoOfChilds:",">").replace(":DepartureDateTime:",">").replace(":GroupNo:",">");
			        		
			        		// String.split drops trailing empty fields and the code reads up to
			        		// index 22, so an entry with fewer than 23 parts, including one whose
			        		// last fields are empty, throws IndexOutOfBoundsException, which
			        		// nothing in onCreate catches.
			        		ArrayList<String> jobval = new ArrayList<String>(Arrays.asList(newstr.split(">")));
			        		
	        				
			        		JobModel obj = new JobModel();
			        		
			        		obj.setGroupName(jobval.get(19).toString().trim());	
			        		obj.setNoOfChild(jobval.get(17).toString().trim());

			        		obj.setJob_Id(jobval.get(0).toString());
			        		obj.setPikup(jobval.get(1).toString());
			            	obj.setDest(jobval.get(2).toString());
			            	obj.setPickupdate(jobval.get(3).toString());
			            	obj.setCust(jobval.get(4).toString());
			            	obj.setMob(jobval.get(5).toString());
			            	obj.setFare(jobval.get(6).toString());
				            obj.setVehicle(jobval.get(7).toString().toUpperCase());
				            obj.setAccount(jobval.get(8).toString());
				            obj.setLug(jobval.get(9).toString());
				            obj.setPassengers(jobval.get(10).toString());
				            obj.setJourney(jobval.get(11).toString());
				            obj.setPayment(jobval.get(12).toString());
				            obj.setSpecial(jobval.get(13).toString().trim());
				            // This sets the children count from field 17 again; the later
				            // setter call wins.
				            obj.setNoOfChild(jobval.get(17).toString().trim());
				            obj.setDriverFares(jobval.get(20).toString());
				            obj.setWaiting(jobval.get(21).toString());
				            obj.setParking(jobval.get(22).toString());
				            obj.setFlightDepartureDateTime(jobval.get(15).toString().trim());
				            // The second call overwrites the first, so the departure time kept is
				            // field 18.
				            obj.setFlightDepartureDateTime(jobval.get(18).toString().trim());
				            // When the global extra flag is "1" every row is marked extra;
				            // otherwise field 14 supplies the value.
				            if(CommonObjects.getIsextra().equals("1"))
		            		{
				            	obj.setIsExtra("1");
		            		}
		            		else{
		            			obj.setIsExtra(jobval.get(14).toString());
		            		}
				            obj.setVia(jobval.get(15).toString().trim());
				            obj.setStatus(0);
		            		arr.add(obj);
			        	} 	
			        	// The adapter gets this parsed list while jobarr stays empty, which is why
			        	// mode 1 taps work from CommonObjects.groupjobs by position.
			        	jobadapter = new CurrentJourneyAdapter(this, arr);
				        joblist.setAdapter(jobadapter);
				        // Mode 1 overrides whatever the extras chose, including recovery mode 2.
				        check=1;
			        	
			        
		    }
		}
		
        joblist.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Stops an enclosing scroll container from taking the gesture; returning false
		        // leaves normal list scrolling and clicks working.
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		    }
		});
          joblist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  
  			public void onItemClick(AdapterView<?> parent, final View view,final int position,
  					long id) {
  				
  				// Mode 0 reads the id from jobarr at the tapped position; mode 1 needs only the
  				// position because addvalues reparses the global entry; mode 2 reads the id and
  				// asks to recover.
  				if(check==0)
		        {
			            
			            
			            CurrentJourney.this.jobno=position;
		            	 idd = jobarr.get(jobno).getJob_Id();
			            dailog();			            
		        	}
		      else if(check==1)
			            {
			            	
			            	 CurrentJourney.this.jobno=position;
			            	 dailog();
			            }
		        else if(check==2)
		        {
		        	
		        	idd = jobarr.get(position).getJob_Id();
		        	 CurrentJourney.this.jobno=position;
		            	 dailogRecover();
		        	
		        }
  				
  				}
        	  
          });
	}
	 int width=0;
	 int height=0;
	 Display		display;
		Point size;
	/**
	 * Built on the main thread when the activity is constructed, so messages sent from the
	 * recovery worker are handled on the UI thread. Code 1003 means success with group jobs still
	 * pending, 1004 failure or no "true" reply; any other code, such as 1005, only hides progress
	 * and runs the wake lock calls.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{		
			super.handleMessage(msg);
			// The progress shown before the request is hidden for every result.
			CommonObjects.hideProgress();
			if(msg.what == 1003)
			{
				try
				{					
					// The entry is removed from the in-memory list by position before the row is
					// deleted by id; an exception here is logged and the screen still closes.
					CommonObjects.groupjobs.remove(jobno);
					new DatabaseHandler(getApplicationContext()).DeleteGROUPJOBRow(idd);
					finish();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					finish();
				}
				
			}
			else if(msg.what == 1004)
			{
				Toast.makeText(CurrentJourney.this, "Please try Again..", Toast.LENGTH_LONG).show();
			}
			
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
		}
	};
	/**
	 * Asks for confirmation, then clears the local current job table and sends the tapped job idd
	 * to the server with the no-show status; the outcome arrives as a message to handle.
	 */
	public void dailogRecover()
	{
		ContextThemeWrapper themedContext;
	    themedContext = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
	    AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(themedContext);
	   
	    alertDialogBuilder.setTitle("Are You Sure You Want To Recover This Job ?")
        .setPositiveButton("YES", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    try {
	    					dialog.dismiss();
	    					// The current job's group name is sent as the account; "0" is used
	    					// when there is no current job and skips the lookup below.
	    					final String accountName = (CommonObjects.objCurrentJob != null ? CommonObjects.objCurrentJob.getGroupName() : "0");
	    					int CurrentdriverStatusId = 1;
	    	        		 try
	    			            {
	    			            	
	    			            	// Status 999 is sent when local group jobs remain for that
	    			            	// group and 1 otherwise; only 999 leads the handler to remove
	    			            	// the job and close the screen, e.g. two pending rows give 999
	    			            	// and, on a "true" reply, message 1003.
	    			            	if(!(accountName.equals("0")))
	    							{
	    			            		List<JobModel> jobs = new DatabaseHandler(getApplicationContext()).getgroupcurrentjob(accountName);
	    			    					if(jobs!=null)
	    			    					{
	    			    						if(jobs.size()>0)
	    			    							CurrentdriverStatusId = 999;
	    			    					}		
	    							}
	    			            // The current job table is cleared before the request, whatever
	    			            // the server replies; any exception in this block is ignored and
	    			            // the request still goes out.
	    			            db = new DatabaseHandler(CurrentJourney.this);
	    						db.deleteCurrTable();
	    					
	    						db.close();
	    			            	
	    			            }
	    	        			catch(Exception ex)
	    	        			{
	    	        				
	    	        			}
	    	        		 final int driverStatusID = CurrentdriverStatusId ;
	    	        		CommonObjects.showProgress(CurrentJourney.this, "Waiting for Response...");
							// The network exchange runs off the main thread; it reports back only
							// through handle messages.
							Thread thread = new Thread(new Runnable() {
								public void run() {
								
									Socket sc = new Socket();
									try
									{				
										
										// Connecting gives up after 5000 ms, and that exception
										// ends in message 1004.
										sc.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 5000);
										// Fields are joined with '=' and end with ACK; the driver
										// status value fills two positions.
										String requestString = "shuttle action button="
												+ (idd) + "=" + CommonObjects.getDriverId() + "="
												+ (JobStatus.NOSHOW) + "=" + driverStatusID +"="+ driverStatusID + "=" + accountName + "=ACK";
										
										DataOutputStream dos = new DataOutputStream(sc.getOutputStream());
										dos.write(requestString.getBytes());
										
										BufferedReader inFromServer = new BufferedReader(new InputStreamReader(sc.getInputStream()));
										String response = inFromServer.readLine();
										// Only the exact line "true" counts as success; null at
										// end of stream or any other text gives 1004.
										if(response != null && response.equals("true")){
											if(driverStatusID == 999)
											{
												Message message = new Message();
												message.what = 1003;
												message.arg1=driverStatusID;
												handle.sendMessage(message);
											}
											else
											{
												handle.sendEmptyMessage(1005);
											}
										}
										else
										{
											handle.sendEmptyMessage(1004);
										}
										// The stream and socket are closed here on the success
										// path; the finally block closes the socket otherwise.
										dos.close();
										sc.close();
									}catch(Exception ex){
										// Any connect, write or read exception also reports
										// failure.
										Message message = new Message();
										message.what = 1004;
										handle.sendMessage(message);
									}finally{
										try{
											sc.close();
										}catch(Exception e){
										}
									}
								
								}
							});
							thread.setPriority(Thread.MAX_PRIORITY);
							thread.start();
	    				}
	                    catch(Exception ex)
	                    {
	                    	ex.printStackTrace();
	                    }
	                }
	            })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            })
        .show();
	}
	/**
	 * Confirms starting the tapped job, prepares it as the current job according to check, then
	 * opens GroupNotificationDetail and closes this screen.
	 */
	public void dailog()
	{
		ContextThemeWrapper themedContext;
	    themedContext = new ContextThemeWrapper( this, R.style.AlertDialogTheme );
	    AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(themedContext);
	   
	    alertDialogBuilder.setTitle("Are you Sure you want to Start this Job ?")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // An exception anywhere in this block is only printed, and the navigation
	                    // below is then skipped, leaving this screen open.
	                    try
	                    {
	                    	if (check == 0) {
	                    		// firstjob must run before jobarr is reloaded because it reads
	                    		// jobarr at jobno; afterwards the local row is deleted and the
	                    		// same index is dropped from CommonObjects.groupjobs.
	                    		firstjob();
	                    		new DatabaseHandler(CurrentJourney.this).DeleteGROUPJOBRow(idd);
	        					jobarr = new ArrayList<JobModel>();
	        					jobarr=new DatabaseHandler(CurrentJourney.this).getgroupcurrentjob(groupName);
	        					CommonObjects.groupjobs.remove(jobno);
	        					
	        					
	                    	}
	        				else if(check==1)
	        				{ 
	        					// Mode 1 has no database rows, so the job is parsed from the
	        					// global entry and the remaining entries are written to the local
	        					// table.
	        					addvalues();
	        				}
	        				
	        				Intent myintent = new Intent(CurrentJourney.this,
	        						GroupNotificationDetail.class);
	        				CurrentJourney.this
	        						.startActivity(myintent);
	        				dialog.dismiss();
	        				finish();
	                    }
	                    catch(Exception ex)
	                    {
	                    	ex.printStackTrace();
	                    }
	                }
	            })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            })
        .show();
	}
	/**
	 * Activity context captured at construction; used by dialodradio and the preference lookup in
	 * firstjob.
	 */
	Context context=this;
	
	/**
	 * Shows a list dialog with two options; tapping the second (index 1) dismisses it, and the
	 * first has no action here.
	 */
	private void dialodradio(){
		final AlertDialog alertDe;
    	LayoutInflater li = 	LayoutInflater.from(context);
    	final View resultDialogView ;
    	resultDialogView = li.inflate(R.layout.driverlist, null);
    	AlertDialog.Builder alb = new AlertDialog.Builder(context);
    	alb.setView(resultDialogView);
    	
    	ListView Dlv = (ListView) resultDialogView.findViewById(R.id.lv_Driver);
    	
    	List<String> arr = new ArrayList<String>();
    	    	
    	arr.add("START JOB");
    	arr.add("REJECT JOB");
    	
    	
    	ArrayAdapter<String> ac = new ArrayAdapter<String>(getApplicationContext(), R.layout.checkboxrow, arr);

    	
     
    	alertDe = alb.create();
    	
    	
    	Dlv.setAdapter(ac);
    	Dlv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	alertDe.show();
    	
    	Dlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if (position == 1) {
					alertDe.dismiss();
				}

			}
	
		});
	}
	private void otherjob()
	{
		
	}
	
	/**
	 * Copies the jobarr row at jobno into a new global current job, then resets the wait timers
	 * and the stored mileage, fare and waiting-charge totals to zero so the new job starts from
	 * nothing. A null field in the row throws at its toString call, which dailog catches.
	 */
	private void firstjob() {
		
		CommonObjects.objCurrentJob = new JobModel();
		CommonObjects.objCurrentJob.setJob_Id(jobarr.get(jobno).getJob_Id().toString());
		CommonObjects.objCurrentJob.setPikup(jobarr.get(jobno).getPikup().toString());
		CommonObjects.objCurrentJob.setDest(jobarr.get(jobno).getDest().toString());
		CommonObjects.objCurrentJob.setPickupdate(jobarr.get(jobno).getPickupdate().toString());
		CommonObjects.objCurrentJob.setCust(jobarr.get(jobno).getCust().toString());
		CommonObjects.objCurrentJob.setMob(jobarr.get(jobno).getMob().toString());
		CommonObjects.objCurrentJob.setFare(jobarr.get(jobno).getFare().toString());
		CommonObjects.objCurrentJob.setVehicle(jobarr.get(jobno).getVehicle().toString().toUpperCase());
		CommonObjects.objCurrentJob.setAccount(jobarr.get(jobno).getAccount().toString());
		CommonObjects.objCurrentJob.setLug(jobarr.get(jobno).getLug().toString());
		CommonObjects.objCurrentJob.setPassengers(jobarr.get(jobno).getPassengers().toString());
		CommonObjects.objCurrentJob.setJourney(jobarr.get(jobno).getJourney().toString());
		CommonObjects.objCurrentJob.setPayment(jobarr.get(jobno).getPayment().toString());
		CommonObjects.objCurrentJob.setSpecial(jobarr.get(jobno).getSpecial().toString().trim());
		CommonObjects.objCurrentJob.setNoOfChild(jobarr.get(jobno).getNoOfChild().toString().trim());
		
		CommonObjects.objCurrentJob.setDriverFares(jobarr.get(jobno).getDriverFares().toString());
		CommonObjects.objCurrentJob.setWaiting(jobarr.get(jobno).getWaiting().toString());
		CommonObjects.objCurrentJob.setParking(jobarr.get(jobno).getParking().toString());
		
		CommonObjects.objCurrentJob.setFlightDepartureDateTime(jobarr.get(jobno).getFlightDepartureDateTime().toString().trim());
		CommonObjects.objCurrentJob.setGroupName(jobarr.get(jobno).getGroupName().toString().trim());
		if(CommonObjects.getIsextra().equals("1"))
		{
			CommonObjects.objCurrentJob.setIsExtra("1");
		}
		else{
			CommonObjects.objCurrentJob.setIsExtra(jobarr.get(jobno).getIsExtra().toString());
		}
		
		
		CommonObjects.objCurrentJob.setVia(jobarr.get(jobno).getVia().toString().trim());
		CommonObjects.objCurrentJob.setStatus(0);
		CommonObjects.objCurrentJob.setStatus(0);
		CommonObjects.waittimer=0;
		CommonObjects.prevwaittimer=0;
		if(sp==null){
			sp = PreferenceManager.getDefaultSharedPreferences(context);
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat("milage",0);
		edit.putFloat("fares",0);
		edit.putFloat("waitingtimecharge",0);
		// commit writes synchronously, so the zeroed values are stored before the next screen
		// opens.
		edit.commit();
		
	}
	/**
	 * Parses CommonObjects.groupjobs at jobno the same way onCreate does, stores it as the global
	 * and local current job, removes that entry, then writes every remaining entry to the local
	 * group job table. db here is the handler created in onCreate's fallback branch, the same
	 * branch that sets mode 1.
	 */
	private void addvalues()
	{
		String newstr = CommonObjects.groupjobs.get(jobno).replace("GroupJobId:", "").replace(":Pickup:", ">").replace(":Destination:", ">").replace(":PickupDateTime:", ">").replace(":Cust:",">").replace(":Mob:",">").replace(":Fare:",">").replace(":Vehicle:",">").replace(":Lug:",">").replace(":Passengers:",">").replace(":Journey:",">").replace(":Payment:",">").replace(":Account:",">").replace(":Special:",">").replace(":Extra:",">").replace(":Via:",">").replace(":Did:",">").replace(":NoOfChilds:",">").replace(":DepartureDateTime:",">").replace(":GroupNo:",">");
        			
		ArrayList<String> jobval = new ArrayList<String>(Arrays.asList(newstr.split(">")));
		
	
		
		CommonObjects.objCurrentJob = new JobModel();
		CommonObjects.objCurrentJob.setJob_Id(jobval.get(0).toString());
		CommonObjects.objCurrentJob.setPikup(jobval.get(1).toString());
		CommonObjects.objCurrentJob.setDest(jobval.get(2).toString());
		String date=jobval.get(3).toString();
		CommonObjects.objCurrentJob.setPickupdate(date);
		CommonObjects.objCurrentJob.setCust(jobval.get(4).toString());
		CommonObjects.objCurrentJob.setMob(jobval.get(5).toString());
		CommonObjects.objCurrentJob.setFare(jobval.get(6).toString());
		CommonObjects.objCurrentJob.setVehicle(jobval.get(7).toString().toUpperCase());
		CommonObjects.objCurrentJob.setAccount(jobval.get(8).toString());
		CommonObjects.objCurrentJob.setLug(jobval.get(9).toString());
		CommonObjects.objCurrentJob.setPassengers(jobval.get(10).toString());
		CommonObjects.objCurrentJob.setJourney(jobval.get(11).toString());
		CommonObjects.objCurrentJob.setPayment(jobval.get(12).toString());
		CommonObjects.objCurrentJob.setSpecial(jobval.get(13).toString().trim());
		CommonObjects.objCurrentJob.setNoOfChild(jobval.get(17).toString().trim());
		CommonObjects.objCurrentJob.setFlightDepartureDateTime(jobval.get(18).toString().trim());
		CommonObjects.objCurrentJob.setGroupName(jobval.get(16).toString().trim());
		// This overwrites the previous call, so the group name kept is field 19.
		CommonObjects.objCurrentJob.setGroupName(jobval.get(19).toString().trim());
		CommonObjects.objCurrentJob.setDriverFares(jobval.get(20).toString());
		CommonObjects.objCurrentJob.setWaiting(jobval.get(21).toString());
		CommonObjects.objCurrentJob.setParking(jobval.get(22).toString());
		
		if(CommonObjects.getIsextra().equals("1"))
		{
			CommonObjects.objCurrentJob.setIsExtra("1");
		}
		else{
			CommonObjects.objCurrentJob.setIsExtra(jobval.get(14).toString());
		}
		
		
		CommonObjects.objCurrentJob.setVia(jobval.get(15).toString().trim());
		CommonObjects.objCurrentJob.setStatus(0);
		


	    	// Fields never set above, such as baby seats and job code, are passed as the new
	    	// JobModel holds them.
	    	db.addCurrentJobs(CommonObjects.objCurrentJob.getPikup(), CommonObjects.objCurrentJob.getDest(), CommonObjects.objCurrentJob.getPickupdate(), 
	        		CommonObjects.objCurrentJob.getCust(), CommonObjects.objCurrentJob.getMob(), 
	        		CommonObjects.objCurrentJob.getAccount(), CommonObjects.objCurrentJob.getPayment(), 
	        		CommonObjects.objCurrentJob.getJourney(), CommonObjects.objCurrentJob.getPassengers(), CommonObjects.objCurrentJob.getLug(), 
	        		CommonObjects.objCurrentJob.getFare(), CommonObjects.objCurrentJob.getSpecial(), CommonObjects.objCurrentJob.getStatus(), CommonObjects.objCurrentJob.getJob_Id()
	        		, CommonObjects.objCurrentJob.getVehicle(), CommonObjects.objCurrentJob.getVia(), "", CommonObjects.objCurrentJob.getBabySeats(), 
	        		CommonObjects.objCurrentJob.getShowfares(), CommonObjects.objCurrentJob.getJob_code(), CommonObjects.objCurrentJob.getDriverFares(), CommonObjects.objCurrentJob.getWaiting(), CommonObjects.objCurrentJob.getParking(), 
	        		CommonObjects.objCurrentJob.getAgentfess(), CommonObjects.objCurrentJob.getSummery(), CommonObjects.objCurrentJob.getCompanyId(), CommonObjects.objCurrentJob.getSubCompanyId()
	        		, CommonObjects.objCurrentJob.getQuotedPrice(), "", "");
	    	// Removed only after the current job is stored, so the loop below writes just the
	    	// other entries; e.g. with three entries and jobno 1, entries 0 and 2 are written.
	    	CommonObjects.groupjobs.remove(jobno);
	// set group job
	        	
	        	for(int i=0;i< CommonObjects.groupjobs.size();i++)
	           	 {
	        		String newstr1 = CommonObjects.groupjobs.get(i).replace("GroupJobId:", "").replace(":Pickup:", ">").replace(":Destination:", ">").replace(":PickupDateTime:", ">").replace(":Cust:",">").replace(":Mob:",">").replace(":Fare:",">").replace(":Vehicle:",">").replace(":Lug:",">").replace(":Passengers:",">").replace(":Journey:",">").replace(":Payment:",">").replace(":Account:",">").replace(":Special:",">").replace(":Extra:",">").replace(":Via:",">").replace(":Did:",">").replace(":NoOfChilds:",">").replace(":DepartureDateTime:",">").replace(":GroupNo:",">");
	        		
	        		 ArrayList<String> jobval1 = new ArrayList<String>(Arrays.asList(newstr1.split(">"))); 					
					
					JobModel obj = new JobModel();
					
					obj.setGroupName(jobval1.get(19).toString().trim());	
					obj.setNoOfChild(jobval1.get(17).toString().trim());
					
					obj.setJob_Id(jobval1.get(0).toString());
					obj.setPikup(jobval1.get(1).toString());
		        	obj.setDest(jobval1.get(2).toString());
		        	obj.setPickupdate(jobval1.get(3).toString());
		        	obj.setCust(jobval1.get(4).toString());
		        	obj.setMob(jobval1.get(5).toString());
		        	obj.setFare(jobval1.get(6).toString());
		            obj.setVehicle(jobval1.get(7).toString().toUpperCase());
		            obj.setAccount(jobval1.get(8).toString());
		            obj.setLug(jobval1.get(9).toString());
		            obj.setPassengers(jobval1.get(10).toString());
		            obj.setJourney(jobval1.get(11).toString());
		            obj.setPayment(jobval1.get(12).toString());
		            obj.setSpecial(jobval1.get(13).toString().trim());
		            obj.setNoOfChild(jobval1.get(17).toString().trim());
		        	obj.setFlightDepartureDateTime(jobval1.get(15).toString().trim());		        	
		            obj.setFlightDepartureDateTime(jobval1.get(18).toString().trim());
		            
		            obj.setDriverFares(jobval1.get(20));
		            obj.setWaiting(jobval1.get(21));
		            obj.setParking(jobval1.get(22));

		            if(CommonObjects.getIsextra().equals("1"))
            		{
		            	obj.setIsExtra("1");
            		}
            		else{
            			obj.setIsExtra(jobval1.get(14).toString());
            		}
            		
		            obj.setVia(jobval1.get(15).toString().trim());
		            obj.setStatus(0);
		            
			    	// A new DatabaseHandler is made for each entry, and the status is passed as
			    	// text, here "0".
			    	new DatabaseHandler(getApplicationContext()).addCurrentGroupjobJobs(obj.getPikup(), obj.getDest(), obj.getPickupdate(), 
			        		obj.getCust(), obj.getMob(), 
			        		obj.getAccount(), obj.getPayment(), 
			        		obj.getJourney(), obj.getPassengers(), obj.getLug(), 
			        		obj.getFare(), obj.getSpecial(), obj.getStatus()+"", obj.getJob_Id()
			        		,obj.getVehicle(), obj.getVia(), "",
			        		
			        		obj.getFlightDepartureDateTime(),
			        		
			        		obj.getNoOfChild(),
			        		
			        		obj.getGroupName(),
			        		obj.getDriverFares(),
			        		obj.getWaiting(),
			        		obj.getParking()
			        		
			        		);
	        	
	        	}
		
	}
	
	
	/**
	 * Back closes the screen only in recovery mode; in other modes super is not called, so the
	 * press does nothing.
	 */
	@Override
	public void onBackPressed() {		
		if(this.check == 2)
		{
			finish();
		}
	}
	
}
