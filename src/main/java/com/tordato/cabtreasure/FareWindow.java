/*
 * Shows a floating StandOut window with a running fare and mileage in a seven-segment font.
 * createAndAttachView inflates the layout and starts a poller thread that, every 5 seconds, reads
 * the "fares" and "milage" floats from default shared preferences and formats them with round. It
 * then posts a message to mHandler, which writes the text on the thread that created the handler.
 * The loop ends when Journy is cleared or a newer poller replaces it. It also ends when
 * NotificationDetail reports the journey stopped, in which case every FareWindow window is closed.
 */
package com.tordato.cabtreasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import standout.StandOutFlags;
import standout.StandOutWindow;
import standout.Window;

public class FareWindow extends StandOutWindow
	{
		Window wind;
		SharedPreferences sp;
		String TotalTxt,FareTxt,MilesTxt;
		@Override
		public void createAndAttachView(int id, final FrameLayout frame)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			v =
				inflater.inflate(R.layout.fare_meter_layout, frame, true);
			Journy=true;
			Context c =NotificationDetail.getContextMain();

			final TextView lblFaresHead = (TextView) v.findViewById(R.id.fareshead);
			final TextView farestext = (TextView) v.findViewById(R.id.farestext);
			final TextView milestext = (TextView) v.findViewById(R.id.milestext);

			sp = PreferenceManager.getDefaultSharedPreferences(c);
			lblFaresHead.setText("Fare: "+sp.getString(SharedPreferencesObj.CurrencySymbol, "\u00a3"));

			
			Typeface typeface1 = Typeface.createFromAsset(getAssets(), "SevenSegmentFont.ttf");

			farestext.setTypeface(typeface1);
			farestext.setTextColor(Color.GREEN);

			milestext.setTypeface(typeface1);
			milestext.setTextColor(Color.RED);

			// The no-argument Handler binds to the looper of the thread running
			// createAndAttachView, so the views are only touched there and never from the poller.
			mHandler = new Handler()
				{
					public void handleMessage(android.os.Message msg)
					{
						super.handleMessage(msg);
						if (msg.what == 1)
						{
							farestext.setText(FareTxt);
							milestext.setText(MilesTxt);
						}
					};
				};

			// for timer to update fare

			final Runnable r = new Runnable()
				{
					// for every 5 seconds..

					public void run()
					{
						// Comparing against the poller field lets an older thread exit once a
						// newer one is assigned: the interrupt ends its sleep, and then this check
						// fails.
						while (Journy && Thread.currentThread() == poller)
						{
							// The fare keeps one decimal and then gets a trailing 0, e.g. 12.345
							// becomes 12.3 and shows as "12.30"; miles keep two decimals, so 3.456
							// shows as 3.46.
							FareTxt =  round(sp.getFloat("fares", 0), 1)+"0";
							MilesTxt = "" + round(sp.getFloat("milage", 0), 2);
							if(NotificationDetail.isStopped()){
								Journy=false;
								closeAll(c,FareWindow.class);
							}else{
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
							try
							{
								Thread.sleep(5000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						Log.d("Thread", "Stopped");

					}
				};
			if (poller != null)
				poller.interrupt();
			poller = new Thread(r);
			poller.start();
		}
		
		  /**
		   * Building from Float.toString works from the float's short decimal text, so 2.25f
		   * rounds half up to 2.3 at scale 1.
		   */
		  public static BigDecimal round(float d, int decimal) {
		        BigDecimal bd = new BigDecimal(Float.toString(d));
		        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
		        return bd;
		    }

		@Override
		public StandOutLayoutParams getParams(int id, Window window)
		{
			wind=window;
			return new StandOutLayoutParams(id, (int) dpToPx(300),StandOutLayoutParams.WRAP_CONTENT, 0, 0);
		}

		public int dpToPx(int dp) 
	    {
		// Adding 0.5 before truncating rounds to the nearest pixel: 300 dp at density 1.5 gives
		// 450 px.
		double px = dp * Resources.getSystem().getDisplayMetrics().density;
		return (int)(px + 0.5);
		}

		@Override
		public int getFlags(int id)
		{
			return super.getFlags(id) | StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE |StandOutFlags.FLAG_DECORATION_SYSTEM|StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE ;
		}

		@Override
		public String getAppName()
		{
			return "SimpleWindow";
		}

		@Override
		public int getAppIcon()
		{
			return android.R.drawable.ic_menu_close_clear_cancel;
		}


		@Override
		public String getPersistentNotificationMessage(int id)
		{
			return "Click to close the SimpleWindow";
		}

		@Override
		public void onDestroy()
		{
			// Clearing the volatile flag and interrupting lets the poller leave its sleep and end
			// its loop promptly.
			Journy = false;
			if (poller != null)
				poller.interrupt();
			super.onDestroy();
		}

		static Handler mHandler;

		static double FareMeterTotal;
		static View v;

		volatile boolean Journy = true;
		private volatile Thread poller;

	}
