/*
 * Shows a list of completed jobs read through DatabaseHandler, switching between cash jobs and
 * account jobs with the isAcc flag. Most loads follow one pattern: show a loading dialog, query on
 * a new thread into jobarr, then send message 2 (or 1 on any exception) to the main-thread
 * handler. The handler closes the dialog and binds a fresh JobSchemeAdapter. Loads run at
 * creation, on the cash, accounts and refresh buttons, on restart and after an earnings reset.
 * Tapping a row opens JoschemeDetail and remembers the row so the next bind scrolls back to it.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JobSchema extends BackBaseActivity
{
    /**
     * Rebuilt on every successful bind; removeItemFromList edits the list it wraps through jobarr.
     */
    JobSchemeAdapter jobadapter;
    Button btn_remove, cash, accounts;
    Date CurrentDate, dateBefore7day;
    Dialog loadingDialog;
    JobSchmeModel jobmodel;
    /**
     * jobarr is written by worker threads and read on the main thread by the handler and the row
     * listeners; each load replaces the reference rather than filling the existing list.
     */
    List<JobSchmeModel> jobarr, missedarr;
    ListView joblist;
    ImageView back, scroll_down, scroll_up, refreshlist;
    Button cancle;

    /**
     * sCurrent and sWeekBefore hold the current time and the same clock time seven days earlier,
     * both set near the end of onCreate.
     */
    String sWeekBefore, sCurrent, list;
    /**
     * Points at the live instance; onDestroy clears it only if it still points at that instance,
     * so destroying an older screen cannot null out a newer one.
     */
    public static Activity jobsscheme;
    /**
     * pos is the index of the last tapped row, reselected after every bind; x is the row index
     * that the scroll arrows step through.
     */
    int pos = 0, x = 1;
    /**
     * Chooses the query for every reload: account jobs when true, cash jobs when false. It starts
     * false, so the first load in onCreate shows cash jobs.
     */
    boolean isAcc = false;

    String clear = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "fname" extra selects the dialog-styled layout; that branch never looks up cash and
        // accounts, so both stay null there.
        if (getIntent().hasExtra("fname")) {
            // The theme is set before super.onCreate so that it applies to the window being
            // created.
            setTheme(R.style.AlertDialogTheme);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.jobsschemaalert);
        }
        else {
            super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.jobsschema);

            cash = (Button) findViewById(R.id.cashjobs);
            accounts = (Button) findViewById(R.id.accountjobs);


        }
        // Registered here and unregistered in onDestroy; the two calls must stay paired for each
        // instance.
        registerReceiver(closeReceiver, new IntentFilter(
                "com.tordato.cabtreasure.JobSchema"));
        cancle = (Button) findViewById(R.id.btncancle);

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Only the full-screen layout has the cash/accounts buttons, so their listeners are wired
        // only when cash was found.
        if(cash != null)
        {
            cash.setOnClickListener(new View.OnClickListener()
            {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view)
                {
                    // Set before the thread starts so that later refresh, restart and reset
                    // reloads, and the handler's button colouring, follow this choice.
                    isAcc = false;
                    loadingDialog = new Dialog(JobSchema.this);
                    loadingDialog.setContentView(R.layout.progressdialogue);
                    loadingDialog.setTitle(" Loading Jobs.....");
                    Button btn_loading = (Button) loadingDialog
                            .findViewById(R.id.loading_btn);

                    btn_loading.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Cancelling the loading dialog closes the whole screen, not just the
                            // wait.
                            loadingDialog.cancel();
                            finish();
                        }
                    });

                    // The query runs off the main thread; its result reaches the views only
                    // through handle, which runs on the main thread.
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            Looper.prepare();
                            try
                            {
                                DatabaseHandler db = new DatabaseHandler(JobSchema.this);
                                // Assigned on the worker thread; the handler reads it after
                                // message 2 is delivered.
                                jobarr = db.getALLCashCompJobs();
                                Message displayjobs = new Message();
                                displayjobs.what = 2;
                                handle.sendMessage(displayjobs);
                            }
                            catch (Exception e)
                            {
                                e.getStackTrace();
                                Message noshifts = new Message();
                                // Any exception, including a database error, becomes message 1,
                                // which shows a "No jobs" toast instead of a list.
                                noshifts.what = 1;
                                handle.sendMessage(noshifts);
                            }
                        }
                    }.start();

                    loadingDialog.show();
                }
            });

            accounts.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Marks the account list as current for all later reloads and for the
                    // highlight of the accounts button.
                    isAcc = true;
                    loadingDialog = new Dialog(JobSchema.this);
                    loadingDialog.setContentView(R.layout.progressdialogue);
                    loadingDialog.setTitle(" Loading Jobs.....");
                    Button btn_loading = (Button) loadingDialog.findViewById(R.id.loading_btn);

                    btn_loading.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            loadingDialog.cancel();
                            finish();
                        }
                    });

                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            Looper.prepare();
                            try
                            {
                                DatabaseHandler db = new DatabaseHandler(JobSchema.this);
                                jobarr = db.getALLAccCompJobs();
                                Message displayjobs = new Message();
                                displayjobs.what = 2;
                                handle.sendMessage(displayjobs);
                            }
                            catch (Exception e)
                            {
                                e.getStackTrace();
                                Message noshifts = new Message();
                                noshifts.what = 1;
                                handle.sendMessage(noshifts);
                            }
                        }
                    }.start();

                    loadingDialog.show();
                }
            });

        }

        joblist = (ListView) findViewById(R.id.joblist);
        // If the current layout has no refreshJobList view, the NullPointerException from
        // setOnClickListener is swallowed and the rest of setup continues.
        try
        {
            refreshlist = (ImageView) findViewById(R.id.refreshJobList);

            refreshlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingDialog = new Dialog(JobSchema.this);
                    loadingDialog.setContentView(R.layout.progressdialogue);
                    loadingDialog.setTitle(" Loading Jobs.....");
                    Button btn_loading = (Button) loadingDialog
                            .findViewById(R.id.loading_btn);

                    btn_loading.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadingDialog.cancel();
                            finish();

                        }
                    });

                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            try {
                                DatabaseHandler db = new DatabaseHandler(JobSchema.this);
                                // Refresh reloads whichever list the last cash or accounts tap
                                // selected.
                                if(isAcc){
                                    jobarr = db.getALLAccCompJobs();
                                }else{
                                    jobarr = db.getALLCashCompJobs();
                                }


                                Message displayjobs = new Message();
                                displayjobs.what = 2;
                                handle.sendMessage(displayjobs);
                            } catch (Exception e) {
                                e.getStackTrace();
                                Message noshifts = new Message();
                                noshifts.what = 1;
                                handle.sendMessage(noshifts);
                            }
                        }
                    }.start();

                    loadingDialog.show();

                }
            });
        } catch(Exception ex){}

        back = (ImageView) findViewById(R.id.jobback);
        scroll_down = (ImageView) findViewById(R.id.down);
        scroll_up = (ImageView) findViewById(R.id.up);
        jobsscheme = JobSchema.this;

        btn_remove = (Button) findViewById(R.id.btn_reset);
        // Starts empty so the field is not null before the first load; the loaders assign a new
        // list rather than adding to this one.
        jobarr = new ArrayList<JobSchmeModel>();


        // Keep the parent from taking over touches so the list can scroll
        joblist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false still lets the ListView handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        btn_remove.setVisibility(View.VISIBLE);

        btn_remove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Asks for confirmation before resetting earnings; the dialog cannot be dismissed
                // without choosing Yes or No.
                AlertDialog.Builder builder = new AlertDialog.Builder(JobSchema.this);
                builder.setTitle("Are You Sure? You want to Reset Earnings");
                builder.setMessage("Click yes to exit!")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {

                                DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                                // After Resetjob, ReloadData queries again on this (main) thread
                                // and rebinds through the handler.
                                db.Resetjob();

                                clear = "1";

                                ReloadData();

                            }
                        })

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });




                AlertDialog alert = builder.create();

                alert.show();


            }
        });

        Calendar now = Calendar.getInstance();

        // The pattern puts three spaces between the date and the time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy   HH:mm");
        sCurrent = dateFormat.format(now.getTime()).toString();

        // add changes now itself, so sCurrent must be formatted before this call.
        now.add(Calendar.DATE, -7);
        sWeekBefore = dateFormat.format(now.getTime()).toString();


        scroll_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int count;
                // With 10 rows, count is 6; each tap raises x by one and selects it until x equals
                // 6, then taps do nothing. With five rows or fewer, count is at most 1 and x
                // starting at 1 never moves.
                count = joblist.getCount() - 4;
                if (x != count) {
                    if (x <= count) {
                        x++;
                        joblist.setSelection(x);
                    }
                }

            }
        });
        scroll_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                x--;
                if (x <= 1) {
                    x = 0;
                    joblist.setSelection(0);
                } else {
                    x--;
                    joblist.setSelection(x);
                }

            }
        });
        scroll_up.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The long press jumps straight to the first row; returning true stops a normal
                // click from following.
                joblist.setSelection(0);
                return true;
            }
        });
        scroll_down.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                joblist.setSelection(joblist.getBottom());
                return true;
            }
        });



        // The first load happens here; isAcc is still false, so it fetches cash jobs.
        loadingDialog = new Dialog(JobSchema.this);
        loadingDialog.setContentView(R.layout.progressdialogue);
        loadingDialog.setTitle(" Loading Jobs.....");
        Button btn_loading = (Button) loadingDialog
                .findViewById(R.id.loading_btn);

        btn_loading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.cancel();
                finish();

            }
        });

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    DatabaseHandler db = new DatabaseHandler(JobSchema.this);

                    if(isAcc){
                        jobarr = db.getALLAccCompJobs();
                    }else{
                        jobarr = db.getALLCashCompJobs();
                    }

                    Message displayjobs = new Message();
                    displayjobs.what = 2;
                    handle.sendMessage(displayjobs);
                } catch (Exception e) {
                    e.getStackTrace();
                    Message noshifts = new Message();
                    noshifts.what = 1;
                    handle.sendMessage(noshifts);
                }
            }
        }.start();

        loadingDialog.show();


        // Copies the tapped job's fields into extras for JoschemeDetail. The parameter pos hides
        // the field, so the index is stored through JobSchema.this.pos for the next bind to
        // restore.
        joblist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int pos, long id) {

                Intent intent = new Intent(JobSchema.this,
                        JoschemeDetail.class);
                intent.putExtra("time", jobarr.get(pos)
                        .getTime());
                intent.putExtra("pickup", jobarr.get(pos)
                        .getPick());
                intent.putExtra("dest", jobarr.get(pos)
                        .getDestination());
                intent.putExtra("fare", jobarr.get(pos)
                        .getFare());
                intent.putExtra("TransactionId", jobarr
                        .get(pos).getTransactionId());
                intent.putExtra("jobid", jobarr.get(pos)
                        .GetJobId());
                intent.putExtra("showfares", jobarr.get(pos).getShowFares());

                JobSchema.this.pos = pos;
                startActivity(intent);
            }

        });

        joblist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Consumes long presses so no item click follows; nothing else happens.
                return true;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * Asks for confirmation, then removes the row only from jobarr in memory and notifies the
     * adapter. This needs a prior bind, so that jobadapter exists and wraps the current jobarr.
     */
    protected void removeItemFromList(int position) {
        // Copied into a final local so the anonymous listener can capture it.
        final int deletePosition = position;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Delete");
        alert.setMessage("Do you want delete this item?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                jobarr.remove(deletePosition);
                jobadapter.notifyDataSetChanged();
                jobadapter.notifyDataSetInvalidated();
            }
        });
        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alert.show();

    }


     /**
      * Runs the same query as the background loaders, but on the calling thread. It still reports
      * through handle, so closing the dialog and rebinding happen in one place.
      */
     public void ReloadData()
        {
        try{
            joblist = (ListView) findViewById(R.id.joblist);
            DatabaseHandler db = new DatabaseHandler(JobSchema.this);
            if(isAcc){
                jobarr = db.getALLAccCompJobs();
            }else{
                jobarr = db.getALLCashCompJobs();
            }


            Message displayjobs = new Message();
            displayjobs.what = 2;
            handle.sendMessage(displayjobs);
        } catch (Exception e) {
            e.printStackTrace();
            e.getStackTrace();
            Message noshifts = new Message();
            noshifts.what = 1;
            handle.sendMessage(noshifts);
        }


    }

    // 1: no jobs could be loaded, 2: show the loaded jobs
    Handler handle = new Handler() {
        // Created with the no-argument constructor while the activity is built on the main thread,
        // so messages from the worker threads are handled on that thread.
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every result closes the loading dialog first, whichever loader sent it.
            loadingDialog.cancel();
            switch (msg.what) {
                case 1:
                    Toast.makeText(JobSchema.this, "No jobs", Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 2:

                    try {
                    // A new adapter is needed each time because each load replaces jobarr with a
                    // different list object.
                    jobadapter = new JobSchemeAdapter(JobSchema.this,
                            jobarr);
                    joblist.setAdapter(jobadapter);

                        // Reselection is posted 100 ms later, after the new rows exist; pos is 0
                        // until a row has been tapped.
                        joblist.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                joblist.setSelection(pos);
                            }
                        },100);

                        if(cash != null)
                        {
                            // The selected list's button gets a black background with white text;
                            // the other button gets white with black text.
                            if(isAcc)
                            {
                                cash.setBackgroundColor(Color.BLACK);
                                accounts.setBackgroundColor(Color.WHITE);

                                cash.setTextColor(Color.WHITE);
                                accounts.setTextColor(Color.BLACK);
                            }
                            else
                            {
                                cash.setBackgroundColor(Color.WHITE);
                                accounts.setBackgroundColor(Color.BLACK);

                                cash.setTextColor(Color.BLACK);
                                accounts.setTextColor(Color.WHITE);
                            }
                        }
                    }catch (Exception ex){}

                    break;

            }

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(closeReceiver);
        if (jobsscheme == this) {
            jobsscheme = null;
        }
    }

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with the action "com.tordato.cabtreasure.JobSchema" stores menustatus
            // "3" in the default preferences and then closes this screen.
            SharedPreferences prf = PreferenceManager
                    .getDefaultSharedPreferences(JobSchema.this);
            SharedPreferences.Editor edit = prf.edit();
            edit.putString("menustatus", "3");
            edit.commit();
            finish();

        }
    };

    @Override
    protected void onRestart() {
        // Reloads the current list each time the activity returns after being stopped, such as
        // coming back from JoschemeDetail, so the bind can restore pos.
        loadingDialog = new Dialog(JobSchema.this);
        loadingDialog.setContentView(R.layout.progressdialogue);
        loadingDialog.setTitle(" Loading Jobs.....");

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    DatabaseHandler db = new DatabaseHandler(JobSchema.this);

                    if(isAcc){
                        jobarr = db.getALLAccCompJobs();
                    }else{
                        jobarr = db.getALLCashCompJobs();
                    }

                    Message displayjobs = new Message();
                    displayjobs.what = 2;
                    handle.sendMessage(displayjobs);
                } catch (Exception e) {
                    e.getStackTrace();
                    Message noshifts = new Message();
                    noshifts.what = 1;
                    handle.sendMessage(noshifts);
                }
            }
        }.start();

        loadingDialog.show();
        super.onRestart();
    }
}
