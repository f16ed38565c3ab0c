/*
 * Lets a driver pick a preset or stored message, or type one, and send it to the server through a
 * bound SignalRService. onCreate binds the service, registers a broadcast receiver that closes the
 * screen, and fills the list with fixed phrases followed by messages from
 * DatabaseHandler.getmsglist(). Send builds a '='-separated request on a worker thread and passes
 * it to the service only when the network is up and the hub is connected. Local failures and the
 * service's reply through getDriverSendMsgLogout both post to handle, where what 1 reports success
 * and finishes and what 2 reports failure. onDestroy detaches the listener, unbinds and
 * unregisters the receiver.
 */
package com.tordato.cabtreasure;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.github.signalr4j.client.ConnectionState;

public class WriteMsg extends BackBaseActivity implements SignalRService.driverSendMsgListner {
	Button send, cancle;
	ImageView back;
	ListView loaded;
	/**
	 * Fixed phrases always lead the list; messages stored in the database are appended after them.
	 */
	String[] loaded_msges = { "Passenger on Board", "Book me on",
			"I am going on break", "I am finishing for the day",
			"I am going home", "Call me", "Stuck in Traffic",
			"I am going on break after this job",
			"Is there any Meet and Greet changes for this Job",
			"Passenger taking multiple stops", "I am base", "I am clear" };
	Socket clientsocket;
	BufferedReader socketReadStream = null;
	DataOutputStream dos = null;
	ArrayAdapter<String> adapter;
	EditText plaintext;
	Connection conn;
	String fDialogMode;
	List<String> msglist = new ArrayList<String>();
	String textmsg;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// The listener is cleared before unbinding so the service stops calling back into this
			// destroyed screen; any exception here, such as the receiver not being registered, is
			// ignored.
			if (mBound) {
				if (mService != null) {
					mService.setOndriverSendMsgListner(null);
				}
				this.unbindService(mConnection);
			}
			unregisterReceiver(closeReceiver);
		} catch (Exception ex) {

		}

		
		
	}

	@Override
	protected void onRestart() {
		// Closes instead of reappearing when the logout-reject flag is "1" and a logout is in
		// progress.
		if ((CommonObjects.getLogoutreject().equals("1"))
				&& CommonObjects.logout) {
			finish();

		}
		super.onRestart();
	}

	/**
	 * On the "com.tordato.cabtreasure.WriteMsg" broadcast, saves menustatus "3" to default
	 * preferences and closes the screen; commit writes synchronously, so the value is stored
	 * before finish.
	 */
	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(WriteMsg.this);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("menustatus", "3");
			editor.commit();
			WriteMsg.this.finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any value other than "NotificationDetail", or none, uses the full-screen layout.
			fDialogMode = (String) extras.get("fname");
		}
		// The dialog theme is used only for an exact "NotificationDetail" value, and each theme is
		// applied before super.onCreate so the layout inflates with it.
		if ("NotificationDetail".equals(fDialogMode)) {

			setTheme(R.style.AlertDialogTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.writemsgalert);

		} else {

			super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			super.onCreate(savedInstanceState);
			setContentView(R.layout.writemsg);
		}
		// Binding is asynchronous: mService stays null until onServiceConnected runs, and a send
		// before then takes the failure path.
		startAlarmWithSignalRStart();
		try {
			registerReceiver(closeReceiver, new IntentFilter(
					"com.tordato.cabtreasure.WriteMsg"));
			cancle = (Button) findViewById(R.id.btncancle);

			// Keeps the soft keyboard from opening automatically when the screen is shown.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			back = (ImageView) findViewById(R.id.writeback);
			send = (Button) findViewById(R.id.sendmsg);
			plaintext = (EditText) findViewById(R.id.plaintext);
			loaded = (ListView) findViewById(R.id.msglistloaded);
			msglist = new ArrayList<String>(Arrays.asList(loaded_msges));
			List<String> entrymsglist = new ArrayList<String>();
			// Stored messages are appended only when the database returns at least one entry.
			if (new DatabaseHandler(getApplicationContext()).getmsglist()
					.size() != 0) {
				entrymsglist = new DatabaseHandler(getApplicationContext())
						.getmsglist();
				for (int i = 0; i < entrymsglist.size(); i++)
					msglist.add(entrymsglist.get(i).toString());

			}
			adapter = new ArrayAdapter<String>(getApplication(),
					R.layout.preloadrow, R.id.list_content, msglist);
			loaded.setAdapter(adapter);
			loaded.setVisibility(ListView.VISIBLE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WriteMsg.this.finish();

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WriteMsg.this.finish();

			}
		});
		// Touching the text field shows the list again; returning false lets the EditText still
		// handle the touch itself.
		plaintext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				loaded.setVisibility(ListView.VISIBLE);
				return false;
			}
		});
		loaded.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The adapter wraps this same msglist, so the clicked position indexes the
				// matching text.
				plaintext.setText(msglist.get(position));
				loaded.setVisibility(ListView.GONE);

			}

		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textmsg = plaintext.getText().toString();
				// The progress indicator is dismissed in handle when a result arrives, or when the
				// service connects.
				CommonObjects.showProgress(WriteMsg.this, "Sending Message...");
				Thread t = new Thread() {
					public void run() {

						try {
							// Example: driver id 7, driver number 12 and text "Call me" give
							// "request sending message=7=1=12=Call me=pda=ACK".
							String query = "request sending message="+ CommonObjects.getDriverId()+"=1="+ CommonObjects.getDriverNo()+"=" + textmsg +"=pda=ACK";
							// Each local failure posts what 2. A successful hand-off posts nothing
							// here, and its outcome arrives later through getDriverSendMsgLogout.
							if (isNetworkAvailable()) {
								if (mService != null) {
									if (mService.gethubState() == ConnectionState.Connected) {
										mService.sendDriverMsg(query);
									} else {
										Message msg = new Message();
										msg.what = 2;
										handle.sendMessage(msg);
									}
								} else {

									Message msg = new Message();
									msg.what = 2;
									handle.sendMessage(msg);
								}

							} else {
								Message msg = new Message();
								msg.what = 2;
								handle.sendMessage(msg);

							}

						} catch (Exception ex) {

							Message msg = new Message();
							msg.what = 2;
							handle.sendMessage(msg);

						}

					}
				};

				t.start();

			}
		});
	}

	/**
	 * Created on the main thread, so messages posted from the worker thread or the service
	 * callback run their toasts and finish on the UI thread.
	 */
	Handler handle = new Handler()

	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonObjects.hideProgress();
			if (msg.what == 1) {
				Toast.makeText(WriteMsg.this, "Message sent",
						Toast.LENGTH_SHORT).show();
				WriteMsg.this.finish();
			}
			if (msg.what == 2)

			{
				Toast.makeText(WriteMsg.this.getApplication(),
						"Message sending failed, Please Try Again ",
						Toast.LENGTH_SHORT).show();

			}
		}

	};

	/**
	 * Writes the platform-default-charset bytes of data to clientsocket; an IOException is printed
	 * and the write is dropped.
	 */
	public void writeToServer(String data) {

		try {
			dos = new DataOutputStream(clientsocket.getOutputStream());
			dos.write(data.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private SignalRService mService;
	private boolean mBound = false;
	/**
	 * On connect the service is also published to CommonObjects.signalRService and this screen
	 * becomes its send-result listener.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to SignalRService: take the service instance from the binder
			SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
			mService = binder.getService();
			CommonObjects.signalRService = mService;
			mBound = true;
			mService.setOndriverSendMsgListner(WriteMsg.this);

			CommonObjects.hideProgress();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	};

	/**
	 * Only the exact string "true" counts as sent; "exceptionoccured" in any case, null, or
	 * anything else posts a failure.
	 */
	@Override
	public void getDriverSendMsgLogout(String result) {
		if (result != null && result.equals("true")) {

			Message msg = new Message();
			msg.what = 1;
			handle.sendMessage(msg);
		} else if (result != null
				&& result.toLowerCase().equals("exceptionoccured")) {

			Message msg = new Message();
			msg.what = 2;
			handle.sendMessage(msg);

		} else {
			Message msg = new Message();
			msg.what = 2;
			handle.sendMessage(msg);
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not already running, so binding alone is
	 * enough to start it.
	 */
	private void startAlarmWithSignalRStart() {
		Intent intent = new Intent();
		intent.setClass(this, SignalRService.class);

		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Returns true only for an active network that reports connected; a missing network or any
	 * exception counts as offline.
	 */
	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}
}
