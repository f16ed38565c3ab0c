/*
 * Dialog-style screen telling the driver they are outside their shift and listing the shifts saved
 * under the "JobShifts" preference. onCreate sizes the box from the height and width fields, then
 * builds the message and the rows from that preference. It then overwrites the preference with
 * "false", so the list appears once; a later opening shows only the shift-over message with no
 * rows. The OK button and the back key both finish the activity, and touches outside the window do
 * not.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShiftTimeOut extends BackBaseActivity {
	Button HideMessage;
	LinearLayout Lyout;
	ListView jobshiftlist;
	TextView bar, jobshift;
	boolean mDualPane;
	SharedPreferences sp;

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AlertDialogTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertmenu);

		// This second setContentView replaces alertmenu, so every id looked up below must exist in
		// shifttimeout.
		setContentView(R.layout.shifttimeout);
		this.setFinishOnTouchOutside(false);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		Lyout = (LinearLayout) findViewById(R.id.b_alertbreak);
		jobshiftlist = (ListView) findViewById(R.id.jobshiftlist);
		jobshift = (TextView) findViewById(R.id.shift);
		bar = (TextView) findViewById(R.id.bar);
		jobshift.setText("Shift  ");
 
		View detailsFrame = findViewById(R.id.startlayout);
		// The layout itself sets the mode: a visible startlayout view selects the branch that
		// gives the box a smaller share of the screen.
		mDualPane = detailsFrame != null
				&& detailsFrame.getVisibility() == View.VISIBLE;

		if (mDualPane) {

			ViewGroup.LayoutParams param2 = Lyout.getLayoutParams();
			param2.height = height * 13 / 100;
			param2.width = width * 60 / 100;

			Lyout.setLayoutParams(param2);

		} else {

			ViewGroup.LayoutParams param2 = Lyout.getLayoutParams();

			// Multiplying before dividing keeps integer precision. Height 800 and width 480 fall
			// in the middle band and give a box 720 by 432. Height 1200 falls outside it and gives
			// a box 600 high, and both bounds are exclusive.
			if( height >470 && height<850){
				param2.height = height * 90 / 100;
				param2.width = width * 90 / 100;
			}else{
				param2.height = height * 50 / 100;
				param2.width = width * 90 / 100;
			}
			Lyout.setLayoutParams(param2);
		}
 
		String shifts = "";

		try {
			shifts = sp.getString("JobShifts", "");
			// All spaces are removed before splitting, so a shift named "Day Shift" is shown as
			// "DayShift".
			shifts = shifts.replace(" ", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The first ">>" segment acts as a status flag. Any other text, including the empty string
		// when nothing is saved, shows the login-refused message.
		if (shifts.startsWith("false")) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date currentLocalTime = Calendar.getInstance().getTime();
			String localTime = sdf.format(currentLocalTime);
			bar.setText("Your Shift Time Is Over (" + localTime + ")");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date currentLocalTime = Calendar.getInstance().getTime();
			String localTime = sdf.format(currentLocalTime);
			bar.setText("you can not login at this time(" + localTime + ")");
		}
	
 
		List<String> listItems = new ArrayList<String>(Arrays.asList(shifts
				.split(">>")));
 
		HideMessage = (Button) findViewById(R.id.btnOK);
		HideMessage.setVisibility(View.VISIBLE);

		List<ShiftTimeOutModel> shiftarrobj = new ArrayList<ShiftTimeOutModel>();

		// Segment 0 is the status and is skipped. Each later segment needs at least three comma
		// fields, or get throws outside any catch. For
		// "false>>Day,06:00,14:00>>Night,22:00,06:00", fields 0, 1 and 2 give the rows Day 06:00
		// to 14:00 and Night 22:00 to 06:00.
		for (int i = 0; i < listItems.size(); i++) {

			if (i != 0) {
				String fromshiftjob = new ArrayList<String>(
						Arrays.asList(listItems.get(i).split(","))).get(1);
				String toshiftjob = new ArrayList<String>(
						Arrays.asList(listItems.get(i).split(","))).get(2);
				String Shift = new ArrayList<String>(Arrays
						.asList(listItems.get(i).split(","))).get(0);
				ShiftTimeOutModel shiftobj = new ShiftTimeOutModel();
				shiftobj.setFromshiftjobs(fromshiftjob);
				shiftobj.setToshiftjobs(toshiftjob);
				shiftobj.setShiftjobs(Shift);
				shiftarrobj.add(shiftobj);
			}
		}
 
		ShiftTimeAdapter shift = new ShiftTimeAdapter(this, shiftarrobj);
		jobshiftlist.setAdapter(shift);

		jobshiftlist.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting gestures so the list can scroll inside the
				// dialog; returning false lets the list still handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		HideMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiftTimeOut.this.finish();
			}
		});

		// Runs after the rows are built, and the adapter holds its own model objects, so resetting
		// the preference does not empty the list already on screen.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("JobShifts", "false");
		editor.commit();

	}

	/**
	 * Caches the three row TextViews on each inflated row through setTag, so findViewById runs
	 * once per row view.
	 */
	private class ViewHolder {
		protected TextView toshifttime, fromshifttime, Shift;
	}

	private class ShiftTimeAdapter extends ArrayAdapter<ShiftTimeOutModel> {
		List<ShiftTimeOutModel> joblist;
		ViewHolder holder;
		Activity context;

		public ShiftTimeAdapter(Activity context,
				List<ShiftTimeOutModel> joblist) {
			super(context, R.layout.shifttimerow, joblist);
			this.context = context;
			this.joblist = joblist;

		}

		/**
		 * holder is one field shared across rows and is re-read from the tag on every call, so it
		 * always matches convertView. Concatenating with "" shows a null value as the text "null".
		 * Binding errors are printed, and the row is returned unfilled.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflator = context.getLayoutInflater();
				convertView = inflator.inflate(R.layout.shifttimerow, null);
				holder = new ViewHolder();

				holder.toshifttime = (TextView) convertView
						.findViewById(R.id.ToShiftTime);
				holder.fromshifttime = (TextView) convertView
						.findViewById(R.id.FromShiftTime);
				holder.Shift = (TextView) convertView.findViewById(R.id.Shift);
				convertView.setTag(holder);
			}
			try {
				holder = (ViewHolder) convertView.getTag();
				holder.toshifttime.setText("" + joblist.get(position).getToshiftjobs());
				holder.fromshifttime.setText("" + joblist.get(position).getFromshiftjobs());
				holder.Shift.setText("" + joblist.get(position).getShiftjobs());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	} 
}
