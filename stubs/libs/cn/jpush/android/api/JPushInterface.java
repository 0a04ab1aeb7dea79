/*
 * Stand-in for the JPush client's JPushInterface (cn.jiguang.sdk:jpush), which no registry serves and
 * whose push service cannot be reached: setDebugMode and init do nothing. It also names the intent
 * actions and extras with which a notification is delivered to a JPushMessageReceiver (see there).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Action of a notification that has arrived. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Action of a notification the user has tapped. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** int extra: the notification's id. */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** String extra: the notification's extras, a JSON object's text. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }
}
