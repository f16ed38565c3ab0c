/*
 * Shows a dialog-themed screen listing pending future jobs and repeats an alert sound until the
 * screen closes. onCreate takes the job list from the static CustomParcelable.listofJobs, binds it
 * through the inner adapter and schedules the first sound 10 seconds later; the runnable then
 * reschedules itself every 10 seconds. The OK button stores PendingJobAlert as false and closes
 * the screen, and onPause also finishes it, so leaving the screen in any way ends it. onDestroy
 * releases the player and cancels the pending sound callback.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class LoginjobsAwaiting extends BackBaseActivity  {
	Button remindmelater;
	ListView JobList;
	TextView bar;
	List<FututreJObModel> jobarr;
	LoginjobsAwaitingAdapter jobadapter;
	SharedPreferences sp=null;
	Socket clientsocket;
    BufferedReader socketReadStream=null;
    DataOutputStream dos=null;
	MediaPlayer mPlay=null;
	 @Override
 	public void onBackPressed() {
 		super.onBackPressed();
 	}
		 @Override
	 protected void onPause() {
			super.onPause();
			// Finishing on pause means the reminder never survives going to the background; it has
			// to be launched again to reappear.
			finish();
		} 
		 @Override
		protected void onDestroy() {
			super.onDestroy();
			if(mPlay!=null)mPlay.release();
			// Removing the callback stops the self-rescheduling loop; without it the runnable
			// would keep posting after the activity is gone.
			if(mediaHandler != null)mediaHandler.removeCallbacks(activityendTask);
		}
	
	Handler mediaHandler=new Handler();
	// Plays the alert sound every 10 seconds while the screen is shown
	private Runnable activityendTask = new Runnable() {
		@Override
		public void run() 
		{	
			// The player is created on the first run and reused on later runs.
			if(mPlay==null) mPlay=MediaPlayer.create(LoginjobsAwaiting.this, R.raw.breakalert);
						
			mPlay.setLooping(false);
			mPlay.start();
			mediaHandler.postDelayed(this, 10000);
			
		}

	};
	
	
	private void Views(){
		JobList=(ListView)findViewById(R.id.lv_FJReminder);
		remindmelater=(Button)findViewById(R.id.btnOK);
		bar=(TextView)findViewById(R.id.bar);
	}
	
	@RequiresApi(api = 11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AlertDialogTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginjobsawaiting);
		// Touches outside the dialog window do not close it.
		setFinishOnTouchOutside(false);
		Views();
		if(jobarr==null)jobarr=new ArrayList<FututreJObModel>();
		// The launching intent must carry extras, since a null getExtras() would throw here; the
		// list shown comes from the static CustomParcelable.listofJobs rather than from p.
		CustomParcelable p = getIntent().getExtras().getParcelable("key");
	    jobarr=CustomParcelable.listofJobs;
	    
		jobadapter=new LoginjobsAwaitingAdapter(this, jobarr);
		JobList.setAdapter(jobadapter);
		JobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			};
		});
		remindmelater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit() writes the flag synchronously, so it is stored before finish() tears
				// the screen down.
				SetPendingFutureJobAlert(false);
				finish();
			}
		});
		
		
		
		bar.setText("Your Jobs are Pending to Start\nPlease Login");
		// The first alert plays 10 seconds after the screen opens, not immediately.
		mediaHandler.postDelayed(activityendTask, 10000);
	}

/**
 * Fills loginjobsawaitingrow rows with the pickup date in a reddish colour and a two-line pickup
 * and destination text; the alarm views in every row are hidden.
 */
public class LoginjobsAwaitingAdapter  extends ArrayAdapter<FututreJObModel>{
Activity context;
List<FututreJObModel> joblist;

class ViewHolder {
	protected	TextView time;
	protected	TextView pick;
	protected	TextView dest;
	protected	TextView fare;
}

ViewHolder holder;
public LoginjobsAwaitingAdapter(Activity context, List<FututreJObModel> joblist) {
	super(context,R.layout.loginjobsawaitingrow,joblist);
	this.context = context;
	this.joblist=joblist;
} 

public View getView(int position, View view, ViewGroup parent)
{
	if(view==null)
	{
		LayoutInflater inflator=context.getLayoutInflater();
		view=inflator.inflate(R.layout.loginjobsawaitingrow,null);
		final	ViewHolder holder=new ViewHolder();
		holder.time=(TextView) view.findViewById(R.id.sequence);
		holder.pick=(TextView) view.findViewById(R.id.childItem);
		view.setTag(holder);
	}
	// The holder is read from the tag for both fresh and recycled rows, so each row rebinds its
	// text for the current position.
	this.holder=(ViewHolder) view.getTag();
	holder.time.setText(joblist.get(position).getPickupdate());
	holder.time.setTextColor(Color.parseColor("#E77471"));
	holder.pick.setText("Pickup : "+joblist.get(position).getPikup()+"\nDestination : "+joblist.get(position).getDest());
	view.findViewById(R.id.tv_alarm).setVisibility(View.GONE);
	view.findViewById(R.id.img_alarm).setVisibility(View.GONE);
	view.findViewById(R.id.ly_alarm).setVisibility(View.GONE);
	return view;
}	

}

private void SetPendingFutureJobAlert(boolean pendingAlert){
	if(sp==null){
		sp=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	}
	SharedPreferences.Editor editor=sp.edit();
	editor.putBoolean("PendingJobAlert", pendingAlert);
	editor.commit();
}



}
