package com.galmera.android.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;

import java.util.Map;

/**
 * Runs one GET on a worker thread, like GLPostRequest does a POST: a JSON response with code "0"
 * goes to onSuccess as a map, one with another code to onFailure; a failed request, an error
 * status or a non-JSON body gives onFailure(null). Both are called on the main looper.
 */
public class GLRequest implements Runnable
{
    private static final String TAG = "GLRequest";

    protected Context context;
    private final String uri;
    private final Map<String, String> mapHeader;

    public GLRequest(Context context, String uri, Map<String, String> mapHeader)
    {
        this.context = context;
        this.uri = uri;
        this.mapHeader = mapHeader;
    }

    @Override
    public void run()
    {
        String response = null;
        try
        {
            response = HttpConnecter.get(uri, mapHeader);
        }
        catch (Exception e)
        {
            Log.exception(e.getMessage(), e);
        }
        Log.debug(TAG, "response = " + response);
        final Map<?, ?> map = response != null && response.startsWith("{") && response.endsWith("}")
                ? JsonUtil.bindDataToModel(response) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run() {
                if (map != null && "0".equals(map.get("code"))) {
                    onSuccess(map);
                } else {
                    onFailure(map);
                }
            }
        });
    }

    protected void onSuccess(Map<?, ?> map)
    {
    }

    protected void onFailure(Map<?, ?> map)
    {
    }
}
