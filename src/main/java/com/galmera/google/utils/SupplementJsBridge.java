/*
 * Connects a WebView page to SupplementDialog. The page calls a JavascriptInterface method with a
 * callback name, and the bridge stores that name and asks the dialog for the list or the payment.
 * The matching Java callback later runs the named JavaScript function on the UI thread, passing
 * the result encoded by ThreadUtil.jsStringEncode.
 */
package com.galmera.google.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galmera.google.dialog.SupplementDialog;

public class SupplementJsBridge {

    private WebView webView;

    private SupplementDialog dialog;

    private Activity activity;

    /**
     * Empty until the page supplies a name; each new request replaces it, so only the latest
     * callback receives the result.
     */
    private String listCallback = "";

    private String payCallback = "";

    public SupplementJsBridge(Activity activity, WebView webView, SupplementDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.webView = webView;
    }

    @JavascriptInterface
    public void GetSupplementList(String data, String callbackName) {
        listCallback = callbackName;
        dialog.getSupplementList(activity, true, null);
    }

    public void getSupplementListCallback(String supplementList) {
        ThreadUtil.runOnUiThread(activity, () -> {
            webView.loadUrl(String.format("javascript:%s(\"%s\")", listCallback, ThreadUtil.jsStringEncode(supplementList)));
        });
    }

    @JavascriptInterface
    public void SupplementPay(final String supplementData, final String payCallback) {
        this.payCallback = payCallback;
        dialog.getSupplementPay(activity, supplementData);
    }

    public void supplementPayCallback(String result) {
        ThreadUtil.runOnUiThread(activity, () -> {
            webView.loadUrl(String.format("javascript:%s(\"%s\")", payCallback, ThreadUtil.jsStringEncode(result)));
        });
    }
}
