/*
 * Builds a header of the stored app id, the stored app version and the manifest's GAMEPLUS_CHANNEL
 * value, then posts it to one of two basic-data endpoints on the business host. The server's
 * answer goes straight to the caller's handler. GHCApi calls these methods on the UI thread once
 * Config reports that init is complete.
 */
package com.galmera.ghomecore;

import android.app.Activity;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.GlConstants;
import com.galmera.ghomecore.util.GHomeRequest;

import java.util.HashMap;
import java.util.Map;

public class MyGHomeCore {

    public final static String TAG                = "GHCore-MyGHomeCore";

    /**
     * Domain.HOST is read when the call is made, so a host set through GHCApi.my_setHostApiBiz or
     * my_setGrayTest applies to every request built after that call.
     */
    public static void queryProductInfo(final Activity context, final GHCApi.ResultHandler callback){
        Log.debug(TAG, "queryProductInfo");
        Map<String, String> header = new HashMap<>();
        // These values are written by Config.init through Environment.setValue. If they have not
        // been set, the header carries an empty string rather than null.
        header.put("X-APP-ID", Environment.getValue(GlConstants.CONFIG_APPID, ""));
        header.put("X-APP-VERSION", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        header.put("X-Channel", ManifestUtil.getMetaData(context, "GAMEPLUS_CHANNEL"));
        GHomeRequest.Post(context, Domain.HOST + "/fh/basic/getProductList", header,  callback, true);
    }


    /**
     * Same header set as queryProductInfo; only the endpoint path differs.
     */
    public static void queryAreaInfo(final Activity context, final GHCApi.ResultHandler callback){
        Log.debug(TAG, "queryAreaInfo");
        Map<String, String> header = new HashMap<>();
        header.put("X-APP-ID", Environment.getValue(GlConstants.CONFIG_APPID, ""));
        header.put("X-APP-VERSION", Environment.getValue(GlConstants.CONFIG_APPVERSION, ""));
        header.put("X-Channel", ManifestUtil.getMetaData(context, "GAMEPLUS_CHANNEL"));
        GHomeRequest.Post(context, Domain.HOST + "/fh/basic/getarealist", header,  callback, true);
    }
}
