/*
 * Shows the web page at a given URL in a dialog whose window stays invisible until the page
 * finishes loading. On load it becomes visible, or it dismisses itself if the finished URL is null
 * or empty. A static flag shared by all instances makes show() do nothing while it is set.
 * Closing, back press, detach and the empty-URL dismissal clear it. setContentUrl has to be called
 * before the dialog is first shown, because onCreate loads contentUrl.
 */
package com.galmera.ghomecore.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmera.android.utils.NoFastClickListener;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;

public class AgreementDialog extends BaseDialog {

    private String contentUrl;
    /**
     * Static, so one open dialog blocks show() on every other instance until the flag is cleared.
     */
    private static boolean isDialogShowing = false;

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_agreement"));
        if (getWindow() != null) {
            // The window is hidden so a half-loaded page is never seen; onPageFinished reveals it.
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }

        WebView webView = findViewById(ResourceFinder.getId(getContext(), "webview_agreement"));
        findViewById(ResourceFinder.getId(getContext(), "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The flag is cleared before cancel so a new show() can proceed at once;
                // onDetachedFromWindow clears it again.
                isDialogShowing = false;
                AgreementDialog.this.cancel();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(contentUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("AgreementDialog", "onPageStarted： " + System.currentTimeMillis());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("AgreementDialog", "onPageFinished： " + System.currentTimeMillis() + "url: " + url);
                // A null or empty finished URL closes the still-hidden dialog instead of revealing
                // an empty page.
                if (url == null || "".equals(url)) {
                    Log.d("AgreeOperaDialog", "url is empty");
                    isDialogShowing = false;
                    dismiss();
                } else if (getWindow() != null) {
                    getWindow().getDecorView().setVisibility(View.VISIBLE);
                }
            }
        });

        Log.d("AgreementDialog", System.currentTimeMillis() + "contentUrl: " + contentUrl);
    }

    @Override
    public void show() {
        // Returning early leaves the dialog already on screen untouched and skips super.show().
        if (isDialogShowing) {
            return;
        }

        isDialogShowing = true;
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag on detach covers dismissals that bypass the close button and back
        // press, so the flag can't stay set after the window is gone.
        isDialogShowing = false;
    }

    @Override
    public void onBackPressed() {
        isDialogShowing = false;
        super.onBackPressed();
    }
}
