/*
 * Detects a display notch by reading a system property through the hidden
 * android.os.SystemProperties class via reflection. It also reports the notch width and the
 * status-bar height in pixels, taken from framework dimension resources. getNotchSize relies on
 * hasNotchInScreen and returns zeros when no notch is reported.
 */
package com.welbetra.devicenetwork.sdoadaptor;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class XiaoMiLibrary {

    private static String LogTag = "HuaWeiLibrary";


    /**
     * The static get(String) is invoked through reflection, which ignores the receiver argument.
     * Any failure, including a null property value making toString throw, leaves the result false.
     */
    public static boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        int curResult = -1;

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class systemProperties = classLoader.loadClass("android.os.SystemProperties");

            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Object[] valueArgs = new Object[1];
            valueArgs[0] = "ro.miui.notch";
            Object obj = null;
            Method get = systemProperties.getMethod("get", typeArgs);
            obj = get.invoke(systemProperties, valueArgs);
            Log.e(LogTag, "obj:" + obj.toString());

            if ("1".equals(obj)) {
                Log.e(LogTag, "String Result:" + obj);
                curResult = 1;
            } else {
                // Any value that contains a 1 counts as a notch; for example, "10" gives index 0
                // and so true, while "" or "0" gives -1 and so false.
                curResult = ((String) obj).indexOf("1");
                Log.e(LogTag, "String Result:" + curResult);
            }

            if (curResult < 0) {
                ret = false;
            } else {
                ret = true;
            }
            Log.e(LogTag, "curResult:" + ret);

        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi ClassNotFoundException");

        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi NoSuchMethodException");

        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
        }

        return ret;
    }

    /**
     * Index 0 holds the notch width and index 1 the height, in pixels. Each stays 0 when its
     * resource is undefined, because getIdentifier returns 0 for an unknown name.
     */
    public static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            if (XiaoMiLibrary.hasNotchInScreen(context)) {

                int mWidth = 0;
                int mHeight = 0;
                int resourceWidthId = context.getResources().getIdentifier("notch_width", "dimen", "android");
                if (resourceWidthId > 0) {
                    mWidth = context.getResources().getDimensionPixelSize(resourceWidthId);
                    Log.e(LogTag, "resourceWidthId:" + mWidth);
                    ret[0] = mWidth;
                }
                // The height slot takes the status-bar height resource rather than a
                // notch-specific one.
                int resourceHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceHeightId > 0) {
                    mHeight = context.getResources().getDimensionPixelSize(resourceHeightId);
                    Log.e(LogTag, "resourceHeightId:" + mHeight);
                    ret[1] = mHeight;
                }
            }
        } catch (Exception e) {
            Log.e(LogTag, "getNotchSize Exception");
        }
        return ret;
    }
}
