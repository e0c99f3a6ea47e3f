package com.tellanix.ghomelog;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * The event log's public entry points, over one RealAgent. Calls made before init are dropped by
 * the agent (it only logs "init first!"), so callers may log at any time.
 */
public class GalmeRaLog {

    static RealAgent agent = new RealAgent();

    /**
     * url is the full upload address (the log host plus "/report/ge/app"); map is the app info
     * that every record carries.
     */
    public static void init(Activity activity, String url, Map<String, Object> map) {
        GalmeRaLogConfig.UPLOAD_URL = url;
        agent.init(activity, map);
    }

    public static void onEvent(Context context, String eventName, Map<String, Object> data) {
        agent.onEvent(context, eventName, data);
    }

    /**
     * hasPhoneId false leaves the device identifiers out of the record.
     */
    public static void onEvent(Context context, String eventName, Map<String, Object> data, boolean hasPhoneId) {
        agent.onEvent(context, eventName, data, hasPhoneId);
    }

    public static void setDeviceIdServer(String deviceId) {
        agent.setDeviceIdServer(deviceId);
    }

    public static void reportAppInfo(String qq, String phone, String email) {
        agent.reportAppInfo(qq, phone, email);
    }

    public static void reportError(Context context, String msg) {
        agent.reportError(context, msg);
    }
}
