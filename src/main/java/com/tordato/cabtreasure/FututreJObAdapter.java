/*
 * Lists future jobs, showing each job's pickup time, its pickup (plus the destination unless a
 * preference hides it) and its reminder lead time in minutes. Tapping a row's alarm icon opens a
 * dialog that takes a lead time from 10 to 60 minutes. It subtracts that lead from the pickup time
 * and stores the result through DatabaseHandler.updateFUTUREJOB. beforemin() leaves its result in
 * the shared diffMinutes field, which getView and setalaram read straight after calling it, so
 * each call must stay directly before its read.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FututreJObAdapter extends ArrayAdapter<FututreJObModel> {

    Activity context;
    List<FututreJObModel> joblist;
    /**
     * Output slot for beforemin(), overwritten on every call.
     */
    long diffMinutes;
    /**
     * Reassigned on each getView call, so it only holds the row currently being bound.
     */
    ViewHolder holder;

    public FututreJObAdapter(Activity context, List<FututreJObModel> list) {
        super(context, R.layout.fututrejobreminderrow, list);
        this.context = context;
        this.joblist = list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Recycled rows reuse the ViewHolder stored in the tag; only new rows inflate the layout
        // and look up time and pick.
        if (view == null) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.fututrejobreminderrow, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.time = (TextView) view.findViewById(R.id.sequence);
            viewHolder.pick = (TextView) view.findViewById(R.id.childItem);
            view.setTag(viewHolder);
        }

        holder = (ViewHolder) view.getTag();
        String datea = joblist.get(position).getPickupdate().replaceAll("  ", "\n");
        holder.time.setText(joblist.get(position).getPickupdate());
        holder.time.setTextColor(Color.parseColor("#E77471"));

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String showAfterPOB = prefs.getString(SharedPreferencesObj.showDestAfterPob, "0");

            if (showAfterPOB.equals("1")) {
                holder.pick.setText("Pickup : " + joblist.get(position).getPikup());
            } else {
                holder.pick.setText("Pickup : " + joblist.get(position).getPikup() + "\nDestination : " + joblist.get(position).getDest());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            holder.pick.setText("Pickup : " + joblist.get(position).getPikup() + "\nDestination : " + joblist.get(position).getDest());
        }

        TextView date = (TextView) view.findViewById(R.id.tv_alarm);

        // beforemin() writes the shared diffMinutes field. If parsing fails, it is reset to 0 and
        // the default lead time is shown.
        beforemin(joblist.get(position).getPickupdate(), joblist.get(position).getnewpicktime());

        // A zero comes either from a parse failure or from a gap of a whole number of hours, and
        // both cases show the default 60.
        if (diffMinutes == 0) {
            diffMinutes = 60;
        }

        date.setText(" remind me before " + diffMinutes + " min ");
        ImageView Imgalarm = (ImageView) view.findViewById(R.id.img_alarm);
        // The listener is replaced on every bind, so a recycled row always acts on its current
        // position.
        Imgalarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setalaram(joblist.get(position).getJob_Id(), joblist.get(position).getalarmtime(), joblist.get(position).getPickupdate(), joblist.get(position).getnewpicktime());
            }
        });

        return view;
    }

    /**
     * startDate is parsed in the Date.toString pattern and Pickupdate as "dd/MM/yyyy HH:mm". The
     * result is the whole-minute gap modulo 60 with its sign dropped: a 45-minute gap gives 45, a
     * 90-minute gap gives 30, and 60 gives 0.
     */
    public void beforemin(String Pickupdate, String startDate) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.US);
            Date StartDate = formatter.parse(startDate);
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            Date endDate = formatter1.parse(Pickupdate);
            long duration = StartDate.getTime() - endDate.getTime();
            // Java's % keeps the sign, so a gap of -45 minutes gives -45 here, which the check
            // below turns into 45.
            diffMinutes = duration / (60 * 1000) % 60;

            if (diffMinutes < 0) {
                diffMinutes = diffMinutes * -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            diffMinutes = 0;
        }
    }

    /**
     * Alarm equal to "1" pre-fills the box with the lead time worked out by beforemin(); any other
     * value, including null, pre-fills 60.
     */
    public void setalaram(final String jobid, String Alarm, final String pickupdate, String newPickTime) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View dialogLayout = layoutInflaterAndroid.inflate(R.layout.futurealarm, null);
        // OK is built with a null listener and is replaced after show(), because getButton only
        // returns the button once the dialog is shown. The replacement lets a correction keep the
        // dialog open.
        AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).setPositiveButton("OK", null).setNegativeButton("Cancel", null).setView(dialogLayout).create();
        alertDialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialogBuilder.show();

        final EditText input = (EditText) dialogLayout.findViewById(R.id.userInput);
        TextView Title = (TextView) dialogLayout.findViewById(R.id.tv_Titel);
        Title.setText("JOb Alarm");
        TextView mins = (TextView) dialogLayout.findViewById(R.id.tv_min);
        mins.setVisibility(View.VISIBLE);

        if ("1".equals(Alarm)) {
            beforemin(pickupdate, newPickTime);

            if (diffMinutes == 0) {
                diffMinutes = 60;
            }

            input.setText("" + diffMinutes);
        } else {
            input.setText("60");
        }

        input.setSelection(input.getText().toString().length());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        alertDialogBuilder.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a value from 10 to 60 reaches the save. Empty or non-numeric input becomes
                // 60, below 10 becomes 10, and above 60 becomes 60, and each correction returns so
                // the user can confirm it.
                if (input.getEditableText().toString().trim().length() == 0) {
                    input.setText("60");
                    return;
                } else {
                    try {
                        Integer.parseInt(input.getText().toString());
                    } catch (NumberFormatException e) {
                        input.setText("60");
                        return;
                    }
                    if (input.getText().toString() == null || input.getText().toString().equals("")) {
                        input.setText("60");
                    } else if (Integer.parseInt(input.getText().toString()) < 10) {
                        input.setText("10");
                        return;
                    } else if (Integer.parseInt(input.getText().toString()) > 60) {
                        input.setText("60");
                        return;
                    }

                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    Date currentDate = new Date();
                    currentDate.getTime();

                    String alarmdate = "";

                    // Double spaces in the pickup text are collapsed before parsing. A 10:30
                    // pickup with 15 minutes entered gives 10:15, stored in Date.toString form,
                    // which beforemin() parses back. If parsing fails, alarmdate stays "" and is
                    // still saved.
                    try {
                        Date d = df.parse(pickupdate.replace("  ", " "));
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(d);
                        cal.add(Calendar.MINUTE, -Integer.parseInt(input.getText().toString()));
                        alarmdate = cal.getTime().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    DatabaseHandler db = new DatabaseHandler(context);
                    db.updateFUTUREJOB("1", alarmdate, jobid);

                    alertDialogBuilder.dismiss();
                }
            }
        });
    }

    /**
     * Caches the row's text views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        protected TextView time;
        protected TextView pick;
        protected TextView dest;
        protected TextView fare;
    }
}
