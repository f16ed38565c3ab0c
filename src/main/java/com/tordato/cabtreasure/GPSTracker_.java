package com.tordato.cabtreasure;

import android.content.Context;

/**
 * LatlongService's own tracker. getLocation starts the updates (again on each call until they
 * start); the position is then read from CommonObjects.
 */
public class GPSTracker_ extends GPSTracker {
    private Context context;
    private boolean started = false;

    public GPSTracker_(Context context) {
        this.context = context;
    }

    public void getLocation() {
        if (!started)
            started = startLocationUpdates(context);
    }
}
