package com.galmera.android.utils.security;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures, a plain scheme: the lower-case hex MD5 of the parameters as
 * "k1=v1&k2=v2..." in key order, unencoded, followed by "&key=" and the
 * session key (HttpConfig.RANDOM_KEY). Hex keeps it URL-safe for sign4's query string.
 */
public class SignHelper {

    /** Signature of a PostSecurity request. */
    public static String sign2(String key, Map<String, String> params) {
        return sign4(key, join(params));
    }

    /** Signature of a Post request. */
    public static String sign3(String key, Map<String, String> params) {
        return sign4(key, join(params));
    }

    /** Signature of parameters already joined in key order. */
    public static String sign4(String key, String paramStr) {
        return MD5.md5(paramStr + "&key=" + key);
    }

    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
