/* Stand-in for Firebase Analytics: keeps the collection switch and user properties, and logs them (tag "FA"). */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FA", "analytics collection " + (enabled ? "enabled" : "disabled"));
    }

    /**
     * No name or value length checks here, whereas Firebase rejects names over 24 and values over
     * 36 characters.
     */
    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        if (collectionEnabled) {
            Log.i("FA", "user property " + name + "=" + value);
        }
    }
}
