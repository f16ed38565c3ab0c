/*
 * Screen that shows the driver's shift start time and, from the local database, job counts and
 * earnings for the shift and for the day. It runs in a dialog theme when launched with an "fname"
 * extra and full-screen otherwise. Both layouts must provide the same view ids, because onCreate
 * looks all of them up. The totals come from DatabaseHandler as strings of two fields joined by
 * ">", which are split and shown as they are. The two detail buttons open list screens for the
 * shift and the day.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ShiftJobs extends Activity {
	private SharedPreferences sp;
	TextView ShiftStartat, TotalJobs, shiftEarned, DailyTotalJobs,
			DailyEarned, ShiftStartValue;
	TextView TotalJobsValue, shiftEarnedValue, dailyTotalJobsValue,
			DailyEarnedValue;
	Button cancle,btn_refresh;

	String earntotaljobs, refresh;
	Button shiftShowDetails, DailyShowDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// setTheme must run before super.onCreate and setContentView for the theme to apply, which
		// is why each branch orders the three calls this way.
		if (getIntent().hasExtra("fname")) {
			setTheme(R.style.AlertDialogTheme);			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.shiftjobsalert);
		}
		else{
			super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.shiftjobs);
			
		}
	

		
		cancle = (Button) findViewById(R.id.btncancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		btn_refresh = (Button)findViewById(R.id.btn_refresh);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		ImageView back = (ImageView) findViewById(R.id.jobback);

		ShiftStartat = (TextView) findViewById(R.id.ShiftStartat);
		ShiftStartValue = (TextView) findViewById(R.id.ShiftStartValue);
		// The refresh button is hidden on both layouts, so its reset listener below cannot be
		// reached unless this line changes.
		btn_refresh.setVisibility(View.GONE);
		
		TotalJobs = (TextView) findViewById(R.id.TotalJobs);
		TotalJobsValue = (TextView) findViewById(R.id.TotalJobsValue);

		shiftEarned = (TextView) findViewById(R.id.shiftEarned);
		// Both earned labels show the stored currency symbol, or the pound sign when none is
		// saved.
		shiftEarned.setText(" Earned ("
				+ sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3")
				+ ") : ");
		shiftEarnedValue = (TextView) findViewById(R.id.shiftEarnedValue);

		DailyTotalJobs = (TextView) findViewById(R.id.DailyTotalJobs);
		dailyTotalJobsValue = (TextView) findViewById(R.id.dailyTotalJobsValue);

		DailyEarned = (TextView) findViewById(R.id.DailyEarned);
		DailyEarnedValue = (TextView) findViewById(R.id.DailyEarnedValue);
		DailyEarned.setText(" Earned ("
				+ sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3")
				+ ") : ");
		shiftShowDetails = (Button) findViewById(R.id.shiftShowDetailsbtn);
		DailyShowDetails = (Button) findViewById(R.id.DailyShowDetailsbtn);

		
		DatabaseHandler dbh = new DatabaseHandler(ShiftJobs.this);
		earntotaljobs = dbh.totaljobsaearnafterlogin(CommonObjects
				.getlogintime());
		try {
			DateFormat outputFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			// Date.parse returns epoch milliseconds as a long, and DateFormat.format accepts that
			// Number. An unparseable or null login time is caught, and the start field keeps its
			// layout text.
			String outputText = outputFormatter.format(Date.parse(CommonObjects
					.getlogintime()));
			ShiftStartValue.setText(outputText);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each result must contain a ">", otherwise index 1 throws outside any catch. For
		// "5>42.50" the shift count becomes "5" and earned becomes "42.50"; any text after a
		// second ">" is ignored.
		if (earntotaljobs != null) {
			String[] earnjobs = earntotaljobs.split(">");
			String totalJobs = earnjobs[0];
			String totalEarned = earnjobs[1];
			TotalJobsValue.setText(totalJobs);
			shiftEarnedValue.setText(totalEarned);

			// Daily totals are read only when shift totals exist, and totaldailyjobs must return
			// non-null here.
			String[] dailyearnjobs = dbh.totaldailyjobs().split(">");
			String dailyjobs = dailyearnjobs[0];
			String dailyearned = dailyearnjobs[1];
			dailyTotalJobsValue.setText(dailyjobs);
			DailyEarnedValue.setText(dailyearned);
		}

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		shiftShowDetails.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(ShiftJobs.this, ShiftJobsdetail.class));

			}
		});
	
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			
			// Clears only the numbers on screen; the database totals are untouched and reappear
			// the next time onCreate runs.
			public void onClick(View v) {
				TotalJobsValue.setText("0");
				shiftEarnedValue.setText("0");
				dailyTotalJobsValue.setText("0");
				DailyEarnedValue.setText("0");
				
				
			}
		});

		DailyShowDetails.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(ShiftJobs.this, dailyJobsdetails.class));

			}
		});
	

	}

}
