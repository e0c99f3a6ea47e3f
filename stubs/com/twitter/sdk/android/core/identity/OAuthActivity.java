/*
 * Stand-in for Twitter Kit's authorize screen, started for a result (request code 140 by the
 * app's TwitterLoginUtils). The screen name entered gets the OAuth token and secret the service
 * would issue to it; sessionFromResult turns the result into the active TwitterSession.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.SignInScreen;

public class OAuthActivity extends SignInScreen {

    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_SECRET = "ts";

    public static Intent authorized(String screenName) {
        return new Intent()
                .putExtra(EXTRA_USER_ID, Long.parseLong(token("twitter id", screenName).substring(0, 15), 16))
                .putExtra(EXTRA_SCREEN_NAME, screenName)
                .putExtra(EXTRA_TOKEN, token("twitter", screenName))
                .putExtra(EXTRA_SECRET, token("twitter secret", screenName));
    }

    /** The session of an authorized result; throws when the user cancelled or it failed. */
    public static TwitterSession sessionFromResult(int resultCode, Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            throw new TwitterException(error);
        }
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_TOKEN)) {
            throw new TwitterException("Authorize failed: the user canceled.");
        }
        TwitterSession session = new TwitterSession(
                new TwitterSession.AuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)),
                data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_SCREEN_NAME));
        TwitterCore.getInstance().setActiveSession(session);
        return session;
    }

    @Override
    protected String hint() {
        return "Twitter screen name";
    }

    @Override
    protected Intent result(String line) {
        return authorized(line);
    }
}
