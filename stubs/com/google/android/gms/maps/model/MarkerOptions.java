// Stand-in for Google Maps' MarkerOptions, written for this project.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f, windowU = 0.5f, windowV = 0f;

    public MarkerOptions position(LatLng latlng) { position = latlng; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }

    public MarkerOptions infoWindowAnchor(float u, float v) { windowU = u; windowV = v; return this; }
}
