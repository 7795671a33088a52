/*
 * Writes debug-level Logcat lines under the tag RcsSdk or a caller's tag; a null message prints as
 * "null".
 */
package com.evrerel.chinamobile.util;

import android.util.Log;

/**
 * SDK 层日志，输出到 Logcat。
 */
public class SdkLogger {
	private static final String TAG = "RcsSdk";

	public static void Log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void Log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
