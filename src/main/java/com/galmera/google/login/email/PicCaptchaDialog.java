/*
 * Dialog that runs a picture captcha in a WebView and returns the result to an IEmailDialog. The
 * page is loaded from the captcha host with the given captchaParams, platform 1 and the system
 * language. Navigation is kept to that host, and the page reports back by calling AuthCallback on
 * the jsBridge object. A successful check hands the result string to onDialogDismiss on the UI
 * thread, while cancelling hands over an empty string.
 */
package com.galmera.google.login.email;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.utils.ThreadUtil;
import com.tellanix.ghomelog.GalmeRaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图形验证码对话框：在WebView中加载验证页面，并通过JS回调返回验证结果
 */
@SuppressLint("NewApi")
public class PicCaptchaDialog extends Dialog {

    private static final String TAG = PicCaptchaDialog.class.getSimpleName();
    private final Context mContext;
    private WebView mWebView;

    private final String captchaParams;
    /**
     * Receives the captcha result string, or an empty string when there is no usable result.
     */
    private final IEmailDialog iEmailDialog;


    public PicCaptchaDialog(Context context, final String captchaParams, final IEmailDialog iEmailDialog) {
        // The dialog theme is resolved by its resource name at runtime.
        super(context, ResourceHelper.getId(context, "R.style.GLCustomDialog"));
        this.mContext = context;
        this.captchaParams = captchaParams;
        this.iEmailDialog = iEmailDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(mContext, "g_dialog_pic_captcha"));
        initView();
    }

    private void initView() {
        mWebView = findViewById(ResourceFinder.getId(mContext, "webView"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Caching is turned off so each opening fetches a fresh captcha page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        //拦截Js中的回调调用
        mWebView.addJavascriptInterface(new PicCaptchaJsBridge(), "jsBridge");

        //使用Webview加载网页url
        String captchaUrl = Domain.WLOGIN_PIC_HOST + "/captcha?captchaParams=" + captchaParams +
                "&platform=1&lang=" + SystemInfo.getSysLang(mContext);
        Log.debug(TAG, "url：" + captchaUrl);
        mWebView.loadUrl(captchaUrl);

        //使用webView跳转时，通过url重新指定目标url内容
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri target = request.getUrl();
                if (isCaptchaHost(target)) {
                    view.loadUrl(target.toString());
                } else {
                    Log.debug(TAG, "blocked url：" + target);
                }
                return true;
            }
        });

        // A cancel, unlike a plain dismiss, reports an empty string so the caller knows no captcha
        // result arrived.
        setOnCancelListener(dialogInterface -> iEmailDialog.onDialogDismiss(""));
    }

    /**
     * Hosts are compared ignoring case, and the scheme is compared only when the base has one; a
     * null target or a base without a host rejects every URL.
     */
    private static boolean isCaptchaHost(Uri target) {
        Uri base = Uri.parse(Domain.WLOGIN_PIC_HOST);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        return target != null && baseHost != null
                && baseHost.equalsIgnoreCase(target.getHost())
                && (baseScheme == null || baseScheme.equalsIgnoreCase(target.getScheme()));
    }

    private void onCallBack(final String callback) {
        // JavaScript interface methods run on a WebView background thread, so the callback is
        // posted to the UI thread.
        ThreadUtil.runOnUiThread(mContext, new Runnable() {
            @Override
            public void run() {
                iEmailDialog.onDialogDismiss(callback);
            }
        });
    }


    /**
     * 关联当前对话框试图的的Js类
     */
    private class PicCaptchaJsBridge {

        /**
         * 验证回调
         * @param data JSON字符串，"code"为0表示校验成功，其它表示失败；成功时结果在"data"字段中
         */
        @JavascriptInterface
        public void AuthCallback(String data) {
            Log.debug(TAG, "AuthCallback--data: " + data);

            try {
                JSONObject json = new JSONObject(data);
                // A missing or nonzero code shows a toast and logs the raw payload, with no
                // callback to the caller.
                if (!json.has("code") || json.getInt("code") != 0) {
                    //code不存在或不为0是，表示验证异常
                    GToast.showToast(mContext, "校验异常，请稍后重试", false);
                    GLogUtil.gLogPost(mContext, "PicCaptchaDialog", "AuthCallback", data);

                } else {
                    //code = 0表示验证成功
                    data = json.getString("data");
                    String resData = JsonUtil.handleCaptureRes(data);
                    Log.debug(TAG, "handleCaptureRes_res: " + resData);

                    // A one-character result other than "0" is reported as empty; "5" becomes "",
                    // while "0" or any longer string is passed through unchanged.
                    if (resData.length() == 1 && !"0".equals(resData)) {
                        //特殊情况返回值
                        Log.debug(TAG, "res_ret: " + resData);
                        onCallBack("");

                    } else {
                        //验证成功结果
                        Log.debug(TAG, "res: " + resData);
                        onCallBack(resData);
                    }
                }

            } catch (JSONException e) {
                Log.debug(TAG, "errMsg: " + e.getMessage());
                GalmeRaLog.reportError(mContext, e.getMessage());
            }
            // Dismissing does not fire the cancel listener, so the failure and parse-error paths
            // end without an onDialogDismiss call.
            dismiss();
        }
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history and falls through to onBackPressed only when
        // there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Overridden without calling super, so the back key goes back in the page but does not
        // cancel the dialog.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }
}
