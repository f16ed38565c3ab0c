/*
 * Wraps Google Play services location APIs behind LocationManager: a one-off settings check, a
 * repeating low-power update subscription, and synchronous reads of the most recent fix. The
 * settings check reports its outcome only through the LocationStatusListener, and it may first
 * launch the system resolution dialog on the given Activity. The updates subscription and the
 * synchronous reads share mLatestLocation. The subscription writes it through the single callback
 * built in the constructor, and the reads fill it from the last-known location. mIsUpdating pairs
 * requestLocationUpdates with stopLocationUpdates, so repeated start or end calls do not register
 * or remove the callback twice.
 */
package com.sumup.merchant.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.sumup.android.logging.Log;

import javax.inject.Inject;

@SuppressLint("MissingPermission")
public class GoogleLocationServicesManager implements LocationManager {
    /**
     * 1000 * 120 = 120000 ms, so updates are requested about every two minutes.
     */
    private static final long LOCATION_SCAN_INTERVAL = 1000 * 120;
    /**
     * Passed to startResolutionForResult, so the settings dialog's outcome reaches the Activity's
     * onActivityResult with this request code and not this class.
     */
    private static final int REQUEST_CODE_RESOLVE_LOCATION_SETTINGS = 10;
    /**
     * Shared cache: written by the update callback and by updateLatestLocation, and null until one
     * of them yields a location.
     */
    private Location mLatestLocation;
    private SettingsClient mSettingsClient;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * True from a successful requestLocationUpdates until stopLocationUpdates, and guards both
     * against repeated calls.
     */
    private boolean mIsUpdating;

    @Inject
    public GoogleLocationServicesManager(SettingsClient settingsClient,
                                  FusedLocationProviderClient fusedLocationProviderClient) {
        mSettingsClient = settingsClient;
        mFusedLocationProviderClient = fusedLocationProviderClient;
        // The callback is built once here, so the same instance is both registered and later
        // passed to removeLocationUpdates.
        setLocationCallback();
    }

    @Override
    public void areLocationServicesEnabled(@NonNull final LocationStatusListener listener, final Activity activity) {
        // Checks settings against the same low-power, two-minute request that scanning uses, so
        // the check matches what updates will need.
        final LocationSettingsRequest request
                = new LocationSettingsRequest.Builder()
                .addLocationRequest(buildRequest())
                .build();

        Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(request);
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // On success the usability comes from the reported settings states, and the second
                // flag is always false.
                listener.onStatus(response.getLocationSettingsStates().isLocationUsable(), false);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("onFailure() " + exception.getMessage());
                // Without an Activity, or for an error that cannot be resolved, no dialog is
                // possible, so it reports (false, true) and stops.
                if (activity == null || !(exception instanceof ResolvableApiException)) {
                    listener.onStatus(false, true);
                    return;
                }
                // Set only when the resolution dialog could not be shown
                boolean resolutionFailed = false;
                try {
                    ResolvableApiException apiException = (ResolvableApiException) exception;
                    // Shows the system dialog; the user's choice is not reported to this listener.
                    apiException.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_LOCATION_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("Could not show dialog " + e.getMessage());
                    resolutionFailed = true;
                } finally {
                    // Runs after both outcomes: a shown dialog reports (false, false), a
                    // SendIntentException reports (false, true).
                    listener.onStatus(false, resolutionFailed);
                }
            }
        });
    }

    @Override
    public boolean hasRecentLocation() {
        // Refreshes first, but a location cached earlier still counts when the refresh does not
        // replace it.
        updateLatestLocation();
        return mLatestLocation != null;
    }

    @Override
    public Location getLatestLocation() {
        // Uses the cache when present; otherwise tries one refresh, which can still return null.
        return mLatestLocation == null ? updateLatestLocation() : mLatestLocation;
    }

    @Override
    public void startLocationScanning() {
        requestLocationUpdates();
    }

    @Override
    public void requestLocationUpdates() {
        // Second call while subscribed is a no-op, so the callback is never registered twice.
        if (mIsUpdating) {
            return;
        }
        mIsUpdating = true;
        LocationRequest request = buildRequest();
        mFusedLocationProviderClient.requestLocationUpdates(request, mLocationCallback, null);
    }

    @Override
    public void endLocationScanning() {
        stopLocationUpdates();
    }

    private LocationRequest buildRequest() {
        LocationRequest request = new LocationRequest();
        // Low-power priority with the two-minute interval; the settings check reuses this too.
        request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        request.setInterval(LOCATION_SCAN_INTERVAL);
        return request;
    }

    private void stopLocationUpdates() {
        // Nothing to remove if no subscription is active.
        if (!mIsUpdating) {
            return;
        }
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);

        // Cleared after removal so a later requestLocationUpdates registers again.
        mIsUpdating = false;
    }

    /**
     * Return the latest known location or null if there's none
     * @return the latest known location
     */
    private Location updateLatestLocation() {
        // Tasks are checked at once, not awaited: a task still pending is not successful and
        // leaves mLatestLocation unchanged.
        Task<LocationAvailability> locationAvailabilityTask = mFusedLocationProviderClient.getLocationAvailability();
        if (locationAvailabilityTask.isSuccessful() && locationAvailabilityTask.getResult().isLocationAvailable()) {
            // The last-location task is read only once it has succeeded too; a null result
            // overwrites any earlier cached location.
            Task<Location> lastLocationTask = mFusedLocationProviderClient.getLastLocation();
            if (lastLocationTask.isSuccessful()) {
                mLatestLocation = lastLocationTask.getResult();
            }
        }
        return mLatestLocation;
    }

    private void setLocationCallback() {
        // Each delivered batch replaces the shared cache with its last location.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Guards against a null result so the cache is not cleared by it.
                if (locationResult != null) {
                    mLatestLocation = locationResult.getLastLocation();
                    Log.v("onLocationResult() = " + mLatestLocation);
                }
            }
        };
    }

    @VisibleForTesting
    LocationCallback getLocationCallback() {
        // Lets tests call onLocationResult directly on the registered callback.
        return mLocationCallback;
    }
}
