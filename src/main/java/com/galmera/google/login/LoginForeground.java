/*
 * Performs the token step of Google login as an AbstractLoginTask. Its fetchToken requests a
 * Google token for the stored email and scope and passes it to Login.login with the login type of
 * LoginConfig.mLogin and the guest-upgrade flag. It then requests the token again and returns it.
 * Failures of the first attempt are only logged. Failures of the second are routed by type: a
 * recoverable auth error goes to GooglePlusLogin.handleException, and other auth or I/O errors go
 * to onError and to LoginConfig.mLogin's handler, each with its own code suffix.
 */
package com.galmera.google.login;

import android.app.Activity;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.Login;
import com.galmera.google.config.LoginConfig;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the Google auth token for the given account and passes it
 * to the SDK login.
 */
public class LoginForeground extends AbstractLoginTask {
    /**
     * Forwarded to Login.login to mark the login as a guest upgrade.
     */
    private boolean isGuestUpgrade;
    private static final String TAG = "GHome-AbstractLoginTask";


    public LoginForeground(Activity activity, String email, String scope, boolean isGuestUpgrade) {
        super(activity, email, scope);
        this.isGuestUpgrade = isGuestUpgrade;
    }

    @Override
    protected String fetchToken() {
        Map<String,String> map = new HashMap<String,String>();
        Log.debug(TAG, "fetchToken");
        try {
            // GoogleAuthUtil.getToken blocks and is rejected on the main thread, so fetchToken has
            // to run off the UI thread.
            String token=GoogleAuthUtil.getToken(mActivity,mEmail,mScope);
            Login.login(mActivity,LoginConfig.mLogin.getLoginType(),token,
                    isGuestUpgrade,null,null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(TAG, "fetchToken google login: " + e);
        }
        try {
            Log.error(TAG, "fetchToken Google AuthUtil:" + mEmail);
            return GoogleAuthUtil.getToken(mActivity,mEmail,mScope);
        } catch (UserRecoverableAuthException e) {
            // The user can fix this, so show the recovery UI in the activity.
            GooglePlusLogin.handleException(mActivity, e);
        } catch (GoogleAuthException e) {
            // Some other type of unrecoverable exception has occurred.
            map.put("api_return_msg", "Google get token exception: " + e.getMessage());
            Log.warn(TAG, "FatalException error " + e.getMessage());
            onError("FatalException error " + e.getMessage(), e);
            // A handler call happens only when LoginConfig.mLogin and its handler are both set;
            // otherwise the failure goes only to the log and onError.
            if(LoginConfig.mLogin!=null && LoginConfig.mLogin.handler!=null) {
                LoginConfig.mLogin.handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED)+"!(0x1000007)", map);
            }
        } catch (IOException e) {
            // network or server error
            map.put("api_return_msg", "Google get token exception: " + e.getMessage());
            Log.warn(TAG, "iOException error " + e.getMessage());
            onError("iOException error " + e.getMessage(), e);
            if(LoginConfig.mLogin!=null && LoginConfig.mLogin.handler!=null) {
                LoginConfig.mLogin.handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED)+"!(0x1000008)", map);
            }
        }
        // Reached after any caught exception, including the recoverable case, where the recovery
        // UI has already been handed off.
        return null;


    }
}
