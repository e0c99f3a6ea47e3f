package com.galmera.android.utils.net;

/**
 * The session: RANDOM_KEY is the 3DES key sent in the handshake, TOKEN the server's token for
 * it ("" until the handshake is done).
 */
public class HttpConfig {
    public static String RANDOM_KEY = "";
    public static String TOKEN = "";
}
