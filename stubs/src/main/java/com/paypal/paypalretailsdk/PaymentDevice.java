// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts the taxi app calls, not
// served by any registry here): the stand-in card reader, whose firmware is up to date.
package com.paypal.paypalretailsdk;

public class PaymentDevice {

    /** The firmware update the reader waits for: none. */
    public DeviceUpdate getPendingUpdate() {
        return null;
    }
}
