/*
 * Shows the paid jobs stored in the local database as a list and opens a detail screen for the job
 * the user taps. onCreate picks a theme from the launching intent, labels the header and the back
 * button, and then calls ReloadData to fetch the jobs and bind them through the inner adapter.
 * onResume calls ReloadData again, so the list shows database changes made while the screen was
 * hidden. The click handler reads from jobarr, the same list the adapter shows, so list positions
 * match as long as ReloadData replaces both together.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HistoryPaidJob extends Activity {

	HistoryPaidJobAdapter jobadapter;
	ImageView back;
	TextView CName;
	TextView jobDate;
	/**
	 * Rows currently bound to the list. The item click handler indexes this list by position, so
	 * it must always be the list handed to the adapter.
	 */
	List<JobSchmeModel> jobarr;
	ListView joblist;

	/**
	 * Queries the paid jobs again and builds a new adapter around them instead of updating the old
	 * one. It must run after setContentView because it looks up the ListView.
	 */
	protected void ReloadData() {
		jobarr = new ArrayList<JobSchmeModel>();
		jobarr = new DatabaseHandler(getApplicationContext()).getPaidJobs();
		jobadapter = new HistoryPaidJobAdapter(this, jobarr);
		joblist = (ListView) findViewById(R.id.joblist);
		joblist.setAdapter(jobadapter);
	}

	protected void onCreate(Bundle bundle) {
		// A launch whose intent carries a "fname" extra gets the dialog style, and any other
		// launch gets the fullscreen theme. Both set the theme before super.onCreate so the window
		// is created with it.
		if (getIntent().hasExtra("fname")) {
			setTheme(R.style.AlertDialogTheme);
			super.onCreate(bundle);
		} else {
			super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			super.onCreate(bundle);
		}
		setContentView(R.layout.cardpaymenthistory);
		CName = ((TextView) findViewById(R.id.jobCName));
		jobDate = ((TextView) findViewById(R.id.jobDate));
		back = ((ImageView) findViewById(R.id.jobback));
		// The header views are relabelled for this screen: the name header reads "Date" and the
		// date header reads "Pickup".
		CName.setText("Date");
		jobDate.setText("Pickup");
		// Any exception from loading or wiring listeners is printed and swallowed, so the screen
		// still appears, perhaps empty or without click handling.
		try {
			ReloadData();
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					HistoryPaidJob.this.finish();
				}
			});
			joblist
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Copies the tapped job's time, pickup, destination, fare, transaction
							// id and job id into extras for the detail screen. jobarr is read at
							// tap time, so after a reload the newest list is used.
							Intent intent = new Intent(HistoryPaidJob.this,
									JoschemeDetail.class);
							intent.putExtra("time",
									HistoryPaidJob.this.jobarr.get(position)
											.getTime());
							intent.putExtra("pickup",
									HistoryPaidJob.this.jobarr.get(position)
											.getPick());
							intent
									.putExtra("dest",
											HistoryPaidJob.this.jobarr
													.get(position)
													.getDestination());
							intent.putExtra("fare",
									HistoryPaidJob.this.jobarr.get(position)
											.getFare());
							intent.putExtra("TransactionId",
									HistoryPaidJob.this.jobarr.get(position)
											.getTransactionId());
							intent.putExtra("jobid",
									HistoryPaidJob.this.jobarr.get(position)
											.GetJobId());
							HistoryPaidJob.this.startActivity(intent);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onResume() {
		super.onResume();
		try {
			ReloadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter that renders each paid job as a row with its time, pickup and transaction id.
	 */
	public class HistoryPaidJobAdapter extends ArrayAdapter<JobSchmeModel> {
		Activity context;
		HistoryPaidJob.HistoryPaidJobAdapter.ViewHolder holder;
		List<JobSchmeModel> joblist;

		public HistoryPaidJobAdapter(Activity activity, List<JobSchmeModel> listrocSchmeModels) {
			super(activity, R.layout.jobschemerow, listrocSchmeModels);
			this.context = activity;
			this.joblist = listrocSchmeModels;
		}

		/**
		 * Uses the recycled row when one is passed in. Only a fresh inflation creates a holder and
		 * looks up the three text views, which are later reached through the view's tag.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			HistoryPaidJob.HistoryPaidJobAdapter.ViewHolder viewHolder;
			if (view == null) {
				view = this.context.getLayoutInflater().inflate(
						R.layout.historypaidjobrow, null);
				viewHolder = new HistoryPaidJob.HistoryPaidJobAdapter.ViewHolder();
				viewHolder.time = ((TextView) view
						.findViewById(R.id.jobDatescheme));
				viewHolder.pick = ((TextView) view
						.findViewById(R.id.jobpickscheme));
				viewHolder.token = ((TextView) view
						.findViewById(R.id.TokenNo));
				view.setTag(viewHolder);
			}
			this.holder = ((HistoryPaidJob.HistoryPaidJobAdapter.ViewHolder) view
					.getTag());
			String time = (this.joblist.get(position)).getTime();
			time.replaceAll("  ", "\n");
			this.holder.token.setText((this.joblist.get(position))
					.getTransactionId());

			// Each double space in the stored time becomes a line break, so a value with a date
			// and a time separated by two spaces shows them on two lines.
			String formattedTime = time.replaceAll("  ", "\n");
			this.holder.time.setText(formattedTime);
			// Prefixing an empty string turns a null pickup into the text "null" instead of
			// passing null to setText.
			this.holder.pick.setText("" + (this.joblist.get(position))
					.getPick());
			return view;
		}

		/**
		 * Caches a row's text views so that recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			protected TextView pick;
			protected TextView time;
			protected TextView token;
		}

	}

}
