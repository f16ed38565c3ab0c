/*
 * Builds an object backed by the SDK's script engine, whose script-side "onConnected" is routed to
 * jsOnConnected. It also creates the Intent that opens DeviceConnectionActivity from the app's
 * current activity.
 */
package com.paypal.paypalretailsdk.ui;

import android.content.Intent;

import com.paypal.paypalretailsdk.PayPalRetailObject;
import com.paypal.paypalretailsdk.RetailSDK;

public class DeviceConnectionProxy extends PayPalRetailObject {

    public static DeviceConnectionProxy mDeviceConnectionProxy;
    public DeviceConnectionProxy() {
        impl = getEngine().createJsObject();
        // Binds the script method name "onConnected" to the Java method jsOnConnected on this
        // object.
        impl.registerJavaMethod(this, "jsOnConnected", "onConnected", null);
    }

    public static DeviceConnectionProxy getInstance() {
        // getInstance itself never assigns mDeviceConnectionProxy.
        if (mDeviceConnectionProxy == null) {
            return new DeviceConnectionProxy();
        } else {
            return mDeviceConnectionProxy;
        }
    }

    public Intent connectReaderIntent;
    /**
     * Callers must add the "PRESENTER_TO_OPEN" extra before starting it, because attachPresenter
     * reads that extra.
     */
    public Intent createGenericIntent() {
        connectReaderIntent = new Intent(RetailSDK.getAppState().getCurrentActivity(), DeviceConnectionActivity.class);
        return connectReaderIntent;
    }

    public void jsOnConnected(){
    }
}
