/*
 * Percent-encodes text as UTF-8 with URLEncoder, so a space becomes '+'. Null gives an empty
 * string, and an encoding failure is logged and returns the input unchanged.
 */
package com.galmera.android.utils;

import com.galmera.android.utils.log.Log;

import java.net.URLEncoder;

public class EncoderUtil {
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        String encoded = "";
        try {
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            Log.exception(e.getMessage());
            return text;
        }
        return encoded;
    }
}
