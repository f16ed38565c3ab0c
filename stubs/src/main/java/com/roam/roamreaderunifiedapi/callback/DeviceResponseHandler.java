// Stand-in for the Ingenico (ROAM) card reader API com.roam.roamreaderunifiedapi (a device library
// not served by any registry here): the receiver of a reader's answers to commands.
package com.roam.roamreaderunifiedapi.callback;

import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

public interface DeviceResponseHandler {

    void onResponse(Map<Parameter, Object> responseData);

    void onProgress(ProgressMessage messageType, String code);
}
