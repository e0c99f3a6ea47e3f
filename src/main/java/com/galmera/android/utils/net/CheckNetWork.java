/*
 * Reports connectivity state through Android's ConnectivityManager and, on a mobile connection,
 * builds an HTTP proxy from the system default proxy host and port. getNetworkType reads the
 * application context from EnvUtil, and setAgent calls it first to decide whether proxy handling
 * applies at all.
 */
package com.galmera.android.utils.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.galmera.android.utils.EnvUtil;
import com.galmera.android.utils.StringUtil;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class CheckNetWork {
	
	public static final int TYPE_NET_WORK_DISABLED = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;
	
	/**
	 * Returns true as soon as any network known to the manager is connected, not only the active
	 * one; a missing manager or info array yields false.
	 */
	public boolean isNetworkAvailable(Activity act) {
		boolean available = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null){
			return false;
		}
		
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		if (networkInfo == null){
			return false;
		}
		
		for (int i = 0; i < networkInfo.length; i++) {
			if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
				available = true;
				break;
			}
		}
		return available;
	}


	/**
	 * Starts from TYPE_MOBILE, so an exception, or an active network that is neither mobile nor
	 * Wi-Fi, is reported as mobile.
	 */
	public static int getNetworkType()
	{
		int netType = TYPE_MOBILE;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) EnvUtil.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivityManager==null){
				return TYPE_NET_WORK_DISABLED;
			}
			NetworkInfo networkInfo =connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				netType = TYPE_NET_WORK_DISABLED;
			} else {
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_MOBILE) {
					netType = TYPE_MOBILE;
				} else if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = TYPE_WIFI;
				}
			}
		} catch (Exception e) {
			netType = TYPE_MOBILE;
		}
		return netType;
	}

	public static void setAgent(HttpURLConnection conn, URL url) throws Exception {
		int netType = getNetworkType();
		// Without a network nothing is configured, and Wi-Fi skips the proxy step as well.
		if (netType == CheckNetWork.TYPE_NET_WORK_DISABLED) {
			return;
		} else if (netType == CheckNetWork.TYPE_MOBILE) {
			String proxyHost = Proxy.getDefaultHost();
			// A default port of -1 means none is set, in which case port 80 is used.
			int proxyPort = Proxy.getDefaultPort() == -1 ? 80 : Proxy.getDefaultPort();
			if (!StringUtil.isNull(proxyHost, true)) {
				java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				if (conn != null && url != null) {
					// The proxied connection is opened but not handed back to the caller.
					conn = (HttpURLConnection) url.openConnection(proxy);
				}
			}
		}
	}

}
