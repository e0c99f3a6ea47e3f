/*
 * Runs account login for the SDK: it opens a login screen, posts the chosen channel's credentials
 * (facebook, google, guest, twitter or line) to the server, and on success stores user id, autokey
 * and login type in shared preferences and environment values. Static fields carry state across
 * the asynchronous steps: mProcessLogin rejects a second login(Activity, boolean, boolean,
 * handler) until a success path clears it, mResultHandler receives the final result, and
 * supplementDialog is shown when the server answers ERROR_LOGIN_HAVE_PAYPREPARE. The first login
 * overload sets the handler and dialog, so it must run before the channel overload. autoLogin,
 * loginArea and logout reuse the credentials that getLoginInfo reads back. After a full login,
 * payment mode is initialized and any pending payment resumed.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.init.Init;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.google.dialog.SupplementDialog;

import java.util.HashMap;
import java.util.Map;

public class Login {

    /**
     * Intent extra key that carries the guest-upgrade flag from startLoginActivity to
     * LoginActivity.
     */
    public static final String IS_GUEST_UPGRADE = "isGuestUpgrade";
    private static final String TAG = "GHCore-Login";


    /**
     * Set to true by the first login overload. Only loginSuccess and loginSuccessWithSaveData set
     * it back to false.
     */
    public static boolean mProcessLogin;
    /**
     * Shared result target for the channel callbacks, loginError, loginSuccess and
     * loginSuccessWithSaveData. Both login() and autoLogin overwrite it, so the most recent
     * caller's handler gets the result.
     */
    public static GHCApi.ResultHandler mResultHandler;
    /**
     * Built anew on each call to the first login overload. It stays null until that call, and the
     * null checks in the channel callbacks then skip showing it.
     */
    private static SupplementDialog supplementDialog;

    /**
     * Only logs; ctx is not used. Callers post it to the UI thread with runOnUiThread.
     */
    public static void showProgressDialog(Context ctx) {
        Log.debug(TAG, "showProgressDialog");
    }

    /**
     * Only logs. loginError and the success paths call it on the UI thread.
     */
    public static void dismissProgressDialog() {
        Log.debug(TAG, "dismissProgressDialog");

    }


    /**
     * Starts an interactive login. If another one is in progress it answers at once with code -1.
     * Otherwise it records the handler, builds the supplement dialog for SUPPLEMENT_URL_DEFAULT +
     * "/refund", and opens LoginActivity. showAgreementDialog is not read. The final result
     * reaches the handler later through mResultHandler, once the channel overload runs.
     */
    public static void login(final Activity mActivity, boolean showAgreementDialog, boolean IsGuestUpgrade,
                             final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "login");
        // A second call made while the flag is true gets -1 on its own handler. mResultHandler
        // still points at the first caller's handler.
        if (mProcessLogin) {
            if (handler != null)
                handler.handleResult(-1, "Login operation in progress.", null);
            return;
        }
        mProcessLogin = true;
        mResultHandler = handler;
        supplementDialog = new SupplementDialog(mActivity, Domain.SUPPLEMENT_URL_DEFAULT + "/refund", handler);
        startLoginActivity(mActivity, IsGuestUpgrade);

    }

    /**
     * Signs in again with the stored user id and autokey and does not touch mProcessLogin. If
     * either value is empty it reports ERROR_NO_LOGIN with an empty map. Otherwise it posts both
     * values with the device id to /fh/account/loginauto. A success goes through loginSuccess with
     * the loginInfo object that was passed to the request.
     */
    public static void autoLogin(final Activity context, final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "autoLogin");
        mResultHandler = handler;
        LoginResponse mLoginInfoModel = getLoginInfo(context, Config.loginInst.getLoginType());
        Log.debug(TAG, "mLoginInfoModel.getUserid=" + mLoginInfoModel.getUserid());
        // getLoginInfo returns an empty model, not null, when no user id is stored, so the user id
        // check is what catches the logged-out case.
        if (mLoginInfoModel == null || (StringUtil.isNull(mLoginInfoModel.getUserid(), false)) || StringUtil.isNull(mLoginInfoModel.getAutokey(), false)) {
            if (handler != null) {
                handler.handleResult(ErrorCode.ERROR_NO_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN), new HashMap<String, String>());
            }
            return;
        }
        final LoginResponse loginInfo = new LoginResponse();
        // Concatenating with "" turns a null device id into the text "null" instead of a null map
        // value.
        String deviceId = "" + SystemInfo.getDeviceIdAndroidId(context);
        Log.info(TAG, "deviceid = " + deviceId);

        Map<String, String> param = new HashMap<String, String>();
        param.put("autokey", mLoginInfoModel.getAutokey());
        param.put("user_id", mLoginInfoModel.getUserid());
        param.put("deviceid", "" + deviceId);

        GHomeRequest.PostSecurity(context, Domain.HOST + "/fh/account/loginauto", param, loginInfo, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> output) {
                Log.debug(TAG, "auto login response = " + output.toString());
                if (code == 0) {
                    // The last stored LoginType becomes authType here, so loginSuccess writes the
                    // same channel back to preferences.
                    String typeString = SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", "");
                    loginSuccess(context, typeString, loginInfo);
                } else if (ErrorCode.ERROR_LOGIN_HAVE_PAYPREPARE == code) {
                    // Builds a fresh dialog instead of using the static one, which only the first
                    // login overload creates. It reports to mResultHandler, which this method has
                    // just set to handler.
                    new SupplementDialog(context, Domain.SUPPLEMENT_URL_DEFAULT + "/refund", mResultHandler).show();
                } else {
                    if (handler != null) {
                        handler.handleResult(code, msg, output);
                    }
                }


            }
        }, true);


    }

    /**
     * Selects a game area for the stored user. Without a stored user id it reports ERROR_NO_LOGIN.
     * Otherwise it posts device id, area and user id to /fh/basic/loginarea and gives handler to
     * the request directly.
     */
    public static void loginArea(Activity context, String areaId, final GHCApi.ResultHandler handler) {
        LoginResponse loginInfo = getLoginInfo(context, Config.loginInst.getLoginType());
        if (loginInfo == null || (StringUtil.isNull(loginInfo.getUserid(), false))) {
            if (handler != null) {
                handler.handleResult(ErrorCode.ERROR_NO_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN), new HashMap<String, String>());
            }
        } else {
            String deviceId = "" + SystemInfo.getDeviceIdAndroidId(context);
            Log.info(TAG, "deviceid = " + deviceId);

            Map<String, String> param = new HashMap<String, String>();
            param.put("deviceid", "" + deviceId);
            param.put("area", areaId);
            param.put("userid", loginInfo.getUserid());

            // Update AreaId.
            Environment.setValue("Environment_GameAreaId", areaId);

            // The area is stored before the request is sent, so it stays changed even if the
            // request fails. logout later sends this stored value as "area".
            GHomeRequest.Post(context, Domain.HOST + "/fh/basic/loginarea", param, handler, true);
        }

    }

    /**
     * Sends the credentials for one channel. It calls the bind endpoint when isGuestUpgrade is
     * true and the login endpoint otherwise. The extra parameters depend on the channel: twitter
     * reads extendParam1 as accessTokenSecret and extendParam2 as thirdUserId, line reads
     * extendParam1 as thirdUserId, and the other channels ignore both. An unrecognised channel
     * sends nothing and calls no handler. A null channel throws at the first equals call.
     */
    public static void login(final Activity mActivity, final String channel, final String token,
                             final boolean isGuestUpgrade, String extendParam1, String extendParam2) {
        Log.debug(TAG, "login isGuestUpgrade = " + isGuestUpgrade);

        // The progress call is only posted to the UI thread, so the request below starts without
        // waiting for it.
        mActivity.runOnUiThread(() -> showProgressDialog(mActivity));
        String deviceId = "" + SystemInfo.getDeviceIdAndroidId(mActivity);
        Log.info("deviceid", "deviceid " + deviceId);

        Map<String, String> params = new HashMap<String, String>();
        Log.debug(TAG, "login,authType = " + channel);
        // Parameter key casing differs by request. The facebook, google and twitter binds and both
        // line calls send "deviceId", while the facebook, google and twitter logins and the guest
        // login send "deviceid". Keep each key exactly as it is when editing.
        if (channel.equals("facebook")) {
            final LoginResponse loginModel = new LoginResponse();
            // A bind success goes to loginSuccessWithSaveData, which sets no environment values
            // and starts no payment setup. Bind callbacks have no PAYPREPARE branch, so every
            // non-zero code goes to loginError.
            if (isGuestUpgrade) {
                params.put("companyId", "503");
                params.put("facebookToken", token);
                params.put("deviceId", deviceId);
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationfacebookbind", params,
                        loginModel, new GHCApi.ResultHandler() {

                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                if (code == 0) {
                                    Log.debug(TAG, "post success " + code + "," + msg + ",data = " + output.toString());
                                    // The channel name passed here is what gets stored as
                                    // LoginType.
                                    loginSuccessWithSaveData(mActivity, channel, loginModel);
                                } else {
                                    Log.debug(TAG, "facebookBind code " + code + "," + msg);
                                    loginError(mActivity, code, msg);
                                }
                            }
                        }, true);
            } else {
                params.put("companyId", "503");
                params.put("facebookToken", token);
                params.put("deviceid", deviceId);

                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationlogin", params, loginModel,
                        new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                if (code == 0) {
                                    Log.debug(TAG, "post success " + code + "," + msg + ",data = " + output.toString());
                                    // LoginType is written here and then again, with the same
                                    // value, inside loginSuccess.
                                    SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", channel);
                                    loginSuccess(mActivity, "facebook", loginModel);
                                } else if (ErrorCode.ERROR_LOGIN_HAVE_PAYPREPARE == code) {
                                    // Closes the login screen before the dialog appears. The
                                    // dialog was built with the Activity given to the first login
                                    // overload and reports to the handler given there.
                                    // mResultHandler is not called in this branch, and
                                    // mProcessLogin stays true.
                                    if (mActivity instanceof LoginActivity) {
                                        mActivity.finish();
                                    }
                                    if (null != supplementDialog) {
                                        supplementDialog.show();
                                    }

                                } else {
                                    Log.debug(TAG, "facebookLogin code " + code + "," + msg);
                                    loginError(mActivity, code, msg);
                                }
                            }
                        }, true);
            }
        } else if (channel.equals("google")) {
            // Follows the same flow as facebook, with googleToken as the credential and a
            // different companyId.
            if (isGuestUpgrade) {
                params.put("companyId", "502");
                params.put("googleToken", token);
                params.put("deviceId", deviceId);
                Log.debug(TAG, "token received");
                final LoginResponse loginModel = new LoginResponse();
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationgooglebind", params, loginModel,
                        new GHCApi.ResultHandler() {

                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                if (code == 0) {
                                    loginSuccessWithSaveData(mActivity, channel, loginModel);
                                } else {
                                    Log.debug(TAG, "googleBind code " + code + "," + msg);
                                    loginError(mActivity, code, msg);
                                }
                            }
                        }, true);
            } else {
                params.put("companyId", "502");
                params.put("googleToken", token);
                params.put("deviceid", deviceId);
                Log.debug(TAG, "token received");
                final LoginResponse loginModel = new LoginResponse();
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationlogin", params, loginModel,
                        new GHCApi.ResultHandler() {

                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                if (code == 0) {
                                    // Stored before loginSuccess, which clears the key and then
                                    // sets it again to "google".
                                    SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", channel);
                                    loginSuccess(mActivity, "google", loginModel);
                                } else if (ErrorCode.ERROR_LOGIN_HAVE_PAYPREPARE == code) {
                                    if (mActivity instanceof LoginActivity) {
                                        mActivity.finish();
                                    }
                                    if (null != supplementDialog) {
                                        supplementDialog.show();
                                    }
                                } else {
                                    Log.debug(TAG, "googleLogin code " + code + "," + msg);
                                    loginError(mActivity, code, msg);
                                }
                            }
                        }, true);
            }
        } else if (channel.equals("guest")) {
            // Guest has no bind variant and sends no companyId, so isGuestUpgrade is ignored here.
            // It adds a log id from LogIDUtil and the advertising id as clientDeviceId.
            params.put("deviceid", deviceId);
            params.put("logId", LogIDUtil.id(mActivity));
            params.put("clientDeviceId", SystemInfo.getAdvertisingId());
            final LoginResponse loginModel = new LoginResponse();
            GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/nationguestlogin", params, loginModel,
                    new GHCApi.ResultHandler() {

                        @Override
                        public void handleResult(int code, String msg, Map<String, String> output) {
                            if (code == 0) {
                                Log.debug(TAG, "post success " + code + "," + msg + ",data = " + output.toString());
                                SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", channel);
                                // A guest response may have an empty userid. loginSuccess then
                                // falls back to the guest id and reports isGuest as "true".
                                loginSuccess(mActivity, "guest", loginModel);
                            } else if (ErrorCode.ERROR_LOGIN_HAVE_PAYPREPARE == code) {
                                if (mActivity instanceof LoginActivity) {
                                    mActivity.finish();
                                }
                                if (null != supplementDialog) {
                                    supplementDialog.show();
                                }
                            } else {
                                Log.debug(TAG, "guestLogin code " + code + "," + msg);
                                loginError(mActivity, code, msg);
                            }
                        }
                    }, true);
        } else if (channel.equals("twitter")) {
            final LoginResponse loginModel = new LoginResponse();

            // Twitter sends three credentials: token as accessToken, extendParam1 as
            // accessTokenSecret and extendParam2 as thirdUserId.
            if (isGuestUpgrade) {
                params.put("companyId", "505");
                params.put("accessToken", token);
                params.put("accessTokenSecret", extendParam1);
                params.put("thirdUserId", extendParam2);
                params.put("deviceId", deviceId);
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/twitterBind", params, loginModel,
                        new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                if (code == 0) {
                                    Log.debug(TAG, "post success " + code + "," + msg + ",data = " + output.toString());
                                    loginSuccessWithSaveData(mActivity, channel, loginModel);
                                } else {
                                    Log.debug(TAG, "twitterBind code " + code + "," + msg);
                                    loginError(mActivity, code, msg);
                                }
                            }
                        }, true);
            } else {
                params.put("companyId", "505");
                params.put("accessToken", token);
                params.put("accessTokenSecret", extendParam1);
                params.put("thirdUserId", extendParam2);
                params.put("deviceid", deviceId);
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/twitterlogin", params, loginModel,
                        new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                if (code == 0) {
                                    Log.debug(TAG, "post success " + code + "," + msg + ",data = " + output.toString());
                                    SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", channel);
                                    loginSuccess(mActivity, "twitter", loginModel);
                                } else if (ErrorCode.ERROR_LOGIN_HAVE_PAYPREPARE == code) {
                                    if (mActivity instanceof LoginActivity) {
                                        mActivity.finish();
                                    }
                                    if (null != supplementDialog) {
                                        supplementDialog.show();
                                    }
                                } else {
                                    Log.debug(TAG, "twitterLogin code " + code + "," + msg);
                                    loginError(mActivity, code, msg);
                                }
                            }
                        }, true);
            }
        } else if (channel.equals("line")) {
            final LoginResponse loginModel = new LoginResponse();
            // Line sends lineType fixed at "1" on both paths, with extendParam1 as thirdUserId.
            if (isGuestUpgrade) {
                params.put("companyId", "506");
                params.put("lineToken", token);
                params.put("deviceId", deviceId);
                params.put("thirdUserId", extendParam1);
                params.put("lineType", "1");
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/lineBind", params, loginModel,
                        new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                if (code == 0) {
                                    Log.debug(TAG, "post success " + code + "," + msg + ",data = " + output.toString());
                                    loginSuccessWithSaveData(mActivity, channel, loginModel);
                                } else {
                                    Log.debug(TAG, "lineBind code " + code + "," + msg);
                                    loginError(mActivity, code, msg);
                                }
                            }
                        }, true);
            } else {
                params.put("companyId", "506");
                params.put("lineToken", token);
                params.put("thirdUserId", extendParam1);
                params.put("deviceId", deviceId);
                params.put("lineType", "1");
                GHomeRequest.PostSecurity(mActivity, Domain.HOST + "/nation/account/linelogin", params, loginModel,
                        new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                if (code == 0) {
                                    Log.debug(TAG, "post success " + code + "," + msg + ",data = " + output.toString());
                                    SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", channel);
                                    loginSuccess(mActivity, "line", loginModel);
                                } else if (ErrorCode.ERROR_LOGIN_HAVE_PAYPREPARE == code) {
                                    if (mActivity instanceof LoginActivity) {
                                        mActivity.finish();
                                    }
                                    if (null != supplementDialog) {
                                        supplementDialog.show();
                                    }
                                } else {
                                    Log.debug(TAG, "lineLogin code " + code + "," + msg);
                                    loginError(mActivity, code, msg);
                                }
                            }
                        }, true);
            }
        }

    }

    /**
     * Always hides the progress indicator. It reports the error to mResultHandler and finishes the
     * activity only when the caller is a LoginActivity; from any other activity the error reaches
     * no handler. mProcessLogin is not reset here.
     */
    private static void loginError(Activity mActivity, int code, String msg) {
        mActivity.runOnUiThread(() -> dismissProgressDialog());
        if (mActivity instanceof LoginActivity) {
            if (mResultHandler != null) {
                mResultHandler.handleResult(code, msg, new HashMap<>());
            }
            mActivity.finish();
        }
    }

    /**
     * Logs out the stored user. Without a stored user id it reports ERROR_NO_LOGIN. Otherwise it
     * sends autokey, area and user id to /fh/account/logout. On success it clears the stored
     * credentials, resets the secure key and reports code 0 with an empty map. Any other code is
     * passed through unchanged.
     */
    public static void logout(final Activity context, final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "logout");
        LoginResponse mLoginInfoModel = getLoginInfo(context, Config.loginInst.getLoginType());
        if (mLoginInfoModel == null || (StringUtil.isNull(mLoginInfoModel.getUserid(), false))) {
            if (handler != null) {
                handler.handleResult(ErrorCode.ERROR_NO_LOGIN, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN), new HashMap<String, String>());
            }
            return;
        }

        // Defaults to "" when no area was ever chosen through loginArea.
        String areaId = Environment.getValue("Environment_GameAreaId", "");

        Map<String, String> param = new HashMap<String, String>();
        param.put("autokey", mLoginInfoModel.getAutokey());
        param.put("area", areaId);
        param.put("user_id", mLoginInfoModel.getUserid());

        GHomeRequest.PostSecurity(context, Domain.HOST + "/fh/account/logout", param, new LogoutResponse(), new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> output) {
                if (code == 0) {
                    // clearLoginInfo does nothing when the login type it is given is null, so the
                    // stored credentials would stay in place.
                    clearLoginInfo(context, Config.loginInst.getLoginType());
                    Init.resetSecureKey();
                    if (handler != null) {
                        handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<>());
                    }
                } else {
                    if (handler != null) {
                        handler.handleResult(code, msg, output);
                    }
                }


            }
        }, true);
    }

    /**
     * Returns null only when the activity is null. With no stored user id it returns an empty
     * model whose autokey is never set. authType is not read. For example, a stored user id "u1"
     * with no AutoKey gives userid "u1" and autokey "".
     */
    public static LoginResponse getLoginInfo(Activity mActivity, String authType) {
        if (mActivity == null) {
            return null;
        }
        LoginResponse loginInfoModel = new LoginResponse();
        String userId = SharedPreferencesUtil.getSharedPreferencesValue(mActivity, "UserId", "");
        Log.debug(TAG, "userId = " + userId);
        if (StringUtil.isEmpty(userId)) {
            return loginInfoModel;
        }
        String autoKey = SharedPreferencesUtil.getSharedPreferencesValue(mActivity, "AutoKey", "");
        loginInfoModel.setUserid(userId);
        loginInfoModel.setAutokey(autoKey);
        return loginInfoModel;
    }

    /**
     * Finishes a normal login. It picks the effective user id, publishes it with activation,
     * ticket and autokey to the environment, replaces the stored credentials, and reports the
     * result to mResultHandler. It then clears the in-progress flag, closes LoginActivity and
     * starts payment setup. obj must be a LoginResponse, or the cast throws.
     */
    public static void loginSuccess(final Activity mActivity, String authType, Object obj) {
        LoginResponse loginInfo = (LoginResponse) obj;
        Log.debug(TAG, "loginSuccess userid = " + loginInfo.getUserid() + ",authType=" + authType + ",data=" + obj.toString());
        String userId;
        // Falls back to the guest id when userid is empty. For example, userid "" with guestId
        // "g1" stores and reports "g1", and isGuest becomes "true".
        if (TextUtils.isEmpty(loginInfo.getUserid())) {
            userId = loginInfo.getGuestId();
        } else {
            userId = loginInfo.getUserid();
        }
        Environment.setValue("Environment_UserId", userId);
        Environment.setValue("Environment_UserActivation", loginInfo.getActivation());
        Environment.setValue("Environment_Ticket", loginInfo.getTicket());
        Environment.setValue("Environment_Autokey", loginInfo.getAutokey());

        // The three keys are first reset to "" and then written again, so all of them reflect this
        // login.
        clearLoginInfo(mActivity, authType);
        SharedPreferencesUtil.setSharedPreferences(mActivity, "UserId", userId);
        SharedPreferencesUtil.setSharedPreferences(mActivity, "AutoKey", loginInfo.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", authType);
        Map<String, String> output = new HashMap<String, String>();
        output.put("userid", userId);
        output.put("ticket", loginInfo.getTicket());
        if (TextUtils.isEmpty(loginInfo.getGuestId())) {
            output.put("isGuest", "false");
        } else {
            output.put("isGuest", "true");
        }
        // Only 0 maps to "false". Any other value, including a negative one, maps to "true".
        if (loginInfo.getIsBind() == 0) {
            output.put("isBind", "false");
        } else {
            output.put("isBind", "true");
        }
        output.put("accountType", authType);
        // Concatenating with "" turns the login type into text; a null object would become "null".
        output.put("loginType", loginInfo.getLoginType() + "");
        Log.debug(TAG, "accountType = " + authType);
        if (mResultHandler != null) {
            // The handler runs before the flag is cleared and before the screen closes. A new
            // login started from inside the callback would therefore still get -1.
            mResultHandler.handleResult(0, ErrorCode.getErrMsg(0), output);
        }
        mProcessLogin = false;
        mActivity.runOnUiThread(() -> dismissProgressDialog());
        if (mActivity instanceof LoginActivity) {
            mActivity.finish();
        }
        // Payment setup runs after the caller has already had its result. Its outcome, and that of
        // resuming a pending payment, is only logged.
        Config.mModePay.initial(mActivity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> output) {
                Log.debug(TAG, "initial code = " + code + ",msg = " + msg);
                if (0 == code) {
                    Config.mModePay.afterLoginResumePay(mActivity, new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int code, String msg, Map<String, String> output) {
                            Log.debug(TAG, "code = " + code + ",msg=" + msg + ",data = " + output.toString());
                        }
                    });
                } else {
                    Log.debug(TAG, "initial fail");
                }
            }
        });

    }

    /**
     * Completes a guest-to-account bind. It stores user id, autokey and channel without clearing
     * first and sets no environment values. Its output always has isBind "true" and has no ticket,
     * isGuest or accountType, unlike loginSuccess.
     */
    public static void loginSuccessWithSaveData(Activity mActivity, String channel, Object obj) {
        LoginResponse loginInfo = (LoginResponse) obj;
        SharedPreferencesUtil.setSharedPreferences(mActivity, "UserId", loginInfo.getUserid());
        SharedPreferencesUtil.setSharedPreferences(mActivity, "AutoKey", loginInfo.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", channel);
        Map<String, String> output = new HashMap<String, String>();
        output.put("isBind", "true");
        output.put("loginType", loginInfo.getLoginType() + "");
        output.put("userid", loginInfo.getUserid());
        Log.debug(TAG, "bind guest userid = " + loginInfo.getUserid());
        if (mResultHandler != null) {
            mResultHandler.handleResult(0, ErrorCode.getErrMsg(0), output);
        }
        mProcessLogin = false;
        mActivity.runOnUiThread(() -> dismissProgressDialog());
        if (mActivity instanceof LoginActivity) {
            mActivity.finish();
        }
    }

    /**
     * authType only guards against null and does not choose which keys to clear. The keys are set
     * to "" rather than removed, so readers that default to "" see the same thing as a missing
     * value.
     */
    public static void clearLoginInfo(Activity mActivity, String authType) {
        if (authType == null || mActivity == null) {
            return;
        }
        SharedPreferencesUtil.setSharedPreferences(mActivity, "UserId", "");
        SharedPreferencesUtil.setSharedPreferences(mActivity, "AutoKey", "");
        SharedPreferencesUtil.setSharedPreferences(mActivity, "LoginType", "");
    }

    /**
     * Starts LoginActivity from the given activity, passing the upgrade flag under
     * IS_GUEST_UPGRADE for that screen to read.
     */
    private static void startLoginActivity(Activity mActivity, boolean IsGuestUpgrade) {
        Log.debug(TAG, "startLoginActivity");
        Intent loginIntent = new Intent(mActivity, LoginActivity.class);
        loginIntent.putExtra(IS_GUEST_UPGRADE, IsGuestUpgrade);
        mActivity.startActivity(loginIntent);
    }

}
