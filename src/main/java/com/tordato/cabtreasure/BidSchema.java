/*
 * Shows the driver a live list of open bids from SignalRService and turns a won bid into the
 * driver's current job. onCreate binds to the service; when the connection arrives, this activity
 * registers as both listeners and sends the first list request. The service answers through
 * getAllBid, which fills arraybid (zone rows) or arrayJobbid (job rows) and posts code 1 or 101 to
 * handle, which puts the matching adapter on the ListView. A 10-second runnable clears both lists
 * and requests them again. A long press sends a bid, and the answer comes back through
 * getDriverBid into StartJob, which can fill CommonObjects.objCurrentJob and open
 * PushNotification. The static isJobBid, set from each list reply, decides which list, adapter and
 * bid format every other step uses.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import org.json.JSONObject;

public class BidSchema extends BackBaseActivity implements SignalRService.BidingListListener, SignalRService.DriverBidingListener {
    /**
     * StartJob sets this to true when it parses a "JobId:" reply, and nothing in this class sets
     * it back; while it is true, StartJob does not split the reply on '>'.
     */
    boolean is_json = false;
    /**
     * Row index used by the scroll arrows. It starts at 1, moves in steps of 2 or 3, and is reset
     * to 0 at the top.
     */
    int x = 1;
    Layout botoom;
    List<String> listmessang;
    ListView bidlist;
    ImageView imgview;
    BidAdapter bidadapter;
    JobBidAdapter jobbidadapter;
    BidJobModel bidmodel;
    /**
     * Both lists are cleared before each timed refresh and in onRestart, and getAllBid appends to
     * them; arraybid holds zone rows and arrayJobbid holds job rows.
     */
    ArrayList<BidJobModel> arraybid;
    ArrayList<BidJobModel> arrayJobbid;
    ProgressBar progressBar;
    Button cancle;
    ImageView back;
    List<String> jobs1, jobs2;
    BufferedReader socketReadStream = null;
    DataOutputStream dos = null;
    int y = 0, size = 0;
    TextView hombr, plothead, jobhead;
    ImageView scroll_down, scroll_up;
    Socket clientsocket;
    Connection conn;
    /**
     * Static, so it keeps its value across instances of this screen. getAllBid sets it from the
     * width of the first row, and it picks the list, the adapter and the message format for
     * scrolling, bidding and redrawing.
     */
    private static boolean isJobBid;
    ArrayList<String> expiryjobs1, expiryjobs2;
    /**
     * Only isVehicle starts at "0"; the other flags stay null until a job-level reply fills them
     * from header fields 9 to 14, and they are passed to JobBidAdapter when it is first built.
     */
    String expiryjob1, expiryjob2, isZone, isdatetimeVisible, isPickupAddress, isDropAddress, isFare, isVehicle = "0";
    RelativeLayout bottomlayout;
    Handler mHandler;
    /**
     * True from onResume or onRestart until onPause or onDestroy; it is public and static, so it
     * can be read without an instance of this activity.
     */
    public static boolean isBidVissible;
    Dialog d;


    /**
     * Created while the activity is constructed on the main thread, so each message runs on the UI
     * thread. Codes: 1 shows zone rows, 101 shows job rows, 2 reports the server unavailable and
     * closes the screen, 3 reports it but stays open, 5 shows msg.obj as a toast.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code hides the spinner, so any reply or failure ends the wait shown by a bid
            // or a load.
            progressBar.setVisibility(View.INVISIBLE);
            if (msg.what == 1) {
                jobhead.setVisibility(View.VISIBLE);
                plothead.setVisibility(View.VISIBLE);
                // The adapter is created once; later refreshes swap in the new list and notify it,
                // and put it back on the list if the job adapter was shown meanwhile.
                // After the first creation, the JobBidAdapter keeps the visibility flags it was
                // first given.
                if (bidadapter == null) {
                    bidadapter = new BidAdapter(BidSchema.this, arraybid);
                    bidlist.setAdapter(bidadapter);
                    bidadapter.notifyDataSetChanged();
                } else {
                    bidadapter.joblist = arraybid;
                    if (bidlist.getAdapter() != bidadapter)
                        bidlist.setAdapter(bidadapter);
                    bidadapter.notifyDataSetChanged();
                }
            }
            if (msg.what == 101) {
                if (arrayJobbid != null) {
                    jobhead.setVisibility(View.VISIBLE);
                    // The header shows how many job rows the last reply held; for example, three
                    // job rows give "Total Jobs: 3".
                    jobhead.setText("Total Jobs: " + arrayJobbid.size());
                } else {
                    jobhead.setVisibility(View.GONE);
                }
                // The plot header is used only in zone mode, so it is hidden while job rows are
                // listed.
                plothead.setVisibility(View.GONE);
                if (jobbidadapter == null) {
                    jobbidadapter = new JobBidAdapter(BidSchema.this, arrayJobbid, isZone, isdatetimeVisible, isPickupAddress, isDropAddress, isFare, isVehicle);

                    bidlist.setAdapter(jobbidadapter);
                    jobbidadapter.notifyDataSetChanged();
                } else {
                    jobbidadapter.joblist = arrayJobbid;
                    if (bidlist.getAdapter() != jobbidadapter)
                        bidlist.setAdapter(jobbidadapter);
                    jobbidadapter.notifyDataSetChanged();
                }
            }
            if (msg.what == 2) {
                Toast.makeText(BidSchema.this, "Server, Not Available! ", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                // Code 2 comes from the list request paths, so a failed refresh or load closes the
                // whole screen, unlike a failed bid, which uses code 3.
                finish();
            }
            if (msg.what == 3) {
                Toast.makeText(BidSchema.this, "Server, Not Available! ", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }

            if (msg.what == 5) {
                Toast.makeText(BidSchema.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opening from a notification requires a "fname" extra of "NotificationDetail"; any other
        // value, or none, uses the full-screen layout. Both layouts set plothead and jobhead, which
        // handler codes 1 and 101 need.
        Bundle data = getIntent().getExtras();
        if (data != null && "NotificationDetail".equals(data.get("fname"))) {
            setTheme(R.style.AlertDialogTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.bidalert);
            plothead = (TextView) findViewById(R.id.jobDate);
            jobhead = (TextView) this.findViewById(R.id.jobpick);
        } else {
            super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.bid);
            plothead = (TextView) findViewById(R.id.jobDate);
            jobhead = (TextView) this.findViewById(R.id.jobpick);
        }

        // Only starts the binding; the connection callback arrives later and is where the
        // listeners are registered and the first request is sent.
        startAlarmWithSignalRStart();
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll lifts StrictMode's checks for this thread, including network on the main
            // thread; the 10-second refresh calls the service from the main thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        cancle = (Button) this.findViewById(R.id.btncancle);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
        progressBar.setIndeterminate(true);
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bidlist = (ListView) this.findViewById(R.id.bidlist);

        back = (ImageView) this.findViewById(R.id.bidback);
        bottomlayout = (RelativeLayout) this.findViewById(R.id.bottom_layout);
        scroll_down = (ImageView) this.findViewById(R.id.down);
        scroll_up = (ImageView) this.findViewById(R.id.up);
        mHandler = new Handler();
        // The first timed refresh runs 10 seconds after creation. onResume removes and reposts it,
        // so only one copy stays pending.
        mHandler.postDelayed(m_Runnable, 1000 * 10);
        arraybid = new ArrayList<BidJobModel>();
        arrayJobbid = new ArrayList<BidJobModel>();
        expiryjobs1 = new ArrayList<String>();
        expiryjobs2 = new ArrayList<String>();


        scroll_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scroll down moves x forward by 2 while x is at most the row count minus 5 and
                // not equal to it. For example, 12 rows give a limit of 7: x goes 1 → 3 → 5 → 7
                // and then stays. The row at x is marked selected in the list for the current
                // mode.
                if (!isJobBid) {
                    int size = bidlist.getCount() - 5;
                    if (x != size && x <= size) {
                        x = x + 2;
                        bidlist.setSelection(x);
                        arraybid.get(x).setSelectedPos(x);
                    }
                } else {
                    int size1 = bidlist.getCount() - 5;
                    if (x != size1 && x <= size1) {
                        x = x + 2;
                        bidlist.setSelection(x);
                        arrayJobbid.get(x).setSelectedPos(x);
                    }
                }
            }
        });
        scroll_up.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scroll up steps x back by 2 and then, unless it reaches the top, pre-decrements
                // once more, so x falls by 3 in all. For example, x = 7 becomes 5, row 4 is
                // selected, and x is left at 4. Any x of 3 or less goes to 0 and the top.
                x = x - 2;
                if (x <= 1) {
                    x = 0;
                    bidlist.setSelection(0);
                } else {
                    bidlist.setSelection(--x);
                }
            }
        });
        scroll_up.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                bidlist.setSelection(0);
                return true;
            }
        });
        scroll_down.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Long press on the down arrow passes the list view's getBottom() value to
                // setSelection.
                bidlist.setSelection(bidlist.getBottom());
                return true;
            }
        });
        // Assigned through the instance, but the field is static, so the flag is shared by every
        // instance.
        this.isBidVissible = true;

        bidlist.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // A short tap never bids; it only tells the driver to long-press.
                ErrorToast("please hold click to Continue Your Action");
            }
        });
        bidlist.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                // In "Fastest Finger" mode a long press bids at once without confirmation, on the
                // zone or the job the list is showing.
                if (CommonObjects.getEnableBidding().equals("Fastest Finger")) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The bid is sent off the UI thread. Looper.prepare gives this thread a
                    // looper, and every outcome that is not a sent request is reported back
                    // through handle as code 3.
                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            try {
                                String message;


                                // Zone bid format: "driver bid=<zoneid>=<driverid>=0=<zonename>".
                                // The job bid puts the job id in place of the 0.
                                if (isJobBid == false) {
                                    message = "driver bid=" + arraybid.get(position).getZoneid() + "=" + CommonObjects.getDriverId() + "=" + 0 + "=" + arraybid.get(position).getZonename();
                                } else {
                                    message = "driver job bid=" + arrayJobbid.get(position).getZoneid() + "=" + CommonObjects.getDriverId() + "=" + arrayJobbid.get(position).getJobid() + "=" + arrayJobbid.get(position).getZonename();
                                }
                                // A bid is sent only when a network is active, the service is
                                // bound and its hub reports Connected; failing any of these posts
                                // code 3, which keeps the list open.
                                if (isNetworkAvailable() == true) {
                                    if (mService != null) {
                                        if (mService.gethubState() == ConnectionState.Connected) {
                                            mService.requestDriverBiding(message, false);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 3;
                                            handle.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        handle.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = new Message();
                                    msg.what = 3;
                                    handle.sendMessage(msg);
                                }
                            } catch (Exception ee) {
                                Message msg = new Message();
                                msg.what = 3;
                                handle.sendMessage(msg);
                            }

                        }
                    }.start();
                } else {
                    // Without Fastest Finger the bid waits for a confirmation that cannot be
                    // dismissed by tapping outside it. Yes runs the same send path as above, and
                    // No only closes the dialog.
                    AlertDialog.Builder backbox = new AlertDialog.Builder(BidSchema.this);
                    backbox.setTitle("Are You Sure? You want to bid.");
                    backbox.setCancelable(false).
                            setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            Looper.prepare();
                                            try {
                                                String message = "";


                                                // position was taken when the row was pressed. If
                                                // the refresh has cleared the list before Yes is
                                                // tapped, get(position) throws and the catch reports
                                                // code 3.
                                                if (isJobBid == false) {
                                                    message = "driver bid=" + arraybid.get(position).getZoneid() + "=" + CommonObjects.getDriverId() + "=" + 0 + "=" + arraybid.get(position).getZonename();
                                                } else if (isJobBid == true) {

                                                    message = "driver job bid=" + arrayJobbid.get(position).getZoneid() + "=" + CommonObjects.getDriverId() + "=" + arrayJobbid.get(position).getJobid() + "=" + arrayJobbid.get(position).getZonename();
                                                }
                                                if (isNetworkAvailable() == true) {
                                                    if (mService != null) {
                                                        if (mService.gethubState() == ConnectionState.Connected) {
                                                            mService.requestDriverBiding(message, false);
                                                        } else {
                                                            Message msg = new Message();
                                                            msg.what = 3;
                                                            handle.sendMessage(msg);
                                                        }
                                                    } else {
                                                        Message msg = new Message();
                                                        msg.what = 3;
                                                        handle.sendMessage(msg);
                                                    }
                                                } else {
                                                    Message msg = new Message();
                                                    msg.what = 3;
                                                    handle.sendMessage(msg);
                                                }
                                            } catch (Exception ee) {
                                                Message msg = new Message();
                                                msg.what = 3;
                                                handle.sendMessage(msg);
                                            }

                                        }
                                    }.start();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog backalert = backbox.create();
                    backalert.show();
                }
                return true;
            }
        });
        bidlist.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stopping the refresh timer before finish keeps m_Runnable from firing again
                // while the screen closes; onStop also does this.
                DisposeTimer();
                finish();
            }
        });

    }

    /**
     * Hides the spinner and removes every pending post of the single m_Runnable object from
     * mHandler.
     */
    private void DisposeTimer() {
        progressBar.setVisibility(View.INVISIBLE);
        mHandler.removeCallbacks(m_Runnable);
    }

    /**
     * Coming back from a stopped state clears both lists and asks for a fresh list at once,
     * instead of waiting for the timer that onResume restarts next.
     */
    protected void onRestart() {
        super.onRestart();
        arraybid.clear();
        arrayJobbid.clear();
        isBidVissible = true;
        LoadBiddings();

    }

    protected void onResume() {
        super.onResume();
        isBidVissible = true;
        try {
            // Removing before posting keeps exactly one refresh pending, even though onCreate has
            // already posted one just before the first onResume.
            if (mHandler != null) {
                mHandler.removeCallbacks(m_Runnable);
            }
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(m_Runnable, 1000 * 10);
        } catch (Exception e) {
        }

    }

    // Re-requests the bid list every 10 seconds
    private final Runnable m_Runnable = new Runnable() {
        // Clears both lists and sends the request, then at once posts a redraw for the mode set by
        // the previous reply, before that request is answered; the rows come back through
        // getAllBid, which posts its own redraw. Any failure posts code 2, which closes the
        // screen.
        public void run() {
            try {
                if (arraybid != null) {
                    arraybid.clear();
                }
                if (arrayJobbid != null) {
                    arrayJobbid.clear();
                }
                String message = "request bidding=" + CommonObjects.getDriverId();
                if (isNetworkAvailable() == true) {
                    if (mService != null) {
                        if (mService.gethubState() == ConnectionState.Connected) {
                            mService.requestAllBiding(message, false);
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

                if (isJobBid == true) {
                    Message msg = new Message();
                    msg.what = 101;
                    handle.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    handle.sendMessage(msg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                handle.sendMessage(msg);
            }
            // Reschedules itself after success or failure, so the loop runs every 10 seconds until
            // DisposeTimer removes it.
            mHandler.postDelayed(m_Runnable, 1000 * 10);

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        isBidVissible = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        isBidVissible = false;
        try {
            // Unbinds only after a connection was made, first clearing the bid-list listener. The
            // driver-bid listener stays, so an award for a bid made here still comes to it.
            if (mBound) {
                mService.setOnBidingListListner(null);
                unbindService(mConnection);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when the lookup
     * throws.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ee) {
            return false;
        }
    }

    /**
     * Sends the same list request as the timer, but on a worker thread, without clearing the lists
     * and without posting a redraw; it runs when the service connects and on restart. Any failure
     * posts code 2, which closes the screen.
     */
    private void LoadBiddings() {
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    String message;
                    message = "request bidding=" + CommonObjects.getDriverId();
                    if (isNetworkAvailable() == true) {
                        if (mService != null) {
                            if (mService.gethubState() == ConnectionState.Connected) {
                                mService.requestAllBiding(message, false);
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
                } catch (Exception ee) {
                    ee.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    handle.sendMessage(msg);
                }

            }
        }.start();
    }

    /**
     * Wraps the socket's stream in a new DataOutputStream on each call and writes the string's
     * bytes in the platform default charset. An IOException is only printed.
     */
    public void writeToServer(String msg) {
        try {
            dos = new DataOutputStream(clientsocket.getOutputStream());
            dos.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a bid reply. A "JobId:" prefix is followed by JSON, and the values are taken in a
     * fixed order of 25 keys, so their indexes are the field numbers used below. A reply
     * containing "sent successfully" is shown as is. One starting with "invalid" shows the text
     * after its first colon. Anything else shows "Job is not Available". Only the JSON case goes
     * on to build a job.
     */
    private void StartJob(String clientMessage) {
        try {
            if (clientMessage.startsWith(("JobId:")) == true) {
                clientMessage = clientMessage.replace("JobId:", "");
                JSONObject job = new JSONObject(clientMessage);
                listmessang = new ArrayList<String>();
                // optString gives "" for a missing key, so every one of the 25 slots is filled and
                // absent fields become empty strings, not nulls.
                listmessang.add(job.optString("JobId"));
                listmessang.add(job.optString("Pickup"));
                listmessang.add(job.optString("Destination"));
                listmessang.add(job.optString("PickupDateTime"));
                listmessang.add(job.optString("Cust"));

                listmessang.add(job.optString("Mob"));
                listmessang.add(job.optString("Fare"));
                listmessang.add(job.optString("Vehicle"));
                listmessang.add(job.optString("Account"));
                listmessang.add(job.optString("Lug"));

                listmessang.add(job.optString("Passengers"));
                listmessang.add(job.optString("Journey"));
                listmessang.add(job.optString("Payment"));
                listmessang.add(job.optString("Special"));
                listmessang.add(job.optString("Extra"));

                listmessang.add(job.optString("Via"));
                listmessang.add(job.optString("Did"));
                listmessang.add(job.optString("BabySeats"));
                listmessang.add(job.optString("ShowFares"));
                listmessang.add(job.optString("JobCode"));
                listmessang.add(job.optString("DriverFares"));
                listmessang.add(job.optString("Waiting"));
                listmessang.add(job.optString("Parking"));
                listmessang.add(job.optString("AgentFees"));
                listmessang.add(job.optString("ShowSummary"));
                is_json = true;
            } else if (clientMessage.contains("sent successfully")) {
                Message msg = new Message();
                msg.what = 5;
                msg.obj = clientMessage;
                handle.sendMessage(msg);
                return;
            } else if (clientMessage.startsWith("invalid")) {
                // For example, "invalid:Bid closed" shows "Bid closed". A reply with no colon
                // makes result[1] throw, and the catch below only logs it.
                String[] result = clientMessage.split(":");
                Message msg = new Message();
                msg.what = 5;
                msg.obj = result[1];
                handle.sendMessage(msg);
                return;
            } else {
                Message msg = new Message();
                msg.what = 5;
                msg.obj = "Job is not Available";
                handle.sendMessage(msg);
                return;
            }
            String[] sstring;
            if (clientMessage != null) {
                if (is_json == false) {
                    sstring = clientMessage.split(">");
                    listmessang = new ArrayList<String>(Arrays.asList(sstring));
                }

                // Index 16 is the "Did" value; the job is taken on only when the award names this
                // driver.
                if (listmessang.get(16).equals(CommonObjects.getDriverId())) {
                    // A repeat award for the job already current is ignored, so its state and
                    // timers are not reset.
                    if (CommonObjects.objCurrentJob != null && listmessang.get(0).equals(CommonObjects.objCurrentJob.getJob_Id())) {
                        return;
                    }
                    // Closes any open NotificationDetail first: through FinishJob(true) when a
                    // current job exists, otherwise by finishing it and clearing its static
                    // reference.
                    if (NotificationDetail.not_detail != null && CommonObjects.objCurrentJob != null) {
                        NotificationDetail.not_detail.FinishJob(true);
                    } else if (NotificationDetail.not_detail != null) {
                        NotificationDetail.not_detail.finish();
                        NotificationDetail.not_detail = null;
                    }
                    CommonObjects.objCurrentJob = new JobModel();
                    CommonObjects.objCurrentJob.setJob_Id(listmessang.get(0));
                    CommonObjects.objCurrentJob.setPikup(listmessang.get(1));
                    CommonObjects.objCurrentJob.setDest(listmessang.get(2));
                    String datestr = listmessang.get(3);

                    CommonObjects.objCurrentJob.setPickupdate(datestr);
                    CommonObjects.objCurrentJob.setCust(listmessang.get(4));
                    CommonObjects.objCurrentJob.setMob(listmessang.get(5));
                    CommonObjects.objCurrentJob.setFare(listmessang.get(6));
                    // The vehicle is stored upper-cased, and the special note and via are stored
                    // trimmed.
                    CommonObjects.objCurrentJob.setVehicle(listmessang.get(7).toUpperCase());
                    CommonObjects.objCurrentJob.setAccount(listmessang.get(8));
                    CommonObjects.objCurrentJob.setLug(listmessang.get(9));
                    CommonObjects.objCurrentJob.setPassengers(listmessang.get(10));
                    CommonObjects.objCurrentJob.setJourney(listmessang.get(11));
                    CommonObjects.objCurrentJob.setPayment(listmessang.get(12));
                    CommonObjects.objCurrentJob.setSpecial(listmessang.get(13).trim());
                    // A driver-wide extra setting of "1" overrides the job's own "Extra" value.
                    if (CommonObjects.getIsextra().equals("1")) {
                        CommonObjects.objCurrentJob.setIsExtra("1");
                    } else {
                        CommonObjects.objCurrentJob.setIsExtra(listmessang.get(14));
                    }
                    CommonObjects.objCurrentJob.setVia(listmessang.get(15).trim());
                    // The JSON path always adds 25 values, so each of these size guards passes
                    // there; they only matter for a shorter list.
                    if (listmessang.size() >= 18) {
                        CommonObjects.objCurrentJob.setBabySeats(listmessang.get(17).trim());
                    }
                    if (listmessang.size() >= 19) {
                        CommonObjects.objCurrentJob.setShowfares(listmessang.get(18).trim());
                    }
                    if (listmessang.size() >= 20) {
                        CommonObjects.objCurrentJob.setJob_code(listmessang.get(19).trim());
                    }
                    if (listmessang.size() >= 21) {
                        CommonObjects.objCurrentJob.setDriverFares(listmessang.get(20));
                    }
                    if (listmessang.size() >= 22) {
                        // Index 21 holds the value added under the "Waiting" key, index 22 the
                        // "Parking" one.
                        CommonObjects.objCurrentJob.setWaiting(listmessang.get(21));
                    }
                    if (listmessang.size() >= 23) {
                        CommonObjects.objCurrentJob.setParking(listmessang.get(22));
                    }
                    if (listmessang.size() >= 24) {
                        CommonObjects.objCurrentJob.setAgentfess(listmessang.get(23));
                    }
                    if (listmessang.size() >= 25) {
                        CommonObjects.objCurrentJob.setSummery(listmessang.get(24));
                    }

                    // A new job starts at status 0 with both waiting timers at zero.
                    CommonObjects.objCurrentJob.setStatus(0);
                    CommonObjects.waittimer = 0;
                    CommonObjects.prevwaittimer = 0;
                    // The preferences object is loaded lazily and then reused for later awards.
                    if (sp == null)
                        sp = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putFloat("milage", 0);
                    editor.putFloat("fares", 0);
                    editor.putFloat("waitingtimecharge", 0);
                    // Zeroes the stored mileage, fares and waiting charge for the new job; commit
                    // writes them before returning.
                    editor.commit();

                    CommonObjects.waitingcheck = false;
                    // The custom action is set, but the explicit component sends the intent to
                    // PushNotification. FLAG_ACTIVITY_NEW_TASK lets it start from this context.
                    final Intent notificationIntent = new Intent("intent.my.action");
                    notificationIntent.setComponent(new ComponentName(getBaseContext(), PushNotification.class.getName()));
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(notificationIntent);
                }


            }

        } catch (Exception e) {
            // Every parse or lookup failure in this method ends here and is only logged, so the
            // driver sees nothing.
            Log.d("error ", e.getMessage());
        }
    }

    SharedPreferences sp;

    /**
     * Null until the connection callback arrives; each request path checks it and reports failure
     * instead of calling it.
     */
    private SignalRService mService;
    private boolean mBound = false;
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to SignalRService: get the service instance from the binder
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // Stored in CommonObjects so that code without its own binding can reach the service
            // instance.
            mService = binder.getService();
            CommonObjects.signalRService = mService;
            mBound = true;
            mService.setOnBidingListListner(BidSchema.this);

            mService.setOndriverBidListner(BidSchema.this);
            // The first list request is sent only once the service is available; until then the
            // screen waits for the timer or this call.
            LoadBiddings();
            CommonObjects.hideProgress();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; mService keeps its last value, so the hub-state
            // check is what blocks later calls.
            mBound = false;
        }
    };


    /**
     * BIND_AUTO_CREATE creates the service if it is not running, and the binding lasts until
     * onDestroy unbinds it.
     */
    private void startAlarmWithSignalRStart() {
        Intent i = new Intent();
        i.setClass(this, SignalRService.class);
        bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The refresh stops whenever the screen is hidden; after a restart, onRestart reloads and
        // onResume schedules the timer again.
        DisposeTimer();
    }

    /**
     * A null or empty reply skips parsing but still posts a redraw for the current mode.
     * "exceptionoccured", in any letter case, shows a toast and returns without one. Rows are
     * appended, because the callers clear the lists beforehand.
     */
    @Override
    public void getAllBid(String jobid) {
        try {
            if (jobid != null && (!jobid.equals(""))) {
                if (jobid.toLowerCase().equals("exceptionoccured")) {
                    Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                // Rows are separated by ">>" and fields by "<<". For example,
                // "12<<North<<3>>14<<South<<0" gives two zone rows, North with 3 jobs and South
                // with 0, and code 1 is posted.
                List<String> alljobs = new ArrayList<String>(Arrays.asList(jobid.split(">>")));
                List<String> headerstring = new ArrayList<String>(Arrays.asList(alljobs.get(0).split("<<")));
                // The first row is the header: more than 3 fields switches to job mode and reads
                // the six visibility flags from its fields 9 to 14, so such a header needs at
                // least 15 fields. The loop below starts at 0, so the header is also added as a
                // data row.
                if (headerstring.size() > 3) {
                    isJobBid = true;
                    isZone = headerstring.get(9);
                    isdatetimeVisible = headerstring.get(10);
                    isPickupAddress = headerstring.get(11);
                    isDropAddress = headerstring.get(12);
                    isFare = headerstring.get(13);
                    isVehicle = headerstring.get(14);
                } else {
                    isJobBid = false;
                }

                // A row with more than 3 fields becomes a BidJobModel and needs at least 9 fields.
                // A shorter row becomes a zone-level BidJobModel. A non-numeric job count in field 2
                // throws and is reported as code 2.
                for (int i = 0; i < alljobs.size(); i++) {
                    List<String> items = new ArrayList<String>(Arrays.asList(alljobs.get(i).split("<<")));
                    if (items.size() > 3) {
                        BidJobModel job = new BidJobModel();
                        job.setZoneid(items.get(0));
                        job.setZonename(items.get(1));
                        job.setjobs(Integer.parseInt(items.get(2)));
                        job.setJobid(items.get(3));
                        job.setPickdateTime(items.get(4));
                        job.setPickaddress(items.get(5));
                        job.setdropaddress(items.get(6));
                        job.setfare(items.get(7));
                        job.setvehiclename(items.get(8));
                        arrayJobbid.add(job);
                    } else {
                        bidmodel = new BidJobModel();
                        bidmodel.setZoneid(items.get(0));
                        bidmodel.setZonename(items.get(1));
                        bidmodel.setjobs(Integer.parseInt(items.get(2)));
                        arraybid.add(bidmodel);
                    }
                }
            }
            // Redraws the mode just decided, so the adapter shown follows the last reply rather
            // than the previous screen.
            if (isJobBid == true) {
                Message msg = new Message();
                msg.what = 101;
                handle.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 1;
                handle.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 2;
            handle.sendMessage(msg);
        }
    }

    @Override
    public void getDriverBid(String result) {
        try {
            if (result != null && (!result.equals(""))) {
                if (result.toLowerCase().equals("exceptionoccured")) {
                    Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                StartJob(result);
            } else {
                Message msg = new Message();
                msg.what = 3;
                handle.sendMessage(msg);

            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 3;
            handle.sendMessage(msg);
        }

    }


}
