package com.galmera.ghomecore.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The spinner shown while a pay request runs. It cannot be cancelled by the user; the pay result
 * dismisses it.
 */
public class LoginLoadingDialog extends Dialog {

    public LoginLoadingDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
