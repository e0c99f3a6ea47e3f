/*
 * Sends one signed POST through HttpConnecter on whatever thread runs it, then reads the reply and
 * delivers the outcome to onSuccess or onFailure, which subclasses override. A JSON object whose
 * code field is "0" counts as success; a transport exception, a null body, a non-JSON body or any
 * other code is a failure. Except when the JSON cannot be bound to a map, the callback is posted
 * to the main looper together with a HttpUtil.reportTimeCost call, each failure path passing its
 * own error code.
 */
package com.galmera.android.utils.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmera.android.utils.RandomUtil;
import com.galmera.android.utils.json.JsonUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.util.GLogUtil;

import java.util.Map;

public class GLPostRequest implements Runnable
{
	private static final String TAG = "GLPostRequest";

	private String uri;
	private final String params;

	public static final String POST = "post";
	private String method = POST;
	private String postStr = "";
	private String signStr = "";

	private Map<String, String> mapHeader = null;

	private Context context = null;

	public GLPostRequest(final Context context, String uri, String postStr, String signStr, Map<String, String> mapHeader, Map<String, String> paramMap)
    { 
		this.context = context;
		this.uri = uri;
		this.method = POST;
		this.postStr = postStr;
		this.signStr = signStr;
		this.mapHeader = mapHeader;
        // params is only used in the timing reports.
        this.params = GLogUtil.getJsonParams(paramMap, "{}");
	}

	@Override
	public void run()
    {
		// Taken before the request so each report covers the full round trip plus the hop to the
		// main thread.
		final long startTime = System.currentTimeMillis();
		String tempResp = null;
		try
		{
			tempResp = HttpConnecter.post(uri, postStr, signStr, mapHeader);
		}
		catch (final Exception ioe)
		{
			Log.exception(ioe.getMessage(), ioe);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					HttpUtil.reportTimeCost(context, uri, params, "", startTime, -10869791, null, "http error: " + ioe.getMessage());
					onFailure(null);
				}
			});
			return;
		}

		final String response = tempResp;
		Log.debug(TAG, "response = " + response);
		if( response == null )
		{
			Log.exception("response data is null.");
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run() {
                    HttpUtil.reportTimeCost(context, uri, params, "", startTime, -10869792, null, "response data is null.");
					onFailure( null );
				}
			});
			return;
		}
		else if( response.startsWith("{") && response.endsWith("}") )
		{
			final Map<?,?> map = JsonUtil.bindDataToModel( response );
			Log.debug(TAG, map == null ? "map is null" : map.toString() );

			// An unbindable object calls onFailure directly on this thread, with no timing report.
			if( map == null )
			{
				onFailure( null );
			}
			else
			{
				// A missing code gives null, which does not equal "0" and so takes the failure
				// path.
				final String code = (String) map.get("code");
				if( "0".equals(code) )
				{
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run() {
							onSuccess(map);
							// On success the callback runs before the report, while the failure
							// paths report first.
							HttpUtil.reportTimeCost(context, uri, params, code, startTime, 0, response, (String)map.get("message"));
						}
					});
				}
				else
				{

					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run() {
	                        HttpUtil.reportTimeCost(context, uri, params, code, startTime, -10869793, response, (String)map.get("message"));
							if ("18".equals(code))
							{
								// For code 18 a new random key is generated and the token is
								// cleared before the failure callback runs.
								HttpConfig.RANDOM_KEY = RandomUtil.getRandomKey();
								HttpConfig.TOKEN = "";
								Log.debug(TAG, "code = "+code+",fail=verify token fail");
								if( map.get("msg") != null )
								{
									((Map<String,Object>)map).put( "msg" , map.get("msg") );
								}
								else if( map.get("message") != null )
								{
									((Map<String,Object>)map).put( "message" , map.get("message") );
								}
							}
							onFailure( map );
						}
					});
				}
			}
		}
		else
		{
			Log.exception("response data is not json format.");

			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run() {
                    HttpUtil.reportTimeCost(context, uri, params, "", startTime, -10869794, response, "response data is not json format.");
					onFailure( null );
				}
			});
			return;
		}
	}

	protected void onSuccess( Map<?, ?> map )
	{
	}

	protected void onFailure( Map<?, ?> map )
	{
	}

}
