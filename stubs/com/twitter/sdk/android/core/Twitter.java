/* Stand-in for Twitter Kit's Twitter: initialize(config) must come before TwitterCore is used. */
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }
}
