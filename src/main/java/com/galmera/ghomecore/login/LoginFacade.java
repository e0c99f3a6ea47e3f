/*
 * Gives the entry points of the login flow. initial and logout go through Config.loginInst first,
 * while login and loginArea go straight to the static Login class. Logout reaches Login.logout
 * only after the platform logout reports code 0; any other code goes back to the caller.
 * onActivityResult and destrory only log.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;

import java.util.Map;

public class LoginFacade {
	private static String TAG = "GHCore-LoginFacade";

	/**
	 * The handler argument is never called; the init result is only logged. When loginInst is
	 * null, nothing happens at all.
	 */
	public  void initial(final Activity context, final String extendParam1, final String extendParam2, GHCApi.ResultHandler handler) {
		Log.debug(TAG, "initial");
		if (Config.loginInst != null) {
			Config.loginInst.setExtendParam(extendParam1, extendParam2);
			Config.loginInst.initial(context, new GHCApi.ResultHandler() {
				@Override
				public void handleResult(int code, String errMsg, Map<String, String> extra) {
					Log.debug(TAG, Config.loginInst.getLoginType() + " init code " + code);
				}
			});
		}
	}

	public void login(Activity context, boolean force, boolean isGuestUpgrade, GHCApi.ResultHandler handler) {
		// The channel name is read only for the debug log.
		String channelName = ManifestUtil.getMetaData(context, "GAMEPLUS_CHANNEL");
		Log.debug(TAG, "login,channelName = "+ channelName);
		Login.login(context,force,isGuestUpgrade,handler);
	}

	public void loginArea(Activity context, String areaId, GHCApi.ResultHandler handler) {
		Log.debug(TAG, "loginArea");
		// The area id is stored in Environment before Login.loginArea runs.
		Environment.setValue("areaId", areaId);
		Login.loginArea(context, areaId, handler);
	}

	public void  logout(final Activity context,final GHCApi.ResultHandler handler) {
		Log.debug(TAG, "logout");
		// When loginInst is null, the caller's handler is never called.
		if (Config.loginInst != null) {
			Config.loginInst.logout(context, new GHCApi.ResultHandler() {
				@Override
				public void handleResult(int code, String errMsg, Map<String, String> extra) {
					if (code == 0) {
						Login.logout(context,handler);
					} else {
						handler.handleResult(code,errMsg,extra);
					}
				}
			});

		}
	}

	/**
	 * Always returns false, so it never claims an activity result.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(TAG, "handleActivityResult");
		return false;
	}

	public void destrory(Activity context, GHCApi.ResultHandler handler) {
		Log.debug(TAG, "destory");

	}
}
