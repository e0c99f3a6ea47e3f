/*
 * Shows a full-screen loading screen with a looping wait animation while the platform login in
 * Config.loginInst runs, passing along the guest-upgrade flag from the launching intent. The
 * platform's answer comes back through mResultHandler. On success it forwards the access token and
 * extend params to Login.login. On failure it forwards the result to Login.mResultHandler and
 * closes the activity. Activity results, resume and pause are relayed to Config.loginInst when it
 * is set. Back press reports a cancellation, and onDestroy clears Login's static handler and flag
 * before telling loginInst to destroy.
 */
package com.galmera.ghomecore.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.ResourceFinder;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
	private static final String TAG = "GHCore-LoginActivity";
	private boolean isGuestUpgrade = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceHelper.getId(this, "R.layout.youyun_gameplus_loading_activity"));

		// Defaults to false when the launching intent carries no such extra.
		isGuestUpgrade = getIntent().getBooleanExtra("isGuestUpgrade", false);
		Log.debug(TAG, "isGuestUpgrade = "+isGuestUpgrade);
		// An exception from the platform login is logged and answered as a failed login, which
		// closes the activity.
		try {
			Config.loginInst.login(this, isGuestUpgrade, mResultHandler);
		} catch (Exception e) {
			Log.debug(TAG, "loginActivity报错  = " + e.getMessage());
			e.printStackTrace();
			// The failure reaches Login.mResultHandler with an empty extra map, and finish() is
			// called from the handler's else branch.
			mResultHandler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED), new HashMap<String, String>());
		}
		ImageView imageView = findViewById(ResourceFinder.getId(this, "iv_wait_loading"));
		// The cast succeeds only if the background of iv_wait_loading is an AnimationDrawable.
		AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
		animation.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(TAG, "requestCode = " + requestCode + ",resultCode = " + resultCode);
		if (Config.loginInst!=null){
			Config.loginInst.onActivityResult(requestCode,resultCode,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		Log.debug(TAG, "onBackPressed");
		// The cancel code goes out before finish(), while onDestroy has not yet cleared
		// Login.mResultHandler.
		if (Login.mResultHandler != null)
			Login.mResultHandler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), new HashMap<String, String>());
		finish();
	}

	@Override
	public void onDestroy() {
		Log.debug(TAG, "onDestroy");
		super.onDestroy();

		// Once these statics are cleared, a later failure reaching mResultHandler is no longer
		// passed on, because of the null check there.
		Login.mResultHandler = null;
		Login.mProcessLogin = false;
		if (Config.loginInst != null) {
			// The destroy result is ignored by this empty handler.
			Config.loginInst.destrory(this, new GHCApi.ResultHandler() {
				@Override
				public void handleResult(int code, String errMsg, Map<String, String> extra) {

				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Config.loginInst!=null){
			Config.loginInst.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Config.loginInst!=null){
			Config.loginInst.onPause();
		}
	}

	/**
	 * Receives the platform login result that the loginInst.login call in onCreate was given.
	 */
	private GHCApi.ResultHandler mResultHandler = new GHCApi.ResultHandler() {
		@Override
		public void handleResult(int code, String errMsg, Map<String, String> extra) {
			// Success needs both code 0 and non-null extra. For example, code 0 with a null extra
			// takes the else branch, passes 0 on and closes the activity.
			if (code == 0 && extra != null) {
				Log.debug("GHCore-Config", "login code " + code);
				String extendParam1 = extra.get("extendParam1");
				String extendParam2 = extra.get("extendParam2");
				String accessToken = extra.get("accessToken");
				Log.debug(TAG,"handler isGuestUpgrade = "+isGuestUpgrade);
				// If there is no login type, nothing is forwarded and the activity stays open on
				// the loading screen.
				if (Config.loginInst != null && Config.loginInst.getLoginType() != null)
					Login.login(LoginActivity.this, Config.loginInst.getLoginType(), accessToken, isGuestUpgrade, extendParam1, extendParam2);
			} else {
				Log.debug("GHCore-Config", "LoginActivity login code " + code + "," + errMsg);
				if (Login.mResultHandler != null)
					Login.mResultHandler.handleResult(code, errMsg, extra);
				// Finishing leads to onDestroy, which clears Login's handler and tears down
				// loginInst.
				LoginActivity.this.finish();
			}
		}
	};
}
