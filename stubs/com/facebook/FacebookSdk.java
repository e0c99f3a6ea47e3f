/* Stand-in for the Facebook SDK's FacebookSdk: it counts as initialised once the app has set it up. */
package com.facebook;

public class FacebookSdk {

    private static boolean initialized;
    private static boolean autoLogAppEvents = true;

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEvents = enabled;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
