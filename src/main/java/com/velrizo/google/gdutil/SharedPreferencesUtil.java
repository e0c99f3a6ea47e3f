package com.velrizo.google.gdutil;

import android.content.Context;

/**
 * The GHome SDK's preferences file, so GDUtil reads the GHome_SDK_* keys that GHome writes.
 */
public class SharedPreferencesUtil {

    public static String getSharedPreferencesValue(Context context, String key, String defaultValue) {
        return com.galmera.android.utils.SharedPreferencesUtil.getSharedPreferencesValue(context, key, defaultValue);
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        com.galmera.android.utils.SharedPreferencesUtil.setSharedPreferences(context, key, value);
    }
}
