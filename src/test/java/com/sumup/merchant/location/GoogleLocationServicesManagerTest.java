/*
 * Drives GoogleLocationServicesManager against hand-built Play services clients instead of real
 * ones. The SettingsClient's settings check succeeds at once. The FusedLocationProviderClient
 * reports availability but never completes the last-location task, and it records each registered
 * LocationCallback in mCallbacks. The test first reads the status callback, then starts scanning
 * twice and pushes one location through the recorded callback. Finally it ends scanning. The fake
 * adds to mCallbacks on requestLocationUpdates and removes from it on removeLocationUpdates, so
 * the list's size shows how many update registrations the manager currently holds.
 */
package com.sumup.merchant.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleLocationServicesManagerTest {
    /**
     * Callbacks the manager has registered and not yet removed, kept in registration order; the
     * test later calls the first one directly to feed a location in.
     */
    private final List<LocationCallback> mCallbacks = new ArrayList<>();

    @Test
    public void reportsUsableServicesAndLatestLocationWhileScanning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Play services answer: network location usable; location available, last location still on its way
        SettingsClient settings = new SettingsClient(context) {
            @Override
            public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
                LocationSettingsResponse response = new LocationSettingsResponse();
                response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS,
                        new LocationSettingsStates(false, true, false, true, true, false)));
                return Tasks.forResult(response);
            }
        };
        // The instance comes from the first declared constructor. The argument list passed to
        // newInstance must match that constructor's parameters, or newInstance throws
        // IllegalArgumentException.
        Constructor<?> available = LocationAvailability.class.getDeclaredConstructors()[0];
        available.setAccessible(true);
        LocationAvailability availability = (LocationAvailability) available.newInstance(0, 0, 0, 0L, null);
        FusedLocationProviderClient fused = new FusedLocationProviderClient(context) {
            @Override
            public Task<LocationAvailability> getLocationAvailability() { return Tasks.forResult(availability); }

            @Override
            public Task<Location> getLastLocation() { return new TaskCompletionSource<Location>().getTask(); }

            @Override
            public Task<Void> requestLocationUpdates(LocationRequest r, LocationCallback c, Looper l) {
                mCallbacks.add(c);
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> removeLocationUpdates(LocationCallback c) {
                mCallbacks.remove(c);
                return Tasks.forResult(null);
            }
        };
        GoogleLocationServicesManager manager = new GoogleLocationServicesManager(settings, fused);
        List<String> statuses = new ArrayList<>();

        // The listener formats its two flags as "usable failed". The expected "true false" means
        // usable services and no failure, reported exactly once.
        manager.areLocationServicesEnabled((usable, failed) -> statuses.add(usable + " " + failed), null);
        // The fake tasks are already complete, but their listeners are run through the main
        // looper; idling it lets them fire before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("true false"), statuses);

        assertFalse(manager.hasRecentLocation());
        manager.startLocationScanning();
        // The second start must not register a second callback, which the size check of 1 proves.
        manager.startLocationScanning();
        assertEquals(1, mCallbacks.size());
        Location location = new Location("network");
        // Calls the manager's own callback as Play services would. The manager must keep this
        // exact Location instance, which assertSame checks.
        mCallbacks.get(0).onLocationResult(LocationResult.create(Collections.singletonList(location)));
        assertTrue(manager.hasRecentLocation());
        assertSame(location, manager.getLatestLocation());
        // Ending the scan must call removeLocationUpdates with the same callback, which empties
        // mCallbacks.
        manager.endLocationScanning();
        assertTrue(mCallbacks.isEmpty());
    }
}
