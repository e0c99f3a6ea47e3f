/*
 * Single shared entry point for notch queries and full-screen setup. Notch presence and size are
 * found by mapping the manufacturer string to a vendor and delegating to that vendor's library
 * class; unknown vendors get false or {0, 0}. setFullScreen stores its arguments in instance
 * fields and runs its work on the UI thread, and only from API 28 on. That work lets the window
 * extend into the short-edge cutout, hides the system bars and then has NewAdaptor send the safe
 * inset to Unity.
 */
package com.welbetra.devicenetwork.sdoadaptor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class SdoAndroidNotchManager
{
	private static String LogTag = "SdoAndroidNotchManager";
	private Context m_context = null;

	public enum AndroidPhoneType
	{
		NONE, HuaWei, XiaoMi, OPPO, VIVO
	};

	/**
	 * API level of Android 9 (P), compared against Build.VERSION.SDK_INT.
	 */
	private static int Android_P = 28;

	private static SdoAndroidNotchManager _instance = new SdoAndroidNotchManager();

	public static SdoAndroidNotchManager GetInstance()
	{
		return _instance;
	}

	public boolean IsDeviceHasNotch(Context context)
	{
		AndroidPhoneType type = GetAndroidPhoneType(SystemUtil.GetManufature());
		switch (type)
		{
		case HuaWei:
			return HuaWeiLibrary.hasNotchInScreen(context);
		case XiaoMi:
			return XiaoMiLibrary.hasNotchInScreen(context);
		case OPPO:
			return OppoLibrary.hasNotchInScreen(context);
		case VIVO:
			return VivoLibrary.hasNotchInScreen(context);
		default:
			return false;
		}
	}

	public boolean IsAndroidPOrNewVersion()
	{
		if (SystemUtil.GetAndroidVersion() < Android_P)
		{
			return false;
		}
		return true;
	}

	private String m_gameobjectName;
	private String m_functionName;

	public void setFullScreen(Context context, String gameobjectName, String functionName)
	{
		m_context = context;
		m_gameobjectName = gameobjectName;
		m_functionName = functionName;

		// The context must be an Activity; the cast gives access to runOnUiThread and the window.
		Activity activity = (Activity) context;

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.e(LogTag, "setFullScreen start");
				// Below API 28 nothing is changed and no message is sent to Unity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				{
					WindowManager.LayoutParams lp = ((Activity) m_context).getWindow().getAttributes();
					lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					((Activity) m_context).getWindow().setAttributes(lp);

					View decorView = ((Activity) m_context).getWindow().getDecorView();

					// 全屏: 隐藏底部导航栏和状态栏
					final int systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
					// OR-ing keeps the flags already set on the decor view and adds the three
					// full-screen flags.
					int visibility = decorView.getSystemUiVisibility() | systemUiVisibility;
					Log.e(LogTag, "systemUiVisibility:" + systemUiVisibility);
					decorView.setSystemUiVisibility(visibility);
					
					
					NewAdaptor.GetNotchInfo(context, m_gameobjectName, m_functionName);
				}
			}
		});
	}

	public int[] getNotchSize(Context context)
	{
		AndroidPhoneType type = GetAndroidPhoneType(SystemUtil.GetManufature());
		switch (type)
		{
		case HuaWei:
			return HuaWeiLibrary.getNotchSize(context);
		case XiaoMi:
			return XiaoMiLibrary.getNotchSize(context);
		case OPPO:
			return OppoLibrary.getNotchSize(context);
		case VIVO:
			return VivoLibrary.getNotchSize(context);
		default:
			return new int[] { 0, 0 };
		}
	}

	private static AndroidPhoneType GetAndroidPhoneType(String phoneModel)
	{
		AndroidPhoneType type = AndroidPhoneType.NONE;
		// Matching is a case-insensitive substring check in a fixed order, so "Xiaomi" becomes
		// XIAOMI and maps to XiaoMi, and a string that matches none stays NONE.
		String phoneUpperModel = phoneModel.toUpperCase();
		Log.i(LogTag, "phoneUpperModel:" + phoneUpperModel);
		if (phoneUpperModel.contains("HUAWEI"))
			type = AndroidPhoneType.HuaWei;
		else if (phoneUpperModel.contains("XIAOMI"))
			type = AndroidPhoneType.XiaoMi;
		else if (phoneUpperModel.contains("OPPO"))
			type = AndroidPhoneType.OPPO;
		else if (phoneUpperModel.contains("VIVO"))
			type = AndroidPhoneType.VIVO;
		Log.i(LogTag, "type:" + type);
		return type;
	}

}
