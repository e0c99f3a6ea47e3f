/*
 * Stand-in for the Facebook SDK's login and share screen (started for a result by LoginManager,
 * ShareDialog and MessageDialog). Login: the user id entered gives the access token the service
 * would issue to it. Share: the text entered is posted and a post id comes back.
 */
package com.facebook;

import android.content.Intent;

import standin.SignInScreen;

public class FacebookActivity extends SignInScreen {

    public static final int LOGIN_REQUEST = 64206;
    public static final int SHARE_REQUEST = 64207;
    public static final int MESSAGE_REQUEST = 64208;

    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_POST_ID = "post_id";
    /** In the Intent that opens the share screen: what is shared. */
    public static final String EXTRA_SHARE = "share";

    public static Intent loginResult(String userId) {
        return new Intent().putExtra(EXTRA_TOKEN, token("facebook", userId)).putExtra(EXTRA_USER_ID, userId);
    }

    public static Intent shareResult(String text) {
        return new Intent().putExtra(EXTRA_POST_ID, Long.toString(System.currentTimeMillis()) + text.hashCode());
    }

    @Override
    protected String hint() {
        String shared = getIntent().getStringExtra(EXTRA_SHARE);
        return shared == null ? "Facebook user id" : "Say something about " + shared;
    }

    @Override
    protected Intent result(String line) {
        return getIntent().hasExtra(EXTRA_SHARE) ? shareResult(line) : loginResult(line);
    }
}
