// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): sends raw commands to the connected reader.
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;

public class ConfigurationManager {

    private final DeviceManager deviceManager;

    ConfigurationManager(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /** The reader answers a hexadecimal command with the command and the success status 9000. */
    public void sendRawcommand(String command, DeviceResponseHandler handler) {
        deviceManager.answerRawCommand(command, handler);
    }
}
