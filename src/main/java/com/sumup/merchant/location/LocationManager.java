package com.sumup.merchant.location;

import android.app.Activity;
import android.location.Location;

/**
 * Location of the device for the SDK: whether location services are usable, the latest known
 * location, and scanning for updates.
 */
public interface LocationManager {
    /**
     * Reports through the listener whether location is usable; an activity lets the
     * implementation ask the user to turn location on.
     */
    void areLocationServicesEnabled(LocationStatusListener listener, Activity activity);

    boolean hasRecentLocation();

    /** The latest known location, or null. */
    Location getLatestLocation();

    void startLocationScanning();

    void requestLocationUpdates();

    void endLocationScanning();
}
