/*
 * Handles JPush notification callbacks. When a notification arrives, it looks up the audio and
 * vibrator services, then vibrates and plays the default notification sound, limited by a static
 * timestamp to at most once per second. When a notification is tapped, its JSON extras become a
 * PushMessage, and PushMessageActivity opens on top of MainActivity. Two helpers ask
 * ActivityManager whether the app is running or in the background.
 */
package com.dalmedor.yxrcw.jpush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import java.util.List;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.MainActivity;
import com.dalmedor.yxrcw.utils.LoggerUtils;

public class JPushReceiver extends JPushMessageReceiver {

    private static final String TAG = "JPushReceiver";
    /**
     * Time of the last tone in ms, shared by every receiver instance (each broadcast gets a new
     * one); starting at 0 lets the first call through.
     */
    private static long lastNotifiyTime=0;
    /**
     * Set by onNotifyMessageArrived just before it calls vibrateAndPlayTone, which reads both.
     */
    private AudioManager audioManager;
    /**
     * Cached after the first successful lookup, so later calls on this instance reuse it and can
     * check whether it is still playing.
     */
    private Ringtone ringtone;
    private Vibrator vibrator;

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);

        Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知: " + notificationMessage.toString());
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrateAndPlayTone(context);

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);

        Log.d(TAG, "[JPushReceiver] 通知栏被点击");

        String notificationExtras = notificationMessage.notificationExtras;
        LoggerUtils.d(TAG, notificationExtras);

        // Only the id, type and orderValid keys are read, and a missing key leaves that
        // PushMessage field null.
        JSONObject jsonObject = JSON.parseObject(notificationExtras);
        String id = jsonObject.getString("id");
        String type = jsonObject.getString("type");
        String orderValid = jsonObject.getString("orderValid");

        PushMessage pushMessage = new PushMessage();
        pushMessage.setId(id);
        pushMessage.setType(type);
        pushMessage.setOrderValid(orderValid);

        // Both intents need FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an
        // Activity. startActivities stacks them in array order, so PushMessageActivity is on top
        // and Back returns to MainActivity.
        Intent mainIntent = new Intent();
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.setClass(context, MainActivity.class);
        Intent messageIntent = new Intent();
        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This key must match the one PushMessageActivity reads.
        messageIntent.putExtra("pushMessage", pushMessage);
        messageIntent.setClass(context, PushMessageActivity.class);
        context.startActivities(new Intent[]{mainIntent, messageIntent});
    }

    private boolean getCurrentTask(Context context) {
        // Scans up to 50 running tasks and returns true if any has this package as its base or top
        // activity.
        ActivityManager am = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(50);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.baseActivity.getPackageName().equals(context.getPackageName())
                    || info.topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }

        }
        return false;
    }
    /**
     * 判断应用是否在后台
     *
     * @param context
     * @return true:应用位于后台 false:应用位于前台
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // Returns true only when this package's process reports exactly IMPORTANCE_BACKGROUND; any
        // other level, or no matching process, gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                /*
                BACKGROUND=400 EMPTY=500 FOREGROUND=100
                GONE=1000 PERCEPTIBLE=130 SERVICE=300 VISIBLE=200
                 */
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                } else {
                    Log.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 振动并播放通知提示音，1秒内最多触发一次
     */
    public void vibrateAndPlayTone(Context mContext) {

        // Example: a call at 5000 ms after one at 4400 ms is dropped because 600 < 1000, while a
        // call at 5400 ms goes ahead.
        if(System.currentTimeMillis()-lastNotifiyTime<1000){
            return;
        }

        try {
            // The time is stamped before the silent-mode check, so a call made in silent mode
            // still blocks tones for the next second.
            lastNotifiyTime = System.currentTimeMillis();

            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                Log.e("TAG","已经调成静音");
                return;
            }
            long [] pattern = {0,180,80,120};   // 停止 开启 停止 开启
            // The whole pattern lasts 380 ms: a 180 ms buzz, an 80 ms gap, then a 120 ms buzz.
            vibrator.vibrate(pattern,-1); //-1不重复，非-1为从pattern的指定下标开始重复

            // If the system has no default notification sound, the method returns after vibrating,
            // and a later call tries the lookup again.
            if(ringtone==null){
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                LoggerUtils.d(TAG,uri);
                ringtone=RingtoneManager.getRingtone(mContext.getApplicationContext(), uri);
                if(ringtone==null){
                    Log.d(TAG,"cant find ringtone at:" + uri.getPath());
                    return;
                }
            }

            if(!(ringtone.isPlaying()))
            {
                ringtone.play();
                LoggerUtils.d(TAG,"走到这了");
                String manufacturer = android.os.Build.MANUFACTURER;
                // 三星机型3秒后主动停止提示音
                if(manufacturer != null && manufacturer.toLowerCase().contains("samsung")){
                    // The background thread sleeps three seconds, then stops the ringtone only if
                    // it is still playing, and it ignores any exception.
                    final Thread t = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(3000);
                                if ((ringtone.isPlaying())) {
                                    ringtone.stop();
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    t.start();

                }
            }
        } catch (Exception e) {
            // Any failure in vibration, lookup or playback is only printed, so the callback
            // returns normally.
            e.printStackTrace();
        }

    }
}
