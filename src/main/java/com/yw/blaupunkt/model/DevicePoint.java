/*
 * A plain holder of public fields with no behaviour; callers fill each field directly, and nothing
 * checks values such as locationSource against the three listed codes.
 */
package com.yw.blaupunkt.model;

/** One position of a device, live or from its history, as the Baidu map screens show it. */
public class DevicePoint {
    public int deviceId;
    public String name;
    public String positionTime;
    public double latitude;
    public double longitude;
    public String course;
    public double speed;
    public boolean isStop;
    /** Stop time in minutes. */
    public String stopTime;
    /** 0 LBS, 1 GPS, 2 WIFI. */
    public int locationSource;
    public int status;
    public String statusDetail;
}
