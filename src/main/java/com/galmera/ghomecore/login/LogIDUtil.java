package com.galmera.ghomecore.login;

import android.content.Context;

import com.galmera.android.utils.SharedPreferencesUtil;

import java.util.UUID;

/**
 * The id of this installation: made once, on first use, and kept in the SDK's preferences, so a
 * guest login sends the same logId until the app data is cleared.
 */
public class LogIDUtil {
    private static final String KEY = "GHome_LogId";

    public static synchronized String id(Context context) {
        String id = SharedPreferencesUtil.getSharedPreferencesValue(context, KEY, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.setSharedPreferences(context, KEY, id);
        }
        return id;
    }
}
