/*
 * Holds process-wide settings in three static maps split by value type. The typed getValue
 * overloads return the caller's default when a key was never set for that type, so a key stored as
 * an int is not seen by the boolean or String lookups. The log level and debug flag are fixed
 * values.
 */
package com.galmera.android.utils.environment;

import java.util.HashMap;
import java.util.Map;

public class Environment {
	
	private static Map<String, String> mapString = new HashMap<String, String>();
	
	private static Map<String, Integer> mapInt = new HashMap<String, Integer>();
	
	private static Map<String, Boolean> mapBoolean = new HashMap<String, Boolean>();
	
	public static String getLogLevel() {
		return "warn";
	}
	
	public static boolean isDebug() {
		return false;
	}
	
	public static boolean getValue(String key, boolean defaultValue) {
		if (mapBoolean.get(key) == null) {
			return defaultValue;
		} else {
			return mapBoolean.get(key);
		}
	}
	
	public static int getValue(String key, int defaultValue) {
		if (mapInt.get(key) == null) {
			return defaultValue;
		} else {
			return mapInt.get(key);
		}
	}
	
	public static String getValue(String key, String defaultValue) {
		if (mapString.get(key) == null) {
			return defaultValue;
		} else {
			return mapString.get(key);
		}
	}
	
	public static void setValue(String key, boolean v) {
		mapBoolean.put(key, v);
	}
	
	
	public static void setValue(String key, int v) {
		mapInt.put(key, v);
	}
	
	public static void setValue(String key, String v) {
		// A null value is ignored, so it never replaces or removes a string already stored under
		// the key.
		if (v == null) {
			return;
		}
		mapString.put(key, v);
	}
}
