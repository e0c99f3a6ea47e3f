/*
 * Routes a secondary email dialog's results to EmailLoginDialog, refilling and reshowing it for a
 * returned email; onSuccess forwards only a non-null LoginResponse to loginSuccess.
 */
package com.galmera.google.login.email;

import android.app.Activity;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.login.LoginResponse;

class EmailDialogCallbackChecked implements IEmailDialog {
    final EmailLoginDialog emailLoginDialog;

    EmailDialogCallbackChecked(final EmailLoginDialog emailLoginDialog) {
        this.emailLoginDialog = emailLoginDialog;
    }

    @Override
    public void onDialogDismiss(String emailNew) {
        if (emailNew != null) {
            emailLoginDialog.etEmail.setText(emailNew);
            Log.debug(EmailLoginDialog.TAG, " register email: " + emailNew);
            emailLoginDialog.show();
        }
    }

    @Override
    public void onSuccess(LoginResponse loginResponse) {
        // A null response skips loginSuccess, but the dialog is still dismissed below.
        if (loginResponse != null) {
            emailLoginDialog.loginSuccess((Activity) emailLoginDialog.mContext, loginResponse);
        }
        emailLoginDialog.dismiss();
    }
}
