/*
 * Public-field record of one device's id, position, IMEI, name, phone, command string and online
 * flag.
 */
package app.model;

/**
 * 设备信息
 */
public class DeviceInfo {
	public int deviceId;
	public double latitude;
	public double longitude;
	public String imei;
    public String name;
	public String phoneNumber;
    public String sendCommand;
	public boolean online;
}
