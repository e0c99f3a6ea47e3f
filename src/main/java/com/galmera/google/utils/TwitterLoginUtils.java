package com.galmera.google.utils;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.OAuthActivity;

/**
 * Runs the Twitter authorize screen for an activity: it is started for a result with request code
 * 140, and the activity's onActivityResult must be handed on here, which turns the result into
 * the session (or the failure) for the callback.
 */
public class TwitterLoginUtils {
    private static final String TAG = "TwitterLoginUtils";
    public static final int REQUEST_CODE = 140;

    private final Activity activity;
    private Callback<TwitterSession> callback;

    public TwitterLoginUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the authorize screen; its outcome goes to callback.
     */
    public void setOnLoginByTwitterClick(Callback<TwitterSession> callback) {
        this.callback = callback;
        Log.debug(TAG, "authorize");
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        TwitterSession session;
        try {
            session = OAuthActivity.sessionFromResult(resultCode, data);
        } catch (TwitterException e) {
            callback.failure(e);
            return;
        }
        callback.success(new Result<>(session, null));
    }
}
