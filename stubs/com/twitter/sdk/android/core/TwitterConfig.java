/* Stand-in for Twitter Kit's TwitterConfig (see Twitter): the app's keys and the logger. */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {

    final TwitterAuthConfig authConfig;
    final DefaultLogger logger;

    private TwitterConfig(Builder b) {
        authConfig = b.authConfig;
        logger = b.logger;
    }

    public static class Builder {
        private TwitterAuthConfig authConfig;
        private DefaultLogger logger;

        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        /**
         * Ignored here, whereas Twitter Kit turns on debug mode with it.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
