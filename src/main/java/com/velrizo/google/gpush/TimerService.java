/*
 * Restores the notification from the Intent extra and hands it to NotificationUtil, then stops
 * itself. Bad data is caught and logged, so it never crashes the app process.
 */
package com.velrizo.google.gpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 定时器到点时 AlarmTimerUtil 的 PendingIntent（action 为 包名.TIMER_ACTION）启动的服务：
 * 从 KEY_NOTIFY 还原通知对象并显示通知
 */
public class TimerService extends Service {

    private static final String TAG = "GHOME_GPUSH";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent or one without KEY_NOTIFY is ignored, and the service still stops below.
        if (intent != null && intent.hasExtra("KEY_NOTIFY")) {
            try {
                NotifyObject nO = NotifyObject.from(intent.getStringExtra("KEY_NOTIFY"));
                NotificationUtil.notifyByAlarmByReceiver(this, nO);
            } catch (Exception e) {
                // KEY_NOTIFY_ID is read only for the log line and shows -1 when it is absent.
                Log.e(TAG, "通知对象还原失败, id=" + intent.getIntExtra("KEY_NOTIFY_ID", -1), e);
            }
        }
        // stopSelf(startId) stops only if no later start is pending, so an alarm that arrives
        // during this call still gets handled.
        stopSelf(startId);
        // START_NOT_STICKY: if the process is killed, the service is not restarted with a null
        // Intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
