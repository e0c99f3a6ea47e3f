package com.common;

import android.util.Log;

/**
 * Log lines of the Unity-side helpers. A message may hold "{0}", "{1}"... which are replaced by
 * the arguments in order.
 */
public final class LFLog {

    public static final String TAG = "LFLog";

    public static void Debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void Error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    static String format(String msg, Object... args) {
        String ret = String.valueOf(msg);
        for (int i = 0; i < args.length; i++) {
            ret = ret.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return ret;
    }
}
