// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): whether a command succeeded.
package com.roam.roamreaderunifiedapi.constants;

public enum ResponseCode {
    Success, Error
}
