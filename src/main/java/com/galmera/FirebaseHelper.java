/*
 * Gives Firebase-backed bodies to the base class's static hooks: one fetches the advertising id
 * into SystemInfo, and one enables analytics collection. Because these methods are static, they
 * hide the base versions, so the class named at each call decides which body runs.
 */
package com.galmera;

import android.app.Activity;
import android.content.Context;

import com.galmera.android.utils.SystemInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper extends ChannelsBase {

    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void setFirebaseDevId(Context context) {
        try {
            // Any failure is printed, and advertising_id keeps its previous value.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            SystemInfo.advertising_id = adInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initFirebase(Context activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setUserProperty("allow_personalized_ads", "true");
    }

    public static void setAnalyticsData(Activity activity, String category, String action) {}

}
