// Stand-in for Baidu location SDK's BDLocation, written for this project.
package com.baidu.location;

import android.location.Location;

/** A platform fix, as reported by LocationClient. */
public class BDLocation {
    private final Location fix;

    BDLocation(Location fix) {
        this.fix = fix;
    }

    public double getLatitude() { return fix.getLatitude(); }

    public double getLongitude() { return fix.getLongitude(); }

    /** Accuracy radius in metres. */
    public float getRadius() { return fix.getAccuracy(); }
}
