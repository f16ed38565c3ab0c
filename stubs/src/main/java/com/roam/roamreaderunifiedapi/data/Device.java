// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): a reader found by a search.
package com.roam.roamreaderunifiedapi.data;

import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.EnumMap;
import java.util.Map;

public class Device {

    private final DeviceType deviceType;
    private final String name;
    private final String identifier;
    private final Map<Parameter, Object> deviceInfo = new EnumMap<>(Parameter.class);

    public Device(DeviceType deviceType, String name, String identifier, Integer rssi) {
        this.deviceType = deviceType;
        this.name = name;
        this.identifier = identifier;
        if (rssi != null) {
            deviceInfo.put(Parameter.BluetoothDeviceRssi, rssi);
        }
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Map<Parameter, Object> getDeviceInfo() {
        return deviceInfo;
    }
}
