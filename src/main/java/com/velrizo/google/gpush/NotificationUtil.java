/*
 * Schedules notifications through AlarmManager, posts them, and cancels posted notifications and
 * scheduled alarms. notifyByAlarm checks each NotifyObject, serializes it into intent extras and
 * hands it to AlarmTimerUtil. It records each accepted id in the string set KEY_MAX_ALARM_ID of
 * the SHARE_PREFERENCE_NOTIFICATION preferences, and the clear methods read that set to cancel
 * alarms by id. notifyByAlarmByReceiver turns a NotifyObject into a notification built for the
 * running Android version and posts it under the object's id. init must run first in the process,
 * because on 8.0 and later every post uses the channel id it stores.
 */
package com.velrizo.google.gpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 通知基本工具类，可根据业务需求进行调整改造
 */
public class NotificationUtil {

    /**
     * Used by every post on Android 8.0 and later, both as the channel id and as the builder's
     * channel; it holds only what the last init call stored in this process.
     */
    private static String channelId = "";

    static private final String TAG = "NotificationUtil";

    /**
     * 只需在开始的时候进行一次通知渠道设置初始化
     *
     * @param context
     * @param mcID
     */
    public static void init(Context context, String mcID) {
        // Only stores the id; the channel itself is created by notifyMsg on each post, so calling
        // init again changes which channel later posts go to.
        channelId = mcID;
    }

    /**
     * 通过定时器启动通知
     *
     * @param context
     * @param nOMap   通知对象
     */
    public static void notifyByAlarm(Context context, Map<Integer, NotifyObject> nOMap, final GPushListener gPushListener) {
        //获取保存的定时器
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified in place; the copy
        // gathers new ids and is written back whole, so ids from earlier calls are kept and a
        // repeated id is stored once.
        Set<String> set = new HashSet<String>(sharedPreferences.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>()));
        // An invalid entry is reported and skipped; the entries after it are still scheduled, and
        // every scheduled id is saved below so that clearAllAlarm can cancel it.
        for (Integer key : nOMap.keySet()) {
            if (!nOMap.containsKey(key))
                break;
            NotifyObject nO = nOMap.get(key);
            // A null value is skipped without any callback, and its key is not recorded.
            if (nO == null) {
                continue;
            }
            // Each check below reports -10869998 through the listener before moving on, and a
            // rejected entry never reaches the id set, so the clear methods will not try to cancel
            // it.
            if (nO.type == null) {
                gPushListener.onResult(-10869998, "参数错误：请传入通知id", nO);
                Log.d("GHOME_GPUSH", "参数错误：请传入通知id");
                continue;
            }
            // firstTime becomes an RTC_WAKEUP trigger in AlarmTimerUtil, so it is a wall-clock
            // time in milliseconds; null, zero and negative values are rejected.
            if (nO.firstTime == null || nO.firstTime <= 0) {
                gPushListener.onResult(-10869998, "参数错误：请传入通知时间", nO);
                Log.d("GHOME_GPUSH", "参数错误：请传入通知时间");
                continue;
            }
            // Zero counts as no resource, since an int field that was never set stays 0.
            if (nO.icon == 0) {
                gPushListener.onResult(-10869998, "参数错误：请传入通知icon", nO);
                Log.d("GHOME_GPUSH", "参数错误：请传入通知icon");
                continue;
            }
            // notifyMsg needs this class to build the intent that runs when the notification is
            // tapped.
            if (nO.activityClass == null) {
                gPushListener.onResult(-10869998, "参数错误：请传入通知回调类", nO);
                Log.d("GHOME_GPUSH", "参数错误：请传入通知回调类");
                continue;
            }
            if (nO.firstTime > 0) {
                try {
                    // These become extras on the alarm intent: the id under KEY_NOTIFY_ID, and the
                    // whole object under KEY_NOTIFY, serialized by NotifyObject.to into a String
                    // from which NotifyObject.from can rebuild it.
                    Map<String, Serializable> map = new HashMap<>();
                    map.put("KEY_NOTIFY_ID", nO.type);
                    map.put("KEY_NOTIFY", NotifyObject.to(nO));
                    // Default interval when none above zero is given: AlarmManager.INTERVAL_DAY =
                    // 86,400,000 ms, one day.
                    if (nO.isRepeat) {
                        /**
                         * 重复，间隔未设置或不大于0时默认为一天
                         */
                        AlarmTimerUtil.setAlarmTimer(context, nO, true, nO.intervalTime != null && nO.intervalTime > 0 ? nO.intervalTime : AlarmManager.INTERVAL_DAY, context.getPackageName() + ".TIMER_ACTION", map, gPushListener);
                    } else {
                        /**
                         * 不重复
                         */
                        AlarmTimerUtil.setAlarmTimer(context, nO, false, 0, context.getPackageName() + ".TIMER_ACTION", map, gPushListener);
                    }
                } catch (IOException e) {
                    // Only NotifyObject.to throws IOException here, so setAlarmTimer is never
                    // reached for this entry; the failure is reported with its message and the id
                    // is still recorded below.
                    gPushListener.onResult(-10869998, e.getMessage(), nO);
                    e.printStackTrace();
                }
            }
            // Runs for every entry that passed the checks, even one whose serialization failed;
            // ids are stored as decimal strings, for example 7 becomes "7", which the clear
            // methods parse back with Integer.parseInt.
            set.add(nO.type + "");
        }
        //保存到本地
        sharedPreferences.edit().putStringSet("KEY_MAX_ALARM_ID", set).commit();
    }


    /**
     * 通过定时器启动通知(接收器专用，请勿其他地方调用！！)
     *
     * @param context
     * @param nO      通知对象
     */
    public static void notifyByAlarmByReceiver(Context context, NotifyObject nO) {
        // Both null guards return silently, since there is no listener here to report to.
        if (context == null) {
            return;
        }
        if (nO == null) {
            return;
        }
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current time is passed so the time check in notifyMsg passes; the object's own id
        // becomes the notification id, so a later post with the same id replaces this one.
        notifyMsg(context, nO, nO.type, System.currentTimeMillis(), mNotifyMgr);
    }

    /**
     * @param context
     * @param nO
     * @param nid        通知ID
     * @param time       通知时间
     * @param mNotifyMgr
     */
    private static void notifyMsg(Context context, NotifyObject nO, int nid, long time, NotificationManager mNotifyMgr) {
        if (context == null) {
            return;
        }
        if (nO == null) {
            return;
        }
        // A null manager is looked up again, so callers may pass null.
        if (mNotifyMgr == null)
            mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // time is used only by this guard; the time shown on the notification comes from the clock
        // in each builder.
        if (time <= 0) {
            return;
        }
        // Explicit intent to the activity to open; the param extra is added only when it is
        // non-blank, so a null or whitespace-only value sends no param key.
        Intent intent = new Intent(context, nO.activityClass);
        if (nO.param != null && nO.param.trim().length() > 0)
            intent.putExtra("param", nO.param);
        Notification notification = null;
        PendingIntent pi = null;
        String title = nO.title;
        String content = nO.content;
        //兼容android12  使用FLAG_UPDATE_CURRENT换成 FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code nO.type keys the PendingIntent by notification id: with
            // FLAG_UPDATE_CURRENT a later notification with the same id and activity class reuses
            // it and replaces its extras, while different ids get separate intents.
            pi = PendingIntent.getActivity(context, nO.type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(context, nO.type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // With NotifyObject's default importanceType of 4 the channel is requested as
        // IMPORTANCE_HIGH; a value of 2 gives IMPORTANCE_LOW.
        int importance = NotificationManager.IMPORTANCE_NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /**
             * 8.0及以上，importanceType 0~4 对应系统的紧急程度，其他值视为无
             */
            if (nO.importanceType == 0) {
                importance = NotificationManager.IMPORTANCE_NONE;
            } else if (nO.importanceType == 1) {
                importance = NotificationManager.IMPORTANCE_MIN;
            } else if (nO.importanceType == 2) {
                importance = NotificationManager.IMPORTANCE_LOW;
            } else if (nO.importanceType == 3) {
                importance = NotificationManager.IMPORTANCE_DEFAULT;
            } else if (nO.importanceType == 4) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }
            // The channel is built and registered on every post, using the id stored by init and
            // the importance chosen above.
            NotificationChannel channel = new NotificationChannel(
                    channelId, "notice", importance);
            channel.enableLights(true);
            channel.setDescription("notice");
            channel.enableLights(true);
            //设置通知显示颜色
            channel.setLightColor(Color.GREEN);
            //设置是否震动
            channel.enableVibration(true);
            //设置角标
            channel.setShowBadge(false);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //在创建的时候如果渠道id已经存在，这里通道就无法操作
            mNotifyMgr.createNotificationChannel(channel);
            // The builder is tied to the same channel id, so the post goes to the channel just
            // registered.
            Notification.Builder builder = new Notification.Builder(context, channelId);

            // Big text wins over big picture when both flags are set; in the big-text case only
            // the style carries the content and no plain content text is set.
            if (nO.showBigText) {
                builder.setStyle(new Notification.BigTextStyle().bigText(nO.content));
            } else {
                if (nO.showBigLarge) {
                    // bigLarge is a drawable resource id, decoded each time this branch runs.
                    builder.setStyle(new Notification.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(context.getResources(), nO.bigLarge)));
                    builder.setContentText(nO.content);
                } else {
                    builder.setContentText(nO.content);
                }
            }
            // Auto-cancel removes the notification on tap and setOngoing(false) lets the user
            // dismiss it; the shown time is the moment of posting, not firstTime.
            builder.setAutoCancel(true)
                    .setContentIntent(pi)
                    .setContentTitle(nO.title)
                    .setOngoing(false)
                    .setSmallIcon(nO.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nO.largeIcon))
                    .setWhen(System.currentTimeMillis());
            // The subtext line appears only for non-blank text.
            if (nO.subText != null && nO.subText.trim().length() > 0)
                builder.setSubText(nO.subText);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /**
             * 6.0至8.0
             */
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            // Android 6.0 to 7.1 go through NotificationCompat with the same layout rules as the
            // 8.0 branch, using the title and content locals read from nO, and no channel is
            // registered here.
            if (nO.showBigText) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
            } else {
                if (nO.showBigLarge) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(context.getResources(), nO.bigLarge)));
                    builder.setContentText(content);
                } else {
                    builder.setContentText(content);
                }
            }
            builder.setContentTitle(title)
                    .setSmallIcon(nO.icon)// 设置状态栏中的小图标，尺寸一般建议在24×24，这个图标也可以在通知内容中用到，可以根据一些业务进行切换
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nO.largeIcon))//设置通知内容中的图标
                    .setContentIntent(pi)
                    .setAutoCancel(true)//表示当通知栏被点击之后，该通知会被自动清除
                    .setOngoing(false)//false代表的是可以通过右滑删除，true是不能通过右滑删除
                    .setWhen(System.currentTimeMillis());//设置通知发出的时间为发出通知时的时间
            if (nO.subText != null && nO.subText.trim().length() > 0)
                builder.setSubText(nO.subText);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            /**
             * 4.1至5.1
             */
            Notification.Builder builder = new Notification.Builder(context);
            // The platform builder is used without a channel id here; the style rules match the
            // branches above.
            if (nO.showBigText) {
                builder.setStyle(new Notification.BigTextStyle().bigText(nO.content));
            } else {
                if (nO.showBigLarge) {
                    builder.setStyle(new Notification.BigPictureStyle().bigPicture(BitmapFactory.decodeResource(context.getResources(), nO.bigLarge)));
                    builder.setContentText(nO.content);
                } else {
                    builder.setContentText(nO.content);
                }
            }
            builder.setAutoCancel(true)
                    .setContentIntent(pi)
                    .setContentTitle(nO.title)
                    .setOngoing(false)
                    .setSmallIcon(nO.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nO.largeIcon))
                    .setWhen(System.currentTimeMillis());
            if (nO.subText != null && nO.subText.trim().length() > 0)
                builder.setSubText(nO.subText);
            notification = builder.build();
        }
        // Null only when no branch above matched, that is below Android 4.1; then nothing is
        // posted or logged.
        if (notification != null) {
            //前台通知，发通知
            mNotifyMgr.notify(nid, notification);
            Log.d(TAG, "通知来啦！" + nO.toString());
        }
    }


    /**
     * 清理所有通知（不包含定时器）
     *
     * @param context
     */
    public static void clearAllNotifyMsg(Context context) {
        try {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted; scheduled alarms stay registered, so
            // a repeating alarm can post again later.
            mNotifyMgr.cancelAll();
        } catch (Exception e) {
            // Any failure, including a null context, is only logged.
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 清理所有定时器（不包含通知）
     *
     * @param context
     */
    public static void clearAllAlarm(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            // Only read here, so the returned set is used without a copy; each stored id rebuilds
            // the same action and request code that notifyByAlarm scheduled with.
            Set<String> set = sharedPreferences.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>());
            for (String id_str : set) {
                // Integer.parseInt throws on a non-numeric entry; the catch then logs it, the
                // remaining ids are not cancelled and the preference key is left in place.
                AlarmTimerUtil.cancelAlarmTimer(context, context.getPackageName()
                        + ".TIMER_ACTION", Integer.parseInt(id_str));
            }
            // Removed only after every id was cancelled, so a later notifyByAlarm starts from an
            // empty set.
            sharedPreferences.edit().remove("KEY_MAX_ALARM_ID").commit();
        } catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 清理所有通知以及定时器
     *
     * @param context
     */
    public static void clearAllNotifyMsgAndAlarm(Context context) {
        try {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // One try block covers both steps, so if cancelling notifications throws, no alarm is
            // cancelled and the stored ids remain.
            mNotifyMgr.cancelAll();

            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            Set<String> set = sharedPreferences.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>());
            for (String id_str : set) {
                AlarmTimerUtil.cancelAlarmTimer(context, context.getPackageName()
                        + ".TIMER_ACTION", Integer.parseInt(id_str));
            }
            sharedPreferences.edit().remove("KEY_MAX_ALARM_ID").commit();
        } catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 清理一个通知
     *
     * @param context
     * @param id      通知id
     */
    public static void clearOneNotifyMsg(Context context, int id) {
        try {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels only a posted notification with this id; an alarm with the same id stays and
            // can post it again.
            mNotifyMgr.cancel(id);
        } catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 清理一个定时器
     *
     * @param context
     * @param id      定时器id
     */
    public static void clearOneAlarm(Context context, int id) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            // Copied because this set is modified and written back, and the instance returned by
            // getStringSet must not be changed.
            Set<String> set = new HashSet<String>(sharedPreferences.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>()));
            for (String id_str : set) {
                // Ids are compared as strings, for example id 12 matches "12"; if none matches, no
                // alarm is cancelled and the preference is unchanged.
                if (id_str.equals(id + "")) {
                    set.remove(id_str);
                    AlarmTimerUtil.cancelAlarmTimer(context, context.getPackageName()
                            + ".TIMER_ACTION", id);
                    sharedPreferences.edit().putStringSet("KEY_MAX_ALARM_ID", set).commit();
                    // Leaving the loop right after set.remove stops iteration over a HashSet
                    // changed during iteration, which can throw ConcurrentModificationException.
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }

    /**
     * 清理一个通知以及定时器
     *
     * @param context
     * @param id      通知以及定时器id
     */
    public static void clearOneNotifyMsgAndAlarm(Context context, int id) {
        try {
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is cancelled before the alarm lookup; if this call throws, the
            // alarm stays scheduled and its id stays stored.
            mNotifyMgr.cancel(id);


            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
            Set<String> set = new HashSet<String>(sharedPreferences.getStringSet("KEY_MAX_ALARM_ID", new HashSet<String>()));

            for (String id_str : set) {
                // Same match-and-cancel as clearOneAlarm; the break after set.remove likewise
                // keeps the changed set from being iterated further.
                if (id_str.equals(id + "")) {
                    set.remove(id_str);
                    AlarmTimerUtil.cancelAlarmTimer(context, context.getPackageName()
                            + ".TIMER_ACTION", id);
                    sharedPreferences.edit().putStringSet("KEY_MAX_ALARM_ID", set).commit();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "取消通知失败", e);
        }
    }
}
