// Stand-in for Baidu map SDK's LatLng, written for this project.
package com.baidu.mapapi.model;

public final class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
