// Stand-in for Google Maps' LatLng, written for this project.
package com.google.android.gms.maps.model;

/**
 * Unlike the real LatLng, equals is not overridden, so comparison is by identity.
 */
public final class LatLng {
    public final double latitude, longitude;

    /** Latitude is clamped to [-90, 90]; longitude outside [-180, 180) is wrapped into it. */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = longitude >= -180 && longitude < 180 ? longitude : ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
