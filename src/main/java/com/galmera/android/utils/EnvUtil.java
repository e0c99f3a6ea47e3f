/*
 * Keeps one static Context from setApplicationContext; getApplicationContext returns null until it
 * is set.
 */
package com.galmera.android.utils;

import android.content.Context;

public class EnvUtil {

    private static Context mContext;

    public static void setApplicationContext(final Context context) {
        mContext = context;
    }

    public static Context getApplicationContext() {
        return mContext;
    }
}
