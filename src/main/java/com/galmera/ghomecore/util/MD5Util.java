/*
 * Forwards to MD5.md5, so both classes give the same digest.
 */
package com.galmera.ghomecore.util;

import com.galmera.android.utils.security.MD5;

public class MD5Util {

    public static String md5(String str) {
        return MD5.md5(str);
    }
}
