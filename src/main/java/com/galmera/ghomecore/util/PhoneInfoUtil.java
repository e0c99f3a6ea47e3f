/*
 * Defines device-info key names and network-generation labels. getInfo returns a new empty map,
 * and getInfoJson returns "" for a null context and otherwise the text of an empty JSONObject,
 * "{}". Two private helpers turn a packed IPv4 int into dotted text and read total memory from
 * /proc/meminfo.
 */
package com.galmera.ghomecore.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneInfoUtil {

	/** Network type: unknown */
	private static final String NETWORK_UNKOWN = "";

	/** Network type: GPRS */
	private static final String NETWORK_GPRS = "2G";

	/** Network type: EDGE */
	private static final String NETWORK_EDGE = "2G";

	/** Network type: EVDO_0 */
	private static final String NETWORK_EVDO_0 = "3G";

	/** Network type: EVDO_A */
	private static final String NETWORK_EVDO_A = "3G";

	/** Network type: 1xRTT */
	private static final String NETWORK_1X_RTT = "2G";

	/** Network type: HSDPA */
	private static final String NETWORK_HSDPA = "3G";

	/** Network type: HSUPA */
	private static final String NETWORK_HSUPA = "3G";

	/** Network type: HSPA */
	private static final String NETWORK_HSPA = "3G";

	/** Network type: CDMA */
	private static final String NETWORK_CDMA = "2G";

	/** Network type: IDEN */
	private static final String NETWORK_IDEN = "2G";

	/** Network type: UMTS */
	private static final String NETWORK_UMTS = "3G";

	public static final String SD_MAX_MEMORY = "sdmaxmemory";
	public static final String OPERATOR_NAME = "operator";
	public static final String DEVICE_ID = "deviceid";
	public static final String IMSI_NAME = "imsi";  //唯一ID，IMSI
	public static final String CPU = "cpu";
	public static final String MODEL = "model";
	public static final String IP = "ip";
	public static final String PHONE_NUMBER = "phonemum";
	public static final String RAM = "ram";
	public static final String MAC = "mac";
	public static final String METRICS = "metrics";
	public static final String VERSION = "version";

	public static Map<String, String> getInfo(Context context) {		
		
		return new HashMap<String, String>();
		
	}

	public static String getInfoJson(Context context) {
		
		String result = "";
		
		if (context == null)
			return result;
		
		getInfo(context);
		
		JSONObject json = new JSONObject();
		
		try {
			result = json.toString();
		} catch (Exception e) {
		}
		
		return result;
	}


	private static String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(ipInt & 0xFF).append(".");
			sb.append((ipInt >> 8) & 0xFF).append(".");
			sb.append((ipInt >> 16) & 0xFF).append(".");
			sb.append((ipInt >> 24) & 0xFF);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	private static long getTotalMemory(Context context) {
		long totalMemory = 0;
		String memInfoPath = "/proc/meminfo";
		String firstLine;
		String[] fields;
		
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// The first line of /proc/meminfo is MemTotal in kB. For example "MemTotal: 3891520
			// kB" splits into fields[1] = "3891520", which divided by 1024 gives 3800 MB.
			firstLine = bufferedReader.readLine();
			fields = firstLine.split("\\s+");
			// Integer division truncates the remainder, and any read or parse error leaves the
			// result at 0.
			totalMemory = Integer.valueOf(fields[1]).intValue() / 1024;
			bufferedReader.close();
		} catch (Exception e) {
		}
		return totalMemory;
	}

}
