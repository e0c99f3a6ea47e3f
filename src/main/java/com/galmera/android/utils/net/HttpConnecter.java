/*
 * Performs blocking HTTP calls and returns the response body as text, or null when the server
 * answers with an unsuccessful status. get goes through the shared OkHttp client; post uses
 * HttpURLConnection with 10-second connect and read timeouts, lets CheckNetWork inspect the
 * connection, applies the caller's headers and an optional X-Signature header, then writes the
 * body and reads the reply. Both methods expect a non-null header map.
 */
package com.galmera.android.utils.net;

import android.text.TextUtils;

import com.galmera.android.utils.EnvUtil;
import com.galmera.android.utils.log.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class HttpConnecter
{
	private static final String TAG = "HttpConnecter";
	public static final int httpTimeout = 10000;

	public static String get(String uri,Map<String,String> mapHeader) throws IOException {

		Request.Builder requestBuild = new Request.Builder();
		requestBuild.url(uri);
		setGetHeader(requestBuild,mapHeader);
		Request request = requestBuild.build();
		Response response = OkHttpClientInstance.getInstance().newCall(request).execute();
		// Only a successful status returns the body; other responses are closed and yield null,
		// while network failures propagate as IOException.
		if(	response != null && response.isSuccessful()){
			return response.body().string();
		}
		if (response != null) response.close();
		return null;
	}
	public static String post(String actionUrl, String postStr, String signStr, Map<String,String> mapHeader) throws Exception
	{

		URL url = new URL(actionUrl);
		final HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(httpTimeout);
		con.setReadTimeout(httpTimeout);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");

		con.setRequestProperty("Charsert", "UTF-8");

		try {
			CheckNetWork.setAgent(con, url);
		}catch (Exception e){
			e.printStackTrace();
		}
		// Caller headers go first, so a non-empty signStr replaces any X-Signature the map already
		// holds.
		setHeader(con,mapHeader);

		if (!TextUtils.isEmpty(signStr))
		{
			con.setRequestProperty("X-Signature", signStr);
		}

		// Opening the output stream starts the request, so every header must be set before this
		// point.
		BufferedOutputStream out = new BufferedOutputStream(con.getOutputStream());

		Log.debug(TAG, "actionUrl:" + actionUrl);
		Log.debug(TAG, "HTTP signStr " + signStr);
		byte[] postBytes = postStr.getBytes();
		String str = new String(postBytes, "UTF-8");
		Log.debug(TAG, "HTTP postStr:" + str);
		out.write(str.getBytes());

		out.flush();
		out.close();

		final int responseCode = con.getResponseCode();
		Log.debug(TAG, "HTTP responseCode:" + responseCode);

		// Statuses from 200 to 399 are read as success: a 204 returns an empty string, while a 404
		// returns null.
		if (responseCode >= 200 && responseCode < 400)
		{
			InputStream in = null;
			try
			{
				in = con.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder response = new StringBuilder();
				String line;

				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				while ((line = reader.readLine()) != null)
				{
					response.append(line);
				}

				Log.debug(TAG, "Response string:" + response.toString());

				return response.toString();
			}
			finally
			{
				if (in != null)
				{
					in.close();
				}
			}
		}
		else
		{
			// The error body is not read; its stream is only closed.
			InputStream err = con.getErrorStream();
			if (err != null)
			{
				err.close();
			}
			return null;
		}
	}

	private static void setGetHeader( Request.Builder requestBuild,Map<String,String> mapHeader){
		for (Map.Entry<String, String> e:mapHeader.entrySet()) {
			requestBuild.addHeader(e.getKey(),e.getValue());
		}
	}

	private static void setHeader(HttpURLConnection con,Map<String,String> mapHeader){
		EnvUtil.getApplicationContext();
		for (Map.Entry<String, String> e:mapHeader.entrySet()) {
			con.setRequestProperty(e.getKey(),e.getValue());
		}
		Map<String, List<String>> requestProperties = con.getRequestProperties();
		if (requestProperties != null)Log.debug(TAG,requestProperties.toString());
	}
}
