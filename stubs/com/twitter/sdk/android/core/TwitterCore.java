/* Stand-in for Twitter Kit's TwitterCore: keeps the active session (set by OAuthActivity's result). */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore instance = new TwitterCore();

    /**
     * Kept in memory only, whereas Twitter Kit persists the active session across launches.
     */
    private TwitterSession activeSession;

    public static TwitterCore getInstance() {
        if (Twitter.config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
        if (Twitter.config.logger != null) {
            Twitter.config.logger.log(android.util.Log.DEBUG, "active session: " + (session == null ? null : session.getUserName()));
        }
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
