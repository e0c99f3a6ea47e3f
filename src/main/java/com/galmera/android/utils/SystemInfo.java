/*
 * Static accessors for device, network and locale identifiers. Each one returns an empty string or
 * a fixed default instead of null when a value is unavailable. getAndroidId keeps its first result
 * in a static field for later calls. The phone-state reads first check the READ_PHONE_STATE grant
 * through checkPermission, and on Android Q and later they return an empty string without querying
 * TelephonyManager.
 */
package com.galmera.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galmera.ghomecore.config.Config;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class SystemInfo {

    private static String android_id;
    private static String imei;
    public static String advertising_id = "";

    /**
     * Checks the runtime grant state for this package. PackageHelper.checkPermission instead
     * checks only the manifest request.
     */
    public static boolean checkPermission(Context act,String permName){
        return act.getPackageManager().checkPermission(permName,act.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getImei(Context act){

        if(imei!=null)return imei;

        TelephonyManager phone = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        if(!checkPermission(act,"android.permission.READ_PHONE_STATE")) return "";

        try {
            // On API 29 (Q) and later, or without a TelephonyManager, the device id is not read
            // and the result is empty.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || phone==null) return "";
            String imei = phone.getDeviceId();
            if(imei==null) return "";
            return imei;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static String getAndroidId(Context act){
        if(android_id!=null) return android_id;
        try {
            String id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id is stored as an empty string, so later calls return the cached value
            // without querying Settings again.
            return android_id = id == null ? "" : id;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns exactly the value of getDeviceId.
     */
    public static String getDeviceIdAndroidId(Context act){
        return getDeviceId(act);
    }

    public static String getAdvertisingId()
    {
        return advertising_id;
    }

    /**
     * Reads the value stored under Config.DEVICEIDSERC and defaults to an empty string when it is
     * absent.
     */
    public static String getDeviceId(Context act){
        return SharedPreferencesUtil.getSharedPreferencesValue(act, Config.DEVICEIDSERC,"");
    }

    public static String getPackageName(Context act){
        return act.getPackageName();
    }

    /**
     * Formats only the interface named wlan0 and returns an empty string when it has no hardware
     * address. If wlan0 is absent or enumeration throws, the fixed fallback below is returned.
     */
    public static String getMac(Context act) {

        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if(!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A, 0x1B
                    // give "0A:1B:", and the trailing colon is then removed to give "0A:1B".
                    mac.append(String.format("%02X:",b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception e) {
        }
        return "02:00:00:00:00:00";

    }

    /**
     * Uses the same permission and API-level gate as getImei. A null serial or any exception
     * leaves the empty default.
     */
    public static String getSimId(Context act) {
        String simId = "";
        try {
            TelephonyManager phone = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            if(!checkPermission( act, "android.permission.READ_PHONE_STATE")) return "";
            String simSerial;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || phone == null) simSerial = "";
            else simSerial = phone.getSimSerialNumber();
            if(simSerial != null) simId = simSerial;
        }catch (Exception e){
            e.printStackTrace();
        }
        return simId;
    }

    public static String getSysLang(Context act){
        Locale locale ;
        // From API 24 (N) the first entry of the locale list is used, and older versions read the
        // single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) locale = act.getResources().getConfiguration().getLocales().get(0);
        else locale = act.getResources().getConfiguration().locale;

        String lang = "en";
        String country = "";
        String fullLang = "en";
        lang = locale.getLanguage();
        country = locale.getCountry();
        // Order matters here: zh with CN is tested first, so every other zh locale, for example zh
        // with HK or with an empty country, maps to zh-TW.
        if (lang.equals("zh") && (country.equals("rCN") || country.equals("CN"))) {// zh-cn
            fullLang = "zh-CN";
        } else if (lang.equals("zh") && !country.equals("CN")) {// zh-tw
            fullLang = "zh-TW";
        } else if (lang.equals("ko") || lang.equals("rKR") || lang.equals("kr")) {// ko
            fullLang = "ko";
        } else if (lang.equals("th") || lang.equals("rTH") || lang.equals("rth")) {// th
            fullLang = "th";
        } else if (lang.equals("ja") || lang.equals("rJP") || lang.equals("jp")) {// japan
            fullLang = "ja";
        } else if (lang.equals("pt") || lang.equals("pt-BR")) {// br
            fullLang = "pt";
        } else if (lang.equals("in") || lang.equals("rID")) {// id
            fullLang = "id";
        }
        // Any language not matched above, for example fr or es, falls through to the en default.
        return fullLang;
    }

}
