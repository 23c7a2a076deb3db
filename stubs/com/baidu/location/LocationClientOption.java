// Stand-in for Baidu location SDK's LocationClientOption, written for this project.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;

    public void setOpenGps(boolean open) { openGps = open; }

    /** Accepted without conversion: fixes keep the platform's WGS84 coordinates. */
    public void setCoorType(String type) {
    }

    /** Milliseconds between fixes; under 1000 means a single fix. */
    public void setScanSpan(int span) { scanSpan = span; }
}
