package app.model;

/**
 * 设备公告
 */

public class Notice {
    /**
     * One device notice; every field is public and set directly.
     */
    public int noticeId;
    public String deviceImei;//IMEI
    public String contactPhone;//联系号码
    public String noticeTime;//公告时间
    public String title;//公告标题
    public String noticeType;//公告类型

}
