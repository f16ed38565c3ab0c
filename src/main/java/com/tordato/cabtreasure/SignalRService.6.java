/*
 * Pushes the driver's position to a server on a timer. Each call of GetServerMess makes sure GPS
 * updates are running and works out the driver id. It then builds a delimited location message on
 * a separate thread, which sends it only when the network is available and the hub connection is
 * Connected. Position, speed, current job and the connection counter are shared static state in
 * CommonObjects, and prev_lat carries over between calls. Every call ends by rescheduling
 * ThreesecTask four seconds later on threesecHandler, which must be non-null by then.
 */
package com.tordato.cabtreasure;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import java.util.Calendar;
import java.util.Date;
import microsoft.aspnet.signalr.client.ConnectionState;

public class SignalRService extends Service implements SetLatLngFirst {


    private Date currentTime;
    private Date prevTime;
    private Date shiftprevTime;
    private long diffMinutes;
    private SharedPreferences sp;
    double statuslatlong;
    private Context context = this;
   private String acknowledge = "";
    private   GPSTracker tracker;

    /**
     * Latitude seen on the previous call; it starts at 0.0, so the first call zeroes speed only if
     * the current latitude is also 0.0.
     */
    private  double prev_lat = 0.0;
    private  int driverId = 0;
    private  SharedPreferencesObj spobj = null;
    private Handler threesecHandler = null;
    private int ConnectingCounter = 0;

    String FinalMeterString = "";
    /**
     * Holds the result of startLocationUpdates, so starting updates is retried on every call until
     * it returns true.
     */
    boolean isStartLocationUpdates = false;

    public void GetServerMess() {

        try {
            if (tracker == null)
                tracker = GPSTracker.getInstance();
            if (!isStartLocationUpdates)
                isStartLocationUpdates = tracker.startLocationUpdates(context);

            double lat = CommonObjects.lat;
            // Zero when there is no current job; a non-numeric job id makes parseLong throw, which
            // reaches the outer catch and increments ConnectionCounter.
            long CurrjobId = CommonObjects.objCurrentJob != null ? Long.parseLong(CommonObjects.objCurrentJob.getJob_Id()) : 0;

            // With no cached driver id the database is read and the id is checked again; if it is
            // still empty, driverId keeps its last value (0 on the first run).
            if ("".equals(CommonObjects.getDriverId())) {
                DatabaseHandler db = new DatabaseHandler(getBaseContext());
                db.getinfo();
                if (!CommonObjects.getDriverId().equals("")) {
                    driverId = Integer.parseInt(CommonObjects.getDriverId());
                }
            } else {
                driverId = Integer.parseInt(CommonObjects.getDriverId());
            }
            // Only latitude is compared, so an unchanged latitude reports speed as 0 even if
            // longitude moved.
            if (prev_lat == lat)
                CommonObjects.speed = 0;

            statuslatlong = CommonObjects.lat + CommonObjects.lng;


            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
            shared.getBoolean("keyAutoLoginRequest", false);
            int[] keyAutoLoginRequestInt = new int[1];
            keyAutoLoginRequestInt[0] = 0;
            prev_lat = lat;

            // Lat, lng and speed are read from CommonObjects when the thread runs, so they can
            // differ from the lat captured above; CurrjobId is fixed at capture.
            Thread socketThread = new Thread(new Runnable() {

                public void run() {

                    try {


                        if (isNetworkAvailable() && gethubStateLat() == ConnectionState.Connected) {

                            String strMessage = "";
                            // Meter data is prefixed only while the job is in a metered status
                            if (CommonObjects.objCurrentJob != null)
                                if (CommonObjects.objCurrentJob.getStatus() == 7 || CommonObjects.objCurrentJob.getStatus() == 8)
                                    if (CommonObjects.getFaresmiles().equals("1"))
                                        if (NotificationDetail.not_detail != null)
                                            if (NotificationDetail.not_detail.IsMeterEnabled()) {
                                                strMessage = "meter=" + FinalMeterString + ">>>";
                                            }


                            // Example with lat 51.5, lng -0.1, driver 12 and no job:
                            // "Lat=51.5=L=-0.1=d=12=s=<speed>=j=0", plus the meter prefix when it
                            // applies and acknowledge at the end.
                            String LocationString = strMessage
                                    + "Lat=" + CommonObjects.lat + "=L="
                                    + CommonObjects.lng + "=d=" + driverId + "=s="
                                    + CommonObjects.speed
                                    + "=j=" + CurrjobId + acknowledge;
                            Log.e("LocationString", "LocationString=" + LocationString);
                            ConnectingCounter = 0;

                            sendDriverLocation(LocationString);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();


                    }
                }

            }, "threesecondsocket");
            socketThread.start();
            // Reset only when the steps above did not throw, so it counts consecutive calls that
            // failed before this point.
            CommonObjects.ConnectionCounter = 0;
            currentTime = Calendar.getInstance().getTime();

            // The first call seeds both timestamps with now, so the difference starts at zero.
            if (prevTime == null || shiftprevTime == null) {
                shiftprevTime = currentTime;
                prevTime = currentTime;
            }
            // Whole minutes modulo 60: a 125-minute gap gives 125 % 60 = 5.
            diffMinutes = (currentTime.getTime() - prevTime.getTime()) / (60 * 1000) % 60;

            if (spobj == null)
                spobj = new SharedPreferencesObj(context);

            if (sp == null)
                sp = PreferenceManager.getDefaultSharedPreferences(context);

        } catch (Exception ex) {

            CommonObjects.ConnectionCounter += 1;
            ex.printStackTrace();
        }

        // Sits outside the try, so it runs even after an exception; removing callbacks first keeps
        // only one ThreesecTask pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            threesecHandler.removeCallbacks(ThreesecTask);
            threesecHandler.postDelayed(ThreesecTask, 4 * 1000);
        }
    }

}
