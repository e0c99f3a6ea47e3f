/*
 * Thin wrappers over android.util.Log at the debug, warning and error levels, so the library's
 * console output goes through one class.
 */
package com.tellanix.ghomelog.util;

import android.util.Log;

public class GalmeRaClientLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
