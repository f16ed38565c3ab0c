// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): the commands a reader answers.
package com.roam.roamreaderunifiedapi.constants;

public enum Command {
    EnableFirmwareUpdateMode, UpdateFirmware, RawCommand
}
