// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): a Bluetooth card reader the SDK can drop.
package com.paypal.paypalretailsdk;

public interface BluetoothDevice {

    void removePaymentDevice();
}
