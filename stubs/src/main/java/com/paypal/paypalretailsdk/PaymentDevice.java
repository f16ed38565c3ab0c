// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): a connected card reader, whose firmware is up to date.
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

public class PaymentDevice {

    private final String readerId;

    /** A reader the SDK's script built. */
    public PaymentDevice(V8Object impl) {
        readerId = impl.getString("id");
    }

    PaymentDevice(String readerId) {
        this.readerId = readerId;
    }

    String getReaderId() {
        return readerId;
    }

    /** The firmware update the reader waits for: none. */
    public DeviceUpdate getPendingUpdate() {
        return null;
    }
}
