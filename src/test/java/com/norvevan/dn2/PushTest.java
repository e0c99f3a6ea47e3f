/*
 * Checks local notifications scheduled through MainActivity.notifyByAlarm and GPush. An accepted
 * call sets an RTC_WAKEUP alarm, and firing it starts TimerService, which posts a notification
 * whose id is the given type. The cancel calls remove both the alarms and the posted
 * notifications. setUp gives the helpers one initialized activity plus shadows of its alarm and
 * notification managers: notify returns the callback JSON, schedule sets a notification a minute
 * ahead, and fire replays an alarm by hand. Input with no id or time gets an error code and
 * schedules nothing.
 */
package com.norvevan.dn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velrizo.google.gpush.GPush;
import com.velrizo.google.gpush.NotifyObject;
import com.velrizo.google.gpush.TimerService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MainActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        activity = UnityHost.initialized();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private JSONObject notify(String json) {
        activity.notifyByAlarm(UnityHost.GAME_OBJECT, json);
        return UnityHost.await("AGHomeNotifyCallback");
    }

    private void schedule(int type) throws Exception {
        // One minute ahead, so the alarm is still scheduled and not yet due when the test fires it
        // itself.
        long at = System.currentTimeMillis() + 60000;
        // The type given here is the id the tests later look up, as in schedule(7) followed by
        // getNotification(7).
        assertEquals("0", notify("{\"type\":" + type + ",\"title\":\"Energy full\",\"content\":\"Come back\",\"firstTime\":" + at + "}")
                .getString("returnCode"));
    }

    /**
     * Fires the alarm as the system would: its PendingIntent starts the service the manifest names
     * for its intent. (With a copy: Robolectric's PendingIntent.send writes the component it
     * resolves into the intent, which would then no longer match when the alarm is cancelled.)
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        activity.startService(new Intent(shadowOf(alarm.operation).getSavedIntent()));
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Fails unless the manifest maps the alarm's intent to TimerService.
        assertEquals(TimerService.class.getName(),
                activity.getPackageManager().resolveService(started, 0).serviceInfo.name);
        // Robolectric does not run started services itself, so the service is built with the
        // started intent and its start command is run by hand; that is what posts the
        // notification.
        Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void alarmShowsNotificationWhoseTapOpensMainActivity() throws Exception {
        schedule(7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Nothing is posted until the alarm fires.
        assertNull(notifications.getNotification(7));

        fire(alarm);
        Notification shown = notifications.getNotification(7);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification is posted on a channel whose id is the game id.
        assertEquals(UnityHost.GAME_ID, shown.getChannelId());
        // Sending the tap intent must start MainActivity.
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notifyObjectWithoutIdOrTimeIsRejected() throws Exception {
        // A call without type has no id and one without firstTime has no time; both answer
        // -10869998, each with its own message.
        JSONObject noId = notify("{\"title\":\"t\",\"firstTime\":" + (System.currentTimeMillis() + 60000) + "}");
        assertEquals("-10869998", noId.getString("returnCode"));
        assertEquals("参数错误：请传入通知id", noId.getString("returnMessage"));
        JSONObject noTime = notify("{\"type\":3,\"title\":\"t\"}");
        assertEquals("-10869998", noTime.getString("returnCode"));
        assertEquals("参数错误：请传入通知时间", noTime.getString("returnMessage"));
        // Neither rejected call leaves an alarm behind.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelByIdThenAllRemovesAlarmsAndNotifications() throws Exception {
        schedule(1);
        schedule(2);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            fire(alarm);
        }
        assertEquals(2, notifications.size());

        activity.cancelNotificationById(UnityHost.GAME_OBJECT, 1, true, false);
        // Cancelling id 1 removes its notification and its alarm and leaves those of id 2.
        assertNull(notifications.getNotification(1));
        assertNotNull(notifications.getNotification(2));
        assertEquals(1, alarms.getScheduledAlarms().size());

        activity.cancelNotificationAll(UnityHost.GAME_OBJECT, true, false);
        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void anInvalidEntryInAMapSkipsOnlyItselfAndTheOthersCanBeCancelled() {
        Map<Integer, NotifyObject> map = new HashMap<>();
        for (int type = 1; type <= 3; type++) {
            NotifyObject nO = new NotifyObject();
            nO.type = type;
            nO.icon = R.drawable.game_ic_launcher;
            nO.activityClass = MainActivity.class;
            // The entry for type 2 has no firstTime, so it alone is skipped while types 1 and 3
            // are scheduled.
            nO.firstTime = type == 2 ? null : System.currentTimeMillis() + 60000;
            map.put(type, nO);
        }
        // The result callback is ignored here; only the scheduled alarms are checked.
        GPush.notifyByAlarm(activity, map, (code, msg, nO) -> { });
        assertEquals(2, alarms.getScheduledAlarms().size());
        // cancelNotificationAll on the activity also removes the alarms GPush set straight from
        // the map.
        activity.cancelNotificationAll(UnityHost.GAME_OBJECT, true, false);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
