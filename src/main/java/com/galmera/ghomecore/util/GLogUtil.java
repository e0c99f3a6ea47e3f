/*
 * Sends event logs through GalmeRaLog.onEvent. The string overload wraps a method name and its
 * parameter text in a map and sends it with the last flag true. Lifecycle log types and a few
 * consent and resume/pause methods are the exception and get false. The map overload passes its
 * map straight on with true, and getJsonParams merges a string map into a JSON object parsed from
 * text.
 */
package com.galmera.ghomecore.util;

import android.content.Context;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.tellanix.ghomelog.GalmeRaLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GLogUtil
 * 事件日志工具类
 */
public class GLogUtil {

    public static void gLogPost(Context context, String aLogType, String method, String apiparams) {
        gLogPost(context, aLogType, method, apiparams, true);
    }

    public static void gLogPost(Context context, String aLogType, Map<String, Object> map) {
        GalmeRaLog.onEvent(context, aLogType, map,true );
    }

    private static void gLogPost(Context context, String aLogType, String method, String apiparams, boolean hasPhoneId) {
        Map<String, Object> map = new HashMap<>();
        map.put("method", method);
        // apiparams passes through StringUtil.getSubString with a limit of 500 before it is
        // stored.
        map.put("api_params", StringUtil.getSubString(apiparams, 500));

        Log.error("GLog", "methodName: " + method);

        // A null aLogType skips this test and uses hasPhoneId.
        if (null != aLogType && (aLogType.equals("GHomeInternationallifeCycle")
                || method.equals("getAgreementStatus") || method.equals("doPrivacyAgreement")
                || method.equals("AppLog.onResume") || method.equals("AppLog.onPause"))) {
            GalmeRaLog.onEvent(context, aLogType, map, false);
        } else {
            GalmeRaLog.onEvent(context, aLogType, map, hasPhoneId);
        }
    }

    public static String getJsonParams(Map<String, String> params, String cpurl) {
        String result = "";
        try {
            JSONObject json = new JSONObject(cpurl);
            //自增参数
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries from params overwrite keys of the same name, so cpurl {"a":"1"} with
                    // {a:"2"} gives {"a":"2"}. Text that is not a JSON object yields "".
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
