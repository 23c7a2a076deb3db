// Stand-in for Baidu map SDK's LatLngBounds, written for this project.
package com.baidu.mapapi.model;

public final class LatLngBounds {
    /** Both null when the builder was given no point; such bounds leave the map where it is. */
    public final LatLng northeast, southwest;

    private LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public static final class Builder {
        private double s = 90, w = 180, n = -90, e = -180;

        public Builder include(LatLng p) {
            s = Math.min(s, p.latitude); n = Math.max(n, p.latitude);
            w = Math.min(w, p.longitude); e = Math.max(e, p.longitude);
            return this;
        }

        public LatLngBounds build() {
            return s > n ? new LatLngBounds(null, null) : new LatLngBounds(new LatLng(n, e), new LatLng(s, w));
        }
    }
}
