/*
 * Lists plots with their job and driver counts, kept current by polling a bound SignalRService.
 * onCreate binds the service; once connected, the activity registers itself for both service
 * callbacks and sends an immediate "request plots=<driver id>" on a worker thread. It also
 * schedules m_Runnable to repeat that request after 7000 ms on mHandler. Replies reach
 * getDriverPlots, which rebuilds arrayplot, asks the handler `handle` to refresh the ListView and
 * schedules the next poll. Tapping a row requests that plot's details, and getPlotDetails opens
 * PlotDetails with the JSON reply. The flags isItemClicked, isResponseRecieved and isPaused block
 * repeat taps, duplicate replies and rescheduling while paused.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordato.cabtreasure.Models.PlotDetailModel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import com.github.signalr4j.client.ConnectionState;

public class Plots extends BackBaseActivity implements SignalRService.driverPlots, SignalRService.GetPlotDetailsListner {

    /**
     * Name of the last tapped plot, set on the worker thread and passed as "plotName" so
     * PlotDetails has a title when the reply holds no plot rows.
     */
    private String selectedPlot;
    Connection conn;
    List<String> jobs1, jobs2;
    Handler mHandler;
    Dialog d;
    ImageView back;
    ListView plotslist;
    ImageView scroll_down, scroll_up;
    /**
     * Created on the first code-1 message; later refreshes point it at arrayplot and notify it
     * instead of replacing it.
     */
    PlotsAdapter plotadapter;
    TextView j15, j30, drv;
    PlotsModel plotmodel;
    /**
     * Cleared and refilled by getDriverPlots and handed to the adapter by `handle`, so the adapter
     * and this field share one list object.
     */
    ArrayList<PlotsModel> arrayplot;
    ArrayList<String> expiryjobs1, expiryjobs2;
    String expiryjob1, expiryjob2;
    Timer timer;
    /**
     * x is the row last selected by the scroll buttons; it starts at 1 and moves by two rows per
     * tap.
     */
    int x = 1, y = 0;
    private SignalRService mService;
    RelativeLayout bottomlayout;
    Socket clientsocket;
    BufferedReader socketReadStream = null;
    DataOutputStream dos = null;
    int size = 0;
    /**
     * Another component sends the "com.tordato.cabtreasure.Plots" broadcast to close this screen.
     * Before closing, "menustatus" is set to "3".
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Plots.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("menustatus", "3");
            editor.commit();
            Plots.this.finish();
        }
    };
    /**
     * Handles result codes on the main thread. Code 1 refreshes the list, code 2 shows a toast,
     * and code 3 shows a toast and finishes. Every message, including unhandled codes such as 56,
     * hides the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonObjects.hideProgress();

            try {

                if (msg.what == 1) {
                    CommonObjects.hideProgress();
                    if (plotadapter == null) {
                        // On first attach, the current first visible row is reselected after
                        // setAdapter.
                        int pos = plotslist.getFirstVisiblePosition();

                        plotadapter = new PlotsAdapter(Plots.this, arrayplot);
                        plotslist.setAdapter(plotadapter);
                        plotslist.setSelection(pos);
                    } else {
                        plotadapter.plotList = arrayplot;
                    }
                    plotadapter.notifyDataSetChanged();

                }
                if (msg.what == 2) {
                    CommonObjects.hideProgress();
                    Toast.makeText(Plots.this, "Server, Not Available! ", Toast.LENGTH_SHORT).show();
                }
                if (msg.what == 3) {
                    CommonObjects.hideProgress();
                    Toast.makeText(Plots.this, "Server, Not Available! ", Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (Exception e) {
                CommonObjects.hideProgress();
            }
        }
    };

    @Override
    protected void onRestart() {
        // A logout flagged in CommonObjects closes the screen. A poll is still queued, but
        // onResume, which follows onRestart, removes it and queues one again if mBound, leaving
        // one pending poll.
        if (CommonObjects.getLogoutreject().equals("1") && CommonObjects.logout) {
            finish();
        }
        mHandler.postDelayed(m_Runnable, 7000);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the tap and reply guards, for example on return from PlotDetails, so rows can be
        // tapped again and polling can reschedule.
        isItemClicked = false;
        isResponseRecieved = false;
        isPaused = false;
        // Only when bound; before binding completes, onServiceConnected schedules the first poll
        // itself.
        if (mBound) {
            mHandler.removeCallbacks(m_Runnable);
            mHandler.postDelayed(m_Runnable, 7000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plots);


        // permitAll lifts thread-policy checks on the main thread. m_Runnable is posted to the
        // main-thread mHandler and calls sendDriverPlots on that thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy;
            policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Lets another component close this screen through closeReceiver; it is unregistered in
        // onDestroy.
        IntentFilter paramIntentFilter = new IntentFilter();
        paramIntentFilter.addAction("com.tordato.cabtreasure.Plots");
        registerReceiver(this.closeReceiver, paramIntentFilter);

        plotslist = (ListView) findViewById(R.id.plotslist);
        plotslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // A second tap is ignored while a details request is outstanding.
                if (isItemClicked)
                    return;
                if (!isNetworkAvailable()) {
                    Toast.makeText(Plots.this, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                // isResponseRecieved is cleared so getPlotDetails accepts the next reply.
                // isItemClicked stays true until a reply arrives or the request cannot be sent.
                isResponseRecieved = false;
                isItemClicked = true;
                CommonObjects.showProgress(Plots.this, "Please wait...");
                // The request is built and sent on a new thread. Looper.prepare lets code on this
                // thread create Handlers.
                new Thread() {
                    public void run() {
                        Looper.prepare();
                        try {
                            selectedPlot = plotadapter.getItem(i).getPlots();
                            PlotDetailModel detailModel = new PlotDetailModel();
                            detailModel.DriverId = CommonObjects.getDriverId();
                            detailModel.DriverNo = CommonObjects.getDriverNo();
                            detailModel.PlotName = plotadapter.getItem(i).getPlots();
                            detailModel.Version = CommonObjects.Appverison;

                            // Gson serializes the request as a PlotDetailModel carrying driver id,
                            // driver number, plot name and app version.
                            String reqPlotsDetail = new Gson().toJson(detailModel);
                            if (isNetworkAvailable()) {
                                if (mService != null) {
                                    if (mService.gethubState() == ConnectionState.Connected) {
                                        mService.requestPlotsDetails(reqPlotsDetail, false);
                                    } else {
                                        // When the hub is not connected or the service is absent,
                                        // only isItemClicked is reset so the row can be tapped
                                        // again.
                                        isItemClicked = false;
                                    }
                                } else {
                                    isItemClicked = false;
                                }
                            } else {
                                Message message = new Message();
                                // Code 56 matches no branch in `handle`, so it only hides the
                                // progress dialog.
                                message.what = 56;
                                isItemClicked = false;
                                handle.sendMessage(message);
                            }

                        } catch (Exception e) {
                            isItemClicked = false;
                        }
                    }
                }.start();
            }
        });
        back = (ImageView) findViewById(R.id.plotback);

        bottomlayout = findViewById(R.id.bottom_layout);

        scroll_down = (ImageView) findViewById(R.id.down);
        scroll_up = (ImageView) findViewById(R.id.up);

        arrayplot = new ArrayList<PlotsModel>();

        expiryjobs1 = new ArrayList<String>();
        expiryjobs2 = new ArrayList<String>();

        // Binding is asynchronous; onServiceConnected runs later on the main thread, after
        // mHandler below is assigned.
        startAlarmWithSignalRStart();

        mHandler = new Handler();

        j15 = (TextView) findViewById(R.id.drvsstext);
        j30 = (TextView) findViewById(R.id.drvsstext2);
        drv = (TextView) findViewById(R.id.drvsstext3);

        // With "0", the J15 and DRV columns are hidden and the middle heading becomes "DRV". With
        // "1", both are shown. Any other value leaves the layout as inflated.
        if (CommonObjects.getenableJ15j30jobs().equals("0")) {
            j15.setVisibility(View.GONE);
            j30.setText("DRV");
            drv.setVisibility(View.GONE);

        } else if (CommonObjects.getenableJ15j30jobs().equals("1")) {
            j15.setVisibility(View.VISIBLE);
            j30.setVisibility(View.VISIBLE);
        }

        scroll_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // x advances by 2 until it reaches count - 5. With 20 rows, len is 15 and x goes
                // 1, 3, ... 15, then stops. With 6 or fewer rows, len is at most 1 and nothing
                // moves.
                int len = plotslist.getCount() - 5;
                if (x == len || x > len) {


                } else {

                    x = x + 2;
                    plotslist.setSelection(x);
                    // The selected position is also recorded on the row model at x.
                    arrayplot.get(x).setSelectedPos(x);

                }
            }
        });
        scroll_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // x drops by 2. At 1 or below it resets to 0 and shows the top; otherwise the row
                // before is selected and stored. For example, x=7 becomes 5, then 4 is selected
                // and kept.
                x = x - 2;
                if (x <= 1) {
                    x = 0;
                    plotslist.setSelection(0);
                } else {
                    plotslist.setSelection(--x);
                }
            }
        });

        scroll_up.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Jumps to the first row and resets the step counter. The down long-press uses
                // getBottom, a pixel coordinate, as a row position; values past the end are
                // clamped by ListView.
                x = 0;
                plotslist.setSelection(0);
                return true;
            }
        });

        scroll_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                plotslist.setSelection(plotslist.getBottom());
                return true;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Back closes the socket if one exists, cancels pending polls and finishes.
                try {
                    if (clientsocket != null)
                        clientsocket.close();


                } catch (IOException e) {
                    e.printStackTrace();
                }
                DisposeTimer();
                finish();
            }
        });
    }

    private void DisposeTimer() {
        mHandler.removeCallbacks(m_Runnable);

    }

    /**
     * Wraps the socket's output in a new DataOutputStream on each call and writes the bytes in the
     * default charset. clientsocket must be non-null, since only IOException is caught and
     * printed.
     */
    public void writeToServer(String message) {
        //Write the string to the socket
        try {
            dos = new DataOutputStream(clientsocket.getOutputStream());
            dos.write(message.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // getDriverPlots checks isPaused, so a reply arriving after pause does not queue another
        // poll.
        isPaused = true;
        mHandler.removeCallbacks(m_Runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(m_Runnable);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if bound, ignoring any exception. The receiver registered in onCreate is
        // unregistered here.
        try {
            if (mBound)
                unbindService(mConnection);
        } catch (Exception e) {

        }
        mHandler.removeCallbacks(m_Runnable);
        unregisterReceiver(this.closeReceiver);
    }

    /**
     * Polls for plots. Success triggers getDriverPlots, which schedules the next run. A failed
     * check sends code 2 and schedules the next run. An exception stops polling until onRestart
     * or a reply.
     */
    private final Runnable m_Runnable = new Runnable() {
        public void run() {
            try {
                String message = "request plots=" + CommonObjects.getDriverId();
                if (isNetworkAvailable()) {
                    if (mService != null) {
                        if (mService.gethubState() == ConnectionState.Connected) {
                            mService.sendDriverPlots(message, false);
                        } else {
                            Message message0 = new Message();
                            message0.what = 2;
                            handle.sendMessage(message0);
                            mHandler.postDelayed(m_Runnable, 7000);
                        }
                    } else {
                        Message message0 = new Message();
                        message0.what = 2;
                        handle.sendMessage(message0);
                        mHandler.postDelayed(m_Runnable, 7000);
                    }
                } else {
                    Message message0 = new Message();
                    message0.what = 2;
                    handle.sendMessage(message0);
                    mHandler.postDelayed(m_Runnable, 7000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private boolean mBound = false;
    private volatile boolean isPaused = false;
    /**
     * Receives the service once bound and starts the request cycle.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            // Also stores the service in CommonObjects.signalRService.
            CommonObjects.signalRService = mService;
            mBound = true;


            //set listner
            mService.setOndriverPlotListner(Plots.this);
            mService.setOnGetPlotDetailsListner(Plots.this);

            // The initial request sends code 3 on any failed check, which finishes the screen.
            // Later polls send code 2, which only shows a toast.
            Thread thr = new Thread() {
                public void run() {
                    Looper.prepare();
                    try {
                        String message = "request plots=" + CommonObjects.getDriverId();
                        if (isNetworkAvailable()) {
                            if (mService != null) {
                                if (mService.gethubState() == ConnectionState.Connected) {
                                    mService.sendDriverPlots(message, false);
                                } else {
                                    Message message0 = new Message();
                                    message0.what = 3;
                                    handle.sendMessage(message0);
                                }
                            } else {
                                Message message0 = new Message();
                                message0.what = 3;
                                handle.sendMessage(message0);
                            }
                        } else {
                            Message message0 = new Message();
                            message0.what = 3;
                            handle.sendMessage(message0);
                        }
                    } catch (Exception e) {

                    }
                }
            };
            thr.start();

            // The first repeat poll is queued regardless of the initial request's outcome;
            // getDriverPlots removes and requeues it, so one stays pending.
            mHandler.postDelayed(m_Runnable, 7000);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // With mBound false, onResume no longer queues polls and onDestroy skips unbinding.
            mBound = false;
        }
    };

    private void startAlarmWithSignalRStart() {
        // The dialog stays up until the first message reaches `handle`.
        CommonObjects.showProgress(Plots.this, "Loading..");
        Intent signalRIntent = new Intent();
        signalRIntent.setClass(this, SignalRService.class);
        bindService(signalRIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void getDriverPlots(String plotString) {
        try {
            if (plotString == null || plotString.equals("")) {
            } else {
                if (arrayplot != null)
                    arrayplot.clear();
                List<String> plotRecords = new ArrayList<String>(Arrays.asList(plotString.split(">>")));
                for (int i = 0; i < plotRecords.size(); i++) {
                    List<String> plotdetail = new ArrayList<String>(Arrays.asList(plotRecords.get(i).split(",")));
                    plotmodel = new PlotsModel();
                    if (plotdetail.size() == 3) {
                        plotmodel.setPlots(plotdetail.get(0));
                        plotmodel.setJobs(plotdetail.get(1));
                        plotmodel.setthirtyj("0");
                        plotmodel.setDrv(plotdetail.get(2));

                        arrayplot.add(plotmodel);
                    } else {
                        plotmodel.setPlots(plotdetail.get(0));
                        plotmodel.setJobs(plotdetail.get(1));
                        plotmodel.setthirtyj(plotdetail.get(2));
                        plotmodel.setDrv(plotdetail.get(3));
                        arrayplot.add(plotmodel);
                    }
                }
            }
            Message message0 = new Message();
            message0.what = 1;
            handle.sendMessage(message0);
        } catch (Exception ex) {
            ex.printStackTrace();
            Message message0 = new Message();
            message0.what = 3;
            handle.sendMessage(message0);
        }
        // The callback is removed before reposting so at most one poll is pending. If mHandler is
        // null, the post throws and the exception is ignored. No poll is posted while paused.
        try {
            if (mHandler != null)
                mHandler.removeCallbacks(m_Runnable);
            if (!isPaused)
                mHandler.postDelayed(m_Runnable, 7000);
        } catch (Exception e2) {
        }

    }

    /**
     * Returns true only when there is an active network that reports connected; any exception
     * gives false.
     */
    public boolean isNetworkAvailable() {
        boolean isConnected;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            isConnected = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Set on a tap and cleared by a reply or a failed send; while true, row taps are ignored.
     */
    boolean isItemClicked = false;

    @Override
    public void getPlotDetails(String jsondata) {
        // Every reply clears isItemClicked, but only the first reply after a tap is handled; later
        // ones return early until the next tap clears isResponseRecieved.
        isItemClicked = false;
        if (isResponseRecieved) return;
        isResponseRecieved = true;
        try {

            CommonObjects.hideProgress();
            // Only a reply starting with "{" opens PlotDetails, which then parses it as an object;
            // empty or other replies just close the progress dialog.
            if (jsondata == null || jsondata.equals("")) {

            } else if (jsondata.startsWith("{")) {
                startActivity(new Intent(Plots.this, PlotDetails.class).putExtra("plotArr", jsondata).putExtra("plotName", selectedPlot));
            } else {

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Set by the first details reply and cleared on each tap and in onResume.
     */
    boolean isResponseRecieved = false;
}
