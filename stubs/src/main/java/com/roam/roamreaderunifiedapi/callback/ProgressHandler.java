// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): the receiver of a reader's card events.
package com.roam.roamreaderunifiedapi.callback;

import com.roam.roamreaderunifiedapi.constants.ProgressMessage;

public interface ProgressHandler {

    void onProgress(ProgressMessage messageType, String code);
}
