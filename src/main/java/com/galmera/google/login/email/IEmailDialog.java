package com.galmera.google.login.email;

import com.galmera.ghomecore.login.LoginResponse;

/**
 * What a dialog opened from the email dialog (register, reset password, picture check) hands
 * back: the text it closes with, or the account it logged in.
 */
public interface IEmailDialog {
    void onDialogDismiss(String email);

    void onSuccess(LoginResponse loginResponse);
}
