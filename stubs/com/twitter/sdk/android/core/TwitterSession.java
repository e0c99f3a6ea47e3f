/* Stand-in for Twitter Kit's TwitterSession: the signed-in user and its OAuth token and secret. */
package com.twitter.sdk.android.core;

/**
 * Unlike Twitter Kit's, it has no Session superclass and nests AuthToken instead of
 * TwitterAuthToken.
 */
public class TwitterSession {

    private final AuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(AuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public static class AuthToken {
        public final String token;
        public final String secret;

        public AuthToken(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }
}
