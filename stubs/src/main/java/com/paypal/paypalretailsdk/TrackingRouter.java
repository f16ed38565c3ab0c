// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): the usage-event tracker; the stand-in writes events to the log.
package com.paypal.paypalretailsdk;

import android.util.Log;

import java.util.Map;

public class TrackingRouter {

    public void logEvent(String event, Map<String, String> details) {
        Log.d("RetailSDK.tracking", event + (details == null ? "" : " " + details));
    }
}
