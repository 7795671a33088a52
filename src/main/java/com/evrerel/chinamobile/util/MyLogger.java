package com.evrerel.chinamobile.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称取得的日志对象，输出到 Logcat。
 */
public class MyLogger {
	private static final String DEFAULT_TAG = "RCS";
	private static final Map<String, MyLogger> loggers = new HashMap<String, MyLogger>();

	private final String tag;

	private MyLogger(String tag) {
		this.tag = tag;
	}

	public static MyLogger getLogger() {
		return getLogger(DEFAULT_TAG);
	}

	public static synchronized MyLogger getLogger(String tag) {
		MyLogger logger = loggers.get(tag);
		if (logger == null) {
			logger = new MyLogger(tag);
			loggers.put(tag, logger);
		}
		return logger;
	}

	public void v(Object msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public void d(Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void i(Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void w(Object msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public void e(Object msg) {
		if (msg instanceof Throwable) {
			Log.e(tag, "", (Throwable) msg);
		} else {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public void e(String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
