/* Stand-in for Twitter Kit's User model. */
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String screenName;
    /** The stand-in's users have no picture. */
    public final String profileImageUrl = null;

    public User(long id, String screenName) {
        this.id = id;
        this.screenName = screenName;
    }

    @Override
    public String toString() {
        return "User{" + id + ", @" + screenName + "}";
    }
}
