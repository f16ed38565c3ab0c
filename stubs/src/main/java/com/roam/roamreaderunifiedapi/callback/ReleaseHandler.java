// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): told when a reader has been released.
package com.roam.roamreaderunifiedapi.callback;

public interface ReleaseHandler {

    void done();
}
