/*
 * Lists today's jobs. DatabaseHandler.getdailyjobdetails() supplies JobSchmeModel rows, and
 * JobSchemeAdapter binds them to the list. The back image closes the screen. Data is loaded once
 * in onCreate, so the list reflects the database only as it was when the screen opened.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

public class dailyJobsdetails extends Activity {
	ListView joblist;
	JobSchemeAdapter jobadapter;
	List<JobSchmeModel> jobarr;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dailyjobdetail);
		joblist = (ListView) findViewById(R.id.dailyyjoblist);
		ImageView dailyjobback = (ImageView) findViewById(R.id.back_button);
		DatabaseHandler p = new DatabaseHandler(this);
		jobarr = p.getdailyjobdetails();
		jobadapter = new JobSchemeAdapter(this, jobarr);
		joblist.setAdapter(jobadapter);

		dailyjobback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dailyJobsdetails.this.finish();

			}
		});
	}

}
