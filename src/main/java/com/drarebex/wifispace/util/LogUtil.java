/*
 * Offers tag-and-message logging calls at info, debug, warning and error level, plus one for long
 * messages; every body is empty, so calls output nothing.
 */
package com.drarebex.wifispace.util;

public class LogUtil {
	
	/**
	 * 由每一行的log信息长度决定
	 */
	private static final int LEN_LIMIT = 1024;
	private static final String TAG = LogUtil.class.getSimpleName();
	private static boolean DEBUG_MODE = true;
	
	public static void i( String tag, String message ) {
	}
	
	public static void d(String tag, String message) {
	}

	public static void w(String tag, String message) {
	}

	public static void e(String tag, String message) {
	}

	public static void showLogCompletion( String tag, String message ) {
	}
}
