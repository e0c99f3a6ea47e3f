/*
 * Answers notch queries for one vendor: presence comes from a reflective call to a system feature
 * check, while the size is a fixed pair that is not read from the device.
 */
package com.welbetra.devicenetwork.sdoadaptor;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class VivoLibrary 
{
    private static String LogTag = "VivoLibrary";
    
    // 判断是否有刘海
    private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;
    // 判断是否有圆角
    private static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;
    
    /**
     * Fixed width and height that getNotchSize returns.
     */
    private static int width = 50;  
    private static int height = 80; 
	
	public static boolean hasNotchInScreen(Context cxt)
	{
		boolean result = false; 
		try
		{
			ClassLoader cl = cxt.getClassLoader();
			Class<?> ft = cl.loadClass("android.util.FtFeature");
			Method method = ft.getMethod("isFeatureSupport",int.class);
			// The feature flag is the only argument; the result counts as true only if its text,
			// uppercased, equals "TRUE", and any failure leaves false.
			Object obj=method.invoke(ft,NOTCH_IN_SCREEN_VOIO);

			Log.e(LogTag, "000:" + obj.toString());
			if(obj!=null)
			{
				result=obj.toString().toUpperCase().equals("TRUE");
			}
			else
			{
				Log.e(LogTag, "obj is null!");
			}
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
	
	public static int[] getNotchSize(Context cxt)
	{
        //resultSize[0]:width  resultSize[1]:height
        return new int[] { width, height };
	}
}
