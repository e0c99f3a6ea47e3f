/*
 * Builds one timing-and-status record per API call and hands it to GLogUtil.gLogPost, unless
 * sandbox mode is on or the URI is null or empty.
 */
package com.galmera.android.utils.net;

import android.content.Context;

import com.galmera.android.utils.StringUtil;
import com.galmera.ghomecore.util.GLogUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpUtil
{
    private static boolean isSandbox = false;

    public static void setSandbox(boolean isSandbox) {
        HttpUtil.isSandbox = isSandbox;
    }

    public static void reportTimeCost(final Context context, String uri, String requestParam, final String responseCode, long startTime, int eCode, String resp, String rspMsg) {

        if (isSandbox) {
            return;
        }

        int endIndex;

        if (uri == null || uri.length() == 0) {
            return;
        }

        // The query string is cut off, so /api/list?id=3 is recorded as /api/list.
        endIndex = uri.indexOf('?');

        String apiUrl;
        if (endIndex >= 0 && endIndex < uri.length())
        {
            apiUrl = uri.substring(0, endIndex);
        } else {
            apiUrl = uri;
        }

        Map<String, Object> mapInfo = new HashMap<String, Object>();

        mapInfo.put("api_url", apiUrl);
        // A non-empty server code wins; otherwise the local eCode is recorded, e.g. a null
        // response with eCode 7 records "7".
        if (responseCode != null && !"".equals(responseCode)) {
            mapInfo.put("api_return_code", responseCode);
        } else {
            mapInfo.put("api_return_code", String.valueOf(eCode));
        }

        mapInfo.put("api_cosuming", System.currentTimeMillis() - startTime + "");
        mapInfo.put("api_return", resp);
        mapInfo.put("api_return_msg", rspMsg);

        // The request parameters are added, limited through StringUtil.getSubString to 500, unless
        // the string is empty.
        if (!"".equals(requestParam)) {
            mapInfo.put("api_params", StringUtil.getSubString(requestParam,500));
        }


        GLogUtil.gLogPost(context, "GHomeInternationalApiCall", mapInfo);

    }
}
