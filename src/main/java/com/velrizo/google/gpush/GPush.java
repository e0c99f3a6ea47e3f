/*
 * Facade for local notifications that hands every call to NotificationUtil. init should run first
 * so the notification channel exists. notifyByAlarm only schedules alarms; TimerService shows each
 * notification when its alarm fires. The clear methods cancel both the shown notification and its
 * pending alarm.
 */
package com.velrizo.google.gpush;

import android.content.Context;

import java.util.Map;

/**
 * 本地推送入口：初始化通知渠道，按定时器发通知，清理通知及定时器，均交给 NotificationUtil
 */
public class GPush {

    public static final String TAG = "GHome.GPush";

    /**
     * 初始化，游戏 id 作为通知渠道 id
     *
     * @param context
     * @param gameId
     */
    public static void init(Context context, String gameId) {
        NotificationUtil.init(context, gameId);
    }

    /**
     * 按定时器发通知，每个通知的结果回调一次
     */
    public static void notifyByAlarm(Context context, Map<Integer, NotifyObject> nOMap, GPushListener listener) {
        // The map's Integer key goes with its NotifyObject; the listener is told about each entry
        // separately.
        NotificationUtil.notifyByAlarm(context, nOMap, listener);
    }

    /**
     * 清理一个通知以及定时器。通知不显示角标（setShowBadge(false)）也没有移除回调，
     * removeIcon 与 needNotifyRemovedCallback 在此无事可做
     */
    public static void clearOneNotifyMsgAndAlarm(Context context, int id, boolean removeIcon, boolean needNotifyRemovedCallback) {
        NotificationUtil.clearOneNotifyMsgAndAlarm(context, id);
    }

    /**
     * 清理所有通知以及定时器，参数同上
     */
    public static void clearAllNotifyMsgAndAlarm(Context context, boolean removeIcon, boolean needNotifyRemovedCallback) {
        NotificationUtil.clearAllNotifyMsgAndAlarm(context);
    }
}
