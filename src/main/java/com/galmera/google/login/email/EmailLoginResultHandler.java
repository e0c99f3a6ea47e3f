/*
 * Handles the reply to a first login request and chains the password login. On success it keeps
 * any returned flowId, packs deviceId, flowId, the password and an email JSON into a map and calls
 * emailLogin. On failure it shows the error and makes the login button clickable again.
 */
package com.galmera.google.login.email;

import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.security.MD5;
import com.galmera.ghomecore.api.GHCApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

class EmailLoginResultHandler implements GHCApi.ResultHandler {
    final EmailLoginDialog emailLoginDialog;
    final String password;

    EmailLoginResultHandler(final EmailLoginDialog emailLoginDialog, final String password) {
        this.emailLoginDialog = emailLoginDialog;
        this.password = password;
    }

    @Override
    public void handleResult(int rtnCode, String errMsg, Map<String, String> dataMap) {
        if (rtnCode == 0) {
            Log.debug("EmailLoginDialog: ", "initData: " + dataMap.toString());

            Map<String, String> map = new HashMap<>();
            String data = dataMap.get("data");
            // Missing or empty data leaves the flowId already on the dialog unchanged, so that
            // value is sent instead.
            if (data != null && !Objects.equals(data, "")) {
                emailLoginDialog.flowId = JsonUtil.getValue(data, "flowId");
            }
            map.put("deviceId", emailLoginDialog.deviceId);
            map.put("flowId", emailLoginDialog.flowId);
            map.put("password", password);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cipherUserInfo", emailLoginDialog.email);
                jsonObject.put("cipherTextType", 1);

                // hash is the uppercased MD5.md5 result for the email, and cipherTextType is fixed
                // at 1.
                jsonObject.put("hash", MD5.md5(emailLoginDialog.email).toUpperCase());
                map.put("email", jsonObject.toString());
            } catch (Exception e) {
                // If building the JSON throws, the map has no email key, yet emailLogin below
                // still runs with the other fields.
                e.printStackTrace();
            }
            emailLoginDialog.emailLogin(1, map);
        } else {
            GToast.showToast(emailLoginDialog.mContext, errMsg, false);
            // Making mainTv clickable again lets the user retry after the error toast.
            emailLoginDialog.mainTv.setClickable(true);
        }
    }
}
