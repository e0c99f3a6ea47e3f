/*
 * Declares the events, each taking a JSON payload, that CallbackMgr delivers to the callbacks
 * registered on a channel.
 */
package com.common.callback;

import org.json.JSONObject;

public interface Callback {
	/***************************
	 * CallbackMgr.Invoke([channel],"OnInit",jo);
	 ****************************/
	void OnInit(JSONObject jo); // 初始化
	void OnLogin(JSONObject jo); // 登录
	void OnLogout(JSONObject jo); // 登出
	void OnExit(JSONObject jo); // 退出

	void OnInitPay(JSONObject jo); // 初始化支付
	void OnPay(JSONObject jo); // 开始支付
	void OnLogEnable(JSONObject jo); // 开启/关闭日志
	
	/**
	 * Method name string for reflective dispatch through CallbackMgr.Invoke.
	 */
	final static String Method_OnInit = "OnInit";
}
