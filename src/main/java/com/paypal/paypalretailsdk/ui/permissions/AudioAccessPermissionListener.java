package com.paypal.paypalretailsdk.ui.permissions;

/**
 * AudioAccessPermissionListener - Audio Permission Listener<p>
 * <p>Receives feedback about the audio access permission.</p>
 */

public interface AudioAccessPermissionListener {

    /**
     * Invoked when the API needs permission from user to access audio
     */
    void onNeedPermission();

    /**
     * APP has not been granted optional permissions for audio access
     */
    void onPermissionPreviouslyDenied(boolean doNotAskSelected);

    /**
     * APP has been denied explicit access permissions for audio
     */
    void onPermissionDisabled();

    /**
     * APP has permission to access audio device
     */
    void onPermissionGranted();
}
