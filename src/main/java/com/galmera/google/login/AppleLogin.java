/*
 * Login provider that reports the type "apple" and says auto-login is supported. initial and
 * logout answer the handler at once with code 0 and an empty map. login, destrory,
 * onActivityResult, setExtendParam, onResume and onPause have empty bodies.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;

import java.util.HashMap;

public class AppleLogin implements GHCApi.ILogin {

    private static final String TAG = AppleLogin.class.getName();

    @Override
    public void initial(final Activity context, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");

        if (null != handler) {
            // A null handler is skipped, so the caller then gets no result; code 0 is passed to
            // ErrorCode.getErrMsg for the matching message.
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void login(final Activity context, boolean isGuestUpgrade, GHCApi.ResultHandler handler) {

    }

    @Override
    public void logout(final Activity context, final GHCApi.ResultHandler handler) {
        if (null != handler) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void destrory(final Activity context, GHCApi.ResultHandler handler) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String getLoginType() {
        return "apple";
    }

    @Override
    public boolean isSupportAutoLogin() {
        // Hard-coded true; nothing here checks for a stored session.
        return true;
    }

    @Override
    public void setExtendParam(String key, String extendParam) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

}
