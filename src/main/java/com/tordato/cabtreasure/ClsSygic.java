/*
 * Turns a free-text destination into coordinates off the UI thread, then has the calling
 * NotificationDetail start navigation, optionally followed by the external fare window. AsyncTask
 * sets the order: onPreExecute shows a progress dialog, and doInBackground geocodes with the
 * platform Geocoder, falling back to the Google geocoding web service. onPostExecute then reads
 * the shared coordinates field on the UI thread and either launches navigation or shows a failure
 * toast.
 */
package com.tordato.cabtreasure;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ClsSygic  extends AsyncTask<Void, Void, Void>{

	private ProgressDialog progressDialog;
	/**
	 * Written by doInBackground and read by onPostExecute; stays null when both lookups fail.
	 */
	private com.tordato.cabtreasure.LatLng coordinates = null;
	private String Address; 
	private  NotificationDetail mActivity;
	private  boolean canStartExternalMeter;
	public ClsSygic(String address, NotificationDetail mainNotification,boolean sendBroadcastToStartExternalMeter) {
		 Address = address;
		 this.mActivity = mainNotification;
		 this.canStartExternalMeter = sendBroadcastToStartExternalMeter;
		 
	}
	
	
	
	/**
	 * Returns the first match, or null. An empty Geocoder result makes address.get(0) throw, which
	 * is caught, so the web lookup runs then, as it does when the Geocoder fails or the match
	 * lacks latitude or longitude.
	 */
	public LatLng getFromLocationName(Context context,    String destination)
	{
		Geocoder coder = new Geocoder(context,Locale.ENGLISH);
		com.tordato.cabtreasure.LatLng latlon=null;
	    List<Address> address;
	    try {
	    	Log.d("Searching"+ destination, "with geocoder");
	        address = coder.getFromLocationName(destination,1);
	        Address location=address.get(0);
	        if (location.hasLatitude() && location.hasLongitude())
	        {
	            latlon=new com.tordato.cabtreasure.LatLng(location.getLatitude(), location.getLongitude());
	            Log.e("Geocoder", "Lon="+location.getLatitude()+"Lon="+location.getLongitude());
	            return latlon;
	        }
	        
	    } catch (Exception e) {
	        Log.e("Error : Geocoder", "Impossible to connect to Geocoder" + e.getMessage());
	    }

	    // Fall back to the web geocoding service
	    Log.d("Searching"+destination, "with URL");
	    // The destination is percent-encoded, so reserved characters cannot break the query.
		StringBuilder url_data = new StringBuilder();
		InputStream in = null;
		// On an IOException url_data stays empty or partial, so the JSON parse below throws.
		try {
			String url= "https://maps.google.com/maps/api/geocode/json?address="+URLEncoder.encode(destination, "UTF-8")+"&sensor=false";
			URL dataURL = new URL(url);
			in = dataURL.openStream();
			int temp;
			while ((temp = in.read()) != -1) {
				url_data.append((char) temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		JSONObject jobj = new JSONObject();
		// Reading results[0].geometry.location throws on an empty results array or bad text; the
		// catch leaves latlon null.
		try {
			jobj = new JSONObject(url_data.toString());

			 latlon = new com.tordato.cabtreasure.LatLng(jobj.getJSONArray("results")
					.getJSONObject(0).getJSONObject("geometry")
					.getJSONObject("location").getDouble("lat"), jobj
					.getJSONArray("results").getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lng"));

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
	    if (latlon != null) {
	    	Log.e("From URL", "Lon="+latlon.getLat()+"Lon="+latlon.getLng());
	    }
	    return latlon;
	}
    
	
	  /**
	   * Returns false only when the activity's startSygic throws; a null mActivity skips the
	   * launch yet still returns true.
	   */
	  private boolean startSygic(double lat,double lon, String destinationtype) {

          try{
          	if(mActivity!=null)
          	{
          		mActivity.startSygic(lat, lon, destinationtype);
          	}

          }
          catch(Exception e )
          {
          	 InstallSygic();
          	return false;
          }
          return true;
      }


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// mActivity is dereferenced unchecked, so it must be non-null; onPostExecute sets the
		// orientation back to follow the sensor.
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    progressDialog = ProgressDialog.show(mActivity, "Starting Sygic Navigation", "Please Wait....", true);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
	         // Any exception leaves coordinates null, which onPostExecute treats as failure.
	         coordinates = getFromLocationName(mActivity, Address);
		} catch (Exception e) {
		}
		
		
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
		// The fare window opens only when coordinates exist, startSygic returned true and
		// canStartExternalMeter is set.
		if(coordinates!=null)
		{
			if( startSygic(coordinates.getLat(),coordinates.getLng(),"drive"))
			{
				if(canStartExternalMeter)
				{
					StartExternalFareWindow();
				}
			}
		}
		else
		{
			
			Toast.makeText(mActivity, "Unable to start sygic", Toast.LENGTH_LONG).show();
			progressDialog.setMessage("Failed..");
		
		}
		 // Runs on both paths and drops the dialog reference afterwards.
		 try
	     {
	        if(progressDialog != null &&  progressDialog.isShowing()){
	        	progressDialog.dismiss();
	       }
	    } 
	     catch (Exception e) 
	     {} 
	     finally{  progressDialog = null;	 }
	
	}
	 /**
	  * Exceptions from the activity are only printed, so they do not reach onPostExecute.
	  */
	 private void StartExternalFareWindow() {
		   try
		   {	
			   if(mActivity!=null)
			   {
				   mActivity.StartExternalFareWindow();
				   
			   }
			   
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
		   }
	}
		private boolean InstallSygic() {

		    return true;
		    
	}
	
}
