/*
 * Shows a non-cancelable dialog with one sign-in button per recognised entry of a JSON array of
 * company ids, and starts the sign-in flow for the provider the user picks. onCreate inflates the
 * layout. For a non-empty array, setBindBtnShow maps each id to a provider name, and
 * setLoginBtnShow fills a freshly inflated button through getView and tags it with an integer
 * code. onClick switches on that code. Buttons past the third go into a second row. The
 * ResultHandler given at construction receives the close button's cancel and is passed on to every
 * sign-in call.
 */
package com.galmera.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.login.AppleLoginDialog;
import com.galmera.googlesdk.R;

import java.util.HashMap;

import org.json.JSONArray;

public class GuestUpgradeDialog extends BaseDialog implements View.OnClickListener {
    private final String TAG = "GuestUpgradeDialog";

    private LinearLayout llBindButton;
    private TextView tvBtnName;
    private ImageView ivBind;
    private LinearLayout llHorizontalBind, llHorizontalBindMore;
    private LayoutInflater inflater;
    /**
     * Each string is matched in setBindBtnShow; ids without a case add no button.
     */
    private JSONArray companyIds;
    /**
     * Number of buttons added so far; getView reads it to pick the row, so it must rise after each
     * getView call.
     */
    private int showBtnNum = 0;
    private boolean force;
    private Context context;
    private GHCApi.ResultHandler handler;

    /**
     * Only stores its arguments; the views are built in onCreate, which runs when the dialog is
     * first shown.
     */
    public GuestUpgradeDialog(final Context context, int themeResId,
                              final String loginType,
                              final GHCApi.ResultHandler handler,
                              final JSONArray companyIds) {
        super(context, themeResId);
        this.context = context;
        this.handler = handler;
        this.companyIds = companyIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(context, "g_ghome_guest_upgrade"));
        // The dialog then closes only through the close icon or a sign-in that passes its checks.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The inflater and both rows must be set before setBindBtnShow runs, because getView uses
        // them for every button.
        inflater = LayoutInflater.from(context);
        llHorizontalBind = findViewById(ResourceFinder.getId(context, "ll_horizontal_bind"));
        llHorizontalBindMore = findViewById(ResourceFinder.getId(context, "ll_horizontal_bind_more"));

        // With a null or empty array no buttons are added, and only the close icon responds.
        if (companyIds != null && companyIds.length() > 0) {
            setBindBtnShow(companyIds);
        }

        // Closing sends ERROR_BIND_CANCEL with its message and an empty map to the handler before
        // dismissing, so the caller hears back when the user closes.
        findViewById(ResourceFinder.getId(context, "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.handleResult(ErrorCode.ERROR_BIND_CANCEL,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL),
                        new HashMap<>());
                dismiss();
            }
        });
    }

    /**
     * Inflates one button and points llBindButton, tvBtnName and ivBind at its parts, so the
     * caller must fill those fields right after this call, before the next call replaces them. The
     * row is chosen from showBtnNum before it is incremented. With four ids, buttons 0 to 2 go
     * into llHorizontalBind, and the fourth makes llHorizontalBindMore visible and goes there.
     */
    private void getView() {
        View view = inflater.inflate(R.layout.g_ghome_horizontal_btn, null);
        llBindButton = view.findViewById(ResourceFinder.getId(context, "rl_login_button"));
        tvBtnName = view.findViewById(ResourceFinder.getId(context, "tv_btn_name"));
        ivBind = view.findViewById(ResourceFinder.getId(context, "iv_bind"));
        // The width wraps the button content and the height matches the row the button is added
        // to.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (showBtnNum < 3) { //三个登录按钮内容判断
            llHorizontalBindMore.setVisibility(View.GONE);
            llHorizontalBind.addView(view);
        } else {
            llHorizontalBindMore.setVisibility(View.VISIBLE);
            llHorizontalBindMore.addView(view);
        }

        // All buttons share this dialog as their click listener; onClick tells them apart by the
        // tag that setLoginBtnShow sets afterwards.
        llBindButton.setOnClickListener(this);
    }

    /**
     * Walks the array in order, so buttons appear in the order the ids are listed, and a repeated
     * id adds a second identical button. Any exception stops the loop, but the buttons added
     * before it stay.
     */
    private void setBindBtnShow(JSONArray companyIds) {
        try {
            for (int i = 0; i < companyIds.length(); i++) {
                String companyId = companyIds.getString(i);
                // Mapping as coded: 502 google, 503 facebook, 505 twitter, 506 line, 588 email,
                // 504 apple.
                if ("502".equals(companyId)) {
                    setLoginBtnShow("google", 1);
                } else if ("503".equals(companyId)) {
                    setLoginBtnShow("facebook", 1);
                } else if ("505".equals(companyId)) {
                    setLoginBtnShow("twitter", 1);
                } else if ("506".equals(companyId)) {
                    setLoginBtnShow("line", 1);
                } else if ("588".equals(companyId)) {
                    setLoginBtnShow("email", 1);
                } else if ("504".equals(companyId)) {
                    setLoginBtnShow("apple", 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs onCreate to have run first, since getView uses the inflater and rows set there. Each
     * provider block inflates a button, fills its icon and label, and tags it with the code
     * onClick switches on: 1 Line, 2 Google, 3 Twitter, 4 Facebook, 5 Email, 6 Apple. A status
     * other than 1, or an unknown tag, adds nothing.
     */
    public void setLoginBtnShow(String tag, int status) {
        if (tag.equals("line") && status == 1) {
            getView();

            ivBind.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_line));
            tvBtnName.setText("Line");
            llBindButton.setTag(1);
            // Incremented after getView so the next button's row choice counts this one.
            showBtnNum++;
        }
        if (tag.equals("google") && status == 1) {
            getView();

            ivBind.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_google));
            tvBtnName.setText("Google");
            llBindButton.setTag(2);
            showBtnNum++;
        }
        if (tag.equals("twitter") && status == 1) {
            getView();

            ivBind.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_twitter));
            tvBtnName.setText("Twitter");
            llBindButton.setTag(3);
            showBtnNum++;
        }
        if (tag.equals("facebook") && status == 1) {
            getView();

            ivBind.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_facebook));
            tvBtnName.setText("Facebook");
            llBindButton.setTag(4);
            showBtnNum++;
        }
        if (tag.equals("email") && status == 1) {
            getView();

            ivBind.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_email));
            tvBtnName.setText("Email");
            llBindButton.setTag(5);
            showBtnNum++;
        }
        if (tag.equals("apple") && status == 1) {
            getView();

            ivBind.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_apple));
            tvBtnName.setText("Apple");
            llBindButton.setTag(6);
            showBtnNum++;
        }
    }

    @Override
    public void onClick(View v) {
        // Every tag is one of the Integers set in setLoginBtnShow(), so the unboxing cast holds.
        switch ((Integer) v.getTag()) {
            case 1: // Line
                // Each case logs the stored LoginType, then requires Config.initOK() and a
                // non-empty stored LoginType. When either check fails, it shows a toast and leaves
                // the dialog open.
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));

                if (!Config.initOK()) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_init"));
                    return;
                }

                if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""))) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_login_error"));
                    return;
                }

                // The login implementation is set on Config before my_login runs, so the shared
                // login call uses it; cases 1 to 4 differ only in this value. Because context is
                // cast to Activity, the dialog must be built with an Activity.
                Config.setILogin(LoginConfig.mLineLogin);
                GHCApi.my_login((Activity) context, force, true, handler);
                // Dismissed right after the login starts, without waiting for the result, which
                // goes to the handler.
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
            case 2: // Google
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));

                if (!Config.initOK()) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_init"));
                    return;
                }

                if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""))) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_login_error"));
                    return;
                }

                Config.setILogin(LoginConfig.mLogin);
                GHCApi.my_login((Activity) context, force, true, handler);
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
            case 3: // Twitter
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));

                if (!Config.initOK()) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_init"));
                    return;
                }

                if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""))) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_login_error"));
                    return;
                }

                Config.setILogin(LoginConfig.mTwitterLogin);
                GHCApi.my_login((Activity) context, force, true, handler);
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
            case 4: // Facebook
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));

                if (!Config.initOK()) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_init"));
                    return;
                }

                if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""))) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_login_error"));
                    return;
                }

                Config.setILogin(LoginConfig.mLoginFacebook);
                GHCApi.my_login((Activity) context, force, true, handler);
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
            case 5: // Email
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));
                if (!Config.initOK()) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_init"));
                    return;
                }

                if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""))) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_login_error"));
                    return;
                }

                // Email sets no login implementation. It opens GuestBindEmailDialog with the same
                // handler, and this dialog stays showing until that dialog's callback dismisses
                // it, with an isShowing check in case it is already gone.
                new GuestBindEmailDialog(context, handler,
                        result -> {
                            if (GuestUpgradeDialog.this.isShowing()) {
                                GuestUpgradeDialog.this.dismiss();
                            }
                        }).show();
                break;

            case 6: // Apple
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""));

                if (!Config.initOK()) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_init"));
                    return;
                }

                if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context, "LoginType", ""))) {
                    ToastUtil.showMessage(context, ResourceFinder.getString(context, "gl_not_login_error"));
                    return;
                }

                // Apple sets its implementation on Config but opens AppleLoginDialog instead of
                // calling my_login; as with email, that dialog's callback closes this one.
                Config.setILogin(LoginConfig.mAppleLogin);

                new AppleLoginDialog(context, handler, true,
                        result -> {
                            if (GuestUpgradeDialog.this.isShowing()) {
                                GuestUpgradeDialog.this.dismiss();
                            }
                        }).show();
                break;
        }
    }
}
