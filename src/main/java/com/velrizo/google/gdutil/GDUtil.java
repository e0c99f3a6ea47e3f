/*
 * Collects device, app and locale details into one static string map and returns them as a JSON
 * string. init parses the ghome_device_config.json asset into deviceConfigInfo, which holds one
 * boolean switch per key, and then fills the map with values that stay fixed for the run: build
 * fields, screen size, disk and memory totals, and the trace and start IDs. getDeviceInfo
 * refreshes the values that can change (user ID, local time, network type, locale) and serializes
 * the whole map. Both calls share the map, the switches and the stored activity, so init must run
 * before getDeviceInfo.
 */
package com.velrizo.google.gdutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * All members are static, so there is one map per process. A later init call overwrites keys, but
 * it never removes a key that a new config has switched off.
 */
public class GDUtil {

    // logcat日志过滤字段TAG
    public static final String TAG = "GHome.GDUtil";

    // 上下文信息
    private static Activity activityContext;

    // 全局数据容器
    private static final Map<String, String> dInfoMap = new HashMap<>();
    // json配置对象
    private static GDeviceConfigInfo deviceConfigInfo = new GDeviceConfigInfo();

    /**
     * 插件初始化接口，此接口需在游戏首次打开后调用
     *
     * @param activity 传入当前acitvity
     * @param gameId   传入游戏 ID
     */
    public static void init(Activity activity, String gameId) {
        // Kept so that getDeviceInfo, which takes no arguments, can still reach resources and
        // system services later.
        activityContext = activity;
        // Must come first, because every deviceConfigInfo switch tested below comes from this
        // parse.
        readJson(activity);
        if (deviceConfigInfo.ghome_app_id) {
            dInfoMap.put("ghome_app_id", gameId);
        }

        // A null or empty stored trace ID means none has been made yet, so a new one is generated
        // and persisted. Otherwise the stored one is reused, and on that path
        // app_trace_id_set_time is not put into the map.
        if (SharedPreferencesUtil.getSharedPreferencesValue(activity, "GDUtil_AppTraceId", "") == null || SharedPreferencesUtil.getSharedPreferencesValue(activity, "GDUtil_AppTraceId", "").equals("")) {
            getAppTraceId(activity);
        } else {
            dInfoMap.put("app_trace_id", SharedPreferencesUtil.getSharedPreferencesValue(activity, "GDUtil_AppTraceId", ""));
        }
        // Unlike the trace ID, a fresh start ID is made on every init and overwrites the stored
        // one.
        getAppRunStartId(activity);
        // Has to run before getInstallTime, which reads android_package_name from the map that
        // this call fills.
        getGHomeChannelMsg(activity);

        // The install time is gated by the android_id switch, not by a switch of its own.
        if (deviceConfigInfo.android_id) {
            getInstallTime(activity);
        }
        if (deviceConfigInfo.device_carrier) {
            getCarrier(activity);
        }
        // Not gated here: each key is checked against its own switch inside the callee. The same
        // holds for the build info and screen calls below.
        getCountryCode(activity);
        getBuildInfo(activity);
        if (deviceConfigInfo.device_type) {
            getDType(activity);
        }
        if (deviceConfigInfo.hardware_disk_size) {
            getDiskSize();
        }
        if (deviceConfigInfo.hardware_rom_size) {
            // The hardware_rom_size switch leads to getRamSize, which stores the total memory.
            getRamSize(activity);
        }
        getScreenParams(activity);
        if (deviceConfigInfo.zone_offset) {
            getZoneOffset();
        }
        if (deviceConfigInfo.device_os) {
            dInfoMap.put("device_os", "Android");
        }

    }

    /**
     * @return 返回值为下列信息的json字符串
     * 1. 数据采集接口，调用时实时调用此接口，用于返回当前设备信息
     * 2. 按配置包含的参数如下
     * "ghome_app_id"                   游戏 ID
     * "app_trace_id"                   App traceid
     * "app_trace_id_set_time"          App traceid设置时间
     * "app_run_start_id"               App启动行为ID
     * "app_run_start_id_set_time"      App启动行为ID设置时间
     * "ghome_channel_id_main"          SDK渠道包唯一标识
     * "ghome_sdk_version"              SDK版本
     * "app_version"                    app版本号
     * "ghome_userid"                   GHome App 用户登录 ID
     * "android_id"                     设备 Android ID
     * "android_package_name"           App 包名
     * "app_install_time"               App安装时间，本地时间，格式为：yyyy-MM-dd'T'HH:mm:ssZ
     * "system_local_time"              用户设备本地时间，格式为：yyyy-MM-dd'T'HH:mm:ssZ
     * "network_type"                   网络类型，ConnectivityManager 的网络类型值，无连接时为空
     * "device_carrier"                 运营商代码
     * "android_network_country_iso"    基站国家码
     * "android_sim_country_iso"        SIM卡国家码
     * "system_version_release"         设备系统版本
     * "system_version_sdk_int"         SDK版本
     * "android_board"                  设备底层 Board
     * "android_bootloader"             设备 bootloader 版本
     * "android_brand"                  设备品牌
     * "android_device"                 设备型号
     * "android_display"                设备底层 display
     * "android_fingerprint"            设备指纹信息
     * "android_hardware"               设备底层 hardware
     * "android_manufacturer"           设备制造商
     * "android_model"                  设备型号
     * "android_product"                设备产品名
     * "android_supported_abis"         设备支持指令集
     * "android_tags"                   设备 tags
     * "device_country"                 用户 Locale 中的国家
     * "system_language"                系统语言（en等）
     * "system_language_process"        去掉最后一段的 Locale 字符串（en_US_POSIX 为 en_US）
     * "device_type"                    设备类型，如phone、tablet等。
     * "device_os"                      设备操作系统,如 Android。
     * "screen_width"                   屏幕宽度像素
     * "screen_height"                  屏幕高度像素
     * "hardware_rom_size"              设备内存总大小
     * "hardware_disk_size"             disk大小
     * "zone_offset"                    时区偏差
     */
    public static String getDeviceInfo() {
        // Only these fields and the locale are re-read on each call. Every other entry is whatever
        // init stored, and init must have set activityContext first.
        if (deviceConfigInfo.ghome_userid) {
            getGHomeUserId(activityContext);
        }
        if (deviceConfigInfo.system_local_time) {
            getLocalTime();
        }
        if (deviceConfigInfo.network_type) {
            getNetworkType(activityContext);
        }
        getSysLanguage(activityContext);
        // Serializes every entry in the map, including those from init. Every value is a String,
        // because each put converts its value.
        return new JSONObject(dInfoMap).toString();
    }

    /**
     * Joins the asset's lines without separators, which leaves JSON valid, and then maps the text
     * onto GDeviceConfigInfo with Gson.
     */
    public static void readJson(Activity context) {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            // If the asset is missing or cannot be parsed, the exception is printed and
            // deviceConfigInfo keeps its earlier value. At first that is the default-built
            // instance.
            inputStreamReader = new InputStreamReader(context.getAssets().open("ghome_device_config.json"), StandardCharsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            inputStreamReader.close();
            deviceConfigInfo = new Gson().fromJson(builder.toString(), GDeviceConfigInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "GDutiful.deviceConfigInfo=" + deviceConfigInfo.toString());

    }

    /**
     * App 启动产生 traceID:"app_trace_id"，由UUID生成并存储到本地
     */
    private static void getAppTraceId(Context context) {
        // App 启动产生 traceid
        String appTraceId = "Android_GDUtil_AppTraceId_" + MD5Util.md5(UUID.randomUUID().toString());
        //traceid 产生时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        // The Z pattern letter writes the zone as digits such as +0800. The default locale picks
        // the digits and symbols used in the text.
        String appTraceIdSetTime = simpleDateFormat.format(new Date());

        // Persisted so that later init calls find the trace ID and reuse it instead of making a
        // new one.
        SharedPreferencesUtil.setSharedPreferences(context, "GDUtil_AppTraceId", appTraceId);
        SharedPreferencesUtil.setSharedPreferences(context, "GDUtil_AppTraceIdSetTime", appTraceIdSetTime);

        //保存数据到map
        dInfoMap.put("app_trace_id", appTraceId);
        dInfoMap.put("app_trace_id_set_time", appTraceIdSetTime);
    }

    /**
     * "app_run_start_id"       App/进程 启动行为ID,UUID生产，每次初始化时生成并缓存在本地
     */

    private static void getAppRunStartId(Context context) {
        // 获取App启动行为ID
        String appRunStartId = "Android_GDUtil_AppRunStartId_" + MD5Util.md5(UUID.randomUUID().toString());
        //启动行为ID 产生时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String appRunStartIdSetTime = simpleDateFormat.format(new Date());
        //存储数据到sharepreference
        SharedPreferencesUtil.setSharedPreferences(context, "GDUtil_AppRunStartId", appRunStartId);
        // Stored under its own keys. The next init overwrites both values.
        SharedPreferencesUtil.setSharedPreferences(context, "GDUtil_AppRunStartIdSetTime", appRunStartIdSetTime);
        //保存数据到map
        dInfoMap.put("app_run_start_id", appRunStartId);
        dInfoMap.put("app_run_start_id_set_time", appRunStartIdSetTime);
    }

    /**
     * "ghome_channel_id_main"      渠道包唯一标识
     * "ghome_sdk_version"         SDK版本 ，安卓平台SDK版本
     * "app_version"                App版本号 App版本号
     * "android_package_name"      App 包名
     */

    private static void getGHomeChannelMsg(Context context) {
        //获取appchannelid sharepreference ghome_sdk_engin
        if (deviceConfigInfo.ghome_channel_id_main) {
            // Reads values that other code stored under GHome_SDK_Enging and GHome_SDK_Version,
            // passing "" as the default.
            dInfoMap.put("ghome_channel_id_main", SharedPreferencesUtil.getSharedPreferencesValue(context, "GHome_SDK_Enging", ""));
        }
        if (deviceConfigInfo.ghome_sdk_version) {
            dInfoMap.put("ghome_sdk_version", SharedPreferencesUtil.getSharedPreferencesValue(context, "GHome_SDK_Version", ""));
        }
        try {
            // Both package lookups sit in one try. If NameNotFoundException is thrown, neither
            // app_version nor android_package_name is put.
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (deviceConfigInfo.app_version) {
                dInfoMap.put("app_version", appVersion);
            }
            String androidPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            if (deviceConfigInfo.android_package_name) {
                dInfoMap.put("android_package_name", androidPackageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * "ghome_userid"           GHome SDK 存储的用户 ID
     */

    private static void getGHomeUserId(Context context) {
        // Re-read on every getDeviceInfo call, so a user ID saved after init is picked up.
        dInfoMap.put("ghome_userid", SharedPreferencesUtil.getSharedPreferencesValue(context, "GHome_SDK_UserId", ""));
    }

    /**
     * "network_type"           网络类型，ConnectivityManager 的网络类型值，无权限或无连接时为空
     */

    private static void getNetworkType(Activity context) {
        // Stays "" when the permission is missing, when there is no active network, or when the
        // network is neither connected nor connecting.
        String networkType = "";
        // isPermissionDenied returns true when the permission is NOT granted, so this block
        // runs only when it is granted.
        if (!isPermissionDenied(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // activeNetwork 默认是 null 当没有网络连接的时候
            if (activeNetwork != null) {
                // 只有当连接可用的时候才进行赋值
                if (activeNetwork.isConnectedOrConnecting()) {
                    // Stores the numeric type constant as text, for example "1" for TYPE_WIFI or
                    // "0" for TYPE_MOBILE, not a name.
                    networkType = String.valueOf(activeNetwork.getType());
                }
            }
        }
        // Put even when empty, so the key is present after every call that has network_type
        // switched on.
        dInfoMap.put("network_type", networkType);
    }

    //检测权限，未授予时返回 true
    private static boolean isPermissionDenied(Activity activity, String permission) {
        // Returns true when the permission is missing.
        return ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * "device_carrier"                运营商代码，SIM卡就绪时取 getSimOperator
     */

    private static void getCarrier(Activity context) {
        String carrier = "";
        if (hasSim(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the MCC and MNC digits of the SIM's operator. Without a ready
            // SIM, the key is stored as "".
            carrier = telephonyManager.getSimOperator();
        }
        dInfoMap.put("device_carrier", carrier);
    }

    //判断SIM卡是否就绪
    private static boolean hasSim(Activity context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts as having a SIM. Absent, locked and unknown states all
        // return false.
        return telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * "android_network_country_iso"    设备所接入网络的国家代码，getNetworkCountryIso
     * "android_sim_country_iso "     SIM卡国家代码，getSimCountryIso，仅在SIM卡就绪时获取
     */

    private static void getCountryCode(Activity context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The SIM country is read only when a SIM is ready. The network country is read
            // whenever its switch is on, with or without a SIM.
            if (hasSim(context)) {
                if (deviceConfigInfo.android_sim_country_iso) {
                    dInfoMap.put("android_sim_country_iso", telephonyManager.getSimCountryIso());
                }
            }
            if (deviceConfigInfo.android_network_country_iso) {
                dInfoMap.put("android_network_country_iso", telephonyManager.getNetworkCountryIso());
            }
        }
    }

    /**
     * "zone_offset"           用户设备时区与UTC的原始偏差，格式：小时数
     */

    private static void getZoneOffset() {
        // getRawOffset leaves out daylight saving. For example, UTC+8 gives 28800000 ms, which
        // divides evenly by 3600000, so the value is "8". UTC+5:30 gives 19800000 ms with
        // remainder 1800000, so the float path gives "5.5". UTC-3:30 gives "-3.5" the same way.
        GregorianCalendar gc = new GregorianCalendar();
        TimeZone timeZone = gc.getTimeZone();
        //获取时区
        int gmtRawOffset = timeZone.getRawOffset();
        //小时
        long hours = TimeUnit.HOURS.convert(gmtRawOffset, TimeUnit.MILLISECONDS);
        // 非整点时区（如 +5:30）给出小数小时，如 5.5
        dInfoMap.put("zone_offset", gmtRawOffset % 3600000 == 0 ? String.valueOf(hours) : String.valueOf(gmtRawOffset / 3600000f));
    }

    /**
     * "android_id"                 设备 Android ID
     * "system_version_release"     系统版本，Android => Build.VERSION.RELEASE
     * "system_version_sdk_int"     系统版本，Android => Build.VERSION.SDK_INT
     * "android_board"              The name of the underlying board
     * "android_bootloader"         The system bootloader version number
     * "android_brand"              设备品牌
     * "android_device "            The name of the industrial design
     * "android_display "           A build ID string meant for displaying to the user
     * "android_fingerprint"        设备构建指纹
     * "android_hardware "          The name of the hardware
     * "android_manufacturer"       设备制造商
     * "android_model"              设备型号
     * "android_product"            The name of the overall product
     * "android_supported_abis"     Build里面的SUPPORTED_ABIS，数组转的String
     * "android_tags"               The comma-separated tags describing the build
     */

    private static void getBuildInfo(Activity context) {
        if (deviceConfigInfo.android_id) {
            // Reads the value under the Secure ANDROID_ID key name through
            // Settings.System.getString.
            dInfoMap.put("android_id", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        if (deviceConfigInfo.system_version_release) {
            dInfoMap.put("system_version_release", Build.VERSION.RELEASE);
        }
        if (deviceConfigInfo.system_version_sdk_int) {
            // SDK_INT is converted to text so that, like every other map value, it is a String.
            dInfoMap.put("system_version_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        }
        if (deviceConfigInfo.android_board) {
            dInfoMap.put("android_board", Build.BOARD);
        }
        if (deviceConfigInfo.android_bootloader) {
            dInfoMap.put("android_bootloader", Build.BOOTLOADER);
        }
        if (deviceConfigInfo.android_brand) {
            dInfoMap.put("android_brand", Build.BRAND);
        }
        if (deviceConfigInfo.android_device) {
            dInfoMap.put("android_device", Build.DEVICE);
        }
        if (deviceConfigInfo.android_display) {
            dInfoMap.put("android_display", Build.DISPLAY);
        }
        if (deviceConfigInfo.android_fingerprint) {
            dInfoMap.put("android_fingerprint", Build.FINGERPRINT);
        }
        if (deviceConfigInfo.android_hardware) {
            dInfoMap.put("android_hardware", Build.HARDWARE);
        }
        if (deviceConfigInfo.android_manufacturer) {
            dInfoMap.put("android_manufacturer", Build.MANUFACTURER);
        }
        if (deviceConfigInfo.android_model) {
            dInfoMap.put("android_model", Build.MODEL);
        }
        if (deviceConfigInfo.android_product) {
            dInfoMap.put("android_product", Build.PRODUCT);
        }
        if (deviceConfigInfo.android_supported_abis) {
            // Arrays.toString gives a bracketed, comma-separated list such as [arm64-v8a,
            // armeabi-v7a].
            dInfoMap.put("android_supported_abis", Arrays.toString(Build.SUPPORTED_ABIS));
        }
        if (deviceConfigInfo.android_tags) {
            dInfoMap.put("android_tags", Build.TAGS);
        }

    }

    /**
     * "device_type"      tablet or phone，屏幕对角线不小于7英寸视为平板
     */

    private static void getDType(Activity context) {
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = systemService.getDefaultDisplay();
        //得到屏幕信息
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Filled from the default display, so the size is measured on that display, not on the
        // activity's window.
        defaultDisplay.getMetrics(displayMetrics);
        //屏幕宽度
        float width = displayMetrics.widthPixels / displayMetrics.xdpi;
        //屏幕高度
        float height = displayMetrics.heightPixels / displayMetrics.ydpi;
        //屏幕尺寸
        double diagonalInch = Math.sqrt(Math.pow(width, 2.0) + Math.pow(height, 2.0));
        // Physical size is pixels divided by dots per inch on each axis. For example, 1080x2340 at
        // 400 dpi gives 2.7 by 5.85 inches, a diagonal of about 6.44, so "phone". 1600x2560 at 240
        // dpi gives about 6.67 by 10.67, a diagonal of about 12.58, so "tablet".
        if (diagonalInch >= 7.0) {
            //平板
            dInfoMap.put("device_type", "tablet");
        } else {
            //手机
            dInfoMap.put("device_type", "phone");
        }
    }

    /**
     * "device_country"                 Locale 中的国家
     * "system_language"                Locale 中的语言   Eg :ko
     * "system_language_process"        去掉最后一段的 Locale 字符串
     */

    private static void getSysLanguage(Activity context) {
        Locale locale;
        // From API 24 the first entry of the locale list is used. Older versions read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (deviceConfigInfo.device_country) {
            dInfoMap.put("device_country", locale.getCountry());
        }
        if (deviceConfigInfo.system_language) {
            dInfoMap.put("system_language", locale.getLanguage());
        }
        if (deviceConfigInfo.system_language_process) {
            String systemLanguageProcess = locale.toString();
            // Cuts at the last underscore. For example, en_US_POSIX has its last underscore at
            // index 5 and becomes en_US, and en_US in turn becomes en.
            int separatorIndex = systemLanguageProcess.lastIndexOf("_");
            // Locale 中没有 "_" 时保留完整字符串
            if (separatorIndex >= 0) {
                systemLanguageProcess = systemLanguageProcess.substring(0, separatorIndex);
            }
            dInfoMap.put("system_language_process", systemLanguageProcess);
        }

    }

    /**
     * "app_install_time "       App安装时间，本地时间，格式为：yyyy-MM-dd'T'HH:mm:ssZ
     */

    private static void getInstallTime(Activity context) {
        // Relies on getGHomeChannelMsg having run earlier in init.
        String androidPackageName = dInfoMap.get("android_package_name");
        // When android_package_name was never put, get returns null and this check still passes.
        // Only a stored empty name skips the lookup.
        if (!"".equals(androidPackageName)) {
            try {
                PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

                // firstInstallTime is in epoch milliseconds. SimpleDateFormat.format accepts the
                // boxed Long as a Number and renders it in the device's local zone.
                String appInstallTime = simpleDateFormat.format(packageInfo.firstInstallTime);

                dInfoMap.put("app_install_time", appInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "system_local_time"        用户设备本地时间，格式为：yyyy-MM-dd'T'HH:mm:ssZ
     */

    private static void getLocalTime() {
        // A new formatter is built on each call, so getDeviceInfo calls share no formatter state.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String systemLocalTime = simpleDateFormat.format(new Date());
        dInfoMap.put("system_local_time", systemLocalTime);
    }

    /**
     * "screen_width"           屏幕宽度像素
     * "screen_height"          屏幕高度像素
     */

    private static void getScreenParams(Activity context) {
        // Both values come from the resource display metrics, so width and height swap when the
        // orientation changes.
        if (deviceConfigInfo.screen_width) {
            dInfoMap.put("screen_width", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
        }
        if (deviceConfigInfo.screen_height) {
            dInfoMap.put("screen_height", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
        }

    }


    /**
     * "hardware_rom_size"                设备内存总大小（MemoryInfo.totalMem）
     */

    private static void getRamSize(Activity context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is a byte count. It is stored under the hardware_rom_size key.
        dInfoMap.put("hardware_rom_size", String.valueOf(memoryInfo.totalMem));
    }


    /**
     * "hardware_disk_size"                数据分区总大小
     */
    private static void getDiskSize() {
        String path = Environment.getDataDirectory().getAbsolutePath();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSizeLong();
        long blockCounts = statFs.getBlockCountLong();
        // Total capacity of the data partition in bytes is block size times block count. For
        // example, 4096-byte blocks times 1000000 blocks gives "4096000000". Both values are long,
        // so the product is computed in long arithmetic, not int.
        dInfoMap.put("hardware_disk_size", String.valueOf(blockSize * blockCounts));
    }


}
