/*
 * Collects the server base URLs for production and gray environments and the relative endpoint
 * paths that get joined to them. Base URLs come in two forms: final production and gray constants,
 * and non-final statics (HOST, HOST_PAY, WLOGIN_PIC_HOST, GLOG_LOG_HOST and the supplement URLs)
 * that start at the production values. The class never reassigns those statics, so any change of
 * environment is an assignment made from outside. Every path begins with a slash and no host ends
 * with one, so plain concatenation yields exactly one separator.
 */
package com.galmera.ghomecore.contants;

public class Domain {
    // 默认host-product
    public static final String SERVER_HOST_PRODUCT = "https://api.sdk.example";
    // 灰度环境-host-product-pay
    public static final String SERVER_HOST_PRODUCT_PAY_GRAY = "https://pay-gray.sdk.example";
    // 灰度环境-host-product
    public static final String SERVER_HOST_PRODUCT_GRAY = "https://api-gray.sdk.example";
    // 默认补单host-product
    public static String SUPPLEMENT_URL_DEFAULT = "https://wpay.sdk.example";

    // 灰度环境-补单host-product
    public static String SUPPLEMENT_URL_GRAY = "https://wpay-gray.sdk.example";

    // 默认生产环境host
    public static final String WLOGIN_HOST_DEFAULT = "https://wlogin.sdk.example";
    // 灰度环境-default_host
    public static final String WLOGIN_HOST_GRAY = "https://wlogin-gray.sdk.example";
    // 默认glog host
    public static final String GLOG_LOG_DEFAULT_HOST = "https://report.sdk.example";
    /**
     * host
     */
    public static String SUPPLEMENT_URL_PRODUCT = SUPPLEMENT_URL_DEFAULT;
    /**
     * Non-final, so it holds whatever was last assigned to it, starting from the production API
     * host.
     */
    public static String HOST  =  SERVER_HOST_PRODUCT;
    /**
     * Defaults to the same production host as HOST, not to a separate pay host; only the gray
     * environment has a distinct pay constant, SERVER_HOST_PRODUCT_PAY_GRAY.
     */
    public static String HOST_PAY = SERVER_HOST_PRODUCT;
    /**
     * Starts at the production wlogin host; WLOGIN_HOST_GRAY is its gray counterpart.
     */
    public static String WLOGIN_PIC_HOST = WLOGIN_HOST_DEFAULT;
    /**
     * Starts at the default report host; unlike the other hosts, no gray counterpart is declared
     * for it here.
     */
    public static String GLOG_LOG_HOST = GLOG_LOG_DEFAULT_HOST;

    /**
     * function domain
     */
    public static final String DOMAIN_SHAKEHAND = "/fh/basic/handshake";
    public static final String DOMAIN_PUBLICKEY = "/fh/basic/publickey";
    public static final String DOMAIN_LOGIN = "/nation/account/nationlogin";
    public static final String DOMAIN_AUTO_LOGIN = "/fh/account/loginauto";
    public static final String DOMAIN_LOGIN_GUEST = "/nation/account/nationguestlogin";
    public static final String DOMAIN_LOGOUT = "/fh/account/logout";
    public static final String DOMAIN_ACTIVE = "/fh/account/active";
    public static final String DOMAIN_AGREEMENT_USER = "/agreement/user";
    public static final String DOMAIN_EMAIL_INIT = "/basic/email/init";
    public static final String DOMAIN_EMAIL_SEND = "/basic/email/sendCode";
    public static final String DOMAIN_EMAIL_PIC_CHECK_SEND_CODE = "/basic/email/picCheckSendCode";
    public static final String DOMAIN_EMAIL_REGISTER = "/nation/account/register";
    public static final String DOMAIN_EMAIL_PASSWORD_LOGIN = "/nation/account/login";
    public static final String DOMAIN_EMAIL_CODE_LOGIN = "/nation/account/emailLogin";
    public static final String DOMAIN_EMAIL_RESET_PASSWORD = "/nation/account/resetPassword";
    public static final String DOMAIN_EMAIL_BIND = "/nation/account/emailBind";
    public static final String DOMAIN_EMAIL_PIC_CHECK_LOGIN = "/nation/account/picChecklogin";
    public static final String DOMAIN_LINE_LOGIN = "/nation/account/linelogin";
    public static final String DOMAIN_LINE_BIND = "/nation/account/lineBind";
    public static final String DOMAIN_FACEBOOK_BIND = "/nation/account/nationfacebookbind";
    public static final String DOMAIN_GOOGLE_BIND = "/nation/account/nationgooglebind";
    public static final String DOMAIN_APPLE_LOGIN = "/nation/account/appleidlogin";
    public static final String DOMAIN_APPLE_BIND = "/nation/account/appleIdBind";
    public static final String DOMAIN_TWITTER_LOGIN = "/nation/account/twitterlogin";
    public static final String DOMAIN_TWITTER_BIND = "/nation/account/twitterBind";
    public static final String DOMAIN_SUPPLEMENT_LOGIN = "/nation/account/loginConfirm";
    public static final String DOMAIN_GET_DEVICE = "/basic/device/reportInfo";
    public static final String DOMAIN_GET_TICKET = "/fh/open/getticket";
    /**
     * 登录验证码接口
     */
    public static final String DOMAIN_LOGIN_CAPTCHA = "/captcha";
    /**
     * Payment paths; if they are joined to HOST_PAY, they resolve against the main API host until
     * HOST_PAY is reassigned, because both hosts share the same default.
     */
    public static final String DOMAIN_PAY_QUERYSUPPLEMENTORDERLIST = "/pay/querySupplementOrderList";
    public static final String DOMAIN_PAY_GOOGLEVALIDATE = "/pay/googlePayVerify";
    public static final String DOMAIN_PAY_PREPARE = "/pay/payprepare";

    public static final String DOMAIN_QUERY_PRODUCTINFO = "/fh/basic/getProductList";
    public static final String DOMAIN_QUERY_AREAINFO = "/fh/basic/getarealist";
    public static final String DOMAIN_LOGIN_AREA = "/fh/basic/loginarea";
    public static final String DOMAIN_APPLE_LOGIN_URL = "/login/webview/apple";
    public static final String DOMAIN_QUERY_UNBIND = "/nation/account/queryUnbindCompanyIds";
    public static final String DOMAIN_SUPPLEMENT_URL = "/refund";
    /**
     * 二维码
     */
    public static final String DOMAIN_QRCODE_SCAN = "/web/qrcode/scan";
    public static final String DOMAIN_QRCODE_CONFIRM = "/web/qrcode/confirm";
    public static final String DOMAIN_QRCODE_CANCEL = "/web/qrcode/cancel";
    public static final String GLOG_LOG_URL = "/report/ge/app";
    // 获取客户端配置
    public static final String DOMAIN_GETCLIENTCONFIG = "/fh/basic/getClientConfig";

}
