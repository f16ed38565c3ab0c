/*
 * Shows a dialog-themed menu of icons that each close the menu and open another screen, passing
 * fname "NotificationDetail". Which icons appear depends on flags read from CommonObjects and on
 * the DisableMessages preference. Back does nothing here, so the cancel button or an icon is the
 * only way out.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class AlertMenu extends Activity {

	Button cancle;
	ImageView bidd, job, msg,foj;
	SharedPreferencesObj spiobj = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the activity is
		// built with the dialog look.
		setTheme(R.style.AlertDialogTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alertmenu);
		cancle = (Button) findViewById(R.id.btncancle);
		bidd = (ImageView) findViewById(R.id.b_bid);
		job = (ImageView) findViewById(R.id.b_jobs);
		msg = (ImageView) findViewById(R.id.b_msg);
		foj = (ImageView)findViewById(R.id.b_foj);
		spiobj = new SharedPreferencesObj(AlertMenu.this);
		// The bid icon starts hidden and is shown only when the bid flag is exactly "1"; any other
		// value leaves it GONE.
		bidd.setVisibility(View.GONE);
		if(CommonObjects.getIscomp_job().equals("0")) {
			// INVISIBLE keeps the job icon's space in the layout, unlike GONE.
			job.setVisibility(View.INVISIBLE);
		}
		if(CommonObjects.getIsbid().equals("1")){
			bidd.setVisibility(View.VISIBLE);
		}
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bidd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each handler finishes the menu before starting its target, so pressing back from
				// the target does not land on this menu.
				finish();
				Intent i = new Intent(AlertMenu.this, BidSchema.class);
				i.putExtra("fname", "NotificationDetail");
				startActivity(i);
			}
		});
		job.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent i = new Intent(AlertMenu.this, JobTabs.class);
				i.putExtra("fname", "NotificationDetail");
				startActivity(i);
			}
		});
		msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent i = new Intent(AlertMenu.this, MsgActivity.class);
				i.putExtra("fname", "NotificationDetail");
				startActivity(i);
			}
		});
		foj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				Intent i=new Intent(AlertMenu.this,Followonjobs.class);
				i.putExtra("fname", "NotificationDetail");
				startActivity(i);
			}
		});
		// The messages icon is removed when the DisableMessages preference reads true.
		if(spiobj.GetSPFALSE(SharedPreferencesObj.DisableMessages)){
			if(msg.getVisibility()==View.VISIBLE){
				msg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The empty override swallows the back key.
	 */
	@Override
	public void onBackPressed() {

	}

}
