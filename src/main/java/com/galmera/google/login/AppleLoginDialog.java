/*
 * Dialog hosting a WebView for Apple sign-in, which then either logs in or binds the account with
 * the server. The page loaded in initView calls back through the appleLoginJsBridge object.
 * AuthCallback builds a request map and posts it to the login or bind endpoint, depending on
 * isBind. On success, the user id, auto key and login type go to shared preferences and a result
 * map goes to resultHandler. Failures, bad JSON and the back key report error codes and dismiss
 * the dialog. currentPageUrl, written by the WebViewClient, decides which pages may trigger the
 * callback.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.login.LoginResponse;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.dialog.SupplementDialog;
import com.galmera.google.login.email.GToast;
import com.tellanix.ghomelog.GalmeRaLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleLoginDialog extends Dialog {

    private static final String TAG = AppleLoginDialog.class.getSimpleName();

    private WebView webView;
    private WebSettings webSettings;
    private final Context mContext;
    private final GHCApi.ResultHandler resultHandler;
    /**
     * False with the two-argument constructor; chooses the bind or login endpoint and the error
     * codes throughout.
     */
    private boolean isBind = false;
    /**
     * Set only by the four-argument constructor; told only after a successful bind.
     */
    private IBindStatus iBindStatus;
    /**
     * Volatile because onPageStarted writes it on the UI thread while AuthCallback reads it on the
     * JavaScript bridge thread.
     */
    private volatile String currentPageUrl;

    /**
     * Callback for bind callers; loginSuccessWithSaveData calls it with true, and nothing here
     * calls it with false.
     */
    public interface IBindStatus {

        void onBindSuccess(boolean isSuccess);
    }

    public AppleLoginDialog(final Context context, final GHCApi.ResultHandler handler) {
        // The style, layout and view are looked up by resource name at runtime, so renaming those
        // resources breaks the dialog.
        super(context, ResourceFinder.getStyleId(context, "gl_app_theme_light_supplement"));
        mContext = context;
        resultHandler = handler;
    }

    public AppleLoginDialog(final Context context, final GHCApi.ResultHandler handler, boolean isBind, IBindStatus iBindStatus) {
        super(context, ResourceFinder.getStyleId(context, "gl_app_theme_light_supplement"));
        mContext = context;
        resultHandler = handler;
        this.iBindStatus = iBindStatus;
        this.isBind = isBind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not close it; only AuthCallback and the back key dismiss it.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_apple_login"));
        initView();
    }

    void initView() {
        webView = findViewById(ResourceFinder.getId(getContext(), "webview_supplement"));
        webSettings = webView.getSettings();
        // Wide viewport plus overview mode fit the page to the dialog width; LOAD_NO_CACHE makes
        // every open fetch the page fresh.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be on for the page to call the bridge registered next under the name
        // appleLoginJsBridge.
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AppleLoginJsBridge(),"appleLoginJsBridge");
        // Example: with appId "123" and language "en" the URL is WLOGIN_PIC_HOST +
        // "/login/webview/apple?appId=123&lang=en&client_id=…&redirect_uri=…&platform=4". A
        // missing appId gives an empty value.
        String url = Domain.WLOGIN_PIC_HOST + "/login/webview/apple?appId=" + Environment.getValue(GlConstants.CONFIG_APPID, "") + "&lang=" + SystemInfo.getSysLang(mContext)
                + "&client_id=" + Config.APPLE_LOGIN_CLIENT_ID + "&redirect_uri=" + Config.APPLE_LOGIN_REDIRECT_URI
                + "&platform=4";
        Log.debug(TAG, url);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded on each page start so AuthCallback can check which page is calling it.
                currentPageUrl = url;
            }
        });
    }

    /**
     * True only when the URL's host matches, ignoring case, the host of WLOGIN_PIC_HOST or of
     * APPLE_LOGIN_REDIRECT_URI. Paths and queries are not compared. A null URL, or one without a
     * host, gives false.
     */
    private boolean isLoginPage(String url) {
        String host = hostOf(url);
        return host != null && (host.equalsIgnoreCase(hostOf(Domain.WLOGIN_PIC_HOST))
                || host.equalsIgnoreCase(hostOf(Config.APPLE_LOGIN_REDIRECT_URI)));
    }

    /**
     * Null in, null out; otherwise Uri.parse gives the host part, which is null for strings
     * without one, such as relative paths.
     */
    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    private class AppleLoginJsBridge {

        /**
         * Called from page JavaScript, not on the UI thread, and ignored unless the current page
         * passes isLoginPage. data must be JSON with "code". When code is 0, "data" holds a JSON
         * string with appleUserId and appleToken. Any other code, or unreadable JSON, answers
         * resultHandler with -10869513 when binding and -10869500 when logging in.
         */
        @JavascriptInterface
        public void AuthCallback(String data) {

            Log.debug(TAG, "AuthCallback");
            // currentPageUrl is null before any page has started, and isLoginPage treats that as
            // not a login page.
            if (!isLoginPage(currentPageUrl)) {
                Log.warn(TAG, "AuthCallback ignored for page: " + currentPageUrl);
                return;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                // A missing "code" key goes to the failure branch, just like a non-zero code.
                if (jsonObject.has("code") && 0 == jsonObject.getInt("code")) {
                    String dataJson = jsonObject.getString("data");
                    Map<String, String> loginMap = new HashMap<>();
                    // The same map serves both the login and bind requests; companyId is fixed and
                    // deviceId comes from the Android ID.
                    loginMap.put("companyId", "504");
                    loginMap.put("userId", JsonUtil.getValue(dataJson, "appleUserId"));
                    loginMap.put("appleToken", JsonUtil.getValue(dataJson, "appleToken"));
                    loginMap.put("deviceId", SystemInfo.getDeviceIdAndroidId(mContext));
                    if (isBind) {
                        appleBind(loginMap);
                    } else {
                        appleLogin(loginMap);
                    }
                } else {
                    if (isBind) {
                        GToast.showToast(mContext, ResourceFinder.getString(mContext, "gl_bind_fail"), false);
                    } else {
                        GToast.showToast(mContext, ResourceFinder.getString(mContext, "gl_login_failed"), false);
                    }
                    // The raw callback payload is posted to the log service only on this failure
                    // path.
                    GLogUtil.gLogPost(mContext, "AppleLoginDialog", "AuthCallback", data);
                    if (resultHandler != null) {
                        resultHandler.handleResult(isBind ? ErrorCode.ERROR_BIND_FAIL : ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(isBind ? ErrorCode.ERROR_BIND_FAIL : ErrorCode.ERROR_LOGIN_FAILED), new HashMap<String, String>());
                    }
                }
            } catch (JSONException e) {
                // Unparseable input, or a code-0 reply without "data", lands here; the exception
                // message is shown to the user as a toast.
                GToast.showToast(mContext, e.getMessage(), false);
                GalmeRaLog.reportError(mContext, e.getMessage());
                if (resultHandler != null) {
                    resultHandler.handleResult(isBind ? ErrorCode.ERROR_BIND_FAIL : ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(isBind ? ErrorCode.ERROR_BIND_FAIL : ErrorCode.ERROR_LOGIN_FAILED), new HashMap<String, String>());
                }
            }
            // Reached after every handled case, so the dialog closes once the request is started
            // or the failure reported.
            dismiss();
        }
    }


    /**
     * Posts loginMap to /nation/account/appleidlogin with loginInfo, which the callback then
     * reads. Code 0 goes to loginSuccess, and -4100611 opens a SupplementDialog on the refund
     * page, handing it resultHandler. Any other code and message pass to resultHandler unchanged.
     */
    private void appleLogin(Map<String, String> loginMap) {
        final LoginResponse loginInfo = new LoginResponse();
        GHomeRequest.PostSecurity(mContext, Domain.HOST + "/nation/account/appleidlogin",
                loginMap, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        if (0 == code) {
                            Log.debug(TAG, "loginSuccess userid = " + loginInfo.getUserid() + ",data=" + data);
                            // mContext is cast to Activity, so the dialog must be built with an
                            // Activity context.
                            loginSuccess((Activity) mContext, loginInfo);
                        } else if (-4100611 == code) {
                            SupplementDialog supplementDialog = new SupplementDialog((Activity) mContext, Domain.SUPPLEMENT_URL_DEFAULT + "/refund", resultHandler);
                            supplementDialog.show();
                        } else {
                            Log.debug(TAG, "appleLogin code " + code + "," + msg);
                            if (resultHandler != null) {
                                resultHandler.handleResult(code, msg, new HashMap<>());
                            }
                        }
                    }
                }, false);
    }

    /**
     * Same request flow as appleLogin against /nation/account/appleIdBind. Code 0 saves the bound
     * account through loginSuccessWithSaveData, and there is no special -4100611 case.
     */
    private void appleBind(Map<String, String> loginMap) {
        final LoginResponse loginInfo = new LoginResponse();
        GHomeRequest.PostSecurity(mContext, Domain.HOST + "/nation/account/appleIdBind",
                loginMap, loginInfo, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {

                        if (0 == code) {
                            loginSuccessWithSaveData((Activity) mContext, loginInfo);
                        } else {
                            Log.debug(TAG, "appleBind code " + code + "," + msg);
                            if (resultHandler != null) {
                                resultHandler.handleResult(code, msg, new HashMap<>());
                            }
                        }
                    }
                }, false);
    }


    /**
     * Picks the user id, records session values in Environment and shared preferences, reports the
     * result, then starts the pay module.
     */
    private void loginSuccess(final Activity activity, final LoginResponse loginInfo) {
        Log.debug("AppleLoginDialog", "loginSuccess userid = " + loginInfo.getUserid());
        String userId = "";
        // Example: userid "u1" with guestId "g1" gives userId "u1" but isGuest "true", since
        // isGuest depends only on guestId. An empty userid with guestId "g1" gives userId "g1".
        if (TextUtils.isEmpty(loginInfo.getUserid())) {
            userId = loginInfo.getGuestId();
        } else {
            userId = loginInfo.getUserid();
        }
        Environment.setValue("Environment_UserId", userId);
        Environment.setValue("Environment_UserActivation", loginInfo.getActivation());
        Environment.setValue("Environment_Ticket", loginInfo.getTicket());
        Environment.setValue("Environment_Autokey", loginInfo.getAutokey());
        // The three preference keys are blanked first, then written again just below with the new
        // values.
        clearLoginInfo(activity, "apple");
        SharedPreferencesUtil.setSharedPreferences(activity, "UserId", userId);
        SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", loginInfo.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "apple");

        Map<String, String> output = new HashMap<>();
        output.put("userid", userId);
        output.put("ticket", loginInfo.getTicket());
        if (TextUtils.isEmpty(loginInfo.getGuestId())) {
            output.put("isGuest", "false");
        } else {
            output.put("isGuest", "true");
        }
        // Any non-zero isBind value counts as bound.
        if (loginInfo.getIsBind() == 0) {
            output.put("isBind", "false");
        } else {
            output.put("isBind", "true");
        }
        output.put("accountType", "apple");
        output.put("loginType", String.valueOf(loginInfo.getLoginType()));
        Log.debug(TAG, "accountType = " + "apple");

        // The caller hears of success before the pay module is set up, so pay setup results only
        // reach the log.
        if (null != resultHandler) {
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), output);
        }

        // afterLoginResumePay runs only when initial reports code 0, and its result is only
        // logged.
        Config.mModePay.initial(activity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                Log.debug(TAG, "initial code = " + code + ",msg = " + msg);
                if (code == 0) {
                    Config.mModePay.afterLoginResumePay(activity, new GHCApi.ResultHandler() {
                        public void handleResult(int payCode, String payMsg, Map<String, String> payData) {
                            Log.debug(TAG, "code = " + payCode + ",msg=" + payMsg + ",data = " + payData.toString());
                        }
                    });
                } else {
                    Log.debug(TAG, "initial fail");
                }
            }
        });
    }

    /**
     * Blanks UserId, AutoKey and LoginType. accountType is only checked for null, and nothing
     * happens if either argument is null.
     */
    public void clearLoginInfo(Activity activity, String accountType) {
        if (accountType != null && activity != null) {
            SharedPreferencesUtil.setSharedPreferences(activity, "UserId", "");
            SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", "");
            SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "");
        }
    }

    /**
     * Unlike loginSuccess, stores getLoginType as the LoginType preference and leaves Environment
     * values untouched. dataObj must be a LoginResponse, or the cast throws ClassCastException.
     * iBindStatus is told before resultHandler.
     */
    public void loginSuccessWithSaveData(final Activity activity, Object dataObj) {

        LoginResponse loginInfo = (LoginResponse) dataObj;
        SharedPreferencesUtil.setSharedPreferences(activity, "UserId", loginInfo.getUserid());
        SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", loginInfo.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", String.valueOf(loginInfo.getLoginType()));

        Map<String, String> output = new HashMap<>();
        output.put("isBind", "true");
        output.put("loginType", String.valueOf(loginInfo.getLoginType()));
        output.put("userid", loginInfo.getUserid());

        if (iBindStatus != null) {
            iBindStatus.onBindSuccess(true);
        }

        if (null != resultHandler) {
            resultHandler.handleResult(0, ErrorCode.getErrMsg(0), output);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the cancel code for the current mode and dismisses, and the event still
        // goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultHandler != null) {
                if (isBind) {
                    resultHandler.handleResult(ErrorCode.ERROR_BIND_CANCEL, ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL),
                            new HashMap<String, String>());
                } else {
                    resultHandler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED),
                            new HashMap<String, String>());
                }

            }

            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
