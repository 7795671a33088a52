package com.evrerel.chinamobile;

import android.app.Application;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.RecipientCache;
import com.evrerel.smackx.XMPPLoginConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;

/**
 * 应用入口：保存全局实例、屏幕尺寸、文件路径和消息提醒开关；启动时初始化图片加载（Fresco 与
 * Universal Image Loader）、
 * 联系人缓存，并载入服务器配置。
 */
public class RCSApp extends Application {

	private static RCSApp instance;

	/** 文件路径，位于应用自己的存储下 */
	public static String MTC_DATA_PATH;
	public static String MTC_DOWNLOAD_PATH;
	public static String MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH;
	public static String MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH;
	public static String MTC_DOWNLOAD_APP_UPDATE_PATH;
	public static String MTC_VIDEO_PATH;
	public static String MTC_SAVE_PATH;
	public static String MTC_LOG_PATH;
	public static String MTC_CACHE_PATH;

	public static int screen_width;
	public static int screen_height;

	public static boolean isReceiveServiceRunning = false;

	/** 新消息提醒、显示详情、新任务提醒 */
	public static boolean NOTIFY_RECEVICE = true;
	public static boolean NOTIFY_SHOW_DETAIL = true;
	public static boolean NOTIFY_TASK_RECEIVE = true;

	/** 服务器上的新版本，"版本-build" */
	public static String newVersion = "";
	public static boolean ALLOW_SHOW_DEACTED_LOGOUT_DIALOG = true;

	public int mainActivityCount = 0;
	private ProfileDO profileDO;
	private Handler handler;

	public static RCSApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;
		initPaths();
		Fresco.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		HashMap<String, String> defaults = new HashMap<String, String>();
		defaults.put(XMPPLoginConfig.XMPP_HOST, RCSConfig.XMPP_HOST);
		defaults.put(XMPPLoginConfig.EAS_HOST, RCSConfig.EAS_HOST);
		defaults.put(XMPPLoginConfig.TASK_FLOW_HOST, RCSConfig.EAS_HOST);
		defaults.put(XMPPLoginConfig.APPCENTER_HOST, RCSConfig.EAS_HOST);
		defaults.put(XMPPLoginConfig.OPENFIRE_FILE_HOST, RCSConfig.EAS_HOST);
		defaults.put(XMPPLoginConfig.VOIP_HOST, RCSConfig.EAS_HOST);
		XMPPLoginConfig.getInstance().loadConfig(RCSSharedPreferences.getInstance(), defaults);

		RecipientCache.getInstance().init();

		NOTIFY_RECEVICE = RCSSharedPreferences.getBoolean("new_msg_receive", true);
		NOTIFY_SHOW_DETAIL = NOTIFY_RECEVICE && RCSSharedPreferences.getBoolean("new_msg_show_detail", true);
		NOTIFY_TASK_RECEIVE = RCSSharedPreferences.getBoolean("new_task_receive", true);
	}

	private void initPaths() {
		MTC_DATA_PATH = getFilesDir().getAbsolutePath();
		MTC_DOWNLOAD_PATH = MTC_DATA_PATH + "/download";
		MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH = MTC_DOWNLOAD_PATH + "/Thumbnail_Small";
		MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH = MTC_DOWNLOAD_PATH + "/Thumbnail_Middle";
		MTC_DOWNLOAD_APP_UPDATE_PATH = MTC_DATA_PATH + "/update";
		MTC_VIDEO_PATH = MTC_DATA_PATH + "/video";
		MTC_SAVE_PATH = MTC_DATA_PATH + "/save";
		MTC_LOG_PATH = MTC_DATA_PATH + "/log";
		MTC_CACHE_PATH = getCacheDir().getAbsolutePath();
		String[] dirs = {MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH, MTC_DOWNLOAD_THUMBNAIL_MIDDLE_PATH,
				MTC_DOWNLOAD_APP_UPDATE_PATH, MTC_VIDEO_PATH, MTC_SAVE_PATH, MTC_LOG_PATH};
		for (String dir : dirs) {
			new File(dir).mkdirs();
		}
	}

	public void setProfileDO(ProfileDO profileDO) {
		this.profileDO = profileDO;
	}

	public boolean isMainAcitivityInit() {
		return mainActivityCount > 0;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
