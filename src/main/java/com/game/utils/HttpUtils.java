/*
 * Reports true only when both the http.proxyHost and http.proxyPort JVM system properties are set.
 */
package com.game.utils;

public class HttpUtils 
{

    public static boolean isUseHTTPProxy()
    {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if ((host!= null) && (port!= null))
        {
        	return true;
        }
        return false;
    }
}
