// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): connects one Ingenico reader through the reader API.
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Function;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.ProgressHandler;
import com.roam.roamreaderunifiedapi.callback.ReleaseHandler;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

class IngenicoDeviceConnectionManager {

    private final Device ingenicoDevice;
    private final com.roam.roamreaderunifiedapi.DeviceManager ingenicoDeviceManager;

    /** Without a device manager (a paired reader), the reader API's RP450c manager is used. */
    IngenicoDeviceConnectionManager(IngenicoBluetoothDevice device, String name, String address,
                                    com.roam.roamreaderunifiedapi.DeviceManager deviceManager, V8Function removeCallback) {
        ingenicoDevice = new Device(DeviceType.RP450c, name, address, null);
        ingenicoDeviceManager = deviceManager != null ? deviceManager : RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP450c);
    }

    Device getIngenicoDevice() {
        return ingenicoDevice;
    }

    com.roam.roamreaderunifiedapi.DeviceManager getIngenicoDeviceManager() {
        return ingenicoDeviceManager;
    }

    void connectToDevice(DeviceStatusHandler handler) {
        ingenicoDeviceManager.initialize(ingenicoDevice.getIdentifier(), handler);
    }

    void registerProgressHandler(ProgressHandler handler) {
        ingenicoDeviceManager.registerProgressHandler(handler);
    }

    void unregisterProgressHandler(ProgressHandler handler) {
        ingenicoDeviceManager.unregisterProgressHandler();
    }

    void releaseDevice(ReleaseHandler handler) {
        ingenicoDeviceManager.release(handler);
    }
}
