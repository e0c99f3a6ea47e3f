/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as text through
 * ByteUtil.toHexString.
 */
package com.galmera.android.utils.security;

import com.galmera.android.utils.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return ByteUtil.toHexString(digest.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this branch should not run; wrapping it
            // unchecked spares every caller a checked catch.
            throw new IllegalStateException(e);
        }
    }
}
