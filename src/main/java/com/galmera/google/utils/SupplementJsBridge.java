package com.galmera.google.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galmera.google.dialog.SupplementDialog;

public class SupplementJsBridge {

    private WebView webView;

    private SupplementDialog dialog;

    private Activity activity;

    private String getSupplementListCallBack = "";

    private String supplementPayCallback = "";

    public SupplementJsBridge(Activity activity, WebView webView, SupplementDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.webView = webView;
    }

    @JavascriptInterface
    public void GetSupplementList(String data, String callbackName) {
        getSupplementListCallBack = callbackName;
        dialog.getSupplementList(activity, true, null);
    }

    public void getSupplementListCallback(String supplementList) {
        ThreadUtil.runOnUiThread(activity, () -> {
            webView.loadUrl(String.format("javascript:%s(\"%s\")", getSupplementListCallBack, ThreadUtil.jsStringEncode(supplementList)));
        });
    }

    @JavascriptInterface
    public void SupplementPay(final String supplementData, final String payCallback) {
        supplementPayCallback = payCallback;
        dialog.getSupplementPay(activity, supplementData);
    }

    public void supplementPayCallback(String call) {
        ThreadUtil.runOnUiThread(activity, () -> {
            webView.loadUrl(String.format("javascript:%s(\"%s\")", supplementPayCallback, ThreadUtil.jsStringEncode(call)));
        });
    }
}
