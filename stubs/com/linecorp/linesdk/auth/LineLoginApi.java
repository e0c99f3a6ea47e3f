/*
 * Stand-in for the LINE SDK's LineLoginApi: the login Intent opens LineAuthenticationActivity
 * (there is no LINE app here, so both forms open the same screen); the result Intent becomes a
 * LineLoginResult.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import standin.SignInScreen;

public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Object s : params.scopes) {
            scopes.add(s.toString());
        }
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra("scopes", scopes);
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId, LineAuthenticationParams params) {
        return getLoginIntent(context, channelId, params);
    }

    /**
     * A null Intent gives CANCEL here, while the SDK reports an internal error for it.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String error = data == null ? null : data.getStringExtra(SignInScreen.EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(LineAuthenticationActivity.EXTRA_TOKEN);
        if (error != null) {
            return new LineLoginResult(LineLoginResult.ResponseCode.INTERNAL_ERROR, null, null, error);
        }
        if (token == null) {
            return new LineLoginResult(LineLoginResult.ResponseCode.CANCEL, null, null, "canceled");
        }
        // Success carries only token and user id, not the profile and credential the SDK gives.
        return new LineLoginResult(LineLoginResult.ResponseCode.SUCCESS, token,
                data.getStringExtra(LineAuthenticationActivity.EXTRA_USER_ID), null);
    }
}
