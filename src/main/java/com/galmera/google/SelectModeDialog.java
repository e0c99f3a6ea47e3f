/*
 * Shows a login-method chooser that the back key and outside touches cannot close; only its close
 * button, which reports a cancel result, does. onCreate finds the container views and the
 * inflater, then turns the loginType digit string into one inflated button per enabled method,
 * each tagged with an integer. A tap on any of these buttons first checks the agreement checkbox,
 * then onClick uses the tag to pick a login path: Config.setILogin plus GHCApi.my_login, or a
 * separate email or Apple dialog. showBtnNum decides whether a new button goes on the main page or
 * the "More" page, and in debug builds five quick taps on the version label toggle a stored GUID.
 */
package com.galmera.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmera.android.utils.ColorHelper;
import com.galmera.android.utils.CommonDialog;
import com.galmera.android.utils.MySpannableString;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.AgreementDialog;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.api.GHome;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.login.AppleLoginDialog;
import com.galmera.google.login.email.EmailLoginDialog;
import com.galmera.google.utils.ThreadUtil;
import com.galmera.googlesdk.R;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * 选择登录方式
 */
public class SelectModeDialog extends Dialog implements View.OnClickListener {

    private final String TAG = "SelectModeDialog";

    /**
     * Cast to Activity for login tags 1 to 5 and the guest dialog, so it must be an Activity or
     * those taps throw ClassCastException.
     */
    private Context context;
    /**
     * Digit string read from its right end, one position per login method; null or empty means no
     * buttons are built.
     */
    private String loginType;
    /**
     * Passed unchanged to every GHCApi.my_login call.
     */
    private boolean force;
    /**
     * Receives ERROR_LOGIN_CANCELED with an empty map when the close button or the guest warning's
     * left button is tapped, and is handed on to every login flow.
     */
    private GHCApi.ResultHandler handler;
    private CheckBox agreementCb;
    private MySpannableString agreementSpan;
    private AgreementDialog agreementDialog;
    private CommonDialog noCheckDialog;
    /**
     * Number of taps on the version label in the current streak of quick taps; the GUID action
     * runs when it reaches exactly 5.
     */
    private int count = 1;

    /**
     * Only stores the arguments; views and buttons are built in onCreate, so none of the view
     * fields are usable before show().
     */
    public SelectModeDialog(Context context, int themeResId, String loginType, boolean force, GHCApi.ResultHandler handler) {
        super(context, themeResId);
        this.context = context;
        this.loginType = loginType;
        this.force = force;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, and the containers plus the
        // inflater must be ready before setLoginBtnShow, because getView inflates into
        // llVerticalLogin or llVerticalLoginBack.
        setContentView(ResourceFinder.getLayoutId(context, "g_ghome_select_mode"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        inflater = LayoutInflater.from(context);

        TextView tvVersion = findViewById(ResourceFinder.getId(context, "tv_version"));
        tvVersion.setText("V6.7.3.231121");
        llVerticalBtn = findViewById(ResourceFinder.getId(context, "ll_vertical_btn"));
        llVerticalLogin = findViewById(ResourceFinder.getId(context, "ll_vertical_login"));
        llVerticalLoginBack = findViewById(ResourceFinder.getId(context, "ll_vertical_login_back"));
        tvMore = findViewById(ResourceFinder.getId(context, "tv_more"));
        agreementCb = findViewById(ResourceFinder.getId(context, "cb_login_agreement"));
        agreementInit(SystemInfo.getSysLang(context));
        // With an empty loginType no button is added, and both llVerticalBtn and tvMore keep the
        // visibility the layout gives them.
        if (!TextUtils.isEmpty(loginType)) {
            setLoginBtnShow(loginType);
        }
        findViewById(ResourceFinder.getId(context, "iv_close"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result goes out before dismiss, so the handler runs while the dialog
                        // is still showing.
                        handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), new HashMap<>());
                        dismiss();
                    }
                });

        tvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap counter only works when Config.debug is 1; otherwise taps on the version
                // label do nothing.
                if (Config.debug == 1) {
                    long current = new Date(System.currentTimeMillis()).getTime();
                    // A tap within 500 ms of the previous one extends the streak; a slower tap
                    // restarts it at 1. Because time starts at 0, the first tap always resets
                    // count to 1. Example: taps at 0, 300, 600, 900 and 1200 ms give count 1, 2,
                    // 3, 4, 5, and the fifth one fires. A sixth quick tap makes count 6, so it
                    // does not fire again.
                    if (current - time < 500) {
                        count++;
                    } else {
                        count = 1;
                    }
                    time = current;
                    if (count == 5) {
                        ThreadUtil.runOnUiThread(() -> {
                            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Toggles the state. With no stored GUID it creates a random UUID,
                            // stores it and copies it to the clipboard. With a stored one it
                            // clears both, so successive five-tap streaks alternate between
                            // creating and clearing.
                            String guid = SharedPreferencesUtil.getSharedPreferencesValue(context, "gpop_guid", "");
                            if (TextUtils.isEmpty(guid)) {
                                guid = UUID.randomUUID() + "";
                                SharedPreferencesUtil.setSharedPreferences(context, "gpop_guid", guid);
                                clipboardManager.setText(guid);
                                Toast.makeText(context, "GUID已保存到粘贴板", Toast.LENGTH_SHORT).show();
                            } else {
                                clipboardManager.setText("");
                                SharedPreferencesUtil.setSharedPreferences(context, "gpop_guid", "");
                                Toast.makeText(context, "GUID已清除", Toast.LENGTH_SHORT).show();
                            }
                        }, 1000);
                    }
                }
            }
        });

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between two pages: the first four buttons in llVerticalLogin, and the
                // overflow buttons in llVerticalLoginBack. The label always names the page the
                // next tap leads to.
                isShowBack = !isShowBack;
                if (isShowBack) {
                    tvMore.setText("<< Back");
                    llVerticalLogin.setVisibility(View.GONE);
                    llVerticalLoginBack.setVisibility(View.VISIBLE);
                } else {
                    tvMore.setText("More >>");
                    llVerticalLogin.setVisibility(View.VISIBLE);
                    llVerticalLoginBack.setVisibility(View.GONE);
                }
            }
        });

        TextView agreementView = findViewById(ResourceFinder.getId(context, "tv_agreement"));
        agreementView.setText(agreementSpan);
        // Without LinkMovementMethod the clickable spans in agreementSpan would get no taps; the
        // transparent highlight keeps a tapped link from being painted with a highlight color.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setHighlightColor(Color.TRANSPARENT);
        // The box starts checked on every onCreate, and the saved "agreement_checkbox_selected"
        // value is not read here; it is only written on each change.
        agreementCb.setChecked(true);
        agreementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.setSharedPreferences(context, "agreement_checkbox_selected", isChecked);
            }
        });
    }

    /**
     * Makes the service and privacy substrings of the agreement text clickable, each opening an
     * AgreementDialog at its own URL, and colors both with gl_span_blue_text.
     */
    private void agreementInit(String lang) {
        agreementSpan = new MySpannableString(ResourceFinder.getString(context, "gl_agreement"));
        agreementSpan.setTextClick(context, ResourceFinder.getString(context, "gl_agreement_service"),
                new MySpannableString.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new AgreementDialog is built on every tap, and the field keeps only
                        // the most recent one.
                        agreementDialog = new AgreementDialog(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
                        agreementDialog.setContentUrl(Config.AGREEMENT_URL_SERVICE);
                        agreementDialog.show();
                    }
                });
        agreementSpan.setTextClick(context, ResourceFinder.getString(context, "gl_agreement_privacy"),
                new MySpannableString.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        agreementDialog = new AgreementDialog(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
                        agreementDialog.setContentUrl(Config.AGREEMENT_URL_PRIVACY);
                        agreementDialog.show();
                    }
                });

        agreementSpan.setTextStyle(ColorHelper.getColor(context, ResourceFinder.getColorId(context, "gl_span_blue_text")),
                new String[]{ResourceFinder.getString(context, "gl_agreement_service"), ResourceFinder.getString(context, "gl_agreement_privacy")});
    }

    /**
     * Shown instead of logging in when a login button is tapped with the box unchecked. Confirming
     * checks the box and saves true, but the login does not continue, so the user must tap the
     * method again.
     */
    private void showNoCheckDialog() {
        MySpannableString spannableString = new MySpannableString(ResourceFinder.getString(context, "gl_read_agreement"));
        spannableString.setTextClick(context, ResourceFinder.getString(context, "gl_agreement_service"),
                new MySpannableString.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        agreementDialog = new AgreementDialog(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
                        agreementDialog.setContentUrl(Config.AGREEMENT_URL_SERVICE);
                        agreementDialog.show();
                    }
                });
        spannableString.setTextClick(context, ResourceFinder.getString(context, "gl_agreement_privacy"),
                new MySpannableString.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        agreementDialog = new AgreementDialog(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
                        agreementDialog.setContentUrl(Config.AGREEMENT_URL_PRIVACY);
                        agreementDialog.show();
                    }
                });

        spannableString.setTextStyle(ColorHelper.getColor(context, ResourceFinder.getColorId(context, "gl_span_blue_text")),
                new String[]{ResourceFinder.getString(context, "gl_agreement_service"), ResourceFinder.getString(context, "gl_agreement_privacy")});

        noCheckDialog = new CommonDialog.Builder(context)
                .setDescribe2(spannableString)
                .setHighlightColor(Color.TRANSPARENT)
                .setConfirmStr(ResourceFinder.getString(context, "gl_check"))
                .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        SharedPreferencesUtil.setSharedPreferences(context, "agreement_checkbox_selected", true);
                        agreementCb.setChecked(true);
                    }
                })
                .showCloseBtn(true)
                .create();

        noCheckDialog.show();
    }

    /**
     * Only the inflated login buttons use this listener. Their tags, set in
     * setLoginBtnShow(String, int), map as 1 Google, 2 Facebook, 3 guest, 4 Twitter, 5 LINE, 6
     * email and 7 Apple. Any other tag falls through the switch and nothing happens.
     */
    @Override
    public void onClick(View view) {
        if (!agreementCb.isChecked()) {
            showNoCheckDialog();
            return;
        }
        int type = (int) view.getTag();
        switch (type) {
            // Unlike the other cases, Google calls my_login before closing GHome.dialog.
            case 1:
                Config.setILogin(LoginConfig.mLogin);
                GHCApi.my_login((Activity) context, force, false, handler);
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                break;
            case 2:
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                Config.setILogin(LoginConfig.mLoginFacebook);
                GHCApi.my_login((Activity) context, force, false, handler);
                break;
            case 3:
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                // When isShowGuestRemark is 1, guest login waits for a confirm dialog: the left
                // button reports a cancel to the handler, the right one runs the same guest login
                // as the else branch.
                if (Config.isShowGuestRemark == 1) {
                    new CustomDialog.Builder(context)
                            //设置标题
                            .setTitle(ResourceFinder.getString(context, "gl_guest_warn"))
                            //设置左边文字
                            .setLeftString(ResourceFinder.getString(context, "gl_guest_cancel"))
                            //设置左边点击事件
                            .setLeftOnClickListener(new CustomDialog.DialogOnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    dialog.cancel();
                                    handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), new HashMap<>());
                                }
                            })
                            //设置右边文字
                            .setRightString(ResourceFinder.getString(context, "gl_guest_confirm"))
                            //设置右边点击事件
                            .setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    Config.setILogin(LoginConfig.mGuestLogin);
                                    GHCApi.my_login((Activity) context, force, false, handler);
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                } else {
                    Config.setILogin(LoginConfig.mGuestLogin);
                    GHCApi.my_login((Activity) context, force, false, handler);
                }
                break;
            case 4:
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                Config.setILogin(LoginConfig.mTwitterLogin);
                GHCApi.my_login((Activity) context, force, false, handler);
                break;
            case 5:
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                Config.setILogin(LoginConfig.mLineLogin);
                GHCApi.my_login((Activity) context, force, false, handler);
                break;
            case 6:
                // The login type is set in Config before the null check, so it stays set even if
                // the exception is thrown. If Config.initOK() is false, Config.noInit(handler) is
                // called and no email dialog opens.
                Config.setILogin(LoginConfig.mEmailLogin);
                if (context == null || handler == null) {
                    throw new IllegalArgumentException("Parameter is null.");
                }
                if (Config.initOK()) {
                    if (GHome.dialog != null && GHome.dialog.isShowing()) {
                        GHome.dialog.dismiss();
                    }
                    new EmailLoginDialog(context, handler).show();
                } else {
                    Config.noInit(handler);
                }
                break;
            case 7:
                // Works like the email case, but opens AppleLoginDialog instead of calling
                // GHCApi.my_login.
                Config.setILogin(LoginConfig.mAppleLogin);
                if (context == null || handler == null) {
                    throw new IllegalArgumentException("Parameter is null.");
                }
                if (Config.initOK()) {
                    if (GHome.dialog != null && GHome.dialog.isShowing()) {
                        GHome.dialog.dismiss();
                    }
                    new AppleLoginDialog(context, handler).show();
                } else {
                    Config.noInit(handler);
                }
                break;
        }
    }

    /**
     * Made visible as soon as a loginType string is processed.
     */
    private LinearLayout llVerticalBtn;
    /**
     * Set true by setLoginBtnShow(String) before any button is added; until then the public
     * setLoginBtnShow(String, int) adds nothing.
     */
    private boolean isShowVerticalBtn;
    private LinearLayout llVerticalLogin;
    private boolean isShowBack;
    private LinearLayout llVerticalLoginBack;
    private TextView tvMore;
    /**
     * Number of buttons added so far; getView reads it before the caller increments it, to choose
     * a page.
     */
    private int showBtnNum = 0;
    /**
     * This field and the next two point at the most recently inflated button, and
     * setLoginBtnShow(String, int) fills them right after getView.
     */
    private RelativeLayout rlLoginButton;
    private TextView tvBtnName;
    private ImageView ivLogin;
    private LayoutInflater inflater;


    /**
     * Reads positions from the right: 1 guest, 2 Facebook, 3 Google, 4 Apple, 6 Twitter, 7 LINE, 8
     * email. Buttons are added in the order Google, Facebook, guest, Twitter, LINE, email, Apple,
     * and the first four land on the main page. Example: "10001111" enables guest, Facebook,
     * Google, Apple and email. With email allowed that is five buttons, so Apple goes to the More
     * page and tvMore is shown. With email not allowed it is four, and tvMore is hidden.
     */
    private void setLoginBtnShow(String loginTypes) {
        llVerticalBtn.setVisibility(View.VISIBLE);
        isShowVerticalBtn = true;
        // Each length check keeps charAt in range. For example "11" checks only guest and
        // Facebook.
        if (loginTypes.length() >= 3) {
            if (loginTypes.charAt(loginTypes.length() - 3) == '1') {
                setLoginBtnShow("google", 1);
            }
        }
        if (loginTypes.length() >= 2) {
            if (loginTypes.charAt(loginTypes.length() - 2) == '1') {
                setLoginBtnShow("facebook", 1);
            }
        }
        if (loginTypes.length() >= 1) {
            if (loginTypes.endsWith("1")) {
                setLoginBtnShow("guest", 1);
            }
        }
        if (loginTypes.length() >= 6) {
            if (loginTypes.charAt(loginTypes.length() - 6) == '1') {
                setLoginBtnShow("twitter", 1);
            }
        }
        if (loginTypes.length() >= 7) {
            if (loginTypes.charAt(loginTypes.length() - 7) == '1') {
                setLoginBtnShow("line", 1);
            }
        }
        if (loginTypes.length() >= 8) {
            if (loginTypes.charAt(loginTypes.length() - 8) == '1') {
                // Email also needs password login or code login turned on in Config; otherwise its
                // digit is ignored.
                if (Config.emailPwdLogin != 0 || Config.emailCodeLogin != 0) {
                    setLoginBtnShow("email", 1);
                }
            }
        }
        if (loginTypes.length() >= 4) {
            if (loginTypes.charAt(loginTypes.length() - 4) == '1') {
                setLoginBtnShow("apple", 1);
            }
        }
        // getView puts only the first four buttons on the main page and the rest on the "More"
        // page, so the toggle is needed once more than four buttons were added.
        if (showBtnNum > 4){
            tvMore.setVisibility(View.VISIBLE);
        } else {
            tvMore.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one button row with a null parent, so the layout params are set here. It adds the
     * row to the main page while showBtnNum is 0 to 3, and to the More page from 4 on. It also
     * registers this dialog as the row's click listener.
     */
    private void getView() {
        View view = inflater.inflate(R.layout.g_ghome_vertical_btn, null);
        rlLoginButton = view.findViewById(ResourceFinder.getId(context, "rl_login_button"));
        tvBtnName = view.findViewById(ResourceFinder.getId(context, "tv_btn_name"));
        ivLogin = view.findViewById(ResourceFinder.getId(context, "iv_login"));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (showBtnNum < 4) {
            llVerticalLogin.addView(view);
        } else {
            llVerticalLoginBack.addView(view);
        }
        rlLoginButton.setOnClickListener(this);
    }

    /**
     * @param type 0---不显示 1--显示
     */
    public void setLoginBtnShow(String buttonType, int type) {
        // A type other than 1 or an unknown name adds nothing. Each call with type 1 adds a new
        // row, even if that method already has one. Calling this after onCreate adds rows but does
        // not update tvMore's visibility. The tag given here must match the case in onClick.
        if (buttonType.equals("line")) {
            if (type == 1 && isShowVerticalBtn) {
                getView();
                ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_line_icon));
                tvBtnName.setText(context.getResources().getText(R.string.gl_login_line));
                rlLoginButton.setTag(5);

                showBtnNum++;
            }
        }
        if (buttonType.equals("google")) {
            if (type == 1 && isShowVerticalBtn) {
                getView();
                ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_g_icon));
                tvBtnName.setText(context.getResources().getText(R.string.gl_login_google));
                rlLoginButton.setTag(1);
                showBtnNum++;
            }
        }
        if (buttonType.equals("guest")) {
            if (type == 1 && isShowVerticalBtn) {
                getView();
                ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_icon_guest));
                tvBtnName.setText(context.getResources().getText(R.string.gl_login_guest));
                rlLoginButton.setTag(3);
                showBtnNum++;
            }
        }
        if (buttonType.equals("twitter")) {
            if (type == 1 && isShowVerticalBtn) {
                getView();
                ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_tw_icon));
                tvBtnName.setText(context.getResources().getText(R.string.gl_login_tw));
                rlLoginButton.setTag(4);
                showBtnNum++;
            }
        }
        if (buttonType.equals("facebook")) {
            if (type == 1 && isShowVerticalBtn) {
                getView();
                ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_fb_icon));
                tvBtnName.setText(context.getResources().getText(R.string.gl_login_fb));
                rlLoginButton.setTag(2);
                showBtnNum++;
            }
        }
        if (buttonType.equals("email")) {
            if (type == 1 && isShowVerticalBtn) {
                getView();
                ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_email));
                tvBtnName.setText(context.getResources().getText(R.string.gl_login_email));
                rlLoginButton.setTag(6);
                showBtnNum++;
            }
        }
        if (buttonType.equals("apple")) {
            if (type == 1 && isShowVerticalBtn) {
                getView();
                ivLogin.setImageDrawable(context.getResources().getDrawable(R.drawable.gl_apple_icon));
                tvBtnName.setText(context.getResources().getText(R.string.gl_login_apple));
                rlLoginButton.setTag(7);
                showBtnNum++;
            }
        }
    }

    /*---------作弊用代码--------*/
    private long time = 0;
}
