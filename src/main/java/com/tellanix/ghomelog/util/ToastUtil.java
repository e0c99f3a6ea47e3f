package com.tellanix.ghomelog.util;

import android.content.Context;

public class ToastUtil {

    /**
     * Callers may be on any thread; the toast is shown on the main thread.
     */
    public static void show(final Context context, final String text) {
        com.galmera.android.utils.ui.ToastUtil.showMessage(context, text);
    }
}
