/*
 * Public SDK entry points. Each request method first rejects a null context or callback by
 * throwing on the caller's thread. It then posts the work to the UI thread and checks
 * Config.initOK. If init is done, it delegates to MyGHomeCore, Config.mLoginFacade or
 * Config.mModePay; if not, Config.noInit reports an error code that matches the current init
 * state. The host setters overwrite static Domain fields that later requests read, so they take
 * effect only for requests built after they run.
 */
package com.galmera.ghomecore.api;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.MyGHomeCore;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;

import java.util.Map;

/**
 * SDK 对外接口
 */
public class GHCApi {

    /**
     * Log tag for this class only.
     */
    static final String TAG                      = "GHCApi";

    /**
     * In the shown code this flag is only read, for the debug line in my_pay.
     */
    public static boolean mPayServiceRun         = false;

    //初始化
    public static void my_initial(final Activity context,
                            final String  appId,
                            final String  appVersion,
                            final ILogin login,
                            final IGPay pay,
                            final ResultHandler callback) {

        // runOnUiThread runs the task at once when called on the UI thread and queues it
        // otherwise. Config.init therefore always runs on the UI thread, after any tasks already
        // queued there.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, setConfig");
                Config.init(context, appId, appVersion, login, pay,callback);
            }
        });
    }

    /**
     * This is a plain static assignment with no validation, so the string is used exactly as given
     * as the prefix for endpoint paths such as "/fh/basic/getProductList".
     */
    public static void my_setHostApiBiz(String host) {
        Domain.HOST = host;
    }

    public static void my_setHostApiPay(String host) {
        Domain.HOST_PAY = host;
    }

    public static void my_setHostApiLog(String host){
        Domain.GLOG_LOG_HOST = host;
    }

    public static void my_setHostApiSupplement(String host){
        Domain.SUPPLEMENT_URL_DEFAULT = host;
    }

    public static void my_setHostApiPic(String host) {
        Domain.WLOGIN_PIC_HOST = host;
    }

    /**
     * Switches the business, pay, supplement and picture hosts in one call. GLOG_LOG_HOST keeps
     * whatever value it had.
     */
    public static void my_setGrayTest(){
        Domain.HOST = "https://biz-gray.example";
        Domain.HOST_PAY = "https://pay-gray.example";
        Domain.SUPPLEMENT_URL_DEFAULT = Domain.SUPPLEMENT_URL_GRAY;
        Domain.WLOGIN_PIC_HOST = "https://pic-gray.example";
    }

    public static void my_queryProductInfo(final Activity context, final ResultHandler callback){
        // The check runs before anything is posted, so the error reaches the caller directly. It
        // also means Config.noInit can call the callback without a null check.
        if(context == null || callback == null) {
            throw  new IllegalArgumentException("Parameter is null.");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, queryProductInfo");
                // Only INIT_OK passes. INIT_IN_PROGRESS, NO_INIT and INIT_ERR each lead to a
                // different error code from noInit.
                if (Config.initOK()) {
                    MyGHomeCore.queryProductInfo(context, callback);
                } else {
                    Config.noInit(callback);
                }
            }
        });
    }

    public static void my_queryAreaInfo(final Activity context, final ResultHandler callback){
        if(context == null || callback == null) {
            throw  new IllegalArgumentException("Parameter is null.");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, queryAreaInfo");
                if (Config.initOK()) {
                    MyGHomeCore.queryAreaInfo(context, callback);
                } else {
                    Config.noInit(callback);
                }
            }
        });
    }


    /**
     * Both flags are forwarded unchanged to LoginFacade.login, together with the context and
     * callback.
     */
    public static void my_login(final Activity context, final boolean force, final boolean isGuestUpgrade, final ResultHandler callback) {
        if(context == null || callback == null) {
            throw  new IllegalArgumentException("Parameter is null.");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, login");
                if (Config.initOK()) {
                    Config.mLoginFacade.login(context, force, isGuestUpgrade, callback);
                } else {
                    Config.noInit(callback);
                }
            }
        });
    }

    /**
     * Only context and callback are checked here; areaId may be null and is passed on to
     * LoginFacade.loginArea as is.
     */
    public static void my_loginArea(final Activity  context, final String areaId, final ResultHandler callback) {
        if(context == null || callback == null) {
            throw  new IllegalArgumentException("Parameter is null.");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, loginArea");
                if (Config.initOK()) {
                    Config.mLoginFacade.loginArea(context, areaId, callback);
                } else {
                    Config.noInit(callback);
                }
            }
        });
    }

    public static void my_logout(final Activity  context, final ResultHandler callback){
        if(context == null || callback == null) {
            throw  new IllegalArgumentException("Parameter is null.");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, logout");
                if (Config.initOK()) {
                    Config.mLoginFacade.logout(context, callback);
                } else {
                    Config.noInit(callback);
                }
            }
        });
    }

    /**
     * All order fields, including orderType and ext, are forwarded unchanged to GModePay.pay.
     */
    public static void my_pay(final Activity  context, final String traceNo, final String areaId, final String productId, final int orderType, final String ext, final ResultHandler callback){
        if(context == null || callback == null) {
            throw  new IllegalArgumentException("Parameter is null.");
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, pay service run =" + mPayServiceRun);
                if(Config.initOK()) {
                    Config.mModePay.pay(context, traceNo, areaId, productId, orderType, ext, callback);
                } else {
                    Config.noInit(callback);
                }
            }
        });
    }

    /**
     * There is no up-front argument check here. When Config.mModePay is null, nothing is called,
     * including the callback.
     */
    public static void my_destroy(final Activity  context, final ResultHandler callback) {


        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "callInUIThread, destrory");
                if( context != null && Config.mModePay != null){
                    Config.mModePay.destrory(context, callback);
                }
            }
        });
    }

    //将 Activity 结果转交给支付模块
    public static boolean my_handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on the caller's thread without posting. The host activity can use the return value
        // to tell whether the pay module handled the result. It returns false when Config.init has
        // not yet created the pay module.
        Log.debug(TAG, "handleActivityResult");
        if(Config.mModePay != null) {
            return Config.mModePay.onActivityResult(requestCode, resultCode, data);
        }else {
            return false;
        }
    }


    /**
     * The single callback type for every asynchronous result in the SDK. Config's own success and
     * error paths pass a new empty map as retData rather than null.
     */
    public interface ResultHandler{
        void handleResult(int retCode, String retMsg, Map<String,String> retData); //retCode表示结果,0表示成功
    }

    /**
     * The login implementation supplied by the host app. Config.init and Config.setILogin store it
     * in Config.loginInst.
     */
    public interface ILogin{
        String  getLoginType();

        boolean isSupportAutoLogin();

        void initial(final Activity context, final GHCApi.ResultHandler callback);

        void login(final Activity context, final boolean isGuestUpgrade, final GHCApi.ResultHandler callback);

        void logout(final Activity context, final GHCApi.ResultHandler callback);

        void destrory(final Activity context, final GHCApi.ResultHandler callback);

        void setExtendParam(final String extendParam1, final String extendParam2);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onResume();

        void onPause();
    }

    /**
     * The payment implementation supplied by the host app. Config.init wraps it in a GModePay and
     * calls that wrapper's initial method.
     */
    public interface IGPay{
        String GetPayType();

        void initial(final Activity context, final GHCApi.ResultHandler callback);

        void destroy(final Activity context, final GHCApi.ResultHandler callback);

        void pay(final Activity context, final String areaId, final String payOrderNo, final String productId, final GHCApi.ResultHandler callback);

        void payPrepare(final Activity context, final GHCApi.ResultHandler callback);

        void afterLoginQuery(final Activity context, final GHCApi.ResultHandler callback);

        boolean onActivityResult(final Activity context,  int requestCode, int resultCode, Intent data);
    }
}
