/*
 * Shared string keys and values for the login type, stored login state, environment entries,
 * manifest metadata and app config, plus the camera permission request code.
 */
package com.galmera.ghomecore.contants;

public class GlConstants {

    /**
     * Lowercase login type values, separate from the capitalised key names further down.
     */
    public static final String PREFERENCES_GUEST_VALUE = "guest";
    public static final String PREFERENCES_FACEBOOK_VALUE = "facebook";
    public static final String PREFERENCES_GOOGLE_VALUE = "google";
    public static final String PREFERENCES_TWITTER_VALUE = "twitter";
    public static final String PREFERENCES_LINE_VALUE = "line";
    public static final String PREFERENCES_EMAIL_VALUE = "email";
    /**
     * Android 平台值
     */
    public static final String PLATFORM_ANDROID_VALUE = "0";

    public static final String PREFERENCES_LOGINTYPE = "LoginType";
    public static final String PREFERENCES_LOGIN_AUTOKEY = "AutoKey";
    public static final String PREFERENCES_LOGIN_USERID = "UserId";
    public static final String PREFERENCES_LOGIN_IS_GUEST = "IsGuest";
    public static final String PREFERENCES_LOGIN_IS_BIND = "IsBind";

    public static final String ACTOZ_HAS_LOGIN = "ACTOZ_HAS_LOGIN";

    public static final String ENV_AUTOKEY = "Environment_Autokey";
    public static final String ENV_USERATTRIBUTE = "Environment_UserAttribute";
    public static final String ENV_GAMEAREAID = "Environment_GameAreaId";
    public static final String ENV_USERID = "Environment_UserId";
    public static final String ENV_USERACTIVATION = "Environment_UserActivation";

    public static final String ENV_TICKER = "Environment_Ticket";

    public static final String METADATA_IS_NM_GAME = "isNorthernAmericaGame";
    public static final String METADATA_CHANNEL = "GAMEPLUS_CHANNEL";

    /**
     * Unlike the other keys, these two are non-final and can be reassigned at runtime.
     */
    public static String CONFIG_APPID = "appId";
    public static String CONFIG_APPVERSION = "appVersion";
    public static final String DeviceId = "deviceId";


    /**
     * 157 does not collide with the codes in RequestCode (1000, 1001, 1002 and 10001), so results
     * for these requests can be told apart.
     */
    public static final int REQUEST_CAMERA_PERMISSION_CODE = 157;
}
