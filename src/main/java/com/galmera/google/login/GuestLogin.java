/*
 * Completes a guest login at once without any external service. login reports success with an
 * empty accessToken, and logout clears GHome.isGuest. initial, login and logout each answer their
 * handler synchronously with code 0, and the lifecycle and activity-result hooks do nothing.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.google.api.GHome;

import java.util.HashMap;

public class GuestLogin implements GHCApi.ILogin {
    private static String TAG = "GuestLogin";

    private Activity context;

    public GHCApi.ResultHandler mHandler;

    @Override
    public void initial(final Activity activity, GHCApi.ResultHandler handler){
        Log.debug(TAG, "initial");

        if(handler!=null){
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void login(Activity activity, boolean isGuestUpgrade, GHCApi.ResultHandler handler){
        this.context = activity;
        this.mHandler = handler;

        HashMap<String, String> dataMap = new HashMap<>();
        // accessToken is sent as an empty string rather than left out, so the handler's map always
        // contains the key.
        dataMap.put("accessToken", "");

        // The shared dialog is closed before the handler runs, as the other logins do when they
        // finish.
        if(GHome.dialog != null && GHome.dialog.isShowing()){
            GHome.dialog.dismiss();
        }

        if(mHandler!=null){
            mHandler.handleResult(0, "Guest login success.", dataMap);
        }
    }

    @Override
    public void setExtendParam(String extendParam1, String extendParam2) {
    }

    @Override
    public void logout(final Activity activity, GHCApi.ResultHandler handler){
        // Clearing the guest flag is the only state change here; the handler still gets code 0.
        GHome.isGuest = false;

        if(handler!=null){
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler handler) {
    }

    @Override
    public String getLoginType() {
        return "guest";
    }

    @Override
    public boolean isSupportAutoLogin() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
