/*
 * Runs a two-step key exchange with the server and caches the resulting token in HttpConfig. A
 * first POST fetches the server's public key. A second POST sends a random session key and the
 * device id, RSA-encrypted with that public key, and gets back data that is 3DES-decrypted with
 * the same session key to read the token. HttpConfig.RANDOM_KEY and HttpConfig.TOKEN are shared
 * state. When both are already non-blank, handshake skips the network, and the rejection and
 * request-failure branches clear them through resetSecureKey so the next call starts over.
 */
package com.galmera.ghomecore.init;

import android.content.Context;

import com.galmera.android.utils.EncoderUtil;
import com.galmera.android.utils.RandomUtil;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.net.GLPostRequest;
import com.galmera.android.utils.net.GLRequestExecutor;
import com.galmera.android.utils.net.GLRequestSingleExecutor;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.android.utils.security.DES;
import com.galmera.android.utils.security.RSA;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * desc   : 初始化
 */
public class Init {

    /**
     * Makes a new random session key and blanks the token, so the next handshake call can't take
     * the cached shortcut and must run the full exchange.
     */
    public static void resetSecureKey() {
        Log.debug("", "resetSecureKey");
        HttpConfig.RANDOM_KEY = RandomUtil.getRandomKey();
        HttpConfig.TOKEN = "";
    }

    /**
     * Reports only through handler: code 0 with a map holding "token" on success, or
     * ERROR_SHAKEHAND_ERROR with its message and an empty map on failure. A null context or
     * handler throws IllegalArgumentException before any state changes.
     */
    public static void handshake(final Context _context, final GHCApi.ResultHandler handler) {
        if (null == _context || null == handler) {
            throw new IllegalArgumentException("Parameter is null.");
        }

        // Both values non-blank means an earlier exchange finished with the current key, so the
        // cached token is handed back at once, on the calling thread.
        if (!StringUtil.isNull(HttpConfig.RANDOM_KEY, true) && !StringUtil.isNull(HttpConfig.TOKEN, true)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", HttpConfig.TOKEN);
            handler.handleResult(0, "", map);
            return;
        }

        // The session key is renewed before the exchange because the server's reply can only be
        // decrypted with the key sent in this same exchange.
        resetSecureKey();

        // The first request posts an empty body; a successful reply carries the public key as the
        // "key" field of the JSON string in "data".
        GLRequestExecutor.doAsync(new GLPostRequest(_context, Domain.HOST + "/fh/basic/publickey", "", "", GHomeRequest.getCommonHeader(_context), null) {

            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                String publicKey = "";

                // The code is compared to the string "0", so a numeric 0 in the map would take the
                // failure branch.
                if (resultMap != null && resultMap.get("code") != null && "0".equals(resultMap.get("code"))) {
                    // 获取服务器公钥
                    String strData = (String) resultMap.get("data");
                    publicKey = JsonUtil.getValue(strData, "key");

                    // 获得设备ID
                    String deviceid = "" + SystemInfo.getDeviceIdAndroidId(_context);

                    // Builds a form-style string, e.g. "randkey=<key>&deviceid=<id>", with each
                    // value passed through EncoderUtil.encode before the whole string is
                    // RSA-encrypted.
                    String randkeyStr = "randkey=" + EncoderUtil.encode(HttpConfig.RANDOM_KEY);
                    randkeyStr += ("&deviceid=" + EncoderUtil.encode(deviceid));

                    String rsaStr = "";
                    // If any of these exceptions is thrown, rsaStr stays the empty string and the
                    // handshake request below still goes out with it.
                    try {
                        rsaStr = RSA.encrypt(publicKey, randkeyStr);
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (InvalidKeySpecException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    }

                    Log.info("RSA", "keykey " + publicKey);
                    Log.info("RSA", "deviceid " + deviceid);
                    Log.info("RSA", "rsaStr " + rsaStr);

                    // The second request posts the RSA ciphertext as its body; the reply's "data"
                    // is decrypted with RANDOM_KEY, which therefore must not change until this
                    // callback runs.
                    GLRequestSingleExecutor.doAsync(new GLPostRequest(_context, Domain.HOST + "/fh/basic/handshake", rsaStr, "", GHomeRequest.getCommonHeader(_context), null) {

                        @Override
                        protected void onSuccess(Map<?, ?> data) {
                            if (data != null && data.get("code") != null && "0".equals(data.get("code"))) {
                                String strData = (String) data.get("data");
                                try {
                                    // The token is stored before the handler runs, so any later
                                    // handshake call takes the cached path at the top.
                                    HttpConfig.TOKEN = JsonUtil.getValue(DES.des3Decrypt(strData, HttpConfig.RANDOM_KEY), "token");
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("token", HttpConfig.TOKEN);

                                    handler.handleResult(0, "", map);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                                }
                            } else {
                                // The server rejected the handshake, so the session key is renewed
                                // and the token cleared before reporting.
                                resetSecureKey();
                                handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                            }
                        }

                        @Override
                        protected void onFailure(Map<?, ?> data) {
                            resetSecureKey();
                            handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                        }
                    });
                } else {
                    // The public-key reply was missing or had a non-"0" code, so no handshake is
                    // attempted.
                    resetSecureKey();
                    handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                resetSecureKey();
                handler.handleResult(ErrorCode.ERROR_SHAKEHAND_ERROR, ErrorCode.getErrMsg(ErrorCode.ERROR_SHAKEHAND_ERROR), new HashMap<String, String>());
            }
        });
    }

}
