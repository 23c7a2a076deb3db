/*
 * Keeps the single Application instance and the device list in static fields, so screens reach
 * them without a Context. onCreate sets both and registers the notification channel before any
 * screen runs. getInstance returns null until onCreate has run.
 */
package com.yw.blaupunkt.util;

import org.json.JSONArray;

import app.support.NotificationHelper;

/** The app's Application: holds the logged-in account's device list for every screen. */
public class Application extends android.app.Application {
    private static Application instance;
    /**
     * The initializer means getDeviceList never returns null, even before onCreate.
     */
    private static JSONArray deviceList = new JSONArray();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        deviceList = new JSONArray();
        NotificationHelper.createChannel(this);
    }

    public static Application getInstance() {
        return instance;
    }

    /** The devices of the last GetDeviceList reply; empty until one is stored. */
    public static JSONArray getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(JSONArray devices, String response) {
        deviceList = devices;
    }
}
