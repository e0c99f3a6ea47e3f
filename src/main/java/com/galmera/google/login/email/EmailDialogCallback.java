/*
 * Routes results from a secondary email dialog back to EmailLoginDialog: a returned email refills
 * and reshows it, and a login result goes to loginSuccess before it closes.
 */
package com.galmera.google.login.email;

import android.app.Activity;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.login.LoginResponse;

class EmailDialogCallback implements IEmailDialog {
    final EmailLoginDialog emailLoginDialog;

    EmailDialogCallback(final EmailLoginDialog emailLoginDialog) {
        this.emailLoginDialog = emailLoginDialog;
    }

    @Override
    public void onDialogDismiss(String emailNew) {
        // A null email leaves the login dialog neither refilled nor reshown.
        if (emailNew != null) {
            emailLoginDialog.etEmail.setText(emailNew);
            Log.debug(EmailLoginDialog.TAG, " register email: " + emailNew);
            emailLoginDialog.show();
        }
    }

    @Override
    public void onSuccess(LoginResponse loginResponse) {
        // mContext must be an Activity, or this cast throws ClassCastException.
        emailLoginDialog.loginSuccess((Activity) emailLoginDialog.mContext, loginResponse);
        emailLoginDialog.dismiss();
    }
}
