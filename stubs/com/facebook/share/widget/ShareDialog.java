/*
 * Stand-in for the Facebook SDK's ShareDialog: show() starts FacebookActivity's share screen for a
 * result; the result, forwarded to the CallbackManager, reaches the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import standin.SignInScreen;

public class ShareDialog {

    private final Activity activity;
    private final int requestCode;

    public ShareDialog(Activity activity) {
        this(activity, FacebookActivity.SHARE_REQUEST);
    }

    ShareDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** The share screen shows every kind of content this SDK knows. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // True for every ShareContent subclass, whereas the Facebook SDK answers by whether the
        // app or web dialog can share that type.
        return ShareContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(SignInScreen.EXTRA_ERROR);
            String postId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_POST_ID);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && postId != null) {
                callback.onSuccess(new Sharer.Result(postId));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_SHARE, content.describe()), requestCode);
    }
}
