/*
 * Lists this week's jobs. DatabaseHandler.getweeklyjobsdetail() supplies JobSchmeModel rows, and
 * JobSchemeAdapter binds them to the list. The back image closes the screen. Data is read once in
 * onCreate, so the list shows the database as it was when the screen opened.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

public class WeeklyJobsdetails extends Activity {
	ListView joblist;
	JobSchemeAdapter jobadapter;
	List<JobSchmeModel> jobarr;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weeklyjobsdetail);
		ImageView weeklyjobback = (ImageView) findViewById(R.id.back_button);
		joblist = (ListView) findViewById(R.id.weeklyjoblist);
		DatabaseHandler p = new DatabaseHandler(this);
		jobarr = p.getweeklyjobsdetail();
		jobadapter = new JobSchemeAdapter(this, jobarr);
		joblist.setAdapter(jobadapter);
		weeklyjobback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeeklyJobsdetails.this.finish();

			}
		});
	}

}
