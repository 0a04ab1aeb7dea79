/*
 * Stand-in for the JPush client's NotificationMessage (cn.jiguang.sdk:jpush), which no registry serves.
 * A delivered notification: its id and its extras (JSON text).
 */
package cn.jpush.android.api;

public class NotificationMessage {

    public int notificationId;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationId=" + notificationId
                + ", notificationExtras='" + notificationExtras + "'}";
    }
}
