/*
 * Holds SDK-wide mutable static state: the init status, the login facade, the pay module, storage
 * keys and server-fed flags. init moves the status from a negative value to INIT_IN_PROGRESS,
 * stores the app id and version in Environment, wraps the pay implementation and starts the
 * handshake. noInit turns the current status into an error code for callers that ran before init
 * was done. activate uploads device identifiers only when their fingerprint differs from the saved
 * one. It retries once on failure and saves the fingerprint only on success.
 */
package com.galmera.ghomecore.config;

import android.app.Activity;
import android.content.Context;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.init.Init;
import com.galmera.ghomecore.login.LoginFacade;
import com.galmera.ghomecore.pay.GModePay;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Config {
    public final static String TAG                   = "GHCore-Config";
    /**
     * The values are ordered so that canInit is true only for negative states. NO_INIT (-1) and
     * INIT_ERR (-2) allow init to run again, while INIT_OK (0) and INIT_IN_PROGRESS (1) block it.
     */
    public final static int    NO_INIT               = -1;
    public final static int    INIT_ERR              = -2;
    public final static int    INIT_IN_PROGRESS      = 1;
    public final static int    INIT_OK               = 0;
    public final static String GAME_PLUS_ID          = "GamePlus";
    /**
     * SharedPreferences keys. In this class only KEY_ACTIVATOR_DEVICE_INFO is read or written.
     */
    public final static String KEY_LOGIN_USERID      = "gl_userid";
    public final static String KEY_LOGIN_TICKET      = "gl_ticket";
    public final static String KEY_LOGIN_GUESTID     = "gl_guestid";
    public final static String KEY_LOGIN_AUTOKEY     = "gl_autokey";
    public final static String KEY_LOGIN_SUB_NAME    = "gl_subname";
    public final static String KEY_LOGIN_PHONE       = "gl_phone";
    public final static String KEY_AGREEMENT_CHECKBOX_SELECTED  = "agreement_checkbox_selected";
    public final static String KEY_INIT_DATA         = "gl_initdata";
    public final static String KEY_LAST_LOGIN_SMALL_ACCOUNT  = "gl_lastlogin_mallaccount";
    public final static String KEY_ACTIVATOR_FLAG = "KEY_ACTIVATOR_FLAG";
    public final static String KEY_ACTIVATOR_DEVICE_INFO = "KEY_ACTIVATOR_DEVICE_INFO";
    public static String clientExt                   = "";
    public static int isDefaultGuestLogin            = 0;
    public static int isShowGuestRemark              = 0;
    /**
     * This value is read by canInit, initOK and noInit. Within this class it is written only by
     * init, which sets INIT_IN_PROGRESS.
     */
    public static int initStat                       = NO_INIT;
    /**
     * Created eagerly, so GHCApi can call it without a null check.
     */
    public static LoginFacade mLoginFacade           = new LoginFacade();
    /**
     * Stays null until init runs. my_destroy and my_handleActivityResult check for null before
     * using it.
     */
    public static GModePay mModePay                  = null;
    public static GHCApi.ILogin loginInst            = null;
    public static String SDK_VERSION                 = "6.7.3.231121";
    public static String SDK_ENGINE                  = "google";
    public static String GAME_ENGINE                 = "android";

    public static String DEVICEIDSERC                     = "";
    public static String GPOP_GUID                        = "";


    public static String BRAND_LOGO = "";
    public static String BRAND_FILE_NAME = "g_logo";
    public static String AGREEMENT_URL_PRIVACY = "";
    public static String AGREEMENT_URL_SERVICE = "";

    public static String APPLE_LOGIN_CLIENT_ID = "";
    public static String APPLE_LOGIN_REDIRECT_URI = "";
    public static int emailRegister = 1;
    public static int emailResetPwd = 1;
    public static int emailPwdLogin = 1;
    public static int emailCodeLogin = 1;

    public static int debug = 1;


    public static void instance(GHCApi.ILogin loginInst,GHCApi.IGPay payInst) {
        Log.debug(TAG, "instance");

    }

    public static void setILogin(GHCApi.ILogin logininst) {
        loginInst = logininst;

    }


    public static void init(final Activity context,
                            final String  appId,
                            final String  appVersion,
                            final GHCApi.ILogin login,
                            final GHCApi.IGPay pay,
                            final GHCApi.ResultHandler callback)
    {
        Log.debug(TAG, "init");
        // A call made while init is in progress or already complete does not redo any work. It
        // just reports code 0 at once; for example, with initStat = 1, canInit is false and the
        // callback gets 0.
        if(!canInit()) {
            if (callback != null) {
                callback.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
            }
            return ;
        }

        // Set before any other work, so a repeated init call sees 1 and returns early. Queries
        // made in this state get ERROR_INIT_IN_PROGRESS from noInit.
        initStat = INIT_IN_PROGRESS;
        // MyGHomeCore reads these values back into the X-APP-ID and X-APP-VERSION headers.
        Environment.setValue(GlConstants.CONFIG_APPID, appId);
        Environment.setValue(GlConstants.CONFIG_APPVERSION, appVersion);

        loginInst = login;
        mModePay = new GModePay(pay);
        // Called with a null callback, so the pay module's init result is not reported to the
        // caller.
        mModePay.initial(context, null);

        Log.debug(TAG, Domain.HOST);

        // Whole seconds since the epoch as text; for example, 1700000000123 ms becomes
        // "1700000000".
        String tmpTime = System.currentTimeMillis()/1000 + "";
        Map<String, String> deviceInfo = new TreeMap<>();
        deviceInfo.put("timestamp", tmpTime);
        deviceInfo.put("device", "Android");
        // The stored flag is read before "1" is written. The first run therefore records "0" and
        // every later run records "1"; swapping these two lines would make every run report "1".
        deviceInfo.put("hasActive", SharedPreferencesUtil.getSharedPreferencesValue(context, "hasActive", "0"));
        SharedPreferencesUtil.setSharedPreferences(context, "hasActive", "1");
        deviceInfo.put("deviceId", SystemInfo.getDeviceIdAndroidId(context));
        deviceInfo.put("channelName", ManifestUtil.getMetaData(context, "GAMEPLUS_CHANNEL"));

        // The handshake gets an empty handler, so its outcome is not passed to the caller's
        // callback.
        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int retCode, String retMsg, Map<String, String> retData) {
            }
        } );

        // Reports success right after starting the handshake, without waiting for it. This method
        // itself leaves initStat at INIT_IN_PROGRESS.
        if (callback != null) {
            callback.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    /**
     * Maps the status to an error code. NO_INIT and any unlisted value, INIT_OK included, give
     * ERROR_NO_INIT. The callback is called without a null check, so callers must pass a non-null
     * one.
     */
    public static void noInit(GHCApi.ResultHandler callback){
        int errCode = 0;
        switch (initStat) {
            case INIT_IN_PROGRESS:
                errCode = ErrorCode.ERROR_INIT_IN_PROGRESS;
                break;
            case INIT_ERR:
                errCode = ErrorCode.ERROR_INIT_ERROR;
                break;
            case NO_INIT:
            default:
                errCode = ErrorCode.ERROR_NO_INIT;
                break;
        }
        callback.handleResult(errCode, ErrorCode.getErrMsg(errCode), new HashMap<String, String>());
    }

    public static boolean canInit(){
        return (initStat < INIT_OK);
    }

    public static boolean initOK(){
        return (initStat == INIT_OK);
    }

    public static void activate(final Context _context, final String afdid, final GHCApi.ResultHandler _callback){

        if(_context == null ){
            throw  new IllegalArgumentException("Parameter is null.");
        }

        // The preference writes inside the response handlers use this application context rather
        // than the passed-in context.
        final Context ctx = _context.getApplicationContext();

        // On first use this returns "". That can never match the built fingerprint, because the
        // fingerprint always starts with "deviceidAndroidid=", so the first call always uploads.
        String savedDeviceInfo = SharedPreferencesUtil.getSharedPreferencesValue(_context, KEY_ACTIVATOR_DEVICE_INFO, "");
        String androidId="";
        String deviceid="";
        //get android-id
        deviceid = deviceid + SystemInfo.getDeviceIdAndroidId(_context);
        androidId = SystemInfo.getAndroidId(_context);
        String deviceKey = "deviceidAndroidid="+deviceid;
        // For example, deviceid "abc" and androidId "xyz" give
        // "deviceidAndroidid=abc&androidId=xyz".
        final String storeDeviceInfo = deviceKey + "&androidId="+androidId;

        //刷新客户端信息
        String deviceInfo = PhoneInfoUtil.getInfoJson(_context);

        Log.debug(TAG, storeDeviceInfo);

        // The upload is skipped once this fingerprint is saved. A change to either id makes the
        // fingerprint differ and triggers a new upload.
        if (!storeDeviceInfo.equals(savedDeviceInfo)) {
            Log.debug(TAG, "activate device, upload deviceinfo");

            // The request fields travel in this map. afdid is put in as given, even if null.
            final Map<String,String> header = new HashMap<>();
            header.put("data",  deviceInfo);
            header.put("type", "android");
            header.put("androidId",androidId);
            header.put("deviceid",deviceid);
            header.put("advertising_id", afdid);

            //激活失败时重试一次
            GHomeRequest.PostNoSign(_context, Domain.HOST + "/fh/account/active", header, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int retCode, String retMsg, Map<String, String> retData) {
                    Log.debug(TAG, "code = "+retCode +",msg = "+retMsg);

                    // Only success saves the fingerprint. After a failure the saved value is
                    // unchanged, so the next activate call uploads again.
                    if (retCode == 0) {
                        SharedPreferencesUtil.setSharedPreferences(ctx, KEY_ACTIVATOR_DEVICE_INFO, storeDeviceInfo);
                        if(_callback != null) {
                            _callback.handleResult(retCode, retMsg, retData);
                        }
                    } else {
                        Log.debug(TAG, "activate device, upload deviceinfo again");
                        // A second attempt with the same map. Its result, success or failure, is
                        // passed to the callback, and no third attempt is made.
                        GHomeRequest.PostNoSign(_context, Domain.HOST + "/fh/account/active", header, new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int retCode, String retMsg, Map<String, String> retData) {
                                Log.debug(TAG, "code = "+retCode +",msg = "+retMsg);
                                if (retCode == 0) {
                                    SharedPreferencesUtil.setSharedPreferences(ctx, KEY_ACTIVATOR_DEVICE_INFO, storeDeviceInfo);
                                    if(_callback != null) {
                                        _callback.handleResult(retCode, retMsg, retData);
                                    }
                                } else {
                                    if(_callback != null) {
                                        _callback.handleResult(retCode, retMsg, retData);
                                    }
                                }
                            }
                        }, true);
                    }
                }
            }, true);

        }else{
            // When the fingerprint matches, no request is sent. The callback instead gets code 0,
            // "success" and a built map whose "data" entry is a fixed JSON string with result 1.
            Map<String, String> retData = new  HashMap<>();
            retData.put("code", "0");
            retData.put("message", "");
            retData.put("data", "{\"result\" : 1,\"message\" : \"已激活\"}");
            if(_callback != null) {
                _callback.handleResult(0, "success", retData);
            }
        }
    }


}
