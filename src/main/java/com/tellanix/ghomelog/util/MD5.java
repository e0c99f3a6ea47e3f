package com.tellanix.ghomelog.util;

public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 text; null counts as "".
     */
    public static String digest(String text) {
        return com.galmera.android.utils.security.MD5.md5(text == null ? "" : text);
    }
}
