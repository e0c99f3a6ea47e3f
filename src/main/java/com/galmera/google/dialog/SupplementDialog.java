/*
 * Shows a non-cancelable dialog whose WebView loads the given page with lang and platform query
 * parameters and exposes a SupplementJsBridge to its scripts under the name "supplementJsBridge".
 * getSupplementList and getSupplementPay go through GHome to fetch the supplement order list or
 * pay one order, and push results back into the page through the bridge. When a fetched list is
 * empty, the dialog closes itself and, if opened from login, confirms the login with the server
 * and reports the result. The isShowTipDialog flag, shared by the callbacks, decides whether the
 * close button dismisses at once or first shows SupplementTipDialog. Results go to whichever
 * handler the chosen constructor supplied.
 */
package com.galmera.google.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galmera.android.utils.NoFastClickListener;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.login.LoginActivity;
import com.galmera.ghomecore.login.LoginResponse;
import com.galmera.ghomecore.pay.PayInternalHandler;
import com.galmera.ghomecore.pay.PayPrepareInfo;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;
import com.galmera.google.api.GHome;
import com.galmera.google.api.IGHomeApi;
import com.galmera.google.utils.SupplementJsBridge;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplementDialog extends BaseDialog {
    private static final String TAG = "SupplementDialog";
    private WebView webView;
    private Activity activity;
    private String url;
    private GHCApi.ResultHandler resultHandler;
    private SupplementJsBridge supplementApi;
    private RelativeLayout rlLoad;
    private SupplementTipDialog tipDialog;
    private WebSettings webSettings;
    /**
     * Starts true and becomes false only when a fetched list turns out empty; every error path
     * sets it back to true.
     */
    private boolean isShowTipDialog = true;
    /**
     * Keeps its default of true under the first constructor; when the fetched list is empty, it
     * decides whether afterLogin runs.
     */
    private boolean isFromLogin = true;
    /**
     * Set only by the second constructor; the tip dialog's callback prefers it over resultHandler.
     */
    private PayInternalHandler handler;
    /**
     * Static, so it is shared by every instance and replaced by each successful list fetch.
     */
    private static List<PayPrepareInfo> payPrepareInfoList;

    public SupplementDialog(Activity activity, String url, GHCApi.ResultHandler resultHandler) {
        super(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light_supplement"));
        this.activity = activity;
        this.url = url;
        this.resultHandler = resultHandler;
    }

    /**
     * With this constructor resultHandler stays null, so loginSuccess and loginError deliver
     * nothing through it.
     */
    public SupplementDialog(Activity activity, String url, PayInternalHandler resultHandler,boolean isFromLogin) {
        super(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light_supplement"));
        this.activity = activity;
        this.url = url;
        this.handler = resultHandler;
        this.isFromLogin = isFromLogin;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_supplement"));
        // Together with setCancelable(false), neither an outside touch nor back closes the dialog;
        // only the close button or code can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        webView = findViewById(ResourceFinder.getId(getContext(), "webview_supplement"));
        rlLoad = findViewById(ResourceFinder.getId(getContext(), "rl_load"));
        // The tip dialog forwards its result to handler when one is set, otherwise to
        // resultHandler.
        tipDialog = new SupplementTipDialog(activity, ResourceFinder.getStyleId(activity, "gl_app_theme_light_supplement"), this,isFromLogin, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> map) {
                if(handler != null){
                    handler.handleResult(code,msg,map);
                } else if (resultHandler != null) {
                    resultHandler.handleResult(code, msg, map);
                }
            }
        });

        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load, including the retry, fetch the page again rather than
        // reuse a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The bridge receives this dialog and is registered before loadUrl, so scripts on the
        // first page load can already reach it.
        supplementApi = new SupplementJsBridge(activity, webView, this);
        webView.addJavascriptInterface(supplementApi, "supplementJsBridge");
        webView.loadUrl(url + "?lang=" + SystemInfo.getSysLang(activity) + "&platform=1");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSameOrigin(url)) {
                    view.loadUrl(url);
                } else {
                    openExternal(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                    Log.debug(TAG,"onReceivedError,code="+error.getErrorCode()+",msg="+error.getDescription());
                }
                webView.setVisibility(View.GONE);
                rlLoad.setVisibility(View.VISIBLE);
                isShowTipDialog = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        findViewById(ResourceFinder.getId(getContext(), "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Once the list is known to be empty, close dismisses directly; otherwise the tip
                // dialog is shown, provided it was created.
                if(!isShowTipDialog){
                    dismiss();
                }else {
                    if(tipDialog != null){
                        tipDialog.show();
                    }
                }
            }
        });

        findViewById(ResourceFinder.getId(getContext(), "bt_load")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                webView.setVisibility(View.VISIBLE);
                rlLoad.setVisibility(View.GONE);
                // Retry reloads the same base url with the same lang and platform parameters and
                // swaps the panels back.
                webView.loadUrl(url + "?lang=" + SystemInfo.getSysLang(activity) + "&platform=1");
            }
        });
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSameOrigin(String target) {
        if (url == null || target == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri uri = Uri.parse(target);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    /**
     * If no app can handle the link, it is only logged and nothing else happens.
     */
    private void openExternal(String target) {
        if (target == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException e) {
            Log.debug(TAG, "no activity for url: " + target);
        }
    }

    public void getSupplementList(final Activity activity, final boolean isFirstOpen,final PayPrepareInfo payPrepareInfo) {
        GHome.getInstance().querySupplementOrderList(activity, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String errMsg, Map<String, String> data) {
                // A non-zero code or null data, like a missing "supplementOrderList" key, shows
                // the reload panel; only a present list is parsed.
                if (code == 0 && data != null) {
                    if(data.get("supplementOrderList") != null){
                        Map<String,Object> map = new HashMap<>();
                        Gson gson = new Gson();
                        // The value is a JSON array mapped onto PayPrepareInfo objects; the result
                        // replaces the shared static list.
                        payPrepareInfoList = gson.fromJson(data.get("supplementOrderList"), new TypeToken<List<PayPrepareInfo>>() {}.getType());
                        if(payPrepareInfoList != null && payPrepareInfoList.size() > 0){
                            isShowTipDialog = true;
                            // The first open sends the raw list JSON to the page; later refreshes
                            // send a map with supplementList, resultCode, resultMsg and productId
                            // through supplementPayCallback instead.
                            if(isFirstOpen){
                                supplementApi.getSupplementListCallback(gson.toJson(payPrepareInfoList));

                                Log.debug(TAG, data.get("supplementOrderList"));
                            }else{
                                map.put("supplementList",payPrepareInfoList);
                                map.put("resultCode",""+code);
                                map.put("resultMsg",errMsg);
                                // productId falls back to "" when no order was passed or the order
                                // has no product id.
                                map.put("productId",payPrepareInfo != null && payPrepareInfo.productId != null ? payPrepareInfo.productId : "");
                                supplementApi.supplementPayCallback(gson.toJson(map));
                                Log.debug(TAG, "supplementPayCallback:"+gson.toJson(map));
                            }
                        }else {
                            // An empty list, such as "[]", turns off the tip dialog, closes this
                            // dialog and, for the login flow, continues with afterLogin.
                            isShowTipDialog = false;
                            dismiss();
                            if(isFromLogin){
                                afterLogin(activity);
                            }
                        }
                    }else{
                        webView.setVisibility(View.GONE);
                        rlLoad.setVisibility(View.VISIBLE);
                        isShowTipDialog = true;
                    }
                } else {
                    Log.debug(TAG, "GetSupplementList code " + code + ",errMsg:" + errMsg);
                    webView.setVisibility(View.GONE);
                    rlLoad.setVisibility(View.VISIBLE);
                    isShowTipDialog = true;
                }
            }
        });
    }

    /**
     * A null or empty string is ignored silently; otherwise it is parsed as one PayPrepareInfo
     * order.
     */
    public void getSupplementPay(final Activity activity, String supplementData) {
        if (supplementData != null && !supplementData.isEmpty()) {
            Log.debug(TAG,"supplementData:"+supplementData);
            Gson gson = new Gson();
            PayPrepareInfo payPrepareInfo = gson.fromJson(supplementData, PayPrepareInfo.class);
            // Only orders whose channel code equals "google" are paid; any other channel shows an
            // error toast and stops.
            if(!payPrepareInfo.getPayChannelCode().equals("google")){
                ToastUtil.showMessage(activity, ResourceFinder.getString(activity, "gl_supplement_pay_error"));
                return;
            }
            // Pays the order using its order number, area id and product id, passing 2 as the
            // fixed argument before the callback.
            GHome.getInstance().pay(activity, payPrepareInfo.getPayOrderNo(), payPrepareInfo.getAreaId(),payPrepareInfo.getProductId(),2, new IGHomeApi.Callback() {
                @Override
                public void callback(int code, String errMsg, Map<String, String> data) {
                    Log.debug(TAG, "SupplementPay code " + code + ",errMsg:" + errMsg);
                    // Success and generic failure both refresh the list with isFirstOpen false, so
                    // the page receives supplementPayCallback; -10869509 only shows the cancel
                    // toast and does not refresh.
                    if(code == 0 && data != null){
                        ToastUtil.showMessage(activity, ResourceFinder.getString(activity, "gl_supplement_success"));
                        getSupplementList(activity,false,payPrepareInfo);
                    }else if (code == -10869509) {
                        ToastUtil.showMessage(activity, ResourceFinder.getString(activity, "gl_supplement_cancel"));
                    } else {
                        ToastUtil.showMessage(activity, errMsg);
                        getSupplementList(activity,false,payPrepareInfo);
                    }
                }
            });
        }
    }
    /**
     * Posts the device id to the loginConfirm endpoint; loginInfo is passed to the request and
     * read in the success branch. The dialog is dismissed whatever the outcome.
     */
    private void afterLogin(final Activity activity) {
        final LoginResponse loginInfo = new LoginResponse();

        Map<String, String> params = new HashMap<>();
        params.put("deviceid", SystemInfo.getDeviceIdAndroidId(activity));

        GHomeRequest.PostSecurity(activity, Domain.HOST + "/nation/account/loginConfirm", params, loginInfo, new GHCApi.ResultHandler() {

            @Override
            public void handleResult(int code, String errMsg, Map<String, String> data) {
                if (code == 0) {
                    Log.debug(TAG, "afterLoginSuccess userid = " + loginInfo.getUserid() + ",data=" + data);
                    loginSuccess(activity, loginInfo);
                    dismiss();
                } else {
                    Log.debug(TAG, "afterLoginError code " + code + "," + errMsg);
                    loginError(activity, code, errMsg);
                    dismiss();
                }
            }
        }, true);
    }

    /**
     * The user id falls back to the guest id when userid is empty; it is stored in Environment and
     * preferences with the ticket and autokey, then reported to resultHandler.
     */
    private void loginSuccess(Activity activity, LoginResponse loginInfo) {
        Log.debug("EmailLoginDialog", "loginSuccess userid = " + loginInfo.getUserid());
        String userId;
        if(TextUtils.isEmpty(loginInfo.getUserid())){
            userId = loginInfo.getGuestId();
        }else {
            userId = loginInfo.getUserid();
        }

        Environment.setValue("Environment_UserId", userId);
        Environment.setValue("Environment_UserActivation", loginInfo.getActivation());
        Environment.setValue("Environment_Ticket", loginInfo.getTicket());
        Environment.setValue("Environment_Autokey", loginInfo.getAutokey());
        // Clearing must come before the three writes below, because it blanks the same preference
        // keys.
        clearLoginInfo(activity, "email");
        SharedPreferencesUtil.setSharedPreferences(activity, "UserId", userId);
        SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", loginInfo.getAutokey());
        SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "email");
        Map<String, String> result = new HashMap<>();
        result.put("userid", userId);
        result.put("ticket", loginInfo.getTicket());
        // isGuest is "true" whenever a guest id is present, and isBind is "false" only when the
        // bind value is exactly 0.
        if(TextUtils.isEmpty(loginInfo.getGuestId())){
            result.put("isGuest", "false");
        }else {
            result.put("isGuest", "true");
        }
        if(loginInfo.getIsBind() == 0){
            result.put("isBind", "false");
        }else {
            result.put("isBind", "true");
        }
        result.put("accountType","email");
        result.put("loginType", String.valueOf(loginInfo.getLoginType()));
        Log.debug(TAG, "accountType = email");
        if (this.resultHandler != null) {
            this.resultHandler.handleResult(0, ErrorCode.getErrMsg(0), result);
        }
        // The pay module is initialised after login; its result is only logged.
        Config.mModePay.initial(activity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> map) {
                Log.debug(TAG, "initial code = " + code + ",msg = " + msg);
            }
        });
    }

    /**
     * Blanks the three stored login keys when both arguments are non-null; the platform value
     * itself is not used.
     */
    public void clearLoginInfo(Activity activity, String strPlatform) {
        if (strPlatform == null || activity == null) {
            return;
        }
        SharedPreferencesUtil.setSharedPreferences(activity, "UserId", "");
        SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", "");
        SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "");
    }

    private void loginError(Activity activity, int code, String msg) {
        // Inside LoginActivity the error is sent through Login.mResultHandler and the activity is
        // finished; elsewhere it goes to resultHandler. Both branches report only when
        // resultHandler is non-null.
        if (activity instanceof LoginActivity) {
            if (this.resultHandler != null) {
                Login.mResultHandler.handleResult(code, msg, new HashMap<String, String>());
            }
            activity.finish();
        } else {
            if (this.resultHandler != null) {
                this.resultHandler.handleResult(code, msg, new HashMap<String, String>());
            }
        }
    }
}
