/*
 * Stand-in for the JPush client's JPushMessageReceiver (cn.jiguang.sdk:jpush), which no registry
 * serves. A BroadcastReceiver that turns a delivered notification intent into a NotificationMessage
 * and hands it to onNotifyMessageArrived or onNotifyMessageOpened.
 *
 * How a notification is delivered (by a test, or anything standing in for the push service):
 *   Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);   // or ..._RECEIVED
 *   intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
 *   intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"12\",\"type\":\"1\",\"orderValid\":\"1\"}");
 *   new JPushReceiver().onReceive(context, intent);
 * or context.sendBroadcast(intent) when the app's receiver is declared in the manifest with an
 * intent-filter for those two actions.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        NotificationMessage message = new NotificationMessage();
        message.notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            onNotifyMessageArrived(context, message);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotifyMessageOpened(context, message);
        }
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
