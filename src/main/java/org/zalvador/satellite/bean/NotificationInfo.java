package org.zalvador.satellite.bean;

/**
 * @description 推送通知实体类: one entry of the resend list, carried as the NOTIFICATION_* extras.
 */
public class NotificationInfo {

    public String id;
    public String title;
    public String message;
    public String uri;// 关联内容，如 image&actionUrl&name
    public String time;
}
