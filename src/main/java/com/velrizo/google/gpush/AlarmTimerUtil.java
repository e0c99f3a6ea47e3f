package com.velrizo.google.gpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

/**
 * 定时器工具类
 */
public class AlarmTimerUtil {
    /**
     * 设置定时器
     *
     * @param context
     * @param nO           通知对象
     * @param isRepeat     是否重复(精度不准确)  true:重复   false:不重复
     * @param repeatTime   重复频率
     * @param action       定时器回调Action
     * @param map          附加到Intent的参数，为null时不附加
     * @param gPushListener 回调
     */
    public static void setAlarmTimer(final Context context, final NotifyObject nO, boolean isRepeat, long repeatTime, String action, Map<String, Serializable> map, final GPushListener gPushListener) {
        // The intent names an action and this app's package (a service intent must be explicit),
        // and its extras are ignored when pending intents are matched. cancelAlarmTimer finds this
        // alarm again by building the same action and package with the same id.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        if (map != null) {
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
        }
        PendingIntent pendingIntent = null;
        // API 31 and above require an explicit mutability flag. The request code nO.type gives one
        // alarm per notification id, so scheduling the same id again replaces the earlier alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 标记FLAG_IMMUTABLE表示当前PendingIntent不可变，|号分隔
            pendingIntent = PendingIntent.getService(context, nO.type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // 小于31的处理方式
            pendingIntent = PendingIntent.getService(context, nO.type, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        // RTC_WAKEUP means firstTime is wall-clock milliseconds since the epoch, and the device is
        // woken for it.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isRepeat) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nO.firstTime, repeatTime, pendingIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nO.firstTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nO.firstTime, pendingIntent), pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nO.firstTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, nO.firstTime, pendingIntent);
            }
        }
        Log.d("GHOME_GPUSH", "" + nO.toString());
        // Called once per scheduled alarm, right after scheduling; the listener must not be null.
        gPushListener.onResult(0, "SUCCESS", nO);
    }

    /**
     * 取消定时器
     *
     * @param context
     * @param action  定时器回调Action
     * @param id      通知id
     */
    public static void cancelAlarmTimer(Context context, String action, int id) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 标记FLAG_IMMUTABLE表示当前PendingIntent不可变，|号分隔
            pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // 小于31的处理方式
            pendingIntent = PendingIntent.getService(context, id, intent, 0);

        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
