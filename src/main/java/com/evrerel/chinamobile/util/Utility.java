package com.evrerel.chinamobile.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.more.upgrade.UpdateCheckTask;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：尺寸换算、时间格式、文件大小、校验、Tab 计数通知、版本检查和文件上传。
 */
public class Utility {
	private static final String ACTION_NOTIFY_COUNTER = "com.evrerel.chinamobile.notify.action_chinamobile";
	private static final int NOTIFY_TYPE_MSG = 0;
	private static final int NOTIFY_TYPE_DISCOVERY = 4;
	private static final int APP_ID = 241643;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 按格式把时间字符串转为毫秒，无法解析时返回 0 */
	public static long stringToLong(String time, String format) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		try {
			Date date = new SimpleDateFormat(format, Locale.CHINA).parse(time);
			return date == null ? 0 : date.getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 文件大小，如 "512B"、"1.5KB"、"2.03MB" */
	public static String getFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** url 中最后一个 "/" 之后、"?" 之前的部分 */
	public static String getFilenameFromUrl(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	public static boolean checkPhoneNumber(String phone) {
		return !TextUtils.isEmpty(phone) && Pattern.matches("^1\\d{10}$", phone);
	}

	public static boolean checkEmail(String email) {
		return !TextUtils.isEmpty(email)
				&& Pattern.matches("^[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$", email);
	}

	private static int dayDiff(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		}
		return Integer.MAX_VALUE;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 会话列表中的时间：今天 "HH:mm"，昨天 "昨天"，今年 "MM-dd"，更早 "yyyy-MM-dd" */
	public static String getListFormattedTime(Context context, long time) {
		int diff = dayDiff(time);
		if (diff == 0) {
			return format("HH:mm", time);
		} else if (diff == 1) {
			return "昨天";
		} else if (diff != Integer.MAX_VALUE) {
			return format("MM-dd", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/** 聊天界面中的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm" */
	public static String getDetailFormattedTime(Context context, long time) {
		int diff = dayDiff(time);
		if (diff == 0) {
			return format("HH:mm", time);
		} else if (diff == 1) {
			return "昨天 " + format("HH:mm", time);
		} else if (diff != Integer.MAX_VALUE) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 自己的个人主页没有动态时的提示 */
	public static String getMyHomepageText() {
		return "你还没有发布任何动态，快去分享工作中的点滴吧...";
	}

	/** 统计全部会话的未读数，通知主界面更新消息 Tab 计数 */
	public static void notifyMsgTabCounter() {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Conversation.CONTENT_URI,
					new String[]{RcsContract.Conversation._UNREAD_COUNT}, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				count += cursor.getInt(0);
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Intent intent = new Intent(ACTION_NOTIFY_COUNTER);
		intent.putExtra("type", NOTIFY_TYPE_MSG);
		intent.putExtra("count", count);
		RCSApp.getInstance().sendBroadcast(intent);
	}

	/** 发现 Tab 的提示：有未读任务或今天尚未签到时显示 */
	public static void notifyDisTabCounter(Context context) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(RcsContract.Task.CONTENT_URI, new String[]{"_task_id"},
					"_unread_count > ? ", new String[]{"0"}, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (RCSSharedPreferences.getInt("is_sign", 0) == 0) {
			count++;
		}
		Intent intent = new Intent(ACTION_NOTIFY_COUNTER);
		intent.putExtra("type", NOTIFY_TYPE_DISCOVERY);
		intent.putExtra("count", count);
		context.sendBroadcast(intent);
	}

	/** 删除应用缓存目录和缩略图目录中的文件 */
	public static void cleanCacheFile() {
		String[] dirs = {RCSApp.MTC_CACHE_PATH, RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH,
				RCSApp.MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH};
		for (String dir : dirs) {
			File[] files = dir == null ? null : new File(dir).listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
		}
	}

	/** 检查应用更新（appcheck），应答同时带回服务器配置 */
	public static void doCheckUpdate(UpdateCheckTask.CheckUpdateListener listener) {
		UpdateCheckTask task = new UpdateCheckTask(listener);
		String imei = RCSSharedPreferences.getString("account", "");
		if (TextUtils.isEmpty(imei)) {
			imei = "";
		}
		Integer isGray = "1.3.0".contains("DEV") ? 1 : 0;
		String args = URLHandler.getReqeust("appcheck", "build", String.valueOf(APP_ID), "imei", imei,
				"isgray", isGray.toString(), "version_type", "cmcc");
		SdkLogger.Log("update args is " + args);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
	}

	/** 上传一个文件，地址为 appcheck 得到的 npafs_address */
	public static void doUploadFile(String filePath, int fileType, UploadFileTask.UploadFileListenr listener) {
		new UploadFileTask(listener, new File(filePath), fileType)
				.execute(RCSSharedPreferences.getString("npafs_address", ""));
	}

	/** 上传多个文件 */
	public static void doBatchUploadFile(File[] files, int fileType, UploadFileTask.UploadFileListenr listener) {
		new UploadFileTask(listener, files, fileType, 1)
				.execute(RCSSharedPreferences.getString("npafs_address", ""));
	}
}
