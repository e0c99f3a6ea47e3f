package com.galmera.google.login.email;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.security.MD5;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.login.LoginResponse;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.dialog.SupplementDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The email dialog. As the login dialog it logs in by password or by email code (as Config's
 * emailPwdLogin / emailCodeLogin allow) and opens itself again as the register or reset-password
 * dialog (emailRegister / emailResetPwd), which hands its email or its login back through an
 * IEmailDialog. Every request first asks /basic/email/init for a flowId; a code is sent to the
 * address of that flow. A password login the server answers with CODE_PIC_CHECK goes through the
 * picture check and is sent again to picChecklogin.
 */
public class EmailLoginDialog extends Dialog implements View.OnClickListener {
    static final String TAG = "EmailLoginDialog";
    /**
     * The server's answer to a password login that needs the picture check first.
     */
    static final int CODE_PIC_CHECK = -4100607;

    protected static final int MODE_LOGIN = 0;
    protected static final int MODE_REGISTER = 1;
    protected static final int MODE_RESET = 2;
    protected static final int MODE_BIND = 3;

    /**
     * emailLogin types: the index into PATHS.
     */
    static final int TYPE_PASSWORD = 1;
    static final int TYPE_CODE = 2;
    static final int TYPE_PIC_CHECK = 5;
    private static final String[] PATHS = {null, Domain.DOMAIN_EMAIL_PASSWORD_LOGIN,
            Domain.DOMAIN_EMAIL_CODE_LOGIN, Domain.DOMAIN_EMAIL_REGISTER, Domain.DOMAIN_EMAIL_RESET_PASSWORD,
            Domain.DOMAIN_EMAIL_PIC_CHECK_LOGIN, Domain.DOMAIN_EMAIL_BIND};
    // the emailLogin type of the main button of each mode (the password login of MODE_LOGIN aside)
    private static final int[] MODE_TYPES = {TYPE_CODE, 3, 4, 6};

    /**
     * Run when the resend countdown ends: the send button of the dialog shown last works again.
     */
    static Runnable onCountdownEnd;

    protected final Context mContext;
    protected final GHCApi.ResultHandler resultHandler;
    private final int mode;
    private final IEmailDialog parent;
    String deviceId;
    String flowId = "";
    String email;
    private boolean codeLogin;

    EditText etEmail;
    private EditText etPassword;
    private EditText etCode;
    TextView mainTv;
    TextView tvSendVerificationCode;
    private TextView tvTitle;
    private TextView tvSwitch;
    private View llCode;
    private View tvRegister;
    private View tvForget;

    public EmailLoginDialog(Context context, GHCApi.ResultHandler handler) {
        this(context, handler, MODE_LOGIN, null);
    }

    protected EmailLoginDialog(Context context, GHCApi.ResultHandler handler, int mode, IEmailDialog parent) {
        super(context, ResourceHelper.getId(context, "R.style.GLCustomDialog"));
        this.mContext = context;
        this.resultHandler = handler;
        this.mode = mode;
        this.parent = parent;
        this.deviceId = SystemInfo.getDeviceIdAndroidId(context);
        this.codeLogin = Config.emailPwdLogin == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(mContext, "g_dialog_email_login"));
        // Only the close icon leaves the dialog, so the caller always hears of it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        tvTitle = findViewById(ResourceFinder.getId(mContext, "tv_email_title"));
        etEmail = findViewById(ResourceFinder.getId(mContext, "et_email"));
        etPassword = findViewById(ResourceFinder.getId(mContext, "et_password"));
        etCode = findViewById(ResourceFinder.getId(mContext, "et_code"));
        llCode = findViewById(ResourceFinder.getId(mContext, "ll_code"));
        tvSendVerificationCode = findViewById(ResourceFinder.getId(mContext, "tv_send_code"));
        mainTv = findViewById(ResourceFinder.getId(mContext, "tv_main"));
        tvSwitch = findViewById(ResourceFinder.getId(mContext, "tv_switch_login"));
        tvRegister = findViewById(ResourceFinder.getId(mContext, "tv_register"));
        tvForget = findViewById(ResourceFinder.getId(mContext, "tv_forget_password"));
        for (View v : new View[]{findViewById(ResourceFinder.getId(mContext, "iv_close")), tvSendVerificationCode,
                mainTv, tvSwitch, tvRegister, tvForget}) {
            v.setOnClickListener(this);
        }
        if (email != null) {
            etEmail.setText(email);
        }
        refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCountdownEnd = () -> tvSendVerificationCode.setClickable(true);
    }

    /**
     * Shows the fields and links of the mode.
     */
    private void refresh() {
        String[] titles = {"gl_login_email", "gl_email_register", "gl_email_reset_password", "gl_email_bind"};
        tvTitle.setText(ResourceFinder.getString(mContext, titles[mode]));
        boolean login = mode == MODE_LOGIN;
        etPassword.setVisibility(login && codeLogin ? View.GONE : View.VISIBLE);
        llCode.setVisibility(login && !codeLogin ? View.GONE : View.VISIBLE);
        tvSwitch.setVisibility(login && Config.emailPwdLogin != 0 && Config.emailCodeLogin != 0 ? View.VISIBLE : View.GONE);
        tvSwitch.setText(ResourceFinder.getString(mContext, codeLogin ? "gl_email_pwd_login" : "gl_email_code_login"));
        tvRegister.setVisibility(login && Config.emailRegister != 0 ? View.VISIBLE : View.GONE);
        tvForget.setVisibility(login && !codeLogin && Config.emailResetPwd != 0 ? View.VISIBLE : View.GONE);
        mainTv.setText(login ? ResourceFinder.getString(mContext, "gl_email_login") : tvTitle.getText());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceFinder.getId(mContext, "iv_close")) {
            close();
        } else if (v == tvSendVerificationCode) {
            sendCode();
        } else if (v == mainTv) {
            submit();
        } else if (v == tvSwitch) {
            codeLogin = !codeLogin;
            refresh();
        } else if (v == tvRegister) {
            openChild(MODE_REGISTER, new EmailDialogCallback(this));
        } else if (v == tvForget) {
            openChild(MODE_RESET, new EmailDialogCallbackChecked(this));
        }
    }

    /**
     * The login dialog answers the cancel code; a register or reset dialog hands its email back to
     * the login dialog; the bind dialog just closes.
     */
    private void close() {
        if (parent != null) {
            parent.onDialogDismiss(etEmail.getText().toString());
        } else if (mode == MODE_LOGIN && resultHandler != null) {
            resultHandler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), new HashMap<String, String>());
        }
        dismiss();
    }

    private void openChild(int childMode, IEmailDialog callback) {
        EmailLoginDialog child = new EmailLoginDialog(mContext, resultHandler, childMode, callback);
        child.email = etEmail.getText().toString();
        hide();
        child.show();
    }

    /**
     * The address typed in, or null after telling the user it is no address.
     */
    private String checkedEmail() {
        String s = etEmail.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            GToast.showToast(mContext, ResourceFinder.getString(mContext, "gl_email_invalid"), false);
            return null;
        }
        return s;
    }

    private Map<String, String> initParams() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        return params;
    }

    private void sendCode() {
        String address = checkedEmail();
        if (address == null) {
            return;
        }
        email = address;
        tvSendVerificationCode.setClickable(false);
        GHomeRequest.emailInit(mContext, Domain.HOST + Domain.DOMAIN_EMAIL_INIT, initParams(), new SendCodeResultHandler(this));
    }

    private void submit() {
        String address = checkedEmail();
        if (address == null) {
            return;
        }
        String password = etPassword.getText().toString();
        String code = etCode.getText().toString().trim();
        if (etPassword.getVisibility() == View.VISIBLE && password.isEmpty()) {
            GToast.showToast(mContext, ResourceFinder.getString(mContext, "gl_email_password_empty"), false);
            return;
        }
        if (llCode.getVisibility() == View.VISIBLE && code.isEmpty()) {
            GToast.showToast(mContext, ResourceFinder.getString(mContext, "gl_email_code_empty"), false);
            return;
        }
        email = address;
        mainTv.setClickable(false);
        if (mode == MODE_LOGIN && !codeLogin) {
            GHomeRequest.emailInit(mContext, Domain.HOST + Domain.DOMAIN_EMAIL_INIT, initParams(),
                    new EmailLoginResultHandler(this, password));
            return;
        }
        // The code belongs to the flow of the last send.
        Map<String, String> params = initParams();
        params.put("flowId", flowId);
        params.put("code", code);
        if (etPassword.getVisibility() == View.VISIBLE) {
            params.put("password", password);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cipherUserInfo", email);
            jsonObject.put("cipherTextType", 1);
            jsonObject.put("hash", MD5.md5(email).toUpperCase());
            params.put("email", jsonObject.toString());
        } catch (Exception e) {
            Log.debug(TAG, "errMsg: " + e.getMessage());
        }
        emailLogin(MODE_TYPES[mode], params);
    }

    /**
     * Posts the email request of the type. A failure is shown and the main button works again.
     */
    void emailLogin(final int type, final Map<String, String> params) {
        final LoginResponse loginInfo = new LoginResponse();
        GHomeRequest.PostSecurity(mContext, Domain.HOST + PATHS[type], params, loginInfo, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> output) {
                Log.debug(TAG, "email type " + type + " code " + code + "," + msg);
                mainTv.setClickable(true);
                if (code == 0) {
                    onEmailSuccess(loginInfo);
                } else if (code == CODE_PIC_CHECK && type == TYPE_PASSWORD) {
                    showPicCaptcha(params);
                } else if (code == ErrorCode.ERROR_LOGIN_HAVE_PAYPREPARE && mContext instanceof Activity) {
                    dismiss();
                    new SupplementDialog((Activity) mContext, Domain.SUPPLEMENT_URL_DEFAULT + "/refund", resultHandler).show();
                } else {
                    GToast.showToast(mContext, msg, false);
                }
            }
        }, false);
    }

    /**
     * The solved picture check goes with the same password login to picChecklogin.
     */
    private void showPicCaptcha(final Map<String, String> params) {
        new PicCaptchaDialog(mContext, flowId, new IEmailDialog() {
            @Override
            public void onDialogDismiss(String result) {
                if (!TextUtils.isEmpty(result)) {
                    mainTv.setClickable(false);
                    params.put("captcha", result);
                    emailLogin(TYPE_PIC_CHECK, params);
                }
            }

            @Override
            public void onSuccess(LoginResponse loginResponse) {
            }
        }).show();
    }

    /**
     * A register or reset dialog hands the login to the login dialog; the login dialog reports it.
     */
    protected void onEmailSuccess(LoginResponse loginInfo) {
        if (parent != null) {
            parent.onSuccess(loginInfo);
        } else {
            loginSuccess((Activity) mContext, loginInfo);
        }
        dismiss();
    }

    /**
     * Finishes as the channel logins do (Login.loginSuccess stores the session, reports it and
     * sets up payment again), answering this dialog's handler.
     */
    void loginSuccess(final Activity activity, LoginResponse loginInfo) {
        Login.mResultHandler = resultHandler;
        Login.loginSuccess(activity, "email", loginInfo);
    }
}
