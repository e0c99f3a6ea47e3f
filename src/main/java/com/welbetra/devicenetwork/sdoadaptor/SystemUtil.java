/*
 * Static helpers that read device and system properties: locale, API level and release string,
 * Build fields, the Hardware line of /proc/cpuinfo, the phone device id and two system properties
 * read through reflection. Every call reads fresh values; nothing is cached.
 */
package com.welbetra.devicenetwork.sdoadaptor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

public class SystemUtil 
{
	public static String getSystemLanguage() 
	{
		return Locale.getDefault().getLanguage();
	}
	
	public static Locale[] getSystemLanguageList() 
	{
		return Locale.getAvailableLocales();
	}
	
	/**
	 * Returns the numeric API level, which SdoAndroidNotchManager compares with 28;
	 * getSystemVersion returns the release name string instead.
	 */
	public static int GetAndroidVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getSystemVersion() 
	{
		return Build.VERSION.RELEASE;
	}
	
	public static String getSystemModel() 
	{
		return Build.MODEL;
	}
	
	public static String getSystemCpuType() 
	{
		return Build.HARDWARE;
	}
	
	public static String getSystemCpuInfo()
	{
		String cpuinfo = "";
		try
		{
			// A read error ends the scan and returns the empty string, since cpuinfo is set only
			// just before the break.
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String cpuLineStr = br.readLine();
			while( null != cpuLineStr )
			{
				// Stops at the first line that contains "Hardware" and returns what follows its
				// first colon, without trimming: "Hardware : abc" gives " abc". If no such line
				// exists, the result stays empty.
				if ( cpuLineStr.indexOf("Hardware") >= 0 ) 
				{
					String[] strs = cpuLineStr.split(":");
					cpuinfo = strs[1];
					break;
				}
				else
				{	
					Log.i("getSystemCpuInfo", "cpuLineStr:" + cpuLineStr);
				}	
				cpuLineStr = br.readLine();
			}
			
			br.close();
			
			
		}
		catch (IOException e)
        {
        	
        }
		
		Log.i("getSystemCpuInfo", "cpuinfo:" + cpuinfo);
		return cpuinfo;
	}
	
	public static String getDeviceBrand() 
	{
		return Build.BRAND;
	}
	
	public static String GetManufature()
	{
		return Build.MANUFACTURER;
	}
	
	/**
	 * Returns null without READ_PHONE_STATE, when no telephony service is available, or when the
	 * platform refuses the id (Android 10 and later, for an ordinary app).
	 */
	public static String getIMEI(Context ctx) 
	{
		if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
            return null;
        }
		
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
           try {
              return tm.getDeviceId();
           } catch (SecurityException e) {
              return null;
           }
        }
        
        return null;
	}
	
	// 通过反射调用高权限系统API
    public static String getSerialNumber()
    {
        String serial = null;
        try
        {
            // SystemProperties is not part of the public SDK, so it is looked up by name; any
            // failure is printed and leaves serial null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        Log.i("getSerialNumber", "serial:" + serial);
        return serial;
    }
    
    public static String getChipname() 
    {
        String chipname = null;
        try 
        {
            // Same reflective lookup as getSerialNumber, for the ro.chipname key; returns null on
            // failure.
            Class<?> c =Class.forName("android.os.SystemProperties");
            Method get =c.getMethod("get",String.class);
            chipname = (String)get.invoke(c, "ro.chipname");
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        Log.i("getChipname", "chipname:" + chipname);
        return chipname;
    }
}
