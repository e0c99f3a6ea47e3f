/*
 * Defines an abstract base for the SDK's public API, where most request methods follow one
 * pattern. Each posts a report through GLogUtil.gLogPost under the GHOME_SDK_API_CALL category,
 * naming the method and passing null data with a "{}" default. It then hands the arguments to the
 * matching abstract *UI hook through activity.runOnUiThread, so subclasses do the real work on the
 * main thread. Results go back through the static doCallback, which delivers them to the caller's
 * Callback and files a matching report under GHOME_SDK_API_CALLBACK. Lifecycle methods and several
 * optional features are empty defaults. Camera-permission results drive the QR scanning flow.
 */
package com.galmera.google.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.CustomDialog;
import com.galmera.google.qrcode.QRCodeScanActivity;
import com.galmera.google.qrcode.QRCodeStaticField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete subclasses must supply every abstract *UI hook and the host-configuration setters of
 * IGHomeApi, which are not implemented here.
 */
public abstract class GHomeApiBase implements IGHomeApi {
	private static final String TAG = "GHomeApiBase";
	/**
	 * Category passed to gLogPost by each public request method before the work is dispatched.
	 */
	public static final String GHOME_SDK_API_CALL = "GHomeInternationalApiCall";
	/**
	 * Category used by doCallback when it reports the outcome of a call.
	 */
	public static final String GHOME_SDK_API_CALLBACK = "GHomeInternationalApiCallback";
	public static final String GHOME_SDK_LIFECYCLE_CALL = "GHomeInternationallifeCycle";

	/**
	 * With a non-null activity, the callback is posted to the UI thread and may run after this
	 * method returns. Without one, it runs synchronously on the caller's thread. The result is
	 * reported in both cases, even when callback is null.
	 */
	public static void doCallback(final Activity activity, final Callback callback, final int code, final String msg, final Map<String, String> data, String apiMethodName) {
		Log.debug(TAG, "doCallback() -> activity=" + activity + " callback=" + callback + "code=" + code + " msg="
				+ msg + " data="+data);
		if(activity != null) {
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(callback != null) {
						// Only this branch replaces null data with an empty map, so UI-thread
						// callbacks never see null data.
						callback.callback(code, msg, data == null ? new HashMap<String, String>(0) : data);
					}
				}
			});
		} else {
			if(callback != null) {
				// Here data is passed unchanged, so a null data map reaches the callback as null.
				callback.callback(code, msg, data);
			}
		}

		// 结束时上报回调数据
		Map<String, String> callbackDataMap = new HashMap<>();
		callbackDataMap.put("apiMethodName", apiMethodName);
		callbackDataMap.put("code", code + "");

		callbackDataMap.put("originMsg", msg);
		if (data != null) {
			// The JSON of data is built up to three times. If it is longer than 500 characters, it
			// goes through StringUtil.getSubString with a limit of 500; a 620-character JSON is
			// cut, and a 480-character one is stored whole.
			callbackDataMap.put("callbackData", GLogUtil.getJsonParams(data, "{}").length() > 500 ?
					StringUtil.getSubString(GLogUtil.getJsonParams(data,"{}"), 500) : GLogUtil.getJsonParams(data, "{}"));
		} else {
			// Null data is recorded as an empty string, so the "callbackData" key is always
			// present in the report.
			callbackDataMap.put("callbackData", "");
		}
		// The report is posted right after the callback is dispatched, so it can be sent before a
		// UI-thread callback has actually run. The activity passed here may be null.
		GLogUtil.gLogPost(activity, GHomeApiBase.GHOME_SDK_API_CALLBACK, "doCallback", GLogUtil.getJsonParams(callbackDataMap, "{}"));
	}
	
	/**
	 * The lifecycle hooks from create through onActivityResult do nothing by default; subclasses
	 * override only those they need.
	 */
	@Override
	public void create(Activity activity) {
	}

	@Override
	public void start(Activity activity) {
	}

	@Override
	public void restart(Activity activity) {
	}

	@Override
	public void pause(Activity activity) {
	}

	@Override
	public void resume(Activity activity) {
	}

	/**
	 * This default never invokes resultHandler, so a caller waiting on it gets no answer unless a
	 * subclass overrides it.
	 */
	@Override
	public void resume(Activity activity, GHCApi.ResultHandler resultHandler) {

	}

	@Override
	public void stop(Activity activity) {
	}

	@Override
	public void destroy(Activity activity) {

	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	}

	/**
	 * Reports first, then schedules the hook. The activity must be non-null because runOnUiThread
	 * is called on it. When this is called on the UI thread, Android runs the Runnable
	 * immediately, so initializeUI finishes before this method returns.
	 */
	@Override
	public void initialize(final Activity activity, final String gameId, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "initialize", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initializeUI(activity, gameId, callback);
			}
		});
	}
	
	/**
	 * Runs on the UI thread; it is expected to answer through the callback, typically via
	 * doCallback.
	 */
	protected abstract void initializeUI(final Activity activity, final String gameId, final Callback callback);
	
	/**
	 * Same report-then-dispatch pattern as initialize; loginUI receives the caller's callback
	 * untouched.
	 */
	@Override
	public void login(final Activity activity, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "login", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginUI(activity, callback);
			}
		});
	}
	
	protected abstract void loginUI(final Activity activity, final Callback callback);

	/**
	 * Delegates with an empty group id, so only the three-argument overload posts the report.
	 */
	@Override
	public void loginArea(final Activity activity, final String areaId) {
		this.loginArea(activity, areaId, "");
	}

	@Override
	public void loginArea(final Activity activity, final String areaId, final String groupId) {
		// Areas are selected without a callback, so the hook has no channel through which to
		// return a result.
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "loginArea", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loginAreaUI(activity, areaId, groupId);
			}
		});
	}

	protected abstract void loginAreaUI(final Activity activity, final String areaId, final String groupId);

	/**
	 * Logout follows the same pattern; the report is posted before logoutUI runs.
	 */
	@Override
	public void logout(final Activity activity, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "logout", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logoutUI(activity, callback);
			}
		});
	}
	
	protected abstract void logoutUI(final Activity activity, final Callback callback);
	
	/**
	 * All three dispatched pay overloads report under the same name "pay", so the reports do not
	 * show which overload was used.
	 */
	@Override
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final int orderType, final String extend, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "pay", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payUI(activity, orderId, areaId, productId, orderType, extend, callback);
			}
		});
	}
	
	protected abstract void payUI(final Activity activity, final String orderId, final String areaId, final String productId, final int orderType, final String extend, final Callback callback);
	
	/**
	 * Overload without orderType; it goes to its own payUI hook rather than supplying a default
	 * order type.
	 */
	@Override
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final String extend, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "pay", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payUI(activity, orderId, areaId, productId, extend, callback);
			}
		});
	}

	protected abstract void payUI(final Activity activity, final String orderId, final String areaId, final String productId, final String extend, final Callback callback);

	/**
	 * This helper and the next are not part of IGHomeApi. Each fills extend with "" and delegates
	 * to a dispatched overload, so each call posts exactly one report.
	 */
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final int orderType, final Callback callback) {
		pay(activity, orderId, areaId, productId, orderType,"", callback);
	}

	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final Callback callback) {
		pay(activity, orderId, areaId, productId,"", callback);
	}

	/**
	 * The widest overload adds sku and money and passes them straight through to its own payUI
	 * hook.
	 */
	@Override
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final int orderType, final String sku, final String money, final String extend, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "pay", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				payUI(activity, orderId, areaId, productId, orderType, sku, money, extend, callback);
			}
		});
	}
	
	protected abstract void payUI(final Activity activity, final String orderId, final String areaId, final String productId, final int orderType, final String sku, final String money, final String extend, final Callback callback);

	/**
	 * Same report-then-dispatch pattern; the result comes back only through the callback.
	 */
	@Override
	public void querySupplementOrderList(final Activity activity, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "querySupplementOrderList", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				querySupplementOrderListUI(activity, callback);
			}
		});
	}

	protected abstract void querySupplementOrderListUI(final Activity activity, final Callback callback);

	/**
	 * appId and areaId are passed on unchanged; the ticket is delivered through the callback.
	 */
	@Override
	public void getTicket(final Activity activity, final String appId, final String areaId, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getTicket", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getTicketUI(activity, appId, areaId, callback);
			}
		});
	}

	protected abstract void getTicketUI(final Activity activity, final String appId, final String areaId, final Callback callback);

	/**
	 * This method and getProductConfig are empty, so their callbacks are never invoked unless
	 * overridden.
	 */
	@Override
	public void getAreaConfig(Activity activity, Callback callback) {
		
	}
	
	@Override
	public void getProductConfig(Activity activity, Callback callback) {
		
	}

	/**
	 * Same report-then-dispatch pattern for account binding.
	 */
	@Override
	public void bindAccount(final Activity activity, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "bindAccount", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindAccountUI(activity, callback);
			}
		});
	}

	protected abstract void bindAccountUI(final Activity activity, final Callback callback);

	/**
	 * checkOrder, reorder, setGameEngine and switchAccount are empty defaults; callers get no
	 * callback from them.
	 */
	@Override
	public void checkOrder(Activity activity, Callback callback) {
		
	}

	@Override
	public void reorder(Activity activity, Callback callback) {

	}

	@Override
	public void setGameEngine(String engineName) {
		
	}

	@Override
	public void switchAccount(Activity activity, Callback callback) {

	}

	/**
	 * Same report-then-dispatch pattern for checkLineAuth.
	 */
	@Override
	public void checkLineAuth(final Activity activity, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "checkLineAuth", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkLineAuthUI(activity, callback);
			}
		});
	}

	protected abstract void checkLineAuthUI(final Activity activity, final Callback callback);

	/**
	 * This method and the two below report and dispatch to the product hooks declared after
	 * getGoogleProductList.
	 */
	@Override
	public void getProductMsgInfo(final Activity activity, final List<String> productIdList, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getProductMsgInfo", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getProductMsgInfoUI(activity, productIdList, callback);
			}
		});
	}


	@Override
	public void getGoogleProductInfo(final Activity activity, final String productId, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getGoogleProductInfo", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getGoogleProductInfoUI(activity, productId, callback);
			}
		});
	}

	@Override
	public void getGoogleProductList(final Activity activity, final List<String> productList, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "getGoogleProductList", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getGoogleProductListUI(activity, productList, callback);
			}
		});
	}

	/**
	 * 产品信息选择ui
	 *
	 * @param activity
	 * @param productList
	 * @param callback
	 */
	protected abstract void getProductMsgInfoUI(final Activity activity, final List<String> productList, final Callback callback);

	/**
	 * 谷歌产品信息ui
	 *
	 * @param activity
	 * @param productId
	 * @param callback
	 */
	protected abstract void getGoogleProductInfoUI(final Activity activity, final String productId, final Callback callback);

	/**
	 * 谷歌产品信息列表ui
	 *
	 * @param activity
	 * @param productList
	 * @param callback
	 */
	protected abstract void getGoogleProductListUI(final Activity activity, final List<String> productList, final Callback callback);

	/**
	 * Ignores action and data and never calls back unless a subclass overrides it.
	 */
	@Override
	public void doExtend(Activity activity, int action, Map<String, String> data, Callback callback) {

	}
	
	/**
	 * Not part of IGHomeApi, so it is reachable only through this class or a subclass.
	 */
	public void queryAreaInfo(final Activity activity, final Callback callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "queryAreaInfo", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryAreaInfoUI(activity, callback);
			}
		});
	}

	/**
	 * Uses GHCApi.ResultHandler rather than Callback, so doCallback cannot deliver its result.
	 */
	public void queryProductInfo(final Activity activity, final GHCApi.ResultHandler callback) {
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "queryProductInfo", GLogUtil.getJsonParams(null, "{}"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryProductInfoUI(activity, callback);
			}
		});
	}

	protected abstract void queryProductInfoUI(final Activity activity, final GHCApi.ResultHandler callback);
	
	protected abstract void queryAreaInfoUI(final Activity activity, final Callback callback);

	/**
	 * Unlike the other entry points, it posts no report and does not switch threads; the hook runs
	 * on the caller's thread.
	 */
	public void setGrayTestHost() {
		setGrayTestHostUI();
	}
	protected abstract void setGrayTestHostUI();

	@Override
	public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		Log.debug(TAG, "GHomeApiBase.onRequestPermissionsResult(), requestCode: " + requestCode);
		// Both arrays are read for their lengths here, so callers must pass non-null arrays.
		Log.debug("sfwet", "perLength: " + permissions.length + ", grantResults: " + grantResults.length);

		// Only the camera request code is handled; any other request code falls through with no
		// effect.
		if (requestCode == GlConstants.REQUEST_CAMERA_PERMISSION_CODE) {
			// 摄像头
			if ((grantResults != null && grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// Only the first grant result is checked. The scanner is launched from
				// QRCodeStaticField.qrcodeActivity rather than the activity argument, so that
				// static field must be set before the permission is requested.
				QRCodeStaticField.qrcodeActivity.startActivity(new Intent(QRCodeStaticField.qrcodeActivity,
						QRCodeScanActivity.class));
			} else {
				// On denial, a dialog shows the camera-permission tip with a single right-hand
				// button; both strings are looked up by resource name through ResourceFinder.
				new CustomDialog.Builder(activity)
						.setTitle(ResourceFinder.getString(activity, "zx_camera_permission_tips"))
						.setRightString(ResourceFinder.getString(activity, "gl_got_it"))
						.setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
							@Override
							public void onClick(Dialog dialog, View which) {
								// The button only cancels the dialog; the scan is not retried and
								// no callback is made.
								dialog.cancel();
							}
						}).create().show();
			}
		}
	}

	/**
	 *　扫码
	 * @param activity
	 * @param callback
	 */
	@Override
	public void scanQRCode(final Activity activity, final Callback callback) {
		// The report is posted even when activity is null; in that case scanQRCodeUI is skipped
		// and the callback is never invoked.
		GLogUtil.gLogPost(activity, GHOME_SDK_API_CALL, "scanQRCode", GLogUtil.getJsonParams(null, "{}"));
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scanQRCodeUI(activity, callback);
				}
			});
		}
	}

	/**
	 * The floating icon is not shown by default; isShow and position are ignored.
	 */
	@Override
	public void showFloatIcon(Activity activity, boolean isShow, int position) {

	}

	/**
	 * Returns null by default, so callers must handle a missing channel code unless a subclass
	 * overrides this.
	 */
	@Override
	public String getChannelCode() {
		return null;
	}

	/**
	 * UI调用
	 * @param activity
	 * @param callback
	 */
	protected abstract void scanQRCodeUI(final Activity activity, final Callback callback);
}
