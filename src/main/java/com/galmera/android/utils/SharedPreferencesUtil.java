package com.galmera.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All SDK values live in one preferences file, which GDUtil reads too (GHome_SDK_* keys).
 * Any key works, the empty one included.
 */
public class SharedPreferencesUtil {

    public static final String PREFERENCES_NAME = "ghome_sdk";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedPreferencesValue(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static boolean getSharedPreferencesValue(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void setSharedPreferences(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
