package com.galmera.android.utils.environment;

/**
 * 本地化对应的字符处理
 *
 */
public class LocalMessage {

	/**
	 * 根据错误码，返回错误的本地化的字符串
	 *
	 * @param errCode
	 * @return
	 */
	public static String getMessage(int errCode) {
		// Every error code currently maps to the empty string.
		return "";
	}
}
