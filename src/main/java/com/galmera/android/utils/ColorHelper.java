/*
 * Turns a color resource id into its color int, using Context.getColor from API 23 (M) and the
 * Resources call on older releases.
 */
package com.galmera.android.utils;

import android.content.Context;
import android.os.Build;

public class ColorHelper {

    public static int getColor(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        }
        return context.getResources().getColor(colorId);
    }
}
