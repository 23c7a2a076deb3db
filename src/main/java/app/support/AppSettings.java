/*
 * Keeps every setting in one private shared-preferences file named "settings", one key per value,
 * with a typed getter and setter for each. Each getter supplies its own default when the key has
 * never been written, so callers never see a missing value. Every setter goes through put, which
 * picks the editor method from the value's runtime type and writes in the background. The last
 * four getters return fixed values and read no stored key.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one shared-preferences value per concept: the login, the selected
 * device, alarm switches and the server address every request goes to.
 */
public class AppSettings {
    /**
     * Opened from the application context, so every AppSettings built from any activity reads and
     * writes the same file.
     */
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; instances are cheap and share state only through the
     * preferences file.
     */
    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    /**
     * Integer and Boolean values get their own typed slot; anything else is cast to String, so
     * passing any other type throws ClassCastException.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        // apply writes to disk in the background, but the new value is readable from the
        // preferences at once.
        editor.apply();
    }

    /** The server every request goes to; empty means the string resource service_addr. */
    public String getServerAddress() { return prefs.getString("serverAddress", ""); }
    /**
     * A non-empty value here takes precedence over both the explicit url and the service_addr
     * resource in ServerRequest.
     */
    public void setServerAddress(String address) { put("serverAddress", address); }

    /**
     * Defaults to 0 when no user id has been written.
     */
    public int getUserId() { return prefs.getInt("userId", 0); }
    public void setUserId(int userId) { put("userId", userId); }

    /**
     * Defaults to 0 until Main stores a selection; the screens send this as DeviceID.
     */
    public int getSelectedDeviceId() { return prefs.getInt("deviceId", 0); }
    public void setSelectedDeviceId(int deviceId) { put("deviceId", deviceId); }

    public String getSelectedDeviceName() { return prefs.getString("deviceName", ""); }
    public void setSelectedDeviceName(String name) { put("deviceName", name); }

    public int getDeviceModel() { return prefs.getInt("model", 0); }
    public void setDeviceModel(int model) { put("model", model); }

    public void setDeviceType(int type) { put("deviceType", type); }
    public void setSendCommand(String sendCommand) { put("sendCommand", sendCommand); }

    /**
     * Defaults to "0:00" and is sent as TimeZones with list requests.
     */
    public String getTimeZone() { return prefs.getString("timeZone", "0:00"); }
    public void setTimeZone(String timeZone) { put("timeZone", timeZone); }

    /** 0 for an account login, 1 for a device login. */
    public int getLoginType() { return prefs.getInt("loginType", 0); }
    /**
     * Stored as an int under "loginType", defaulting to 0.
     */
    public void setLoginType(int type) { put("loginType", type); }

    public String getSavedName() { return prefs.getString("savedName", ""); }
    public void setSavedName(String name) { put("savedName", name); }

    public String getSavedPassword() { return prefs.getString("savedPassword", ""); }
    public void setSavedPassword(String password) { put("savedPassword", password); }

    /**
     * Defaults to false, so a fresh install does not offer a saved password.
     */
    public boolean isRememberPassword() { return prefs.getBoolean("rememberPassword", false); }
    public void setRememberPassword(boolean remember) { put("rememberPassword", remember); }

    public void setLoginKey(String key) { put("loginKey", key); }

    public String getRechargeUrl() { return prefs.getString("rechargeUrl", ""); }
    public void setRechargeUrl(String url) { put("rechargeUrl", url); }

    /**
     * The three alarm switches live under the keys alarm1 to alarm3 and all default to on.
     */
    public boolean isAlarmEnabled() { return prefs.getBoolean("alarm1", true); }
    public void setAlarmEnabled(boolean enabled) { put("alarm1", enabled); }
    public boolean isDoorAlarmEnabled() { return prefs.getBoolean("alarm2", true); }
    public void setDoorAlarmEnabled(boolean enabled) { put("alarm2", enabled); }
    public boolean isMoveAlarmEnabled() { return prefs.getBoolean("alarm3", true); }
    public void setMoveAlarmEnabled(boolean enabled) { put("alarm3", enabled); }

    /** The four warning filter flags sent to the server with each status request. */
    public String getFilterWarn() { return prefs.getString("filterWarn", "0000"); }
    /**
     * Stored as given; nothing here checks that it is four characters long.
     */
    public void setFilterWarn(String flags) { put("filterWarn", flags); }

    public String getPhone() { return prefs.getString("phone", ""); }
    public void setPhone(String phone) { put("phone", phone); }

    public String getCallNumber() { return prefs.getString("callNumber", ""); }
    public void setCallNumber(String number) { put("callNumber", number); }

    public String getMonitorNumber() { return prefs.getString("monitorNumber", ""); }
    public void setMonitorNumber(String number) { put("monitorNumber", number); }

    /**
     * The two map display switches default to off.
     */
    public boolean isShowLbs() { return prefs.getBoolean("showLbs", false); }
    public void setShowLbs(boolean show) { put("showLbs", show); }
    public boolean isShowLine() { return prefs.getBoolean("showLine", false); }
    public void setShowLine(boolean show) { put("showLine", show); }

    /** The device whose voice screen is open, 0 when none is. */
    public int getActiveVoiceDeviceId() { return prefs.getInt("activeVoiceDevice", 0); }
    /**
     * Writing 0 here clears the active voice device.
     */
    public void setActiveVoiceDeviceId(int deviceId) { put("activeVoiceDevice", deviceId); }

    /**
     * These four return constants and ignore any stored preference.
     */
    public boolean isPollingEnabled() { return true; }
    public boolean isSoundEnabled() { return true; }
    public boolean isVibrateEnabled() { return true; }
    public int getServerType() { return 0; }
}
