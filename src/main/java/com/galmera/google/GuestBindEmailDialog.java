package com.galmera.google;

import android.content.Context;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.LoginResponse;
import com.galmera.google.login.email.EmailLoginDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds an email address to the account logged in on this device: the email dialog in its bind
 * form (address, the code sent to it, a password for later password logins), posted to emailBind.
 * Closing it goes back to the bind choice; a bind is stored and reported as the channel binds
 * are, and bindStatus is told first.
 */
public class GuestBindEmailDialog extends EmailLoginDialog {
    private static final String TAG = "GuestBindEmailDialog";

    public interface IBindStatus {
        void onBindSuccess(boolean isSuccess);
    }

    private final IBindStatus bindStatus;

    public GuestBindEmailDialog(Context context, GHCApi.ResultHandler handler, IBindStatus bindStatus) {
        super(context, handler, MODE_BIND, null);
        this.bindStatus = bindStatus;
    }

    @Override
    protected void onEmailSuccess(LoginResponse loginInfo) {
        Log.debug(TAG, "bind email userid = " + loginInfo.getUserid());
        SharedPreferencesUtil.setSharedPreferences(mContext, "UserId", loginInfo.getUserid());
        SharedPreferencesUtil.setSharedPreferences(mContext, "AutoKey", loginInfo.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(mContext, "LoginType", "email");
        Map<String, String> output = new HashMap<>();
        output.put("isBind", "true");
        output.put("loginType", String.valueOf(loginInfo.getLoginType()));
        output.put("userid", loginInfo.getUserid());
        if (bindStatus != null) {
            bindStatus.onBindSuccess(true);
        }
        if (resultHandler != null) {
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), output);
        }
        dismiss();
    }
}
