/*
 * Declares the contract a game calls into: lifecycle forwarding, setup, login, payment, product
 * and order queries, host configuration, permission results and QR scanning. Most request methods
 * take an Activity and report back through the nested Callback with an integer code, a message and
 * a string map rather than returning a value.
 */
package com.galmera.google.api;

import android.app.Activity;
import android.content.Intent;

import com.galmera.ghomecore.api.GHCApi;

import java.util.List;
import java.util.Map;

/**
 * GHomeApiBase implements this contract, so a host game can hold an IGHomeApi reference.
 */
public interface IGHomeApi {
	/**
	 * The lifecycle calls mirror the Activity callbacks of the same names, and the host is
	 * expected to forward each one.
	 */
	public void create(final Activity activity);
	
	public void start(final Activity activity);
	
	public void restart(final Activity activity);
	
	public void pause(final Activity activity);
	
	public void resume(final Activity activity);

	/**
	 * A variant of resume that hands back a result through GHCApi.ResultHandler instead of
	 * Callback.
	 */
	public void resume(final Activity activity, GHCApi.ResultHandler resultHandler);

	public void stop(final Activity activity);

	public void destroy(final Activity activity);
	
	public void onNewIntent(final Intent intent);
	
	public void onNewIntent(final Activity activity, final Intent intent);
	
	/**
	 * Forwards the host activity's result so that flows the SDK starts can finish.
	 */
	public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data);
	
	/**
	 * gameId identifies the game; GHomeApiBase runs the work on the UI thread.
	 */
	public void initialize(final Activity activity, final String gameId, final Callback callback);
	
	/**
	 * The login outcome arrives through the callback.
	 */
	public void login(final Activity activity, final Callback callback);

	/**
	 * 登录到指定大区ID
	 *
	 * @param activity
	 * @param areaId
	 * @param groupId
	 */
	void loginArea(final Activity activity, final String areaId, final String groupId);

	/**
	 * 登录到指定大区ID
	 *
	 * @param activity
	 * @param areaId
	 */
	void loginArea(final Activity activity, final String areaId);
	
	/**
	 * Logout reports its outcome through the callback.
	 */
	public void logout(final Activity activity, final Callback callback);
	
	/**
	 * The three pay overloads differ in whether they carry orderType and in the extra sku and
	 * money strings; extend is an opaque string passed through.
	 */
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final int orderType, final String extend, final Callback callback);
	
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final String extend, final Callback callback);
	
	public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final int orderType, final String sku, final String money, final String extend, final Callback callback);
	
	/**
	 * The order list is returned in the callback's data map.
	 */
	public void querySupplementOrderList(final Activity activity, final Callback callback);
	
	public void getTicket(final Activity activity, final String appId, final String areaId, final Callback callback);
	
	public void getAreaConfig(final Activity activity, final Callback callback);
	
	public void getProductConfig(final Activity activity, final Callback callback);
	
	public void bindAccount(final Activity activity, final Callback callback);
	
	public void checkOrder(final Activity activity, final Callback callback);
	
	public void reorder(final Activity activity, final Callback callback);
	
	/**
	 * May return null; GHomeApiBase returns null by default.
	 */
	public String getChannelCode();
	
	public void setGameEngine(final String gameEngine);
	
	public void switchAccount(final Activity activity, final Callback callback);
	
	/**
	 * The check result comes back through the callback.
	 */
	public void checkLineAuth(final Activity activity, final Callback callback);

	public void getProductMsgInfo(final Activity activity, final List<String> productId, final Callback callback);

	public void getGoogleProductInfo(final Activity activity, final String productId, final Callback callback);

	public void getGoogleProductList(final Activity activity, final List<String> productList, final Callback callback);

	/**
	 * A generic entry point selected by action, with a string map of data.
	 */
	public void doExtend(final Activity activity, int action, Map<String, String> data, Callback callback);

	/**
	 * set pay host
	 * @param host
	 */
	public void setPayHostConfig(final String host);

	/**
	 * set biz host
	 * @param host
	 */
	public void setBizHostConfig(final String host);

	/**
	 * set pic host
	 * @param host
	 */
	public void setPicHostConfig(final String host);

	/**
	 * set log host
	 * @param host
	 */
	public void setLogHostConfig(final String host);

	/**
	 * set supplement host
	 * @param host
	 */
	public void setSupplementHostConfig(final String host);


	/**
	 * 请求权限
	 *
	 * @param activity
	 * @param requestCode
	 * @param permissions
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	/**
	 * 扫码
	 */
	public void scanQRCode(final Activity activity, final Callback callback);

	/**
	 * position is an integer passed to implementations; its meaning is not fixed by this
	 * interface.
	 */
	public void showFloatIcon(final Activity activity, final boolean isShow, final int position);
	
	/**
	 * The single result channel for most calls: code and msg describe the outcome, and data
	 * carries string results. It may be invoked on the UI thread.
	 */
	public interface Callback {
		/**
		 * data can be null when doCallback runs without an activity.
		 */
		public void callback(final int code, final String msg, final Map<String, String> data);
	}
}
