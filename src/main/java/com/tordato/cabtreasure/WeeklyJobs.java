/*
 * Shows this week's job count and earnings, both read from DatabaseHandler.weeklytotaljobsdone()
 * as one '>'-separated string. The earned label carries the currency symbol from default shared
 * preferences. An "fname" extra selects the dialog-styled layout; otherwise the full-screen one is
 * used. The details button opens WeeklyJobsdetails, and the cancel button and back image close the
 * screen.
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

public class WeeklyJobs extends Activity {
	TextView weeklyTotalJobs, weeklyEarned;
	TextView weeklyTotalJobsvalue, weeklyEarnedValue;
	Button weeklyShowDetails, cancle;
String Weeklyjobs;
private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent();
sp=PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is chosen before super.onCreate and setContentView, so the chosen layout is
		// inflated with it.
		if (getIntent().hasExtra("fname")) {
			setTheme(R.style.AlertDialogTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.weeklyjobsalerts);
			cancle = (Button) findViewById(R.id.btncancle);

		} else {

			super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.weeklyjobs);
		}
		// Looked up after either branch, so both layouts must provide a btncancle view.
		cancle = (Button) findViewById(R.id.btncancle);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeeklyJobs.this.finish();

			}
		});

		Button gobutton = (Button) findViewById(R.id.btn_refresh);
		ImageView weeklyBack = (ImageView) findViewById(R.id.jobback);
		// The refresh button is hidden, so its zeroing listener only runs if the button is made
		// visible again.
		gobutton.setVisibility(View.GONE);
		weeklyTotalJobs = (TextView) findViewById(R.id.weeklyTotalJobs);
		weeklyTotalJobsvalue = (TextView) findViewById(R.id.weeklyTotalJobsvalue);
		weeklyEarned = (TextView) findViewById(R.id.weeklyEarned);
		// With no saved symbol the pound sign is used, giving "Earned (£):".
		weeklyEarned.setText("Earned ("
				+ sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3")
				+ "):");
		weeklyEarnedValue = (TextView) findViewById(R.id.weeklyEarnedValue);
		gobutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				weeklyEarnedValue.setText("0");
				weeklyTotalJobsvalue.setText("0");
			}
		});

		weeklyShowDetails = (Button) findViewById(R.id.weeklyShowDetails); 
	Weeklyjobs = new DatabaseHandler(this).weeklytotaljobsdone();
	// The first part is the job count and the second the amount; e.g. "12>340.50" shows 12 jobs
	// and 340.50 earned.
	String[] jobs = Weeklyjobs.split(">");
	String totalJobs =  jobs[0];
	String earned = jobs[1];
		weeklyTotalJobsvalue.setText( totalJobs);
		weeklyEarnedValue.setText(earned);

		weeklyBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeeklyJobs.this.finish();

			}
		});
		weeklyShowDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(WeeklyJobs.this,
						WeeklyJobsdetails.class));

			}
		});

	}
}
