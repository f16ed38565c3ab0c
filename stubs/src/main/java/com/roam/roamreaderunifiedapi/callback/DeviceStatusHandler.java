// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): the receiver of a reader's connection state.
package com.roam.roamreaderunifiedapi.callback;

public interface DeviceStatusHandler {

    void onConnected();

    void onDisconnected();

    void onError(String error);
}
