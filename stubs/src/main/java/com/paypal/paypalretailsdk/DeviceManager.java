// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): finds the card reader and connects to it.
package com.paypal.paypalretailsdk;

public class DeviceManager {

    public interface ConnectionCallback {
        void connection(RetailSDKException exception, PaymentDevice device);
    }

    private PaymentDevice activeReader;

    DeviceManager() {
    }

    /** Connects the stand-in reader; needs a signed-in merchant. */
    public void searchAndConnect(ConnectionCallback callback) {
        if (RetailSDK.getMerchant() == null) {
            callback.connection(new RetailSDKException("No merchant is initialized"), null);
            return;
        }
        if (activeReader == null) {
            activeReader = new PaymentDevice();
        }
        callback.connection(null, activeReader);
    }

    public PaymentDevice getActiveReader() {
        return activeReader;
    }
}
