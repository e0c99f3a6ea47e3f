/*
 * Maps the SDK's integer result codes to localised messages. Codes are plain int constants.
 * setErrorMsg fills the shared static MAP_ERROR_CODE once, using string resources looked up by
 * name through ResourceFinder, and getErrMsg reads from that table, answering "not init" for any
 * code without an entry. setErrorMsg must therefore run with a Context before getErrMsg can return
 * real text, and only a subset of the declared codes is given a message.
 */
package com.galmera.ghomecore.contants;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.galmera.ghomecore.util.ResourceFinder;

public class ErrorCode {
    /**
     * Zero means success and is the only non-negative code; every failure code below is negative.
     */
    public static final int ERROR_NO_ERROR = 0;

    /**
     * Codes in this block describe SDK lifecycle state; ERROR_INIT_IN_PROGRESS and
     * ERROR_CHANGE_LOGIN get no message in setErrorMsg, so getErrMsg returns "not init" for them.
     */
    public static final int ERROR_NO_INIT = -10869540; // 未初始化
    public static final int ERROR_INIT_ERROR = -10869541; // 初始化错误
    public static final int ERROR_INIT_IN_PROGRESS = -10869542; // 初始化进行中
    public static final int ERROR_SHAKEHAND_ERROR = -10869543; // 握手失败
    public static final int ERROR_NO_LOGIN = -10869544; // 未登录
    public static final int ERROR_SIGNATURE_ERROR = -10869545; // 签名错误
    public static final int ERROR_CHANGE_LOGIN = -10869546; // 切换登录完成

    public static final int ERROR_LOGIN_FAILED = -10869500; // 登录发生错误
    public static final int ERROR_LOGIN_CANCELED = -10869501; // 登录取消
    public static final int ERROR_VALIDATE_FAILED = -10869502; // 登录校验失败
    public static final int ERROR_NO_GOOGLEPLUS = -10869506; // GooglePlus不可用
    public static final int ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR = -10869503; // 支付不支持
    public static final int ERROR_LOGIN_OPERATION_INPROGRESS = -10869504; // 登录操作进行中
    public static final int ERROR_PAY_OPERATION_INPROGRESS = -10869505; // 支付操作进行中

    public static final int ERROR_NETWORK_NOT_AVAILABLE = -10869560; // 网络不可用
    public static final int ERROR_NETWORK_RESPONSE_NOT_AVAILABLE = -10869561; // 响应服务器失败
    public static final int ERROR_QUERY_PRODUCTINFO_FAILED = -10869507; // 获取产品信息失败
    public static final int ERROR_QUERY_AREAINFO_FAILED = -10869508; // 获取区服信息失败
    public static final int ERROR_PAY_CANCELED = -10869509; // 支付取消
    public static final int ERROR_PAY_FAILED = -10869510; // 支付失败
    /**
     * These two come from a different numeric range and have no entry in setErrorMsg, so getErrMsg
     * gives "not init" for both.
     */
    public static final int ERROR_HAVE_PAYPREPARE = -10310522; // 处理中订单正在校验，请稍后重试
    public static final int GOOGLE_VERIFICATION_FAIL = -10310514;
    /**
     * 进行绑定时用户取消绑定
     */
    public static final int ERROR_BIND_CANCEL = -10869512;
    public static final int ERROR_BIND_FAIL = -10869513; // 绑定失败
    public static final int ERROR_ACCOUNT_IS_BIND = -10869514;
    /**
     * 登出失败
     */
    public static final int ERROR_LOGOUT_FAIL = -10869515;
    public static final int ERROR_OWN_PURCHASE = -10869516;
    /**
     * 已全部绑定
     */
    public static final int ERROR_ISALL_BIND = -10869517;
    public static final int ERROR_IS_LOGIN = -10869511; // 已经登录
    /**
     * No message is registered for this code, ERROR_NETWORK_ERROR, ERROR_EMAIL_CODE or
     * ERROR_LOGIN_HAVE_PAYPREPARE, so getErrMsg returns "not init" for each of them.
     */
    public static final int ERROR_OPERATION_NOT_SUPPORTED = -10869613; // 操作不支持

    public static final int ERROR_NETWORK_ERROR = -10869580; // 当前网络异常,请检查网络设置后
    // 重试。
    public static final int ERROR_EMAIL_CODE = -4100605;// 请输入邮箱验证码

    public static final int ERROR_LOGIN_HAVE_PAYPREPARE = -4100611; // 订单正在处理中，请1分钟后再登录

    /**
     * 二维码对错的 回调结果
     */
    public static final int ERROR_CODE_QR_RESULT = -10869632;
    public static final int ERROR_CODE_QR_CANCELED = -10869633;

    /**
     * Shared lookup keyed by int code; it is null until setErrorMsg or getErrMsg first runs, and
     * because it is public and non-final, any code can replace it.
     */
    public static SparseArray<String> MAP_ERROR_CODE;

    /**
     * Builds the table only when it is null or empty, so the first call that fills it fixes the
     * messages in that Context's locale; later calls, even after a locale change, keep the old
     * text.
     */
    public static void setErrorMsg(Context context) {
        if (MAP_ERROR_CODE == null || MAP_ERROR_CODE.size() == 0) {
            // A capacity of 0 is only the starting size; SparseArray grows as entries are put.
            MAP_ERROR_CODE = new SparseArray<String>(0);
            // The success text is a literal rather than a resource, so it is the same in every
            // locale.
            MAP_ERROR_CODE.put(ERROR_NO_ERROR, "Success.");
            MAP_ERROR_CODE.put(ERROR_NO_INIT,
                    ResourceFinder.getString(context, "gl_not_init"));
            MAP_ERROR_CODE.put(ERROR_INIT_ERROR,
                    ResourceFinder.getString(context, "gl_init_failed"));
            MAP_ERROR_CODE.put(ERROR_NO_LOGIN,
                    ResourceFinder.getString(context, "gl_no_login"));
            MAP_ERROR_CODE.put(ERROR_LOGIN_FAILED,
                    ResourceFinder.getString(context, "gl_login_failed"));
            MAP_ERROR_CODE.put(ERROR_LOGIN_CANCELED,
                    ResourceFinder.getString(context, "gl_login_canceled"));
            MAP_ERROR_CODE.put(ERROR_VALIDATE_FAILED, ResourceFinder.getString(
                    context, "gl_validate_token_failed"));
            MAP_ERROR_CODE.put(ERROR_NO_GOOGLEPLUS, ResourceFinder.getString(
                    context, "gl_googleplus_is_not_available"));
             MAP_ERROR_CODE.put(ERROR_SIGNATURE_ERROR, ResourceFinder.getString(context, "gl_signature_failed"));
            MAP_ERROR_CODE.put(ERROR_BILLINGSERVICE_NOTSUPPORT_ERROR,
                    ResourceFinder.getString(context,
                            "gl_billing_service_unavailable_on_device"));
            MAP_ERROR_CODE.put(ERROR_LOGIN_OPERATION_INPROGRESS,
                    ResourceFinder.getString(context,
                            "gl_login_operation_in_progress"));
            MAP_ERROR_CODE.put(ERROR_PAY_OPERATION_INPROGRESS,
                    ResourceFinder.getString(context,
                            "gl_payment_operation_in_progress"));
            MAP_ERROR_CODE.put(ERROR_NETWORK_NOT_AVAILABLE,
                    ResourceFinder.getString(context, "gl_no_network_connection_available"));
            
            // Each value is resolved by resource name and stored exactly as
            // ResourceFinder.getString returns it; a null or empty result later reads as "not
            // init".
            MAP_ERROR_CODE.put(ERROR_SHAKEHAND_ERROR, ResourceFinder.getString(context,"gl_shakehand_failed"));
            MAP_ERROR_CODE.put(ERROR_QUERY_PRODUCTINFO_FAILED, ResourceFinder.getString(context,"gl_query_product_info_failed"));
            MAP_ERROR_CODE.put(ERROR_QUERY_AREAINFO_FAILED, ResourceFinder.getString(context,"gl_query_area_info_failed"));
            MAP_ERROR_CODE.put(ERROR_PAY_CANCELED, ResourceFinder.getString(context,"gl_pay_canceled"));
            MAP_ERROR_CODE.put(ERROR_PAY_FAILED, ResourceFinder.getString(context,"gl_pay_failed"));
            
            MAP_ERROR_CODE.put(ERROR_NETWORK_RESPONSE_NOT_AVAILABLE, ResourceFinder.getString(context,"gl_no_response"));
            MAP_ERROR_CODE.put(ERROR_IS_LOGIN, ResourceFinder.getString(context,"gl_is_login"));
            
            MAP_ERROR_CODE.put(ERROR_BIND_CANCEL, ResourceFinder.getString(context,"gl_bind_cancel"));
            MAP_ERROR_CODE.put(ERROR_BIND_FAIL, ResourceFinder.getString(context,"gl_bind_fail"));
            MAP_ERROR_CODE.put(ERROR_ACCOUNT_IS_BIND, ResourceFinder.getString(context,"gl_has_bind"));
            MAP_ERROR_CODE.put(ERROR_LOGOUT_FAIL, ResourceFinder.getString(context,"gl_logout_fail"));
            MAP_ERROR_CODE.put(ERROR_OWN_PURCHASE, ResourceFinder.getString(context,"gl_reboot_device"));
            
            MAP_ERROR_CODE.put(ERROR_ISALL_BIND, ResourceFinder.getString(context, "gl_is_all_bind"));
            MAP_ERROR_CODE.put(ERROR_CODE_QR_RESULT, ResourceFinder.getString(context, "zx_confirm_error"));
            MAP_ERROR_CODE.put(ERROR_CODE_QR_CANCELED, ResourceFinder.getString(context, "zx_confirm_cancel"));
        }
    }

    /**
     * Returns the stored text for a code; for example, getErrMsg(ERROR_NO_LOGIN) gives the
     * gl_no_login resource once setErrorMsg has run, but returns "not init" before that and for
     * unknown codes.
     */
    public static String getErrMsg(int code) {
        // Creating an empty table avoids dereferencing null and still lets a later setErrorMsg
        // fill it, since that method treats size 0 the same as null.
        if (MAP_ERROR_CODE == null) {
            MAP_ERROR_CODE = new SparseArray<String>(0);
        }
        String msg = MAP_ERROR_CODE.get(code);
        // TextUtils.isEmpty covers both a missing entry (null) and an empty resource string.
        return TextUtils.isEmpty(msg) ? "not init" : msg;
    }
}
