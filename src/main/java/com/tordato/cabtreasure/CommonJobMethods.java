/*
 * Job lifecycle helpers: checkfoj reopens a stored job when none is active, and ClearJOb archives
 * CommonObjects.objCurrentJob into the completed-jobs table, then clears it. The remaining methods
 * reset the job alert preference or show an error dialog.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CommonJobMethods {

	Context Mcontext = null;

	/**
	 * Does nothing while a current job is set; otherwise the first stored foj job, if any, is
	 * wrapped in a Sharable and sent under the foj extra to fojjobsactivity, named explicitly.
	 */
	public void checkfoj(Activity ctx) {
		Mcontext = ctx;
		if (CommonObjects.objCurrentJob == null) {
			List<fojModel> listjobmodel = new ArrayList<fojModel>();
			DatabaseHandler db = new DatabaseHandler(Mcontext);
			listjobmodel = db.getfojjobs();
			if (listjobmodel.size() > 0) {


				Intent broadcastIntent = new Intent("intent.my.action");
				broadcastIntent.putExtra("foj", new Sharable(listjobmodel.get(0)));
				broadcastIntent.setComponent(new ComponentName(
						Mcontext.getApplicationContext(), fojjobsactivity.class.getName()));
				broadcastIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
				Mcontext.startActivity(broadcastIntent);
				
			
			}

		}
	}

	/**
	 * Requires a non-null current job. When faresmiles is "1" the saved fare is the meter fare
	 * plus waiting charge from preferences, rounded to one place: 10.25 and 2.0 give "12.3". The
	 * job is nulled only after the record is written, since every argument reads from it.
	 */
	public static void ClearJOb(Activity ctx) {

		DatabaseHandler db = new DatabaseHandler(ctx);

		
	
		
		if(CommonObjects.getFaresmiles().equals("1")){		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		
		db.addCompJobs(CommonObjects.objCurrentJob.getPickupdate(),
				CommonObjects.objCurrentJob.getPikup(),
				CommonObjects.objCurrentJob.getDest(),
				round(prefs.getFloat("fares", 0.0f) + prefs.getFloat("waitingtimecharge", 0.0f), 1).toString(),
				CommonObjects.objCurrentJob.getJob_Id(),CommonObjects.objCurrentJob.getShowfares(),CommonObjects.objCurrentJob.getTransactionId(),CommonObjects.objCurrentJob.getPayment());
		}else{
			db.addCompJobs(CommonObjects.objCurrentJob.getPickupdate(),
					CommonObjects.objCurrentJob.getPikup(),
					CommonObjects.objCurrentJob.getDest(),
					CommonObjects.objCurrentJob.getFare(),
					CommonObjects.objCurrentJob.getJob_Id(),CommonObjects.objCurrentJob.getShowfares(),CommonObjects.objCurrentJob.getTransactionId(),CommonObjects.objCurrentJob.getPayment());
		}

		CommonObjects.objCurrentJob = null;
		db.deleteCurrTable();
	}
	
	/**
	 * Starting from Float.toString rounds the float's short decimal form, so 2.45f becomes 2.5
	 * rather than rounding its binary expansion.
	 */
	public static BigDecimal round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd;
}
	
	
	public static void ResetJobAlert(Activity ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("alertstatus", "");
		edit.commit();
	}
	
	/**
	 * Clears alertstatus only when it holds this job id; jobid must be non-null.
	 */
	public static void ResetJobAlertStatus(Context ctx,String jobid)
	{
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		 String AlertJobid=prefs.getString("alertstatus", "");
		 if(jobid.equals(AlertJobid))
			{
			 SharedPreferences.Editor edit =prefs.edit();
		        edit.putString("alertstatus", "");
		        edit.commit();
			}
	}

	/**
	 * The dialog closes only through OK, whose null listener just dismisses it.
	 */
	public static void messageBox(String method, String message, Activity activity) {

		Log.d("EXCEPTION: " + method, message);

		AlertDialog.Builder messageBox = new AlertDialog.Builder(activity);

		messageBox.setTitle(method);

		messageBox.setMessage(message);

		messageBox.setCancelable(false);

		messageBox.setNeutralButton("OK", null);

		messageBox.show();

	}



}
