// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): the keys of a reader's answers and device details.
package com.roam.roamreaderunifiedapi.constants;

public enum Parameter {
    Command, ResponseCode, ErrorCode, ErrorDetails, RawResponse, BluetoothDeviceRssi
}
