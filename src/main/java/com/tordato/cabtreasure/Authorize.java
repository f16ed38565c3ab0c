/*
 * Activates the app against a company account. The typed account code, the device's Android ID and
 * its OS release go to a SOAP web service on a background task. A "Verified" reply has its server
 * URL, client value and company info saved. An authorized flag is written to the default shared
 * preferences, and LauncherActivity replaces this screen. Any other reply is shown in an error
 * dialog. The response field carries the result from doInBackground to onPostExecute. initSDK
 * separately sets up the PayPal Retail SDK with this activity as its current activity.
 */
package com.tordato.cabtreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.paypal.paypalretailsdk.AppInfo;
import com.paypal.paypalretailsdk.Invoice;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.TransactionContext;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Authorize extends Activity {
	EditText editText1;
	private boolean isCardReaderPromptEnabled = true;
	private boolean isAuthCaptureEnabled = false;
	private boolean isMagneticSwipeEnabled = true;
	private boolean isAmountBasedTippingEnabled = false;

	private boolean isChipEnabled = true;
	private boolean isContactlessEnabled = true;
	private boolean isManualCardEnabled = true;
	private boolean isSecureManualEnabled = true;
	private boolean isQuickChipEnabled = false;
	private boolean isAppPromptEnabled = true;
	private boolean isTippingOnReaderEnabled = false;
	private String tagString = "";
	public static final String KEY_AUTHORIZED = "keyAuthorizedApp";
	private Invoice currentInvoice;

	String deviceinfo, deviceid, response, code;
	private static final String MID_TIER_URL_FOR_LIVE = "http://pph-retail-sdk-sample.herokuapp.com/toPayPal/live?returnTokenOnQueryString=true";

	private static String URL = "http://webservice.example/Service2.asmx?";
	private static String NAMESPACE = "http://tempuri.org/";
	private static String METHOD_NAME = "VerifyClientAppAccountForWebCloud";

	private static String SOAP_ACTION = "http://tempuri.org/VerifyClientAppAccountForWebCloud";
	Socket clientsocket;
	BufferedReader socketReadStream = null;
	DataOutputStream dos = null;
	private TransactionContext currentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorize);
		editText1 = (EditText) findViewById(R.id.editText1);

	}

	/**
	 * Reports this activity as the SDK's current activity and non-tablet mode; an initialization
	 * failure is only printed.
	 */
	public void initSDK() {
		try {
			// initialize the sdk with application context, appState object and
			// app details
			AppInfo appInfo = new AppInfo(getResources().getString(R.string.app_name), "40.0", "01");

			RetailSDK.initialize(getApplicationContext(), new RetailSDK.AppState() {
				@Override
				public boolean getIsTabletMode() {
					return false;
				}

				@Override
				public Activity getCurrentActivity() {

					return Authorize.this;
				}
			}, appInfo);

			// add listener for untrusted networks
			RetailSDK.addUntrustedNetworkObserver(new RetailSDK.UntrusterNetworkObserver() {
				@Override
				public void untrustedNetwork(RetailSDKException e) {
					// The dialog is posted through runOnUiThread so it is built on the UI thread
					// whatever thread invokes the observer.
					Authorize.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final AlertDialog.Builder builder = new AlertDialog.Builder(Authorize.this);
							builder.setMessage("Insecure network. Please join a secure network and open the app again")
									.setCancelable(true)

									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();

										}
									});
							final AlertDialog alert = builder.create();
							alert.show();
						}

					});

				}
			});


		} catch (RetailSDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows p in a non-cancelable dialog titled Verification Error that closes only through its OK
	 * button.
	 */
	public void Error(String p) {
		final AlertDialog alertDialogBuilder = new AlertDialog.Builder(
				this).setCancelable(false)
				.setPositiveButton("OK", null).setMessage(p)
				.setTitle("Verification Error").create();

		alertDialogBuilder.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		alertDialogBuilder.show();
		// getButton returns the button only once show has run, so the dismiss listener is attached
		// after showing.
		alertDialogBuilder.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialogBuilder.dismiss();
					}
				});
	}

	/**
	 * Copies the typed code and device details into fields before starting VeriyAccount, which
	 * reads them on its background thread; the progress shown here is hidden again in
	 * onPostExecute.
	 */
	public void authorize(View view) {
		try {

			code = editText1.getText().toString();
			deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			deviceinfo = "Android - " + Build.VERSION.RELEASE;
			CommonObjects.showProgress(Authorize.this, "");
			new VeriyAccount().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class VeriyAccount extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CommonObjects.hideProgress();
			SharedPreferencesObj spiobj = new SharedPreferencesObj(Authorize.this);
			// response stays null until a SOAP call succeeds, so a failed first attempt shows a
			// network toast instead of a dialog.
			if (response != null) {

				if (response.startsWith("Verified")) {
					// A verified reply is split on ">>": part 2 is stored as company info, part 3
					// as the web server URL and part 4 as the web server client.
					List<String> list = new ArrayList<String>(Arrays.asList(response.split(">>")));

					try {
						if (list.size() > 3) {
							// An empty part 3 stores "DEMO" as the server URL instead; both
							// branches otherwise take the same steps.
							if (!list.get(3).equals("")) {
								spiobj.setValue("_WebServerUrl", list.get(3));
								// With exactly four parts, list.get(4) throws after the URL is
								// already saved, and the catch below shows the account-not-found
								// error.
								spiobj.setValue("_WebServerClient", list.get(4));
								DatabaseHandler db = new DatabaseHandler(getApplicationContext());
								db.addcompanyinfo(list.get(2));
								// commit writes the flag synchronously before LauncherActivity
								// starts, and finish keeps back from returning to this screen.
								PreferenceManager.getDefaultSharedPreferences(Authorize.this)
										.edit()
										.putBoolean(KEY_AUTHORIZED, true)
										.commit();
								Intent i = new Intent(Authorize.this, LauncherActivity.class);
								startActivity(i);
								finish();
							} else {
								spiobj.setValue("_WebServerUrl", "DEMO");
								spiobj.setValue("_WebServerClient", list.get(4));
								DatabaseHandler db = new DatabaseHandler(getApplicationContext());
								db.addcompanyinfo(list.get(2));
								PreferenceManager.getDefaultSharedPreferences(Authorize.this)
										.edit()
										.putBoolean(KEY_AUTHORIZED, true)
										.commit();
								Intent i = new Intent(Authorize.this, LauncherActivity.class);
								startActivity(i);
								finish();
							}
						} else {
							Error("Company Account not found.");
						}
					} catch (Exception e) {
						Error("Company Account not found.");
					}

				} else if (response.startsWith("Problem on")) {
					Error(response);
				} else if (response.equals("Company Account not found.")) {
					Error(response);
				} else {
					Error(response);
				}

			} else {
				Toast.makeText(getApplicationContext(),
						"Please check your internet ", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Builds a request with accountCode, deviceInfo, deviceId and hashKey properties; SOAP
			// 1.2 and the dotNet flag shape the envelope for the service at URL.
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo pi = new PropertyInfo();
			pi.setName("accountCode");
			pi.setType(PropertyInfo.INTEGER_CLASS);
			request.addProperty(pi, code);

			PropertyInfo dpi = new PropertyInfo();
			dpi.setName("deviceInfo");
			dpi.setType(PropertyInfo.STRING_CLASS);
			request.addProperty(dpi, deviceinfo);

			PropertyInfo idd = new PropertyInfo();
			idd.setName("deviceId");
			idd.setType(PropertyInfo.STRING_CLASS);
			request.addProperty(idd, deviceid);
			// hashKey is the plain concatenation of the code, device info, device id and a fixed
			// salt string.
			String hashKey = code + deviceinfo + deviceid + "YOUR_HASH_SALT";
			PropertyInfo hpi = new PropertyInfo();
			hpi.setName("hashKey");
			hpi.setType(PropertyInfo.STRING_CLASS);
			request.addProperty(hpi, hashKey);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			envelope.setOutputSoapObject(request);
			envelope.dotNet = true;
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			// transport becomes true only if call returns without an IO or XML parse exception; on
			// failure response keeps its earlier value.
			boolean transport = false;
			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				transport = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			if (transport) {
				SoapPrimitive result;
				try {

					result = (SoapPrimitive) envelope.getResponse();
					response = result.toString();
					Log.i("response", response + "");

				} catch (SoapFault e) {
					e.printStackTrace();
				}

			}

			// The task returns nothing; onPostExecute reads the response field instead.
			return null;
		}

	}

}
