package com.galmera.android.utils;

import java.security.SecureRandom;

public class RandomUtil {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The session's 3DES key: DESedeKeySpec takes the first 24 bytes, so this is 24 ASCII
     * letters and digits.
     */
    public static String getRandomKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(24);
        for (int i = 0; i < 24; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
