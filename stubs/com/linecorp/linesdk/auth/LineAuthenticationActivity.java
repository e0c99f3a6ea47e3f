/* Stand-in for the LINE SDK's login screen (started for a result through LineLoginApi): the user id entered gets the access token the service would issue to it for the channel. */
package com.linecorp.linesdk.auth;

import android.content.Intent;

import standin.SignInScreen;

public class LineAuthenticationActivity extends SignInScreen {

    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";

    public static Intent loggedIn(String channelId, String userId) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_TOKEN, token("line " + channelId, userId));
    }

    @Override
    protected String hint() {
        return "LINE user id";
    }

    @Override
    protected Intent result(String line) {
        return loggedIn(getIntent().getStringExtra(EXTRA_CHANNEL_ID), line);
    }
}
