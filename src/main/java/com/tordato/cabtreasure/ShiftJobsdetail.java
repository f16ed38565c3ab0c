/*
 * Lists the jobs recorded since the current login time, read once from DatabaseHandler in onCreate
 * and bound to a JobSchemeAdapter; the back image closes the screen. The list is not reloaded
 * while the screen stays open.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

public class ShiftJobsdetail extends Activity {
	ListView joblist;
	JobSchemeAdapter jobadapter;
	List<JobSchmeModel> jobarr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shiftjobsdetails);
		joblist = (ListView) findViewById(R.id.shiftjoblist);
		ImageView back = (ImageView) findViewById(R.id.back_button);
		DatabaseHandler dbh = new DatabaseHandler(ShiftJobsdetail.this);
		jobarr = dbh.getshiftjobs(CommonObjects.getlogintime());

		jobadapter = new JobSchemeAdapter(this, jobarr);
		joblist.setAdapter(jobadapter);

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

}
