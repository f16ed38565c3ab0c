package com.tordato.cabtreasure;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps CommonObjects.lat, lng and speed (miles per hour) current from Android's GPS and network
 * location updates.
 */
public class GPSTracker implements LocationListener {
    private static GPSTracker instance;
    LocationManager locationManager;

    public static synchronized GPSTracker getInstance() {
        if (instance == null)
            instance = new GPSTracker();
        return instance;
    }

    /**
     * Asks both providers for updates every second and takes their last known fix. Returns false
     * when no provider could be used, e.g. without the location permission.
     */
    public boolean startLocationUpdates(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean started = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!locationManager.isProviderEnabled(provider))
                    continue;
                locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                started = true;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null)
                    onLocationChanged(last);
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return started;
    }

    public void stopLocationUpdates() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        CommonObjects.lat = location.getLatitude();
        CommonObjects.lng = location.getLongitude();
        // metres per second to miles per hour
        CommonObjects.speed = location.hasSpeed() ? location.getSpeed() * 2.2369363f : 0;
    }

    // Before API 30 these three have no default body.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
