// Stand-in for Google Maps (com.google.android.gms.maps.model): nothing reads the position.
package com.google.android.gms.maps.model;

public final class LatLng {

    /**
     * Keeps neither value, while Google Maps clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
    }
}
