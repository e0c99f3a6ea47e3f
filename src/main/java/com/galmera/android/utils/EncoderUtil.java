package com.galmera.android.utils;

import com.galmera.android.utils.log.Log;

import java.net.URLEncoder;

public class EncoderUtil {
    /**
     * Form-encodes as UTF-8, so a space becomes +. A null input yields "", and a failure returns
     * the input unencoded.
     */
    public static String encode(String chinese) {
        if (chinese == null) {
            return "";
        }
        String encoder = "";
        try {
            encoder = URLEncoder.encode(chinese, "UTF-8");
        } catch (Exception e) {
            Log.exception(e.getMessage());
            return chinese;
        }
        return encoder;
    }
}
