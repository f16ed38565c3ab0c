/*
 * Lists recent notifications from the notification table, newest first, and opens
 * NotificationListDetail with the chosen one's fields. ReloadData queries every row, keeps those
 * whose stored time is less than 24 hours from now in either direction, builds NotificationModel
 * objects, sorts them and binds a new NotificationAdapter. It runs in onCreate, onRestart and
 * onResume, so the list is rebuilt each time the screen comes back. The row click handler indexes
 * notificationarr, which is the same sorted list handed to the adapter, so click positions match
 * the rows shown. Back is ignored, leaving the Futureback image as the way out.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NotificationList extends Activity {
    ListView NotificationList_2;
    ImageView Futureback;
    Activity activity = this;
    SharedPreferencesObj spobj = null;
    private List<NotificationModel> notificationarr;
    NotificationAdapter notificationadapter;

    /**
     * Created with a short duration and then set to long, so it shows for the long duration
     * centered vertically.
     */
    void toast(String str) {
        Toast toast = Toast.makeText(getApplicationContext(), str.toString(), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationlist);
        try {
            NotificationList_2 = (ListView) findViewById(R.id.joblist);
            Futureback = (ImageView) findViewById(R.id.Futureback);
            Futureback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            // Replaced by ReloadData straight away; set here so it is never null.
            this.notificationarr = new ArrayList<NotificationModel>();

            ReloadData();

            NotificationList_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Position indexes the sorted list, matching what the adapter displays.
                    String msg = notificationarr.get(position).getMsg();
                    String jobtype = notificationarr.get(position).getjobtype();
                    String updatenotification = notificationarr.get(position).getupdatenotification();

                    String time = notificationarr.get(position).getTime();
                    // The receiving screen must read these exact keys, including "MEssage".
                    startActivity(new Intent(NotificationList.this, NotificationListDetail.class).putExtra("MEssage", msg).putExtra("jobtype", jobtype).putExtra("Time", time).putExtra("update",updatenotification));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs right after onCreate's load, so the table is read twice.
        ReloadData();
    }

    public void ReloadData() {
        this.notificationarr = null;
        notificationadapter = null;
        this.notificationarr = new ArrayList<NotificationModel>();
        try {
            // Stored times must use this exact pattern; a row that fails to parse is skipped by
            // the inner catch.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd_HH:mm:ss");
            DatabaseHandler db = new DatabaseHandler(NotificationList.this);
            SQLiteDatabase dbh = db.getWritableDatabase();

            Cursor res = dbh.rawQuery("SELECT  * FROM notification ", null);

            if (res.moveToFirst()) {
                do {

                    // Now is formatted and reparsed so both sides are compared at whole-second
                    // precision in the same pattern.
                    String stringDate = sdf.format(Calendar.getInstance().getTime());
                    try {

                        Date notificationTime = sdf.parse(res.getString(3));
                        Date currentTime = sdf.parse(stringDate);

                        long milliseconds = notificationTime.getTime() - currentTime.getTime();
                        long hours = (milliseconds / (1000 * 60 * 60)) % 24;
                        // Integer division truncates toward zero, so days is 0 only for gaps under
                        // 24 hours either way; 23 hours old gives 0 and is kept, 30 hours old
                        // gives -1 and is dropped.
                        long days = milliseconds / (1000 * 60 * 60 * 24);

                        if (days == 0 && hours > -24) {
                            NotificationModel obj = new NotificationModel();
                            Date PTime = sdf.parse(res.getString(3));
                            {
                                // A stored "You Have A New Job", in any letter case, is shown with
                                // fixed wording; other messages are shown as stored.
                                if (res.getString(1).toLowerCase().equals("You Have A New Job".toLowerCase())) {
                                    obj.setMsg("You Have Recieve A New Job");
                                } else {
                                    obj.setMsg(res.getString(1));
                                }

                                // Columns are read by position from SELECT *: 1 message, 2
                                // notification string, 3 time, 4 job type, 5 update flag.
                                obj.setTime(res.getString(3));
                                obj.setNotificatioString(res.getString(2));
                                obj.setjobtype(res.getString(4));
                                obj.setupdatenotification(res.getString(5));

                                // Every added model gets a parsed time, which the sort below
                                // depends on.
                                obj.setPTime(PTime);
                                notificationarr.add(obj);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } while (res.moveToNext());

            }

            res.close();
            dbh.close();

            Collections.sort(notificationarr, new Comparator<NotificationModel>() {
                @Override
                public int compare(final NotificationModel object1, final NotificationModel object2) {
                    // Arguments are compared in reverse, giving newest first.
                    return object2.getPTime().compareTo(object1.getPTime());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Built even after a failure above, showing whatever rows were added before it.
        this.notificationadapter = new NotificationAdapter(activity, this.notificationarr);
        NotificationList_2.setAdapter(notificationadapter);


    }

    @Override
    protected void onRestart() {
        // onResume follows onRestart, so returning to the screen reloads twice.
        ReloadData();
        super.onRestart();

    }

    /**
     * Plain holder for one row's fields; the parsed time is kept separately from the raw time
     * string for sorting.
     */
    class NotificationModel {
        String nstring, ntxt, ntime, jobtype, nid;
        Date PTime;
        String updatenotification;

        public Date getPTime() {
            return PTime;
        }

        public void setPTime(Date pTime) {
            PTime = pTime;
        }

        public String getMsg() {
            return ntxt;
        }

        public void setMsg(String ntxt) {
            this.ntxt = ntxt;
        }

        public String getNotificatioString() {
            return nstring;
        }

        public void setNotificatioString(String nstring) {
            this.nstring = nstring;
        }

        public String getTime() {
            return ntime;
        }

        public void setTime(String ntime) {
            this.ntime = ntime;
        }


        public String getjobtype() {
            return jobtype;
        }

        public void setupdatenotification(String updatenotification) {
            this.updatenotification = updatenotification;
        }

        public String getupdatenotification() {
            return updatenotification;
        }

        public void setjobtype(String jobtype) {
            this.jobtype = jobtype;
        }
    }

    @Override
    public void onBackPressed() {

    }

    public class NotificationAdapter extends ArrayAdapter<NotificationModel> {

        Activity context;
        List<NotificationModel> notificationlist;
        ViewHolder holder;

        public NotificationAdapter(Activity context,
                                   List<NotificationModel> notificationlist) {
            // getView inflates its own row layout, so the layout passed here is not used for rows.
            super(context, R.layout.jobschemerow,
                    notificationlist);
            this.context = context;
            this.notificationlist = notificationlist;
        }

        @Override
        public View getView(int position, View rView, ViewGroup parent) {
            View view = rView;
            // A layout is inflated only when there is no recycled view; the ViewHolder kept in the
            // tag saves repeated lookups.
            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.notificationrow, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.msg = (TextView) view.findViewById(R.id.msg);
                viewHolder.time = (TextView) view.findViewById(R.id.time);
                view.setTag(viewHolder);
            }
            holder = (ViewHolder) view.getTag();
            holder.msg.setText(notificationlist.get(position).getMsg());
            holder.msg.setTextColor(Color.parseColor("#FF0000"));
            try
            {
                // show HH:mm from the "yyyy MM dd_HH:mm:ss" timestamp
                String[] listTime=notificationlist.get(position).getTime().split("_");
                // The part after "_" is "HH:mm:ss", and dropping its last three characters leaves
                // "HH:mm", so "14:05:09" shows as "14:05"; a time without "_" throws, which is
                // caught and logged.
                holder.time.setText(listTime[1].substring(0, listTime[1].length() - 3));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return view;
        }

        class ViewHolder {
            protected TextView msg, time;
            Button btn_del;
        }
    }
}
