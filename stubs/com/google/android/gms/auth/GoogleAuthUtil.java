/*
 * Stand-in for Google auth's GoogleAuthUtil: the OAuth token of a signed-in account for a scope,
 * made without network (the same account and scope give the same token).
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

import standin.SignInScreen;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        return SignInScreen.token("google " + scope, accountName);
    }
}
