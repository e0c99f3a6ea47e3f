/*
 * Email login provider whose initial and logout report code 0 with an empty map, whose type is
 * "email", and whose login and lifecycle hooks do nothing.
 */
package com.galmera.google.login.email;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;

import java.util.HashMap;

public class EmailLogin implements GHCApi.ILogin {
    private static final String TAG = EmailLogin.class.getName();

    @Override
    public void initial(Activity context, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");
        if (handler != null) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public boolean isSupportAutoLogin() {
        return true;
    }

    @Override
    public void login(Activity context, boolean isGuestUpgrade, GHCApi.ResultHandler handler) {
    }

    @Override
    public void logout(Activity context, GHCApi.ResultHandler handler) {
        // Logout holds no state to clear, so it reports success straight away.
        if (handler != null) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void destrory(Activity context, GHCApi.ResultHandler handler) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String getLoginType() {
        return "email";
    }

    @Override
    public void setExtendParam(String extendParam1, String extendParam2) {
    }
}
