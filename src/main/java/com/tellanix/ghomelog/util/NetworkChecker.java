/*
 * Tells whether the device currently has no connected network.
 */
package com.tellanix.ghomelog.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network (as in airplane mode) or a network that
        // is not connected all count as offline.
        return info == null || !info.isConnected();
    }
}
