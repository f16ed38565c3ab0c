// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): an error or a decline the SDK reports, with its code.
package com.paypal.paypalretailsdk;

public class RetailSDKException extends Exception {

    private final String code;

    public RetailSDKException(String message) {
        this("", message);
    }

    public RetailSDKException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
