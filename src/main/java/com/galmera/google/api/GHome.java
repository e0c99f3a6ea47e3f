/*
 * Wraps GHCApi and the Play Billing library behind the SDK's GHomeApiBase hooks: host setup,
 * initialisation, login and logout, account binding, payment, QR scanning and lifecycle logging.
 * Results reach the caller through doCallback as a code, a message and a string map.
 * Initialisation runs toInitial, then a getClientConfig request, then agreement, and fills static
 * Config fields and the loginType digit string that login, binding and the dialogs read later.
 * Static flags hold login state: canLogin blocks overlapping logins, isLogin gates QR scanning and
 * isGuest records the guest status of the last login. Payment first looks up the product through
 * BillingClient, which writes Config.clientExt, and only then calls GHCApi.my_pay, with
 * loadingDialog shown across both steps.
 */
package com.galmera.google.api;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galmera.FirebaseHelper;
import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.log.ConsoleAdapter;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.HttpUtil;
import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.login.Login;
import com.galmera.ghomecore.login.LoginLoadingDialog;
import com.galmera.ghomecore.pay.PayPrepareResponse;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.ghomecore.util.MD5Util;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.CustomDialog;
import com.galmera.google.GuestUpgradeDialog;
import com.galmera.google.SelectModeDialog;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.pay.GooglePlayPay;
import com.galmera.google.qrcode.QRCodeScanActivity;
import com.galmera.google.qrcode.QRCodeStaticField;
import com.galmera.google.utils.PermissionMgrHelper;
import com.galmera.googlesdk.BuildConfig;
import com.google.gson.Gson;
import com.tellanix.ghomelog.GalmeRaLog;
import com.tellanix.ghomelog.GalmeRaLogConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides the ...UI hooks of GHomeApiBase. In most flows ERROR_SHAKEHAND_ERROR is rewritten to
 * ERROR_NETWORK_NOT_AVAILABLE before the caller sees it, so callers get one network error code
 * instead of two.
 */
public class GHome extends GHomeApiBase {

    /**
     * Message sent with ERROR_OPERATION_NOT_SUPPORTED by the stub methods: switchAccount,
     * getAreaConfig, getProductConfig, doExtend, checkOrder and reorder.
     */
    protected static final String ERROR_OPERATION_NOT_SUPPORTED_MSG = "操作不支持！";
    static final String TAG = "GHome";

    /**
     * One shared instance goes out as the data map of the stub callbacks and of several failure
     * callbacks, instead of a new map each time.
     */
    protected static HashMap<String, String> emptyHashMap = new HashMap<>();
    /**
     * Set only from the "isGuest" value of a successful loginUI result, and cleared by logoutUI.
     * It is public and static, so it keeps the last login's value for every instance.
     */
    public static boolean isGuest = false;
    /**
     * False only while loginUI waits for loginNoResume. It is set back to true by the login
     * result, logoutUI, pause, toInitial and the isChange branch of loginNoResume.
     */
    private static boolean canLogin = true;
    /**
     * True after a successful loginUI and false again after logoutUI. While it is false,
     * scanQRCodeUI answers ERROR_NO_LOGIN without touching the camera.
     */
    private static boolean isLogin = false;


    /**
     * Filled lazily by getInstance. Because the constructor is public, other instances can exist;
     * they share the static flags but each has its own loginType and loadingDialog.
     */
    private static GHome instance;
    /**
     * The "login_type" digit string from getClientConfig. It stays empty until that request
     * succeeds, and while it is empty loginUI shows a toast instead of starting a login.
     */
    private String loginType = "";

    /**
     * Created in initializeUI, so it stays null if payment runs before initialisation. toPay shows
     * it, and it is dismissed when a product lookup fails or when my_pay answers.
     */
    private LoginLoadingDialog loadingDialog;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from creating two instances.
     */
    public static GHome getInstance() {
        if (instance == null) {
            synchronized (GHome.class) {
                if (instance == null) {
                    instance = new GHome();
                }
            }
        }
        return instance;
    }


    public GHome() {
    }


    /**
     * Does nothing here. The engine that create stores comes from Config.SDK_ENGINE, not from this
     * argument.
     */
    @Override
    public void setGameEngine(String gameEngine) {
    }

    @Override
    public void setBizHostConfig(String host) {
        if (host == null) {
            return;
        }
        if (host.startsWith("https")) {
            GHCApi.my_setHostApiBiz(host);
        } else {
            if (host.startsWith("http")) {
                host = host.replace("http", "https");
            } else {
                host = "https://" + host;
            }
            GHCApi.my_setHostApiBiz(host);
        }


    }

    /**
     * Same https normalisation as setBizHostConfig, applied to the pay host through
     * GHCApi.my_setHostApiPay.
     */
    @Override
    public void setPayHostConfig(String host) {
        if (host == null) {
            return;
        }
        if (host.startsWith("https")) {
            GHCApi.my_setHostApiPay(host);
        } else {
            if (host.startsWith("http")) {
                host = host.replace("http", "https");
            } else {
                host = "https://" + host;
            }
            GHCApi.my_setHostApiPay(host);
        }

    }

    /**
     * Same https normalisation as setBizHostConfig, applied to the log host.
     */
    @Override
    public void setLogHostConfig(String host) {
        if (host == null) {
            return;
        }
        if (host.startsWith("https")) {
            GHCApi.my_setHostApiLog(host);
        } else {
            if (host.startsWith("http")) {
                host = host.replace("http", "https");
            } else {
                host = "https://" + host;
            }
            GHCApi.my_setHostApiLog(host);
        }

    }

    /**
     * Same https normalisation as setBizHostConfig, applied to the supplement host.
     */
    @Override
    public void setSupplementHostConfig(String host) {
        if (host == null) {
            return;
        }
        if (host.startsWith("https")) {
            GHCApi.my_setHostApiSupplement(host);
        } else {
            if (host.startsWith("http")) {
                host = host.replace("http", "https");
            } else {
                host = "https://" + host;
            }
            GHCApi.my_setHostApiSupplement(host);
        }

    }

    /**
     * Same https normalisation as setBizHostConfig, applied to the picture host.
     */
    @Override
    public void setPicHostConfig(String host) {
        if (host == null) {
            return;
        }
        if (host.startsWith("https")) {
            GHCApi.my_setHostApiPic(host);
        } else {
            if (host.startsWith("http")) {
                host = host.replace("http", "https");
            } else {
                host = "https://" + host;
            }
            GHCApi.my_setHostApiPic(host);
        }

    }

    /**
     * This implementation reports no channel and returns an empty string on every call.
     */
    @Override
    public String getChannelCode() {
        return "";
    }

    /**
     * Last step of initialisation: fetches the agreement URLs and sets Config.initStat, so its
     * result is the one initializeUI's callback receives on success. A null activity returns
     * without calling back.
     */
    public void agreement(Activity activity, final IGHomeApi.Callback callback) {
        Log.debug(TAG, "GHome.doPrivacyAgreement()");
        if (activity == null) {
            return;
        }

        // The request is started from the activity's UI thread, whichever thread called agreement.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();

                // The agreement endpoint takes no parameters; the request is unsigned and sent to
                // Domain.HOST.
                GHomeRequest.PostNoSign(activity, Domain.HOST + "/agreement/user", map, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        String _funcName = "agreement";
                        // Only here does initStat become 0. A failure sets it to -1, the same
                        // value getClientConfig failures in initializeUI write.
                        if (code == 0) {
                            Config.initStat = 0;
                            Log.debug(TAG, _funcName + ">code = " + code + "," + "msg = " + msg + "," + "data = " + data.toString());
                            try {

                                String dataStr = data.get("data");
                                Log.debug(TAG, _funcName + ">dataStr = " + dataStr);
                                // Empty data keeps both Config defaults.
                                if(TextUtils.isEmpty(dataStr))dataStr = "{}";
                                // A malformed body is caught below and only logged. The success
                                // callback still follows, and the Config URLs keep their previous
                                // values.
                                JSONObject dataJson = new JSONObject(dataStr);
                                String privacyAgreementUrl = dataJson.optString("privacyAgreementUrl");
                                String userServiceAgreementUrl = dataJson.optString("userServiceAgreementUrl");

                                Log.debug(TAG, "privacyAgreementUr= " + privacyAgreementUrl);
                                Log.debug(TAG, "userServiceAgreementUrl= " + userServiceAgreementUrl);
                                // Each URL replaces its default only when the response has a
                                // non-empty value. A missing field leaves whatever was there
                                // before.
                                if (!TextUtils.isEmpty(privacyAgreementUrl)) {
                                    Config.AGREEMENT_URL_PRIVACY = privacyAgreementUrl;
                                }
                                if (!TextUtils.isEmpty(userServiceAgreementUrl)) {
                                    Config.AGREEMENT_URL_SERVICE = userServiceAgreementUrl;
                                }


                            } catch (Exception e) {
                                Log.debug(TAG, "config json error" + e.getMessage());
                                e.printStackTrace();
                            }

                            // The caller gets the raw response map, not the parsed URLs, which it
                            // can read from Config.
                            doCallback(activity, callback, 0,
                                    ErrorCode.getErrMsg(0), data, _funcName);
                        } else {
                            // The server's own code and message are passed through unchanged.
                            // Unlike the network checks in initializeUI, ERROR_SHAKEHAND_ERROR is
                            // not remapped here.
                            Config.initStat = -1;
                            Log.error(TAG, "get " + _funcName + " fail");
                            doCallback(activity, callback, code,
                                    msg, data, _funcName);
                        }
                    }
                }, true);

            }
        });

    }

    /**
     * Initialisation runs in this order: Firebase and error messages, host overrides from the
     * manifest, toInitial, getClientConfig, then agreement. On success agreement answers the
     * callback. A network failure in toInitial or getClientConfig answers -10869560 instead, and
     * any other getClientConfig failure answers its own code.
     */
    @Override
    protected void initializeUI(final Activity activity, final String appId, final IGHomeApi.Callback callback) {
        // Firebase setup and the error-message table come before anything else, so that later
        // steps can log analytics events and resolve ErrorCode.getErrMsg texts.
        FirebaseHelper.initFirebase(activity);
        ErrorCode.setErrorMsg(activity);
        // A new loading dialog is made on each initialisation, replacing the one bound to an
        // earlier activity.
        loadingDialog = new LoginLoadingDialog(activity);
        // All five manifest overrides share one try block. An exception on one key skips the keys
        // after it, but initialisation still continues with toInitial.
        try {
            // A missing or empty meta-data value leaves the Domain default unchanged. Other values
            // get the same https normalisation as the host setters.
            String hostApiBiz = ManifestUtil.getMetaData(activity, "galmeraHostApiBiz");

            if (hostApiBiz != null && !"".equals(hostApiBiz)) {
                if (hostApiBiz.startsWith("https")) {
                    Domain.HOST = hostApiBiz;
                } else if (hostApiBiz.startsWith("http")) {
                    hostApiBiz = hostApiBiz.replace("http", "https");
                    Domain.HOST = hostApiBiz;
                } else {
                    hostApiBiz = "https://" + hostApiBiz;
                    Domain.HOST = hostApiBiz;
                }
                Log.info(TAG, "galmeraHostApiBiz:" + hostApiBiz);
            }

            // Manifest override of Domain.HOST_PAY, which querySupplementOrderListUI uses for its
            // request.
            String hostApiPay = ManifestUtil.getMetaData(activity, "galmeraHostApiPay");

            if (hostApiPay != null && !"".equals(hostApiPay)) {
                if (hostApiPay.startsWith("https")) {
                    Domain.HOST_PAY = hostApiPay;
                } else if (hostApiPay.startsWith("http")) {
                    hostApiPay = hostApiPay.replace("http", "https");
                    Domain.HOST_PAY = hostApiPay;
                } else {
                    hostApiPay = "https://" + hostApiPay;
                    Domain.HOST_PAY = hostApiPay;
                }
                Log.info(TAG, "galmeraHostApiPay:" + hostApiPay);
            }

            // Manifest override of Domain.GLOG_LOG_HOST. toInitial builds the GalmeRaLog report
            // URL from it, so the override has to be applied before toInitial runs.
            String hostApiLog = ManifestUtil.getMetaData(activity, "galmeraHostApiLog");

            if (hostApiLog != null && !"".equals(hostApiLog)) {
                if (hostApiLog.startsWith("https")) {
                    Domain.GLOG_LOG_HOST = hostApiLog;
                } else if (hostApiLog.startsWith("http")) {
                    hostApiLog = hostApiLog.replace("http", "https");
                    Domain.GLOG_LOG_HOST = hostApiLog;
                } else {
                    hostApiLog = "https://" + hostApiLog;
                    Domain.GLOG_LOG_HOST = hostApiLog;
                }
                Log.info(TAG, "galmeraHostApiLog:" + hostApiLog);
            }

            // Manifest override of Domain.SUPPLEMENT_URL_DEFAULT; same normalisation and
            // empty-value rule as above.
            String hostApiSupplement = ManifestUtil.getMetaData(activity, "galmeraHostApiSupplement");

            if (hostApiSupplement != null && !"".equals(hostApiSupplement)) {
                if (hostApiSupplement.startsWith("https")) {
                    Domain.SUPPLEMENT_URL_DEFAULT = hostApiSupplement;
                } else if (hostApiSupplement.startsWith("http")) {
                    hostApiSupplement = hostApiSupplement.replace("http", "https");
                    Domain.SUPPLEMENT_URL_DEFAULT = hostApiSupplement;
                } else {
                    hostApiSupplement = "https://" + hostApiSupplement;
                    Domain.SUPPLEMENT_URL_DEFAULT = hostApiSupplement;
                }
                Log.info(TAG, "galmeraHostApiSupplement:" + hostApiSupplement);
            }

            // Manifest override of Domain.WLOGIN_PIC_HOST; same normalisation and empty-value rule
            // as above.
            String hostApiPic = ManifestUtil.getMetaData(activity, "galmeraHostApiPic");

            if (hostApiPic != null && !"".equals(hostApiPic)) {
                if (hostApiPic.startsWith("https")) {
                    Domain.WLOGIN_PIC_HOST = hostApiPic;
                } else if (hostApiPic.startsWith("http")) {
                    hostApiPic = hostApiPic.replace("http", "https");
                    Domain.WLOGIN_PIC_HOST = hostApiPic;
                } else {
                    hostApiPic = "https://" + hostApiPic;
                    Domain.WLOGIN_PIC_HOST = hostApiPic;
                }
                Log.info(TAG, "galmeraHostApiPic:" + hostApiPic);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        String _funcName = "initializeUI";
        toInitial(activity, appId, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {

                // A handshake or network failure in toInitial ends initialisation with
                // ERROR_NETWORK_NOT_AVAILABLE. initStat is left as it was, and getClientConfig is
                // not requested.
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR
                        || code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE) {
                    Log.error(TAG, "network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, _funcName);
                    return;
                }
                // Device identifiers from SystemInfo are sent to getClientConfig. The server
                // answers with a device id of its own, which is stored below.
                Map paramsMap = new HashMap();
                paramsMap.put("mac", SystemInfo.getMac(activity));
                paramsMap.put("imei", SystemInfo.getImei(activity));
                paramsMap.put("androidId", SystemInfo.getAndroidId(activity));
                paramsMap.put("advertisingId", SystemInfo.getAdvertisingId());
                paramsMap.put("deviceIdServ", SystemInfo.getDeviceId(activity));
                GHomeRequest.PostNoSign(activity, Domain.HOST + "/fh/basic/getClientConfig", paramsMap, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        // The same network mapping as above, but this path also sets initStat to
                        // -1.
                        if (code == ErrorCode.ERROR_SHAKEHAND_ERROR
                                || code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE) {
                            Config.initStat = -1;
                            Log.error(TAG, "network error");
                            doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, _funcName);
                        } else if (code == 0) {
                            Log.debug(TAG, "initialize code = " + code + "," + "msg = " + msg + "," + "data = " + data.toString());
                            String dataStr;
                            try {
                                // A parse error anywhere in this block is only logged. agreement
                                // still runs afterwards, so initialisation can succeed with Config
                                // left at its defaults.
                                dataStr = data.get("data");
                                Log.debug(TAG, "dataStr = " + dataStr);
                                JSONObject dataJson = new JSONObject(dataStr);
                                String deviceIdServ = dataJson.optString("deviceIdServ");
                                // The server device id is saved under Config.DEVICEIDSERC before
                                // SystemInfo.getDeviceId is read for GalmeRaLog on the next lines.
                                SharedPreferencesUtil.setSharedPreferences(activity, Config.DEVICEIDSERC, deviceIdServ);
                                Log.debug(TAG, "deviceIdServ = " + SystemInfo.getDeviceId(activity));
                                GalmeRaLog.setDeviceIdServer(SystemInfo.getDeviceId(activity));
                                String configStr = dataJson.optString("config");
                                Log.debug(TAG, "configStr = " + configStr);
                                JSONObject configJson = new JSONObject(configStr);
                                // Each flag is only ever moved away from its default, never back.
                                // For example, once is_default_guest_login=1 has set
                                // Config.isDefaultGuestLogin to 1, a later response with 0 leaves
                                // it at 1.
                                if (configJson.optInt("is_default_guest_login", 0) == 1) {
                                    Config.isDefaultGuestLogin = 1;
                                }
                                if (configJson.optInt("is_show_guest_remark", 0) == 1) {
                                    Config.isShowGuestRemark = 1;
                                }
                                // These email switches default to 1 in optInt. A missing key
                                // therefore changes nothing, and only an explicit 0 turns a
                                // feature off.
                                if (configJson.optInt("emailRegister", 1) == 0) {
                                    Config.emailRegister = 0;
                                }
                                if (configJson.optInt("emailResetPwd", 1) == 0) {
                                    Config.emailResetPwd = 0;
                                }
                                if (configJson.optInt("emailPwdLogin", 1) == 0) {
                                    Config.emailPwdLogin = 0;
                                }
                                if (configJson.optInt("emailCodeLogin", 1) == 0) {
                                    Config.emailCodeLogin = 0;
                                }
                                if (configJson.optInt("debug", 1) == 0) {
                                    Config.debug = 0;
                                }

                                // optString returns "" for a missing key. loginType then stays
                                // empty, setInitChannel enables no channel, and loginUI refuses to
                                // start.
                                loginType = configJson.optString("login_type");
                                Config.BRAND_LOGO = configJson.optString("brand_logo");
                                Log.debug(TAG, "Config.BRAND_LOGO = " + Config.BRAND_LOGO);
                                setInitChannel(activity, loginType);

                                // Both Apple_ values replace the Config defaults only when
                                // non-empty.
                                if (!StringUtil.isEmpty(configJson.optString("Apple_ClientId"))) {
                                    Config.APPLE_LOGIN_CLIENT_ID = configJson.optString("Apple_ClientId");
                                }

                                if (!StringUtil.isEmpty(configJson.optString("Apple_RedirectUri"))) {
                                    Config.APPLE_LOGIN_REDIRECT_URI = configJson.optString("Apple_RedirectUri");
                                }
                                FirebaseHelper.setAnalyticsData(activity, "GalmeRa_初始化成功", loginType);

                            } catch (Exception e) {
                                Log.debug(TAG, "config json error" + e.getMessage());
                                e.printStackTrace();
                            }
                            // agreement runs only when getClientConfig returned 0. Its own result,
                            // not this one, is what reaches the caller.
                            agreement(activity, callback);
                        } else {
                            // Any other server code ends initialisation with that code and
                            // message, and agreement is skipped.
                            Config.initStat = -1;
                            doCallback(activity, callback, code, msg, data, _funcName);
                        }
                    }
                }, true);


            }
        });
    }

    @Override
    protected void loginUI(final Activity activity, final IGHomeApi.Callback callback) {
        String _funcName = "loginUI";
        // The checks run in this order: not initialised, then a login already running, then an
        // empty loginType. The first two answer the callback.
        if (!Config.initOK()) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_INIT, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_INIT), new HashMap<String, String>(), _funcName);
            Log.debug(TAG, "not init");
            return;
        } else if (!canLogin) {
            doCallback(activity, callback, ErrorCode.ERROR_IS_LOGIN,
                    ErrorCode.getErrMsg(ErrorCode.ERROR_IS_LOGIN),
                    new HashMap<String, String>(), _funcName);
            Log.debug(TAG, "cannot login");
            return;
        }

        // An empty loginType gives only a toast. The callback is never called and canLogin stays
        // true.
        if(StringUtil.isEmpty(loginType)){
            ToastUtil.showMessage(activity, ResourceFinder.getString(activity, "gl_logintype_isnull"));
            return;
        }

        // Cleared before the asynchronous login, so a second loginUI call made while this one is
        // pending gets ERROR_IS_LOGIN.
        canLogin = false;

        loginNoResume(activity, false, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                String _funcName = ".loginUI";
                // Reset on every result, success or failure, so a new login can start after any
                // answer.
                canLogin = true;
                if (code == 0) {
                    isLogin = true;
                    // Only the exact string "true" marks a guest. For example "TRUE", "1" or a
                    // missing key all leave isGuest false.
                    String isGuestJude = data.get("isGuest");

                    if (TextUtils.isEmpty(isGuestJude)) {
                        isGuest = false;
                        Log.debug(TAG, "data.get = null, GHome.isGuest false");
                    } else if (isGuestJude.equals("true")) {
                        isGuest = true;
                        Log.debug(TAG, "GHome.isGuest true");

                        // hasAutoLogin records that the default guest login has happened once.
                        // loginNoResume checks it to tell a first launch from later ones.
                        if (Config.isDefaultGuestLogin == 1 &&
                                !SharedPreferencesUtil.getSharedPreferencesValue(activity, "hasAutoLogin", false)
                        ) {
                            SharedPreferencesUtil.setSharedPreferences(activity, "hasAutoLogin", true);
                        }
                    } else {
                        isGuest = false;
                        Log.debug(TAG, "GHome.isGuest false");
                    }
                    // When phone_md5 is missing or empty, the user id is reported for all three
                    // GalmeRaLog identifiers; otherwise mid_md5 is reported for all three.
                    if (data.get("phone_md5") == null || data.get("phone_md5").equals("")) {
                        GalmeRaLog.reportAppInfo(data.get("userid"), data.get("userid"), data.get("userid"));
                    } else {
                        GalmeRaLog.reportAppInfo(data.get("mid_md5"), data.get("mid_md5"), data.get("mid_md5"));
                    }
                    FirebaseHelper.setAnalyticsData(activity, "GalmeRa_登录成功", data.toString());
                    // The stored user id is cleared again by logoutUI and by create.
                    SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", data.get("userid"));
                }

                // A handshake error is reported as ERROR_NETWORK_NOT_AVAILABLE. loginNoResume
                // already maps its own network failures the same way, so both reach the caller
                // with one code.
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, "GHome" + _funcName);
                } else {
                    doCallback(activity, callback, code, msg, data, "GHome" + _funcName);
                }
            }
        });
    }

    /**
     * groupId is not used. The server result is only logged, and no callback tells the caller how
     * the area login went.
     */
    @Override
    protected void loginAreaUI(final Activity activity, String areaId, String groupId) {
        Log.debug(TAG, "loginAreaUI");
        GHCApi.my_loginArea(activity, areaId, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                Log.error(TAG, "code: " + code + ",msg: " + msg);
            }
        });

    }

    @Override
    protected void logoutUI(final Activity activity, final IGHomeApi.Callback callback) {
        String _funcName = "logoutUI";
        // The local login state is cleared before the server answers, so the SDK counts as logged
        // out even when my_logout fails.
        canLogin = true;
        isGuest = false;
        isLogin = false;
        Log.debug(TAG, "logout");

        FirebaseHelper.setAnalyticsData(activity, "GalmeRa_退出成功", "loginout success");

        // Clears the user id that loginUI stored. The server's answer then goes to the caller
        // unchanged.
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", "");

        GHCApi.my_logout(activity, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                Log.debug(TAG, "GHome-logout code=" + code + ",msg=" + msg);
                doCallback(activity, callback, code, msg, data, _funcName);
            }
        });

    }

    /**
     * Switching accounts is not supported here; the caller gets ERROR_OPERATION_NOT_SUPPORTED with
     * emptyHashMap.
     */
    @Override
    public void switchAccount(Activity activity, final IGHomeApi.Callback callback) {
        doCallback(activity, callback, ErrorCode.ERROR_OPERATION_NOT_SUPPORTED,
                ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap, "switchAccount");
    }


    /**
     * The overload without orderType always passes 1 to toPay.
     */
    @Override
    protected void payUI(Activity activity, String orderId, String areaId, String productId,
                         String extend, IGHomeApi.Callback callback) {

        toPay(activity, orderId, areaId, productId, 1, extend, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                final String funName = "payUI";
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "handshake network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, funName);
                } else {
                    doCallback(activity, callback, code, msg, data, funName);
                }
            }
        });

    }

    /**
     * Same flow as the overload above, with the caller's orderType. Its callbacks are tagged
     * "payPrepareUI".
     */
    @Override
    protected void payUI(Activity activity, String orderId, String areaId, String productId,
                         int orderType, String extend, IGHomeApi.Callback callback) {

        toPay(activity, orderId, areaId, productId, orderType, extend, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                final String funName = "payPrepareUI";
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "handshake network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, funName);
                } else {
                    doCallback(activity, callback, code, msg, data, funName);
                }
            }
        });
    }

    /**
     * itemName and money are not forwarded to toPay. The price that is used comes from the Play
     * product lookup, which stores it in Config.clientExt.
     */
    @Override
    protected void payUI(Activity activity, String orderId, String areaId, String productId,
                         int orderType, String itemName, String money, String extend, IGHomeApi.Callback callback) {

        toPay(activity, orderId, areaId, productId, orderType, extend, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                final String funName = "payUI";
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "handshake network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data, funName);
                } else {
                    doCallback(activity, callback, code, msg, data, funName);
                }
            }
        });
    }

    /**
     * Success and failure both pass the server data through. The only difference is that code 0
     * gets the standard message from ErrorCode.
     */
    @Override
    protected void getTicketUI(Activity activity, String appId, String areaId, IGHomeApi.Callback callback) {
        GHomeRequest.getTicket(activity, appId, areaId, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                if (code == 0) {
                    doCallback(activity, callback, 0,
                            ErrorCode.getErrMsg(0), data, "getTicketUI");
                } else {
                    doCallback(activity, callback, code,
                            msg, data, "getTicketUI");
                }
            }
        });
    }

    /**
     * Besides logging onPause, this resets canLogin, so after a pause a new loginUI call is
     * accepted even if an earlier one never answered.
     */
    @Override
    public void pause(Activity activity) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onPause", GLogUtil.getJsonParams(
                null, "{}"
        ));
        canLogin = true;
    }

    /**
     * Only logs onDestroy. The teardown through GHCApi.my_destroy lives in destroy(Activity,
     * Callback).
     */
    @Override
    public void destroy(Activity activity) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onDestroy", GLogUtil.getJsonParams(
                null, "{}"
        ));
    }

    @Override
    public void resume(Activity activity) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onResume", GLogUtil.getJsonParams(
                null, "{}"
        ));
    }

    /**
     * The result handler is ignored. Like resume(Activity), this overload only posts the lifecycle
     * event.
     */
    @Override
    public void resume(Activity activity, GHCApi.ResultHandler resultHandler) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onResume", GLogUtil.getJsonParams(
                null, "{}"
        ));
    }

    /**
     * Does nothing, and the callback is never called.
     */
    @Override
    public void checkLineAuthUI(final Activity activity, final IGHomeApi.Callback callback) {
    }

    /**
     * Clears any stored user id at activity creation, so GHome_SDK_UserId is set only after a
     * login in this run. It also stores the SDK engine and version.
     */
    @Override
    public void create(Activity activity) {
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", "");
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onCreate", GLogUtil.getJsonParams(
                null, "{}"
        ));
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_Enging", Config.SDK_ENGINE);
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_Version", Config.SDK_VERSION);
    }

    /**
     * Unsupported here: the caller gets ERROR_OPERATION_NOT_SUPPORTED with emptyHashMap, like
     * getProductConfig, doExtend, checkOrder and reorder below.
     */
    @Override
    public void getAreaConfig(Activity activity, IGHomeApi.Callback callback) {
        GHomeApiBase.doCallback(activity, callback, ErrorCode.ERROR_OPERATION_NOT_SUPPORTED,
                ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap, "getAreaConfig");
    }

    @Override
    public void getProductConfig(Activity activity, IGHomeApi.Callback callback) {
        GHomeApiBase.doCallback(activity, callback, ErrorCode.ERROR_OPERATION_NOT_SUPPORTED,
                ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap, "getProductConfig");
    }

    @Override
    public void doExtend(Activity activity, int action, Map<String, String> data, IGHomeApi.Callback callback) {
        GHomeApiBase.doCallback(activity, callback, ErrorCode.ERROR_OPERATION_NOT_SUPPORTED,
                ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap, "doExtend");
    }

    @Override
    public void checkOrder(Activity activity, IGHomeApi.Callback callback) {
        GHomeApiBase.doCallback(activity, callback, ErrorCode.ERROR_OPERATION_NOT_SUPPORTED,
                ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap, "checkOrder");
    }

    @Override
    public void reorder(Activity activity, IGHomeApi.Callback callback) {
        GHomeApiBase.doCallback(activity, callback, ErrorCode.ERROR_OPERATION_NOT_SUPPORTED,
                ERROR_OPERATION_NOT_SUPPORTED_MSG, emptyHashMap, "reorder");
    }

    /**
     * Each lifecycle hook posts one GHOME_SDK_LIFECYCLE_CALL event with the callback name and an
     * empty JSON payload.
     */
    @Override
    public void start(Activity activity) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onStart", GLogUtil.getJsonParams(
                null, "{}"
        ));
    }

    @Override
    public void restart(Activity activity) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onReStart", GLogUtil.getJsonParams(
                null, "{}"
        ));
    }

    @Override
    public void stop(Activity activity) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onStop", GLogUtil.getJsonParams(
                null, "{}"
        ));
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onNewIntent", GLogUtil.getJsonParams(
                null, "{}"
        ));
    }

    /**
     * Only logs. Results are handed to GHCApi through handleActivityResult, which the host has to
     * call separately.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onActivityResult", GLogUtil.getJsonParams(
                null, "{}"
        ));
    }


    /**
     * The app id and version are set before the worker thread starts, so they are in place before
     * my_initial reads GlConstants.
     */
    private void toInitial(final Activity activity, final String appId, final GHCApi.ResultHandler handler) {
        GlConstants.CONFIG_APPID = appId;
        GlConstants.CONFIG_APPVERSION = getVersionName(activity);
        canLogin = true;
        // Only FirebaseHelper.setFirebaseDevId runs on the worker thread. Everything after it, up
        // to my_initial, is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseHelper.setFirebaseDevId(activity);
                final String gaid = "";
                Log.debug(TAG, "google ad = " + gaid);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.setSandbox(false);
                        Map<String, Object> map = new HashMap<String, Object>();
                        // appId must be a decimal integer. Otherwise Integer.parseInt throws on
                        // the UI thread, and my_initial and the handler are never reached.
                        map.put("appId", Integer.parseInt(appId));
                        map.put("gameId", Integer.parseInt(appId));
                        map.put("sdkAppId", Integer.parseInt(appId));
                        map.put("sdkVersion", getSdkVersionName());
                        map.put("productId", "galmera_global");
                        // A stored gpop_guid switches GalmeRaLog into its GPOP test mode and is
                        // sent as file_uuid. Without one, the test flag is explicitly cleared.
                        if(!TextUtils.isEmpty(SharedPreferencesUtil.getSharedPreferencesValue(activity,"gpop_guid",""))) {
                            GalmeRaLogConfig.IS_GPOP_TEST = true;
                            Config.GPOP_GUID = SharedPreferencesUtil.getSharedPreferencesValue(activity,"gpop_guid","");
                            map.put("file_uuid", Config.GPOP_GUID);
                        }else{
                            GalmeRaLogConfig.IS_GPOP_TEST = false;
                        }
                        GalmeRaLogConfig.IS_CACHE = false;
                        // GalmeRaLog is set up here, before the GHome.init event below is sent
                        // through it.
                        GalmeRaLog.init(activity, Domain.GLOG_LOG_HOST+"/report/ge/app", map);

                        // Debug builds and release builds register the console adapter with
                        // different arguments.
                        if (BuildConfig.DEBUG) {
                            Log.addAdapter(new ConsoleAdapter(0));
                        } else {
                            Log.addAdapter(new ConsoleAdapter(100));
                        }

                        Log.debug(TAG, "callInUIThread, initial");
                        Map<String, Object> paramMap = new HashMap<String, Object>();
                        // The trace and run-start ids come from SharedPreferences and are created
                        // on first use, as the two helpers below show.
                        setAppTraceId(activity, paramMap);
                        setAppRunStartId(activity, paramMap);
                        GalmeRaLog.onEvent(activity, "GHome.init", paramMap);


                        // my_initial gets LoginConfig.mLogin as the login channel and a new
                        // GooglePlayPay as the pay channel. Its result goes straight to
                        // initializeUI's handler.
                        GHCApi.my_initial(activity, appId, getSdkVersionName(), LoginConfig.mLogin, new GooglePlayPay(), handler);

                    }
                });
            }
        }).start();

    }

    /**
     * Creates the trace id once and persists it with its creation time; later calls reuse both. If
     * either stored value is empty, both are created again, for example a fresh install with a new
     * UUID digest and the current millisecond time.
     */
    private void setAppTraceId(Activity activity, Map<String, Object> paramMap) {
        String gHome_appTraceId = SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_AppTraceId", "");
        String app_trace_id_set_time = SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_AppTraceIdSetTime", "");
        if ("".equals(gHome_appTraceId) || gHome_appTraceId == null || "".equals(app_trace_id_set_time) || app_trace_id_set_time == null) {
            gHome_appTraceId = "Android_GHOME_AppTraceId_" + MD5Util.md5(UUID.randomUUID().toString());
            app_trace_id_set_time = String.valueOf(System.currentTimeMillis());
            SharedPreferencesUtil.setSharedPreferences(activity, "GHome_AppTraceId", gHome_appTraceId);
            SharedPreferencesUtil.setSharedPreferences(activity, "GHome_AppTraceIdSetTime", app_trace_id_set_time);
        }
        Log.debug(TAG, "gHome_appTraceId: " + gHome_appTraceId);
        Log.debug(TAG, "app_trace_id_set_time: " + app_trace_id_set_time);

        paramMap.put("app_trace_id", gHome_appTraceId);
        paramMap.put("app_trace_id_set_time", app_trace_id_set_time);
    }

    /**
     * Same rule as setAppTraceId, applied to the run-start keys: the id and its time are stored
     * and reused until one of them is empty.
     */
    private void setAppRunStartId(Activity activity, Map<String, Object> paramMap) {
        String gHome_appRunStartId = SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_AppRunStartId", "");
        String app_run_start_id_set_time = SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_AppRunStartIdSetTime", "");
        if ("".equals(gHome_appRunStartId) || gHome_appRunStartId == null || "".equals(app_run_start_id_set_time) || app_run_start_id_set_time == null) {
            gHome_appRunStartId = "Android_GHOME_AppRunStartId_" + MD5Util.md5(UUID.randomUUID().toString());
            app_run_start_id_set_time = String.valueOf(System.currentTimeMillis());
            SharedPreferencesUtil.setSharedPreferences(activity, "GHome_AppRunStartId", gHome_appRunStartId);
            SharedPreferencesUtil.setSharedPreferences(activity, "GHome_AppRunStartIdSetTime", app_run_start_id_set_time);
        }
        Log.debug(TAG, "app_run_start_id: " + gHome_appRunStartId);
        Log.debug(TAG, "app_run_start_id_set_time: " + app_run_start_id_set_time);
        paramMap.put("app_run_start_id", gHome_appRunStartId);
        paramMap.put("app_run_start_id_set_time", app_run_start_id_set_time);
    }

    /**
     * loginType按位从末尾起标记各登录渠道是否开启
     */
    private void setInitChannel(Activity activity, String loginType) {
        //LINE
        if (loginType.length() >= 7 && loginType.charAt(loginType.length() - 7) == '1') {
            LoginConfig.mLineLogin.initial(activity, null);
        }
        if (loginType.length() >= 3 && loginType.charAt(loginType.length() - 3) == '1') {
            LoginConfig.mLogin.initial(activity, null);
        }
        //GuestLogin
        if (loginType.length() >= 1 && loginType.substring(loginType.length() - 1).equals("1")) {
            LoginConfig.mGuestLogin.initial(activity, null);
        }
        //Twitter
        if (loginType.length() >= 6 && loginType.charAt(loginType.length() - 6) == '1') {
            LoginConfig.mTwitterLogin.initial(activity, null);
        }

        //Facebook
        if (loginType.length() >= 2 && loginType.charAt(loginType.length() - 2) == '1') {
            LoginConfig.mLoginFacebook.initial(activity, null);
        }

    }

    /**
     * Returns "" when the package lookup fails, and that empty value is then used as
     * GlConstants.CONFIG_APPVERSION.
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * With isChange false, tries autoLogin first and falls back to a guest login or the mode
     * dialog. With isChange true, it opens SelectModeDialog directly. handler receives the final
     * outcome either way.
     */
    private void loginNoResume(final Activity activity, final boolean isChange, final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "login");


        if (!isChange) {
            Login.autoLogin(activity, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int code, String msg, Map<String, String> data) {
                    Log.debug(TAG, "code = " + code + "," + "msg = " + msg + "," + "data=" + data.toString());

                    // A successful auto login answers with code 0 and the standard message,
                    // keeping the login data.
                    if (code == 0) {
                        if (handler != null) {
                            handler.handleResult(0, ErrorCode.getErrMsg(0), data);
                        }
                    } else if (code == ErrorCode.ERROR_NETWORK_NOT_AVAILABLE
                            || code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                        Log.error(TAG, "network error");
                        handler.handleResult(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), data);
                    } else {
                        // First launch with default guest login on: a guest login runs without the
                        // mode dialog. When isShowGuestRemark is 1, a confirmation dialog comes
                        // first.
                        if(!SharedPreferencesUtil.getSharedPreferencesValue(activity, "hasAutoLogin", false) && Config.isDefaultGuestLogin==1){  //表示是第一次打开游戏
                            if (Config.isShowGuestRemark==1) {
                                if (Config.isShowGuestRemark == 1) {
                                    new CustomDialog.Builder(activity)
                                            .setTitle(ResourceFinder.getString(activity, "gl_guest_warn"))
                                            .setLeftString(ResourceFinder.getString(activity, "gl_guest_cancel"))
                                            .setLeftOnClickListener(new CustomDialog.DialogOnClickListener() {
                                                @Override
                                                public void onClick(Dialog dialog, View which) {
                                                    // Cancelling ends the login with
                                                    // ERROR_LOGIN_CANCELED and an empty map. loginUI
                                                    // then restores canLogin through its handler.
                                                    dialog.cancel();
                                                    Map<String, String> data = new HashMap<>();
                                                    handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), data);
                                                    return;
                                                }
                                            }).setRightString(ResourceFinder.getString(activity, "gl_guest_confirm"))
                                            .setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
                                                @Override
                                                public void onClick(Dialog dialog, View which) {
                                                    // Confirming switches Config's login channel to the
                                                    // guest login before my_login, so my_login logs in
                                                    // as a guest.
                                                    Config.setILogin(LoginConfig.mGuestLogin);
                                                    GHCApi.my_login(activity, isChange, false, handler);
                                                    dialog.cancel();
                                                }
                                            }).create().show();
                                } else {
                                    Config.setILogin(LoginConfig.mGuestLogin);
                                    GHCApi.my_login(activity, isChange, false, handler);
                                }
                            }else{
                                Config.setILogin(LoginConfig.mGuestLogin);
                                GHCApi.my_login(activity, false, false, handler);
                            }
                        }else {
                            // AutoKey is cleared before the mode dialog opens, and the dialog
                            // reports the chosen login through the same handler.
                            SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", "");
                            int selectModeDialogId = ResourceHelper.getId(activity, "R.style.GLCustomDialog");
                            dialog = new SelectModeDialog(activity, selectModeDialogId, loginType, isChange, handler);
                            dialog.show();
                            // Failures other than ERROR_NO_LOGIN are reported at once while the
                            // dialog stays open. On ERROR_NO_LOGIN the caller waits for the
                            // dialog's own result instead.
                            if (code != ErrorCode.ERROR_NO_LOGIN && handler != null) {
                                handler.handleResult(code, msg, data);
                            }
                        }
                    }
                }
            });
        } else {
            // The change-account path opens the dialog at once and resets canLogin itself, without
            // waiting for a result.
            dialog = new SelectModeDialog(activity, ResourceHelper.getId(activity, "R.style.GLCustomDialog"),
                    loginType, isChange, handler);
            dialog.show();
            canLogin = true;
        }
    }

    /**
     * Static, so that destroy can cancel whichever mode dialog loginNoResume opened last.
     */
    public static SelectModeDialog dialog;

    /**
     * Fixed SDK version string, sent both in the GalmeRaLog init map and to GHCApi.my_initial.
     */
    public static String getSdkVersionName() {
        return "6.7.3.231121";
    }


    /**
     * The loading dialog is shown only when it exists and is not already showing. It stays up
     * through the product lookup, and to_my_pay closes it after my_pay.
     */
    private void toPay(final Activity activity, final String orderId, final String areaId, final String productId,
                       final int orderType, final String extend, final GHCApi.ResultHandler handler) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        getGoogleProductInfoUI(activity, productId, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                // my_pay is called only after a successful lookup, which has just written this
                // product's price into Config.clientExt. Lookup failures, which already closed the
                // dialog, go straight to handler.
                if (code == 0) {
                    to_my_pay(activity, orderId, areaId, productId, orderType, extend, handler);
                } else {
                    handler.handleResult(code, msg, data);
                }
            }
        });
    }

    /**
     * The dialog is closed before handler runs, whatever code my_pay returns.
     */
    private void to_my_pay(final Activity activity, final String orderId, final String areaId, final String productId,
                           final int orderType, final String extend, final GHCApi.ResultHandler handler) {
        GHCApi.my_pay(activity, orderId, areaId, productId, orderType, extend, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        handler.handleResult(code, msg, data);

                    }
                }
        );
    }


    /**
     * Logs onDestroy, then on the UI thread tells GHCApi to tear down and cancels any open mode
     * dialog.
     */
    public void destroy(final Activity activity, final IGHomeApi.Callback callback) {
        GLogUtil.gLogPost(activity, GHOME_SDK_LIFECYCLE_CALL, "onDestroy", GLogUtil.getJsonParams(
                null, "{}"
        ));
        final String _funcName = "destroy";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, " + _funcName);
                GHCApi.my_destroy(activity, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        // A handshake error is reported as ERROR_NETWORK_NOT_AVAILABLE; other
                        // codes pass through, tagged "GHome.destroy".
                        if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                            Log.error(TAG, "network error");
                            doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE,
                                    ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE),
                                    data, "GHome." + _funcName);
                        } else {
                            doCallback(activity, callback, code, msg, data, "GHome." + _funcName);
                        }

                    }
                });
                // Cancelled right after my_destroy is called, without waiting for its result.
                if (dialog!=null)dialog.cancel();
            }
        });
    }


    /**
     * Only forwards to destroy with the same arguments.
     */
    public void destrory(final Activity activity, final IGHomeApi.Callback callback) {
        //destroy的别名
        destroy(activity, callback);
    }

    /**
     * The return value is GHCApi's, which reports whether it handled the request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "handleActivityResult");
        return GHCApi.my_handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void queryAreaInfoUI(final Activity activity, final IGHomeApi.Callback callback) {
        // The area info result from GHCApi is passed to the caller unchanged.
        GHCApi.my_queryAreaInfo(activity, (code, msg, data) ->
                doCallback(activity, callback, code, msg, data, "queryAreaInfoUI"));
    }

    @Override
    protected void queryProductInfoUI(final Activity activity, final GHCApi.ResultHandler callback) {
        // callback::handleResult adapts the ResultHandler this method takes to the Callback type
        // that doCallback expects.
        GHCApi.my_queryProductInfo(activity, (code, msg, data) ->
                doCallback(activity, callback::handleResult, code, msg, data, "queryProductInfoUI"));
    }

    @Override
    protected void setGrayTestHostUI() {
        GHCApi.my_setGrayTest();
    }


    /**
     * 绑定账号
     */
    @Override
    public void bindAccountUI(final Activity activity, final IGHomeApi.Callback callback) {
        // The device's unbound company ids decide the flow. A non-empty list opens
        // GuestUpgradeDialog and an empty list answers -10869517. A failed request passes the
        // server code and message through, and unreadable data answers -10869513.
        Map<String, String> paramMap = new HashMap<String, String>();
        // The unbound company ids are looked up by the device id from
        // SystemInfo.getDeviceIdAndroidId, not by a logged-in user.
        paramMap.put("deviceId", SystemInfo.getDeviceIdAndroidId(activity));
        GHomeRequest.PostSecurity(activity, Domain.HOST + "/nation/account/queryUnbindCompanyIds", paramMap, null, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                Log.debug(TAG, "query unbind map: " + data);
                try {
                    if (code == 0 && data != null) {
                        String dataStr = data.get("data");
                        if (dataStr != null) {
                            JSONObject dataJson = new JSONObject(dataStr);
                            // getJSONArray throws when "unbindCompanyIds" is missing, so that case
                            // lands in the catch block as ERROR_BIND_FAIL.
                            JSONArray unbindCompanyIdsArray = dataJson.getJSONArray("unbindCompanyIds");
                            if (unbindCompanyIdsArray != null && unbindCompanyIdsArray.length() > 0) {

                                showBindDialog(activity, callback, unbindCompanyIdsArray);
                            } else {
                                doCallback(activity, callback, ErrorCode.ERROR_ISALL_BIND, ErrorCode.getErrMsg(ErrorCode.ERROR_ISALL_BIND), emptyHashMap, "bindAccountUI");
                            }
                        } else {
                            doCallback(activity, callback, ErrorCode.ERROR_BIND_FAIL, ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_FAIL), emptyHashMap, "bindAccountUI");
                        }
                    } else {
                        // On a server error the code and message go back with emptyHashMap, not
                        // with the server's data.
                        doCallback(activity, callback, code, msg, emptyHashMap, "bindAccountUI");
                    }

                } catch (Exception e) {
                    Log.debug(TAG, "get binddata json error" + e.getMessage());
                    e.printStackTrace();
                    doCallback(activity, callback, ErrorCode.ERROR_BIND_FAIL, ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_FAIL), emptyHashMap, "bindAccountUI");
                }
            }
        }, true);
    }

    /**
     * 弹出绑定提示框
     *
     * @param array 未绑定的companyId列表
     */
    void showBindDialog(final Activity activity, final IGHomeApi.Callback callback, JSONArray array) {
        int dialogStyleId = ResourceHelper.getId(activity, "R.style.GLCustomDialog");
        // The dialog gets loginType to choose which channels to offer, and array holds the unbound
        // company ids. Its result handler maps login codes to binding codes before calling back.
        GuestUpgradeDialog dialog = new GuestUpgradeDialog(activity, dialogStyleId, loginType, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> data) {
                // Login codes become binding codes with the server text appended. For example,
                // ERROR_LOGIN_FAILED with msg "x" becomes ERROR_BIND_FAIL with "<bind-fail text>,
                // x".
                if (code == ErrorCode.ERROR_LOGIN_FAILED) {
                    msg = ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_FAIL) + ", " + msg;
                    code = ErrorCode.ERROR_BIND_FAIL;
                }

                if (code == ErrorCode.ERROR_LOGIN_CANCELED) {
                    msg = ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL) + ", " + msg;
                    code = ErrorCode.ERROR_BIND_CANCEL;
                }
                if (code == ErrorCode.ERROR_SHAKEHAND_ERROR) {
                    Log.error(TAG, "hand shake network error");
                    doCallback(activity, callback, ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE),
                            data, "bindAccountUI");
                } else if (code == 601) {
                    doCallback(activity, callback, code, ResourceFinder.getString(activity, "gl_has_bind_account"), data, "bindAccountUI");
                } else {
                    doCallback(activity, callback, code, msg, data, "bindAccountUI");
                }
            }
        }, array);
        dialog.show();
    }

    @Override
    protected void querySupplementOrderListUI(final Activity activity, final IGHomeApi.Callback callback) {
        // A null activity returns without calling back.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                // The response object is handed to PostSecurity, and the handler reads the order
                // list from it.
                final PayPrepareResponse orderListResponse = new PayPrepareResponse();
                GHomeRequest.PostSecurity(activity, Domain.HOST_PAY + "/pay/querySupplementOrderList", map, orderListResponse, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int code, String msg, Map<String, String> data) {
                        // The "supplementOrderList" key is added only when the list string is
                        // non-empty. An empty result is a code-0 callback with an empty map.
                        if (code == 0 && orderListResponse != null) {
                            Map<String, String> map = new HashMap<String, String>();
                            if (!StringUtil.isEmpty(orderListResponse.getSupplementOrderList())) {
                                map.put("supplementOrderList", orderListResponse.getSupplementOrderList());
                            }
                            GHomeApiBase.doCallback(activity, callback, code, msg, map, "querySupplementOrderListUI");
                        } else {
                            GHomeApiBase.doCallback(activity, callback, code, msg, emptyHashMap, "querySupplementOrderListUI");
                        }


                    }
                }, true);

            }
        });
    }


    @Override
    protected void scanQRCodeUI(Activity activity, IGHomeApi.Callback callback) {
        String _funcName = "scanQRCodeUI";
        // Requires initialisation and then a login in this process, in that order. Either failure
        // returns its code before any camera work.
        if (!Config.initOK()) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_INIT, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_INIT), new HashMap<String, String>(), _funcName);
            Log.debug(TAG, "not init");
            return;
        } else if (!isLogin) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_LOGIN,
                    ErrorCode.getErrMsg(ErrorCode.ERROR_NO_LOGIN),
                    new HashMap<String, String>(), _funcName);
            return;
        }

        // Callback and activity are stored in static fields before the permission branch, so they
        // are set whichever way the method continues.
        QRCodeStaticField.qrcodeCallback = callback;
        QRCodeStaticField.qrcodeActivity = activity;
        // Without the camera permission, the permission is only requested and the scan activity is
        // not started here.
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            PermissionMgrHelper.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    GlConstants.REQUEST_CAMERA_PERMISSION_CODE);
        } else {
            QRCodeStaticField.qrcodeActivity.startActivity(new Intent(activity, QRCodeScanActivity.class));
        }
    }

    @Override
    protected void getProductMsgInfoUI(final Activity activity, List<String> productIdList, final IGHomeApi.Callback callback) {
        // Product message info is the same list query as getGoogleProductListUI, with the same
        // callback.
        getGoogleProductListUI(activity, productIdList, callback);
    }

    @Override
    protected void getGoogleProductListUI(final Activity activity, List<String> productIdList, final IGHomeApi.Callback callback) {
        // Unlike getGoogleProductInfoUI, this lookup does not touch loadingDialog on any path.
        if (!Config.initOK()) {
            doCallback(activity, callback, ErrorCode.ERROR_NO_INIT, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_INIT), new HashMap<String, String>(), "getGoogleProductListUI");
            Log.debug(TAG, "not init");
            return;
        }

        // Each call builds its own BillingClient. The purchase listener is empty because the
        // client is used only for queries.
        final BillingClient billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            }
        }).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // An OK answer to this feature check selects the ProductDetails query. Any
                    // other answer falls back to the SkuDetails query in the else branch.
                    BillingResult billingValidResult = billingClient.
                            isFeatureSupported("fff");
                    // 系统是否支持新的商品购买
                    if (billingValidResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        // Every id is queried as an INAPP product, so subscription ids come back
                        // without details.
                        for (String skuId : productIdList) {
                            productList.add(
                                    QueryProductDetailsParams.Product.newBuilder()
                                            .setProductId(skuId)
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build()
                            );
                        }

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            // All returned products go out as one Gson JSON array
                                            // under "data", in the order the library returned
                                            // them.
                                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                                Map<String, String> map = new HashMap<>();
                                                Gson gson = new Gson();
                                                // 商品详情
                                                map.put("data", gson.toJson(productDetailsList));
                                                doCallback(activity, callback, 0, ErrorCode.getErrMsg(0), map, "getGoogleProductListUI");
                                                Log.debug(TAG, "getGoogleProductListUI onSuccess, data = " + gson.toJson(productDetailsList));
                                            } else {
                                                Map<String, String> map = new HashMap<>();
                                                map.put("api_return_msg", "productDetailsList is null");
                                                // Failures use ERROR_PAY_FAILED as the code, with
                                                // the query-failed message and a suffix naming the
                                                // step: 1x1000001 for an empty list, 1x1000002 for a
                                                // failed query, 1x1000003 for failed setup and
                                                // 1x1000004 for a disconnect.
                                                doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                                                        ErrorCode.getErrMsg(ErrorCode.ERROR_QUERY_PRODUCTINFO_FAILED) + "!(1x1000001)"
                                                        , map, "getGoogleProductListUI");
                                            }

                                        } else {
                                            Map<String, String> map = new HashMap<>();
                                            map.put("api_return_msg", result.getDebugMessage());
                                            doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                                                    ErrorCode.getErrMsg(ErrorCode.ERROR_QUERY_PRODUCTINFO_FAILED) + "!(1x1000002)"
                                                    , map, "getGoogleProductListUI");
                                        }
                                    }
                                }
                        );
                    } else {
                        // The older SkuDetails query takes the caller's id list directly, and its
                        // results are serialised the same way.
                        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                        skuDetailsParams.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> productDetailsList) {
                                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                                Map<String, String> map = new HashMap<>();
                                                Gson gson = new Gson();
                                                // 商品详情
                                                map.put("data", gson.toJson(productDetailsList));
                                                doCallback(activity, callback, 0, ErrorCode.getErrMsg(0), map, "getGoogleProductListUI");
                                                Log.debug(TAG, "getGoogleProductListUI onSuccess, data = " + gson.toJson(productDetailsList));
                                            } else {
                                                Map<String, String> map = new HashMap<>();
                                                map.put("api_return_msg", "productDetailsList is null");
                                                doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                                                        ErrorCode.getErrMsg(ErrorCode.ERROR_QUERY_PRODUCTINFO_FAILED) + "!(1x1000001)"
                                                        , map, "getGoogleProductListUI");
                                            }

                                        } else {

                                            Map<String, String> map = new HashMap<>();
                                            map.put("api_return_msg", result.getDebugMessage());
                                            doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                                                    ErrorCode.getErrMsg(ErrorCode.ERROR_QUERY_PRODUCTINFO_FAILED) + "!(1x1000002)"
                                                    , map, "getGoogleProductListUI");
                                        }
                                    }
                                }
                        );
                    }
                } else {
                    // A failed setup sends the library's debug message under "api_return_msg",
                    // like the other failure paths.
                    Map<String, String> map = new HashMap<>();
                    map.put("api_return_msg", billingResult.getDebugMessage());
                    doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_QUERY_PRODUCTINFO_FAILED) + "!(1x1000003)"
                            , map, "getGoogleProductListUI");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect reports a fixed text under "api_return_msg", since no BillingResult
                // is available here.
                Map<String, String> map = new HashMap<>();
                map.put("api_return_msg", "Billing service disconnected.");
                doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_QUERY_PRODUCTINFO_FAILED) + "!(1x1000004)"
                        , map, "getGoogleProductListUI");
            }

        });
    }

    /**
     * Looks up one in-app product before payment. On a match it stores JSON with "priceLocale"
     * (the currency code) and "priceAmount" (the number StringUtil.getNumFromStr takes from the
     * formatted price) in Config.clientExt. It then calls back with the product serialised by Gson
     * under "data". Every failure closes the loading dialog before calling back: -10869540 without
     * initialisation, -10869510 otherwise.
     */
    @Override
    protected void getGoogleProductInfoUI(final Activity activity, final String productId, final IGHomeApi.Callback callback) {
        // The loading dialog is closed on this early return too, so a payment started before
        // initialisation does not leave it on screen.
        if (!Config.initOK()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            doCallback(activity, callback, ErrorCode.ERROR_NO_INIT, ErrorCode.getErrMsg(ErrorCode.ERROR_NO_INIT), new HashMap<String, String>(), "getGoogleProductInfoUI");
            Log.debug(TAG, "not init");
            return;
        }
        // A new BillingClient is built for this single lookup, with an empty purchase listener.
        final BillingClient billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            }
        }).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The same feature check as in getGoogleProductListUI picks between
                    // ProductDetails and SkuDetails.
                    BillingResult billingValidResult = billingClient.
                            isFeatureSupported("fff");
                    // 系统是否支持新的商品购买
                    if (billingValidResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                        // Only the one requested id is queried, as an INAPP product.
                        productList.add(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productId)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        );
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(productList)
                                        .build();
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                                for (int i = 0; i < productDetailsList.size(); i++) {
                                                    // Only the first entry whose id equals productId produces
                                                    // the success callback.
                                                    if (productDetailsList.get(i).getProductId().equals(productId)) {
                                                        Gson gson = new Gson();
                                                        Map<String, Object> currencyMap = new HashMap<>();
                                                        currencyMap.put("priceLocale", productDetailsList.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                                                        currencyMap.put("priceAmount", StringUtil.getNumFromStr(productDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice()));
                                                        // Overwrites Config.clientExt on each successful
                                                        // lookup, so it holds the price of the product
                                                        // looked up most recently.
                                                        Config.clientExt = gson.toJson(currencyMap);
                                                        Map<String, String> map = new HashMap<>();
                                                        // 商品详情
                                                        map.put("data", gson.toJson(productDetailsList.get(i)));
                                                        // On success the loading dialog stays open, because
                                                        // toPay goes on to my_pay, and to_my_pay closes it.
                                                        doCallback(activity, callback, 0, ErrorCode.getErrMsg(0), map, "getGoogleProductInfoUI");
                                                        Log.debug(TAG, "getGoogleProductInfoUI onSuccess, data = " + gson.toJson(productDetailsList.get(i)));
                                                        return;
                                                    }
                                                }
                                                // No entry is productId: answered as an empty list.
                                                onProductDetailsResponse(result, null);
                                            } else {
                                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                Map<String, String> map = new HashMap<>();
                                                map.put("api_return_msg", "productDetailsList is null");
                                                // Unlike the list query, this method's failures use
                                                // the pay-failed message text, with the same step
                                                // suffixes.
                                                doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                                                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000001)"
                                                        , map, "getGoogleProductInfoUI");
                                            }

                                        } else {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            Map<String, String> map = new HashMap<>();
                                            map.put("api_return_msg", result.getDebugMessage());
                                            doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                                                    ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000002)"
                                                    , map, "getGoogleProductInfoUI");
                                        }
                                    }
                                }
                        );
                    } else {
                        // The SkuDetails fallback wraps the single id in a list, because
                        // setSkusList takes a list.
                        List<String> productIdList = new ArrayList<>();
                        productIdList.add(productId);
                        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                        skuDetailsParams.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
                        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> productDetailsList) {
                                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                                for (SkuDetails skuDetails : productDetailsList) {
                                                    // Matches on getSku. The price currency code and the
                                                    // price string go into clientExt, just as in the
                                                    // ProductDetails path.
                                                    if (skuDetails.getSku().equals(productId)) {
                                                        Gson gson = new Gson();
                                                        Map<String, Object> currencyMap = new HashMap<>();
                                                        currencyMap.put("priceLocale", skuDetails.getPriceCurrencyCode());
                                                        currencyMap.put("priceAmount", StringUtil.getNumFromStr(skuDetails.getPrice()));
                                                        Config.clientExt = gson.toJson(currencyMap);
                                                        Map<String, String> map = new HashMap<>();
                                                        // 商品详情
                                                        map.put("data", gson.toJson(skuDetails));
                                                        doCallback(activity, callback, 0, ErrorCode.getErrMsg(0), map, "getGoogleProductInfoUI");
                                                        Log.debug(TAG, "getGoogleProductInfoUI onSuccess, data = " + gson.toJson(skuDetails));
                                                        return;
                                                    }

                                                }
                                                // No entry is productId: answered as an empty list.
                                                onSkuDetailsResponse(result, null);

                                            } else {
                                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                Map<String, String> map = new HashMap<>();
                                                map.put("api_return_msg", "productDetailsList is null");
                                                doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                                                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000001)"
                                                        , map, "getGoogleProductInfoUI");
                                            }

                                        } else {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            Map<String, String> map = new HashMap<>();
                                            map.put("api_return_msg", result.getDebugMessage());
                                            doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                                                    ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000002)"
                                                    , map, "getGoogleProductInfoUI");
                                        }
                                    }
                                }
                        );

                    }
                } else {
                    // A failed billing setup closes the loading dialog and reports suffix
                    // 1x1000003.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("api_return_msg", billingResult.getDebugMessage());
                    doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                            ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000003)"
                            , map, "getGoogleProductInfoUI");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect closes the loading dialog and reports suffix 1x1000004, so toPay's
                // handler gets the failure.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Map<String, String> map = new HashMap<>();
                map.put("api_return_msg", "Billing service disconnected.");
                doCallback(activity, callback, ErrorCode.ERROR_PAY_FAILED,
                        ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED) + "!(1x1000004)"
                        , map, "getGoogleProductInfoUI");
            }

        });
    }
}
