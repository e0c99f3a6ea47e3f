/* Stand-in for Google Sign-In's account picker screen (started for a result through GoogleSignInClient). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import standin.SignInScreen;

public class SignInActivity extends SignInScreen {

    public static final String EXTRA_EMAIL = "email";

    public static Intent signedIn(String email) {
        return new Intent().putExtra(EXTRA_EMAIL, email);
    }

    @Override
    protected String hint() {
        return "Google account (email)";
    }

    @Override
    protected Intent result(String line) {
        return signedIn(line);
    }
}
