/*
 * Shows a live list of zones for a driver, with job and driver counts per zone, and lets the
 * driver bid in a zone, open its bid details or open its plot details. The activity binds to
 * SignalRService and registers itself as the listener for plot lists, plot details and bid
 * replies. It then polls for the plot list: the first request goes out when the service connects,
 * and m_Runnable sends each later one. The listener callbacks parse the replies and send numbered
 * messages to the handle Handler, which updates the list, toasts and progress bar on the main
 * thread. Lifecycle methods start and stop the polling and keep the static isPlotVisible flag in
 * step with whether the screen is shown.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordato.cabtreasure.Models.PlotDetailModel;
import com.tordato.cabtreasure.Models.RequestBidModel;
import com.google.gson.Gson;

import java.util.ArrayList;

import com.github.signalr4j.client.ConnectionState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three SignalRService listener interfaces; onServiceConnected registers this activity
 * for all three, so getDriverPlots, getPlotDetails and getDriverBid receive the service's replies.
 */
public class Plots_bid extends BackBaseActivity implements SignalRService.driverPlots,
        SignalRService.GetPlotDetailsListner, SignalRService.DriverBidingListener {
    /**
     * Null until onServiceConnected runs. Every send path checks it, together with network and hub
     * state, before calling the service.
     */
    private SignalRService mService;
    /**
     * The same list object is handed to the adapter, so clearing and refilling it in
     * getDriverPlots changes what the ListView shows once notifyDataSetChanged runs.
     */
    ArrayList<PlotsModel> arrayplot;
    PlotsBidAdapter plotadapter;
    PlotsModel plotmodel;
    ListView plotslist;
    ImageView scroll_down, scroll_up;
    ImageView back;
    RelativeLayout bottomlayout;
    private ProgressBar progressBar;
    /**
     * Static, so it can be read without an instance. It is set true in onCreate, onResume and
     * onRestart, and false in onPause, onStop and onDestroy.
     */
    public static boolean isPlotVisible = false;
    Handler mHandler;
    SharedPreferences sp;
    TextView currPlot, currRank;
    LinearLayout currZoneLyt;
    /**
     * Written on the detail-request worker thread and read by getPlotDetails, so the PlotDetails
     * screen gets the name of the row that was tapped.
     */
    String selectedPlot = "";
    TextView jobs15Label, jobs30Label, drvLabel, bar1;
    /**
     * List position used by the scroll arrows. It starts at 1 and moves in steps, as traced in
     * their click handlers.
     */
    int x = 1;

    LinearLayout plotheader;
    RelativeLayout plotLayout_mainCon;
    ImageView imageView1_header;
    ViewGroup _root;
    private int _xDelta, _yDelta;


    /**
     * Stays true until the first reply that parses as a JSON array; while it is true, a code-56
     * error closes the screen instead of retrying.
     */
    private boolean isPlotFirstLoad = true;
    /**
     * Triggered by the "com.tordato.cabtreasure.Plots" broadcast. It writes menustatus "3" before
     * closing the screen.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            SharedPreferences.Editor edt = sp.edit();
            edt.putString("menustatus", "3");
            edt.commit();
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Both guards are reset so that a detail request left unanswered before leaving the screen
        // does not block taps after returning.
        isItemClicked = false;
        isResponseRecieved = false;
        isPlotVisible = true;
        // onPause cancels polling, so a return without a stop (a screen over part of this one)
        // starts it again here; the first poll after binding is sent from onServiceConnected.
        if (mBound) {
            mHandler.removeCallbacks(m_Runnable);
            mHandler.post(m_Runnable);
        }
    }

    @Override
    protected void onRestart() {
        // Closes the screen when both logout markers in CommonObjects are set. Execution still
        // continues, so a poll is still posted below.
        if (CommonObjects.getLogoutreject().equals("1") && CommonObjects.logout) {
            finish();
        }

        isPlotVisible = true;
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(m_Runnable);
            }
            // Posted even before the service is bound; in that case m_Runnable finds mService null
            // and reports code 56.
            mHandler.post(m_Runnable);
        } catch (Exception ex) {

        }
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.plots_bid);
        currZoneLyt = (LinearLayout) findViewById(R.id.currZone);
        plotheader = (LinearLayout) findViewById(R.id.parthead);
        currPlot = (TextView) findViewById(R.id.plots_textview);
        currRank = (TextView) findViewById(R.id.plot_rank);
        _root = (ViewGroup) findViewById(R.id.plotLayout);




        // Both message icons open the same WriteMsg screen with the same extra.
        findViewById(R.id.msgIcon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Plots_bid.this, WriteMsg.class);
                in.putExtra("fname", "NotificationDetail");
                startActivity(in);
            }
        });
        findViewById(R.id.msgIcon1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(Plots_bid.this, WriteMsg.class);
                in.putExtra("fname", "NotificationDetail");
                startActivity(in);
            }
        });




        try {
            // Keeps the display on while the zone list is open, so the polling view stays visible.
            if (this.getWindow() != null) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {
        }


        this.isPlotVisible = true;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and unregistered in onDestroy; sending this broadcast closes the screen
        // from elsewhere.
        registerReceiver(finishReceiver, new IntentFilter("com.tordato.cabtreasure.Plots"));

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar.setIndeterminate(true);
        plotslist = (ListView) findViewById(R.id.plotslist);

        back = (ImageView) findViewById(R.id.plotback);
        bottomlayout = (RelativeLayout) findViewById(R.id.bottomBar);

        scroll_down = (ImageView) findViewById(R.id.down);
        scroll_up = (ImageView) findViewById(R.id.up);
        arrayplot = new ArrayList<PlotsModel>();

        // Only rows whose Bid value (J0) is above zero react. A BidDetails value of "0" starts a
        // bid; any other value opens the BidDetails screen with the zone name and its numeric id.
        plotslist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (plotadapter.getItem(position).getJ0() > 0) {
                    if (plotadapter.getItem(position).getJobDetails().equals("0")) {
                        requestBid(position);
                    } else {
                        startActivity(new Intent(Plots_bid.this, BidDetails.class)
                                .putExtra("plotName", plotadapter.getItem(position).getPlots())
                                .putExtra("plotId", Integer.parseInt(plotadapter.getItem(position).getPlotId())));
                    }
                }
            }
        });
        expiryjobs1 = new ArrayList<String>();
        expiryjobs2 = new ArrayList<String>();


        // Binding is asynchronous, so mService stays null until onServiceConnected runs on a later
        // main-thread turn.
        startAlarmWithSignalRStart();
        // mHandler must exist before onResume, onPause and any getDriverPlots reply, since they
        // use it without a null check; creating it here in onCreate meets that.
        mHandler = new Handler();
        jobs15Label = (TextView) findViewById(R.id.drvsstext);
        jobs30Label = (TextView) findViewById(R.id.drvsstext2);
        drvLabel = (TextView) findViewById(R.id.drvsstext3);
        // With "0", the J15 and driver columns are hidden and the J30 header is relabelled DRV,
        // giving four weight units; "1" shows the job columns with 5.5 units. Any other value
        // leaves the header as inflated.
        if (CommonObjects.getenableJ15j30jobs().equals("0")) {
            jobs15Label.setVisibility(View.GONE);
            jobs30Label.setText("DRV");
            drvLabel.setVisibility(View.GONE);
            plotheader.setWeightSum(4);
        } else if (CommonObjects.getenableJ15j30jobs().equals("1")) {
            jobs15Label.setVisibility(View.VISIBLE);
            jobs30Label.setVisibility(View.VISIBLE);
            plotheader.setWeightSum(5.5f);
        }


        scroll_down.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Moves down two rows while x is below getCount() - 5. For 20 rows the limit is
                // 15, so x goes 1, 3, 5 and so on up to 15, then further taps do nothing.
                int count = plotslist.getCount() - 5;
                if (x != count && x <= count) {
                    x = x + 2;
                    plotslist.setSelection(x);
                    arrayplot.get(x).setSelectedPos(x);
                }

            }
        });


        scroll_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back two, then selects one row higher and keeps that as x. For example, x
                // = 9 becomes 7, then 6 is selected and stored. Any result of 1 or less resets to
                // the top row.
                x -= 2;
                if (x <= 1) {
                    x = 0;
                    plotslist.setSelection(0);
                } else {
                    plotslist.setSelection(--x);
                }
            }
        });


        scroll_up.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Long press jumps straight to the first row without changing x.
                plotslist.setSelection(0);

                return true;
            }
        });


        scroll_down.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                plotslist.setSelection(plotslist.getBottom());

                return true;
            }
        });


        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the pending poll before closing, so m_Runnable does not run against a
                // finishing activity.
                DisposeTimer();
                finish();
            }
        });

        // Stays visible until handle processes the first reply or error code, since every code
        // hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Night mode is read from default preferences once, at creation, so a change takes effect
        // only when the screen is created again.
        if (sp.getString("isNightModeEnabled", "0").equals("1")) {
            setNightMode();
        }
    }

    /**
     * Swaps arrow drawables and tints the header, root layout, list and bottom bar with
     * color_three. It expects back, plotslist, bottomlayout and the scroll arrows to be bound
     * already, which onCreate does before calling it.
     */
    public void setNightMode() {
        plotLayout_mainCon = (RelativeLayout) findViewById(R.id.plotLayout);
        imageView1_header = (ImageView) findViewById(R.id.imageView1);
        back.setBackground(getResources().getDrawable(R.drawable.left_arrow));
        imageView1_header.setBackgroundTintList(getResources().getColorStateList(R.color.color_three));
        plotLayout_mainCon.setBackgroundTintList(getResources().getColorStateList(R.color.color_three));
        plotslist.setBackgroundTintList(getResources().getColorStateList(R.color.color_three));
        bottomlayout.setBackgroundTintList(getResources().getColorStateList(R.color.color_three));
        scroll_up.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
        scroll_down.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
    }

    /**
     * Removes any queued poll; failures are ignored, so it can run even if mHandler was never
     * created.
     */
    private void DisposeTimer() {
        try {
            mHandler.removeCallbacks(m_Runnable);
        } catch (Exception s) {
        }
    }

    @Override
    public void onBackPressed() {
        DisposeTimer();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Hides the shared progress dialog that a detail request may have left open; any
            // exception, for example when no dialog exists yet, is ignored.
            if (CommonObjects.progress.isShowing()) {
                CommonObjects.hideProgress();
            }
        } catch (Exception ex) {
        }
        this.isPlotVisible = false;
        // Stops polling while another screen covers this one; onResume posts it again if the
        // service is bound.
        mHandler.removeCallbacks(m_Runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isPlotVisible = false;
        mHandler.removeCallbacks(m_Runnable);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isPlotVisible = false;
        try
        {
            // Unbinds only if the connection completed, and ignores errors from unbinding.
            if (mBound) {
                unbindService(mConnection);
            }

        }catch(Exception ex){}

        mHandler.removeCallbacks(m_Runnable);
        // Must pair with the registerReceiver call in onCreate, or Android reports a leaked
        // receiver.
        unregisterReceiver(finishReceiver);
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not already running; the
     * result arrives in mConnection.
     */
    private void startAlarmWithSignalRStart() {
        Intent signalIntent = new Intent();
        signalIntent.setClass(this, SignalRService.class);
        bindService(signalIntent, mConnection, BIND_AUTO_CREATE);
    }


    /**
     * Handles one plot-list reply. A "pdaclienterror:" reply posts code 56. Any other text is
     * parsed as a JSON array that replaces the list and posts code 1. A parse failure posts code
     * 3, and an empty or null reply only hides the progress bar.
     */
    @Override
    public void getDriverPlots(String msg) {
        try {
            if (msg != null && !msg.equals("")) {

                if (msg.startsWith("pdaclienterror:")) //server error check for reconnection
                {
                    Message hander_msg_obj = new Message();
                    hander_msg_obj.what = 56;
                    handle.sendMessage(hander_msg_obj);
                } else {
                    // The list is cleared before parsing, so if an entry fails partway the list
                    // keeps only the rows added before the failure.
                    if (arrayplot != null)
                        arrayplot.clear();

                    JSONArray jarray = new JSONArray(msg);
                    // Set only after the text has parsed as an array, so an unparseable first
                    // reply still counts as a first load.
                    isPlotFirstLoad = false;
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jobject = jarray.getJSONObject(i);
                        plotmodel = new PlotsModel();
                        plotmodel.setPlots(jobject.getString("ZoneName"));
                        plotmodel.setJobs(jobject.getString("J15"));
                        plotmodel.setthirtyj(jobject.getString("J30"));
                        plotmodel.setDrv(jobject.getString("Drivers"));
                        plotmodel.setPlotId(jobject.getString("ZoneId"));
                        plotmodel.setJ0(jobject.getInt("Bid"));
                        plotmodel.setJobDetails(jobject.getString("BidDetails"));
                        // Only the first entry carries the driver's own zone and rank. A non-empty
                        // Rank shows both header fields, an empty one hides them, and a missing
                        // Rank key throws inside the inner try and leaves the header unchanged.
                        if (i == 0) {
                            try {
                                if (!jobject.getString("Rank").equals("")) {
                                    currPlot.setText(plotmodel.getPlots());
                                    currRank.setText("Rank" + " : " + jobject.getString("Rank"));
                                    currPlot.setVisibility(View.VISIBLE);
                                    currRank.setVisibility(View.VISIBLE);
                                } else {
                                    currPlot.setVisibility(View.GONE);
                                    currRank.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {

                            }
                        }
                        arrayplot.add(plotmodel);
                    }

                    // The list view is updated through handle rather than directly, so the adapter
                    // work runs on the main thread.
                    Message handlerMsg = new Message();
                    handlerMsg.what = 1;
                    handle.sendMessage(handlerMsg);
                }
            } else {
                // An empty reply sends no handler code and leaves the list as it was; the poll is
                // still rescheduled below.
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message handlerMsg = new Message();
            handlerMsg.what = 3;
            handle.sendMessage(handlerMsg); /*Exception*/
        }
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(m_Runnable);
            }
            // Each reply schedules the next poll 10 seconds later; a poll that could not be sent
            // is scheduled again by the what=56 handler.
            mHandler.postDelayed(m_Runnable, 10000L);
        } catch (Exception ex) {
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from worker
     * threads are handled on the main thread. Codes: 1 refreshes the list, 2 and 3 show fixed
     * toasts, 5 toasts msg.obj, and 56 reports a connection error.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden for every code, so any reply or error ends the loading indicator.
            progressBar.setVisibility(View.INVISIBLE);
            try {
                if (msg.what == 1) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The adapter is created on the first list only. The first visible position is
                    // read before setAdapter and restored after it.
                    if (plotadapter == null) {
                        int pos = plotslist.getFirstVisiblePosition();
                        plotadapter = new PlotsBidAdapter(Plots_bid.this, arrayplot, new AdapterCustomClickListner() {
                            @Override
                            public void adapterClick(final int i) {
                                // Blocks a second detail request until the first one finishes or
                                // fails; isItemClicked is cleared on each failure path and in
                                // getPlotDetails.
                                if (isItemClicked) {
                                    return;
                                }
                                if (!isNetworkAvailable()) {
                                    Toast.makeText(Plots_bid.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Cleared so the coming getPlotDetails reply is accepted once.
                                isResponseRecieved = false;
                                isItemClicked = true;
                                CommonObjects.showProgress(Plots_bid.this, "Please wait...");
                                // Builds and sends the request off the main thread. Looper.prepare
                                // lets code on this thread that needs a Looper run without
                                // throwing.
                                new Thread() {
                                    public void run() {
                                        Looper.prepare();
                                        try {
                                            selectedPlot = plotadapter.getItem(i).getPlots();
                                            PlotDetailModel pm = new PlotDetailModel();
                                            pm.DriverId = CommonObjects.getDriverId();
                                            pm.DriverNo = CommonObjects.getDriverNo();
                                            pm.PlotName = plotadapter.getItem(i).getPlots();
                                            pm.Version = CommonObjects.Appverison;
                                            Gson gson = new Gson();
                                            String jsonStr = gson.toJson(pm);

                                            if (isNetworkAvailable()) {
                                                if (mService != null) {
                                                    if (mService.gethubState() == ConnectionState.Connected) {
                                                        // The reply arrives in getPlotDetails, which hides
                                                        // the progress dialog and clears isItemClicked.
                                                        mService.requestPlotsDetails(jsonStr, false);
                                                    } else {
                                                        isItemClicked = false;
                                                        CommonObjects.hideProgress();
                                                    }
                                                } else {
                                                    isItemClicked = false;
                                                    CommonObjects.hideProgress();
                                                }
                                            } else {
                                                // This tap is only possible once the adapter exists,
                                                // which requires a parsed list, so isPlotFirstLoad
                                                // is false here and code 56 reschedules the poll
                                                // instead of closing the screen.
                                                Message hander_msg_obj = new Message();
                                                hander_msg_obj.what = 56;
                                                isItemClicked = false;
                                                CommonObjects.hideProgress();
                                                handle.sendMessage(hander_msg_obj);
                                            }
                                        } catch (Exception ex) {
                                            isItemClicked = false;
                                            CommonObjects.hideProgress();
                                        }

                                    }
                                }.start();
                            }
                        });
                        plotslist.setAdapter(plotadapter);
                        plotslist.setSelection(pos);
                    } else {
                        // Reassigns the adapter's list field to arrayplot before
                        // notifyDataSetChanged below redraws the rows.
                        plotadapter.plotList = arrayplot;

                    }
                    plotadapter.notifyDataSetChanged();
                }
                if (msg.what == 2) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast toast = Toast.makeText(Plots_bid.this, "Server, Not Available! ", Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Shows the text passed in msg.obj; used for bid outcomes from StartJob.
                if (msg.what == 5) {
                    try {
                        Toast toast = Toast.makeText(Plots_bid.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT);
                        toast.show();
                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                    }
                }
                if (msg.what == 3) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast toast = Toast.makeText(Plots_bid.this, "Please check your internet connection and try again ", Toast.LENGTH_SHORT);
                    toast.show();
                }
                if (msg.what == 56) //for server error
                {
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast toast = Toast.makeText(Plots_bid.this, "Please check your internet and try again! ", Toast.LENGTH_SHORT);
                    toast.show();
                    // A connection error before any plot list has loaded closes the screen;
                    // later, the poll is tried again after the usual 10 seconds.
                    if (isPlotFirstLoad) {
                        finish();
                    } else {
                        isPlotFirstLoad = false;
                        mHandler.removeCallbacks(m_Runnable);
                        mHandler.postDelayed(m_Runnable, 10000L);
                    }
                }
            } catch (Exception ex) {
                CommonObjects.hideProgress();
            }

        }
    };

    /**
     * Per-visit guards for detail requests, reset in onResume: one stops repeat taps, the other
     * keeps only the first reply.
     */
    boolean isItemClicked = false;
    boolean isResponseRecieved = false;
    /**
     * One poll for the plot list. It builds the request and sends it only when the network is up
     * and the hub is connected; otherwise it posts code 56.
     */
    private final Runnable m_Runnable = new Runnable() {
        public void run() {
            long s_Job_id = 0;
            int status;
            try {
                // With no current job, the parse or getter throws, so the job id stays 0 and
                // status becomes 0.
                s_Job_id = Long.parseLong(CommonObjects.objCurrentJob.getJob_Id());
                status = CommonObjects.objCurrentJob.getStatus();
            } catch (Exception ex) {
                status = 0;
            }
            try {

                // Fields are joined with "=". For example, driver id 12, driver number 7, no job,
                // status 0 gives "12=7=0=<app version>=0".
                String plotsRequest = CommonObjects.getDriverId() + "=" + CommonObjects.getDriverNo()
                        + "=" + s_Job_id + "=" + CommonObjects.Appverison + "=" + status;
                if (isNetworkAvailable()) {
                    if (mService != null) {
                        if (mService.gethubState() == ConnectionState.Connected) {
                            // A reply goes to getDriverPlots, which schedules the next run; failed
                            // sends post code 56, which either closes the screen or schedules the
                            // next run.
                            mService.sendDriverPlots(plotsRequest, true);
                        } else {
                            Message hander_msg_obj = new Message();
                            hander_msg_obj.what = 56;
                            handle.sendMessage(hander_msg_obj);
                        }
                    } else {
                        Message hander_msg_obj = new Message();
                        hander_msg_obj.what = 56;
                        handle.sendMessage(hander_msg_obj);
                    }
                } else {
                    Message hander_msg_obj = new Message();
                    hander_msg_obj.what = 56;
                    handle.sendMessage(hander_msg_obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * True from onServiceConnected until onServiceDisconnected; onResume and onDestroy use it to
     * decide on polling and unbinding.
     */
    private boolean mBound = false;
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get
            // LocalService instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            //sets the cloudservice in CommonObjects
            CommonObjects.signalRService = mService;
            mBound = true;
            // Registers this activity for all three reply types before the first request goes out,
            // so the first reply is not missed.
            mService.setOndriverPlotListner(Plots_bid.this);
            mService.setOnGetPlotDetailsListner(Plots_bid.this);
            mService.setOndriverBidListner(Plots_bid.this);
            // Sends the first poll, matching m_Runnable except that status falls back to 1 instead
            // of 0 when there is no current job.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    long s_Job_id = 0;
                    int status;
                    try {
                        s_Job_id = Long.parseLong(CommonObjects.objCurrentJob.getJob_Id());
                        status = CommonObjects.objCurrentJob.getStatus();
                    } catch (Exception ex) {
                        status = 1;
                    }
                    try {

                        String plotsRequest = CommonObjects.getDriverId() + "=" + CommonObjects.getDriverNo()
                                + "=" + s_Job_id + "=" + CommonObjects.Appverison + "=" + status;
                        if (isNetworkAvailable()) {
                            if (mService != null) {
                                if (mService.gethubState() == ConnectionState.Connected) {
                                    mService.sendDriverPlots(plotsRequest, true);
                                } else {
                                    Message hander_msg_obj = new Message();
                                    hander_msg_obj.what = 56;
                                    handle.sendMessage(hander_msg_obj);
                                }
                            } else {
                                Message hander_msg_obj = new Message();
                                hander_msg_obj.what = 56;
                                handle.sendMessage(hander_msg_obj);
                            }
                        } else {
                            Message hander_msg_obj = new Message();
                            hander_msg_obj.what = 56;
                            handle.sendMessage(hander_msg_obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag changes; mService keeps its last value, so the send paths rely on
            // gethubState to detect a dead connection.
            mBound = false;
        }
    };

    /**
     * Uses the active network from ConnectivityManager; if there is none, or any call throws, the
     * result is false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
        }
        return false;
    }

    String selectedPlotName = "";

    /**
     * Opens the PlotDetails screen for the first reply after a tap, passing the raw JSON text and
     * the tapped zone name.
     */
    @Override
    public void getPlotDetails(String msg) {
        isItemClicked = false;
        // Later replies for the same tap are dropped until onResume or a new tap clears the flag.
        if (isResponseRecieved) {
            return;
        }
        isResponseRecieved = true;
        try {
            CommonObjects.hideProgress();
            // Only text that starts with "{" is treated as details; anything else just ends the
            // wait without opening a screen.
            if (msg != null && !msg.equals("") && msg.startsWith("{")) {
                startActivity(new Intent(Plots_bid.this, PlotDetails.class)
                        .putExtra("plotArr", msg).putExtra("plotName", selectedPlot));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends a bid for the zone at the given adapter position. In "Fastest Finger" mode it sends at
     * once; in any other mode it first asks for confirmation and adds a JSON block of driver
     * state.
     */
    private void requestBid(final int position) {
        if (!CommonObjects.getEnableBidding().equals("Fastest Finger")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle("Are You Sure? You want to bid.");
            alertDialogBuilder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread() {
                        public void run() {
                            Looper.prepare();
                            String bidRequest = "";
                            try {
                                // For zone id 4, driver id 12 and zone name "Airport", the request
                                // is "driver bid=4=12=0=Airport".
                                bidRequest = "driver bid=" + plotadapter.getItem(position).getPlotId() + "=" + CommonObjects.getDriverId() + "=0=" + plotadapter.getItem(position).getPlots();
                                try {
                                    RequestBidModel rbModel = new RequestBidModel();
                                    // With no current job, the id is 0; otherwise the job id text
                                    // is parsed, and a non-numeric id throws into the inner catch.
                                    rbModel.CurrentJobId = CommonObjects.objCurrentJob == null ? 0 : Integer.parseInt(CommonObjects.objCurrentJob.getJob_Id());
                                    // With no current job, status is "3" when the saved menustatus
                                    // is "4", and "1" otherwise, including when it is not set
                                    // (default "3").
                                    if (CommonObjects.objCurrentJob == null) {
                                        if (sp.getString("menustatus", "3").equals("4")) {
                                            rbModel.Status = "3";
                                        } else {
                                            rbModel.Status = "1";
                                        }
                                    } else {
                                        rbModel.Status = "" + CommonObjects.objCurrentJob.getStatus();
                                    }
                                    rbModel.DrvNo = CommonObjects.getDriverNo();
                                    // Read from the same per-driver key that StartJob writes when
                                    // a bid reply carries an AllocatedJobId above zero.
                                    rbModel.AllocatedJobId = sp.getInt("AllocatedJob_" + CommonObjects.getDriverNo(), 0);
                                    rbModel.Latitude = CommonObjects.lat;
                                    rbModel.Longitude = CommonObjects.lng;
                                    rbModel.Dropoff = CommonObjects.objCurrentJob == null ? "" : CommonObjects.objCurrentJob.getDest();
                                    rbModel.version = CommonObjects.Appverison;
                                    rbModel.DeviceType = "Android";
                                    Gson gson = new Gson();
                                    String json = gson.toJson(rbModel);

                                    // If building the model throws, this suffix is skipped and the
                                    // plain request is sent without the JSON block.
                                    bidRequest += "=jsonstring|" + json;
                                } catch (Exception ex) {
                                }
                                // Every send failure posts code 3, which shows the connection
                                // toast and hides the progress bar.
                                if (isNetworkAvailable()) {
                                    if (mService != null) {
                                        if (mService.gethubState() == ConnectionState.Connected) {
                                            mService.requestDriverBiding(bidRequest, false);
                                        } else {
                                            Message handlerMsg = new Message();
                                            handlerMsg.what = 3;
                                            handle.sendMessage(handlerMsg);
                                        }
                                    } else {
                                        Message handlerMsg = new Message();
                                        handlerMsg.what = 3;
                                        handle.sendMessage(handlerMsg);
                                    }
                                } else {
                                    Message handlerMsg = new Message();
                                    handlerMsg.what = 3;
                                    handle.sendMessage(handlerMsg);
                                }
                            } catch (Exception ex) {
                                Message handlerMsg = new Message();
                                handlerMsg.what = 3;
                                handle.sendMessage(handlerMsg); /*Exception*/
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
            // Fastest-finger mode skips the dialog and sends only the plain "driver bid=" request,
            // with no JSON block.
            progressBar.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    Looper.prepare();
                    try {
                        String bidRequest = "driver bid=" + plotadapter.getItem(position).getPlotId() + "=" + CommonObjects.getDriverId() + "=0=" + plotadapter.getItem(position).getPlots();
                        if (isNetworkAvailable()) {

                            if (mService != null) {
                                if (mService.gethubState() == ConnectionState.Connected) {
                                    mService.requestDriverBiding(bidRequest, false);
                                } else {
                                    Message handlerMsg = new Message();
                                    handlerMsg.what = 3;
                                    handle.sendMessage(handlerMsg);
                                }
                            } else {
                                Message handlerMsg = new Message();
                                handlerMsg.what = 3;
                                handle.sendMessage(handlerMsg);
                            }
                        } else {
                            Message handlerMsg = new Message();
                            handlerMsg.what = 3;
                            handle.sendMessage(handlerMsg);
                        }
                    } catch (Exception ex) {
                        Message handlerMsg = new Message();
                        handlerMsg.what = 3;
                        handle.sendMessage(handlerMsg); /*Exception*/
                    }
                }
            }.start();
        }
    }

    ArrayList<String> expiryjobs1, expiryjobs2;

    /**
     * Sorts a bid reply by its shape and reports the outcome. Each branch ends in a toast through
     * code 5, except the JobId branch, which only reads fields, and a "failed:" message, which
     * shows a warning dialog. Any exception is only logged.
     */
    @SuppressWarnings("unchecked")
    private void StartJob(final String bidReply) {
        try {
            // The rest after "JobId:" is parsed as a JSON object. Its 25 fields are read in a
            // fixed order with optString, which gives an empty string for a missing key.
            if (bidReply.startsWith("JobId:")) {

                String remainingJob = bidReply.replace("JobId:", "");
                JSONObject Obj = new JSONObject(remainingJob);
                ArrayList jobdata = new ArrayList();
                jobdata.add(Obj.optString("JobId"));
                jobdata.add(Obj.optString("Pickup"));
                jobdata.add(Obj.optString("Destination"));
                jobdata.add(Obj.optString("PickupDateTime"));
                jobdata.add(Obj.optString("Cust"));
                jobdata.add(Obj.optString("Mob"));
                jobdata.add(Obj.optString("Fare"));
                jobdata.add(Obj.optString("Vehicle"));
                jobdata.add(Obj.optString("Account"));
                jobdata.add(Obj.optString("Lug"));
                jobdata.add(Obj.optString("Passengers"));
                jobdata.add(Obj.optString("Journey"));
                jobdata.add(Obj.optString("Payment"));
                jobdata.add(Obj.optString("Special"));
                jobdata.add(Obj.optString("Extra"));
                jobdata.add(Obj.optString("Via"));
                jobdata.add(Obj.optString("Did"));
                jobdata.add(Obj.optString("BabySeats"));
                jobdata.add(Obj.optString("ShowFares"));
                jobdata.add(Obj.optString("JobCode"));
                jobdata.add(Obj.optString("DriverFares"));
                jobdata.add(Obj.optString("Waiting"));
                jobdata.add(Obj.optString("Parking"));
                jobdata.add(Obj.optString("AgentFees"));
                jobdata.add(Obj.optString("ShowSummary"));
            } else if (bidReply.trim().startsWith("{") && bidReply.endsWith("}")) {
                Gson gson = new Gson();
                RequestBidModel rbObj = gson.fromJson(bidReply, RequestBidModel.class);
                if (rbObj.AllocatedJobId > 0) {
                    sp.edit().putInt("AllocatedJob_" + CommonObjects.getDriverNo(), rbObj.AllocatedJobId).commit();
                }
                // The "failed:" prefix is removed and the rest is shown in a dialog that must be
                // dismissed with OK.
                if (rbObj.Message.startsWith("failed:")) {
                    progressBar.setVisibility(View.INVISIBLE);
                    new AlertDialog.Builder(this).setTitle("Warning!").setIcon(R.drawable.indicator_input_error).setMessage(rbObj.Message.replace("failed:", "")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                        }
                    }).setCancelable(false).create().show();
                } else {
                    Message handlerMsg = new Message();
                    handlerMsg.what = 5;
                    handlerMsg.obj = rbObj.Message;
                    handle.sendMessage(handlerMsg);
                }
            } else if (bidReply.contains("sent successfully")) {

                Message handlerMsg = new Message();
                handlerMsg.what = 5;
                handlerMsg.obj = bidReply;
                handle.sendMessage(handlerMsg);
            } else if (bidReply.startsWith("invalid")) {

                // Only the text between the first and second colon is shown; for "invalid:Zone
                // closed" the toast reads "Zone closed". Without a colon, arr[1] throws, the catch
                // logs it, and nothing is shown.
                String arr[] = bidReply.split(":");
                Message handlerMsg = new Message();
                handlerMsg.what = 5;
                handlerMsg.obj = arr[1];
                handle.sendMessage(handlerMsg);
            } else if (bidReply.startsWith("false:")) {

                // Same split as above, so for "false:Not eligible" the toast reads "Not eligible".
                String arr[] = bidReply.split(":");
                Message handlerMsg = new Message();
                handlerMsg.what = 5;
                handlerMsg.obj = arr[1];
                handle.sendMessage(handlerMsg);
            } else {
                // Any other reply shape is shown as a fixed "Job is not Available" message.
                Message handlerMsg = new Message();
                handlerMsg.what = 5;
                handlerMsg.obj = "Job is not Available";
                handle.sendMessage(handlerMsg);
            }


        } catch (Exception ex) {
            Log.d("error ", ex.getMessage());
        }
    }

    /**
     * Receives bid replies. The text "exceptionoccured", in any letter case, shows a long server
     * toast; other non-empty text goes to StartJob; empty or null text, or an exception, posts
     * code 3.
     */
    @Override
    public void getDriverBid(final String msg) {
        try {
            if (msg != null && !msg.equals("")) {
                // This check runs before StartJob, so this marker is never parsed as a bid result.
                if (msg.toLowerCase().equals("exceptionoccured")) {
                    Toast msgbox = Toast.makeText(this, "Exception from cloud server", Toast.LENGTH_LONG);
                    msgbox.show();
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    StartJob(msg);
                }
            } else {
                Message handlerMsg = new Message();
                handlerMsg.what = 3;
                handle.sendMessage(handlerMsg);
            }
        } catch (Exception e) {
            Message handlerMsg = new Message();
            handlerMsg.what = 3;
            handle.sendMessage(handlerMsg); /*Exception*/
        }
    }
}
