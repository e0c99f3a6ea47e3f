/*
 * Queries notch information by loading a vendor utility class through the context's class loader
 * and calling its methods by reflection, so the code still runs on devices that lack the class. A
 * failure is logged, or ignored if it is not an Exception, and the caller gets a default value
 * instead.
 */
package com.welbetra.devicenetwork.sdoadaptor;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class HuaWeiLibrary 
{
    private static String LogTag = "HuaWeiLibrary";
	
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

	public static int[] getNotchSize(Context context)
	{
		// Default when the vendor call fails: zero for both entries.
		int[] ret = new int[] {0, 0};
		try
		{
			// get com.huawei.android.util.HwNotchSizeUtil ByClassLoader
			ClassLoader cl = context.getClassLoader();
			Class mUtilsClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method mGetNatchSize = mUtilsClass.getMethod("getNotchSize");
			ret = (int[]) mGetNatchSize.invoke(mUtilsClass);

		}
		catch (ClassNotFoundException e)
		{
			Log.e(LogTag, "getNotchSize ClassNotFoundException");
		}
		catch (NoSuchMethodException e)
		{
			Log.e(LogTag, "getNotchSize NoSuchMethodException");
		}
		catch (Exception e)
		{
			Log.e(LogTag, "getNotchSize Exception");
		}
		catch (Throwable e)
		{
		}
		return ret;
	}
    
    public boolean IsDisplayNotchStatus(Context context){
    	// Reads the secure setting as an int and treats an absent value as 0; only the value 1
    	// counts as true.
    	return Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0) == 1;
    }
    
	
	public static boolean hasNotchInScreen(Context context)
	{
		boolean result = false; 
		try
		{
			// get com.huawei.android.util.HwNotchSizeUtil ByClassLoader
			ClassLoader cl = context.getClassLoader();
			Class mUtilsClass = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method mHasNotchInScreen = mUtilsClass.getMethod("hasNotchInScreen");
			// The reflective call returns a boxed Boolean, which the cast unboxes; any failure
			// leaves result false.
			result = (boolean) mHasNotchInScreen.invoke(mUtilsClass);

		}
		catch (ClassNotFoundException e)
		{
			Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
		}
		catch (NoSuchMethodException e)
		{
			Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
		}
		catch (Exception e)
		{
			Log.e(LogTag, "hasNotchInScreen Exception");
		}
		catch (Throwable e)
		{
		}
		return result;
	}
}
