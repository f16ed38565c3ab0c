/*
 * Immutable: both values are final and set only in the constructor, with no range check.
 */
package com.tordato.cabtreasure;

/**
 * A latitude/longitude pair in degrees.
 */
public class LatLng {
    private final double lat;
    private final double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
