/*
 * Sends a verification code in two steps. When the first request succeeds, the handler keeps the
 * returned flowId and builds flowId, deviceId and an email JSON. It then posts them unsigned to
 * the sendCode endpoint. The nested handler either reports a server error code or disables the
 * send button and starts its countdown. When either request fails outright, it shows a toast and
 * makes the send button clickable again.
 */
package com.galmera.google.login.email;

import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.security.MD5;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.util.GHomeRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

class SendCodeResultHandler implements GHCApi.ResultHandler {
    final EmailLoginDialog emailLoginDialog;

    SendCodeResultHandler(final EmailLoginDialog emailLoginDialog) {
        this.emailLoginDialog = emailLoginDialog;
    }

    @Override
    public void handleResult(int rtnCode, String errMsg, Map<String, String> dataMap) {
        if (rtnCode == 0) {
            Log.debug("EmailLoginDialog: ", "initData: " + dataMap.toString());
            Map<String, String> params = new HashMap<>();
            String data = dataMap.get("data");
            // Missing or empty data keeps the flowId already stored on the dialog.
            if (data != null && !Objects.equals(data, "")) {
                emailLoginDialog.flowId = JsonUtil.getValue(data, "flowId");
            }
            params.put("flowId", emailLoginDialog.flowId);
            params.put("deviceId", emailLoginDialog.deviceId);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cipherUserInfo", emailLoginDialog.email);
                jsonObject.put("cipherTextType", 1);

                // The email JSON carries the address, cipherTextType 1 and the uppercased MD5.md5
                // result for the email under hash.
                jsonObject.put("hash", MD5.md5(emailLoginDialog.email).toUpperCase());
                params.put("email", jsonObject.toString());
            } catch (Exception e) {
                // On a JSON error the email key is left out, and the sendCode request below is
                // still posted.
                Log.debug(EmailLoginDialog.TAG, "errMsg: " + e.getMessage());
            }
            GHomeRequest.PostNoSign(
                    emailLoginDialog.mContext,
                    Domain.HOST + "/basic/email/sendCode",
                    params,
                    new GHCApi.ResultHandler() {
                        @Override
                        public void handleResult(int rtnCode, String rtnMsg, Map<String, String> result) {
                            if (rtnCode == 0) {
                                Log.debug("EmailLoginDialog: ", "initData: " + result.toString());
                                String code = result.get("code");
                                // Transport succeeded, but the body's code decides. For example,
                                // code "1001" shows rtnMsg as a toast, while a missing code or "0"
                                // falls through to the countdown.
                                if (code != null && !Objects.equals(code, "0")) {
                                    GToast.showToast(emailLoginDialog.mContext, rtnMsg, false);
                                } else {
                                    // Disabling the button before the countdown blocks repeat
                                    // requests; the same view, the onCountdownEnd callback and the
                                    // context go to TimingUtil.
                                    emailLoginDialog.tvSendVerificationCode.setClickable(false);
                                    TimingUtil.startCountDownTimer(emailLoginDialog.tvSendVerificationCode, EmailLoginDialog.onCountdownEnd, emailLoginDialog.mContext);
                                }
                            } else {
                                // A failed sendCode request restores clickability so the user can
                                // ask for a code again.
                                emailLoginDialog.tvSendVerificationCode.setClickable(true);
                                GToast.showToast(emailLoginDialog.mContext, rtnMsg, false);
                            }
                        }
                    },
                    false
            );
        } else {
            // The first request failed, so no code was requested; the button is re-enabled for
            // another try.
            emailLoginDialog.tvSendVerificationCode.setClickable(true);
            GToast.showToast(emailLoginDialog.mContext, errMsg, false);
        }
    }
}
