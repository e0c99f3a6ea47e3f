package com.welbetra.devicenetwork.sdoadaptor;

import android.content.Context;
import android.util.Log;

public class OppoLibrary
{
    private static String LogTag = "OppoLibrary";

    // 刘海屏的系统特性
    private static final String NOTCH_FEATURE_OPPO = "com.oppo.feature.screen.heteromorphism";

    /**
     * OPPO's notch is the same size on all its models, so getNotchSize returns it fixed.
     */
    private static int width = 324;
    private static int height = 80;

    /**
     * The system announces the notch as a feature. Any failure yields false.
     */
    public static boolean hasNotchInScreen(Context context)
    {
        boolean result = false;
        try
        {
            result = context.getPackageManager().hasSystemFeature(NOTCH_FEATURE_OPPO);
        }
        catch (Exception e)
        {
            Log.e(LogTag, "hasNotchInScreen Exception");
        }
        return result;
    }

    public static int[] getNotchSize(Context context)
    {
        //resultSize[0]:width  resultSize[1]:height
        return new int[] { width, height };
    }
}
