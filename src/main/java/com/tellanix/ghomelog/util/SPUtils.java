package com.tellanix.ghomelog.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The log's own preferences file (record file state and the lists of files to send).
 */
public class SPUtils {

    public static SharedPreferences getGAgentSP(Context context) {
        return context.getSharedPreferences("GalmeRaLog_GAgent", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getGAgentSP(context).edit();
    }
}
