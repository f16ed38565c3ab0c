/*
 * Geocodes an address with the Google geocoding web service and opens a directions intent to the
 * first result's coordinates. onPreExecute shows a progress dialog, doInBackground fetches and
 * parses the JSON on a worker thread, and onPostExecute reads results[0].geometry.location on the
 * main thread. If the fetch or parse yields nothing, one more task is started with the postcode
 * taken from the address. The static isPostcode flag marks that retry and is cleared on every
 * final outcome.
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

public class DataLongOperationAsynchTask extends AsyncTask<String, Void, JSONObject> {
    Context context;
    String params;
    /**
     * The flag is static, so it is shared by every task; a failure while it is true ends the chain
     * instead of retrying again.
     */
    public static boolean isPostcode = false;

    public DataLongOperationAsynchTask(Context context) {
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonObjects.showProgress(context, "Please Wait...");
    }

    @Override
    protected JSONObject doInBackground(String... jobDetailServer) {
        JSONObject googlePlaces;
        try {
            params = jobDetailServer[0];
            // The argument is inserted as is, so it must already be URL-encoded; onPostExecute
            // turns its plus signs back into spaces for the label.
            String url = "http://maps.google.com/maps/api/geocode/json?address="
                    + jobDetailServer[0] + "&sensor=false";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            googlePlaces = new JSONObject(response.body().string());
            Log.e("response", "" + response);
        } catch (Exception e) {
            // Any network, response body or JSON parse error ends here as null, which
            // onPostExecute reads as a failed lookup.
            return null;
        }
        return googlePlaces;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject1) {
        if (jsonObject1 != null) {
            try {
                // An empty results array throws JSONException here, which is handled below without
                // the postcode retry.
                double longitute = ((JSONArray) jsonObject1.get("results"))
                        .getJSONObject(0).getJSONObject("geometry").getJSONObject(
                                "location").getDouble("lng");

                double latitude = ((JSONArray) jsonObject1.get("results"))
                        .getJSONObject(0).getJSONObject("geometry").getJSONObject(
                                "location").getDouble("lat");

                Log.e("latitude", "" + latitude);
                Log.e("longitude", "" + longitute);

                Intent intent = new Intent();
                intent.setAction("com.here.maps.DIRECTIONS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The URI carries the latitude, the longitude and the decoded address as a label,
                // e.g. "a+b" becomes "a b".
                intent.setData(Uri.parse("here.directions://v1.0/mylocation/"
                        + latitude + "," + longitute + ","
                        + params.replaceAll("\\+"," ") + "?ref=<Referrer>&m=d"));
                context.startActivity(intent);
                isPostcode = false;
                CommonObjects.hideProgress();
            } catch (JSONException | NullPointerException e1) {
                e1.printStackTrace();
                isPostcode = false;
                CommonObjects.hideProgress();
            }
        } else {
            // Retry once with the postcode extracted from the address
            if (jsonObject1 == null &&!isPostcode){
                try {
                    isPostcode = true;
                    DataLongOperationAsynchTask data = new DataLongOperationAsynchTask(context);
                    // This run's progress dialog is hidden; the new task shows its own in onPreExecute.
                    CommonObjects.hideProgress();
                    // The new task receives the postcode, so its params and its label are the
                    // postcode rather than the full address.
                    data.execute(NotificationDetail.getPostalCodeFromAddress(params));
                } catch (IOException e) {
                    isPostcode = false;
                    e.printStackTrace();
                    CommonObjects.hideProgress();
                }

            } else{
                isPostcode = false;
                CommonObjects.hideProgress();
            }
        }
    }
}
