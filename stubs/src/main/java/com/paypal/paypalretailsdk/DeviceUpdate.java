// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): a firmware update of a card reader.
package com.paypal.paypalretailsdk;

public class DeviceUpdate {

    public interface CompletedCallback {
        void completed(RetailSDKException exception, Boolean isSuccess);
    }

    private final boolean required;
    private boolean installed;

    DeviceUpdate(boolean required) {
        this.required = required;
    }

    public boolean getIsRequired() {
        return required;
    }

    public boolean getWasInstalled() {
        return installed;
    }

    /** Installs the update on the reader and reports success. */
    public void offer(CompletedCallback callback) {
        installed = true;
        callback.completed(null, true);
    }
}
