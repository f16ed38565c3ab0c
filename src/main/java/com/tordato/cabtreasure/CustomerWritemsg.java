/*
 * Lets a driver pick or type a text for the customer of CommonObjects.objCurrentJob and send it
 * through a bound SignalRService. onCreate binds the service and wires the views, and once
 * onServiceConnected runs, this activity is the service's send-message listener. The send button
 * checks the network, the binding and the hub state in that order, then either hands the service
 * an "sms=" string or posts a failure. The service's reply arrives in getDriverSendMsgLogout,
 * which turns it into a message for handle. handle hides the progress dialog and shows the result,
 * closing the screen on success.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import com.github.signalr4j.client.ConnectionState;

public class CustomerWritemsg extends Activity implements
		SignalRService.driverSendMsgListner {
	Button sendmsg;
	EditText custtext;
	ImageView back;
	String textmsg;
	ListView loaded;
	Socket clientsocket;
	ArrayAdapter<String> adapter;
	BufferedReader socketReadStream = null;
	DataOutputStream dos = null;
	/**
	 * Preset texts shown in the loaded list; a tapped item is copied into the edit field by its
	 * position in this array.
	 */
	String[] loaded_msges = { "cab: i wil be there shortly",
			"cab: running delayed",
			"cab: Driver stuck in traffic, Please bear with us.",
			"cab: Your taxi will be with you in few mins.Please be ready." };
	String mobileNo = "";
	/**
	 * Created with the activity on the main thread, so handleMessage runs there even when the
	 * service replies from another thread. A what of 1 means sent and closes the screen; 2 means
	 * failed and keeps it open for another try.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonObjects.hideProgress();
			if (msg.what == 1) {
				Toast.makeText(CustomerWritemsg.this, "Message sent", 0).show();
				finish();
			}
			if (msg.what == 2) {
				Toast.makeText(CustomerWritemsg.this,
						"Message sending failed, Please Try Again", 0).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle localBundle) {
		super.onCreate(localBundle);
		setContentView(R.layout.customerwritemsg);

		getWindow().setSoftInputMode(3);
		// Binding is asynchronous, so mService can still be null if send is tapped before
		// onServiceConnected runs; the send handler treats that as a failure.
		startAlarmWithSignalRStart();
		this.sendmsg = ((Button) findViewById(R.id.jobsendmsg));
		this.custtext = ((EditText) findViewById(R.id.jobplaintext));
		this.back = ((ImageView) findViewById(R.id.jobwriteback));
		this.loaded = ((ListView) findViewById(R.id.jobmsglistloaded));
		adapter = new ArrayAdapter<String>(getApplication(),
				R.layout.preloadrow, R.id.list_content, loaded_msges);
		loaded.setAdapter(adapter);
		loaded.setVisibility(View.VISIBLE);

		// Only the first number is used when several are separated by "/"
		if (CommonObjects.objCurrentJob.getMob().contains("/")) {
			ArrayList<String> myList = new ArrayList<String>(Arrays
					.asList(CommonObjects.objCurrentJob.getMob().split("/")));
			// For "111/222" the split gives ["111", "222"], and mobileNo becomes "111".
			mobileNo = myList.get(0);
		} else {
			mobileNo = CommonObjects.objCurrentJob.getMob();

		}

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {

				finish();
			}
		});
		custtext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				loaded.setVisibility(View.VISIBLE);
				// Returning false leaves the touch to the EditText, so it still takes focus and
				// places the cursor while the preset list reappears.
				return false;
			}
		});
		loaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				custtext.setText(loaded_msges[position]);
				// The presets are hidden once one is chosen; touching the text field shows them
				// again.
				loaded.setVisibility(View.GONE);
			}

		});
		sendmsg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View paramView) {
				textmsg = custtext.getText().toString();
				CommonObjects.showProgress(CustomerWritemsg.this,
						"Sending Message...");
				try {
					// Fields are joined with "=" in the order job id, driver id, driver number,
					// customer mobile, text, e.g. "sms=J1=D1=N1=111=hello".
					String str = "sms=" + CommonObjects.objCurrentJob.getJob_Id()+"="+CommonObjects.getDriverId()+"="+
							CommonObjects.getDriverNo()+"="+mobileNo+"="+textmsg;
					
					// Each failed precondition posts what 2, which hides the progress dialog shown
					// above; a successful send instead waits for the service's reply in
					// getDriverSendMsgLogout.
					if(CustomerWritemsg.this.isNetworkAvailable()){
						if(mService!=null){
							if(mService.gethubState() ==	ConnectionState.Connected){
								CustomerWritemsg.this.mService.sendDriverMsg(str);
							}
							else{
								Message ms =new Message();
								ms.what =2;
								handle.sendMessage(ms);
							}
						}
						else{
							Message ms =new Message();
							ms.what =2;
							handle.sendMessage(ms);
						}
					}
					else{
						Message ms =new Message();
						ms.what =2;
						handle.sendMessage(ms);
					}
				} catch (Exception e) {
					Message ms =new Message();
					ms.what =2;
					handle.sendMessage(ms);
				}
			}
		});

	}

	private void startAlarmWithSignalRStart() {
		Intent intent = new Intent();
		intent.setClass(CustomerWritemsg.this, SignalRService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; any exception
	 * during the lookup also yields false.
	 */
	public boolean isNetworkAvailable() {
		boolean result;
		try {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(
		Context.CONNECTIVITY_SERVICE);
		 NetworkInfo ni = cm.getActiveNetworkInfo();
					
		 if (ni!= null && ni.isConnected()) {
			    result = true;
		 } else result=false;
		}
		catch(Exception ex)
		{
		result= false;
		}
		return result;
	} 
	private SignalRService mService;
	/** Flag indicating whether the service is currently connected. */

	public boolean mBound = false;
	/**
	 * On connect, the service is also published in CommonObjects.signalRService and this activity
	 * is registered to receive send results; mBound records that unbinding is needed later.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className,
				IBinder service) {
			SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
			mService = binder.getService();
			CommonObjects.signalRService=mService;
			mService.setOndriverSendMsgListner(CustomerWritemsg.this);
			CommonObjects.hideProgress();
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		try {

			// The listener is cleared before unbinding so the service stops calling back into a
			// destroyed activity; unbinding is skipped when the connection never completed.
			if (mBound) {
				if (mService != null) {
					mService.setOndriverSendMsgListner(null);
				}
				unbindService(mConnection);
			}
		} catch (Exception ex) {

		}
	}

	@Override
	public void getDriverSendMsgLogout(String result) {

		// Only the exact text "true" counts as success. "exceptionoccured" is matched
		// case-insensitively, and any other reply, including null, is a failure.
		if (result != null && (result.equals("true"))) {
			Message ms = new Message();
			ms.what = 1;
			handle.sendMessage(ms);

		} else if (result != null
				&& result.toLowerCase().equals("exceptionoccured")) {
			// This reply comes on the hub client's thread, so the toast is shown through handle.
			handle.post(new Runnable() {
				public void run() {
					Toast.makeText(CustomerWritemsg.this,
							"Exception from cloud server", Toast.LENGTH_LONG).show();
				}
			});

			CommonObjects.hideProgress();
			Message ms = new Message();
			ms.what = 2;
			handle.sendMessage(ms);
		} else {
			Message ms = new Message();
			ms.what = 2;
			handle.sendMessage(ms);
		}
	}
}
