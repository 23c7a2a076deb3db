/*
 * Public-field record of one device history point (position, status, speed, address, time), plus
 * page, page-size and keyword fields.
 */
package app.model;

/**
 * 设备历史记录
 */

public class DeviceRecord {
    public int recordId;//历史记录id
    public double latitude;
    public double longitude;
    public String status;
    public String title;//标题
    public String address;//地址描述
    public double speed;//速度
    public String lastTime;//时间
    public int page;
    public int pageSize;
    public boolean online;
    public String keyword;//关键字
}
