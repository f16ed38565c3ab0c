/*
 * Shows a dialog-styled list of plots loaded from the server over a raw socket and refreshed every
 * 12 seconds. onCreate starts a worker that sends "request plots=" plus the driver id, reads every
 * reply line into arrayplot and posts message 1 to the handle Handler, which wraps the list in a
 * PlotsrowAlertAdapter. After that, m_Runnable repeats the request on a new worker thread, keeps
 * only the first reply line and passes it in the message so the handler can parse it on the main
 * thread. clientsocket, socketReadStream and dos are shared by whichever worker runs, and both
 * kinds of worker are stored in the worker field. Failures post message 2 or 3, and either one
 * closes the screen.
 */
package com.tordato.cabtreasure;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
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
import java.util.Timer;

public class PlotsAlert extends BackBaseActivity {

    ImageView scroll_down, scroll_up, back;
    RelativeLayout bottomlayout;
    ListView plotslist;
    PlotsrowAlertAdapter plotadapter;
    ArrayList<PlotsModel> arrayplot;
    PlotsModel plotmodel;
    /**
     * x is the row last selected by the scroll buttons; it starts at 1, goes down by 2 and back up
     * by 3 per press.
     */
    int x = 1, y = 0;
    Button btncancle;
    Dialog dialog;
    TextView j15, j30;
    Handler mHandler;
    List<String> jobs1, jobs2;
    ArrayList<String> expiryjobs1, expiryjobs2;
    String expiryjob1, expiryjob2;
    Connection conn;
    Timer timer;
    Thread worker;

    @Override
    protected void onRestart() {
        // When both logout flags are set, the screen is closed as soon as it comes back to the
        // front.
        if (CommonObjects.getLogoutreject().equals("1")) {
            if (CommonObjects.logout) {
                finish();
            }
        }
        super.onRestart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the content view is inflated so that the activity is drawn
        // with the alert dialog style.
        setTheme(R.style.AlertDialogTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plotalert);

        // Strict mode is relaxed so that network calls are permitted.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        plotslist = (ListView) findViewById(R.id.plotslist);
        back = (ImageView) findViewById(R.id.plotback);
        bottomlayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        scroll_down = (ImageView) findViewById(R.id.down);
        scroll_up = (ImageView) findViewById(R.id.up);
        arrayplot = new ArrayList<>();
        btncancle = (Button) findViewById(R.id.btncancle);
        expiryjobs1 = new ArrayList<>();
        expiryjobs2 = new ArrayList<>();
        mHandler = new Handler();
        j15 = (TextView) findViewById(R.id.drvsstext);
        j30 = (TextView) findViewById(R.id.drvsstext2);


        // Hides the two job header labels under the same "0" setting that makes the adapter drop
        // its two job columns.
        if (CommonObjects.getenableJ15j30jobs().equals("0")) {
            j15.setVisibility(View.GONE);
            j30.setVisibility(View.GONE);
        } else if (CommonObjects.getenableJ15j30jobs().equals("1")) {
            j15.setVisibility(View.VISIBLE);
            j30.setVisibility(View.VISIBLE);
        }
        btncancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scroll_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With 10 rows side_position is 5, so x steps 1, 3, 5 and then stops; since a step
                // only happens when x is at most count minus 5, x ends at most at count minus 3
                // and arrayplot.get(x) stays in range.
                int side_position = plotslist.getCount() - 5;
                if (x == side_position) {

                } else if (x <= side_position) {
                    x += 2;
                    plotslist.setSelection(x);
                    arrayplot.get(x).setSelectedPos(x);
                }
            }
        });

        scroll_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each press lowers x by 3 in total, or clamps it to the first row: from x = 5 it
                // becomes 3 and then 2, and from x = 3 it becomes 1 and is reset to 0.
                x -= 2;
                if (x <= 1) {
                    x = 0;
                    plotslist.setSelection(0);
                } else {
                    --x;
                    plotslist.setSelection(x);
                }
            }
        });
        scroll_up.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Long press jumps to the first row.
                plotslist.setSelection(0);
                return true;
            }
        });

        scroll_down.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press jumps to the last row.
                plotslist.setSelection(plotslist.getCount() - 1);
                return true;
            }
        });

        plotslist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Closing the socket makes a worker that is blocked in readLine throw, so that
                // worker posts its failure message at once instead of waiting for the read
                // timeout.
                if (clientsocket != null) {
                    try {
                        clientsocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                DisposeTimer();
                finish();

            }
        });


        // The handler hides this progress indicator when the first message of any code arrives.
        CommonObjects.showProgress(this, "Loading..");
        worker = new Thread() {
            public void run() {
                Looper.prepare();
                try {

                    clientsocket = new Socket();
                    // Connect and read both time out after 12 seconds. The loop below reads until
                    // the server closes the stream, so a reply that stalls longer than that throws
                    // and ends in message 2.
                    clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 12000);
                    clientsocket.setSoTimeout(12000);
                    String request = "request plots=" + CommonObjects.getDriverId();


                    // The request is sent as raw bytes with no line terminator, and the output
                    // stream stays open until reading is done.
                    writeToServer(request);
                    socketReadStream = new BufferedReader(new InputStreamReader(
                            clientsocket.getInputStream()));
                    while (true) {
                        String answer = null;

                        answer = socketReadStream.readLine();
                        if (answer == null)
                            break;
                        // Blank lines are skipped instead of being parsed into an empty record.
                        if (answer.equals("") || answer == null) {
                            continue;
                        }
                        // Records are split on ">>" and fields on ",". "12,3,1,4>>15,0,2" gives
                        // plots 12, jobs 3, thirtyj 1, drv 4 and then plots 15, jobs 0, thirtyj
                        // "0", drv 2. A record with fewer than three fields throws at get and ends
                        // the load with message 2.
                        List<String> plotRecords = new ArrayList<String>(Arrays.asList(answer.split(">>")));
                        for (int i = 0; i < plotRecords.size(); i++) {
                            List<String> plotFields = new ArrayList<String>(Arrays.asList(plotRecords.get(i).split(",")));
                            plotmodel = new PlotsModel();
                            if (plotFields.size() == 3) {
                                plotmodel.setPlots(plotFields.get(0));
                                plotmodel.setJobs(plotFields.get(1));
                                plotmodel.setthirtyj("0");
                                plotmodel.setDrv(plotFields.get(2));
                                arrayplot.add(plotmodel);
                            } else {
                                plotmodel.setPlots(plotFields.get(0));
                                plotmodel.setJobs(plotFields.get(1));
                                plotmodel.setthirtyj(plotFields.get(2));
                                plotmodel.setDrv(plotFields.get(3));
                                arrayplot.add(plotmodel);
                            }
                        }
                    }
                    // Closing the socket's output stream also closes the socket itself.
                    dos.close();
                    clientsocket.close();

                    // This message carries no obj and arg1 is 0, so the handler keeps the rows
                    // already added here and only builds the adapter.
                    Message msg = new Message();
                    msg.what = 1;

                    handle.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (clientsocket != null) {
                        try {
                            clientsocket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Message 2 marks a failed first load; the handler shows a toast and finishes
                    // the activity.
                    Message m = new Message();
                    m.what = 2;
                    handle.sendMessage(m);
                }
            }
        };
        worker.start();
        // First poll is scheduled 12 seconds after the initial request and is skipped while that
        // load is still running.
        mHandler.postDelayed(m_Runnable, 12000);
    }

    /**
     * Poll scheduled on the main looper: reads one line from the server on a worker thread and
     * passes it to the handler, which replaces the list.
     */
    private final Runnable m_Runnable = new Runnable() {


        public void run() {


            // A new request starts only when the previous load or poll has finished.
            if (worker == null || !worker.isAlive()) {
                worker = new Thread() {
                    public void run() {
            try {
                // The poll uses a 10-second timeout, shorter than the 12-second interval between
                // polls.
                clientsocket = new Socket();
                clientsocket.connect(new InetSocketAddress(CommonObjects.getServerIp(), CommonObjects.REDIRECTED_SERVERPORT), 10000);
                clientsocket.setSoTimeout(10000);
                String request = "request plots=" + CommonObjects.getDriverId();


                writeToServer(request);
                socketReadStream = new BufferedReader(new InputStreamReader(
                        clientsocket.getInputStream()));

                String answer = null;

                // Only the first reply line is read. If the server closes the connection before
                // sending one, answer is null and the handler leaves the list empty after clearing
                // it.
                answer = socketReadStream.readLine();


                dos.close();
                clientsocket.close();

                Message msg = new Message();
                msg.obj = answer;
                msg.what = 1;
                // arg1 = 1 marks a poll result, as opposed to the first load, which sends 0.
                msg.arg1 = 1;

                handle.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                if (clientsocket != null) {
                    try {
                        clientsocket.close();
                    } catch (IOException ignored) {
                    }
                }
                Message m = new Message();
                // Message 3 marks a failed poll and, like message 2, closes the screen.
                m.what = 3;
                handle.sendMessage(m);
            }
                    }
                };
                worker.start();
            }
            // The next poll is queued on every run, including runs that skipped their request
            // because a worker was still alive. Polling therefore goes on until the callbacks are
            // removed.
            mHandler.postDelayed(m_Runnable, 12000);
        }
    };
    /**
     * Removes only a queued poll; a worker that is already running is not stopped.
     */
    private void DisposeTimer() {
        mHandler.removeCallbacks(m_Runnable);
    }
    /**
     * The handler is created with the activity on the main thread, so messages from the workers
     * are handled there, where the adapter is set.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The progress indicator is hidden for every message, whatever its code.
            CommonObjects.hideProgress();
            try {

                if (msg.what == 1) {
                    CommonObjects.hideProgress();
                    if (msg.arg1 == 1 && arrayplot != null) {
                        // A polled result replaces the rows; the list is cleared here on the main
                        // thread.
                        arrayplot.clear();
                    }

                    if (msg.obj != null) {
                        String answer = msg.obj.toString();
                        if (!(answer.equals("") || answer == null)) {
                            List<String> plotRecords = new ArrayList<String>(Arrays.asList(answer.split(">>")));


                            for (int i = 0; i < plotRecords.size(); i++) {
                                List<String> plotFields = new ArrayList<String>(Arrays.asList(plotRecords.get(i).split(",")));
                                plotmodel = new PlotsModel();
                                if (plotFields.size() == 3) {
                                    plotmodel.setPlots(plotFields.get(0));
                                    plotmodel.setJobs(plotFields.get(1));
                                    plotmodel.setthirtyj("0");
                                    plotmodel.setDrv(plotFields.get(2));
                                    arrayplot.add(plotmodel);
                                } else {
                                    plotmodel.setPlots(plotFields.get(0));
                                    plotmodel.setJobs(plotFields.get(1));
                                    plotmodel.setthirtyj(plotFields.get(2));
                                    plotmodel.setDrv(plotFields.get(3));
                                    arrayplot.add(plotmodel);
                                }
                            }
                        }
                    }

                    // The first visible row is saved before the adapter is replaced and restored
                    // afterwards, so a refresh does not scroll back to the top.
                    int i = plotslist.getFirstVisiblePosition();

                    // Every message 1 builds a new adapter over the same arrayplot list.
                    plotadapter = new PlotsrowAlertAdapter(PlotsAlert.this, arrayplot);

                    plotslist.setAdapter(plotadapter);
                    plotslist.setSelection(i);
                    plotadapter.notifyDataSetChanged();

                }
                if (msg.what == 2)
                {
                    CommonObjects.hideProgress();
                    Toast.makeText(PlotsAlert.this, "Server, Not Available! ", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (msg.what == 3)
                {
                    CommonObjects.hideProgress();
                    Toast.makeText(PlotsAlert.this, "Server, Not Available! ", Toast.LENGTH_SHORT).show();
                    finish();
                }


            } catch (Exception e) {
                // A parse error is caught here: arrayplot keeps the records added before the
                // error, and the adapter is not rebuilt.
                CommonObjects.hideProgress();
            }
        }
    };
    /**
     * Shared by the workers and the back button; each request replaces it with a new Socket.
     */
    Socket clientsocket;
    BufferedReader socketReadStream = null;
    /**
     * Set by writeToServer and closed by the worker after reading the reply.
     */
    DataOutputStream dos = null;
    int size = 0;

    public void writeToServer(String request) {
        try {

            // Each call wraps the current clientsocket's stream and stores it in dos for the
            // caller to close. An IOException is only printed, and the caller goes on to read.
            dos = new DataOutputStream(clientsocket.getOutputStream());

            // The request is encoded with the platform default charset.
            byte[] data = request.getBytes();
            dos.write(data);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already queued a poll before the first onResume, so removing it first keeps
        // a single polling chain.
        mHandler.removeCallbacks(m_Runnable);
        mHandler.postDelayed(m_Runnable, 12000);
    }

    /**
     * The poll is stopped whenever the screen leaves the foreground; onResume restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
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
        mHandler.removeCallbacks(m_Runnable);
    }
}
