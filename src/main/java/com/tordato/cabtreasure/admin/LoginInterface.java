/*
 * Starts the app's two background services at login. A constructed instance first creates a
 * DatabaseHandler and calls getinfo(); startLogin then schedules repeating wake-up alarms for
 * SignalRService and LatlongService at the GPS interval, starts both services at once, sets the
 * login time in CommonObjects and stores isServiceStop as false.
 */
package com.tordato.cabtreasure.admin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tordato.cabtreasure.CommonObjects;
import com.tordato.cabtreasure.DatabaseHandler;
import com.tordato.cabtreasure.LatlongService;
import com.tordato.cabtreasure.SignalRService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginInterface {

	private Context mContext = null;
	SharedPreferences sp=null;
	public LoginInterface(Context cntxt) {
		this.mContext = cntxt;
		DatabaseHandler db = new DatabaseHandler(mContext);
		db.getinfo();
	}

	public void startLogin() {
		
		Intent intent = new Intent(mContext, SignalRService.class);
		PendingIntent pintent = PendingIntent.getService(mContext, 0, intent,
				0);
		AlarmManager alarm = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Clears any alarm registered for this same service intent before it is rescheduled.
		alarm.cancel(pintent);
		// The interval is taken as whole seconds, so "30" gives a 30000 ms repeat; a non-numeric
		// value makes parseLong throw before either alarm is scheduled.
		long lLogInterval = Long.parseLong(CommonObjects.getGpsinterval());
		
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				(lLogInterval * 1000), pintent);
		// LatlongService's alarm, in the form StartActivity cancels at logout.
		Intent lintent = new Intent(mContext, LatlongService.class);
		PendingIntent lpintent = PendingIntent.getService(mContext, 0, lintent, 0);
		alarm.cancel(lpintent);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				(lLogInterval * 1000), lpintent);
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String formattedDate = df.format(Calendar.getInstance().getTime());
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// A stored keyLoginTimeRequest value wins; the current time, formatted yyyy/MM/dd HH:mm,
		// is used only when that key is absent.
		CommonObjects.setlogintime(prefs.getString("keyLoginTimeRequest", formattedDate));

		mContext.startService(intent);
		mContext.startService(lintent);
		if(sp==null){
			sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("isServiceStop", false);
		// commit() writes the flag synchronously, so it is stored before startLogin returns.
		ed.commit();
		
	}
}
