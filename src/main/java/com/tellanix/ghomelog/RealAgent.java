/*
 * Records app analytics: activity and fragment lifecycle calls, page views, one-off and timed
 * events, errors and identifiers. Each call becomes a record passed to RecordSaver with a numeric
 * code, a name and a time. DurationManager pairs start and end calls so the end record can carry a
 * duration: onCreate/onDestroy share the "onCreate" key, onResume/onPause share "onResume", pages
 * are keyed by page name, and events by name or by name and id. init must run first; until then
 * every recording method logs "init first!" and returns. A static showReport flag makes most calls
 * also show a toast describing what was recorded.
 */
package com.tellanix.ghomelog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.tellanix.ghomelog.util.GalmeRaClientLog;
import com.tellanix.ghomelog.util.TimeHelper;
import com.tellanix.ghomelog.util.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds per-instance state set by init. The toast flag is static, so it applies to every instance.
 */
class RealAgent implements CrashListener {

    /**
     * Assigned once, by the first init call, to the RecordSaver singleton for the application
     * context.
     */
    private RecordSaver recordSaver;

    /**
     * Application context taken from the context given to init, so holding it does not keep the
     * caller's activity alive.
     */
    private Context ctx;

    /**
     * Becomes true only at the end of the first init. Later init calls only forward new app info,
     * and every recording method returns early while it is false.
     */
    private boolean isInitialized = false;

    /**
     * Static, so setShowReport affects all instances. It is read both by showToast and by the
     * toast branches in the callers.
     */
    private static boolean showReport = false;

    private DurationManager durationManager;

    private String LOGTAG = "GalmeRaLog";

    static void setShowReport(boolean showReport) {
        RealAgent.showReport = showReport;
    }

    /**
     * On the first call this captures the application context, fetches both singletons and hands
     * the map to RecordSaver. On later calls the first context is kept and only the new map is
     * forwarded through setAppInfo.
     */
    public void init(Context context, Map<String, ?> map) {
        if (isInitialized) {
            setAppInfo(map);
            return;
        }
        ctx = context.getApplicationContext();
        recordSaver = RecordSaver.getInstance(ctx);
        recordSaver.setAppInfo(map);
        durationManager = DurationManager.getInstance();
        // Set last, so the flag is only true once both helpers are assigned.
        isInitialized = true;
    }

    void setAppInfo(Map<String, ?> map) {
        recordSaver.setAppInfo(map);
    }

    Context getCtx() {
        return this.ctx;
    }

    private void showToast(String text) {
        if (!RealAgent.showReport) {
            return;
        }
        ToastUtil.show(this.ctx, text);
    }

    /**
     * Builds "{k:v,k:v}" in the map's iteration order. A null map gives "" and an empty map gives
     * "{}". For example, a=1 and b=x give "{a:1,b:x}". The separator is empty before the first
     * entry and a comma after it, so there is no trailing comma.
     */
    private String toMapString(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        String separator = "";
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            sb.append(separator);
            sb.append(k);
            sb.append(":");
            sb.append(v);
            separator = ",";
        }
        sb.append("}");
        return sb.toString();
    }

    void onCreate(Activity activity) {
        onCreate(activity, null);
    }

    /**
     * The null check comes before the init check, so a null activity is logged as an error even
     * before init. It starts the "onCreate" context that onDestroy ends, then saves code 13 with
     * the current epoch milliseconds, no id and the optional extra info.
     */
    void onCreate(Activity activity, Map<String, Object> extraInfo) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null activity in onCreate");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        durationManager.startContext(activity, "onCreate");
        recordSaver.save(13, "onCreate", new Date().getTime(), null, extraInfo);
    }

    void onCreate(Fragment fragment) {
        onCreate(fragment, null);
    }

    /**
     * Fragment twin of the activity version: same "onCreate" context key and code 13.
     */
    void onCreate(Fragment fragment, Map<String, Object> extraInfo) {
        if (fragment == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null fragment in onCreate");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        durationManager.startContext(fragment, "onCreate");
        recordSaver.save(13, "onCreate", new Date().getTime(), null, extraInfo);
    }

    void onDestroy(Activity activity) {
        onDestroy(activity, null);
    }

    /**
     * Ends the context under the "onCreate" key that onCreate started. The returned duration is
     * not kept, so the code 12 record carries no duration.
     */
    void onDestroy(Activity activity, Map<String, Object> extraInfo) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null activity in onDestroy");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        durationManager.endContext(activity, "onCreate");
        recordSaver.save(12, "onDestroy", new Date().getTime(), null, extraInfo);
    }

    void onDestroy(Fragment fragment) {
        onDestroy(fragment, null);
    }

    void onDestroy(Fragment fragment, Map<String, Object> extraInfo) {
        if (fragment == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null fragment in onDestroy");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        durationManager.endContext(fragment, "onCreate");
        recordSaver.save(12, "onDestroy", new Date().getTime(), null, extraInfo);
    }

    void onResume(Activity activity) {
        onResume(activity, null);
    }

    /**
     * Starts the "onResume" context that onPause ends, so the later pause record can carry the
     * resumed time. Saved with code 5.
     */
    void onResume(Activity activity, Map<String, Object> extraInfo) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null activity in onResume");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        durationManager.startContext(activity, "onResume");
        recordSaver.save(5, "onResume", new Date().getTime(), null, extraInfo);
    }

    void onResume(Fragment fragment) {
        onResume(fragment, null);
    }

    void onResume(Fragment fragment, Map<String, Object> extraInfo) {
        if (fragment == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null fragment in onResume");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        durationManager.startContext(fragment, "onResume");
        recordSaver.save(5, "onResume", new Date().getTime(), null, extraInfo);
    }

    void onPause(Activity activity) {
        onPause(activity, null);
    }

    /**
     * endContext with the "onResume" key returns the duration that the save overload with a
     * duration argument stores alongside code 6.
     */
    void onPause(Activity activity, Map<String, Object> extraInfo) {
        if (activity == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null activity in onPause");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        long duration = durationManager.endContext(activity, "onResume");
        recordSaver.save(6, "onPause", new Date().getTime(), null, duration, extraInfo);
    }

    void onPause(Fragment fragment) {
        onPause(fragment, null);
    }

    /**
     * Same pairing as the activity version, keyed by the fragment.
     */
    void onPause(Fragment fragment, Map<String, Object> extraInfo) {
        if (fragment == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null fragment in onPause");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        long duration = durationManager.endContext(fragment, "onResume");
        recordSaver.save(6, "onPause", new Date().getTime(), null, duration, extraInfo);
    }

    /**
     * The toast is shown before the init check, so it appears even when uninitialized. Here the
     * uninitialized case is logged at error level. The record map sets page_id and page_name to
     * the same pageName, active_id to "show" and request_id to an empty string, and is saved with
     * code 7.
     */
    void onPageStart(String pageName) {
        if (RealAgent.showReport) {
            showToast("pageStart:" + pageName);
        }
        if (!isInitialized) {
            Log.e(LOGTAG, "init first!");
            return;
        }
        durationManager.startPage(pageName);
        Map<String, Object> result = new HashMap<>(3);
        result.put("page_id", pageName);
        result.put("page_name", pageName);
        result.put("active_id", "show");
        result.put("request_id", "");
        recordSaver.save(7, pageName, new Date().getTime(), null, result);
    }

    /**
     * endPage(pageName) returns the time since the matching onPageStart. The duration goes both
     * into the map and as a separate save argument under code 8, with active_id "close".
     */
    void onPageEnd(String pageName) {
        if (RealAgent.showReport) {
            showToast("pageEnd:" + pageName);
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        long duration = durationManager.endPage(pageName);
        Map<String, Object> result = new HashMap<>(3);
        result.put("page_id", pageName);
        result.put("page_name", pageName);
        result.put("active_id", "close");
        result.put("duration", duration);
        recordSaver.save(8, pageName, new Date().getTime(), null, duration, result);
    }

    /**
     * Saves code 11 with the current time and no id or data. Unlike the five-argument form, it
     * adds no timestamp fields.
     */
    void onEvent(Context context, String eventName) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEvent");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (RealAgent.showReport) {
            showToast("event:" + eventName);
        }
        recordSaver.save(11, eventName, new Date().getTime(), null);
    }

    /**
     * The overloads below all funnel into the five-argument form. Where zip is not given it
     * defaults to true, and a missing id is passed as null.
     */
    void onEvent(Context context, String eventName, String eventId) {
        onEvent(context, eventName, eventId, null);
    }

    void onEvent(Context context, String eventName, Map<String, Object> data) {
        onEvent(context, eventName, null, data);
    }

    void onEvent(Context context, String eventName, Map<String, Object> data, boolean zip) {
        onEvent(context, eventName, null, data, zip);
    }

    void onEvent(Context context, String eventName, String eventId, Map<String, Object> data) {
        onEvent(context, eventName, eventId, data, true);
    }

    /**
     * The toast prints the data before the time fields are added. The record is saved with 0L as
     * its time, so the time travels only in the data map's fields.
     */
    void onEvent(Context context, String eventName, String eventId, Map<String, Object> data, boolean zip) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEvent");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (RealAgent.showReport) {
            showToast("event:" + eventName + "; tag:" + eventId + "; data:" + toMapString(data));
        }
        // callers without data still get the time fields
        if (data == null) {
            data = new HashMap<>();
        }
        // The caller's map is modified in place, so any existing timestamp or event_time keys are
        // overwritten. Each field takes its own new Date(), and both are formatted by TimeHelper.
        data.put("timestamp", TimeHelper.getISO8601Timestamp(new Date().getTime()));
        data.put("event_time", TimeHelper.longToTimeString(new Date().getTime()));
        recordSaver.save(11, eventName, 0L, eventId, data, zip);
    }

    /**
     * Starts a timer keyed by eventName alone, and onEventEnd(context, eventName) reads it back.
     * Saved with code 9, and the uninitialized case is logged at error level.
     */
    void onEventStart(Context context, String eventName) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEventBegin");
            return;
        }
        if (!isInitialized) {
            Log.e(LOGTAG, "init first!");
            return;
        }
        if (RealAgent.showReport) {
            showToast("startEvent:" + eventName);
        }
        durationManager.startEvent(eventName);
        recordSaver.save(9, eventName, new Date().getTime(), null);
    }

    /**
     * endEvent(eventName) returns the elapsed time since the name-only start. It is saved with
     * code 10.
     */
    void onEventEnd(Context context, String eventName) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEventEnd");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (RealAgent.showReport) {
            showToast("endEvent:" + eventName);
        }
        long duration = durationManager.endEvent(eventName);
        recordSaver.save(10, eventName, new Date().getTime(), null, duration);
    }

    /**
     * Start and end must pass the same name and id pair to DurationManager, through onEventEnd or
     * onKVEventEnd with that id.
     */
    void onEventStart(Context context, String eventName, String eventId) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEventBegin");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (RealAgent.showReport) {
            showToast("startEvent:" + eventName + "; tag:" + eventId);
        }
        durationManager.startEvent(eventName, eventId);
        recordSaver.save(9, eventName, new Date().getTime(), eventId);
    }

    void onEventEnd(Context context, String eventName, String eventId) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onEventEnd");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (RealAgent.showReport) {
            showToast("endEvent:" + eventName + "; tag:" + eventId);
        }
        // The duration comes from the start registered under this name and id pair.
        long duration = durationManager.endEvent(eventName, eventId);
        recordSaver.save(10, eventName, new Date().getTime(), eventId, duration);
    }


    /**
     * Behaves like the id form of onEventStart, but also attaches data to the code 9 start record.
     * No time fields are added here, unlike onEvent.
     */
    void onKVEventStart(Context context, String eventName, Map<String, Object> data, String eventId) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onKVEventBegin");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (RealAgent.showReport) {
            showToast("startEvent:" + eventName + "; tag:" + eventId + "; data:" + toMapString(data));
        }
        durationManager.startEvent(eventName, eventId);
        recordSaver.save(9, eventName, new Date().getTime(), eventId, data);
    }

    /**
     * Matches onKVEventStart through the same name and id. The start data is not repeated; only
     * the duration is saved with code 10.
     */
    void onKVEventEnd(Context context, String eventName, String eventId) {
        if (context == null) {
            GalmeRaClientLog.e("GalmeRaLogConfig", "unexpected null context in onKVEventEnd");
            return;
        }
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        if (RealAgent.showReport) {
            showToast("endEvent:" + eventName + "; tag:" + eventId);
        }
        long duration = durationManager.endEvent(eventName, eventId);
        recordSaver.save(10, eventName, new Date().getTime(), eventId, duration);
    }

    /**
     * Guarded only by the init check, with no null-context check. The message is saved through
     * saveError with the current time.
     */
    void reportError(Context context, String msg) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        recordSaver.saveError(msg, new Date().getTime());
    }

    /**
     * Throwable overload. saveError receives the exception itself with the current time.
     */
    void reportError(Context context, Throwable e) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        recordSaver.saveError(e, new Date().getTime());
    }

    /**
     * After the init check, the three strings are passed unchanged with the current time to
     * saveAppInfo.
     */
    void reportAppInfo(String qq, String phone, String email) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        recordSaver.saveAppInfo(new Date().getTime(), qq, phone, email);
    }

    /**
     * Forwards the given device id to RecordSaver once initialized. Before init, the value is
     * dropped after the log line.
     */
    void setDeviceIdServer(String deviceId) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        recordSaver.saveDeviceIdServer(deviceId);
    }

    /**
     * Forwards the oaid value to RecordSaver once initialized. Before init, the value is dropped
     * after the log line.
     */
    void setOaidKey(String oaid) {
        if (!isInitialized) {
            Log.d(LOGTAG, "init first!");
            return;
        }
        recordSaver.saveOaid(oaid);
    }

    @Override
    public void onAppCrash(Throwable e) {
    }
}
