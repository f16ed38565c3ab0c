/*
 * Geocodes an address text with a web geocoding request run off the main thread, then opens a
 * directions intent to the first result's coordinates. If the request fails, it retries once with
 * a postcode taken from the address by NotificationDetail; the static isPostcode flag tells that
 * retry it is the retry. The flag is cleared when the chain ends, whether by success or final
 * failure. A progress dialog is shown before each run and hidden after it.
 */
package com.tordato.cabtreasure;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HereWeOperationAsynchTask extends AsyncTask<String, Void, JSONObject> {


    Context context;
    String params;
    /**
     * The flag is static so that it carries over to the new task instance that runs the retry.
     */
    public static boolean isPostcode = false;

    public HereWeOperationAsynchTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonObjects.showProgress(context, "Please Wait...");
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            // The flag is left as onPostExecute set it, so the retry run knows it is the retry.
            this.params = params[0];
            // The text goes into the query as given without encoding, so a "+" in it reads as a
            // space. The directions URI later turns "+" back into spaces.
            String str_origin = "address=" + params[0];

            String str_sensor = "sensor=false";

            // Building the parameters to the web service
            String parameters = str_origin + "&" + str_sensor;

            // Building the url to the web service
            String url = "http://maps.google.com/maps/api/geocode/json" + "?"
                    + parameters;

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();

            // Any failure here, such as the network, a missing body or a non-JSON reply, returns
            // null, which sends onPostExecute down the postcode retry path.
            JSONObject object = new JSONObject(response.body().string());
            Log.e("response", response + "");
            return object;
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject resultResponse) {

        if (resultResponse != null) {
            try {
                double longitude;
                // If there are no results, getJSONObject(0) throws a JSONException. That is caught
                // below and handled like a failed lookup.
                longitude = ((JSONArray) resultResponse.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                double latitude;
                latitude = ((JSONArray) resultResponse.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                Log.e("latitude", latitude + "");
                Log.e("longitude", longitude + "");
                Intent intent = new Intent();
                intent.setAction("com.here.maps.DIRECTIONS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The directions URI goes from the current location to the result's lat,lng, with
                // the original text as the label.
                intent.setData(Uri.parse("here.directions://v1.0/mylocation/" + latitude + "," + longitude + "," + params.replaceAll("\\+", " ") + "?ref=<Referrer>&m=d"));

                context.startActivity(intent);
                isPostcode = false;
                CommonObjects.hideProgress();
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                CommonObjects.hideProgress();
                // Passing null reuses the null branch. On the first run this starts the postcode
                // retry, and on the retry run it clears the flag and stops.
                onPostExecute(null);
            }

        } else if (resultResponse == null && !isPostcode) {
            try {
                isPostcode = true;
                // If the postcode cannot be extracted, an IOException resets the flag and no retry
                // runs.
                String strPostcode = NotificationDetail.getPostalCodeFromAddress(params);
                // This run's progress dialog is hidden; the retry shows and hides its own.
                CommonObjects.hideProgress();
                // A new task is created because an AsyncTask instance can execute only once.
                new HereWeOperationAsynchTask(context).execute(strPostcode);
            } catch (IOException e) {
                isPostcode = false;
                CommonObjects.hideProgress();
                e.printStackTrace();
            }
        } else {
            isPostcode = false;
        }

    }
}
