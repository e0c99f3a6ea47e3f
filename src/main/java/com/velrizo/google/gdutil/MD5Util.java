/*
 * Hands MD5 hashing to the core utility, so gdutil code shares that one hash.
 */
package com.velrizo.google.gdutil;

public class MD5Util {

    public static String md5(String str) {
        return com.galmera.ghomecore.util.MD5Util.md5(str);
    }
}
