// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): an error or a decline the SDK reports.
package com.paypal.paypalretailsdk;

public class RetailSDKException extends Exception {

    public RetailSDKException(String message) {
        super(message);
    }
}
