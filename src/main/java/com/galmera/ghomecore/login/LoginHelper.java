/*
 * After a platform auth succeeds, saves the access token, and the guest flag when present, in
 * shared preferences under keys prefixed by the auth type. It then starts Login.login with guest
 * upgrade off.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;

import java.util.Map;

public class LoginHelper {
	private static final String TAG = "GHCore-LoginHelper";
	
	public static void handleLoginSuccessResult(final String authType, final Activity context, int code, String errMsg, Map<String, Object> extra) {
		Log.debug(TAG, authType + "login success code " + code);
		// extra must be non-null, and these entries must be Strings or null, or the casts fail.
		String accessToken = (String) extra.get("accessToken");
		String guest = (String) extra.get("guest");
		String extendParam1 = (String) extra.get("extendParam1");
		String extendParam2 = (String) extra.get("extendParam2");
		// For example, authType "email" stores the token under "email_accessToken".
		SharedPreferencesUtil.setSharedPreferences(context, authType + "_accessToken", accessToken);
		if (guest != null) {
			SharedPreferencesUtil.setSharedPreferences(context, authType + "_guest", guest);
		}
		Login.login(context, authType, accessToken, false, extendParam1, extendParam2);
	}
}
