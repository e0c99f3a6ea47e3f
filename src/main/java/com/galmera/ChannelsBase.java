/*
 * Declares empty static hooks for Firebase setup, advertising id lookup and analytics events; each
 * body does nothing.
 */
package com.galmera;

import android.app.Activity;
import android.content.Context;

public class ChannelsBase {

    public static void initFirebase(Context mainActivity) {
    }

    public static void setFirebaseDevId(Context mainActivity) {

    }

    public static void setAnalyticsData(Activity activity, String category, String action) {

    }
}
