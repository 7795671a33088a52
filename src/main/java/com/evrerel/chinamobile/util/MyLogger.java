/*
 * Hands out one logger per tag. Each message goes to Logcat and is also appended to debug/rcs.log
 * under RCSApp.MTC_LOG_PATH, with a timestamp, level and tag. getLogger is synchronized so each
 * tag maps to a single instance. File writes lock on the class so lines from different loggers
 * never interleave. While MTC_LOG_PATH is null, only Logcat gets the message.
 */
package com.evrerel.chinamobile.util;

import android.util.Log;

import com.evrerel.chinamobile.RCSApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按名称取得的日志对象，输出到 Logcat，并写入日志目录下的 debug 文件夹（UploadLog 上传该文件夹）。
 */
public class MyLogger {
	private static final String DEFAULT_TAG = "RCS";
	private static final String LOG_FILE = "rcs.log";
	/**
	 * Read and written only inside the synchronized getLogger.
	 */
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
		write("V", String.valueOf(msg), null);
	}

	public void d(Object msg) {
		Log.d(tag, String.valueOf(msg));
		write("D", String.valueOf(msg), null);
	}

	public void i(Object msg) {
		Log.i(tag, String.valueOf(msg));
		write("I", String.valueOf(msg), null);
	}

	public void w(Object msg) {
		Log.w(tag, String.valueOf(msg));
		write("W", String.valueOf(msg), null);
	}

	public void e(Object msg) {
		// A Throwable is routed to e(String, Throwable) with an empty message so its stack trace
		// is logged.
		if (msg instanceof Throwable) {
			e("", (Throwable) msg);
		} else {
			Log.e(tag, String.valueOf(msg));
			write("E", String.valueOf(msg), null);
		}
	}

	public void e(String msg, Throwable e) {
		Log.e(tag, msg, e);
		write("E", msg, e);
	}

	/** Appends the line to RCSApp.MTC_LOG_PATH/debug/rcs.log once the app has set its paths. */
	private void write(String level, String msg, Throwable e) {
		if (RCSApp.MTC_LOG_PATH == null) {
			return;
		}
		synchronized (MyLogger.class) {
			File dir = new File(RCSApp.MTC_LOG_PATH, "debug");
			// The directory is recreated on every write, and append mode keeps earlier lines.
			dir.mkdirs();
			try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(new File(dir, LOG_FILE), true), "UTF-8"))) {
				// Lines look like "<timestamp> E/all: message", followed by the stack trace when
				// there is one.
				out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
						+ " " + level + "/" + tag + ": " + msg);
				if (e != null) {
					e.printStackTrace(out);
				}
			} catch (IOException ignored) {
				// 日志文件写不了时只留 Logcat 的输出
			}
		}
	}
}
