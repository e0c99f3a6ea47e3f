/*
 * Login provider backed by the Facebook SDK that hands back the current access token. login
 * registers a callback on a new CallbackManager. If no token exists it starts an email
 * read-permission login; otherwise it reports the existing token at once. The host must forward
 * onActivityResult so the SDK callbacks fire. Each SDK outcome posts timing to the log service,
 * dismisses GHome.dialog if it is showing, and calls mHandler.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.google.api.GHome;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FacebookLogin implements GHCApi.ILogin {

    private static String TAG = "FacebookLogin";
    private CallbackManager callbackManager;
    /**
     * Set only when an interactive login starts; the callbacks subtract it from the current time
     * to get elapsed milliseconds.
     */
    private long startTime;
    /**
     * Shared across calls, with its two keys overwritten each time. On cancel or error this same
     * map is handed to mHandler.
     */
    private Map<String, String> actionMap = new HashMap<>();
    private static final String EMAIL = "email";
    /**
     * Public and replaced by each login call; the SDK callbacks read it when they fire, not when
     * they are registered.
     */
    public GHCApi.ResultHandler mHandler;

    public FacebookLogin() {
    }

    @Override
    public void initial(final Activity context, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");
        // Turns off automatic SDK app events and prefers the native app login, falling back to
        // another login UI when that is unavailable.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        if (null != handler) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void login(final Activity context, boolean isGuestUpgrade, final GHCApi.ResultHandler handler) {
        // A new manager on each call, so onActivityResult only feeds the manager from the latest
        // login.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Example: startTime 1000 and a current time of 1350 give api_cosuming
                        // "350".
                        actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                        actionMap.put("api_return_msg", "facebook login success");
                        GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_FacebookLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                        Log.debug(TAG, "success token = " + loginResult.getAccessToken());
                        Map<String, String> dataMap = new HashMap<>();
                        // The token sent back is read from the SDK's current token, not from
                        // loginResult.
                        dataMap.put("accessToken", AccessToken.getCurrentAccessToken().getToken());
                        if (GHome.dialog != null && GHome.dialog.isShowing()) {
                            GHome.dialog.dismiss();
                        }
                        if (mHandler != null) {
                            mHandler.handleResult(0, "Facebook login success.", dataMap);
                        }
                    }

                    @Override
                    public void onCancel() {
                        actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                        actionMap.put("api_return_msg", "facebook login cancel");
                        GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_FacebookLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                        if (GHome.dialog != null && GHome.dialog.isShowing()) {
                            GHome.dialog.dismiss();
                        }
                        if (mHandler != null) {
                            mHandler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), actionMap);
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                        actionMap.put("api_return_msg", "facebook login fail: " + exception.getMessage());
                        GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_FacebookLogin", GLogUtil.getJsonParams(actionMap, "{}"));
                        if (GHome.dialog != null && GHome.dialog.isShowing()) {
                            GHome.dialog.dismiss();
                        }
                        if (mHandler != null) {
                            // The failure message is the standard text with the fixed suffix
                            // "!(0x1000001)".
                            mHandler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000001)", actionMap);
                        }
                    }
                });
        // Assigned after registration but before login starts, so the callbacks, which run later,
        // see this call's handler.
        this.mHandler = handler;
        // An existing token skips the SDK flow entirely: no timing, no log post, and the result is
        // reported before login returns.
        if (AccessToken.getCurrentAccessToken() == null) {
            startTime = System.currentTimeMillis();
            LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList(EMAIL));
        } else {
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("accessToken", AccessToken.getCurrentAccessToken().getToken());
            if (GHome.dialog != null && GHome.dialog.isShowing()) {
                GHome.dialog.dismiss();
            }
            if (mHandler != null) {
                mHandler.handleResult(0, "Facebook login success.", dataMap);
            }
        }

    }

    @Override
    public void destrory(final Activity context, GHCApi.ResultHandler handler) {

    }

    @Override
    public void logout(final Activity context, final GHCApi.ResultHandler handler) {

        // Logout from the SDK is skipped when the SDK was never initialised, but the handler still
        // gets code 0.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }

        if (null != handler) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Null until login has been called once; results arriving before that are dropped.
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getLoginType() {
        return "facebook";
    }

    @Override
    public boolean isSupportAutoLogin() {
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
