package com.galmera.ghomecore.util;

import android.content.Context;
import android.text.TextUtils;

import com.galmera.android.utils.EncoderUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.json.Converter;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.GLPostRequest;
import com.galmera.android.utils.net.GLRequest;
import com.galmera.android.utils.net.GLRequestExecutor;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.SignHelper;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.init.Init;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game request
 */
public class GHomeRequest {
    public static final java.lang.String TAG = "GHCore-GHomeRequest";

    /**
     * Http callback result.
     */
    public interface IHttpResultHandler{
            /**
             * Http callback.
             *
             * @param returnCode   Return code.
             * @param returnDesc   Return description.
             * @param returnObject Return object. If there is encryption, it is a data description of the successful return object.
             */
            void handleResult(final int returnCode, final java.lang.String returnDesc, final java.lang.Object returnObject);
    }

    public static void Post( Context context,
                             java.lang.String url, Map<java.lang.String, java.lang.String> params,
                            final GHCApi.ResultHandler handler,
                             boolean isKeyToLower) {
        Post(context, url, params, getCommonHeader(context), handler,isKeyToLower);
    }
    public static void PostNoSign( Context context,
                             java.lang.String url, Map<java.lang.String, java.lang.String> params,
                            final GHCApi.ResultHandler handler,
                             boolean isKeyToLower) {
        PostNoSign(context, url, params, getCommonHeader(context), handler,isKeyToLower);
    }

    /**
     * Normal Post request
     *
     * @param url     Request url.
     * @param params  Request data.
     * @param handler Callback.
     * @param isKeyToLower Request params key lower.
     */
    public static void Post(final Context context,
                            java.lang.String url,
                            Map<java.lang.String, java.lang.String> params,
                            Map<java.lang.String, java.lang.String>mapHeader,
                            final GHCApi.ResultHandler handler,
                            boolean isKeyToLower) {
        //0. Setting common parameters.
        setCommonParams(context, params);
        //1. Generate ordered and non-empty parameters.
        TreeMap<java.lang.String, java.lang.String> map = sortParamsMap(params, isKeyToLower);

        //2. sign the parameters.
        java.lang.String sign = "";
        java.lang.String data = "";
        if (map != null) {
            sign = SignHelper.sign3(HttpConfig.RANDOM_KEY, map).toUpperCase();
            data = getHttpPostStr(HttpConfig.RANDOM_KEY, map);
        }

        //Execute async request.
        GLRequestExecutor.doAsync(new GLPostRequest(context, url, data, sign, mapHeader, map){
            @Override
            protected void onSuccess(Map<?, ?> result) {
                Map<java.lang.String, java.lang.String> resultMap = new HashMap<>();
                resultMap.put("data", (java.lang.String)result.get("data"));
                if(null != handler){
                    handler.handleResult(0, "", resultMap);
                }
            }

            @Override
            protected void onFailure(final Map<?, ?> errorMap) {
                int errorCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                java.lang.String errorMessage = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                if( null != errorMap && null != errorMap.get("message") && null != errorMap.get("code") && !StringUtil.isEmpty(errorMap.get("code").toString())){ //The error code from server
                    errorCode = Integer.parseInt(errorMap.get("code").toString());
                    errorMessage = (java.lang.String)errorMap.get("message");
                }
                Log.debug(TAG, "code " + errorCode + "," + errorMessage);
                if (null != handler) {
                    handler.handleResult(errorCode, errorMessage, new HashMap<>());
                }
            }
        });
    }

    /**
     * Post request without signature.
     *
     * @param url     Request url.
     * @param params  Request data.
     * @param handler Callback.
     * @param isKeyToLower Request params key lower.
     */
    public static void PostNoSign(final Context context,
                            java.lang.String url,
                            Map<java.lang.String, java.lang.String> params,
                            Map<java.lang.String, java.lang.String>mapHeader,
                            final GHCApi.ResultHandler handler,
                            boolean isKeyToLower) {
        //0. Setting common parameters.
        setCommonParams(context, params);
        //1. Generate ordered and non-empty parameters.
        TreeMap<java.lang.String, java.lang.String> map = sortParamsMap(params, isKeyToLower);

        //2. Build the request body.
        java.lang.String data = "";
        if (map != null) {
            data = getHttpPostStrNo3ds( map);
        }

        //Execute async request.
        GLRequestExecutor.doAsync(new GLPostRequest(context, url, data, null, mapHeader, map){
            @Override
            protected void onSuccess(Map<?, ?> result) {
                Map<java.lang.String, java.lang.String> resultMap = new HashMap<>();
                resultMap.put("data", (java.lang.String)result.get("data"));
                if(null != handler){
                    handler.handleResult(0, "", resultMap);
                }
            }

            @Override
            protected void onFailure(final Map<?, ?> errorMap) {
                int errorCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                java.lang.String errorMessage = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                if( null != errorMap && null != errorMap.get("message") && null != errorMap.get("code")){ //The error code from server
                    errorCode = Integer.parseInt(errorMap.get("code").toString());
                    errorMessage = (java.lang.String)errorMap.get("message");
                }else if(null != errorMap && null != errorMap.get("resultMsg")){
                    errorCode = Integer.parseInt(errorMap.get("resultCode").toString());
                    errorMessage = (java.lang.String)errorMap.get("resultMsg");
                }
                Log.debug(TAG, "code " + errorCode + "," + errorMessage);
                if (null != handler) {
                    handler.handleResult(errorCode, errorMessage, new HashMap<>());
                }
            }
        });
    }


    /**
     * Encryption interface request Before requesting an encrypted interface, you need to interact with the server, including the encrypted key, signature key, and token.
     *
     * @param url                 Request url.
     * @param params              Request data
     * @param response            Object filled from the decrypted response JSON.
     * @param handler             Callback.
     * @param isKeyToLower Request params key lower.
     */
    public static void PostSecurity(final Context context,
                                    final java.lang.String url,
                                    final Map<java.lang.String, java.lang.String> params,
                                    final Object response,
                                    final GHCApi.ResultHandler handler,
                                    final boolean isKeyToLower) {
        //0. Setting common parameters.
        setCommonParams(context, params);
        Log.debug(TAG, "url = " + url + ",params = " + params.keySet());
        //1. Check whether you have shaken hands. If not, shake your hands first.
        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int returnCode, java.lang.String returnDesc, Map<java.lang.String, java.lang.String> returnObject) {
                if (0 == returnCode && null != returnObject) { //3. Handshake success
                    //2. Generate ordered and non-empty parameters.
                    TreeMap<java.lang.String, java.lang.String> map = GHomeRequest.sortParamsMap(params, isKeyToLower);

                    //3. sign the parameters.
                    java.lang.String sign = "";
                    java.lang.String data = "";
                    if (map != null) {
                        sign = SignHelper.sign2(HttpConfig.RANDOM_KEY, map).toUpperCase();
                        data = getHttpPostStr(HttpConfig.RANDOM_KEY, map);
                    }
                    Map<java.lang.String, java.lang.String> mapHeader = getCommonHeader(context);
                    //Execute async request.
                    GLRequestExecutor.doAsync(new GLPostRequest(context, url, data, sign, mapHeader, map){
                        @Override
                        protected void onSuccess(Map<?, ?> result) {
                            Map<java.lang.String, java.lang.String> resultMap = new HashMap<>();
                            java.lang.String originData = "";
                            java.lang.String data = (java.lang.String)result.get("data");
                            try {
                                originData = DES.des3Decrypt(data, HttpConfig.RANDOM_KEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.debug(TAG, "data length = " + (null == originData ? 0 : originData.length()));
                            if(null != response){
                                Converter.jsonToObject(originData, response);
                            }
                            resultMap.put("data", originData);
                            if (null != handler) {
                                handler.handleResult(0, "", resultMap);
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> result) {
                            int errorCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                            java.lang.String errorMessage = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);

                            Log.debug(TAG, null == result ? "map is null" : result.toString());
                            if( null != result && null != result.get("message") && null != result.get("code")){ //The error code from server
                                errorCode = Integer.parseInt(result.get("code").toString());
                                errorMessage = (java.lang.String)result.get("message");
                            }
                            Log.debug(TAG, "code " + errorCode + "," + errorMessage);
                            if (null != handler) {
                                handler.handleResult(errorCode, errorMessage, new HashMap<java.lang.String, java.lang.String>());
                            }
                        }
                    });
                    }else{
                        if (null != handler) {
                            handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<java.lang.String, java.lang.String>());
                        }
                    }
                }
        });
    }

    /**
     * Anti-cheat getTicket
     * @param context  Context
     * @param appId    App ID.
     * @param areaId   The area ID.
     * @param handler  Callback.
     */
    public static void getTicket(Context context, java.lang.String appId, java.lang.String areaId, final GHCApi.ResultHandler handler)
    {
        if (null == context || null == handler) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        final java.lang.String deviceid = SystemInfo.getDeviceIdAndroidId(context);
        final java.lang.String seq =  "" + System.currentTimeMillis() / 1000; //Seconds level.
        final java.lang.String simid = "";
        //1. Check whether you have shaken hands. If not, shake your hands first.
        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int returnCode, java.lang.String returnDesc, Map<java.lang.String, java.lang.String> returnObject) {
                if(0 == returnCode && null != returnObject){ //3. Handshake success
                    //2. Generate ordered and non-empty parameters.
                    java.lang.String paramStr = "appid="+appId+"&areaid="+areaId+"&deviceid="+deviceid+"&seq="+seq+"&simid="+simid+"&token="+ HttpConfig.TOKEN;

                    //3. Parameter signature
                    java.lang.String sign = SignHelper.sign4(HttpConfig.RANDOM_KEY, paramStr);
                    java.lang.String encodeParamStr = "appid=" + EncoderUtil.encode(appId) + "&areaid=" + EncoderUtil.encode(areaId) + "&deviceid=" + EncoderUtil.encode(deviceid) + "&seq=" + seq + "&simid=" + EncoderUtil.encode(simid) + "&token=" + HttpConfig.TOKEN;
                    java.lang.String chiperStr = "";
                    try {
                        chiperStr = DES.des3Encrypt(encodeParamStr, HttpConfig.RANDOM_KEY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.debug(TAG, "chiperStr: " + chiperStr);
                    java.lang.String url = Domain.HOST + "/fh/open/getticket?cipher=" + EncoderUtil.encode(chiperStr) + "&token=" + HttpConfig.TOKEN + "&sign=" + sign;

                    //4. Get ticket from server, then return to the app.
                    Map<java.lang.String, java.lang.String> mapHeader = getCommonHeader(context);
                    GLRequestExecutor.doAsync(new GLRequest(context, url, mapHeader){
                        @Override
                        protected void onSuccess(Map<?, ?> result) {
                            Map<java.lang.String, java.lang.String> map = new HashMap<>();
                            if(null != result && null != result.get("code")){
                                if("0".equals(result.get("code"))){ //Success
                                    java.lang.String data = (java.lang.String)result.get("data");
                                    java.lang.String originData = "";
                                    try {
                                        originData = DES.des3Decrypt(data, HttpConfig.RANDOM_KEY);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        JSONObject jsonData = new JSONObject(originData);
                                        java.lang.String dateStr = jsonData.get("data").toString();
                                        JSONObject jsonTicket = new JSONObject(dateStr);
                                        java.lang.String ticketStr = jsonTicket.get("ticket").toString();
                                        map.put("ticket", ticketStr);
                                        handler.handleResult(0, "", map);
                                    } catch (JSONException e) { //Fail
                                        handler.handleResult(-2, "获取票据失败", map);
                                        e.printStackTrace();
                                    }
                                }else{
                                    handler.handleResult(Integer.parseInt(result.get("code").toString()), "获取票据失败", map);
                                }
                            }else{
                                handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), map);
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> result) {
                            int errorCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                            java.lang.String errorMessage = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);

                            Log.debug(TAG, null == result ? "map is null" : result.toString());
                            if( null != result && null != result.get("message") && null != result.get("code")){ //The error code from server
                                errorCode = Integer.parseInt(result.get("code").toString());
                                errorMessage = (java.lang.String)result.get("message");
                            }
                            Log.debug(TAG, "code " + errorCode + "," + errorMessage);
                            handler.handleResult(errorCode, errorMessage, new HashMap<java.lang.String, java.lang.String>());
                        }
                    });
                }else{
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<java.lang.String, java.lang.String>());
                }
            }
        });
    }

    /**
     * Email init request.
     *
     * @param context     Context
     * @param url         The request url.
     * @param data        Request data
     * @param handler     Callback.
     */
    public static void emailInit(final Context context, final java.lang.String url, final Map<java.lang.String, java.lang.String>data, final GHCApi.ResultHandler handler){
        if(null == context || null == handler){
            throw new IllegalArgumentException("Parameter is null.");
        }

        //1. If it has not shaken hands before, shake hands.
        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int returnCode, java.lang.String returnDesc, Map<java.lang.String, java.lang.String> returnObject) {
                if(0 == returnCode){//2. After the handshake is successful, Email init.
                    GHomeRequest.PostNoSign(context, url, data, handler, false);
                }else{
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<java.lang.String, java.lang.String>());
                }
            }
        });
    }




    /**
     * Parameter sorting: When the value is empty, the key pair is not included for sorting
     */
    public static TreeMap<java.lang.String, java.lang.String> sortParamsMap(Map<java.lang.String, java.lang.String> params, boolean isKeyToLower) {
        if (null == params || 0 == params.size()) {
            return null;
        }

        TreeMap<java.lang.String, java.lang.String> treeMap = new TreeMap<>();
        Iterator<Map.Entry<java.lang.String, java.lang.String>> i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<java.lang.String, java.lang.String> map = i.next();
            if (TextUtils.isEmpty(map.getValue())) {
                continue;
            }
            if (isKeyToLower) {
                treeMap.put(map.getKey().toLowerCase(), map.getValue());
            } else {
                treeMap.put(map.getKey(), map.getValue());
            }
        }
        return treeMap;
    }

    /**
     * 3des。
     *
     * @param key Encryption key
     * @return a String
     */
    public static java.lang.String getHttpPostStr(java.lang.String key, TreeMap<java.lang.String, java.lang.String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<java.lang.String, java.lang.String>> i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<java.lang.String, java.lang.String> map = i.next();
            if (TextUtils.isEmpty(map.getValue())) {
                continue;
            }
            java.lang.String keyStr = map.getKey();
            java.lang.String value = map.getValue();
            sb.append(keyStr);
            sb.append("=");
            sb.append(EncoderUtil.encode(value));
            sb.append("&");
        }

        java.lang.String postStr = sb.toString();
        if (postStr.length() > 0) {
            postStr = postStr.substring(0, postStr.length() - 1);
        }
        java.lang.String encryptData = "";
        try {
            encryptData = DES.des3Encrypt(postStr, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptData;

    }
    /**
     * Url-encoded post string without 3des.
     *
     * @return a String
     */
    public static java.lang.String getHttpPostStrNo3ds(TreeMap<java.lang.String, java.lang.String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<java.lang.String, java.lang.String>> i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<java.lang.String, java.lang.String> map = i.next();
            if (TextUtils.isEmpty(map.getValue())) {
                continue;
            }
            java.lang.String keyStr = map.getKey();
            java.lang.String value = map.getValue();
            sb.append(keyStr);
            sb.append("=");
            sb.append(EncoderUtil.encode(value));
            sb.append("&");
        }

        java.lang.String postStr = sb.toString();
        if (postStr.length() > 0) {
            postStr = postStr.substring(0, postStr.length() - 1);
        }
        return postStr;

    }

    /**
     * Get common request header
     */
    public static Map<java.lang.String, java.lang.String> getCommonHeader(final Context context) {
        Map<java.lang.String, java.lang.String> mapHeader = new HashMap<>();
        mapHeader.put("X-APP-ID", Environment.getValue(GlConstants.CONFIG_APPID, ""));
        mapHeader.put("X-APP-VERSION", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        mapHeader.put("X-CHANNEL", Config.SDK_ENGINE);
        mapHeader.put("X-TOKEN", HttpConfig.TOKEN);
        mapHeader.put("X-SDK-VERSION", Config.SDK_VERSION);
        mapHeader.put("X-HTTP-ENGINE", Config.GAME_ENGINE);
        mapHeader.put("X-LANGUAGE", SystemInfo.getSysLang(context));
        mapHeader.put("X-PLATFORM", "0");
        mapHeader.put("X-PACKAGE-NAME", SystemInfo.getPackageName(context));
        mapHeader.put("X-GPOP-GUID", StringUtil.getSubString(Config.GPOP_GUID, 300));
        return mapHeader;
    }

    private static void setCommonParams(Context context, Map<java.lang.String, java.lang.String> params){
        params.put("epOs", "android");
        params.put("epMode", "native");
        params.put("epVersion", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        params.put("epDeviceId", SystemInfo.getDeviceIdAndroidId(context));
    }
}
