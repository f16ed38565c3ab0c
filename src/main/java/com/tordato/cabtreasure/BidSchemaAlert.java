/*
 * Shows the zones open for bidding as a list, lets the driver bid on one by long-pressing it, and
 * turns a job award into the current job. Worker threads open a socket to
 * CommonObjects.getServerIp(), send a one-line request and read the reply, then pass results back
 * as Message codes to handle, which runs on the main thread and makes every change to the list.
 * The same list load runs once from onCreate and onRestart, and again every 10 seconds through
 * m_Runnable on mHandler until DisposeTimer removes it. A bid reply that starts with JobId: goes
 * to StartJob, which fills CommonObjects.objCurrentJob and opens NotificationDetail.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BidSchemaAlert extends BackBaseActivity {
    BidJobModel bidmodel;
    BidAdapter bidadapter;
    ArrayList<BidJobModel> arraybid;
    ListView bidlist;
    ImageView back, scroll_down, scroll_up;
    RelativeLayout bottomlayout;
    Button btncancle;
    /**
     * x is the row cursor for the arrow buttons. It starts at 1 and only their click listeners
     * change it.
     */
    int x = 1, y = 0;
    Layout botoom;
    /**
     * clientsocket, socketReadStream and dos are shared by the list loads, which hold the
     * activity's lock while they use them. Bid threads keep their own socket and stream in locals
     * instead.
     */
    Socket clientsocket;
    BufferedReader socketReadStream = null;
    DataOutputStream dos = null;
    Handler mHandler;
    Dialog d;
    ImageView imgview;
    TextView hombr;
    int size = 0;
    String expiryjob1, expiryjob2;
    ArrayList<String> expiryjobs1, expiryjobs2;
    List<String> jobs1, jobs2;
    Connection conn;
    SharedPreferences sp;

    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The dialog theme only takes effect if it is set before super.onCreate and
        // setContentView. So it is chosen here, when the caller passed fname NotificationDetail.
        if (getIntent() != null && getIntent().getExtras() != null
                && intent.getStringExtra("fname").equals("NotificationDetail")) {
            setTheme(R.style.AlertDialogTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bidalert);

        // This allows network calls on the main thread. The refresh runnable is posted on mHandler,
        // which is the UI thread's handler, and starts a worker thread for its socket work.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        bidlist = (ListView) findViewById(R.id.bidlist);
        back = (ImageView) findViewById(R.id.bidback);
        bottomlayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        scroll_down = (ImageView) findViewById(R.id.down);
        scroll_up = (ImageView) findViewById(R.id.up);
        btncancle = (Button) findViewById(R.id.btncancle);
        // mHandler is created on the main thread, so m_Runnable runs there. Its first reload fires
        // 10 seconds after creation.
        mHandler = new Handler();
        mHandler.postDelayed(m_Runnable, 10000);
        arraybid = new ArrayList<BidJobModel>();

        expiryjobs1 = new ArrayList<String>();
        expiryjobs2 = new ArrayList<String>();

        btncancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scroll_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves the selection down two rows at a time while x is at most the row count
                // minus 5. So x never passes count minus 3, and arraybid.get(x) stays in range
                // while the list and arraybid hold the same rows. Example with 10 rows: size is 5,
                // so x goes 1, 3, 5 and then stays put, because x equals size.
                int size = (bidlist.getCount() - 5);
                if (x == size) {
                } else if (x <= size) {
                    x = x + 2;
                    bidlist.setSelection(x);
                    arraybid.get(x).setSelectedPos(x);
                }
            }
        });
        scroll_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The net step up is three rows: x drops by 2 and, unless it reaches 1 or less,
                // the pre-decrement takes one more. Example: x = 5 becomes 3, then 2, and row 2 is
                // selected. From x = 3 the first step gives 1, so x resets to 0 and the top row
                // shows.
                x = x - 2;
                if (x <= 1) {
                    x = 0;
                    bidlist.setSelection(0);
                } else {
                    bidlist.setSelection(--x);
                }

            }

        });
        scroll_up.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Long presses jump straight to the first or last row.
                bidlist.setSelection(0);
                return true;
            }
        });
        scroll_down.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                bidlist.setSelection(bidlist.getCount() - 1);
                return true;
            }
        });
        bidlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Outside the Fastest Finger mode, the bid waits for a Yes in a confirmation
                // dialog. In that mode it is sent at once. Both paths send the same request and
                // treat the reply the same way.
                if (!CommonObjects.getEnableBidding().equals("Fastest Finger")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BidSchemaAlert.this);

                    // set title
                    alertDialogBuilder.setTitle("Are You Sure? You want to bid");

                    // set dialog message
                    alertDialogBuilder.setMessage("Click yes to bid!").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    CommonObjects.showProgress(BidSchemaAlert.this, "Loading..");
                                    new Thread() {
                                        public void run() {
                                            // Gives this worker thread a Looper, so anything it
                                            // calls that creates a Handler on this thread does not
                                            // throw.
                                            Looper.prepare();
                                            try {
                                                Socket clientsocket = new Socket();
                                                clientsocket
                                                        .connect(new InetSocketAddress(CommonObjects.getServerIp(),
                                                                CommonObjects.REDIRECTED_SERVERPORT), 10000);
                                                clientsocket.setSoTimeout(10000);
                                                // The request has the form driver bid=<zone
                                                // id>=<driver id>=0 and is written with no line
                                                // terminator; the reply is read as one line.
                                                // Example: zone Z4 and driver 12 give driver
                                                // bid=Z4=12=0.
                                                String msg = "driver bid=" + arraybid.get(position).getZoneid() + "="
                                                        + CommonObjects.getDriverId() + "=" + 0;
                                                DataOutputStream dos = new DataOutputStream(clientsocket.getOutputStream());
                                                dos.write(msg.getBytes());
                                                String s = new BufferedReader(
                                                        new InputStreamReader(clientsocket.getInputStream()))
                                                        .readLine();
                                                dos.close();
                                                clientsocket.close();
                                                // If the stream closes, readLine returns null and
                                                // s.equals throws. The catch then posts 3, just as
                                                // an empty reply does. Any exception thrown inside
                                                // StartJob also ends in that catch.
                                                if (!s.equals("")) {
                                                    StartJob(s);
                                                } else {
                                                    Message msgHandle = new Message();
                                                    msgHandle.what = 3;
                                                    handle.sendMessage(msgHandle);
                                                }
                                            } catch (Exception e) {
                                                Message msgHandle = new Message();
                                                msgHandle.what = 3;
                                                handle.sendMessage(msgHandle);
                                            }
                                        }
                                    }.start();

                                }

                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else {
                    CommonObjects.showProgress(BidSchemaAlert.this, "Loading..");
                    new Thread() {
                        public void run() {
                            Looper.prepare();
                            try {
                                Socket clientsocket = new Socket();
                                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(),
                                        CommonObjects.REDIRECTED_SERVERPORT), 10000);
                                clientsocket.setSoTimeout(10000);
                                String msg = "driver bid=" + arraybid.get(position).getZoneid() + "="
                                        + CommonObjects.getDriverId() + "=" + 0;
                                DataOutputStream dos = new DataOutputStream(clientsocket.getOutputStream());
                                dos.write(msg.getBytes());
                                String s = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()))
                                        .readLine();
                                dos.close();
                                clientsocket.close();
                                if (!s.equals("")) {
                                    StartJob(s);
                                } else {
                                    Message msgHandle = new Message();
                                    msgHandle.what = 3;
                                    handle.sendMessage(msgHandle);
                                }
                            } catch (Exception e) {
                                Message msgHandle = new Message();
                                msgHandle.what = 3;
                                handle.sendMessage(msgHandle);
                            }
                        }
                    }.start();
                }

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }

        });
        bidlist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The queued refresh is removed before finishing, so m_Runnable stops reloading
                // for this screen.
                DisposeTimer();
                finish();
            }
        });

        LoadBiddings();
    }

    /**
     * Removes only callbacks still waiting in the queue. A reload thread that has already started
     * keeps running and still posts its result to handle.
     */
    private void DisposeTimer() {
        mHandler.removeCallbacks(m_Runnable);
    }

    protected void onRestart() {
        super.onRestart();
        // The list is emptied while it reloads, and the adapter is told at once.
        arraybid.clear();
        if (bidadapter != null) {
            bidadapter.notifyDataSetChanged();
        }
        // LoadBiddings fills the rows once here. The 10-second timer removed in onStop is posted
        // again only from onCreate or by m_Runnable itself.
        LoadBiddings();
    }

    /**
     * Shows the progress dialog, then requests this driver's bidding zones on a worker thread and
     * parses them into a fresh list. handle receives 1 with that list, or 2 on any failure, and
     * hides the progress in both cases.
     */
    private void LoadBiddings() {

        CommonObjects.showProgress(BidSchemaAlert.this, "Loading..");
        new Thread() {
            public void run() {
                Looper.prepare();
                // The lock makes this load and the timer's reload run one at a time, because both
                // reassign clientsocket, socketReadStream and dos.
                synchronized (BidSchemaAlert.this) {
                ArrayList<BidJobModel> loaded = new ArrayList<BidJobModel>();
                try {
                    clientsocket = new Socket();
                    clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(),
                            CommonObjects.REDIRECTED_SERVERPORT), 10000);
                    clientsocket.setSoTimeout(10000);
                    String msg = "request bidding=" + CommonObjects.getDriverId();
                    writeToServer(msg);
                    socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                    String socketInputData;
                    // Reading ends when the server closes the connection. If the connection stays
                    // open, the 10-second socket timeout throws, and the whole load counts as
                    // failed with code 2.
                    while ((socketInputData = socketReadStream.readLine()) != null) {
                        // Empty lines carry no record and are skipped.
                        if (socketInputData.equals("")) {
                            continue;
                        }
                        // Each line holds records split by >> and fields split by <<, in the order
                        // zone id, zone name, job count. Example: Z1<<North<<3>>Z2<<South<<0 gives
                        // two rows, the second with 0 jobs. A record with fewer than three fields,
                        // or a count that is not numeric, throws and fails the load.
                        List<String> items = new ArrayList<String>(Arrays.asList(socketInputData.split(">>")));
                        for (int i = 0; i < items.size(); i++) {
                            List<String> item = new ArrayList<String>(Arrays.asList(items.get(i).split("<<")));
                            bidmodel = new BidJobModel();

                            bidmodel.setZoneid(item.get(0));
                            bidmodel.setZonename(item.get(1));
                            bidmodel.setjobs(Integer.parseInt(item.get(2)));
                            loaded.add(bidmodel);
                        }
                    }
                    // dos was set by writeToServer. Closing it also closes the socket's output
                    // stream, and with it the socket.
                    dos.close();
                    clientsocket.close();
                    Message msgHandle = new Message();
                    msgHandle.what = 1;
                    msgHandle.obj = loaded;
                    // The rows are copied into arraybid and the adapter is bound on the UI thread
                    // through handle, since they were read off the main thread.
                    handle.sendMessage(msgHandle);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The socket is closed on failure too. A failing close is ignored, so code 2
                    // is still posted.
                    try {
                        if (clientsocket != null) {
                            clientsocket.close();
                        }
                    } catch (IOException ignored) {
                    }
                    Message msgHandle = new Message();
                    msgHandle.what = 2;
                    handle.sendMessage(msgHandle);
                }
                }
            }
        }.start();
    }

    // Reloads the bidding list every 10 seconds while scheduled
    private final Runnable m_Runnable = new Runnable() {
        // Runs on the main thread through mHandler. It starts the reload on a worker thread and
        // re-posts itself at once, so ticks stay 10 seconds apart however long a reload takes. A
        // slow reload makes the next one wait on the lock.
        public void run()

        {

            // The reload runs on a worker thread, so connect and read do not block the UI thread.
            new Thread() {
                public void run() {
            synchronized (BidSchemaAlert.this) {
            ArrayList<BidJobModel> loaded = new ArrayList<BidJobModel>();
            try {
                if (loaded != null) {
                    // The rows are gathered in a fresh list and copied into arraybid on the UI
                    // thread.
                    loaded.clear();
                }
                clientsocket = new Socket();
                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT),
                        10000);
                clientsocket.setSoTimeout(10000);
                String msg = "request bidding=" + CommonObjects.getDriverId();
                writeToServer(msg);
                socketReadStream = new BufferedReader(new InputStreamReader(clientsocket.getInputStream()));
                String socketInputData;
                // Parsing and failure follow the same rules as LoadBiddings. A failure here also
                // posts 2, which closes the screen.
                while ((socketInputData = socketReadStream.readLine()) != null) {

                    if (socketInputData.equals("")) {
                        continue;
                    }

                    List<String> items = new ArrayList<String>(Arrays.asList(socketInputData.split(">>")));
                    for (int i = 0; i < items.size(); i++) {
                        List<String> item = new ArrayList<String>(Arrays.asList(items.get(i).split("<<")));
                        bidmodel = new BidJobModel();
                        bidmodel.setZoneid(item.get(0));
                        bidmodel.setZonename(item.get(1));
                        bidmodel.setjobs(Integer.parseInt(item.get(2)));
                        loaded.add(bidmodel);
                    }

                }
                dos.close();
                clientsocket.close();
                Message msgHandle = new Message();
                msgHandle.what = 1;
                msgHandle.obj = loaded;
                handle.sendMessage(msgHandle);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (clientsocket != null) {
                        clientsocket.close();
                    }
                } catch (IOException ignored) {
                }
                Message msgHandle = new Message();
                msgHandle.what = 2;
                handle.sendMessage(msgHandle);
            }
            }
                }
            }.start();
            mHandler.postDelayed(m_Runnable, 10000);
        }

    };

    /**
     * Writes the text to the socket currently in clientsocket and keeps the stream in dos for the
     * caller to close. An IOException is only printed, so the caller goes on to read as if the
     * text had been sent.
     */
    public void writeToServer(String buffer) {
        try {
            dos = new DataOutputStream(clientsocket.getOutputStream());
            dos.write(buffer.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * handle is created with the activity on the main thread, so every message is handled there
     * and may touch the views. Each code first hides the progress. Code 1 replaces arraybid with
     * the loaded rows and binds a new adapter. Code 2, a failed list load, shows a toast and
     * closes the screen. Code 3, a failed bid, only shows a toast. Code 5 shows the text in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonObjects.hideProgress();

            if (msg.what == 1) {
                // arraybid is changed only on the main thread, here and in onRestart. The
                // reference itself never changes, so the scroll listeners always read the current
                // rows.
                arraybid.clear();
                arraybid.addAll((ArrayList<BidJobModel>) msg.obj);
                bidadapter = new BidAdapter(BidSchemaAlert.this, arraybid);
                bidlist.setAdapter(bidadapter);
                bidadapter.notifyDataSetChanged();

            }
            if (msg.what == 2) {
                Toast.makeText(BidSchemaAlert.this, "Server, Not Available! ", Toast.LENGTH_SHORT).show();
                CommonObjects.hideProgress();
                finish();
            }
            if (msg.what == 3) {
                Toast.makeText(BidSchemaAlert.this, "Server, Not Available! ", Toast.LENGTH_SHORT).show();
                CommonObjects.hideProgress();

            }
            if (msg.what == 5) {
                Toast.makeText(BidSchemaAlert.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                CommonObjects.hideProgress();

            }
        }

    };

    /**
     * Runs on the bid's worker thread with the server's reply. A JobId: reply becomes the current
     * job. A reply starting with You Bidding Request is shown as it is through code 5. Any other
     * reply shows Job is not Available.
     */
    private void StartJob(String s) {

        if (s.startsWith("JobId:")) {

            // Every field tag becomes >, so splitting yields the values in the order the server
            // sent them. Index 0 is read as the job id and index 16 as the driver id. Example:
            // JobId:77:Pickup:A: and so on becomes 77>A> and so on. split drops trailing empty
            // fields, and fewer than 17 pieces throws; the bid thread's catch then posts 3.
            String msg = s.replace("JobId:", "").replace(":Pickup:", ">").replace(":Destination:", ">")
                    .replace(":PickupDateTime:", ">").replace(":Cust:", ">").replace(":Mob:", ">").replace(":Fare:", ">")
                    .replace(":Vehicle:", ">").replace(":Lug:", ">").replace(":Passengers:", ">")
                    .replace(":Journey:", ">").replace(":Payment:", ">").replace(":Account:", ">")
                    .replace(":Special:", ">").replace(":Extra:", ">").replace(":Via:", ">").replace(":Did:", ">");
            List<String> items = Arrays.asList(msg.split(">"));
            // A job for another driver, or the job that is already current, is ignored. Otherwise
            // any open NotificationDetail is finished before the new job replaces objCurrentJob.
            if (!items.get(16).equals(CommonObjects.getDriverId())) {
                return;
            } else if ((CommonObjects.objCurrentJob != null)
                    && (items.get(0).equals(CommonObjects.objCurrentJob.getJob_Id()))) {

                return;

            } else if ((NotificationDetail.not_detail != null)) {

                NotificationDetail.not_detail.finish();

            }

            CommonObjects.objCurrentJob = new JobModel();
            CommonObjects.objCurrentJob.setJob_Id(items.get(0)); // Job ID
            CommonObjects.objCurrentJob.setPikup(items.get(1)); // Pickup
            CommonObjects.objCurrentJob.setDest(items.get(2)); // Dropoff
            String dttime = items.get(3);
            CommonObjects.objCurrentJob.setPickupdate(dttime); // PickupDate
            CommonObjects.objCurrentJob.setCust(items.get(4)); // Customer
            CommonObjects.objCurrentJob.setMob(items.get(5)); // Mobile
            CommonObjects.objCurrentJob.setFare(items.get(6)); // Fare
            CommonObjects.objCurrentJob.setVehicle(items.get(7).toUpperCase()); // Vehicle
            CommonObjects.objCurrentJob.setAccount(items.get(8)); // Account
            CommonObjects.objCurrentJob.setLug(items.get(9)); // Lug
            CommonObjects.objCurrentJob.setPassengers(items.get(10)); // Passenger
            CommonObjects.objCurrentJob.setJourney(items.get(11)); // Journey
            CommonObjects.objCurrentJob.setPayment(items.get(12)); // Payment
            CommonObjects.objCurrentJob.setSpecial(items.get(13).trim()); // Special
            // When the global extra flag is 1, the job is marked extra whatever field 14 holds.
            if (CommonObjects.getIsextra().equals("1")) {
                CommonObjects.objCurrentJob.setIsExtra(("1"));
            } else {
                CommonObjects.objCurrentJob.setIsExtra(items.get(14)); // extra
            }
            CommonObjects.objCurrentJob.setVia(items.get(15).trim()); // via
            CommonObjects.objCurrentJob.setStatus(0);

            // The wait timer and the saved mileage, fare and waiting charge are reset, so the new
            // job's meter starts from zero. commit writes synchronously, before the job screen
            // opens.
            CommonObjects.waittimer = 0;
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            }
            SharedPreferences.Editor edit = sp.edit();
            edit.putFloat("milage", 0);
            edit.putFloat("fares", 0);
            edit.putFloat("waitingtimecharge", 0);
            edit.commit();
            CommonObjects.waitingcheck = false;
            CommonObjects.prevwaittimer = 0;
            Intent i = new Intent("intent.my.action");
            i.setComponent(new ComponentName(getBaseContext(), NotificationDetail.class.getName()));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (s.startsWith("You Bidding Request")) {
            Message msgHandle = new Message();
            msgHandle.what = 5;
            msgHandle.obj = s;
            handle.sendMessage(msgHandle);
        } else {

            Message msgHandle = new Message();
            msgHandle.what = 5;
            msgHandle.obj = "Job is not Available";
            handle.sendMessage(msgHandle);
        }
    }

    /**
     * Stops the periodic reload while the screen is not visible. A reload that is already running
     * still delivers its result.
     */
    protected void onStop() {
        super.onStop();
        DisposeTimer();
    }
}
