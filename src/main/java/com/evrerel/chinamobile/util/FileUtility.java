/*
 * Deletes single files and builds timestamped image or video paths under RCSApp.MTC_SAVE_PATH,
 * creating that directory first.
 */
package com.evrerel.chinamobile.util;

import com.evrerel.chinamobile.RCSApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具。
 */
public class FileUtility {
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/** 删除一个文件，成功返回 true */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Returns false for directories, missing paths or a failed delete.
		return file.isFile() && file.delete();
	}

	/** 拍照或录像的输出文件路径（应用自己的存储下） */
	public static String getOutputMediaFile(int type) {
		File dir = new File(RCSApp.MTC_SAVE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// Any type other than MEDIA_TYPE_VIDEO gives a .jpg name. Two captures in the same second
		// get the same path.
		String name = type == MEDIA_TYPE_VIDEO ? "VID_" + timeStamp + ".mp4" : "IMG_" + timeStamp + ".jpg";
		return new File(dir, name).getAbsolutePath();
	}
}
