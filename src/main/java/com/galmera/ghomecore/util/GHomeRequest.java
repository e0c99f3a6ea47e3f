/*
 * Builds and sends the library's HTTP requests and turns each asynchronous outcome into a
 * GHCApi.ResultHandler call with a code, a message and a string map. The POST paths first write
 * device fields into the caller's parameter map, drop empty values and sort the rest by key. They
 * then either sign the map and send it url-encoded and 3DES-encrypted with HttpConfig.RANDOM_KEY,
 * or send it plain. GLRequestExecutor runs the request, and its onSuccess or onFailure override
 * reports back. PostSecurity, getTicket and emailInit go through Init.handshake first and build
 * their request only inside its callback, so they read HttpConfig.RANDOM_KEY and HttpConfig.TOKEN
 * as they stand after it. Failures default to ERROR_NETWORK_NOT_AVAILABLE unless the server error
 * map carries its own code and message.
 */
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
    /**
     * Log tag used by every debug line in this class.
     */
    public static final String TAG = "GHCore-GHomeRequest";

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
            void handleResult(final int returnCode, final String returnDesc, final Object returnObject);
    }

    /**
     * Signed and encrypted POST whose headers come from getCommonHeader, built at the moment of
     * the call.
     */
    public static void Post( Context context,
                             String url, Map<String, String> params,
                            final GHCApi.ResultHandler handler,
                             boolean isKeyToLower) {
        Post(context, url, params, getCommonHeader(context), handler,isKeyToLower);
    }
    /**
     * Unsigned, unencrypted POST with the default headers; it reports results in the same form as
     * Post.
     */
    public static void PostNoSign( Context context,
                             String url, Map<String, String> params,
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
                            String url,
                            Map<String, String> params,
                            Map<String, String>mapHeader,
                            final GHCApi.ResultHandler handler,
                            boolean isKeyToLower) {
        //0. Setting common parameters.
        setCommonParams(context, params);
        //1. Generate ordered and non-empty parameters.
        TreeMap<String, String> map = sortParamsMap(params, isKeyToLower);

        //2. sign the parameters.
        String sign = "";
        String data = "";
        // After setCommonParams the map holds at least the non-empty epOs and epMode entries, so
        // sortParamsMap returns non-null here. The check still matters, because the body helpers
        // iterate the map without a null test of their own.
        if (map != null) {
            // The signature is sign3 over the sorted plaintext map, uppercased. The body is the
            // same map url-encoded and 3DES-encrypted, and both steps read the same
            // HttpConfig.RANDOM_KEY value at this point.
            sign = SignHelper.sign3(HttpConfig.RANDOM_KEY, map).toUpperCase();
            data = getHttpPostStr(HttpConfig.RANDOM_KEY, map);
        }

        //Execute async request.
        GLRequestExecutor.doAsync(new GLPostRequest(context, url, data, sign, mapHeader, map){
            @Override
            protected void onSuccess(Map<?, ?> result) {
                // Success always reports code 0 and passes the raw "data" field of the response on
                // under the key "data"; this path does not decrypt it.
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("data", (String)result.get("data"));
                if(null != handler){
                    handler.handleResult(0, "", resultMap);
                }
            }

            @Override
            protected void onFailure(final Map<?, ?> errorMap) {
                // The network-unavailable code and message stand whenever the error map is null or
                // lacks a usable server code.
                int errorCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                String errorMessage = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                // Server values replace the defaults only when message and code are both present
                // and code is not empty text. For example {code: "1002", message: "x"} gives 1002
                // and "x", while {code: "", message: "x"} keeps the network error.
                if( null != errorMap && null != errorMap.get("message") && null != errorMap.get("code") && !StringUtil.isEmpty(errorMap.get("code").toString())){ //The error code from server
                    errorCode = Integer.parseInt(errorMap.get("code").toString());
                    errorMessage = (String)errorMap.get("message");
                }
                Log.debug(TAG, "code " + errorCode + "," + errorMessage);
                if (null != handler) {
                    // The failure callback always gets an empty map, never null.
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
                            String url,
                            Map<String, String> params,
                            Map<String, String>mapHeader,
                            final GHCApi.ResultHandler handler,
                            boolean isKeyToLower) {
        //0. Setting common parameters.
        setCommonParams(context, params);
        //1. Generate ordered and non-empty parameters.
        TreeMap<String, String> map = sortParamsMap(params, isKeyToLower);

        //2. Build the request body.
        String data = "";
        if (map != null) {
            // The body is the sorted map url-encoded without encryption, and GLPostRequest
            // receives null for the sign.
            data = getHttpPostStrNo3ds( map);
        }

        //Execute async request.
        GLRequestExecutor.doAsync(new GLPostRequest(context, url, data, null, mapHeader, map){
            @Override
            protected void onSuccess(Map<?, ?> result) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("data", (String)result.get("data"));
                if(null != handler){
                    handler.handleResult(0, "", resultMap);
                }
            }

            @Override
            protected void onFailure(final Map<?, ?> errorMap) {
                int errorCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                String errorMessage = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);
                if( null != errorMap && null != errorMap.get("message") && null != errorMap.get("code")){ //The error code from server
                    errorCode = Integer.parseInt(errorMap.get("code").toString());
                    errorMessage = (String)errorMap.get("message");
                }else if(null != errorMap && null != errorMap.get("resultMsg")){
                    errorCode = Integer.parseInt(errorMap.get("resultCode").toString());
                    errorMessage = (String)errorMap.get("resultMsg");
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
                                    final String url,
                                    final Map<String, String> params,
                                    final Object response,
                                    final GHCApi.ResultHandler handler,
                                    final boolean isKeyToLower) {
        //0. Setting common parameters.
        setCommonParams(context, params);
        // Only the key set is logged, so parameter values, including the epDeviceId just added,
        // stay out of the log.
        Log.debug(TAG, "url = " + url + ",params = " + params.keySet());
        //1. Check whether you have shaken hands. If not, shake your hands first.
        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int returnCode, String returnDesc, Map<String, String> returnObject) {
                // The request is sent only when the handshake reports 0 together with a non-null
                // map; any other outcome reports ERROR_SHAKEHAND_ERROR and sends nothing.
                if (0 == returnCode && null != returnObject) { //3. Handshake success
                    //2. Generate ordered and non-empty parameters.
                    TreeMap<String, String> map = GHomeRequest.sortParamsMap(params, isKeyToLower);

                    //3. sign the parameters.
                    String sign = "";
                    String data = "";
                    if (map != null) {
                        // Signs with sign2 where Post uses sign3, and reads RANDOM_KEY only now,
                        // after the handshake callback has fired.
                        sign = SignHelper.sign2(HttpConfig.RANDOM_KEY, map).toUpperCase();
                        data = getHttpPostStr(HttpConfig.RANDOM_KEY, map);
                    }
                    // The headers are built inside the callback, so X-TOKEN carries
                    // HttpConfig.TOKEN as it stands after the handshake.
                    Map<String, String> mapHeader = getCommonHeader(context);
                    //Execute async request.
                    GLRequestExecutor.doAsync(new GLPostRequest(context, url, data, sign, mapHeader, map){
                        @Override
                        protected void onSuccess(Map<?, ?> result) {
                            Map<String, String> resultMap = new HashMap<>();
                            String originData = "";
                            String data = (String)result.get("data");
                            try {
                                // The response data is 3DES-decrypted with the same key. If
                                // decryption throws, originData stays empty and the call still
                                // reports code 0.
                                originData = DES.des3Decrypt(data, HttpConfig.RANDOM_KEY);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.debug(TAG, "data length = " + (null == originData ? 0 : originData.length()));
                            // When a response object is given, Converter fills it from the
                            // decrypted JSON before the handler runs, so the handler can already
                            // read it.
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
                            String errorMessage = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);

                            // Logs the whole error map before picking the code.
                            Log.debug(TAG, null == result ? "map is null" : result.toString());
                            if( null != result && null != result.get("message") && null != result.get("code")){ //The error code from server
                                errorCode = Integer.parseInt(result.get("code").toString());
                                errorMessage = (String)result.get("message");
                            }
                            Log.debug(TAG, "code " + errorCode + "," + errorMessage);
                            if (null != handler) {
                                handler.handleResult(errorCode, errorMessage, new HashMap<String, String>());
                            }
                        }
                    });
                    }else{
                        if (null != handler) {
                            handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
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
    public static void getTicket(Context context, String appId, String areaId, final GHCApi.ResultHandler handler)
    {
        // Only context and handler are checked. The callbacks below call handler without a null
        // test and rely on this check.
        if (null == context || null == handler) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        final String deviceid = SystemInfo.getDeviceIdAndroidId(context);
        // Whole seconds from currentTimeMillis; for example 12345678 ms gives "12345".
        final String seq =  "" + System.currentTimeMillis() / 1000; //Seconds level.
        final String simid = "";
        //1. Check whether you have shaken hands. If not, shake your hands first.
        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int returnCode, String returnDesc, Map<String, String> returnObject) {
                // On handshake success the signature covers the raw values in a fixed alphabetical
                // key order. The token is appended to that string in plain text.
                if(0 == returnCode && null != returnObject){ //3. Handshake success
                    //2. Generate ordered and non-empty parameters.
                    String paramStr = "appid="+appId+"&areaid="+areaId+"&deviceid="+deviceid+"&seq="+seq+"&simid="+simid+"&token="+ HttpConfig.TOKEN;

                    //3. Parameter signature
                    String sign = SignHelper.sign4(HttpConfig.RANDOM_KEY, paramStr);
                    // The ciphertext carries the same fields with appId, areaId, deviceid and
                    // simid url-encoded; seq and the token go in as they are.
                    String encodeParamStr = "appid=" + EncoderUtil.encode(appId) + "&areaid=" + EncoderUtil.encode(areaId) + "&deviceid=" + EncoderUtil.encode(deviceid) + "&seq=" + seq + "&simid=" + EncoderUtil.encode(simid) + "&token=" + HttpConfig.TOKEN;
                    String chiperStr = "";
                    try {
                        chiperStr = DES.des3Encrypt(encodeParamStr, HttpConfig.RANDOM_KEY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.debug(TAG, "chiperStr: " + chiperStr);
                    // The cipher is url-encoded for the query string; token and sign are appended
                    // without encoding.
                    String url = Domain.HOST + "/fh/open/getticket?cipher=" + EncoderUtil.encode(chiperStr) + "&token=" + HttpConfig.TOKEN + "&sign=" + sign;

                    //4. Get ticket from server, then return to the app.
                    Map<String, String> mapHeader = getCommonHeader(context);
                    // GLRequest gets only the url and the headers, so every parameter travels in
                    // the query string.
                    GLRequestExecutor.doAsync(new GLRequest(context, url, mapHeader){
                        @Override
                        protected void onSuccess(Map<?, ?> result) {
                            Map<String, String> map = new HashMap<>();
                            if(null != result && null != result.get("code")){
                                // Success requires the code value to be the String "0". Any other
                                // value, including a non-String zero, goes to the else branch and
                                // is parsed as the error code.
                                if("0".equals(result.get("code"))){ //Success
                                    String data = (String)result.get("data");
                                    String originData = "";
                                    try {
                                        originData = DES.des3Decrypt(data, HttpConfig.RANDOM_KEY);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The decrypted text is JSON whose "data" field holds the
                                        // ticket object, either nested or as a string of JSON,
                                        // because get("data").toString() turns both into parseable
                                        // text. For example {"data":{"ticket":"T1"}} yields T1.
                                        JSONObject jsonData = new JSONObject(originData);
                                        String dataStr = jsonData.get("data").toString();
                                        JSONObject jsonTicket = new JSONObject(dataStr);
                                        String ticketStr = jsonTicket.get("ticket").toString();
                                        map.put("ticket", ticketStr);
                                        handler.handleResult(0, "", map);
                                    } catch (JSONException e) { //Fail
                                        // Any parse failure, including a missing data or ticket
                                        // key, reports -2 with a fixed failure message.
                                        handler.handleResult(-2, "获取票据失败", map);
                                        e.printStackTrace();
                                    }
                                }else{
                                    handler.handleResult(Integer.parseInt(result.get("code").toString()), "获取票据失败", map);
                                }
                            }else{
                                // A response without a code is reported with the handshake error
                                // code.
                                handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), map);
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> result) {
                            int errorCode = ErrorCode.ERROR_NETWORK_NOT_AVAILABLE;
                            String errorMessage = ErrorCode.getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE);

                            Log.debug(TAG, null == result ? "map is null" : result.toString());
                            if( null != result && null != result.get("message") && null != result.get("code")){ //The error code from server
                                errorCode = Integer.parseInt(result.get("code").toString());
                                errorMessage = (String)result.get("message");
                            }
                            Log.debug(TAG, "code " + errorCode + "," + errorMessage);
                            handler.handleResult(errorCode, errorMessage, new HashMap<String, String>());
                        }
                    });
                }else{
                    // Handshake failure is reported without sending the ticket request.
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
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
    public static void emailInit(final Context context, final String url, final Map<String, String>data, final GHCApi.ResultHandler handler){
        if(null == context || null == handler){
            throw new IllegalArgumentException("Parameter is null.");
        }

        //1. If it has not shaken hands before, shake hands.
        Init.handshake(context, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int returnCode, String returnDesc, Map<String, String> returnObject) {
                // Only returnCode is checked here, whereas PostSecurity and getTicket also require
                // a non-null map.
                if(0 == returnCode){//2. After the handshake is successful, Email init.
                    // Forwards to PostNoSign with keys kept as given. PostNoSign builds the
                    // headers there, after the handshake.
                    GHomeRequest.PostNoSign(context, url, data, handler, false);
                }else{
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                }
            }
        });
    }




    /**
     * Parameter sorting: When the value is empty, the key pair is not included for sorting
     */
    public static TreeMap<String, String> sortParamsMap(Map<String, String> params, boolean isKeyToLower) {
        // Null or empty input yields null rather than an empty map; callers test for null before
        // building a body.
        if (null == params || 0 == params.size()) {
            return null;
        }

        // TreeMap orders keys by String.compareTo, so uppercase sorts before lowercase. For
        // example {b:"2", A:"1", c:""} becomes {A=1, b=2}.
        TreeMap<String, String> treeMap = new TreeMap<>();
        Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> entry = i.next();
            // Null and empty values are dropped, so an empty epVersion never reaches the signature
            // or the body.
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (isKeyToLower) {
                // If two keys differ only in case, lowering them makes the later one in the source
                // map's iteration order overwrite the earlier.
                treeMap.put(entry.getKey().toLowerCase(), entry.getValue());
            } else {
                treeMap.put(entry.getKey(), entry.getValue());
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
    public static String getHttpPostStr(String key, TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> entry = i.next();
            // Empty values are skipped again, so this helper keeps the rule even for maps not
            // built by sortParamsMap.
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            String keyStr = entry.getKey();
            String value = entry.getValue();
            // Keys are written as given and only values are url-encoded; entries follow the
            // TreeMap's sorted key order.
            sb.append(keyStr);
            sb.append("=");
            sb.append(EncoderUtil.encode(value));
            sb.append("&");
        }

        String postStr = sb.toString();
        // Removes the trailing "&". For example {a=1, b=2} gives "a=1&b=2", and a map whose values
        // are all empty gives "".
        if (postStr.length() > 0) {
            postStr = postStr.substring(0, postStr.length() - 1);
        }
        String encryptData = "";
        try {
            // An encryption failure is printed, and "" is returned instead of an exception.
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
    public static String getHttpPostStrNo3ds(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> entry = i.next();
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            String keyStr = entry.getKey();
            String value = entry.getValue();
            sb.append(keyStr);
            sb.append("=");
            sb.append(EncoderUtil.encode(value));
            sb.append("&");
        }

        String postStr = sb.toString();
        // Produces the same string getHttpPostStr builds, but returns it without encryption.
        if (postStr.length() > 0) {
            postStr = postStr.substring(0, postStr.length() - 1);
        }
        return postStr;

    }

    /**
     * Get common request header
     */
    public static Map<String, String> getCommonHeader(final Context context) {
        // A fresh map on each call, so each request picks up the current token and config values.
        Map<String, String> mapHeader = new HashMap<>();
        mapHeader.put("X-APP-ID", Environment.getValue(GlConstants.CONFIG_APPID, ""));
        mapHeader.put("X-APP-VERSION", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        mapHeader.put("X-CHANNEL", Config.SDK_ENGINE);
        // TOKEN is read at call time; headers built before a handshake carry whatever value
        // HttpConfig holds then.
        mapHeader.put("X-TOKEN", HttpConfig.TOKEN);
        mapHeader.put("X-SDK-VERSION", Config.SDK_VERSION);
        mapHeader.put("X-HTTP-ENGINE", Config.GAME_ENGINE);
        mapHeader.put("X-LANGUAGE", SystemInfo.getSysLang(context));
        mapHeader.put("X-PLATFORM", "0");
        mapHeader.put("X-PACKAGE-NAME", SystemInfo.getPackageName(context));
        // GPOP_GUID passes through StringUtil.getSubString with a limit of 300.
        mapHeader.put("X-GPOP-GUID", StringUtil.getSubString(Config.GPOP_GUID, 300));
        return mapHeader;
    }

    /**
     * Writes into the caller's map, so params must be non-null and modifiable. Any values the
     * caller set for these four keys are replaced, and the added entries stay in the map after the
     * request.
     */
    private static void setCommonParams(Context context, Map<String, String> params){
        params.put("epOs", "android");
        params.put("epMode", "native");
        // An empty version string is removed later by sortParamsMap.
        params.put("epVersion", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        params.put("epDeviceId", SystemInfo.getDeviceIdAndroidId(context));
    }
}
